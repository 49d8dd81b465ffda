/*
 * Simple holder for one next node's id and display text; the tile layout state caches lists of
 * these as JSON, and toMap turns one into a two-entry map for the next-node entry rows.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 下一节点信息
 */
public class NextNodeVo {

    private String nextNodeId;

    private String nextNodeText;

    public String getNextNodeId() {
        return nextNodeId;
    }

    public void setNextNodeId(String nextNodeId) {
        this.nextNodeId = nextNodeId;
    }

    public String getNextNodeText() {
        return nextNodeText;
    }

    public void setNextNodeText(String nextNodeText) {
        this.nextNodeText = nextNodeText;
    }

    /**
     * 转为下一节点分录使用的map，key与ApprovalPageUDUtil.setEntryEntityForNextnode一致
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>(2);
        // The id goes under the key nextNodId and the text under nextNodeText; either value may be
        // null.
        map.put("nextNodId", nextNodeId);
        map.put("nextNodeText", nextNodeText);
        return map;
    }
}
