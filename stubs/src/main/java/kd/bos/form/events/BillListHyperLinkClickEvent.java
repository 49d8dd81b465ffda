// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

/** A list row's hyperlink click: the row whose cell was clicked. */
public class BillListHyperLinkClickEvent extends kd.bos.form.events.HyperLinkClickEvent {
    public kd.bos.entity.datamodel.ListSelectedRow getCurrentRow() {
        return currentRow;
    }

    private kd.bos.entity.datamodel.ListSelectedRow currentRow;

    public BillListHyperLinkClickEvent() {
    }
    public BillListHyperLinkClickEvent(Object source, String fieldName, kd.bos.entity.datamodel.ListSelectedRow currentRow) {
        super(source, fieldName, 0);
        this.currentRow = currentRow;
    }
}
