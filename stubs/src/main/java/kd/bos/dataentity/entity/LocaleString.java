// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public class LocaleString extends kd.bos.dataentity.entity.ILocaleString {
    public LocaleString() {
    }
    public LocaleString(String p0) {
        setLocaleValue(p0);
    }
    @SuppressWarnings("unchecked")
    public static LocaleString fromMap(Object p0) {
        LocaleString ls = new LocaleString();
        if (p0 instanceof java.util.Map) {
            for (java.util.Map.Entry<Object, Object> e : ((java.util.Map<Object, Object>) p0).entrySet()) {
                ls.put(String.valueOf(e.getKey()), e.getValue() == null ? null : e.getValue().toString());
            }
        }
        return ls;
    }
}
