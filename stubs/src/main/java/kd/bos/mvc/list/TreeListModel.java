// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.mvc.list;

public class TreeListModel {
    public kd.bos.entity.property.GroupProp getGroupProp() {
        return null;
    }
    public <R>R setCache(kd.bos.form.IPageCache p0) {
        return null;
    }
}
