/*
 * Form plugin that lists workflow addressing parse-log records for one business object in the
 * logentity grid, and opens a modal detail form for a row. Rows come from one of three sources: a
 * JSON list in the vo custom parameter, a lookup by the entitynumber and billno custom parameters
 * when the form opens, or the search button, which reads both fields back from the model. Each
 * source passes through buildList, which maps log entities to AddressProcedureVo, and forEach,
 * which clears and refills the grid. Clicking a row's msg link fetches that log's detail text
 * through ParticipantLogDetailsPlugin.getLogMsg.
 */
package kd.bos.workflow.design.plugin.log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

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
import kd.bos.workflow.design.plugin.record.AddressProcedureVo;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.impl.log.SceneType;
import kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity;
import kd.bos.workflow.engine.impl.util.DynamicObjectSafeGetter;

public class AddressProcedureLogListPlugin extends AbstractWorkflowPlugin implements HyperLinkClickListener {

    /**
     * Obtained once in the constructor and reused for every lookup this plugin makes.
     */
    private final RuntimeService runtimeService;

    public AddressProcedureLogListPlugin() {
        this.runtimeService = getRuntimeService();
    }

    public static final String LOGENTITY = "logentity";
    public static final String BUTTON_SEARCH = "btnsearch";
    public static final String BUTTON_CLOSE = "btnclose";
    public static final String NUMBER = "number";
    public static final String ENTITY_NUMBER = "entitynumber";
    public static final String BILL_NO_OR_BUSINESS_KEY = "billno";

