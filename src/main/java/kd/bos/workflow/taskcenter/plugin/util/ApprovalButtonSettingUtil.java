/*
 * Builds the approval buttons of workflow task pages from ApprovalButtonSetting lists grouped by
 * toolbar key, lets form plugins adjust them through a custom event, and then writes them into the
 * view, as replacement toolbar metadata on mobile or as added controls on PC. Callers fill a
 * settings list with the set and collect helpers (plain bar items, dropdown entries, decision
 * options, extend buttons, an exit button). They pass a map of toolbar key to list to
 * fireCustomEvent and hand the returned event to addDynamicApprovalButtonSettingForMob or
 * addDynamicApprovalButtonSettingForPC; addBtnsToToolBar covers the PC extend-button toolbar and
 * fires the event itself. Page cache entries carry state between requests: the extend buttons and
 * toolbars that were added and whether the exit button was added. Process models looked up for
 * extend buttons are stored in ThreadTruck, keyed by definition and instance id.
 */
package kd.bos.workflow.taskcenter.plugin.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.mcontrol.MBarItemAp;
import kd.bos.metadata.form.mcontrol.MToolbarAp;
import kd.bos.thread.ThreadTruck;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.BtnModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.ExtendBtn;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfPermUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.calculator.ParticipantRangeUtil;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSetting;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSettingCustomEvent;

public class ApprovalButtonSettingUtil {
    /**
     * Title of the placeholder parent that the mobile builder creates when a dropdown entry's
     * parent button is not among the settings.
     */
    private static final String MBARITEM_MORE_TITLE = "...";
    private static final String MTOOLBARAPBUTTNOS = "mtoolbarapbuttnos";
    /**
     * Parent key given to dropdown entries that name no parent, so they all gather under one "..."
     * button.
     */
    private static final String MBARITEM_MORE = "mbaritem_more";
    /**
     * This key and the next are the only mobile buttons whose icons get 28px instead of 18px.
     */
    private static final String BTNVIEWFLOWCHART = "btnviewflowchart";
    private static final String BTNPRECOMPUTATOR = "btnprecomputator";
    /**
     * PC toolbar that addBtnsToToolBar fills; its key is also the only map key of the custom event
     * fired there.
     */
    private static final String TOOLBARAP = "toolbarap_exdbtns";
    /**
     * Panel that is made visible once addBtnsToToolBar has built at least one button.
     */
    private static final String FLEXPANELAP_EXDBTNS="flexpanelap_exdbtns";
    /**
     * Operate option variable; only when it holds "true" (any case) does checkForExtenBtns run its
     * permission check.
     */
    private static final String WFCHECKFOREXTENDBTNS = "wfCheckForExtendBtns";
    private static final String TRUE_STR = "true";
    /**
     * Page cache key holding the comma-terminated numbers of the PC extend buttons collected by
     * collectExtendBtns.
     */
    private static final String CACHE_ADDEXTENDBTNS = "addExtendBtns";
    /**
     * 退出按钮Key
     */
    private static final String BTNEXIT = "btnexit";
    /**
     * 页面缓存--是否添加退出按钮
     */
    private static final String CACHE_ISADDEXITBTN = "isAddExitBtn";

    /**
     * 为移动端/PC端审批按钮自定义设置触发自定义事件，并返回事件结果以供查看是否有修改
     *
     * @param scene            业务场景，判断审批详情/待办/已办等
     * @param buttonSettingMap key为审批按钮Toolbar控件的key，value为ApprovalButtonSetting的List集合
     * @param view             表单视图
     * @return 触发自定义事件事件结果
     */
    public static ApprovalButtonSettingCustomEvent fireCustomEvent(String scene,
            Map<String, List<ApprovalButtonSetting>> buttonSettingMap, IFormView view) {
        // Returns null when there is nothing to adjust, and the add methods dereference the event
        // without a check, so callers must test the result before passing it on.
        if (null == buttonSettingMap || buttonSettingMap.isEmpty()) {
            return null;
        }
        ApprovalButtonSettingCustomEvent args = new ApprovalButtonSettingCustomEvent(view,
                "approvalbuttonsettingcustomevent",
                "approvalbuttonsettingcustomevent", null, scene, buttonSettingMap);
        // Plugins attached to the view handle the event inside this call, so by the time it
        // returns, args reflects whatever they changed, including the modified flag read by the
        // mobile builder.
        FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
        proxy.fireCustomEvent(args);
        return args;
    }

