package kd.bos.workflow.design.plugin.model;

public class StencilConfig {
    public <R>R getAdvancedSharedProps() {
        return null;
    }
    public <R>R getBaseType() {
        return null;
    }
    public String getFormId() {
        return null;
    }
    public <R>R getGeneralSharedProps() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public kd.bos.form.control.Image getImage() {
        return null;
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection getProperties() {
        return null;
    }
    public <R>R getPropertiesMap() {
        return null;
    }
    public <R>R getStencilName() {
        return null;
    }
    public kd.bos.workflow.design.plugin.model.StencilProperty getStencilProperty(String p0) {
        return null;
    }
    public <R>R getStencilTime() {
        return null;
    }
    public <R>R getTemplate() {
        return null;
    }
    public boolean isContainer() {
        return false;
    }
    public boolean isVisible() {
        return false;
    }
    public <R>R setBaseType(Object p0) {
        return null;
    }
    public <R>R setCategory(Object p0) {
        return null;
    }
    public <R>R setContainer(boolean p0) {
        return null;
    }
    public <R>R setFormId(String p0) {
        return null;
    }
    public <R>R setId(Object p0) {
        return null;
    }
    public <R>R setImage(Object p0) {
        return null;
    }
    public <R>R setProperties(kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection p0) {
        return null;
    }
    public <R>R setStencilName(String p0) {
        return null;
    }
    public <R>R setStencilTime(String p0) {
        return null;
    }
    public <R>R setTemplate(Object p0) {
        return null;
    }
    public <R>R setVisible(boolean p0) {
        return null;
    }
}
