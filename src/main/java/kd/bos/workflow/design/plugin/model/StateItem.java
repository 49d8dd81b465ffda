package kd.bos.workflow.design.plugin.model;

/**
 * 控件状态项：控件标识及状态值（TRUE表示隐藏/锁定）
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
