// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.filter;

public class FilterScheme {
    /**
     * Always false, even for a default scheme.
     */
    public boolean isDefault() {
        return false;
    }
}
