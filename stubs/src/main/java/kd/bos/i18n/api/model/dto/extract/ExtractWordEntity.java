// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.extract;

public class ExtractWordEntity {
    private java.util.Map<String, String> langText;
    private String wordKey;
    public java.util.Map<String, String> getLangText() {
        return langText;
    }
    public void setLangText(java.util.Map<String, String> p0) {
        this.langText = p0;
    }
    public String getWordKey() {
        return wordKey;
    }
    public void setWordKey(String p0) {
        this.wordKey = p0;
    }
}
