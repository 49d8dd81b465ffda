// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

/** Suspension states of process instances and tasks. */
public class ManagementConstants {
    public static kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants ACTIVE = new kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants("1");

    private final String stateCode;

    private ManagementConstants(String stateCode) {
        this.stateCode = stateCode;
    }
    public String getStateCode() {
        return stateCode;
    }
}
