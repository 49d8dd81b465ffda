/*
 * Maintains the table of common audit comments for a workflow node, using JSON cell properties
 * held by the base class. When the form opens, the stored comment ids are re-queried from
 * wf_commonauditcommenttree, and the current names and numbers are shown in place of the stored
 * ones. The node's decision options fill the decision combo, and the first default row with no
 * decision is swapped into row 0. A button opens a modal list of further comments, and the
 * selection rebuilds the table and writes it back to the cell. Decision edits are checked against
 * each comment's decision type, and a mismatch is reverted.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfUtils;

public class WorkflowCommonAuditCommentPlugin extends AbstractWorkflowConfigurePlugin {

    private static final String AUDITCOMMENTWHENMATCH = "auditcommentwhenmatch";
    private static final String FLEXPANEL_AUDITCOMMENTS = "fp_auditcomments";
    public static final String AUDITCOMMENTS = "auditcomments";
    private static final String AUDITCOMMENTS_ID = "auditcomments_id";
    private static final String AUDITCOMMENTS_NUMBER = "auditcomments_number";
    private static final String AUDITCOMMENTS_CONTENT = "auditcomments_content";
    public static final String AUDITCOMMENTS_DECISION = "auditcomments_decision";
    private static final String AUDITCOMMENTS_ISDEFAULT = "auditcomments_defaudit";
    private static final String AUDITCOMMENTS_BASEDATAID = "auditcomments_basedataid";
    private static final String BTN_AUDITCOMMENTS_CFG = "btn_auditcomments_cfg";
    private static final String DEFAUDIT = "defaudit";
    /**
     * Maps a comment id to its current id, number and name row. It is rebuilt by
     * getNewestCommonAuditComment and read by getEntryFieldValue, so it stays empty until
     * afterCreateNewData has run.
     */
    private Map<Long, DynamicObject> commonAuditCommentMap = new HashMap<>();

    @Override
    public void initialize() {
        super.initialize();
        addHandleProperties("auditComments", "auditCommentWhenMatch");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTN_AUDITCOMMENTS_CFG);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        JSONObject properties = getCellProperties();
        this.getNewestCommonAuditComment(properties);
        super.afterCreateNewData(e);
        changeAuditCommentsSequence(properties);
        initAuditComments(properties);
    }

    /**
     * Collects the basedataid of every stored comment into a set, queries the tree for those ids
     * and replaces the map with the result. Any exception is only logged, which leaves the
     * previous map in place and the stored values shown unchanged.
     */
    private void getNewestCommonAuditComment(JSONObject properties){
        try{
            JSONObject auditCommentModel = (JSONObject) properties.get("auditCommentModel");
            if(auditCommentModel == null){
                return;
            }
            JSONArray auditComments = (JSONArray) auditCommentModel.get("auditComments");
            if(auditComments == null ||auditComments.size() <= 0){
                return;
            }
            Set<Long> idSet = new HashSet<>(auditComments.size());
            for(int i = 0;i < auditComments.size();++i){
                JSONObject auditComment = (JSONObject) auditComments.get(i);
                idSet.add(auditComment.getLong("basedataid"));
            }
            // For example, stored comments with basedataid 11, 12 and 11 give the set {11, 12}, so
            // each id is queried only once.
            QFilter filter = new QFilter("id","in",idSet);
            DynamicObjectCollection commonAuditComments = QueryServiceHelper.query("wf_commonauditcommenttree"
                    ,"id,number,name",
                    new QFilter[]{filter});
            commonAuditCommentMap = new HashMap<>();
            for(DynamicObject commonAuditComment : commonAuditComments){
                commonAuditCommentMap.put(commonAuditComment.getLong("id"),commonAuditComment);
            }
        }catch(Exception e){
            logger.error("getNewestCommonAuditComment" + WfUtils.getExceptionStacktrace(e));
        }
    }

    /**
     * Looks for the first stored comment flagged defaudit whose decision is empty. It clears that
     * flag in the JSON and swaps entry row i with row 0, decisions included. Only the first match
     * is handled because of the break, and if the match is at index 0 the row is swapped with
     * itself.
     */
    private void changeAuditCommentsSequence(JSONObject properties) {
        JSONObject auditCommentModel = (JSONObject)properties.get("auditCommentModel");
        if (auditCommentModel == null) {
            return;
        }
        JSONArray auditComments = (JSONArray)auditCommentModel.get("auditComments");
        if (auditComments == null || auditComments.size() <= 0) {
            return;
        }

        for(int i = 0; i < auditComments.size(); ++i) {
            JSONObject auditComment = (JSONObject)auditComments.get(i);
            // 查询节点属性，若存在默认审批意见，则需要替换默认审批意见，否则不做处理
            if (auditComment.getBooleanValue("defaudit") && WfUtils.isEmpty((String)auditComment.get("decision"))) {
                // The flag is cleared before setEntryField copies it, so the row moved to index 0
                // is no longer marked as default.
                auditComment.put("defaudit", Boolean.FALSE);
            }else {
                continue;
            }
            // 将审批意见与默认审批标记互换
            Object firstDecision = this.getModel().getValue(AUDITCOMMENTS_DECISION, 0);
            setEntryField(auditComment, 0);
            this.getModel().setValue(AUDITCOMMENTS_DECISION, this.getModel().getValue(AUDITCOMMENTS_DECISION, i), 0);
            // Reads comment 0 from the JSON rather than from the model. The model rows change
            // during the swap, but the JSON does not. For example, with i = 2, row 0 gets comment
            // 2 and row 2's decision, and row 2 gets comment 0 and row 0's old decision.
            setEntryField((JSONObject)auditComments.get(0), i);
            this.getModel().setValue(AUDITCOMMENTS_DECISION, firstDecision, i);
            break;
        }
    }

    /**
     * Copies five JSON keys into the matching entry fields of the given row. It is used by the
     * swap so that both rows are written the same way.
     */
    private void setEntryField(JSONObject auditComment,int rowIndex){
        this.getModel().setValue(AUDITCOMMENTS_NUMBER, auditComment.get("number"), rowIndex);
        this.getModel().setValue(AUDITCOMMENTS_CONTENT, auditComment.get("content"), rowIndex);
        this.getModel().setValue(AUDITCOMMENTS_ISDEFAULT, auditComment.get("defaudit"), rowIndex);
        this.getModel().setValue(AUDITCOMMENTS_BASEDATAID, auditComment.get("basedataid"), rowIndex);
        this.getModel().setValue(AUDITCOMMENTS_ID, auditComment.get("id"), rowIndex);
    }

    /**
     * The decision combo is filled first, and that also caches the type set. Only a Boolean TRUE
     * property turns the flag on, so null or any other value hides the panel.
     */
    private void initAuditComments(JSONObject properties) {
        this.initDecisionitems(properties);
        Object auditCommentWhenMatch = this.getProperty(AUDITCOMMENTWHENMATCH);
        Boolean isAuditComments = Boolean.TRUE.equals(auditCommentWhenMatch);
        this.getModel().setValue(AUDITCOMMENTWHENMATCH, isAuditComments);
        this.getView().setVisible(isAuditComments, new String[]{FLEXPANEL_AUDITCOMMENTS});
    }

    @Override
    protected Object getEntryFieldValue(EntryGrid grid, JSONObject obj, String ctrlKey) {
        Object value = super.getEntryFieldValue(grid, obj, ctrlKey);
        if (AUDITCOMMENTS_DECISION.equals(ctrlKey) && (value == null || WfUtils.isEmpty(value.toString()))) {
            JSONObject properties = this.getCellProperties();
            JSONArray decisionOptions = (JSONArray)properties.get("decisionOptions");
            if (decisionOptions == null) {
                // With no decision options on the node, the decision cell becomes an empty string
                // rather than null.
                return "";
            }
            StringBuilder valueSB = new StringBuilder();
            Iterator<Object> decisionOptionIterator = decisionOptions.iterator();
            while(decisionOptionIterator.hasNext()) {
                Object decisionOptionObject = decisionOptionIterator.next();
                JSONObject decisionOption = (JSONObject)decisionOptionObject;
                String auditType = (String)decisionOption.get("auditType");
                if (!"approve".equals(auditType)) {
                    continue;
                }
                String number = (String)decisionOption.get("number");
                valueSB.append(number).append(',');
            }
            String newString = "";
            if (valueSB.length() > 0) {
                // Drops the trailing comma left by the loop.
                newString = valueSB.toString().substring(0, valueSB.length() - 1);
            }
            return newString;
        }else{
            try{
                if(AUDITCOMMENTS_CONTENT.equals(ctrlKey)){
                    if(commonAuditCommentMap == null || obj == null || commonAuditCommentMap.get(obj.getLong("basedataid")) == null){
                        return value;
                    }
                    return commonAuditCommentMap.get(obj.getLong("basedataid")).get("name");
                }else if(AUDITCOMMENTS_NUMBER.equals(ctrlKey)){
                    if(commonAuditCommentMap == null || obj == null || commonAuditCommentMap.get(obj.getLong("basedataid")) == null){
                        return value;
                    }
                    return commonAuditCommentMap.get(obj.getLong("basedataid")).get("number");
                }
                return value;
            }catch (Exception e){
                logger.error("setNewestCommonAuditCommentError:{}",WfUtils.getExceptionStacktrace(e));
                return value;
            }
        }
    }

    /**
     * Builds the combo items as name to number from the decision options. A repeated name keeps
     * only the last number. The distinct auditType values are also cached as JSON under "typeSet".
     * With no options, neither the cache nor the combo is set, and showAuditComments then refuses
     * to open.
     */
    private void initDecisionitems(JSONObject properties) {
        JSONArray decisionOptions = (JSONArray)properties.get("decisionOptions");
        Map<String, Object> items = new HashMap<>();
        Set<String> typeSet = new HashSet<>();
        ComboEdit operation = (ComboEdit)this.getControl(AUDITCOMMENTS_DECISION);
        if (decisionOptions != null && !decisionOptions.isEmpty()) {
            Iterator<Object> decisionOptionIterator = decisionOptions.iterator();
            while(decisionOptionIterator.hasNext()) {
                Object decisionOptionObject = decisionOptionIterator.next();
                JSONObject decisionOption = (JSONObject)decisionOptionObject;
                Object number = decisionOption.get("number");
                String name = (String)decisionOption.get("name");
                typeSet.add(decisionOption.getString("auditType"));
                items.put(name, number);
            }
            this.getPageCache().put("typeSet", SerializationUtils.toJsonString(typeSet));
            PluginUtil.setComboForControl(items, operation);
        } else {
            this.log.debug("NodeTemplate,There is't entityId");
        }
    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control)evt.getSource();
        String key = ctrl.getKey();
        if (BTN_AUDITCOMMENTS_CFG.equals(key)) {
            this.showAuditComments();
        }
    }

    /**
     * Collects the ids of the comments already in the table so the picker can exclude them. Rows
     * that have no basedataid are resolved by their number through the cache. The list is filtered
     * to enabled comments whose decisiontype is one of the cached audit types and is opened as a
     * modal. Its callback key, the content field name, sends the selection to closedCallBack.
     */
    private void showAuditComments() {
        ListShowParameter showParameter = ShowFormHelper.createShowListForm("wf_commonauditcommenttree", true, 2);
        List<String> numbers = new ArrayList<>();
        List<Long> basedataIds = new ArrayList<>();
        int entryRowCount = this.getModel().getEntryRowCount(AUDITCOMMENTS);

        for(int i = 0; i < entryRowCount; ++i) {
            Long basedataId = (Long)this.getModel().getValue(AUDITCOMMENTS_BASEDATAID, i);
            // A basedataid of 0 counts as missing, so that row is matched by its number instead.
            if (basedataId != null && basedataId != 0L) {
                basedataIds.add(basedataId);
            } else {
                String number = (String)this.getModel().getValue(AUDITCOMMENTS_NUMBER, i);
                if (StringUtils.isNotBlank(number)) {
                    numbers.add(number);
                }
            }
        }
        if(numbers.size() > 0){
            Map<Object, DynamicObject> auditCommentMap = BusinessDataServiceHelper.loadFromCache("wf_commonauditcommenttree",
                    "id",
                    new QFilter[]{new QFilter("number","in",numbers.toArray())});
            if(auditCommentMap != null){
                for(Object key : auditCommentMap.keySet()){
                    // The keys of the loaded map are the primary keys, which are taken here as
                    // Long ids.
                    basedataIds.add((Long) key);
                }
            }
        }
        ListFilterParameter filter = new ListFilterParameter();
        List<QFilter> filterList = new ArrayList<>(2);
        QFilter flt1 = new QFilter("enable","=","1");
        filterList.add(flt1);
        QFilter flt2 = new QFilter("id","not in",basedataIds);
        filterList.add(flt2);
        String typeSet = this.getPageCache().get("typeSet");
        // Without a cached type set, no type filter can be built, so a tip is shown for 3000 ms
        // and no list opens.
        if(WfUtils.isEmpty(typeSet)){
            this.getView().showTipNotification(ResManager.loadKDString("暂时不支持修改常用审批意见。","WorkflowCommonAuditCommentPlugin_3","bos-wf-formplugin"), 3000);
            return;
        }
        Set<String> types = SerializationUtils.fromJsonString(typeSet, Set.class);
        QFilter flt3 = new QFilter("decisiontype","in",types);
        filterList.add(flt3);
        filter.setQFilters(filterList);
        showParameter.setListFilterParameter(filter);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack closeCallBack = new CloseCallBack(this, AUDITCOMMENTS_CONTENT);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }


    @Override
    protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        // Toggling the match flag shows or hides the panel and is still passed to the base class.
        // A decision change goes only through verifyNewValueUsable and is not passed to the base
        // class here.
        switch (propName) {
            case AUDITCOMMENTWHENMATCH:
                this.getView().setVisible((Boolean)newValue, new String[]{FLEXPANEL_AUDITCOMMENTS});
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                break;
            case AUDITCOMMENTS_DECISION:
                this.verifyNewValueUsable(propName, newValue, oldValue, rowIndex);
                break;
            default:
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
        }
    }

    /**
     * An empty value is reverted to the old one, with a tip on the parent view. Otherwise, each
     * decision option whose number appears in the comma-split value must have the same auditType
     * as the row's comment decisiontype, or the value is reverted. For example, the value "A1,R1"
     * on an approve comment fails when R1 is a reject option. The check is skipped for an option
     * with no auditType or a row whose comment is not found.
     */
    private void verifyNewValueUsable(String propName, Object newValue, Object oldValue, int rowIndex) {
        if (newValue == null || "".equals(newValue)) {
            this.getModel().setValue(propName, oldValue, rowIndex);
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("“决策项”不能为空。","WorkflowCommonAuditCommentPlugin_2","bos-wf-formplugin"));
            // Sends the parent view's actions so the tip shown there is delivered.
            this.getView().sendFormAction(this.getView().getParentView());
            return;
        }
        Long basedataId = (Long) this.getModel().getValue(AUDITCOMMENTS_BASEDATAID,rowIndex);
        DynamicObject auditComment = QueryServiceHelper.queryOne("wf_commonauditcommenttree","decisiontype",new QFilter[]{new QFilter("id","=",basedataId)});
        JSONObject properties = getCellProperties();
        JSONArray decisionOptions = (JSONArray)properties.get("decisionOptions");
        for(int i = 0;i < decisionOptions.size();++i){
            JSONObject decisionOption = (JSONObject)decisionOptions.get(i);
            String number = (String)decisionOption.get("number");
            String newValueStr = (String)newValue;
            String[] newValueArray = newValueStr.split(",");
            for(int j = 0;j < newValueArray.length;++j){
                if(number.equals(newValueArray[j])){
                    String auditType = (String)decisionOption.get("auditType");
                    if(auditType != null && auditComment != null && !auditType.equals(auditComment.get("decisiontype"))){
                        this.getModel().setValue(propName, oldValue, rowIndex);
                        this.getView().getParentView().showTipNotification(ResManager.loadKDString("您选择的决策项与审批意见的决策类型不匹配，请重新选择。","WorkflowCommonAuditCommentPlugin_1","bos-wf-formplugin"));
                        this.getView().sendFormAction(this.getView().getParentView());
                        return;
                    }else{
                        // Once a number has matched, the remaining parts of the value are not
                        // compared against this option.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        if (returnData == null) {
            return;
        }
        if (AUDITCOMMENTS_CONTENT.equals(actionId)) {
            this.setCloseDataForCommentsContent(returnData);
        }
    }

    /**
     * Rebuilds the table from the picker's selection. An empty selection deletes all rows.
     * Otherwise the decisiontype of each selected comment is queried and matched to the node
     * option with that auditType. That option's number becomes the row's decision, and comments
     * with no matching option or number are skipped.
     */
    private void setCloseDataForCommentsContent(Object returnData) {
        List<ListSelectedRow> datas = (ListSelectedRowCollection)returnData;

        if (datas == null) {
            return;
        }

        if (datas.isEmpty()) {
            this.getModel().deleteEntryData(AUDITCOMMENTS);
            return;
        }

        // Lets the query results, which may come back in any order, find the selected list row
        // that holds their name and number.
        HashMap<Object, ListSelectedRow> rowMap = new HashMap<>(datas.size());
        for (ListSelectedRow row : datas) {
            rowMap.put(row.getPrimaryKeyValue(), row);
        }


         List<Long> ids = datas.stream()
                .map(selectedRow -> {
                    return (Long) selectedRow.getPrimaryKeyValue();
                }).collect(Collectors.toList());

         QFilter qFilter = new QFilter("id", "in", ids);
         DynamicObjectCollection auditComments = QueryServiceHelper.query("wf_commonauditcommenttree", "id,decisiontype", qFilter.toArray());
         JSONObject properties = getCellProperties();
        JSONArray decisionOptions = (JSONArray) properties.get("decisionOptions");
        HashMap<String, JSONObject> auditTypeMap = new HashMap<>();

        // Keyed by auditType, so when several options share a type, the last one listed supplies
        // the decision number.
        for (Object item : decisionOptions) {
            if (item instanceof JSONObject) {
                JSONObject jItem = (JSONObject) item;
                auditTypeMap.put(jItem.getString("auditType"), jItem);
            }
        }

        ORM orm = ORM.create();
        // One new id is made per queried comment. diffIds[i] follows the query index, so the id of
        // a skipped comment goes unused.
        long[] diffIds = orm.genLongIds("wf_billdyninfomodel", auditComments.size());
        // The rows are added in one batch between beginInit and endInit.
        this.getModel().beginInit();
        TableValueSetter setter = new TableValueSetter();
        setter.addField(AUDITCOMMENTS_DECISION);
        setter.addField(AUDITCOMMENTS_CONTENT);
        setter.addField(AUDITCOMMENTS_NUMBER);
        setter.addField(AUDITCOMMENTS_BASEDATAID);
        setter.addField(AUDITCOMMENTS_ID);

        AbstractFormDataModel model;
         for (int i = 0; i < auditComments.size(); i++) {
             DynamicObject data = auditComments.get(i);
             ListSelectedRow row = rowMap.get(data.get("id"));
             String decision = data.getString("decisiontype");
             JSONObject jsonObject = auditTypeMap.get(decision);
             if(jsonObject != null ) {
                 String number = jsonObject.getString("number");
                 if(number != null){
                     setter.addRow(number, row.getName(), row.getNumber(), row.getPrimaryKeyValue(), diffIds[i]);
                 }
             }
         }

         model = (AbstractFormDataModel) this.getModel();
         model.batchCreateNewEntryRow(AUDITCOMMENTS, setter);
         model.endInit();
            this.getView().updateView(AUDITCOMMENTS);
            // After the view refresh, the new grid content is written back into the cell's
            // auditcomments property.
            this.setProperty(AUDITCOMMENTS, this.getEntryGridValue((EntryGrid) this.getControl(AUDITCOMMENTS)));
    }

}
