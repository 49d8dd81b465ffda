/*
 * Seeds process Proc_c named Old flow with its bill and resource, then imports a zip whose scheme
 * for the same key names Cover flow. The same zip is imported twice: the "do nothing" strategy
 * must leave the stored name unchanged, and "cover" must replace it while keeping a single row.
 * All three seeded rows are removed in finally.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A changed existing process is listed with its changes; "do nothing" imports nothing, "cover" imports over the stored process. */
class SchemeImportCoverSkipConsoleTest {

    @Test
    void skipsOrCoversAChangedProcess(@TempDir Path dir) throws Exception {
        // The bill metadata that the scheme's entrabill and entrabillid refer to.
        DynamicObject bill = MemoryStore.newRow("bos_formmeta");
        bill.set("id", "97003");
        bill.set("number", "er_coverbill");
        MemoryStore.save("bos_formmeta", bill);
        // Resource 97013 is linked from the stored process through resourceid and is deleted by id
        // in cleanup.
        DynamicObject resource = MemoryStore.newRow("wf_resource");
        resource.set("id", 97013L);
        resource.set("data", "old");
        MemoryStore.save("wf_resource", resource);
        // No id is set, so the store assigns one; the process is always found by key.
        DynamicObject proc = MemoryStore.newRow("wf_processdefinition");
        proc.set("key", "Proc_c");
        proc.set("name", "Old flow");
        proc.set("entrabill", "er_coverbill");
        proc.set("resourceid", 97013L);
        MemoryStore.save("wf_processdefinition", proc);
        Path zip = dir.resolve("changed.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            z.putNextEntry(new ZipEntry("Proc_c.scheme"));
            // The scheme keeps the key and bill but changes the name to Cover flow, so the import
            // sees a changed existing process.
            z.write(("<ExportScheme><ProcessDefinitions><wf_processdefinition><key>Proc_c</key><name>Cover flow</name>"
                + "<entrabill>er_coverbill</entrabill><entrabillid>97003</entrabillid></wf_processdefinition></ProcessDefinitions><Schemes></Schemes><Resources></Resources></ExportScheme>")
                .getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        QFilter[] byKey = {new QFilter("key", "=", "Proc_c")};
        try {
            // The "shown" step records the strategy page, where row 0's strategy is set before OK.
            String skip = ConsoleRun.text(ConsoleRun.run("open wf_schemeimport", "upload attachmentpanelap " + zip, "click btnok", "shown",
                "set strategy DONOTHING 0", "click btnok"));
            // The changed process is listed as its name with the key in parentheses; with nothing
            // to create or cover, the import stops with a tip.
            assertTrue(skip.contains("setValue procname Cover flow ( Proc_c ) 0") && skip.contains("showTipNotification 没有需要新建或覆盖的流程。"), skip);
            // Skipping kept the stored name.
            assertEquals("Old flow", MemoryStore.find("wf_processdefinition", byKey).get(0).getString("name"), skip);
            String cover = ConsoleRun.text(ConsoleRun.run("open wf_schemeimport", "upload attachmentpanelap " + zip, "click btnok", "shown",
                "set strategy COVER 0", "click btnok"));
            // The chosen strategy for each key goes back to the import page, which then closes.
            assertTrue(cover.contains("returnDataToParent {\"importType\":{\"Proc_c\":\"COVER\"}") && cover.endsWith("close"), cover);
            // Covering replaces the row instead of adding a second one for the key.
            assertEquals(1, MemoryStore.find("wf_processdefinition", byKey).size(), cover);
            assertEquals("Cover flow", MemoryStore.find("wf_processdefinition", byKey).get(0).getString("name"), cover);
        } finally {
            // Cleanup runs even when an assert fails; deleting by key also catches a covered row
            // whose id may have changed.
            MemoryStore.delete("bos_formmeta", new QFilter[] {new QFilter("number", "=", "er_coverbill")});
            MemoryStore.delete("wf_processdefinition", byKey);
            MemoryStore.delete("wf_resource", new QFilter[] {new QFilter("id", "=", 97013L)});
        }
    }
}
