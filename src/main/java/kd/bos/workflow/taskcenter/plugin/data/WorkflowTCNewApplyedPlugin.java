/*
 * Adjusts the newer task-center list of instances the current user started, working on a list that
 * is already configured rather than building one. It left-aligns the two duration columns and adds
 * an endtype filter on top of the inherited custom filter. Before each page is packaged, it
 * converts millisecond durations to hour strings, and it enables row buttons according to
 * isBtnEnable. Toolbar handling matches the applyed plugin, while hyperlinks go to the shared
 * handler with the type applyedNew.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.engine.WfUtils;

/**
 * @Description :我发起的new
 */
public class WorkflowTCNewApplyedPlugin extends WorkflowTCDataPlugin implements IConfirmCallBack {

    /**
     * Columns come from the form's configuration; only the two duration columns are changed, to
     * left alignment.
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        List<IListColumn> listColumns = args.getListColumns();
        listColumns.stream().forEach(listColumn -> {
            if ("durationinmillis".equals(listColumn.getListFieldKey())
                    || "realdurationinmillis".equals(listColumn.getListFieldKey())) {
                listColumn.setTextAlign("left");
            }
        });

    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // The inherited custom filter is built first, and then rows whose endtype is the string 20
        // are excluded.
        super.buildCustomQFilter(e);
        e.addCustomQFilter(new QFilter("endtype", "!=", "20"));
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case "btnbill":
                String appNum = getView().getFormShowParameter().getAppId();
                // Inside the wf app, opening the bill needs a specific permission on
                // wf_historicalprocesses; under other app ids it opens directly.
                if (StringUtils.isNotBlank(appNum) && "wf".equals(appNum.toLowerCase(Locale.getDefault()))
                        && !PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
                        "a479ec06000000ac", "wf_historicalprocesses", "47150e89000000ac")) {
                    getView().showTipNotification(ResManager.loadKDString("您没有查询的权限。", "WorkflowTCDataPlugin_30", "bos-wf-formplugin"));
                    return;
                }
                this.showBill("applyed");
                break;
            case "btnrefresh":
                this.refreshData();
                break;
            case "batchprint":
                // Batch print needs at least one selected row and prints by entrabillname; with no
                // selection the click is ignored.
                ListSelectedRowCollection selectedRows = this.getSelectedRows();
                if (selectedRows != null && selectedRows.size() > 0) {
                    this.batchPrint("entrabillname");
                    break;
                }
                return;

            default:
                break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Batch print is visible only when a non-empty entityNumber custom parameter was passed
        // in.
        if (getView().getFormShowParameter().getCustomParams().containsKey("entityNumber")) {
            String entityNumber = (String) getView().getFormShowParameter().getCustomParam("entityNumber");
            if (WfUtils.isNotEmpty(entityNumber)) {
                getView().setVisible(Boolean.TRUE, new String[] {"batchprint"});
            } else {
                getView().setVisible(Boolean.FALSE, new String[] {"batchprint"});
            }
        } else {
            getView().setVisible(Boolean.FALSE, new String[] {"batchprint"});
        }
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        // Both duration properties hold millisecond strings, and each is replaced in place by
        // formatted hour text before the page is packaged.
        DynamicObjectCollection pageData = e.getPageData();
        pageData.stream().forEach(row -> {
            if (row.containsProperty("realdurationinmillis")) {
                String realDuration = getDuration(row.getString("realdurationinmillis"));
                row.set("realdurationinmillis", realDuration);
            }
            if (row.containsProperty("durationinmillis")) {
                String duration = getDuration(row.getString("durationinmillis"));
                row.set("durationinmillis", duration);
            }

        });
    }

    /**
     * Converts a millisecond string to hours at two decimals, rounding away from zero (BigDecimal
     * mode 0, ROUND_UP), and appends the localized hour unit. For example, 5400000 gives 1.5, and
     * 1000 gives 0.01 because 0.000277 rounds up. Empty input gives 0.00, and doubleValue drops
     * trailing zeros, so 7200000 prints as 2.0.
     */
    private String getDuration(String duration) {
        String hour =
            ResManager.loadKDString("小时", "HistoricProcessInstanceEntityManagerImpl_1", "bos-wf-engine");
        if (WfUtils.isEmpty(duration)) {
            return "0.00" + hour;
        }
        long rd = Long.parseLong(duration);
        double handlenum = rd / 3.6E06;
        BigDecimal re = BigDecimal.valueOf(handlenum);
        return re.setScale(2, 0).doubleValue() + hour;
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        // Button state follows isBtnEnable for the selected instance ids; an empty selection
        // leaves the buttons as they were.
        ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
        if (rows != null && !rows.isEmpty()) {
            List<Long> ids =
                rows.stream().map(row -> (Long)row.getPrimaryKeyValue()).collect(Collectors.toList());
            this.getView().setEnable(isBtnEnable(ids), new String[]{"btnbill", "btnflowgraph", "batchprint"});
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Passes applyedNew as the type, where the older list plugin passes applyed.
        this.billListHyperLinkClick(args, this.getView(), "applyedNew");
    }
}
