package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** An auto rule keeps its conditions and operations, the list names its operation, and applied to existing to-dos it transfers the matching ones. */
class TaskRuleOperationsConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void savedRuleReopensWithItsConditionsAndTransfersTheMatchingToDos() throws Exception {
        List<String> lines = ConsoleRun.runIn("TaskRuleOperationsConsoleTest", "open wf_taskrulelist", "item add", "shown",
            "set rulename {\"zh_CN\":\"Claims_to_lead\"}", "set applyexisttasks true",
            "state condition [{\"fieldName\":\"task.entityNumber\",\"compareType\":\"==\",\"value\":{\"task.entityNumber\":[{\"number\":\"er_dailyreimbursebill\"}]}}]",
            "state operation [{\"fieldName\":\"Transfer\",\"value\":{\"Transfer\":[{\"value\":\"1002\"}],\"transferMsg\":\"\"}}]",
            "click btnexit", "close", "row entryentity 0", "item update", "shown");
        assertTrue(has(lines, "setValue rulenumber 转交Team Lead 0"), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("condition setValue") && l.contains("er_dailyreimbursebill")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("operation setValue") && l.contains("1002")), lines.toString());
        assertEquals(1002L, MemoryStore.findById("wf_task", 700051L).getLong("assigneeid"));
        assertEquals(1001L, MemoryStore.findById("wf_task", 700052L).getLong("assigneeid"));
    }
}
