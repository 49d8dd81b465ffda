package kd.bos.workflow.taskcenter.plugin.data;

public class BatchPrintDataTask {
}
