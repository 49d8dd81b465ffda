/*
 * Drives the dialog that copies an existing workflow model. When the form opens, it loads the
 * source model named by the pkid parameter and prefills the bill, organisation, description and
 * subprocess fields. On OK, it gathers the edited values into a property map for the repository
 * service. The page cache carries the bill number, bill id and business id between these steps.
 * The bill id cached at open time is compared with the one cached at OK time, to tell the designer
 * whether the copy moved to another bill.
 */
package kd.bos.workflow.design.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;

/**
 * <pre>
 *  Workflow复制流程
 * 
 * </pre>
 */
public class WorkflowModelWizardDuplicatePlugin extends WorkflowModelWizardBaseInfoPlugin  implements ClickListener{
	protected static Log logger = LogFactory.getLog(WorkflowModelWizardDuplicatePlugin.class);
	private static final String BTNOK = "btnok";
	private static final String NAME = "name";
	private static final String PKID = "pkid";
	private static final String MODELS  = "models";
	private static final String CATEGORY = "category";
	private static final String PRIMARYSUBPROCESS = "primarysubprocess";
	private static final String ISSUBPROCESS = "issubprocess";
	private static final String ORIGINALBILLID = "originalBillId";
 
	/**
	 * Listens to OK and to the bill-name field, and hooks the organisation F7 so this plugin can
	 * act before the selector opens.
	 */
	@Override
	public void registerListener(EventObject e) {
		addClickListeners(new String[] {BTNOK,"entrabillname"});
		BasedataEdit fieldEdit = this.getView().getControl("orgunitid");
		fieldEdit.addBeforeF7SelectListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		initControlValue();
		// Only audit flows may change the bill; any other process type, or a missing processType
		// parameter, gets a read-only bill name and a hidden tips panel.
		if (!ModelType.AuditFlow.name().equals(this.getView().getFormShowParameter().getCustomParam("processType"))) {
			this.getView().setEnable(Boolean.FALSE, new String[] { "entrabillname" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap1" });	
		}
		// 保存原始单据ID，用于判断复制时是否跨单据复制
		String entraBillId = this.getPageCache().get("entrabillid");
		// This must run after initControlValue, since that is what fills entrabillid; an empty
		// string is stored instead of null when no bill id was cached.
		this.getPageCache().put(ORIGINALBILLID, entraBillId == null ? "" : entraBillId);
		getModel().setValue("textareafield", ResManager
				.loadKDString("温馨提示：复制流程时，如修改了“单据”，流程中引用原单据的地方将自动替换为修改后的单据，但需注意： 1. 流程中引用的原单据字段或操作，系统将保留配置并自动校验新单据中是否存在这些字段或操作。如不存在，请根据校验信息手动调整。2. 流程中配置的Java插件和脚本将被清空，请根据需求重新配置。", "WorkflowModelWizardDuplicatePlugin_2", "bos-wf-formplugin", new Object[0]));
	}

	/**
	 * Loads the source wf_model by the pkid custom parameter and copies its values into the form;
	 * if no model is found, only the models field and the enabled category are set.
	 */
	private void initControlValue() {
		IFormView formView = this.getView();
		FormShowParameter parameter = formView.getFormShowParameter();
		Object id = parameter.getCustomParam(PKID);
		this.getView().getModel().setValue(MODELS, id);
		this.getView().setEnable(Boolean.TRUE,new String[] { CATEGORY });
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, "wf_model");
		if (dynamicObject != null) {
			String billNumber = (String) dynamicObject.get("entrabill");
			// The bill id and display name come from the referenced entrabillid object, not from
			// the model row itself.
			String billId = (String) ((DynamicObject)dynamicObject.get("entrabillid")).get("id");
			String billName = ((DynamicObject)dynamicObject.get("entrabillid")).get("name").toString();
			this.getPageCache().put("entrabillid", billId);
			String businessId = (String) dynamicObject.get("businessid");
			this.getPageCache().put("businessid", businessId);
			this.getPageCache().put("entrabill", billNumber);
			this.getModel().setValue("entrabillname", billName);
			// Business flows cannot be marked as subprocesses, so the checkbox is hidden; for
			// other flows, a source stored as "sub" pre-ticks it.
			if(this.isBizFlow()){
				this.getView().setVisible(false, new String[] { ISSUBPROCESS });
			}
			if(!this.isBizFlow() && "sub".equals(dynamicObject.getString(PRIMARYSUBPROCESS))){
				this.getModel().setValue(ISSUBPROCESS, true);
			}		
			this.getModel().setValue("description", dynamicObject.getLocaleString("description"));
			this.getModel().setValue("orgunitid", dynamicObject.get("orgunitid"));
			fillingValue(billName);
		}
	}
	
	
	@Override
	public void click(EventObject evt) {
		// Keys are lower-cased before matching, so a control key of "BtnOK" still reaches the copy
		// path; every other key goes to the base class.
		String key = ((Control)evt.getSource()).getKey().toLowerCase();
		switch(key) {
			case BTNOK:
				duplicateModel();
				break;
			default:
				super.click(evt);
				break;
		}
	}

	/**
	 * Copies the model through the repository service, opens the new copy in the matching
	 * designer, and closes this dialog only on success.
	 */
	private void duplicateModel() {
		IDataModel dataModel = this.getView().getModel();
		// Stops before anything is built when the base-class field check fails.
		if(!checkBaseData()){
			return;
		}
		DynamicObject dob = (DynamicObject)dataModel.getValue(MODELS);
		Long modelId = dob.getLong("id");
		Map<String, Object> duplicateProperties = new HashMap<>();
		duplicateProperties.put("key", dataModel.getValue("key"));
		duplicateProperties.put(NAME, dataModel.getValue(NAME));
		duplicateProperties.put("businessid", dataModel.getValue("businessid"));
		duplicateProperties.put("description", dataModel.getValue("description"));
		dob = (DynamicObject)dataModel.getValue("orgunitid");
		duplicateProperties.put("orgunitid", dob.get("id"));
		duplicateProperties.put("entrabillname", dataModel.getValue("entrabillname"));
		// Read from the page cache at click time, so a bill picked after opening is what the copy
		// and the application lookup use.
		String entraBillId = this.getPageCache().get("entrabillid");
		duplicateProperties.put("entrabillid", this.getPageCache().get("entrabillid"));
		duplicateProperties.put("entrabill", this.getPageCache().get("entrabill"));
		String appId = WfUtils.getApplicationIdByBillId(entraBillId);
		duplicateProperties.put("applicationid", appId);		
		Object category = dataModel.getValue(CATEGORY);
		// Category is sent only when one is chosen; otherwise the map has no category key.
		if(category instanceof DynamicObject) {
			duplicateProperties.put(CATEGORY, ((DynamicObject) category).get("id"));
		}
		// Example: a ticked issubprocess gives "sub"; unticked or null gives "main".
		String primarySubProcessResult = "main";
		if(Boolean.TRUE.equals(dataModel.getValue(ISSUBPROCESS))) {
			primarySubProcessResult = "sub";
		}
		duplicateProperties.put(PRIMARYSUBPROCESS, primarySubProcessResult);
		try {
			String type = (String) this.getView().getFormShowParameter().getCustomParam("processType");
			RepositoryService service = this.getRepositoryService();
			duplicateProperties.put("processType", type);
			// modelId now holds the id returned for the new copy, which is what the designer
			// opens.
			modelId = service.dulicateAndSaveModel(modelId, duplicateProperties);
			
			if(ModelType.BizFlow.name().equals(type)) {
				DesignerModelUtil.openBizFlowDesigner(modelId, getView());
			}else {
				String newBillId = this.getPageCache().get("entrabillid");
				String originalBillId = this.getPageCache().get(ORIGINALBILLID);
				Map<String, Object> customParams = new HashMap<>(2);
	            // Example: original bill A and current bill B, so the audit designer receives
	            // isCrossBillduplicate=true; for the same bill it receives an empty parameter map.
	            if (!StringUtils.equals(newBillId, originalBillId)) {
	                customParams.put("isCrossBillduplicate", "true");
	            }
				DesignerModelUtil.openAuditFlowDesigner(modelId, getView(),true, customParams);
			}
			this.getView().close();
		} catch (Exception e) {
			logger.error("流程模型复制失败", e);
			this.getView().showErrorNotification(ResManager.loadKDString("复制流程失败。","WorkflowModelWizardDuplicatePlugin_1","bos-wf-formplugin",new Object[0]));		
		}
	}

}