    /**
     * Mobile bar item with an icon: builds the common setting, sets the image and its size, adds
     * it to settingList and appends the lowercased key plus a comma to btnkeys, e.g. "btnAgree"
     * appends "btnagree,", so btnkeys always ends with a comma.
     */
    public static void setApprovalButtonSettingForMBarItem(List<ApprovalButtonSetting> settingList, StringBuilder btnkeys,
            String businessScene, String title, String key, String backColor, String foreColor,String imgKey) {
        ApprovalButtonSetting setting = setApprovalButtonSettingForMBarItem(title, key, backColor, foreColor, businessScene);
        setting.setImageKey(imgKey);
        // The flow chart and precomputation buttons are drawn with 28px icons; every other key
        // gets 18px.
        if (BTNVIEWFLOWCHART.equals(key) || BTNPRECOMPUTATOR.equals(key)) {
            setting.setImgHeight("28px");
            setting.setImgWidth("28px");
        }else {
            setting.setImgHeight("18px");
            setting.setImgWidth("18px");
        }
        settingList.add(setting);
        btnkeys.append(key.toLowerCase()).append(',');
    }

    /**
     * Dropdown entry under parientKey; like the bar-item variants, it records the lowercased key
     * followed by a comma in btnkeys.
     */
    public static void setApprovalButtonSettingForDropdownItem(List<ApprovalButtonSetting> settingList, StringBuilder btnkeys,
            String parientKey, String businessScene, String key, String title,String imgKey){
        ApprovalButtonSetting setting = setApprovalButtonSettingForDropdownItem(key, title, imgKey, parientKey, businessScene);
        settingList.add(setting);
        btnkeys.append(key.toLowerCase()).append(',');

    }

    /**
     * Text-only mobile bar item; the same as the icon variant but leaves the image fields as the
     * setting's defaults.
     */
    public static void setApprovalButtonSettingForMBarItem(List<ApprovalButtonSetting> settingList, StringBuilder btnkeys,
            String businessScene, String title, String key, String backColor, String foreColor) {
        ApprovalButtonSetting setting = setApprovalButtonSettingForMBarItem(title, key, backColor, foreColor, businessScene);
        settingList.add(setting);
        btnkeys.append(key.toLowerCase()).append(',');
    }

