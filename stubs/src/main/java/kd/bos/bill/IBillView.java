// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bill;

public class IBillView extends kd.bos.form.IFormView {
}
