package kd.bos.workflow.aimodeling.model;

import java.io.Serializable;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * Holds separate form identifiers for mobile and PC. Either one stays null until it is set.
 */
public class AIBillSetting implements Serializable {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;
    /**
     * 移动端表单
     */
    private String mobileForm;
    /**
     * PC端表单
     */
    private String pcForm;

    /**
     * @return the mobileForm
     */
    public String getMobileForm() {
        return this.mobileForm;
    }

    /**
     * @param mobileForm the mobileForm to set
     */
    public void setMobileForm(String mobileForm) {
        this.mobileForm = mobileForm;
    }

    /**
     * @return the pcForm
     */
    public String getPcForm() {
        return this.pcForm;
    }

    /**
     * @param pcForm the pcForm to set
     */
    public void setPcForm(String pcForm) {
        this.pcForm = pcForm;
    }

}
