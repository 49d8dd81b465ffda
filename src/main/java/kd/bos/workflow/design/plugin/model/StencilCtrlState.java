package kd.bos.workflow.design.plugin.model;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 节点配置页面控件的隐藏、锁定状态
 */
public class StencilCtrlState {

	private Set<StateItem> hidden = new LinkedHashSet<>();

	private Set<StateItem> readonly = new LinkedHashSet<>();

	public Set<StateItem> getHidden() {
		return hidden;
	}

	public Set<StateItem> getReadonly() {
		return readonly;
	}

}
