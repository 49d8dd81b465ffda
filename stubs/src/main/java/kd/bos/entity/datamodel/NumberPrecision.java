// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class NumberPrecision {
    public NumberPrecision() {
    }
    public NumberPrecision(kd.bos.entity.format.FormatObject p0) {
    }
    /**
     * Ignored; the platform keeps the precision.
     */
    public <R>R setPrecision(int p0) {
        return null;
    }
    public <R>R setStripTrailingZeros(boolean p0) {
        return null;
    }
}
