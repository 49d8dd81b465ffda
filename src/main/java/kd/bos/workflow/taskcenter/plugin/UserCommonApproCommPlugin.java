/*
 * Lets the current user maintain their saved common approval comments for one decision type, which
 * is passed in as the auditType show parameter. On creation it fills the entry grid from
 * wf_usapprovalcomm records in seqnum order and can append a blank row. Row clicks, adds and
 * deletes call changeButton, which greys and enables the set-top toolbar item and two neighbouring
 * items according to the selected row's position. The OK button calls confirm, which replaces all
 * of the user's stored records for that type with the grid rows and returns the first row's name
 * to the parent.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.WfUtils;

public class UserCommonApproCommPlugin extends AbstractFormPlugin implements RowClickEventListener {

	private static final String ENTRYENTITY="entryentity";
	private static final String BTNOK = "btnok";
	private static final String ADVCONTOOLBARAP = "advcontoolbarap";
	private static final String SETTOP  = "settop";

	@Override
	public void afterCreateNewData(EventObject e){
		long currUserId = RequestContext.get().getCurrUserId();
		String auditType = (String) getView().getFormShowParameter().getCustomParam("auditType");
		QFilter createId = new QFilter("createid", "=", currUserId);
		QFilter decisiontype = new QFilter("decisiontype", "=", auditType);
		QFilter[] qFilters = new QFilter[] { createId, decisiontype };
		ORM orm = ORM.create();
		orm.hint().setLoadMultiLang(true);
		// The ORM hint asks for multilingual loading, so each name keeps its locale variants when
		// copied into the grid; rows come back sorted by seqnum.
		DynamicObjectCollection query = orm.query("wf_usapprovalcomm", "id,name", qFilters,"seqnum");
		if (query != null && query.size() > 0) {
			int size = query.size();
			IDataModel model =getModel();
			// Exactly size rows are created up front, so grid row i receives query record i and
			// the saved order is kept.
			model.batchCreateNewEntryRow(ENTRYENTITY,size);
			model.beginInit();
			DynamicObject info = null;
			for (int i=0;i<size;i++){
				info = query.get(i);
				model.setValue("name",info.get("name"),i);
				model.setValue("decisiontype",auditType,i);
			}
			model.endInit();
		}
		// addNew is cast straight to boolean, so when present it must be a Boolean; when true a
		// blank row is added after the loaded ones.
		Object addNew = getView().getFormShowParameter().getCustomParam("addNew");
		if (addNew!=null) {
			boolean flag = (boolean)addNew;
			if (flag) {
				IDataModel model =getModel();
				int row=model.createNewEntryRow(ENTRYENTITY);
				model.setValue("decisiontype",auditType,row);
			}
		}
		getView().updateView();
	}

	@Override
	public void registerListener(EventObject e) {
		addClickListeners(new String[] { BTNOK });
		addItemClickListeners(new String[] { ADVCONTOOLBARAP });
		EntryGrid entryGrid = (EntryGrid) this.getView().getControl(ENTRYENTITY);
		entryGrid.addRowClickListener(this);
	}

	/**
	 * Only the first selected row decides the toolbar state; with no selection all three items are
	 * shown in theme colour and enabled.
	 */
	public void entryRowClick(RowClickEvent evt) {
		AbstractGrid grid = (AbstractGrid) evt.getSource();
		int[] selectedRows =grid.getEntryState().getSelectedRows();
		DynamicObjectCollection entity  = getModel().getEntryEntity(ENTRYENTITY);
		// lastRow is -1 when the grid is empty, which no selected index can equal.
		int lastRow  = entity.size()-1;
		Map<String, Object>  themeColorMap = new HashMap<String, Object>(2);
		themeColorMap.put("fc", "themeColor");
		if(selectedRows==null||selectedRows.length==0){
			this.getView().updateControlMetadata(SETTOP,themeColorMap);
			this.getView().updateControlMetadata("advconbaritemap2",themeColorMap);
			this.getView().updateControlMetadata("advconbaritemap3",themeColorMap);
			this.getView().setEnable(true,SETTOP,"advconbaritemap3","advconbaritemap2");
			return;
		}
		changeButton(selectedRows[0],lastRow);
	}

	/**
	 * Sets colour and enabled state together for each item. With index 0, set-top and
	 * advconbaritemap2 are greyed and disabled and advconbaritemap3 is enabled, unless lastRow is
	 * also 0, in which case all three are disabled. With index 2 and lastRow 2, only
	 * advconbaritemap3 is disabled. Any middle row enables all three.
	 */
	private void changeButton(int index,int lastRow){
		Map<String, Object>  greyMap = new HashMap<String, Object>(2);
		greyMap.put("fc", "#d9d9d9");
		Map<String, Object>  themeColorMap = new HashMap<String, Object>(2);
		themeColorMap.put("fc", "themeColor");
		if(index==0){
			this.getView().updateControlMetadata("advconbaritemap3",themeColorMap);
			this.getView().setEnable(true,"advconbaritemap3");
			this.getView().updateControlMetadata(SETTOP,greyMap);
			this.getView().updateControlMetadata("advconbaritemap2",greyMap);
			this.getView().setEnable(false,SETTOP,"advconbaritemap2");
			if(lastRow==0){
				this.getView().updateControlMetadata("advconbaritemap3",greyMap);
				this.getView().setEnable(false,"advconbaritemap3");
			}
		}else if(index==lastRow){
			this.getView().updateControlMetadata(SETTOP,themeColorMap);
			this.getView().updateControlMetadata("advconbaritemap2",themeColorMap);
			this.getView().setEnable(true,SETTOP,"advconbaritemap2");
			this.getView().updateControlMetadata("advconbaritemap3",greyMap);
			this.getView().setEnable(false,"advconbaritemap3");
		}else{
			this.getView().updateControlMetadata(SETTOP,themeColorMap);
			this.getView().updateControlMetadata("advconbaritemap2",themeColorMap);
			this.getView().updateControlMetadata("advconbaritemap3",themeColorMap);
			this.getView().setEnable(true,SETTOP,"advconbaritemap3","advconbaritemap2");
		}
	}
	public void itemClick(ItemClickEvent evt) {
		String itemKey = evt.getItemKey();
		if (SETTOP.equals(itemKey)) {
			EntryGrid entryGrid = (EntryGrid) this.getControl(ENTRYENTITY);
			int[] selectRows = entryGrid.getSelectRows();
			// The row is moved only when exactly one row is selected and it is not already first,
			// so clicking set-top on row 0 or on a multi-selection does nothing.
			if (selectRows != null && selectRows.length == 1 && selectRows[0] != 0) {
				this.getModel().setEntryRowTop(ENTRYENTITY, selectRows);
			}
		}
	}

	public void click(EventObject evt) {
		String key= ((Control) evt.getSource()).getKey();
		if(BTNOK.equals(key)){
			confirm();
		}
	}
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// Caps the grid at 20 rows: with 20 rows present, the next NewEntry is cancelled and a tip
		// is shown.
		if (args.getSource() instanceof NewEntry) {
			DynamicObjectCollection entity  = getModel().getEntryEntity(ENTRYENTITY);
			if (entity.size()>=20) {
				getView().showTipNotification(ResManager.loadKDString("最多允许自定义20条常用审批意见，如需新增，请删除不需要的审批意见。", "UsercommonapprocommPlugin_2", "bos-wf-formplugin", new Object[0]));
				args.setCancel(true);
			}
		}
	}
	/**
	 * Re-evaluates the toolbar against the post-delete row count, using the same logic as
	 * entryRowClick.
	 */
	public void afterDeleteRow(AfterDeleteRowEventArgs e){
		String name = e.getEntryProp().getName();
		if(ENTRYENTITY.equals(name)){
			EntryGrid entryGrid = (EntryGrid) this.getControl(ENTRYENTITY);
			int[] selectRows = entryGrid.getSelectRows();
			DynamicObjectCollection entity  = getModel().getEntryEntity(ENTRYENTITY);
			int lastRow  = entity.size()-1;
			Map<String, Object>  themeColorMap = new HashMap<String, Object>(2);
			themeColorMap.put("fc", "themeColor");
			if(selectRows==null||selectRows.length==0){
				this.getView().updateControlMetadata(SETTOP,themeColorMap);
				this.getView().updateControlMetadata("advconbaritemap2",themeColorMap);
				this.getView().updateControlMetadata("advconbaritemap3",themeColorMap);
				this.getView().setEnable(true,SETTOP,"advconbaritemap3","advconbaritemap2");
				return;
			}
			changeButton(selectRows[0],lastRow);
		}
	}
	public void afterAddRow(AfterAddRowEventArgs e) {
		String name = e.getEntryProp().getName();
		if (ENTRYENTITY.equals(name)) {
			String auditType = (String) getView().getFormShowParameter().getCustomParam("auditType");
			// Only the first added row gets decisiontype, so a batch add fills in just that row.
			RowDataEntity data = e.getRowDataEntities()[0];
			data.getDataEntity().set("decisiontype",auditType);
			getView().updateView(ENTRYENTITY);
			int rowIndex = data.getRowIndex();
			// Passes the new row as both index and last row, treating it as the end of the grid:
			// at row 3 set-top and advconbaritemap2 are enabled and advconbaritemap3 is disabled;
			// at row 0 all three are disabled.
			changeButton(rowIndex,rowIndex);
		}
	}
	public void afterSetEntryTop(AfterMoveEntryEventArgs e){
		EntryGrid entryGrid = (EntryGrid) this.getControl(ENTRYENTITY);
		// Selects row 0 after a set-top move, so the moved row stays selected in its new place.
		entryGrid.selectRows(0,true);
	}

	private void confirm(){
		DynamicObjectCollection entity  = getModel().getEntryEntity(ENTRYENTITY);
		String auditType = (String) getView().getFormShowParameter().getCustomParam("auditType");
		long currUserId = RequestContext.get().getCurrUserId();
		//检查是否有空审批意见
		if (entity!=null&&entity.size()>0) {
			// Every row is checked before anything is deleted; one empty name stops the save and
			// leaves the stored records untouched.
			for (int i=0;i<entity.size();i++){
				ILocaleString name = entity.get(i).getLocaleString("name");
				if (WfUtils.isEmpty(name)) {
					getView().showTipNotification(ResManager.loadKDString("请填写审批意见", "UsercommonapprocommPlugin_1", "bos-wf-formplugin", new Object[0]));
					return;
				}
			}
		}
		QFilter createId = new QFilter("createid", "=", currUserId);
		QFilter decisiontype = new QFilter("decisiontype", "=", auditType);
		QFilter[] qFilters = new QFilter[] { createId, decisiontype };
		// All of the user's stored records for this decision type are deleted first and then
		// rebuilt from the grid, so rows removed in the grid disappear from storage.
		DeleteServiceHelper.delete("wf_usapprovalcomm",qFilters);
		if (entity!=null&&entity.size()>0) {
			DynamicObject [] arrayDynamicObject = new DynamicObject[entity.size()];
			for (int i=0;i<entity.size();i++){
				DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("wf_usapprovalcomm");
				relation.set("createid",currUserId);
				relation.set("name",entity.get(i).get("name"));
				relation.set("decisiontype",auditType);
				// seqnum takes the grid's seq value, so the next afterCreateNewData load shows the
				// rows in their on-screen order.
				relation.set("seqnum",entity.get(i).get("seq"));
				arrayDynamicObject[i]=relation;
			}
			SaveServiceHelper.save(arrayDynamicObject);
			// Only the first row's name is sent back to the parent; an empty grid clears storage
			// and closes without returning data.
			ILocaleString name = entity.get(0).getLocaleString("name");
			this.getView().returnDataToParent(name);
			this.getView().close();
		}else{
			this.getView().close();
		}
	}

}
