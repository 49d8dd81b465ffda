package kd.bos.workflow.taskcenter.plugin.data;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** "My finished processes" list: viewing the bill of a ticked process. */
class AppliedListBillConsoleTest {

    @Test
    void viewBillOpensTheFinishedProcesssBill() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            MemoryStore.save("er_dailyreimbursebill", MemoryStore.fromJson("er_dailyreimbursebill", JSON.parseObject("{\"id\":100000800000}")));
            MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject",
                JSON.parseObject("{\"id\":\"er_dailyreimbursebill\",\"name\":\"Expense claim\"}")));
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_hiprocinst\nselect 100000900000\nitem btnbill\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(has(lines, "showForm wf_openbills ") && has(lines, "\"type\":\"applyed\"") && has(lines, "\"pkId\":\"100000800000\"")
                && has(lines, "\"procInstId\":\"100000900000\""), lines.toString());
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
