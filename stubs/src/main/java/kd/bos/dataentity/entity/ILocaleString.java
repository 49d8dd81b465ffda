// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public interface ILocaleString extends java.util.Map<String, String>, java.io.Serializable {
    String getLocaleValue();
    void setLocaleValue(String p0);
    String getDefaultItem();
    String getItem(String p0);
    void setItem(String p0, String p1);
    String getLocaleValue_en();
    String getLocaleValue_zh_CN();
    String getLocaleValue_zh_TW();
    void setLocaleValue_zh_CN(String p0);
}
