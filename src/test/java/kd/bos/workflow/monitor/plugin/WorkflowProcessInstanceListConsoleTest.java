package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The instance monitor lists data/'s running instance (a scope execution of an audit flow). */
class WorkflowProcessInstanceListConsoleTest {

    @Test
    void listsTheRunningInstance() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_execution", "list");
        assertTrue(ConsoleRun.has(lines, "] row {") && ConsoleRun.has(lines, "\"id\":100000900001"), lines.toString());
    }
}
