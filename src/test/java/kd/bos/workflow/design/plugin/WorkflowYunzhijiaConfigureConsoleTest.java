/*
 * Tests the co-review node's property panel inside a DesignerConsole built on a two-node graph.
 * The first test seeds an execution and a task at node yzj and then tries to switch the sign type.
 * The switch must be refused, the field restored and nothing written to the node. The second test
 * clicks the custom class field and answers the interface picker, then checks that the field and
 * the node's props both hold the choice. DesignerConsole is opened in try-with-resources, so it is
 * closed after each test.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;

/** The co-review node's panel: no sign mode switch while a running process has a task at the node; the custom result class is kept. */
class WorkflowYunzhijiaConfigureConsoleTest {

    @Test
    void signTypeSwitchIsRefusedWhileTheNodeHasTasks() throws Exception {
        // The graph has flow f2 from audit to yzj. The node JSON gets entityId and the dountersign
        // settings by String.replace, which changes nothing if 'name':'Joint' is not in
        // DesignerConsole.node's output exactly, so the settings would then be missing without any
        // error.
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "yzj"),
            DesignerConsole.node("yzj", "YunzhijiaTask", "Joint").replace("'name':'Joint'",
                "'name':'Joint','entityId':'er_expense','dountersign':{'signType':'parallelAudit','businessModel':'allVote'}")))) {
            // Execution 990001, and task 990002 at taskdefinitionkey yzj that points at it, make
            // up the open task that blocks the switch.
            MemoryStore.save("wf_execution", MemoryStore.fromJson("wf_execution", JSON.parseObject("{\"id\":990001,\"schemeid\":0}")));
            MemoryStore.save("wf_task", MemoryStore.fromJson("wf_task", JSON.parseObject(
                "{\"id\":990002,\"taskdefinitionkey\":\"yzj\",\"executionid\":990001}")));
            // The panel opens on node yzj with the designer form and model type as parameters, and
            // signtype is then set from parallelAudit to serialAudit.
            List<String> lines = designer.run(
                "open wf_yunzhijia_propconf itemId=yzj stencil_type=YunzhijiaTask designer_formId=ide_workflowdesigner model_type=WorkflowModel",
                "set signtype serialAudit");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showErrorNotification 当前节点存在未处理的任务，不允许切换会签模式。")), lines.toString());
            // After the refusal the form field is back at parallelAudit, the value from the node's
            // dountersign settings.
            assertEquals("parallelAudit", designer.launcher.getConsole().current().getModel().getValue("signtype"));
            // The node's props get no signtype entry, so the refused value never reaches the
            // graph.
            assertTrue(DesignerNode.props(designer, "yzj").get("signtype") == null, DesignerNode.props(designer, "yzj").toString());
        } finally {
            // The task is deleted before the execution it points at.
            MemoryStore.delete("wf_task", new QFilter[] {new QFilter("id", "=", 990002L)});
            MemoryStore.delete("wf_execution", new QFilter[] {new QFilter("id", "=", 990001L)});
        }
    }

    @Test
    void customResultClassFromTheInterfacePickerIsKept() throws Exception {
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "yzj"),
            DesignerConsole.node("yzj", "YunzhijiaTask", "Joint").replace("'name':'Joint'",
                "'name':'Joint','entityId':'er_expense','dountersign':{'signType':'parallelAudit','businessModel':'custom'}")))) {
            // The picker's answer is itself JSON; JSON.toJSONString quotes it again, so the
            // callback carries it as one string argument.
            String picked = "{\"type\":\"class\",\"value\":\"kd.fi.JointAudit\"}";
            // The businessModel here is custom, unlike allVote in the first test; clicking
            // customclassname is what opens the interface picker.
            List<String> lines = designer.run(
                "open wf_yunzhijia_propconf itemId=yzj stencil_type=YunzhijiaTask designer_formId=ide_workflowdesigner model_type=WorkflowModel",
                "click customclassname", "callback externalInterface " + JSON.toJSONString(picked));
            // The picker form must be wf_external_interface, its parameters must mention
            // getJointAuditResult, and its callback id must be externalInterface, the id the
            // answer above is sent to.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_external_interface") && l.contains("getJointAuditResult")
                && l.endsWith("callback=externalInterface")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue customclassname kd.fi.JointAudit")), lines.toString());
            // The node keeps the picker's whole JSON text, while the form field shows only the
            // class name kd.fi.JointAudit.
            assertEquals(picked, DesignerNode.props(designer, "yzj").get("customclassname"));
        }
    }
}
