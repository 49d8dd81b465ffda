/*
 * Guards a paste of graph cells into the designer. An empty or null selection passes. Cells pasted
 * before any bill is chosen get a localized tip back, and null always means the paste is allowed.
 */
package kd.bos.workflow.design.util;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.engine.WfUtils;

/**
 * Checks cells pasted into the designer.
 */
public class DesignerPasteUtil {

    private DesignerPasteUtil() {
    }

    /**
     * @return null when the cells may be pasted, otherwise the tip to show.
     */
    public static String pasteValidate(List<GraphCell> cells, String entraBillId, IFormView view) {
        if (cells == null || cells.isEmpty()) {
            return null;
        }
        // With cells present a bill must already be chosen; a blank id, as WfUtils.isEmpty judges
        // it, returns the tip instead of null.
        if (WfUtils.isEmpty(entraBillId)) {
            return ResManager.loadKDString("请先选择流程的单据，再粘贴节点。", "DesignerPasteUtil_1", "bos-wf-formplugin",
                    new Object[0]);
        }
        return null;
    }
}
