/*
 * Applies per-field hide, editable and required settings, passed in a custom show parameter, to a
 * form shown inside an embedded-form control, and forwards settings aimed at deeper embedded
 * forms. After data binding, afterBindData records the entity name and primary key in an ancestor
 * page cache, hides controls when an ancestor sets a flag, applies the field settings, then locks
 * fields not marked workflow-modifiable, and finally hides "pagepanel". Entries whose key leads
 * into a child embedded form pile up in this page's cache under embedFieldCfg_<key>.
 * beforeShowEmbedForm moves them into the child's show parameter and registers this same plugin
 * there, so the process repeats at each level. Required fields are also recorded as JSON in an
 * ancestor page cache under mustInputFieldInfoMap.
 */
package kd.bos.workflow.runtime.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EmbedSubEntryGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.Vector;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.form.FormView;
import kd.bos.workflow.engine.WfFieldMetadataHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

/**
 * One class serves as the bill plugin of the embedded form and as the listener for any embedded
 * forms inside it; apart from the logger it keeps no instance state, so everything passed between
 * levels goes through show parameters and page caches.
 */
public class EmbedFormFieldControlPlugin extends AbstractBillPlugIn implements EmbedFormListener {

    private static final Log logger = LogFactory.getLog(EmbedFormFieldControlPlugin.class);

    /** 字段配置参数 */
    public static final String PARAM_FIELD_CONFIGS = "wf_embedFieldConfigs";

    /**
     * The order is deliberate: field settings run before applyMetadataLock, so the lock ("l" = -1)
     * is the last metadata update for fields that are not workflow-modifiable, even if a setting
     * unlocked them a moment earlier.
     */
    @Override
    public void afterBindData(EventObject e) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // Without a show parameter there is no embed key or configuration, so nothing is cached,
        // hidden or applied.
        if (formShowParameter == null) {
            return;
        }

        // 缓存实体名称和主键ID到父页面
        cacheEmbedEntityInfo();

        // 诊断日志：记录内嵌表单Key和字段配置
        String embedFormKeyLog = (String) formShowParameter.getCustomParam("wf_embedFormKey");
        String configStrLog = (String) formShowParameter.getCustomParam(PARAM_FIELD_CONFIGS);
        // Logs the raw configuration string so the exact entries this level received can be
        // traced.
        logger.info(String.format("BT-02349730 EmbedPlugin afterBindData enter: embedFormKey=%s, hasFieldConfig=%s, configStr=%s",
                embedFormKeyLog, WfUtils.isNotEmpty(configStrLog), configStrLog));
        hideAllButtonsIfNeeded();

        // 首先应用该内嵌表单中链接的字段的限制
        String configStr = (String) formShowParameter.getCustomParam(PARAM_FIELD_CONFIGS);
        // A null or empty configuration skips straight to the metadata lock.
        if (WfUtils.isNotEmpty(configStr)) {
            applyFieldConfigs(configStr);
        }

        // 在字段配置之后统一处理无流程修改字段
        applyMetadataLock();

