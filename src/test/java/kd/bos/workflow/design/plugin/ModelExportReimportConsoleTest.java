package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** data/'s model exported from the model list and imported there again stays a model the copy wizard opens. */
class ModelExportReimportConsoleTest {

    @Test
    void importedModelOpensInTheCopyWizard() throws Exception {
        try {
            String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "select 100000960001", "item barexportmodel", "shown",
                "click confirmbtn", "close", "item barimportmodel", "shown", "upload attachmentpanelap Proc_claim.zip", "click btnok",
                "confirm existData Yes", "close", "select 100000960001", "item duplicate", "shown"));
            assertTrue(text.contains("showSuccessNotification 导入成功。") && !text.contains("] error "), text);
            assertTrue(text.contains("setValue entrabillname Expense claim"), text);
        } finally {
            Files.deleteIfExists(Paths.get("Proc_claim.zip"));
        }
    }
}
