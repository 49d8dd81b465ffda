// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

public class ImportDataEventArgs {
    public <R>R addCancelMessage(int p0, int p1, String p2) {
        return null;
    }
    public java.util.Map<String, Object> getSourceData() {
        return null;
    }
    /**
     * Ignored; the platform cancels the row's import.
     */
    public <R>R setCancel(boolean p0) {
        return null;
    }
}
