/*
 * One row of the JSON list that EnableDelegateSettingTask reads from its "delegateSettingDTOs"
 * parameter. The task passes id to the duplicate check, the ring check and activation, and copies
 * the two names into the result.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import java.io.Serializable;

/**
 * 委托设置批量启用任务的入参：一条委托设置及委托人、受托人姓名。
 */
public class DelegateSettingDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Id of the delegate setting to enable; the result carries the same id back, so outcomes can
     * be matched to input rows.
     */
    private Long id;
    private Long assignorId;
    private String assignorName;
    private Long trusteeId;
    private String trusteeName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAssignorId() {
        return assignorId;
    }

    public void setAssignorId(Long assignorId) {
        this.assignorId = assignorId;
    }

    public String getAssignorName() {
        return assignorName;
    }

    public void setAssignorName(String assignorName) {
        this.assignorName = assignorName;
    }

    public Long getTrusteeId() {
        return trusteeId;
    }

    public void setTrusteeId(Long trusteeId) {
        this.trusteeId = trusteeId;
    }

    public String getTrusteeName() {
        return trusteeName;
    }

    public void setTrusteeName(String trusteeName) {
        this.trusteeName = trusteeName;
    }
}
