/*
 * Runs the bill-relation list through the stub Launcher's console. Command scripts are fed as
 * text, and the test checks the notifications in ViewOut and the enable flag stored in
 * MemoryStore. The first test seeds three disabled rows and adds permission grant rows step by
 * step, from none, to one right, to both. The second test saves a configuration through its form
 * and then enables it from the list, reading the saved row's key between the two scripts.
 */
package kd.bos.workflow.bpm.basedata.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Enables and disables selected bill-relation configurations from their list, with and without the right. */
class BpmBillRelationModelListConsoleTest {

    @Test
    void enablesAndDisablesTheSelectedRows() throws Exception {
        // Port 0 lets the launcher pick any free port.
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.table("bpm_billrelationmodel").clear();
        for (long id = 1; id <= 3; id++) {
            DynamicObject row = MemoryStore.newRow("bpm_billrelationmodel");
            row.set("id", id);
            row.set("number", "rel" + id);
            // enable is stored as the char '0', and the asserts below compare with char literals,
            // so the stored value must stay a Character.
            row.set("enable", '0');
            MemoryStore.save("bpm_billrelationmodel", row);
        }
        Launcher launcher = new Launcher();
        launcher.start();
        // The clearing comes after start, so the first attempts run with no grant rows at all.
        MemoryStore.table("perm_grant").clear(); // without data/'s grant
        try {
            ViewOut.clear();
            // The first enable has nothing selected and gives the select-data tip. After rows 1
            // and 3 are selected, the second gives the permission tip.
            run(launcher, "open bpm_billrelationmodel_list\nitem enable\nselect 1 3\nitem enable\nquit\n");
            String text = String.join("\n", ViewOut.lines());
            assertTrue(text.contains("showTipNotification 请选择要执行的数据。"), text);
            assertTrue(text.contains("showTipNotification 您没有“单据关系类型”的“启用”权限。"), text);
            assertEquals('0', MemoryStore.findById("bpm_billrelationmodel", 1L).get("enable"));

            grant("47160c2b000000ac"); // the disable right alone does not enable
            ViewOut.clear();
            run(launcher, "open bpm_billrelationmodel_list\nselect 1 3\nitem enable\nquit\n");
            assertTrue(String.join("\n", ViewOut.lines()).contains("showTipNotification 您没有“单据关系类型”的“启用”权限。"));
            assertEquals('0', MemoryStore.findById("bpm_billrelationmodel", 1L).get("enable"));

            // Grant rows add up, so this run has both granted items.
            grant("4730fc5d000000ac");
            ViewOut.clear();
            // Rows 1 and 3 are enabled, then row 3 alone is disabled, which leaves 1 enabled, 3
            // back at '0' and 2 never touched.
            run(launcher, "open bpm_billrelationmodel_list\nselect 1 3\nitem enable\nselect 3\nitem disable\nquit\n");
            text = String.join("\n", ViewOut.lines());
            assertTrue(text.contains("showSuccessNotification 启用成功。"), text);
            assertTrue(text.contains("showSuccessNotification 禁用成功。"), text);
            assertEquals('1', MemoryStore.findById("bpm_billrelationmodel", 1L).get("enable"));
            assertEquals('0', MemoryStore.findById("bpm_billrelationmodel", 2L).get("enable"));
            assertEquals('0', MemoryStore.findById("bpm_billrelationmodel", 3L).get("enable"));
        } finally {
            // The launcher is stopped even when an assert fails.
            launcher.stop();
        }
    }

    private static void grant(String permItem) {
        DynamicObject grant = MemoryStore.newRow("perm_grant");
        // Each grant row names user 1001, an app id, this entity and one permission item.
        grant.set("userid", 1001L);
        grant.set("appid", "194JD185SVFC");
        grant.set("entity", "bpm_billrelationmodel");
        grant.set("permitem", permItem);
        MemoryStore.save("perm_grant", grant);
    }

    private static void run(Launcher launcher, String commands) throws Exception {
        // Each newline-separated line of the script is one console command.
        launcher.getConsole().run(new BufferedReader(new StringReader(commands)));
    }

    /** data/'s administrator saves a configuration of data/'s relation type and enables it from the list. */
    @Test
    void enablesASavedConfiguration() throws Exception {
        QFilter[] rel = {new QFilter("number", "=", "rel9")};
        // The second script comes from a supplier, so the rel9 row is looked up only when that
        // supplier is called. The lookup fails if the first script's save has not yet stored the
        // row.
        String text = kd.bos.workflow.ConsoleRun.text(kd.bos.workflow.ConsoleRun.runSteps(() -> String.join("\n", "open bpm_billrelationmodel",
            "set relationtypeid 100000990501", "set number rel9", "set name {\"zh_CN\":\"Rel\"}", "set srcbill er_dailyreimbursebill",
            "set targetbill pm_purorderbill", "op save", "close"),
            () -> "open bpm_billrelationmodel_list\nselect " + MemoryStore.find("bpm_billrelationmodel", rel).get(0).getPkValue() + "\nitem enable"));
        assertTrue(text.contains("showSuccessNotification 启用成功。"), text);
        // String.valueOf makes the check hold whether enable is stored as a char or as a string.
        assertEquals("1", String.valueOf(MemoryStore.find("bpm_billrelationmodel", rel).get(0).get("enable")), text);
    }
}
