/*
 * Drives a progress-bar page that imports uploaded workflow files, one uploaded URL per progress
 * event. On each event, onProgress reads a 1-based index from the page cache and finds the
 * import-file plugin and WorkflowProcessImportPlugin on the same view. It imports the file at that
 * index using the inconsistent-base-data choices and existing numbers held by that second plugin,
 * then either advances the index or finishes. The page cache keys "index", "processing" and
 * "isFinish" carry the state between events. importProcess starts the bar, and each round ends in
 * processedSuccessfully or processedFailed, which set the state field and labels and drop the
 * index.
 */
package kd.bos.workflow.design.migrate.plugin;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impexp.model.AbnormalBaseData;
import kd.bos.workflow.engine.impexp.model.BaseDataErrorType;
import kd.bos.workflow.engine.impexp.model.BaseDataInfo;
import kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData;
import kd.bos.workflow.engine.impexp.model.ImportFileInfo;
import kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData;
import kd.bos.workflow.engine.impexp.model.ProcBaseDataRefedDataInfo;

/**
 * 流程单据、方案、模板导入进度插件
 */
public class WorkflowProcessImportProgressPlugin extends AbstractWorkflowPlugin implements ProgresssListener {

    /**
     * 单对象字段
     */
    private static final String FIELD_STATE = "state";

    /**
     * 滚动条控件
     */
    private static final String PROGRESSBARAP = "progressbarap";

    /**
     * 比例控件key
     */
    private static final String LABEL_PROGRESS = "progress";
    /**
     * 成功后提示信息
     */
    private static final String LABEL_SUCCESSTIP = "successtip";
    /**
     * 失败后提示信息
     */
    private static final String LABEL_FAILTIP = "failtip";

    /**
     * 当前正在导入的流程索引
     */
    private static final String KEY_INDEX = "index";

    /**
     * 是否正在处理当前正在导入的流程
     */
    private static final String KEY_PROCESSING = "processing";

    /**
     * 进度条步骤状态-正在处理
     */
    private static final String STATE_PROCESSING = "processing";

    /**
     * 进度条步骤状态-成功
     */
    private static final String STATE_SUCCESS = "success";

    /**
     * 进度条步骤状态-失败
     */
    private static final String STATE_FAIL = "fail";

    /**
     * 缓存异常基础资料对象
     */
    private static final String KEY_ABNORMAL_BASEDATAS = "abnormalBaseDatas";

    /**
     * Registering this plugin as the bar's listener is what routes each progress event to
     * onProgress; without it the bar would move but nothing would be imported.
     */
    @Override
    public void initialize() {
        super.initialize();
        // 设置滚动条事件，进度条变动时触发
        ProgressBar progressBar = getProgressBar();
        progressBar.addProgressListener(this);
    }

    /**
     * 真正开始导入流程
     */
    protected void importProcess() {
        // 初始化进度条值
        ProgressBar progressBar = getProgressBar();
        // Pushes a percent of 1 to the client before starting, so the bar does not resume from
        // whatever value it last showed.
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.setFieldProperty(progressBar.getKey(), "percent", 1);
        progressBar.start();
    }

    /**
     * 从缓存中获取当前正在导入的流程的索引
     *
     * @return 索引
     */
    private int getProcessingIndex() {
        // An absent or empty entry means no file has been started in this round, and it is
        // reported as -1.
        String indexStr = getPageCache().get(KEY_INDEX);
        if (WfUtils.isEmpty(indexStr)) {
            return -1;
        } else {
            // The entry is only ever written by onProgress with String.valueOf, so it parses as an
            // int.
            return Integer.parseInt(indexStr);
        }
    }

