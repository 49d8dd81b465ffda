/*
 * Runs the form for configuring message carbon-copy receivers. Receivers passed in as JSON fill a
 * participant entry grid. The add and edit buttons open participant dialogs through
 * ParticipantConfigureHelper, and their results are handled in closedCallBack under the same
 * button keys. On OK, returnToParent reads the grid data from the page cache under the key built
 * by getDatasCacheKey and returns it to the caller.
 */
package kd.bos.workflow.design.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.design.plugin.model.ParticipantEntryInfo;
import kd.bos.workflow.design.util.ParticipantConfigureHelper;
import kd.bos.workflow.engine.WfUtils;

/**
 * <pre>
 * 1.消息抄送人规则配置
 * </pre>
 */
public class WorkflowMsgReceiverPlugin extends AbstractWorkflowPlugin  {

	private static final String ENTITY_PARTICIPANT = "participant_entity";	
	private static final String BTN_ADD_PART = "add_participant";
	private static final String BTN_EDIT_PART = "edit_participant";
	private static final String BTN_DEL_PART = "del_participant";
	private static final String PARTICIPANT_PICTURE = "participant_picture";
	private static final String PARTICIPANT_VALUE_PREFIX = "participant_sv_prefix";
	private static final String PARTICIPANT_SHOWVALUE = "participant_showvalue";	
	
	private static final String RETURNDATALIST = "returnDataAllList";

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The data parameter is a JSON array of receiver maps; a missing or empty value leaves
		// receiver null.
		String value = (String)this.getView().getFormShowParameter().getCustomParam("data");
		List<Map<String, Object>> receiver = null;
    	if(WfUtils.isNotEmpty(value)) {
        	receiver = SerializationUtils.fromJsonString(value, List.class);    		
    	}
    	initMessageReceivers(receiver);
	}
	
	/**
	 * A null or empty list hides the participant grid instead of building rows.
	 */
	private void initMessageReceivers(List<Map<String, Object>> receiver){
		if(receiver != null && !receiver.isEmpty()){
			initReceivers(receiver);
		}else{
			this.getView().setVisible(Boolean.FALSE, new String[]{ENTITY_PARTICIPANT});
		}		
	}

	private void initReceivers(List<Map<String, Object>> receiver){
		this.getView().setVisible(Boolean.TRUE, new String[]{ENTITY_PARTICIPANT});
		// These are the field ids for the grid's picture, prefix and display-value columns;
		// updateParticipant sets the same ids, so both paths write the same columns.
		ParticipantEntryInfo info = new ParticipantEntryInfo(ENTITY_PARTICIPANT,PARTICIPANT_PICTURE,
				PARTICIPANT_VALUE_PREFIX,PARTICIPANT_SHOWVALUE,null);
		ParticipantConfigureHelper.initParticipantEntryEntity(this, info,receiver);
	}

	@Override
	public void registerListener(EventObject e) {		
		super.registerListener(e);
		this.addClickListeners(new String[]{BTN_ADD_PART,BTN_DEL_PART,BTN_EDIT_PART,"btnok"});
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control ctrl = (Control)evt.getSource();
		String key = ctrl.getKey();
		// The base class sees every click first; only the button keys below are handled here.
		switch (key) {
			case BTN_ADD_PART:
				addParticipant(key);
				break;		
			case BTN_EDIT_PART:
				modifyParticipant(key);
				break;
			case BTN_DEL_PART:
				deleteParticipant(key);
				break;				
			case "btnok":
				returnToParent();
			default:
				break;
		}
	}

	private void addParticipant(String key) {
		String entryId = ENTITY_PARTICIPANT;
		// itemId and ModelJson come from the caller's show parameters and are passed through
		// unchanged; the button key is passed along too, and closedCallBack dispatches on the same
		// keys.
		String itemId = (String) this.getView().getFormShowParameter().getCustomParam("itemId");		
		String ModelJson = (String) this.getView().getFormShowParameter().getCustomParam("ModelJson");
		ParticipantConfigureHelper.addParticipant(this,entryId,itemId,ModelJson,key, true);
	}	
	
	private void modifyParticipant(String key) {
		String entryId = ENTITY_PARTICIPANT;
		String itemId = (String) this.getView().getFormShowParameter().getCustomParam("itemId");		
		String ModelJson = (String) this.getView().getFormShowParameter().getCustomParam("ModelJson");
		ParticipantConfigureHelper.modifyParticipant(this,entryId,itemId,ModelJson, key, true);
	}	
	
	private void deleteParticipant(String key) {
		String entryId = ENTITY_PARTICIPANT;
		ParticipantConfigureHelper.deleteParticipant(this, entryId);
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		String actionId = evt.getActionId();
		// Return data that is not a Map, including null, is dropped before the base class sees it.
		if(!(evt.getReturnData() instanceof Map)) {
			return;
		}
		Map<String,Object> returnData = (Map<String,Object>)evt.getReturnData();
		// Add and edit results go to the grid as operation_add or operation_modify; other action
		// ids go to the base class.
		switch(actionId) {			
			case BTN_ADD_PART:
				updateParticipant(actionId,"operation_add",returnData);			
				break;	
			case BTN_EDIT_PART:
				updateParticipant(actionId,"operation_modify",returnData);				
				break;	
			default:
				super.closedCallBack(evt);
				break;
		}	
	}
	
	private void updateParticipant(String actionId,String operation,Map<String,Object> returnData) {
		ParticipantEntryInfo info = new ParticipantEntryInfo();
		info.setRowData(returnData);
		info.setEntryId(ENTITY_PARTICIPANT);
		info.setValueId(PARTICIPANT_SHOWVALUE);
		info.setPictureId(PARTICIPANT_PICTURE);
		info.setPrefixId(PARTICIPANT_VALUE_PREFIX);	
		ParticipantConfigureHelper.setParticipantEntryValue(this, info, operation);
	}
	
	/**
	 * When the cache holds no receiver data, nothing is returned to the parent, but the dialog
	 * still closes; otherwise the parent gets a map with one receivers entry holding the cached
	 * string.
	 */
	private void returnToParent(){
		String cacheKey = getDatasCacheKey(ENTITY_PARTICIPANT);
		String cacheData = this.getPageCache().get(cacheKey);	
		Map<String,String> receiverMap = new HashMap<String,String>();
		if(WfUtils.isNotEmpty(cacheData)){
			receiverMap.put("receivers",cacheData);
        	this.getView().returnDataToParent(receiverMap);
		}
		this.getView().close();
	}
	
	/**
	 * Example: entry id participant_entity gives the key returnDataAllList_participant_entity.
	 */
	public static String getDatasCacheKey(String entryId){
        return String.format("%s_%s", RETURNDATALIST,entryId);
    }
}
