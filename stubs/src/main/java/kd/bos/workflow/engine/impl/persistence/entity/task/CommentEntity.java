// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task;

@SuppressWarnings("unchecked")
public class CommentEntity {
    private Object resultName;
    private java.util.Date time;
    public <R>R getResultName() {
        return (R) resultName;
    }
    public void setResultName(Object resultName) {
        this.resultName = resultName;
    }
    public <R>R getTime() {
        return (R) time;
    }
    public void setTime(java.util.Date time) {
        this.time = time;
    }
}
