// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field.events;

public class AfterF7SelectEvent {
    /**
     * Gives null in this stub; on the platform it gives the rows picked in the F7 list.
     */
    public <R>R getListSelectedRowCollection() {
        return null;
    }
}
