// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.basedata;

public class BaseDataRefRecordEntity {
    public String getProcnum() {
        return null;
    }
}
