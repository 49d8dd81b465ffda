// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.inte;

public class InteServiceHelper {
    public static <R>R getDefaultLangNumber() {
        return null;
    }
    /**
     * Gives null here, while the platform gives the list of enabled languages.
     */
    public static java.util.List<kd.bos.inte.api.EnabledLang> getEnabledLang() {
        return null;
    }
    /** The enabled languages: the inte_enabledlang rows of the store (id, number, name). */
    @SuppressWarnings("unchecked")
    public static <R>R getMultiLangEnabledLang() {
        java.util.List<kd.bos.inte.api.EnabledLang> langs = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.table("inte_enabledlang")) {
            kd.bos.inte.api.EnabledLang lang = new kd.bos.inte.api.EnabledLang();
            lang.setId(row.getString("id"));
            lang.setNumber(row.getString("number"));
            lang.setName(row.getString("name"));
            langs.add(lang);
        }
        return (R) langs;
    }
}
