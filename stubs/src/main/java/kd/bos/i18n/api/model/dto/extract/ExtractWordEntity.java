// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.extract;

public class ExtractWordEntity {
    public <R>R setLangText(java.util.Map<String,String> p0) {
        return null;
    }
    public <R>R setWordKey(String p0) {
        return null;
    }
}
