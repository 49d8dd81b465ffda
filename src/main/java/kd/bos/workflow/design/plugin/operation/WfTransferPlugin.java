/*
 * Drives the dialog for choosing the transfer participant and entering an opinion for a workflow
 * operation. The chosen participant is kept as a JSON map in the page cache under "personValue".
 * afterCreateNewData seeds that map from the "openParams" custom parameter, and closedCallBack
 * replaces it with the map returned by the participant-assist form. The delete control, or a
 * cleared "transferpersion" field, removes it. click opens the assist form, passing the cached
 * selection back in so it can be edited. returnData combines the cached map with the current
 * opinion into the operation result.
 */
package kd.bos.workflow.design.plugin.operation;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.config.ParticipantModelCfgEntity;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class WfTransferPlugin extends AbstractWorkflowPlugin implements IWfOperationPlugin {
    public static final String DELETEPART = "deletepart";
    public static final String TYPE_ITEM_RELATION = "relation";
    public static final String TYPE_ITEM_ROLE = "role";
    public static final String TYPE_ITEM_PERSON = "person";
    public static final String TYPE_ITEM_PLUGIN = "plugin";
    public static final String RD_KEY_PART = "part";
    public static final String RD_KEY_CONTEXT = "context";
    private static final String VALUE_SHOWTEXT = "valueshowtext";
    public static final String SHOWVALUE = "showvalue";
    public static final String PERSON_VALUE = "personValue";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these two keys are registered, so in click any key other than "transferpersion" is
        // the delete control and takes the clearing branch.
        addClickListeners(new String[]{"transferpersion", DELETEPART});
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        Object params = this.getView().getFormShowParameter().getCustomParam("openParams");
        // openParams may arrive either as a Map or as its JSON text; both forms are normalised to
        // a Map below.
        if (params != null && WfUtils.isNotEmptyString(params)) {
            Map<String, Object> paramMap = null;
            if (params instanceof Map) {
                paramMap = (Map) params;
            } else {
                paramMap = SerializationUtils.fromJsonString(params.toString(), Map.class);
            }
            this.getModel().setValue("transferpersion", paramMap.get(VALUE_SHOWTEXT));
            // remove() takes the opinion out of the map, so the cached participant JSON never
            // carries it; returnData adds the current opinion back when the result is built.
            this.getModel().setValue("opinion", paramMap.remove("opinion"));
            this.getPageCache().put("personValue", SerializationUtils.toJsonString(paramMap));
        }
    }

    private FormShowParameter getFormShowParameter(String openFormId, String actionId) {
        FormShowParameter parameter = new FormShowParameter();
        String formId = "wf_participant_assist";
        // The config-center value must be exactly the string "true" to switch to the new assist
        // page; any other value, or none, keeps the default form.
        if ("true".equals(WfConfigurationUtil.getConfigCenterVal("useNewParticipantPage"))) {
            formId = "wf_participant_assist_new";
        }
        parameter.setFormId(formId);
        // The assist form's return value comes back through closedCallBack under this action id.
        parameter.setCloseCallBack(new CloseCallBack(this, actionId));
        if (null != openFormId) {
            parameter.setCustomParam("openpagebyformid", openFormId);
        }

        // The caller's context is forwarded by default, but click overwrites "context" afterwards
        // with its own map of the model JSON and node properties.
        Object context = this.getView().getFormShowParameter().getCustomParam("context");
        parameter.setCustomParam("context", context);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(false);
        return parameter;
    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control) evt.getSource();
        if ("transferpersion".equals(ctrl.getKey())) {
            String s = this.getPageCache().get("personValue");
            Map<String, Object> customerParams = this.getView().getFormShowParameter().getCustomParams();
            // With a cached selection, the assist form is reopened preloaded with the previous
            // type, value and display text.
            if (WfUtils.isNotEmpty(s)) {
                Map<String, Object> partMap = SerializationUtils.fromJsonString(s, Map.class);
                String formId = (String) partMap.get("openpagebyformid");
                FormShowParameter parameter = this.getFormShowParameter(formId, "transferpersion");
                parameter.setCustomParam("part", partMap);
                Object selectedType = partMap.get("selectedType");

                Map<String, Object> context = new HashMap<>();
                context.put("model", this.getView().getFormShowParameter().getCustomParam("modelJson"));

                // Node properties are added only when the caller supplied a non-blank itemId.
                if (StringUtils.isNotBlank(customerParams.get("itemId"))) {
                    Map<String, Object> nodeProperties = new HashMap<>();
                    nodeProperties.put("itemId", customerParams.get("itemId"));
                    context.put("nodeProperties", nodeProperties);
                }
                //将context作为自定义参数，传给对话框
                parameter.getCustomParams().put("context", context);

                // selectedType falls back to type when empty; for example, a cached
                // {"type":"role"} with no selectedType opens the dialog with selectedType "role".
                parameter.setCustomParam("selectedType", WfUtils.isEmptyString(selectedType) ? partMap.get("type") : selectedType);
                parameter.setCustomParam("value", partMap.get("value"));
                // The cached "valueshowtext" is handed over under the key "showvalue".
                parameter.setCustomParam(SHOWVALUE, partMap.get(VALUE_SHOWTEXT));
                parameter.setCustomParam("type", partMap.get("type"));
                this.showForm(parameter);
            } else {

                // Without a cached selection, the form opens with only the context and no
                // preloaded values.
                FormShowParameter parameter = this.getFormShowParameter(null, "transferpersion");

                Map<String, Object> context = new HashMap<>();
                context.put("model", customerParams.get("modelJson"));

                if (StringUtils.isNotBlank(customerParams.get("itemId"))) {
                    Map<String, Object> nodeProperties = new HashMap<>();
                    nodeProperties.put("itemId", customerParams.get("itemId"));
                    context.put("nodeProperties", nodeProperties);
                }

                parameter.getCustomParams().put("context", context);
                this.showForm(parameter);
            }
        } else {
            // The delete click clears both the visible text and the cached map, so returnData will
            // then report that no participant was chosen.
            this.getModel().setValue("transferpersion", "");
            this.getPageCache().remove("personValue");
        }

    }

    @Override
    public Map<String, Object> returnData() {
        Map<String, Object> returnData = new HashMap();
        returnData.put("name", WfConfigurationUtil.getTransferName());
        returnData.put("operationNumber", "transferExpire");
        // An empty opinion is normalised to "", so the "opinion" key is always present in the
        // config.
        Object opinion = WfUtils.isEmptyString(this.getModel().getValue("opinion")) ? "" : this.getModel().getValue("opinion");
        String person = this.getPageCache().get("personValue");
        if (WfUtils.isEmptyString(person)) {
            // The transfer name is inserted twice into the message; the tip shows on the parent
            // view for 3000 ms, and returning null yields no result data.
            this.getView().getParentView().showTipNotification(String.format(ResManager.loadKDString("%1$s人不能为空，请选择%2$s人。",
                    "WfTransferPlugin_2", "bos-wf-formplugin", new Object[0]),
                    WfConfigurationUtil.getTransferName(), WfConfigurationUtil.getTransferName()), 3000);
            return null;
        } else {
            Map<String, Object> personMap = SerializationUtils.fromJsonString(person, Map.class);
            personMap.put("opinion", opinion);
            // config is a JSON string holding the participant fields plus the opinion, not a
            // nested map.
            returnData.put("config", SerializationUtils.toJsonString(personMap));
            return returnData;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        Object data = evt.getReturnData();
        if (data instanceof Map) {
            Map<String, Object> returnData = (Map) data;
            String type = returnData.get("type").toString();
            String showText = null;
            Object value = returnData.get("value");
            // A null value leaves the current field and cache unchanged.
            if (value == null) {
                return;
            }
            // A relation gets a generic relation label, which is replaced by a more specific label
            // when selectedType is bill, process, customrelation or org; any other selectedType
            // keeps the generic one.
            if (TYPE_ITEM_RELATION.equals(type)) {
                showText = String.format(ResManager.loadKDString("关系：%s", "WfTransferPlugin_3", "bos-wf-formplugin", new Object[0]), value);
                Object selectedType = returnData.get("selectedType");
                if ("bill".equals(selectedType)) {
                    showText = String.format(ResManager.loadKDString("业务单据：%s", "WfTransferPlugin_9", "bos-wf-formplugin", new Object[0]), value);
                } else if ("process".equals(selectedType)) {
                    showText = String.format(ResManager.loadKDString("流程数据：%s", "WfTransferPlugin_10", "bos-wf-formplugin", new Object[0]), value);
                } else if ("customrelation".equals(selectedType)) {
                    showText = String.format(ResManager.loadKDString("自定义协作关系：%s", "WfTransferPlugin_11", "bos-wf-formplugin", new Object[0]), value);
                } else if ("org".equals(selectedType)) {
                    showText = String.format(ResManager.loadKDString("组织：%s", "WfTransferPlugin_13", "bos-wf-formplugin", new Object[0]), value);
                }
            } else if (TYPE_ITEM_ROLE.equals(type)) {
                showText = String.format(ResManager.loadKDString("工作流角色：%s", "WfTransferPlugin_4", "bos-wf-formplugin", new Object[0]), value);
            } else if (TYPE_ITEM_PERSON.equals(type)) {
                // The value is a comma-separated list of user ids, shown as user names instead of
                // raw ids.
                String[] ids = value.toString().split(",");
                showText = String.format(ResManager.loadKDString("人员：%s", "WfTransferPlugin_5", "bos-wf-formplugin", new Object[0]), this.getNamesByIds(ids));
            } else if (TYPE_ITEM_PLUGIN.equals(type)) {
                showText = String.format(ResManager.loadKDString("插件：%s", "WfTransferPlugin_6", "bos-wf-formplugin", new Object[0]), value);
            } else if ("extend".equals(type)) {
                showText = String.format(ResManager.loadKDString("扩展：%s", "WfTransferPlugin_7", "bos-wf-formplugin", new Object[0]), value);
            } else if ("position".equals(type)) {
                String[] ids = value.toString().split(",");
                // Position ids are shown as their localized position names joined by commas.
                showText = String.format(ResManager.loadKDString("岗位：%s", "WfTransferPlugin_8", "bos-wf-formplugin", new Object[0]), this.getPositionNameById(ids));
            } else {
                // Any type not matched above is treated as a custom participant model and looked
                // up by its configuration number.
                WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
                ParticipantModelCfgEntity participantModelCfg = wfService.getRepositoryService().getParticipantModelCfgEntityByCfgNumber(type);
                String showValue = value.toString();
                try {
                    // The value is expected to be JSON carrying "showvalue"; if parsing fails the
                    // error is logged and the raw value text is shown, and if it parses but lacks
                    // that key the shown value is null.
                    JSONObject valueObject = JSONObject.parseObject(value.toString());
                    showValue = valueObject.getString(SHOWVALUE);
                }catch (Exception e){
                    logger.error("解析自定义扩展出错",e);
                }
                if (participantModelCfg != null) {
                   // A configuration that is found supplies its own name as the label; otherwise
                   // the generic custom-extension label is used.
                   showText=String.format("%s：%s",participantModelCfg.getName(),showValue);
                } else {
                    showText = String.format(ResManager.loadKDString("自定义扩展：%s", "WfTransferPlugin_12", "bos-wf-formplugin", new Object[0]), showValue);
                }
            }
            // The display text is stored inside the returned map, so a later click can pass it
            // back to the dialog as "showvalue".
            returnData.put(VALUE_SHOWTEXT, showText);
            this.getModel().setValue("transferpersion", showText);
            // The whole returned map, including type, value and display text, becomes the new
            // cached selection.
            this.getPageCache().put("personValue", SerializationUtils.toJsonString(returnData));
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        if ("transferpersion".equals(propertyName)) {
            Object value = this.getModel().getValue("transferpersion").toString();
            // Clearing the field by hand drops the cached selection, keeping the field and the
            // cache consistent.
            if (WfUtils.isEmptyString(value)) {
                this.getPageCache().remove("personValue");
            }

        }
    }

    private String getPositionNameById(String[] ids) {
        ILocaleString names = new LocaleString();
        if (WfUtils.isEmptyForArrays(ids)) {
            return names.toString();
        } else {
            // Ids are parsed as longs, so any non-numeric entry throws NumberFormatException;
            // duplicate ids collapse into one query key.
            Set<Long> idSet = new HashSet(ids.length);

            for (String id : ids) {
                idSet.add(Long.valueOf(id));
            }

            ORM orm = ORM.create();
            // Multi-language loading makes getLocaleString return every language, so the names are
            // joined per language before toString picks the text to show.
            orm.hint().setLoadMultiLang(true);
            DynamicObjectCollection positions = orm.query("bos_position", "id,name", new QFilter[]{new QFilter("id", "in", idSet)});

            for (DynamicObject position : positions) {
                // Names are appended in the order the query returns them, which need not match the
                // order of the given ids.
                names = WfMultiLangUtils.jointILocaleString(names, position.getLocaleString("name"), ",");
            }
            return names.toString();
        }
    }

    private String getNamesByIds(String[] ids) {
        List<Long> idsLong = new ArrayList();
        for (int i = 0; i < ids.length; ++i) {
            // Null or blank ids are skipped; for example, "1,,2" yields the ids 1 and 2.
            if (ids[i] != null && !"".equals(ids[i].trim())) {
                idsLong.add(Long.valueOf(ids[i]));
            }
        }
        if (idsLong.size() == 0) {
            return null;
        }
        ORM orm = ORM.create();
        List<DynamicObject> users = orm.query("bos_user", "id,name", new QFilter[]{new QFilter("id", "in", idsLong.toArray())});
        StringBuilder names = new StringBuilder();

        // Ids with no matching user contribute nothing, so the result can be shorter than the id
        // list or empty.
        if (0 != users.size()) {
            for (DynamicObject user : users) {
                names.append(user.get("name")).append(',');
            }
        }
        // The trailing comma is dropped; for users A and B the builder holds "A,B," and the method
        // returns "A,B".
        return names.length() > 0 ? names.substring(0, names.length() - 1) : names.toString();
    }
}
