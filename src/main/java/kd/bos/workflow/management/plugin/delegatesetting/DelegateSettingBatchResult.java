/*
 * Outcome for one setting, built by EnableDelegateSettingTask and serialized into its "results"
 * JSON. The assignor and trustee names are copied from the input row, so the list can label each
 * outcome without loading the names again.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import java.io.Serializable;

/**
 * 委托设置批量启用任务对一条委托设置的结果。
 */
public class DelegateSettingBatchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * Boxed Boolean; the task sets it to FALSE first and switches it to TRUE only after activation
     * succeeds.
     */
    private Boolean success;
    private String assignorName;
    private String trusteeName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getAssignorName() {
        return assignorName;
    }

    public void setAssignorName(String assignorName) {
        this.assignorName = assignorName;
    }

    public String getTrusteeName() {
        return trusteeName;
    }

    public void setTrusteeName(String trusteeName) {
        this.trusteeName = trusteeName;
    }
}
