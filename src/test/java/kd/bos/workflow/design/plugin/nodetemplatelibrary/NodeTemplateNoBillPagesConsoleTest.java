/*
 * Checks that a node template whose row has no entityid, though its properties string names form
 * keys, opens its node configuration pages with the bill-dependent fields disabled. Each test
 * calls run, which saves one wf_nodetemplate row and opens wf_nodeconfigview for that template's
 * number and process type. run then replays any extra commands, such as a tab switch, and returns
 * the console output lines the assertions search. The AfterEach hook empties the table again.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A node template without a bill, edited in the node configuration view: its pages lock what needs the bill. */
class NodeTemplateNoBillPagesConsoleTest {

    @AfterEach
    void clear() {
        // Every test saves the same row with id 701, so emptying the table here leaves it as the
        // next test found it.
        MemoryStore.table("wf_nodetemplate").clear();
    }

    @Test
    void nodePageLocksTheExtendedAttributes() throws Exception {
        List<String> lines = run();
        assertTrue(ConsoleRun.has(lines, "showForm wf_audittask_propconf"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "setEnable false [extendedattributestab]"), lines.toString());
    }

    @Test
    void basicInfoTabLocksBillSubjectAndEntryBill() throws Exception {
        // The "in wf_audittask_propconf" prefix sends the tab command to the property page nested
        // inside the config view, which must already be shown by the open command that run
        // prepends.
        List<String> lines = run("in wf_audittask_propconf tab tabap tabpageap");
        assertTrue(ConsoleRun.has(lines, "showForm wf_audittask_basicinfo"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "setEnable false [billsubject,entrybill]"), lines.toString());
    }

    @Test
    void messageTabLocksTheMessageRules() throws Exception {
        List<String> lines = run("in wf_audittask_propconf tab tabap tab_msg");
        assertTrue(ConsoleRun.has(lines, "showForm wf_msgnotify_configure"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "setEnable false [inmsg_rule,outmsg_rule]"), lines.toString());
    }

    private static List<String> run(String... commands) throws Exception {
        // The row gets no entityid key, and that absence is the condition the assertions depend
        // on.
        JSONObject template = JSONObject.parseObject("{\"id\":701,\"number\":\"ApprovalTpl\",\"name\":\"Approval\",\"stenciltype\":\"AuditTask\","
            + "\"processtype\":\"AuditFlow\"}");
        template.put("modifytime", new java.util.Date());
        // The properties are stored as one JSON string, not as a nested object.
        template.put("properties", "{\"number\":\"ApprovalTpl\",\"name\":\"Approval\",\"formKey\":\"er_bill\",\"mobilFormKey\":\"er_bill_mob\"}");
        MemoryStore.save("wf_nodetemplate", MemoryStore.fromJson("wf_nodetemplate", template));
        // The open command must come first so that later commands have a view to act on; with one
        // extra command the array has two entries.
        String[] all = new String[commands.length + 1];
        all[0] = "open wf_nodeconfigview number=ApprovalTpl processType=AuditFlow";
        System.arraycopy(commands, 0, all, 1, commands.length);
        return ConsoleRun.run(all);
    }
}
