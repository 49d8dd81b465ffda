/*
 * Runs the console over the data set named after this class and drives operations on two list
 * forms. On the bill list, bill 14101 charts its own instance 14102. On the registry list, disable
 * clears the enable flag of row 14201.
 */
package kd.bos.workflow.form.operate.flowchart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Operations the project's forms hold: a bill list's chart operation (of its own process or a flow it is a node's bill in), and the registry list's disable with its operation plugin. */
class FormOperationsOnProjectFormsConsoleTest {

    @Test
    void billListChartsAndRegistryDisables() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("FormOperationsOnProjectFormsConsoleTest",
            "open er_dailyreimbursebill", "select 14101", "op viewflowchart", "select 14103", "op viewflowchart",
            "open bpm_ext_register_list", "select 14201", "op disable"));
        // The prefix fixes key order as well: procInstId, billId, then the bill list's entity
        // name.
        assertTrue(text.contains("showForm wf_viewflowchart {\"procInstId\":\"14102\",\"billId\":\"14101\",\"entityName\":\"er_dailyreimbursebill\""), text);
        // A bill in no process of its own, but a node's bill in one (its wf_hiactinst row), opens that chart.
        assertTrue(text.contains("showForm wf_viewflowchart {\"procInstId\":\"14104\",\"billId\":\"14103\""), text);
        // assertEquals against false needs a Boolean stored under "enable"; a missing or null
        // value fails.
        assertEquals(false, MemoryStore.findById("bpm_ext_register", 14201L).get("enable"), text);
    }
}
