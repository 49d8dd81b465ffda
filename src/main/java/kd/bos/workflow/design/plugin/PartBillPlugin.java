/*
 * Drives a bill-participant picker form. On creation it fills the description fields with
 * localized text. It then restores the chosen category ("attri_bill_basic" or "attri_bill_hr") and
 * that category's sub-type from the parent view's page cache. When the user changes one of the
 * three selector fields, the new value is written back to the same cache keys, so reopening the
 * form under the same parent restores the last choice. Each category has its own panel, and only
 * the panel for the current category is visible.
 */
package kd.bos.workflow.design.plugin;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.workflow.engine.WfUtils;

public class PartBillPlugin extends AbstractWorkflowPlugin {
    public static final String FORMID = "wf_participantbill";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Each description field gets a localized string from the "bos-wf-formplugin" resource
        // bundle, looked up by key, with the literal as fallback text.
        getModel().setValue("mulilangtextfield", ResManager.loadKDString("参照对象", "PartBillPlugin_0", "bos-wf-formplugin"));
        getModel().setValue("mulilangtextfield1", ResManager.loadKDString("根据单据上的人员字段，获取当前人员或上级", "PartBillPlugin_1", "bos-wf-formplugin"));
        getModel().setValue("mulilangtextfield2", ResManager.loadKDString("根据单据上的组织字段，获取组织负责人", "PartBillPlugin_2", "bos-wf-formplugin"));
        getModel().setValue("mulilangtextfield3", ResManager.loadKDString("根据单据上的人员字段，获取人员对应岗位的上级", "PartBillPlugin_3", "bos-wf-formplugin"));
        getModel().setValue("mulilangtextfield4", ResManager.loadKDString("参照对象", "PartBillPlugin_4", "bos-wf-formplugin"));
        getModel().setValue("mulilangtextfield5", ResManager.loadKDString("获取参照HR组织的负责人、上级负责人；以及获取参照人员的直接上级、间接上级人员", "PartBillPlugin_5", "bos-wf-formplugin"));
        // This reuses key PartBillPlugin_5, so the text area shows the same text as
        // mulilangtextfield5.
        getModel().setValue("textareafield", ResManager.loadKDString("获取参照HR组织的负责人、上级负责人；以及获取参照人员的直接上级、间接上级人员", "PartBillPlugin_5", "bos-wf-formplugin"));

        // A null or empty value here means no category has been cached yet for this parent page,
        // so the else branch seeds defaults.
        String billPartReportType = getView().getParentView().getPageCache().get("billPartReportType");
        if (StringUtils.isNotEmpty(billPartReportType)) {
            getModel().setValue("btn_bill_group", billPartReportType);
            // A cached category other than these two sets btn_bill_group but leaves both panels at
            // their designed visibility.
            if ("attri_bill_basic".equals(billPartReportType)) {
                getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap_basic"});
                getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap_hr"});
                // The sub-type is read from the cache key that propertyChanged fills for
                // "btn_bill_basic_group", or that the else branch below seeds on first open.
                getModel().setValue("btn_bill_basic_group", getView().getParentView().getPageCache().get("billBasicType"));
            } else if ("attri_bill_hr".equals(billPartReportType)) {
                getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap_basic"});
                getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap_hr"});
                getModel().setValue("btn_bill_hr_group", getView().getParentView().getPageCache().get("billHrType"));
            }
        } else {
            // On first open only the HR panel is hidden; the basic panel keeps its designed
            // visibility.
            getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap_hr"});
            // These defaults are seeded before the user picks anything, so a later open finds all
            // three keys populated.
            getView().getParentView().getPageCache().put("billPartReportType", "attri_bill_basic");
            getView().getParentView().getPageCache().put("billBasicType", "attri_basic_person");
            getView().getParentView().getPageCache().put("billHrType", "attri_hr_personandorg");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        // Properties without a name are ignored before the change set is read.
        if (WfUtils.isEmpty(propName)) {
            return;
        }
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change entry is read; any further entries in the set are not examined.
        if (null != changeData && changeData.length > 0) {
            Object newValueObject = changeData[0].getNewValue();
            // A cleared (null or empty) selection is ignored, so the cache keeps the last
            // non-empty choice.
            if (null == newValueObject || WfUtils.isEmpty(newValueObject.toString())) {
                return;
            }
            String newValue = newValueObject.toString();
            switch (propName) {
                case "btn_bill_group":
                    // The category is cached before the panels are switched; a value other than
                    // the two known ones is cached but changes no visibility.
                    getView().getParentView().getPageCache().put("billPartReportType", newValue);
                    if ("attri_bill_basic".equals(newValue)) {
                        getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap_basic"});
                        getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap_hr"});
                    }else if ("attri_bill_hr".equals(newValue)) {
                        getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap_basic"});
                        getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap_hr"});
                    }
                    break;
                case "btn_bill_basic_group":
                    getView().getParentView().getPageCache().put("billBasicType", newValue);
                    break;
                case "btn_bill_hr_group":
                    getView().getParentView().getPageCache().put("billHrType", newValue);
                    break;
                default:
                    break;
            }
        }
    }
}
