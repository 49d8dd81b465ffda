// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.i18n.api.model.dto.apply;

public class ApplyWordEntity {
    public String getLang() {
        return null;
    }
    public <R>R getLangText() {
        return null;
    }
    public <R>R getWordKey() {
        return null;
    }
}