    /**
     * 添加动态审批按钮--移动端
     *
     * @param settingCustomEvent 执行自定义事件后的结果
     * @param defaultToolbarKey  默认工具栏的key
     * @param view               表单视图
     */
    public static void addDynamicApprovalButtonSettingForMob(ApprovalButtonSettingCustomEvent settingCustomEvent,
            String defaultToolbarKey, IFormView view) {
        // Expects a non-null event from fireCustomEvent; an empty or null map leaves the page
        // unchanged, including the default toolbar.
        Map<String, List<ApprovalButtonSetting>> buttonSettingMap = settingCustomEvent.getButtonSettingMap();
        if (null == buttonSettingMap || buttonSettingMap.isEmpty()) {
            return;
        }

        // Each non-empty entry becomes a new MToolbarAp keyed "mtoolbarapbuttnos" plus a counter
        // and replaces the metadata of the control named by the entry key.
        Iterator<Map.Entry<String, List<ApprovalButtonSetting>>> ite = buttonSettingMap.entrySet().iterator();
        Map.Entry<String, List<ApprovalButtonSetting>> entry = null;
        MToolbarAp mToolbarAp = null;
        String replaceTargetKey = null;
        List<ApprovalButtonSetting> settings = null;
        MBarItemAp itemAp = null;
        DropdownItem dropdownItem = null;
        String title = MBARITEM_MORE_TITLE;
        // Colors for generated "..." parents come from page cache entries set elsewhere; either
        // may be null, leaving the bar item's own default.
        String backColor = view.getPageCache().get("backColorForDynBtn");
        String foreColor = view.getPageCache().get("forColorForDynBtn");
        String parentKey = null;
        // Shared across all entries rather than reset per toolbar, so a parent key already
        // rendered for an earlier toolbar is not rendered again in a later one.
        Map<String, MBarItemAp> parentControl = new HashMap<>();
        ApprovalButtonSetting parentSetting = null;
        String tempMToolbarKey = null;
        int index = 0;
        // Stays true unless some entry targets the default toolbar; in that case the default
        // toolbar's metadata is replaced instead of being hidden at the end.
        boolean hideDefaultToolbar = true;
        // Settings are reordered by seq only when a plugin reported a change; otherwise the order
        // in which they were added is kept.
        boolean modified = settingCustomEvent.isModified();
        while (ite.hasNext()) {
            entry = ite.next();
            if (null == entry) {
                continue;
            }
            settings = entry.getValue();
            if (null == settings || settings.isEmpty()) {
                continue;
            }
            dropdownItem = null;
            mToolbarAp = new MToolbarAp();
            // The counter only advances for entries that get rendered, so skipped null or empty
            // entries leave no gaps: keys run mtoolbarapbuttnos0, mtoolbarapbuttnos1, and so on.
            tempMToolbarKey = "mtoolbarapbuttnos" + index;
            mToolbarAp.setKey(tempMToolbarKey);
            // 自定义事件若修改了设置，根据设置里的顺序重新设定显示顺序
            if (modified) {
                Collections.sort(settings, new Comparator<ApprovalButtonSetting>() {

                    @Override
                    public int compare(ApprovalButtonSetting o1, ApprovalButtonSetting o2) {
                        // Null settings compare equal to anything; the render loop below skips
                        // them anyway.
                        if (null == o1 || null == o2) {
                            return 0;
                        }
                        // Ascending by seq: settings with seq 3 and 1 give 2, so the seq 1 setting
                        // comes first.
                        return o1.getSeq() - o2.getSeq();
                    }
                });
            }
            for (ApprovalButtonSetting setting : settings) {
                if (null == setting) {
                    continue;
                }

                if (!setting.isDropdownItem()) {
                    // 父按钮渲染
                    parentKey = setting.getKey();
                    // 父按钮已存在则跳过
                    if (parentControl.containsKey(parentKey)) {
                        continue;
                    }
                    itemAp = revertMBarItem(setting);
                    mToolbarAp.getItems().add(itemAp);
                    // A single parent with an image switches the whole toolbar to item style 3.
                    if(WfUtils.isNotEmpty(itemAp.getImageKey())){
                        mToolbarAp.setItemStyle(3);
                    }
                    parentControl.put(parentKey, itemAp);
                } else {
                    // Dropdown entries hold only key and title; styling comes from the parent bar
                    // item they are attached to.
                    dropdownItem = revertDropdownItem(setting);
                    parentKey = setting.getParentKey();
                    if (null == parentKey) {
                        // 未指定父按钮时归入“...”按钮
                        parentKey = MBARITEM_MORE;
                    }
                    // 父按钮若存在，组装下拉按钮
                    if (parentControl.containsKey(parentKey)) {
                        parentControl.get(parentKey).getDropdownItems().add(dropdownItem);
                    } else {
                        // 父按钮不存在，先找对应的父按钮对象渲染。
                        parentSetting = getTargetSetting(settings, parentKey);
                        if (null != parentSetting) {
                            // 根据父按钮对象组装按钮
                            itemAp = revertMBarItem(parentSetting);
                        } else {
                            // 不存在父按钮对象，根据默认按钮组装
                            itemAp = setMBarItem(title, parentKey, backColor, foreColor);
                        }
                        // 添加下拉按钮，并放入父级控件集合
                        itemAp.getDropdownItems().add(dropdownItem);
                        mToolbarAp.getItems().add(itemAp);
                        // itemAp's key equals parentKey in both branches, so later siblings naming
                        // the same parent find it through this map.
                        parentControl.put(itemAp.getKey(), itemAp);
                    }
                }
            }
            replaceTargetKey = entry.getKey();
            // A null or empty entry key means the default toolbar; defaultToolbarKey must
            // therefore be non-null, as equals is called on it below.
            if (null == replaceTargetKey || replaceTargetKey.isEmpty()) {
                replaceTargetKey = defaultToolbarKey;
            }
            if (hideDefaultToolbar && defaultToolbarKey.equals(replaceTargetKey)) {
                hideDefaultToolbar = false;
            }
            // Swaps the target control's metadata for the generated toolbar, so the buttons it
            // held before are replaced, not extended.
            view.updateControlMetadata(replaceTargetKey, mToolbarAp.createControl());
            index++;
        }
        if (hideDefaultToolbar) {
            view.setVisible(Boolean.FALSE, new String[] {defaultToolbarKey});
        }
    }

    /**
     * Placeholder parent with the fixed look used for generated buttons: full height, button style
     * 1, square corners, given colors.
     */
    private static MBarItemAp setMBarItem(String title, String key, String backColor, String foreColor) {
        MBarItemAp itemAp = new MBarItemAp();
        itemAp.setName(new LocaleString(title));
        itemAp.setId(key);
        itemAp.setKey(key);
        itemAp.setHeight(new LocaleString("100%"));
        itemAp.setButtonStyle(1);
        itemAp.setRadius("0");
        itemAp.setBackColor(backColor);
        itemAp.setForeColor(foreColor);
        return itemAp;
    }

