// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.design.batchsetting.filter;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.workflow.design.plugin.model.ShareConfig;

/** Picks the shared properties that can be batch-set on a node; here every shared property of the stencil applies. */
public class BatchSettingPropertyFilter {
    public Map<String, ShareConfig> filterProperties(String stencilId, Map<String, ShareConfig> sharedProps, Map<String, Object> cellProperties) {
        return sharedProps == null ? new LinkedHashMap<>() : new LinkedHashMap<>(sharedProps);
    }
}
