/*
 * Runs a function-picker form. On creation it reads a serialized current property and an optional
 * stack of selected function numbers from the show parameters. It then builds a tree of functions
 * grouped under the static group list and caches every listed function property as JSON in the
 * page cache. Clicking a function node looks that function up in the cache to fill the description
 * panel, and stores the clicked number as a one-entry stack. The OK button returns that cached
 * stack string to the parent and closes the view, so initFuncTree must have filled the cache
 * before clicks can show descriptions.
 */
package kd.bos.workflow.taskcenter.plugin.rule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.function.FunctionGroup;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.rule.expression.property.ExpressionProperty;
import kd.bos.workflow.engine.rule.util.WfFunctionConfigUtils;

import org.apache.commons.lang.ObjectUtils;

/**
 * @Description 函数选择插件
 */
public class WfFunctionConfigPlugin extends AbstractWorkflowPlugin implements TreeNodeClickListener {

    private static final String TREE_FUNCTION = "functiontree"; // 函数树控件
    private static final String BTN_OK = "btnok";               // 确定按钮
    private static final String LABEL_FUNCNAME = "funcname";    // 函数描述-函数名
    private static final String LABEL_RETURNTYPE = "returntype";// 函数描述-返回值类型
    private static final String MULTITEXT_FUNCDESC = "funcdesc"; // 函数描述-说明
    private static final String PANEL_FUNCTIONTREE = "functiontreepanel"; // 函数树面板
    private static final String PANEL_NOFUNCHINT = "nofunchintpanel"; // 无函数提示面板
    private static final String CURRENTPROP = "currentProp";     // 页面参数：当前属性
    private static final String ROOTID = "root";                 // root节点id
    /**
     * Tree node ids are built from these prefixes, and treeNodeClick acts only on ids starting
     * with the function prefix, so clicks on group nodes or the root are ignored.
     */
    private static final String PREFIX_FUNCGROUP = "grup.";      // 函数分组树节点前缀
    private static final String PREFIX_FUNCPROP = "func.";       // 函数树节点前缀
    private static final String CACHE_ALL_FUNCPROPS = "allFuncProps"; // 缓存：所有函数属性
    /**
     * The same key names both the custom show parameter passed in by the parent and the page cache
     * entry that confirm returns.
     */
    private static final String CACHE_STACK_FUNCNUMBERS = "cache_funcNumsStack"; // 缓存：选中的函数编号栈
    // 函数描述：函数名
    private static final String DESC_FUNCNAME = "funcName";
    // 函数描述：返回值类型
    private static final String DESC_RETURNVALTYPE = "returnValType";
    // 函数描述：详细描述
    private static final String DESC_DETAILEDDESC = "detailedDesc";
    /**
     * Only when this custom parameter equals Boolean true does handleFuncFilter keep the
     * "dateformat" function; a missing value or the string "true" removes it.
     */
    public static final String SHOW_DATE_FORMAT = "showDateFormat";

    /**
     * Shared by every plugin instance and filled once in the static block; the group ids must
     * match the values ExpressionProperty.getGroupId returns, or those functions are left out of
     * the tree.
     */
    private static final List<FunctionGroup> functionGroups = new ArrayList<>(3);

    static {

        // Group names are LocaleString objects fetched once at class load and resolved to the
        // current locale only when the tree is built.
        functionGroups.add(createOneFunctionGroup("Enum", WfFunctionConfigUtils.getEnumFuncGroupName(), 1, true));
        functionGroups
                .add(createOneFunctionGroup("Collection", WfFunctionConfigUtils.getCollectionFuncGroupName(), 2, true));
        functionGroups.add(createOneFunctionGroup("Custom", WfFunctionConfigUtils.getCustomFuncGroupName(), 3, true));
        functionGroups.add(createOneFunctionGroup("Date", WfFunctionConfigUtils.getDateFuncGroupName(), 4, true));
        // Sorting by seq fixes the order in which initFuncTree creates group nodes and therefore
        // their order under the root.
        functionGroups.sort((o1, o2) -> o1.getSeq() - o2.getSeq());

    }

