/*
 * Turns JSON action commands, given as one object or an array of them, into typed AIAction objects
 * for editing a workflow model. parse and parseSingle pass each JSON object to parseSingleAction,
 * which dispatches on the "action" field to a builder for that action type. Node definitions go
 * through parsenodeDef, which picks a node class from the resolved stencil type and binds the JSON
 * onto it with fastjson. It then fills nested structures such as participants, decisions,
 * conditions and listeners by hand. The optional BpmnModel is the only state kept, and it is read
 * only when an update names an existing node, whose type then overrides the one supplied.
 */
package kd.bos.workflow.aimodeling.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.BpmnElementFactory;
import kd.bos.workflow.aimodeling.model.AIAuditTask;
import kd.bos.workflow.aimodeling.model.AIAutoAudit;
import kd.bos.workflow.aimodeling.model.AIAutoTask;
import kd.bos.workflow.aimodeling.model.AIAutoTaskService;
import kd.bos.workflow.aimodeling.model.AIBillExceptionOp;
import kd.bos.workflow.aimodeling.model.AIBillSetting;
import kd.bos.workflow.aimodeling.model.AIBroadcastTask;
import kd.bos.workflow.aimodeling.model.AICallActivity;
import kd.bos.workflow.aimodeling.model.AIConditionalEntry;
import kd.bos.workflow.aimodeling.model.AIConditionalRule;
import kd.bos.workflow.aimodeling.model.AIDecisionOption;
import kd.bos.workflow.aimodeling.model.AIEndEvent;
import kd.bos.workflow.aimodeling.model.AIFlowNode;
import kd.bos.workflow.aimodeling.model.AIGateway;
import kd.bos.workflow.aimodeling.model.AIJointAuditTask;
import kd.bos.workflow.aimodeling.model.AIListener;
import kd.bos.workflow.aimodeling.model.AINotifyTask;
import kd.bos.workflow.aimodeling.model.AIParticipantEntry;
import kd.bos.workflow.aimodeling.model.AIParticipantModel;
import kd.bos.workflow.aimodeling.model.AIProcess;
import kd.bos.workflow.aimodeling.model.AISequenceFlow;
import kd.bos.workflow.aimodeling.model.AIStartEvent;
import kd.bos.workflow.aimodeling.model.AIUserTask;
import kd.bos.workflow.aimodeling.model.AIWaitTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;

public class AIActionParser {

   /**
    * Model that parseUpdateNodeAction uses to find the node being updated; it is null when the
    * no-argument constructor is used, and update definitions then keep their own type.
    */
   private BpmnModel bpmnModel;

   public AIActionParser(BpmnModel bpmnModel) {
       this.bpmnModel = bpmnModel;
   }

   public AIActionParser() {
   }

    /**
     * Parses an action JSON string, which may be a single object or an array.
     *
     * @param commandJson action JSON, object or array
     * @return parsed actions
     */
   public List<AIAction> parse(String commandJson) {
       // commandJson must be non-null because trim is called on it; trimming lets whitespace
       // before a bracket still select the array branch.
       String trimmed = commandJson.trim();

       // A leading bracket marks a batch, and elements are parsed in order, so
       // [{"action":"deleteNode"},{"action":"queryPrompt"}] yields two actions in that order.
       if (trimmed.startsWith("[")) {
           com.alibaba.fastjson.JSONArray array = com.alibaba.fastjson.JSON.parseArray(trimmed);
           List<AIAction> commands = new ArrayList<>(16);
           for (int i = 0; i < array.size(); i++) {
               commands.add(parseSingleAction(array.getJSONObject(i)));
           }
           return commands;
       } else {
           // Anything else is parsed as one object and wrapped in an immutable one-element list,
           // so callers must not add to the result.
           com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(trimmed);
           return Collections.singletonList(parseSingleAction(json));
       }
   }

    /**
     * Parses a single action from a JSON string; the given action type replaces
     * any "action" field contained in the JSON.
     *
     * @param commandJson action JSON string
     * @param actionType  action type
     * @return the parsed action
     */
    public AIAction parseSingle(String commandJson, String actionType) {
        // The type is written into the JSON before dispatch, so it replaces any action in the
        // text; an unrecognised type still falls through to createUnknownCommand.
        com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(commandJson);
        json.put("action", actionType);
        return parseSingleAction(json);
    }

