// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.base;

public class MobileBaseShowParameter extends kd.bos.form.MobileFormShowParameter {
}
