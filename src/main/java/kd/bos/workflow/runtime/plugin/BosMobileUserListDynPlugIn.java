/*
 * Mobile list plugin that validates a chosen set of participants before the selection is handed
 * back to the parent form. Two page-cache entries tie the events together. click, endSelect and
 * checkAssignPersonNumbers write a tip text and a cancel flag, and beforeClosed reads the flag to
 * cancel the close and show the tip. backPressed and the passing paths reset the flag to false.
 * Validation combines a configured maximum of distinct people, the required-user check in
 * ParticipantRangeUtil and the participant strategy of the current node in the process's
 * BpmnModel.
 */
package kd.bos.workflow.runtime.plugin;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.UserList;
import kd.bos.list.events.BackPressedEvent;
import kd.bos.list.events.EndSelectEvent;
import kd.bos.list.events.ListSelectedListener;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.ParticipantStrategy;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.calculator.ParticipantRangeUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 指定参与人列表移动端插件
 */
public class BosMobileUserListDynPlugIn extends AbstractMobListPlugin implements ListSelectedListener, ClickListener {
    /**
     * Page-cache key holding the message beforeClosed shows when it cancels a close.
     */
    private static final String TIPS_FOR_REQUIRED_LIST = "tipsForRequiredList";
    /**
     * Page-cache key holding "true" or "false". beforeClosed parses it, and a missing entry counts
     * as false, so closing is allowed.
     */
    private static final String CANCLE_CLOSE = "cancleClose";
    /**
     * 确定按钮
     */
    private static final String CONFIRM = "confirm";
    /**
     * 指定参与人列表ID
     */
    private static final String USERLIST = "userlist";
    /**
     * 超出人数上限确认的回调Key
     */
    private static final String OVERLIMITSIZE = "overlimitsize";

    /**
     * 默认选择人上限
     */
    private static final int ASSIGN_PERSON_MAX = 100;

    /**
     * The listener depends on how the page was opened. A MobileListShowParameter page listens to
     * the confirm button, and a MobileFormShowParameter page listens for selection on the USERLIST
     * control when it exists. Any other parameter type registers nothing.
     */
    @Override
    public void registerListener(EventObject e) {
        FormShowParameter formParameter = this.getView().getFormShowParameter();
        if (formParameter instanceof MobileListShowParameter) {
            // 移动端列表页面，监听确定按钮
            this.addClickListeners(new String[] {CONFIRM});
        } else if (formParameter instanceof MobileFormShowParameter) {
            // 服务端分页时，页面配置参与人列表，此时列表ID为USERLIST
            UserList userList = this.getView().getControl(USERLIST);
            if (null != userList) {
                userList.addListSelectedListener(this);
            }
        }
    }

    /**
     * 移动端返回按钮
     */
    @Override
    public void backPressed(BackPressedEvent evt) {
        // Clearing the flag first stops beforeClosed from cancelling this close with a tip left by
        // an earlier failed check.
        this.getView().getPageCache().put(CANCLE_CLOSE, "false");
        this.getView().close();
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        boolean cancel = false;
        String cancleClose = this.getPageCache().get(CANCLE_CLOSE);
        if (null != cancleClose) {
            cancel = Boolean.parseBoolean(cancleClose);
        }
        // A cancelled close shows the cached tip. When the flag is false, the event is left
        // uncancelled and nothing is shown.
        if (cancel) {
            this.getView().showTipNotification(this.getPageCache().get(TIPS_FOR_REQUIRED_LIST));
        }
        e.setCancel(cancel);
    }

