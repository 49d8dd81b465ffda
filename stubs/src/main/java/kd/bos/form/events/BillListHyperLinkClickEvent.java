// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class BillListHyperLinkClickEvent extends kd.bos.form.events.HyperLinkClickEvent {
    public kd.bos.entity.datamodel.ListSelectedRow getCurrentRow() {
        return null;
    }
}
