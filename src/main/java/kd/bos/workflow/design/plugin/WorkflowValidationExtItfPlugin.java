/*
 * Lets a user choose the validation rule for a workflow step as either a set of entity operations
 * or an external interface of class or script type, which is edited in a child page embedded in
 * panel_extitf. On new data it reads entityId, entityNumber and value from the form's custom
 * parameters. It then fills the operation fields or derives the type from value, opens the child
 * page and shows the matching panel. The child page id is cached under "pageId" and later read by
 * switchType and confirm, so those depend on openExtItfPageInContainer having run first. Confirm
 * returns either the stored operation numbers or the child page's confirm result to the parent
 * form and closes this one.
 */
package kd.bos.workflow.design.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.ExtItfPluginUtil;
import kd.bos.workflow.engine.BillPagePluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;

public class WorkflowValidationExtItfPlugin extends AbstractWorkflowPlugin {

    private static final String BUTTON_CONFIRM = "btnok";

    private static final String FIELD_TYPE = "type";

    private static final String FIELD_OPERATION = "operation";

    private static final String FIELD_OPERATIONVALUE = "operationvalue";

    private static final String PANEL_EXTITF = "panel_extitf";

    private static final String PANEL_TYPE = "panel_type";

    private static final String PANEL_OPERATION = "panel_operation";

    private static final String EXTITF_PANEL_TYPE = "typepanel";

    private static final String EXTITF_FIELD_TYPE = "typefield";

    private static final String KEY_OPERATION = "operation";

