// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WfMultiLangUtils {
    public static <R>R getFormatMergeValueSpecial(java.util.List<kd.bos.dataentity.entity.ILocaleString> p0) {
        return null;
    }
    public static <R>R getGeneralLangSQL(String p0, String p1, String p2, String p3, String p4, String p5) {
        return null;
    }
    public static kd.bos.dataentity.entity.LocaleString getLocaleString(String p0, String p1, String p2, Object[] p3) {
        return null;
    }
    /** The locale string of a language -> text map (or its JSON text); null for anything else. */
    public static kd.bos.dataentity.entity.LocaleString getMultiLangValue(Object p0) {
        Object map = p0 instanceof String && ((String) p0).trim().startsWith("{") ? com.alibaba.fastjson.JSON.parseObject((String) p0) : p0;
        return map instanceof java.util.Map ? kd.bos.dataentity.entity.LocaleString.fromMap(map) : null;
    }
    public static <R>R getMultiLangValueCaption(Object p0, Object p1) {
        return null;
    }
    public static kd.bos.lang.Lang[] getSupportLangs() {
        return kd.bos.lang.Lang.values();
    }
    /** The text in the language p1, else the text's default (none without a text). */
    @SuppressWarnings("unchecked")
    public static <R>R getValueFromLocalString(kd.bos.dataentity.entity.ILocaleString p0, String p1) {
        if (p0 == null) {
            return null;
        }
        String value = p0.get(p1);
        return (R) (value == null || value.isEmpty() ? p0.getDefaultItem() : value);
    }
    /** Per language: the first text, the separator, then the second text. */
    public static kd.bos.dataentity.entity.ILocaleString jointILocaleString(kd.bos.dataentity.entity.ILocaleString p0, kd.bos.dataentity.entity.ILocaleString p1, String p2) {
        return jointILocaleString(p0, p1, p2, "", "");
    }
    /** Per language: the first text, the separator, the prefix, the second text and the suffix. */
    public static kd.bos.dataentity.entity.ILocaleString jointILocaleString(kd.bos.dataentity.entity.ILocaleString p0, kd.bos.dataentity.entity.ILocaleString p1, String p2, String p3, String p4) {
        kd.bos.dataentity.entity.LocaleString out = new kd.bos.dataentity.entity.LocaleString();
        java.util.Set<String> langs = new java.util.LinkedHashSet<>();
        if (p0 != null) {
            langs.addAll(p0.keySet());
        }
        if (p1 != null) {
            langs.addAll(p1.keySet());
        }
        for (String lang : langs) {
            String first = p0 == null || p0.get(lang) == null ? "" : p0.get(lang);
            String second = p1 == null || p1.get(lang) == null ? "" : p1.get(lang);
            out.put(lang, first + (p2 == null ? "" : p2) + (p3 == null ? "" : p3) + second + (p4 == null ? "" : p4));
        }
        return out;
    }
    public static <R>R replaceILocaleString(kd.bos.dataentity.entity.LocaleString p0, kd.bos.dataentity.entity.ILocaleString[] p1) {
        return null;
    }
    public static <R>R subString(kd.bos.dataentity.entity.ILocaleString p0, int p1, int p2) {
        return null;
    }
}
