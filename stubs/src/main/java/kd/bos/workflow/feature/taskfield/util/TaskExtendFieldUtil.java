// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.feature.taskfield.util;

public class TaskExtendFieldUtil {
    /** The business fields of the entity (those its metadata knows). */
    public static java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> filterTaskBusinessField(String p0) {
        kd.bos.entity.MainEntityType type = kd.bos.entity.EntityMetadataCache.getDataEntityType(p0);
        return type == null ? new java.util.LinkedHashMap<>() : new java.util.LinkedHashMap<>(type.getAllFields());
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
