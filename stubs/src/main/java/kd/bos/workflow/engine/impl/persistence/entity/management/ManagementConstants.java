// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

/** Suspension states of a process instance, by state code. */
public enum ManagementConstants {
    ACTIVE("1"), SUSPENDED("2");
    private final String stateCode;

    private ManagementConstants(String stateCode) {
        this.stateCode = stateCode;
    }
    public String getStateCode() {
        return stateCode;
    }
    /** An active (not suspended) process instance: suspension state "1". */
}
