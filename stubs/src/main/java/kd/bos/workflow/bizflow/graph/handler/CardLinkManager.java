// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bizflow.graph.handler;

public class CardLinkManager {
    public CardLinkManager() {
    }
    public CardLinkManager(String p0) {
    }
    /** As with a bill type: opens the entity's list with the bill ids. */
    public <R>R clickShowBillListLink(kd.bos.form.IFormView p0, String p1, String p2, java.util.List<String> p3) {
        return clickShowBillListLink(p0, p1, p2, null, p3);
    }
    /** Opens the entity's list with the given bill ids (custom parameter "billIds"). */
    public <R>R clickShowBillListLink(kd.bos.form.IFormView p0, String p1, String p2, kd.bos.workflow.bizflow.graph.model.BillTypeInfo p3, java.util.List<String> p4) {
        kd.bos.list.ListShowParameter parameter = new kd.bos.list.ListShowParameter();
        parameter.setBillFormId(p2);
        parameter.setCaption(p1);
        parameter.setCustomParam("billIds", p4);
        p0.showForm(parameter);
        return null;
    }
    /** Opens the bill p2 of entity p1. */
    public <R>R clickShowSingleBillLink(kd.bos.form.IFormView p0, String p1, String p2) {
        kd.bos.bill.BillShowParameter parameter = new kd.bos.bill.BillShowParameter();
        parameter.setFormId(p1);
        parameter.setPkId(p2);
        p0.showForm(parameter);
        return null;
    }
}
