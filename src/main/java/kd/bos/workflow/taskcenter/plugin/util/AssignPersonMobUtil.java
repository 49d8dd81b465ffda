/*
 * Builds the mobile "assign next approver" screen for a workflow task. It asks the task service
 * for the precomputed following nodes of the current node and filters them by that node's
 * next-person setting. Each kept node becomes a row map holding node id, name, user ids joined
 * with '、', display names, avatars and edit flags, and setEntryEntityApproval writes these rows
 * into the card entry entryentity_nextnode. Helpers also open the user picker and the "selected
 * people" popup for the focused row. State travels through the view's page cache and custom
 * params, and BPMN models are memoised per thread through ThreadTruck.
 */
package kd.bos.workflow.taskcenter.plugin.util;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.thread.ThreadTruck;
import kd.bos.workflow.bpmn.model.AllowNextPersonSetting;
import kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.ParticipantStrategy;
import kd.bos.workflow.bpmn.model.ParticipatantModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.domain.model.NodeForkJoinModel;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.VariableScope;
import kd.bos.workflow.engine.impl.calculator.ParticipantRangeUtil;
import kd.bos.workflow.engine.impl.cmd.startup.BusinessModelVariableScope;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.PreComputatorExecutionEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.precomputor.IPreComputorRecordItem;
import kd.bos.workflow.runtime.plugin.WfMobAssignPersonCloseCallBack;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.util.WfFeatureOpDataColEnum;
import kd.bos.workflow.util.WfFeatureOpDataColUtil;

/**
 * Holds only static members; nothing is kept on instances, so every shared value lives in the
 * view's page cache, the form's custom params or the ThreadTruck model cache.
 */
public class AssignPersonMobUtil {

    private static Log logger = LogFactory.getLog(AssignPersonMobUtil.class);

    /**
     * These keys are read from both the page cache and the form's custom params; note that the
     * current node id uses the all-lower-case key taskdefinitionkey while the two ids use
     * camelCase.
     */
    private  static final  String PROCESSINSTANCEID = "processInstanceId";
    private static final String PROCESSDEFINITIONID = "processDefinitionId";
    private static final String TASKDEFINITIONKEY = "taskdefinitionkey";

    //指定
    public static final String SCENE_ASSIGN = "assign";
    //预计算
    public static final String SCENE_ONLY = "only";



    /**
     * Keys of the per-node row maps that setNodeData builds and setEntryEntityApproval and
     * setNodeValue read; dataItems is also the page-cache key under which the serialized list of
     * rows currently shown is kept.
     */
    private  static final String DATAITEMS = "dataItems";
    private static final String NEXTNODEVALUE = "nextNodeValue";
    private static final String NEXTNODETYPE = "nextNodeType";
    private static final String NEXTDEALPERSONVALUE = "nextDealPersonValue";
    private static final String NEXTDEALPERSONTEXT = "nextDealPersonText";
    private static final String AVATAR = "avatar";
    private static final String NEXTNODETEXT = "nextNodeText";
    /**
     * isShowHref carries the current node's isOpenAfterParticipant flag, and isEndEvent is stored
     * as the string "true" or "false", not a Boolean, so readers compare against "true".
     */
    private static final String ISSHOWHREF = "isShowHref";
    private static final String ISENDEVENT = "isEndEvent";

    /**
     * Holds the row's user ids joined with '、', for example "101、102"; nextDealPersonValue is the
     * same text followed by the "_and_" separator and the node id.
     */
    private static final String NEXTDEALPERSONVALUESB = "nextDealPersonValueSb";
    /**
     * Suffix added to the audit number to form the page-cache key of the first row serialized on a
     * reject decision.
     */
    private static final String CURRENTROW="_currentrow";


    /**
     * Row flags copied from the node's ParticipantStrategy; they may hold a Boolean or the string
     * "false" depending on where they were set.
     */
    private static final String ISSINGLEPERSONASSIGN = "issinglepersonassign";

    private static final String ISEMPTYPARTICIPANT = "isemptyparticipant";

    public static final String BOS_WF_FORMPLUGIN = "bos-wf-formplugin";

    /**
     * Separator between the joined user ids and the node id inside nextDealPersonValue, e.g.
     * "101、102_and_N1".
     */
    private static final String SPLITCHAR_AND="_and_";

    /**
     * Start-side invocation: getMobAssignPersonShowParameterList reads lower-case id keys and
     * scopes variables on the bill itself.
     */
    public static final String INVOKE_FROM_START_ASSIGN = "invokeFromStartAssign";

    /**
     * Approval-side invocation: ids are read from camelCase keys, the variable scope is the task's
     * execution, and the "等N人" label is styled as a link.
     */
    public static final String INVOKE_FROM_APPROVE_ASSIGN = "invokeFromApproveAssign";

    /**
     * Custom-param key of the map returned by getAfterNodeEntryEntityData;
     * updateGetNextNodeMapPageCache edits the row list stored in it under nextNodeMapList.
     */
    private static final String GETNEXTNODEMAP = "getNextNodeMap";

    private static final String NEXTNODEMAPLIST = "nextNodeMapList";

    /**
     * Custom-param key where buildDecisionOption stores the DecisionOption;
     * getAfterNodesInfoByPreComputation reads it back only in the assign scene.
     */
    private static final String DECISIONOPTION = "decisionoption";

    private static final String WF_MOBASSIGN_SELECTED = "wf_mobassign_selected";

    /**
     * Threshold for the weighted width of the joined approver names; above it, with more than one
     * approver, the "等N人" counter is shown.
     */
    public static final int MAX_SHOW_APPROVALNAMES = 31;

    /**
     * Used both as a row-map key and as the status that filterParticipant and calculateParticipant
     * put on editable precomputed items.
     */
    private static final String EDITPARTICIPANT="editParticipant";

    /**
     *  除审批类节点外，这些类型的节点也允许去指定审批人
     */
    private static final List<String> ADDITIONALS = Arrays.asList("CallActivity","SSCImageUploadNew","SSCApprove","SSCImageUpload");
    /**
     * Scene chosen when the current node has a setting whose isOpenAfterParticipant is not "true";
     * in this scene getAssignNodeData keeps nodes of every type and never marks rows editable.
     */
    private static final String SCENE_NOASSIGN = "noAssign";

    //调用子流程标识
    public static final String MOBILE_NEXTNODE_CALLACTIVITY_FLAG = "MOBILE_NEXTNODE_CALLACTIVITY_FLAG";
    // 当前下一个节点的指定审批人场景
    public static final String NEXT_STEP_SCENE = "NEXT_STEP_SCENE";
    //全部下一节点
    public static final String ALLNEXTNODE = "allNextNode";
    //预计算节点
    public static final String PRECOMPUTERNODE = "preComputerNode";
    /**
     * Key of the bill's primary key, read from custom params and the page cache.
     */
    private static final String BUSINESSKEY = "businesskey";

    /**
     * 获取选人列表模型
     * @param view
     * @param customParams
     * @param closeCallBack
     * @return
     */
    public static FormShowParameter getAssignPersonFromShowParameter( IFormView view, String invokeFrom,Map<String, Object> customParams,DynamicObject dataEntity,CloseCallBack closeCallBack){

        // Wraps the range list built by getMobAssignPersonShowParameterList into the floating
        // mobile list "bos_moblisttabf7", copying bill form id, caption, multi-select, preselected
        // rows and filter from it. When no range list can be built the user gets a tip and null is
        // returned, so callers must check before showForm.
        MobileListShowParameter parameter = new MobileListShowParameter();

        ListShowParameter para = getMobAssignPersonShowParameterList(view, invokeFrom,customParams,dataEntity,closeCallBack);
        if (para != null){
            parameter.setFormId("bos_moblisttabf7");
            parameter.setBillFormId(para.getBillFormId());
            parameter.getOpenStyle().setShowType(ShowType.Floating);
            parameter.setHasRight(true);
            parameter.setShowTitle(false);
            parameter.setLookUp(true);
            Map<String, Object> customParam = null;
            // These custom params already carry nodeId, focusRowIndex, schemeid and formnum set by
            // getMobAssignPersonShowParameterList; the lookup keys are added on top of them.
            customParam = para.getCustomParams();
            parameter.setCaption(para.getCaption());
            if (null == customParam) {
                customParam = new HashMap<String, Object>();
            }

            // 用户多选界面标识
            customParam.put("entityId", "bos_user");
            // entityId "bos_user" and the F7 style mark this list as the user multi-select page;
            // externalUserType "all" is passed through as well.
            customParam.put("_F7Style_", 0);



            customParam.put("externalUserType", "all");

             // 流程定义id
            customParam.put("procdefid",customParam.get("procdefid"));
            // 流程实例id
            customParam.put("procinstid",customParam.get("procinstid"));
            // 业务单据标识
            customParam.put("formnum", customParam.get("formnum"));

            // para is already non-null inside this branch, so the multi-select choice comes from
            // para.isMultiSelect().
            parameter.setMultiSelect(null != para  ? para.isMultiSelect() : Boolean.TRUE);
            parameter.setCloseCallBack(closeCallBack);

            ListSelectedRowCollection listSelectedRowCollection = para.getListSelectedRowCollection();
            if (null != listSelectedRowCollection) {
                parameter.setListSelectedRowCollection(listSelectedRowCollection);
            }
            ListFilterParameter listFilterParameter = para.getListFilterParameter();
            if (null != listFilterParameter) {
                parameter.setListFilterParameter(listFilterParameter);
            }

            parameter.setCustomParams(customParam);

            // Registers the dynamic user-list plugin, which receives the custom params set above.
            parameter.addCustPlugin("kd.bos.workflow.runtime.plugin.BosMobileUserListDynPlugIn");

            // The plugin list from the form config is reversed in place and set again, so the
            // configured order ends up the reverse of the order in which plugins were registered.
            List plugins=parameter.getFormConfig().getPlugins();
            Collections.reverse(plugins);
            /** 设置插件列表 */
            parameter.getFormConfig().setPlugins(plugins);

            parameter.setShowFrequent(true);

            return parameter;
        }else{
            //无法确定您的人员类型，请及时联系管理员处理。
            view.showTipNotification(ResManager.loadKDString("无法确定您的人员类型，请及时联系管理员处理。","UserShowFormUtil_1", BOS_WF_FORMPLUGIN));
            return null;
        }
    }

