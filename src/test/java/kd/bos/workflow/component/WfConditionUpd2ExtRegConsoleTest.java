/*
 * Drives the condition control of the registry form through the launcher console. It sets the
 * entity bd_src, clicks a field in row 0, column 3, and pastes. The test checks the field selector
 * form and the paste call sent to the client. The launcher is stopped in finally.
 */
package kd.bos.workflow.component;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.view.ViewOut;

/** The relation-extension condition editor: a field click opens the field selector for the entity, paste asks the client with the entity. */
class WfConditionUpd2ExtRegConsoleTest {

    @Test
    void opensTheFieldSelectorAndPastesForTheEntity() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n",
                "open bpm_ext_register",
                "invoke conditionap setEntityNumber bd_src",
                "invoke conditionap expressionClickForWf 0 3 bd_src {\"value\":\"model.amount\"} false entry",
                "invoke conditionap pasteCondition",
                "quit"))));
            String text = String.join("\n", ViewOut.lines());
            // The selector gets field "amount", the click's model.amount without its model prefix.
            // The callback key joins row 0, column 3, the value map and false with "$" so the
            // answer can find its cell.
            assertTrue(text.contains("showForm bpm_ext_fieldselect {\"entitynumber\":\"bd_src\",\"field\":\"amount\"} callback=bpm_ext_fieldselect$0$3${value=model.amount}$false"), text);
            // The paste call carries the entity set above and marks itself as a process scene.
            assertTrue(text.contains("invokeControlMethod conditionap pasteCondition [{\"accountid\":\"1\",\"entityNumber\":\"bd_src\",\"isProcScene\":true}]"), text);
        } finally {
            launcher.stop();
        }
    }
}
