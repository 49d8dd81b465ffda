// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.flowchart;

public class TaskHandleRecordsHelper {
    public TaskHandleRecordsHelper() {
    }
    public TaskHandleRecordsHelper(Long p0) {
    }
    public <R>R getUserCoordinateTransferRecord(Long p0) {
        return null;
    }
}
