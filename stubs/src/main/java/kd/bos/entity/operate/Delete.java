// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate;

/** The delete operation of a form or list. */
public class Delete extends kd.bos.form.operate.FormOperate {
}
