// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.serialization;

public class DcJsonSerializer {
    public DcJsonSerializer() {
    }
    public DcJsonSerializer(kd.bos.dataentity.serialization.DynamicObjectSerializationBinder p0) {
    }
    /**
     * Always null in this stub, unlike the platform, which returns the object as JSON text.
     */
    public <R>R serializeToString(kd.bos.dataentity.entity.DynamicObject p0, Object p1) {
        return null;
    }
}
