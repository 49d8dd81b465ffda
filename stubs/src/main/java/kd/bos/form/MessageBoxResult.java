// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public enum MessageBoxResult {
    OK, Cancel, Yes, No, None;
    Cancel(2), No(7), OK(1), Yes(6);
    private final int value;
    MessageBoxResult(int p0) {
        this.value = p0;
    }
    public int getValue() {
        return value;
    }
}
