// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class ComboListColumn extends kd.bos.list.IListColumn {
    public <R>R setCaption(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setClassName(String p0) {
        return null;
    }
    public <R>R setEntityName(String p0) {
        return null;
    }
    public <R>R setFieldName(String p0) {
        return null;
    }
    public <R>R setKey(String p0) {
        return null;
    }
    public <R>R setListFieldKey(String p0) {
        return null;
    }
    public <R>R setSeq(int p0) {
        return null;
    }
    public <R>R setShowStyle(int p0) {
        return null;
    }
    public <R>R setWidth(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
}
