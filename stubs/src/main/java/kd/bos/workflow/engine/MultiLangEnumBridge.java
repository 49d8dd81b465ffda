// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

/**
 * A plain holder of one text: only the first constructor argument is kept and loadKDString returns
 * it unchanged. The resource id and project (p1, p2) are ignored, so no translation is looked up,
 * unlike the platform's bridge, which loads the text for the current language.
 */
public class MultiLangEnumBridge {
    public MultiLangEnumBridge() {
    }
    public MultiLangEnumBridge(String p0, String p1, String p2) {
        this.text = p0;
    }
    public String loadKDString() {
        return text;
    }
    private String text;
}
