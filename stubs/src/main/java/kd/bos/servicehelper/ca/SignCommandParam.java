// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.ca;

public class SignCommandParam {
    public SignCommandParam() {
    }
    /**
     * Keeps none of its arguments, while the platform's class holds them for the sign command.
     */
    public SignCommandParam(String p0, kd.bos.dataentity.entity.DynamicObjectCollection p1, kd.bos.form.operate.SignOperateCallback p2, boolean p3, boolean p4) {
    }
}