    @Override
    public void registerListener(EventObject e) {
        // The grid's hyperlink clicks reach hyperLinkClick; the search and close buttons reach
        // click.
        EntryGrid entryGrid = this.getView().getControl(LOGENTITY);
        entryGrid.addHyperClickListener(this);
        this.addClickListeners(BUTTON_SEARCH, BUTTON_CLOSE);
    }


    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        int currentRowIndex = hyperLinkClickEvent.getRowIndex();
        DynamicObject entryRowEntity = getModel().getEntryRowEntity(LOGENTITY, currentRowIndex);
        String fieldName = hyperLinkClickEvent.getFieldName();
        // Only the msg column opens details, using the id value that forEach wrote into the same
        // row.
        if ("msg".equals(fieldName)) {
            this.showMessageDetails(entryRowEntity.getLong("id"));
        }

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String entityNumber, billnoOrBusinessKey;
        //BillNo or 业务主键
        entityNumber = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_NUMBER);
        billnoOrBusinessKey = (String) this.getView().getFormShowParameter().getCustomParam(BILL_NO_OR_BUSINESS_KEY);
        // A pre-built list in the vo parameter takes priority; when it yields rows, the database
        // lookup below is skipped and the two fields are filled for display only.
        List<AddressProcedureVo> vos = getVosFromParam();
        if (vos != null && !vos.isEmpty()) {
            this.forEach(vos);
            //赋值
            getModel().setValue(ENTITY_NUMBER, entityNumber);
            getModel().setValue(BILL_NO_OR_BUSINESS_KEY, billnoOrBusinessKey);
            return;
        }

        // Without both parameters the form opens with an empty grid and no tip.
        if (StringUtils.isBlank(entityNumber) || StringUtils.isBlank(billnoOrBusinessKey)) {
            return;
        }
        getModel().setValue(ENTITY_NUMBER, entityNumber);
        getModel().setValue(BILL_NO_OR_BUSINESS_KEY, billnoOrBusinessKey);
        // Both keys are trimmed before the query, so spaces around the parameters do not prevent a
        // match.
        List<RuntimeParseLogEntity> addressParseLog = this.runtimeService.findAddressParseLog(entityNumber.trim(), billnoOrBusinessKey.trim());
        List<AddressProcedureVo> list = buildList(addressParseLog);
        // A lookup with no results shows a tip and leaves the newly created grid empty.
        if (list == null || list.isEmpty()) {
            String tips = ResManager.loadKDString("当前单据未进行流程寻址。", "AddressProcedureLogListPlugin_2", "bos-wf-formplugin");
            getView().showTipNotification(tips);
            return;
        }
        this.forEach(list);
    }

    /**
     * Parses the vo parameter with Jackson into a list of row objects. A blank parameter or any
     * parse failure returns an empty list, with the failure logged at info level, so no exception
     * reaches afterCreateNewData.
     */
    private List<AddressProcedureVo> getVosFromParam() {
        String voStr = (String) getView().getFormShowParameter().getCustomParam("vo");
        if (StringUtils.isBlank(voStr)) {
            return new ArrayList<>();
        }

        ObjectMapper JSON = new ObjectMapper();
        try {
            return JSON.readValue(voStr, new TypeReference<List<AddressProcedureVo>>() {
            });
        } catch (Throwable e) {
            logger.info(String.valueOf(e));
            return new ArrayList<>();
        }
    }


    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control) evt.getSource();
        if (BUTTON_SEARCH.equals(ctrl.getKey())) {
            String billNo = (String) getModel().getValue(BILL_NO_OR_BUSINESS_KEY);
            // Here entitynumber holds a selected record, whose number property supplies the entity
            // key; afterCreateNewData writes a plain string into the same field.
            DynamicObject object = (DynamicObject) getModel().getValue(ENTITY_NUMBER);
            if (object == null || StringUtils.isBlank(billNo)) {
                String tips = ResManager.loadKDString("请选择单据，输入单据编号/业务ID后查询。", "AddressProcedureLogListPlugin_4", "bos-wf-formplugin");
                getView().showTipNotification(tips);
                // Clearing the grid on invalid input stops earlier search results from showing
                // beside the tip.
                forEach(new ArrayList<>(0));
                return;
            }
            String entityNumber = (String) object.get(NUMBER);

            List<RuntimeParseLogEntity> addressParseLog = this.runtimeService.findAddressParseLog(entityNumber.trim(), billNo.trim());

            //基础资料未查到时，按 编码/名称 重新查询寻址日志
            if (addressParseLog.isEmpty() && "BaseFormModel".equals(object.getString("modelType"))) {
                // Example: for a base-data entity whose record has number A01 and name Steel, a
                // search for A01 that finds no log is retried with the key A01/Steel.
                String baseNumber = this.findBaseNumber(entityNumber, billNo);
                if (StringUtils.isNotBlank(baseNumber)) {
                    addressParseLog = this.runtimeService.findAddressParseLog(entityNumber, baseNumber);
                }
            }

            // When both lookups find nothing, the grid is cleared and a tip shown, the same as for
            // invalid input.
            List<AddressProcedureVo> list = buildList(addressParseLog);
            if (list == null || list.isEmpty()) {
                String tips = ResManager.loadKDString("当前单据未进行流程寻址。", "AddressProcedureLogListPlugin_5", "bos-wf-formplugin");
                getView().showTipNotification(tips);
                forEach(new ArrayList<>(0));
                return;
            }
            forEach(list);
        }
        if (BUTTON_CLOSE.equals(ctrl.getKey())) {
            getView().close();
        }
    }


    /**
     * Queries one record of the given entity whose number equals billNo and returns its number and
     * name joined by a slash. A failed query (logged as a warning) or no match returns an empty
     * string, which the caller takes as no fallback.
     */
    public String findBaseNumber(String entityNumber, String billNo) {
        DynamicObject dynamicObject;
        try {
            QFilter[] qFilters = {new QFilter("number", "=", billNo)};
            dynamicObject = QueryServiceHelper.queryOne(entityNumber, "id,number,name", qFilters);
        } catch (Throwable error) {
            logger.warn(error);
            return "";
        }
        if (dynamicObject == null) {
            return "";
        }
        DynamicObjectSafeGetter dynamicObjectSafeGetter = new DynamicObjectSafeGetter(dynamicObject);
        String number = dynamicObjectSafeGetter.getString("number");
        String name = dynamicObjectSafeGetter.getString("name");
        return number + "/" + name;
    }

    /**
     * Replaces the whole logentity grid with one row per item and returns the number of rows
     * written. A null or empty list only clears the grid and returns 0, with no success message.
     * Rows are created in one batch first, so each setValue can address row i, and paging is reset
     * to the first page.
     */
    public int forEach(List<AddressProcedureVo> entityDataList) {
        this.getModel().deleteEntryData(LOGENTITY);
        if (entityDataList == null || entityDataList.isEmpty()) {
            return 0;
        }
        this.getModel().batchCreateNewEntryRow(LOGENTITY, entityDataList.size());
        String tips = ResManager.loadKDString("查询成功。", "AddressProcedureLogListPlugin_6", "bos-wf-formplugin");
        // The row count is passed to String.format in case the localized text contains a
        // placeholder.
        String format = String.format(tips, entityDataList.size());
        this.getView().showSuccessNotification(format);
        int i;
        for (i = 0; i < entityDataList.size(); i++) {
            AddressProcedureVo item = entityDataList.get(i);
            this.getModel().setValue("addresstime", item.getParseTime(), i);
            this.getModel().setValue("entered", getEnteredMsg(item), i);
            this.getModel().setValue("name", this.getName(item), i);
            // Every row gets the same link label in msg, which is the column hyperLinkClick
            // responds to.
            this.getModel().setValue("msg", ResManager.loadKDString("查看", "AddressProcedureLogListPlugin_1", "bos-wf-formplugin"), i);
            this.getModel().setValue("subprocess", getSubMsg(item), i);
            // hyperLinkClick reads this id back to load the row's detail text.
            this.getModel().setValue("id", item.getId(), i);
            this.getModel().setValue("bussinesskey", getBusinessKey(item), i);
        }
        EntryGrid entry = (EntryGrid) this.getControl("logentity");
        entry.setPageIndex(1);
        return i;
    }

    /**
     * Maps each parse-log entity to one row object, in query order; an empty log gives an empty
     * list, not null.
     */
    private List<AddressProcedureVo> buildList(List<RuntimeParseLogEntity> parseLog) {
        return parseLog.stream().map(AddressProcedureVo::fromEntity).collect(Collectors.toList());
    }


    /**
     * A business key of "0" is shown as an empty cell; any other value is shown unchanged.
     */
    public String getBusinessKey(AddressProcedureVo vo) {
        String bussinessKey = vo.getBussinessKey();
        if (bussinessKey.equals("0")) {
            return "";
        }
        return vo.getBussinessKey();
    }

    /**
     * Loads the detail text first and passes it to the modal form as the logMsg custom parameter;
     * when the text is blank, only a tip is shown and no form opens.
     */
    private void showMessageDetails(Long id) {
        String logMsg = ParticipantLogDetailsPlugin.getLogMsg(id);
        if (StringUtils.isBlank(logMsg)) {
            String msg = ResManager.loadKDString("数据不存在，请查询后重试。", "ParticipantLogDetailsPlugin_0", "bos-wf-formplugin");
            getView().showTipNotification(msg);
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wf_parselogdateils");
        String tips = ResManager.loadKDString("流程寻址详情", "AddressProcedureLogListPlugin_7", "bos-wf-formplugin");
        showParameter.setCaption(tips);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("logMsg", logMsg);
        getView().showForm(showParameter);
    }

    /**
     * Rows whose scene type is JUST_ADDRESS_PROCEDURE get a blank name; all others show the row
     * object's name.
     */
    private String getName(AddressProcedureVo vo) {
        if (SceneType.JUST_ADDRESS_PROCEDURE.getType().equals(vo.getSceneType())) {
            return "";
        }
        return vo.getName();
    }

    /**
     * A row counts as entered only when its process definition id is non-null and non-zero; for
     * example, both null and 0 give the second label.
     */
    private String getEnteredMsg(AddressProcedureVo vo) {
        if (vo.getProcessDefinitionId() != null && vo.getProcessDefinitionId() != 0L) {
            return ResManager.loadKDString("是", "AddressProcedureLogListPlugin_8", "bos-wf-formplugin");
        }
        return ResManager.loadKDString("否", "AddressProcedureLogListPlugin_9", "bos-wf-formplugin");
    }

    /**
     * Only rows flagged as subprocess get a label; all others stay blank.
     */
    private String getSubMsg(AddressProcedureVo vo) {
        if (vo.getSubprocess()) {
            return ResManager.loadKDString("子流程", "AddressProcedureLogListPlugin_10", "bos-wf-formplugin");

        }
        return "";
    }


}
