// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class EntryData {
    private kd.bos.dataentity.entity.DynamicObject[] dataEntitys = new kd.bos.dataentity.entity.DynamicObject[0];
    public kd.bos.dataentity.entity.DynamicObject[] getDataEntitys() {
        return dataEntitys;
    }
    public void setDataEntitys(kd.bos.dataentity.entity.DynamicObject[] p0) {
        this.dataEntitys = p0;
    }
}
