// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.id;

public class ID {
    /**
     * Null in this stub, unlike the platform, which returns a newly generated unique string id.
     */
    public static <R>R genStringId() {
        return null;
    }
}
