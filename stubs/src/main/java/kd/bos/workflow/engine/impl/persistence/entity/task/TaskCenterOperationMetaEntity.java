// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task;

@SuppressWarnings("unchecked")
public class TaskCenterOperationMetaEntity {
    private String operateparams;
    private String operationkey;

    public <R>R getId() {
        return null;
    }
    public <R>R getOperateparams() {
        return (R) operateparams;
    }
    public <R>R getOperationkey() {
        return (R) operationkey;
    }
    public <R>R setOperateparams(String p0) {
        operateparams = p0;
        return null;
    }
    public <R>R setOperationkey(String p0) {
        operationkey = p0;
        return null;
    }
}
