// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate;

/** The operation that only fires the plugin events (no data service). */
public class Donothing extends kd.bos.form.operate.FormOperate {
}