    /**
     * //下一节点人员处理信息
     * @param view
     * @param auditNumber
     * @param auditType
     * @return
     */
    public static Map<String, Object> getNextUserTaskNodeMap(IFormView view, String auditNumber, String auditType ){
        // 获取当前节点是指定审批人, 预计算节点 assign 指定 only 预计算, 以及不指定
        String allowNextPersonScene=view.getPageCache().get("allowNextPersonScene");

        // Resolves the scene: a non-empty allowNextPersonScene in the page cache is used as is;
        // otherwise the current node decides. No node gives assign; a setting with
        // isOpenAfterParticipant "true" gives its personScene (assign when absent); any other
        // setting gives noAssign. Example: personScene "only" gives only. When the scene came from
        // the cache, assignPersonSetting stays an empty map, so presonWay matching in
        // getAssignNodeData finds nothing.
        FlowElement currentNode = null;
        Map<String, Object> assignPersonSetting = new HashMap<String, Object>();
        if(WfUtils.isEmpty(allowNextPersonScene)){
            currentNode = getAuditTaskElements(view);
            if(currentNode == null){
                allowNextPersonScene = SCENE_ASSIGN;
            }else{
                assignPersonSetting = getAssignPersonSetting(currentNode);
                if(assignPersonSetting != null && assignPersonSetting.size() > 0){
                    Object isOpenAfterParticipant = assignPersonSetting.get("isOpenAfterParticipant");
                    // getAssignPersonSetting stores this flag as the string "true"/"false", hence
                    // the string comparison.
                    if (isOpenAfterParticipant != null && isOpenAfterParticipant.equals("true")){
                        allowNextPersonScene = assignPersonSetting.get("personScene")!=null?assignPersonSetting.get("personScene").toString():SCENE_ASSIGN;
                    }else{
                        allowNextPersonScene = SCENE_NOASSIGN;
                    }
                }
            }

        }

        // 1、分为两种场景（指定和预计算）。指定的场景，需要在当前节点的用户任务配置当前节点可指定的节点，预计算场景直接获取预计算后下N个节点
        return  getAssignNodeData(view, auditNumber, auditType,  allowNextPersonScene, assignPersonSetting);

    }

    /**
     *
     * @param  view
       @param nextUserTaskNodeMap
     * @param auditType approve  reject
     * @return
     */
    public static Map<String, Object> getAfterNodeEntryEntityData(IFormView view,  Map<String, Object> nextUserTaskNodeMap,String auditType,
                                                                  String auditNumber,  TaskHandleContext context) {

        // Chooses the rows to offer for the decision: the dataItems list is kept for approve, and
        // for reject only when the current audit task is not a dynamic reject; every other case
        // yields an empty list and isShowHref false.
        Map<String, String> cacheMap = new HashMap<>();
        Map<String, Object> getNextNodeMap = new HashMap<>();
        List<Map<String, Object>> nextNodeData = (List<Map<String, Object>>) nextUserTaskNodeMap
                .get(AssignPersonMobUtil.DATAITEMS);

        boolean isShowHref = Boolean.FALSE;
        List<Map<String, Object>> nextNodeMapList = new ArrayList<>();

        // With no TaskHandleContext the current node is looked up from the page-cache ids; either
        // way it is cast to AuditTask, and it is only read on the reject path because of the
        // short-circuit above.
        AuditTask auditTask = context == null ? (AuditTask) AssignPersonMobUtil.getAuditTaskElements(view) : (AuditTask) context.getFlowElement();

        if (nextNodeData != null && nextNodeData.size() > 0
                && ("approve".equals(auditType) || ("reject".equals(auditType) && !(auditTask.isDynamicReject())))) {
            nextNodeMapList = nextNodeData;
            isShowHref = nextUserTaskNodeMap.get(ISSHOWHREF) == null ? false
                    : Boolean.parseBoolean(nextUserTaskNodeMap.get(ISSHOWHREF).toString());
            if ("reject".equals(auditType)) {
                // For reject, the first row is serialized and cached under the audit number plus
                // "_currentrow", for example "A1_currentrow".
                cacheMap.put(auditNumber+CURRENTROW,  SerializationUtils.toJsonString(nextNodeData.get(0)));
            }
        }

        getNextNodeMap.put(ISSHOWHREF, isShowHref);
        // cacheMap always holds at least isShowHref, so the page cache is written on every call.
        cacheMap.put(ISSHOWHREF, String.valueOf(isShowHref));

        getNextNodeMap.put(AssignPersonMobUtil.NEXTNODEMAPLIST, nextNodeMapList);

        if (WfUtils.isNotEmptyForMap(cacheMap)) {
            view.getPageCache().put(cacheMap);
        }

        return getNextNodeMap;

    }
    /**
     *
     * 设置审批流节点信息
     */
    public static void setEntryEntityApproval(IFormView view, List<Map<String, Object>> entryData,boolean isShowHref) {

        // Rebuilds entryentity_nextnode from row maps: clears it, creates one row per map in list
        // order and fills node id and name, ids, names, counter label, avatars and flags.
        // End-event rows keep only id and name, with all person controls hidden. Finally the shown
        // list is cached under dataItems.
        IDataModel dataModel = view.getModel();

        String entryName = "entryentity_nextnode";

        ApprovalPluginUtil.clearEntryEntity(view, entryName);

        int index = 0;
        // With no rows, only panel visibility is adjusted, driven by NEXT_STEP_SCENE in the form's
        // custom params.
        if (entryData.size() > 0){
            view.setVisible(Boolean.TRUE, new String[] {entryName});

            // Rows are created up front, so index must advance once per map, including skipped
            // end-event rows, to keep values aligned with their rows.
            dataModel.batchCreateNewEntryRow(entryName, entryData.size());

            CardEntry cardEntry = (CardEntry) view.getControl(entryName);
            for (Map<String,Object> data : entryData){
                dataModel.setValue("nextnodevalue", data.get(NEXTNODEVALUE), index);      //下一节点id
                dataModel.setValue("nextnodename", data.get(NEXTNODETEXT), index);//下一节点名称
                // setNodeData stores this flag as a string; the index is advanced before continue
                // so the next map fills the next row.
                if("true".equals(data.get(ISENDEVENT))){
                    dataModel.setValue("selnextnode", null, index);                //流程结束人员头像隐藏
                    cardEntry.setChildVisible(false, index, new String[] {"selnextnode"});
                    cardEntry.setChildVisible(false, index, new String[] {"cardentryflexpanelap20"});
                    cardEntry.setChildVisible(false, index, new String[] {"cardentryflexpanelap22"});
                    cardEntry.setChildVisible(false, index, new String[] {"cardentryflexpanelap19"});
                    cardEntry.setChildVisible(false, index, new String[] {"image_changeperson"});
                    cardEntry.setChildVisible(false, index, new String[] {"calculate_person"});
                    index = index + 1;
                    continue;  //结束节点审批人不显示
                }

                // Ids arrive joined with '、'; extractDisplayNameBeforeLastDelimiter turns commas
                // into '、' and drops one trailing '、', e.g. "101,102、" becomes "101、102".
                String assignees = (String) data.get(NEXTDEALPERSONVALUESB); //审批用户id拼接
                dataModel.setValue("approval_userids", extractDisplayNameBeforeLastDelimiter(assignees), index);

                String assignName = (String) data.get(NEXTDEALPERSONTEXT); //审批用户姓名拼接
                dataModel.setValue("approval_usernames", extractDisplayNameBeforeLastDelimiter(assignName), index);

                // The raw ids are split for the counter; an empty id string yields a one-element
                // list, so the "等N人" counter stays hidden for rows without users.
                List<String> assigneeList = Arrays.asList(assignees.split("、"));
                // showCalculatePerson measures approval_usernames, so the names must be set on
                // this row before this call.
                showCalculatePerson(dataModel,assigneeList,index,cardEntry,INVOKE_FROM_APPROVE_ASSIGN);

                // The change-person icon follows the row's editParticipant flag; without the key
                // the icon keeps its current visibility.
                Object editParticipant = data.get(EDITPARTICIPANT);
                if(editParticipant != null){
                    cardEntry.setChildVisible(Boolean.parseBoolean(editParticipant.toString()), index, new String[] {"image_changeperson"});
                }

                // For non-end rows setNodeData always supplies at least the default avatar, so
                // this list is not empty here.
                List avatarList = (List) data.get(AVATAR); //审批用户头像
                setAvatarView(avatarList,dataModel,index,cardEntry);

                // Absent flags are written as the string "false" so the row always carries a
                // value.
                String singlePersonAssign = data.get(ISSINGLEPERSONASSIGN) != null ? String.valueOf(data.get(ISSINGLEPERSONASSIGN)):"false";
                dataModel.setValue(ISSINGLEPERSONASSIGN, singlePersonAssign,index);
                String emptyParticipant = data.get(ISEMPTYPARTICIPANT) != null ? String.valueOf(data.get(ISEMPTYPARTICIPANT)):"false";
                dataModel.setValue(ISEMPTYPARTICIPANT,emptyParticipant,index);

                index = index + 1;
            }
            // When rows exist the flexpanelap16 panel is hidden.
            view.setVisible(Boolean.FALSE, new String[] {"flexpanelap16"});
        }else{
            // 从当前调用来源判断是否展示外层标题
            Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
            Object nextStepSceneObject = customParams.get(NEXT_STEP_SCENE);
            if(null != nextStepSceneObject){
                String nextStepScene = String.valueOf(nextStepSceneObject);
                // assign shows flexpanelap16; any other scene hides nextperson_labpanel; without
                // the parameter neither panel is touched.
                if(SCENE_ASSIGN.equals(nextStepScene)){
                    view.setVisible(Boolean.TRUE, new String[] {"flexpanelap16"});
                }else{
                    view.setVisible(Boolean.FALSE, new String[] {"nextperson_labpanel"});
                }

            }
        }

        //始终隐藏所有后续节点控件
        view.setVisible(Boolean.FALSE, new String[] {"flexpanelap171"});

        // The cached list is what showPreComputerNode and showAllNextNode read as the rows
        // currently on screen when switching views.
        view.getPageCache().put(DATAITEMS, SerializationUtils.toJsonString(entryData));

    }
    /**
     * Shows avatars for one row: with two or more, slots selnextnode1 to selnextnode4 take the
     * first four and the rest are dropped; with one, the single large selnextnode slot is used;
     * with none, all avatar controls are hidden. Example: six avatars fill slots 1–4; two avatars
     * fill slots 1 and 2 and hide 3 and 4.
     */
    public static void setAvatarView(List avatarList,IDataModel dataModel,int index,CardEntry cardEntry){
        int j;
        if(avatarList.size() > 1){
            // j runs 1 to 4, and slot j shows avatarList.get(j - 1) only when that element exists.
            for(j = 1;j<5;j++) {
                if (j <= avatarList.size()) {
                    dataModel.setValue("selnextnode" + j, avatarList.get(j - 1), index);  //审批用户头像
                    cardEntry.setChildVisible(true, index, new String[]{"selnextnode" + j});
                }else{
                    cardEntry.setChildVisible(false, index, new String[]{"selnextnode" + j});
                }
            }
            cardEntry.setChildVisible(false, index, new String[] {"selnextnode"});
            cardEntry.setChildVisible(false, index, new String[] {"cardentryflexpanelap20"});
            cardEntry.setChildVisible(true, index, new String[] {"cardentryflexpanelap22"});
            cardEntry.setChildVisible(true, index, new String[] {"cardentryflexpanelap19"});
        }else{
            // Exactly one avatar: the large slot and its panels become visible.
            if(avatarList.size() == 1) {
                dataModel.setValue("selnextnode", avatarList.get(0), index);  //审批用户头像
                cardEntry.setChildVisible(true, index, new String[] {"selnextnode"});
                cardEntry.setChildVisible(true, index, new String[] {"cardentryflexpanelap20"});
                cardEntry.setChildVisible(true, index, new String[] {"cardentryflexpanelap19"});
            }else{
                dataModel.setValue("selnextnode", null, index);
                cardEntry.setChildVisible(false, index, new String[] {"selnextnode"});
                cardEntry.setChildVisible(false, index, new String[] {"cardentryflexpanelap20"});
                cardEntry.setChildVisible(false, index, new String[] {"cardentryflexpanelap19"});
            }
            cardEntry.setChildVisible(false, index, new String[] {"cardentryflexpanelap22"});
        }
    }
    /**
     * Decides whether to show the "等N人" counter for a row. The joined names are weighted per
     * character (CJK and CJK punctuation 2, uppercase 1.5, everything else 1), the sum is
     * truncated to int, and the counter appears when that exceeds 31 and there is more than one
     * assignee. Example: two names of eight Chinese characters each plus the '、' separator give
     * 16×2+2 = 34, so with two ids the label reads "等2人".
     */
    public static void showCalculatePerson(IDataModel dataModel,List assignees,int index,CardEntry cardEntry,String invokeFrom){
        boolean isShowCalculatePerson = false;
        // With a null assignee list the counter visibility is left untouched.
        if(assignees!=null) {
            Object approvalName = dataModel.getValue("approval_usernames", index);
            if(approvalName instanceof String) {
                Map<String, Integer> count = getCountNumberGroupByStringType((String)approvalName);
                if(count != null && count.size()>0){
                    int chineseCount = count.get("chineseCount");
                    int letterLowerCaseCount = count.get("letterLowerCaseCount");
                    int letterUpperCaseCount = count.get("letterUpperCaseCount");
                    int digitCount = count.get("digitCount");
                    int othersCount = count.get("othersCount");
                    // The uppercase weight makes the total fractional before truncation, e.g. 3
                    // uppercase letters add 4.5 and 29 lowercase add 29, totalling 33.5, which
                    // becomes 33.
                    int approvalNameLength = (int) (chineseCount * 2 + letterLowerCaseCount + letterUpperCaseCount * 1.5 + digitCount + othersCount);
                    if (approvalNameLength > MAX_SHOW_APPROVALNAMES && assignees.size()>1) {
                        isShowCalculatePerson = true;
                        // 等%1$s人
                        String approvalPersonNumberStr = String.format(ResManager.loadKDString("等%1$s人","AssignPersonMobilePlugin_1", BOS_WF_FORMPLUGIN),assignees.size());
                        dataModel.setValue("calculate_person", approvalPersonNumberStr, index);
                    }
                }
            }
            if (isShowCalculatePerson) {
                cardEntry.setChildVisible(true, index, new String[]{"calculate_person"});
                // Link styling is applied only for the approval-side invocation.
                if (INVOKE_FROM_APPROVE_ASSIGN.equalsIgnoreCase(invokeFrom)) {
                    setHyperlinkFontColor(cardEntry);
                }
            } else {
                cardEntry.setChildVisible(false, index, new String[]{"calculate_person"});
            }
        }
    }
    /**
     * Updates the metadata of the calculate_person control as a whole, with no row index, so the
     * style is not limited to one row.
     */
    public static void setHyperlinkFontColor(CardEntry cardEntry) {
        Map<String, Object> hyperLinkProps = new HashMap<>(8);
        hyperLinkProps.put("fc", "#276FF5");// 字体颜色
        hyperLinkProps.put("ln",true);//是否是超链接
        cardEntry.getView().updateControlMetadata("calculate_person",hyperLinkProps);
    }
    /**
     *
     * @param view
     */
    public static void showMobileBosUserF7(IFormView view) {
        // 打开手机端用户多选界面
        if(view != null){
            // Opens the user picker for the focused next-node row. It reports feature usage, loads
            // the bill and stops with an error when that fails, then copies the row index, node id
            // and current ids into the custom params and syncs the cached getNextNodeMap rows
            // before building the list. The chosen users return through
            // WfMobAssignPersonCloseCallBack under the action id wfMobApprovalAssignPerson.
            WfFeatureOpDataColUtil.reportSence(WfFeatureOpDataColEnum.ASSIGNPERSON_MOB.getNumber(), WfFeatureOpDataColEnum.ASSIGNPERSON_MOB.getName());

            CloseCallBack closeCallBack = new CloseCallBack(WfMobAssignPersonCloseCallBack.class.getName(),
                    "wfMobApprovalAssignPerson");

            Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
            // 当前表单绑定数据
            DynamicObject dataEntity = getBillDynamicObject(customParams);
            if(null == dataEntity) {
                // 获取单据失败，单据可能已经被删除。
                view.showErrMessage(ResManager.loadKDString("获取单据失败，单据可能已经被删除。","AssignPersonMobilePlugin_5","bos-wf-formplugin"),null);
                return;
            }

            // Falls back to row 0 when nothing is selected.
            int focusRowIndex = getEntryRowIndex(view);
            DynamicObject chooseEntryRow = getEntryRowDataByIndex(view, focusRowIndex);
            // When the entry has no row at that index, nothing is opened and no message is shown.
            if(chooseEntryRow != null) {
                customParams.put("focusRowIndex", focusRowIndex);
                customParams.put("nextNodeId", chooseEntryRow.get("nextnodevalue"));
                customParams.put("pageCacheUserId", chooseEntryRow.getString("approval_userids"));
                updateGetNextNodeMapPageCache(chooseEntryRow, customParams);
                FormShowParameter mobSowParameter = getAssignPersonFromShowParameter(view,
                        INVOKE_FROM_APPROVE_ASSIGN, customParams,dataEntity,closeCallBack);
                if(mobSowParameter != null){
                    view.showForm(mobSowParameter);
                }

            }
        }

    }

