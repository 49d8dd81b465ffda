// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ManagementConstants {
    public static kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants ACTIVE = new kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants();
    public String getStateCode() {
        return null;
    }
}
