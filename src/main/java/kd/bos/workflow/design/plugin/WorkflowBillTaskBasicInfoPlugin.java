/*
 * Basic-info panel for a bill task node in the workflow designer, built on
 * WorkflowBasicInfoPlugin. New data copies the node's sourceBill property into the model and fixes
 * the end type to a single "pc" choice in both model and node properties. The source bill is
 * chosen on an entity selection page whose closed callback stores the entity's name and number;
 * clearing the field blanks both. The processing page list is rebuilt from a default conversion
 * page plus matching form metadata.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WfUtils;

public class WorkflowBillTaskBasicInfoPlugin extends WorkflowBasicInfoPlugin
{
  private static final String SOURCEBILL = "sourceBill";
  private static final String PC = "pc";
  private static final String ENDTYPE = "endType";

  public void registerListener(EventObject e)
  {
    super.registerListener(e);

    addClickListeners(new String[] { "sourceBill" });
  }

  public void afterCreateNewData(EventObject e)
  {
    super.afterCreateNewData(e);
    JSONObject properties = getCellProperties();
 
    initSourceBill(properties);
    initEndTypeInfo(properties);
  }

  /**
   * Only one combo item is built, so end type can take no value but "pc".
   */
  private void initEndTypeInfo(JSONObject properties) {
    List items = new ArrayList();
    ComboItem comboItem = new ComboItem();
    String endTypePc = ResManager.loadKDString("仅PC端处理", "WorkflowBillTaskBasicInfoPlugin_0", "bos-wf-formplugin", new Object[0]);
    comboItem.setCaption(new LocaleString(endTypePc));
    comboItem.setValue("pc");
    items.add(comboItem);

    ComboEdit pcProcessPageComboEdit = (ComboEdit)getControl("endType");
    pcProcessPageComboEdit.setComboItems(items);

    getModel().setValue("endType", "pc");
    // Writing the node property too keeps the saved node settings in step with what the model
    // shows.
    setProperty(properties, "endType", "pc");
  }

  private void initSourceBill(JSONObject properties)
  {
    // The cast expects a String; a missing property sets the field to null.
    String sourceBill = (String)properties.get("sourceBill");
    getModel().setValue("sourceBill", sourceBill);
  }

  protected void addCustomProcessPage(JSONObject properties)
  {
    String processingPageValue = properties.getString("processingPage");
    // For example, a stored "wf_approvalbill" becomes "botp_convertop" in both node properties and
    // model, so the value matches the first item of the list built below.
    if ("wf_approvalbill".equals(processingPageValue)) {
      processingPageValue = "botp_convertop";
      setProperty(properties, "processingPage", processingPageValue);
      getModel().setValue("processingpage", processingPageValue);
    }
    ComboEdit pcProcessPageComboEdit = (ComboEdit)getControl("processingpage");

    // A like filter with wildcards on both sides keeps forms whose parentid contains this fixed id
    // fragment.
    QFilter filter = new QFilter("parentid", "like", "%5d1c305d000000ac%");
    QFilter[] filters = { filter };
    ORM orm = ORM.create();
    // Multi-language loading is turned on so each form's name has a value for the current locale.
    orm.hint().setLoadMultiLang(true);
    DynamicObjectCollection forms = orm.query("bos_formmeta", "id,number,name", filters);

    List comboItems = new ArrayList();
    ComboItem comboItem = new ComboItem();
    String caption = ResManager.loadKDString("默认pc端单据转换页面", "WorkflowBasicInfoPlugin_7", "bos-wf-formplugin", new Object[0]);
    String value = "botp_convertop";
    comboItem.setCaption(new LocaleString(caption));
    comboItem.setValue(value);
    comboItems.add(comboItem);
    // The default conversion page is always the first item; forms whose name is empty in the
    // current locale are skipped.
    if (!forms.isEmpty()) {
      for (DynamicObject form : forms) {
        comboItem = new ComboItem();
        String name = form.getLocaleString("name").getLocaleValue();
        if (StringUtils.isEmpty(name))
          continue;
        comboItem.setCaption(new LocaleString(name));
        comboItem.setValue(form.getString("number"));
        comboItems.add(comboItem);
      }
    }

    pcProcessPageComboEdit.setComboItems(comboItems);
  }

  public void click(EventObject evt) {
    Control ctrl = (Control)evt.getSource();
    String key = ctrl.getKey();
    if (key.equals("sourcebill"))
      DesignerModelUtil.openSelectEntitiesPage(getView(), this, "sourceBill");
    else
      super.click(evt);
  }

  public void closedCallBack(ClosedCallBackEvent evt)
  {
    String actionId = evt.getActionId();

    Object returnData = evt.getReturnData();
    // A null return, as when the selection page is closed without a choice, is ignored for every
    // action id, including those the base class would handle.
    if (returnData == null) {
      return;
    }
    if ("sourceBill".equals(actionId))
      setCloseDataForSourceBill(returnData);
    else
      super.closedCallBack(evt);
  }

  private void setCloseDataForSourceBill(Object returnData)
  {
    // Only a Map result is used; for example {name: "Sales order", number: "so"} stores "so" as
    // sourceEntityNumber and "Sales order" as sourceBill.
    boolean returnEdit = returnData instanceof Map;
    if (returnEdit) {
      Map data = (Map)returnData;
      String entityName = (String)data.get("name");
      String entityNumber = (String)data.get("number");
      setProperties("sourceEntityNumber", entityNumber, "sourceBill", entityName);
      getModel().setValue("sourceBill", entityName);
    }
  }

  protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
    if ("sourcebill".equals(propName)) {
      // Clearing the field blanks both the stored number and name so they cannot point at an old
      // entity; non-empty values are left to the selection callback.
      boolean isEmpty = WfUtils.isEmptyString(newValue);
      if (isEmpty)
        setProperties("sourceEntityNumber", "", "sourceBill", "");
    }
    else {
      super.propertyChanged(propName, newValue, oldValue, rowIndex);
    }
  }
}
