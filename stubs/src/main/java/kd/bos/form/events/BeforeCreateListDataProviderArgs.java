// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class BeforeCreateListDataProviderArgs {
    private Object listDataProvider;

    public void setListDataProvider(Object p0) {
        this.listDataProvider = p0;
    }
    public Object getListDataProvider() {
        return listDataProvider;
    }
}
