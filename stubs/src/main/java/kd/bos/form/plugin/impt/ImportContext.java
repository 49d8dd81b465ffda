// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin.impt;

public class ImportContext {
    private Object option = new com.alibaba.fastjson.JSONObject();
    public Object getOption() {
        return option;
    }
    public void setOption(Object option) {
        this.option = option;
    }
}
