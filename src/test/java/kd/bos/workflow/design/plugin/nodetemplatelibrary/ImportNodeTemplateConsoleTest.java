/*
 * Writes a zip holding only notes.txt, starts a launcher, and presses OK on the import form twice:
 * once with no upload and once after uploading the zip. The first press must ask for a file; the
 * second must refuse the entry and name both the zip and the entry.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** Importing node templates: OK without a file asks for one; an uploaded zip holding another kind of file is refused by name. */
class ImportNodeTemplateConsoleTest {

    @Test
    void asksForAFileAndRefusesForeignEntries(@TempDir Path dir) throws Exception {
        // The zip has one entry, notes.txt. The streams close before the launcher starts, so the
        // file is complete when it is uploaded.
        Path zip = dir.resolve("templates.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            z.putNextEntry(new ZipEntry("notes.txt"));
            z.write("hello".getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        // The port is set before the launcher is built, as in the other launcher tests.
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // btnok is clicked once before the upload and once after uploading the zip to
            // attachmentpanelap.
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_importnodetemplate\nclick btnok\n"
                + "upload attachmentpanelap " + zip + "\nclick btnok\n")));
            List<String> lines = ViewOut.lines();
            // With nothing uploaded, OK shows a message asking for a file.
            assertTrue(lines.stream().anyMatch(l -> l.contains("] showMessage 请上传文件")), lines.toString());
            // The refusal names the zip, templates.zip, and the entry, notes.txt, inside one error
            // notification.
            assertTrue(lines.stream().anyMatch(l -> l.contains("] showErrorNotification 导入失败")
                && l.contains("“templates.zip”中的文件“notes.txt”不合法")), lines.toString());
        } finally {
            launcher.stop();
        }
    }
}
