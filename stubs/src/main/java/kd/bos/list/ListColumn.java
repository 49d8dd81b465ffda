// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class ListColumn extends kd.bos.list.IListColumn {
    public <R>R setCaption(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setClassName(String p0) {
        return null;
    }
    public <R>R setCtlTips(kd.bos.entity.Tips p0) {
        return null;
    }
    public <R>R setCustomProperties(java.util.Map<String,Object> p0) {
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
    public <R>R setWidth(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
}
