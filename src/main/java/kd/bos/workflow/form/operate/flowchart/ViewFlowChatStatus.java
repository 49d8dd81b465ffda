/*
 * Bill routing states with localized tips. Each constant pairs a resource key with its default
 * text, which getDesc loads from bos-wf-formplugin on every call.
 */
package kd.bos.workflow.form.operate.flowchart;

import kd.bos.dataentity.resource.ResManager;

/**
 * 单据流程寻址状态（查看流程图时的提示）
 */
public enum ViewFlowChatStatus {

	ADDRESSING("ViewFlowChatStatus_1", "单据正在进入流程，请稍后再查看流程图。"),
	CHECK_MQ("ViewFlowChatStatus_2", "单据进入流程超时，请检查消息队列服务是否正常。"),
	/**
	 * This text keeps a %s placeholder that the caller must fill.
	 */
	ERROR("ViewFlowChatStatus_3", "单据[%s]进入流程失败，请到异常流程中查看。"),
	FAIL("ViewFlowChatStatus_4", "该单据没有匹配的流程，请检查启动条件。");

	private final String resKey;
	private final String desc;

	ViewFlowChatStatus(String resKey, String desc) {
		this.resKey = resKey;
		this.desc = desc;
	}

	public String getDesc() {
		return ResManager.loadKDString(desc, resKey, "bos-wf-formplugin");
	}
}
