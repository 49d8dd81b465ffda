package kd.bos.workflow.design.plugin;
import com.alibaba.fastjson.JSONArray;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.bpmn.converter.util.ModelConfigUtil;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.graph.model.GraphItem;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.event.BeforeSaveDigramEvent;
import kd.bos.workflow.design.plugin.validate.IValidateResult;
import kd.bos.workflow.design.proctpl.plugin.ProcTemplatePluginUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.validation.ValidationError;
import kd.bos.workflow.validation.validator.util.ValidatorUtil;

/**
 * 工作流设计器
 *
 */
public class WorkflowDesignerIDEPlugin extends AbstractWorkflowDesignerPlugin implements IValidateResult {

    /**
     * Pairs a cell with the depth at which the breadth-first walk reached it. That depth becomes
     * the sequence of the cells that follow it.
     */
    private static class GraphCellWraper {
        private int index;// 节点顺序调整依据

        private GraphCell cell;// 节点

        public GraphCellWraper(int index, GraphCell cell) {
            this.index = index;
            this.cell = cell;
        }

        public int getIndex() {
            return index;
        }

        public GraphCell getCell() {
            return cell;
        }

    }

    /**
     * 刷新节点面板
     */
    public void refreshStencilsPanel() {
        JSONArray stencils = new JSONArray();
        Set<String> newTypes = new HashSet<>();
        initStencils(stencils, null, getDomainModelStencils(modelType), newTypes);
        IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getDesigner().getKey(), "showNodePanel", new Object[] {
            stencils, ModelConfigUtil.getStencilInheritRelation()});
        addNodeConfigurePanelIfNecessary(newTypes);
        //左侧节点展开收起
        String categoryNumberStr = (String) getPageCache().get("categoryNumber");
        if(WfUtils.isNotEmpty(categoryNumberStr)) {
            List<String> categoryNumbers = SerializationUtils.fromJsonStringToList(categoryNumberStr,String.class);
            String fistCategory = (String) getPageCache().get("fistCategory");
            for (String categoryNumber : categoryNumbers) {
                // Only the category equal to fistCategory starts expanded: its body and the
                // "unfold" control are shown and "fold" is hidden. Every other category gets the
                // reverse. An empty fistCategory collapses all of them.
                if(WfUtils.isNotEmpty(fistCategory) && fistCategory.equals(categoryNumber)){
                    getView().setVisible(Boolean.TRUE, new String[] {String.format("%s_category", categoryNumber), String.format("%s_%s_category","unfold", categoryNumber)});
                    getView().setVisible(Boolean.FALSE, new String[] {String.format("%s_%s_category","fold", categoryNumber)});
                }else {
                    getView().setVisible(Boolean.FALSE, new String[] { String.format("%s_category", categoryNumber), String.format("%s_%s_category","unfold", categoryNumber) });
                    getView().setVisible(Boolean.TRUE, new String[] { String.format("%s_%s_category","fold", categoryNumber) });
                }
            }
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        String key = e.getKey();
        if (key.endsWith("image")) {
            Image image = new Image();
            image.setKey(key);
            image.setView(getView());
            image.addClickListener(this);
            e.setControl(image);
        } else if (key.endsWith("label") || key.startsWith("label")) {
            Label label = new Label();
            label.setKey(key);
            label.setView(getView());
            label.addClickListener(this);
            e.setControl(label);
        }else {
            //左侧动态可展开栏目需要注册事件
            if(key.startsWith("unfold") || key.startsWith("fold")){
                Vector vector = new Vector();
                vector.setKey(key);
                vector.addClickListener(this);
                e.setControl(vector);
            }
        }
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (Exception ex) {
            log.debug(String.format("getEntityType has error;error infomation is: %s", WfUtils.getExceptionStacktrace(ex)));
            // If cloning fails, the new entity type is left null. registerDynamicProps then does
            // nothing, and null is passed on as the new entity type.
            newMainType = null;
        }

        registerDynamicProps(newMainType);

        e.setNewEntityType(newMainType);
    }

