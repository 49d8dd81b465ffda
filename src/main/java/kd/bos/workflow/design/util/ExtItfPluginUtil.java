/*
 * Reaches the external-interface plugin of an embedded sub-page to call its confirm or reset
 * method by reflection, and builds the operation value that an external interface stores. The
 * invoke helpers look up the sub-view by page id, call the named method on the first
 * WorkflowExternalInterfacePlugin found, and then send the sub-view's form actions through the
 * parent view. buildExtItfOperationValue turns the forward and back operation keys into display
 * values with the "wf_formoperation" alias converter, then hands keys and values to
 * ExternalInterfaceUtil.
 */
package kd.bos.workflow.design.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.designer.property.alias.IPropertyConverter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.workflow.design.plugin.WorkflowExternalInterfacePlugin;
import kd.bos.workflow.design.property.alias.AliasConverterFactory;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;

import org.apache.commons.beanutils.MethodUtils;

public class ExtItfPluginUtil {
    private static Log log = LogFactory.getLog(ExtItfPluginUtil.class);

    public static String invokeConfirmMethod(IFormView view,String subPageId,Object[] args) {
        Object ret = invokePluginMethod(view, subPageId, "confirm", args);
        // A result is returned only when the call yields a String; no plugin, a failed call or any
        // other result type gives null.
        if (ret instanceof String) {
            return ret.toString();
        }
        return null;
    }

    public static Object invokeResetMethod(IFormView view,String subPageId,Object[] args) {
        return invokePluginMethod(view, subPageId, "reset", args);
    }

    public static Object invokePluginMethod(IFormView view,String subPageId,String methodName,Object[] args){
        // 注意此方法的调用时机,应该是在内嵌页面show之后调用

        IFormView subView = view.getView(subPageId);
        // The sub-view must exist for subPageId, or this dereference throws.
        FormViewPluginProxy pluginProxy = subView.getService(FormViewPluginProxy.class);
        WorkflowExternalInterfacePlugin extItfPlugin = null;
        List<IFormPlugin> plugins = pluginProxy.getPlugIns();
        Object result = null;
        // Only the first matching plugin is called. MethodUtils finds a public method by name
        // whose parameters fit the argument types.
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof WorkflowExternalInterfacePlugin) {
                extItfPlugin = (WorkflowExternalInterfacePlugin) plugin;
                try {
                    result = MethodUtils.invokeMethod(extItfPlugin, methodName, args);
                } catch (Exception e) {
                    // The failure is logged and not rethrown, so the caller simply gets null.
                    log.error(String.format("invoke WorkflowExternalInterfacePlugin's %s method error! %s", methodName, e.getMessage()));
                }
                break;
            }
        }
        // This runs whether or not a plugin was found or the call succeeded.
        view.sendFormAction(subView);
        return result;
    }

    public static String buildExtItfOperationValue(String forwardOpKey, String backOpKey, String nodeId, String id) {
        // This overload passes a null cache, so the full overload creates a new one for the call.
        return buildExtItfOperationValue(forwardOpKey, backOpKey, nodeId, id, null);
    }

    public static String buildExtItfOperationValue(String forwardOpKey, String backOpKey, String nodeId, String id, Map<String, EntityMetadata> entityMetadataCache) {
        IPropertyConverter converter = AliasConverterFactory.create("wf_formoperation");
        String forwardOp = null;
        String backOp = null;
        // Without a converter both display values stay null and are still passed on.
        if (converter != null) {
            Map<String, Object> context = new HashMap<>();
            // nodeId is supplied under the "entityId" key, and id is passed separately to
            // setContext.
            context.put("entityId", nodeId);
            if (entityMetadataCache == null) {
                entityMetadataCache = new HashMap<>(1);
            }
            context.put("entityMetadataCache", entityMetadataCache);
            converter.setContext(context, id);
            // The converter results are cast to String, so a converter returning another type
            // would fail here.
            forwardOp = (String)converter.convert(forwardOpKey);
            backOp = (String)converter.convert(backOpKey);
        }
        return ExternalInterfaceUtil.buildExtItfOperationValue(forwardOpKey, forwardOp, backOpKey, backOp);
    }

}
