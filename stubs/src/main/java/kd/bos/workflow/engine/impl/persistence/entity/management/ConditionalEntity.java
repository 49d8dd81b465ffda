// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

@SuppressWarnings("unchecked")
public class ConditionalEntity {
    protected Object conditionalRuleId;
    protected String leftbracket;
    protected String paramnumber;
    protected String operation;
    protected String value;
    protected String rightbracket;
    protected String logic;
    protected String valuetype;
    protected String entitynumber;
    protected int seq;
    /**
     * Always null in this stub, which keeps no id; the platform entity gives the condition row's
     * id.
     */
    public <R>R getId() {
        return null;
    }
    public <R>R getLeftbracket() {
        return (R) leftbracket;
    }
    public <R>R getLogic() {
        return (R) logic;
    }
    public String getOperation() {
        return operation;
    }
    public <R>R getParamnumber() {
        return (R) paramnumber;
    }
    public <R>R getRightbracket() {
        return (R) rightbracket;
    }
    public <R>R getValue() {
        return (R) value;
    }
    public <R>R getValuetype() {
        return (R) valuetype;
    }
}
