/*
 * Exports the selected template as SQL through the library's exportsql item and reads the zip back
 * from the temp file cache. Every entry is loaded into a map keyed by its path. The test checks
 * that the SQL script deletes and re-inserts the template rows with quotes escaped, and that
 * wf.xml points at that script.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Exporting a node template as SQL: its table rows become delete/insert statements in preinsdata/<number>.sql beside the wf.xml that names it. */
class NodeTemplateExportSqlConsoleTest {

    /**
     * Clears the whole store after each test.
     */
    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void exportsTheTemplateRowsAsSql() throws Exception {
        // The template is a row of the data folder; the export reads it from t_wf_nodetemplate(_l).
        MemoryStore.clear();
        // Row 0 is the template with id 501 and number NT_leave, and it is the one being exported.
        List<String> lines = ConsoleRun.runIn("NodeTemplateExportSqlConsoleTest", "open wf_nodetemplatelibrary", "row nodetemplatelist 0",
            "item exportsql");
        String text = ConsoleRun.text(lines);
        assertTrue(text.contains("showSuccessNotification 导出成功。"), text);
        String url = lines.stream().filter(l -> l.contains("openUrl ")).findFirst().orElseThrow().replaceAll(".*openUrl ", "").trim();
        // The zip is named after the template's number.
        assertTrue(url.endsWith("NT_leave.zip"), url);
        Map<String, String> entries = new HashMap<>();
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
            ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                // Entries are keyed by their full path, such as preinsdata/NT_leave.sql, so the
                // lookups below are exact.
                entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        String sql = entries.get("preinsdata/NT_leave.sql");
        // The apostrophe in "Leave's approval" appears doubled, which is how SQL escapes a quote
        // inside a string literal.
        assertTrue(sql.contains("DELETE FROM t_wf_nodetemplate WHERE fid='501';") && sql.contains("'NT_leave', 'Leave''s approval'"), sql);
        // The locale row's FPKID joins the id and the locale, so 501 with zh_CN gives 501_zh_CN.
        assertTrue(sql.contains("INSERT INTO t_wf_nodetemplate_l (FID, FPKID, FLOCALEID, FNAME) VALUES ('501', '501_zh_CN', 'zh_CN', 'Leave''s approval');"), sql);
        // wf.xml must name the script by the same relative path under which it is stored in the
        // zip.
        assertTrue(entries.get("wf.xml").contains(">preinsdata/NT_leave.sql</SqlScript>"), entries.toString());
    }
}
