// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class Control {
    public <R>R get(String p0) {
        return null;
    }
    public String getEntityId() {
        return null;
    }
    public String getKey() {
        return null;
    }
    public <R>R getMCNavigationData(long p0) {
        return null;
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return null;
    }
    public kd.bos.form.IPageCache getPageCache() {
        return null;
    }
    public <T> T getService(Class<T> p0) {
        return null;
    }
    public String getUserId() {
        return null;
    }
    public kd.bos.form.IFormView getView() {
        return null;
    }
    public boolean isInvisible() {
        return false;
    }
    public <R>R setKey(String p0) {
        return null;
    }
}
