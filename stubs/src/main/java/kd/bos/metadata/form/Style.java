// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form;

/**
 * getPadding always gives null and the setters keep nothing here, unlike the platform.
 */
public class Style {
    public kd.bos.metadata.form.Padding getPadding() {
        return null;
    }
    public <R>R setBorder(kd.bos.metadata.form.Border p0) {
        return null;
    }
    public <R>R setMargin(kd.bos.metadata.form.Margin p0) {
        return null;
    }
    public <R>R setPadding(kd.bos.metadata.form.Padding p0) {
        return null;
    }
}
