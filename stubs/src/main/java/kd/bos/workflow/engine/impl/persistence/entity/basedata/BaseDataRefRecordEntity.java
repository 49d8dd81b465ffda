// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.basedata;

public class BaseDataRefRecordEntity {
    public String getProcnum() {
        return row == null ? null : row.getString("procnum");
    }
    private kd.bos.dataentity.entity.DynamicObject row;
    public BaseDataRefRecordEntity() {
    }
    /** A reference read from its wf_basedatarefrecord row. */
    public BaseDataRefRecordEntity(kd.bos.dataentity.entity.DynamicObject row) {
        this.row = row;
    }
}
