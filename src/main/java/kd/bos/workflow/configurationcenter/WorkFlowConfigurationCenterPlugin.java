/*
 * Form plugin for the workflow configuration center page, reacting to data binding, field edits
 * and one button. After binding, it turns the ignore-default-advice flag on when the system
 * parameter is on. On edits, it puts back the old value when the detail URL field is cleared, and
 * it turns off the archive service or work calendar flags when their prerequisites are missing.
 * Turning the archive service on goes through a Yes/No confirm answered in confirmCallBack. The
 * display-info button opens a modal form whose result comes back through closedCallBack, and the
 * key constants also serve as the callback ids.
 */
package kd.bos.workflow.configurationcenter;

import com.google.common.collect.ImmutableSet;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.archive.api.dto.McDatabase;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.message.archive.service.ArchiveApiService;
import kd.bos.message.archive.service.MessageArchiveService;
import kd.bos.message.archive.utils.MessageArchiveUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.workCalendar.WorkCalendarUtil;

/**
 * 工作流中心配置页面表单插件
 */
public class WorkFlowConfigurationCenterPlugin extends AbstractFormPlugin {
	public static final String DISPLAYINFO = "displayinfo";
	public static final String WFARCHIVESERVICE = "wfarchiveservice";
	public static final String ISOPENWORKCALENDAR = "isopenworkcalendar";
	public static final String IGNOREDEFAULTADVICE = "ignoredefaultadvice";
	public static final String EAS_WORKFLOW_DETAIL_URL = "easworkflowdetailurl";
	/**
	 * Fields whose value is put back when cleared to an empty string or the number 0; it holds
	 * only the EAS detail URL key, and being immutable it cannot grow at runtime.
	 */
	private static final Set<String> isCheckNullChangeZapSet = ImmutableSet.of(EAS_WORKFLOW_DETAIL_URL);

	@Override
	public void registerListener(EventObject e) {
		// Only the display-info control gets a click listener, so click() only has to recognise
		// that one key.
		this.addClickListeners(new String[] { DISPLAYINFO });
	}
	
	@Override
	public void afterBindData(EventObject e) {
		// Only moves the flag from unset or false to true. Example: parameter true and model null
		// gives true; parameter false and model true leaves the model true.
		Boolean paramValue = WfConfigurationUtil.isIgnoreDefaultAdvice();
		Object modelValue = getModel().getValue(IGNOREDEFAULTADVICE);
		if((modelValue == null || Boolean.FALSE.equals(modelValue)) && Boolean.TRUE.equals(paramValue)){
			getModel().setValue(IGNOREDEFAULTADVICE, Boolean.TRUE);
		}
	}

	@Override
	public void click(EventObject evt) {
		Control ctrl = (Control) evt.getSource();
		String key = ctrl.getKey();
		if (DISPLAYINFO.equals(key)) {
			showParticipantDisplaysPage();
		}
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		ChangeData[] changeSet = e.getChangeSet();
		// Only the first change row is used below, so a null or empty change set leaves nothing to
		// handle.
		if(changeSet == null || changeSet.length == 0) {
			return;
		}
		String propName = e.getProperty().getName();
		ChangeData changeData = changeSet[0];
		Object newChgValue = changeData.getNewValue();
		Object oldChgValue = changeData.getOldValue();
		boolean isNewChgValueEmptyString = WfUtils.isEmptyString(newChgValue) || Objects.equals(newChgValue, 0);//值被清空为""或数字0时，恢复为原值
		// The exact, case-sensitive property name is matched here. Example: a URL cleared to "" or
		// set to 0 is written back to its previous value.
		if(isCheckNullChangeZapSet.contains(propName) && isNewChgValueEmptyString){
			getModel().setValue(propName, oldChgValue);
		}
		
		// The archive and calendar keys are matched ignoring case, unlike the set lookup above.
		if (WFARCHIVESERVICE.equalsIgnoreCase(e.getProperty().getName())) {
			checkWfArchiveServiceEnable(changeSet[0].getNewValue());
		}
		if (ISOPENWORKCALENDAR.equalsIgnoreCase(e.getProperty().getName())) {
			Object value = changeSet[0].getNewValue();
			// Turning the calendar on is allowed only when the group root organisation has a work
			// calendar. Otherwise a tip shows for 3000 ms and the flag goes back to false. Turning
			// it off always passes.
			if ((boolean) value && !WorkCalendarUtil.getIsHavingWorkCalendarForGroup()) {
				this.getView()
						.showTipNotification(
								ResManager.loadKDString("根组织暂未设置工作日历，功能无法启用。", "WorkFlowConfigurationCenterPlugin_2",
										"bos-wf-formplugin", new Object[0]),
								3000);
				this.getModel().setValue(ISOPENWORKCALENDAR, Boolean.FALSE);
				return;
			}
		}
	}
	
