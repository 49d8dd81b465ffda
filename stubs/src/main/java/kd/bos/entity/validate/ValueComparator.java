// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.validate;

public interface ValueComparator {
    boolean compareValue(Object p0);
}
