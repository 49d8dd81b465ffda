/*
 * Round-trips a stored model through export and import on the model list, clicking through each
 * form with console commands. The export writes Proc_claim.zip into the working directory. That
 * same file is uploaded twice: first over the existing model, then after its rows are deleted. The
 * finally block removes the file whether or not an assertion fails.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** data/'s model exported from the model list and imported there again stays a model the copy wizard opens; imported elsewhere, it keeps its chart. */
class ModelExportReimportConsoleTest {

    @Test
    void importedModelOpensInTheCopyWizard() throws Exception {
        try {
            // Importing over the existing model asks existData, which is answered Yes. Duplicate
            // on the same id then opens the copy wizard, which has to read the imported model.
            String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "select 100000960001", "item barexportmodel", "shown",
                "click confirmbtn", "close", "item barimportmodel", "shown", "upload attachmentpanelap Proc_claim.zip", "click btnok",
                "confirm existData Yes", "close", "select 100000960001", "item duplicate", "shown"));
            // Checks both the success tip and that no error line was logged anywhere in the run.
            assertTrue(text.contains("showSuccessNotification 导入成功。") && !text.contains("] error "), text);
            assertTrue(text.contains("setValue entrabillname Expense claim"), text);
            // Imported where the model is not stored, the file brings its chart.
            MemoryStore.delete("wf_model", new QFilter[] {new QFilter("id", "=", 100000960001L)});
            MemoryStore.delete("wf_resource", new QFilter[] {new QFilter("id", "=", 100000960002L)});
            // No existData confirm is given this time, since the model is no longer stored. The
            // designer is then loaded by the imported id.
            text = ConsoleRun.text(ConsoleRun.runIn("ModelExportReimportConsoleTest", "open wf_model", "item barimportmodel", "shown",
                "upload attachmentpanelap Proc_claim.zip", "click btnok", "close", "open wf_designer_parent_page",
                "open ide_workflowdesigner id='100000960001' model_type=WorkflowModel",
                "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"100000960001\"}"));
            // The node name appearing in the designer data shows that the chart was read from the
            // file.
            assertTrue(text.contains("value=\\\"Manager approval\\\""), text);
        } finally {
            Files.deleteIfExists(Paths.get("Proc_claim.zip"));
        }
    }
}
