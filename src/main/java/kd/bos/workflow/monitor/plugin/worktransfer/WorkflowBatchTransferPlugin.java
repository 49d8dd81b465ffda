/*
 * Provides the handover form where a user picks one or more receivers to take over an original
 * participant's workflow items, then hands the work over. The form's custom parameters carry the
 * shared state: transferId, type, pkIds, roleEntryIds and transferName. confirm validates the
 * receivers, then worksBatchTransfer checks the item count and the receiver count before
 * branching. For type "all" it asks for confirmation and confirmCallBack calls the runtime service
 * directly, returning its result to the parent. Any other type dispatches a background job, caches
 * the job info and writes an operation log. When the job's progress form closes, closedCallBack
 * unpacks the task result, returns it to the parent and closes this form.
 */
package kd.bos.workflow.monitor.plugin.worktransfer;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.monitor.plugin.task.BatchTaskDispatcher;

/**
 * 工作流批量移交插件
 */
public class WorkflowBatchTransferPlugin extends AbstractWorkflowPlugin {

    /**
     * Field for the original participant; afterCreateNewData fills it from the transferId
     * parameter.
     */
    private static final String ORIGINALPARTICIPATE = "originalparticipate";

    /**
     * Multi-valued receiver field; getReceiverIds reads the user of each row from its fbasedataid
     * property.
     */
    private static final String RESETPARTICIPATE = "resetparticipate";

    private static final String BTNOK = "btnok";

    /**
     * Callback id tying the "all" confirmation dialog to confirmCallBack.
     */
    private static final String BATCHTRANSFER = "batchtransfer";

    /**
     * Custom parameter key for the handover type; the code checks the values task, process, role,
     * execution and all.
     */
    private static final String TYPE = "type";

    private static final String TASK = "task";

    private static final String PROCESS = "process";

    private static final String ROLE = "role";

    private static final String EXECUTION = "execution";

    private static final String ALL = "all";

    private static final String TRANSFERID = "transferId";

    private static final String TRANSFER_NAME = "transferName";

    /**
     * Action id on the job's close callback; closedCallBack only acts on events carrying this id.
     */
    private static final String WORKFLOW_TRANSFER_CALLBACK_TASK = "workFlowTransferCallBackTask";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //页面业务按钮
        addClickListeners(BTNOK);

