/*
 * Immutable selection holder: all three values are fixed in the constructor and only getters are
 * exposed, so a different selection needs a new instance.
 */
package kd.bos.workflow.management.plugin.scheme;

/**
 * 动态方案设计页中当前选中的方案：卡片序号、方案 id 与名称。
 */
public class SelectedScheme {

    private int index;
    private Long schemeId;
    private String schemeName;

    public SelectedScheme(int index, Long schemeId, String schemeName) {
        this.index = index;
        this.schemeId = schemeId;
        this.schemeName = schemeName;
    }

    public int getIndex() {
        return index;
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public String getSchemeName() {
        return schemeName;
    }

}
