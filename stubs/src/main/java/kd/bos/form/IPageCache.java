// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public interface IPageCache {
    String get(String p0);
    java.util.Map<String,String> getAll();
    void put(String p0, String p1);
    void put(java.util.Map<String,String> p0);
    void remove(String p0);
}
