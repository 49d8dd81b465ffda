/*
 * Immutable pair of an operation number and display name, fixed at construction.
 */
package kd.bos.workflow.design.plugin;

/**
 * 操作信息（编码、名称）
 */
public class OperationInfo {

	private String number;

	private String name;

	public OperationInfo(String number, String name) {
		this.number = number;
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

}
