/*
 * Runs the relation-extension registry list through the real launcher and its text console. Four
 * registrations and a permission grant are stored, and a scripted session selects rows and runs
 * enable and delete. The test then checks the notifications written to ViewOut and the enable
 * values left in MemoryStore. Both tables are cleared first, so rows left by earlier tests cannot
 * add duplicates. The launcher is always stopped in finally.
 */
package kd.bos.workflow.bpm.ext.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Batch enable in the relation-extension registry: duplicate combinations refused, others enabled; preset rows kept. */
class RelaExtRegisterListConsoleTest {

    @Test
    void enablesOnlyUniqueCombinationsAndKeepsPresetRows() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.table("bpm_ext_register").clear();
        MemoryStore.table("perm_grant").clear();
        // Ids 1 and 2 share mode "1", both entities and up "1", and id 2 is already enabled.
        // Enabling id 1 is therefore expected to be refused as a duplicate combination. Id 3
        // differs only in mode "2", so it counts as unique.
        register(1L, "1", "0", "0", null);
        register(2L, "1", "1", "0", null);
        register(3L, "2", "0", "0", null);
        // Id 4 is marked preset "1", which is why the delete in the script below must end in the
        // refusal notification.
        register(4L, "1", "1", "1", "{\"targetfield\":\"billno\"}");
        // The grant ties user 1001 to this entity and the given app and permission item, so the
        // list operations can run for that user.
        DynamicObject grant = MemoryStore.newRow("perm_grant");
        grant.set("userid", 1001L);
        grant.set("appid", "a479ec06000000ac");
        grant.set("entity", "bpm_ext_register");
        grant.set("permitem", "4730fc5d000000ac");
        MemoryStore.save("perm_grant", grant);
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open bpm_ext_register_list\nselect 1\nop enable\nselect 3\nop enable\nselect 4\nop delete\nquit\n")));
            String text = String.join("\n", ViewOut.lines());
            assertTrue(text.contains("showErrorNotification 1.检测到重复配置组合——当前单据【er_tripreqbill】、目标单据【er_tripreimbursebill】"), text);
            assertTrue(text.contains("showSuccessNotification 启用成功。"), text);
            assertTrue(text.contains("showErrorNotification 预制数据不允许删除。"), text);
            // The values are compared as the strings "0" and "1" because register stores enable as
            // a string. Id 1 keeping "0" shows the refused enable wrote nothing.
            assertEquals("0", MemoryStore.findById("bpm_ext_register", 1L).get("enable"));
            assertEquals("1", MemoryStore.findById("bpm_ext_register", 3L).get("enable"));
        } finally {
            launcher.stop();
        }
    }

    private static void register(long id, String mode, String enable, String preset, String condition) {
        DynamicObject row = MemoryStore.newRow("bpm_ext_register");
        row.set("id", id);
        row.set("mode", mode);
        row.set("breakentitynumber", "er_tripreqbill");
        row.set("targetentitynumber", "er_tripreimbursebill");
        row.set("up", "1");
        // Only mode "2" rows get an rpc value; mode "1" rows store null there.
        row.set("rpc", "2".equals(mode) ? "fi,er,TripService,query" : null);
        row.set("enable", enable);
        row.set("preset", preset);
        row.set("relacondition", condition);
        MemoryStore.save("bpm_ext_register", row);
    }
}
