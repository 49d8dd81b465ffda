// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class ListColumn extends kd.bos.list.IListColumn {
    private kd.bos.dataentity.entity.LocaleString caption;
    private String className;
    private kd.bos.entity.Tips ctlTips;
    private java.util.Map<String,Object> customProperties;
    private String entityName;
    private String fieldName;
    private String key;
    private int seq;
    private kd.bos.dataentity.entity.LocaleString width;

    public kd.bos.dataentity.entity.LocaleString getCaption() {
        return caption;
    }
    public void setCaption(kd.bos.dataentity.entity.LocaleString p0) {
        this.caption = p0;
    }
    public String getClassName() {
        return className;
    }
    public void setClassName(String p0) {
        this.className = p0;
    }
    public void setCtlTips(kd.bos.entity.Tips p0) {
        this.ctlTips = p0;
    }
    public void setCustomProperties(java.util.Map<String,Object> p0) {
        this.customProperties = p0;
    }
    public String getEntityName() {
        return entityName;
    }
    public void setEntityName(String p0) {
        this.entityName = p0;
    }
    public String getFieldName() {
        return fieldName;
    }
    public void setFieldName(String p0) {
        this.fieldName = p0;
    }
    public String getKey() {
        return key;
    }
    public void setKey(String p0) {
        this.key = p0;
    }
    public void setListFieldKey(String p0) {
        super.setListFieldKey(p0);
    }
    public int getSeq() {
        return seq;
    }
    public void setSeq(int p0) {
        this.seq = p0;
    }
    public kd.bos.dataentity.entity.LocaleString getWidth() {
        return width;
    }
    public void setWidth(kd.bos.dataentity.entity.LocaleString p0) {
        this.width = p0;
    }
}
