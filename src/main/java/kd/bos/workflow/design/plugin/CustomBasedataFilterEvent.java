/*
 * Custom event arguments through which listeners hand back a base-data filter and a root
 * organization id; both stay null until a listener sets them, so callers must treat null as no
 * customization.
 */
package kd.bos.workflow.design.plugin;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.orm.query.QFilter;

/**
 * 基础资料自定义过滤事件：其它插件可设置过滤条件或根组织
 */
public class CustomBasedataFilterEvent extends CustomEventArgs {

	private QFilter customBasedataFilter;

	private Long customRootOrgId;

	public CustomBasedataFilterEvent(Object source, String key, String eventName, String eventArgs) {
		super(source, key, eventName, eventArgs);
	}

	public QFilter getCustomBasedataFilter() {
		return customBasedataFilter;
	}

	public void setCustomBasedataFilter(QFilter customBasedataFilter) {
		this.customBasedataFilter = customBasedataFilter;
	}

	public Long getCustomRootOrgId() {
		return customRootOrgId;
	}

	public void setCustomRootOrgId(Long customRootOrgId) {
		this.customRootOrgId = customRootOrgId;
	}

}
