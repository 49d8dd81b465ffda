/*
 * Pairs a control key with a Boolean flag; equality and hash use the name only, so items with the
 * same name but different flags count as equal, and a null name equals nothing.
 */
package kd.bos.workflow.design.plugin.model;

/**
 * A control key with its hidden or read-only flag.
 */
public class StateItem {

    private String name;

    private Boolean value;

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

	@Override
	public boolean equals(Object obj) {
		return obj instanceof StateItem && name != null && name.equals(((StateItem) obj).name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
