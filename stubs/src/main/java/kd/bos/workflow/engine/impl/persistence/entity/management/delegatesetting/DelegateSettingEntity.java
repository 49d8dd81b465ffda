// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management.delegatesetting;

/** A delegation setting read from its wf_delegatesetting row of the store (assignorid, trusteeid: the users). */
public class DelegateSettingEntity {
    private final kd.bos.dataentity.entity.DynamicObject row;

    public DelegateSettingEntity() {
        this(new kd.bos.dataentity.entity.DynamicObject());
    }
    public DelegateSettingEntity(kd.bos.dataentity.entity.DynamicObject row) {
        this.row = row;
    }
    private Long id(String field) {
        // getLong gives a basedata value's (a user row's) id.
        return row.get(field) == null ? null : row.getLong(field);
    }
    public Long getAssignorId() {
        return id("assignorid");
    }
    public Long getId() {
        return id("id");
    }
    public Long getTrusteeId() {
        return id("trusteeid");
    }
}