    @Override
    public void initialize() {
        super.initialize();
        // Both listeners must be registered here, or click and treeNodeClick never fire for the OK
        // button and the function tree.
        this.addClickListeners(new String[] {BTN_OK});
        TreeView tv = this.getView().getControl(TREE_FUNCTION);
        tv.addTreeNodeClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Both parameters arrive as JSON strings; without a current property no tree is built, the
        // tree panel is hidden, and the no-function hint panel is left as it is.
        String curPropStr = (String)this.getView().getFormShowParameter().getCustomParam(CURRENTPROP);
        String funcNumStackStr = (String)this.getView().getFormShowParameter().getCustomParam(CACHE_STACK_FUNCNUMBERS);
        if (StringUtils.isNotBlank(curPropStr)) {
            ExpressionProperty curProp = SerializationUtils.fromJsonString(curPropStr, ExpressionProperty.class);
            initFuncTree(curProp, funcNumStackStr);
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] {PANEL_FUNCTIONTREE}); // 隐藏函数树面板
            this.initFuncDescPanel(); // 设置函数说明面板
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // String.valueOf turns a null node id into "null", which fails the prefix check, so such
        // an event does nothing.
        String nodeId = String.valueOf(evt.getNodeId());
        if (StringUtils.isNotBlank(nodeId) && nodeId.startsWith(PREFIX_FUNCPROP)) { // 点击了函数
            String funcNumber = nodeId.substring(PREFIX_FUNCPROP.length());
            // 点击与当前选中不同的函数时刷新函数说明面板
            String funcNumStackStr = this.getPageCache().get(CACHE_STACK_FUNCNUMBERS);
            // The cached stack is JSON written by setFuncNumsStackCache or copied in by
            // initFuncTree; with no cache entry an empty stack stands in.
            Stack<String> funcNums = StringUtils.isNotBlank(funcNumStackStr)
                    ? SerializationUtils.fromJsonString(funcNumStackStr, Stack.class) : new Stack<>();
            // A click on the function already on top of the stack returns early, so neither the
            // panel nor the cache is rewritten.
            if (!funcNums.isEmpty() && StringUtils.equals(funcNumber, funcNums.peek())) {
                return;
            }

            // If the number is not in the cached property list, the panel keeps its previous
            // content, but the stack cache below is still overwritten.
            this.refreshFuncDescPanel(funcNumber);
            // 缓存选中的函数编号 用于返回参数字符串
            this.setFuncNumsStackCache(funcNumber);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control)evt.getSource()).getKey();
        if (BTN_OK.equals(key)) {
            this.confirm();
        }
    }

    @SuppressWarnings("unchecked")
    private void initFuncTree(ExpressionProperty currentProp, String funcNumStackStr) {
        // The caller's "filter" parameter, which may be null, is passed through unchanged under
        // the same key to WfFunctionConfigUtils.
        Map<String, String> filterMap = new HashMap<>(1);
        filterMap.put("filter", (String)this.getView().getFormShowParameter().getCustomParam("filter"));
        // 获取函数属性
        List<ExpressionProperty> allFuncProps = WfFunctionConfigUtils.getFuncPropsByCurProp(currentProp, filterMap);

        // dateformat如果不展示则屏蔽
        handleFuncFilter(this.getView(), allFuncProps);

        // 没有可选函数 则做相关处理
        if (WfUtils.isEmptyForCollection(allFuncProps)) {
            // With no functions left, the method returns before the page cache is written, so
            // later lookups by number find nothing, and the hint panel stays visible.
            this.initFuncDescPanel(); // 设置函数说明面板
            this.getView().setVisible(Boolean.FALSE, new String[] {PANEL_FUNCTIONTREE}); // 隐藏函数树面板
            return;
        } else {
            // Reached only when at least one function remains; the list is then sorted by
            // getOrder, so children inside each group appear in that order.
            this.getView().setVisible(Boolean.FALSE, new String[] {PANEL_NOFUNCHINT});//隐藏提示面板
        }
        // 排序
        allFuncProps.sort((o1, o2) -> o1.getOrder().intValue() - o2.getOrder().intValue());
        // 缓存所有函数属性
        this.getPageCache().put(CACHE_ALL_FUNCPROPS, SerializationUtils.toJsonString(allFuncProps, true));
        String topFuncNum = "";
        if (StringUtils.isBlank(funcNumStackStr)) { // 编辑进去(没有之前一次选中的函数编号栈)要到函数主页面
            this.initFuncDescPanel(); // 设置函数说明面板
        } else {
            // Copying the incoming stack into the page cache lets confirm return it unchanged when
            // the user picks nothing new, and lets treeNodeClick detect a repeat click.
            this.getPageCache().put(CACHE_STACK_FUNCNUMBERS, funcNumStackStr);
            Stack<String> funcNumStack = SerializationUtils.fromJsonString(funcNumStackStr, Stack.class);
            // The passed stack string must hold at least one entry, because peek is called without
            // an emptiness check.
            topFuncNum = funcNumStack.peek();
            // This lookup reads the function list cached just above, so the list must be cached
            // before this call.
            this.refreshFuncDescPanel(topFuncNum); // 刷新函数说明面板
        }
        // 创建根节点
        TreeNode root = new TreeNode();
        // The root only holds the groups; setRootVisible(false) later hides it.
        root.setId(ROOTID);
        root.setText(ResManager.loadKDString("函数配置", "WfFunctionConfigPlugin_1", "bos-wf-formplugin", new Object[0]));
        root.setChildren(new ArrayList<>());
        root.setIsOpened(Boolean.TRUE);

        // Insertion order equals the sorted order of functionGroups, so groups are added to the
        // root in seq order.
        LinkedHashMap<String, TreeNode> funcGroups = new LinkedHashMap<String, TreeNode>(functionGroups.size()); // 保证顺序
        for (FunctionGroup functionGroup : functionGroups) {
            // A group that is not visible gets no node, and its functions are then skipped by the
            // containsKey check below.
            if (functionGroup.isVisible()) { // 不可见跳过
                TreeNode groupNode = new TreeNode();
                String groupId = functionGroup.getId();
                // For example, the group with id "Date" gets the node id "grup.Date".
                groupNode.setId(PREFIX_FUNCGROUP + groupId);
                groupNode.setText(functionGroup.getName().getLocaleValue());
                groupNode.setIsOpened(Boolean.TRUE);
                groupNode.setChildren(new ArrayList<>());
                groupNode.setParentid(ROOTID);
                funcGroups.put(groupId, groupNode);
            }
        }
        TreeNode focusNode = null;
        for (ExpressionProperty funcProp : allFuncProps) {
            String groupId = funcProp.getGroupId();
            // Functions whose group id is blank or not among the visible groups are left out of
            // the tree.
            if (StringUtils.isNotBlank(groupId) && funcGroups.containsKey(groupId)) {
                TreeNode groupNode = new TreeNode();
                groupNode.setId(PREFIX_FUNCPROP + funcProp.getNumber());
                // Marks the node of the function on top of the incoming stack so it can be focused
                // after the tree is added.
                if (StringUtils.equals(topFuncNum, funcProp.getNumber())) { // 如果在主函数编号栈中有前面选中的节点 那么打开后需要定位到当前这个
                    focusNode = groupNode;
                }
                groupNode.setText(funcProp.getName());
                // 添加到对应的分组 不要跟节点 子节点为了移除没数据的分组
                funcGroups.get(funcProp.getGroupId()).addChild(groupNode);
            }
        }

        // 移除没有数据的分组
        Iterator<Map.Entry<String, TreeNode>> iterator = funcGroups.entrySet().iterator();
        // Only groups that received at least one function are attached to the root; empty groups
        // are dropped by simply not being added.
        while (iterator.hasNext()) {
            Map.Entry<String, TreeNode> entry = iterator.next();
            TreeNode funcGroupNode = entry.getValue();
            if (funcGroupNode.getChildren().size() > 0) {
                root.addChild(funcGroupNode);
            }
        }
        TreeView treeView = this.getView().getControl(TREE_FUNCTION);
        treeView.addNode(root);
        treeView.setRootVisible(false);
        // focusNode stays null when no stack was passed or when the stacked number is not among
        // the listed functions.
        treeView.focusNode(focusNode); // 刷新时定位树节点
    }

    /**
     * Filters the list in place, so the removal affects the list that is then sorted, cached and
     * shown.
     */
    private static void handleFuncFilter(IFormView view, List<ExpressionProperty> allFuncProps) {
        if (WfUtils.isEmptyForCollection(allFuncProps)) {
            return;
        }
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Object customParam = formShowParameter.getCustomParam(SHOW_DATE_FORMAT);
        if (ObjectUtils.equals(customParam, true)) {
            return;
        }
        allFuncProps.removeIf(t -> ObjectUtils.equals("dateformat", t.getNumber()));
    }

    /**
     * The function name and return type come from WfFunctionConfigUtils by number, while the
     * description comes from the cached property.
     */
    private void refreshFuncDescPanel(String funcNumber) {
        ExpressionProperty curFuncProp = this.getFuncPropByNumber(funcNumber);
        // An unknown number leaves the labels and description exactly as they were.
        if (curFuncProp == null) {
            return;
        }
        // 设置函数名
        String descFuncName = WfFunctionConfigUtils.getDescNameByFuncNumber(funcNumber);
        ((Label)this.getView().getControl(LABEL_FUNCNAME)).setText(descFuncName);
        // 设置返回值类型
        String descReturnValType = String.format(
                ResManager.loadKDString("返回值：%s", "WfFunctionConfigPlugin_2", "bos-wf-formplugin", new Object[0]),
                WfFunctionConfigUtils.getReturnValTypeByFuncNumber(funcNumber));
        ((Label)this.getView().getControl(LABEL_RETURNTYPE)).setText(descReturnValType);
        // 设置详细描述
        String descDetailed = this.formatDescMultiText(curFuncProp.getDescription());
        // The description is written to a model field, not a label, so it goes through the form
        // model.
        this.getModel().setValue(MULTITEXT_FUNCDESC, descDetailed);
    }

    /**
     * Sets the name label to a "select a function" prompt and clears the return type; the
     * description field is not touched.
     */
    private void initFuncDescPanel() {
        ((Label)this.getView().getControl(LABEL_FUNCNAME))
                .setText(ResManager.loadKDString("请选择函数", "WfFunctionConfigPlugin_0", "bos-wf-formplugin", new Object[0]));
        ((Label)this.getView().getControl(LABEL_RETURNTYPE)).setText("");
    }

    /**
     * Each selection replaces the whole cached stack with a new one holding only this number, so
     * earlier entries are discarded.
     */
    private void setFuncNumsStackCache(String funcNumber) {
        Stack<String> funcNumStack = new Stack<>();
        funcNumStack.push(funcNumber);
        this.getPageCache().put(CACHE_STACK_FUNCNUMBERS, SerializationUtils.toJsonString(funcNumStack));
    }

    @SuppressWarnings("unchecked")
    private ExpressionProperty getFuncPropByNumber(String funcNumber) {
        // Every lookup deserializes the whole cached list and scans it linearly, returning the
        // first property with a matching number, or null when nothing is cached.
        String funcPropsJsonStr = this.getPageCache().get(CACHE_ALL_FUNCPROPS);
        if (StringUtils.isNotBlank(funcPropsJsonStr)) {
            List<ExpressionProperty> allFuncProps =
                    (List<ExpressionProperty>)SerializationUtils.fromJsonStringToList(funcPropsJsonStr, ExpressionProperty.class);
            for (ExpressionProperty funcProp : allFuncProps) {
                if (StringUtils.equals(funcNumber, funcProp.getNumber())) {
                    return funcProp;
                }
            }
        }
        return null;
    }

    private String formatDescMultiText(String desc) {
        // Turns each literal two-character backslash-n in the stored description into a real line
        // break, so "a\\nb" shows as two lines.
        return StringUtils.replace(desc, "\\n", "\n");
    }

    /**
     * Returns whatever stack string the page cache holds; if no function was clicked and none was
     * passed in, that entry was never written.
     */
    private void confirm() {
        String funcNumStackStr = this.getPageCache().get(CACHE_STACK_FUNCNUMBERS);
        this.getView().returnDataToParent(funcNumStackStr);
        this.getView().close();
    }

    private static FunctionGroup createOneFunctionGroup(String id, LocaleString name, int seq, boolean visible) {
        FunctionGroup functionGroup = new FunctionGroup();
        functionGroup.setId(id);
        functionGroup.setName(name);
        functionGroup.setSeq(seq);
        functionGroup.setVisible(visible);
        // Every group is created with expend set to false, whatever visibility is passed.
        functionGroup.setExpend(Boolean.FALSE);
        return functionGroup;
    }
}