    /**
     * 滚动条进度变化时触发
     */
    @Override
    public void onProgress(ProgressEvent evt) {
        // 如果当前正在导入流程，直接退出，防止多次触发
        IPageCache pageCache = getPageCache();
        ProgressBar progressBar = getProgressBar();
        String processing = pageCache.get(KEY_PROCESSING);
        String isFinish = pageCache.get("isFinish");
        // "isFinish" is set only after the last file has been imported, and this class never
        // removes it, so every later event on the same page returns at once.
        if ("true".equals(isFinish)) {
            // 如果前一轮次已完成，直接退出
            return;
        }
        // Guards against an event that arrives while an earlier one is still importing; the flag
        // is reset in the finally block on every path.
        if ("true".equals(processing)) {
            return;
        }
        try {
            // 设置为正在处理当前索引对应的流程
            pageCache.put(KEY_PROCESSING, "true");
            int index = getProcessingIndex();
            // The first event of a round starts at the first uploaded file and stores that index.
            if (index == -1) {
                index = 1;
                pageCache.put(KEY_INDEX, String.valueOf(index));
            }
            FormViewPluginProxy pluginProxy = getView().getService(FormViewPluginProxy.class);
            AbstractWorkflowProcessImportFilePlugin<?> importFilePlugin = getImportFilePlugin();
            // With no import-file plugin on the view, nothing is imported; the finally block still
            // clears the processing flag.
            if (importFilePlugin == null) {
                return;
            }
            List<String> urls = importFilePlugin.getUploadedFileUrls();
            int size = urls.size();
            // Reached when the index is past the last file. For example, with no uploaded URLs,
            // size is 0 and index 1 > 0, so success is reported at 100% without importing
            // anything.
            if (index > size) {
                // 本轮次流程已全部导入完成
                evt.setProgress(100);
                progressBar.stop();
                processedSuccessfully(importFilePlugin.getImportSuccessTips());
            } else {
                // Shows the position as, for example, " 2/5".
                setLabelText(LABEL_PROGRESS, String.format(" %s/%s", index, size));
                getView().setVisible(Boolean.FALSE, new String[] { "singleflex" });
                getView().setVisible(Boolean.TRUE, new String[] { "multiflex" });
                // The cached index is 1-based and the URL list is 0-based.
                int urlIdx = index - 1;
                String url = urls.get(urlIdx);
                List<ImportFileInfo> fileInfos = importFilePlugin.getImportFileInfosFromUrl("", url);
                // The parent import plugin holds the user's decisions about base data whose ids or
                // numbers differ and about existing process numbers; the same objects are passed
                // for every file.
                WorkflowProcessImportPlugin importPlugin = (WorkflowProcessImportPlugin)pluginProxy
                        .getPlugin(WorkflowProcessImportPlugin.class.getCanonicalName());
                IDInconsistentBaseData idInconsistentBaseData = importPlugin.getIdInconsistentBaseData();
                NumberInconsistentBaseData numberInconsistentBaseData = importPlugin.getNumberInconsistentBaseData();
                Set<String> existingProcNumbers = importPlugin.getExistingProcNumbers();
                importFilePlugin.importMigratedData(fileInfos, idInconsistentBaseData, numberInconsistentBaseData,
                        existingProcNumbers);
                // 设置进度条百分比
                int progress = index < size ? Math.min(99, (int)Math.round((double)index / size * 100.0)) : 100;
                evt.setProgress(progress);
                // 如果进度百分比大于等于100则停止滚动条
                if (progress >= 100) {
                    progressBar.stop();
                    pageCache.put("isFinish", "true");
                    processedSuccessfully(importFilePlugin.getImportSuccessTips());
                } else {
                    // The index advances only after a file imports without error; an exception
                    // skips this and ends the round as failed.
                    pageCache.put(KEY_INDEX, String.valueOf(index + 1));
                }
            }
        } catch (Exception e) {
            // 停止滚动，导入异常的话要记下导入错误日志，状态置失败
            progressBar.stop();
            processedFailed(e.getMessage());
            logger.error(WfUtils.getExceptionStacktrace(e));
        } finally {
            // 重置是否正在处理当前索引对应的流程，以处理下一流程
            pageCache.put(KEY_PROCESSING, "false");
        }
    }

