package kd.bos.workflow.design.plugin.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 节点配置页面的界面配置：选项及设计器、方案下的控件状态（公共状态和按模型类型的状态）
 */
public class StencilUIConfig {

	private Map<String, Object> options = new HashMap<>();

	private StencilCtrlState designer;

	private StencilCtrlState scheme;

	private Map<String, StencilCtrlState> designerStates = new HashMap<>();

	private Map<String, StencilCtrlState> schemeStates = new HashMap<>();

	public Map<String, Object> getOptions() {
		return options;
	}

	public Object getOption(String key) {
		return options.get(key);
	}

	public StencilCtrlState getDesigner() {
		return designer;
	}

	public void setDesigner(StencilCtrlState designer) {
		this.designer = designer;
	}

	public StencilCtrlState getScheme() {
		return scheme;
	}

	public void setScheme(StencilCtrlState scheme) {
		this.scheme = scheme;
	}

	public StencilCtrlState getDesignerState(String key) {
		return designerStates.computeIfAbsent(key, k -> new StencilCtrlState());
	}

	public StencilCtrlState getSchemeState(String key) {
		return schemeStates.computeIfAbsent(key, k -> new StencilCtrlState());
	}

	/**
	 * 模型类型的状态优先，其次为设计器公共状态
	 */
	public StencilCtrlState getDesignerStencilCtrlState(String modelType) {
		return merge(designerStates.get(modelType), designer);
	}

	public StencilCtrlState getSchemeStencilCtrlState(String modelType) {
		return merge(schemeStates.get(modelType), scheme);
	}

	private StencilCtrlState merge(StencilCtrlState specific, StencilCtrlState common) {
		StencilCtrlState state = new StencilCtrlState();
		if (specific != null) {
			state.getHidden().addAll(specific.getHidden());
			state.getReadonly().addAll(specific.getReadonly());
		}
		if (common != null) {
			state.getHidden().addAll(common.getHidden());
			state.getReadonly().addAll(common.getReadonly());
		}
		return state;
	}

}