    /**
     * 列表选择监听，针对服务端分页情况，在弹出窗口里
     */
    @Override
    public void endSelect(EndSelectEvent evt) {
        // 做校验
        Object endSelectData = evt.getData();
        // 如果负责人列表为空，则不校验
        if (null != endSelectData) {
            // Validation needs both non-null selection data and non-empty custom params. Otherwise
            // the page closes at once with the flag cleared.
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            if (null != customParams && 0 != customParams.size()) {
                Object requiredUsersStr = customParams.get("selectedPersonValueForRequired");
                // With required users configured and not satisfied, the tip is stored, the close is
                // flagged as cancelled and the page is not closed here.
                if (null != requiredUsersStr && (evt.getData() instanceof ListSelectedRowCollection)) {
                    String tipsForRequiredList = ParticipantRangeUtil.getTipsForRequiredList(
                            requiredUsersStr.toString(), (ListSelectedRowCollection)evt.getData());
                    if (WfUtils.isNotEmpty(tipsForRequiredList)) {
                        this.getView().getPageCache().put(CANCLE_CLOSE, "true");
                        this.getView().getPageCache().put(TIPS_FOR_REQUIRED_LIST, tipsForRequiredList);
                        return;
                    }
                }
            }
        }
        // 允许关闭页面
        this.getView().getPageCache().put(CANCLE_CLOSE, "false");
        // Reached for any selection that passes or is not validated. The flag was cleared just
        // before, so beforeClosed lets this close through.
        this.getView().close();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object sourceObj = evt.getSource();
        if (sourceObj instanceof Button && CONFIRM.equals(((Button)sourceObj).getKey())) {

            // 列表之前选择的数据，列表类型为BillList
            ListSelectedRowCollection collection = null;
            // Selected rows come from the billlistap control. When that control is absent, the
            // collection stays null and the limit check passes.
            BillList billList = this.getView().getControl("billlistap");
            if (null != billList) {
                collection = billList.getSelectedRows();
            }
            // 限制可选择的人数上限
            if (!checkAssignPersonNumbers(collection)) {
                // On failure, checkAssignPersonNumbers has already cached the tip and set the
                // flag. Nothing is shown until a close is attempted.
                return;
            }
            // 自定义参数为空时不校验
            String tipsForRequiredList = null;
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            if (customParams != null && customParams.size() > 0) {
                // The parent's nodeId and focusRowIndex are written before validation, so they are
                // updated even when the selection is then rejected.
                setParentPageCache(customParams);
                Object requiredUsersStr = customParams.get("selectedPersonValueForRequired");
                if (null != requiredUsersStr) {
                    tipsForRequiredList = ParticipantRangeUtil
                        .getTipsForRequiredList(requiredUsersStr.toString(), collection);
                }
                BpmnModel bpmnModel = getBpmnModel(customParams);
                // The strategy check receives the required-list tip and may replace it, so a
                // strategy message takes precedence over a required-user message.
                tipsForRequiredList = checkAssignPersonStrategy(customParams, bpmnModel, tipsForRequiredList, collection);
            }
            if (WfUtils.isNotEmpty(tipsForRequiredList)) {
                // A failing selection sets the flag so that the next close is cancelled and the
                // tip shown. The page is not closed here.
                this.getView().getPageCache().put(CANCLE_CLOSE, "true");
                this.getView().getPageCache().put(TIPS_FOR_REQUIRED_LIST, tipsForRequiredList);
                return;
            } else {
                this.getView().getPageCache().put(CANCLE_CLOSE, "false");
                // The rows become the return data, but this handler does not close the page. The
                // cleared flag lets a later close pass beforeClosed.
                getView().setReturnData(collection);
            }
        }
    }

    /**
     * 确认回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // 校验指定参与人个数上限
        if (OVERLIMITSIZE.equals(messageBoxClosedEvent.getCallBackId()) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            // 列表之前选择的数据，列表类型为BillList
            ListSelectedRowCollection collection = null;
            BillList billList = this.getControl("billlistap");
            if (null != billList) {
                collection = billList.getSelectedRows();
            }
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            this.setParentPageCache(customParams);
            // The flag is cleared before close so that beforeClosed does not cancel it with a tip
            // cached by an earlier failed check.
            getView().getPageCache().put(CANCLE_CLOSE, "false");
            getView().returnDataToParent(collection);
            getView().close();
        }
    }

    /**
     * 一些参数要存在当前弹出列表面板的父控件的缓存中
     */
    private void setParentPageCache(Map<String, Object> customParams) {
        IFormView parentView = this.getView().getParentView();
        // With null or empty params, the parent cache is left untouched.
        if (customParams != null && customParams.size() > 0) {
            // nodeId must be a String, or the cast throws ClassCastException. focusRowIndex
            // accepts any type through String.valueOf (for example, Integer 3 becomes "3") and
            // defaults to "-1" when missing.
            String nodeId = customParams.get("nodeId") != null ? (String)customParams.get("nodeId") : "";
            String focusRowIndex = customParams.get("focusRowIndex") != null ? String.valueOf(customParams.get("focusRowIndex")) : "-1";
            parentView.getPageCache().put("nodeId", nodeId);
            parentView.getPageCache().put("focusRowIndex", focusRowIndex);
        }
    }

    /**
     * 根据流程定义id、方案id和流程实例id取得bpmnModel流程模型
     */
    private BpmnModel getBpmnModel(Map<String, Object> customParams) {
        // procdefid, procinstid and schemeid must be Long values or null, since any other type
        // makes the cast throw.
        Long processDefinitionId = (Long)customParams.get("procdefid");
        Long processInstanceId = (Long)customParams.get("procinstid");
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        BpmnModel bpmnModel = null;
        Long schemeId = (Long)customParams.get("schemeid");
        // A non-null schemeid selects the three-argument getBpmnModel overload. Otherwise the
        // scheme is left out of the lookup.
        if (schemeId != null) {
            bpmnModel = wfService.getRepositoryService().getBpmnModel(processDefinitionId, schemeId, processInstanceId);
        } else {
            bpmnModel = wfService.getRepositoryService().getBpmnModel(processDefinitionId, processInstanceId);
        }
        return bpmnModel;
    }

