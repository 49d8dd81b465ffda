/*
 * Starts a launcher and seeds one addressing log for bill B001. It then runs two opens of the
 * addressing-log page through the console reader, one for B001 and one for B002. Every line the
 * view records is kept in ViewOut, and the asserts match their endings.
 */
package kd.bos.workflow.design.plugin.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Opens the process-addressing log of a bill: the engine's logs for it are listed, a bill without logs gets a tip. */
class AddressProcedureLogConsoleTest {

    @Test
    void listsTheAddressingLogsOfTheBill() throws Exception {
        // Set before new Launcher(), so the launcher starts with HTTP port 0 and not a configured
        // one.
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // Log 71 carries parsetype AddressParseLog and subprocess true; the page is opened by
            // its entitynumber and billno.
            MemoryStore.save("wf_parselog", MemoryStore.fromJson("wf_parselog", JSONObject.parseObject(
                "{\"id\":71,\"parsetype\":\"AddressParseLog\",\"entitynumber\":\"er_tripreqbill\",\"billno\":\"B001\","
                    + "\"businesskey\":\"9001\",\"name\":\"Travel approval\",\"processdefinitionid\":5,\"subprocess\":true}")));
            ViewOut.clear();
            // Both opens go through one reader that ends in quit; B002 has no log row, so the
            // second open gives the tip.
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open wf_log_addressprocedure entitynumber=er_tripreqbill billno=B001\n"
                    + "open wf_log_addressprocedure entitynumber=er_tripreqbill billno=B002\nquit\n")));
            List<String> lines = ViewOut.lines();
            // Values for grid row 0 end in its row index 0: name, entered shown as 是, and
            // subprocess true shown as 子流程.
            assertTrue(has(lines, "] setValue name Travel approval 0"), lines.toString());
            assertTrue(has(lines, "] setValue entered 是 0"), lines.toString());
            assertTrue(has(lines, "] setValue subprocess 子流程 0"), lines.toString());
            assertTrue(has(lines, "] showTipNotification 当前单据未进行流程寻址。"), lines.toString());
        } finally {
            MemoryStore.table("wf_parselog").clear();
            // The launcher is stopped after the table is cleared, and also when an assert fails.
            launcher.stop();
        }
    }

    /**
     * Matches line endings, since each recorded line begins with a prefix closed by "]" before the
     * command text.
     */
    private static boolean has(List<String> lines, String end) {
        return lines.stream().anyMatch(l -> l.endsWith(end));
    }
}
