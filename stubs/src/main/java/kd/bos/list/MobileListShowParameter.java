// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class MobileListShowParameter extends kd.bos.list.ListShowParameter {
    public <R>R addCustPlugin(String p0) {
        return null;
    }
    public kd.bos.form.FormConfig getFormConfig() {
        return null;
    }
    public kd.bos.form.OpenStyle getOpenStyle() {
        return null;
    }
    public <R>R setBillFormId(String p0) {
        return null;
    }
    public <R>R setCaption(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setCloseCallBack(kd.bos.form.CloseCallBack p0) {
        return null;
    }
    public <R>R setCustomParams(java.util.Map<String,Object> p0) {
        return null;
    }
    public <R>R setFormId(String p0) {
        return null;
    }
    public <R>R setHasRight(boolean p0) {
        return null;
    }
    public <R>R setListFilterParameter(kd.bos.list.ListFilterParameter p0) {
        return null;
    }
    public <R>R setListSelectedRowCollection(kd.bos.entity.datamodel.ListSelectedRowCollection p0) {
        return null;
    }
    public <R>R setLookUp(boolean p0) {
        return null;
    }
    public <R>R setMultiSelect(boolean p0) {
        return null;
    }
    public <R>R setShowFrequent(boolean p0) {
        return null;
    }
    public <R>R setShowTitle(boolean p0) {
        return null;
    }
}