    /**
     * Returns the first non-null setting whose key equals targetKey, or null; targetKey must not
     * be null.
     */
    private static ApprovalButtonSetting getTargetSetting(List<ApprovalButtonSetting> settings, String targetKey) {
        if (null == settings || settings.isEmpty()) {
            return null;
        }
        ApprovalButtonSetting targetSetting = null;
        for (ApprovalButtonSetting setting : settings) {
            if (null != setting && targetKey.equals(setting.getKey())) {
                targetSetting = setting;
                break;
            }
        }
        return targetSetting;
    }

    /**
     * Copies only key and title; null in gives null out.
     */
    private static DropdownItem revertDropdownItem(ApprovalButtonSetting setting) {
        if (null == setting) {
            return null;
        }
        DropdownItem item = new DropdownItem();
        item.setKey(setting.getKey());
        item.setTitle(setting.getTitle());
        return item;
    }

    /**
     * Copies the display properties one to one; image sizes are copied only when an image key is
     * present, so text-only buttons keep the item's default image size.
     */
    private static MBarItemAp revertMBarItem(ApprovalButtonSetting setting) {
        if (null == setting) {
            return null;
        }
        MBarItemAp itemAp = new MBarItemAp();
        itemAp.setName(setting.getTitle());
        itemAp.setId(setting.getKey());
        itemAp.setKey(setting.getKey());
        itemAp.setHeight(setting.getHeight());
        itemAp.setButtonStyle(setting.getBtnStyle());
        itemAp.setRadius(setting.getRadius());
        itemAp.setBackColor(setting.getBackColor());
        itemAp.setForeColor(setting.getForeColor());
        String imageKeyUrl = setting.getImageKey();
        if(WfUtils.isNotEmpty(imageKeyUrl)) {
            itemAp.setImageKey(imageKeyUrl);
            itemAp.setImgHeight(setting.getImgHeight());
            itemAp.setImgWidth(setting.getImgWidth());
        }
        return itemAp;
    }

    /**
     * Shared by the mobile bar-item helpers: title, key, full height, style 1 and radius 0 are
     * always set, colors only when non-empty and the scene only when non-null.
     */
    private static ApprovalButtonSetting setApprovalButtonSettingForMBarItem(String title, String key, String backColor,
            String foreColor, String businessScene) {
        ApprovalButtonSetting setting = new ApprovalButtonSetting();
        setting.setTitle(new LocaleString(title));
        setting.setKey(key);
        setting.setHeight(new LocaleString("100%"));
        setting.setBtnStyle(1);
        setting.setRadius("0");
        if (WfUtils.isNotEmpty(backColor)) {
            setting.setBackColor(backColor);
        }
        if (WfUtils.isNotEmpty(foreColor)) {
            setting.setForeColor(foreColor);
        }
        if (null != businessScene) {
            setting.setBusinessScene(businessScene);
        }
        return setting;
    }

    /**
     * The dropdown flag set here is what routes the setting to the dropdown branch of the mobile
     * builder.
     */
    private static ApprovalButtonSetting setApprovalButtonSettingForDropdownItem(String key, String title,
            String imageKeyUrl, String parientKey, String businessScene) {
        ApprovalButtonSetting setting = new ApprovalButtonSetting();
        setting.setKey(key);
        setting.setTitle(new LocaleString(title));
        setting.setParentKey(parientKey);
        setting.setBusinessScene(businessScene);
        setting.setDropdownItem(true);
        return setting;
    }

    /**
     * 收集决策项的外层按钮配置
     * @param settingList 按钮设置集合
     * @param context     任务处理上下文
     */
    public static void collectAppBtnSettingForDecision(List<ApprovalButtonSetting> settingList, TaskHandleContext context) {
        // Each missing piece (context, node, decision options, task) ends the method silently
        // without adding anything.
        if (null == context) {
            return;
        }
        UserTask flowElement = context.getFlowElement();
        if (null == flowElement) {
            return;
        }

        // 设置外层按钮显示，添加配置
        List<DecisionOption> decisionOptions = flowElement.getDecisionOptions();
        if (decisionOptions == null || decisionOptions.isEmpty()) {
            return;
        }
        TaskInfo taskInfo = context.getTask();
        if (null == taskInfo) {
            return;
        }
        Long processInstanceId = taskInfo.getProcessInstanceId();
        for (DecisionOption dec : decisionOptions) {
            // The display name is read through a multi-language key built from the node id and the
            // decision id, with the option's own name passed along to getMultiLangFieldValue.
            String multiKey = BpmnModelUtil.getDecisionNameMultiKey(flowElement.getId(), dec.getId());
            ILocaleString decisionName = BpmnModelUtil.getMultiLangFieldValue(processInstanceId, multiKey, dec.getName());
            // The option's audit type becomes the business scene and its number the button key;
            // with no parent key it becomes a top-level button.
            setApprovalButtonSetting(settingList, dec.getAuditType(), dec.getNumber(), (LocaleString)decisionName);
        }

    }

