/*
 * Drives the list view of participant process definitions (entity wf_participativeprocdef). It
 * defines the grid columns, narrows rows to the organizations and apps the current admin may see,
 * and installs its own data provider. The list framework calls the overrides. The provider then
 * receives the accumulated QFilters, regroups nested conditions, rewrites empty-value conditions
 * as null-or-blank checks, passes the result through WorkTransferUtil.formatNullFilter, and
 * queries the enclosing plugin's runtime service. The count path also doubles single quotes in
 * like values before counting.
 */
package kd.bos.workflow.monitor.plugin.worktransfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.ListGridView;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.monitor.plugin.AbstractWorkflowListDataProvider;
import kd.bos.workflow.taskcenter.plugin.data.WorkflowTCDataPlugin;

/**
 * <pre>
 * 节点参与人流程定义列表插件
 * </pre>
 */
public class WorkflowParticipativeProcDefListPlugin extends WorkflowTCDataPlugin {
    /**
     * Field keys of the grid columns. Each one is both the second element of a column spec and the
     * key into the width map, so a renamed key must change in both places.
     */
    private static final String PROCNUMBER = "key";
    private static final String PROCNAME = "name";
    private static final String SCHEMENUMBER = "schemenumber";
    private static final String SCHEMENAME = "schemename";
    private static final String ACTIVITYNAME = "activityname";
    private static final String PROCTYPE = "proctype";
    private static final String ENABLESTATE = "enable";
    private static final String VERSIONSTATE = "versionstate";
    private static final String VERSION = "version";
    private static final String PUBLISHNAME = "publishname";
    private static final String PUBLISHTIME = "createdate";
    private static final String PROPERTY = "property";

