/*
 * Saves role 1 with two entry rows, opens it with a Launcher and runs delete twice. The first time
 * no row is ticked, so only the tip asking for a selection is shown. The second time row 1 is
 * ticked and one entry is left. The wf_role table is cleared after the test.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** A workflow role's members: delete wants a ticked row and removes it. */
class WorkflowRoleMembersConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.table("wf_role").clear();
    }

    @Test
    void deleteRemovesTheTickedMember() {
        MemoryStore.save("wf_role", MemoryStore.fromJson("wf_role", JSON.parseObject(
            "{\"id\":1,\"number\":\"R1\",\"roledimension\":\"\",\"roleentry\":[{\"id\":11,\"seq\":1},{\"id\":12,\"seq\":2}]}")));
        Launcher launcher = new Launcher();
        launcher.getConsole().execute("open wf_role pkId=1");
        // Drops the open's output so the tip search covers only the delete commands.
        ViewOut.clear();
        for (String c : new String[] {"item item_delete", "row roleentry 1", "item item_delete"}) {
            launcher.getConsole().execute(c);
        }
        List<String> lines = ViewOut.lines();
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification 请选择要执行的数据。")), lines.toString());
        // The count is read from the page still open, since nothing is saved back to the store.
        assertEquals(1, launcher.getConsole().current().getModel().getEntryRowCount("roleentry"));
    }
}
