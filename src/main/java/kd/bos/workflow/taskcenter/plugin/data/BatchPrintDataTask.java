/*
 * Background job that turns print jobs into preview addresses. execute reads the old-style job
 * list, the new-style print work and the language from params, reports a first 10% step showing
 * the count under "time", and builds each address only when its input is not empty. Any exception
 * is logged and reported as success false. Progress is always set to 100, and the map is returned
 * as custom data.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.PrintJob;
import kd.bos.print.api.PrintWork;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfUtils;

/**
 * 批量打印的后台任务：生成旧版、新版打印地址，由 ProcessInfoInitializeTaskClick 打开预览
 */
public class BatchPrintDataTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(BatchPrintDataTask.class);

    @Override
    public void execute(RequestContext context, Map<String, Object> params) throws KDException {
        List<PrintJob> jobs = (List<PrintJob>) params.get("printJobs");
        PrintWork work = (PrintWork) params.get("printWork");
        String printLang = (String) params.get("printLang");
        feedbackProgress(10, String.format(ResManager.loadKDString("正在打印，共%s条。", "BatchPrintDataTask_1",
                "bos-wf-formplugin", new Object[0]), params.get("time")), null);
        Map<String, Object> result = new HashMap<>(4);
        try {
            // Either URL, or both, may be missing from the result; success true with neither URL
            // means there was nothing to print.
            if (WfUtils.isNotEmptyForCollection(jobs)) {
                result.put("oldPrintUrl", PluginUtil.openPrintOldUrl(jobs, printLang));
            }
            if (work != null && WfUtils.isNotEmptyForCollection(work.getTaskList())) {
                result.put("newPrintUrl", PluginUtil.openPrintNewUrl(work, printLang));
            }
            result.put("success", Boolean.TRUE);
        } catch (Exception e) {
            logger.error("BatchPrintDataTask.execute " + WfUtils.getExceptionStacktrace(e));
            result.put("success", Boolean.FALSE);
        }
        feedbackProgress(100, null, null);
        feedbackCustomdata(result);
    }
}
