// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin.impt;

public class ImportBillData {
    public com.alibaba.fastjson.JSONObject getData() {
        return null;
    }
    public <R>R getDataIndex() {
        return null;
    }
}