    private void registerDynamicProps(MainEntityType newMainType) {
        if (newMainType == null) {
            return;
        }
        // 注册动态属性
        String categoryNumberStr = (String) getPageCache().get("categoryNumber");
        if(WfUtils.isEmpty(categoryNumberStr)) {
            return;
        }
        List<String> categoryNumbers = SerializationUtils.fromJsonStringToList(categoryNumberStr,String.class);
        // Each category gets three properties: "abc_category", "fold_abc_category" and
        // "unfold_abc_category" for category "abc". The names must match those toggled in
        // refreshStencilsPanel. dbIgnore keeps them out of storage.
        for (String categoryNumber : categoryNumbers) {
            FieldProp categoryProp = new FieldProp();
            categoryProp.setName(String.format("%s_category", categoryNumber));
            categoryProp.setDbIgnore(true);
            categoryProp.setAlias("");
            newMainType.registerSimpleProperty(categoryProp);

            FieldProp foldProp = new FieldProp();
            foldProp.setName(String.format("%s_%s_category","fold", categoryNumber));
            foldProp.setDbIgnore(true);
            foldProp.setAlias("");
            newMainType.registerSimpleProperty(foldProp);

            FieldProp unfoldProp = new FieldProp();
            unfoldProp.setName(String.format("%s_%s_category","unfold", categoryNumber));
            unfoldProp.setDbIgnore(true);
            unfoldProp.setAlias("");
            newMainType.registerSimpleProperty(unfoldProp);
        }
    }

    @SuppressWarnings("unchecked")
    protected DesignerEntity save(boolean showNotification) {

        // The permission is checked before any save, so a user without it saves nothing and gets
        // null back.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                getPermissionAppId(), "wf_model", "0=KX5+QVF5+R")) {
            getView().showTipNotification(ResManager.loadKDString("您没有“保存”的权限。",
                    "WorkflowDesignerIDEPlugin_21", "bos-wf-formplugin", new Object[0]));
            return null;
        }
        ModelEntity model = null;
        try {
            model = saveModel(false);
            if (model != null) {
                // The cached id is what publishOrUpdateModel uses to decide whether the page was
                // saved.
                getPageCache().put("savedModelId", String.valueOf(model.getId()));
            }
            if (null != model && showNotification) {
                getView().showSuccessNotification(ResManager.loadKDString("保存成功。",
                        "WorkflowDesignerIDEPlugin_2", "bos-wf-formplugin", new Object[0]));
                // The after-save event fires only when the notification is requested.
                fireAfterSaveDigram(model.getKey(), model.getVersion(), "wfdesigner");
            }

            showBlock(false, getView());

        } catch (Exception e) {

            String error = WfUtils.getExceptionStacktrace(e);
            getView().showErrMessage(e.getMessage(),
                    String.format(ResManager.loadKDString("保存失败，原因：%s。", "WorkflowDesignerIDEPlugin_3",
                            "bos-wf-formplugin", new Object[0]), error));

        }

        // 校验流程图
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("hideMenu", "true");
        // Validation runs even when the save failed or threw, in which case model is still null.
        validate(params);

