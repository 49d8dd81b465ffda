// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class NodeTemplateGroupEntityConstants {
    /** Id of the no-code node group (a stand-in value). */
    public static final Long NOCODEGROUPID = 100L;
}
