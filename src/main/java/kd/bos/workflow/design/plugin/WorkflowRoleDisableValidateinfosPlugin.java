/*
 * Explains why disabling a workflow role failed. It shows a header with the role name and fills
 * one grid row per workflow number from the JSON "isEnableWorkflowMap" parameter, adding the
 * matching value from "isExcutionWorkflowMap". The OK button only closes the view.
 */
package kd.bos.workflow.design.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;

public class WorkflowRoleDisableValidateinfosPlugin extends AbstractWorkflowPlugin {
    /**
     * The only click key handled in click.
     */
    private String BTN_OK = "btnok";


    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        this.addClickListeners(new String[]{ BTN_OK });
     }

    /**
     * 新建时填充引用角色的流程信息
     *
     * @param e 事件
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Clears any existing rows so the grid holds only the rows built below.
        this.getModel().deleteEntryData("entryentity");
        String roleName = (String)this.getView().getFormShowParameter().getCustomParam("roleName");
        if(roleName != null){
            Label labelap  = (Label)this.getControl("labelap");
            String title = String.format(ResManager.loadKDString("“%1s”禁用失败，数据已被启用的流程动态方案或在途流程实例引用。对应流程编码如下:","WorkflowRoleListPlugin_29", "bos-wf-formplugin", new Object[0]), roleName);
            labelap.setText(title);

        }

        String isEnableWorkflowMapString = (String)this.getView().getFormShowParameter().getCustomParam("isEnableWorkflowMap");
        // Both parameters are JSON objects keyed by workflow number.
        HashMap<String, String> isEnableWorkflowMap = (HashMap<String, String>) SerializationUtils.fromJsonString(isEnableWorkflowMapString, Map.class);

        String isExcutionWorkflowMapString = (String)this.getView().getFormShowParameter().getCustomParam("isExcutionWorkflowMap");
        HashMap<String, String> isExcutionWorkflowMap = (HashMap<String, String>) SerializationUtils.fromJsonString(isExcutionWorkflowMapString, Map.class);

        // The row count comes from the enable map alone, so keys found only in the execution map
        // are not shown.
        int size = isEnableWorkflowMap.size();
        IDataModel model = this.getModel();
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity", size);
        Set<Map.Entry<String, String>> entries = isEnableWorkflowMap.entrySet();
        int index = 0;
        for(Map.Entry<String, String> entry : entries){
            String key = entry.getKey();
            String isEnableWorkflowValue = entry.getValue();
            model.setValue("wfnumber", key, index);
            model.setValue("isenableworkflow", isEnableWorkflowValue, index);
            // A key missing from the execution map sets null in that cell.
            String isExcutionWorkflowValue = isExcutionWorkflowMap.get(key);
            model.setValue("isexcutionworkflow", isExcutionWorkflowValue, index);
            index++;
        }

        model.endInit();

     }
    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control)evt.getSource();
        String key = ctrl.getKey();

        // No data goes back to the parent; OK just closes the view.
        if(BTN_OK.equals(key)){
            this.getView().close();
        }
    }

}