        return model;
    }

    /**
     * 更新节点顺序
     *
     * @param graphModel
     */
    public void updateNodeSequence(GraphModel graphModel) {

        GraphCell startCell = null;
        List<GraphCell> children = graphModel.getRootCell().getChildShapes();
        for (GraphCell cell : children) {
            if ("StartSignalEvent".equals(cell.getStencil().getId())) {
                startCell = cell;
                break;
            }
        }
        GraphCell endCell = null;
        for(int i=children.size()-1;i>=0;i--){
            GraphCell cell = children.get(i);
            if ("EndNoneEvent".equals(cell.getStencil().getId())) {
                endCell = cell;
                break;
            }
        }

        if(endCell != null) {
            // The end node is pinned to 999 so it always sorts last, whatever depth the walk below
            // reaches. It is the last EndNoneEvent in the child list, because the scan above runs
            // backwards; the start node is the first StartSignalEvent.
            ProcTemplatePluginUtil.setSequenceProperty(endCell.getProperties(),999);//结束节点的顺序调整为999，最后一个位置显示
        }

        if (startCell != null) {
            Map<String, Integer> seqMap = new HashMap<>(children.size());

            ProcTemplatePluginUtil.setSequenceProperty(startCell.getProperties(),0);

            Queue<GraphCellWraper> queue = new LinkedList<>();
            queue.offer(new GraphCellWraper(0, startCell));

            // BFS遍历
            while (!queue.isEmpty()) {

                GraphCellWraper wrapper = queue.poll();

                int index = wrapper.getIndex() + 1;

                // 获取节点出口
                List<GraphItem> outgoings = wrapper.getCell().getOutgoing();

                for (GraphItem item : outgoings) {

                    if (WfUtils.isEmpty(item.getResourceId())) {
                        continue;
                    }

                    GraphCell next = graphModel.getGraphCell(item.getResourceId());
                    String nextResId = next.getResourceId();
                    // seqMap records every cell already reached, keyed by resource id. A reached
                    // cell is never queued again, so cycles in the graph still end the walk.
                    Integer seq = seqMap.get(nextResId);

                    if (seq != null) {

                        // A cell met again on a longer path keeps the larger depth in seqMap. The
                        // property is still written only under the rule in updateSequenceProperty.
                        if (index > seq) {
                            // 存在多个入口节点
                            seqMap.put(nextResId, index);
                            updateSequenceProperty(next, index);
                        }

                    } else {

                        seqMap.put(nextResId, index);

                        // 连线单独处理
                        if ("SequenceFlow".equals(next.getStencil().getId())) {
                            // A sequence flow is queued with its source's index, not the
                            // incremented one, so a flow does not use up a level. For Start(0) ->
                            // flow -> A -> flow -> B, A gets 1 and B gets 2.
                            queue.offer(new GraphCellWraper(wrapper.getIndex(), next));
                            continue;
                        }

                        updateSequenceProperty(next, index);
                        queue.offer(new GraphCellWraper(index, next));

                    }
                }

            }
        }

    }

    private void updateSequenceProperty(GraphCell next, int index) {

        String stencilType = next.getStencil().getId();
        if("StartSignalEvent".equals(stencilType) || "EndNoneEvent".equals(stencilType)){
            return;
        }

        Map<String,Object> props = next.getProperties();
        Integer sequence = (Integer)ProcTemplatePluginUtil.getControlIntensityProperty(props,"sequence");

        // Only an unset or zero sequence is filled in. A nonzero value already on the node is left
        // as it is, and the start and end nodes are never changed here.
        if (sequence == null || sequence == 0) {
            ProcTemplatePluginUtil.setSequenceProperty(props,index);
            return;
        }

    }

    private boolean fireBeforeSaveDigram() {

        GraphModel graphModel = getGraphModel();
        try {
            // With no graph there is nothing to veto, so saving may proceed. An exception while
            // firing the event shows the message and blocks the save.
            if (null == graphModel || null == graphModel.getRootCell()) {
                return true;
            }
            // 构造事件参数
            BeforeSaveDigramEvent evt = new BeforeSaveDigramEvent(this.getView(), "wfdesigner",
                    "beforeSaveDigram", null,
                    graphModel.getRootCell().getChildShapes());

            fireCutomeEvent(evt);

            return !evt.isCancel();

        } catch (Exception e) {
            getView().showErrorNotification(e.getMessage());
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    protected void publish() {

        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                getPermissionAppId(), "wf_model", "/8M0INTY9FDA")) {
            getView().showTipNotification(ResManager.loadKDString("您没有流程的发布权限。",
                    "WorkflowDesignerIDEPlugin_23", "bos-wf-formplugin", new Object[0]));
            return;
        }

        ModelEntity model = null;
        boolean flag = true;
        try {
            model = saveModel(true);
        } catch (Exception e) {
            getView().showErrMessage(e.getMessage(), ResManager.loadKDString("保存失败。 ",
                    "WorkflowDesignerIDEPlugin_35", "bos-wf-formplugin", new Object[0]));
            flag = false;
        }
        // The checks run in order: key format, discard state, then startup condition. The confirm
        // dialog opens only when all of them pass, and modelPublishCallBack receives its result.
        if (model != null && flag == true) {
            // Rejects any key of two or more characters that starts with a digit, such as "1a" or
            // "12". A key like "a1" passes.
            if (model.getKey().matches("^\\d+.+")) {
                getView().showErrorNotification(
                        ResManager.loadKDString("“流程编码”不能以数字开头。", "WorkflowDesignerIDEPlugin_11",
                                "bos-wf-formplugin", new Object[0]));
                return;
            }

            if (model.isDiscard()) {
                getView().showErrorNotification(ResManager.loadKDString("流程已废弃，请“恢复流程”后再发布。",
                        "WorkflowDesignerIDEPlugin_8", "bos-wf-formplugin", new Object[0]));
                return;
            }

            // 校验是否设置启动条件
            if (WfConfigurationUtil.isMustStartupCondition()) {
                GraphModel graphModel = getGraphModel();
                if (!hasStartupCondition(graphModel)) {
                    getView().showTipNotification(ResManager.loadKDString("请先设置“启动条件”后发布。",
                            "WorkflowDesignerIDEPlugin_15", "bos-wf-formplugin", new Object[0]));
                    return;
                }
            }

            HashMap<String, Object> map = new HashMap<>();
            map.put("id", model.getId());
            map.put("name", model.getName());
            map.put("businessid", model.getBusinessId());
            map.put("number", model.getKey());
            map.put("version", model.getVersion());
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("wf_modeldeploymentconfirm");
            parameter.setCustomParam("message", map);
            parameter.setCloseCallBack(new CloseCallBack(this, "modelPublishCallBack"));
            getView().showForm(parameter);
        }
    }

    /***
     * 检查是否设置启动条件
     */
    private boolean hasStartupCondition(GraphModel graphModel) {
        Object processType = graphModel.getRootCellProperty("processType");
        // For BizFlow, start lists that are empty or missing count as satisfied. The method fails
        // only when an enabled start item or an event item that has an event number has no
        // condition. Other process types need a non-null startupcondrule.
        if (ModelType.BizFlow.name().equals(processType)) {

            List<Map<String, Object>> startItems = (List<Map<String, Object>>) graphModel.getRootCellProperty("startItems");

            boolean hasStartCondition = startItems != null && !startItems.isEmpty();

            if (hasStartCondition) {

                // 表单流程
                for (Map<String, Object> item : startItems) {
                    Boolean allowStart = (Boolean) item.get("allowstart");
                    Object condition = item.get("condition");

                    if (Boolean.TRUE.equals(allowStart) && isConditionEmpty(condition)) {
                        return false;
                    }
                }

            }

            List<Map<String, Object>> eventStartItems = (List<Map<String, Object>>) graphModel
                    .getRootCellProperty("evtStartItems");

            boolean hasEvtStartCondition = eventStartItems != null && !eventStartItems.isEmpty();

            if (hasEvtStartCondition) {

                // 消息启动流程
                for (Map<String, Object> item : eventStartItems) {
                    String eventNumber = (String) item.get("eventNumber");
                    Object condition = item.get("condition");
                    if (WfUtils.isNotEmpty(eventNumber) && isConditionEmpty(condition)) {
                        return false;
                    }
                }

            }

            return true;
        }
        return graphModel.getRootCellProperty("startupcondrule") != null;
    }

    private boolean isConditionEmpty(Object condition) {
        // A string condition counts as empty when blank. Any other non-null value counts as set.
        if (condition instanceof String) {
            return WfUtils.isEmpty((String) condition);
        }
        return condition == null;
    }

    /***
     * 校验当前保存的流程并打开测试页面
     */
    private void publishOrUpdateModel() {

        String modelId = getPageCache().get("savedModelId");
        // Requires a save made earlier on this page. The validation below, however, runs on the
        // current graph JSON rather than the saved model.
        if (modelId == null) {
            getView().showTipNotification(ResManager.loadKDString("请先保存页面。", "WorkflowDesignerIDEPlugin_5",
                    "bos-wf-formplugin", new Object[0]));
            return;
        }
        try {
            Map<String, Object> content = new HashMap<String, Object>();
            content.put("graph_json", getGraphModel().getBpmnModelJson());
            List<ValidationError> result = validateBpmnModel(content);
            // Only results that contain error entries stop the test. Results without errors fall
            // through and the test page opens.
            if (null != result && !result.isEmpty() && ValidatorUtil.hasErrorInfo(result)) {
                DesignerModelUtil.showProcessValidateInfoByFrontend(this, result, getDesigner().getKey());
                if (!result.isEmpty()) {
                    getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap1", "hiddenvector" });
                    getView().setVisible(Boolean.TRUE, new String[] { "showvector" });

                }
                return;
            }

            String openedPageId = (String) getPageCache().get("opened_page_id");
            // Reuses the test page opened earlier if it still exists, instead of opening another
            // one.
            if (null != openedPageId) {
                IFormView openedView = getView().getView(openedPageId);
                if (openedView != null) {
                    openedView.activate();

                    getView().sendFormAction(openedView);

                    return;
                }
            }

            IFormView parentView = DesignerModelUtil.getTabControlView(getView());

            FormShowParameter parameter = new FormShowParameter();
            parameter.setCustomParam("modelId", modelId);
            parameter.setCustomParam("sp", "workflowDesinger");
            parameter.setFormId("wf_testinginput");

            // Inside a tab container, the test page opens in its "_submaintab_" tab. Otherwise it
            // opens from this view.
            if (parentView != null) {
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                parameter.getOpenStyle().setTargetKey("_submaintab_");
                parameter.setStatus(OperationStatus.EDIT);

                parentView.showForm(parameter);

                getView().sendFormAction(parentView);
            } else {
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

                getView().showForm(parameter);
            }

            // Remembers the new page so the next run can reactivate it.
            getPageCache().put("opened_page_id", parameter.getPageId());

        } catch (Exception e) {

            getView().showMessage(
                    String.format(
                            ResManager.loadKDString("测试出错，详细信息：%s。", "WorkflowDesignerIDEPlugin_12",
                                    "bos-wf-formplugin", new Object[0]),
                            e.getMessage()));

        }
    }

    /***
     * 检查当前保存的流程
     */
    @SuppressWarnings("unchecked")
    private void check() {

        if (!checkVerificationPermission()) {
            return;
        }

        Map<String, Object> content = new HashMap<String, Object>();
        content.put("graph_json", getGraphModel().getBpmnModelJson());
        try {
            List<ValidationError> result = validateBpmnModel(content);

            DesignerModelUtil.showProcessValidateInfoByFrontend(this, result, getDesigner().getKey());
            if (result != null && !result.isEmpty()) {
                getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap1", "hiddenvector" });
                getView().setVisible(Boolean.TRUE, new String[] { "showvector" });
            }

            // Listeners are notified after the results are shown. They receive the same list,
            // which may be empty.
            fireAfterCheckDigram(result, "wfdesigner");

        } catch (Exception e) {
            getView().showMessage(
                    String.format(
                            ResManager.loadKDString("校验出错，详细信息：%s。", "WorkflowDesignerIDEPlugin_10",
                                    "bos-wf-formplugin", new Object[0]),
                            e.getMessage()));
        }
        // Runs whether or not validation threw.
        showBlock(false, getView());
    }

    /***
     * 校验当前用户是否有“校验”流程的权限
     */
    protected boolean checkVerificationPermission() {

        if (PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                "a479ec06000000ac", "wf_model", "47150e89000000ac")) {
            return true;
        }
        getView().showTipNotification(ResManager.loadKDString("您没有流程的“校验”权限。",
                "WorkflowDesignerIDEPlugin_22", "bos-wf-formplugin", new Object[0]));
        return false;
    }

}
