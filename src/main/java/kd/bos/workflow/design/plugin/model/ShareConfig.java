package kd.bos.workflow.design.plugin.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 共享属性配置
 */
public class ShareConfig {

	private String group;

	private String groupName;

	private String displayGroup;

	private String property;

	private String propertyName;

	private boolean sameEntity;

	private List<String> stencilTypes = new ArrayList<>();

	public ShareConfig(String group, String groupName, String displayGroup, String property, String propertyName,
			boolean sameEntity, String stencilType) {
		this.group = group;
		this.groupName = groupName;
		this.displayGroup = displayGroup;
		this.property = property;
		this.propertyName = propertyName;
		this.sameEntity = sameEntity;
		this.stencilTypes.add(stencilType);
	}

	/**
	 * 分组.属性
	 */
	public String getKey() {
		return group == null ? property : group + "." + property;
	}

	public String getGroup() {
		return group;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getDisplayGroup() {
		return displayGroup;
	}

	public String getProperty() {
		return property;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public boolean isSameEntity() {
		return sameEntity;
	}

	public List<String> getStencilTypes() {
		return stencilTypes;
	}

}
