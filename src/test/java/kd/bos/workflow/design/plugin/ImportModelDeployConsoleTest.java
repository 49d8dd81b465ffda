/*
 * Each test writes a zip holding one process file built from the PROCESS template, uploads it to
 * the import form and presses OK. Before each test the bill form er_expense is registered under id
 * EXP01, and afterwards it is removed along with all models. A key not yet stored is deployed at
 * once and returned. A stored key first raises an overwrite question with callback existData;
 * answering Yes replaces the stored row instead of adding a second one.
 */
package kd.bos.workflow.design.plugin;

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
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Importing process files: a new process is deployed at once; one whose number exists is deployed after the user agrees to overwrite it. */
class ImportModelDeployConsoleTest {

    /**
     * The first placeholder is the process key, which also names the zip and its entry, and the
     * second is the model name; the bill is fixed to er_expense to match the form registered in
     * bill.
     */
    private static final String PROCESS = "<DeployModel><Models><wf_model><key>%s</key><name>%s</name><type>AuditFlow</type>"
        + "<entrabill>er_expense</entrabill></wf_model></Models></DeployModel>";

    @BeforeEach
    void bill() {
        MemoryStore.save("bos_formmeta", MemoryStore.fromJson("bos_formmeta", JSON.parseObject("{\"id\":\"EXP01\",\"number\":\"er_expense\"}")));
    }

    @AfterEach
    void clear() {
        MemoryStore.table("wf_model").clear();
        // Only the EXP01 row is deleted, so other form metadata stays in place.
        MemoryStore.delete("bos_formmeta", new QFilter[] {new QFilter("id", "=", "EXP01")});
    }

    @Test
    void newProcessIsDeployedAndReturned(@TempDir Path dir) throws Exception {
        List<String> lines = run("open wf_import", "upload attachmentpanelap " + zip(dir, "Proc_new", "New"), "click btnok");
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("returnDataToParent [\"Proc_new\"]")), lines.toString());
        // Exactly one model with the new key proves the import stored it once.
        assertEquals(1, MemoryStore.find("wf_model", new QFilter[] {new QFilter("key", "=", "Proc_new")}).size());
    }

    @Test
    void existingProcessIsOverwrittenAfterConfirming(@TempDir Path dir) throws Exception {
        MemoryStore.save("wf_model", MemoryStore.fromJson("wf_model", JSON.parseObject(
            "{\"id\":1001,\"key\":\"Proc_exp\",\"name\":\"Old\",\"type\":\"AuditFlow\",\"entrabill\":\"er_expense\"}")));
        // The stored model shares the key and bill but is named Old, so a row named Renewed can
        // only have come from the import.
        List<String> lines = run("open wf_import", "upload attachmentpanelap " + zip(dir, "Proc_exp", "Renewed"), "click btnok",
            "confirm existData Yes");
        assertTrue(lines.stream().anyMatch(l -> l.contains("showConfirm 是否要覆盖系统已存在的编码？") && l.endsWith("callback=existData")),
            lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("returnDataToParent [\"Proc_exp\"]")), lines.toString());
        List<kd.bos.dataentity.entity.DynamicObject> models = MemoryStore.find("wf_model", new QFilter[] {new QFilter("key", "=", "Proc_exp")});
        // One row with the key, named Renewed, shows the existing row was overwritten and no
        // duplicate was added.
        assertEquals(1, models.size());
        assertEquals("Renewed", models.get(0).getString("name"));
    }

    private static List<String> run(String... commands) {
        // A new launcher per call is used without start; output is collected from ViewOut after
        // clearing it.
        Launcher launcher = new Launcher();
        ViewOut.clear();
        for (String c : commands) {
            launcher.getConsole().execute(c);
        }
        return ViewOut.lines();
    }

    private static Path zip(Path dir, String key, String name) throws Exception {
        // For key Proc_new the file is Proc_new.zip with one entry, Proc_new.process.
        Path zip = dir.resolve(key + ".zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            z.putNextEntry(new ZipEntry(key + ".process"));
            z.write(String.format(PROCESS, key, name).getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return zip;
    }
}
