/*
 * Drives the enable, disable and validate items of the process list on seeded definitions. Enable
 * and validate are first tried as user 1002 and must stop at a missing-permission tip, then run as
 * user 1001. Enabling after the confirmation opens the licence notice and leaves the process
 * suspended; disabling an active process writes state 2 and refreshes; validation reports success.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * Enabling, disabling and validating processes in the process management list. Enabling needs the permission,
 * then the licence check refuses and its notice opens.
 */
class WorkflowManageCenterLicenceConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void enablingEndsAtTheLicenceNotice() throws Exception {
        // suspensionstate 2 is the value the disable test writes, so this process starts out
        // disabled.
        row("wf_processdefinition", "{\"id\":501,\"key\":\"proc_a\",\"orgunitid\":100000,\"bizapp\":\"83bfebc8000037ac\",\"suspensionstate\":\"2\"}");
        // A user without the item (data/'s administrator holds it).
        String text = ConsoleRun.text(ConsoleRun.run("user 1002", "open wf_processdefinition selectedRows=501", "item barenable", "user 1001"));
        assertTrue(text.endsWith("showTipNotification 您没有流程的“启用”权限。"), text);

        text = ConsoleRun.text(ConsoleRun.run("open wf_processdefinition selectedRows=501", "item barenable",
            "confirm enableCallBackConfirm Yes"));
        // The licence notice opens straight after the confirmation, so enabling goes no further.
        assertTrue(text.contains("showConfirm 确定要启用? callback=enableCallBackConfirm\nshowForm bos_license_notice"), text);
        // The state stays 2 after the confirmed enable, so the process was not enabled.
        assertEquals("2", MemoryStore.findById("wf_processdefinition", 501L).getString("suspensionstate"));
    }

    @Test
    void disablesTheActiveSelection() throws Exception {
        // suspensionstate 1 marks this process as active before it is disabled.
        row("wf_processdefinition", "{\"id\":503,\"key\":\"proc_c\",\"orgunitid\":100000,\"bizapp\":\"83bfebc8000037ac\",\"suspensionstate\":\"1\"}");
        // Grants user 1001 a permission item on the process definition entity before the disable
        // run.
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"47160c2b000000ac\",\"entity\":\"wf_processdefinition\"}");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_processdefinition selectedRows=503", "item bardisable",
            "confirm disableCallBack Yes"));
        assertTrue(text.contains("showConfirm 确定要禁用? callback=disableCallBack"), text);
        // After the confirmation, the list refreshes and then reports success.
        assertTrue(text.endsWith("refresh\nshowSuccessNotification 操作成功。"), text);
        assertEquals("2", MemoryStore.findById("wf_processdefinition", 503L).getString("suspensionstate"));
    }

    @Test
    void validatesTheSelectionBehindItsPermission() throws Exception {
        // Runs as user 1002 and switches back inside the script, so the following run acts as user
        // 1001 again.
        String text = ConsoleRun.text(ConsoleRun.run("user 1002", "open wf_processdefinition selectedRows=501", "item barvalidate", "user 1001"));
        assertTrue(text.endsWith("showTipNotification 您没有流程的“校验”权限。"), text);
        // As user 1001, the same selection must validate successfully.
        text = ConsoleRun.text(ConsoleRun.run("open wf_processdefinition selectedRows=501", "item barvalidate"));
        assertTrue(text.endsWith("showSuccessNotification 流程校验成功。"), text);
    }
}
