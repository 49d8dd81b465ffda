// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bec.engine.utils;

public class BatchStandardTipsTitleBuilder {
    private String handleName;
    private int failCount;
    private int successCount;
    private int total;
    public BatchStandardTipsTitleBuilder setFailCount(int p0) {
        this.failCount = p0;
        return this;
    }
    public BatchStandardTipsTitleBuilder setHandleName(String p0) {
        this.handleName = p0;
        return this;
    }
    public BatchStandardTipsTitleBuilder setSuccessCount(int p0) {
        this.successCount = p0;
        return this;
    }
    public BatchStandardTipsTitleBuilder setTotal(int p0) {
        this.total = p0;
        return this;
    }
    public String build() {
        return handleName + ": " + successCount + "/" + total + ", " + failCount;
    }
}
