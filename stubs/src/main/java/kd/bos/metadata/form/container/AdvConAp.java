// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.container;

public class AdvConAp extends kd.bos.metadata.form.ControlAp {
}
