/*
 * Checks an event log entry end to end through the console: the page shows its log data
 * pretty-printed, and both the page and the list export the entry as a text file. The @BeforeAll
 * rows live in the static MemoryStore, which every test here reads and adds to. Each download test
 * goes through the `downloaded` helper, which finds the download line in the console output and
 * reads the exported file back from the temp-file cache.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** An event log entry: its page shows the log data formatted, and the page and the list download it as text. */
class EventLogEntryConsoleTest {

    /**
     * The MemoryStore rows are static, so these two saves are shared by every test in the class
     * and are never removed.
     */
    @BeforeAll
    static void rows() {
        // The entity-object row lists the fields in the order the download prints them, which is
        // why `type` comes first and `businesskey` second in the exported file.
        MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject", JSON.parseObject("{\"id\":\"wf_eventlogentryes\","
            + "\"fields\":[\"type\",\"businesskey\",\"processdefinitionid\",\"processinstanceid\",\"taskid\",\"timestamp\",\"jobid\","
            + "\"jobtype\",\"srcjobid\",\"elementid\",\"billno\",\"traceno\"]}")));
        // Entry 1601 has `taskid` 0 and a `logdata_tag` that holds a JSON object as an escaped
        // string. Fields it leaves out, such as `processdefinitionid`, are not set on the row.
        MemoryStore.save("wf_eventlogentryes", MemoryStore.fromJson("wf_eventlogentryes", JSON.parseObject("{\"id\":1601,"
            + "\"type\":\"TaskCreated\",\"businesskey\":\"800001\",\"taskid\":0,\"billno\":\"BX-01\","
            + "\"logdata_tag\":\"{\\\"node\\\":\\\"AuditTask1\\\"}\"}")));
    }

    @Test
    void pageShowsTheLogDataFormatted() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_eventlogentryes pkId=1601"));
        // The page reformats the compact `{"node":"AuditTask1"}` into a multi-line object, so the
        // pattern allows whitespace around the key and the braces.
        assertTrue(text.matches("(?s).*setValue logdata_tag \\{\\s+\"node\":\\s*\"AuditTask1\"\\s+}.*"), text);
    }

    @Test
    void pageDownloadsTheEntry() throws Exception {
        String file = downloaded(ConsoleRun.run("open wf_eventlogentryes pkId=1601", "op logdownload"));
        // The exported file opens with the bracketed section header, and each field follows on its
        // own tab-indented line as name, full-width colon and quoted value, ending in CRLF.
        assertTrue(file.startsWith("[基本信息]\r\n\ttype：\"TaskCreated\"\r\n\tbusinesskey：\"800001\"\r\n"), file);
        // A `taskid` of 0 is exported as "-" rather than "0", while a real value such as `BX-01`
        // is kept as it is.
        assertTrue(file.contains("\ttaskid：\"-\"\r\n") && file.contains("\tbillno：\"BX-01\"\r\n"), file);
        // The related-data section comes last: its header line, then the pretty-printed log JSON,
        // then a final CRLF at the very end of the file.
        assertTrue(file.matches("(?s).*相关数据\r\n\\{\\s+\"node\":\\s*\"AuditTask1\"\\s+}\r\n$"), file);
    }

    @Test
    void listDownloadsTheTickedEntryWithPermission() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_eventlogentryes_list selectedRows=1601", "item downloadbar"));
        // Without a permission row, the download bar only shows the error notification, and no
        // "download " line is emitted. This check has to run before the grant below, because the
        // saved row stays in the store.
        assertTrue(text.contains("showErrorNotification 无“流转日志”的“附件下载”权限，请联系管理员。") && !text.contains("download "), text);

        // Grants user 1001 the permission row on `wf_eventlogentryes`. It is never deleted, so
        // later tests in the run still see it.
        MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission",
            JSON.parseObject("{\"user\":\"1001\",\"permitem\":\"1MG7WDI5FLX1\",\"entity\":\"wf_eventlogentryes\"}")));
        String file = downloaded(ConsoleRun.run("open wf_eventlogentryes_list selectedRows=1601", "item downloadbar"));
        assertTrue(file.startsWith("[基本信息]\r\n\ttype：\"TaskCreated\"\r\n"), file);
    }

    @Test
    void listShowsTheEntriesOfTheAppsProcessType() throws Exception {
        // Entry 1602 has process type AuditFlow and 1603 has BizFlow.
        MemoryStore.save("wf_eventlogentryes", MemoryStore.fromJson("wf_eventlogentryes",
            JSON.parseObject("{\"id\":1602,\"type\":\"TaskCreated\",\"processtype\":\"AuditFlow\"}")));
        MemoryStore.save("wf_eventlogentryes", MemoryStore.fromJson("wf_eventlogentryes",
            JSON.parseObject("{\"id\":1603,\"type\":\"BillPushed\",\"processtype\":\"BizFlow\"}")));
        String text = ConsoleRun.text(ConsoleRun.run("open wf_eventlogentryes_list appId=bpm", "list"));
        // Opened with `appId=bpm`, the list keeps only 1603. "rows 1" also proves that 1601, which
        // has no process type, is left out.
        assertTrue(text.contains("\"id\":1603") && !text.contains("\"id\":1602") && text.endsWith("rows 1"), text);
    }

    /**
     * Takes the first output line that contains "download ", strips everything up to and including
     * that word to get the temp-file URL, and reads the file back as UTF-8. If there is no such
     * line, it fails with the whole output.
     */
    private static String downloaded(List<String> lines) throws Exception {
        String url = lines.stream().filter(l -> l.contains("download ")).findFirst().orElseThrow(() -> new AssertionError(lines))
            .replaceAll("^.*download ", "").trim();
        assertTrue(url.endsWith("流转日志.txt"), url);
        return new String(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url).readAllBytes(), StandardCharsets.UTF_8);
    }
}
