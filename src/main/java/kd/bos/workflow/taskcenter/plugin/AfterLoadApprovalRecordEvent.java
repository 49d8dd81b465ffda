/*
 * Event arguments for the afterLoadApprovalRecord custom event, carrying the flow element, a
 * result map and a show-record flag that a listener can read or change before the caller reads
 * them back.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.Map;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.bpmn.model.FlowElement;

/**
 * 审批记录加载事件对象类
 *
 */
public class AfterLoadApprovalRecordEvent extends CustomEventArgs {

	private static final long serialVersionUID = -6531777280116849985L;

	/**
	 * Event name under which this event is raised.
	 */
	public static final String AFTER_LOAD_APPROVAL_RECORD = "afterLoadApprovalRecord";
	
	private Map<String, Object> retMap;
	/**节点信息*/
	private FlowElement flowElement;

	public AfterLoadApprovalRecordEvent(Object source, String key, String eventName, String eventArgs,
			FlowElement flowElement, Map<String, Object> retMap) {
		super(source, key, eventName, eventArgs);
		this.retMap = retMap;
		this.flowElement = flowElement;
	}

	/**
	 * Defaults to "1" and keeps that value unless a listener sets another one.
	 */
	private String isShowRecord = "1";

	public String getIsShowRecord() {
		return isShowRecord;
	}

	public void setIsShowRecord(String isShowRecord) {
		this.isShowRecord = isShowRecord;
	}

	public Map<String, Object> getRetMap() {
		return retMap;
	}

	public void setRetMap(Map<String, Object> retMap) {
		this.retMap = retMap;
	}

	public FlowElement getFlowElement() {
		return flowElement;
	}

	public void setFlowElement(FlowElement flowElement) {
		this.flowElement = flowElement;
	}

}
