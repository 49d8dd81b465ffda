// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin.importentry.resolving;

public class ImportEntryData {
    public <R>R getData() {
        return null;
    }
    public <R>R getStartIndex() {
        return null;
    }
}
