// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.history;

public class HistoricAttachmentEntity {
    public <R>R setName(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setUrlId(Long p0) {
        return null;
    }
}
