/*
 * Runs one end-to-end script that opens a process model from wf_model in the designer and turns a
 * node into an audit task. The script saves that node as template MyAudit through savevector, then
 * opens the template's properties from the library and confirms with OK. The test then checks the
 * joined output and the stored wf_nodetemplate row for any trace of a bill.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** data/'s audit node saved as a template with "retain bill" unticked keeps no bill; its properties page's OK returns. */
class NodeTemplateWithoutBillConsoleTest {

    @Test
    void templateKeepsNoBill() throws Exception {
        // The same filter is used for the lookup and for the cleanup, so only the MyAudit row is
        // removed.
        QFilter[] mine = {new QFilter("number", "=", "MyAudit")};
        try {
            String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "list", "select 100000960001", "item baredit", "shown",
                "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"100000960001\"}",
                "invoke workflowdesigner change ide_workflowdesigner AuditTask audit {}", "in wf_audittask_propconf click savevector",
                "in wf_audittask_propconf shown", "set nodenumber MyAudit", "set nodename Mine", "set nodegroup 100000970001", "click btnok",
                "close", "open wf_nodetemplatelibrary", "link properties 0", "shown", "click btnok"));
            assertTrue(text.contains("\"isRetainBillInfo\":false") && text.contains("returnDataToParent true"), text);
            // get(0) throws if the save produced no MyAudit row.
            DynamicObject row = MemoryStore.find("wf_nodetemplate", mine).get(0);
            assertNull(row.get("entityid"));
            // No "entity" substring may appear anywhere in the properties, so any key such as
            // entityId fails the test, while the node's own "Manager approval" text must survive.
            assertTrue(!row.getString("properties").contains("entity") && row.getString("properties").contains("Manager approval"), row.toString());
        } finally {
            // Deleting in finally removes the saved template even when an assertion fails.
            MemoryStore.delete("wf_nodetemplate", mine);
        }
    }
}
