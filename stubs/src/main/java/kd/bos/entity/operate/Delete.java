// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate;

/** The delete operation (a form's metadata names it for its "delete" operation key). */
public class Delete extends kd.bos.form.operate.FormOperate {
}
