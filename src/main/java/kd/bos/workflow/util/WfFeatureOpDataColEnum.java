package kd.bos.workflow.util;

public class WfFeatureOpDataColEnum {
    public static kd.bos.workflow.util.WfFeatureOpDataColEnum ASSIGNPERSON_MOB = new kd.bos.workflow.util.WfFeatureOpDataColEnum();
    public static kd.bos.workflow.util.WfFeatureOpDataColEnum ASSIGNPERSON_PC = new kd.bos.workflow.util.WfFeatureOpDataColEnum();
    public static kd.bos.workflow.util.WfFeatureOpDataColEnum AUDITPOINT_MOB = new kd.bos.workflow.util.WfFeatureOpDataColEnum();
    public static kd.bos.workflow.util.WfFeatureOpDataColEnum AUDITPOINT_PC = new kd.bos.workflow.util.WfFeatureOpDataColEnum();
    public static kd.bos.workflow.util.WfFeatureOpDataColEnum DATAINSIGHT_MOB = new kd.bos.workflow.util.WfFeatureOpDataColEnum();
    public static kd.bos.workflow.util.WfFeatureOpDataColEnum DATAINSIGHT_PC = new kd.bos.workflow.util.WfFeatureOpDataColEnum();
    public <R>R getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
}
