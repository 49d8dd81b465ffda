// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

public class ExpressionExtEntityImpl extends kd.bos.workflow.engine.impl.persistence.entity.design.ExpressionExtEntity {
    public ExpressionExtEntityImpl() {
    }
    public ExpressionExtEntityImpl(kd.bos.dataentity.entity.DynamicObject row) {
        super(row);
    }
}
