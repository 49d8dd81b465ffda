/*
 * Turns the enableProcessMigration setting on and exports model 100000960001 from wf_model as pm1.
 * It then uploads pm1.zip to the import wizard and lists the models. The @AfterEach switches the
 * setting back to "false" so later tests see it off even after a failure.
 */
package kd.bos.workflow.design.migrate.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Settings;
import kd.bos.workflow.ConsoleRun;

/** With migration on, data/'s model exported from the model list goes through the migration import wizard again: its bill is found. */
class ModelMigrateReimportConsoleTest {

    @AfterEach
    void clear() throws Exception {
        Settings.set("workflow.config.enableProcessMigration", "false");
    }

    @Test
    void exportedModelImportsThroughTheWizard() throws Exception {
        Settings.set("workflow.config.enableProcessMigration", "true");
        // The exported name pm1 is uploaded as pm1.zip. The second nextbtn only runs after the
        // goToTheSecondStep confirm has been answered Yes.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "select 100000960001", "item barexportmodel", "shown",
            "set filename pm1", "click confirmbtn", "close", "item barimportmodel", "shown", "upload attachmentpanelap pm1.zip",
            "click nextbtn", "confirm goToTheSecondStep Yes", "click nextbtn", "close", "list"));
        // Besides the success state, the text must not contain "不存在", so no does-not-exist message
        // may appear anywhere in the run.
        assertTrue(text.contains("setValue state success") && !text.contains("不存在"), text);
        // The listing after the wizard must show the model's key and its category id.
        assertTrue(text.contains("\"key\":\"Proc_claim\"") && text.contains("\"category\":100000990001"), text);
    }
}
