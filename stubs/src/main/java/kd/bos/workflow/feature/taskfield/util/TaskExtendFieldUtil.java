// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.feature.taskfield.util;

public class TaskExtendFieldUtil {
    public static java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> filterTaskBusinessField(String p0) {
        return null;
    }
    public static <R>R getNotRepairedBusinessMappingField(String p0, String p1) {
        return null;
    }
    public static <R>R getTaskBusinessSelectFields(String p0, String p1) {
        return null;
    }
    public static boolean isRepaireParticipantFinish(String p0) {
        return false;
    }
    public static boolean isSpecialPropNeedRemove(String p0, kd.bos.dataentity.metadata.IDataEntityProperty p1) {
        return false;
    }
}
