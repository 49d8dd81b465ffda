package kd.bos.workflow.design.plugin.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.domainmodel.Property;

/**
 * 节点（stencil）配置：节点类型、名称、图标、配置页面及属性定义
 */
public class StencilConfig implements Cloneable {

	private static final String SHARE_GENERAL = "general";
	private static final String SHARE_ADVANCED = "advanced";

	private String id;

	private String stencilName;

	private String image;

	private String formId;

	private String baseType;

	private String category;

	private String template;

	private String stencilTime;

	private boolean container;

	private boolean visible;

	private List<Property> properties = new ArrayList<>();

	/**
	 * 属性key（有分组时为"分组.属性"）-> 属性定义
	 */
	private Map<String, StencilProperty> propertiesMap = new LinkedHashMap<>();

	private Map<String, ShareConfig> generalSharedProps = new LinkedHashMap<>();

	private Map<String, ShareConfig> advancedSharedProps = new LinkedHashMap<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStencilName() {
		return stencilName;
	}

	public void setStencilName(String stencilName) {
		this.stencilName = stencilName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getBaseType() {
		return baseType;
	}

	public void setBaseType(String baseType) {
		this.baseType = baseType;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getStencilTime() {
		return stencilTime;
	}

	public void setStencilTime(String stencilTime) {
		this.stencilTime = stencilTime;
	}

	public boolean isContainer() {
		return container;
	}

	public void setContainer(boolean container) {
		this.container = container;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public List<Property> getProperties() {
		return properties;
	}

	/**
	 * 设置属性定义，并按分组展开为属性表，同时收集共享属性
	 */
	public void setProperties(List<Property> properties) {
		this.properties = properties;
		propertiesMap.clear();
		generalSharedProps.clear();
		advancedSharedProps.clear();
		if (properties == null) {
			return;
		}
		for (Property property : properties) {
			if (property.getProperties() != null && !property.getProperties().isEmpty()) {
				String group = property.getPropertyName();
				String groupName = property.getName() == null ? null : property.getName().toString();
				for (Property child : property.getProperties()) {
					addProperty(child, group, groupName);
				}
			} else {
				addProperty(property, null, null);
			}
		}
	}

	private void addProperty(Property property, String group, String groupName) {
		StencilProperty stencilProperty = new StencilProperty(property, group);
		String key = group == null ? property.getPropertyName() : group + "." + property.getPropertyName();
		propertiesMap.put(key, stencilProperty);
		String share = property.getShare();
		if (SHARE_GENERAL.equals(share) || SHARE_ADVANCED.equals(share)) {
			ShareConfig shareConfig = new ShareConfig(group, groupName, groupName, property.getPropertyName(),
					stencilProperty.getName(), false, id);
			(SHARE_GENERAL.equals(share) ? generalSharedProps : advancedSharedProps).put(key, shareConfig);
		}
	}

	public Map<String, StencilProperty> getPropertiesMap() {
		return propertiesMap;
	}

	/**
	 * 按属性名查找属性定义（不区分分组）
	 */
	public StencilProperty getStencilProperty(String propName) {
		StencilProperty property = propertiesMap.get(propName);
		if (property != null) {
			return property;
		}
		for (StencilProperty p : propertiesMap.values()) {
			if (propName.equals(p.getPropertyName())) {
				return p;
			}
		}
		return null;
	}

	public Map<String, ShareConfig> getGeneralSharedProps() {
		return generalSharedProps;
	}

	public Map<String, ShareConfig> getAdvancedSharedProps() {
		return advancedSharedProps;
	}

	/**
	 * 复制配置；属性定义逐个复制，修改副本的默认值不影响原配置
	 */
	@Override
	public StencilConfig clone() {
		try {
			StencilConfig clone = (StencilConfig) super.clone();
			clone.propertiesMap = new LinkedHashMap<>();
			for (Map.Entry<String, StencilProperty> entry : propertiesMap.entrySet()) {
				clone.propertiesMap.put(entry.getKey(), entry.getValue().clone());
			}
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

}
