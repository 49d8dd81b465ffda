/*
 * Embeds a workflow entity list in a panel of this form and hands the user's pick back to the form
 * that opened it. afterCreateNewData builds the list's show parameters from this form's custom
 * parameters, opens the list in the panel and caches the list's page id. confirm reads that cached
 * id, reaches the list's WorkflowEntitiesListPlugin and returns its single or multiple selection
 * to the parent. A close of the embedded list with the "bills" action returns its data the same
 * way, and beforeClosed drops the cached id.
 */
package kd.bos.workflow.design.plugin;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;

public class WorkflowBillListPlugin extends AbstractWorkflowPlugin
{
  private static final String BTN_CONFIRM = "confirm";
  private static final String PANEL_CONTENT = "flexpanelap";
  private static final String KEY_BILL = "bills";
  private static final String KEY_PAGEID = "pageId";
  /**
   * Model types the list is limited to; entities of any other model type never appear.
   */
  private static final String[] BillTypes = { "BillFormModel", "BaseFormModel", "KMModel" };

  public void registerListener(EventObject e)
  {
    super.registerListener(e);
    addClickListeners(new String[] { "confirm" });
  }

  /**
   * The page id is cached because confirm needs it to reach the embedded list view; until it is
   * stored, confirm only shows a wait notice.
   */
  public void afterCreateNewData(EventObject e) {
    FormShowParameter parameter = getListShowParameter();
    getView().showForm(parameter);
    getPageCache().put("pageId", parameter.getPageId());
  }

  private FormShowParameter getListShowParameter() {
    ListShowParameter parameter = new ListShowParameter();
    // The "bills" action is what closedCallBack matches to pass the list's own return data
    // straight to this form's parent.
    parameter.setCloseCallBack(new CloseCallBack(this, "bills"));
    parameter.setBillFormId("wf_entity_list");
    parameter.setFormId("wf_list");
    boolean isMultiSelect = false;
    // A missing isMultiSelect parameter means single selection; a value that is not a Boolean
    // would fail the cast.
    if (getView().getFormShowParameter().getCustomParam("isMultiSelect") != null) {
      boolean b = ((Boolean)getView().getFormShowParameter().getCustomParam("isMultiSelect")).booleanValue();
      isMultiSelect = b;
    }
    parameter.setMultiSelect(isMultiSelect);

    parameter.getOpenStyle().setShowType(ShowType.InContainer);
    parameter.getOpenStyle().setTargetKey("flexpanelap");

    // selectedRows is a JSON string array of ids; for example ["a","b"] adds an "id not in" filter
    // so those two entities are not offered again.
    String selectedRows = (String)getView().getFormShowParameter().getCustomParam("selectedRows");
    ListFilterParameter filterParameter = new ListFilterParameter();
    if (WfUtils.isNotEmpty(selectedRows)) {
      String[] ids = SerializationUtils.fromJsonString(selectedRows, String[].class);
      filterParameter.getQFilters().add(new QFilter("id", "not in", ids));
    }

    String[] types = BillTypes;
    filterParameter.getQFilters().add(new QFilter("modeltype", "in", types));

    // A null list means no filter by number; an empty list adds "number is null", keeping only
    // rows without a number.
    List<String> nodeEntityNumbers = (List)getView().getFormShowParameter().getCustomParam("NodeEntityNumbers");
    if (nodeEntityNumbers != null) {
      if (!nodeEntityNumbers.isEmpty()) {
        parameter.setFormId("wf_list");
        String[] arr = nodeEntityNumbers.toArray(new String[nodeEntityNumbers.size()]);
        filterParameter.getQFilters().add(new QFilter("number", "in", arr));
      }
      else {
        filterParameter.getQFilters().add(new QFilter("number", "is null", null));
      }
      // The caption is replaced whenever NodeEntityNumbers was passed, whether empty or not.
      parameter.setCaption(ResManager.loadKDString("流程单据列表", "WorkflowBillListPlugin_3", "bos-wf-formplugin", new Object[0]));
    }

    // When opened from delegate settings, no application restriction is added; otherwise rows are
    // limited to apps the current user administers, and an empty set adds no filter.
    if (!isOpenFromDelegateSetting()) {
      Set adminApps = AdminLevelControlManager.get().getJurisdictionalAppOfCurrentUser();
      if (WfUtils.isNotEmptyForCollection(adminApps)) {
        filterParameter.getQFilters().add(new QFilter("bizappid.id", "in", adminApps));
      }

    }

    parameter.setListFilterParameter(filterParameter);

    StyleCss sc = new StyleCss();
    sc.setHeight("505px");
    sc.setWidth("700px");
    parameter.getOpenStyle().setInlineStyleCss(sc);
    return parameter;
  }

  public void click(EventObject evt) {
    Control ctrl = (Control)evt.getSource();
    String key = ctrl.getKey();
    if ("confirm".equals(key))
      confirm();
  }

  public void closedCallBack(ClosedCallBackEvent evt)
  {
    super.closedCallBack(evt);
    String actionId = evt.getActionId();
    if ("bills".equals(actionId)) {
      getView().returnDataToParent(evt.getReturnData());
      getView().close();
    }
  }

  private void confirm()
  {
    String pageId = getPageCache().get("pageId");
    if (WfUtils.isEmpty(pageId)) {
      getView().showTipNotification(ResManager.loadKDString("页面加载中，请稍候。", "WorkflowBillListPlugin_1", "bos-wf-formplugin", new Object[0]));
    } else {
      IFormView listView = getView().getView(pageId);
      FormViewPluginProxy pluginProxy = listView.getService(FormViewPluginProxy.class);
      // The plugin is looked up by its full class name, and the cast relies on the list form
      // running WorkflowEntitiesListPlugin.
      WorkflowEntitiesListPlugin listPlugin = (WorkflowEntitiesListPlugin)pluginProxy.getPlugin("kd.bos.workflow.design.plugin.WorkflowEntitiesListPlugin");
      Object data = null;
      // The same isMultiSelect parameter that set the list's selection mode decides whether the
      // plural or singular selection getter is used.
      Object isMultiSelect = getView().getFormShowParameter().getCustomParam("isMultiSelect");
      if ((isMultiSelect != null) && (((Boolean)isMultiSelect).booleanValue()))
        data = listPlugin.getSelectedDatas();
      else {
        data = listPlugin.getSelectedData();
      }
      // A null result or an empty Map or List counts as no selection, so the form stays open with
      // a notice.
      if ((data == null) || (((data instanceof Map)) && (((Map)data).isEmpty())) || (((data instanceof List)) && (((List)data).isEmpty())))
      {
        getView().showTipNotification(ResManager.loadKDString("请按要求选择“实体单据”。", "WorkflowBillListPlugin_2", "bos-wf-formplugin", new Object[0]));
      } else {
        getView().returnDataToParent(data);
        getView().close();
      }
    }
  }

  public void beforeClosed(BeforeClosedEvent e)
  {
    super.beforeClosed(e);
    // The cached id is removed so a later confirm on this page cache cannot reach a list view that
    // no longer exists.
    getPageCache().remove("pageId");
  }

  private boolean isOpenFromDelegateSetting() {
    Object isDelegateSetting = getView().getFormShowParameter().getCustomParam("isdelegatesetting");
    // Only a Boolean true counts; null or false means the form was not opened from delegate
    // settings.
    return (isDelegateSetting != null) && (((Boolean)isDelegateSetting).booleanValue() == true);
  }
}
