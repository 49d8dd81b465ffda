// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.management.plugin.dto;

public class ExtendChain {
    private String id;
    private String masterId;
    private String parentId;
    private ExtendChain next;
    public String getId() {
        return id;
    }
    public String getMasterId() {
        return masterId;
    }
    public ExtendChain getNext() {
        return next;
    }
    public String getParentId() {
        return parentId;
    }
    public void setNext(kd.bos.workflow.management.plugin.dto.ExtendChain p0) {
        this.next = p0;
    }
    public static ExtendChain toPOJO(kd.bos.dataentity.entity.DynamicObject p0) {
        if (p0 == null) {
            return null;
        }
        ExtendChain chain = new ExtendChain();
        chain.id = p0.getString("id");
        chain.masterId = p0.getString("masterid");
        chain.parentId = p0.getString("parentid");
        return chain;
    }
    public static java.util.List<ExtendChain> toPOJO(kd.bos.dataentity.entity.DynamicObjectCollection p0) {
        java.util.List<ExtendChain> chains = new java.util.ArrayList<>();
        if (p0 != null) {
            for (kd.bos.dataentity.entity.DynamicObject row : p0) {
                chains.add(toPOJO(row));
            }
        }
        return chains;
    }
}
