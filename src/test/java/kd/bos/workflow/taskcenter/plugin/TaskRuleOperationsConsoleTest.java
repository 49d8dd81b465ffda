/*
 * Scripts the rule list with ConsoleRun.runIn under this class's name, then checks both the
 * console lines and the stored rows. The first test adds a Transfer rule that applies to existing
 * to-dos, saves it, and reopens it from list row 0. It then checks that the form reloads the
 * condition and the operation and that only the matching to-do changes assignee. The second test
 * adds a setTaskLevel rule and checks the participant priorities and the rows written to
 * t_wf_rtrelation. The store is cleared after each test.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** An auto rule keeps its conditions and operations, the list names its operation, and applied to existing to-dos it transfers or marks the matching ones. */
class TaskRuleOperationsConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void savedRuleReopensWithItsConditionsAndTransfersTheMatchingToDos() throws Exception {
        // "item add" opens the editor, and "click btnexit" then "close" save it and return to the
        // list. "row entryentity 0" and "item update" then reopen the new rule, which is the only
        // row.
        List<String> lines = ConsoleRun.runIn("TaskRuleOperationsConsoleTest", "open wf_taskrulelist", "item add", "shown",
            "set rulename {\"zh_CN\":\"Claims_to_lead\"}", "set applyexisttasks true",
            "state condition [{\"fieldName\":\"task.entityNumber\",\"compareType\":\"==\",\"value\":{\"task.entityNumber\":[{\"number\":\"er_dailyreimbursebill\"}]}}]",
            "state operation [{\"fieldName\":\"Transfer\",\"value\":{\"Transfer\":[{\"value\":\"1002\"}],\"transferMsg\":\"\"}}]",
            "click btnexit", "close", "row entryentity 0", "item update", "shown");
        // The new rule sits at row 0, and its operation text appears in the rulenumber column.
        assertTrue(has(lines, "setValue rulenumber 转交Team Lead 0"), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("condition setValue") && l.contains("er_dailyreimbursebill")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("operation setValue") && l.contains("1002")), lines.toString());
        // 700051 matches the condition, so it moves from 1001 to 1002, the Transfer target. 700052
        // must stay with 1001.
        assertEquals(1002L, MemoryStore.findById("wf_task", 700051L).getLong("assigneeid"));
        assertEquals(1001L, MemoryStore.findById("wf_task", 700052L).getLong("assigneeid"));
    }

    @Test
    void markRuleAppliedToExistingToDosMarksTheMatchingOnes() throws Exception {
        // Same flow as above, but with a setTaskLevel operation and no reopen step.
        List<String> lines = ConsoleRun.runIn("TaskRuleOperationsConsoleTest", "open wf_taskrulelist", "item add", "shown",
            "set rulename {\"zh_CN\":\"Claims_important\"}", "set applyexisttasks true",
            "state condition [{\"fieldName\":\"task.entityNumber\",\"compareType\":\"==\",\"value\":{\"task.entityNumber\":[{\"number\":\"er_dailyreimbursebill\"}]}}]",
            "state operation [{\"fieldName\":\"setTaskLevel\",\"value\":{\"levelId\":\"234356998068515840\"}}]",
            "click btnexit", "close");
        assertTrue(has(lines, "setValue rulenumber 标记Important 0"), lines.toString());
        // The matching participant 720051 gets priority 60, while 720052 keeps 0.
        assertEquals(60, MemoryStore.findById("wf_participant", 720051L).getInt("priority"));
        assertEquals(0, MemoryStore.findById("wf_participant", 720052L).getInt("priority"));
        // Each row reads as "taskid:priority:markid", in fid order. 700051 carries priority 60 and
        // the rule's levelId, and 700052 stays at 0 and 0.
        assertEquals("700051:60:234356998068515840,700052:0:0", DB.query(DBRoute.workflow,
            "select ftaskid, fpriority, fmarkid from t_wf_rtrelation order by fid", null, rs -> {
                StringBuilder b = new StringBuilder();
                while (rs.next()) {
                    // A comma goes before every row except the first, because b is empty only
                    // until the first row is appended.
                    b.append(b.length() == 0 ? "" : ",").append(rs.getLong(1)).append(':').append(rs.getInt(2)).append(':').append(rs.getLong(3));
                }
                return b.toString();
            }));
    }
}
