/*
 * Seeds a bos_entityobject row with id ENT07 and number bos_adminorg, then drives the role
 * dimension dialog for role 5. Five adds show the cap: the fourth gets index dimension4 at row 3
 * and the fifth only a tip. With the org field off, OK before any base-data field is set gives the
 * at-least-one tip. After ENT07 is set on row 1, OK returns the dimensions to the parent and
 * closes.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Role dimensions: at most four rows; without the org field one dimension is needed; OK returns them. */
class WorkflowRoleDimensionConsoleTest {

    @Test
    void addsUpToFourDimensionsAndReturnsThePickedOnes() throws Exception {
        DynamicObject entity = MemoryStore.newRow("bos_entityobject");
        entity.set("id", "ENT07");
        entity.set("number", "bos_adminorg");
        MemoryStore.save("bos_entityobject", entity);
        // Row 1 is the second row, so the returned entry is indexed dimension2 and carries the
        // entity's number bos_adminorg rather than its id ENT07.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_roledimension roleid=5", "item add", "item add", "item add",
            "item add", "item add", "set orgfield false", "click btnok", "set basedatafield ENT07 1", "click btnok"));
        assertTrue(text.contains("setValue index dimension4 3\nshowTipNotification 最多允许增加4个筛选维度。"), text);
        assertTrue(text.contains("showTipNotification 请至少设置一个维度。"), text);
        assertTrue(text.contains("returnDataToParent {\"isOrgFieldEnable\":false,\"dimensions\":")
            && text.contains("\\\"entityNumber\\\":\\\"bos_adminorg\\\",\\\"index\\\":\\\"dimension2\\\""), text);
        assertTrue(text.endsWith("close"), text);
    }
}
