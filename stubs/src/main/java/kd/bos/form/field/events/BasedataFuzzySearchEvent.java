// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field.events;

public class BasedataFuzzySearchEvent extends java.util.EventObject {
    private java.util.List<Object> queryData = new java.util.ArrayList<>();
    public BasedataFuzzySearchEvent(Object source) {
        super(source);
    }
    public java.util.List<Object> getQueryData() {
        return queryData;
    }
    public void setQueryData(java.util.List<Object> queryData) {
        this.queryData = queryData;
    }
}
