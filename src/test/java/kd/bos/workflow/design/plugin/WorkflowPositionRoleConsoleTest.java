/*
 * Creates a position role through the console, saves it with the save operation, and checks the
 * alternate types offered and the role type stored in wf_role.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** An approval-position role offers only "designated person" as alternate and is saved as an approval position. */
class WorkflowPositionRoleConsoleTest {

    @Test
    void offersTheDesignatedPersonAndSavesAsApprovalPosition() throws Exception {
        // The role type is set to general, yet the saved row holds approvalposition, so saving
        // replaces it.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_positionrole", "set number PR1", "set roletype general", "op save"));
        assertTrue(text.contains("setComboItems alternatetype [\"designatedPerson:由指定人员审批\"]"), text);
        List<DynamicObject> saved = MemoryStore.find("wf_role", new QFilter[] {new QFilter("number", "=", "PR1")});
        assertEquals(1, saved.size(), text);
        assertEquals("approvalposition", saved.get(0).get("roletype"));
        // Removes only the rows this test saved from the shared wf_role table.
        MemoryStore.table("wf_role").removeAll(saved);
    }
}
