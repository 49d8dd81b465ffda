package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.control.EntryGrid;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.ConsoleRun;

/** Exporting a node template as SQL: its table rows become delete/insert statements in preinsdata/<number>.sql beside the wf.xml that names it. */
class NodeTemplateExportSqlConsoleTest {

    @AfterEach
    void clear() {
        // The export leaves its zip in the working folder.
        new java.io.File("NT_leave.zip").delete();
        for (String t : new String[] {"wf_nodetemplate", "perm_grant"}) {
            MemoryStore.table(t).clear();
        }
        DB.execute(DBRoute.workflow, "delete from t_wf_nodetemplate", null);
        DB.execute(DBRoute.workflow, "delete from t_wf_nodetemplate_l", null);
    }

    @Test
    void exportsTheTemplateRowsAsSql() throws Exception {
        MemoryStore.save("wf_nodetemplate", MemoryStore.fromJson("wf_nodetemplate", JSONObject.parseObject(
            "{\"id\":501,\"number\":\"NT_leave\",\"name\":\"Leave\",\"stenciltype\":\"AuditTask\",\"developmenttype\":\"D\"}")));
        MemoryStore.save("perm_grant", MemoryStore.fromJson("perm_grant", JSONObject.parseObject(
            "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_nodetemplatelibrary\",\"permitem\":\"39DZNN+5RFT/\"}")));
        DB.execute(DBRoute.workflow, "insert into t_wf_nodetemplate (fid, fnumber, fname, fstenciltype, fdevelopmenttype, fenable) "
            + "values (501, 'NT_leave', 'Leave', 'AuditTask', 'D', '1')", null);
        DB.execute(DBRoute.workflow, "insert into t_wf_nodetemplate_l values ('501a', 501, 'zh_CN', 'Leave''s approval')", null);
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        List<String> lines;
        try {
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_nodetemplatelibrary\n")));
            ((EntryGrid) launcher.getConsole().current().getControl("nodetemplatelist")).selectRows(new int[] {0});
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("item exportsql\n")));
            lines = ViewOut.lines();
        } finally {
            launcher.stop();
        }
        String text = ConsoleRun.text(lines);
        assertTrue(text.contains("showSuccessNotification 导出成功。"), text);
        String url = lines.stream().filter(l -> l.contains("openUrl ")).findFirst().orElseThrow().replaceAll(".*openUrl ", "").trim();
        assertTrue(url.endsWith("NT_leave.zip"), url);
        Map<String, String> entries = new HashMap<>();
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
            ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        String sql = entries.get("preinsdata/NT_leave.sql");
        assertTrue(sql.contains("DELETE FROM t_wf_nodetemplate WHERE fid='501';") && sql.contains("'NT_leave', 'Leave'"), sql);
        assertTrue(sql.contains("INSERT INTO t_wf_nodetemplate_l (FID, FPKID, FLOCALEID, FNAME) VALUES ('501', '501a', 'zh_CN', 'Leave''s approval');"), sql);
        assertTrue(entries.get("wf.xml").contains(">preinsdata/NT_leave.sql</SqlScript>"), entries.toString());
    }
}
