/*
 * Parameter bundle for the mobile page that lists all approval opinions: it nests an
 * ApprovalRecordParam and a YzjParam next to the bill's business key and entity number. Setters
 * return this for chaining. The nested objects are stored by reference, so changing them after
 * setting also changes what this object carries.
 */
package kd.bos.workflow.taskcenter.plugin.entity;

import java.io.Serializable;

/**
 * 移动端所有审批意见页面的参数
 */
public class MobileApprovalRecordParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private ApprovalRecordParam approvalRecordParam;

    private YzjParam yzjParam;

    private String businessKey;

    private String entityNumber;

    public ApprovalRecordParam getApprovalRecordParam() {
        return approvalRecordParam;
    }

    public MobileApprovalRecordParam setApprovalRecordParam(ApprovalRecordParam approvalRecordParam) {
        this.approvalRecordParam = approvalRecordParam;
        return this;
    }

    public YzjParam getYzjParam() {
        return yzjParam;
    }

    public MobileApprovalRecordParam setYzjParam(YzjParam yzjParam) {
        this.yzjParam = yzjParam;
        return this;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public MobileApprovalRecordParam setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
        return this;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public MobileApprovalRecordParam setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
        return this;
    }
}
