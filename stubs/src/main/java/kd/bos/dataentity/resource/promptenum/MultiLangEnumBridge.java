// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.resource.promptenum;

public class MultiLangEnumBridge {
    public MultiLangEnumBridge() {
    }
    public MultiLangEnumBridge(String p0, String p1, String p2) {
    }
}
