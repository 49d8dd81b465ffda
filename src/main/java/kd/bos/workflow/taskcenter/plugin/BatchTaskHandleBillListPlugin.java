/*
 * List plugin that shows a bare bill list: afterCreateNewData hides the toolbar, the filter
 * container and the left split panel, beforeCreateListColumns turns off hyperlinks on every
 * column, and setFilter keeps only "id" filters and clears the data-permission filters before
 * handing the event to the base class.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 单据列表定制页面
 */
public class BatchTaskHandleBillListPlugin extends AbstractListPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.getView().setVisible(false, "toolbarap", "filtercontainerap");
        // hidePanel runs only when the split container exists on this form.
        if (getControl("splitcontainerap") != null) {
            SplitContainer splitContainer = (SplitContainer)this.getControl("splitcontainerap");
            splitContainer.hidePanel(SplitDirection.left, true);
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> listColumns = args.getListColumns();
        if (listColumns != null) {
            for (IListColumn column : listColumns) {
                column.setHyperlink(false);
            }
        }
    }

    /**
     * 过滤权限
     * 
     * @param e
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qFilters = e.getQFilters();
        // Null entries are kept, because the predicate removes only non-null filters whose
        // property is not "id".
        if (qFilters != null) {
            // 去掉id以外的过滤条件
            qFilters.removeIf(qFilter -> qFilter != null && !"id".equals(qFilter.getProperty()));
        }
        // 不存在权限过滤
        e.setDataPermQFilters(Collections.emptyList());
        e.setSpecialDataPermQFilter(null);
        super.setFilter(e);
    }
}