   private AIAction parseSingleAction(JSONObject json) {
       String actionStr = json.getString("action");

       // A missing or empty action returns before the switch, so unlike the other paths the
       // returned action never gets its action string set.
       if (actionStr == null || actionStr.isEmpty()) {
           return createUnknownCommand(actionStr);
       }

       AIAction aiAction;

       // Each case builds a typed action from only the fields that action reads; names not listed
       // fall to default.
       switch (actionStr) {
           case "addNode":
               aiAction = parseAddNodeAction(json);
               break;
           case "deleteNode":
               aiAction = parseDeleteNodeAction(json);
               break;
           case "updateNode":
               aiAction = parseUpdateNodeAction(json);
               break;
           case "updateSequence":
               aiAction = parseUpdateSequenceAction(json);
               break;
           case "updateProcess":
               aiAction = parseUpdateProcessAction(json);
               break;
           case "queryPrompt":
               aiAction = parseQueryPromptAction(json);
               break;
           case "queryNodesPropValue":
               aiAction = parseQueryNodesPropAction(json);
               break;
           case "doOperate":
                aiAction = parseDoOperateAction(json);
                break;
           case "syncNodeProperties":
                aiAction = parseSyncNodePropertiesAction(json);
                break;

           default:
               aiAction = createUnknownCommand(actionStr);
       }
       // Every action that reaches the switch, including the unknown placeholder, records the
       // exact name it was parsed from.
       aiAction.setAction(actionStr);
       return aiAction;
   }

   private AIAction createUnknownCommand(String actionStr) {
       // Placeholder action: validate always returns a localized message formatted with the action
       // name, which AIActionValidator then reports, and execute returns a null result.
       return new AIAction() {
           @Override
           public String validate() {
               return String.format(ResManager.loadKDString("\u672a\u77e5\u7684\u64cd\u4f5c\u7c7b\u578b: %s", "AIActionParser_1", "bos-wf-formplugin"), actionStr);
           }

           @Override
           public AIActionResult execute(BpmnModel bpmnModel) {
               return null;
           }
       };
   }



   private AIAddNodeAction parseAddNodeAction(JSONObject json) {
       AIAddNodeAction cmd = new AIAddNodeAction();
       // Source and target ids are copied as given, with no check here that they name existing
       // nodes.
       cmd.setSourceNodeId(json.getString("sourceNodeId"));
       cmd.setTargetNodeId(json.getString("targetNodeId"));

       String relationStr = json.getString("relation");
       cmd.setRelation(AddNodeRelation.fromCode(relationStr));

       // nodeDef is optional; without it the action has no node definition, and
       // AIActionValidator's type check passes it by.
       JSONObject defJson = json.getJSONObject("nodeDef");
       if (defJson != null) {
           cmd.setNodeDef(parsenodeDef(defJson));
       }

       // getIntValue yields 0 when flowReuse is absent.
       cmd.setFlowReuse(json.getIntValue("flowReuse"));

       return cmd;
   }

   private AIDeleteNodeAction parseDeleteNodeAction(JSONObject json) {
       AIDeleteNodeAction cmd = new AIDeleteNodeAction();
       cmd.setTargetNodeId(json.getString("targetNodeId"));
       return cmd;
   }

   private AIQueryPromptAction parseQueryPromptAction(JSONObject json) {
       AIQueryPromptAction cmd = new AIQueryPromptAction();
       cmd.setNodeType(json.getString("nodeType"));
       return cmd;
   }

   private AIQueryNodesPropAction parseQueryNodesPropAction(JSONObject json) {
       AIQueryNodesPropAction cmd = new AIQueryNodesPropAction();

       JSONArray targetArr = json.getJSONArray("targetNodeIds");
       if (targetArr != null) {
           // Elements are copied into a String array, so each one must be a JSON string; a number
           // would make toArray throw ArrayStoreException.
           cmd.setTargetNodeIds((String[]) targetArr.toArray(new String[0]));
       }

       JSONArray propArr = json.getJSONArray("propertyNames");
       if (propArr != null) {
           cmd.setPropertyNames((String[]) propArr.toArray(new String[0]));
       }

       return cmd;
   }

    private AIDoOpeateAction parseDoOperateAction(JSONObject json) {
        AIDoOpeateAction cmd = new AIDoOpeateAction();
        cmd.setOperateType(json.getString("operateType"));
        return cmd;
    }

