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
    public <R>R setCache(kd.bos.form.IPageCache p0) {
        return null;
    }
}
