// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.container;

public class FormRoot extends kd.bos.form.container.Container {
}
