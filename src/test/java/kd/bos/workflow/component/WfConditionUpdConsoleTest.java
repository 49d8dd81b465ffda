/*
 * Drives the condition editor on its host form through the launcher console. It sends one changed
 * condition, one failed paste reporting noCopyData, and a copy, then checks the client calls and
 * notifications. The launcher is stopped in finally.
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

/** The condition-rule editor as the client drives it: a changed rule is posted back, a failed paste is refused, copy is sent. */
class WfConditionUpdConsoleTest {

    @Test
    void handlesTheClientsConditionChanges() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n",
                "open wf_conditionupd_host",
                "invoke wfconditionupdap onConditionChange {\"value\":[{\"conditiontype\":\"param\",\"value\":\"a\"}]}",
                "invoke wfconditionupdap onConditionChange {\"value\":null,\"pasteState\":false,\"msg\":\"noCopyData\"}",
                "invoke wfconditionupdap copyCondition",
                "quit"))));
            List<String> lines = ViewOut.lines();
            String text = String.join("\n", lines);
            // The changed list is posted back wrapped as the single argument, hence the double
            // brackets.
            assertTrue(text.contains("invokeControlMethod wfconditionupdap postBack [[{\"conditiontype\":\"param\",\"value\":\"a\"}]]"), text);
            // A null value with pasteState false leads to donothing on the control and a tip that
            // there is nothing to paste.
            assertTrue(text.contains("invokeControlMethod wfconditionupdap donothing"), text);
            assertTrue(text.contains("showTipNotification 没有可以粘贴的条件规则。"), text);
            assertTrue(lines.stream().anyMatch(l -> l.contains("invokeControlMethod wfconditionupdap copyCondition")), text);
            // The copy goes to the client first, and the success notification must be the last
            // output.
            assertTrue(text.endsWith("showSuccessNotification 复制成功。"), text);
        } finally {
            launcher.stop();
        }
    }
}
