/*
 * Checks that the exception-flow list and page export the same text file. The file is built from
 * the fields listed in the entity-object metadata, grouped under bracketed section headers. The
 * `downloaded` helper finds the download URL in the console output, checks the file name and reads
 * the file from the temp-file cache.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The exception-flow list and page download the flow's bill info, summary and detail as a text file. */
class WorkflowDeadLetterJobDownloadConsoleTest {

    @Test
    void downloadsTheTickedFlowAsText() throws Exception {
        // The field order here is the order of lines in the export. `errid` through
        // `exceptionmessage` are split between the bill-info and exception-detail sections.
        MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject", JSON.parseObject("{\"id\":\"wf_deadletterjob\","
            + "\"fields\":[\"errid\",\"entrabillname\",\"subject\",\"entitynumber\",\"businesskey\",\"elementname\",\"elementid\","
            + "\"jobhandlertype\",\"processinstanceid\",\"executionid\",\"processdefinitionid\",\"processtype\",\"jobhandlerconfiguration\","
            + "\"createdate\",\"roottraceno\",\"solution\",\"errorcode\",\"exceptionstackmessage\",\"exceptionmessage\"]}")));
        // Only `subject`, `errorcode` and `exceptionmessage` are set, so every other field is
        // expected to export as "-".
        MemoryStore.save("wf_deadletterjob", MemoryStore.fromJson("wf_deadletterjob", JSON.parseObject(
            "{\"id\":1531,\"subject\":\"Trip claim\",\"errorcode\":\"WF-500\",\"exceptionmessage\":\"no participant\"}")));
        String file = downloaded(ConsoleRun.run("open wf_deadletterjob_list selectedRows=1531", "op exceptiondownload"));
        // `errid` is filled from the row id 1531 even though the row has no `errid` value, while
        // the unset `entrabillname` gives "-".
        assertTrue(file.startsWith("[单据信息]\r\n\terrid：\"1531\"\r\n\tentrabillname：\"-\"\r\n\tsubject：\"Trip claim\"\r\n"), file);
        assertTrue(file.contains("[异常详情]\r\n\terrorcode：\"WF-500\"\r\n\texceptionstackmessage：\"-\"\r\n\texceptionmessage：\"no participant\"\r\n"), file);
        // The page's export of the same row must match the list's export exactly.
        assertTrue(downloaded(ConsoleRun.run("open wf_deadletterjob pkId=1531", "op exceptiondownload")).equals(file));
    }

    /**
     * Fails with the full output if no "download " line appears. Otherwise it checks that the URL
     * ends in the exception-flow file name and decodes the stored bytes as UTF-8.
     */
    private static String downloaded(List<String> lines) throws Exception {
        String url = lines.stream().filter(l -> l.contains("download ")).findFirst().orElseThrow(() -> new AssertionError(lines))
            .replaceAll("^.*download ", "").trim();
        assertTrue(url.endsWith("异常流程信息.txt"), url);
        return new String(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url).readAllBytes(), StandardCharsets.UTF_8);
    }
}