    /**
     * Returns the first selected row of entryentity_nextnode, or 0 when there is no selection.
     */
    public static int getEntryRowIndex(IFormView view){
        EntryGrid entryGrid = (EntryGrid)view.getControl("entryentity_nextnode");
        int[] selectRows = entryGrid.getSelectRows();
        if(selectRows != null && selectRows.length>0){
            return selectRows[0];
        }
        return 0;
    }

    /**
     * Returns null for a missing or empty entry or an index at or past the end; with two rows,
     * index 2 gives null.
     */
    public static DynamicObject getEntryRowDataByIndex(IFormView view, int rowIndex){
        DynamicObjectCollection entity = view.getModel().getEntryEntity("entryentity_nextnode");

        if (entity != null && !entity.isEmpty() && rowIndex < entity.size()) {
            DynamicObject dynamicObject = entity.get(rowIndex);
            return dynamicObject;
        }
        return null;
    }

    /**
     * 流程节点选人具体展示列表
     * @param view
     * @param invokeFrom
     * @param variables
     * @param dataEntity
     * @param closeCallBack
     * @return
     */
    private static ListShowParameter getMobAssignPersonShowParameterList(IFormView view, String invokeFrom, Map<String,Object> variables,DynamicObject dataEntity, CloseCallBack closeCallBack) {

        // Collects the inputs for ParticipantRangeUtil.getListShowParameter. Definition and
        // instance ids come from camelCase keys for the approval invocation and lower-case keys
        // otherwise, and each id is accepted as Long or numeric String; any other type leaves it
        // null. The variable scope is the task's execution on the approval side, or a
        // BusinessModelVariableScope over the bill on the start side.
        ListShowParameter formFormShow = null;

        Long processDefinitionId = null;
        Object tempProcessDefinitionId = null;
        if (INVOKE_FROM_APPROVE_ASSIGN.equalsIgnoreCase(invokeFrom)){
            tempProcessDefinitionId = variables.get(PROCESSDEFINITIONID);
        } else {
            tempProcessDefinitionId = variables.get("processdefinitionid");
        }
        if(tempProcessDefinitionId != null){
            if(tempProcessDefinitionId instanceof Long){
                processDefinitionId = (Long) tempProcessDefinitionId;
            }else if(tempProcessDefinitionId instanceof String){
                // A non-numeric String makes Long.parseLong throw NumberFormatException.
                processDefinitionId = Long.parseLong(String.valueOf(tempProcessDefinitionId));
            }
        }

        Long processInstId = null;
        Object tempProcessInstId = null;
        if (INVOKE_FROM_APPROVE_ASSIGN.equalsIgnoreCase(invokeFrom)){
            tempProcessInstId = variables.get(PROCESSINSTANCEID);
        } else {
            tempProcessInstId = variables.get("processinstanceid");
        }
        if(tempProcessInstId != null){
            if(tempProcessInstId instanceof Long){
                processInstId = (Long)tempProcessInstId;
            }else if(tempProcessInstId instanceof String){
                processInstId = Long.parseLong(String.valueOf(tempProcessInstId));
            }
        }

        VariableScope variableScope = null;
        if (INVOKE_FROM_APPROVE_ASSIGN.equalsIgnoreCase(invokeFrom)){
            Object taskIdObj = variables.get("taskid");
            Long taskId = null;
            if(taskIdObj != null){
                if(taskIdObj instanceof Long){
                    taskId = (Long)taskIdObj;
                }else if(taskIdObj instanceof String){
                    taskId = Long.parseLong(String.valueOf(taskIdObj));
                }
            }
            // getExecution searches the instance's tasks for this task id; when none matches, the
            // execution is looked up by id 0.
            variableScope = getExecution(processInstId, taskId);
        } else {
            variableScope = new BusinessModelVariableScope(dataEntity);
        }

        String nextNodeId = null;
        //指定审批人的节点id
        if (variables.get("nextNodeId") != null){
            // The node id and name must be Strings when present, since they are cast directly.
            nextNodeId=(String)variables.get("nextNodeId");
        }
        String nextNodeName = null;
        //指定审批人的节点名称
        if (variables.get("nextnodename") != null){
            nextNodeName=(String)variables.get("nextnodename");
        }
        // dataEntity is dereferenced here, so the bill must be non-null; showMobileBosUserF7
        // returns before this point when it is null.
        Object pkValue = dataEntity.getPkValue();
        String businesskey = "";
        if (pkValue!=null){
            businesskey = String.valueOf(pkValue);
        }

        // Ids already on the focused row are passed so the picker opens with them selected.
        List<Object> selectedPersonValues = getSelectedAssignPersons(view, variables);

        formFormShow = ParticipantRangeUtil.getListShowParameter(processDefinitionId, nextNodeId, businesskey, closeCallBack, Boolean.TRUE, nextNodeName,
                selectedPersonValues, variableScope,processInstId);

        if(null != formFormShow)
        {
            // 传递下下一个节点id
            formFormShow.setCustomParam("nodeId", nextNodeId);
            formFormShow.setCustomParam("focusRowIndex", variables.get("focusRowIndex"));

            // schemeid is passed on as a Long whether it arrived as Long or numeric String; other
            // types are dropped.
            Object schemeIdObj = variables.get("schemeid");
            if (schemeIdObj != null){
                if(schemeIdObj instanceof Long){
                    formFormShow.setCustomParam("schemeid", (Long)schemeIdObj);
                }else if(schemeIdObj instanceof String){
                    formFormShow.setCustomParam("schemeid", Long.parseLong(schemeIdObj.toString()));
                }
            }

            if(null != dataEntity && null != dataEntity.getDataEntityType())
            {
                // formnum is the bill entity type name, overriding what the caller had under that
                // key.
                String formNum = dataEntity.getDataEntityType().getName();
                formFormShow.setCustomParam("formnum", formNum);
            }
        }

        return formFormShow;
    }
    private static List<Object> getSelectedAssignPersons(IFormView view, Map<String, Object> variables){
        // Reads the focused row from focusRowIndex (String or Integer, otherwise row 0) and splits
        // its approval_userids on '、'. Example: "101、102" gives ["101", "102"] as Strings, not
        // Longs.
        List<Object> selectedPersonValues = new ArrayList<>();
        int rowIndex = 0;
        Object rowIndexTemp = variables.get("focusRowIndex");
        if(rowIndexTemp != null){
            if(rowIndexTemp instanceof String){
                rowIndex = Integer.parseInt(String.valueOf(rowIndexTemp));
            }
            if(rowIndexTemp instanceof Integer){
                rowIndex = (int)rowIndexTemp;
            }
        }
        DynamicObject chooseEntryRow = getEntryRowDataByIndex(view, rowIndex);
        if(chooseEntryRow != null){
            String assignPerson = chooseEntryRow.getString("approval_userids");
            if(WfUtils.isNotEmpty(assignPerson)){
                String[] assignPersonArray = assignPerson.split("、");
                for (String assignPersonItem : assignPersonArray) {
                    selectedPersonValues.add(assignPersonItem);
                }
            }
        }
        return selectedPersonValues;
    }

