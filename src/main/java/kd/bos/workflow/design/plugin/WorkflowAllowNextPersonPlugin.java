/*
 * Backs the designer panel that lets a workflow diagram or audit task allow choosing the next
 * participants, keeping form fields in step with a JSON "allowNextPersonSetting" object held under
 * the cell's "allowNextPersonSettingModel" property. On new data, initAllowNextPerson reads that
 * object, falls back to the parsed BPMN model for the on/off flag, fills the form, and writes back
 * defaults for missing scene or way values. Later field edits pass through propertyChanged, which
 * prunes unknown keys, maps each lowercase field key to its camelCase stored key and saves the
 * object. Clicking the next-node field opens a modal node picker, and closedCallBack stores its
 * result as serialized JSON plus a joined display string.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

public class WorkflowAllowNextPersonPlugin extends AbstractWorkflowConfigurePlugin {
    private static final String ALLOWNEXTPERSON_PANEL = "advconap1";
    private static final String ALLOWNEXTPERSONWHENMATCH = "allownextpersonwhenmatch";
    private static final String FP_ALLOWNEXTPERSON = "fp_allownextperson";
    private static final String ALLOWNEXTPERSONSCENE = "allowNextPersonScene";
    private static final String SCENENEXTNODEASSIGNVALUE = "sceneNextNodeAssignValue";
    private static final String ALLOWNEXTPERSONWAYASSIGN = "allowNextPersonWayAssign";
    private static final String AFTERASSIGNNODES = "scenenextnodeassignvalue";
    private static final String PARTICIPANTWAY = "participantway";
    private static final String ALLOWNEXTPERSONSCENESMALL = "allownextpersonscene";
    private static final String REJECTTIPS = "rejecttips";
    private static final String INSIDETASKAGAIN = "insidetaskagain";
    private static final String REASSIGNPERSON = "reAssignPerson";
    private static final String REASSIGNPERSONLOWERCASE = "reassignperson";
    private static final String ALLOWNEXTPERSONWAYASSIGNSMALL = "allownextpersonwayassign";
    private static final String REJECT = "reject";
    /**
     * Lowercase field keys handled by this panel; removeOtherProperties also uses this list,
     * lowercasing each stored key before checking it, so a camelCase key such as
     * "allowNextPersonScene" survives as "allownextpersonscene".
     */
    private String[] ownProperties = new String[]{ALLOWNEXTPERSONWHENMATCH,ALLOWNEXTPERSONSCENESMALL,ALLOWNEXTPERSONWAYASSIGNSMALL, AFTERASSIGNNODES, PARTICIPANTWAY, INSIDETASKAGAIN,REASSIGNPERSONLOWERCASE};

    @Override
    public void initialize() {
        super.initialize();
        addHandleProperties(ownProperties);
    }

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(new String[]{"sceneNextNodeAssignValue"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // For a diagram in the "scheme" designer type that is not the default scheme, the whole
        // panel is hidden and initialization is skipped; every other case is initialized unless
        // the stencil type is rejected by BpmnModelUtil.instanceofYunzhijiaTask.
        Boolean isShowAllowNextPerson = Boolean.TRUE;
        if("Diagram".equals(stencilType) && "scheme".equals(getWorkflowDesignerPlugin().getType())) {
            String isDefaultScheme = this.getIdeViewPageCacheData("isDefaultScheme");
            if(!"true".equals(isDefaultScheme)) {
                this.getView().setVisible(isShowAllowNextPerson = Boolean.FALSE, new String[]{"advconap1"});
            }
        }

        if(isShowAllowNextPerson && !BpmnModelUtil.instanceofYunzhijiaTask(this.stencilType)) {
            this.initAllowNextPerson(this.getCellProperties());
        }

    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control)evt.getSource();
        String key = ctrl.getKey();
        switch(key) {
            case "scenenextnodeassignvalue":
                this.showNextNodeAssign();
                break;
            default:
                super.click(evt);
        }

    }

    @Override
    protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        // Exclusive and entry-display fields are left alone, as are fields not registered as
        // handled, so only the panel's own fields rewrite the setting object.
        if(!this.isExclusiveProperty(propName) && !this.isEntryShowField(propName)) {
            if(this.isHandledProperty(propName)) {
                JSONObject allowNextPersonSetting = this.getAllowNextPersonProperty();
                if(allowNextPersonSetting == null) {
                    allowNextPersonSetting = new JSONObject();
                }
                // Drops every stored key whose lowercase form is not in ownProperties before the
                // edited value is added.
                this.removeOtherProperties(allowNextPersonSetting);
                String propNameFinal = null;
                switch(propName) {
                    case "allownextpersonwhenmatch":
                        // The on/off flag goes through the base handler and returns early, so it
                        // is never written into the setting object by this method; it also toggles
                        // the detail panel and shows the next-node field only when the current
                        // scene is "assign".
                        super.propertyChanged(propName, newValue, oldValue, rowIndex);
                        this.getView().setVisible((Boolean)newValue, new String[]{"fp_allownextperson"});
                        String sceneType = (String)this.getModel().getValue("allownextpersonscene");
                        if("assign".equals(sceneType)) {
                            this.getView().setVisible(Boolean.TRUE, new String[]{"scenenextnodeassignvalue"});
                        } else {
                            this.getView().setVisible(Boolean.FALSE, new String[]{"scenenextnodeassignvalue"});
                        }

                        return;
                    case "participantway":
                        // A "reject" way reveals a tip; the value itself is stored under the
                        // camelCase key by the shared write at the end.
                        propNameFinal = "allowNextPersonWayAssign";
                        if("reject".equals(newValue)) {
                            this.getView().setVisible(Boolean.TRUE, new String[]{"rejecttips"});
                        } else {
                            this.getView().setVisible(Boolean.FALSE, new String[]{"rejecttips"});
                        }
                        break;
                    case "allownextpersonscene":
                        propNameFinal = "allowNextPersonScene";
                        // Scene "only" offers four way options (values "allow", "empty", "mul",
                        // "multiorempty"), resets the way to "allow" and discards any stored
                        // next-node selection together with its display text.
                        if("only".equals(newValue)) {
                            this.getView().setVisible(Boolean.FALSE, new String[]{"scenenextnodeassignvalue"});
                            ComboEdit dbCombo = (ComboEdit)this.getView().getControl("participantway");
                            List<ComboItem> dbInstenceItem = new ArrayList(16);
                            dbInstenceItem.add(new ComboItem(new LocaleString(ResManager.loadKDString("总是指定", "WorkflowAllowNextPersonPlugin_1", "bos-wf-formplugin", new Object[0])), "allow"));
                            dbInstenceItem.add(new ComboItem(new LocaleString(ResManager.loadKDString("参与人为空时指定", "WorkflowAllowNextPersonPlugin_2", "bos-wf-formplugin", new Object[0])), "empty"));
                            dbInstenceItem.add(new ComboItem(new LocaleString(ResManager.loadKDString("参与人是多人时指定", "WorkflowAllowNextPersonPlugin_3", "bos-wf-formplugin", new Object[0])), "mul"));
                            dbInstenceItem.add(new ComboItem(new LocaleString(ResManager.loadKDString("参与人是多人或为空时指定", "WorkflowAllowNextPersonPlugin_4", "bos-wf-formplugin", new Object[0])), "multiorempty"));
                            dbCombo.setComboItems(dbInstenceItem);
                            this.getModel().setValue("participantway", "allow");
                            allowNextPersonSetting.put("allowNextPersonWayAssign", "allow");
                            String sceneNextNodeAssign = (String)allowNextPersonSetting.get("sceneNextNodeAssignValue");
                            if(sceneNextNodeAssign != null) {
                                allowNextPersonSetting.remove("sceneNextNodeAssignValue");
                                this.getModel().setValue("scenenextnodeassignvalue", null);
                            }
                        } else if("assign".equals(newValue)) {
                            this.getView().setVisible(Boolean.TRUE, new String[]{"scenenextnodeassignvalue"});
                            String nextNodeAssign = (String)allowNextPersonSetting.get("sceneNextNodeAssignValue");
                            StringBuilder nodeNameBuilder = ApprovalPluginUtil.getAssignNodeNames(nextNodeAssign);
                            if(nodeNameBuilder.length() > 0) {
                                this.getModel().setValue("scenenextnodeassignvalue", nodeNameBuilder.toString());
                            }

                            ComboEdit dbCombo = (ComboEdit)this.getView().getControl("participantway");
                            List<ComboItem> dbInstenceItem = new ArrayList(16);
                            dbInstenceItem.add(new ComboItem(new LocaleString(ResManager.loadKDString("总是指定", "WorkflowAllowNextPersonPlugin_1", "bos-wf-formplugin", new Object[0])), "allow"));
                            dbCombo.setComboItems(dbInstenceItem);
                            this.getModel().setValue("participantway", "allow");
                        }
                        break;
                    case "scenenextnodeassignvalue":
                        Object modelValue = this.getModel().getValue("scenenextnodeassignvalue");
                        // Non-blank values arrive through the node picker callback, which stores
                        // the serialized map; here only clearing is handled, and the early return
                        // keeps the display names from overwriting that map.
                        if(StringUtils.isBlank(modelValue)) {
                            allowNextPersonSetting.remove("sceneNextNodeAssignValue");
                            this.setProperty("allowNextPersonSetting", allowNextPersonSetting);
                        }

                        return;
                    case "insidetaskagain":
                        Object insideTaskAgain = this.getModel().getValue("insidetaskagain");
                        this.getModel().setValue("insidetaskagain", insideTaskAgain);
                        // The checkbox value is saved under "reAssignPerson"; reassigning propName
                        // also makes the later remove target that key instead of
                        // "insidetaskagain".
                        propNameFinal = propName = "reAssignPerson";
                        break;
                    case "repeatermodel":
                        propNameFinal = propName;
                        // When the model becomes "auto", the custom message field is shown only if
                        // "usesameauditmsg" is "custom".
                        if(newValue != null && "auto".equals(newValue.toString())) {
                            String useSameAuditMsg = (String)this.getModel().getValue("usesameauditmsg");
                            this.getView().setVisible("custom".equals(useSameAuditMsg), new String[]{"custonauditmsg"});
                        }
                        break;
                    default:
                        propNameFinal = propName;
                }

                // Removes the raw field key and stores the value under its mapped key; for
                // example, participantway set to "empty" removes "participantway" and puts
                // "allowNextPersonWayAssign" = "empty".
                allowNextPersonSetting.remove(propName);
                allowNextPersonSetting.put(propNameFinal, newValue);
                this.setProperty("allowNextPersonSetting", allowNextPersonSetting);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        // Only the node picker's callback is acted on, and only when the dialog returned data.
        if(returnData != null) {
            switch(actionId) {
                case "sceneNextNodeAssignValue":
                    this.setCloseDataForNextNodeAssign(returnData);
                default:
            }
        }
    }

    private void initAllowNextPerson(JSONObject properties) {
        Boolean allowNextPerson = Boolean.FALSE;
        // Reads the flag through the dotted path first; a non-Boolean value there leaves the flag
        // false without consulting the model.
        Object allowNextPersonObj = DesignerModelUtil.getProperty(properties, "allowNextPersonSettingModel.allowNextPersonWhenMatch");
        if (null != allowNextPersonObj) {
            if (allowNextPersonObj instanceof Boolean) {  //流程图-允许传递流程参与人属性正常获取
                allowNextPerson = (Boolean) allowNextPersonObj;
            }
        } else { //上面的为null时，直接获取BpmnModel
            // When the path yields nothing, the flag comes from the parsed BPMN model: the main
            // process setting for a diagram, or the matching AuditTask element for an audit task,
            // and is then written back to the cell.
            try {
                String modelJson = getModelJsonString();
                BpmnModel bpmnModel = DesignerModelUtil.getBpmnModel(modelJson);
                if (null != bpmnModel) {
                    kd.bos.workflow.bpmn.model.Process process = bpmnModel.getMainProcess();
                    if (null != process) {
                        AllowNextPersonSettingModel allowNextPersonSettingModel = null;
                        if("Diagram".equals(stencilType)){
                            allowNextPersonSettingModel = process.getAllowNextPersonSettingModel();
                        } else if ("AuditTask".equals(stencilType)) {
                            FlowElement element = bpmnModel.getFlowElement(itemId);
                            if(element instanceof AuditTask){
                                allowNextPersonSettingModel = ((AuditTask) element).getAllowNextPersonSettingModel();
                            }
                        }
                        if (null != allowNextPersonSettingModel) {
                            allowNextPerson = allowNextPersonSettingModel.isAllowNextPersonWhenMatch();
                        }
                        this.setPropertyOnly("allowNextPersonWhenMatch", allowNextPerson);
                    }
                }
            } catch (Exception e) {
                // Any parse or lookup failure is logged and the flag stays false.
                logger.error(e.getMessage());      //获取模型失败时只记录日志，不抛出异常
            }
        }
        this.getModel().setValue(ALLOWNEXTPERSONWHENMATCH, allowNextPerson);
        this.getView().setVisible(allowNextPerson, new String[]{FP_ALLOWNEXTPERSON});
        JSONObject property = this.getAllowNextPersonProperty();
        if(null == property) {
            property = new JSONObject();
        }

        boolean isNeedUpdate = false;
        // A missing scene is defaulted to "only" and marks the setting object for writing; an
        // "assign" scene restricts the way combo to "allow" and shows the chosen node names.
        Object propertyValueScene = this.getAllowNextPersonPropertyValueFromProperties(property, ALLOWNEXTPERSONSCENE);
        if(WfUtils.isNotEmptyString(propertyValueScene)) {
            this.getModel().setValue(ALLOWNEXTPERSONSCENESMALL, propertyValueScene);
            Object propertyValueAssign = this.getAllowNextPersonPropertyValueFromProperties(property, SCENENEXTNODEASSIGNVALUE);
            if("assign".equals(propertyValueScene)) {
                this.getView().setVisible(Boolean.TRUE, new String[]{AFTERASSIGNNODES});
                ComboEdit dbCombo = (ComboEdit)this.getView().getControl(PARTICIPANTWAY);
                List<ComboItem> dbInstenceItem = new ArrayList(16);
                dbInstenceItem.add(new ComboItem(new LocaleString(ResManager.loadKDString("总是指定", "WorkflowAllowNextPersonPlugin_1", "bos-wf-formplugin", new Object[0])), "allow"));
                dbCombo.setComboItems(dbInstenceItem);
                this.getModel().setValue(PARTICIPANTWAY, "allow");
                if(propertyValueAssign != null) {
                    StringBuilder nodeNameBuilder = ApprovalPluginUtil.getAssignNodeNames(String.valueOf(propertyValueAssign));
                    if(nodeNameBuilder.length() > 0) {
                        this.getModel().setValue(AFTERASSIGNNODES, nodeNameBuilder.toString());
                    }
                }
            }
        } else {
            isNeedUpdate = true;
            property.put(ALLOWNEXTPERSONSCENE, "only");
        }

        Object propertyValueWway = this.getAllowNextPersonPropertyValueFromProperties(property, ALLOWNEXTPERSONWAYASSIGN);
        Control control = this.getView().getControl(INSIDETASKAGAIN);
        // A stored "reject" way ticks the inside-task-again checkbox, but only where that control
        // exists on the form.
        if(control != null && REJECT.equals(propertyValueWway)) {
            this.getModel().setValue(INSIDETASKAGAIN, Boolean.TRUE);
        }

        // An empty or "reject" way is replaced by "allow" in the stored object; under the "assign"
        // scene the combo was already forced to "allow" above, so it is not set again.
        if(!WfUtils.isEmptyString(propertyValueWway) && !REJECT.equals(propertyValueWway)) {
            if(!"assign".equals(propertyValueScene)) {
                this.getModel().setValue(PARTICIPANTWAY, propertyValueWway);
            }
        } else {
            propertyValueWway = "allow";
            isNeedUpdate = true;
            property.put(ALLOWNEXTPERSONWAYASSIGN, propertyValueWway);
        }
        Object reAssignPerson = this.getAllowNextPersonPropertyValueFromProperties(property, REASSIGNPERSON);
        // A stored reAssignPerson value overrides the checkbox set from "reject" above; it is cast
        // to Boolean.
        if(reAssignPerson != null && control != null) {
            Boolean insideTaskAgain = (Boolean)reAssignPerson;
            this.getModel().setValue(INSIDETASKAGAIN, insideTaskAgain);
        }
        // Writes back only when a default was filled in, which also covers a setting object that
        // did not exist before.
        if(isNeedUpdate) {
            this.setPropertyOnly("allowNextPersonSetting", property);
        }

    }

    private void showNextNodeAssign() {
        JSONObject allowNextPersonSetting = this.getAllowNextPersonProperty();
        // Nothing opens when the cell has no setting object.
        if(allowNextPersonSetting != null) {
            String keyListValue = "";
            if(allowNextPersonSetting.containsKey("sceneNextNodeAssignValue")) {
                String selectNodesInfo = (String)allowNextPersonSetting.get("sceneNextNodeAssignValue");
                if(StringUtils.isNotBlank(selectNodesInfo)) {
                    Map<String, String> nextNodeObject = SerializationUtils.fromJsonString(selectNodesInfo, Map.class);
                    List<String> selectNodeIds = new ArrayList(nextNodeObject.size());

                    Entry<String, String> entry;
                    String selectNodeId;
                    String[] nodeIdArr;
                    // The update clause reserializes the list after each entry, so keyListValue
                    // ends as a JSON array of every id, or stays "" for an empty map.
                    for(Iterator entryIte = nextNodeObject.entrySet().iterator(); entryIte.hasNext(); keyListValue = SerializationUtils.toJsonString(selectNodeIds)) {
                        entry = (Entry)entryIte.next();
                        selectNodeId = entry.getKey();
                        // Only the text after the last underscore of each stored key is passed to
                        // the picker; for example, key "x_y_z" contributes "z", and a key without
                        // underscores is used whole.
                        nodeIdArr = selectNodeId.split("_");
                        selectNodeIds.add(nodeIdArr[nodeIdArr.length - 1]);
                    }
                }
            }

            String modelJson = this.getModelJsonString();
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("wf_assignnodes");
            // For a diagram, itemId is replaced with the id of the main process's first user task
            // before it is passed to the picker; a parse error is shown as a notification and the
            // picker is not opened.
            if("Diagram".equals(stencilType)){
                try {
                    BpmnModel bpmnModel = DesignerModelUtil.getBpmnModel(modelJson);
                    kd.bos.workflow.bpmn.model.Process process = bpmnModel.getMainProcess();
                    if (null != process && "Diagram".equals(stencilType)) {
                            // 取流程的第一个用户节点，将其节点id透传到页面
                            UserTask firstUser = BpmnModelUtil.getFirstUserTask(process);
                            if (firstUser!=null) {
                                String userTaskNum = firstUser.getId();
                                this.itemId = userTaskNum;
                            }

                    }
                } catch (JsonProcessingException e) {
                    this.getView().showErrorNotification(e.getMessage());
                    return;
                } catch (IOException e) {
                    this.getView().showErrorNotification(e.getMessage());
                    return;
                }
            }
            parameter.setCustomParam("itemId", this.itemId);
            parameter.setCustomParam("selectnodeids", keyListValue);
            parameter.setCustomParam("modelJson", modelJson);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCaption(ResManager.loadKDString("后续节点", "WorkflowAllowNextPersonPlugin_0", "bos-wf-formplugin", new Object[0]));
            // The action id passed here is the one closedCallBack switches on.
            CloseCallBack callBack = new CloseCallBack(this, "sceneNextNodeAssignValue");
            parameter.setCloseCallBack(callBack);
            this.getView().showForm(parameter);
        }

    }

    private void setCloseDataForNextNodeAssign(Object returnData) {
        // Expects a map whose values are node names; they are joined with a full-width comma and
        // the trailing one removed, so {"n1":"A","n2":"B"} displays as "A，B".
        Map<String, String> returnMap = (Map)returnData;
        StringBuilder nodeNameBuilder = new StringBuilder();
        Iterator entryIte = returnMap.entrySet().iterator();

        while(entryIte.hasNext()) {
            Entry<String, String> entry = (Entry)entryIte.next();
            String nodeName = entry.getValue();
            nodeNameBuilder.append(nodeName);
            nodeNameBuilder.append('，');
        }

        nodeNameBuilder.deleteCharAt(nodeNameBuilder.length() - 1);
        this.getModel().setValue("scenenextnodeassignvalue", nodeNameBuilder.toString());
        JSONObject allowNextPersonSetting = this.getAllowNextPersonProperty();
        // The whole returned map is stored as a JSON string, so showNextNodeAssign and
        // ApprovalPluginUtil.getAssignNodeNames can read it back; nothing is stored if the cell
        // has no setting object.
        if(allowNextPersonSetting != null) {
            allowNextPersonSetting.put("sceneNextNodeAssignValue", SerializationUtils.toJsonString(returnMap));
            this.setProperty("allowNextPersonSetting", allowNextPersonSetting);
        }

    }

    /**
     * Looks up the camelCase key first and, when that value is empty, its lowercase form, since
     * stored objects may use either; for example, "allowNextPersonScene" falls back to
     * "allownextpersonscene". Returns null for a null object.
     */
    private Object getAllowNextPersonPropertyValueFromProperties(JSONObject property, String field) {
        Object value = null;
        if(null != property) {
            value = property.get(field);
            if(WfUtils.isEmptyString(value)) {
                value = property.get(field.toLowerCase());
            }
        }

        return value;
    }

    /**
     * Returns the nested setting object only when both levels are JSON objects, otherwise null, so
     * callers create or skip as needed.
     */
    private JSONObject getAllowNextPersonProperty() {
        JSONObject properties = this.getCellProperties();
        if(null != properties) {
            Object propertyModel = properties.get("allowNextPersonSettingModel");
            if(propertyModel instanceof JSONObject) {
                Object property = ((JSONObject)propertyModel).get("allowNextPersonSetting");
                if(property instanceof JSONObject) {
                    return (JSONObject)property;
                }
            }
        }

        return null;
    }

    private void removeOtherProperties(JSONObject allowNextPersonSetting) {
        // Empty or null objects are left untouched; removal goes through the iterator so the
        // object is pruned in place during the walk.
        if(null != allowNextPersonSetting && 0 != allowNextPersonSetting.size()) {
            Set<Entry<String, Object>> entrySet = allowNextPersonSetting.entrySet();
            if(null == entrySet) {
                return;
            }

            Iterator<Entry<String, Object>> entryIte = entrySet.iterator();
            if(null == entryIte) {
                return;
            }

            List<String> propertiesList = Arrays.asList(this.ownProperties);
            Entry<String, Object> entry = null;
            String key = null;

            while(entryIte.hasNext()) {
                entry = (Entry)entryIte.next();
                if(null == entry) {
                    continue;
                }

                key = entry.getKey();
                if(null != key && !propertiesList.contains(key.toLowerCase())) {
                    entryIte.remove();
                }
            }
        }

    }
}
