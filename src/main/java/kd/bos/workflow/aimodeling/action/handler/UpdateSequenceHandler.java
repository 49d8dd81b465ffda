/*
 * Applies one update command to a sequence flow in a BPMN model, changing the model in place. The
 * handler checks the target id, looks the element up, and confirms it is a SequenceFlow. It can
 * then rename the flow, and it can set the flow as its source node's default or clear it from that
 * role. Each change it applies adds a key=value entry to a description. If the description stays
 * empty the call fails; otherwise it returns a success result marked for refresh.
 */
package kd.bos.workflow.aimodeling.action.handler;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.action.AIActionResult;
import kd.bos.workflow.aimodeling.action.AIUpdateSequenceAction;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.SequenceFlow;

public class UpdateSequenceHandler {
    private static final Log log = LogFactory.getLog(UpdateSequenceHandler.class);

    /**
     * Returns a fail result before touching the model if the id is missing, unknown or not a
     * SequenceFlow. After those checks the rename and default-flow edits are applied directly to
     * elements of bpmnModel.
     */
    public AIActionResult handle(AIUpdateSequenceAction seqCmd, BpmnModel bpmnModel) {
        String targetFlowId = seqCmd.getTargetFlowId();
        if (targetFlowId == null || targetFlowId.isEmpty()) return AIActionResult.fail(ResManager.loadKDString("UPDATE_FLOW指令缺少targetFlowId", "UpdateSequenceHandler_1", "bos-wf-formplugin", new Object[0]));

        FlowElement targetFlow = bpmnModel.getFlowElement(targetFlowId);
        if (targetFlow == null) return AIActionResult.fail(String.format(ResManager.loadKDString("找不到目标连线: %s", "UpdateSequenceHandler_3", "bos-wf-formplugin", new Object[0]), targetFlowId));
        if (!(targetFlow instanceof SequenceFlow)) return AIActionResult.fail(String.format(ResManager.loadKDString("目标元素 %s 不是连线类型", "UpdateSequenceHandler_4", "bos-wf-formplugin", new Object[0]), targetFlowId));

        SequenceFlow targetSeq = (SequenceFlow) targetFlow;
        StringBuilder updateDesc = new StringBuilder();
        if (seqCmd.getName() != null) { targetSeq.setName(seqCmd.getName()); appendDesc(updateDesc, ResManager.loadKDString("名称", "UpdateSequenceHandler_7", "bos-wf-formplugin", new Object[0]), seqCmd.getName()); }
        // The default-flow flag is a nullable Boolean: null leaves the source node alone, true
        // claims the default, and false releases it.
        if (seqCmd.getDefaultFlow() != null) {
            String sourceRef = targetSeq.getSourceRef();
            if (sourceRef != null) {
                FlowElement sourceElem = bpmnModel.getFlowElement(sourceRef);
                // If the flow has no sourceRef, or the source is not a FlowNode, the default-flow
                // request is skipped silently and adds nothing to the description.
                if (sourceElem instanceof FlowNode) {
                    FlowNode sourceNode = (FlowNode) sourceElem;
                    // With false, the source's default is cleared only when it currently names
                    // this flow. For example, if source S defaults to f2, then false on f1 leaves
                    // S unchanged and records nothing.
                    if (seqCmd.getDefaultFlow()) { sourceNode.setDefaultFlow(targetFlowId); appendDesc(updateDesc, ResManager.loadKDString("默认连线", "UpdateSequenceHandler_8", "bos-wf-formplugin", new Object[0]), ResManager.loadKDString("已设置", "UpdateSequenceHandler_9", "bos-wf-formplugin", new Object[0])); }
                    else if (targetFlowId.equals(sourceNode.getDefaultFlow())) { sourceNode.setDefaultFlow(null); appendDesc(updateDesc, ResManager.loadKDString("默认连线", "UpdateSequenceHandler_8", "bos-wf-formplugin", new Object[0]), ResManager.loadKDString("已取消", "UpdateSequenceHandler_10", "bos-wf-formplugin", new Object[0])); }
                }
            }
        }
        // Reached with an empty description only when no change was applied, such as a null name
        // together with a false flag on a flow that is not the default, so this failure never
        // follows a partial edit.
        if (updateDesc.length() == 0) return AIActionResult.fail(ResManager.loadKDString("未提供可更新的属性", "UpdateSequenceHandler_11", "bos-wf-formplugin", new Object[0]));
        log.info(String.format(ResManager.loadKDString("AI更新连线属性: flowId=%1$s", "UpdateSequenceHandler_6", "bos-wf-formplugin", new Object[0]), targetFlowId));
        AIActionResult res = AIActionResult.ok(String.format(ResManager.loadKDString("成功更新连线 %1$s 的属性：%2$s", "UpdateSequenceHandler_5", "bos-wf-formplugin", new Object[0]), targetFlowId, updateDesc.toString()));
        // Asks the caller to reload the displayed model, since the BPMN objects were changed
        // directly.
        res.setNeedRefresh(true);
        return res;
    }
    /**
     * Entries are joined with a full-width comma, e.g. name "A" plus default set gives "<name
     * label>=A，<default label>=<set label>".
     */
    private void appendDesc(StringBuilder desc, String key, String value) { if (desc.length() > 0) desc.append("，"); desc.append(key).append("=").append(value); }
}
