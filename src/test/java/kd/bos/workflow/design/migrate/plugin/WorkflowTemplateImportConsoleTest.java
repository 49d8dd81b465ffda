/*
 * Zips one .proctpl file and seeds the er_leave metadata, then opens the wizard with the template
 * file plugin. The test uploads the zip and clicks next twice, and the wizard must reach step 3
 * with state success. After the launcher stops, wf_proctemplate is read by the file's number and
 * must hold the file's name. The @AfterEach clears both tables.
 */
package kd.bos.workflow.design.migrate.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The import wizard opened for process templates: a valid .proctpl file is imported and its template stored. */
class WorkflowTemplateImportConsoleTest {

    /**
     * Templates are keyed by number rather than key, and entity_id carries the bill number
     * er_leave instead of a numeric id.
     */
    private static final String FILE = "<ProcTemplateExportModel><Templates><wf_proctemplate><number>Tpl_leave</number><name>Leave</name>"
        + "<processtype>AuditFlow</processtype><entity_id>er_leave</entity_id></wf_proctemplate></Templates></ProcTemplateExportModel>";

    @AfterEach
    void clear() {
        MemoryStore.table("wf_proctemplate").clear();
        MemoryStore.table("bos_formmeta").clear();
    }

    @Test
    void importsTheTemplateOfTheUploadedFile(@TempDir Path dir) throws Exception {
        MemoryStore.save("bos_formmeta", MemoryStore.fromJson("bos_formmeta", JSONObject.parseObject("{\"id\":910000000077,\"number\":\"er_leave\"}")));
        Path zip = dir.resolve("processes.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            // The .proctpl entry extension is what sets this apart from the process files; the zip
            // name itself is not checked.
            z.putNextEntry(new ZipEntry("leave.proctpl"));
            z.write(FILE.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            FormShowParameter p = new FormShowParameter();
            // Swapping in the template plugin is the only setup difference from the process
            // success test.
            p.addCustPlugin(WorkflowTemplateImportFilePlugin.class.getName());
            launcher.getConsole().open(FormMeta.load("wf_procmigrate_import"), p, null);
            launcher.getConsole().run(new BufferedReader(new StringReader("upload attachmentpanelap " + zip + "\nclick nextbtn\nclick nextbtn\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.contains("setValue step 3")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("setValue state success")), lines.toString());
        } finally {
            launcher.stop();
        }
        // get(0) throws if no template with number Tpl_leave was stored.
        assertEquals("Leave", MemoryStore.find("wf_proctemplate", new QFilter[] {new QFilter("number", "=", "Tpl_leave")}).get(0).getString("name"));
    }
}
