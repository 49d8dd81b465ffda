// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin.importentry.resolving;

public class ImportEntryData {
    private com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
    public com.alibaba.fastjson.JSONObject getData() {
        return data;
    }
    public <R>R getStartIndex() {
        return null;
    }
}
