/*
 * Drives the list of mobile bill-summary configuration records (entity wf_mbillsummary_cfg). When
 * opened with processType AuditFlow it narrows the list to the mobileSummary scene and locks that
 * column; in every case it sorts newest-modified first. The preview button checks a permission,
 * needs exactly one enabled record, and then either opens the mobile preview form or hands
 * non-mobile scenes to WFBillSummaryUtil. Enable, delete and status-convert operations are first
 * gated by checkCanDoOperation, which checks the current user's jurisdiction over each record's
 * application. Enable is also validated as a batch, and after it succeeds the runtime metadata of
 * each enabled mobileSummary record is rebuilt through IWorkflowService.
 */
package kd.bos.workflow.management.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.StatusConvert;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.impl.util.BillSummaryType;

public class WfBillSummaryMobCfgList extends AbstractListPlugin {
	
	/**
	 * Used both as the boolean field read from a config record and as the operation type matched
	 * in beforeDoOperation and afterDoOperation.
	 */
	private static final String ENABLE = "enable";
	private static final String NUMBER = "number";
	private static final String SCENE = "scene";
	/**
	 * Entity number used for every record load in this class and for the permission check in
	 * preview.
	 */
	private static final String FORMID = "wf_mbillsummary_cfg";
	private static final String BTNPREVIEW = "btnpreview";
	private static final String BTNNEW = "tblnew";
	
