// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ConditionalEntity {
    public <R>R getId() {
        return null;
    }
    public <R>R getLeftbracket() {
        return null;
    }
    public <R>R getLogic() {
        return null;
    }
    public String getOperation() {
        return null;
    }
    public <R>R getParamnumber() {
        return null;
    }
    public <R>R getRightbracket() {
        return null;
    }
    public <R>R getValue() {
        return null;
    }
    public <R>R getValuetype() {
        return null;
    }
}
