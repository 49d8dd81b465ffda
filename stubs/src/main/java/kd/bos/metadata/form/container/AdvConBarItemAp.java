// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.container;

public class AdvConBarItemAp extends kd.bos.metadata.form.control.BarItemAp {
}
