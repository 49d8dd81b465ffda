/*
 * Serializable pairing of one node id with the participant ids chosen for it. userIds is typed as
 * a list of Object, so the ids stay in whatever type the caller supplied.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.io.Serializable;
import java.util.List;

/**
 * 动态参与人：节点id及其参与人id
 */
public class DynamicParticipateModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 节点id
     */
    private String nodeId;

    /**
     * 参与人id
     */
    private List<Object> userIds;

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public List<Object> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Object> userIds) {
        this.userIds = userIds;
    }
}
