// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate;

/** The save operation (the console creates it for the operation key "save"). */
public class Save extends kd.bos.form.operate.FormOperate {
}
