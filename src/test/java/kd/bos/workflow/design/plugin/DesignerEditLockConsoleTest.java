/*
 * Turns on network mutual exclusion and lets DesignerConsole open the designer on model 1001. It
 * then opens a second designer page on the same model, which must hide save and publish and show
 * the tip that another user is editing the data.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.operate.MutexHelper;
import kd.bos.stub.launcher.Settings;

/** With network mutual exclusion on, a second designer page on the same model may not save or publish it. */
class DesignerEditLockConsoleTest {

    @Test
    void secondPageOnTheModelCannotSaveOrPublish() throws Exception {
        Settings.set("workflow.config.netMutuallyExclusive", "true");
        try (DesignerConsole designer = new DesignerConsole()) {
            List<String> lines = designer.run("open ide_workflowdesigner id='1001' model_type=WorkflowModel");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible false [save,publish]")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification 数据正在被其他用户编辑，请稍后再试。")), lines.toString());
        } finally {
            // Resets the setting and releases the model 1001 lock under the group name used here,
            // even on failure, so later tests are not blocked.
            Settings.set("workflow.config.netMutuallyExclusive", null);
            MutexHelper.release("wf_model", "donothing", "1001");
        }
    }
}
