// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class IListModel {
    /**
     * Always null here, while the platform gives the list's entity id.
     */
    public String getEntityId() {
        return null;
    }
    public kd.bos.entity.list.IListDataProvider getProvider() {
        return null;
    }
    public kd.bos.entity.MainEntityType getDataEntityType() {
        return null;
    }
}
