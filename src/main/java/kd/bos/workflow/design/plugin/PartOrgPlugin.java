/*
 * Drives an organization participant form. The org lookup is restricted by a filter to records
 * whose "enable" field is true, and it is passed an "orgFuncId" custom parameter. When the form
 * opens with a "part" JSON custom parameter, the org and relation list are prefilled from it. An
 * emptied relation list is reset to null in the model.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.WfUtils;

public class PartOrgPlugin extends AbstractPartPlugin {
    private static final String ORG = "org";
    private static final String RELATION_LIST = "relation_list";
    public static final String FORMID = "wf_part_org";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(ORG);
        BasedataEdit bosOrgF7 = getControl(ORG);
        // The filter and custom parameter are applied on every open of the org lookup, before it
        // shows.
        bosOrgF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
            // The value goes to the lookup form as a custom parameter, not as a query filter.
            parameter.setCustomParam("orgFuncId", "01");
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("enable", "=", Boolean.TRUE));
        });
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        ChangeData[] changeData = e.getChangeSet();
        if (null != changeData && changeData.length > 0) {
            // Only relation_list changes are acted on; edits to other properties pass through to
            // the superclass alone.
            if (StringUtils.equals(propName, RELATION_LIST)) {
                Object newValue = changeData[0].getNewValue();
                if (null == newValue || WfUtils.isEmpty(newValue.toString())) {
                    // A null or blank new value is stored as null, so blank text never remains in
                    // the field.
                    getModel().setValue(RELATION_LIST, null);
                }
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        try {
            super.afterCreateNewData(e);
            // 处理编辑
            FormShowParameter showParameter = getView().getFormShowParameter();
            JSONObject part = (JSONObject) showParameter.getCustomParam("part");
            // A null "part" means a new participant, and all fields keep their defaults.
            if (part != null) {
                JSONObject referenceOrgObject = part.getJSONObject("referenceOrg");
                if (referenceOrgObject != null) {
                    String parseInfo = referenceOrgObject.getString("parseInfo");
                    if (StringUtils.isNotBlank(parseInfo)) {
                        // parseInfo must hold a decimal long id; a non-numeric value throws, and
                        // the catch below skips the relation-list prefill.
                        getModel().setValue(ORG, Long.parseLong(parseInfo));
                    }
                }
                Object orgRelation = part.get("orgRelation");
                if(orgRelation!=null){
                    getModel().setValue(RELATION_LIST,orgRelation);
                }
            }
        } catch (Exception e1) {
            // Any failure while prefilling is logged and swallowed, so the form still opens with
            // whatever values were set before the error.
            logger.error("PartOrgPlugin_afterCreateNewData_error, e1 =", e1);
        }
    }

}
