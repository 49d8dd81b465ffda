/*
 * Loads the model, its resource and its summary config from the test's data folder. It tries the
 * export once without a grant and once with one, then unpacks the zip that the second run leaves
 * in the temp file cache. The script is checked through its DELETE lines and through a
 * column-to-value map that inserted() parses from the model's INSERT.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** "Export SQL" on the model list: the ticked model's rows become a DELETE/INSERT script, zipped with its resource for download. */
class WorkflowModelExportSqlConsoleTest {

    @AfterEach
    void clear() {
        // Clears every table, including the grant and the data folder rows.
        MemoryStore.clear();
    }

    @Test
    void exportZipsTheModelScript() throws Exception {
        // The model, its resource and summary config are rows of the data folder; the export reads them from their tables.
        MemoryStore.clear();
        // With no perm_grant row, the export stops at the missing-export-permission tip.
        List<String> denied = ConsoleRun.runIn("WorkflowModelExportSqlConsoleTest", "open wf_model", "select 1001", "item barexportsql");
        assertTrue(ConsoleRun.has(denied, "showTipNotification 您没有流程的“导出”权限。"), denied.toString());

        // The grant names user 1001, the wf_model entity and the permission item that the export
        // checks.
        MemoryStore.save("perm_grant", MemoryStore.fromJson("perm_grant",
            JSON.parseObject("{'userid':1001,'appid':'a479ec06000000ac','entity':'wf_model','permitem':'4730fc9f000004ae'}".replace('\'', '"'))));
        // The store is not cleared between the two runs, so this run still finds the model rows
        // loaded by the first.
        List<String> lines = ConsoleRun.run("open wf_model", "select 1001", "item barexportsql");
        String text = ConsoleRun.text(lines);
        assertTrue(text.endsWith("showSuccessNotification 导出成功。"), text);
        // The download URL is cut from just after "openUrl " (8 characters) up to and including
        // ".zip" (the +4).
        String url = text.substring(text.indexOf("openUrl ") + 8, text.indexOf(".zip") + 4);
        Map<String, String> zip = unzip(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url));
        // Sorting the entry names in a TreeSet makes the comparison independent of zip entry
        // order.
        assertEquals("[preinsdata/Proc_exp.sql, preinsdata/xml/Proc_exp_res.xml, wf.xml]", new java.util.TreeSet<>(zip.keySet()).toString());
        String script = zip.get("preinsdata/Proc_exp.sql");
        Map<String, String> model = inserted(script, "t_wf_model");
        // The model's DELETE by key is indented by two spaces, as the check expects.
        assertTrue(script.contains("  DELETE FROM t_wf_model WHERE fid='1001';"), script);
        // Values keep their SQL form: strings are in quotes, and the modify date is an ODBC {ts
        // ...} literal.
        assertEquals("'0'", model.get("FPUBLISH"), script);
        assertEquals("{ts'2026-01-02 10:00:00'}", model.get("FMODIFYDATE"), script);
        assertEquals("'Proc_exp'", model.get("FNUMBER"), script);
        // The localized row's key joins the model id and the locale, as in 1001_zh_CN; the
        // category is set by a separate update statement.
        assertTrue(script.contains("  DELETE FROM t_wf_model_l WHERE fpkid='1001_zh_CN';") && script.contains("'Expense'")
            && script.contains("  update t_wf_model set fcategory = 10000 where fid = 1001;"), script);
        // The bill summary config is written under a header comment naming its number S1, followed
        // by a DELETE on its own id 3001.
        assertTrue(script.contains("-- Records of t_wf_mbillsummarycfg, FNUMBER = S1") && script.contains("  DELETE FROM t_wf_mbillsummarycfg WHERE fid='3001';"), script);
        // The resource entry holds JSON despite its .xml name.
        assertTrue(zip.get("preinsdata/xml/Proc_exp_res.xml").startsWith("{\"resourceId\":\"node_1\""), zip.get("preinsdata/xml/Proc_exp_res.xml"));
        // wf.xml lists the script path in a SqlScript element.
        assertTrue(zip.get("wf.xml").contains("preinsdata/Proc_exp.sql</SqlScript>"), zip.get("wf.xml"));
    }

    /** The columns and values of the script's insert into the table. */
    private static Map<String, String> inserted(String script, String table) {
        // Including the opening parenthesis in the search means t_wf_model does not match the
        // INSERT into t_wf_model_l.
        String line = script.substring(script.indexOf("INSERT INTO " + table + " ("));
        // The row ends at the first ");", and values are split on ", ", so neither sequence may
        // occur inside a value or the columns and values would not line up.
        line = line.substring(0, line.indexOf(");"));
        // The first parenthesis pair holds the column list.
        String[] columns = line.substring(line.indexOf('(') + 1, line.indexOf(')')).split(", ");
        // The +8 skips "VALUES (", and the i-th value pairs with the i-th column, e.g. FNUMBER
        // with 'Proc_exp'.
        String[] values = line.substring(line.indexOf("VALUES (") + 8).split(", ");
        Map<String, String> row = new HashMap<>();
        for (int i = 0; i < columns.length; i++) {
            row.put(columns[i], values[i]);
        }
        return row;
    }

    private static Map<String, String> unzip(InputStream in) throws Exception {
        Map<String, String> files = new HashMap<>();
        // readAllBytes on a ZipInputStream reads only the current entry, so each name maps to its
        // own text decoded as UTF-8.
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                files.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return files;
    }
}
