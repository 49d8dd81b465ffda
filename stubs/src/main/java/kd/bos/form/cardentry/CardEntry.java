// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.cardentry;

public class CardEntry extends kd.bos.form.control.EntryGrid {
    public <R>R addHyperClickListener(Object p0) {
        return null;
    }
    public <R>R addRowClickListener(Object p0) {
        return null;
    }
    /** The entry the card shows: its own key. */
    @SuppressWarnings("unchecked")
    public <R>R getEntryKey() {
        return (R) getKey();
    }
    public String getKey() {
        return super.getKey();
    }
    public <R>R selectCard(Object p0) {
        return null;
    }
    public <R>R selectRows(int p0) {
        if (getEntryState().getFocusRow() != p0) {
            clientRowClick = p0;
        }
        return super.selectRows((Object) p0);
    }
    /** The card the page selected in code (another than the focused one), which the client reports as a click on its row (the console fires it). */
    public Integer clientRowClick;
    public <R>R setChildVisible(Object p0, int p1, Object p2) {
        return null;
    }
    public <R>R setChildVisible(boolean p0, int p1, String p2, String p3) {
        return null;
    }
    public <R>R setChildVisible(boolean p0, int p1, String p2, String p3, String p4) {
        return null;
    }
    public <R>R setChildVisible(boolean p0, int p1, String p2, String p3, String p4, String p5) {
        return null;
    }
    public <R>R setChildVisible(boolean p0, int p1, String p2, String p3, String p4, String p5, String p6) {
        return null;
    }
    public <R>R setCustomProperties(String p0, int p1, java.util.Map<String,Object> p2) {
        return null;
    }
}
