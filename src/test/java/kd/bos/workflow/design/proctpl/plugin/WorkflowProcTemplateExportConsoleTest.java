/*
 * Checks the list's export. A preset template is refused, and two ordinary ones go into one zip
 * named in the file-name dialog. The export URL is taken from the output, and the zip is read back
 * from the temp-file cache. Each entry is checked for its file name and for whether its content
 * carries the matching number.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Exporting process templates from their list: preset ones are refused, the others go into one zip named in the dialog. */
class WorkflowProcTemplateExportConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.table("wf_proctemplate").clear();
    }

    @Test
    void exportsTheSelectedTemplatesAsOneZip() throws Exception {
        row("{\"id\":1,\"number\":\"TPL1\",\"name\":\"One\",\"preset\":false}");
        row("{\"id\":2,\"number\":\"TPL2\",\"name\":\"Two\",\"preset\":false}");
        // Template 3 is preset, which is why its export is refused.
        row("{\"id\":3,\"number\":\"PRE1\",\"preset\":true}");
        // The preset template is exported on its own first; then 1 and 2 are selected and
        // exported, and the callback supplies the name MyTpls.
        List<String> lines = ConsoleRun.run("open wf_proctemplate_list", "select 3", "op exporttpl",
            "select 1 2", "op exporttpl", "callback export \"MyTpls\"");
        String text = ConsoleRun.text(lines);
        assertTrue(text.contains("showTipNotification 编码为“PRE1”的流程模板为预置模板，不能导出。"), text);
        // The file-name dialog defaults to the first template's number followed by the count, here
        // TPL1(2).
        assertTrue(text.contains("showForm wf_modifyexportfilename {\"key\":\"TPL1(2)\""), text);
        assertTrue(text.contains("showSuccessNotification 导出成功。"), text);
        // orElseThrow fails the test if the export never printed an openUrl line.
        String url = lines.stream().filter(l -> l.contains("openUrl ")).findFirst().orElseThrow()
            .replaceAll(".*openUrl ", "").trim();
        assertTrue(url.endsWith("MyTpls.zip"), url);
        List<String> entries = new ArrayList<>();
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
            ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                // Every entry is recorded as its name plus whether its content holds a number tag
                // equal to the name without .proctpl, for example "TPL1.proctpl:true".
                entries.add(e.getName() + ":" + new String(zip.readAllBytes(), "UTF-8").contains("<number>" + e.getName().replace(".proctpl", "")));
            }
        }
        // Exactly two entries, in selection order; PRE1 is missing because its export was refused.
        assertEquals(List.of("TPL1.proctpl:true", "TPL2.proctpl:true"), entries);
    }

    private static void row(String json) {
        MemoryStore.save("wf_proctemplate", MemoryStore.fromJson("wf_proctemplate", JSONObject.parseObject(json)));
    }
}
