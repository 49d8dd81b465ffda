/*
 * Holds the name, group, default value and per-scene hide flags of one stencil property. It is
 * filled from a metadata Property, either with that property's own group or with a group the
 * caller supplies. isHide reads the copied hide map, and clone gives a shallow copy.
 */
package kd.bos.workflow.design.plugin.model;

import java.util.Map;
import kd.bos.metadata.domainmodel.Property;



/**
 * One property of a stencil, as the configuration pages read it.
 */
public class StencilProperty implements Cloneable {

    private String propertyName;

    private String groupId;

    private Object defaultValue;

    private Map<String, Object> hide;

    public StencilProperty() {
    }

    /**
     * Takes the group from the property itself and leaves name null; the two-argument constructor
     * below sets name as well.
     */
    public StencilProperty(Property property) {
        this.propertyName = property.getPropertyName();
        this.groupId = property.getGroup();
        this.defaultValue = property.getDefaultValue();
        this.hide = property.getHide();
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Hidden in a scene only when the hide map holds Boolean TRUE under that scene.
     */
    public boolean isHide(String scene) {
        return hide != null && Boolean.TRUE.equals(hide.get(scene));
    }

    /**
     * The copy is shallow: it shares the hide map and the default value object with the original,
     * so changing either one through one copy shows in the other.
     */
    @Override
    public StencilProperty clone() {
        try {
            return (StencilProperty) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

	private String name;

	/**
	 * Takes the group from the caller instead of the property, and keeps the localized name's
	 * string form, or null when the property has no name.
	 */
	public StencilProperty(Property property, String groupId) {
		this.propertyName = property.getPropertyName();
		this.name = property.getName() == null ? null : property.getName().toString();
		this.groupId = groupId;
		this.defaultValue = property.getDefaultValue();
		this.hide = property.getHide();
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the map held by this object, not a copy.
	 */
	public Map<String, Object> getHide() {
		return hide;
	}
}
