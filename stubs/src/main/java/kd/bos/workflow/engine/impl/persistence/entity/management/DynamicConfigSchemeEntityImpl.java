// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class DynamicConfigSchemeEntityImpl extends kd.bos.workflow.engine.impl.persistence.entity.management.DynamicConfigSchemeEntity {
}
