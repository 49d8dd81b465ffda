package kd.bos.workflow.aimodeling.function;

import org.junit.jupiter.api.Test;
import kd.bos.workflow.aimodeling.AgentTools;
import kd.bos.workflow.aimodeling.agent.AgentResponse;

class ProbeTest extends AgentTools {
    static final String[][] CALLS = {
        {"updateNode", "{\"targetNodeId\":\"P_Audit\",\"nodeDef\":{\"type\":\"AuditTask\",\"name\":\"Boss\"}}"},
        {"deleteNode", "{\"targetNodeId\":\"P_Audit\"}"},
        {"updateProcess", "{\"processDef\":{\"name\":\"Flow X\",\"allowWithdraw\":true}}"},
        {"syncNodeProperties", "{\"sourceNodeId\":\"P_Audit\",\"targetNodeIds\":[\"P_Audit\"],\"propertyNames\":[\"name\"]}"},
        {"queryNodesPropValue", "{\"targetNodeIds\":[\"P_Audit\"],\"propertyNames\":[\"name\"]}"},
        {"queryNodePropertyList", "{\"nodeType\":\"AuditTask\"}"},
        {"queryPrompt", "{\"nodeType\":\"AuditTask\"}"},
        {"searchBaseData", "{\"keyword\":\"Zhang\",\"dataType\":\"user\"}"},
        {"updateSequence", "{\"targetFlowId\":\"FLOW\",\"name\":\"ok\",\"defaultFlow\":true}"},
        {"requestUser", "{\"question\":\"Which node?\"}"},
        {"doOperate", "{\"operateType\":\"check\"}"},
        {"doOperate", "{\"operateType\":\"save\"}"},
        {"doOperate", "{\"operateType\":\"retract\"}"},
        {"createFlowFromTopology", "{\"processName\":\"T\",\"nodes\":[{\"id\":\"s\",\"name\":\"S\",\"type\":\"StartSignalEvent\",\"x\":0,\"y\":0},{\"id\":\"a\",\"name\":\"A\",\"type\":\"AuditTask\",\"x\":1,\"y\":0},{\"id\":\"e\",\"name\":\"E\",\"type\":\"EndNoneEvent\",\"x\":2,\"y\":0}],\"edges\":[{\"from\":\"s\",\"to\":\"a\"},{\"from\":\"a\",\"to\":\"e\"}]}"},
        {"setParticipant", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\",\"mode\":\"guide\"}"},
        {"setParticipant", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\",\"mode\":\"direct\",\"participants\":[{\"type\":\"person\",\"name\":\"Zhang\"}]}"},
        {"searchBaseData", "{\"keyword\":\"Zhang\",\"dataType\":\"person\"}"},
        {"setDecisionOptions", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\",\"mode\":\"direct\",\"action\":\"add\",\"decisionOptions\":[{\"name\":\"Pass\",\"auditType\":\"approve\"}]}"},
        {"setDecisionOptions", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\",\"mode\":\"direct\",\"action\":\"add\",\"decisionOptions\":[{\"name\":\"Return\",\"auditType\":\"reject\"}]}"},
        {"setCirculate", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\",\"mode\":\"guide\"}"},
        {"setAutoCoordinate", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\",\"mode\":\"guide\"}"},
        {"setMessageNotification", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\",\"mode\":\"guide\"}"},
        {"setExpireControl", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\",\"mode\":\"direct\",\"expirebtn\":true,\"timeUnit\":\"hour\",\"expireTime\":\"24\"}"},
        {"setAuditPoint", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\",\"mode\":\"guide\"}"},
        {"setAutoAuditCondition", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\",\"autoAuditWhenMatch\":true}"},
        {"setBatchApproveCondition", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\",\"batchApprove\":true}"},
        {"setBatchRejectCondition", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\",\"batchReject\":true}"},
        {"setDisplayInfo", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\",\"displayInfo\":\"guide\"}"},
        {"setTaskSubject", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\"}"},
        {"setPageParameter", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\"}"},
        {"setPcBillAttrConfig", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\"}"},
        {"setMobileBillAttrConfig", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\"}"},
        {"setSubmitValidation", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\"}"},
        {"setRejectValidation", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\"}"},
        {"setSensitiveField", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\"}"},
        {"setSkipCondition", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\"}"},
        {"setExecutionListener", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\",\"event\":\"start\"}"},
        {"setTaskListener", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\"}"},
        {"setFlowRecordFormatter", "{\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\"}"},
    };

    @Test
    void probe() {
        kd.bos.stub.store.MemoryStore.save("bos_user", kd.bos.stub.store.MemoryStore.fromJson("bos_user",
                com.alibaba.fastjson.JSON.parseObject("{\"id\":7,\"number\":\"zs\",\"name\":\"Zhang San\",\"enable\":true,\"isforbidden\":false}")));
        kd.bos.mvc.SessionManager.getCurrent().putPageCache(sessionId, new kd.bos.mvc.cache.PageCache());
        for (String[] c : CALLS) {
            model = kd.bos.workflow.aimodeling.SmallModels.startAuditEnd();
            AgentResponse r;
            try {
                r = askWithCards(c[0], c[1]);
                System.out.println("PROBE " + c[0] + " | " + r.getFinishReason() + " | " + r.getMessage() + " | cards=" + cards);
            } catch (Throwable t) {
                System.out.println("PROBE " + c[0] + " | THROW " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
