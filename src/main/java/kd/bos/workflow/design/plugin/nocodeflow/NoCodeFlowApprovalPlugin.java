/*
 * Closes the current form when a custom event's JSON argument has a content object whose
 * CloseWindow value reads as true, for example {"content":{"CloseWindow":"true"}}; any other
 * payload leaves the form open.
 */
package kd.bos.workflow.design.plugin.nocodeflow;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.WfUtils;

/**
 * @desc 适应于无代码的表单插件
 */
public class NoCodeFlowApprovalPlugin extends AbstractFormPlugin {

    private final Log logger = LogFactory.getLog(this.getClass());
    private static final String CLOSEWINDOW = "CloseWindow";
    private static final String CONTENT = "content";

    @Override
    public void customEvent(CustomEventArgs args) {
        super.customEvent(args);
        try {
            JSONObject obj = JSONObject.parseObject(args.getEventArgs());
            logger.debug("NoCodeFlowApprovalPlugin obj:" + obj);
            // A missing or empty payload, or a missing content object or CloseWindow value, ends
            // the handler quietly without closing.
            if (obj == null||obj.isEmpty()) {
                logger.debug("NoCodeFlowApprovalPlugin obj is null");
                return;
            }
            JSONObject contentObj = obj.getJSONObject(CONTENT);
            if (contentObj == null||contentObj.isEmpty()) {
                return;
            }
            Object closeWindow = contentObj.get(CLOSEWINDOW);
            if(WfUtils.isEmptyString(closeWindow)) {
            	return;
            }
            // 事件参数要求关闭窗口时关闭当前页面
            if (Boolean.parseBoolean((String) closeWindow)) {
                this.getView().close();
            }
        } catch (Exception e) {
            logger.error("NoCodeFlowApprovalPlugin is error: " + WfUtils.getExceptionStacktrace(e));
        }
    }

}
