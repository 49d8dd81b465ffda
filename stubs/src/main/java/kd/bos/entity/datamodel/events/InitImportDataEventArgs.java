// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

public class InitImportDataEventArgs {
    /**
     * Always null, unlike the platform's source rows.
     */
    public <R>R getSourceDataList() {
        return null;
    }
}
