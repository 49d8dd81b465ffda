// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public enum MessageBoxResult {
    OK, Cancel, Yes, No, None;
}
