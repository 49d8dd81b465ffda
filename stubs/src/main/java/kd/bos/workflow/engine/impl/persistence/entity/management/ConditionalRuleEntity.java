// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ConditionalRuleEntity {
    public kd.bos.dataentity.entity.ILocaleString getDescription() {
        return null;
    }
    public <R>R getElementid() {
        return null;
    }
    private java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity> entryentity;
    public java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity> getEntryentity() {
        return entryentity;
    }
    private String expression;
    private kd.bos.dataentity.entity.ILocaleString showtext;
    public String getExpression() {
        return expression;
    }
    private Long id;
    public Long getId() {
        return id;
    }
    public void setId(Long p0) {
        this.id = p0;
    }
    public String getPlugin() {
        return null;
    }
    public kd.bos.dataentity.entity.ILocaleString getShowtext() {
        return showtext;
    }
    public <R>R getType() {
        return null;
    }
    public <R>R getValidtime() {
        return null;
    }
    public <R>R getVersion() {
        return null;
    }
    /**
     * This stub drops the argument of setDescription, setElementid, setPlugin, setType and
     * setVersion, so their getters still give null; the platform entity gives back what was set.
     */
    public <R>R setDescription(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setElementid(String p0) {
        return null;
    }
    @SuppressWarnings("unchecked")
    public <R>R setEntryentity(Object p0) {
        this.entryentity = (java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity>) p0;
        return null;
    }
    public <R>R setExpression(Object p0) {
        this.expression = p0 == null ? null : p0.toString();
        return null;
    }
    public <R>R setPlugin(Object p0) {
        return null;
    }
    public <R>R setProcdefid(Long p0) {
        return null;
    }
    public <R>R setProperty(String p0) {
        return null;
    }
    public <R>R setShowtext(kd.bos.dataentity.entity.ILocaleString p0) {
        this.showtext = p0;
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
    public <R>R setVersion(String p0) {
        return null;
    }
}
