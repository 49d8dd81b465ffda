package kd.bos.workflow.design.plugin.model;

import kd.bos.form.IFormView;

/**
 * 设计器属性更新指令：节点、分组、属性及其值
 */
public class Directive {

	private String itemId;

	private String group;

	private String property;

	private Object value;

	private IFormView currentView;

	public Directive(String itemId, String group, String property, Object value, IFormView currentView) {
		this.itemId = itemId;
		this.group = group;
		this.property = property;
		this.value = value;
		this.currentView = currentView;
	}

	public String getItemId() {
		return itemId;
	}

	public String getGroup() {
		return group;
	}

	public String getProperty() {
		return property;
	}

	public Object getValue() {
		return value;
	}

	public IFormView getCurrentView() {
		return currentView;
	}

}
