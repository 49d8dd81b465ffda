/*
 * Rewrites list filters so that an "empty value" condition also matches blank strings.
 */
package kd.bos.workflow.monitor.plugin.worktransfer;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;

/**
 * 工作交接列表的公共处理。
 */
public class WorkTransferUtil {

    private WorkTransferUtil() {
    }

    /**
     * 值为空（QEmptyValue）的过滤条件改为“为 null、空串或一个空格”的写法，其余条件原样保留。
     */
    public static List<QFilter> formatNullFilter(List<QFilter> filters) {
        // A new list is returned and the input list is not changed; null entries are copied
        // through as null.
        List<QFilter> result = new ArrayList<>(filters.size());
        for (QFilter filter : filters) {
            if (filter != null && filter.getValue() instanceof QEmptyValue) {
                String property = filter.getProperty();
                // For example, an empty-value filter on "remark" becomes remark is null OR remark
                // = '' OR remark = ' ', so rows in any of these three forms match.
                result.add(new QFilter(property, "is null", null).or(property, "=", "").or(property, "=", " "));
            } else {
                result.add(filter);
            }
        }
        return result;
    }
}
