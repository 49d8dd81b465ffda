/*
 * Writes a zip holding one node template file, then drives the import form. It uploads the zip,
 * presses OK, and answers the import info form with a strategy for template NT_leave. The asserts
 * check that the info form listed the template and that the result went back to the parent. They
 * also check that both the template and its group were stored, and the group was stored by the id
 * given in the file. Both tables are cleared after the test.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Importing a node template file: its template is listed for a strategy, and "add" stores it with its group. */
class ImportNodeTemplateSuccessConsoleTest {

    /**
     * Template NT_leave points at group 910000000031 through groupid_id, and the Groups section
     * holds that group, so both can be stored from one file.
     */
    private static final String FILE = "<NodeTemplateModel><Templates><wf_nodetemplate><number>NT_leave</number><name>Leave approval</name>"
        + "<stenciltype>AuditTask</stenciltype><groupid_id>910000000031</groupid_id></wf_nodetemplate></Templates>"
        + "<Groups><wf_nodetemplategroup><id>910000000031</id><number>G_hr</number><name>HR</name></wf_nodetemplategroup></Groups>"
        + "</NodeTemplateModel>";

    @AfterEach
    void clear() {
        MemoryStore.table("wf_nodetemplate").clear();
        MemoryStore.table("wf_nodetemplategroup").clear();
    }

    @Test
    void importsTheTemplateWithTheChosenStrategy(@TempDir Path dir) throws Exception {
        // The entry name ends in .nodeTemplate, unlike the notes.txt entry refused in
        // ImportNodeTemplateConsoleTest.
        Path zip = dir.resolve("templates.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            z.putNextEntry(new ZipEntry("leave.nodeTemplate"));
            z.write(FILE.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        // The steps run in order: upload, then OK, which opens the info form, and then the
        // callback answers it with one strategy per template number, here add for NT_leave.
        List<String> lines = ConsoleRun.run("open wf_importnodetemplate", "upload attachmentpanelap " + zip, "click btnok",
            "callback nodetTemplateImportInfo {\"NT_leave\":\"add\"}");
        // The info form must be shown and its data must carry NT_leave's number.
        assertTrue(ConsoleRun.has(lines, "showForm wf_nodetemplateimportinfo") && ConsoleRun.has(lines, "\"number\":\"NT_leave\""),
            lines.toString());
        // The import returns data to the parent and reports success.
        assertTrue(ConsoleRun.has(lines, "returnDataToParent") && ConsoleRun.has(lines, "导入成功。"), lines.toString());
        // The stored template is found by number and keeps the name from the file.
        assertEquals("Leave approval", MemoryStore.find("wf_nodetemplate", new QFilter[] {new QFilter("number", "=", "NT_leave")})
            .get(0).getString("name"));
        // The group is stored under the id from the file and is found by that primary key as a
        // long.
        assertEquals("G_hr", MemoryStore.findById("wf_nodetemplategroup", 910000000031L).getString("number"));
    }
}
