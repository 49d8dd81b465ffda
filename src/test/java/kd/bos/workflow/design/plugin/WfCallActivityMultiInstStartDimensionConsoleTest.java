/*
 * Runs the start dimension dialog on its own through ConsoleRun and checks the empty-choice tip
 * and the OK path in one command sequence.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The sub-process's multi-instance start dimension dialog: the chosen user field is handed back on OK, none gives a tip. */
class WfCallActivityMultiInstStartDimensionConsoleTest {

    @Test
    void chosenUserDimensionIsReturned() throws Exception {
        // The first btnok comes before any dimension item is set, so it must raise the tip.
        // Choosing bos_user must show the user item field. The second btnok, with
        // ENTRY_entry.applier set, returns type and field to the parent and then closes.
        List<String> lines = ConsoleRun.run("open wf_subproc_startdimension entraBill=er_expense entityId=5001",
            "set dimensiontype bos_user", "click btnok", "set dimensionitem_user ENTRY_entry.applier", "click btnok");
        assertTrue(ConsoleRun.has(lines, "setVisible true [dimensionitem_user]"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "showTipNotification 维度选项不能为空。"), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("returnDataToParent") && l.contains("\"dimensionType\":\"bos_user\"")
            && l.contains("\"dimensionFieldName\":\"ENTRY_entry.applier\"")), lines.toString());
        assertTrue(ConsoleRun.has(lines, "] close"), lines.toString());
    }
}
