/*
 * Bill plugin for a single event log entry. After loading, it reformats the logdata_tag text
 * through ParamsBuildUtil for display. After a logdownload operation that reports success, it
 * writes the entry's basic info and log data into a temporary text file, registers download
 * permission for it and starts the download.
 */
package kd.bos.workflow.monitor.plugin;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.utils.DownloadUtil;
import kd.bos.workflow.util.EventLogEntryUtil;
import kd.bos.workflow.util.ParamsBuildUtil;

public class EventLogEntryPlugin extends AbstractBillPlugIn {
    private static final String TOOLBARAP = "toolbarap";
    private static final String BTNDOWNLOAD = "downloadbar";
    private static final String EVENTLOGENTRYES = "wf_eventlogentryes";
    private static final Log logger = LogFactory.getLog(EventLogEntryPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(new String[] {TOOLBARAP});
    }

    public void afterLoadData(EventObject e) {
        // 反序列化扩展信息，格式化显示
        try {
            // The value is used only when it is a String; anything else, including null, becomes
            // "" and skips formatting.
            String logData = this.getModel().getValue("logdata_tag") instanceof String
                ? String.valueOf(this.getModel().getValue("logdata_tag")) : "";
            if (StringUtils.isNotEmpty(logData)) {
                // Only non-empty text is converted, and the converted text replaces the field
                // value.
                String jsonStr = ParamsBuildUtil.jsonToStrForEventLogEntry(logData);
                getModel().setValue("logdata_tag", jsonStr);
            }
        } catch (Exception ex) {
            // A failed conversion is logged and the stored text is kept as it is, so opening the
            // form does not fail.
            logger.error(ex);
        }
        // setValue后需手动关闭修改状态
        getModel().setDataChanged(false);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The download runs only for the logdownload key, and only when an operation result exists
        // and reports success.
        if (StringUtils.equals("logdownload", args.getOperateKey())
            && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            this.downloadEventLogEntry();
        }
    }

    /**
     * 下载流转日志文件
     */
    private void downloadEventLogEntry() {
        // An id that is not a Long, such as a new or empty model, falls back to 0L.
        long eventLogEntryId = this.getView().getModel().getValue("id") instanceof Long
            ? (Long)this.getView().getModel().getValue("id") : 0L;
        List<Tuple<String, String>> basicInfoData = EventLogEntryUtil.getBasicInfoData(eventLogEntryId);
        List<Tuple<String, String>> logData = EventLogEntryUtil.getLogData(eventLogEntryId);
        // Both lists must be non-empty; if either is empty, no file is written and nothing is
        // downloaded.
        if (ObjectUtils.isEmpty(basicInfoData) || ObjectUtils.isEmpty(logData)) {
            return;
        }
        DownloadUtil downloadUtil = new DownloadUtil();
        // Basic info is written first in the bracketed style, then the log data in the plain
        // style; only after both does flushTempTxtFile produce the named file and return its URL.
        downloadUtil.flushTempTxtFileWithBrackets(basicInfoData);
        downloadUtil.flushTempTxtFileWithoutBrackets(logData);
        String url = downloadUtil.flushTempTxtFile(ResManager.loadKDString("流转日志", "EventLogEntryListPlugin_12",
            "bos-wf-formplugin", new Object[] {}));
        // Download permission for the URL is registered under wf_eventlogentryes and the form's
        // service app id before the client is told to fetch it.
        downloadUtil.addDownloadPermission(EVENTLOGENTRYES, url, this.getView().getFormShowParameter().getServiceAppId());
        this.getView().download(url);
    }
}
