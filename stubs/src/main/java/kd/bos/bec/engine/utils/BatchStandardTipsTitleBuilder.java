// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bec.engine.utils;

public class BatchStandardTipsTitleBuilder {
    private int failCount;
    private int successCount;
    private int total;
    private String handleName;
    public BatchStandardTipsTitleBuilder setFailCount(int p0) {
        this.failCount = p0;
        return this;
    }
    public BatchStandardTipsTitleBuilder setSuccessCount(int p0) {
        this.successCount = p0;
        return this;
    }
    public BatchStandardTipsTitleBuilder setHandleName(String p0) {
        this.handleName = p0;
        return this;
    }
    public BatchStandardTipsTitleBuilder setTotal(int p0) {
        this.total = p0;
        return this;
    }
    public String build() {
        return String.format("%s: %d/%d, %d", handleName, successCount, total, failCount);
    }
}