    /**
     * 获取当前表单绑定数据
     * @param customParams
     * @return
     */
    private static DynamicObject getBillDynamicObject(Map<String, Object> customParams) {
        // Resolves the bill: form id from entityId, else entitynumber; business key from a Long or
        // String value, else "". Any exception from the lookup is logged at info level and null is
        // returned.
        DynamicObject dynamicObject = null;
        String formId = (String) customParams.get("entityId");
        if (formId == null) {
            formId = (String) customParams.get("entitynumber");
        }

        Object tempBusinessKey = customParams.get(BUSINESSKEY);
        String businessKey = "";
        if (tempBusinessKey != null) {
            if (tempBusinessKey instanceof Long) {
                businessKey = String.valueOf(tempBusinessKey);
            } else if (tempBusinessKey instanceof String) {
                businessKey = (String) tempBusinessKey;
            }
        }

        try{
            dynamicObject = WfUtils.findBusinessObject(businessKey, formId);
        }catch(Exception ex){
            logger.info("get bill DynamicObject  occurred exception :" + WfUtils.getExceptionStacktrace(ex));
        }
        return dynamicObject;
    }

    /**
    * 拼装获取下一节点人员数据信息
    * @param view
    * @param auditNumber
    * @param auditType
    * @param setting  当前节点的指定审批人设置
    * @return
    */
    private static Map<String, Object> getAssignNodeData(IFormView view, String auditNumber, String auditType, String scene, Map<String, Object> setting) {
        // Builds the row list for the chosen scene. It stores the decision option, fetches
        // precomputed following nodes, narrows them with filterParticipant, then builds a row for
        // each node that is an audit-type node, in ADDITIONALS, an end event, or any node when the
        // scene is noAssign. The result holds dataItems, isShowHref and the scene under
        // NEXT_STEP_SCENE.
        Map<String, Object> nextUserTaskNodeMap = new HashMap<>(8);
        // Must run before getAfterNodesInfoByPreComputation, which reads the DecisionOption back
        // from the custom params in the assign scene.
        buildDecisionOption(view, auditNumber, auditType);
        // Both ids must be stored as Long in the custom params; a String value here fails the
        // cast.
        Long processDefinitionId  =  (Long) view.getFormShowParameter().getCustomParam(PROCESSDEFINITIONID);
        Long processInstanceId  =  (Long) view.getFormShowParameter().getCustomParam(PROCESSINSTANCEID);
        List<IPreComputorRecordItem> afterNodeList = getAfterNodesInfoByPreComputation(view, processDefinitionId, processInstanceId, scene);
        String businessKey =  (String) view.getFormShowParameter().getCustomParam(BUSINESSKEY);

        // taskId is parsed only when given as a String; any other type leaves it null for
        // display-name formatting.
        Object taskIdObj = view.getFormShowParameter().getCustomParam("taskId");
        Long taskId = null;
        if(taskIdObj instanceof String){
            taskId = Long.parseLong(String.valueOf(taskIdObj));
        }

        // filterParticipant may drop nodes and sets editParticipant or unEdit status on the items
        // it keeps.
        afterNodeList = filterParticipant(view, afterNodeList, processDefinitionId, processInstanceId);
        List<Map<String, Object>> dataItems = new ArrayList<Map<String, Object>>(16);


        // Maps main-process elements by id; it is null when the model cannot be loaded, and then
        // no row gets the node's participant flags.
        Map<String, FlowElement> elementModelMap = getCurrentElementModel(processDefinitionId,processInstanceId);

        for(IPreComputorRecordItem iPreComputorRecordItem :afterNodeList){
            String nodeType = iPreComputorRecordItem.getNodeType();
            if(WfUtils.isAuditTypeNode(nodeType) || ADDITIONALS.contains(nodeType) || "EndNoneEvent".equals(nodeType)
                    || ("noAssign").equalsIgnoreCase(scene)){
                String nodeId = iPreComputorRecordItem.getNodeId();
                List<Long> preAssigneeList = iPreComputorRecordItem.getAssignee();
                boolean matchNextParticipantWay = false;
                // The setting is empty when the scene came from the page cache, so presonWay is
                // null and no way below matches.
                String presonWay= (String)setting.get("presonWay");
                // In the only scene the way must match the assignee count: empty needs 0, mul
                // needs more than 1, multiorempty needs 0 or more than 1, allow matches any count.
                // Example: mul with one assignee does not match; with three it does.
                if(("only").equals(scene)){
                    if("empty".equals(presonWay) && preAssigneeList.size()==0){
                        matchNextParticipantWay = true;
                    }else if ("mul".equals(presonWay) && preAssigneeList.size()>1){
                        matchNextParticipantWay = true;
                    }else if("multiorempty".equals(presonWay) && (preAssigneeList.size()==0 || preAssigneeList.size()>1)){
                        matchNextParticipantWay = true;
                    }else if("allow".equals(presonWay)){
                        matchNextParticipantWay = true;
                    }
                }
                Boolean editParticipant = false;
                // Editable when the item is marked editParticipant or is an audit node in the only
                // scene, and additionally the scene is only with a matching way, or assign.
                // Example: assign with status unEdit gives false; only, audit node, way empty, no
                // assignees gives true. noAssign never yields true.
                if(((iPreComputorRecordItem.getStatus() != null
                        && EDITPARTICIPANT.equalsIgnoreCase(iPreComputorRecordItem.getStatus()))
                        || (WfUtils.isAuditTypeNode(nodeType) && ("only").equalsIgnoreCase(scene)))
                        && (("only").equalsIgnoreCase(scene) && matchNextParticipantWay
                        || ("assign").equalsIgnoreCase(scene)) ) {
                    editParticipant = true;
                }


                FlowElement currentElements = elementModelMap != null ? elementModelMap.get(nodeId): null;
                // The precomputed item must carry a node name, since its locale value is read
                // without a check.
                String nodeName = iPreComputorRecordItem.getNodeName().getLocaleValue();
                ILocaleString assigneeName = iPreComputorRecordItem.getAssigneeName();
                Map<String, Object> item = setNodeData(preAssigneeList, nodeId, nodeName,
                        currentElements,assigneeName, processDefinitionId, processInstanceId,
                        taskId, businessKey,nodeType,editParticipant);

                if(currentElements != null){
                    /**
                     *  采用预计算返回assignee信息，这种场景下只返回「allowNextPersonScene」属性信息以及参与者信息,不返回其他节点信息
                     * 同时当从指定审批人进入时，若当前节点绑定了多个task组件，可能会返回多条预计算节点信息，这种情况下只有UserTaskId和assignee信息，没有params与personScene信息，
                     * 若根据params给item赋值会出现取属性为null值的情况；所以这里需要在这边取currentElements的属性赋值给item里的属性
                     *
                     */
                    Map<String, Object> assignPersonSetting = getAssignPersonSetting(currentElements);
                    if(assignPersonSetting != null && assignPersonSetting.size() > 0) {
                        item.put(ISEMPTYPARTICIPANT, assignPersonSetting.get(ISEMPTYPARTICIPANT) == null ? "false" :  assignPersonSetting.get(ISEMPTYPARTICIPANT));
                        item.put(ISSINGLEPERSONASSIGN, assignPersonSetting.get(ISSINGLEPERSONASSIGN) == null ? "false" :  assignPersonSetting.get(ISSINGLEPERSONASSIGN));
                    }
                }
                dataItems.add(item);
            }

        }
        nextUserTaskNodeMap.put(DATAITEMS, dataItems);
        // isShowHref reflects whether the current node has the after-participant setting switched
        // on.
        boolean isOpenAfterParticipant = getIsShowParticipant(view);
        nextUserTaskNodeMap.put(ISSHOWHREF, isOpenAfterParticipant);

        nextUserTaskNodeMap.put(NEXT_STEP_SCENE, scene);
        return nextUserTaskNodeMap;
    }

    private static Map<String, Object> setNodeData(List<Long> nodeUserList, String nodeValue,
                                                   String nodeName, FlowElement currentElements, ILocaleString assigneeName,
                                                   Long processDefinitionId, Long processInstanceId,Long taskId,String businessKey, String nodeType,Boolean editParticipant) {
        // Builds one row map. End events get an empty avatar list; other nodes with no users get
        // the default NOBODY avatar. Example: users [101, 102] on node "N1" give
        // nextDealPersonValueSb "101、102" and nextDealPersonValue "101、102_and_N1". Display text
        // falls back to the precomputed assignee name, then "".
        Map<String, Object> item = new HashMap<String, Object>(8);

        // Defaults start as Boolean.FALSE and may be replaced below by a Boolean or the string
        // "false"; setEntryEntityApproval reads them through String.valueOf, so both forms work.
        item.put(ISEMPTYPARTICIPANT, Boolean.FALSE);
        item.put(ISSINGLEPERSONASSIGN, Boolean.FALSE);
        item.put(EDITPARTICIPANT, editParticipant);


        item.put(NEXTNODEVALUE, nodeValue);      //下一节点id
        item.put(NEXTNODETYPE, nodeType);      //下一节点Type

        item.put(NEXTNODETEXT, nodeName);


        boolean isEndEvent = "EndNoneEvent".equals(nodeType);
        item.put(ISENDEVENT, String.valueOf(isEndEvent));

        // getAvatar queries user info once per user, so large lists cost one service call each.
        List avatarList = isEndEvent ? new ArrayList() : getAvatar(nodeUserList);      //审批用户头像
        if (!isEndEvent && avatarList.isEmpty()) {
            avatarList.add(PictureResourceEnum.NOBODY.getValue());      //无人使用默认头像
        }
        item.put(AVATAR, avatarList);

        String nextDealPersonValuesB = getParticipantsIdString(nodeUserList);
        item.put(NEXTDEALPERSONVALUESB, nextDealPersonValuesB);
        item.put(NEXTDEALPERSONVALUE, item.get(NEXTDEALPERSONVALUESB) + SPLITCHAR_AND + nodeValue);
        String assignName = getDisplayApprovalName(nodeUserList, processDefinitionId, processInstanceId, taskId, businessKey, nodeValue,assigneeName);
        // 此处assignName即nextDealPersonText可能为空，需要取assigneeName
        if(WfUtils.isEmpty(assignName)){
            item.put(NEXTDEALPERSONTEXT, assigneeName!=null?assigneeName.getLocaleValue():"");
        }else{
            item.put(NEXTDEALPERSONTEXT, assignName);
        }

        if(currentElements != null){
            /**
             *  采用预计算返回assignee信息，这种场景下只返回「allowNextPersonScene」属性信息以及参与者信息,不返回其他节点信息
             * 同时当从指定审批人进入时，若当前节点绑定了多个task组件，可能会返回多条预计算节点信息，这种情况下只有UserTaskId和assignee信息，没有params与personScene信息，
             * 若根据params给item赋值会出现取属性为null值的情况；所以这里需要在这边取currentElements的属性赋值给item里的属性
             *
             */
            Map<String, Object> assignPersonSetting = getAssignPersonSetting(currentElements);
            if(assignPersonSetting != null && assignPersonSetting.size() > 0) {
                item.put(ISEMPTYPARTICIPANT, assignPersonSetting.get(ISEMPTYPARTICIPANT) == null ? "false" :  assignPersonSetting.get(ISEMPTYPARTICIPANT));
                item.put(ISSINGLEPERSONASSIGN, assignPersonSetting.get(ISSINGLEPERSONASSIGN) == null ? "false" :  assignPersonSetting.get(ISSINGLEPERSONASSIGN));
            }
        }

        return item;
    }

