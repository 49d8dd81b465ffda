/*
 * Builds single-entry zips in a temporary folder and feeds them to the scheme import form. The
 * cases are OK with no upload, a zip holding a non-scheme entry, a scheme entry with no content,
 * and a valid scheme whose bill is seeded in the form metadata. Only the valid file reaches the
 * strategy page, which shows its key and name.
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

/** Importing schemes: OK without a file asks for one; a zip with a foreign entry or an empty scheme file is refused by name; a valid one goes to the strategy page. */
class SchemeImportConsoleTest {

    @Test
    void asksForAFileAndRefusesWhatIsNoScheme(@TempDir Path dir) throws Exception {
        // The entry is not a .scheme file, so the whole zip is refused with that entry named.
        Path foreign = zip(dir.resolve("schemes.zip"), "readme.txt", "hello");
        // The entry has the right name but zero bytes of content.
        Path empty = zip(dir.resolve("empty.zip"), "Proc_a.scheme", "");
        // OK is clicked first with nothing uploaded, which gives the upload prompt, and again
        // after the foreign zip is uploaded.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_schemeimport", "click btnok", "upload attachmentpanelap " + foreign, "click btnok"));
        assertTrue(text.contains("showMessage 请上传文件，或等待文件上传完成。"), text);
        // The refusal names both the zip and the entry it rejects.
        assertTrue(text.contains("showErrorNotification schemes.zip中的文件不合法：readme.txt。"), text);

        text = ConsoleRun.text(ConsoleRun.run("open wf_schemeimport", "upload attachmentpanelap " + empty, "click btnok"));
        // The empty entry is refused by zip and entry name.
        assertTrue(text.contains("showErrorNotification “empty.zip”：“Proc_a.scheme”文件内容不能为空。"), text);
        // The strategy page never opens for the empty entry.
        assertTrue(!text.contains("wf_schemeimport_strategy"), text);

        // Bill er_schemebill with id 97001 is seeded so that the scheme's entrabill and
        // entrabillid point at an existing form.
        DynamicObject bill = MemoryStore.newRow("bos_formmeta");
        bill.set("id", "97001");
        bill.set("number", "er_schemebill");
        MemoryStore.save("bos_formmeta", bill);
        Path good = zip(dir.resolve("good.zip"), "Proc_b.scheme", "<ExportScheme><ProcessDefinitions><wf_processdefinition><key>Proc_b</key>"
            + "<name>Bill flow</name><entrabill>er_schemebill</entrabill><entrabillid>97001</entrabillid></wf_processdefinition></ProcessDefinitions></ExportScheme>");
        // The metadata row is deleted in finally, so a failing run does not leave it for other
        // tests.
        try {
            text = ConsoleRun.text(ConsoleRun.run("open wf_schemeimport", "upload attachmentpanelap " + good, "click btnok"));
        } finally {
            MemoryStore.delete("bos_formmeta", new QFilter[] {new QFilter("number", "=", "er_schemebill")});
        }
        assertTrue(text.contains("wf_schemeimport_strategy") && text.contains("Proc_b") && text.contains("Bill flow"), text);
    }

    /**
     * Writes one UTF-8 entry with the given name and content and returns the same path.
     * try-with-resources closes the zip stream, which writes the archive's directory before any
     * test reads the file.
     */
    private static Path zip(Path zip, String entry, String content) throws Exception {
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(content.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return zip;
    }
}