    private static final int MAX_LENGTH = 245;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BUTTON_CONFIRM);
        TextEdit operation = (TextEdit) this.getControl(FIELD_OPERATION);
        // A click on the operation field's button reaches click() with the key "operation", which
        // matches KEY_OPERATION and opens the operation picker.
        operation.addButtonClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String entityId = (String) showParameter.getCustomParam("entityId");
        String entityNumber = (String) showParameter.getCustomParam("entityNumber");
        String value = (String) showParameter.getCustomParam("value");

        // The type defaults to operation. A value that ExternalInterfaceUtil rejects is treated as
        // comma-separated operation numbers and then cleared, so the child page opens without a
        // value. Otherwise the type is derived from the value.
        boolean isOperation = false;
        String type = "operation";
        if(!ExternalInterfaceUtil.isValidValue(value)){
            isOperation = true;
            this.initOperationControl(entityNumber, value);
            value = null;
        } else {
            type = ExternalInterfaceUtil.getExtItfType(value);
        }
        this.getModel().setValue(FIELD_TYPE, type);

        // The panel toggle runs last, after the child page has been opened and the type panel made
        // visible.
        this.openExtItfPageInContainer(entityId, value);
        this.switchPanelVisible(isOperation);
    }

    /**
     * Each trimmed number is replaced by its operation name when one is found, else kept as is.
     * For example, "a, b" where only b has a name displays "a,<name of b>". The stored value keeps
     * the raw input, spaces included.
     */
    private void initOperationControl(String entityNumber, String value) {
        if(WfUtils.isEmpty(value)){
            return;
        }
        String[] values = value.split(",");
        StringBuilder names = new StringBuilder();
        for(int i = 0; i < values.length; i++){
            String trimVal = values[i].trim();
            String name = WfUtils.getOperationName(entityNumber, trimVal);
            if(i > 0){
                names.append(",");
            }
            names.append(WfUtils.isNotEmpty(name) ? name : trimVal);
        }
        this.getModel().setValue(FIELD_OPERATION, names.toString());
        this.getModel().setValue(FIELD_OPERATIONVALUE, value);
    }

    private void openExtItfPageInContainer(String entityId, String value) {
        // Only class and script interfaces are offered in the child page.
        String types = ExternalInterfaceUtil.getTypes(new String[] { "class", "script" });
        IFormView view = this.getView();
        // Set on this form's show parameter before the child page is opened.
        view.getFormShowParameter().setCustomParam("hideParameterConfig", Boolean.TRUE);
        String pageId = DesignerPluginUtil.openExtItfInContainer(view, this, types, entityId, value, PANEL_EXTITF, "validate");
        // Cached so switchType and confirm can find the child view again on later requests.
        this.getPageCache().put("pageId", pageId);

        IFormView subView = this.getView().getView(pageId);
        // The child's own type panel is hidden, so the type is chosen only through this form's
        // type field. sendFormAction pushes the child's change to the client.
        subView.setVisible(Boolean.FALSE, new String[] { EXTITF_PANEL_TYPE });
        this.getView().sendFormAction(subView);

        this.getView().setVisible(Boolean.TRUE, new String[] { PANEL_TYPE });
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        ChangeData[] changeSet = e.getChangeSet();
        // Only the first row of the change set is read.
        ChangeData changeData = changeSet[0];
        Object newValue = changeData.getNewValue();

        if (FIELD_TYPE.equals(propName)) {
            this.switchType((String) newValue);
        } else if (FIELD_OPERATION.equals(propName)){
            // Clearing the displayed names also clears the stored numbers, so confirm then rejects
            // the empty operation.
            if(WfUtils.isEmpty((String)newValue))
                this.getModel().setValue(FIELD_OPERATIONVALUE, null);
        }
    }

    /**
     * For any type other than operation, the type is written into the child page's typefield and
     * the child's form action is sent so its page refreshes. This relies on pageId already being
     * cached.
     */
    private void switchType(String newValue) {
        boolean isOperation = "operation".equals(newValue);
        this.switchPanelVisible(isOperation);

        if (!isOperation) {
            String pageId = this.getPageCache().get("pageId");
            IFormView subView = this.getView().getView(pageId);
            subView.getModel().setValue(EXTITF_FIELD_TYPE, newValue);
            this.getView().sendFormAction(subView);
        }
    }

    /**
     * Exactly one of the two panels is visible at a time.
     */
    private void switchPanelVisible(boolean isOperation) {
        this.getView().setVisible(!isOperation, new String[] { PANEL_EXTITF });
        this.getView().setVisible(isOperation, new String[] { PANEL_OPERATION });
    }

    @Override
    public void click(EventObject evt) {
        Control ctl = (Control) evt.getSource();
        // The key is lowercased so it can match the lowercase constants.
        String key = ctl.getKey().toLowerCase();
        switch (key) {
            case BUTTON_CONFIRM:
                this.confirm();
                break;
            case KEY_OPERATION:
                this.openOperationPage();
                break;
            default:
                break;
        }
    }

    /**
     * For interface types, the child page's confirm method is invoked with this view. An empty
     * result returns without closing. For operations, an empty stored value shows a tip and stops.
     * Both valid paths hand a string to the parent and then close.
     */
    private void confirm() {
        String value = null;
        String type = (String) this.getModel().getValue(FIELD_TYPE);
        if (!"operation".equals(type)) {
            value = ExtItfPluginUtil.invokeConfirmMethod(this.getView(), this.getPageCache().get("pageId"), new Object[] { this.getView() });
            if (WfUtils.isEmpty(value)) {
                return;
            }
        } else {
            value =  (String) this.getModel().getValue(FIELD_OPERATIONVALUE);
            if (WfUtils.isEmpty(value)) {
                this.getView().showTipNotification(ResManager.loadKDString("操作不能为空。", "WorkflowValidationExtItfPlugin_2", "bos-wf-formplugin", new Object[0]));
                return;
            }
        }

        this.getView().returnDataToParent(value);
        this.getView().close();
    }

    private void openOperationPage() {
        String entityNumber = (String) this.getView().getFormShowParameter().getCustomParam("entityNumber");
        Map<String, Object> processProperties = new HashMap<>();
        // The entity number is passed to the picker inside context.processProperties under the key
        // entraBill.
        processProperties.put("entraBill", entityNumber);
        Map<String, Object> context = new HashMap<>();
        context.put("processProperties", processProperties);
        Map<String, Object> params = new HashMap<>();
        params.put("context", context);
        params.put("selchexkbox", true);
        Object currentValue = this.getModel().getValue(FIELD_OPERATIONVALUE);
        // The current numbers are preselected in the picker. optionalActions is passed through
        // unchanged from this form's own parameters.
        if (WfUtils.isNotEmptyString(currentValue)) {
            params.put("selectValues", currentValue.toString());
        }
        params.put("optionalActions", this.getView().getFormShowParameter().getCustomParam("optionalActions"));
        // The action id "operation" routes the picker's result back through closedCallBack.
        FormShowParameter showParameter = this.getShowParameter(KEY_OPERATION, "wf_formoperation");
        showParameter.setCustomParams(params);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();

        // A null return, such as closing the picker without a choice, leaves the fields unchanged.
        if (returnData == null) {
            return;
        }
        if (KEY_OPERATION.equals(actionId)) {
            operationClosedCallBack(returnData);
        }
    }

    /**
     * A List result holds several selections and a Map holds one. Every number must be made only
     * of letters, digits or underscores: "audit_1" passes, while "audit-1" fails. The first
     * failure shows a tip, with 6000 passed as its duration, and stores nothing. A missing number
     * in the list becomes "", which also fails the check.
     */
    private void operationClosedCallBack(Object returnData) {
        if (returnData instanceof List) {
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) returnData;
            for (Map<String, Object> data : dataList) {
                String number = (data.get("number") != null) ? data.get("number").toString() : "";
                String name = (data.get("name") != null) ? data.get("name").toString() : "";
                if (!number.matches("[a-zA-Z_\\d]+")) {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("操作编码必须是字母、数字、下划线的组合，您选择的是：%1s（%2s）。", "WorkflowValidationExtItfPlugin_3", "bos-wf-formplugin", new Object[0]), new Object[] { name, number }), 6000);
                    return;
                }
            }
            // Display names and stored numbers are both built from the same returned list, one
            // field for each.
            this.getModel().setValue(FIELD_OPERATION, BillPagePluginUtil.getOperationInfosFromReturnValues(returnData, "name"));
            this.getModel().setValue(FIELD_OPERATIONVALUE, BillPagePluginUtil.getOperationInfosFromReturnValues(returnData, "number"));
        } else if (returnData instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) returnData;
            String name = (String) data.get("name");
            String number = (String) data.get("number");
            if (!number.matches("[a-zA-Z_\\d]+")) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("操作编码必须是字母、数字、下划线的组合，您选择的是：%1s（%2s）。", "WorkflowValidationExtItfPlugin_3", "bos-wf-formplugin", new Object[0]), new Object[] { name, number }), 6000);
                return;
            }
            this.getModel().setValue(FIELD_OPERATION, name);
            this.getModel().setValue(FIELD_OPERATIONVALUE, number);
        }
    }
}
