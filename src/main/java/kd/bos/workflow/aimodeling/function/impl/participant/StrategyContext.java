/*
 * Immutable bundle of the process model, node identity and the main process's entry bill, handed
 * to strategy methods. It is built once through from, which reads the entry bill out of the model.
 */
package kd.bos.workflow.aimodeling.function.impl.participant;

import kd.bos.workflow.aimodeling.function.ExecutionContext;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * 策略上下文，传给各策略方法。
 */
public class StrategyContext {

    private final BpmnModel bpmnModel;
    private final String nodeId;
    private final String nodeName;
    private final String entraBill;

    private StrategyContext(BpmnModel bpmnModel, String nodeId, String nodeName, String entraBill) {
        this.bpmnModel = bpmnModel;
        this.nodeId = nodeId;
        this.nodeName = nodeName;
        this.entraBill = entraBill;
    }

    /**
     * entraBill stays null when the context has no model or the model has no main process, so
     * hasEntraBill then returns false.
     */
    public static StrategyContext from(ExecutionContext context, String nodeId, String nodeName) {
        BpmnModel bpmnModel = context.getBpmnModel();
        String entraBill = null;
        if (bpmnModel != null && bpmnModel.getMainProcess() != null) {
            entraBill = bpmnModel.getMainProcess().getEntraBill();
        }
        return new StrategyContext(bpmnModel, nodeId, nodeName, entraBill);
    }

    public BpmnModel getBpmnModel() { return bpmnModel; }
    public String getNodeId() { return nodeId; }
    public String getNodeName() { return nodeName; }
    public String getEntraBill() { return entraBill; }
    /**
     * An empty entry bill string counts as absent, the same as null.
     */
    public boolean hasEntraBill() { return entraBill != null && !entraBill.isEmpty(); }
}
