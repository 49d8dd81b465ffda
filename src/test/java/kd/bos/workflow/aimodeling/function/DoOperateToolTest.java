/*
 * Asks the agent for three doOperate actions on the fixture model and checks only the reply text
 * of each.
 */
package kd.bos.workflow.aimodeling.function;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.aimodeling.AgentTools;

/** doOperate check, save and publish (retract: DoOperateRetractConsoleTest). */
class DoOperateToolTest extends AgentTools {

    @Test
    void checkReportsValidModel() {
        assertTrue(ask("doOperate", "{\"operateType\":\"check\"}").getMessage().contains("校验成功，无异常"));
    }

    @Test
    void saveNeedsTheDesignerPage() {
        // Saving reports a failure in this setup because no designer page view is present to save
        // through.
        assertTrue(ask("doOperate", "{\"operateType\":\"save\"}").getMessage().contains("无法获取当前页面视图，保存失败"));
    }

    @Test
    void publishAnswers() {
        assertTrue(ask("doOperate", "{\"operateType\":\"publish\"}").getMessage().contains("发布成功"));
    }
}
