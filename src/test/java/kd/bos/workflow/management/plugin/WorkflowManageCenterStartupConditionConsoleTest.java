/*
 * Seeds a process whose id is beyond int range and grants user 1001 two permission items. It opens
 * the set-condition item, feeds one condition row to the rule editor, confirms and closes, and
 * expects a process config row whose start condition is built from that row. The delete item then
 * asks for confirmation and must remove that config. The after-each hook removes the two grants.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The process management list sets a process's start-up condition in the rule editor, then deletes it after a confirmation. */
class WorkflowManageCenterStartupConditionConsoleTest {

    /**
     * One condition row: field model.amount, operator >, common value 100, joined by &&; the saved
     * expression reads ${model.amount > '100'}.
     */
    private static final String ROW = "{\"expression\":{\"alias\":\"Amount\",\"value\":\"model.amount\"},\"comparetype\":\">\",\"value\":\"100\","
        + "\"valuetype\":\"commVal\",\"logaic\":\"&&\"}";
    /**
     * Start condition configs are looked up by process definition id.
     */
    private static final QFilter[] BY_PROCESS = {new QFilter("procdefid", "=", 3000009861L)};

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @AfterEach
    void dropPermissions() {
        MemoryStore.delete("perm_userpermission", new QFilter[] {new QFilter("permitem", "in", new String[] {"/8M2HQEM=UOU", "/8M2IZTCBDVH"})});
    }

    @Test
    void setsAndDeletesTheStartUpCondition() throws Exception {
        // An id beyond int range stays a long when the editor's parameters pass through JSON.
        // The editor names the process by its definition when its model JSON names none.
        row("wf_processdefinition", "{\"id\":3000009861,\"key\":\"proc_sc\",\"name\":\"Claim\",\"orgunitid\":100000,\"bizapp\":\"83bfebc8000037ac\",\"type\":\"AuditFlow\","
            + "\"version\":\"2\",\"modeljson\":\"{\\\"properties\\\":{\\\"process_id\\\":\\\"proc_sc\\\"}}\"}");
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"/8M2HQEM=UOU\",\"entity\":\"wf_processdefinition\"}");
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"/8M2IZTCBDVH\",\"entity\":\"wf_processdefinition\"}");
        // Each run reopens the list with this process selected.
        String open = "open wf_processdefinition selectedRows=3000009861";

        // The state command sets the editor control's stored rows and invoke delivers the change
        // event with the same row, so the control and the event agree; showtext is set before
        // confirming.
        String text = ConsoleRun.text(ConsoleRun.run(open, "item setupcond", "shown", "state wfconditionupdap [" + ROW + "]",
            "invoke wfconditionupdap onConditionChange {\"value\":[" + ROW + "]}", "set showtext {\"zh_CN\":\"Big\"}", "click confirmbtn", "close"));
        // The editor receives the process id as a long, the type processStartUp and the openType
        // managecenter; callback setupcond routes its result back to the list.
        assertTrue(text.contains("showForm wf_conditionrule_update {\"type\":\"processStartUp\",\"procDefId\":3000009861,\"openType\":\"managecenter\"} callback=setupcond"), text);
        // The editor names the process and its version.
        assertTrue(text.contains("setValue processname Claim\nsetValue processversion 2") && !text.contains("初始化出错"), text);
        // After the editor closes, the list clears its selection and refreshes.
        assertTrue(text.endsWith("close\nclearSelection\nrefresh"), text);
        // The row's value is quoted and joined to the field and the operator inside ${}.
        assertEquals("${model.amount > '100'}", MemoryStore.find("wf_processconfig", BY_PROCESS).get(0).getString("startcondition"));

        // Deletion runs only after the confirmation is answered Yes.
        text = ConsoleRun.text(ConsoleRun.run(open, "item deletecond", "confirm deleteStartUpCondition Yes"));
        assertTrue(text.contains("showConfirm 确认要删除选中流程的启动条件吗？ callback=deleteStartUpCondition"), text);
        assertTrue(text.endsWith("showSuccessNotification 操作成功。"), text);
        // No config remains for the process after the delete.
        assertTrue(MemoryStore.find("wf_processconfig", BY_PROCESS).isEmpty());
    }
}