    /**
     * Top-level variant: no parent key, so operation style 1 is set and the dropdown flag is left
     * unset.
     */
    public static void setApprovalButtonSetting(List<ApprovalButtonSetting> settingList, String businessScene,
            String key, LocaleString title) {
        setApprovalButtonSetting(settingList, businessScene, key, title, null);
    }

    public static void setApprovalButtonSetting(List<ApprovalButtonSetting> settingList, String businessScene,
            String key, LocaleString title, String parentKey) {
        ApprovalButtonSetting setting = new ApprovalButtonSetting();
        setting.setBusinessScene(businessScene);
        setting.setKey(key);
        setting.setTitle(title);
        // A parent key turns the setting into a dropdown entry of that parent; without one it is a
        // top-level button with operation style 1.
        if (null != parentKey) {
            setting.setParentKey(parentKey);
            setting.setDropdownItem(true);
        } else {
            setting.setOperationStyle(1);
        }
        settingList.add(setting);
    }

    /**
     * 添加动态审批按钮--PC端
     *
     * @param settingCustomEvent 执行自定义事件后的结果
     * @param toolKey            预置工具栏的key
     * @param view               表单视图
     */
    public static void addDynamicApprovalButtonSettingForPC(ApprovalButtonSettingCustomEvent settingCustomEvent,
                                                            String toolKey,IFormView view) {
        // 隐藏预置的按钮
        StringBuilder controlKeys = new StringBuilder();
        // The preset toolbar is hidden first and unconditionally, even if no entry below matches a
        // Toolbar control.
        view.setVisible(Boolean.FALSE, new String[] {toolKey});
        // Unlike the mobile builder, there is no null check here: the event and its map must be
        // non-null.
        Map<String, List<ApprovalButtonSetting>> buttonSettingMap = settingCustomEvent.getButtonSettingMap();
        Set<Map.Entry<String, List<ApprovalButtonSetting>>> buttonSettingEntrySets = buttonSettingMap.entrySet();
        for (Map.Entry<String, List<ApprovalButtonSetting>> buttonSetting : buttonSettingEntrySets) {
            String key = buttonSetting.getKey();
            Object control = view.getControl(key);
            // Keys that do not name a Toolbar control on the view are skipped and are not recorded
            // in addControlKeys.
            if (!(control instanceof Toolbar)) {
                continue;
            }
            List<ApprovalButtonSetting> buttonSettingList = buttonSetting.getValue();
            // Always sorted by seq here, whether or not a plugin changed anything; the comparator
            // does not accept null elements.
            Collections.sort(buttonSettingList, new Comparator<ApprovalButtonSetting>() {
                @Override
                public int compare(ApprovalButtonSetting o1, ApprovalButtonSetting o2) {
                    return o1.getSeq() - o2.getSeq();
                }
            });
            // Splits the sorted list into top-level buttons (empty parent key) and children
            // grouped by parent key; both keep the seq order.
            Map<String,List<ApprovalButtonSetting>> sonButtonMap = new HashMap<>(buttonSettingList.size());
            List<ApprovalButtonSetting> parentButtonList = new ArrayList<>(buttonSettingList.size());
            for (ApprovalButtonSetting approvalButtonSetting : buttonSettingList) {
                String parientKey = approvalButtonSetting.getParentKey();
                if (WfUtils.isEmpty(parientKey)) {
                    parentButtonList.add(approvalButtonSetting);
                }else {
                    // Creates the child list on the first child of a parent and reuses it for
                    // later ones, preserving seq order within each parent.
                    List<ApprovalButtonSetting> sonButtonList = sonButtonMap.get(parientKey) == null ? new ArrayList<>() : sonButtonMap.get(parientKey);
                    sonButtonList.add(approvalButtonSetting);
                    sonButtonMap.put(parientKey,sonButtonList);
                }
            }
            List<Map<String,Object>> items = new ArrayList<>();
            for (ApprovalButtonSetting parentButton : parentButtonList) {
                String parentKey = parentButton.getKey();
                // Id and key are both the setting key; the name comes from the title's toString.
                BarItemAp itemAp = getBarItemAp(parentButton.getTitle().toString(), parentKey, parentKey);
                itemAp.setHeight(parentButton.getHeight());
                itemAp.setButtonStyle(parentButton.getBtnStyle());
                itemAp.setRadius(parentButton.getRadius());
                itemAp.setBackColor(parentButton.getBackColor());
                itemAp.setForeColor(parentButton.getForeColor());
                itemAp.setOperationStyle(parentButton.getOperationStyle());
                // Children whose parent key matches no top-level button in this list are never
                // rendered.
                List<ApprovalButtonSetting> sonButtonList = sonButtonMap.get(parentKey);
                if (null != sonButtonList && !sonButtonList.isEmpty()){
                    for (ApprovalButtonSetting sonButton : sonButtonList) {
                        DropdownItem item = new DropdownItem();
                        item.setKey(sonButton.getKey());
                        item.setTitle(sonButton.getTitle());
                        itemAp.getDropdownItems().add(item);
                    }
                    // Dropdown entries are attached before createControl, so the generated control
                    // already contains them.
                    items.add(itemAp.createControl());
                }else {
                    items.add(itemAp.createControl());
                }
            }
            Toolbar toolbar = (Toolbar)control;
            toolbar.addControls(items);
            // Each processed toolbar key is followed by a comma, e.g. "toolbarap,toolbarap2,".
            controlKeys.append(key).append(",");
        }
        // Written only if at least one Toolbar was filled, so the cache key keeps its previous
        // value otherwise.
        if (WfUtils.isNotEmptyString(controlKeys)) {
            view.getPageCache().put("addControlKeys", controlKeys.toString());
        }
    }

