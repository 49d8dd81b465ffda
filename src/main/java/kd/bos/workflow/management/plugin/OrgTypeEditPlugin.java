/*
 * Edit form for one org type, whose entry rows each pick an organisation. Choosing an org fills
 * that row's org number. Saving first validates the number field. After data binding, the current
 * entries are cached as a JSON snapshot for the change log. After a successful save, addBaseLog
 * receives the same snapshot builder for the entries as they are then. The same builder makes the
 * "baritemap" toolbar item refuse to run when no row has an org.
 */
package kd.bos.workflow.management.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.BaseChangeLogsUtil;
import kd.bos.workflow.design.util.IBaseChangeLogCallBack;
import kd.bos.workflow.design.util.PluginUtil;

public class OrgTypeEditPlugin extends AbstractWorkflowPlugin {

	public static final String FORM_ID = "wf_orgtype";

	private static final String ORGID = "orgid";

	private static final String ORGNUMBER = "orgnumber";

	private static final String ORGTYPE = "orgtype";

	private static final String ENTRY_ENTITY = "entryentity";

	private static final String ORGUNIT = "orgunit";

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		IDataModel model = getModel();
		String propName = e.getProperty().getName();
		ChangeData[] changeSet = e.getChangeSet();
		// A missing or empty change set is ignored. Otherwise only its first entry is used, and
		// only orgid changes are acted on.
		if (null == changeSet || 0 == changeSet.length) {
			return;
		}
		ChangeData changeSet0 = changeSet[0];
		Object newValue = changeSet0.getNewValue();
		int rowIndex = changeSet0.getRowIndex();
		switch (propName) {
		case ORGID:
			setOrgInfos(model, newValue, rowIndex);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存前校验编码
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// Only Save operations validate the number; other operations pass unchecked.
		if (!(args.getSource() instanceof Save)) {
			return;
		}
		String number = (String) this.getModel().getValue("number");
		PluginUtil.validateNumber(number, this.getView(), args);
	}

	@Override
	public void registerListener(EventObject e) {
		// Registers the main toolbar's item clicks so that beforeItemClick runs.
		Toolbar tbmain = (Toolbar) this.getView().getControl("toolbarap");
		tbmain.addItemClickListener(this);
	}

	private void setOrgInfos(IDataModel model, Object newValue, int rowIndex) {
		// Only a DynamicObject value writes the org number into the same row. Clearing the org,
		// which gives a non-object value, leaves the old number in place.
		if (DynamicObject.class.isInstance(newValue)) {
			DynamicObject orgObj = (DynamicObject) newValue;
			Object orgNumber = null;
			if (null != orgObj) {
				orgNumber = orgObj.get("number");
			}
			model.setValue(ORGNUMBER, orgNumber, rowIndex);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		if ((args.getSource() instanceof Save) && args.getOperationResult().isSuccess()) {
			// The first id among the successful primary keys names the saved record in the log.
			String baseFormId = args.getOperationResult().getSuccessPkIds().get(0).toString();
			BaseChangeLogsUtil.addBaseLog(getView(), ORGTYPE, FORM_ID, baseFormId, new IBaseChangeLogCallBack() {
				@Override
				public JSONArray getModelArray() {
					return OrgTypeEditPlugin.this.getViewModelArray();
				}
			});
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// The cache holds the entries as bound, before any edit.
		BaseChangeLogsUtil.putBaseModelCache(getView(), ORGTYPE, new IBaseChangeLogCallBack() {
			@Override
			public JSONArray getModelArray() {
				return OrgTypeEditPlugin.this.getViewModelArray();
			}
		});
	}

	/**
	 * Builds one JSON object per row with an org: its name when present, its id as a string, and
	 * the row's includesubordinate value as "state". Rows without an org are skipped, so 3 rows
	 * with one empty org give 2 elements.
	 */
	private JSONArray getViewModelArray() {
		JSONArray arr = new JSONArray();
		for (int i = 0; i < getModel().getEntryRowCount(ENTRY_ENTITY); i++) {
			JSONObject org = new JSONObject();
			EntryGrid entryentity = (EntryGrid) this.getView().getControl(ENTRY_ENTITY);
			DynamicObject orgEntry = (DynamicObject) entryentity.getModel().getValue(ORGID, i);
			if (null == orgEntry) {
				continue;
			}
			ILocaleString name = (ILocaleString) orgEntry.getLocaleString("name");
			if (name != null) {
				org.put("org", name);
			}
			org.put("id", String.valueOf(orgEntry.getPkValue()));
			org.put("state", this.getView().getControl(ENTRY_ENTITY).getModel().getValue("includesubordinate", i));
			arr.add(org);
		}
		return arr;
	}

	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		String itemKey = evt.getItemKey();
		// Only the "baritemap" item is checked, and the key is compared ignoring case.
		if (!"baritemap".equalsIgnoreCase(itemKey)) {
			return;
		}
		JSONArray array = getViewModelArray();
		// Rows with blank orgs do not count, so a grid that holds only such rows is also
		// cancelled.
		if (null == array || array.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("所属组织不能为空。",
					"OrgTypeEditPlugin_0", "bos-wf-formplugin",
					new Object[0]));
			evt.setCancel(true);
		}
	}
}
