// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity;

public class Entity extends kd.bos.workflow.engine.impl.persistence.entity.design.ExpressionExtEntity {
}
