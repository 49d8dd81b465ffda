package kd.bos.workflow.bpm.design.plugin;

import kd.bos.workflow.design.plugin.WorkflowProcessControlPlugin;

/**
 * 业务流程流程控制页签插件
 */
public class BizFlowProcessControlPlugin extends WorkflowProcessControlPlugin {

}
