package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.workflow.ConsoleRun;

/** The relation-participant page takes its reference person from the expression picker and its reference org from the dimension picker. */
class PartRelationNewConsoleTest {

    @Test
    void fillsTheReferencesFromTheirPickers() throws Exception {
        String model = DesignerConsole.graph().replace("'name':'Expense',", "'name':'Expense','processType':'AuditFlow',").replace('\'', '"');
        String text = ConsoleRun.text(ConsoleRun.run(
            "open wf_part_relation_new context={\"model\":" + JSON.toJSONString(model) + ",\"nodeProperties\":{\"itemId\":\"audit\"}}",
            "click ref_person_display",
            "callback closecallbackexpperson {\"expression\":\"proc.initiator\",\"prop\":\"{\\\"name\\\":\\\"Initiator\\\"}\"}",
            "click ref_org_org_display",
            "callback ref_org_org_display \"{\\\"selectType\\\":\\\"2\\\",\\\"showName\\\":\\\"Bill-Org\\\",\\\"parseInfo\\\":\\\"org\\\"}\""));
        assertTrue(text.contains("showForm wf_valueexpression {\"filter\":\"filterF7\""), text);
        assertTrue(text.contains("setValue ref_person_display Initiator\n") && text.contains("setValue ref_person proc.initiator"), text);
        assertTrue(text.contains("showForm wf_filter_dimensions {") && text.contains("\"filterdimension\":\"bos_org\""), text);
        assertTrue(text.endsWith("setValue ref_org_org_display Bill-Org"), text);
    }
}
