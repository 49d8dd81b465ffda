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
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** "Export SQL" on the model list: the ticked model's rows become a DELETE/INSERT script, zipped with its resource for download. */
class WorkflowModelExportSqlConsoleTest {

    private static final String[] TABLES = {"t_wf_model", "t_wf_model_l", "t_wf_gebytearray", "t_wf_mbillsummarycfg"};

    @AfterEach
    void clear() {
        for (String t : TABLES) {
            DB.execute(DBRoute.workflow, "DELETE FROM " + t, null);
        }
        for (String t : new String[] {"wf_model", "wf_resource", "perm_grant"}) {
            MemoryStore.table(t).clear();
        }
    }

    @Test
    void exportZipsTheModelScript() throws Exception {
        save("wf_model", "{'id':1001,'key':'Proc_exp','number':'Proc_exp','bpmnxmlid':2001}");
        Map<String, Object> resource = new HashMap<>();
        resource.put("id", 2001L);
        resource.put("data", DesignerConsole.graph().replace('\'', '"'));
        MemoryStore.save("wf_resource", MemoryStore.fromJson("wf_resource", new com.alibaba.fastjson.JSONObject(resource)));
        sql("INSERT INTO t_wf_model (fid, fnumber, fcategory, fbpmnxmlid, fpublish, fmodifydate, fentrabill) VALUES (?, ?, ?, ?, ?, ?, ?)",
            1001L, "Proc_exp", 20L, 2001L, "1", java.sql.Timestamp.valueOf("2026-01-02 10:00:00"), "er_expense");
        sql("INSERT INTO t_wf_model_l (fpkid, fid, flocaleid, fname) VALUES (?, ?, ?, ?)", "m1", 1001L, "zh_CN", "Expense");
        sql("INSERT INTO t_wf_gebytearray (fid, fcontent, fname) VALUES (?, ?, ?)", 2001L, "<definitions/>", "Proc_exp.bpmn");
        sql("INSERT INTO t_wf_mbillsummarycfg (fid, fnumber, fenable, fbilltype, fsummarytpl) VALUES (?, ?, ?, ?, ?)",
            3001L, "S1", "1", "er_expense", "wf_mbillsummary_common");

        List<String> denied = ConsoleRun.run("open wf_model", "select 1001", "item barexportsql");
        assertTrue(ConsoleRun.has(denied, "showTipNotification 您没有流程的“导出”权限。"), denied.toString());

        save("perm_grant", "{'userid':1001,'appid':'a479ec06000000ac','entity':'wf_model','permitem':'4730fc9f000004ae'}");
        List<String> lines = ConsoleRun.run("open wf_model", "select 1001", "item barexportsql");
        String text = ConsoleRun.text(lines);
        // The export leaves its zip in the working folder.
        new java.io.File("Proc_exp.zip").delete();
        assertTrue(text.endsWith("showSuccessNotification 导出成功。"), text);
        String url = text.substring(text.indexOf("openUrl ") + 8, text.indexOf(".zip") + 4);
        Map<String, String> zip = unzip(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url));
        assertEquals("[preinsdata/Proc_exp.sql, preinsdata/xml/Proc_exp_res.xml, wf.xml]", new java.util.TreeSet<>(zip.keySet()).toString());
        String script = zip.get("preinsdata/Proc_exp.sql");
        Map<String, String> model = inserted(script, "t_wf_model");
        assertTrue(script.contains("  DELETE FROM t_wf_model WHERE fid='1001';"), script);
        assertEquals("'0'", model.get("FPUBLISH"), script);
        assertEquals("{ts'2026-01-02 10:00:00'}", model.get("FMODIFYDATE"), script);
        assertEquals("'Proc_exp'", model.get("FNUMBER"), script);
        assertTrue(script.contains("  DELETE FROM t_wf_model_l WHERE fpkid='m1';")
            && script.contains("  update t_wf_model set fcategory = 10000 where fid = 1001;"), script);
        assertTrue(script.contains("-- Records of t_wf_mbillsummarycfg, FNUMBER = S1") && script.contains("  DELETE FROM t_wf_mbillsummarycfg WHERE fid='3001';"), script);
        assertEquals("<definitions/>", zip.get("preinsdata/xml/Proc_exp_res.xml"));
        assertTrue(zip.get("wf.xml").contains("preinsdata/Proc_exp.sql</SqlScript>"), zip.get("wf.xml"));
    }

    /** The columns and values of the script's insert into the table. */
    private static Map<String, String> inserted(String script, String table) {
        String line = script.substring(script.indexOf("INSERT INTO " + table + " ("));
        line = line.substring(0, line.indexOf(");"));
        String[] columns = line.substring(line.indexOf('(') + 1, line.indexOf(')')).split(", ");
        String[] values = line.substring(line.indexOf("VALUES (") + 8).split(", ");
        Map<String, String> row = new HashMap<>();
        for (int i = 0; i < columns.length; i++) {
            row.put(columns[i], values[i]);
        }
        return row;
    }

    private static Map<String, String> unzip(InputStream in) throws Exception {
        Map<String, String> files = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                files.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return files;
    }

    private static void sql(String sql, Object... params) {
        DB.execute(DBRoute.workflow, sql, params);
    }

    private static void save(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json.replace('\'', '"'))));
    }
}