    /**
     * Returns the current node's isOpenAfterParticipant parsed from its string form; false when
     * there is no current node or no setting.
     */
    private static boolean getIsShowParticipant(IFormView view) {
        FlowElement flowElement = getAuditTaskElements(view);
        if (flowElement != null) {
            Map<String, Object> assignPersonSetting = getAssignPersonSetting(flowElement);

            if(assignPersonSetting != null && assignPersonSetting.size() > 0) {
                return assignPersonSetting.get("isOpenAfterParticipant")==null ? false : Boolean.parseBoolean(assignPersonSetting.get("isOpenAfterParticipant").toString());

            }

        }
        return false;
    }

    /**
     * 获取人员头像
     * @param preAssigneeList
     * @return
     */
    public static List getAvatar(List<Long> preAssigneeList) {
        // Returns one avatar per non-null entry, in input order, using the NOBODY picture when a
        // user has none. Entries are handled as Object, so Long, Integer and numeric String ids
        // all work; any other type is queried as user 0. A non-numeric String makes Long.valueOf
        // throw.
        List avatarList = new ArrayList();
        String avatarNoBody = PictureResourceEnum.NOBODY.getValue();
        for(Object assignee : preAssigneeList){
            Long userid = 0L;
            if(assignee != null){
                if(assignee instanceof Long){
                    userid = (Long) assignee;
                }else if(assignee instanceof Integer){
                    userid = Long.valueOf((Integer)assignee);
                }else if(assignee instanceof String){
                    userid = Long.valueOf((String) assignee);
                }
                String avatarpic = (String) getTaskService().getUserInfosByUserId(userid).get("avatar");


                if(WfUtils.isEmpty(avatarpic)){
                    avatarpic = avatarNoBody;
                }
                avatarList.add(avatarpic);
            }
        }
        return avatarList;
    }
    /**
     * 获取审批人展示名称
     * @param assignIds
     * @param processDefinitionId
     * @param processInstanceId
     * @return
     */
    private static String getDisplayApprovalName(List<Long> assignIds,Long processDefinitionId,
                                               Long processInstanceId,Long taskId,String businessKey,String nodeId,ILocaleString assigneeName) {
        // Produces the approver text in one of two modes. When participant position display is
        // disabled by configuration and ids exist, the precomputed assignee name wins, else the
        // loaded user names are joined with '、'. Otherwise the node's participant displayInfo
        // format is applied through getParseParticipantDisplayName. An empty result makes
        // setNodeData fall back to the assignee name.
        String displayApprovalName = "";
        if (assignIds != null) {
            // The users are loaded even when the assignee name will be returned instead.
            DynamicObjectCollection userCollection = getUserCollection(assignIds);

            // 禁用预计算参与人岗位显示时，直接拼接用户名称
            if(WfConfigurationUtil.disablePreComputeParticipantPosition() && WfUtils.isNotEmptyForCollection(assignIds)){
                if(assigneeName != null){
                    // 如果返回了用户名称字段则优先用这个
                    return assigneeName.getLocaleValue();
                }else{
                    if(WfUtils.isNotEmptyForCollection(userCollection)){
                        StringBuilder nextDealPersonTextMsg = new StringBuilder();
                        for (DynamicObject user : userCollection) {

                            String name = "";
                            // Names may be locale values or plain Strings; any other type
                            // contributes an empty name.
                            if(user.get("name") instanceof OrmLocaleValue){
                                name = ((OrmLocaleValue) user.get("name")).getLocaleValue();
                            }else if(user.get("name") instanceof String){
                                name = (String) user.get("name");
                            }

                            nextDealPersonTextMsg.append(name).append('、');
                        }
                        // Drops the trailing '、', so "A、B、" becomes "A、B".
                        return nextDealPersonTextMsg.substring(0, nextDealPersonTextMsg.length() - 1);
                    }
                }
            }else{
                if (userCollection == null || userCollection.size() <= 0) {
                    return displayApprovalName;
                }
                displayApprovalName = getParseParticipantDisplayName(userCollection,processDefinitionId,processInstanceId,nodeId,taskId,businessKey);
            }

        }
        return displayApprovalName;
    }

    public static String getParseParticipantDisplayName(DynamicObjectCollection userCollection,Long processDefinitionId,
                                                        Long processInstanceId,String nodeId,Long taskId,String businessKey) {
        // The node found for nodeId is cast to UserTask, so it must be a UserTask or absent.
        // Without an execution for the task the text stays "".
        String displayApprovalName = "";
        UserTask userTask = (UserTask) getCurrentElements(processDefinitionId, processInstanceId,nodeId);
        String displayInfoStr = getNodeDisplayInfoStr(userTask);
        ExecutionEntity execution = getExecution(processInstanceId,taskId);
        if(execution != null) {

            displayApprovalName = getParseDisplayNames(userCollection,userTask,displayInfoStr,execution,nodeId,businessKey);
        }
        return displayApprovalName;
    }

    /**
     * 获取用户详情
     * @param assignIds
     * @return
     */
    public static DynamicObjectCollection getUserCollection(List<Long> assignIds) {
        // Returns an empty collection for null or empty ids without querying; otherwise loads
        // bos_user records whose id is in the list, with the name, position, department, pinyin
        // and contact fields needed for display formatting.
        DynamicObjectCollection userCollection = new DynamicObjectCollection();
        if (assignIds == null || assignIds.size() <= 0) {
            return userCollection;
        }

        DynamicObject[] userArray = BusinessDataServiceHelper.load("bos_user", "id,name,entryentity.position," +
                        "entryentity.dpt,simplepinyin,fullpinyin,number,usertype,phone,email,username",
                new QFilter[] { new QFilter("id", "in", assignIds) });
        for (DynamicObject user : userArray) {
            userCollection.add(user);
        }
        return userCollection;
    }


    private static String getNodeDisplayInfoStr(UserTask userTask) {
        // Returns "" when there is no task or no participant model, which later means no display
        // format is applied.
        String displayInfoStr = "";
        if(userTask != null) {
            ParticipatantModel participant = userTask.getParticipant();
            if(participant != null) {
                displayInfoStr = participant.getDisplayInfo();
            }
        }
        return displayInfoStr;
    }

    private static String getParseDisplayNames(DynamicObjectCollection userCollection,UserTask userTask,
                                               String displayInfoStr,ExecutionEntity execution,String nodeId,String businessKey) {
        // Formats each user through the repository service. When a display format is configured,
        // its localized form is fetched from the instance's multi-language data under
        // "<nodeId>.participant.displayInfo", with the configured text as fallback; otherwise an
        // empty LocaleString is passed. Null or empty results are skipped and the rest joined with
        // '、' in the map's iteration order.
        List<String> tempDisplayApprovalNameList = new ArrayList<String>(16);
        String displayApprovalName = "";
        String entityNumber = userTask != null ? userTask.getEntityNumber() : "";
        ILocaleString displayInfo = new LocaleString();
        if (WfUtils.isNotEmpty(displayInfoStr)) {
            displayInfo = BpmnModelUtil
                    .getMultiLangFieldValue(execution.getProcessInstanceId(), String.format("%s.participant.displayInfo", nodeId),
                            displayInfoStr);

        }

        Map<Long, ILocaleString> formatMap = getRepositoryService().getParticipantDisplayValue(userCollection, execution, displayInfo, entityNumber, businessKey);
        for (Map.Entry<Long, ILocaleString> format : formatMap.entrySet()) {

            ILocaleString displayNameLocaleString = format.getValue();
            if(displayNameLocaleString != null) {
                String displayName = displayNameLocaleString.getLocaleValue();
                if(WfUtils.isNotEmpty(displayName)) {
                    tempDisplayApprovalNameList.add(displayName);
                }
            }
        }
        displayApprovalName = tempDisplayApprovalNameList.stream().filter(Objects::nonNull).map(String::valueOf).collect(Collectors.joining("、"));
        return displayApprovalName;
    }

    private static ExecutionEntity getExecution(Long processInstanceId,Long taskId){

        // Finds the task among the instance's tasks whose id equals taskId and takes its execution
        // id; a null or unmatched taskId leaves the id at 0. The loaded wf_execution is wrapped in
        // a PreComputatorExecutionEntityImpl, and null is returned when nothing is found.
        ExecutionEntity execution = null;
        List<TaskEntity> taskEntities =  getTaskService().getTasksByProcessInstanceId(processInstanceId);
        Long executionId = 0L;
        if(taskEntities != null && taskEntities.size() > 0){

            for(TaskEntity taskEntity : taskEntities) {
                if(taskEntity.getId().equals(taskId)){
                    executionId = taskEntity.getExecutionId();
                    break;
                }
            }
        }
        Object executionObject =  getRepositoryService().findEntityById(executionId, "wf_execution");
        if(executionObject != null){
            if(executionObject instanceof ExecutionEntityImpl  ) {
                executionObject = new PreComputatorExecutionEntityImpl( (ExecutionEntityImpl) executionObject);
            }else{
                // Any loaded object that is not an ExecutionEntityImpl is cast to
                // PreComputatorExecutionEntityImpl, so it must be of that type.
                executionObject = new PreComputatorExecutionEntityImpl( (PreComputatorExecutionEntityImpl) executionObject);
            }
            return (ExecutionEntity)executionObject;

        }
        return execution;
    }


