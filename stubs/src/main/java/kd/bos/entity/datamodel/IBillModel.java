// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class IBillModel extends kd.bos.entity.datamodel.IDataModel {
    public <R>R getPKValue() {
        return null;
    }
}
