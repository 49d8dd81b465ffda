/*
 * Lets the user edit a workflow role's filter dimensions: a grid of base-data entity rows, each
 * labelled "dimensionN", plus an org-field switch. afterCreateNewData rebuilds the grid from the
 * JSON "dimensions" custom parameter, resolves entity numbers to ids, and, unless copying, locks
 * rows and the org field that the role's participant models already use. The add and remove
 * toolbar items keep the grid to four rows, and afterDeleteRow renumbers the labels. The F7 picker
 * hides entities already chosen, and OK returns the settings to the parent as JSON.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.lang.Lang;
import kd.bos.message.config.WorkflowNetworkConfigProperties;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfRoleDimensionUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.calculator.RoleDimension;
import kd.bos.workflow.engine.impl.persistence.entity.basedata.BaseDataRefRecordEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntity;

/**
 *
 * 配置维度
 *
 */
public class WorkflowRoleDimensionPlugin extends AbstractWorkflowPlugin implements BeforeF7SelectListener {


    /**
     * Entry field keys of this form; ISORGFIELDENABLE and WFDIMENSIONSLIST are also the key names
     * of the JSON map read on load and returned on OK.
     */
    private static final String BASEDATAFIELD = "basedatafield",
            ENTRYENTITY = "entryentity",
            INDEX = "index",
            ORGFIELD = "orgfield",
            WFDIMENSIONSLIST = "dimensions",
            ISORGFIELDENABLE = "isOrgFieldEnable";

    /**
     * Read once when the class loads, then opened by the help button.
     */
    private static final String HELPURL = WorkflowNetworkConfigProperties.getRoleDimensionUrl();

