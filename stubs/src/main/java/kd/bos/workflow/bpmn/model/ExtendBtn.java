// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

/** One extend button of a node: a row of the node panel's grid (btnname, btnnumber, btnimgurl, displaytype, opernumber). */
@SuppressWarnings("unchecked")
public class ExtendBtn {
    private String btnImgUrl;
    private String btnName;
    private String btnNumber;
    private String displayType;
    @com.fasterxml.jackson.annotation.JsonAlias("opernumber")
    private String operationNumber;
    public <R>R getBtnImgUrl() {
        return (R) btnImgUrl;
    }
    public <R>R getBtnName() {
        return (R) btnName;
    }
    public String getBtnNumber() {
        return btnNumber;
    }
    public <R>R getDisplayType() {
        return (R) displayType;
    }
    public <R>R getOperationNumber() {
        return (R) operationNumber;
    }
}
