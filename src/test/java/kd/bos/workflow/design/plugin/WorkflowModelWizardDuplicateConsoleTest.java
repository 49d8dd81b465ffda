/*
 * Copies process models through wf_modelwizardduplicate. The first test saves a source model and
 * opens the copy form on its id: the bill fields start from the source, a first OK without a new
 * code is refused, and a second OK stores the copy and opens its designer. The second test copies
 * a model from the list and loads the copy's chart in the designer. It then deletes the copy by
 * its key.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Copying a process model: the form starts from the source's bill; OK stores the copy and opens its designer. */
class WorkflowModelWizardDuplicateConsoleTest {

    @Test
    void copiesTheModelUnderANewCodeAndOpensItsDesigner() throws Exception {
        // The source row carries its bill both as entrabill and as entrabillid. The form's bill
        // name and process name come from the entrabillid name.
        MemoryStore.table("wf_model").clear();
        MemoryStore.save("bos_org", MemoryStore.fromJson("bos_org", JSON.parseObject("{\"id\":100000000001,\"name\":\"HQ\"}")));
        MemoryStore.save("wf_model", MemoryStore.fromJson("wf_model", JSON.parseObject(
            "{\"id\":1001,\"key\":\"Proc_leave\",\"entrabill\":\"wf_leavebill\",\"businessid\":\"leave\","
                + "\"entrabillid\":{\"id\":\"LEAVE01\",\"name\":\"请假单\"},\"primarysubprocess\":\"main\"}")));
        // The first "click btnok" comes before a key is set and must raise the missing-code error.
        // The second one, after key and organisation, performs the copy.
        List<String> lines = ConsoleRun.run("open wf_modelwizardduplicate pkid=1001 processType=AuditFlow",
            "click btnok", "set key Proc_copy", "set orgunitid 100000000001", "click btnok");
        String text = ConsoleRun.text(lines);
        assertTrue(text.contains("setValue entrabillname 请假单") && text.contains("setValue name {\"zh_CN\":\"请假单审批流程\"}"), text);
        assertTrue(text.contains("showErrorNotification 请填写“流程编码”。"), text);
        List<DynamicObject> copies = MemoryStore.find("wf_model", new QFilter[] {new QFilter("key", "=", "Proc_copy")});
        assertEquals(1, copies.size(), text);
        // The copy keeps the source's entrabill value.
        assertEquals("wf_leavebill", copies.get(0).get("entrabill"));
        assertTrue(text.contains("showForm ide_workflowdesigner {\"model_type\":\"WorkflowModel\",\"id\":\""
            + copies.get(0).getPkValue() + "\"}"), text);
        assertTrue(text.endsWith("close"), text);
    }

    /** data/'s model copied from the list: the list shows the copy, whose designer loads the copied chart under its code. */
    @Test
    void copiesDataModelFromTheList() throws Exception {
        QFilter[] ofCopy = {new QFilter("key", "=", "Proc_claim_copy")};
        // The designer step is built in a second supplier because it reads the copy's id, which
        // exists only once the first block of steps has stored it.
        String text = ConsoleRun.text(ConsoleRun.runSteps(() -> String.join("\n", "open wf_model", "list", "select 100000960001",
            "item duplicate", "shown", "set key Proc_claim_copy", "click btnok", "close", "list", "shown"),
            () -> "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"" + MemoryStore.find("wf_model", ofCopy).get(0).getPkValue() + "\"}"));
        // The copy is deleted before the assertions run, so a failed assertion still leaves no
        // copy in the store.
        MemoryStore.delete("wf_model", ofCopy);
        assertTrue(text.contains("setValue entrabillname Expense claim") && text.contains("\"number\":\"Proc_claim_copy\""), text);
        // The loaded chart's root cell takes the copy's code as its id, while a node label from
        // the source chart is carried over.
        assertTrue(text.contains("<mxCell id=\\\"Proc_claim_copy\\\"/>") && text.contains("value=\\\"Manager approval\\\""), text);
    }
}
