// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.service.separatestorage;

public class SeparateStorageFormService {
    public static SeparateStorageFormService create() {
        return null;
    }
}
