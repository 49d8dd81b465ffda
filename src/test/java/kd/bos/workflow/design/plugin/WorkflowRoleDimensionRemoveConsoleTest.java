/*
 * Exercises the remove item of the role dimension dialog for role 5. The first test adds three
 * rows, selects row 0 and removes it, expecting the two rows left to be renumbered dimension1 and
 * dimension2. The second opens with two stored dimensions and seeds records showing role 5 in use
 * with pm_purorderbill. A selection holding that row is then refused whole: no row is deleted and
 * a tip is shown.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.EntryGrid;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.ConsoleRun;

/** Role dimensions: a new dimension row may be deleted (its can-delete flag starts true): the selected row is removed and the rows left are renumbered. */
class WorkflowRoleDimensionRemoveConsoleTest {

    @Test
    void removesTheSelectedNewRow() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_roledimension roleid=5", "item add", "item add", "item add",
            "row entryentity 0", "item remove"));
        // After row 0 goes, the two remaining rows are rewritten as dimension1 at 0 and dimension2
        // at 1, and that must be the end of the output.
        assertTrue(text.endsWith("deleteEntryRows entryentity [0]\nsetValue index dimension1 0\nsetValue index dimension2 1"), text);
    }

    @Test
    void keepsTheSelectionWhenOneSelectedRowIsAUsedDimension() {
        // The reference record points value 5, the roleid used here, at process Proc_trip, and the
        // participant model of role 5 uses pm_purorderbill, the entity of dimension2.
        MemoryStore.save("wf_basedatarefrecord", MemoryStore.fromJson("wf_basedatarefrecord", JSON.parseObject(
            "{\"id\":72,\"value\":5,\"type\":\"workflowRole\",\"procnum\":\"Proc_trip\"}")));
        MemoryStore.save("wf_participantmodel", MemoryStore.fromJson("wf_participantmodel", JSON.parseObject(
            "{\"id\":73,\"roleid\":5,\"dimensionfield\":\"{\\\"pm_purorderbill\\\":\\\"PO-1\\\"}\"}")));
        try {
            // A Launcher is used rather than ConsoleRun so the grid's selection can be set between
            // two console commands.
            Launcher launcher = new Launcher();
            launcher.getConsole().execute("open wf_roledimension roleid=5 dimensions='{\"isOrgFieldEnable\":true,\"dimensions\":"
                + "[{\"entityNumber\":\"er_dailyreimbursebill\",\"index\":\"dimension1\"},{\"entityNumber\":\"pm_purorderbill\",\"index\":\"dimension2\"}]}'");
            // Drops the open's output so only the remove's lines are inspected.
            ViewOut.clear();
            // The user ticks both rows: the new one first, then the one the role's participants use.
            ((EntryGrid) launcher.getConsole().current().getControl("entryentity")).getEntryState().setSelectedRows(new int[] {0, 1});
            launcher.getConsole().execute("item remove");
            List<String> lines = ViewOut.lines();
            // Even row 0, a new row, must stay: no deleteEntryRows line may appear, only the tip
            // that a used role keeps its existing dimensions.
            assertTrue(lines.stream().noneMatch(l -> l.contains("deleteEntryRows"))
                && lines.stream().anyMatch(l -> l.endsWith("showTipNotification 已使用角色，不允许删除原有维度。")), lines.toString());
        } finally {
            // Cleared in finally because MemoryStore tables outlive a test and the other test
            // opens the same role 5.
            MemoryStore.table("wf_basedatarefrecord").clear();
            MemoryStore.table("wf_participantmodel").clear();
        }
    }
}