    private AISyncNodePropertiesAction parseSyncNodePropertiesAction(JSONObject json) {
        AISyncNodePropertiesAction cmd = new AISyncNodePropertiesAction();
        // The input has the same targetNodeIds and propertyNames shape as queryNodesPropValue,
        // plus the id of the node whose properties are the source.
        cmd.setSourceNodeId(json.getString("sourceNodeId"));

        JSONArray targetArr = json.getJSONArray("targetNodeIds");
        if (targetArr != null) {
            // This uses the same string-array copy as parseQueryNodesPropAction, with the same
            // rule that every element must be a string.
            cmd.setTargetNodeIds((String[]) targetArr.toArray(new String[0]));
        }

        JSONArray propArr = json.getJSONArray("propertyNames");
        if (propArr != null) {
            cmd.setPropertyNames((String[]) propArr.toArray(new String[0]));
        }

        return cmd;
    }



   private AIUpdateNodeAction parseUpdateNodeAction(JSONObject json) {
       AIUpdateNodeAction cmd = new AIUpdateNodeAction();
       cmd.setTargetNodeId(json.getString("targetNodeId"));
       // The element is looked up before nodeDef is read so that its type can be injected; without
       // a model, flowElement stays null.
       FlowElement flowElement = bpmnModel != null ? bpmnModel.getFlowElement(cmd.getTargetNodeId()) : null;
       JSONObject defJson = json.getJSONObject("nodeDef");
       if (defJson != null) {
           // use the existing element's type so the definition maps to the right node class
           if(flowElement != null){
               // Because type is put before the keys are recorded, the recorded keys include
               // "type" whenever an existing element was found, even if the caller did not send
               // it.
               defJson.put("type",flowElement.getType());
           }
           // remember the supplied property keys before parsing
           cmd.setUpdateKeys(defJson.keySet());
           cmd.setNodeDef(parsenodeDef(defJson));
       }
       return cmd;
   }

   private AIUpdateSequenceAction parseUpdateSequenceAction(JSONObject json) {
       AIUpdateSequenceAction cmd = new AIUpdateSequenceAction();
       cmd.setTargetFlowId(json.getString("targetFlowId"));
       cmd.setName(json.getString("name"));
       // The containsKey check means an absent defaultFlow stays unset on the action rather than
       // becoming false.
       if (json.containsKey("defaultFlow")) {
           cmd.setDefaultFlow(json.getBoolean("defaultFlow"));
       }
       return cmd;
   }

   private AIUpdateProcessAction parseUpdateProcessAction(JSONObject json) {
       AIUpdateProcessAction cmd = new AIUpdateProcessAction();

       JSONObject procJson = json.getJSONObject("processDef");
       // Without processDef the action carries no process definition.
       if (procJson != null) {
           cmd.setProcessDef(parseProcessDef(procJson));
       }

       return cmd;
   }

   private AIFlowNode parsenodeDef(JSONObject defJson) {
       // The raw type is kept and resolved to a stencil name; the probe node from createNodeByType
       // only chooses the class below and is then replaced.
       String type = defJson.getString("type");
       String stencilType = BpmnElementFactory.resolveStencilType(type);
       AIFlowNode node = createNodeByType(stencilType);
       // fastjson binds every matching JSON field onto the chosen class. The first matching branch
       // wins, so this order decides the class for a node that passes several checks, and a node
       // that matches none is bound as a plain AIFlowNode.
       if(node instanceof AIAuditTask){
           node = defJson.toJavaObject(AIAuditTask.class);
       } else if(node instanceof AIUserTask){
           node = defJson.toJavaObject(AIUserTask.class);
       } else if(node instanceof AIAutoTask){
           node = defJson.toJavaObject(AIAutoTask.class);
       } else if(node instanceof AIBroadcastTask){
           node = defJson.toJavaObject(AIBroadcastTask.class);
       } else if(node instanceof AIWaitTask){
           node = defJson.toJavaObject(AIWaitTask.class);
       } else if(node instanceof AICallActivity){
           node = defJson.toJavaObject(AICallActivity.class);
       } else if(node instanceof AIGateway){
           node = defJson.toJavaObject(AIGateway.class);
       } else if(node instanceof AIStartEvent){
           node = defJson.toJavaObject(AIStartEvent.class);
       } else if(node instanceof AIEndEvent){
           node = defJson.toJavaObject(AIEndEvent.class);
       } else if(node instanceof AINotifyTask){
           node = defJson.toJavaObject(AINotifyTask.class);
       } else {
           node = defJson.toJavaObject(AIFlowNode.class);
       }

       // This sets the caller's raw type, not the resolved stencil name, over whatever value the
       // binding produced.
       node.setType(type);

       // name may be a plain string or a locale map, so it is normalised after binding;
       // {"zh_CN":"A"} becomes "A".
       if (defJson.containsKey("name")) {
           node.setName(parseStringOrLocale(defJson.get("name")));
       }

       // Nested structures for user, auto and wait tasks are rebuilt by hand and override what the
       // binding set for those keys.
       if (node instanceof AIUserTask) {
           parseUserTaskComplexFields((AIUserTask) node, defJson);
       } else if (node instanceof AIAutoTask) {
           parseAutoTaskComplexFields((AIAutoTask) node, defJson);
       } else if (node instanceof AIWaitTask) {
           parseWaitTaskComplexFields((AIWaitTask) node, defJson);
       }

       // listeners and extAttrs apply to every node kind; extAttrs is copied into a new HashMap.
       JSONArray listenersArr = defJson.getJSONArray("listeners");
       if (listenersArr != null) {
           node.setListeners(parseListeners(listenersArr));
       }

       JSONObject extAttrs = defJson.getJSONObject("extAttrs");
       if (extAttrs != null) {
           node.setExtAttrs(new HashMap<>(extAttrs));
       }

       return node;
   }

