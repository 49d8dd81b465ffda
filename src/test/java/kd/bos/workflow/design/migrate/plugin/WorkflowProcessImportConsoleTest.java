/*
 * Writes a zip into a JUnit temp dir that holds only notes.txt, then starts the launcher and opens
 * the import wizard with the model file plugin. The script clicks next with no file, uploads the
 * zip, and clicks next again. Three lines must appear: the upload prompt from the first empty
 * click, the import failure for an illegal file, and the cancelled second click that keeps the
 * wizard on step one.
 */
package kd.bos.workflow.design.migrate.plugin;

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

import kd.bos.form.FormShowParameter;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** The process import wizard: step one asks for a file, and an uploaded zip with a foreign file keeps the wizard on step one. */
class WorkflowProcessImportConsoleTest {

    @Test
    void stepOneRefusesAZipWithAForeignFile(@TempDir Path dir) throws Exception {
        Path zip = dir.resolve("processes.zip");
        // try-with-resources closes the ZipOutputStream before the file stream, which writes the
        // zip's central directory, so the file is complete before it is uploaded.
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            z.putNextEntry(new ZipEntry("notes.txt"));
            z.write("hello".getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            FormShowParameter p = new FormShowParameter();
            // The model list opens the wizard with the plugin for its file kind.
            p.addCustPlugin(WorkflowModelImportFilePlugin.class.getName());
            launcher.getConsole().open(FormMeta.load("wf_procmigrate_import"), p, null);
            // The first nextbtn deliberately comes before the upload so that the no-file branch
            // runs; the path comes from @TempDir and is absolute.
            launcher.getConsole().run(new BufferedReader(new StringReader("click nextbtn\nupload attachmentpanelap " + zip + "\nclick nextbtn\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.contains("] showTipNotification 请上传文件，或等待文件上传完成。")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("导入失败，原因：存在非法文件，请检查。")), lines.toString());
            // clickCancelled on nextbtn is the evidence that the wizard refused to leave step one
            // after the failed check.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("] clickCancelled nextbtn")), lines.toString());
        } finally {
            launcher.stop();
        }
    }
}
