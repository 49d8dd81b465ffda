// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.function;

public class FunctionGroup {
    public <R>R getId() {
        return null;
    }
    public kd.bos.dataentity.entity.ILocaleString getName() {
        return null;
    }
    public int getSeq() {
        return 0;
    }
    public boolean isVisible() {
        return false;
    }
    /**
     * Setters keep nothing, unlike the platform's; getters stay fixed.
     */
    public <R>R setExpend(Boolean p0) {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setName(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setSeq(int p0) {
        return null;
    }
    public <R>R setVisible(boolean p0) {
        return null;
    }
}
