// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form;

/**
 * Each side set is dropped here; the platform keeps it.
 */
public class Margin {
    public <R>R setBottom(String p0) {
        return null;
    }
    public <R>R setLeft(String p0) {
        return null;
    }
    public <R>R setRight(String p0) {
        return null;
    }
    public <R>R setTop(String p0) {
        return null;
    }
}