    /**
     * 按节点的指定参与人控制策略校验所选参与人，返回提示信息
     */
    private String checkAssignPersonStrategy(Map<String, Object> customParams, BpmnModel bpmnModel, String tipsForRequiredList, ListSelectedRowCollection collection) {
        Long processInstanceId = (Long)customParams.get("procinstid");
        String currentNodeId = (String)customParams.get("taskdefinitionkey");
        // Without a model, the incoming tip is returned unchanged.
        if (bpmnModel == null) {
            return tipsForRequiredList;
        }
        // The element for taskdefinitionkey is cast to UserTask. The strategy checks apply only
        // when its type is AuditTask or YunzhijiaTask (compared case-insensitively), and any other
        // type returns the incoming tip.
        UserTask userTask = (UserTask)bpmnModel.getFlowElement(currentNodeId);
        String taskType = userTask.getType();
        if ("AuditTask".equalsIgnoreCase(taskType) || "YunzhijiaTask"
            .equalsIgnoreCase(taskType)) {
            AuditTask auditTask = (AuditTask)userTask;
            ParticipantStrategy participantStrategy = auditTask.getParticipantStrategy();
            if (WfUtils.isNotEmptyForCollection(collection)) {
                // 这里处理返回值不为null，但是不为空的情况
                if (participantStrategy != null) {
                    Boolean isSinglePersonAssign = participantStrategy.isSingleParticipant();
                    // Example: with a single-participant strategy and two selected rows, the
                    // incoming tip is replaced by the single-person message naming the node. size
                    // counts rows, not distinct users, and a null isSingleParticipant counts as
                    // false.
                    if (collection != null && (isSinglePersonAssign != null) && isSinglePersonAssign
                        && collection.size() > 1) {
                        tipsForRequiredList = ResManager.loadKDString("“{0}”节点的指定参与人控制策略为“参与人只能选择一个人”，请为该节点指定一位参与人。", "BosMobileUserListDynPlugIn_1",
                            "bos-wf-formplugin", new Object[] {StringUtils.strip(userTask.getName(), "[]")});
                    }
                }
            } else {
                // configCenterFlag records whether the configuration rule already produced a tip.
                // When it did, the empty-participant strategy check is skipped and the
                // configuration message is kept.
                boolean configCenterFlag = true;
                String nodeType = (String)customParams.get("nodetype");
                // 流程发起时或用户任务节点时校验
                if (processInstanceId == null || "UserTask".equals(nodeType)) {
                    String formNum = (String)customParams.get("formnum");
                    // The rule applies only when formnum is present and configuration stops
                    // submission on an empty next participant for that form. The message then
                    // names the task's number and name.
                    if (formNum != null && WfConfigurationUtil.isStopSubmitWhenNextPersonEmpty(formNum)) {
                        tipsForRequiredList = String
                            .format(ResManager.loadKDString("下一步节点参与人为空，不能进入流程，请联系流程管理员。详细信息：流程编码“%1$s”，节点名称“%2$s”。", "ApprovalParticipantChoosePlugin_11", "bos-wf-formplugin"),
                                auditTask.getNumber(), auditTask.getName());
                        configCenterFlag = false;
                    }
                }
                // 这里处理返回值为空的情况
                if (participantStrategy != null && configCenterFlag) {
                    Boolean isEmptyParticipant = participantStrategy.isEmptyParticipant();
                    // A null collection never triggers this message because of the null check. An
                    // empty non-null one does when isEmptyParticipant is true.
                    if (collection != null && (isEmptyParticipant != null) && configCenterFlag && isEmptyParticipant
                        && collection.size() == 0) {
                        tipsForRequiredList = String
                            .format(ResManager.loadKDString("“%s”节点的指定参与人控制策略为“参与人不能为空”，请为该节点指定一位参与人。", "ApprovalPluginNew_58", "bos-wf-formplugin"),
                                userTask.getName());
                    }
                }
            }
        }
        return tipsForRequiredList;
    }

    /**
     * 选择人数限制
     * 
     * @return true校验通过
     */
    private boolean checkAssignPersonNumbers(ListSelectedRowCollection collection) {
        // The limit is read from WfConfigurationUtil.getConfigChoosePersonSize on every call.
        int limitSize = WfConfigurationUtil.getConfigChoosePersonSize();
        if (WfUtils.isNotEmptyForCollection(collection)) {
            Set<String> userIdSet = new HashSet<>();
            for (ListSelectedRow row : collection) {
                // 按主键去重统计所选人数
                userIdSet.add(String.valueOf(row.getPrimaryKeyValue()));
            }
            // Example: with a limit of 2, rows with keys 5, 5 and 7 count as two people and pass,
            // while keys 5, 6 and 7 count as three and fail. Collections that
            // WfUtils.isNotEmptyForCollection rejects pass without counting.
            if (userIdSet.size() > limitSize) {
                // The limit is formatted into the %s placeholder of the tip. The tip goes through
                // this.getPageCache and the flag through getView().getPageCache.
                this.getPageCache().put(TIPS_FOR_REQUIRED_LIST, String
                    .format(ResManager.loadKDString("当前指定“参与人”过多，最多可设置%s人。如需调整人数上限可联系管理员处理。", "BosUserMobileListDynPlugin_1", "bos-wf-formplugin", new Object[0]), limitSize));
                getView().getPageCache().put(CANCLE_CLOSE, "true");
                return false;
            }
        }
        return true;
    }

}
