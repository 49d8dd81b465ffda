package kd.bos.workflow.bpm.ext.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * The project's own forms hold these: the register list's disable runs its operation plugin, the register's condition
 * control opens the field selector, and a bill list charts the selected bill's process.
 */
class ProjectFormsOperationsConsoleTest {

    @Test
    void runsOnTheProjectsForms() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("ProjectFormsOperationsConsoleTest", "open bpm_ext_register_list", "select 18801",
            "op disable", "open bpm_ext_register", "invoke conditionap setEntityNumber bd_src",
            "invoke conditionap expressionClickForWf 0 3 bd_src {\"value\":\"model.amount\"} false entry",
            "open er_dailyreimbursebill", "select 18811", "op viewflowchart"));
        assertEquals(Boolean.FALSE, MemoryStore.findById("bpm_ext_register", 18801L).get("enable"), text);
        assertTrue(text.contains("showForm bpm_ext_fieldselect {\"entitynumber\":\"bd_src\",\"field\":\"amount\"}"), text);
        assertTrue(text.contains("showForm wf_viewflowchart {\"procInstId\":\"18821\",\"billId\":\"18811\""), text);
    }
}
