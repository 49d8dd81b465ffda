package kd.bos.workflow.aimodeling.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.workflow.aimodeling.AgentTools;
import kd.bos.workflow.aimodeling.TopologyBpmnBuilder;
import kd.bos.workflow.aimodeling.agent.AgentResponse;

/** doOperate check, save, publish and retract. */
class DoOperateToolTest extends AgentTools {

    @Test
    void checkReportsValidModel() {
        assertTrue(ask("doOperate", "{\"operateType\":\"check\"}").getMessage().contains("校验成功，无异常"));
    }

    @Test
    void saveNeedsTheDesignerPage() {
        assertTrue(ask("doOperate", "{\"operateType\":\"save\"}").getMessage().contains("无法获取当前页面视图，保存失败"));
    }

    @Test
    void publishAnswers() {
        assertTrue(ask("doOperate", "{\"operateType\":\"publish\"}").getMessage().contains("发布成功"));
    }

    @Test
    void retractRestoresTheLastModel() {
        PageCache pageCache = new PageCache();
        pageCache.put("model_json_last", TopologyBpmnBuilder.buildBpmnJson(JSON.parseObject(
                "{\"nodes\":[{\"id\":\"s\",\"name\":\"Start\",\"type\":\"StartSignalEvent\",\"x\":0,\"y\":0},"
                + "{\"id\":\"e\",\"name\":\"End\",\"type\":\"EndNoneEvent\",\"x\":1,\"y\":0}],"
                + "\"edges\":[{\"from\":\"s\",\"to\":\"e\"}]}"), "Old flow", "Proc_old", "er_expense", "1", "Expense", 1L)
                .toJSONString());
        SessionManager.getCurrent().putPageCache(sessionId, pageCache);

        AgentResponse r = ask("doOperate", "{\"operateType\":\"retract\"}");

        assertTrue(r.isRefreshCtr(), r.getMessage());
        assertNull(model.getFlowElement("P_Audit"));
        assertEquals("Old flow", model.getMainProcess().getName());
        assertNotNull(model.getFlowElement("Proc_old_StartSignalEvent1"));
    }
}
