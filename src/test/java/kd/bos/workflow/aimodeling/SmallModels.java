/*
 * Builds the test process P with P_Start, P_Audit and P_End chained by two sequence flows.
 */
package kd.bos.workflow.aimodeling;

import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.EndEvent;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.Process;
import kd.bos.workflow.bpmn.model.StartEvent;

/** A small model for the tests: start → audit → end, built with the project's factory helpers. */
public final class SmallModels {

    private SmallModels() {
    }

    /**
     * Returns a new model on each call, so a test that changes it leaves other tests' models
     * untouched.
     */
    public static BpmnModel startAuditEnd() {
        BpmnModel model = new BpmnModel();
        Process process = new Process();
        process.setId("P");
        model.addProcess(process);
        add(model, new StartEvent(), "P_Start", "StartSignalEvent", 100);
        add(model, new AuditTask(), "P_Audit", "AuditTask", 300);
        add(model, new EndEvent(), "P_End", "EndNoneEvent", 500);
        link(model, "P_Start", "P_Audit");
        link(model, "P_Audit", "P_End");
        return model;
    }

    private static void add(BpmnModel model, FlowNode node, String id, String type, double y) {
        node.setId(id);
        // Id, number and name all get the same text, so assertions can use P_Audit for any of
        // them.
        node.setNumber(id);
        node.setName(id);
        node.setType(type);
        // Only the y argument differs between nodes: 100, 300 and 500 for start, audit and end.
        BpmnElementFactory.addFlowNodeToModel(model, node, 100, y, 150, 50);
    }

    private static void link(BpmnModel model, String from, String to) {
        BpmnElementFactory.addSequenceFlowToModel(model, BpmnElementFactory.createSequenceFlow(from, to, model), null);
    }
}