    private static void buildDecisionOption(IFormView formView, String auditNumber, String auditType) {
        // Stores the decision number and type as a DecisionOption on the custom params for the
        // assign-scene precomputation.
        DecisionOption decisionOption = new DecisionOption();
        decisionOption.setAuditType(auditType);
        decisionOption.setNumber(auditNumber);
        formView.getFormShowParameter().setCustomParam(DECISIONOPTION, decisionOption);
    }


    /**
     * 将所有英文逗号替换为、，并去掉末尾的、
     *
     */
    private static String extractDisplayNameBeforeLastDelimiter(String value) {
        // Converts commas to '、' and removes a single trailing '、'; "a、、" becomes "a、", and null
        // stays null.
        if (value == null) {
            return null; // 如果值为null，直接返回null
        }
        value = replaceComma(value);
        if (value == null) {
            return null; // 如果值为null，直接返回null
        }
        if (value.length() > 0 && value.endsWith("、")) {
            value = value.substring(0, value.length() - 1);

        }
        return value;
    }

    private static String replaceComma(String value) {
        // Replaces every ASCII comma; full-width commas are left as they are.
        if (value != null && value.contains(",")) {
            // 将所有英文逗号替换为、
            return value.replace(",", "、"); // 返回替换后的值
        }
        return value; // 不含逗号时直接返回
    }

    private static void updateGetNextNodeMapPageCache(DynamicObject chooseEntryRow, Map<String, Object> customParams){
        // Updates the getNextNodeMap held in the custom params (not the page cache): every row
        // whose node id equals the focused row's node id, ignoring case, gets that row's current
        // ids and names. Nothing changes when the map or its row list is absent, or when the row
        // has no node id.
        Object oldGetNextNodeMap = customParams.get(GETNEXTNODEMAP);
        if(oldGetNextNodeMap instanceof Map){
            @SuppressWarnings("unchecked")
            Map<String, Object> ret = (Map)oldGetNextNodeMap;

            Object tempList = ret.get(NEXTNODEMAPLIST);
            if(tempList instanceof List){
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> dataList = (List)tempList;
                String approvalIdStr = (String) chooseEntryRow.get("approval_userids");
                String approvalNameStr = (String) chooseEntryRow.get("approval_usernames");
                String nodeId = (String) chooseEntryRow.get("nextnodevalue");
                for(Map<String, Object> item : dataList){
                    if (WfUtils.isNotEmpty(nodeId) && nodeId.equalsIgnoreCase((String) item.get(NEXTNODEVALUE))) {
                        item.put(NEXTDEALPERSONVALUESB, approvalIdStr);
                        item.put(NEXTDEALPERSONTEXT, approvalNameStr);
                    }
                }
                customParams.put(GETNEXTNODEMAP, ret);
            }
        }
    }

    private static String getParticipantsIdString(List<Long> preAssigneeList) {
        // Joins ids with '、', skipping null entries: [101, null, 102] gives "101、102"; null or an
        // empty list gives "".
        if (preAssigneeList == null) {
            return "";
        }
        String result = preAssigneeList.stream()
                .filter(Objects::nonNull)
                .map(String::valueOf)
                .collect(Collectors.joining("、"));
        return result;

    }


    /**
    * 获取是否指定下一节点类型 参数 等.
    * @param currentElement
    * @return
    */

    public   static Map<String, Object> getAssignPersonSetting(FlowElement currentElement ) {
        // Reads the node's next-person setting into string-keyed values. A null element gives an
        // empty map; otherwise isOpenAfterParticipant, isemptyparticipant and issinglepersonassign
        // are always present. presonWay and personScene are added only when the setting is
        // switched on. Only AuditTask and YunzhijiaTask supply a participant strategy; for
        // UserTask the two participant flags are "false".
        Map<String, Object> ret = new HashMap<String, Object>(8);
        if (currentElement != null) {
            AllowNextPersonSettingModel allowNextPersonSettingModel = null;
            ParticipantStrategy participantStrategy = null;
            if (currentElement instanceof AuditTask) {
                allowNextPersonSettingModel = ((AuditTask) currentElement).getAllowNextPersonSettingModel();
                participantStrategy = ((AuditTask) currentElement).getParticipantStrategy();

            } else if (currentElement instanceof UserTask) {
                allowNextPersonSettingModel = ((UserTask) currentElement).getAllowNextPersonSettingModel();

            } else if (currentElement instanceof YunzhijiaTask) {
                allowNextPersonSettingModel = ((YunzhijiaTask) currentElement).getAllowNextPersonSettingModel();
                participantStrategy = ((YunzhijiaTask) currentElement).getParticipantStrategy();
            }
            if (allowNextPersonSettingModel != null) {

                boolean isOpenAfterParticipant = allowNextPersonSettingModel.isAllowNextPersonWhenMatch();
                ret.put("isOpenAfterParticipant", String.valueOf(isOpenAfterParticipant));
                if (isOpenAfterParticipant) {
                    // Once the setting is switched on, the inner AllowNextPersonSetting is read
                    // without a null check, so it must exist.
                    AllowNextPersonSetting allownextpersonsetting = allowNextPersonSettingModel.getAllowNextPersonSetting();
                    String presonWay = allownextpersonsetting.getAllowNextPersonWayAssign();
                    String personScene = allownextpersonsetting.getAllowNextPersonScene();
                    ret.put("presonWay", presonWay);
                    ret.put("personScene", personScene);
                    ret.put("isOpenAfterParticipant", "true");
                }
            } else {
                ret.put("isOpenAfterParticipant", "false");
            }
            if(participantStrategy != null) {
                // With a strategy these flags are stored as Booleans, otherwise as the string
                // "false".
                ret.put(ISEMPTYPARTICIPANT, participantStrategy.isEmptyParticipant());
                ret.put(ISSINGLEPERSONASSIGN, participantStrategy.isSingleParticipant());
            }else{
                ret.put(ISEMPTYPARTICIPANT, "false");
                ret.put(ISSINGLEPERSONASSIGN, "false");
            }
        }
        return ret;
    }

    /**
     *
     * @param view
     * @param personScene assign 指定场景，后面需要根据指定类型判断节点，only 预计算计算下N个节点
     * @return
     */
    private static List<IPreComputorRecordItem>  getAfterNodesInfoByPreComputation(IFormView view, Long processDefinitionId, Long processInstanceId,  String personScene) {

        // Fetches precomputed following nodes: the assign scene calls
        // getMobAfterPreComputorRecordItem with the cached DecisionOption, noAssign and only call
        // getMobNextPreComputorRecordItem, and any other scene, including null, yields an empty
        // list. The returned scheme id is cached as a string, or null.
        List<IPreComputorRecordItem> preComputorRecordItems= new ArrayList<>(16);
        Long schemeId = null;
        String currentNodeId  = (String)view.getFormShowParameter().getCustomParam(TASKDEFINITIONKEY);
        TaskService taskService = getTaskService();
        DynamicObject dynamicObject = getDynamicObject(view);
        Map<String, Object> customParams = new HashMap<>(8);
        customParams.put("signKey", "mobAssignPerson");
        // assign is compared case-sensitively here, while noAssign and only are compared ignoring
        // case below.
        if(SCENE_ASSIGN.equals(personScene)||SCENE_ONLY.equals(personScene)){
            customParams.put("isAssignPerson", "true");
        }
        if(SCENE_ASSIGN.equals(personScene)){
            Object decisionOptionObj=  view.getFormShowParameter().getCustomParam(DECISIONOPTION);
            DecisionOption decisionOption = null;
            if (null != decisionOptionObj && decisionOptionObj instanceof DecisionOption){
                decisionOption = (DecisionOption)decisionOptionObj;
            }
            Map<String, Object> afterPreComputorRecordItem = taskService.getMobAfterPreComputorRecordItem(processInstanceId, processDefinitionId, dynamicObject,currentNodeId, decisionOption,customParams);
            schemeId = (Long)afterPreComputorRecordItem.get("schemeid");
            preComputorRecordItems = (List<IPreComputorRecordItem>) afterPreComputorRecordItem.get("afternodes");
        }else if ("noAssign".equalsIgnoreCase(personScene) || SCENE_ONLY.equalsIgnoreCase(personScene)) {
            Map<String, Object> nextPreComputorRecordItem = taskService.getMobNextPreComputorRecordItem(processInstanceId, processDefinitionId, dynamicObject, currentNodeId,customParams);
            if(null != nextPreComputorRecordItem && nextPreComputorRecordItem.size()>0){
                schemeId = (Long) nextPreComputorRecordItem.get("schemeid");
                preComputorRecordItems = (List<IPreComputorRecordItem>) nextPreComputorRecordItem.get("afternodes");
            }
        }
        // 记录预计算结果中的调用子流程节点，存入页面缓存
        if(WfUtils.isNotEmptyForCollection(preComputorRecordItems) && (SCENE_ONLY.equalsIgnoreCase(personScene) || SCENE_ASSIGN.equals(personScene))){
            List<String> flagList = new ArrayList<>();
            preComputorRecordItems.forEach(recordItem -> {
                if (null != recordItem && null != recordItem.getNodeType() && "CallActivity".equals(recordItem.getNodeType())) {
                    flagList.add(recordItem.getNodeId());
                }
            });
            if(WfUtils.isNotEmptyForCollection(flagList)) {
                view.getPageCache().put(AssignPersonMobUtil.MOBILE_NEXTNODE_CALLACTIVITY_FLAG, JSONObject.toJSONString(flagList));
            }
        }

        view.getPageCache().put("schemeid", schemeId==null?  null :String.valueOf(schemeId));

        return preComputorRecordItems;
    }

    public static void showMobAssignPersonSelected(IFormView view,  int rowIndex){
        // Opens the "selected people" popup for one row, titled with the count of '、'-separated
        // ids: "101、102、103" gives "已选3人", an empty row gives 0. The ids are passed on so the
        // popup can list them.
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        DynamicObjectCollection dynamicObjectCollection = view.getModel().getEntryEntity("entryentity_nextnode");
        String userIds = "";
        int approvalPersonNumber = 0;   //无人员默认使用0
        if (dynamicObjectCollection != null && !dynamicObjectCollection.isEmpty()){
            DynamicObject item = dynamicObjectCollection.get(rowIndex);
            if(item != null) {
                userIds = item.getString("approval_userids");
            }
        }
        if (userIds != null && userIds.length()>0){
            approvalPersonNumber = userIds.split("、").length;
        }
        //打开自定义展示表单
        showParameter.setFormId(WF_MOBASSIGN_SELECTED);
        // 已选%1$s人
        String approvalPersonNumberStr = String.format(ResManager.loadKDString("已选%1$s人","AssignPersonMobUtil_1",BOS_WF_FORMPLUGIN),approvalPersonNumber);
        showParameter.setCaption(approvalPersonNumberStr);

        //标记是否可以点查看弹层查看选中人员标题右侧关闭图标进行关闭
        showParameter.setCustomParam("markCloseable", true);
        //标记展示选中人员表单之前已经选中的人员
        showParameter.setCustomParam("selectedUserIds",userIds );
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setShowClose(true);
        showParameter.setHasRight(true);
        showParameter.setShowTitle(true);
        view.showForm(showParameter);

    }
    private static DynamicObject getDynamicObject(IFormView view){
        //parentPageId
        DynamicObject dynamicObject = null;
        try{
            String parentPageId = (String)view.getFormShowParameter().getCustomParam("parentPageId");
            if(WfUtils.isNotEmpty(parentPageId)){
                dynamicObject = view.getViewNoPlugin(parentPageId).getModel().getDataEntity(true);
            }
        }catch(Exception e){
            logger.info(WfUtils.getExceptionStacktrace(e));
        }
        if(null != dynamicObject){
            return dynamicObject;
        }else {
            String businesskey = view.getPageCache().get(BUSINESSKEY);
            String entityNumber = view.getPageCache().get("entitynumber");
            if(WfUtils.isNotEmpty(businesskey) && !"0".equals(businesskey)){
                dynamicObject = WfUtils.findBusinessObject(businesskey, entityNumber);
                return dynamicObject;
            }else{
                return null;
            }

        }

    }

