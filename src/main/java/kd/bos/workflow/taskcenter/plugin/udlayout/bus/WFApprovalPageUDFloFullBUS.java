/*
 * Keeps the float-layout approval page's next-node shown flag in the page cache under its own key,
 * apart from the mobile and tile flags.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout.bus;

import kd.bos.form.IPageCache;

/**
 * 浮动布局审批页面的页面缓存状态
 */
public class WFApprovalPageUDFloFullBUS {

    /**
     * 下一节点是否已显示
     */
    private static final String KEY_SHOWSTATUS = "wfFloFullNextNodeShowStatus";

    private WFApprovalPageUDFloFullBUS() {
    }

    public static boolean getShowStatus(IPageCache pageCache) {
        // Only the cached text true, in any letter case, gives true; an absent or other value
        // gives false.
        return Boolean.parseBoolean(pageCache.get(KEY_SHOWSTATUS));
    }

    public static void setShowStatus(IPageCache pageCache, boolean showStatus) {
        pageCache.put(KEY_SHOWSTATUS, String.valueOf(showStatus));
    }
}
