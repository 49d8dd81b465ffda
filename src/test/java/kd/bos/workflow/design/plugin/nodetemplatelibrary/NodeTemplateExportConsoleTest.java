/*
 * Exports two selected templates through the library's export button and the filename callback. It
 * then reads the resulting zip back from the temp file cache. Rows and grants are seeded first,
 * then the launcher opens the library, both grid rows are selected, and the output from that point
 * on is captured. The launcher is stopped before the checks, and the checks work only on the
 * captured lines and the cached file.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.form.control.EntryGrid;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.ConsoleRun;

/** Exporting node templates from the library: the selected templates go into one zip named in the dialog, each with its group. */
class NodeTemplateExportConsoleTest {

    /**
     * Clears the three seeded tables after each test so the export sees only this test's rows.
     */
    @AfterEach
    void clear() {
        for (String t : new String[] {"wf_nodetemplate", "wf_nodetemplategroup", "perm_grant"}) {
            MemoryStore.table(t).clear();
        }
    }

    @Test
    void exportsTheSelectedTemplatesAsOneZip() throws Exception {
        row("wf_nodetemplategroup", "{\"id\":31,\"number\":\"G_hr\",\"name\":\"HR\",\"enable\":\"1\"}");
        // Both templates belong to group 31, whose number G_hr every exported entry must contain.
        row("wf_nodetemplate", "{\"id\":501,\"number\":\"NT_leave\",\"name\":\"Leave\",\"stenciltype\":\"AuditTask\",\"groupid\":{\"id\":31},\"developmenttype\":\"D\"}");
        row("wf_nodetemplate", "{\"id\":502,\"number\":\"NT_trip\",\"name\":\"Trip\",\"stenciltype\":\"AuditTask\",\"groupid\":{\"id\":31},\"developmenttype\":\"D\"}");
        row("perm_grant", "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_nodetemplatelibrary\",\"permitem\":\"4730fc9f000004ae\"}");
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        List<String> lines;
        try {
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_nodetemplatelibrary\n")));
            // Rows are selected directly on the grid control, since the export acts on the current
            // selection.
            EntryGrid grid = launcher.getConsole().current().getControl("nodetemplatelist");
            grid.selectRows(new int[] {0, 1});
            // Clearing here keeps the open-time output out of the captured lines.
            ViewOut.clear();
            // The callback supplies "HR nodes" as the name chosen in the filename dialog.
            launcher.getConsole().run(new BufferedReader(new StringReader("item exportbutton\ncallback exportNodeTemplate \"HR nodes\"\n")));
            lines = ViewOut.lines();
        } finally {
            launcher.stop();
        }
        String text = ConsoleRun.text(lines);
        // The dialog's default key is the first selected template's name, Leave, followed by the
        // selection count, 2.
        assertTrue(text.contains("showForm wf_modifyexportfilename {\"key\":\"Leave(2)\""), text);
        assertTrue(text.contains("showSuccessNotification 导出成功。"), text);
        // Takes the text after "openUrl " on the first such line as the temp file URL. If no such
        // line exists, orElseThrow fails the test.
        String url = lines.stream().filter(l -> l.contains("openUrl ")).findFirst().orElseThrow().replaceAll(".*openUrl ", "").trim();
        List<String> entries = new ArrayList<>();
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
            ZipInputStream zip = new ZipInputStream(in)) {
            // Each entry is recorded as "name:ownNumber:groupNumber". For example,
            // NT_leave.nodeTemplate is checked for <number>NT_leave</number> and for
            // <number>G_hr</number>.
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                String content = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                entries.add(e.getName() + ":" + content.contains("<number>" + e.getName().replace(".nodeTemplate", "") + "</number>")
                    + ":" + content.contains("<number>G_hr</number>"));
            }
        }
        // The list comparison is ordered, so it also pins one entry per template and the entry
        // order.
        assertEquals(List.of("NT_leave.nodeTemplate:true:true", "NT_trip.nodeTemplate:true:true"), entries);
    }

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSONObject.parseObject(json)));
    }
}
