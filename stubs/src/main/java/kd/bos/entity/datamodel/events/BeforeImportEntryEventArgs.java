// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

public class BeforeImportEntryEventArgs {
    /**
     * Always null, unlike the platform's entry data.
     */
    public <R>R getEntryDataMap() {
        return null;
    }
    public Object getSource() {
        return null;
    }
}
