// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public interface IPageCache {
    public String get(String p0) {
        return store.get(p0);
    }
    public java.util.Map<String, String> getAll() {
        return new java.util.LinkedHashMap<>(store);
    }
    public void put(String p0, String p1) {
        store.put(p0, p1);
    }
    public void put(java.util.Map<String,String> p0) {
        store.putAll(p0);
    }
    public void remove(String p0) {
        store.remove(p0);
    }
    private final java.util.Map<String, String> store = new java.util.LinkedHashMap<>();
}
