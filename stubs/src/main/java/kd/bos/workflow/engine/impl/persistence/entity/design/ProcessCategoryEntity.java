// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

public class ProcessCategoryEntity extends kd.bos.workflow.engine.impl.persistence.entity.Entity {
    public String getApplicationId() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getParentId() {
        return null;
    }
    public boolean isLeaf() {
        return false;
    }
    public <R>R setDescription(String p0) {
        return null;
    }
    public <R>R setILocaleStringDescription(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setILocaleStringName(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setLeaf(Boolean p0) {
        return null;
    }
    public <R>R setNumber(String p0) {
        return null;
    }
    public <R>R setParentId(Long p0) {
        return null;
    }
}
