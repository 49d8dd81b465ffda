package kd.bos.workflow.bpm.design.plugin;

public class BizFlowProcessControlPlugin {
}
