// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.mvc.form;

public class FormView extends kd.bos.form.IFormView {
}
