// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.inte.api;

public class IInteService {
    /** The enabled languages are the stand-in's supported languages (kd.bos.lang.Lang). */
    public java.util.List<kd.bos.inte.api.EnabledLang> getEnabledLang() {
        java.util.List<kd.bos.inte.api.EnabledLang> langs = new java.util.ArrayList<>();
        for (kd.bos.lang.Lang lang : kd.bos.lang.Lang.values()) {
            EnabledLang enabled = new EnabledLang();
            enabled.setId(String.valueOf(lang.ordinal() + 1));
            enabled.setNumber(lang.name());
            enabled.setName(lang.getLangTag());
            langs.add(enabled);
        }
        return langs;
    }
}
