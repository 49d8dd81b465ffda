// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.separatestorage;

public class SeparateStorageUtil {
    public static boolean isSupportSeparateStorage(String p0) {
        return false;
    }
}
