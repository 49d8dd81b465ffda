// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.history;

public class HistoricIdentityLinkEntity {
    public Long getUserId() {
        return null;
    }
}