    /**
     * Minimal bar item with style 1 and square corners; height, colors and operation style are
     * left to the caller.
     */
    public static BarItemAp getBarItemAp(String btnName, String btnId, String btnKey) {
        BarItemAp itemAp = new BarItemAp();
        itemAp.setName(new LocaleString(btnName));
        itemAp.setId(btnId);
        itemAp.setKey(btnKey);
        itemAp.setButtonStyle(1);
        itemAp.setRadius("0");
        return itemAp;
    }

    /**
     * 收集正常任务扩展按钮设置缓存
     */
    public static List<ApprovalButtonSetting>  collectExtendBtns(Map<String, Object> customParams, String taskDefinitionKey,
                                                                 IFormView view){
        // Resolves the task's node from the process ids in customParams; returns null unless the
        // node is an AuditTask whose button model allows extend buttons and lists some.
        FlowElement auditTaskElements = getAuditTaskElements(customParams, taskDefinitionKey);

        List<ApprovalButtonSetting> settingList = new ArrayList<>(8);
        List<ExtendBtn> extendBtns = getExtendBtns(auditTaskElements);
        if (!AuditTask.class .isInstance(auditTaskElements)) {
            return null;
        }
            if (extendBtns != null && !extendBtns.isEmpty()) {
            StringBuilder addExtendBtns = new StringBuilder();
            for (ExtendBtn extendBtn : extendBtns) {
                // Buttons meant only for mobile are left out of this PC list and out of the cache.
                if ("mobile".equals(extendBtn.getDisplayType())) {
                    continue;
                }
                // The button number serves as cache entry, business scene and key, e.g. numbers
                // "b1" and "b2" cache "b1,b2,".
                addExtendBtns.append(extendBtn.getBtnNumber()).append(",");
                ApprovalButtonSettingUtil.setApprovalButtonSetting(settingList, extendBtn.getBtnNumber(),
                        extendBtn.getBtnNumber(), new LocaleString(extendBtn.getBtnName()));
            }
                // Reached even when every button was mobile-only; then an empty string is cached
                // and an empty list returned.
                if(view != null){
                    view.getPageCache().put(CACHE_ADDEXTENDBTNS, addExtendBtns.toString());
                }
                return settingList;
        }
        return null;
    }

    /**
     * Reads "tId" as a String or Long; any other type, a missing key or zero yields null, and a
     * non-numeric String throws NumberFormatException from parseLong.
     */
    public static HistoricTaskInstanceEntity getHiTask(Map<String, Object> customParams) {
        if (customParams != null) {
            Object tidTemp = customParams.get("tId");
            Long tid = 0L;
            if (tidTemp instanceof String) {
                tid = Long.parseLong((String)customParams.get("tId"));
            } else if (tidTemp instanceof Long) {
                tid = (Long)customParams.get("tId");
            }
            if (tid != 0L) {
                RepositoryService repositoryService = getRepositoryService();
                // Loads the historic task record from the wf_hitaskinst entity; a missing record
                // also yields null.
                HistoricTaskInstanceEntity historicTaskInstanceEntity =
                        (HistoricTaskInstanceEntity)repositoryService.findEntityById(tid, "wf_hitaskinst");
                if (historicTaskInstanceEntity != null) {
                    return historicTaskInstanceEntity;
                }
            }
        }
        return null;
    }