    /**
     * 获取当前页面的导入文件插件
     *
     * @return 导入文件插件，不存在时为null
     */
    private AbstractWorkflowProcessImportFilePlugin<?> getImportFilePlugin() {
        // Returns the first plugin that is an instance of the abstract import-file plugin; any
        // further matches are ignored.
        FormViewPluginProxy pluginProxy = getView().getService(FormViewPluginProxy.class);
        List<IFormPlugin> plugins = pluginProxy.getPlugIns();
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractWorkflowProcessImportFilePlugin) {
                return (AbstractWorkflowProcessImportFilePlugin<?>)plugin;
            }
        }
        return null;
    }

    /**
     * Resets the position label and puts the state field back to processing; the page cache is
     * left untouched.
     */
    protected void clickPrev() {
        // 清空提示
        setLabelText(LABEL_PROGRESS, "");
        // 修改单对象值
        getModel().setValue(FIELD_STATE, STATE_PROCESSING);
    }

    /**
     * 设置标签控件文本
     *
     * @param text 文本
     */
    private void setLabelText(String key, String text) {
        // The cast assumes the control registered under the key is a Label.
        Label label = (Label)getControl(key);
        label.setText(text);
    }

    /**
     * 导入成功处理，包含异常信息处理
     */
    private void processedSuccessfully(String tips) {
        // Dropping the index lets the next round start again from the first file.
        getPageCache().remove(KEY_INDEX);
        // 修改单对象
        getModel().setValue(FIELD_STATE, STATE_SUCCESS);
        // 成功提示信息
        setLabelText(LABEL_SUCCESSTIP, tips);
        // 提示存在异常数据
        int errorCount = 0;
        // Abnormal base data is read from the page cache as a JSON array; this class only reads
        // that entry and never writes it.
        String abnormalData = getPageCache().get(KEY_ABNORMAL_BASEDATAS);
        // With no abnormal data, both the error tip and the detail download button are hidden.
        if (WfUtils.isEmpty(abnormalData)) {
            getView().setVisible(false, new String[] { "importerrorinfotips" });
            getView().setVisible(false, new String[] { "downloaddetailbtn" });
            return;
        }
        List<AbnormalBaseData> abnormalDatas = JSON.parseArray(abnormalData, AbnormalBaseData.class);
        // Counts the items in both lists whose error type is one of four kinds; other types are
        // ignored. For example, one abnormal entry with two METADATAERROR base data and one
        // referenced item of another type gives a count of 2.
        for (AbnormalBaseData abnormalBaseData : abnormalDatas) {
            List<BaseDataInfo> baseDatas = abnormalBaseData.getBaseDatas();
            if (null != baseDatas && baseDatas.size() > 0) {
                for (BaseDataInfo baseData : baseDatas) {
                    int errorType = baseData.getErrorType();
                    if (BaseDataErrorType.METADATAERROR.getValue() == errorType
                            || BaseDataErrorType.BASEDATANOTEXIST.getValue() == errorType
                            || BaseDataErrorType.PROCBASEDATAREFERED_BASEDATANOTEXIST.getValue() == errorType
                            || BaseDataErrorType.MUTISAMENUMBER.getValue() == errorType) {
                        errorCount++;
                    }
                }
            }
            List<ProcBaseDataRefedDataInfo> procBaseDataRefedDatas = abnormalBaseData.getProcBaseDataRefedDatas();
            if (null != procBaseDataRefedDatas && procBaseDataRefedDatas.size() > 0) {
                for (ProcBaseDataRefedDataInfo procBaseDataRefedData : procBaseDataRefedDatas) {
                    int errorType = procBaseDataRefedData.getErrorType();
                    if (BaseDataErrorType.METADATAERROR.getValue() == errorType
                            || BaseDataErrorType.BASEDATANOTEXIST.getValue() == errorType
                            || BaseDataErrorType.PROCBASEDATAREFERED_BASEDATANOTEXIST.getValue() == errorType
                            || BaseDataErrorType.MUTISAMENUMBER.getValue() == errorType) {
                        errorCount++;
                    }
                }
            }
        }
        // A positive count fills the tip with the number of items needing manual adjustment. A
        // zero count hides the tip and the button, as when there is no data.
        if (errorCount > 0) {
            setLabelText("importerrorinfotips",
                    String.format(ResManager.loadKDString("导入校验时，发现%s条异常信息需要人工调整，请",
                            "WorkflowProcessImportProgressPlugin_3",
                                "bos-wf-formplugin", new Object[0]), errorCount));
        } else {
            getView().setVisible(false, new String[] { "importerrorinfotips" });
            getView().setVisible(false, new String[] { "downloaddetailbtn" });
        }
    }

    /**
     * 导入失败处理
     */
    private void processedFailed(String msg) {
        getPageCache().remove(KEY_INDEX);
        // 修改单对象值
        getModel().setValue(FIELD_STATE, STATE_FAIL);
        // Messages longer than 200 characters are cut with subStringForMax. A null message is not
        // cut, and String.format renders it as "null".
        if (msg != null && msg.length() > 200) {
            msg = WfUtils.subStringForMax(msg, 200);
        }
        setLabelText(LABEL_FAILTIP,
                String.format(ResManager.loadKDString("导入失败，原因：%s。",
                    "WorkflowProcessImportProgressPlugin_2",
                        "bos-wf-formplugin", new Object[0]), msg));
    }

    /**
     * 获得进度条控件
     *
     * @return 进度条控件
     */
    private ProgressBar getProgressBar() {
        // The generic getControl returns the control under the "progressbarap" key, typed as a
        // ProgressBar.
        return getView().getControl(PROGRESSBARAP);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Only the in-progress guard is removed on close; "index" and "isFinish" are left in the
        // cache.
        getPageCache().remove(KEY_PROCESSING);
    }
}