    /**
     * 根据流程定义id,流程实例id及节点ID获取FlowElement
     * @param processDefinitionId
     * @param processInstanceId
     * @param taskDefinitionKey
     * @return
     */
    private static FlowElement getCurrentElements(Long processDefinitionId, Long processInstanceId,
                                                  String taskDefinitionKey) {

        // Resolves the element for a node id through ParticipantRangeUtil on the cached model;
        // null when the model is missing.
        FlowElement elements = null;
        BpmnModel bpmnModel = getBpmnModel(processDefinitionId, processInstanceId);
        if (bpmnModel != null) {
            elements = ParticipantRangeUtil.getRealFlowElement(bpmnModel, taskDefinitionKey);
        }
        return elements;
    }

    /**
     * 获取当前节点元素
     * @param view
     * @return
     */
    private static FlowElement getAuditTaskElements(IFormView view) {

        // Unlike getAssignNodeData, this reads the ids from the page cache, so both sources must
        // agree on the current process and node.
        Long processDefinitionId = WfUtils.normalizeId(view.getPageCache().get(PROCESSDEFINITIONID));
        Long processInstanceId = WfUtils.normalizeId(view.getPageCache().get(PROCESSINSTANCEID));
        String taskdefinitionkey = view.getPageCache().get(TASKDEFINITIONKEY);
        FlowElement elements = null;
        BpmnModel bpmnModel = getBpmnModel(processDefinitionId, processInstanceId);
        if (bpmnModel != null) {
            elements = ParticipantRangeUtil.getRealFlowElement(bpmnModel, taskdefinitionkey);

        }
        return elements;

    }
    public static TaskService getTaskService(){
        // Looked up from ServiceFactory on every call, with no caching.
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getTaskService();
    }
    public static RepositoryService getRepositoryService(){
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getRepositoryService();
    }
    /**
     *  统计中文、字母(大小写)、数字、其他符号的个数
     * @param str
     * @return
     */
    public static Map<String,Integer> getCountNumberGroupByStringType(String str) {
        // Counts characters per category and always returns all five keys, zero when the string is
        // empty, so callers can unbox each count safely. Example: "Ab1、" gives chinese 1 (the
        // '、'), lower 1, upper 1, digit 1, others 0.
        Map<String, Integer> map = new HashMap<>();

        int chineseCount = 0;
        int letterLowerCaseCount = 0;
        int letterUpperCaseCount = 0;
        int digitCount = 0;
        int othersCount = 0;
        if(WfUtils.isNotEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (isChinese(ch)) {
                    chineseCount++;
                } else if (Character.isLetter(ch)) {
                    if (Character.isLowerCase(ch)) {
                        letterLowerCaseCount++;
                    } else {
                        letterUpperCaseCount++;
                    }
                } else if (Character.isDigit(ch)) {
                    digitCount++;
                } else {
                    othersCount++;
                }
            }
        }
        map.put("chineseCount", chineseCount);
        map.put("letterLowerCaseCount", letterLowerCaseCount);
        map.put("letterUpperCaseCount", letterUpperCaseCount);
        map.put("digitCount", digitCount);
        map.put("othersCount", othersCount);

