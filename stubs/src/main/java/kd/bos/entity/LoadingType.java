// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public enum LoadingType {
    Default;
    public int getType() {
        return ordinal();
    }
}
