// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.devportal;

public class BizCloudServiceHelp {
    /** The bos_devportal_bizcloud row of the app's cloud (the bizcloud of its bos_devportal_bizapp row). */
    public static kd.bos.dataentity.entity.DynamicObject getBizCloudByAppID(String p0) {
        kd.bos.dataentity.entity.DynamicObject app = kd.bos.stub.store.MemoryStore.findById("bos_devportal_bizapp", p0);
        return app == null ? null : kd.bos.stub.store.MemoryStore.findById("bos_devportal_bizcloud", app.get("bizcloud"));
    }
}
