/*
 * Checks three actions of the exception-flow list on dead-letter row 9871. "Handle" opens the
 * process-config scheme at the failing element, "view bill" opens the execution page for the bill,
 * and a row link opens the flow detail. Each test starts from the same saved flow and with no
 * permission rows for the entity, because those rows are deleted before and after every test.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * The exception-flow list: "handle" opens the instance's dynamic scheme at the failing node, "view bill" opens the bill's
 * execution page, a row's link opens the flow's detail.
 */
class WorkflowDeadLetterJobHandleConsoleTest {

    /**
     * Every action test opens the list with row 9871 already selected.
     */
    private static final String OPEN = "open wf_deadletterjob_list selectedRows=9871";

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @BeforeEach
    void flow() {
        row("wf_deadletterjob", "{\"id\":9871,\"errortype\":\"nullParticipant\",\"processdefinitionid\":9872,\"processinstanceid\":9873,"
            + "\"elementid\":\"audit1\",\"entitynumber\":\"er_bill\",\"businesskey\":\"9875\"}");
        // A scheme id beyond int range, as the engine's ids are.
        row("wf_hiprocinst", "{\"id\":9873,\"processtype\":\"AuditFlow\",\"schemeid\":3000009874}");
    }

    /**
     * Running both before and after each test keeps a permission saved in one test out of the next
     * one and out of later classes.
     */
    @BeforeEach
    @AfterEach
    void dropPermissions() {
        MemoryStore.delete("perm_userpermission", new QFilter[] {new QFilter("entity", "=", "wf_deadletterjob")});
    }

    @Test
    void handleOpensTheSchemeAtTheFailingNode() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "item handle"));
        // Without a permission row, "handle" only shows the no-permission tip.
        assertTrue(text.endsWith("showTipNotification 您没有“异常流程”的“处理”权限。"), text);

        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"018JWO8RKN3U\",\"entity\":\"wf_deadletterjob\"}");
        text = ConsoleRun.text(ConsoleRun.run(OPEN, "item handle"));
        // `procDefId` is passed as the number 9872. The scheme id is passed as the string
        // "3000009874", read from instance 9873, and the failing element is preselected.
        assertTrue(text.endsWith("showForm wf_processconfig_scheme {\"model_type\":\"WorkflowModel\",\"procDefId\":9872,"
            + "\"config_scheme_id\":\"3000009874\",\"selected_cellId\":\"audit1\"} callback=null"), text);
    }

    @Test
    void viewBillOpensTheExecutionPageOfTheBill() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"47150e89000000ac\",\"entity\":\"wf_deadletterjob\"}");
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "item btnbill"));
        // The row points at `er_bill` 9875, which is not saved yet, so the not-exist tip is
        // expected.
        assertTrue(text.endsWith("showTipNotification " + kd.bos.workflow.engine.WFMultiLangConstants.getBillNotExistTip()), text);

        row("er_bill", "{\"id\":9875,\"billno\":\"B-9875\"}");
        text = ConsoleRun.text(ConsoleRun.run(OPEN, "item btnbill"));
        // `pkId` is the business key "9875" turned into a number, `rowId` is the dead-letter id
        // and `procInstId` is the instance. Only the prefix of `listView` is fixed, so the text
        // after the hyphen is not checked.
        assertTrue(text.contains("showForm wf_openbills {\"pkId\":9875,\"rowId\":9871,\"procInstId\":9873,\"isIgnoreLicense\":true,"
            + "\"formId\":\"er_bill\",\"listView\":\"wf_deadletterjob_list-") && text.endsWith("callback=viewBill"), text);
    }

    @Test
    void linkOpensTheFlowDetail() throws Exception {
        // Clicking the `errortype` link of 9871 on an unselected list, then `shown`, fills the
        // detail form.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_deadletterjob_list", "listlink errortype 9871", "shown"));
        assertTrue(text.contains("showForm wf_deadletterjob {} callback=null\nbillListHyperLinkClickCancelled errortype"), text);
        // The detail form fills `errid` from the dead-letter row and `proinstanceidshow` from its
        // `processinstanceid`.
        assertTrue(text.contains("open wf_deadletterjob {}") && text.contains("setValue errid 9871\nsetValue proinstanceidshow 9873"), text);
    }
}
