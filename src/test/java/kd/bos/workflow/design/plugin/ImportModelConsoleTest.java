/*
 * Builds zip files in a temporary folder and feeds scripted commands to the import form through a
 * fresh launcher's console. The first script presses OK with nothing uploaded, then uploads a zip
 * whose only entry is not a process file. The second script uploads a zip whose process entry
 * holds plain text. Each refusal must name the offending file, and nothing may be returned to the
 * parent form.
 */
package kd.bos.workflow.design.plugin;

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
import kd.bos.stub.view.ViewOut;

/** Importing process models: OK without a file asks for one; a zip with a foreign entry or an unreadable process file is refused by name. */
class ImportModelConsoleTest {

    @Test
    void asksForAFileAndRefusesWhatIsNoProcess(@TempDir Path dir) throws Exception {
        Path foreign = zip(dir.resolve("models.zip"), "readme.txt", "hello");
        Path broken = zip(dir.resolve("broken.zip"), "Proc_exp.process", "not a process");
        ViewOut.clear();
        // Console input is one command per line from the reader, so the whole script runs before
        // any output is checked.
        new Launcher().getConsole().run(new BufferedReader(new StringReader("open wf_import\nclick btnok\n"
            + "upload attachmentpanelap " + foreign + "\nclick btnok\n")));
        List<String> lines = ViewOut.lines();
        assertTrue(lines.stream().anyMatch(l -> l.contains("] showMessage 请上传文件")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("] showErrorNotification") && l.contains("“models.zip”中的文件“readme.txt”不合法")),
            lines.toString());

        ViewOut.clear();
        new Launcher().getConsole().run(new BufferedReader(new StringReader("open wf_import\nupload attachmentpanelap " + broken + "\nclick btnok\n")));
        lines = ViewOut.lines();
        assertTrue(lines.stream().anyMatch(l -> l.contains("] showErrorNotification") && l.contains("解析文件“Proc_exp.process”出错")),
            lines.toString());
        // A refused import must not hand anything back to the calling form.
        assertTrue(lines.stream().noneMatch(l -> l.contains("returnDataToParent")), lines.toString());
    }

    private static Path zip(Path zip, String entry, String content) throws Exception {
        // Entry names are written in UTF-8, and both streams close before the path is returned, so
        // the zip is complete when uploaded.
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(content.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return zip;
    }
}