    private static RepositoryService getRepositoryService() {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getRepositoryService();
    }

    /**
     * Returns the extend buttons only for an AuditTask whose button model exists and has
     * isExtendBtnsWhenMatch set; null in every other case.
     */
    private static List<ExtendBtn> getExtendBtns(FlowElement auditTaskElements) {
        if (auditTaskElements instanceof AuditTask) {
            AuditTask auditTask = (AuditTask)auditTaskElements;
            // 接着判断btnmodel是否存在
            BtnModel btnModel = auditTask.getBtnModel();
            if (null != btnModel) {
                // 如果btnmodel存在，并且可以扩展按钮
                boolean extendBtnsWhenMatch = btnModel.isExtendBtnsWhenMatch();
                if(extendBtnsWhenMatch){
                    return btnModel.getExtendBtns();
                }
            }
        }
        return null;
    }

    /**
     * Each id is taken from a String or Long value and stays 0 otherwise; zero ids are still
     * passed on rather than stopping the lookup.
     */
    private static FlowElement getAuditTaskElements(Map<String, Object> customParams, String taskDefinitionKey) {
        if (customParams != null) {
            Object processInstanceIdObj = customParams.get("processInstanceId");
            Object processDefinitionIdObj = customParams.get("processDefinitionId");
            Long processInstanceId = 0L;
            Long processDefinitionId = 0L;
            if (processInstanceIdObj instanceof String) {
                processInstanceId = Long.parseLong(processInstanceIdObj.toString());
            } else if (processInstanceIdObj instanceof Long) {
                processInstanceId = (Long)processInstanceIdObj;
            }
            if (processDefinitionIdObj instanceof String) {
                processDefinitionId = Long.parseLong(processDefinitionIdObj.toString());
            } else if (processDefinitionIdObj instanceof Long) {
                processDefinitionId = (Long)processDefinitionIdObj;
            }
            return getAuditTaskElements(processInstanceId, processDefinitionId, taskDefinitionKey);
        }
        return null;
    }

    private static FlowElement getAuditTaskElements(Long processInstanceId, Long processDefinitionId,
                                                    String taskDefinitionKey) {
        FlowElement flowElement = null;
        BpmnModel bpmnModel = getBpmnModel(processDefinitionId, processInstanceId);
        if (bpmnModel != null) {
            // The node is looked up in the model by taskDefinitionKey; a null model gives a null
            // node.
            flowElement = ParticipantRangeUtil.getRealFlowElement(bpmnModel, taskDefinitionKey);
        }
        return flowElement;
    }

    private static BpmnModel getBpmnModel(Long processDefinitionId, Long processInstanceId) {
        // Cache key joins both ids, e.g. definition 100 and instance 200 give "100_200"; the model
        // itself is loaded by instance id only.
        String cacheKey = processDefinitionId + "_" + processInstanceId;
        Object temp = ThreadTruck.get(cacheKey);
        if (temp != null) {
            BpmnModel bpmnModel = (BpmnModel)temp;
            return bpmnModel;
        }
        BpmnModel bpmnModel = getBpmnModel(processInstanceId);
        if (bpmnModel != null) {
            // Only found models are stored, so a failed lookup is retried on the next call.
            ThreadTruck.put(cacheKey, bpmnModel);
            return bpmnModel;
        }
        return null;
    }

    /**
     * Returns true whenever the operation carries the "true" flag, whether or not the check
     * passed; on failure it shows a tip and cancels the operation. Without the flag it returns
     * false and leaves args untouched.
     */
    public static boolean checkForExtenBtns(BeforeDoOperationEventArgs args,IFormView view,String parentPageId){
        // parentPageId must name an open view, since its show parameter is read below without a
        // null check.
        IFormView parentView = view.getViewNoPlugin(parentPageId);
        Object checkForExtButs = null;
        if (args.getSource() instanceof AbstractOperate) {
            AbstractOperate abstractOperate = (AbstractOperate)args.getSource();
            OperateOption operateOption = abstractOperate.getOption();
            // Stays null when the event's source is not an AbstractOperate, so such operations are
            // never checked.
            checkForExtButs = operateOption.getVariableValue(WFCHECKFOREXTENDBTNS, "");
        }
        if(checkForExtButs != null && TRUE_STR.equalsIgnoreCase((String)checkForExtButs)){
            // The business key is the parent page's "pkId" custom parameter, checked against the
            // current user with WfPermUtils.isRelatedPerson.
            String businessKey = (String)parentView.getFormShowParameter().getCustomParam("pkId");
            Long currUserId = RequestContext.get().getCurrUserId();
            boolean isRelatedPerson = WfPermUtils.isRelatedPerson(businessKey, currUserId);
            if(!isRelatedPerson){
                view.showTipNotification(ResManager.loadKDString("您不是任务干系人或流程发起人，无权操作。", "WorkflowTCDataPlugin_47", "bos-wf-formplugin"));
                args.setCancel(true);
            }
            return true;
        }
        return false;
    }

