// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.admin.enumeration;

public class WfAdminJurisdictionalLimitScene {
    public static kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene EDIT = new kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene();
    public static kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene LISTVIEW = new kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene();
    public static kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene ORGF7 = new kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene();
    public <R>R getValue() {
        return null;
    }
}
