// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin.impt;

public class ImportBillData {
    public com.alibaba.fastjson.JSONObject getData() {
        return data;
    }
    @SuppressWarnings("unchecked")
    public <R>R getDataIndex() {
        return (R) dataIndex;
    }
    private com.alibaba.fastjson.JSONObject data;
    private Integer dataIndex;
    public ImportBillData() {
    }
    /** One bill of the imported file: its data and its index in the file. */
    public ImportBillData(com.alibaba.fastjson.JSONObject data, int dataIndex) {
        this.data = data;
        this.dataIndex = dataIndex;
    }
}
