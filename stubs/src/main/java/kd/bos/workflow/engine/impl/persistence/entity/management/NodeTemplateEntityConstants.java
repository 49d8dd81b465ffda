// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class NodeTemplateEntityConstants {
    public static kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateEntityConstants SYSTEMNODEID = new kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateEntityConstants();
}