    /**
     * 获取流程模型
     */
    private static BpmnModel getBpmnModel(Long processInstanceId) {
        // Definition and scheme ids come from the historic process instance; if none is found both
        // stay 0 and are still passed to the repository lookup.
        if(WfUtils.isNotEmpty(processInstanceId)){
            Long processDefinitionId = 0L;
            Long schemeId = 0L;
            WorkflowService workflowService = WfUtils.getWfService();
            if (workflowService != null) {
                HistoricProcessInstanceEntity proinstance = workflowService.getHistoryService().getHistoricProcessInstance(processInstanceId);
                if (proinstance != null) {
                    processDefinitionId = proinstance.getProcessDefinitionId();
                    schemeId = proinstance.getSchemeId();
                }
                return workflowService.getRepositoryService().getBpmnModel(processDefinitionId, schemeId, processInstanceId);
            }
        }
        return null;
    }


    /**
     *  添加退出按钮
     * @param settingList   扩展按钮集合
     * @param view          <code>IFormView</code>
     */
    public static void collectExitBtn(List<ApprovalButtonSetting> settingList,IFormView view){
        // Adds the exit button when the page was opened with an initFormId parameter, or as a new
        // tab from wf_msg_center; the page cache flag then keeps adding it on later calls without
        // re-testing the show parameter.
        FormShowParameter formShowParameter = view.getFormShowParameter();
        String cacheIsAddExistBtn = view.getPageCache().get(CACHE_ISADDEXITBTN);
        //获取缓存中是否添加过退出按钮
        if (WfUtils.isNotEmpty(cacheIsAddExistBtn) && TRUE_STR.equalsIgnoreCase(cacheIsAddExistBtn)) {
            ApprovalButtonSettingUtil.setApprovalButtonSetting(settingList,ApprovalButtonSetting.BUSINESSSCENE_BUTTON_EXTIT, BTNEXIT,
                    new LocaleString(ResManager.loadKDString("退出", "ApprovalPagePluginNew_10", "bos-wf-formplugin")));
            return;
        }
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        if (WfUtils.isNotEmptyString(formShowParameter.getCustomParam("initFormId"))
                || (null != openStyle && ShowType.NewTabPage == openStyle.getShowType() && "wf_msg_center".equals(formShowParameter.getParentFormId()))) {
            ApprovalButtonSettingUtil.setApprovalButtonSetting(settingList,ApprovalButtonSetting.BUSINESSSCENE_BUTTON_EXTIT, BTNEXIT,
                    new LocaleString(ResManager.loadKDString("退出", "ApprovalPagePluginNew_10", "bos-wf-formplugin")));
            // 添加缓存
            view.getPageCache().put(CACHE_ISADDEXITBTN,TRUE_STR);
        }
    }

    /**
     * Each setting becomes a plain bar item titled with its locale value and keyed by its key,
     * appended to toolbarap_exdbtns when that control exists.
     */
    public static void addBtnsToToolBar(List<ApprovalButtonSetting> settingList,IFormView view){
        List<Map<String,Object>> toolbars = new ArrayList<>(2);
        BarItemAp itemAp = null;
        for (ApprovalButtonSetting btn : settingList) {
            itemAp = getBarItemAp(btn.getTitle().getLocaleValue(),btn.getKey(),btn.getKey());
            toolbars.add(itemAp.createControl());
        }
        // An empty list changes nothing: no buttons, the panel keeps its visibility, and no event
        // is fired.
        if (!toolbars.isEmpty()) {
            Toolbar toolbar = (Toolbar)view.getControl(TOOLBARAP);
            if (toolbar != null) {
                toolbar.addControls(toolbars);
            }
            // The panel is shown even when the toolbar control was not found.
            view.setVisible(true, new String[]{FLEXPANELAP_EXDBTNS});
            // 为自定义事件提供数据
            if(settingList != null){
                Map<String, List<ApprovalButtonSetting>> settingMap = new HashMap<>(1);
                settingMap.put(TOOLBARAP, settingList);
                // The scene passed to plugins is the page cache "tasktype" entry; the returned
                // event is not read here, so plugin changes do not alter the buttons already
                // added.
                String scene = view.getPageCache().get("tasktype");
                ApprovalButtonSettingUtil.fireCustomEvent(scene, settingMap, view);
            }
        }
    }
}