   private AIFlowNode createNodeByType(String stencilType) {
       // A null stencil type gives a plain AIFlowNode, the same as any type not listed below.
       if (stencilType == null) {
           return new AIFlowNode();
       }
       switch (stencilType) {
           case "AuditTask":
               return new AIAuditTask();
           case "YunzhijiaTask":
               return new AIJointAuditTask();
           case "UserTask":
               return new AIUserTask();
           case "AutoTask":
               return new AIAutoTask();
           // All three gateway stencils share AIGateway, so the raw type that parsenodeDef sets is
           // the only record of which gateway kind it is.
           case "InclusiveGateway":
           case "ExclusiveGateway":
           case "ParallelGateway":
               return new AIGateway();
           case "BroadcastTask":
               return new AIBroadcastTask();
           case "WaitTask":
               return new AIWaitTask();
           case "CallActivity":
               return new AICallActivity();
           case "StartEvent":
               return new AIStartEvent();
           case "EndEvent":
               return new AIEndEvent();
           case "NotifyTask":
               return new AINotifyTask();
           default:
               return new AIFlowNode();
       }
   }

   /**
    * Each nested key is handled only when present, so an absent key leaves the field as the
    * binding set it.
    */
   private void parseUserTaskComplexFields(AIUserTask userTask, JSONObject json) {
       JSONObject partJson = json.getJSONObject("participant");
       if (partJson != null) {
           userTask.setParticipant(parseParticipantModel(partJson));
       }

       JSONArray decisionsArr = json.getJSONArray("decisions");
       if (decisionsArr != null) {
           // Decisions keep the order of the JSON array.
           List<AIDecisionOption> decisions = new ArrayList<>(8);
           for (int i = 0; i < decisionsArr.size(); i++) {
               decisions.add(parseDecisionOption(decisionsArr.getJSONObject(i)));
           }
           userTask.setDecisions(decisions);
       }

       JSONObject autoAuditJson = json.getJSONObject("autoAudit");
       if (autoAuditJson != null) {
           userTask.setAutoAudit(parseAutoAudit(autoAuditJson));
       }

       JSONObject skipJson = json.getJSONObject("skipCondition");
       if (skipJson != null) {
           userTask.setSkipCondition(parseConditionalRule(skipJson));
       }

       JSONObject billJson = json.getJSONObject("billSetting");
       if (billJson != null) {
           // Only pcForm and mobileForm are read from billSetting.
           AIBillSetting bs = new AIBillSetting();
           bs.setPcForm(billJson.getString("pcForm"));
           bs.setMobileForm(billJson.getString("mobileForm"));
           userTask.setBillSetting(bs);
       }

       JSONArray taskArr = json.getJSONArray("taskListeners");
       if (taskArr != null) {
           userTask.setTaskListeners(parseListeners(taskArr));
       }
   }

   private void parseAutoTaskComplexFields(AIAutoTask autoTask, JSONObject json) {
       // Only the interfaces list is read from service; a service object without interfaces still
       // sets an AIAutoTaskService that has no interfaces.
       JSONObject serviceJson = json.getJSONObject("service");
       if (serviceJson != null) {
           AIAutoTaskService service = new AIAutoTaskService();
           JSONArray itfArr = serviceJson.getJSONArray("interfaces");
           if (itfArr != null) {
               List<String> interfaces = new ArrayList<>(4);
               for (int i = 0; i < itfArr.size(); i++) {
                   interfaces.add(itfArr.getString(i));
               }
               service.setInterfaces(interfaces);
           }
           autoTask.setService(service);
       }
   }

