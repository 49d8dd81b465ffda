/*
 * Describes one shareable property with its group and display names and collects the stencil types
 * that declare it; getKey builds the same group.property key that ShareInfo computes when merging.
 */
package kd.bos.workflow.design.plugin.model;

import java.util.ArrayList;
import java.util.List;


/**
 * A property that can be shared (batch set) across processes, with the stencil types having it.
 */
public class ShareConfig {

    private String property;

    private String propertyName;

    private String group;

    private String groupName;

    private String displayGroup;

    private boolean sameEntity;

    /**
     * Owned by this instance; copy gives the copy its own list, so merging into one leaves the
     * other alone.
     */
    private List<String> stencilTypes = new ArrayList<>();

    public ShareConfig() {
    }

    public ShareConfig(String property, String propertyName, String group, String groupName, String displayGroup,
            boolean sameEntity) {
        this.property = property;
        this.propertyName = propertyName;
        this.group = group;
        this.groupName = groupName;
        this.displayGroup = displayGroup;
        this.sameEntity = sameEntity;
    }

    public ShareConfig copy() {
        ShareConfig copy = new ShareConfig(property, propertyName, group, groupName, displayGroup, sameEntity);
        copy.stencilTypes.addAll(stencilTypes);
        return copy;
    }

    public String getProperty() {
        return property;
    }

    public String getPropertyName() {
        return propertyName;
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

    public boolean isSameEntity() {
        return sameEntity;
    }

    public List<String> getStencilTypes() {
        return stencilTypes;
    }

    public void addStencilType(String stencilType) {
        // Null and already-present types are ignored, keeping the list duplicate-free.
        if (stencilType != null && !stencilTypes.contains(stencilType)) {
            stencilTypes.add(stencilType);
        }
    }

	/**
	 * Takes group first, unlike the other constructor which takes property first; swapping
	 * arguments between them mixes up the fields. The list starts with the given type.
	 */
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
		// A null group yields the bare property; group "base" with property "name" yields
		// "base.name".
		return group == null ? property : group + "." + property;
	}
}
