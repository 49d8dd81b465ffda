/*
 * Exports a template from the list, deletes the template row and imports the zip back in, then
 * opens its designer. With process migration switched on, five console steps run in order. Each
 * step is a supplier called after the previous one, so it can read rows or output created earlier.
 * The zip travels from the temp-file cache into a JUnit temp directory and back in through the
 * import upload.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.cache.CacheFactory;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.ConsoleRun;

/** A template exported from its list and imported where it is gone comes back with its bill and chart: its designer opens on it. */
class ProcTemplateExportReimportConsoleTest {

    @AfterEach
    void clear() {
        // Switches migration back off so that later tests run with the setting's other value.
        Settings.set("workflow.config.enableProcessMigration", "false");
        MemoryStore.table("wf_proctemplate").clear();
        MemoryStore.table("wf_resource").clear();
    }

    @Test
    void importedTemplateOpensInItsDesigner(@TempDir Path dir) throws Exception {
        Settings.set("workflow.config.enableProcessMigration", "true");
        Path zip = dir.resolve("t.zip");
        // A one-element array lets the fourth step store the new id and the fifth step read it,
        // because lambdas can only capture effectively final locals.
        String[] id = new String[1];
        // The first step creates and saves a template through its form, then opens the list; the
        // second selects that template's pk and exports it under the name t.
        List<String> lines = ConsoleRun.runSteps(() -> "open wf_proctemplate\nset entity er_dailyreimbursebill\nset name {\"zh_CN\":\"T\"}\n"
            + "set identification t1\nset category 100000990001\nset org 100000\nop save\nopen wf_proctemplate_list",
            () -> "select " + MemoryStore.table("wf_proctemplate").get(0).getPkValue() + "\nop exporttpl\ncallback export \"t\"", () -> {
                // Takes the first openUrl line and keeps only the text after the command; get()
                // throws if the export printed no URL.
                String url = ViewOut.lines().stream().filter(l -> l.contains("openUrl ")).findFirst().get().replaceAll(".*openUrl ", "");
                try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url.trim())) {
                    Files.write(zip, in.readAllBytes());
                } catch (Exception e) {
                    // A Supplier cannot throw checked exceptions, so the failure is wrapped to
                    // stop the run.
                    throw new IllegalStateException(e);
                }
                // Only the template rows are removed, so the import runs where the template is
                // gone while its resource row is still stored.
                MemoryStore.table("wf_proctemplate").clear();
                // The import wizard receives the zip, moves forward twice and is closed.
                return "op importtpl\nshown\nupload attachmentpanelap " + zip + "\nclick nextbtn\nclick nextbtn\nclose";
            }, () -> "open wf_proctemplate_list\nlistlink number " + (id[0] = String.valueOf(MemoryStore.table("wf_proctemplate").get(0).getPkValue())) + "\nshown",
            () -> "invoke workflowdesigner loadData wf_proctemplatedesigner {\"templateId\":\"" + id[0] + "\"}");
        String text = ConsoleRun.text(lines);
        // The import form must end in the success state.
        assertTrue(text.contains("setValue state success"), text);
        assertTrue(text.contains("showForm wf_proctemplatedesigner"), text);
        // The designer's open payload must start with the imported template's graph XML.
        assertTrue(text.contains("workflowdesigner open [WorkflowModel,true,{\"graph_xml\":\"<mxGraphModel>"), text);
    }
}
