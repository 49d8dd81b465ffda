// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.mvc.list;

public class TreeListModel extends kd.bos.entity.datamodel.ITreeModel {
    public TreeListModel() {
    }
    public TreeListModel(String p0, kd.bos.entity.MainEntityType p1) {
    }
    public kd.bos.entity.property.GroupProp getGroupProp() {
        return null;
    }
    public void setCache(kd.bos.form.IPageCache p0) {
        this.cache = p0;
    }
    private kd.bos.form.IPageCache cache;
    public TreeListModel(String p0, kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType p1) {
    }
}
