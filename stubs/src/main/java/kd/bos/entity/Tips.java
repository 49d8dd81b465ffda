// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class Tips {
    public <R>R setBillno(String p0) {
        return null;
    }
    public <R>R setContent(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setLink(boolean p0) {
        return null;
    }
    public <R>R setLinkData(java.util.List<java.util.Map<String,Object>> p0) {
        return null;
    }
    public <R>R setShowIcon(boolean p0) {
        return null;
    }
    public <R>R setTriggerType(String p0) {
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
}
