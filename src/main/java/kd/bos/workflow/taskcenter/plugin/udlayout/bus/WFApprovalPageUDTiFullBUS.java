/*
 * Holds tile-layout approval page state in the page cache: a next-node shown flag, and the list of
 * next nodes for the current decision stored as JSON text. Setters write strings. Getters parse
 * them back and fall back to false and to an empty list when nothing was cached.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout.bus;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.NextNodeVo;

/**
 * 平铺布局审批页面的页面缓存状态
 */
public class WFApprovalPageUDTiFullBUS {

    /**
     * 下一节点是否已显示
     */
    private static final String KEY_SHOWSTATUS = "wfTiFullNextNodeShowStatus";

    /**
     * 当前决策的下一节点
     */
    private static final String KEY_NEXTNODEVOS = "wfTiFullNextNodeVos";

    private WFApprovalPageUDTiFullBUS() {
    }

    public static boolean getShowStatus(IPageCache pageCache) {
        return Boolean.parseBoolean(pageCache.get(KEY_SHOWSTATUS));
    }

    public static void setShowStatus(IPageCache pageCache, boolean showStatus) {
        pageCache.put(KEY_SHOWSTATUS, String.valueOf(showStatus));
    }

    public static List<NextNodeVo> getNextNodeVos(IPageCache pageCache) {
        String nextNodeVos = pageCache.get(KEY_NEXTNODEVOS);
        // An entry that was never set or is empty returns a fresh empty list, so callers can loop
        // over the result without a null check.
        if (nextNodeVos == null || nextNodeVos.isEmpty()) {
            return new ArrayList<>();
        }
        return SerializationUtils.fromJsonStringToList(nextNodeVos, NextNodeVo.class);
    }

    public static void setNextNodeVos(IPageCache pageCache, List<NextNodeVo> nextNodeVos) {
        pageCache.put(KEY_NEXTNODEVOS, SerializationUtils.toJsonString(nextNodeVos));
    }
}
