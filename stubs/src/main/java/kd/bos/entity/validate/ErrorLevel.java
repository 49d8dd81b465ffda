// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Warning(1), Error(2), FatalError(3);
    private final int value;
    ErrorLevel(int p0) {
        this.value = p0;
    }
    public int getValue() {
        return value;
    }
}
