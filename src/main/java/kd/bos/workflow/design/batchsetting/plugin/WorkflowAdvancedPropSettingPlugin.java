/*
 * Designer plugin for advanced process properties, extending the dynamic config scheme plugin with
 * a share-config button. New data hides that button outside simplified Chinese and hides save
 * without advanced-setting permission. The subtitle label shows the selected scheme name after
 * binding and after each entry row click. The share button runs ordered checks: permission, admin
 * check, fatal model validation, shareable properties on the selected stencil, and unsaved
 * changes. Only when all pass does it open the batch share page in a new tab. It handles its own
 * save confirm and hands other clicks and confirms to the base class.
 */
package kd.bos.workflow.design.batchsetting.plugin;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.design.plugin.model.StencilConfig;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.management.batchsetting.BatchSettingUtil;
import kd.bos.workflow.management.plugin.scheme.SelectedScheme;
import kd.bos.workflow.management.plugin.scheme.WorkflowDynamicConfigSchemePlugin;

/**
 * Description 流程高级属性设置插件
 */
public class WorkflowAdvancedPropSettingPlugin extends WorkflowDynamicConfigSchemePlugin {

    private static final String LABEL_SOLUTIONCONFIG = "solutionconfig";
    private static final String BTN_SHARECONFIGTO = "shareconfigto";
    private static final String KEY_WHETHERTOSAVE = "whethertosave";
    /**
     * Permission item id checked in shareConfigTo.
     */
    private static final String SHARECONFIGTOPERMISSION = "1CWJCD1V3PLN";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The base class registers its own listeners first; only the share button is added here.
        this.addClickListeners(new String[] {BTN_SHARECONFIGTO});
    }
    
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        initControlVisibility();
    }
    
    
    private void initControlVisibility() {
        // 该功能只在中文环境下可用
        if (!Lang.get().equals(Lang.zh_CN)) {
            // Any language other than zh_CN hides the share button.
            getView().setVisible(Boolean.FALSE, new String[] {BTN_SHARECONFIGTO});
        }
        
        if(!BatchSettingUtil.hasAdvancedSettingPermission()) {
        	getView().setVisible(Boolean.FALSE, new String[] {"savebtn"});
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        updateSubTitleText();
    }

    private void updateSubTitleText() {
        SelectedScheme schemeInfo = getSelectSchemeInfo();
        Label title = (Label)this.getControl(LABEL_SOLUTIONCONFIG);
        // Called after each row click too, so the label follows the scheme selected at that
        // moment.
        title.setText(schemeInfo.getSchemeName());
    }

    @Override
    public void click(EventObject evt) {
        Control ctl = (Control)evt.getSource();
        String key = ctl.getKey();
        if (BTN_SHARECONFIGTO.equals(key)) {
            shareConfigTo();
        } else {
            super.click(evt);
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        super.entryRowClick(evt);
        updateSubTitleText();
    }

    private void shareConfigTo() {
        // Checks the user's specific permission on wf_processinfo for the fixed app id and
        // permission item; lacking it, a tip is shown and nothing else runs.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), "a479ec06000000ac",
            "wf_processinfo", SHARECONFIGTOPERMISSION)) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有“流程批量设置”的“属性批量设置”权限。",
                    "WorkflowAdvancedPropSettingPlugin_8", "bos-wf-formplugin", new Object[0]));
            return;
        }
        
        if (canNotDoOperation()) {
            this.getView().showErrorNotification(WFMultiLangConstants.getNotAdminForOperation());
            return;
        }
        
        // A true result ends the share here; this plugin is passed to the util call.
        boolean result =
            DesignerModelUtil.showFatalValidateError(getGraphModel().getBpmnModelJson(), this, null);
        if (result) {
            return;
        }

        StencilConfig stencilConfig = DesignerModelUtil.getStencilConfig(modelType, selectionCellType);
        // A stencil with no config or an empty shared property list has nothing to share, so only
        // a tip is shown.
        if (stencilConfig == null || stencilConfig.getAdvancedSharedProps().isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("此节点没有可批量设置的属性。",
                    "WorkflowAdvancedPropSettingPlugin_2", "bos-wf-formplugin", new Object[0]));
            return;
        }

        // With unsaved changes the Yes/No answer returns under KEY_WHETHERTOSAVE. Yes saves and
        // then opens the page; No opens nothing.
        if (isDataChanged()) {
            this.getView().showConfirm(ResManager.loadKDString("数据已经改变，是否保存？",
                    "WorkflowAdvancedPropSettingPlugin_1", "bos-wf-formplugin", new Object[0]), MessageBoxOptions.YesNo,
                    new ConfirmCallBackListener(KEY_WHETHERTOSAVE));
            return;
        }

        showBatchSetAdvancedPropsPage();
    }

    private void showBatchSetAdvancedPropsPage() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wf_shareprocessconfig");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // procDefId is read from this form's own show parameters and forwarded unchanged.
        Long procDefId = (Long)getView().getFormShowParameter().getCustomParam("procDefId");
        showParameter.setCustomParam("procDefId", procDefId);
        showParameter.setCustomParam("modelType", modelType);
        showParameter.setCustomParam("stencilType", selectionCellType);
        // The selected cell's properties are sent with the model and stencil types, so the share
        // page works on that node's current values.
        GraphCell selectedCell = getGraphModel().getGraphCell(getSelectionCellId());
        showParameter.setCustomParam("cellProperties", selectedCell.getProperties());
        getView().showForm(showParameter);
    }

    @Override
    protected String getDesignerFormId() {
        // Form id returned to the base class for this designer.
        return "wf_advancedprop_setting"; 
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        String callBackId = e.getCallBackId();
        if (KEY_WHETHERTOSAVE.equals(callBackId)) {
            whetherToSave(e);
        } else {
            super.confirmCallBack(e);
        }
    }

    private void whetherToSave(MessageBoxClosedEvent e) {
        if (MessageBoxResult.Yes.equals(e.getResult())) {
            // Save runs before the page opens, and the page is only reached through the Yes
            // answer.
            save();
            showBatchSetAdvancedPropsPage();
        }
    }

}