    /**
     * Builds thirteen columns in the order of the fields array. Each spec is {caption, field key},
     * and captions are localized through ResManager under this class's resource keys.
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        String[][] fields = new String[][] {
                // Id
                new String[] {"Id", "id"},
                // 流程编码
                new String[] {ResManager.loadKDString("流程编码", "WorkflowParticipativeProcDefListPlugin_0", "bos-wf-formplugin", new Object[0]), PROCNUMBER},
                // 流程名称
                new String[] {ResManager.loadKDString("流程名称", "WorkflowParticipativeProcDefListPlugin_1", "bos-wf-formplugin", new Object[0]), PROCNAME},
                // 方案编码
                new String[] {ResManager.loadKDString("方案编码", "WorkflowParticipativeProcDefListPlugin_10", "bos-wf-formplugin", new Object[0]), SCHEMENUMBER},
                // 方案名称
                new String[] {ResManager.loadKDString("方案名称", "WorkflowParticipativeProcDefListPlugin_11", "bos-wf-formplugin", new Object[0]), SCHEMENAME},
                // 节点名称
                new String[] {ResManager.loadKDString("节点名称", "WorkflowParticipativeProcDefListPlugin_2", "bos-wf-formplugin", new Object[0]), ACTIVITYNAME},
                // 流程类别
                new String[] {ResManager.loadKDString("流程类别", "WorkflowParticipativeProcDefListPlugin_3", "bos-wf-formplugin", new Object[0]), PROCTYPE},
                // 参与人场景
                new String[] {ResManager.loadKDString("参与人场景", "WorkflowParticipativeProcDefListPlugin_4", "bos-wf-formplugin", new Object[0]), PROPERTY},
                // 启用状态
                new String[] {ResManager.loadKDString("启用状态", "WorkflowParticipativeProcDefListPlugin_5", "bos-wf-formplugin", new Object[0]), ENABLESTATE},
                // 版本状态
                new String[] {ResManager.loadKDString("版本状态", "WorkflowParticipativeProcDefListPlugin_6", "bos-wf-formplugin", new Object[0]), VERSIONSTATE},
                // 版本号
                new String[] {ResManager.loadKDString("版本号", "WorkflowParticipativeProcDefListPlugin_7", "bos-wf-formplugin", new Object[0]), VERSION},
                // 发布人
                new String[] {ResManager.loadKDString("发布人", "WorkflowParticipativeProcDefListPlugin_8", "bos-wf-formplugin", new Object[0]), PUBLISHNAME},
                // 发布时间
                new String[] {ResManager.loadKDString("发布时间", "WorkflowParticipativeProcDefListPlugin_9", "bos-wf-formplugin", new Object[0]), PUBLISHTIME}
        };

        // get listview
        Container parent = (Container) args.getSource();
        // The columns are attached to the first ListGridView child of the source container. If
        // there is no such child, parent stays the source container itself and its key is used as
        // the parent view key.
        for (Control control : parent.getItems()) {
            if (control instanceof ListGridView) {
                parent = (Container) control;
                break;
            }
        }
        // Twelve widths summing to 100% (10+15+10+10+10+5+10+5+5+5+5+10); the id column has no
        // entry in this map.
        Map<String, String> fieldWidths = new HashMap<>();
        fieldWidths.put(PROCNUMBER, "10%");
        fieldWidths.put(PROCNAME, "15%");
        fieldWidths.put(SCHEMENUMBER, "10%");
        fieldWidths.put(SCHEMENAME, "10%");
        fieldWidths.put(ACTIVITYNAME, "10%");
        fieldWidths.put(PROCTYPE, "5%");
        fieldWidths.put(PROPERTY, "10%");
        fieldWidths.put(ENABLESTATE, "5%");
        fieldWidths.put(VERSIONSTATE, "5%");
        fieldWidths.put(VERSION, "5%");
        fieldWidths.put(PUBLISHNAME, "5%");
        fieldWidths.put(PUBLISHTIME, "10%");
        for (String[] arr : fields) {
            IListColumn listColumn = this.createListColumn(arr, "wf_participativeprocdef", fieldWidths, null);
            listColumn.setBlankFieldCanOrderAndFilter(true);
            listColumn.setParentViewKey(parent.getKey());
            // Publish time, scheme number and scheme name have ordering and filtering switched
            // off, while the blank-field flag above is set on every column.
            if (PUBLISHTIME.equals(arr[1]) || SCHEMENUMBER.equals(arr[1]) || SCHEMENAME.equals(arr[1])) {
                listColumn.setColumnOrderAndFilter(false);
            }
            if (VERSION.equals(arr[1])) {
                listColumn.setTextAlign("center");
            }
            List<IListColumn> listColumns = args.getListColumns();
            listColumns.add(listColumn);
        }
    }

    /**
     * Runs after the base filters. When the admin level control returns jurisdictional org ids for
     * this entity in the list-view scene, rows are limited to those orgs through orgunitid.id; an
     * empty list adds no org condition.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<Long> orgIds = AdminLevelControlManager.get(this.getPageCache())
                .getJurisdictionalOrgByEntity("wf_participativeprocdef", WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
        if (WfUtils.isNotEmptyForCollection(orgIds)) {
            e.getQFilters().add(new QFilter("orgunitid.id", "in", orgIds));
        }

        // App-level restrictions for the same entity are appended as they are, and only when the
        // list is non-empty.
        List<QFilter> appFilter = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalAppFilter("wf_participativeprocdef");
        if (WfUtils.isNotEmptyForCollection(appFilter)) {
            e.getQFilters().addAll(appFilter);
        }
    }

    /**
     * Replaces the provider the base class set, so all paging and counting go through the inner
     * provider below.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new ParticipativeProcDefListDataProvider());
    }

    /**
     * Inner, non-static class, so it can reach the enclosing plugin's getRuntimeService.
     */
    class ParticipativeProcDefListDataProvider extends AbstractWorkflowListDataProvider {
        @Override
        public DynamicObjectCollection getListData(int start, int limit, List<QFilter> qFilters, String orderBy) {
            // Filters are regrouped first, then passed through formatNullFilter. getListDataCount
            // repeats these two steps before counting.
            List<QFilter> afterDealFilters = this.dealQfiltersBeforeReplace(qFilters);
            List<QFilter> newFilters = WorkTransferUtil.formatNullFilter(afterDealFilters);
            return WorkflowParticipativeProcDefListPlugin.this.getRuntimeService().getParticipativeProcDefListData(start, limit, newFilters, orderBy);
        }

        @Override
        public int getListDataCount(List<QFilter> qFilters) {
            List<QFilter> afterDealFilters = this.dealQfiltersBeforeReplace(qFilters);
            List<QFilter> newFilters = WorkTransferUtil.formatNullFilter(afterDealFilters);
            // Only the count path doubles quotes in like values. It changes the filter objects in
            // newFilters in place through __setValue.
            this.formatInvertedComma(newFilters);
            return WorkflowParticipativeProcDefListPlugin.this.getRuntimeService().getParticipativeProcDefListDataCount(newFilters);
        }

        /**
         * Keeps the order of the incoming filters. A filter whose text form contains "OR" or "or"
         * is rebuilt as one unit by getORQFilter. Because the test is a plain substring check, any
         * filter text containing those letters takes this path, not only filters joined with OR.
         * All other filters are split into per-property pieces by getAllSplitQfilters.
         */
        private List<QFilter> dealQfiltersBeforeReplace(List<QFilter> filters) {
            List<QFilter> splitFilter = new ArrayList<>();
            Iterator<QFilter> iterator = filters.iterator();
            while (iterator.hasNext()) {
                QFilter f = iterator.next();
                if (f.toString().contains("OR") || f.toString().contains("or")) {
                    QFilter filter = this.getORQFilter(f);
                    splitFilter.add(filter);
                    continue;
                }
                this.getAllSplitQfilters(splitFilter, f);
            }
            return splitFilter;
        }

