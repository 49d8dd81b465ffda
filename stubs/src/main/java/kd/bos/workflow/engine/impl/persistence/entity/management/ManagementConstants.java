// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ManagementConstants {
    /** An active (not suspended) process instance: suspension state "1". */
    public static kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants ACTIVE = new kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants("1");
    private final String stateCode;
    public ManagementConstants(String stateCode) {
        this.stateCode = stateCode;
    }
    public String getStateCode() {
        return stateCode;
    }
}