   private void parseBroadcastTaskFields(AIBroadcastTask task, JSONObject json) {
   }

   private void parseWaitTaskComplexFields(AIWaitTask task, JSONObject json) {
       JSONObject timingJson = json.getJSONObject("timingModel");
       if (timingJson != null) {
           // The timing model is kept as an untyped copy of the JSON map.
           task.setTimingModel(new HashMap<>(timingJson));
       }
   }

   private void parseCallActivityFields(AICallActivity task, JSONObject json) {
   }



   private AISequenceFlow parseSequenceDef(JSONObject json) {
       // The condition is read by the same parseConditionalRule used for skip and auto-audit
       // conditions.
       AISequenceFlow flow = new AISequenceFlow();
       flow.setName(json.getString("name"));
       flow.setSourceRef(json.getString("sourceRef"));
       flow.setTargetRef(json.getString("targetRef"));

       if (json.containsKey("defaultFlow")) {
           flow.setDefaultFlow(json.getBoolean("defaultFlow"));
       }

       JSONObject condJson = json.getJSONObject("condition");
       if (condJson != null) {
           flow.setCondition(parseConditionalRule(condJson));
       }

       return flow;
   }

   private AIProcess parseProcessDef(JSONObject json) {
       AIProcess process = new AIProcess();
       // The name goes through parseStringOrLocale, so an absent name gives null.
       process.setName(parseStringOrLocale(json.get("name")));
       process.setBillCode(json.getString("billCode"));
       process.setBillId(json.getString("billId"));
       process.setBillName(json.getString("billName"));

       // The boolean flags are set only when their keys are present, so otherwise they keep the
       // default of AIProcess.
       if (json.containsKey("autoAuditWhenSamePerson")) {
           process.setAutoAuditWhenSamePerson(json.getBoolean("autoAuditWhenSamePerson"));
       }
       if (json.containsKey("allowWithdraw")) {
           process.setAllowWithdraw(json.getBoolean("allowWithdraw"));
       }
       process.setProcessType(json.getString("processType"));

       // Each bill exception keeps only oper, action and operName, in array order.
       JSONArray exArr = json.getJSONArray("billExceptions");
       if (exArr != null) {
           List<AIBillExceptionOp> exList = new ArrayList<>(4);
           for (int i = 0; i < exArr.size(); i++) {
               JSONObject exJson = exArr.getJSONObject(i);
               AIBillExceptionOp op = new AIBillExceptionOp();
               op.setOper(exJson.getString("oper"));
               op.setAction(exJson.getString("action"));
               op.setOperName(exJson.getString("operName"));
               exList.add(op);
           }
           process.setBillExceptions(exList);
       }

       JSONArray listenersArr = json.getJSONArray("executionListeners");
       if (listenersArr != null) {
           process.setExecutionListeners(parseListeners(listenersArr));
       }

       return process;
   }



   private AIConditionalRule parseConditionalRule(JSONObject json) {
       AIConditionalRule rule = new AIConditionalRule();
       rule.setElementId(json.getString("elementId"));
       rule.setProperty(json.getString("property"));
       rule.setType(json.getString("type"));
       rule.setPlugin(json.getString("plugin"));
       rule.setShowText(json.getString("showText"));
       rule.setExpression(json.getString("expression"));

       // Entries keep array order, and every field is read with getString, so a numeric JSON value
       // arrives as its text.
       JSONArray entriesArr = json.getJSONArray("entries");
       if (entriesArr != null) {
           List<AIConditionalEntry> entries = new ArrayList<>(8);
           for (int i = 0; i < entriesArr.size(); i++) {
               JSONObject eJson = entriesArr.getJSONObject(i);
               AIConditionalEntry entry = new AIConditionalEntry();
               entry.setParamNumber(eJson.getString("paramNumber"));
               entry.setLogic(eJson.getString("logic"));
               entry.setOperation(eJson.getString("operation"));
               entry.setValue(eJson.getString("value"));
               entry.setValueType(eJson.getString("valueType"));
               entry.setLeftBracket(eJson.getString("leftBracket"));
               entry.setRightBracket(eJson.getString("rightBracket"));
               entries.add(entry);
           }
           rule.setEntries(entries);
       }

       return rule;
   }

