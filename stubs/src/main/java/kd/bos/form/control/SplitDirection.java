// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public enum SplitDirection {
    left
}
