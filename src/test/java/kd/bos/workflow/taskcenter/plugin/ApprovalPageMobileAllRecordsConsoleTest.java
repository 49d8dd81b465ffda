/*
 * Drives the mobile approval page through the launcher's text console and checks two things: the
 * More menu it builds and the form it opens for all approval records. A history process row is
 * saved before the page opens. The test then reads the lines ViewOut captured, and the last of
 * them must be the showForm call for the records form.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Mobile approval page of a bill that entered the process again: "all approval records" under More opens the bill's records. */
class ApprovalPageMobileAllRecordsConsoleTest {
    private Launcher launcher;

    @BeforeEach
    void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
    }

    @AfterEach
    void stop() throws Exception {
        MemoryStore.clear();
        launcher.stop();
    }

    @Test
    void reenteredBillOffersAllRecords() throws Exception {
        // The saved wf_hiprocinst row carries businesskey 100000800001, which the asserted
        // showForm parameters must repeat. The asserted procInstId 100000900001 is not this row's
        // id 899001.
        MemoryStore.save("wf_hiprocinst", MemoryStore.fromJson("wf_hiprocinst", JSONObject.parseObject(
            "{\"id\":899001,\"starterid\":1003,\"entitynumber\":\"er_dailyreimbursebill\",\"businesskey\":\"100000800001\",\"endtime\":\"2026-12-02 09:00:00\"}")));
        ViewOut.clear();
        // Output is cleared first so only this script's lines count. quit ends the console's read
        // loop after the More item is chosen.
        launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_mob taskId=100000700001\n"
            + "item btnallapprovalrecord\nquit\n")));
        List<String> lines = ViewOut.lines();
        // The More dropdown must list exactly these three keys in this order, so adding or
        // reordering an item breaks the check.
        assertTrue(lines.stream().anyMatch(l -> l.contains("\"dropdownItems\":[\"btnviewflowchart\",\"btnprecomputator\",\"btnallapprovalrecord\"]")), lines.toString());
        // The showForm line is taken as the very last captured line, so any output after the item
        // command fails this test. Its parameters appear with backslash-escaped quotes inside the
        // logged line.
        String shown = lines.get(lines.size() - 1);
        assertTrue(shown.contains("showForm wf_mobilapprovalrecord") && shown.contains("\\\"procInstId\\\":100000900001")
            && shown.contains("\\\"businessKey\\\":\\\"100000800001\\\""), lines.toString());
    }
}
