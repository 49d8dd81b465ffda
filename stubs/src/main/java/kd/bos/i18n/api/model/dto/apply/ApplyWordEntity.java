// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.apply;

public class ApplyWordEntity {
    private String lang;
    private String langText;
    private String wordKey;
    public String getLang() {
        return lang;
    }
    public void setLang(String p0) {
        this.lang = p0;
    }
    public String getLangText() {
        return langText;
    }
    public void setLangText(String p0) {
        this.langText = p0;
    }
    public String getWordKey() {
        return wordKey;
    }
    public void setWordKey(String p0) {
        this.wordKey = p0;
    }
}
