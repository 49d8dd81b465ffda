// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.orm;

public class ORMHint {
    private boolean loadMultiLang;
    public void setLoadMultiLang(boolean loadMultiLang) {
        this.loadMultiLang = loadMultiLang;
    }
    public boolean isLoadMultiLang() {
        return loadMultiLang;
    }
}
