/*
 * Stores three page-setting rows for process definition 61 and node audit1. It then opens the
 * approval host bill with those same ids from the console and checks the visibility and enable
 * calls written to ViewOut. The configuration table is cleared before the launcher starts, and the
 * launcher is always stopped in finally.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** A bill opened from an approval applies the node's page settings: hidden and editable fields, shown buttons. */
class ApprovalBillControlConsoleTest {

    @Test
    void appliesNodePageSettings() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        // Clearing first leaves only the three rows below for this definition and node, so no row
        // from the data folder or from another test affects the result.
        MemoryStore.table("wf_billpageattrcfg").clear();
        // Description is hidden and not editable, amount is shown and editable, and the button
        // bar_save is shown but not editable.
        cfg("description", true, false);
        cfg("amount", false, true);
        cfg("bar_save", false, false);
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // The parameters must carry the same processDefinitionId 61 and taskDefinitionKey
            // audit1 that cfg writes, or no setting row matches the opened bill.
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalbill_host SCENE=AUDITFLOW "
                + "processDefinitionId=61 processInstanceId=501 taskDefinitionKey=audit1 businessKey='800001' formkey=wf_approvalbill_host "
                + "pcShow=true\nquit\n")));
            String text = String.join("\n", ViewOut.lines());
            assertTrue(text.contains("setVisible false [description]"), text);
            assertTrue(text.contains("setEnable true [amount]"), text);
            // bar_submit has no setting row, so it must not appear in any call; only configured
            // buttons are shown.
            assertTrue(text.contains("setVisible true [bar_save]") && !text.contains("[bar_submit]"), text);
        } finally {
            launcher.stop();
        }
    }

    /**
     * Saves one wf_billpageattrcfg row keyed by definition 61 and node audit1, with the field key
     * and its hide and modify flags.
     */
    private static void cfg(String field, boolean hide, boolean modify) {
        DynamicObject row = MemoryStore.newRow("wf_billpageattrcfg");
        row.set("processdefinitionid", 61L);
        row.set("taskdefinitionkey", "audit1");
        row.set("fieldnumber", field);
        row.set("hide", hide);
        row.set("modify", modify);
        MemoryStore.save("wf_billpageattrcfg", row);
    }
}
