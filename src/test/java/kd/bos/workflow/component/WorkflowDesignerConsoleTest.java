/*
 * Starts a full Launcher, seeds one execution row marked suspended, and feeds console commands
 * that open the workflow designer control twice. The first open is a PC model with a process
 * instance id, and the second is a mobile model with no instance. The test checks the control
 * method calls sent to the client.
 */
package kd.bos.workflow.component;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The designer control opened by the client: PC or mobile by model type, a suspended instance not supported. */
class WorkflowDesignerConsoleTest {

    @Test
    void opensModelForClient() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.table("wf_execution").clear();
        DynamicObject execution = MemoryStore.newRow("wf_execution");
        execution.set("id", 501L);
        // Suspension state 2 on execution 501 is what the PC open is expected to answer with
        // support false.
        execution.set("suspensionstate", "2");
        MemoryStore.save("wf_execution", execution);
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // Cleared after start so only lines from the console commands are checked.
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open ide_workflowdesigner\n"
                + "invoke workflowdesigner open WorkflowModel {\"procinstid\":501}\n"
                + "invoke workflowdesigner open MobWorkflowModel {}\nquit\n")));
            String text = String.join("\n", ViewOut.lines());
            // The PC model comes back with true as second argument and the instance id turned into
            // the string "501".
            assertTrue(text.contains("invokeControlMethod workflowdesigner open [WorkflowModel,true,{\"procInstId\":\"501\",\"support\":false}]"), text);
            // The mobile model gets false and support true, as no instance is given.
            assertTrue(text.contains("invokeControlMethod workflowdesigner open [MobWorkflowModel,false,{\"support\":true}]"), text);
        } finally {
            // Stopped in finally so a failed assertion does not leave the launcher running.
            launcher.stop();
        }
    }
}
