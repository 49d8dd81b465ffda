// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.log.api;

/**
 * Each setter here drops its arguments and stores nothing, unlike the platform's log entry, which
 * keeps the values set on it.
 */
public class OpLogAppInfo {
    public <R>R setBizAppID(String p0) {
        return null;
    }
    public <R>R setBizObjID(String p0) {
        return null;
    }
    public <R>R setKeyWord(String p0) {
        return null;
    }
    public <R>R setOpDesc(kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge p0, String[] p1) {
        return null;
    }
    public <R>R setOpName(String p0, kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge p1) {
        return null;
    }
    public <R>R setOpTime(Object p0) {
        return null;
    }
    public void setUserID(long p0) {
    }
    public void setOrgID(long p0) {
    }
    public void setClientType(Object p0) {
    }
    public void setClientIP(String p0) {
    }
}