	/**
	 * A null value is ignored. Turning the flag off disables the message archive schedule job at
	 * once, with no confirm. Turning it on checks the archive system property first and then the
	 * archive databases. Either failure shows a tip and resets the flag. Only when both pass is
	 * the confirm shown, and the flag stays true until the user answers No.
	 */
	private void checkWfArchiveServiceEnable(Object newValue) {
		if (newValue == null) {
			return;
		}
		if (!((boolean) newValue)) {
			MessageArchiveUtil.disableScheduleJob();
			return;
		}
		String archiveEnable = System.getProperty("archive.enable");
		// Boolean.parseBoolean is true only for "true" in any case, so any other text counts as
		// the service being off.
		if (archiveEnable == null || !Boolean.parseBoolean(archiveEnable)) {
			this.getView()
					.showTipNotification(
							ResManager.loadKDString("MC中归档服务未启动，请先到MC中进行配置。", "WorkFlowConfigurationCenterPlugin_0",
									"bos-wf-formplugin", new Object[0]),
							3000);
			this.getModel().setValue(WFARCHIVESERVICE, Boolean.FALSE);
			return;
		}
		ArchiveApiService archiveApiService = MessageArchiveService.create().getArchiveApiService();
		// The archive databases registered for wf_hiprocinst; at least one is needed before the
		// confirm is offered.
		List<McDatabase> mcDatabases = archiveApiService.getDatabase("wf_hiprocinst");
		if (mcDatabases == null || mcDatabases.isEmpty()) {
			this.getView()
					.showTipNotification(
							ResManager.loadKDString("获取不到流程归档库，请先到MC中进行配置或检查。", "WorkFlowConfigurationCenterPlugin_4",
									"bos-wf-formplugin", new Object[0]),
							3000);
			this.getModel().setValue(WFARCHIVESERVICE, Boolean.FALSE);
			return;
		}
		String tips = ResManager.loadKDString("开启历史流程归档服务后，消息中心的任务列表将默认显示未归档数据，已归档数据可通过切换归档库方式查询。请确认，是否开启“历史流程归档服务”？",
				"WorkFlowConfigurationCenterPlugin_1", "bos-wf-formplugin", new Object[0]);
		// The callback id routes the user's answer back to confirmCallBack in this plugin.
		this.getView().showConfirm(tips, MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(WFARCHIVESERVICE, this));

	}
	
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // 用户取消开启历史流程归档服务
        if(WFARCHIVESERVICE.equals(callBackId) && MessageBoxResult.No == result){
        	getModel().setValue(WFARCHIVESERVICE, Boolean.FALSE);
        }
	}
	
	private void showParticipantDisplaysPage() {
		Object  infoValue = getModel().getValue(DISPLAYINFO);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setCloseCallBack(new CloseCallBack(this, DISPLAYINFO));
		parameter.setFormId("wf_participantsetting");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		// The current setting is passed as "value" so the modal form can start from it.
		parameter.setCustomParam("value", infoValue);
		this.getView().showForm(parameter);
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		String actionId = closedCallBackEvent.getActionId();
		Object returnData = closedCallBackEvent.getReturnData();
		// Only a Map result is accepted, so a null or other return leaves the field as it was. A
		// missing settingValue key writes null into the field.
		if (DISPLAYINFO.equals(actionId) && returnData instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> returnDataMap = (Map<String, Object>)returnData;
			String value = (String)returnDataMap.get("settingValue");
			getModel().setValue(DISPLAYINFO, value);
		}
	}
}
