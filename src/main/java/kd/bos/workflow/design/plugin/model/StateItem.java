package kd.bos.workflow.design.plugin.model;

/**
 * A control key with its hidden or read-only flag.
 */
public class StateItem {

    private String name;

    private Boolean value;

    public StateItem() {
    }

    public StateItem(String name, Boolean value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Boolean getValue() {
        return value;
    }
}
