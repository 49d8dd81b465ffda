// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public enum MessageBoxResult {
    OK(1), Cancel(2), Yes(6), No(7), None(0);
    private final int value;
    MessageBoxResult(int p0) {
        this.value = p0;
    }
    public int getValue() {
        return value;
    }
}
