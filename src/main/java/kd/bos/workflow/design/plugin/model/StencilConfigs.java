/*
 * Holds one language's stencil configurations in thread-safe maps: a list per model type, a single
 * config per combined "modelType_stencilType" key, one shared-info object, and UI configs. All
 * fields are created eagerly and never replaced, so the getters never return null.
 */
package kd.bos.workflow.design.plugin.model;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


/**
 * The stencil configs of one language: per model type, per "modelType_stencilType" key, the shared
 * properties and the UI configs.
 */
public class StencilConfigs {

	/**
	 * 模型类型 -> 节点配置
	 */
	private Map<String, List<StencilConfig>> modelStencilConfigs = new ConcurrentHashMap<>();

	/**
	 * 模型类型_节点类型 -> 节点配置
	 */
	private Map<String, StencilConfig> stencilConfigMap = new ConcurrentHashMap<>();

    private ShareInfo sharedInfo = new ShareInfo();

    private Map<String, StencilUIConfig> stencilUiConfig = new ConcurrentHashMap<>();

    /**
     * The live concurrent maps are returned rather than copies, so loaders fill them in place and
     * readers on other threads see the entries as they are added.
     */
    public Map<String, List<StencilConfig>> getModelStencilConfigs() {
        return modelStencilConfigs;
    }

    public Map<String, StencilConfig> getStencilConfigMap() {
        return stencilConfigMap;
    }

    public ShareInfo getSharedInfo() {
        return sharedInfo;
    }

    public Map<String, StencilUIConfig> getStencilUiConfig() {
        return stencilUiConfig;
    }
}
