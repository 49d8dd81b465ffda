/*
 * Scripts the bpm_correlationtype dialog three ways through the console and checks the recorded
 * output. Opened without bills, it is expected to refuse with a tip. Opened with srcbill and
 * targetbill, it defaults srcfield to id and needs targetfield before OK returns the relation as
 * JSON. Opened with a value JSON, it returns that relation on the first OK.
 */
package kd.bos.workflow.bpm.basedata.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** The correlation dialog: refused without bills, requires both key fields, returns the relation as JSON. */
class BpmCorrelationTypeConsoleTest {

    @Test
    void returnsTheCorrelationOfTwoBills() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // The first OK, with only the defaulted srcfield, is expected to show the
            // choose-relation tip. After targetfield is set to billno, OK returns srcfield id,
            // targetfield billno and srcentity er_tripreqbill. The last open preloads both fields
            // through value, so one OK returns billno and sourcebillno.
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n",
                "open bpm_correlationtype",
                "close",
                "open bpm_correlationtype srcbill=er_tripreqbill targetbill=er_tripreimbursebill",
                "click btnok",
                "set targetfield billno",
                "click btnok",
                "open bpm_correlationtype srcbill=er_tripreqbill targetbill=er_tripreimbursebill value=\"{\"srcfield\":\"billno\",\"targetfield\":\"sourcebillno\"}\"",
                "click btnok",
                "quit"))));
            List<String> lines = ViewOut.lines();
            String text = String.join("\n", lines);
            assertTrue(text.contains("showTipNotification 参数错误，缺少源单和目标单。"), text);
            assertTrue(text.contains("setValue srcfield id"), text);
            assertTrue(text.contains("showTipNotification 请按要求选择“关联关系”。"), text);
            assertTrue(lines.stream().anyMatch(l -> l.contains("returnDataToParent") && l.contains("\"srcfield\":\"id\"")
                && l.contains("\"targetfield\":\"billno\"") && l.contains("\"srcentity\":\"er_tripreqbill\"")), text);
            assertTrue(lines.stream().anyMatch(l -> l.contains("returnDataToParent") && l.contains("\"srcfield\":\"billno\"")
                && l.contains("\"targetfield\":\"sourcebillno\"")), text);
        } finally {
            launcher.stop();
        }
    }
}
