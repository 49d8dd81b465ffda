/*
 * Drives the approval-record control on its host form through the launcher console. The script
 * shows the approvers of a countersign node and then calls showCoordinateInfo twice, first with an
 * empty task id and then with an empty user id. The test checks that the approvers form receives
 * the sign type and approver list, and that each empty id gets its own message. The launcher is
 * stopped in finally.
 */
package kd.bos.workflow.component;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** The approval-record timeline as the client drives it: approvers of a node, coordinate records need their ids. */
class ApprovalRecordConsoleTest {

    @Test
    void answersTheClientsRecordClicks() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n",
                "open wf_approvalrecord_host",
                "invoke approvalrecordap showApprovalsPage [{\"userId\":3001}] countersign \"\" \"\" false",
                "invoke approvalrecordap showCoordinateInfo \"\" 1001 false",
                "invoke approvalrecordap showCoordinateInfo 88 \"\" false",
                "quit"))));
            List<String> lines = ViewOut.lines();
            String text = String.join("\n", lines);
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_approverinfos") && l.contains("\"signtype\":\"countersign\"")
                && l.contains("\"approvers\":[{\"userId\":3001}]")), text);
            assertTrue(text.contains("showMessage taskID为空，请联系管理员。"), text);
            assertTrue(text.contains("showMessage userID不能为空，请联系管理员。"), text);
        } finally {
            launcher.stop();
        }
    }
}
