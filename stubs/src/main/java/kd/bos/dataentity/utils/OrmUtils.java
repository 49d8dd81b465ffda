// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.utils;

public class OrmUtils {
    /** The ORM type of the class: a type named after it (DataEntitySerializer reads its text back as an object of the class). */
    public static kd.bos.entity.MainEntityType getDataEntityType(Class<kd.bos.entity.operate.result.OperationResult> p0) {
        kd.bos.entity.MainEntityType type = new kd.bos.entity.MainEntityType();
        type.setName(p0.getName());
        return type;
    }
}
