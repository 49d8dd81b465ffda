/*
 * Drives the next-node handler dialog through a scripted console session and checks the lines the
 * view emits. Each test calls run. It starts a Launcher, stores a process definition whose
 * modeljson is the given model, sets every bos_user row to not forbidden, and feeds the console
 * the open command, the test's commands and a final quit. The lines ViewOut collected are returned
 * for the assertions. MemoryStore is cleared inside run and again after each test, so rows saved
 * by one test never reach the next.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/**
 * The next-node handler dialog (wf_tasknodehandlerlistf7): the predicted nodes as a tree, their candidates preselected,
 * picks per node, a node left empty confirmed, and the picks returned with the defaults; a node whose participant
 * strategy takes a single participant refuses two.
 */
class ApprovalParticipantChooseConsoleTest {
    /**
     * Process model with three audit nodes: AuditTask1 is the node the dialog opens from, and the
     * other two are the next nodes listed in NEXT. The second test rewrites the Finance node's
     * properties by plain string replacement, so the exact text "Finance"} must stay in this JSON.
     */
    private static final String MODEL = "{\"properties\":{\"process_id\":\"p1\"},\"childShapes\":["
        + "{\"resourceId\":\"AuditTask1\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Manager\"}},"
        + "{\"resourceId\":\"AuditTask2\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Finance\"}},"
        + "{\"resourceId\":\"AuditTask3\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"CFO\"}}]}";
    /**
     * Predicted next nodes and their default participants, passed to the dialog as
     * nextparticipantinfo. One participant is given as a number (1002) and the other as a string
     * ("1003"), yet both come back as strings in defaultuser.
     */
    private static final String NEXT = "[{\"nextnodeid\":\"AuditTask2\",\"nextnodetext\":\"Finance\",\"nextnodetype\":\"AuditTask\","
        + "\"nextparticipant\":[1002]},{\"nextnodeid\":\"AuditTask3\",\"nextnodetext\":\"CFO\",\"nextnodetype\":\"AuditTask\","
        + "\"nextparticipant\":[\"1003\"]}]";

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void picksTheHandlersOfEachNextNode() throws Exception {
        // Picks 1001 and 1002 on the node focused first, switches to AuditTask3 and leaves it
        // empty, then presses OK. The empty node raises the editConfirm prompt, and answering No
        // keeps the dialog open. Picking 1002 there lets the second OK return.
        List<String> lines = run(MODEL, "list", "invoke billlistap listRowClick [1001,1002]", "invoke treeview treeNodeClick root AuditTask3",
            "invoke billlistap listRowClick []", "click btnok", "confirm editConfirm No",
            "invoke billlistap listRowClick [1002]", "click btnok");
        assertTrue(has(lines, "focusNode treeview AuditTask2"), lines.toString());
        assertTrue(has(lines, "\"name\":\"Team Lead\"") && !has(lines, "\"name\":\"Travel Clerk\""), lines.toString());
        assertTrue(has(lines, "showConfirm “CFO”没有选择参与人，确认操作？ callback=editConfirm"), lines.toString());
        // selecteduser holds the picks per node as strings, while defaultuser still carries NEXT's
        // participants even though the picks differ from them.
        assertTrue(has(lines, "\"selecteduser\":{\"AuditTask2\":[\"1001\",\"1002\"],\"AuditTask3\":[\"1002\"]}"), lines.toString());
        assertTrue(has(lines, "\"defaultuser\":{\"AuditTask2\":[\"1002\"],\"AuditTask3\":[\"1003\"]}"), lines.toString());
        // The close comes only after the second OK, because the first one stopped at the confirm
        // prompt.
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
    }

    @Test
    void nodeTakingASingleParticipantRefusesTwo() throws Exception {
        // Marks the Finance node as single-participant. Picking two users and pressing OK must
        // then end on the refusal message naming Finance rather than on a close.
        List<String> lines = run(MODEL.replace("\"Finance\"}", "\"Finance\",\"participant\":{},\"participantStrategy\":{\"singleParticipant\":true}}"),
            "invoke billlistap listRowClick [1001,1002]", "click btnok");
        assertTrue(lines.get(lines.size() - 1).endsWith("showMessage “Finance”节点的指定参与人控制策略为“参与人只能选择一个人”，请为该节点指定一位参与人。"), lines.toString());
    }

    /** Opens the dialog on task 100000700001 (its definition's model: model) and runs the commands. */
    private static List<String> run(String model, String... commands) throws Exception {
        // Port 0 asks for any free port rather than a fixed one.
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            DynamicObject definition = MemoryStore.newRow("wf_processdefinition");
            definition.set("id", 100000950001L);
            definition.set("modeljson", model);
            MemoryStore.save("wf_processdefinition", definition);
            MemoryStore.find("bos_user", null).forEach(u -> u.set("isforbidden", false));
            // Cleared after the seeding, so the returned lines hold only this console session's
            // output.
            ViewOut.clear();
            // The open line carries the dialog's parameters. NEXT is wrapped in single quotes so
            // its JSON stays one argument, and the trailing quit ends the console run.
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n",
                "open wf_tasknodehandlerlistf7 personscence=nextNode processinstanceid=100000900001 processdefinitionid=100000950001 "
                    + "taskdefinitionkey=AuditTask1 taskid=\"100000700001\" nextparticipantinfo='" + NEXT + "'") + "\n"
                + String.join("\n", commands) + "\nquit\n")));
            return ViewOut.lines();
        } finally {
            // Runs even when the console throws, so the launcher is always stopped before run
            // returns.
            launcher.stop();
        }
    }
}
