// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.message.service;

public class DynamicFieldsService {
    public static DynamicFieldsService create() {
        return new DynamicFieldsService();
    }
    public java.util.List<String[]> getExecutionListFislds() {
        return new java.util.ArrayList<>();
    }
    public java.util.List<String[]> getHandleTaskListFislds(String p0) {
        return new java.util.ArrayList<>();
    }
    public java.util.List<String[]> getHistoricProcessInstanceListFislds() {
        return new java.util.ArrayList<>();
    }
    public java.util.List<String[]> getToHandleTaskListFislds(String p0) {
        return new java.util.ArrayList<>();
    }
}
