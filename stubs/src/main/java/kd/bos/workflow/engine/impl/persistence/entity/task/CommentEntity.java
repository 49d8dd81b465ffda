// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task;

public class CommentEntity {
    public <R>R getResultName() {
        return null;
    }
    public <R>R getTime() {
        return null;
    }
}
