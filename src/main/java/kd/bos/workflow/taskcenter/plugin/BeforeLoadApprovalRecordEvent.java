/*
 * Event arguments for the "beforeLoadApprovalRecord" custom event, carrying a flow element and a
 * string flag, isShowRecord, that handlers can change.
 */
package kd.bos.workflow.taskcenter.plugin;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.bpmn.model.FlowElement;

public class BeforeLoadApprovalRecordEvent extends CustomEventArgs {

	private static final long serialVersionUID = -6531777280116849985L;

	public static final String BEFORE_LOAD_APPROVAL_RECORD = "beforeLoadApprovalRecord";
	
	/**
	 * The constructor does not set this, so it stays "1" unless setIsShowRecord is called.
	 */
	private String isShowRecord = "1";
	
	private FlowElement flowElement;
	
	public BeforeLoadApprovalRecordEvent(Object source, String key, String eventName, String eventArgs, FlowElement flowElement) {
		super(source, key, eventName, eventArgs);
		this.flowElement = flowElement;
	}

	public String getIsShowRecord() {
		return isShowRecord;
	}

	public void setIsShowRecord(String isShowRecord) {
		this.isShowRecord = isShowRecord;
	}

	public FlowElement getFlowElement() {
		return flowElement;
	}

	public void setFlowElement(FlowElement flowElement) {
		this.flowElement = flowElement;
	}
	
}
