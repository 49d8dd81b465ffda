// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ConditionalEntityImpl extends kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity {
    public ConditionalEntityImpl() {
    }
    public ConditionalEntityImpl(Object p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, int p9) {
    }
}