   private AIParticipantModel parseParticipantModel(JSONObject json) {
       AIParticipantModel model = new AIParticipantModel();

       // Each flag is set only when its key is present.
       if (json.containsKey("skipWhenNoPart")) {
           model.setSkipWhenNoPart(json.getBoolean("skipWhenNoPart"));
       }
       if (json.containsKey("allowNoPart")) {
           model.setAllowNoPart(json.getBoolean("allowNoPart"));
       }
       if (json.containsKey("allowSetNext")) {
           model.setAllowSetNext(json.getBoolean("allowSetNext"));
       }

       // Each participant entry copies ten string fields, and any field missing from the JSON is
       // null.
       JSONArray partArr = json.getJSONArray("participants");
       if (partArr != null) {
           List<AIParticipantEntry> entries = new ArrayList<>(8);
           for (int i = 0; i < partArr.size(); i++) {
               JSONObject pJson = partArr.getJSONObject(i);
               AIParticipantEntry entry = new AIParticipantEntry();
               entry.setType(pJson.getString("type"));
               entry.setRelationType(pJson.getString("relationType"));
               entry.setShowText(pJson.getString("showText"));
               entry.setRefPerson(pJson.getString("refPerson"));
               entry.setPersonRelation(pJson.getString("personRelation"));
               entry.setReportType(pJson.getString("reportType"));
               entry.setValue(pJson.getString("value"));
               entry.setRoleId(pJson.getString("roleId"));
               entry.setOrgField(pJson.getString("orgField"));
               entry.setRefOrg(pJson.getString("refOrg"));
               entries.add(entry);
           }
           model.setParticipants(entries);
       }

       return model;
   }

   private AIDecisionOption parseDecisionOption(JSONObject json) {
       AIDecisionOption option = new AIDecisionOption();
       option.setName(json.getString("name"));

       if (json.containsKey("defaultDecision")) {
           option.setDefaultDecision(json.getBoolean("defaultDecision"));
       }
       option.setAuditType(json.getString("auditType"));

       // Reject targets are node ids kept in order, with no check here that they exist.
       JSONArray rejectArr = json.getJSONArray("rejectNodeIds");
       if (rejectArr != null) {
           List<String> ids = new ArrayList<>(4);
           for (int i = 0; i < rejectArr.size(); i++) {
               ids.add(rejectArr.getString(i));
           }
           option.setRejectNodeIds(ids);
       }

       return option;
   }

   private AIAutoAudit parseAutoAudit(JSONObject json) {
       AIAutoAudit aa = new AIAutoAudit();

       // enabled and usePartAsAuditor are set only when present.
       if (json.containsKey("enabled")) {
           aa.setEnabled(json.getBoolean("enabled"));
       }
       if (json.containsKey("usePartAsAuditor")) {
           aa.setUsePartAsAuditor(json.getBoolean("usePartAsAuditor"));
       }
       aa.setDecision(json.getString("decision"));
       aa.setOpinion(json.getString("opinion"));
       aa.setHandler(json.getString("handler"));

       JSONObject condJson = json.getJSONObject("condition");
       if (condJson != null) {
           aa.setCondition(parseConditionalRule(condJson));
       }

       return aa;
   }

   /**
    * arr must be non-null, and every caller checks this first; each element is read as an object
    * with event, implType, impl and operation strings.
    */
   private List<AIListener> parseListeners(JSONArray arr) {
       List<AIListener> listeners = new ArrayList<>(8);
       for (int i = 0; i < arr.size(); i++) {
           JSONObject lJson = arr.getJSONObject(i);
           AIListener listener = new AIListener();
           listener.setEvent(lJson.getString("event"));
           listener.setImplType(lJson.getString("implType"));
           listener.setImpl(lJson.getString("impl"));
           listener.setOperation(lJson.getString("operation"));
           listeners.add(listener);
       }
       return listeners;
   }

   /**
    * A String is returned as is. For a Map, the zh_CN value wins; otherwise the first non-null,
    * non-empty value in the map's iteration order is returned, so {"en_US":"Approve"} gives
    * "Approve". Anything else, including null, gives null.
    */
   private String parseStringOrLocale(Object nameObj) {
       if (nameObj instanceof String) {
           return (String) nameObj;
       } else if (nameObj instanceof Map) {
           Map<?, ?> nameMap = (Map<?, ?>) nameObj;

           Object zhName = nameMap.get("zh_CN");
           if (zhName != null) {
               return zhName.toString();
           }

           for (Object val : nameMap.values()) {
               if (val != null && !val.toString().isEmpty()) {
                   return val.toString();
               }
           }
       }
       return null;
   }
}
