/*
 * Immutable message describing one property update for a designer item: the item id, property
 * group, property name, new value and the form view it comes from. All fields are set in the
 * constructor and only read afterwards.
 */
package kd.bos.workflow.design.plugin.model;

import kd.bos.form.IFormView;


/**
 * A property update sent to the designer for one cell.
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
