/*
 * Checks the two bill buttons of the business-flow instance list for one BizFlow execution, saved
 * fresh before each test. View bills opens wf_hiprocinst_viewbills with the instance id as text
 * and bpm_historicalprocess as bill form. View bill relation opens bpm_billrelationgraph with the
 * id as a number. Neither dialog registers a callback.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The business-flow instance list opens the bills of the selected instance and its bill-relation graph. */
class WorkflowProcessInstanceNewBillsConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @BeforeEach
    void instance() {
        // The row carries both the processinstanceid and processInstanceId spellings; rows saved
        // here are not removed after the test.
        row("wf_execution", "{\"id\":9941,\"processinstanceid\":9941,\"processInstanceId\":9941,\"processtype\":\"BizFlow\",\"entitynumber\":\"er_9941\",\"businesskey\":\"9942\"}");
    }

    @Test
    void viewBillsOpensTheInstancesBills() throws Exception {
        // Grants user 1001 this permission item on wf_execution_tree before view bills; the
        // relation test runs without any such row.
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"47150e89000000ac\",\"entity\":\"wf_execution_tree\"}");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution_tree", "select 9941", "item btnviewbills"));
        assertTrue(text.endsWith("showForm wf_hiprocinst_viewbills {\"processInstanceId\":\"9941\",\"billFormId\":\"bpm_historicalprocess\"} callback=null"), text);
    }

    @Test
    void viewBillRelationOpensTheGraph() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution_tree", "select 9941", "item viewbillrelation"));
        assertTrue(text.endsWith("showForm bpm_billrelationgraph {\"procInstId\":9941} callback=null"), text);
    }
}
