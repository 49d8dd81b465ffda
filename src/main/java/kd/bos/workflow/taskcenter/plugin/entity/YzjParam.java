/*
 * Serializable holder of a bill id, feature code and scene for a discussion group. Setters return
 * this, so all three can be set in one chain, and any value not set stays null.
 */
package kd.bos.workflow.taskcenter.plugin.entity;

import java.io.Serializable;

/**
 * 云之家讨论组参数
 */
public class YzjParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String billId;

    private String featureCode;

    private String scene;

    public String getBillId() {
        return billId;
    }

    public YzjParam setBillId(String billId) {
        this.billId = billId;
        return this;
    }

    public String getFeatureCode() {
        return featureCode;
    }

    public YzjParam setFeatureCode(String featureCode) {
        this.featureCode = featureCode;
        return this;
    }

    public String getScene() {
        return scene;
    }

    public YzjParam setScene(String scene) {
        this.scene = scene;
        return this;
    }
}