	@Override
    public void setFilter(SetFilterEvent e) {
		// processType is a custom parameter set by whoever opens the list; only AuditFlow adds the
		// scene filter, and other values leave the filters untouched.
		String processType = (String)this.getView().getFormShowParameter().getCustomParam("processType");
		if(ProcessType.AuditFlow.name().equals(processType)) {
			List<QFilter> qFilters = e.getQFilters();
			qFilters.add(new QFilter("scene", "=", "mobileSummary"));
			e.setCustomQFilters(qFilters);
		}
    	
    	// Applied whatever the processType, so the most recently modified configurations appear
    	// first.
    	e.setOrderBy("modifytime desc");
    }
	
	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		String processType = (String) this.getView().getFormShowParameter().getCustomParam("processType");
		if (ProcessType.AuditFlow.name().equals(processType)) {
			// Under AuditFlow every row already has the mobileSummary scene, so ordering and
			// filtering on this column are turned off.
			IListColumn sceneColumn = args.getListColumn("scene");
			sceneColumn.setColumnOrderAndFilter(false);
		}
	}
	
	@Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        if (BTNPREVIEW.equals(key)) {
            this.preview();
            return;
        }
    }
	
	private void preview() {
        // The check uses the current user, the app id resolved from this view, this entity and a
        // fixed permission item; when it fails the method stops before reading the selection.
        boolean hasPermission = PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), this.getPermissionAppId(), FORMID, "47150e89000000ac");
        if (!hasPermission) {
            this.getView().showTipNotification(ResManager.loadKDString("\u60a8\u6ca1\u6709\u67e5\u8be2\u7684\u6743\u9650\u3002", "WorkflowTCDataPlugin_30", "bos-wf-formplugin", new Object[0]));
            return;
        }
        IListView ilistview = (IListView) getView();
    	ListSelectedRowCollection rows = ilistview.getSelectedRows();
    	
    	// Exactly one selected row is required; a null, empty or multi-row selection falls to the
    	// else branch and only shows a tip.
    	if (rows != null && rows.size() == 1) {
        	Long primaryKeyValue = (Long)rows.get(0).getPrimaryKeyValue();
        	DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(primaryKeyValue,
					FORMID);
        	
        	// A disabled configuration cannot be previewed, so the user gets a tip and nothing
        	// opens.
        	Boolean enable = dynamicObject.getBoolean(ENABLE);
    		if(!enable) {
				String msg = ResManager.loadKDString("请先启用后再预览。",
						"WfBillSummaryMobCfgList_2",
						"bos-wf-formplugin");
				getView().showTipNotification(msg);
				return;
			}
		
			String scene = dynamicObject.getString(SCENE);
			// Only the mobileSummary scene opens bos_mobilepreview here; any other scene value
			// goes to WFBillSummaryUtil.previewBizFlowBillSummary.
			if(BillSummaryType.mobileSummary.name().equals(scene)) {
				String number = dynamicObject.getString(NUMBER);
				
				Map<String, Object> para = new HashMap<>();
				para.put("formId", "bos_mobilepreview");
				FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
				showParameter.setCustomParam("modelType", "MobileBillFormModel");
				// The same summary number is passed under both "number" and "billsummarynumber".
				showParameter.setCustomParam("number", number);
				showParameter.setCustomParam("billsummarynumber", number);

				DynamicObject billtype = (DynamicObject)dynamicObject.get("billtype");
				// The bill type's number, not the referenced object, is what the preview receives
				// as "billtype".
				Object currentShowmodel = billtype.get("number");
				
				showParameter.setCustomParam("billtype", currentShowmodel);
				showParameter.setClientParam("preview", "true"); 
				showParameter.setAppId(this.getView().getFormShowParameter().getAppId());
				showParameter.setCaption(ResManager.loadKDString("移动单据摘要预览", "WfBillSummaryMobCfgList_3", "bos-wf-formplugin"));
				
				showParameter.setCustomParam("hasright", Boolean.TRUE);
				showParameter.setCustomParam("isIgnoreLicense", Boolean.TRUE);
				showParameter.setCustomParam("scene", "wf_mbillsummary_cfg");

				// The entry rows of the configuration are handed over as configfields for the
				// preview to use.
				Object configfields = dynamicObject.get("entryentity");
				showParameter.setCustomParam("configfields", configfields);
				showParameter.setCustomParam("SOURCE", "WF");
				showParameter.setStatus(OperationStatus.VIEW);
				
				// The preview opens as a new tab in the parent's _submaintab_ container, and
				// sendFormAction then pushes the parent view's queued actions to the client
				// because the form was shown through the parent rather than through this list.
				showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
				showParameter.getOpenStyle().setTargetKey("_submaintab_");
				this.getView().getParentView().showForm(showParameter);
				
				this.getView().sendFormAction(this.getView().getParentView());
				this.getView().showForm(showParameter);
			}
			else {
				WFBillSummaryUtil.previewBizFlowBillSummary(dynamicObject, getView());
			}
        }
        else {
        	String msg = ResManager.loadKDString("请选择要执行的数据。", "WfBillSummaryMobCfgList_1", "bos-wf-formplugin");
			this.getView().showTipNotification(msg);
        }
    }
	
	/**
	 * Toggles the preview button from the current selection: no rows enables it, one row loads
	 * that record and enables it only for the mobileSummary scene, and two or more rows disable
	 * it.
	 */
	public void listRowClick(ListRowClickEvent evt) {
		IListView ilistview = (IListView) getView();
		ListSelectedRowCollection rows = ilistview.getSelectedRows();
		
		int size = rows.size();
		
		if(size == 0) {
			this.getView().setEnable(Boolean.TRUE, BTNPREVIEW);
		}
		else if(size == 1) {
			Long primaryKeyValue = (Long)rows.get(0).getPrimaryKeyValue();
        	DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(primaryKeyValue,
					FORMID);
        	String scene = dynamicObject.getString(SCENE);
        	if(BillSummaryType.mobileSummary.name().equals(scene)) {
        		this.getView().setEnable(Boolean.TRUE, BTNPREVIEW);
        	}
        	else {
        		this.getView().setEnable(Boolean.FALSE, BTNPREVIEW);
        	}
		}
		else if(rows.size() >= 2) {
			this.getView().setEnable(Boolean.FALSE, BTNPREVIEW);
		}
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		AbstractOperate formOperate = (AbstractOperate)args.getSource();
		// The enable operation first runs the jurisdiction check, then validates every selected
		// record together; a non-blank message from checkBillSummary is shown and cancels the
		// operation.
		if (ENABLE.equals(formOperate.getType())) {
			if (!checkCanDoOperation()) {
				args.setCancel(true);
			}
			ListSelectedRowCollection listSelectedData = args.getListSelectedData();
			Long[] pkIds = new Long[listSelectedData.size()];
			for(int i=0; i< listSelectedData.size(); i++){
				ListSelectedRow listSelectedRow = listSelectedData.get(i);
				// The primary key is parsed from the selected row's string form.
				pkIds[i] = Long.valueOf(listSelectedRow.toString());
			}
			
			Map<Object, DynamicObject> billSummaryConfigObjects = BusinessDataServiceHelper.loadFromCache(pkIds, FORMID);
			String result = WFBillSummaryUtil.checkBillSummary(billSummaryConfigObjects.values());
			
			if(StringUtils.isNotBlank(result)) {
				this.getView().showMessage(result);
				args.setCancel(true);
			}
			// Returning here keeps enable out of the Delete/StatusConvert branch below.
			return;
		}
		// Delete and status-convert operations get only the jurisdiction check, with no
		// bill-summary validation.
		if (args.getSource() instanceof Delete || args.getSource() instanceof StatusConvert) {
			if (!checkCanDoOperation()) {
				args.setCancel(true);
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		AbstractOperate formOperate = (AbstractOperate)args.getSource();
		// Runs only when the enable succeeded, and uses the success id list so that rows which
		// failed are not rebuilt.
		if (ENABLE.equals(formOperate.getType()) && args.getOperationResult().isSuccess()) {
			List<Object> idList = args.getOperationResult().getSuccessPkIds();
			Long[] pkIds = new Long[idList.size()];
			for(int i=0; i< idList.size(); i++){
				pkIds[i] = Long.valueOf(idList.get(i).toString());
			}
			
			Map<Object, DynamicObject> billSummaryConfigObjects = BusinessDataServiceHelper.loadFromCache(pkIds, FORMID);
			IWorkflowService wfService = ServiceFactory.getService(IWorkflowService.class);
			
			// Only mobileSummary configurations have runtime metadata to rebuild; records with
			// other scenes are skipped.
			for (DynamicObject mobileConfig : billSummaryConfigObjects.values()) {
				if (BillSummaryType.mobileSummary.name().equals(mobileConfig.getString(SCENE))) {
					wfService.rebuildBillSummaryConfigRuntimeMeta(mobileConfig);
				}
			}
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// Hides the tblclose toolbar item on this list.
		PluginUtil.setControlInvisible(this.getView(), "tblclose");
	}
	
	private String getPermissionAppId() {
        return ProcessInstancePluginUtil.getPermissionAppId(this.getView());
    }
	
	/**
	 * Returns true when the current user has no jurisdictional apps or nothing is selected.
	 * Otherwise it loads the selected records and collects the numbers of those whose bill type's
	 * bizappid is outside the user's apps; records without a bill type or bizappid are skipped.
	 * For example, with apps {A}, record N1 in app A and record N2 in app B, "N2" is reported and
	 * false is returned.
	 */
	private boolean checkCanDoOperation() {
		Set<String> apps = AdminLevelControlManager.get().getJurisdictionalAppOfCurrentUser();
		if (apps.isEmpty()) {
			return true;
		}
		IListView ilistview = (IListView) this.getView();
		ListSelectedRowCollection selectedRows = ilistview.getSelectedRows();
		if (selectedRows.isEmpty()) {
			return true;
		}
		List<Long> ids = new ArrayList<>(selectedRows.size());
		selectedRows.forEach(selectedRow -> {
			ids.add((Long) selectedRow.getPrimaryKeyValue());
		});
		Map<Object, DynamicObject> sumMobs = BusinessDataServiceHelper.loadFromCache(ids.toArray(new Long[0]),
				FORMID);
		// Offending record numbers are joined with commas into a single error message.
		StringJoiner numbers = new StringJoiner(",");
		sumMobs.forEach((id, sumMob) -> {
			DynamicObject bill = sumMob.getDynamicObject("billtype");
			if (bill == null || bill.get("bizappid") == null) {
				return;
			}
			if (!apps.contains(bill.getDynamicObject("bizappid").getString("id"))) {
				numbers.add(sumMob.getString("number"));
			}
		});
		if (numbers.length() > 0) {
			this.getView().showErrorNotification(String.format(
					ResManager.loadKDString("您没有编码“%s”的单据所属应用的管辖权限。", "WfBillSummaryMobCfgList_4",
							"bos-wf-formplugin", new Object[0]),
					numbers));
			return false;
		}
		return true;
	}
}
