// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class MobileFormShowParameter extends kd.bos.form.FormShowParameter {
}
