// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.serialization;

/** Binds the root element of a dcxml text to its model class. */
public class DcBinder {
    private final Class<?> rootType;

    public DcBinder() {
        this(null);
    }
    public DcBinder(Class<?> rootType) {
        this.rootType = rootType;
    }
    public Class<?> getRootType() {
        return rootType;
    }
}
