/*
 * Helpers for the delegation settings form. isOpenFromMessageCenter checks the form's custom
 * parameters for a non-empty "delegate" entry. The three existDelegateRing overloads run the
 * workflow's delegation validation and turn its outcome into a boolean or a map. Each overload
 * catches KDBizException and treats only the two error codes below as a conflict; any other
 * business error counts as no conflict. The overloads that take a view show the message on that
 * view, while the map overload returns it to the caller, and isListEnable wraps it in a localized
 * enable-failed template.
 */
package kd.bos.workflow.management.plugin.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.management.delegatesetting.ValidateDelegateSettingCmd;
import kd.bos.workflow.service.WorkflowService;

public class DelegateSettingUtil {

    /**
     * 自定义参数中标识从消息中心打开委托设置界面的键
     */
    private static final String DELEGATESETTING = "delegate";
    /**
     * Error codes compared with ErrorCode.getCode() of the caught exception; only these two mark a
     * conflict, and every other code is treated as none.
     */
    private static final String EXISTSMUTUALDELEGATE="bos.wf.existsMutualDelegate";
    private static final String EXISTSDELEGATERING="bos.wf.existsDelegateRing";


    /**
     * Only static helpers are offered; the private constructor keeps the class from being
     * instantiated.
     */
    private DelegateSettingUtil() {
    }

    /**
     * isOpenFromMessageCenter:是否从消息中心打开的委托设置界面 是：true 否：false<br>
     */
    public static boolean isOpenFromMessageCenter(IFormView view) {
        boolean result = false;
        // A missing key and an empty value both give false; if the parameter is present, the cast
        // requires it to be a String.
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        String delegate = (String) customParams.get(DELEGATESETTING);
        if (!WfUtils.isEmpty(delegate)) {
            result = true;
        }
        return result;
    }

    /**
     * 校验委托设置是否存在相互委托、闭环委托的问题
     */
    public static boolean existDelegateRing(Long curDelegateId, Long assignorId, Long trusteeId, IFormView view,
        boolean isListEnable, Map<String, Object> variables) {
        boolean result;
        try {
            // Builds an unsaved wf_delegatesetting object that carries only the start and end
            // times taken from variables, so the command checks a candidate setting rather than a
            // stored one.
            DynamicObjectType type = EntityMetadataCache.getDataEntityType("wf_delegatesetting");
            DynamicObject dynamicObject = new DynamicObject(type);
            dynamicObject.set("starttime", variables.get("startTime"));
            dynamicObject.set("endtime", variables.get("endTime"));
            ValidateDelegateSettingCmd validateDelegateSettingCmd = new ValidateDelegateSettingCmd();
            validateDelegateSettingCmd.validate(dynamicObject, assignorId, trusteeId );
            // Reached only when validate returns without throwing, which means no conflict.
            result = false;
        } catch (KDBizException e) {
            ErrorCode errorCode =e.getErrorCode();
            // Only the two listed codes count as a conflict; any other KDBizException is swallowed
            // and reported as false, and exceptions of other types propagate to the caller.
            if(EXISTSMUTUALDELEGATE.equals(errorCode.getCode())||
                    EXISTSDELEGATERING.equals(errorCode.getCode())){
                String notification = errorCode.getMessage();
                // Example: with isListEnable true and message M, the notification becomes the
                // localized template with %s replaced by M, giving 启用失败，M。
                if (isListEnable) {
                    notification = String.format(ResManager.loadKDString("启用失败，%s。", "DelegateSettingUtil_0",
                            "bos-wf-formplugin", new Object[0]), notification);
                }
                view.showErrorNotification(notification);
                result =  true;
            }else{
                result = false;
            }
        }
        return  result;
    }

    /**
     * 校验委托设置是否存在相互委托、闭环委托的问题
     */
    public static boolean existDelegateRing(Long curDelegateId, Long assignorId, Long trusteeId, IFormView view,
            boolean isListEnable) {
        try {
            WorkflowService wfService = WfUtils.getWfService();
            ManagementService managementService = wfService.getManagementService();
            // Validation goes through the management service, which receives the current setting's
            // id together with the assignor and trustee.
            managementService.validateDelegateSetting(curDelegateId, assignorId, trusteeId);
        } catch (KDBizException e) {

            ErrorCode errorCode =e.getErrorCode();
            if(EXISTSMUTUALDELEGATE.equals(errorCode.getCode())||
                    EXISTSDELEGATERING.equals(errorCode.getCode())){
                String notification = errorCode.getMessage();
                if (isListEnable) {
                    notification = String.format(ResManager.loadKDString("启用失败，%s。", "DelegateSettingUtil_0",
                            "bos-wf-formplugin", new Object[0]), notification);
                }
                view.showErrorNotification(notification);
                // Any other KDBizException code falls through to return false without showing
                // anything.
                return true;
            }
        }
        return false;
    }

    /**
     * 校验委托设置是否存在相互委托、闭环委托的问题
     */
    public static Map<String, Object> existDelegateRing(Long curDelegateId, Long assignorId, Long trusteeId,
            boolean isListEnable) {
        // At most two entries are stored: "reslut" is always set, and "message" is set only when a
        // conflict is found.
        Map<String, Object> resultMap = new HashMap<String, Object>(2);
        try {

            WorkflowService wfService = WfUtils.getWfService();
            ManagementService managementService = wfService.getManagementService();
            managementService.validateDelegateSetting(curDelegateId, assignorId, trusteeId);
        } catch (KDBizException e) {

            ErrorCode errorCode =e.getErrorCode();
            if(EXISTSMUTUALDELEGATE.equals(errorCode.getCode())||
                    EXISTSDELEGATERING.equals(errorCode.getCode())){
                String notification = errorCode.getMessage();
                if (isListEnable) {
                    notification = String.format(ResManager.loadKDString("启用失败，%s。", "DelegateSettingUtil_0",
                            "bos-wf-formplugin", new Object[0]), notification);
                }
                resultMap.put("reslut", true);
                resultMap.put("message", notification);
                return resultMap;
            }

        }

        // When nothing is thrown or the code is not one of the two, the map holds only
        // "reslut"=false, so callers cannot count on a "message" key.
        resultMap.put("reslut", false);
        return resultMap;
    }
}
