// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class EntryGridBindDataEvent {
    public com.alibaba.fastjson.JSONObject getData() {
        return null;
    }
    public <R>R getRows() {
        return null;
    }
}
