// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate;

/** A status change operation (enable, disable, ...); its type is kept by the operation. */
public class StatusConvert extends kd.bos.form.operate.FormOperate {
}
