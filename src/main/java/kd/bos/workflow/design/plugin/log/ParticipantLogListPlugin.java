/*
 * Drives a form that lists the participant-parse log records for one document of a business
 * entity. The records are either preloaded from the form's show parameters when it opens or
 * searched for by the user. Both paths call getSchJobLogDataList, which queries the workflow
 * runtime service, fills the log entry grid, and returns a message only when nothing is found. For
 * base-data entities, a failed search is retried with a number/name key built by findBaseNumber.
 * Hyperlinks in the grid open either a modal form with a row's log text or the process
 * configuration of the row's process instance.
 */
package kd.bos.workflow.design.plugin.log;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity;
import kd.bos.workflow.engine.impl.util.DynamicObjectSafeGetter;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class ParticipantLogListPlugin extends AbstractWorkflowPlugin implements HyperLinkClickListener {

    private static final String BUTTON_SEARCH = "btnsearch";
    private static final String BUTTON_CLOSE = "btnclose";
    private static final String ENTITYNUMBER = "entitynumber";
    private static final String BILLNO = "billno";
    private static final String BUSINESSKEY = "businesskey";
    private static final String TABLE = "table";
    private static final String NUMBER = "number";
    private static final String NAME = "name";
    private static final String LOGMSG = "logmsg";
    private static final String PROCESSINSTANCEID = "processinstanceid";
    private static final String LOGENTITY = "logentity";
    private static final String PARSETYPE = "parsetype";

    @Override
    public void registerListener(EventObject e) {
        // Clicks on the grid's hyperlink cells go to hyperLinkClick, and clicks on the search and
        // close buttons go to click.
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl(LOGENTITY);
        entryGrid.addHyperClickListener(this);
        addClickListeners(BUTTON_SEARCH, BUTTON_CLOSE);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Starts from an empty grid, so that after preloading the grid shows only the rows queried
        // below.
        this.getModel().deleteEntryData(LOGENTITY);
        // Preloading runs only when no appid parameter is given; otherwise the form opens empty
        // and waits for a manual search.
        if (this.getView().getFormShowParameter().getCustomParam("appid") == null) {
            String entityNumber = (String) this.getView().getFormShowParameter()
                    .getCustomParam(ENTITYNUMBER);// 传给插件的参数 ，单据实体编码
            String billNo = (String) this.getView().getFormShowParameter().getCustomParam(BILLNO);// billno
            String businessKey = (String) this.getView().getFormShowParameter().getCustomParam(BUSINESSKEY);// 业务编码
            // Needs the entity number plus at least one of the bill number or business key; for
            // example, an entity number with only a business key passes.
            if (WfUtils.isEmpty(entityNumber) || (WfUtils.isEmpty(billNo) && WfUtils.isEmpty(businessKey))) {
                this.getView()
                        .showTipNotification(ResManager.loadKDString("单据实体或业务编码/单据ID不存在。",
                                "ParticipantLogListPlugin_7", "bos-wf-formplugin", new Object[0]));
                return;
            }
            // The bill number wins when both keys are given, and the chosen key is stored in the
            // billno field so that a later search reuses it.
            if (WfUtils.isEmpty(billNo)) {
                this.getModel().setValue(BILLNO, businessKey);
            } else {
                this.getModel().setValue(BILLNO, billNo);
            }
            this.getModel().setValue(ENTITYNUMBER, entityNumber);
            // Reads back the key just stored, so the query uses the same value the user sees in
            // the field.
            String re = getSchJobLogDataList(entityNumber, (String) this.getModel().getValue(BILLNO));// 查询并填充参与人解析记录
            if (re != null) {
                this.getView().showTipNotification(re);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control) evt.getSource();
        if (BUTTON_SEARCH.equals(ctrl.getKey())) {
            String billNoOrBusinessKey = (String) this.getModel().getValue(BILLNO);
            // The entity field holds a referenced record, not a string, and that record's number
            // property supplies the entity number.
            DynamicObject object = (DynamicObject) this.getModel().getValue(ENTITYNUMBER);
            // The both-missing case is checked first, so the user gets one combined tip instead of
            // only the entity tip.
            if (WfUtils.isEmpty(billNoOrBusinessKey) && object == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“单据”、“单据编号/业务ID”。",
                        "ParticipantLogListPlugin_1", "bos-wf-formplugin", new Object[0]));
                return;
            }
            if (object == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“单据”。",
                        "ParticipantLogListPlugin_4", "bos-wf-formplugin", new Object[0]));
                return;
            }
            if (WfUtils.isEmpty(billNoOrBusinessKey)) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“单据编号/业务ID”。",
                        "ParticipantLogListPlugin_5", "bos-wf-formplugin", new Object[0]));
                return;
            }
            String entityNumber = (String) object.get(NUMBER);

            // Clears earlier results before each search; an empty result adds no rows, so the grid
            // is still empty when the retry below runs.
            this.getModel().deleteEntryData(LOGENTITY);// 删除界面数据
            String re = getSchJobLogDataList(entityNumber, billNoOrBusinessKey);// 查询并填充参与人解析记录

            // 查不到数据时，基础资料按“编码/名称”再查一次
            if (re != null) {
                // Only base-data models get the retry: the input is treated as a record number,
                // and the log is queried again with that record's number/name key, so number A001
                // named Tom becomes A001/Tom. A blank key skips the retry and keeps the first
                // message.
                if ("BaseFormModel".equals(object.getString("modelType"))) {
                	String baseNumber = findBaseNumber(entityNumber, billNoOrBusinessKey);
                	if(StringUtils.isNotBlank(baseNumber)) {
                		re = getSchJobLogDataList(entityNumber, baseNumber);// 查询并填充参与人解析记录
                	}
                }
            }
            // A non-null result from the last query means no rows were found and is shown as a
            // tip; null means rows were filled.
            if (re != null) {
                this.getView().showTipNotification(re);
            }else {
            	this.getView().showSuccessNotification(ResManager.loadKDString("查询成功。", "ParticipantLogListPlugin_9",
	                    "bos-wf-formplugin", new Object[0]));
            }
        }
        if (BUTTON_CLOSE.equals(ctrl.getKey())) {
            this.getView().close();
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        int currentRowIndex = hyperLinkClickEvent.getRowIndex();
        DynamicObject entryRowEntity = (DynamicObject) this.getModel().getEntryRowEntity(LOGENTITY, currentRowIndex);
        String fieldName = hyperLinkClickEvent.getFieldName();
        // The log-text link passes the row's log id, and the name link, matched ignoring case,
        // passes the row's process instance id.
        if (LOGMSG.equals(fieldName)) {
            showMessageDetails(entryRowEntity.getLong("id"));
        } else if (NAME.equalsIgnoreCase(fieldName)) {
            showProcessConfiguration(entryRowEntity.getLong(PROCESSINSTANCEID));
        }

    }

    private void showMessageDetails(Long pk) {
        // Loads the full log text by its primary key; a blank result shows a tip to query again
        // and opens nothing.
        String logMsg = ParticipantLogDetailsPlugin.getLogMsg(pk);
        if (StringUtils.isBlank(logMsg)) {
            String msg = ResManager.loadKDString("数据不存在，请查询后重试。", "ParticipantLogDetailsPlugin_0", "bos-wf-formplugin",
                    new Object[0]);
            this.getView().showTipNotification(msg);
            return;
        }
        // The text reaches the modal details form as the logMsg custom parameter.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCaption(ResManager.loadKDString("处理人解析详情", "ParticipantLogListPlugin_2", "bos-wf-formplugin", new Object[0]));
        showParameter.setFormId("wf_parselogdateils");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("logMsg", logMsg);
        this.getView().showForm(showParameter);
    }

    private void showProcessConfiguration(Long processInstanceId) {
        ProcessInstancePluginUtil.showProcessConfiguration(getView(), processInstanceId);
    }

    private String getSchJobLogDataList(String entityNumber, String billNo) {
        // All three filters must hold. The third matches the given key against either billno or
        // businesskey, so one input value finds records stored under either field.
        QFilter[] filters = new QFilter[] { new QFilter(PARSETYPE, "=", "ParticipantParseLog"),
                new QFilter(ENTITYNUMBER, "=", entityNumber),
                new QFilter(BILLNO, "=", billNo).or(new QFilter(BUSINESSKEY, "=", billNo))};

        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        // Fetches only the first page, starting at offset 0 and sized by the entry grid's page
        // size, so records beyond one page are not listed.
        List<RuntimeParseLogEntity> dataList = wfService.getRuntimeService()
                .getParseLogListDataByEntityNumANdBillNo(0, this.getModel().getEntryPageSize(), filters, "orderBy");
        // Returns a localized "no parse process" message instead of throwing; callers treat any
        // non-null return as "nothing found".
        if (dataList.size() == 0) {
            return ResManager.loadKDString("当前单据无参与人解析过程。", "ParticipantLogListPlugin_6", "bos-wf-formplugin",
                    new Object[0]);
        }
        // Creates all rows in one batch first, so index i in the loop below addresses the row for
        // list element i.
        this.getModel().batchCreateNewEntryRow(LOGENTITY, dataList.size());
        for (int i = 0; i < dataList.size(); i++) {
            RuntimeParseLogEntity logEntity = dataList.get(i);
            this.getModel().setValue("id", logEntity.getId(), i);
            this.getModel().setValue("name", logEntity.getName(), i);
            this.getModel().setValue("activityid", logEntity.getActivityId(), i);
            this.getModel().setValue("activityname", logEntity.getActivityName(), i);
            this.getModel().setValue("parsetime", logEntity.getParseTime(), i);
            this.getModel().setValue(PROCESSINSTANCEID, logEntity.getProcessInstanceId(), i);
            // The log column holds a fixed link label, not the log text; the text is loaded on
            // click using the row id.
            this.getModel().setValue(LOGMSG, ResManager.loadKDString("详情", "ParticipantLogListPlugin_3", "bos-wf-formplugin",
                    new Object[0]), i);
        }
        return null;
    }
    
    /**
     * Looks up one record of the entity whose number equals the input and returns "number/name",
     * or an empty string when the lookup throws or finds nothing.
     */
    private String findBaseNumber(String entityNumber, String billNo) {
    	DynamicObject dynamicObject;
 		try{
 			dynamicObject = QueryServiceHelper.queryOne(entityNumber, "id,number,name", 
 					new QFilter[] {new QFilter("number", "=", billNo)});
		}catch (Throwable error) {
			logger.warn(error);
			return "";
		}
 		if(dynamicObject == null) {
 			return "";
 		}
 		
 		DynamicObjectSafeGetter dynamicObjectSafeGetter = new DynamicObjectSafeGetter(dynamicObject);
 		String number = dynamicObjectSafeGetter.getString("number");
 		String name = dynamicObjectSafeGetter.getString("name");
 		
 		return new StringBuilder().append(number).append("/").append(name).toString();
    }
    
}
