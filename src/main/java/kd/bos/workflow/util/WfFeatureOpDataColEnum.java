/*
 * Lists the feature-usage scenes that can be reported, each pairing a fixed number code with a
 * readable name. There are PC and mobile variants of three features.
 */
package kd.bos.workflow.util;

/**
 * 特性使用数据采集场景
 */
public enum WfFeatureOpDataColEnum {

	ASSIGNPERSON_PC("wf_assignperson_pc", "PC端指定下一节点参与人"),
	ASSIGNPERSON_MOB("wf_assignperson_mob", "移动端指定下一节点参与人"),
	AUDITPOINT_PC("wf_auditpoint_pc", "PC端审批要点"),
	AUDITPOINT_MOB("wf_auditpoint_mob", "移动端审批要点"),
	DATAINSIGHT_PC("wf_datainsight_pc", "PC端数据洞察"),
	DATAINSIGHT_MOB("wf_datainsight_mob", "移动端数据洞察");

	private final String number;
	private final String name;

	WfFeatureOpDataColEnum(String number, String name) {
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
