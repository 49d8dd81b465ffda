/*
 * Bill plugin for a wf_deadletterjob record. After binding, it copies several stored values into
 * display fields, showing "-" for ids that are null or zero. It then clears the changed flag so
 * these copies do not count as edits. After an exceptiondownload operation that reports success,
 * it writes the record's download data to a temporary text file, registers download permission and
 * starts the download.
 */
package kd.bos.workflow.monitor.plugin;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.message.utils.DownloadUtil;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.util.DeadLetterJobUtil;

/**
 * 异常流程插件类
 */
public class WorkflowDeadLetterJobPlugin extends AbstractWorkflowPlugin {

    private static final String TOOLBAR = "toolbarap";
    private static final String BTNDOWNLOAD = "downloadbar";
    private static final String DEADLETTERJOB = "wf_deadletterjob";

    @Override
    public void registerListener(EventObject e) {
        // Registers item-click listening for the toolbarap toolbar.
        this.addItemClickListeners(new String[] { TOOLBAR });
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 异常类型绑定一个文本类型的值做展示
        this.getModel().setValue("errortypedisplay",this.getModel().getValue("errortype"));
        // 处理器类型展示
        this.getModel().setValue("handlertype_show",this.getModel().getValue("jobhandlertype"));
        // 异常ID绑定到文本字段
        this.getModel().setValue("errid",this.getModel().getValue("id"));

        // 0显示为-
        String proInstanceIdShowStr = "-";
        String executionIdShowStr = "-";
        String procedefIdShow = "-";
        // Each id is compared by its string form, so a numeric 0 and the text "0" both display as
        // "-". For example, processinstanceid 0 shows "-", while 123 shows "123".
        Object processinstanceId = this.getModel().getValue("processinstanceid");
        if (processinstanceId != null && !StringUtils.equals(processinstanceId.toString(), "0")) {
            proInstanceIdShowStr = processinstanceId.toString();
        }
        Object executionId = this.getModel().getValue("executionid");
        if (executionId != null && !StringUtils.equals(executionId.toString(), "0")) {
            executionIdShowStr = executionId.toString();
        }
        Object processDefinitionId = this.getModel().getValue("processdefinitionid");
        if (processDefinitionId != null && !StringUtils.equals(processDefinitionId.toString(), "0")) {
            procedefIdShow = processDefinitionId.toString();
        }
        // The three display fields are written only after all three values have been decided.
        this.getModel().setValue("proinstanceidshow",proInstanceIdShowStr);
        this.getModel().setValue("executionidshow",executionIdShowStr);
        this.getModel().setValue("procedefidshow",procedefIdShow);

        // setValue后需手动关闭修改状态
        getModel().setDataChanged(false);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The download runs only for exceptiondownload, and only when an operation result exists
        // and reports success.
        if (StringUtils.equals("exceptiondownload", args.getOperateKey())
                && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            this.downloadDeadLetterJob();
        }
    }

    /**
     * 下载异常流程文件
     */
    private void downloadDeadLetterJob() {
        // An id that is not a Long falls back to 0L before the download data is fetched.
        long deadletterId = this.getView().getModel().getValue("id") instanceof Long
                ? (Long) this.getView().getModel().getValue("id") : 0L;
        List<Tuple<String, String>> downloadData = DeadLetterJobUtil.getDownloadData(deadletterId);
        // Empty download data means no file is written and nothing is downloaded.
        if (ObjectUtils.isEmpty(downloadData)) {
            return;
        }
        DownloadUtil downloadUtil = new DownloadUtil();
        // Unlike the event log download, a single call takes both the title and the rows and
        // returns the file URL.
        String url = downloadUtil.flushTempTxtFile(ResManager.loadKDString("异常流程信息",
                "WorkflowDeadLetterJobListPlugin_26", "bos-wf-formplugin", new Object[] {}),downloadData);
        // Permission is registered under wf_deadletterjob and the form's service app id before the
        // client fetches the URL.
        downloadUtil.addDownloadPermission(DEADLETTERJOB, url, this.getView().getFormShowParameter().getServiceAppId());
        this.getView().download(url);
    }
}
