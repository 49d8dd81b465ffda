// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.history;

public class HistoricAttachmentEntityImpl extends kd.bos.workflow.engine.impl.persistence.entity.history.HistoricAttachmentEntity {
}
