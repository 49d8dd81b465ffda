/*
 * Once the form's new data is created, it reads the entity number and business key from the custom
 * show parameters. It then asks the workflow service to render that business record's flowchart
 * inside this page's flowchartpanel control.
 */
package kd.bos.workflow.monitor.plugin;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.WfUtils;

/**
 * 根据传入的实体编码和业务主键，在流程图面板中展示流程图.
 */
public class WorkflowLinkToViewFlowchartPlugin extends AbstractFormPlugin {


    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = getView().getFormShowParameter();
        String entityNumber = (String) parameter.getCustomParam("entityNumber");
        String businessKey = (String) parameter.getCustomParam("businessKey");
        // If either parameter is missing or empty, nothing is shown and the panel stays as it is.
        if(WfUtils.isNotEmpty(entityNumber) && WfUtils.isNotEmpty(businessKey)) {
            OpenStyle style = new OpenStyle();
            style.setShowType(ShowType.InContainer);
            style.setTargetKey("flowchartpanel");
            WorkflowServiceHelper.viewFlowchartWithEntityNumber(getView().getPageId(), entityNumber, businessKey, style);
        }
    }
}
