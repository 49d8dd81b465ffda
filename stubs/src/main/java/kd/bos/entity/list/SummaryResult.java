// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.list;

public class SummaryResult {
    /**
     * These keep nothing; the platform's summary keeps them.
     */
    public <R>R addResult(java.math.BigDecimal p0) {
        return null;
    }
    public kd.bos.entity.datamodel.NumberPrecision getNumberPrecision() {
        return null;
    }
    public <R>R setFieldName(String p0) {
        return null;
    }
    public <R>R setNumberPrecision(kd.bos.entity.datamodel.NumberPrecision p0) {
        return null;
    }
    public <R>R setSummary(int p0) {
        return null;
    }
}
