/*
 * Opens a host bill and puts a pending submit operation and its option variables into the host's
 * page cache. It then opens the mobile participant page with two predicted nodes and confirms. One
 * node has no participant, so the confirm is first cancelled and a prompt is shown. Answering Yes
 * runs the host's submit with the chosen participants and closes the page.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** Mobile next-node participants: predicted nodes shown, an empty node confirmed, then the bill's pending operation runs. */
class AssignPersonMobileConsoleTest {

    @Test
    void confirmsPredictedNodes() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            run(launcher, "open wf_mobassign_host\n");
            // The mobile page reads the pending operation and options from the host's page cache,
            // so they must be in place before it opens.
            launcher.getConsole().pluginView().getPageCache().put("operateKey", "submit");
            launcher.getConsole().pluginView().getPageCache().put("optionVariables", "{\"nodeid\":\"n1\",\"participantscene\":\"x\"}");
            ViewOut.clear();
            // Node n2 comes with assignee 1001 and node n3 with none; n3's empty list is what
            // leads to the prompt.
            run(launcher, "open wf_assignperson_mob personscence=nextNode "
                + "nextNodes='[{\"nodeId\":\"n2\",\"nodeName\":\"Manager\",\"assignee\":[1001],\"assigneeName\":\"Admin\"},"
                + "{\"nodeId\":\"n3\",\"nodeName\":\"Finance\"}]'\nclick btn_confirm\n");
            List<String> lines = ViewOut.lines();
            String text = String.join("\n", lines);
            // Each node fills one row, with n2 in row 0 and Finance in row 1.
            assertTrue(text.contains("setValue approval_userids 1001 0") && text.contains("setValue nextnodename Finance 1"), text);
            // The prompt asks whether to submit although Finance has no participant, and its
            // callback is btn_confirm.
            assertTrue(lines.get(lines.size() - 2).endsWith("showConfirm “Finance”参与人为空，是否确定提交？ callback=btn_confirm"), text);
            // The click is cancelled until the prompt is answered.
            assertTrue(lines.get(lines.size() - 1).endsWith("clickCancelled btn_confirm"), text);
            ViewOut.clear();
            run(launcher, "confirm btn_confirm Yes\nquit\n");
            lines = ViewOut.lines();
            // The option key is the host's node id n1 followed by "assignparticipant". Its value
            // is a JSON string mapping n1 to {n2:["1001"], n3:[]}. The flag wfAssignCallbackFlag
            // is added, and participantscene from the host's options is left out.
            assertTrue(lines.get(0).contains("invokeOperation submit {\"n1assignparticipant\":\"{\\\"n1\\\":{\\\"n2\\\":[\\\"1001\\\"],\\\"n3\\\":[]}}\"")
                && lines.get(0).contains("\"wfAssignCallbackFlag\":\"true\"") && !lines.get(0).contains("participantscene"), lines.toString());
            assertTrue(lines.get(1).endsWith("] close"), lines.toString());
        } finally {
            launcher.stop();
        }
    }

    private static void run(Launcher launcher, String commands) throws Exception {
        launcher.getConsole().run(new BufferedReader(new StringReader(commands)));
    }
}
