// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class Image extends kd.bos.form.control.Control {
    /**
     * Listener dropped here, unlike the platform.
     */
    public <R>R addClickListener(Object p0) {
        return null;
    }
    public <R>R addTipsListener(Object p0) {
        return null;
    }
    public <R>R setUrl(String p0) {
        this.url = p0;
        record("setUrl", p0);
        return null;
    }
    public String getUrl() {
        return url;
    }
    private String url;
}
