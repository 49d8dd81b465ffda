/*
 * Opens the relation-participant page with a designer graph as its model and an audit node, then
 * feeds picker results back through console callbacks. Each callback names the form's callback id
 * and carries the JSON the picker returns, with prop itself a JSON string inside it. The second
 * test seeds a cooperation definition with one relation type that has one decimal parameter, and
 * clears that table in finally.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * The relation-participant page takes its reference person from the expression picker and its reference org from the
 * dimension picker; the cooperation definition gives its report types, relations and parameters, and a parameter takes
 * an expression of its own type only.
 */
class PartRelationNewConsoleTest {

    @Test
    void fillsTheReferencesFromTheirPickers() throws Exception {
        // processType AuditFlow is added to the process named Expense, then single quotes become
        // double quotes. If the graph no longer holds that exact text, the first replace changes
        // nothing.
        String model = DesignerConsole.graph().replace("'name':'Expense',", "'name':'Expense','processType':'AuditFlow',").replace('\'', '"');
        // The model is embedded as a JSON string, so JSON.toJSONString escapes the graph text once
        // more.
        String text = ConsoleRun.text(ConsoleRun.run(
            "open wf_part_relation_new context={\"model\":" + JSON.toJSONString(model) + ",\"nodeProperties\":{\"itemId\":\"audit\"}}",
            "click ref_person_display",
            "callback closecallbackexpperson {\"expression\":\"proc.initiator\",\"prop\":\"{\\\"name\\\":\\\"Initiator\\\"}\"}",
            "click ref_org_org_display",
            "callback ref_org_org_display \"{\\\"selectType\\\":\\\"2\\\",\\\"showName\\\":\\\"Bill-Org\\\",\\\"parseInfo\\\":\\\"org\\\"}\""));
        // The person picker is the value-expression form with the filterF7 filter.
        assertTrue(text.contains("showForm wf_valueexpression {\"filter\":\"filterF7\""), text);
        assertTrue(text.contains("setValue ref_person_display Initiator\n") && text.contains("setValue ref_person proc.initiator"), text);
        // The org picker is the dimension form, opened on bos_org.
        assertTrue(text.contains("showForm wf_filter_dimensions {") && text.contains("\"filterdimension\":\"bos_org\""), text);
        // The org result arrives as a quoted JSON string, and its showName becomes the displayed
        // value.
        assertTrue(text.endsWith("setValue ref_org_org_display Bill-Org"), text);
    }

    @Test
    void mapsAParameterOfTheRelationToAnExpressionOfItsType() throws Exception {
        // The seeded row gives report type admin_org with relation superior, whose parameter level
        // is required and decimal.
        MemoryStore.save("wf_cooperation_def", MemoryStore.fromJson("wf_cooperation_def", JSON.parseObject(
            "{\"id\":81,\"number\":\"admin_org\",\"name\":{\"zh_CN\":\"行政组织\"},\"enable\":true,\"relationtypeentry\":["
                + "{\"reltypenum\":\"superior\",\"reltypename\":{\"zh_CN\":\"上级\"},\"paramsdefsubentry\":["
                + "{\"paramname\":\"level\",\"paramdesc\":\"Levels up\",\"paramustinput\":true,\"paramtype\":\"decimal\"}]}]}")));
        String model = DesignerConsole.graph().replace("'name':'Expense',", "'name':'Expense','processType':'AuditFlow',").replace('\'', '"');
        try {
            String text = ConsoleRun.text(ConsoleRun.run(
                "open wf_part_relation_new context={\"model\":" + JSON.toJSONString(model) + ",\"nodeProperties\":{\"itemId\":\"audit\"}}",
                "row paramsentry 0", "click parammappingfield",
                "callback closecallbackexpr {\"prop\":\"{\\\"valuetype\\\":\\\"String\\\",\\\"expression\\\":\\\"billno\\\"}\"}",
                "callback closecallbackexpr {\"prop\":\"{\\\"valuetype\\\":\\\"number\\\",\\\"expression\\\":\\\"amount\\\"}\"}"));
            // Combo items are number:name pairs from the definition, and the only item becomes the
            // value.
            assertTrue(text.contains("setComboItems report_type [\"admin_org:行政组织\"]\nsetValue report_type admin_org\n"
                + "setComboItems person_relation [\"superior:上级\"]\nsetValue person_relation superior"), text);
            // The trailing 0 in setValue is the entry row index.
            assertTrue(text.contains("setValue paramname level 0") && text.contains("setVisible true [relparam_panel]"), text);
            assertTrue(text.contains("showForm wf_valueexpression {\"ruleType\":\"skip\""), text);
            // The refused String writes nothing. Only the number expression is stored, wrapped as
            // ${amount}, and then the grid is refreshed.
            assertTrue(text.endsWith("showTipNotification 参数类型不匹配，只能选择“数值型”类型的字段。\n"
                + "setValue parammappingfield ${amount} 0\nupdateView paramsentry"), text);
        } finally {
            MemoryStore.table("wf_cooperation_def").clear();
        }
    }
}
