/*
 * Covers two toolbar items of the process list. Export ticks a process that has a resource; the
 * file name dialog returns the key, and the zip placed in the temp file cache must hold one scheme
 * entry naming the definition and its resource. Sync uses a process with model JSON and a design
 * model that shares its key, and it must overwrite the design model's resource data with that
 * JSON. The after-each hook deletes every seeded row and permission grant.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Exporting a process as its scheme zip and syncing a process back to its design model, from the process management list. */
class WorkflowManageCenterExportSyncConsoleTest {

    @AfterEach
    void drop() {
        MemoryStore.delete("wf_processdefinition", new QFilter[] {new QFilter("id", "in", List.of(611L, 612L))});
        MemoryStore.delete("wf_model", new QFilter[] {new QFilter("id", "=", 621L)});
        MemoryStore.delete("wf_resource", new QFilter[] {new QFilter("id", "in", List.of(631L, 632L))});
        // Removes both permission grants so they do not reach the permission checks of other
        // tests.
        MemoryStore.delete("perm_userpermission", new QFilter[] {new QFilter("permitem", "in", List.of("4730fc9f000004ae", "/8M2NEU9PFQV"))});
    }

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void exportsTheTickedProcessAsAZipOfItsScheme() throws Exception {
        // resourceid 631 ties the process to the resource row seeded next, which the exported
        // scheme must include.
        row("wf_processdefinition", "{\"id\":611,\"key\":\"Proc_ex\",\"name\":\"Export flow\",\"orgunitid\":100000,\"resourceid\":631}");
        row("wf_resource", "{\"id\":631,\"graph_json\":\"{}\"}");
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"4730fc9f000004ae\",\"entity\":\"wf_processdefinition\"}");
        // The callback returns the file name chosen in the dialog, here the process key.
        List<String> lines = ConsoleRun.run("open wf_processdefinition selectedRows=611", "item barexport",
            "callback wf_modifyexportfilename \"Proc_ex\"");
        String text = ConsoleRun.text(lines);
        assertTrue(text.contains("showForm wf_modifyexportfilename {\"key\":\"Proc_ex\""), text);
        assertTrue(text.contains("showSuccessNotification 导出成功。"), text);
        // Takes the first openUrl line and keeps the text after the command, which serves as the
        // key for reading the temp file.
        String url = lines.stream().filter(l -> l.contains("openUrl ")).findFirst().orElseThrow().replaceAll(".*openUrl ", "").trim();
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
            ZipInputStream zip = new ZipInputStream(in)) {
            // The zip's first entry is named from the returned name with .scheme appended.
            ZipEntry entry = zip.getNextEntry();
            assertEquals("Proc_ex.scheme", entry.getName());
            String scheme = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
            // The scheme is XML containing the definition's key, with the resource nested under
            // its id.
            assertTrue(scheme.contains("<wf_processdefinition>") && scheme.contains("<key>Proc_ex</key>")
                && scheme.contains("<wf_resource><id>631</id>"), scheme);
        }
    }

    @Test
    void syncWritesTheProcessModelToItsDesignModel() throws Exception {
        // modeljson holds the escaped JSON text that sync must copy.
        row("wf_processdefinition", "{\"id\":612,\"key\":\"Proc_sy\",\"orgunitid\":100000,\"modeljson\":\"{\\\"childShapes\\\":[]}\"}");
        // The design model is found by the same key, Proc_sy; bpmnxmlid points at resource 632,
        // whose old data sync replaces.
        row("wf_model", "{\"id\":621,\"key\":\"Proc_sy\",\"bpmnxmlid\":632}");
        row("wf_resource", "{\"id\":632,\"data\":\"old\"}");
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"/8M2NEU9PFQV\",\"entity\":\"wf_processdefinition\"}");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_processdefinition selectedRows=612", "item synctoide"));
        assertTrue(text.endsWith("showSuccessNotification 同步成功。"), text);
        // The resource must now hold the definition's model JSON exactly as stored.
        assertEquals("{\"childShapes\":[]}", MemoryStore.findById("wf_resource", 632L).getString("data"));
    }
}
