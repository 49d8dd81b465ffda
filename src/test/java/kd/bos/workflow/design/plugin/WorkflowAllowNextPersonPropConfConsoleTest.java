/*
 * Tests the person range panel with a default DesignerConsole, reading results from the audit
 * node's participantRangeSetting through property(). One test picks an allowed person, allows
 * anyone, closes and reopens the panel, and sees both values restored. The other test adds a
 * blacklisted person and then deletes that row again.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.workflow.component.WorkflowDesigner;

/** The node's range of persons a submitter may assign: the allow list and the blacklist, kept in the node's range setting and shown on reopen. */
class WorkflowAllowNextPersonPropConfConsoleTest {

    private static final String OPEN = "open wf_allownextperson_propconf itemId=audit stencil_type=AuditTask"
        + " designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    @SuppressWarnings("unchecked")
    private static String property(DesignerConsole designer, String name) {
        WorkflowDesigner control = (WorkflowDesigner) designer.launcher.getConsole().current().getParentView().getControl("workflowdesigner");
        java.util.Map<String, Object> range = (java.util.Map<String, Object>) control.getGraphModel()
            .<java.util.Map<String, Object>>getCellProperties("audit").get("participantRangeSetting");
        // Returns the JSON of one entry of the range setting. It returns "null" when the node has
        // no range setting yet or the entry is missing, so callers can run contains on the result
        // either way.
        return JSON.toJSONString(range == null ? null : range.get(name));
    }

    @Test
    void allowedPersonIsKeptAndAllowsAnyone() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            List<String> lines = designer.run(OPEN, "click buttonap_participant_sel");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_participant_assist") && l.endsWith("callback=buttonap_participant_sel")),
                lines.toString());
            lines = designer.run("callback buttonap_participant_sel {\"type\":\"person\",\"value\":\"3001\",\"showtext\":\"Zhang\"}");
            // Once an allowed person is picked, the allowanyone switch becomes enabled.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setEnable true [allowanyone]")), lines.toString());
            assertTrue(property(designer, "participantAllow").contains("\"value\":\"3001\""), property(designer, "participantAllow"));
            // Closing and running OPEN again tests the reopen path.
            lines = designer.run("set allowanyone true", "close", OPEN);
            // On reopen the page must rebuild one allow row from the stored setting and show
            // allowanyone as set. The spaces around error keep the match to error lines, not to
            // field names containing the word.
            assertTrue(lines.stream().noneMatch(l -> l.contains(" error ")) && lines.stream().anyMatch(l -> l.endsWith("batchCreateNewEntryRow entryentity_allowperson 1"))
                && lines.stream().anyMatch(l -> l.endsWith("setValue allowanyone true")), lines.toString());
        }
    }

    @Test
    void blacklistedPersonIsRemovedAgain() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            designer.run(OPEN, "click buttonap_participant_no",
                "callback buttonap_participant_no {\"type\":\"person\",\"value\":\"3009\",\"showtext\":\"Wang\"}");
            assertTrue(property(designer, "participantBlackList").contains("\"value\":\"3009\""), property(designer, "participantBlackList"));
            // Row 0 is the only blacklist row, and it must be focused before the delete button
            // acts on it.
            List<String> lines = designer.run("row entryentity_blacklist 0", "click btn_del_blacklist");
            // With the blacklist empty again, the picker button becomes visible once more.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [buttonap_participant_no]")), lines.toString());
            // Deleting leaves an empty list, which serializes as "[]"; a removed entry would
            // serialize as "null".
            assertEquals("[]", property(designer, "participantBlackList"));
        }
    }
}