    @Override
    public void initialize(){
        super.initialize();
        // Clicks on these keys are handled in click, and toolbar item clicks in itemClick.
        this.addClickListeners(new String[]{"btncancel", "btnok","preview","help"});
        this.addItemClickListeners(new String[]{"advcontoolbarap", "operationcolumnap"});
    }

    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        // Makes beforeF7Select run whenever the user opens the picker for a row's entity field.
        BasedataEdit formmetaBasedata = (BasedataEdit) this.getControl("basedatafield");
        formmetaBasedata.addBeforeF7SelectListener(this);
    }

    /**
     * 新建时的处理
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Shows exactly one of the two panels, chosen by the request language.
        if (Lang.zh_CN == RequestContext.get().getLang()) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap31"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap3"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap3"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap31"});
        }
        FormShowParameter  fsp = this.getView().getFormShowParameter();
		String dimensions = (String) fsp.getCustomParam(WFDIMENSIONSLIST);
		Boolean isCopy = false;
		String copyParam = (String)fsp.getCustomParam("iscopy");
		// Stays false unless "iscopy" is non-empty, and Boolean.valueOf only gives true for "true"
		// in any letter case.
		isCopy = WfUtils.isEmpty(copyParam) ? isCopy : Boolean.valueOf(copyParam);
		Boolean isUsed = false;
        // Cast to Long below, so any value other than a Long or null throws ClassCastException.
        Object roleId  = this.getView().getFormShowParameter().getCustomParam("roleid");

        List<BaseDataRefRecordEntity> entities = this.getManagementService().getBaseDataRefEntities("workflowRole", (Long) roleId);
        Set<String> usedDimensionList = new HashSet<>(4);

		// The role counts as used only when it has base-data reference records, and only then are
		// the participant models queried.
		if(WfUtils.isNotEmptyForCollection(entities)){
		    isUsed = true;
        	usedDimensionList = getUsedDimensionSet((Long) roleId);
		}

		//已使用业务组织维度的角色不允许修改组织字段
		if(!isCopy&&isUsed&&usedDimensionList.contains("tmp_wf_role_business")){
			this.getView().setEnable(false,new String[]{ORGFIELD});
		}

		// With no dimensions parameter the grid keeps its defaults, but the org-field lock above
		// still applies.
		if (WfUtils.isEmpty(dimensions)){
			return;
		}

		Map<String,Object> dimensionInfos =
								WfRoleDimensionUtil.getDimensionInfos(dimensions);

		// The org field defaults to true when the parsed map has no isOrgFieldEnable entry.
		this.getModel().setValue(ORGFIELD, (Boolean) Optional.ofNullable(dimensionInfos.get(ISORGFIELDENABLE)).orElseGet(() -> Boolean.TRUE));
		List<RoleDimension> rdList = new ArrayList<>(1);
		if(WfUtils.isNotEmptyForMap(dimensionInfos)){
			rdList = (List<RoleDimension>) dimensionInfos.get(WFDIMENSIONSLIST);
		}
		if(!rdList.isEmpty()){
			// Rows are created first so that row i matches element i of rdList in the loop below.
			this.getModel().batchCreateNewEntryRow(ENTRYENTITY,rdList.size());
		}
		int i = 0;
		List<String> list = new ArrayList<>(rdList.size());
		DynamicObjectCollection objList;
		for(RoleDimension rd :rdList){
			list.add(rd.getEntityNumber());
		}

        // A single query maps every entity number to its id; numbers with no match are reported
        // after the loop.
        objList = QueryServiceHelper
                .query(
						"bos_entityobject", "number,id",
						new QFilter[]{new QFilter("number", "in", list)});



		// If none of the numbers exist, the created rows stay blank and no error is shown.
		if(!objList.isEmpty()){
			Map<String, Object> objMap = new HashMap<>(objList.size());
			for (DynamicObject obj : objList) {
				objMap.put(obj.getString("number"),obj.get("id"));
			}
			StringBuilder delNumber = new StringBuilder();
			String entityNumber;
			for(RoleDimension rd : rdList){
				entityNumber = rd.getEntityNumber();
				// An unknown number gets null here, so the row keeps its index label but has an
				// empty entity; i still advances to keep rows aligned.
				this.getModel().setValue(BASEDATAFIELD,objMap.get(entityNumber),i);
				this.getModel().setValue(INDEX,rd.getIndex(),i);
				if(objMap.containsKey(entityNumber)) {
					if(!isCopy&&isUsed&&usedDimensionList.contains(rd.getEntityNumber())){
						// A dimension in use is locked: its field is disabled and candelete is
						// cleared, so removeDimension refuses to delete it.
						this.getView().setEnable(false, i, new String[]{BASEDATAFIELD});
						this.getModel().setValue("candelete", false, i);
					}

				}else {
					delNumber = delNumber.append(entityNumber).append("、");
				}
				i++;
			}
			if(delNumber.length() != 0) {
                // Missing numbers are joined with "、" and the trailing separator is cut off, so
                // "a、b、" is shown as "a、b".
                this.getView().showErrorNotification(
						String.format(ResManager.loadKDString("number为“%s”的元数据不存在，请调整维度设置。",
								"WorkflowRoleDimensionPlugin_6", "bos-wf-formplugin", new Object[0]), delNumber.substring(0, delNumber.length() - 1)));
            }
		}

	}

	//获取已使用的维度
	private Set<String> getUsedDimensionSet(Long roleId){
		// Scans every participant model of the role and collects the keys of its dimension-field
		// JSON object. It also adds the marker tmp_wf_role_business when the model has a
		// business-org field. afterCreateNewData compares these against entity numbers and uses
		// the marker to lock the org field.
		Set<String> usedDimensionSet = new HashSet<>(4);
		List<ParticipantModelEntity> participantModels = this.getRepositoryService().findEntitiesByFilters("wf_participantmodel",new QFilter[]{new QFilter("roleid", "=",roleId)});
		for(ParticipantModelEntity model:participantModels){
			String field = model.getDimensionField();
			if(WfUtils.isNotEmpty(field)){
				Map<String,String> infoMap = SerializationUtils.fromJsonString(field,Map.class);
				usedDimensionSet.addAll(infoMap.keySet());
			}
			if(WfUtils.isNotEmpty(model.getBusinessOrgField())){
				usedDimensionSet.add("tmp_wf_role_business");
			}

		}
		return usedDimensionSet;

	}

	@Override
    public void itemClick(ItemClickEvent evt){
        // Only "add" and "remove" are handled; other items are ignored.
        switch(evt.getItemKey()){
            case "add":
            	addDimension();
                break;
            case "remove":
                removeDimension();
                break;
            default:
        }
    }

    /**
     * 删除已经选中的维度
     */
    private void removeDimension(){
        EntryGrid grid = (EntryGrid) this.getControl(ENTRYENTITY);
        int[] selectRows =grid.getEntryState().getSelectedRows();
        if (selectRows.length > 0) {
        	boolean canDelete = true;
        	for (int index : selectRows) {
        		// One locked row blocks everything: if rows 0 and 2 are selected and row 2 has
        		// candelete false, neither row is deleted.
        		canDelete = canDelete && (Boolean)getModel().getValue("candelete", index);
        	}
        	// Every selected row's candelete flag must be set before the whole selection is
        	// deleted.
        	if(canDelete) {
        		this.getModel().deleteEntryRows(ENTRYENTITY, selectRows);
        	}else {
        		this.getView().showTipNotification(ResManager.loadKDString("已使用角色，不允许删除原有维度。",
						"WorkflowRoleDimensionPlugin_3", "bos-wf-formplugin", new Object[]{}));
        	}
        }else {
        	// With nothing selected, the standard "no row selected" tip is shown.
        	StandardTips.view(getView()).notSelectRow();
        }

    }
    /**
     * 增加维度
     */
    private void addDimension(){
        int  size = this.getModel().getEntryRowCount(ENTRYENTITY);
        if (size == 4){
        	this.getView().showTipNotification(ResManager.loadKDString("最多允许增加4个筛选维度。",
					"WorkflowRoleDimensionPlugin_2", "bos-wf-formplugin", new Object[]{}));
        }else{
            // The label follows the new row's position, so a third row becomes "dimension3".
            int index = this.getModel().createNewEntryRow(ENTRYENTITY);
            this.getModel().setValue(INDEX, "dimension" + (index +1),index);
        }
        
    }

	public void afterDeleteRow(AfterDeleteRowEventArgs e) {
		int  size = this.getModel().getEntryRowCount(ENTRYENTITY);
		// Labels are renumbered by position after each delete: removing dimension2 out of three
		// turns the old dimension3 into dimension2.
		for(int i =0;i <size;i++) {
			this.getModel().setValue(INDEX, "dimension" + (i +1),i);
		}
		
	}

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();
        if("btnok".equals(key)){
            Map<String, Object> dimensionInfo = new HashMap<>(2);

            // Cast straight from the model; the check below needs a non-null value, because
            // unboxing null throws.
            Boolean orgFieldEnable = (Boolean) getModel().getValue(ORGFIELD);
            dimensionInfo.put(ISORGFIELDENABLE, orgFieldEnable);

            int size = this.getModel().getEntryRowCount(ENTRYENTITY);
            List<RoleDimension> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                DynamicObject obj = (DynamicObject) this.getModel().getValue(BASEDATAFIELD, i);
                // Rows with no entity are skipped, so the returned labels can have gaps, for
                // example dimension1 and dimension3.
                if(!WfUtils.isNullObject(obj)) {
                    String index =(String) this.getModel().getValue(INDEX, i);
                    RoleDimension rd = new RoleDimension(obj.getString("number"),index);
                    list.add(rd);
                }
            }
            // Saving needs either the org field enabled or at least one dimension.
            if(!orgFieldEnable && list.size() < 1){
                this.getView().showTipNotification(ResManager.loadKDString("请至少设置一个维度。",
                        "WorkflowRoleDimensionPlugin_11", "bos-wf-formplugin", new Object[]{}));
                return;
            }

			// The list is stored as a JSON string inside the outer JSON object, so the parent gets
			// a nested, string-encoded array under "dimensions".
			dimensionInfo.put(WFDIMENSIONSLIST, SerializationUtils.toJsonString(list));

			this.getView().returnDataToParent(SerializationUtils.toJsonString(dimensionInfo));
            this.getView().close();
        }else if("preview".equals(key)){
			// The preview opens as a modal form with no custom parameters.
			FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("wf_roledimensionpreview");
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			this.getView().showForm(formShowParameter);
		}else if("help".equals(key)){
        	this.getView().openUrl(HELPURL);
		}
    }


	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		int rowCount = this.getModel().getEntryRowCount(ENTRYENTITY);
		Set<Object> removeId = new HashSet<>(4);
		for(int i = 0; i < rowCount ; i++){
			DynamicObject basedatafield = (DynamicObject) this.getModel().getValue("basedatafield",i);
			if(!WfUtils.isNullObject(basedatafield)) {
				removeId.add(basedatafield.get("id"));
			}
		}
		List<QFilter> qFilter = new ArrayList<>(1);
		// Every entity already chosen in any row is excluded, including the current value of the
		// row being edited, so no entity can appear twice.
		qFilter.add(new QFilter("id","not in",removeId));
		beforeF7SelectEvent.setCustomQFilters(qFilter);
		FormShowParameter param = beforeF7SelectEvent.getFormShowParameter();
		param.setCaption(ResManager.loadKDString("维度", "WorkflowRoleDimensionPlugin_5", "bos-wf-formplugin", new Object[]{}));
	}

}
