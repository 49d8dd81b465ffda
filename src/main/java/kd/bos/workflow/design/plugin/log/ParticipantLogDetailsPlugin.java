/*
 * Modal form plugin that shows one parse log's detail text in the logmsg rich text editor and
 * closes when the OK button is clicked. The text comes from the logMsg custom parameter when
 * present; otherwise it is loaded by the id parameter through the static getLogMsg, which the
 * address log list also calls.
 */
package kd.bos.workflow.design.plugin.log;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class ParticipantLogDetailsPlugin extends AbstractFormPlugin {

    private static final String BTNOK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(BTNOK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String logMsg;
        Object customParam = this.getView().getFormShowParameter().getCustomParam("logMsg");
        // A non-null logMsg is used even if it is empty; id is read only when logMsg is absent,
        // and it must then be a Long.
        if (customParam != null) {
            logMsg = customParam.toString();
        } else {
            Long id = (Long) this.getView().getFormShowParameter().getCustomParam("id");
            logMsg = getLogMsg(id);
        }
        RichTextEditor edit = (RichTextEditor) this.getView().getControl("logmsg");
        edit.setText(logMsg);
    }

    /**
     * 点击确定按钮关闭页面
     */
    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control) evt.getSource();
        if (BTNOK.equals(ctrl.getKey())) {
            this.getView().close();
        }
    }

    /**
     * Runs a parse-log query filtered on this id and returns the detail text of the first entry. A
     * null or empty result gives an empty string, which showMessageDetails treats as missing data.
     */
    public static String getLogMsg(Long id) {
        QFilter[] filters = new QFilter[1];
        filters[0] = new QFilter("id", "=", id);
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        List<RuntimeParseLogEntity> dataList = wfService.getRuntimeService().getParseLogListDataByEntityNumANdBillNo(0, 1, filters, "orderBy");
        if (dataList != null && !dataList.isEmpty()) {
            RuntimeParseLogEntity logEntity = dataList.get(0);
            String logMsg = logEntity.getLogMsgDetail();
            return logMsg;
        }
        return "";

    }
}
