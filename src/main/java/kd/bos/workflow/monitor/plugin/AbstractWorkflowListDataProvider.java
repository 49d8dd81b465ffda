package kd.bos.workflow.monitor.plugin;

public class AbstractWorkflowListDataProvider {
    public kd.bos.dataentity.entity.DynamicObjectCollection getListData(int start, int limit, java.util.List<kd.bos.orm.query.QFilter> qFilters, String orderBy) {
        return null;
    }
    public int getListDataCount(java.util.List<kd.bos.orm.query.QFilter> qFilters) {
        return 0;
    }
    public boolean isEmpty() {
        return false;
    }
}
