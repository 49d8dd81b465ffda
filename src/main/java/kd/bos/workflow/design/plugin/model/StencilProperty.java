package kd.bos.workflow.design.plugin.model;

import java.util.Map;

import kd.bos.metadata.domainmodel.Property;

/**
 * 节点属性定义：属性名、所属分组、默认值及隐藏配置
 */
public class StencilProperty implements Cloneable {

	private String propertyName;

	private String name;

	private String groupId;

	private Object defaultValue;

	private Map<String, Object> hide;

	public StencilProperty(Property property, String groupId) {
		this.propertyName = property.getPropertyName();
		this.name = property.getName() == null ? null : property.getName().toString();
		this.groupId = groupId;
		this.defaultValue = property.getDefaultValue();
		this.hide = property.getHide();
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getName() {
		return name;
	}

	public String getGroupId() {
		return groupId;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Map<String, Object> getHide() {
		return hide;
	}

	/**
	 * 隐藏配置中该场景或"hide"为TRUE时隐藏
	 */
	public boolean isHide(String scene) {
		if (hide == null) {
			return false;
		}
		return Boolean.TRUE.equals(hide.get(scene)) || Boolean.TRUE.equals(hide.get("hide"));
	}

	@Override
	public StencilProperty clone() {
		try {
			return (StencilProperty) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

}
