/*
 * Seeds bill er_strategybill, builds a zip with scheme Proc_s for a key not in the store, imports
 * it and accepts the strategy page unchanged. Proc_s is listed under new processes with CREATE,
 * the choice goes back to the import page, and a definition with that key is stored afterwards.
 */
package kd.bos.workflow.management.plugin;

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

/** The strategy page lists a new process as "create" and, on OK, imports it and hands the result back to the import page. */
class SchemeImportStrategyConsoleTest {

    @Test
    void importsANewProcessAsCreated(@TempDir Path dir) throws Exception {
        // The scheme's entrabill and entrabillid name this bill.
        DynamicObject bill = MemoryStore.newRow("bos_formmeta");
        bill.set("id", "97002");
        bill.set("number", "er_strategybill");
        MemoryStore.save("bos_formmeta", bill);
        Path zip = dir.resolve("new.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            z.putNextEntry(new ZipEntry("Proc_s.scheme"));
            z.write(("<ExportScheme><ProcessDefinitions><wf_processdefinition><key>Proc_s</key><name>Strategy flow</name>"
                + "<entrabill>er_strategybill</entrabill><entrabillid>97002</entrabillid></wf_processdefinition></ProcessDefinitions></ExportScheme>")
                .getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        // The variable is declared outside the try so the asserts can read it after finally has
        // removed the metadata.
        String text;
        try {
            // The "shown" step brings in the strategy page before its OK is clicked.
            text = ConsoleRun.text(ConsoleRun.run("open wf_schemeimport", "upload attachmentpanelap " + zip, "click btnok", "shown", "click btnok"));
        } finally {
            MemoryStore.delete("bos_formmeta", new QFilter[] {new QFilter("number", "=", "er_strategybill")});
        }
        // The script sets no strategy, so CREATE here is the default for a new process.
        assertTrue(text.contains("setValue namefornew Strategy flow ( Proc_s ) 0") && text.contains("setValue strategyfornew CREATE"), text);
        assertTrue(text.contains("returnDataToParent {\"importType\":{\"Proc_s\":\"CREATE\"}") && text.endsWith("close"), text);
        // The created definition stays in the store; this test does not remove it.
        assertTrue(!MemoryStore.find("wf_processdefinition", new QFilter[] {new QFilter("key", "=", "Proc_s")}).isEmpty(), text);
    }
}
