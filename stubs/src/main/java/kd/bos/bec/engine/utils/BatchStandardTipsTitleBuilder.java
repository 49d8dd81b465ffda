// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bec.engine.utils;

public class BatchStandardTipsTitleBuilder {
    public <R>R setFailCount(int p0) {
        return null;
    }
    public <R>R setHandleName(String p0) {
        return null;
    }
}
