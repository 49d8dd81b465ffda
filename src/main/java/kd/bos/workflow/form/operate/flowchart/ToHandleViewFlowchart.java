package kd.bos.workflow.form.operate.flowchart;

public class ToHandleViewFlowchart {
}