        //新移交给人员
        BasedataEdit bosUserF7 = this.getControl(RESETPARTICIPATE);
        // Before the user picker opens, only users that are not forbidden are listed. The
        // selection mode is set only when custom parameters exist: single select for execution,
        // multi select otherwise. This matches the one-receiver check in worksBatchTransfer.
        bosUserF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter parameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            QFilter qFilter1 = new QFilter("isforbidden", "=", Boolean.FALSE);
            listFilterParameter.setFilter(qFilter1);
            parameter.setListFilterParameter(listFilterParameter);
            parameter.setCustomParam("externalUserType", "all");
            //多选还是单选
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            if (WfUtils.isNotEmptyForMap(customParams)) {
                if (EXECUTION.equals(customParams.get(TYPE))) {
                    parameter.setMultiSelect(Boolean.FALSE);
                } else {
                    parameter.setMultiSelect(Boolean.TRUE);
                }
            }
        });
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        // The key is lower-cased before comparing, so a differently cased control key still
        // matches BTNOK.
        String key = source.getKey().toLowerCase();
        if (BTNOK.equals(key)) {
            confirm();
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // The id arrives as a string; Long.valueOf throws NumberFormatException if it is not
        // numeric.
        String original = (String)customParams.get(TRANSFERID);
        if (!WfUtils.isEmpty(original)) {
            this.getModel().setValue(ORIGINALPARTICIPATE, Long.valueOf(original));
        }
    }

    /**
     * 确定按钮
     */
    private void confirm() {
        //接收人
        String receiverIds = getReceiverIds();
        // Each check shows a notification and returns on failure, so worksBatchTransfer runs only
        // when every check passes.
        if (WfUtils.isEmpty(receiverIds)) {
            this.getView().showErrorNotification(ResManager.loadKDString("“接收人”不能为空。", "WorkflowBatchTransferPlugin_0", "bos-wf-formplugin", new Object[0]));
            return;
        }

        //接收人过多
        List<String> idList = Arrays.asList(receiverIds.split(","));
        // Example: receivers "1,2,3" with a limit of 2 give a size of 3, which exceeds 2, so a tip
        // is shown and nothing is transferred.
        int personLimit = WfConfigurationUtil.getConfigChoosePersonSize();
        if (WfUtils.isNotEmptyForCollection(idList) && idList.size() > personLimit) {
            this.getView().showTipNotification(String.format(ResManager.loadKDString("当前指定“接收人”过多，最多可设置%s人。如需调整人数上限可联系管理员处理。", "WorkflowBatchTransferPlugin_5", "bos-wf-formplugin", new Object[0]), personLimit));
            return;
        }

        //判断人员名称是否为空
        String[] receiverIdsArray = receiverIds.split(",");
        if (WfUtils.isNotEmptyForArrays(receiverIdsArray)) {
            for (String receiverId : receiverIdsArray) {
                // Every id is parsed as a Long; a single receiver whose name lookup is empty
                // blocks the whole transfer.
                if (WfUtils.isEmpty(WfUtils.findUserName(Long.valueOf(receiverId)))) {
                    this.getView().showErrorNotification(ResManager.loadKDString("人员姓名不能为空，请重新选择。", "WorkflowBatchTransferPlugin_1", "bos-wf-formplugin", new Object[0]));
                    return;
                }
            }
        }
        worksBatchTransfer(receiverIds);
    }

    /**
     * 获取接收人的id集合
     */
    private String getReceiverIds() {
        StringBuilder receiverIds = new StringBuilder();
        // Rows whose fbasedataid is null are skipped and add no id.
        DynamicObjectCollection receivers = (DynamicObjectCollection)this.getModel().getValue(RESETPARTICIPATE);
        if (receivers != null && !receivers.isEmpty()) {
            for (DynamicObject receiver : receivers) {
                DynamicObject receiverDynamicObject = receiver.getDynamicObject("fbasedataid");
                if (receiverDynamicObject != null) {
                    receiverIds.append(receiverDynamicObject.getPkValue()).append(',');
                }
            }
        }
        // Trims the trailing comma. For users 101 and 102 the builder holds "101,102,", which
        // becomes "101,102". With no receivers the result is "", which confirm rejects.
        if (receiverIds.length() > 1) {
            return receiverIds.substring(0, receiverIds.length() - 1);
        }
        return receiverIds.toString();
    }

    /**
     * 加入到后台任务中
     * @param receiverIds 接收人id，逗号分隔
     */
    private void worksBatchTransfer(String receiverIds) {
        // 加载单个参数
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // 主键id集
        String pkIds = (String)customParams.get("pkIds");

        //取出config中最大批量移交数 做校验
        if (StringUtils.isNotBlank(pkIds)) {
            // The size limit applies only when pkIds is not blank.
            String[] split = pkIds.split(",");
            //控制最多能批量移交的条数
            int maxSize = WfConfigurationUtil.getWorkflowTransferMaxSize();
            // Example: with a maximum of 500 and 501 selected ids, the tip shows both numbers and
            // the transfer stops.
            if (split.length > maxSize) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("批量移交的最大数量：%1$s\n当前已选择数量：%2$s", "WorkflowBatchTransferPlugin_4", "bos-wf-formplugin", new Object[0]), maxSize, split.length));
                return;
            }
        }

        // 原参与者
        String transferId = (String)customParams.get(TRANSFERID);
        // 类型
        String type = (String)customParams.get(TYPE);
        // An in-progress application can go to only one receiver. This backs up the single-select
        // picker, because the receiver field is multi-valued.
        if (StringUtils.equals(EXECUTION, type) && StringUtils.isNotBlank(receiverIds)) {
            String[] receiverIdArr = receiverIds.split(",");
            if (WfUtils.isNotEmptyForArrays(receiverIdArr) && receiverIdArr.length > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("在办申请无法移交至多人，请重新指定一个接收人。", "WorkflowBatchTransferPlugin_15", "bos-wf-formplugin", new Object[0]));
                return;
            }
        }
        // The "all" type dispatches no job here. It only asks for confirmation, and the transfer
        // itself runs in confirmCallBack when the user answers Yes.
        if (StringUtils.equals(ALL, type)) {
            this.getView().showConfirm(ResManager.loadKDString("批量移交后该人员所有的工作将移交给指定的接收人，是否要批量移交？", "WorkflowBatchTransferPlugin_3", "bos-wf-formplugin", new Object[0]),
                    MessageBoxOptions.YesNo, new ConfirmCallBackListener(BATCHTRANSFER));
        } else {

            String roleEntryIds = null;
            // roleEntryIds is read only for the role type; every other type passes null.
            if (StringUtils.equals(ROLE, type)) {
                roleEntryIds = (String)customParams.get("roleEntryIds");
            }

            // The transfer name travels with the job so the background task receives it alongside
            // transferId.
            String transferName = (String)customParams.get(TRANSFER_NAME);

            // 创建任务配置
            BatchTaskDispatcher.BatchTaskConfig config = buildDispatchConfig(pkIds, receiverIds, transferId, transferName, type, roleEntryIds);
            // 发送后台任务
            JobFormInfo jobFormInfo = BatchTaskDispatcher.dispatchGenericTask(getView(), config);
            // 存入缓存
            WfCacheHelper.putBatchTransferCache(jobFormInfo.getJobInfo().getId(), SerializationUtils.toJsonString(jobFormInfo));

            //记录日志
            addWorkflowTransferLog(new StringBuilder(pkIds), type);
        }
    }

    /**
     * 日志记录
     *
     * @param pkIdsStr 主键id集
     * @param type 移交类型
     */
    private static void addWorkflowTransferLog(StringBuilder pkIdsStr, String type) {
        String entityNumber = null;
        MultiLangEnumBridge nameBridge = null;
        MultiLangEnumBridge contentBridge = null;
        // Only the task type uses "taskTransfer"; every other type, including unknown ones, uses
        // "batchTransfer".
        String opKey = StringUtils.equals(TASK, type) ? "taskTransfer" : "batchTransfer";

        switch (type) {
            case TASK:
                entityNumber = "wf_task";
                nameBridge = new MultiLangEnumBridge("待处理任务批量移交", "WorkflowBatchTransferPlugin_7", "bos-wf-formplugin");
                contentBridge = new MultiLangEnumBridge("批量移交了ID为[%s]的待处理任务。", "WorkflowBatchTransferPlugin_11", "bos-wf-formplugin");
                break;
            case PROCESS:
                entityNumber = "wf_participativeprocdef";
                nameBridge = new MultiLangEnumBridge("涉及的流程场景批量移交", "WorkflowBatchTransferPlugin_8", "bos-wf-formplugin");
                contentBridge = new MultiLangEnumBridge("批量移交了ID为[%s]的流程涉及的场景。", "WorkflowBatchTransferPlugin_12", "bos-wf-formplugin");
                break;
            case ROLE:
                entityNumber = "wf_participativerole";
                nameBridge = new MultiLangEnumBridge("涉及的工作流角色批量移交", "WorkflowBatchTransferPlugin_9", "bos-wf-formplugin");
                contentBridge = new MultiLangEnumBridge("批量移交了ID为[%s]的工作流角色。", "WorkflowBatchTransferPlugin_13", "bos-wf-formplugin");
                break;
            case EXECUTION:
                entityNumber = "wf_execution_tc";
                nameBridge = new MultiLangEnumBridge("涉及的在办申请批量移交", "WorkflowBatchTransferPlugin_10", "bos-wf-formplugin");
                contentBridge = new MultiLangEnumBridge("批量移交了ID为[%s]的在办申请。", "WorkflowBatchTransferPlugin_14", "bos-wf-formplugin");
                break;
            // Unknown types leave entityNumber null, so the check below skips logging.
            default:
                break;
        }
        // A log is written only when the type maps to an entity and the id string is not blank.
        if (StringUtils.isNotBlank(entityNumber) && StringUtils.isNotBlank(pkIdsStr)) {
            WfUtils.addOpLog(entityNumber, opKey, nameBridge, contentBridge, new Object[] {pkIdsStr.substring(0, pkIdsStr.length() - 1)});
        }
    }

    /**
     * 构建任务配置
     */
    private BatchTaskDispatcher.BatchTaskConfig buildDispatchConfig(String pkIds, String receiverIds, String transferId, String transferName, String operateType, String roleEntryIds) {
        BatchTaskDispatcher.BatchTaskConfig config = new BatchTaskDispatcher.BatchTaskConfig();

        // 处理数据
        List<Long> pkIdList = Arrays.stream(pkIds.split(","))
                .map(s -> Long.parseLong(s.trim()))
                .collect(Collectors.toList());

        // The total equals the number of parsed ids; the same count is also put in params as
        // totalSize.
        config.setTotalSize(pkIdList.size());
        config.setCaption(ResManager.loadKDString("批量移交进度", "WorkflowBatchTransferPlugin_6", "bos-wf-formplugin", new Object[0]));
        // The task and click handlers are given as class-name strings, so they are resolved by
        // name when the job runs.
        config.setTaskClassName("kd.bos.workflow.monitor.plugin.task.BatchWorkflowTransferTask");
        // 点击跳转类
        config.setClickClassName("kd.bos.workflow.monitor.plugin.task.BatchWorkflowTransferTaskClick");
        // 设置关闭回调（获取返回值）
        config.setCloseCallBack(new CloseCallBack(this, WORKFLOW_TRANSFER_CALLBACK_TASK));
        // Users cannot stop the job once it starts.
        config.setCanStop(false);
        //生成移交之后的唯一id
        String transferTaskId = UUID.randomUUID().toString();
        config.setId(transferTaskId);

        // Both the parsed list and the raw comma-separated pkIds string are handed to the task.
        Map<String, Object> params = new HashMap<>();
        // 主键id集合
        params.put("pkIdList", pkIdList);
        // 主键id
        params.put("pkIds", pkIds);
        // 接收人
        params.put("receiverIds", receiverIds);
        // 流程场景-角色id集合
        params.put("roleEntryIds", roleEntryIds);

        // 操作类型
        params.put("operateType", operateType);
        // 原参与者（移交人）
        params.put(TRANSFERID, transferId);
        params.put(TRANSFER_NAME, transferName);

        // 移交任务id
        params.put("transferTaskId", transferTaskId);

        // 总数
        params.put("totalSize", pkIdList.size());
        config.setParams(params);
        return config;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes answer on the BATCHTRANSFER dialog proceeds; answering No leaves the form
        // open.
        if (BATCHTRANSFER.equals(callBackId) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            // 加载单个参数
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            // 流程图原参与者
            String transferId = (String)customParams.get(TRANSFERID);
            // 服务调用
            Map<String, String> returnData = this.getRuntimeService().worksBatchTransfer(Long.valueOf(transferId), getReceiverIds());
            // 返回参数
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }

    /**
     * 窗体关闭回调(接受页面返回值)
     * @param closedCallBackEvent 关闭回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // Other action ids are left to the superclass. For this id the form closes even when the
        // result yields nothing.
        if(StringUtils.equals(WORKFLOW_TRANSFER_CALLBACK_TASK, closedCallBackEvent.getActionId())){
            batchTransferTaskCallBack(returnData);
            this.getView().close();
        }
    }

    private void batchTransferTaskCallBack(Object returnData) {
        // Each guard returns silently, so the parent gets no data when the result is missing, is
        // not a map, or lacks a non-blank taskinfo or data.
        if (returnData == null) {
            return;
        }
        if (!(returnData instanceof Map)) {
            return;
        }
        Map<String, Object> map = (Map<String, Object>) returnData;
        if (!map.containsKey("taskinfo") || map.get("taskinfo") == null) {
            return;
        }
        String taskInfoStr = (String) map.get("taskinfo");
        if (StringUtils.isBlank(taskInfoStr)) {
            return;
        }
        // taskinfo is JSON for a TaskInfo, and its data field is itself JSON holding the transfer
        // result.
        TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
        String data = taskInfo.getData();
        if (StringUtils.isBlank(data)) {
            return;
        }
        handleTransferResult(data);
    }

    /**
     * 处理移交结果并返回给父页面
     */
    private void handleTransferResult(String data) {
        // 将JSON数据转换为Map
        Map<String, Object> resultMap = SerializationUtils.fromJsonString(data, Map.class);

        // 检查结果是否有效
        if (resultMap == null || resultMap.get("taskResultMap") == null) {
            // Nothing is returned to the parent when the JSON does not parse to a map or has no
            // taskResultMap.
            return;
        }

        // 恢复要返回的数据结构
        Map<String, String> detailMap = (Map<String, String>) resultMap.get("taskResultMap");
        // The taskResultMap entry is passed to the parent as a string map.
        this.getView().returnDataToParent(detailMap);
    }

}