        /**
         * Splits a filter into pieces grouped by property and appends them to hasSplitFilter; qf
         * is a copy of the head condition without its nests. Example: for a=1 AND b=2, qf a=1 is
         * appended, then recursion on b=2 appends b=2, so the list grows by [a=1, b=2]. For a=1
         * AND a=2, one filter merged on a is appended.
         */
        private void getAllSplitQfilters(List<QFilter> hasSplitFilter, QFilter filter) {
            boolean hasOtherNests = false;
            if (filter.getNests(false) != null && !filter.getNests(false).isEmpty()) {
                QFilter qf = new QFilter(filter.getProperty(), filter.getCP(), filter.getValue());
                List<QFilter.QFilterNest> nests = filter.getNests(false);

                for (int i = 0; i < nests.size(); ++i) {
                    QFilter nestFilter = nests.get(i).getFilter();
                    // 如果一个filter为QEmptyValue，那么改为其他值为null的写法
                    if (nestFilter.getValue() instanceof QEmptyValue) {
                        String properties = nestFilter.getProperty();
                        // 创建一个为空的filter
                        nestFilter = new QFilter(properties, "is null", null).or(properties, "=", "").or(properties, "=", " ");
                    }
                    // A nest on the head's property is merged into qf only when it is AND-joined.
                    // filter is then pointed at qf, so the merged copy, not the original, is
                    // appended at the end.
                    if (filter.getProperty().equals(nestFilter.getProperty())) {
                        if (nests.get(i).isAnd()) {
                            qf.and(nestFilter);
                        }
                        filter = qf;
                    } else {
                        // For a nest on another property, the head copy is appended and the nest
                        // is split recursively, which appends its own pieces.
                        hasOtherNests = true;
                        hasSplitFilter.add(qf);
                        this.getAllSplitQfilters(hasSplitFilter, nestFilter);
                    }
                }
            }

            // The filter is added here only when there were no nests or every nest shared the head
            // property. Otherwise its pieces were already appended in the loop.
            if (!hasOtherNests) {
                hasSplitFilter.add(filter);
            }

        }

        /**
         * Rebuilds a filter with the same AND/OR structure, recursing into every nest and turning
         * empty-value conditions into is-null-or-blank checks. Example: a=1 OR b=<empty> becomes
         * a=1 OR (b is null OR b='' OR b=' '). A filter without nests is returned unchanged.
         */
        private QFilter getORQFilter(QFilter filter) {
            if (filter.getNests(false) != null && !filter.getNests(false).isEmpty()) {
                QFilter qf = new QFilter(filter.getProperty(), filter.getCP(), filter.getValue());
                List<QFilter.QFilterNest> nests = filter.getNests(false);

                for (int i = 0; i < nests.size(); ++i) {
                    QFilter.QFilterNest nest = nests.get(i);
                    QFilter nestFilter = nest.getFilter();
                    // 如果一个filter为QEmptyValue，那么改为其他值为null的写法
                    if (nestFilter.getValue() instanceof QEmptyValue) {
                        String properties = nestFilter.getProperty();
                        // 创建一个为空的filter
                        nestFilter = new QFilter(properties, "is null", null).or(properties, "=", "").or(properties, "=", " ");
                    }
                    // Each nest's own nests are rebuilt first, and the result is joined to the
                    // head copy qf with the connective the nest flag records. filter ends as the
                    // result of the last join.
                    if (nest.isAnd()) {
                        QFilter orqFilter = this.getORQFilter(nestFilter);
                        filter = qf.and(orqFilter);
                    } else {
                        QFilter orqFilter = this.getORQFilter(nestFilter);
                        filter = qf.or(orqFilter);
                    }
                }

                return filter;
            } else {
                return filter;
            }
        }

        /**
         * Skips filters with an empty original value. For like and not like conditions, each
         * single quote in the value is doubled, so a'b becomes a''b before the count query runs.
         */
        private void formatInvertedComma(List<QFilter> qFilters) {
            for (QFilter f : qFilters) {
                if (WfUtils.isEmptyString(f.getOriginValue())) {
                    continue;
                }
                String value = f.getOriginValue().toString();
                if ((f.getCP().equals("like") || f.getCP().equals("not like")) && value.contains("'")) {
                    f.__setValue(value.replace("'", "''"));
                }
            }
        }
    }
}
