// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field.events;

public class AfterF7SelectListener {
    public void afterF7Select(kd.bos.form.field.events.AfterF7SelectEvent afterF7SelectEvent) {
        
    }
    public <R>R get(String p0) {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObjectCollection getEntryEntity(String p0) {
        return null;
    }
    public <R>R remove(String p0) {
        return null;
    }
    public <R>R setValue(String p0, String p1, int p2) {
        return null;
    }
}
