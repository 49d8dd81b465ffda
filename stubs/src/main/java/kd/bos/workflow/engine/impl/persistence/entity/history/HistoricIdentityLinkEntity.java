// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.history;

public class HistoricIdentityLinkEntity {
    private Long userId;

    public Long getUserId() {
        return userId;
    }
    public void setUserId(Long p0) {
        this.userId = p0;
    }
}
