// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.chart;

public class BarChart extends kd.bos.form.chart.Chart {
    public <R>R clearData() {
        return null;
    }
    /**
     * Returns null here; chaining onto the series throws NullPointerException.
     */
    public kd.bos.form.chart.BarSeries createBarSeries(String p0) {
        return null;
    }
    public <R>R createXAxis(String p0, Object p1) {
        return null;
    }
    public <R>R createYAxis(String p0, Object p1) {
        return null;
    }
    public <R>R refresh() {
        return null;
    }
    public <R>R setLegendPropValue(String p0, java.util.Map<String,Object> p1) {
        return null;
    }
    public <R>R setMargin(Object p0, String p1) {
        return null;
    }
    public <R>R setShowTooltip(boolean p0) {
        return null;
    }
}
