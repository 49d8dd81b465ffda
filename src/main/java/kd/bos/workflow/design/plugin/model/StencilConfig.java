/*
 * Holds one stencil's designer settings and derives two views from its property list: property
 * definitions by name, and the general and advanced shared-property configs. setProperties
 * rebuilds both each time, tagging each shared config with this stencil's id, so setId must come
 * first. clone gives the copy independent property definitions while the rest stays shared.
 */
package kd.bos.workflow.design.plugin.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.metadata.domainmodel.Property;




/**
 * The designer configuration of one stencil (node type or node template).
 */
public class StencilConfig implements Cloneable {

    private String id;

    private String stencilName;

    private String formId;

    private String image;

    private String baseType;

    private String category;

    private boolean container;

    private boolean visible;

    private String template;

    private String stencilTime;

    /**
     * Never null after setProperties, which swaps a null argument for an empty list.
     */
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

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public List<Property> getProperties() {
        return properties;
    }

    /**
     * Also builds the property map (by property name) and the shared properties of this stencil.
     */
    public void setProperties(List<Property> properties) {
        this.properties = properties != null ? properties : new ArrayList<>();
        // All derived maps are cleared first, so a second call replaces the entries from the
        // previous list rather than adding to them.
        propertiesMap.clear();
        generalSharedProps.clear();
        advancedSharedProps.clear();
        for (Property property : this.properties) {
            String name = property.getPropertyName();
            // Properties without a name stay in the list but get no map entry and cannot be
            // shared.
            if (name == null) {
                continue;
            }
            // Keyed by the property name alone, so a later property with the same name replaces
            // the earlier definition.
            propertiesMap.put(name, new StencilProperty(property));
            Map<String, Object> share = property.getShare();
            // No share map means the property is not shared at all.
            if (share == null) {
                continue;
            }
            Object displayName = property.getName();
            // The display name falls back to the property name; sameEntity is true only for
            // Boolean TRUE, so a missing or string value counts as false.
            ShareConfig config = new ShareConfig(name, displayName != null ? displayName.toString() : name,
                    property.getGroup(), (String) share.get("groupName"), (String) share.get("displayGroup"),
                    Boolean.TRUE.equals(share.get("sameEntity")));
            // With a null id addStencilType ignores the value and the config carries no stencil
            // type, which is why setId must run before this.
            config.addStencilType(id);
            // The same config object lands in both maps when both flags are TRUE, so a change made
            // through one map shows in the other.
            if (Boolean.TRUE.equals(share.get("general"))) {
                generalSharedProps.put(name, config);
            }
            if (Boolean.TRUE.equals(share.get("advanced"))) {
                advancedSharedProps.put(name, config);
            }
        }
    }

    public Map<String, StencilProperty> getPropertiesMap() {
        return propertiesMap;
    }

    public StencilProperty getStencilProperty(String name) {
        return propertiesMap.get(name);
    }

    public Map<String, ShareConfig> getGeneralSharedProps() {
        return generalSharedProps;
    }

    public Map<String, ShareConfig> getAdvancedSharedProps() {
        return advancedSharedProps;
    }

    /**
     * The clone gets its own property map, so default values set on it leave this config as it is.
     */
    @Override
    public StencilConfig clone() {
        StencilConfig clone;
        try {
            // super.clone copies fields shallowly, so the properties list and both shared maps
            // remain the same objects as in this config.
            clone = (StencilConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        // Only the definitions are deep-copied, each through StencilProperty.clone, keeping the
        // key order.
        clone.propertiesMap = new LinkedHashMap<>(propertiesMap.size());
        for (Map.Entry<String, StencilProperty> entry : propertiesMap.entrySet()) {
            clone.propertiesMap.put(entry.getKey(), entry.getValue().clone());
        }
        return clone;
    }

}