        // 隐藏内嵌表单的 pagepanel
        getView().setVisible(Boolean.FALSE, new String[]{"pagepanel"});
    }

    /**
     * 缓存当前画面的实体名称和主键ID到父页面（有祖父页面时写入祖父页面）
     */
    private void cacheEmbedEntityInfo() {
        // The whole body is guarded, and any failure is only logged at debug level, so caching can
        // never stop afterBindData.
        try {
            IFormView view = getView();
            if (view == null || view.getModel() == null) {
                return;
            }

            // 获取实体名称
            String entityNumber = null;
            // A failure to read the entity name is tolerated; the primary key can still be cached
            // below.
            try {
                entityNumber = view.getModel().getDataEntityType().getName();
            } catch (Exception ex) {
                logger.debug("cacheEmbedEntityInfo: getDataEntityType failed");
            }

            // 获取主键ID
            Object pkId = view.getModel().getDataEntity().getPkValue();

            // 获取内嵌表单Key
            String embedFormKey = (String) view.getFormShowParameter().getCustomParam("wf_embedFormKey");
            // Both cache keys are suffixed with the embed key, which the parent's
            // beforeShowEmbedForm sets, so a form shown without it caches nothing.
            if (WfUtils.isEmpty(embedFormKey)) {
                return;
            }

            IFormView parentView = view.getParentView();
            if (parentView == null) {
                return;
            }

            // The grandparent's cache is used when there is one, otherwise the parent's. For
            // example, with approval page → host bill → this embedded form, the values land in the
            // approval page's cache.
            IFormView approvalView = parentView.getParentView();
            IPageCache targetCache = approvalView != null ? approvalView.getPageCache() : parentView.getPageCache();
            if (targetCache == null) {
                return;
            }

            // 写入缓存 - 使用嵌入表单Key来区分不同画面的信息
            if (WfUtils.isNotEmpty(entityNumber)) {
                // Example: embed key "embed1" and entity "bill_a" give the entry
                // embedEntityNumber_embed1 = bill_a.
                targetCache.put("embedEntityNumber_" + embedFormKey, entityNumber);
            }
            if (pkId != null) {
                // The primary key is stored as its toString() text; a null key writes nothing.
                targetCache.put("embedPkId_" + embedFormKey, pkId.toString());
            }

        } catch (Exception ex) {
            logger.debug("cacheEmbedEntityInfo error: " + ex.getMessage());
        }
    }

    /**
     * 通过元数据控制无流程修改字段的可编辑性：
     * 字段未设为"流程中可修改"时，标记该字段为锁定状态
     */
    private void applyMetadataLock() {
        // Guarded like cacheEmbedEntityInfo, so a failure here leaves every field already
        // configured and only logs at debug level.
        try {
            IFormView view = getView();
            if (view == null || view.getModel() == null) {
                return;
            }

            String entityNumber = null;
            try {
                entityNumber = view.getModel().getDataEntityType().getName();
            } catch (Exception ex) {
                // Unlike cacheEmbedEntityInfo, a failure to read the entity name ends the whole
                // lock pass.
                return;
            }

            if (WfUtils.isEmpty(entityNumber)) {
                return;
            }

            // 获取实体类型（检查 IFieldHandle 扩展）
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
            // The type is looked up again from EntityMetadataCache by name, because the
            // IFieldHandle check needs the MainEntityType properties.
            if (entityType == null) {
                return;
            }

            DataEntityPropertyCollection props = entityType.getProperties();
            if (props == null) {
                return;
            }

            // Only the properties held directly by the main entity type are visited; the loop does
            // not go into their children.
            for (int i = 0; i < props.size(); i++) {
                IDataEntityProperty prop = props.get(i);
                if (!(prop instanceof IFieldHandle)) {
                    continue;
                }
                IFieldHandle fieldHandle = (IFieldHandle) prop;

                // 检查"流程中可修改"属性
                if (!fieldHandle.isWorkflowModifiable()) {
                    // 该字段未设为"流程中可修改"，需要锁定
                    String fieldKey = prop.getName();
                    // Fields whose control is missing or is not a FieldEdit are skipped, so
                    // buttons and containers with the same key are never locked.
                    Control ctrl = view.getControl(fieldKey);
                    if (ctrl instanceof FieldEdit) {
                        Map<String, Object> lockProp = new HashMap<>(1);
                        // "l":-1 表示锁定
                        lockProp.put("l", -1);
                        // Sends the lock to the client as control metadata; this is the same "l" =
                        // -1 that applyFieldState uses for read-only entry columns.
                        view.updateControlMetadata(fieldKey, lockProp);
                    }
                }
            }
        } catch (Exception ex) {
            logger.debug("applyMetadataLock error: " + ex.getMessage());
        }
    }

    /**
     * 沿父页面链查找 PageCache 中的 _hideAllEmbedButtons 标志，
     * 为 true 时对内嵌页面执行 hideFormControls
     */
    private void hideAllButtonsIfNeeded() {
        // Guarded: any error is logged at debug level and leaves the buttons as they are.
        try {
            IFormView view = getView();
            if (view == null) {
                return;
            }

            // 沿父链逐层查找 _hideAllEmbedButtons 标志
            boolean hideAll = false;
            int depth = 0;
            // The search starts at the parent, not at this view, and climbs to the root. It stops
            // at the first ancestor whose flag is exactly "true". For example, if the flag is on
            // the grandparent, depth 2 is logged.
            IFormView current = view.getParentView();
            while (current != null) {
                depth++;
                IPageCache cache = current.getPageCache();
                String flag = cache != null ? cache.get("_hideAllEmbedButtons") : null;
                logger.info(String.format("BT-02349730 hideAllButtonsIfNeeded: depth=%d, parentView=%s, _hideAllEmbedButtons=%s",
                        depth, current.getClass().getSimpleName(), flag));
                // The constant comes first in the comparison, so a missing cache or flag (null)
                // counts as not set; the match is case-sensitive.
                if ("true".equals(flag)) {
                    hideAll = true;
                    break;
                }
                current = current.getParentView();
            }
            logger.info(String.format("BT-02349730 hideAllButtonsIfNeeded: 最终 hideAll=%s（遍历了 %d 层父页面）", hideAll, depth));
            if (!hideAll) {
                return;
            }

            // Only views that are FormView instances are hidden; any other IFormView is left alone
            // even when the flag is found.
            if (view instanceof FormView) {
                ApprovalPluginUtil.hideFormControls((FormView) view);
                logger.info("BT-02349730 hideAllButtonsIfNeeded: 已对内嵌页面执行 hideFormControls");
            }
        } catch (Exception ex) {
            logger.debug("hideAllButtonsIfNeeded error: " + ex.getMessage());
        }
    }

    /**
     * Entries are separated by ";" and each has the form fieldKey|fullKey|hide|modify|required.
     * Entries with fewer than five parts are ignored in both the lock query and the merge.
     */
    private void applyFieldConfigs(String configStr) {
        String[] entries = configStr.split(";");
        IFormView view = this.getView();
        logger.debug("applyFieldConfigs: configStr=" + configStr);

        // 获取内嵌表单的实体名称，用于后续字段修改配置检测
        String embedEntityNumber = null;
        // If the entity name cannot be read, embedEntityNumber stays null, the lock query is
        // skipped and lockedFields stays empty, so no setting is overridden.
        try {
            embedEntityNumber = view.getModel().getDataEntityType().getName();
        } catch (Exception ex) {
            logger.debug("applyFieldConfigs: getDataEntityType failed");
        }

        // 查询字段修改配置：需要锁定的字段
        Set<String> lockedFields = Collections.emptySet();

        // 解析 configStr 中的 layoutFieldKey 映射到实体级 fieldKey（用于锁定检测）
        // configStr 格式：fieldKey|fullKey|hide|modify|required
        // fieldKey 可能是 layoutFieldKey（如 entryentity.field1），但锁定检测使用实体级 key
        Map<String, String> layoutToEntityKeyMap = new HashMap<>(entries.length);
        // This first loop only gathers keys for the lock query; settings are applied in the merge
        // and apply loops below.
        if (WfUtils.isNotEmpty(embedEntityNumber)) {
            List<String> allFieldKeys = new ArrayList<>(entries.length);
            for (String entry : entries) {
                String[] parts = entry.split("\\|");
                if (parts.length >= 5) {
                    String fk = parts[0];
                    // 明细字段：layoutFieldKey 格式 "entryKey.fieldName"
                    // 通过 FieldEdit 的 entryControlKey 获取实体级 key
                    if (fk.contains(".")) {
                        // Example: "entryentity.field1" gives lastSeg "field1". If field1 is a
                        // FieldEdit whose entryControlKey is "subentity", "subentity.field1" is
                        // queried, and the mapping entryentity.field1 → subentity.field1 is kept
                        // for the lock check.
                        String lastSeg = fk.substring(fk.lastIndexOf('.') + 1);
                        Control ctrl = view.getControl(lastSeg);
                        if (ctrl instanceof FieldEdit) {
                            String entityEntryKey = ((FieldEdit) ctrl).getEntryControlKey();
                            if (WfUtils.isNotEmpty(entityEntryKey)) {
                                String entityKey = entityEntryKey + "." + lastSeg;
                                layoutToEntityKeyMap.put(fk, entityKey);
                                allFieldKeys.add(entityKey);
                                continue;
                            }
                        }
                    }
                    // Keys without a dot, or whose last segment does not resolve to an entry
                    // FieldEdit, are queried exactly as written.
                    allFieldKeys.add(fk);
                }
            }
            if (!allFieldKeys.isEmpty()) {
                // Returns the entity-level keys that must not be changed in the workflow; these
                // are matched later through layoutToEntityKeyMap.
                lockedFields = WfFieldMetadataHelper.getWfModifyLockedFields(embedEntityNumber, allFieldKeys);
            }
        }

        logger.info("applyFieldConfigs: embedEntityNumber=" + embedEntityNumber
                + ", lockedFields=" + lockedFields
                + ", configStr=" + configStr);

        // 第一轮：按 fieldKey 合并所有条目
        // 同一 fieldKey 存在多条记录时，隐藏、修改、必填均按"任一为真即为真"合并
        // Map<fieldKey, [hide, modify, required]>
        Map<String, boolean[]> mergedConfigs = new LinkedHashMap<>();
        // Both maps are LinkedHashMaps, so fields are applied in the order their first entry
        // appears in the configuration.
        Map<String, String> mergedFullKeys = new LinkedHashMap<>();

        for (String entry : entries) {
            String[] parts = entry.split("\\|");
            if (parts.length < 5) {
                continue;
            }
            String fk = parts[0];
            String fullKey = parts[1];
            // Boolean.parseBoolean treats anything other than a case-insensitive "true" as false,
            // so a malformed flag counts as off.
            boolean cfgHide = Boolean.parseBoolean(parts[2]);
            boolean isModify = Boolean.parseBoolean(parts[3]);
            boolean isMustInput = Boolean.parseBoolean(parts[4]);

            // Example: "f1|a.f1|false|true|false" followed by "f1|b.f1|true|false|true" merges to
            // hide=true, modify=true, required=true.
            boolean[] existing = mergedConfigs.get(fk);
            if (existing != null) {
                existing[0] = existing[0] || cfgHide;    // 隐藏: 任一隐藏即隐藏
                existing[1] = existing[1] || isModify;   // 修改: 任一可修改即可修改
                existing[2] = existing[2] || isMustInput; // 必填: 任一必填即必填
            } else {
                mergedConfigs.put(fk, new boolean[]{cfgHide, isModify, isMustInput});
                // Only the first entry's fullKey is kept for a repeated fieldKey; in the example
                // above it stays "a.f1".
                mergedFullKeys.put(fk, fullKey);
            }
        }

        // 第二轮：应用合并后的配置
        for (Map.Entry<String, boolean[]> mergedEntry : mergedConfigs.entrySet()) {
            String fieldKey = mergedEntry.getKey();
            boolean[] flags = mergedEntry.getValue();
            String fullKey = mergedFullKeys.get(fieldKey);
            boolean cfgHide = flags[0];
            boolean isModify = flags[1];
            boolean isMustInput = flags[2];

            // 锁定检测：锁定字段禁止修改和必填回写
            // lockedFields 使用实体级 key，需要映射回来检查
            String entityKeyForLock = layoutToEntityKeyMap.getOrDefault(fieldKey, fieldKey);
            // A locked field loses both modify and required, but its hide flag is still applied.
            // Keys with no mapping are checked as they are written.
            if (!lockedFields.isEmpty() && lockedFields.contains(entityKeyForLock)) {
                isModify = false;
                isMustInput = false;
            }

            // Dotted keys are resolved against this view, in one of three ways: through a child
            // embedded form, as a field found by its last segment, or by forwarding.
            if (fieldKey.contains(".")) {
                // 可能是内嵌表单的字段
                String firstSegment = fieldKey.substring(0, fieldKey.indexOf('.'));

                // 尝试先获取第一个部分对应的控件
                Control firstCtrl = view.getControl(firstSegment);

                // Example: "embed2.field3", where embed2 is an EmbedForm control, is cached under
                // embedFieldCfg_embed2 as "field3|…". The child form applies it when it is shown.
                if (firstCtrl instanceof EmbedForm) {
                    // 这是一个内嵌表单，需要进一步处理
                    String remainingKey = fieldKey.substring(fieldKey.indexOf('.') + 1);

                    // 内嵌表单中的控件 - 使用缓存机制处理异步加载
                    cacheForNestedEmbed(firstSegment, remainingKey, fullKey, cfgHide, isModify, isMustInput);
                } else {
                    // 不是嵌套内嵌表单，尝试直接用最后一部分作为字段key
                    String lastSegment = fieldKey.substring(fieldKey.lastIndexOf('.') + 1);
                    // Only the last segment is looked up, so "entryentity.field1" is applied to
                    // the control "field1".
                    Control ctrl = view.getControl(lastSegment);
                    // If no control matches, the first segment is treated as an embed key anyway.
                    // The entry takes effect only if an embedded form with that key is later shown
                    // from this view.
                    if (ctrl != null) {
                        applyFieldState(view, lastSegment, fullKey, cfgHide, isModify, isMustInput);
                    } else {
                        // fallback：可能是更深层的嵌套，缓存起来
                        cacheForNestedEmbed(firstSegment, fieldKey.substring(fieldKey.indexOf('.') + 1),
                                fullKey, cfgHide, isModify, isMustInput);
                    }
                }
            } else {
                // 单层字段 - 直接处理
                applyFieldState(view, fieldKey, fullKey, cfgHide, isModify, isMustInput);
            }
        }
    }

    /**
     * Unlock an entry grid column field on the client side.
     * Uses clientViewProxy.invokeControlMethod to call setColProp on the client,
     * falling back to view.updateControlMetadata when the service is not available.
     * 
     * @param view       the current form view
     * @param entryKey   the entry control key (e.g. "entryentity")
     * @param fieldKey   the column field key to unlock
     */
    private void unlockEntryField(IFormView view, String entryKey, String fieldKey) {
        // Use clientViewProxy to invoke setColProp on client side
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        // With the client proxy, the entry control itself sets the column property "l" to 0 for
        // that field. Without it, the field's own metadata gets "l" = 0.
        if (clientViewProxy != null) {
            clientViewProxy.invokeControlMethod(entryKey, "setColProp", new Object[]{fieldKey, "l", 0});
        } else {
            // Fallback to server-side updateControlMetadata if service not available
            Map<String, Object> prop = new HashMap<String, Object>(1);
            prop.put("l", 0);
            view.updateControlMetadata(fieldKey, prop);
        }
    }

    /**
     * Cache field config for a nested embedded form that hasn't been shown yet.
     * Stored in page cache under embedFieldCfg_{embedFormKey} so that beforeShowEmbedForm
     * can pass it to the embedded form when it is shown.
     */
    private void cacheForNestedEmbed(String embedFormKey, String fieldKey,
                                      String fullKey, boolean cfgHide, boolean isModify, boolean isMustInput) {
        // Without a page cache the forwarded setting is dropped silently.
        IPageCache pageCache = this.getView().getPageCache();
        if (pageCache == null) return;

        String cacheKey = "embedFieldCfg_" + embedFormKey;
        String existing = pageCache.get(cacheKey);
        // Rebuilds the five-part entry that applyFieldConfigs parses, with the merged flags
        // written as "true"/"false", so the child reads it as its own configuration.
        String entry = fieldKey + "|" + fullKey + "|" + cfgHide + "|" + isModify + "|" + isMustInput;

        // Entries for the same embed key are appended with ";". Any duplicates are merged again by
        // the child's first pass.
        if (WfUtils.isNotEmpty(existing)) {
            existing = existing + ";" + entry;
        } else {
            existing = entry;
        }

        pageCache.put(cacheKey, existing);
    }

    /**
     * Fires just before an embedded form control in this view is shown. This happens after this
     * view's afterBindData has cached forwarded settings; a child shown before that would receive
     * none.
     */
    @Override
    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent event) {
        FormShowParameter formShowParameter = event.getShowParameter();
        if (formShowParameter == null) {
            return;
        }

        // The event source must be a Control, because its key is the embed key used for both the
        // cache lookup and the child's wf_embedFormKey.
        Object source = event.getSource();
        if (!(source instanceof Control)) {
            return;
        }
        // The same key is later stored in the child as wf_embedFormKey and used there as the
        // suffix for its cached entity information. Adding this plugin to the child makes the
        // child handle its own embedded forms in the same way.
        String embedFormKey = ((Control) source).getKey();

        // 检查缓存中是否有该内嵌表单的字段配置（来自嵌套内嵌表单的配置传递）
        IPageCache pageCache = this.getView().getPageCache();
        if (pageCache == null) {
            return;
        }
        String cacheKey = "embedFieldCfg_" + embedFormKey;
        String fieldConfigs = pageCache.get(cacheKey);

        // The cached entry is removed once it is handed over, so showing the same embedded form
        // again passes no settings unless they are cached anew.
        if (WfUtils.isNotEmpty(fieldConfigs)) {
            formShowParameter.setCustomParam(PARAM_FIELD_CONFIGS, fieldConfigs);
            // 清除已应用的缓存配置
            pageCache.remove(cacheKey);
        }

        // 将 serviceAppId 从当前画面的 FormShowParameter 复制到内嵌表单
        copyServiceAppId(formShowParameter);

        // 存储嵌入表单的key，用于后续识别
        formShowParameter.setCustomParam("wf_embedFormKey", embedFormKey);

        // 为嵌入表单添加本插件
        // 这样当嵌套的嵌入表单加载时，会触发beforeShowEmbedForm事件
        formShowParameter.addCustPlugin(EmbedFormFieldControlPlugin.class.getName());
    }

    /**
     * 将 serviceAppId 从当前画面的 FormShowParameter 复制到内嵌表单的 FormShowParameter
     *
     * @param childParam 内嵌表单的 FormShowParameter
     */
    private void copyServiceAppId(FormShowParameter childParam) {
        // The value goes to the child as a custom parameter named "serviceAppId", not through the
        // child's own setter.
        FormShowParameter currentParam = this.getView().getFormShowParameter();
        if (currentParam != null) {
            String serviceAppId = currentParam.getServiceAppId();
            // A null or empty service app id is not copied.
            if (serviceAppId != null && !serviceAppId.isEmpty()) {
                // 设置 serviceAppId 到子页面参数中
                childParam.setCustomParam("serviceAppId", serviceAppId);
            }
        }
    }

    /**
     * Apply hide/modify/required state to a single field.
     * 前置查找到 FieldEdit 后，获取 entryControlKey 来区分列字段和表头字段。
     */
    private void applyFieldState(IFormView view, String fieldKey, String fullKey,
                                  boolean cfgHide, boolean isModify, boolean isMustInput) {
        // fieldKey is a control key in the given view; fullKey is recorded as it is, apart from
        // the entry-key substitution, in the required-field map.
        logger.debug("applyFieldState: fieldKey=" + fieldKey + ", fullKey=" + fullKey
                + ", cfgHide=" + cfgHide + ", isModify=" + isModify + ", isMustInput=" + isMustInput);

        // 先获取控件，确定控件类型和位置
        Control fieldControl = view.getControl(fieldKey);

        // FieldEdit controls are handled by where they sit (entry column or header field); all
        // other controls, including a missing one, go to the final else.
        if (fieldControl instanceof FieldEdit) {
            FieldEdit fieldEdit = (FieldEdit) fieldControl;

            // 通过 FieldEdit.getEntryControlKey() 获取分录控件key
            // 分录列字段：entryControlKey = 分录控件key（如 "subentity"）
            // 表头字段：entryControlKey = null
            String entryKey = fieldEdit.getEntryControlKey();

            // A non-null entryControlKey means the field is a column of an entry; null means a
            // header field.
            if (entryKey != null) {
                Control entryControl = view.getControl(entryKey);
                // If the entry control is missing, the method returns before any change, including
                // the required-field record.
                if (entryControl == null) {
                    logger.debug("EmbedFormFieldControlPlugin: entryControl null, entryKey=" + entryKey + ", fieldKey=" + fieldKey);
                    return;
                }

                // The four grid kinds share column handling: modify unlocks the column through
                // unlockEntryField and then enables the field.
                if ((entryControl instanceof EntryGrid)
                    || (entryControl instanceof SubEntryGrid)
                    || (entryControl instanceof TreeEntryGrid)
                    || (entryControl instanceof EmbedSubEntryGrid)) {
                    // 分录列字段：使用 setColProp 做列级修改控制
                    if (isModify) {
                        unlockEntryField(view, entryKey, fieldKey);
                        fieldEdit.setEnable(fieldKey, true, -1);
                    } else {
                        // 只读：通过 updateControlMetadata 设置（非必填字段才覆盖，避免和必填冲突）
                        if (!isMustInput) {
                            // Read-only only when the field is also not required; a required but
                            // non-modifiable column keeps its current lock state.
                            Map<String, Object> prop = new HashMap<String, Object>(1);
                            prop.put("l", -1);
                            view.updateControlMetadata(fieldKey, prop);
                        }
                    }

                    // Grid columns are hidden through the field's own setVisible with its key.
                    if (cfgHide) {
                        fieldEdit.setVisible(fieldKey, false);
                    }
                } else if (CardEntry.class.isInstance(entryControl)) {
                    // 卡片分录列字段
                    if (isModify) {
                        // 通过 client 代理 setColProp 解锁列，再设 field 可编辑
                        unlockEntryField(view, entryKey, fieldKey);
                        fieldEdit.setEnable(fieldKey, true, -1);
                    } else {
                        if (!isMustInput) {
                            Map<String, Object> prop = new HashMap<String, Object>(1);
                            prop.put("l", -1);
                            view.updateControlMetadata(fieldKey, prop);
                        }
                    }

                    // 卡片分录列字段隐藏通过 CardEntry 专用方法处理
                    if (cfgHide) {
                        ApprovalPluginUtil.setControlVisibleForCardEntry(view, entryKey, false, fieldKey);
                    }
                }

                // This is the only step that applies to an entry control that is neither a grid
                // nor a CardEntry.
                if (!cfgHide && isMustInput) {
                    fieldEdit.setMustInput(true);
                }
            } else {
                // 表头字段：直接在 view 级别操作
                if (isModify) {
                    // Header fields are only ever unlocked here; a false modify flag leaves their
                    // current state untouched.
                    Map<String, Object> prop = new HashMap<String, Object>(1);
                    prop.put("l", 0);
                    view.updateControlMetadata(fieldKey, prop);
                    view.setEnable(Boolean.TRUE, new String[]{fieldKey});
                }

                if (cfgHide) {
                    view.setVisible(Boolean.FALSE, new String[]{fieldKey});
                }
            }

            // 设置必填并回写必填字段信息
            if (!cfgHide && isMustInput) {
                // Hidden fields are never made required or recorded, because a user could not fill
                // them in.
                fieldEdit.setMustInput(true);

                // 回写必填字段信息到 PageCache
                // 字段名称优先从嵌入表单的 Form 元数据中获取
                String fieldNameLocal = null;
                // The name is found by resolving the form number to a metadata id, reading the
                // runtime form metadata, and taking the first item whose key matches. Any failure
                // only leaves the name unset.
                try {
                    FormShowParameter fsp = view.getFormShowParameter();
                    String formId = (fsp != null) ? fsp.getFormId() : null;
                    if (WfUtils.isNotEmpty(formId)) {
                        String metaId = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
                        if (WfUtils.isNotEmpty(metaId)) {
                            Object runtimeMetaObj = MetadataDao.readRuntimeMeta(metaId, MetaCategory.Form);
                            FormMetadata embedFormMeta = (FormMetadata) runtimeMetaObj;
                            if (embedFormMeta != null) {
                                List<ControlAp<?>> metaItems = embedFormMeta.getItems();
                                if (metaItems != null) {
                                    for (ControlAp<?> ap : metaItems) {
                                        if (ap != null && fieldKey.equals(ap.getKey()) && ap.getName() != null) {
                                            fieldNameLocal = ap.getName().getLocaleValue();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    logger.debug("getFieldNameFromLayout error: " + ex.getMessage());
                }
                // 兜底：若无法从布局元数据获取，尝试从数据实体属性获取
                if ((fieldNameLocal == null || fieldNameLocal.isEmpty())) {
                    // If no name is found, the property's display name is used, and then the field
                    // key itself, so the map value is never empty.
                    IDataEntityProperty fieldEditProperty = fieldEdit.getProperty();
                    if (fieldEditProperty != null) {
                        fieldNameLocal = fieldEditProperty.getDisplayName().getLocaleValue();
                    }
                }
                if (fieldNameLocal == null || fieldNameLocal.isEmpty()) {
                    fieldNameLocal = fieldKey;
                }
                // 写入 PageCache：优先写入祖父页面（approvalView），否则写入父页面
                IFormView parentView = view.getParentView();
                // The same ancestor rule as cacheEmbedEntityInfo: grandparent if present,
                // otherwise parent. Without either, nothing is recorded.
                IFormView approvalView = (parentView != null) ? parentView.getParentView() : null;
                logger.info("EmbedFormFieldControlPlugin mustInput: fullKey=" + fullKey
                        + ", view=" + (view == null ? "null" : view.getClass().getName())
                        + ", parentView=" + (parentView == null ? "null" : parentView.getClass().getName())
                        + ", approvalView=" + (approvalView == null ? "null" : approvalView.getClass().getName()));
                IPageCache targetCache = null;
                if (approvalView != null) {
                    targetCache = approvalView.getPageCache();
                } else if (parentView != null) {
                    targetCache = parentView.getPageCache();
                }
                if (targetCache != null) {
                    // Read, modify, write: entries from other fields and other levels are kept,
                    // and a repeated fullKey has its name overwritten.
                    String existingJson = targetCache.get("mustInputFieldInfoMap");
                    Map<String, String> mustInputMap;
                    if (WfUtils.isNotEmpty(existingJson)) {
                        mustInputMap = SerializationUtils.fromJsonString(existingJson, HashMap.class);
                    } else {
                        mustInputMap = new HashMap<String, String>();
                    }
                    // 将 fullKey 中的布局 entryKey 替换为实体分录标识
                    String resolvedFullKey = fullKey;
                    // Example: fullKey "bill.entryentity.field1", entryControlKey "entryentity",
                    // and parent property "subentity" give "bill.subentity.field1".
                    String entryControlKey = fieldEdit.getEntryControlKey();
                    if (entryControlKey != null) {
                        try {
                            IDataEntityProperty fieldProp = fieldEdit.getProperty();
                            if (fieldProp != null && fieldProp.getParent() != null) {
                                String entityEntryKey = fieldProp.getParent().getName();
                                // The key is replaced only when it has a dot on both sides, so a
                                // fullKey that begins with the entry key is left unchanged. Equal
                                // names need no replacement.
                                if (WfUtils.isNotEmpty(entityEntryKey)
                                        && !entityEntryKey.equals(entryControlKey)
                                        && fullKey.contains("." + entryControlKey + ".")) {
                                    resolvedFullKey = fullKey.replace(
                                            "." + entryControlKey + ".",
                                            "." + entityEntryKey + ".");
                                    logger.info("EmbedFormFieldControlPlugin mustInput: resolved fullKey from "
                                            + fullKey + " to " + resolvedFullKey
                                            + " (layoutKey=" + entryControlKey + ", entityKey=" + entityEntryKey + ")");
                                }
                            }
                        } catch (Exception ex) {
                            logger.debug("EmbedFormFieldControlPlugin: resolve entryKey error: " + ex.getMessage());
                        }
                    }
                    // The map is stored as a JSON string because the page cache holds text values.
                    mustInputMap.put(resolvedFullKey, fieldNameLocal);
                    targetCache.put("mustInputFieldInfoMap", SerializationUtils.toJsonString(mustInputMap));
                }
            }
        } else {
            // 普通控件（非 FieldEdit）
            if (isModify) {
                // Non-field controls are unlocked the same way as header fields.
                Map<String, Object> prop = new HashMap<String, Object>(1);
                prop.put("l", 0);
                view.updateControlMetadata(fieldKey, prop);
                view.setEnable(Boolean.TRUE, new String[]{fieldKey});
            }

            // When the control is missing, the "vi" = false metadata is also sent alongside
            // setVisible.
            if (cfgHide) {
                if ((fieldControl instanceof Button) 
                    || (fieldControl instanceof Vector)) {
                    // 按钮/分组：直接设置可见性
                    view.setVisible(Boolean.FALSE, new String[]{fieldKey});
                } else if (fieldControl != null) {
                    view.setVisible(Boolean.FALSE, new String[]{fieldKey});
                } else {
                    // 控件不存在，额外使用 updateControlMetadata 作为 fallback
                    view.setVisible(Boolean.FALSE, new String[]{fieldKey});
                    Map<String, Object> hideProps = new HashMap<String, Object>(1);
                    hideProps.put("vi", Boolean.FALSE);
                    view.updateControlMetadata(fieldKey, hideProps);
                }
            } else {
                // 不隐藏时，按钮和分组控件显式设为可见
                if ((fieldControl instanceof Button) 
                    || (fieldControl instanceof Vector)) {
                    // When not hidden, buttons and Vector controls are made visible explicitly;
                    // other controls keep their current visibility.
                    view.setVisible(Boolean.TRUE, new String[]{fieldKey});
                }
            }
        }
    }

}
