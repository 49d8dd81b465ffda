/*
 * Lets a user copy the node open in the designer into a node template. A click on savevector
 * checks a specific permission, then looks up a template by the node's template number, or by its
 * stencil type when that number is empty. If a template of development type "D" exists, the user
 * is asked whether to overwrite it: Yes opens the basic-info form in edit mode, No opens it in
 * add-new mode, and Cancel does nothing. When that form closes under action "copyInfo", its data,
 * the node's current properties, model type, stencil type, entity and process type go to the
 * repository's "copy" strategy, and an empty result counts as success.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateEntity;

/**
 * 设计器上将节点复制为节点模板的插件
 *
 */
public class WorkflowNodeTemplatePlugin extends AbstractWorkflowConfigurePlugin {
	
	/**
	 * Shared key: the entity number is read from the cell properties under this name and passed to
	 * the basic-info form under the same name.
	 */
	protected static final String ENTITYNUMBER = "entityNumber";

	@Override
	public void registerListener(EventObject e) {
		// Without this registration, click would never receive events from the savevector button.
		addClickListeners(new String[] {"savevector"});
	}

	@Override
	public void initialize() {
		super.initialize();
		addHandleProperties("savevector");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
        // With no parent view the button keeps whatever visibility the form declares.
        if(this.getView()!=null && this.getView().getParentView() != null){
            String formId = this.getView().getParentView().getFormShowParameter().getFormId();
            // Start, end and boundary-error event nodes never get the button shown, even inside
            // the workflow designer.
            boolean isShowSaveVector = "StartSignalEvent".equals(stencilType) || "EndNoneEvent".equals(stencilType) || "BoundaryErrorEvent".equals(stencilType);
            if("ide_workflowdesigner".equals(formId)  && !isShowSaveVector){
            	//在流程设计器中打开时，显示“保存矢量”按钮
            	this.getView().setVisible(Boolean.TRUE, new String[] {"savevector"});
            }
            // This runs after the designer check, so any language other than zh_CN hides the
            // button again, e.g. "en_US" ends hidden even in ide_workflowdesigner.
            if(!"zh_CN".equals(RequestContext.get().getLang().toString())) {
            	this.getView().setVisible(Boolean.FALSE, new String[] {"savevector"});
            }
        }
	}	

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
	}

	@Override
	public void click(EventObject evt) {
		Control ctl = (Control) evt.getSource();
		String key = ctl.getKey();
		if ("savevector".equals(key)) {
	    	// The context user id string is parsed to a long; without the specific permission on
	    	// wf_nodetemplatelibrary the copy stops here with an error notification.
	    	if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), "a479ec06000000ac", "wf_nodetemplatelibrary", "0=KX5+QVF5+R")) {
	    		this.getView().showErrorNotification(ResManager.loadKDString("您没有“保存”的权限。", "WorkflowNodeTemplatePlugin_1", "bos-wf-formplugin", new Object[0]));
	    		return;
	    	}
			showCopyBasicInformation();
		}
	}

	private void showCopyBasicInformation() {
		String nodeTempalteNumber = getNodeTempalteNumber();
		// Empty template number falls back to the stencil type, so the lookup below always has a
		// number to match.
		nodeTempalteNumber = WfUtils.isEmpty(nodeTempalteNumber) ? stencilType:nodeTempalteNumber;
		QFilter[] nodeTempalteFilters = {new QFilter("number", "=", nodeTempalteNumber)};
		List<NodeTemplateEntity> nodeTemplates = getRepositoryService().findEntitiesByFilters("wf_nodetemplate",nodeTempalteFilters);
		// Only the first match's development type is checked; a match of any other type, or no
		// match, goes straight to add-new.
		if(nodeTemplates != null && !nodeTemplates.isEmpty() && "D".equals(nodeTemplates.get(0).getDevelopmentType())){
			// The callback id "nodeTemplateCopy" must match the one tested in confirmCallBack, or
			// the answer is ignored.
			this.getView().showConfirm(ResManager.loadKDString("是否覆盖原有模板？", "AbstractWorkflowConfigurePlugin_3", "bos-wf-formplugin", new Object[0]), MessageBoxOptions.YesNoCancel,
				new ConfirmCallBackListener("nodeTemplateCopy"));
		}else{
			showCopyBasicInformationPage(true);
		}
	}

	private String getNodeTempalteNumber() {
		// A non-empty stencilTemplate wins; otherwise the "template" entry of the cell properties
		// is used.
		return WfUtils.isEmpty(stencilTemplate) ? getCellProperties().getString("template"):stencilTemplate;
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// Yes overwrites, so the form opens in edit mode; Cancel or any other callback id falls
		// through and nothing opens.
		if("nodeTemplateCopy".equals(callBackId) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())){
			showCopyBasicInformationPage(false);
		}else if("nodeTemplateCopy".equals(callBackId) && MessageBoxResult.No.equals(messageBoxClosedEvent.getResult())){
			showCopyBasicInformationPage(true);
		}
	}
	
	/**
	 * isAddNew true opens ADDNEW status without a template number; false opens EDIT status with
	 * the number, resolved with the same stencil-type fallback as showCopyBasicInformation. The
	 * action id "copyInfo" routes the form's return data to closedCallBack.
	 */
	protected void showCopyBasicInformationPage(boolean isAddNew) {
		FormShowParameter parameter = getShowParameter("copyInfo", "wf_nodecopybasicinfo");
		if(!isAddNew){
			String nodeTempalteNumber = getNodeTempalteNumber();
			parameter.setCustomParam("nodeTempalteNumber", WfUtils.isEmpty(nodeTempalteNumber) ? stencilType : nodeTempalteNumber);
		}
		JSONObject cellProperties = getCellProperties();
		String entityNumber = (String) cellProperties.get(ENTITYNUMBER);
		parameter.setCustomParam(ENTITYNUMBER, entityNumber);
		parameter.setCustomParam("isNewAdd", isAddNew);
		OperationStatus status = isAddNew ? OperationStatus.ADDNEW : OperationStatus.EDIT;
		parameter.setStatus(status);
		this.getView().showForm(parameter);
	}
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		String key = closedCallBackEvent.getActionId();
		Object returnData = closedCallBackEvent.getReturnData();
		// A non-map return, such as null when the form is closed without confirming, is ignored.
		if("copyInfo".equals(key) && (returnData instanceof Map<?, ?>)){
			Map<String, Object> returnMap = (Map<String, Object>) returnData;
			Map<String, Object> nodeInformationMap = new HashMap<String, Object>();
			// Removing the white-list values first keeps them out of the basic-information map;
			// returnMap is the same object as returnData, so later reads also see the removal.
			nodeInformationMap.put("customWhiteProperties", returnMap.remove("customWhiteProperties"));//白名单属性值单独传递
			nodeInformationMap.put("basicInformation", returnMap);//基本信息值
			Map<String, Object> newestProperties = getCellProperties();
			nodeInformationMap.put("newestProperties", newestProperties);//节点当前属性值
			nodeInformationMap.put("modelType", modelType);
			nodeInformationMap.put("stenciltype", stencilType);
			String entityNumber = (String) DesignerModelUtil.getProperty(newestProperties, ENTITYNUMBER);
			// For AutoTask nodes, the service entity id is looked up in bos_entityobject by
			// dentityid, and that row's id replaces the entity number; with no row the entity
			// number is kept.
			if("AutoTask".equals(stencilType)){
				String entityId = (String)DesignerModelUtil.getProperty(newestProperties, "service.entityId");
				QFilter[] filters = new QFilter[] { new QFilter("dentityid", "=", entityId)};
				DynamicObject entityNumberDynamicObject = QueryServiceHelper.queryOne("bos_entityobject", "id", filters);
		        if(entityNumberDynamicObject != null){
		        	entityNumber = entityNumberDynamicObject.getString("id");
		        }
			}
			nodeInformationMap.put("entityid", entityNumber);
			String processType = (String) getProcessProperties().get("processType");
			nodeInformationMap.put("processType", processType);
			// The strategy returns error text on failure and an empty value on success.
			String result = getRepositoryService().addNodeTemplateByStrategy("copy",
					nodeInformationMap);
			if (WfUtils.isEmpty(result)) { //result为空，则代表复制产生新模板成功
				this.getView().showSuccessNotification(ResManager.loadKDString("节点模板复制成功，请前往“节点模板>节点工具箱配置”使用。", "AbstractWorkflowConfigurePlugin_4", "bos-wf-formplugin", new Object[0]), 3000);
				if (returnData instanceof Map) {
					Map<String, Object> returnDataMap = (Map<String, Object>) returnData;
					// nodenumber is read from the same map that was sent as basicInformation.
					String number = (String) returnDataMap.get("nodenumber");
					if (WfUtils.isNotEmpty(number)) {
						//删除该节点编号对应的modelExtendedMap
						DesignerModelUtil.removeModelExtendedMapByNumber(number,modelType);
					}
					// The log is written even when the number is empty, with that value filling
					// the %s placeholder.
					WfUtils.addOpLog("ide_workflowdesigner", "copyInfo", 
							new MultiLangEnumBridge("节点复制", "WorkflowNodeTemplatePlugin_3", "bos-wf-formplugin"), 
							new MultiLangEnumBridge("[%s]节点复制成功", "WorkflowNodeTemplatePlugin_4", "bos-wf-formplugin"),
							new Object[] { number });
				}
			} else {
				// The repository's error text fills the %s of the localized failure message.
				this.getView().showErrorNotification(String.format(ResManager.loadKDString("节点模板复制失败，原因：%s。","AbstractWorkflowConfigurePlugin_5", "bos-wf-formplugin", new Object[0]), result));
			}
		}
	}
}
