/*
 * Tests the PC approval page's next-handler picker against a process model written into a saved
 * definition. modifyPerson starts a fresh launcher and saves the definition with the given model.
 * It makes every user selectable, then runs a fixed script on task 100000700002: open the chooser,
 * click user 1001, confirm and close. The caller's commands follow, and the captured lines are
 * returned. Each call clears the store and stops its launcher in finally, so the tests never share
 * state.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/**
 * "Modify person" on the PC approval page: the next node's handler dialog opens and the picked handlers come back; recall
 * gives back the computed ones; an add-sign node hides the picker.
 */
class ApprovalPageModifyPersonConsoleTest {
    /**
     * Two audit nodes joined by one flow. Manager allows setting the next person (scene only, way
     * allow) and has Consent as its default decision. Finance lists user 1002 as participant,
     * which is the handler recall must restore.
     */
    private static final String MODEL = "{\"properties\":{\"process_id\":\"p1\"},\"childShapes\":["
        + "{\"resourceId\":\"AuditTask1\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Manager\","
        + "\"decisionOptions\":[{\"number\":\"Consent\",\"name\":\"Approve\",\"auditType\":\"approve\",\"defaultDecision\":true},"
        + "{\"number\":\"Reject\",\"name\":\"Reject\",\"auditType\":\"reject\"}],"
        + "\"allowNextPersonSettingModel\":{\"allowNextPersonWhenMatch\":true,"
        + "\"allowNextPersonSetting\":{\"allowNextPersonScene\":\"only\",\"allowNextPersonWayAssign\":\"allow\"}}}},"
        + "{\"resourceId\":\"AuditTask2\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Finance\","
        + "\"participant\":{\"participant\":[{\"type\":\"person\",\"value\":\"1002\"}]}}},"
        + "{\"resourceId\":\"flow1\",\"stencil\":{\"id\":\"SequenceFlow\"},\"source\":{\"resourceId\":\"AuditTask1\"},"
        + "\"target\":{\"resourceId\":\"AuditTask2\"},\"properties\":{}}]}";

    /**
     * Opens the PC approval page of task 100000700002 (its definition's model: model), modifies the next node's handlers
     * to user 1001, then runs the commands.
     */
    private static List<String> modifyPerson(String model, String... then) throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // newRow gives an empty wf_processdefinition row; only id 100000950001 and modeljson
            // are filled.
            DynamicObject definition = MemoryStore.newRow("wf_processdefinition");
            definition.set("id", 100000950001L);
            definition.set("modeljson", model);
            MemoryStore.save("wf_processdefinition", definition);
            // Every stored user gets usertype 1 and isforbidden false before the page opens, so
            // neither field can keep user 1001 out of the list.
            MemoryStore.find("bos_user", null).forEach(u -> {
                u.set("usertype", "1");
                u.set("isforbidden", false);
            });
            ViewOut.clear();
            // The script is joined with newlines. With no extra commands, String.join of an empty
            // array gives "", which adds one blank line between close and quit.
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n",
                "open wf_approvalpage_bac taskId=100000700002", "click imageap_showchoosepage", "shown",
                "invoke billlistap listRowClick [1001]", "click btnok", "close", String.join("\n", then), "quit"))));
            return ViewOut.lines();
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }

    @Test
    void picksTheNextNodesHandlersFromTheApprovalPage() throws Exception {
        List<String> lines = modifyPerson(MODEL);
        assertTrue(has(lines, "setValue textfield_nextnode_person Team Lead 0"), lines.toString());
        // The chooser is wf_tasknodehandlerlistf7, and it replies on returnPersonCallBack.
        assertTrue(has(lines, "showForm wf_tasknodehandlerlistf7 ") && has(lines, "callback=returnPersonCallBack"), lines.toString());
        // The pick comes back keyed by the next node's resourceId AuditTask2, with user ids as
        // strings.
        assertTrue(has(lines, "\"selecteduser\":{\"AuditTask2\":[\"1001\"]}"), lines.toString());
        // After the pick, the node text gains a suffix and the person field shows user 1001's
        // name.
        assertTrue(has(lines, "setValue textfield_nextnode_node Finance-已指定 0")
            && has(lines, "setValue textfield_nextnode_person Administrator 0"), lines.toString());
        // Showing the recall button is the final output of a pick with no further commands.
        assertTrue(lines.get(lines.size() - 1).endsWith("setVisible true [btn_recallmodify]"), lines.toString());
    }

    @Test
    void recallModifyGivesBackTheComputedHandlers() throws Exception {
        List<String> lines = modifyPerson(MODEL, "click btn_recallmodify");
        // lastIndexOf of the first matching line's text finds the last line equal to it. If no
        // line matches, orElse gives "" and the index is -1, which recalled > 0 then rejects.
        int recalled = lines.lastIndexOf(lines.stream().filter(l -> l.endsWith("setVisible true [btn_recallmodify]")).findFirst().orElse(""));
        // Only lines after the pick's last output are searched, so the values must come from the
        // recall.
        List<String> after = lines.subList(recalled + 1, lines.size());
        // textfield_nextnodevalue joins handler ids, node id and a flag with _and_. After recall
        // it names 1002 and AuditTask2 again.
        assertTrue(recalled > 0 && has(after, "setValue textfield_nextnode_node Finance 0")
            && has(after, "setValue textfield_nextnodevalue 1002、_and_AuditTask2_and_false 0"), lines.toString());
        assertTrue(has(after, "setVisible false [btn_recallmodify]"), lines.toString());
    }

    @Test
    void addSignNodeHidesTheHandlerPicker() throws Exception {
        // replace inserts "addSign":true into Manager's properties and leaves the rest of the
        // model unchanged.
        List<String> lines = modifyPerson(MODEL.replace("\"name\":\"Manager\",", "\"name\":\"Manager\",\"addSign\":true,"));
        assertTrue(has(lines, "setVisible false [imageap_showchoosepage]"), lines.toString());
    }
}
