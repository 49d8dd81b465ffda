// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.separatestorage;

public class SeparateStorageType {
    public static kd.bos.workflow.engine.impl.persistence.separatestorage.SeparateStorageType NOCODE = new kd.bos.workflow.engine.impl.persistence.separatestorage.SeparateStorageType();
    public String getKey() {
        return null;
    }
}
