package kd.bos.workflow.aimodeling.agent;

/**
 * 工作流 Agent 基类
 */
public class WfAgent {

}
