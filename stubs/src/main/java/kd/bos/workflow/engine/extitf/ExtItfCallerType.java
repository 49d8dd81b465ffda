// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.extitf;

public class ExtItfCallerType {
    public static String GROUPNAMEFORAPPROVALRECORD = "groupnameforapprovalrecord";
}
