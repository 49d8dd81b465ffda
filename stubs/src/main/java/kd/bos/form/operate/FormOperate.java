// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.operate;

/** An operation of a form's toolbar or button. */
public class FormOperate extends AbstractOperate {
}
