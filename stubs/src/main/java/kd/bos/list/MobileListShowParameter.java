// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class MobileListShowParameter extends kd.bos.list.ListShowParameter {
    public kd.bos.form.OpenStyle getOpenStyle() {
        return null;
    }
    public void setCaption(kd.bos.dataentity.entity.LocaleString p0) {
    }
    public <R>R setListSelectedRowCollection(kd.bos.entity.datamodel.ListSelectedRowCollection p0) {
        return null;
    }
}