        return map;
    }

    private static boolean isChinese(char ch) {
        // Besides ideographs this counts general punctuation, CJK symbols and full-width forms, so
        // '、' and a full-width comma weigh 2 in showCalculatePerson while an ASCII comma weighs 1.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(ch);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                ub == Character.UnicodeBlock.GENERAL_PUNCTUATION ||
                ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    private static List<IPreComputorRecordItem> filterParticipant(IFormView view,List<IPreComputorRecordItem> afterNodeList,
                                                                  Long processDefinitionId, Long processInstanceId){

        // Narrows precomputed nodes by the current node's setting. In the only scene a single node
        // is kept and marked editParticipant; several nodes are all kept when isMultiBranch says
        // so, otherwise only the first. In the assign scene with configured target nodes,
        // calculateParticipant decides. In every other case, including an empty list, the input is
        // returned as a new list.
        List<IPreComputorRecordItem> finalAfterNodeList = new ArrayList<IPreComputorRecordItem>(16);
        FlowElement flowElement = getAuditTaskElements(view);
        if(flowElement != null){
            AllowNextPersonSettingModel allowNextPersonSettingModel = null;
            if (flowElement instanceof AuditTask) {
                allowNextPersonSettingModel = ((AuditTask) flowElement).getAllowNextPersonSettingModel();
            } else if (flowElement instanceof UserTask) {
                allowNextPersonSettingModel = ((UserTask) flowElement).getAllowNextPersonSettingModel();
            } else if (flowElement instanceof YunzhijiaTask) {
                allowNextPersonSettingModel = ((YunzhijiaTask) flowElement).getAllowNextPersonSettingModel();
            }

            if(allowNextPersonSettingModel!=null && allowNextPersonSettingModel.isAllowNextPersonWhenMatch() && allowNextPersonSettingModel.getAllowNextPersonSetting() != null ) {

                if( ("only").equalsIgnoreCase(allowNextPersonSettingModel.getAllowNextPersonSetting().getAllowNextPersonScene())) {
                    if(afterNodeList!=null && afterNodeList.size()>0){
                        if(afterNodeList.size()==1){
                            IPreComputorRecordItem temp = afterNodeList.get(0);
                            temp.setStatus(EDITPARTICIPANT);
                            finalAfterNodeList.add(temp);
                        }else{
                            //如果有多条下一节点，分支全显示，同一分支显示一条
                            if(isMultiBranch( flowElement, processDefinitionId, processInstanceId, afterNodeList)){
                                finalAfterNodeList.addAll(afterNodeList);
                            }else{
                                // Several nodes on one branch collapse to the first one, and no
                                // edit status is set on it here.
                                finalAfterNodeList.addAll(afterNodeList.subList(0,1));
                            }

                        }
                        return finalAfterNodeList;
                    }
                }else if( ("assign").equalsIgnoreCase(allowNextPersonSettingModel.getAllowNextPersonSetting().getAllowNextPersonScene())){
                    String nextNodeAssignValue = allowNextPersonSettingModel.getAllowNextPersonSetting().getSceneNextNodeAssignValue();
                    if(WfUtils.isNotEmpty(nextNodeAssignValue)) {
                        return calculateParticipant(nextNodeAssignValue, afterNodeList);
                    }
                }
            }

        }
        // Reached in the pass-through cases, so finalAfterNodeList is still empty and simply
        // receives every input node.
        if(finalAfterNodeList != null && afterNodeList != null && afterNodeList.size()>0){
            finalAfterNodeList.addAll(afterNodeList);
        }
        return finalAfterNodeList;
    }

    private static List<IPreComputorRecordItem> calculateParticipant(String nextNodeAssignValue, List<IPreComputorRecordItem> afterNodeList) {

        // Keeps only the nodes whose id is a key of the configured JSON object, marking them
        // editParticipant and the others unEdit; the items are changed in place. Example: config
        // with key N2 and nodes N1, N2 give [N2]. Unparsable JSON, an empty config, no input
        // nodes, or no match all give an empty list.
        List<IPreComputorRecordItem> finalAfterNodeList = new ArrayList<IPreComputorRecordItem>(16);
        Map<String, String> afterNodeInfo = new LinkedHashMap<>();
        if (WfUtils.isNotEmpty(nextNodeAssignValue)) {
            try {
                afterNodeInfo = SerializationUtils.fromJsonString(nextNodeAssignValue, Map.class);
            } catch (Exception e) {
                logger.error("serialization  nextNodeAssignValue occurred exception-{}", e.getMessage());
                return finalAfterNodeList;
            }
        }
        //如果有下一节点
        if (afterNodeInfo.size() > 0) {
            if(afterNodeList==null || afterNodeList.size()==0){
                return new ArrayList<IPreComputorRecordItem>(16);
            }

            int notExistCount = 0;
            for (IPreComputorRecordItem item : afterNodeList) {
                item.setStatus("unEdit");
                if (afterNodeInfo.containsKey(item.getNodeId())) {
                    item.setStatus("editParticipant");
                    finalAfterNodeList.add(item);
                }else{
                    notExistCount++;
                }
            }
            //如果所有下一节点都不允许编辑,
            //finalAfterNodeList应该是个空集合对象，而不是直接空
            if(notExistCount == afterNodeList.size()){
                return new ArrayList<IPreComputorRecordItem>(16);
            }
        }
        return finalAfterNodeList;
    }
    public static Map<String,FlowElement> getCurrentElementModel(Long processDefinitionId,Long processInstanceId){
        // Maps main-process elements by id, with later duplicates overwriting earlier ones; null
        // when the model or its element list is missing.
        Map<String,FlowElement> flowElementMap = null;
        BpmnModel bpmnModel = getBpmnModel(processDefinitionId, processInstanceId);
        if(bpmnModel != null){
            List<FlowElement> flowElementList = bpmnModel.getMainProcess().getFlowElementList();
            if(flowElementList != null && flowElementList.size()>0){
                flowElementMap = new HashMap<String,FlowElement>(8);
                for(FlowElement flowElement :flowElementList){
                    flowElementMap.put(flowElement.getId(),flowElement);
                }
            }
        }
        return flowElementMap;
    }

    private static boolean isMultiBranch(FlowElement currentNode,
                                         Long processDefinitionId,
                                         Long processInstanceId,
                                         List<IPreComputorRecordItem> afterNodeList) {
        // Reports a multi-branch layout when the current node or any following node has a fork
        // structure string longer than two characters in the main process's fork-join models;
        // false when the model or process is missing.
        BpmnModel bpmnModel = getBpmnModel(processDefinitionId, processInstanceId);

        if(bpmnModel != null){
            kd.bos.workflow.bpmn.model.Process process = bpmnModel.getMainProcess();
            if(process != null){
                //分支合并
                Map<String, NodeForkJoinModel> models = process.getForkJoinModels();
                String taskDefinitionKey = currentNode.getId();

                NodeForkJoinModel forkJoinModel = models.get(taskDefinitionKey);
                if (forkJoinModel != null && WfUtils.isNotEmpty(forkJoinModel.getForkStructure())
                        && forkJoinModel.getForkStructure().length() > 2) {
                    return true;
                }

                boolean find = false;
                for (IPreComputorRecordItem item : afterNodeList) {
                    NodeForkJoinModel model = models.get(item.getNodeId());
                    if (model != null && WfUtils.isNotEmpty(model.getForkStructure())
                            && model.getForkStructure().length() > 2) {
                        find = true;
                        break;
                    }
                }
                if(find){
                    return true;
                }
                return false;
            }
        }
        return false;

    }
    private static BpmnModel getBpmnModel(Long processDefinitionId, Long processInstanceId){
        // Caches models per thread under "definitionId_instanceId", e.g. "10_20"; null ids still
        // form a key such as "null_null". A null result is not cached, so it is loaded again on
        // the next call.
        String cacheKey = processDefinitionId + "_" + processInstanceId;
        Object temp = ThreadTruck.get(cacheKey);
        if(temp != null){
            BpmnModel bpmnModel = (BpmnModel)temp;
            return bpmnModel;
        }else{
            BpmnModel bpmnModel =  ParticipantRangeUtil.getRealBpmnModel(processDefinitionId, processInstanceId, null);

            if(bpmnModel != null){
                ThreadTruck.put(cacheKey, bpmnModel);
                return bpmnModel;
            }else{
                return null;
            }
        }
    }

    public static void showPreComputerNode(IFormView view) {
        // Switches back to the precomputed view: the rows now shown are saved as allNextNode, the
        // saved precomputed list is given the latest person data by node id and rendered. Without
        // a saved precomputed list the entry keeps its rows, but the panels still switch.
        String dataitems = view.getPageCache().get(DATAITEMS);
        if(StringUtils.isEmpty(dataitems)){
            dataitems = "[]";
        }
        view.getPageCache().put(ALLNEXTNODE, dataitems);
        String preComputerNode = view.getPageCache().get(PRECOMPUTERNODE);
        List<Map<String, Object>> preComputerNodeList;
        if(StringUtils.isNotEmpty(preComputerNode)){
            preComputerNodeList = SerializationUtils.fromJsonString(preComputerNode, List.class);
            setNodeValue(dataitems, preComputerNodeList);
            setEntryEntityApproval(view, preComputerNodeList, true);
        }
        view.setVisible(Boolean.FALSE, new String[] {"flexpanelap171"});
        view.setVisible(Boolean.TRUE, new String[] {"flexpanelap17"});

    }
    public static void showAllNextNode(IFormView view) {
        // Switches to the all-next-nodes view: the rows now shown are saved as preComputerNode,
        // the all-nodes list is read from cache or built once by getAfterNodes, given the latest
        // person data by node id and rendered.
        String dataitems = view.getPageCache().get(DATAITEMS);
        if(StringUtils.isEmpty(dataitems)){
            dataitems = "[]";
        }
        view.getPageCache().put(PRECOMPUTERNODE, dataitems);

        String allNextNode = view.getPageCache().get(ALLNEXTNODE);
        List<Map<String, Object>> allNodeList = new ArrayList<>();
        if(StringUtils.isEmpty(allNextNode)){
            // The ids must be present as numeric strings in the page cache, since Long.valueOf
            // throws on null or non-numeric text.
            Long processInstanceId = Long.valueOf(view.getPageCache().get(PROCESSINSTANCEID));
            Long processDefinitionId = Long.valueOf(view.getPageCache().get(PROCESSDEFINITIONID));
            String taskDefinitionKey = view.getPageCache().get(TASKDEFINITIONKEY);
            allNodeList = getAfterNodes(view, processInstanceId, processDefinitionId, taskDefinitionKey);
        }else{
            allNodeList  = SerializationUtils.fromJsonString(allNextNode, List.class);
        }
        setNodeValue(dataitems, allNodeList);
        setEntryEntityApproval(view, allNodeList, true);
        view.setVisible(Boolean.FALSE, new String[] {"flexpanelap17"});
        view.setVisible(Boolean.TRUE, new String[] {"flexpanelap171"});
    }

    public static void setNodeValue(String dataitems, List<Map<String,Object>> allNodeList){
        // Copies ids, joined value, avatars and display text from the rows in dataitems onto the
        // rows of allNodeList with the same node id, changing those maps in place. Example:
        // dataitems has N1 with "101", so the N1 row gets "101". Unmatched rows keep their own
        // data; with duplicate ids in dataitems the last one wins.
        Map<String,Object> nextNode = new HashMap<>();
        if(StringUtils.isNotEmpty(dataitems)){
            List<Map<String,Object>> dataitemList = SerializationUtils.fromJsonString(dataitems, List.class);
            for(Map<String,Object> dataitem : dataitemList){
                nextNode.put((String)dataitem.get(NEXTNODEVALUE), dataitem);
            }
        }
        for(Map<String,Object> dataitem : allNodeList){
            String nodeId = (String)dataitem.get(NEXTNODEVALUE);
            if(nextNode.containsKey(nodeId)){
                Map<String,Object> nextnodeItem = (Map<String, Object>) nextNode.get(nodeId);
                dataitem.put(NEXTDEALPERSONVALUESB,nextnodeItem.get(NEXTDEALPERSONVALUESB));
                dataitem.put(NEXTDEALPERSONVALUE, nextnodeItem.get(NEXTDEALPERSONVALUE));
                dataitem.put(AVATAR, nextnodeItem.get(AVATAR));      //审批用户头像
                dataitem.put(NEXTDEALPERSONTEXT, nextnodeItem.get(NEXTDEALPERSONTEXT));
            }
        }


    }

    public static List<Map<String, Object>> getAfterNodes(IFormView view, Long processInstanceId, Long processDefinitionId,
                                                     String taskDefinitionKey) {
        // Builds a row for every node configured in the current node's sceneNextNodeAssignValue,
        // in the JSON's key order, with default participants from the runtime service. Node names
        // are localized from the instance's multi-language data when the instance id is non-zero.
        // An unparsable config is logged and gives no rows, as does a missing model.
        List<Map<String, Object>>  entryData = new ArrayList<>();
        BpmnModel bpmnModel = getBpmnModel(processDefinitionId, processInstanceId);
        if(bpmnModel == null) {
            return entryData;
        }
        List<FlowElement> afterAllNodes = BpmnModelUtil.getFollowNodes(bpmnModel, taskDefinitionKey);
        Map<String, FlowElement> afterAllNodeMap = new LinkedHashMap<>(afterAllNodes.size());
        for (FlowElement flowElement : afterAllNodes) {
            String elementId = flowElement.getId();
            afterAllNodeMap.put(elementId, flowElement);
        }
        JSONObject multiLangDatas = new JSONObject();
        if (processInstanceId != null && processInstanceId != 0L) {
            multiLangDatas = BpmnModelUtil.getMultiLangDatas(processInstanceId);
        }
        List<FlowElement> flowElementList = bpmnModel.getMainProcess().getFlowElementList();
        for(FlowElement element:flowElementList){
            if(taskDefinitionKey.equals(element.getId())){
                AllowNextPersonSettingModel allowNextPersonSettingModel = null;

                if(element instanceof AuditTask){
                    allowNextPersonSettingModel = ((AuditTask) element).getAllowNextPersonSettingModel();
                }else if(element instanceof UserTask){
                   allowNextPersonSettingModel = ((UserTask) element).getAllowNextPersonSettingModel();
                }else if(element instanceof YunzhijiaTask){
                    allowNextPersonSettingModel = ((YunzhijiaTask)element).getAllowNextPersonSettingModel();
                }
               if(allowNextPersonSettingModel != null){
                   AllowNextPersonSetting allownextpersonsetting = allowNextPersonSettingModel.getAllowNextPersonSetting();
                   if(allownextpersonsetting != null){
                       String sceneNextNodeAssignValue = allownextpersonsetting.getSceneNextNodeAssignValue();
                       Map<String, String> afterNodeInfo = new LinkedHashMap<>();
                       if (WfUtils.isNotEmpty(sceneNextNodeAssignValue)) {
                           try {
                               afterNodeInfo = SerializationUtils.fromJsonString(sceneNextNodeAssignValue, Map.class);
                           } catch (Exception e) {
                               logger.error("serialization  nextNodeAssignValue occurred exception-{}", e.getMessage());
                           }
                       }
                       if(afterNodeInfo != null && afterNodeInfo.size()>0){
                           for(Map.Entry<String, String> nodeInfo : afterNodeInfo.entrySet()){
                               String nodeId = nodeInfo.getKey();
                               Map<String, Object> customParams =view.getFormShowParameter().getCustomParams();
                               // A missing businesskey becomes the text "null" through
                               // String.valueOf.
                               String formId= String.valueOf(customParams.get(BUSINESSKEY));
                               // taskid must be a numeric String: it is cast here and parsed with
                               // Long.valueOf when the row is built.
                               String taskId = (String) customParams.get("taskid");
                               String formNum = (String) customParams.get("entitynumber");
                               List<Long> nodeUserList = getCurrentNodeUserList(nodeId,customParams,processInstanceId,processDefinitionId,formId,taskId,formNum);
                               FlowElement flowElement = afterAllNodeMap.get(nodeId);
                               String nodeName = nodeInfo.getValue();
                               String multiKey = BpmnModelUtil.getActivityNameMultiKey(nodeId);
                               ILocaleString multiLangName = BpmnModelUtil.getMultiLangFieldValue(multiLangDatas, multiKey, nodeName);
                               if (multiLangName != null){
                                   nodeName = multiLangName.getLocaleValue();
                               }
                               // Each configured node id must be among the follow nodes of the
                               // current node, since its element type is read without a null
                               // check.
                               String nodeType = flowElement.getType();
                               Map<String, Object> item = setNodeData(nodeUserList, nodeId, nodeName,
                                       flowElement,null, processDefinitionId, processInstanceId,
                                       Long.valueOf(taskId), formId,nodeType,true);
                               entryData.add(item);
                           }
                       }
                   }
               }
            }

        }
        return entryData;

    }

    public static List<Long>  getCurrentNodeUserList(String currentNodeId ,Map<String, Object> customParams,Long processInstanceId ,Long processDefinitionId,String formId,String taskId,String formNum) {
        // Serializes the bill to JSON, including non-database properties and default values, and
        // asks the runtime service for the node's default participants; with no bill found the
        // JSON is null. The returned ids are copied into a new list, so the caller may modify it.
        String dataEntity = null;
        DynamicObject dynamicObject = WfUtils.findBusinessObject(formId, formNum);
        if (null != dynamicObject) {
            DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(dynamicObject.getDynamicObjectType());
            binder.setOnlyDbProperty(false);
            binder.setSerializeDefaultValue(true);

            DcJsonSerializer jser =  new DcJsonSerializer(binder);
            dataEntity = jser.serializeToString(dynamicObject, null);

        }
        RuntimeService runtimeService = WfUtils.getWfService().getRuntimeService();
        List<Long> defaultParticipant = runtimeService.getParticipantByInstanceFirst(taskId,currentNodeId,formId,formNum,processDefinitionId,processInstanceId,dataEntity);
        List<Long> userList = new ArrayList<Long>(defaultParticipant.size());
        for(Long userId : defaultParticipant){
            userList.add(userId);
        }
        return userList;
    }

}
