/*
 * Connects the list framework to queries supplied by subclasses. The paging call and the count
 * call both pass the list's current filters, and the paging call also passes the order expression,
 * to the two abstract methods. Subclasses must apply the same filters in both, so that page data
 * and total count agree.
 */
package kd.bos.workflow.monitor.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

/**
 * 列表数据由工作流服务提供时的数据提供器：按列表当前的过滤条件与排序取一页数据和总数。
 */
public abstract class AbstractWorkflowListDataProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        return this.getListData(start, limit, this.getQFilters(), this.getOrderByExpr());
    }

    @Override
    public int getRealCount() {
        return this.getListDataCount(this.getQFilters());
    }

    /**
     * start and limit are passed through unchanged from the list framework.
     */
    public abstract DynamicObjectCollection getListData(int start, int limit, List<QFilter> qFilters, String orderBy);

    public abstract int getListDataCount(List<QFilter> qFilters);
}
