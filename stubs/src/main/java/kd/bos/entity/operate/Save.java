// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate;

public class Save extends kd.bos.form.operate.FormOperate {
}
