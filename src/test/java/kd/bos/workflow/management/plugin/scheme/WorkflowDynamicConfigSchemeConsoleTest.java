/*
 * Seeds a process definition with a default scheme and a second scheme, then opens the scheme page
 * on the second card. One test disables that card after the confirm and checks both the card's
 * state and the stored state. The other test uses a disabled second scheme, whose card offers
 * enable and delete. It deletes that scheme after the confirm and checks that both its entry row
 * and its stored row are gone.
 */
package kd.bos.workflow.management.plugin.scheme;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The dynamic-scheme page lists the process's schemes as cards and disables or deletes the chosen one after a confirm. */
class WorkflowDynamicConfigSchemeConsoleTest {

    @Test
    void disablesTheChosenScheme() throws Exception {
        // Name Leave and version "3" give the page title Leave V3.0.
        MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition",
            JSON.parseObject("{\"id\":5201,\"key\":\"Proc_dyn\",\"name\":\"Leave\",\"version\":\"3\"}")));
        // The default scheme takes card row 0, so the scheme under test is row 1.
        MemoryStore.save("wf_processdynamicconfig", MemoryStore.fromJson("wf_processdynamicconfig",
            JSON.parseObject("{\"id\":5211,\"processdefinitionid\":5201,\"number\":\"default\",\"name\":\"Default\",\"isdefault\":true,\"state\":\"enable\"}")));
        MemoryStore.save("wf_processdynamicconfig", MemoryStore.fromJson("wf_processdynamicconfig",
            JSON.parseObject("{\"id\":5212,\"processdefinitionid\":5201,\"number\":\"big\",\"name\":\"Big amount\",\"state\":\"enable\"}")));
        // Grants user 1001 a permission item on wf_processdefinition for the disable action.
        MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission",
            JSON.parseObject("{\"user\":\"1001\",\"permitem\":\"47160c2b000000ac\",\"entity\":\"wf_processdefinition\"}")));
        // Row 1 is selected before disablebtn, and the confirm is answered Yes through its
        // disable_scheme key.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_processconfig_scheme procDefId=5201 model_type=WorkflowModel", "row entryentity 1",
            "click disablebtn", "confirm disable_scheme Yes"));
        assertTrue(text.contains("setText title Leave V3.0"), text);
        // Card values carry the row index, here 1 for the big scheme.
        assertTrue(text.contains("setValue cardname Big amount 1"), text);
        assertTrue(text.contains("showConfirm 确认禁用此方案？") && text.contains("setValue cardstate 已禁用 1"), text);
        // The stored state changes from enable to disable, not only the card text.
        assertTrue("disable".equals(MemoryStore.findById("wf_processdynamicconfig", 5212L).getString("state")), text);
    }

    @Test
    void deletesTheChosenScheme() throws Exception {
        MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition",
            JSON.parseObject("{\"id\":5301,\"key\":\"Proc_del\",\"name\":\"Trip\",\"version\":\"1\"}")));
        MemoryStore.save("wf_processdynamicconfig", MemoryStore.fromJson("wf_processdynamicconfig",
            JSON.parseObject("{\"id\":5311,\"processdefinitionid\":5301,\"number\":\"default\",\"name\":\"Default\",\"isdefault\":true,\"state\":\"enable\"}")));
        // This scheme is already disabled, which is why its card shows enable and delete.
        MemoryStore.save("wf_processdynamicconfig", MemoryStore.fromJson("wf_processdynamicconfig",
            JSON.parseObject("{\"id\":5312,\"processdefinitionid\":5301,\"number\":\"old\",\"name\":\"Old rule\",\"state\":\"disable\"}")));
        // Grants user 1001 a permission item on wf_processdefinition for the delete action.
        MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission",
            JSON.parseObject("{\"user\":\"1001\",\"permitem\":\"/8M2NEU9PFQV\",\"entity\":\"wf_processdefinition\"}")));
        String text = ConsoleRun.text(ConsoleRun.run("open wf_processconfig_scheme procDefId=5301 model_type=WorkflowModel", "row entryentity 1",
            "click deletebtn", "confirm delete_scheme Yes"));
        // Selecting a disabled card makes enablebtn and deletebtn visible before the delete
        // confirm is shown.
        assertTrue(text.contains("setVisible true [enablebtn,deletebtn]") && text.contains("showConfirm 确认删除此方案？"), text);
        // Removing the card's entry row is the last command after the confirm.
        assertTrue(text.endsWith("deleteEntryRow entryentity 1"), text);
        // findById returning null shows the scheme row was deleted from the store.
        assertTrue(MemoryStore.findById("wf_processdynamicconfig", 5312L) == null, text);
    }
}
