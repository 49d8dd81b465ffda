/*
 * Configures, in a dialog, which controls of a workflow node's bill page are hidden, editable,
 * required or shown, and returns the choices to the parent view. afterCreateNewData sorts the
 * layout's controls into four ordered maps and builds FieldTreeNode trees for embedded forms. It
 * then renders each grid as flat rows followed by tree rows. Tree state, flat entries and locked
 * field keys are written to the page cache so later events (expand or collapse clicks, switch
 * changes, submit) can rebuild the nodes and map grid rows back to them. Submit folds every grid,
 * collapsed subtrees included, into comma-joined lists keyed field, btn, img and con.
 */
package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.report.CellStyle;
import kd.bos.exception.KDBizException;
import kd.bos.ext.metadata.form.control.CustomControlAp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.utils.MobileFormUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.cardentry.CardEntryAp;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.container.AdvConAp;
import kd.bos.metadata.form.container.AdvConBarItemAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.metadata.form.control.embedform.EmbedFormShowParam;
import kd.bos.metadata.form.mcontrol.MBarItemAp;
import kd.bos.workflow.design.property.alias.AliasConverterFactory;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WfFieldMetadataHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

public class BillPageAttributeConfigPlugin extends AbstractFormPlugin implements ClickListener, CellClickListener {
    /**
     * Visibility column of the li grid, the inverse of hide: a node with hidden true is written
     * here as false, and propertyChanged negates it again when copying it back to the node.
     */
    private static final String LIVISIBLE = "livisible";
    private static final String BTNHIDE = "btnhide";
    private static final String WF_LOCK_SUFFIX = "";
    /**
     * Grid column that holds locked or unlock for each field row; locked is written wherever the
     * row's field number or full key is in wfModifyLockedFields.
     */
    private static final String MODIFY_COL_LOCK = "modifycollock";

    private static final String LOCK_VALUE = "locked";
    private static final String UNLOCK_VALUE = "unlock";
    /**
     * Column that receives the localized lock tip text; only locked rows get a value.
     */
    private static final String BIZ_FIELD_LOCK_TIPS = "bizfieldlocktips";
    private Log logger = LogFactory.getLog(this.getClass());
    private static final String LINAME = "liname";
    private static final String LINUMBER = "linumber";
    private static final String BTNNAME = "btnname";
    private static final String BTNNUMBER = "btnnumber";
    private static final String CONNAME = "conname";
    private static final String CONNUMBER = "connumber";
    private static final String CONHIDE = "conhide";

    /**
     * Suffix of page-cache keys built as fieldKey + suffix; the value false marks a field whose
     * mustinput switch is forced off and disabled. getBillInfoMap and createLeafNode write it for
     * CustomControlAp and AttachmentPanelAp controls, keyed by the bare control key.
     */
    private static final String CACHEKEY_MUSTINPUT_DISABLE = "_cachekey_mustinput_disable";
    private static final String FORM_KEY_TEXT = "formKeyText";
    private static final String FIELDNAME = "fieldname";
    private static final String MODIFY = "modify";
    private static final String DISPLAY = "display";
    private static final String HIDE = "hide";
    private static final String MUSTINPUT = "mustinput";
    private static final String FIELDNUMBER = "fieldnumber";
    private static final String MOBILE = "mobile";
    /**
     * Keys of the four maps returned by getBillInfoMap; each value is a LinkedHashMap from field
     * number to display name, kept in layout order.
     */
    private static final String MAPKEY_FIELD = "mapKey_field";
    private static final String MAPKEY_BTN = "mapKey_btn";
    private static final String MAPKEY_LI = "mapKey_li";
    private static final String MAPKEY_CON = "mapKey_con";
    /**
     * Field-grid tree in pre-order (each container followed by its descendants, as produced by
     * flattenTree). It is empty when the page has no visible embedded form, and then the field
     * grid holds flat rows only.
     */
    private List<FieldTreeNode> fieldTreeNodes;
    /**
     * Separate trees for the btn, li and con grids, built in collectEmbedFormItemsForOtherTabs;
     * unlike the field tree, their parent and child links are written to the page cache by
     * saveTreeToCacheForTab.
     */
    private List<FieldTreeNode> fieldTreeNodesForBtn;
    private List<FieldTreeNode> fieldTreeNodesForLi;
    private List<FieldTreeNode> fieldTreeNodesForCon;
    /**
     * Maps a settingentity row index to the tree node shown on that row; flat rows have no entry.
     * It is rebuilt on every refreshRowVisibility, and an empty map makes ensureTreeLoaded reload
     * the tree from metadata and the page cache.
     */
    private Map<Integer, FieldTreeNode> rowNodeMap = new HashMap<>(8);
    /**
     * The same row-to-node mapping for the btn, li and con grids, chosen by getRowNodeMapForEntity
     * and refilled by ensureTreeLoadedForTab.
     */
    private Map<Integer, FieldTreeNode> rowNodeMapForBtn = new HashMap<>(8);
    private Map<Integer, FieldTreeNode> rowNodeMapForLi = new HashMap<>(8);
    private Map<Integer, FieldTreeNode> rowNodeMapForCon = new HashMap<>(8);
    /**
     * Flat entries of the field grid, kept so refreshRowVisibility can re-render the flat rows
     * that always come before the tree rows; restored from CACHE_KEY_FLAT_FIELDS.
     */
    private Map<String, String> flatFieldInfoMap;
    /**
     * Flat entries of the btn, li and con grids, also stored under flatInfo_ plus the grid key and
     * reloaded on demand by getFlatInfoForTab.
     */
    private Map<String, String> flatBtnInfoMap;
    private Map<String, String> flatLiInfoMap;
    private Map<String, String> flatConInfoMap;
    /**
     * Saved selection for the field grid, kept so each re-render applies the same defaults. It
     * holds either the category map or the legacy per-field map, and cachedOptimize tells which.
     */
    private Map<String, Object> cachedBillInfoSelectedMap;
    /**
     * True when the saved value uses the category format (hide, modify, display and mustinput
     * lists); false for the legacy list of per-field objects.
     */
    private boolean cachedOptimize = true;
    /**
     * Full keys whose modify and mustinput switches must stay off. Top-level keys come from
     * WfFieldMetadataHelper; embedded ones carry the embed key path, e.g. emb1.qty or
     * emb1.entry1.qty. The set is stored comma-joined under _wfModifyLockedFields.
     */
    private Set<String> wfModifyLockedFields;
    /**
     * Set while refreshRowVisibility rewrites rows, so propertyChanged does not copy the rewritten
     * grid values back onto tree nodes.
     */
    private boolean batchInitializing = false;
    /**
     * Separator inside getEntryIdName results, which join an entry control's key and name, e.g.
     * entry1_and_Lines; callers split on it to get the key and the name.
     */
    private String splitChar = "_and_";
    private static final String FORMKEYTYPE_PC = "formKey";
    private static final String ITEMSTYPE_PC = "formKey.Editor.items";
    private static final String FORMKEYTYPE_MOBILE = "mobilFormKey";
    private static final String ITEMSTYPE_MOBILE = "mobilFormKey.Editor.items";
    private static final String OPENPAGETYPE = "openPageType";
    private static final String TABPAGE_FIELD = "tabpage_field";
    private static final String SETTINGENTITY = "settingentity";
    private static final String TABPAGE_BTN = "tabpage_btn";
    private static final String SETTINGENTITY_BTN = "settingentity_btn";
    /**
     * Key of the tips label that setBillBaseInfo shows only when the dialog opens for the mobile
     * page.
     */
    private String LABEL_MOB_TIPS = "label_mob_tips";
    private static final String TABPAGE_LI = "tabpage_li";
    private static final String SETTINGENTITY_LI = "settingentity_li";
    private static final String TABPAGE_CON = "tabpage_con";
    private static final String SETTINGENTITY_CON = "settingentity_con";
    private static final String TRUEFORMKEY = "trueFormKey";
    private static final String ENTITYNUMBER = "entityNumber";
    /**
     * Control keys that never get a row. getBillInfoMap checks them against the computed field
     * number, and the tree builders check them against child keys. getBlackControlCodes also
     * exposes them.
     */
    private static final String[] BLACKCONTROLCODES = {"imageap", "imageap1", "imageap2", "imageap3"};
    /**
     * Nesting bound: embedded forms and entries become containers only while the current level is
     * below 2. Containers therefore sit at levels 0 and 1, and the deepest leaves at level 2.
     */
    private static final int MAX_NESTED_LEVEL = 2;
    /**
     * Cache key for the per-node state of the field tree, keyed by full key; the tree shape itself
     * is rebuilt from metadata, so only state is stored.
     */
    private static final String CACHE_KEY_FIELD_TREE = "_fieldTreeNodes_json";
    /**
     * Cache keys for the flat field entries and the saved selection, which ensureTreeLoaded
     * restores so refreshRowVisibility can re-render flat rows in a later event.
     */
    private static final String CACHE_KEY_FLAT_FIELDS = "_flatFieldInfoMap_json";
    private static final String CACHE_KEY_SELECTED_MAP = "_cachedBillInfoSelectedMap_json";
    /**
     * Holds cachedOptimize as text; ensureTreeLoaded treats a missing value as true.
     */
    private static final String CACHE_KEY_OPTIMIZE = "_cachedOptimize";



    /**
     * Registers this plugin for the submit and cancel buttons and for cell clicks on the four
     * grids. Only the btn, li and con grids are null-checked, so the layout must contain
     * btn_submit, btn_cancel and settingentity.
     */
    public void initialize() {
        Button btnsubmit = (Button)this.getView().getControl("btn_submit");
        btnsubmit.addClickListener(this);
        Button btncancel = (Button)this.getView().getControl("btn_cancel");
        btncancel.addClickListener(this);
        EntryGrid fieldEntry = (EntryGrid)this.getControl("settingentity");
        fieldEntry.addCellClickListener(this);
        EntryGrid btnEntry = (EntryGrid)this.getControl("settingentity_btn");
        if (btnEntry != null) {
            btnEntry.addCellClickListener(this);
        }
        EntryGrid liEntry = (EntryGrid)this.getControl("settingentity_li");
        if (liEntry != null) {
            liEntry.addCellClickListener(this);
        }

        EntryGrid conEntry = (EntryGrid)this.getControl("settingentity_con");
        if (conEntry != null) {
            conEntry.addCellClickListener(this);
        }

    }

    /**
     * Only clicks in a name column act. toggleNode and toggleNodeForTab ignore rows with no node
     * and rows holding a leaf, so clicking a flat row or a leaf changes nothing.
     */
    public void cellClick(CellClickEvent evt) {
        String fieldKey = evt.getFieldKey();
        if ("fieldname".equals(fieldKey) || "btnname".equals(fieldKey) || "liname".equals(fieldKey) || "conname".equals(fieldKey)) {
            Object source = evt.getSource();
            if (source instanceof EntryGrid) {
                EntryGrid grid = (EntryGrid)source;
                String gridKey = grid.getKey();
                if ("settingentity".equals(gridKey)) {
                    this.toggleNode(evt.getRow());
                } else if ("settingentity_btn".equals(gridKey) || "settingentity_li".equals(gridKey) || "settingentity_con".equals(gridKey)) {
                    this.toggleNodeForTab(evt.getRow(), gridKey);
                }
            }
        }
    }

    /**
     * Required by CellClickListener; double clicks have no effect.
     */
    public void cellDoubleClick(CellClickEvent evt) {
    }

    /**
     * Runs once when the dialog's data is created. It reads the page type, validates and caches
     * the form key and entity number through setBillBaseInfo, then builds and renders all grids. A
     * null return from setBillBaseInfo means no form key was chosen and the dialog is already
     * closing, so grid setup is skipped. A KDBizException, such as the one
     * dealExpectionForMetadataEmpty throws for missing layout metadata, becomes an error
     * notification; other exceptions show no notification.
     */
    public void afterCreateNewData(EventObject evt) {
        try {
            FormShowParameter params = this.getView().getFormShowParameter();
            Object openPageType = this.getPageTypeByParameter(params);
            Map<String, Object> returnData = this.setBillBaseInfo(params, openPageType);
            if (null != returnData) {
                this.setBillEntryInfos(returnData.get("trueFormKey").toString(), returnData.get("entityNumber").toString(), openPageType);
            }

            this.hideEditableColumn(params);
        } catch (Exception e) {
            if (e instanceof KDBizException) {
                this.getView().showErrorNotification(((KDBizException)e).getMessage());
            }
        }

    }

    /**
     * Hides the modify and mustinput columns of the field grid when the dialog opens for the
     * mobile page and the node's mobilFormKey ends with $. A missing context or missing
     * nodeProperties leaves both columns as they are.
     */
    private void hideEditableColumn(FormShowParameter params) {
        JSONObject customParam = (JSONObject)params.getCustomParam("context");
        if (customParam != null) {
            JSONObject nodeProperties = customParam.getJSONObject("nodeProperties");
            if (nodeProperties != null) {
                if ("mobile".equals(customParam.getString("openPageType"))) {
                    String mobileFormKey = nodeProperties.getString("mobilFormKey");
                    if (mobileFormKey != null && mobileFormKey.endsWith("$")) {
                        EntryGrid entry = (EntryGrid)this.getControl("settingentity");
                        entry.setColumnProperty("modify", "vi", Boolean.FALSE);
                        entry.setColumnProperty("mustinput", "vi", Boolean.FALSE);
                    }
                }
            }
        }
    }

    /**
     * Sets the dialog caption before it opens: the mobile caption when openPageType is mobile, and
     * the regular caption otherwise, including when the type is absent.
     */
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter parameter = (FormShowParameter)e.getSource();
        Object openPageType = this.getPageTypeByParameter(parameter);
        if ("mobile".equals(openPageType)) {
            parameter.setCaption(ResManager.loadKDString("移动单据界面属性设置", "BillPageAttributeConfigPlugin_2", "bos-wf-formplugin", new Object[0]));
        } else {
            parameter.setCaption(ResManager.loadKDString("单据界面属性设置", "BillPageAttributeConfigPlugin_1", "bos-wf-formplugin", new Object[0]));
        }

    }

    /**
     * Precondition: the context custom parameter must be present, since its map is read without a
     * null check.
     */
    private Object getPageTypeByParameter(FormShowParameter parameter) {
        Map<String, Object> extendData = (Map)parameter.getCustomParam("context");
        Object openPageType = extendData.get("openPageType");
        return openPageType;
    }

    /**
     * Loads the four control maps, then settles the locked fields before any row is rendered,
     * because every renderer reads wfModifyLockedFields to disable modify and mustinput.
     * getBillInfoMap must run first: it builds fieldTreeNodes, which decides whether embedded
     * forms are scanned for locks. If the embedded lock lookup throws, the error is logged and the
     * dialog continues with the top-level locks only.
     */
    private void setBillEntryInfos(String formKey, String entityNumber, Object openPageType) {
        Map<String, Map<String, String>> billInfoMap = this.getBillInfoMap(formKey, entityNumber, openPageType);
        Map<String, String> fieldInfoMap = billInfoMap.get("mapKey_field");
        if (fieldInfoMap != null && !fieldInfoMap.isEmpty()) {
            this.wfModifyLockedFields = WfFieldMetadataHelper.getWfModifyLockedFields(entityNumber, fieldInfoMap.keySet());
        }

        // Guarantees a non-null set, so queryEmbedLockedFields can add to it and the renderers can
        // call contains.
        if (this.wfModifyLockedFields == null) {
            this.wfModifyLockedFields = new HashSet();
        }

        // Embedded forms are scanned only when the field grid has a tree, which requires at least
        // one visible embedded form.
        if (this.fieldTreeNodes != null && !this.fieldTreeNodes.isEmpty()) {
            try {
                this.queryEmbedLockedFields(formKey, entityNumber, openPageType);
            } catch (Exception ex) {
                this.logger.warn("queryEmbedLockedFields error: " + ex.getMessage());
            }
        }

        // Stores the locks comma-joined so propertyChanged and refreshRowVisibility can rebuild
        // the set when the field is null in a later event; an empty set writes nothing.
        if (!this.wfModifyLockedFields.isEmpty()) {
            this.getPageCache().put("_wfModifyLockedFields", String.join(",", this.wfModifyLockedFields));
        }

        this.setBillInfoSelected(billInfoMap);
    }

    /**
     * Collects locked keys inside each visible top-level embedded form. For each form it lists the
     * embedded layout's configurable fields (key) and entry fields (entryKey.fieldKey) and
     * recurses one level into nested embedded forms. On mobile it also adds every field of every
     * entry of the referenced entity. The helper's answer is prefixed with the embed key: a locked
     * qty in embed emb1 becomes emb1.qty, which matches the full keys built for tree nodes.
     */
    private void queryEmbedLockedFields(String formKey, String entityNumber, Object openPageType) {
        boolean isEntityMob = "mobile".equals(openPageType) && null != formKey && formKey.endsWith("_mob");
        FormMetadata formMetadata = ApprovalPluginUtil.getFormMetadata(formKey, entityNumber, isEntityMob);
        if (formMetadata != null) {
            List<ControlAp<?>> items = formMetadata.getItems();
            if (!WfUtils.isEmptyForCollection(items)) {
                Iterator itemIterator = items.iterator();

                // The nested loops draw controls until one is a visible EmbedFormAp; the method
                // returns when the controls run out.
                while(true) {
                    ControlAp controlAp;
                    do {
                        do {
                            if (!itemIterator.hasNext()) {
                                return;
                            }

                            controlAp = (ControlAp)itemIterator.next();
                        } while(!EmbedFormAp.class.isInstance(controlAp));
                    } while(this.isControlApHidden(controlAp));

                    String embedKey = controlAp.getKey();
                    EmbedFormShowParam showParam = ((EmbedFormAp)controlAp).getShowParam();
                    // Embedded forms without a referenced entity number are skipped, because locks
                    // are looked up per entity.
                    if (showParam != null && !WfUtils.isEmpty(showParam.getRefEntityNumber())) {
                        String embedEntityNumber = showParam.getRefEntityNumber();
                        FormMetadata embedMeta = this.loadEmbedFormMetadata((EmbedFormAp)controlAp);
                        if (embedMeta != null) {
                            List<String> embedFieldKeys = new ArrayList();
                            List<ControlAp<?>> embedItems = embedMeta.getItems();
                            if (!WfUtils.isEmptyForCollection(embedItems)) {
                                Iterator embedItemIterator = embedItems.iterator();

                                while(embedItemIterator.hasNext()) {
                                    ControlAp<?> child = (ControlAp)embedItemIterator.next();
                                    if (child != null && child.getKey() != null && !this.isControlApHidden(child)) {
                                        if (this.isConfigurableField(child)) {
                                            embedFieldKeys.add(child.getKey());
                                        } else if (!EntryFieldAp.class.isInstance(child) && !CardEntryFieldAp.class.isInstance(child)) {
                                            if (EmbedFormAp.class.isInstance(child)) {
                                                this.queryNestedEmbedLockedFields(child, embedKey);
                                            }
                                        } else {
                                            // Entry fields are keyed by their parent entry, e.g.
                                            // entryentity.qty; fields of a hidden or missing entry
                                            // are left out.
                                            ControlAp<?> entryAp = embedMeta.getItem(child.getParentId());
                                            if (entryAp != null && !this.isControlApHidden(entryAp)) {
                                                embedFieldKeys.add(entryAp.getKey() + "." + child.getKey());
                                            }
                                        }
                                    }
                                }

                                // On mobile, every field property of every entry type other than
                                // the main entity is added as entryName.fieldName, skipping keys
                                // already listed. Errors here are logged, and the keys found in
                                // the layout are still queried.
                                if ("mobile".equals(openPageType) && WfUtils.isNotEmpty(embedEntityNumber)) {
                                    try {
                                        MainEntityType embedEntityType = EntityMetadataCache.getDataEntityType(embedEntityNumber);
                                        if (embedEntityType != null) {
                                            Map<String, EntityType> allEntities = embedEntityType.getAllEntities();
                                            if (allEntities != null) {
                                                Iterator entityTypeIterator = allEntities.values().iterator();

                                                while(entityTypeIterator.hasNext()) {
                                                    Object entType = (EntityType)entityTypeIterator.next();
                                                    if (entType instanceof EntryType && !((EntityType)entType).getName().equals(embedEntityNumber)) {
                                                        String entryKey = ((EntityType)entType).getName();
                                                        DataEntityPropertyCollection props = ((EntityType)entType).getProperties();
                                                        if (props != null) {
                                                            for(int pi = 0; pi < props.size(); ++pi) {
                                                                IDataEntityProperty prop = props.get(pi);
                                                                if (prop instanceof IFieldHandle) {
                                                                    String fieldKey = prop.getName();
                                                                    String compositeKey = entryKey + "." + fieldKey;
                                                                    if (!embedFieldKeys.contains(compositeKey)) {
                                                                        embedFieldKeys.add(compositeKey);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        this.logger.warn("queryEmbedLockedFields mob entity scan error: " + ex.getMessage());
                                    }
                                }

                                // The helper is asked only when at least one key was found, so an
                                // embedded form without keys adds no locks.
                                if (!embedFieldKeys.isEmpty()) {
                                    Set<String> lockedFields = WfFieldMetadataHelper.getWfModifyLockedFields(embedEntityNumber, embedFieldKeys);
                                    if (lockedFields != null) {
                                        Iterator lockedFieldIterator = lockedFields.iterator();

                                        while(lockedFieldIterator.hasNext()) {
                                            String lockedField = (String)lockedFieldIterator.next();
                                            this.wfModifyLockedFields.add(embedKey + "." + lockedField);
                                        }
                                    }

                                    // On mobile, locked entry fields are also mapped onto the
                                    // entry names used in the embedded layout.
                                    if ("mobile".equals(openPageType) && lockedFields != null && !lockedFields.isEmpty()) {
                                        this.queryMobEmbedLockedFieldsMapping(embedKey, embedMeta, embedEntityNumber, lockedFields);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For each locked key of the form entryKey.fieldKey, finds the first layout control whose key
     * is fieldKey and takes its parent. When that parent's key differs from entryKey, it also adds
     * embedKey.layoutEntry.fieldKey. Example: locked entryentity.qty, whose layout parent is
     * mobentry in embed emb1, adds emb1.mobentry.qty. Keys without a dot are skipped, and any
     * error is logged and ends the mapping.
     */
    private void queryMobEmbedLockedFieldsMapping(String embedKey, FormMetadata embedMeta, String embedEntityNumber, Set<String> lockedFields) {
        try {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(embedEntityNumber);
            if (entityType == null) {
                return;
            }

            List<ControlAp<?>> embedItems = embedMeta.getItems();
            if (WfUtils.isEmptyForCollection(embedItems)) {
                return;
            }

            Iterator lockedFieldIterator = lockedFields.iterator();

            while(true) {
                while(true) {
                    String lockedField;
                    do {
                        if (!lockedFieldIterator.hasNext()) {
                            return;
                        }

                        lockedField = (String)lockedFieldIterator.next();
                    } while(!lockedField.contains("."));

                    String entityEntryKey = lockedField.split("\\.")[0];
                    // Everything after the first dot is the field key; 46 is the character code of
                    // '.'.
                    String fieldKey = lockedField.substring(lockedField.indexOf(46) + 1);
                    Iterator embedItemIterator = embedItems.iterator();

                    while(embedItemIterator.hasNext()) {
                        ControlAp<?> child = (ControlAp)embedItemIterator.next();
                        if (child != null && fieldKey.equals(child.getKey())) {
                            ControlAp<?> parentAp = embedMeta.getItem(child.getParentId());
                            if (parentAp != null) {
                                String layoutEntryKey = parentAp.getKey();
                                if (!layoutEntryKey.equals(entityEntryKey)) {
                                    this.wfModifyLockedFields.add(embedKey + "." + layoutEntryKey + "." + fieldKey);
                                }
                            }
                            // Only the first control with a matching key is considered.
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            this.logger.warn("queryMobEmbedLockedFieldsMapping error: " + ex.getMessage());
        }
    }

    /**
     * Repeats the top-level scan one level down. Keys are collected from the nested embedded form,
     * and its locks are stored as parentKey.nestedKey.field, e.g. emb1.inner.qty. There is no
     * further recursion, so deeper embedded forms add no locks.
     */
    private void queryNestedEmbedLockedFields(ControlAp<?> nestedEmbedAp, String parentFullKey) {
        if (!this.isControlApHidden(nestedEmbedAp)) {
            String nestedKey = nestedEmbedAp.getKey();
            EmbedFormShowParam showParam = ((EmbedFormAp)nestedEmbedAp).getShowParam();
            if (showParam != null && !WfUtils.isEmpty(showParam.getRefEntityNumber())) {
                String nestedEntityNumber = showParam.getRefEntityNumber();
                FormMetadata nestedMeta = this.loadEmbedFormMetadata((EmbedFormAp)nestedEmbedAp);
                if (nestedMeta != null) {
                    String nestedFullKey = parentFullKey + "." + nestedKey;
                    List<String> nestedFieldKeys = new ArrayList();
                    List<ControlAp<?>> nestedItems = nestedMeta.getItems();
                    if (!WfUtils.isEmptyForCollection(nestedItems)) {
                        for (ControlAp<?> child : nestedItems) {
                            if (child == null || child.getKey() == null || this.isControlApHidden(child)) {
                                continue;
                            }
                            if (this.isConfigurableField(child)) {
                                nestedFieldKeys.add(child.getKey());
                            } else if (EntryFieldAp.class.isInstance(child) || CardEntryFieldAp.class.isInstance(child)) {
                                ControlAp<?> entryAp = nestedMeta.getItem(child.getParentId());
                                if (entryAp != null && !this.isControlApHidden(entryAp)) {
                                    nestedFieldKeys.add(entryAp.getKey() + "." + child.getKey());
                                }
                            }
                        }

                        if (!nestedFieldKeys.isEmpty()) {
                            Set<String> lockedFields = WfFieldMetadataHelper.getWfModifyLockedFields(nestedEntityNumber, nestedFieldKeys);
                            if (lockedFields != null) {
                                for (String lockedField : lockedFields) {
                                    this.wfModifyLockedFields.add(nestedFullKey + "." + lockedField);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the dialog's value parameter into per-grid selection maps. A List is the legacy
     * format: each element is keyed by its fieldnumber, the same map serves the field, btn and li
     * grids, optimize is false, and the con grid gets no selection. A Map is the format built by
     * submitDataOptimize and is split by its field, btn, img and con keys. Any other value leaves
     * every selection null, so each grid shows its defaults.
     */
    private void setBillInfoSelected(Map<String, Map<String, String>> billInfoMap) {
        Map<String, String> fieldInfoMap = billInfoMap.get("mapKey_field");
        Map<String, String> btnInfoMap = billInfoMap.get("mapKey_btn");
        Map<String, String> liInfoMap = billInfoMap.get("mapKey_li");
        Map<String, String> conInfoMap = billInfoMap.get("mapKey_con");
        Object value = this.getView().getFormShowParameter().getCustomParams().get("value");
        Map<String, Object> billInfoSelectedMapForField = null;
        Map<String, Object> billInfoSelectedMapForBtn = null;
        Map<String, Object> billInfoSelectedMapForLi = null;
        Map<String, Object> billInfoSelectedMapForCon = null;
        boolean optimize = true;
        if (value instanceof List) {
            List<Map<String, Object>> valueList = (List)value;
            Map<String, Object> billInfoSelectedMap = new HashMap(valueList.size());
            for (Map<String, Object> entity : valueList) {
                if (null != entity && null != entity.get("fieldnumber")) {
                    billInfoSelectedMap.put(entity.get("fieldnumber").toString(), entity);
                }
            }

            billInfoSelectedMapForField = billInfoSelectedMap;
            billInfoSelectedMapForBtn = billInfoSelectedMap;
            billInfoSelectedMapForLi = billInfoSelectedMap;
            optimize = false;
        } else if (value instanceof Map) {
            billInfoSelectedMapForField = (Map)((Map)value).get("field");
            billInfoSelectedMapForBtn = (Map)((Map)value).get("btn");
            // The li grid's saved data sits under img, the key setSubmitDataOptimizeMap writes for
            // settingentity_li.
            billInfoSelectedMapForLi = (Map)((Map)value).get("img");
            billInfoSelectedMapForCon = (Map)((Map)value).get("con");
        }

        this.setBillInfo(fieldInfoMap, billInfoSelectedMapForField, "settingentity", optimize);
        this.setBillInfo(btnInfoMap, billInfoSelectedMapForBtn, "settingentity_btn", optimize);
        this.setBillInfo(liInfoMap, billInfoSelectedMapForLi, "settingentity_li", optimize);
        this.setBillInfo(conInfoMap, billInfoSelectedMapForCon, "settingentity_con", optimize);
    }

    /**
     * Fills one grid from its control map and saved selection. A grid with a tree gets its flat
     * rows first, with the tree rows appended after them. Otherwise only flat rows are written
     * here, and the row index i equals the number of rows created so far, which holds because the
     * grid starts empty. A grid with neither flat entries nor a tree has its tab page hidden.
     */
    private void setBillInfo(Map<String, String> billInfoMap, Map<String, Object> billInfoSelectedMap, String entityName, boolean optimize) {
        String tabPageName = null;
        if ("settingentity".equals(entityName)) {
            tabPageName = "tabpage_field";
        } else if ("settingentity_btn".equals(entityName)) {
            tabPageName = "tabpage_btn";
        } else if ("settingentity_li".equals(entityName)) {
            tabPageName = "tabpage_li";
        } else if ("settingentity_con".equals(entityName)) {
            tabPageName = "tabpage_con";
        }

        // 字段面板：树形渲染，追加到扁平列表之后
        if ("settingentity".equals(entityName) && this.fieldTreeNodes != null && !this.fieldTreeNodes.isEmpty()) {
            this.getView().setVisible(true, new String[]{tabPageName});
            // Kept so refreshRowVisibility can re-render the same flat rows with the same defaults
            // after an expand or collapse.
            this.flatFieldInfoMap = billInfoMap;
            this.cachedBillInfoSelectedMap = billInfoSelectedMap;
            this.cachedOptimize = optimize;

            // The returned count is the first row index for tree rows: with 3 flat fields, the
            // first tree node lands on row 3.
            int startRow = this.renderFlatFields(billInfoMap, billInfoSelectedMap, optimize);
            this.appendTreeNodes(this.fieldTreeNodes, billInfoSelectedMap, optimize, startRow);
            return;
        }

        // 按钮/图片/表格面板：树形渲染，追加到扁平列表之后
        List<FieldTreeNode> treeNodesForTab = this.getTreeNodesForEntity(entityName);
        if (treeNodesForTab != null && !treeNodesForTab.isEmpty()) {
            this.getView().setVisible(true, new String[]{tabPageName});
            // Flat entries are stored before rendering so that a rebuild after a later toggle can
            // find them.
            this.cacheFlatInfoForTab(entityName, billInfoMap, billInfoSelectedMap, optimize);

            int startRow = this.renderFlatItemsForTab(billInfoMap, billInfoSelectedMap, optimize, entityName);
            this.appendTreeNodesForTab(treeNodesForTab, billInfoSelectedMap, optimize, startRow, entityName);
            return;
        }

        if (null != billInfoMap && 0 != billInfoMap.size()) {
            IDataModel model = this.getModel();
            String id = null;
            String fieldNumber = null;
            String fieldName = null;
            boolean isHide = false;
            boolean isModify = false;
            boolean isMustInput = false;
            int i = 0;
            JSONObject entityInfo = null;
            FieldEdit fieldEdit = null;

            // The loop update resets id, so a row without saved legacy data does not inherit the
            // previous row's id.
            for(Iterator fieldInfoIterator = billInfoMap.entrySet().iterator(); fieldInfoIterator.hasNext(); id = null) {
                Entry<String, String> fieldInfoEntry = (Entry)fieldInfoIterator.next();
                if (null == fieldInfoEntry) {
                    continue;
                }

                fieldNumber = fieldInfoEntry.getKey();
                fieldName = fieldInfoEntry.getValue();
                if (null == fieldNumber && null == fieldName) {
                    continue;
                }

                model.createNewEntryRow(entityName);
                // Per-grid defaults before any saved selection: field rows start with every switch
                // off, btn and li rows start hidden (an li row therefore starts with livisible
                // false), and con rows start shown.
                if ("settingentity".equals(entityName)) {
                    isHide = false;
                    isModify = false;
                    isMustInput = false;
                } else if (!"settingentity_btn".equals(entityName) && !"settingentity_li".equals(entityName)) {
                    if ("settingentity_con".equals(entityName)) {
                        isHide = false;
                    }
                } else {
                    isHide = true;
                }

                if (null != billInfoSelectedMap && !billInfoSelectedMap.isEmpty()) {
                    // In the category format, hide comes from the hide list, or from the display
                    // list inverted when there is no hide list; a field missing from both counts
                    // as not hidden. In the field grid, a hidden field is never editable.
                    if (optimize) {
                        if (!"settingentity_btn".equals(entityName) && !"settingentity_li".equals(entityName)) {
                            isHide = this.getBooleanValueFromSelectedMap(billInfoSelectedMap, "hide", fieldNumber);
                        } else {
                            isHide = this.getBooleanValueFromSelectedMap(billInfoSelectedMap, "hide", fieldNumber);
                        }

                        if ("settingentity".equals(entityName)) {
                            isModify = isHide ? false : this.getBooleanValueFromSelectedMap(billInfoSelectedMap, "modify", fieldNumber);
                            isMustInput = this.getBooleanValueFromSelectedMap(billInfoSelectedMap, "mustinput", fieldNumber);
                        }
                    } else {
                        // Legacy format: the object saved for this field number supplies hide,
                        // modify and the record id; mustinput is not read from it.
                        entityInfo = (JSONObject)billInfoSelectedMap.get(fieldNumber);
                        if (null != entityInfo) {
                            isHide = DesignerModelUtil.getBooleanValue(entityInfo.get("hide"));
                            isModify = DesignerModelUtil.getBooleanValue(entityInfo.get("modify"));
                            id = entityInfo.getString("id");
                        }
                    }
                }

                if ("settingentity".equals(entityName)) {
                    // The mustinput-disable marker overrides saved data: it forces the switch off
                    // and disables it on this row.
                    String mustInputValue = this.getPageCache().get(fieldNumber + "_cachekey_mustinput_disable");
                    if (WfUtils.isNotEmpty(mustInputValue) && !Boolean.parseBoolean(mustInputValue)) {
                        model.setValue("mustinput", Boolean.FALSE, i);
                        fieldEdit = (FieldEdit)this.getControl("mustinput");
                        fieldEdit.setEnable("", false, i);
                    } else {
                        model.setValue("mustinput", isMustInput, i);
                    }

                    fieldEdit = (FieldEdit)this.getControl("fieldnumber");
                    fieldEdit.setEnable("", false, i);
                    fieldEdit = (FieldEdit)this.getControl("fieldname");
                    fieldEdit.setEnable("", false, i);
                    model.setValue("fieldid", id, i);
                    model.setValue("fieldnumber", fieldNumber, i);
                    model.setValue("fieldname", fieldName, i);
                    model.setValue("hide", isHide, i);
                    model.setValue("modify", isModify, i);
                    model.setValue("needbold", Boolean.FALSE, i);
                    // A locked field overrides whatever was saved: modify and mustinput are forced
                    // off and disabled, and the lock column and tip text are filled.
                    if (this.wfModifyLockedFields != null && this.wfModifyLockedFields.contains(fieldNumber)) {
                        model.setValue("modify", Boolean.FALSE, i);
                        fieldEdit = (FieldEdit)this.getControl("modify");
                        fieldEdit.setEnable("", false, i);
                        model.setValue("mustinput", Boolean.FALSE, i);
                        FieldEdit mustInputEdit = (FieldEdit)this.getControl("mustinput");
                        mustInputEdit.setEnable("", false, i);
                        model.setValue("fieldname", fieldName + "", i);
                        model.setValue("modifycollock", "locked", i);
                        model.setValue("bizfieldlocktips", ResManager.loadKDString("该字段已被业务管控锁定，不允许在流程中修改", "BillPageAttributeConfigPlugin_wflocktips", "bos-wf-formplugin", new Object[0]), i);
                    } else {
                        model.setValue("modifycollock", "unlock", i);
                    }
                }

                if ("settingentity_btn".equals(entityName)) {
                    fieldEdit = (FieldEdit)this.getControl("btnnumber");
                    fieldEdit.setEnable("", false, i);
                    fieldEdit = (FieldEdit)this.getControl("btnname");
                    fieldEdit.setEnable("", false, i);
                    model.setValue("btnid", id, i);
                    model.setValue("btnnumber", fieldNumber, i);
                    model.setValue("btnname", fieldName, i);
                    model.setValue("btnhide", isHide, i);
                }

                if ("settingentity_li".equals(entityName)) {
                    fieldEdit = (FieldEdit)this.getControl("linumber");
                    fieldEdit.setEnable("", false, i);
                    fieldEdit = (FieldEdit)this.getControl("liname");
                    fieldEdit.setEnable("", false, i);
                    model.setValue("liid", id, i);
                    model.setValue("linumber", fieldNumber, i);
                    model.setValue("liname", fieldName, i);
                    // livisible is written as the inverse of the hide flag.
                    model.setValue("livisible", !isHide, i);
                }

                if ("settingentity_con".equals(entityName)) {
                    fieldEdit = (FieldEdit)this.getControl("connumber");
                    fieldEdit.setEnable("", false, i);
                    fieldEdit = (FieldEdit)this.getControl("conname");
                    fieldEdit.setEnable("", false, i);
                    model.setValue("conid", id, i);
                    model.setValue("connumber", fieldNumber, i);
                    model.setValue("conname", fieldName, i);
                    model.setValue("conhide", isHide, i);
                }

                ++i;
            }

            this.getView().setVisible(true, new String[]{tabPageName});
        } else {
            this.getView().setVisible(false, new String[]{tabPageName});
        }
    }

    /**
     * Writes the flat rows of the field grid from row 0 and returns how many it wrote. It serves
     * both the first render and refreshRowVisibility after all rows are deleted, which is why rows
     * are indexed from zero. It applies the same defaults, saved selection, mustinput-disable
     * marker and lock rules as the flat branch of setBillInfo. Entries whose key and name are both
     * null create no row, and an empty or null map returns 0.
     */
    private int renderFlatFields(Map<String, String> billInfoMap, Map<String, Object> billInfoSelectedMap, boolean optimize) {
        if (billInfoMap != null && !billInfoMap.isEmpty()) {
            IDataModel model = this.getModel();
            int i = 0;
            String id = null;
            JSONObject entityInfo = null;
            FieldEdit fieldEdit = null;

            for (Entry<String, String> fieldInfoEntry : billInfoMap.entrySet()) {
                if (fieldInfoEntry == null) {
                    continue;
                }
                String fieldNumber = fieldInfoEntry.getKey();
                String fieldName = fieldInfoEntry.getValue();
                if (fieldNumber == null && fieldName == null) {
                    continue;
                }

                model.createNewEntryRow("settingentity");
                boolean isHide = false;
                boolean isModify = false;
                boolean isMustInput = false;

                if (billInfoSelectedMap != null && !billInfoSelectedMap.isEmpty()) {
                    if (optimize) {
                        isHide = this.getBooleanValueFromSelectedMap(billInfoSelectedMap, "hide", fieldNumber);
                        isModify = isHide ? false : this.getBooleanValueFromSelectedMap(billInfoSelectedMap, "modify", fieldNumber);
                        isMustInput = this.getBooleanValueFromSelectedMap(billInfoSelectedMap, "mustinput", fieldNumber);
                    } else {
                        entityInfo = (JSONObject) billInfoSelectedMap.get(fieldNumber);
                        if (entityInfo != null) {
                            isHide = DesignerModelUtil.getBooleanValue(entityInfo.get("hide"));
                            isModify = DesignerModelUtil.getBooleanValue(entityInfo.get("modify"));
                            id = entityInfo.getString("id");
                        }
                    }
                }

                String mustInputValue = this.getPageCache().get(fieldNumber + "_cachekey_mustinput_disable");
                if (WfUtils.isNotEmpty(mustInputValue) && !Boolean.parseBoolean(mustInputValue)) {
                    model.setValue("mustinput", Boolean.FALSE, i);
                    fieldEdit = (FieldEdit) this.getControl("mustinput");
                    fieldEdit.setEnable("", false, i);
                } else {
                    model.setValue("mustinput", isMustInput, i);
                }

                fieldEdit = (FieldEdit) this.getControl("fieldnumber");
                fieldEdit.setEnable("", false, i);
                fieldEdit = (FieldEdit) this.getControl("fieldname");
                fieldEdit.setEnable("", false, i);
                model.setValue("fieldid", id, i);
                model.setValue("fieldnumber", fieldNumber, i);
                model.setValue("fieldname", fieldName, i);
                model.setValue("hide", isHide, i);
                model.setValue("modify", isModify, i);
                model.setValue("needbold", Boolean.FALSE, i);

                if (this.wfModifyLockedFields != null && this.wfModifyLockedFields.contains(fieldNumber)) {
                    model.setValue("modify", Boolean.FALSE, i);
                    FieldEdit modifyEdit = (FieldEdit) this.getControl("modify");
                    modifyEdit.setEnable("", false, i);
                    model.setValue("mustinput", Boolean.FALSE, i);
                    FieldEdit mustInputEdit = (FieldEdit) this.getControl("mustinput");
                    mustInputEdit.setEnable("", false, i);
                    model.setValue("fieldname", fieldName + "", i);
                    model.setValue("modifycollock", "locked", i);
                    model.setValue("bizfieldlocktips", ResManager.loadKDString("该字段已被业务管控锁定，不允许在流程中修改", "BillPageAttributeConfigPlugin_wflocktips", "bos-wf-formplugin", new Object[0]), i);
                } else {
                    model.setValue("modifycollock", "unlock", i);
                }

                ++i;
                // Cleared so a legacy record id does not carry over to the next field.
                id = null;
            }

            return i;
        }
        return 0;
    }

    /**
     * 将树节点追加到字段面板扁平行之后，并渲染到模型中
     * 由 setBillInfo 在字段面板存在内嵌表单树时调用
     */
    private void appendTreeNodes(List<FieldTreeNode> flatNodes, Map<String, Object> billInfoSelectedMap, boolean optimize, int startRow) {
        IDataModel model = this.getModel();
        JSONObject entityInfo = null;

        // 更新 hidden/editable/required 状态
        if (billInfoSelectedMap != null && !billInfoSelectedMap.isEmpty()) {
            for (FieldTreeNode node : flatNodes) {
                if (node.isEmptyPlaceholder()) {
                    continue;
                }
                String fieldNumber = node.getFullKey();
                // Category format: hidden nodes are never editable, and a node whose full key is
                // in no list ends up not hidden, not editable and not required. The lists must
                // therefore contain full keys such as emb1.entry1.qty.
                if (optimize) {
                    node.setHidden(this.getBooleanValueFromSelectedMap(billInfoSelectedMap, "hide", fieldNumber));
                    if (node.isHidden()) {
                        node.setEditable(false);
                    } else {
                        node.setEditable(this.getBooleanValueFromSelectedMap(billInfoSelectedMap, "modify", fieldNumber));
                    }
                    node.setRequired(this.getBooleanValueFromSelectedMap(billInfoSelectedMap, "mustinput", fieldNumber));
                } else {
                    entityInfo = (JSONObject) billInfoSelectedMap.get(fieldNumber);
                    if (entityInfo != null) {
                        node.setHidden(DesignerModelUtil.getBooleanValue(entityInfo.get("hide")));
                        node.setEditable(DesignerModelUtil.getBooleanValue(entityInfo.get("modify")));
                    }
                }
            }
        }

        // 设置行索引并写入模型
        for (int i = 0; i < flatNodes.size(); i++) {
            FieldTreeNode node = flatNodes.get(i);
            // Every node gets a row here, collapsed ones included, at startRow + i;
            // refreshRowVisibility at the end deletes and rebuilds all rows, so only nodes under
            // expanded parents remain in the grid.
            int rowIndex = startRow + i;
            node.setRowIndex(rowIndex);
            this.rowNodeMap.put(rowIndex, node);

            model.createNewEntryRow("settingentity");
            model.setValue("fieldname", node.getDisplayName(), rowIndex);
            model.setValue("fieldnumber", node.getFullKey(), rowIndex);
            model.setValue("hide", node.isHidden(), rowIndex);
            model.setValue("modify", node.isEditable(), rowIndex);

            // Containers take no hide, modify or mustinput setting, and their node flags record
            // this so the rebuild disables those switches again.
            if (node.isContainer()) {
                model.setValue("fieldname", node.getDisplayName(), rowIndex);
                this.setContainerRowBoldStyle("settingentity", "fieldname", rowIndex);
                node.setHiddenEnabled(false);
                node.setEditableEnabled(false);
                node.setRequiredEnabled(false);
            }

            FieldEdit fieldEdit = (FieldEdit) this.getControl("fieldnumber");
            fieldEdit.setEnable("", false, rowIndex);
            fieldEdit = (FieldEdit) this.getControl("fieldname");
            fieldEdit.setEnable("", false, rowIndex);

            // Placeholder rows only show that a container has no children: all three switches are
            // disabled, and getSubmitDataOptimizeMap skips them.
            if (node.isEmptyPlaceholder()) {
                model.setValue("mustinput", Boolean.FALSE, rowIndex);
                FieldEdit hideEdit = (FieldEdit) this.getControl("hide");
                hideEdit.setEnable("", false, rowIndex);
                FieldEdit modifyEdit = (FieldEdit) this.getControl("modify");
                modifyEdit.setEnable("", false, rowIndex);
                FieldEdit mustInputEdit = (FieldEdit) this.getControl("mustinput");
                mustInputEdit.setEnable("", false, rowIndex);
            } else {
                if (this.wfModifyLockedFields != null && this.wfModifyLockedFields.contains(node.getFullKey())) {
                    node.setEditable(false);
                    node.setEditableEnabled(false);
                    node.setRequired(false);
                    node.setRequiredEnabled(false);
                    model.setValue("modify", Boolean.FALSE, rowIndex);
                    FieldEdit modifyEdit = (FieldEdit) this.getControl("modify");
                    modifyEdit.setEnable("", false, rowIndex);
                    model.setValue("mustinput", Boolean.FALSE, rowIndex);
                    FieldEdit mustInputEdit = (FieldEdit) this.getControl("mustinput");
                    mustInputEdit.setEnable("", false, rowIndex);
                    String displayName = node.getDisplayName();
                    model.setValue("fieldname", displayName + "", rowIndex);
                    model.setValue("modifycollock", "locked", rowIndex);
                    model.setValue("bizfieldlocktips", ResManager.loadKDString("该字段已被业务管控锁定，不允许在流程中修改", "BillPageAttributeConfigPlugin_wflocktips", "bos-wf-formplugin", new Object[0]), rowIndex);
                } else if (node.isContainer()) {
                    model.setValue("modifycollock", "unlock", rowIndex);
                    FieldEdit modifyEdit = (FieldEdit) this.getControl("modify");
                    modifyEdit.setEnable("", false, rowIndex);
                    FieldEdit mustInputEdit = (FieldEdit) this.getControl("mustinput");
                    mustInputEdit.setEnable("", false, rowIndex);
                } else {
                    model.setValue("modifycollock", "unlock", rowIndex);
                    // Switches on ordinary tree rows follow the _isFieldEnable page cache entry;
                    // when that entry is empty they stay enabled.
                    String isFieldEnableStr = this.getPageCache().get("_isFieldEnable");
                    boolean fieldEnable = WfUtils.isEmpty(isFieldEnableStr) || Boolean.parseBoolean(isFieldEnableStr);
                    FieldEdit modifyEdit = (FieldEdit) this.getControl("modify");
                    modifyEdit.setEnable("", fieldEnable, rowIndex);
                    FieldEdit mustInputEdit = (FieldEdit) this.getControl("mustinput");
                    mustInputEdit.setEnable("", fieldEnable, rowIndex);
                }
                // The mustinput-disable marker is looked up by the bare field key, the way
                // createLeafNode wrote it, not by the full key.
                String mustInputValue = this.getPageCache().get(node.getFieldKey() + "_cachekey_mustinput_disable");
                if (WfUtils.isNotEmpty(mustInputValue) && !Boolean.parseBoolean(mustInputValue)) {
                    model.setValue("mustinput", Boolean.FALSE, rowIndex);
                    FieldEdit mustInputEdit = (FieldEdit) this.getControl("mustinput");
                    mustInputEdit.setEnable("", false, rowIndex);
                } else {
                    model.setValue("mustinput", node.isRequired(), rowIndex);
                }
            }
        }

        // Order matters: the rows are rebuilt from node state first, and that state is then saved
        // together with the new row indexes.
        this.refreshRowVisibility();
        this.saveTreeToCache();
    }

    /**
     * 根据实体名称获取对应的树形字段列表
     */
    private List<FieldTreeNode> getTreeNodesForEntity(String entityName) {
        if ("settingentity_btn".equals(entityName)) return this.fieldTreeNodesForBtn;
        if ("settingentity_li".equals(entityName)) return this.fieldTreeNodesForLi;
        if ("settingentity_con".equals(entityName)) return this.fieldTreeNodesForCon;
        // The field tree is not returned here, so callers asking for settingentity get null and
        // fall through to the field-specific path.
        return null;
    }

    /**
     * 扁平模式渲染按钮/图片/表格面板字段
     */
    private int renderFlatItemsForTab(Map<String, String> infoMap, Map<String, Object> selectedMap, boolean optimize, String entityName) {
        // An empty map returns 0, so tree rows then start at row 0.
        if (infoMap == null || infoMap.isEmpty()) return 0;
        IDataModel model = this.getModel();
        int i = 0;
        for (Entry<String, String> entry : infoMap.entrySet()) {
            if (entry == null) continue;
            String fieldNumber = entry.getKey();
            String fieldName = entry.getValue();
            if (fieldNumber == null && fieldName == null) continue;
            model.createNewEntryRow(entityName);
            // btn and li items default to hidden and con items to shown. Saved selection applies
            // only in the category format; a legacy list is ignored here.
            boolean isHide = "settingentity_btn".equals(entityName) || "settingentity_li".equals(entityName);
            if (selectedMap != null && !selectedMap.isEmpty() && optimize) {
                if (!"settingentity_btn".equals(entityName) && !"settingentity_li".equals(entityName)) {
                    isHide = this.getBooleanValueFromSelectedMap(selectedMap, "hide", fieldNumber);
                } else {
                    isHide = this.getBooleanValueFromSelectedMap(selectedMap, "hide", fieldNumber);
                }
            }
            if ("settingentity_btn".equals(entityName)) {
                FieldEdit fe = (FieldEdit) this.getControl("btnnumber"); fe.setEnable("", false, i);
                fe = (FieldEdit) this.getControl("btnname"); fe.setEnable("", false, i);
                model.setValue("btnnumber", fieldNumber, i);
                model.setValue("btnname", fieldName, i);
                model.setValue("btnhide", isHide, i);
            } else if ("settingentity_li".equals(entityName)) {
                FieldEdit fe = (FieldEdit) this.getControl("linumber"); fe.setEnable("", false, i);
                fe = (FieldEdit) this.getControl("liname"); fe.setEnable("", false, i);
                model.setValue("linumber", fieldNumber, i);
                model.setValue("liname", fieldName, i);
                model.setValue("livisible", !isHide, i);
            } else if ("settingentity_con".equals(entityName)) {
                FieldEdit fe = (FieldEdit) this.getControl("connumber"); fe.setEnable("", false, i);
                fe = (FieldEdit) this.getControl("conname"); fe.setEnable("", false, i);
                model.setValue("connumber", fieldNumber, i);
                model.setValue("conname", fieldName, i);
                model.setValue("conhide", isHide, i);
            }
            // Flat rows are never drawn as containers.
            model.setValue(getNeedBoldKeyForEntity(entityName), Boolean.FALSE, i);
            ++i;
        }
        return i;
    }

    /**
     * 树形模式追加渲染按钮/图片/表格面板字段
     */
    private void appendTreeNodesForTab(List<FieldTreeNode> flatNodes, Map<String, Object> selectedMap, boolean optimize, int startRow, String entityName) {
        // Unlike appendTreeNodes, only nodes that are shown get a row. Every other node gets row
        // index -1 and visible false, and getSubmitDataOptimizeMap then reads such collapsed nodes
        // from node state instead of from grid rows.
        IDataModel model = this.getModel();
        String nameKey = getNameKeyForEntity(entityName);
        String numberKey = getNumberKeyForEntity(entityName);
        String hideKey = getHideKeyForEntity(entityName);
        Map<Integer, FieldTreeNode> nodeMap = getRowNodeMapForEntity(entityName);
        int rowIndex = startRow;
        for (int i = 0; i < flatNodes.size(); i++) {
            FieldTreeNode node = flatNodes.get(i);
            // 按钮/图片默认隐藏，只有出现在 selectedMap 中的字段才被显示
            if (("settingentity_btn".equals(entityName) || "settingentity_li".equals(entityName))
                    && !node.isContainer() && !node.isEmptyPlaceholder()) {
                node.setHidden(true);
            }
            // 用 selectedMap 恢复隐藏状态（仅对实际字段节点，表格面板容器节点也恢复）
            boolean shouldRestoreHidden = !node.isEmptyPlaceholder() && (!node.isContainer() || "settingentity_con".equals(entityName));
            if (selectedMap != null && !selectedMap.isEmpty() && optimize && shouldRestoreHidden) {
                // Restores hidden state only when the saved map has a hide or display list;
                // otherwise the btn and li default of hidden stays. Example: with only a display
                // list containing emb1.btn1, node emb1.btn1 is shown and every other btn node is
                // hidden.
                if (selectedMap.get("hide") != null || selectedMap.get("display") != null) {
                    node.setHidden(this.getBooleanValueFromSelectedMap(selectedMap, "hide", node.getFullKey()));
                }
            }
            // 根容器始终可见，子节点根据展开状态决定
            boolean shouldShow;
            // Roots at level 0 always show; other nodes show when their direct parent is expanded,
            // and a placeholder without a parent stays out.
            if (node.getLevel() == 0) {
                shouldShow = true;
            } else if (node.isEmptyPlaceholder()) {
                shouldShow = (node.getParent() != null) && node.getParent().isExpanded();
            } else if (node.getParent() != null) {
                shouldShow = node.getParent().isExpanded();
            } else {
                shouldShow = true;
            }
            if (!shouldShow) {
                node.setRowIndex(-1);
                node.setVisible(false);
                continue;
            }
            node.setVisible(true);
            // Row indexes continue from the count of flat rows and grow only for nodes that are
            // shown.
            node.setRowIndex(rowIndex);
            nodeMap.put(rowIndex, node);
            model.createNewEntryRow(entityName);
            model.setValue(nameKey, node.getDisplayName(), rowIndex);
            model.setValue(numberKey, node.getFullKey(), rowIndex);
            // 图片面板的 livisible 列与 hide 语义相反：hide=true → livisible=false
            if ("settingentity_li".equals(entityName)) {
                model.setValue(hideKey, !node.isHidden(), rowIndex);
            } else {
                model.setValue(hideKey, node.isHidden(), rowIndex);
            }
            if (node.isContainer()) {
                model.setValue(nameKey, node.getDisplayName(), rowIndex);
                this.setContainerRowBoldStyle(entityName, nameKey, rowIndex);
            }
            // 设置加粗状态（仅影响已存在字段的样式，不影响是否显示）
            model.setValue(getNeedBoldKeyForEntity(entityName), node.isContainer(), rowIndex);
            FieldEdit fe = (FieldEdit) this.getControl(numberKey);
            fe.setEnable("", false, rowIndex);
            fe = (FieldEdit) this.getControl(nameKey);
            fe.setEnable("", false, rowIndex);
            // Placeholders and btn or li containers get a fixed, disabled hide switch, and the
            // node records this so refreshRowVisibilityForTab disables it again after a rebuild.
            if (node.isEmptyPlaceholder()) {
                // 占位符行的 hide 复选框禁用
                FieldEdit hideEdit = (FieldEdit) this.getControl(hideKey);
                hideEdit.setEnable("", false, rowIndex);
                node.setHiddenEnabled(false);
            } else if (node.isContainer() && !"settingentity_con".equals(entityName)) {
                // 按钮/图片面板容器不可设置
                FieldEdit hideEdit = (FieldEdit) this.getControl(hideKey);
                hideEdit.setEnable("", false, rowIndex);
                node.setHiddenEnabled(false);
            }
            ++rowIndex;
        }

        this.saveTreeToCacheForTab(entityName);
    }

    /**
     * Column lookups per grid: any other grid name, settingentity included, gets the field grid's
     * column.
     */
    private String getNameKeyForEntity(String entityName) {
        if ("settingentity_btn".equals(entityName)) return "btnname";
        if ("settingentity_li".equals(entityName)) return "liname";
        if ("settingentity_con".equals(entityName)) return "conname";
        return "fieldname";
    }

    private String getNumberKeyForEntity(String entityName) {
        if ("settingentity_btn".equals(entityName)) return "btnnumber";
        if ("settingentity_li".equals(entityName)) return "linumber";
        if ("settingentity_con".equals(entityName)) return "connumber";
        return "fieldnumber";
    }

    /**
     * The li grid's column is livisible, whose meaning is the inverse of hide, so callers negate
     * the value when writing it.
     */
    private String getHideKeyForEntity(String entityName) {
        if ("settingentity_btn".equals(entityName)) return "btnhide";
        if ("settingentity_li".equals(entityName)) return "livisible";
        if ("settingentity_con".equals(entityName)) return "conhide";
        return "hide";
    }

    /**
     * Column flagging container rows: written true for containers and false for flat rows.
     */
    private String getNeedBoldKeyForEntity(String entityName) {
        if ("settingentity_btn".equals(entityName)) return "btnneedbold";
        if ("settingentity_li".equals(entityName)) return "lineedbold";
        if ("settingentity_con".equals(entityName)) return "conneedbold";
        return "needbold";
    }

    /**
     * Renders only tree rows into the field grid, from row 0, with no flat rows before them.
     * State, lock and enable rules match appendTreeNodes, except that containers keep their hide
     * switch enabled here. It ends by rebuilding the shown rows and saving the tree state.
     */
    private void setBillInfoForFieldTab(List<FieldTreeNode> flatNodes, Map<String, Object> billInfoSelectedMap, boolean optimize) {
        IDataModel model = this.getModel();
        JSONObject entityInfo = null;
        if (billInfoSelectedMap != null && !billInfoSelectedMap.isEmpty()) {
            for (FieldTreeNode node : flatNodes) {
                if (node.isEmptyPlaceholder()) {
                    continue;
                }
                String fieldNumber = node.getFullKey();
                if (optimize) {
                    node.setHidden(this.getBooleanValueFromSelectedMap(billInfoSelectedMap, "hide", fieldNumber));
                    if (node.isHidden()) {
                        node.setEditable(false);
                    } else {
                        node.setEditable(this.getBooleanValueFromSelectedMap(billInfoSelectedMap, "modify", fieldNumber));
                    }
                    node.setRequired(this.getBooleanValueFromSelectedMap(billInfoSelectedMap, "mustinput", fieldNumber));
                } else {
                    entityInfo = (JSONObject) billInfoSelectedMap.get(fieldNumber);
                    if (entityInfo != null) {
                        node.setHidden(DesignerModelUtil.getBooleanValue(entityInfo.get("hide")));
                        node.setEditable(DesignerModelUtil.getBooleanValue(entityInfo.get("modify")));
                    }
                }
            }
        }
        for (int i = 0; i < flatNodes.size(); i++) {
            FieldTreeNode node = flatNodes.get(i);
            node.setRowIndex(i);
            this.rowNodeMap.put(i, node);
            model.createNewEntryRow("settingentity");
            model.setValue("fieldname", node.getDisplayName(), i);
            model.setValue("fieldnumber", node.getFullKey(), i);
            model.setValue("hide", node.isHidden(), i);
            model.setValue("modify", node.isEditable(), i);
            FieldEdit fieldEdit = (FieldEdit) this.getControl("fieldnumber");
            fieldEdit.setEnable("", false, i);
            fieldEdit = (FieldEdit) this.getControl("fieldname");
            fieldEdit.setEnable("", false, i);
            if (node.isContainer()) {
                node.setEditableEnabled(false);
                node.setRequiredEnabled(false);
            }
            if (node.isEmptyPlaceholder()) {
                model.setValue("mustinput", Boolean.FALSE, i);
                FieldEdit hideEdit = (FieldEdit) this.getControl("hide");
                hideEdit.setEnable("", false, i);
                FieldEdit modifyEdit = (FieldEdit) this.getControl("modify");
                modifyEdit.setEnable("", false, i);
                FieldEdit mustInputEdit = (FieldEdit) this.getControl("mustinput");
                mustInputEdit.setEnable("", false, i);
            } else {
                if (this.wfModifyLockedFields != null && this.wfModifyLockedFields.contains(node.getFullKey())) {
                    node.setEditable(false);
                    node.setEditableEnabled(false);
                    node.setRequired(false);
                    node.setRequiredEnabled(false);
                    model.setValue("modify", Boolean.FALSE, i);
                    FieldEdit modifyEdit = (FieldEdit) this.getControl("modify");
                    modifyEdit.setEnable("", false, i);
                    model.setValue("mustinput", Boolean.FALSE, i);
                    FieldEdit mustInputEdit = (FieldEdit) this.getControl("mustinput");
                    mustInputEdit.setEnable("", false, i);
                    model.setValue("fieldname", node.getDisplayName() + "", i);
                    model.setValue("modifycollock", "locked", i);
                    model.setValue("bizfieldlocktips", ResManager.loadKDString("该字段已被业务管控锁定，不允许在流程中修改", "BillPageAttributeConfigPlugin_wflocktips", "bos-wf-formplugin", new Object[0]), i);
                } else if (node.isContainer()) {
                    model.setValue("modifycollock", "unlock", i);
                    FieldEdit modifyEdit = (FieldEdit) this.getControl("modify");
                    modifyEdit.setEnable("", false, i);
                    FieldEdit mustInputEdit = (FieldEdit) this.getControl("mustinput");
                    mustInputEdit.setEnable("", false, i);
                } else {
                    model.setValue("modifycollock", "unlock", i);
                    String isFieldEnableStr = this.getPageCache().get("_isFieldEnable");
                    boolean fieldEnable = WfUtils.isEmpty(isFieldEnableStr) || Boolean.parseBoolean(isFieldEnableStr);
                    FieldEdit modifyEdit = (FieldEdit) this.getControl("modify");
                    modifyEdit.setEnable("", fieldEnable, i);
                    FieldEdit mustInputEdit = (FieldEdit) this.getControl("mustinput");
                    mustInputEdit.setEnable("", fieldEnable, i);
                }
                String mustInputValue = this.getPageCache().get(node.getFieldKey() + "_cachekey_mustinput_disable");
                if (WfUtils.isNotEmpty(mustInputValue) && !Boolean.parseBoolean(mustInputValue)) {
                    model.setValue("mustinput", Boolean.FALSE, i);
                    FieldEdit mustInputEdit = (FieldEdit) this.getControl("mustinput");
                    mustInputEdit.setEnable("", false, i);
                } else {
                    model.setValue("mustinput", node.isRequired(), i);
                }
            }
        }
        this.refreshRowVisibility();
        this.saveTreeToCache();
    }

    /**
     * Reads the layout and sorts every visible control into one of four insertion-ordered maps
     * from field number to display name. billSummary pages take their fields from MobileFormUtils
     * instead of the layout. For other pages it also resets and builds the trees for embedded
     * forms; if tree building throws, the field tree is emptied and the field grid falls back to
     * flat rows. A missing layout or an empty item list throws KDBizException through
     * dealExpectionForMetadataEmpty.
     */
    private Map<String, Map<String, String>> getBillInfoMap(String formKey, String entityNumber, Object openPageType) {
        Map<String, Map<String, String>> billInfoMap = new HashMap(8);
        Map<String, String> fieldInfoMap = new LinkedHashMap(8);
        Map<String, String> btnInfoMap = new LinkedHashMap(8);
        Map<String, String> liInfoMap = new LinkedHashMap(8);
        Map<String, String> conInfoMap = new LinkedHashMap(8);
        billInfoMap.put("mapKey_field", fieldInfoMap);
        billInfoMap.put("mapKey_btn", btnInfoMap);
        billInfoMap.put("mapKey_li", liInfoMap);
        billInfoMap.put("mapKey_con", conInfoMap);
        if ("billSummary".equals(formKey)) {
            fieldInfoMap.putAll(MobileFormUtils.getItems(entityNumber));
            // A billSummary page with no items is reported as missing metadata.
            if (null == fieldInfoMap || fieldInfoMap.isEmpty()) {
                this.dealExpectionForMetadataEmpty(openPageType);
            }

            return billInfoMap;
        } else {
            // The mobile layout is requested only when the page type is mobile and the key ends
            // with _mob.
            boolean isEntityMob = "mobile".equals(openPageType) && null != formKey && formKey.endsWith("_mob");
            FormMetadata formMetadata = ApprovalPluginUtil.getFormMetadata(formKey, entityNumber, isEntityMob);
            if (null == formMetadata) {
                this.dealExpectionForMetadataEmpty(openPageType);
                return billInfoMap;
            } else {
                List<ControlAp<?>> li = formMetadata.getItems();
                if (WfUtils.isEmptyForCollection(li)) {
                    this.dealExpectionForMetadataEmpty(openPageType);
                    return billInfoMap;
                } else {
                    // Fresh lists and a fresh row map for this load.
                    // collectEmbedFormItemsForOtherTabs appends to the btn, li and con lists, so
                    // they must be non-null before it runs.
                    this.fieldTreeNodes = new ArrayList<>();
                    this.rowNodeMap = new HashMap<>(8);
                    this.fieldTreeNodesForBtn = new ArrayList<>();
                    this.fieldTreeNodesForLi = new ArrayList<>();
                    this.fieldTreeNodesForCon = new ArrayList<>();
                    // 构建字段面板树及按钮、图片、表格面板的内嵌表单树；失败时字段面板回退为扁平列表
                    try {
                        this.fieldTreeNodes = this.buildFieldTree(li, formMetadata);
                        // Runs after the field tree is built. If either call throws, the btn, li
                        // and con trees keep whatever had been appended before the error.
                        this.collectEmbedFormItemsForOtherTabs(li, formMetadata, btnInfoMap, liInfoMap, conInfoMap);
                    } catch (Exception buildEx) {
                        this.logger.error("buildFieldTree/collectEmbedFormItemsForOtherTabs error: " + buildEx.getMessage(), buildEx);
                        this.fieldTreeNodes = new ArrayList<>();
                    }
                    String fieldNumber = null;
                    String fieldName = null;
                    Map<String, String> entryIdNameMap = new HashMap(8);
                    StringBuilder entryIds = null;
                    String entryIdName = null;
                    String toolBarId = null;
                    String controlApVisible = null;
                    List blackControls = Arrays.asList(BLACKCONTROLCODES);
                    // 收集所有 EmbedFormAp 自身的 key，用于过滤其子项（如 base_fac7970c.phone_5c40336b）
                    Set<String> embedFormKeys = new HashSet<>();
                    // Gathers the key of every EmbedFormAp in the list, hidden ones included; rows
                    // whose field number starts with such a key are dropped below.
                    for (ControlAp<?> ap : li) {
                        if (EmbedFormAp.class.isInstance(ap) && ap.getKey() != null) {
                            embedFormKeys.add(ap.getKey());
                        }
                    }
                    Iterator controlApIterator = li.iterator();

                    // Each pass computes a field number for one visible control. The nested
                    // do-while loops keep drawing controls while the result is null, so a continue
                    // inside them just moves to the next control. The maps are returned when the
                    // controls run out.
                    while(true) {
                        ControlAp controlAp;
                        do {
                            do {
                                if (!controlApIterator.hasNext()) {
                                    return billInfoMap;
                                }

                                controlAp = (ControlAp)controlApIterator.next();
                            } while(this.isControlApHidden(controlAp));

                            fieldNumber = null;
                            fieldName = null;
                            toolBarId = null;
                            entryIds = new StringBuilder();
                            // For non-entry controls, a hidden ancestor anywhere up the chain
                            // removes the control.
                            if (!EntryFieldAp.class.isInstance(controlAp) && !CardEntryFieldAp.class.isInstance(controlAp)) {
                                if (this.isHiddenForParentContainer(controlAp, formMetadata)) {
                                    continue;
                                }

                                // Toolbar items are keyed itemKey.toolbarKey and end up in the btn
                                // map.
                                toolBarId = this.getToolBarIdForControl(controlAp, formMetadata);
                                if (null != toolBarId) {
                                    fieldNumber = controlAp.getKey() + "." + toolBarId;
                                    fieldName = controlAp.getName().getLocaleValue();
                                } else if (controlAp.getClass().equals(FieldAp.class) || controlAp.getClass().equals(AttachmentPanelAp.class) || controlAp.getClass().equals(CustomControlAp.class) || controlAp.getClass().equals(VectorAp.class)) {
                                    fieldNumber = controlAp.getKey();
                                    fieldName = controlAp.getName().getLocaleValue();
                                    if (controlAp.getClass().equals(CustomControlAp.class) || controlAp.getClass().equals(AttachmentPanelAp.class)) {
                                        this.getPageCache().put(fieldNumber + "_cachekey_mustinput_disable", "false");
                                    }
                                } else if (controlAp instanceof ButtonAp) {
                                    // In this branch, a LabelAp or ImageAp that is not clickable
                                    // gets no field number and is dropped; exact ButtonAp controls
                                    // and clickable labels or images continue. A control inside an
                                    // entry is keyed entryKey.controlKey and named
                                    // EntryName.ControlName.
                                    if (controlAp.getClass().equals(ButtonAp.class) || !(controlAp instanceof LabelAp && !((LabelAp)controlAp).isClickable() || controlAp instanceof ImageAp && !((ImageAp)controlAp).isClickable())) {
                                        entryIdName = this.getEntryIdName(entryIdNameMap, controlAp.getParentId(), entryIds, formMetadata);
                                        if (null != entryIdName) {
                                            // Splitting on splitChar gives the entry key at index
                                            // 0 and, when present, the entry name at index 1.
                                            fieldNumber = entryIdName.split(this.splitChar)[0] + "." + controlAp.getKey();
                                            if (1 < entryIdName.split(this.splitChar).length) {
                                                fieldName = entryIdName.split(this.splitChar)[1] + "." + controlAp.getName().getLocaleValue();
                                            } else {
                                                fieldName = controlAp.getName().getLocaleValue();
                                            }
                                        } else {
                                            fieldNumber = controlAp.getKey();
                                            fieldName = controlAp.getName().getLocaleValue();
                                        }
                                    }
                                } else if (controlAp.getClass().equals(FlexPanelAp.class)) {
                                    fieldNumber = controlAp.getKey();
                                    fieldName = controlAp.getName().getLocaleValue();
                                }
                            } else {
                                // Entry and card entry fields need their owning entry: a hidden
                                // entry, or an entry under a hidden container, drops the field.
                                // Example: qty inside entry1 named Lines gives field number
                                // entry1.qty and name Lines.Qty.
                                entryIdName = this.getEntryIdName(entryIdNameMap, controlAp.getParentId(), entryIds, formMetadata);
                                if (null == entryIdName) {
                                    continue;
                                }

                                fieldNumber = entryIdName.split(this.splitChar)[0] + "." + controlAp.getKey();
                                if (1 < entryIdName.split(this.splitChar).length) {
                                    fieldName = entryIdName.split(this.splitChar)[1] + "." + controlAp.getName().getLocaleValue();
                                } else {
                                    fieldName = controlAp.getName().getLocaleValue();
                                }
                            }
                        } while(null == fieldNumber);

                        // Routing: blacklisted numbers are dropped. Toolbar items, exact ButtonAp
                        // controls and VectorAp controls go to btn. LabelAp or ImageAp controls go
                        // to li, but only when their visible setting contains view. Exact
                        // FlexPanelAp goes to con, and everything else to the field map. A
                        // repeated key overwrites the name but keeps its first position.
                        if (!blackControls.contains(fieldNumber)) {
                            // 过滤 EmbedFormAp 的子项：如 base_fac7970c.phone_5c40336b 的前缀
                            // base_fac7970c 是 EmbedFormAp 的 key，不向其子项开放设置
                            if (!embedFormKeys.isEmpty() && fieldNumber.contains(".")) {
                                // Only the first segment is compared: emb1.x is dropped when emb1
                                // is an embedded form key.
                                String prefix = fieldNumber.substring(0, fieldNumber.indexOf('.'));
                                if (embedFormKeys.contains(prefix)) {
                                    continue;
                                }
                            }
                            if (null == toolBarId && !controlAp.getClass().equals(ButtonAp.class) && !(controlAp instanceof VectorAp)) {
                                if (!(controlAp instanceof LabelAp) && !(controlAp instanceof ImageAp)) {
                                    if (controlAp.getClass().equals(FlexPanelAp.class)) {
                                        conInfoMap.put(fieldNumber, fieldName);
                                    } else {
                                        fieldInfoMap.put(fieldNumber, fieldName);
                                    }
                                    continue;
                                }

                                controlApVisible = controlAp.getVisible();
                                if (WfUtils.isNotEmpty(controlApVisible) && controlApVisible.contains("view")) {
                                    liInfoMap.put(fieldNumber, fieldName);
                                }
                                continue;
                            }
                            btnInfoMap.put(fieldNumber, fieldName);
                        }
                    }
                }
            }
        }
    }

    /**
     * A missing control counts as hidden, so a parent lookup that finds nothing ends the walk in
     * getEntryIdName with null.
     */
    private boolean isControlApHidden(ControlAp<?> controlAp) {
        return null == controlAp ? true : controlAp.isHidden() || controlAp.isInvisible();
    }

    /**
     * Only the three bar item classes, matched exactly, count as toolbar items; the result is the
     * parent control's key, so that parent must exist in the layout.
     */
    private String getToolBarIdForControl(ControlAp<?> controlAp, FormMetadata formMetadata) {
        Class<?> clazz = controlAp.getClass();
        if (!BarItemAp.class.equals(clazz) && !MBarItemAp.class.equals(clazz) && !AdvConBarItemAp.class.equals(clazz)) {
            return null;
        } else {
            return formMetadata.getItem(controlAp.getParentId()).getKey();
        }
    }

    /**
     * Finds the nearest EntryAp, CardEntryAp or AdvConAp ancestor by walking parent ids and
     * returns key + splitChar + name. It returns null when a control on the way is hidden or
     * missing, or when the entry sits under a hidden container. Results are memoized under the
     * comma-joined ids visited, so a later control whose parent is any of them hits the memo.
     * Example: parent p1 (a panel) under p2 (entry entry1, Lines) stores key p1,p2, with value
     * entry1_and_Lines.
     */
    private String getEntryIdName(Map<String, String> entryIdNameMap, String entryId, StringBuilder entryIds, FormMetadata formMetadata) {
        String entryIdName = null;
        Set<Entry<String, String>> entrySet = entryIdNameMap.entrySet();
        Iterator entrySetIterator = entrySet.iterator();

        Entry entry;
        for(entry = null; entrySetIterator.hasNext(); entry = null) {
            entry = (Entry)entrySetIterator.next();
            // Each memo key is a list such as p1,p2, ; splitting it on commas tests whether the
            // parent id is among the visited ids.
            if (Arrays.asList(((String)entry.getKey()).split(",")).contains(entryId)) {
                entryIdName = (String)entry.getValue();
                break;
            }
        }

        if (null != entryIdName) {
            return entryIdName;
        } else {
            // The id is recorded before looking further up, so the memo key covers the whole path
            // walked.
            entryIds.append(entryId).append(',');
            ControlAp controlAp = formMetadata.getItem(entryId);
            if (this.isControlApHidden(controlAp)) {
                entryIdNameMap.put(entryIds.toString(), entryIdName);
                return entryIdName;
            } else if (!EntryAp.class.isInstance(controlAp) && !CardEntryAp.class.isInstance(controlAp) && !AdvConAp.class.isInstance(controlAp)) {
                // Not an entry: the walk continues upward, and the deeper call stores the memo
                // entry.
                entryIdName = this.getEntryIdName(entryIdNameMap, controlAp.getParentId(), entryIds, formMetadata);
                return entryIdName;
            } else {
                entryIdName = controlAp.getKey() + this.splitChar + controlAp.getName().getLocaleValue();
                if (this.isHiddenForParentContainer(controlAp, formMetadata)) {
                    entryIdName = null;
                }

                entryIdNameMap.put(entryIds.toString(), entryIdName);
                return entryIdName;
            }
        }
    }

    /**
     * True when the control or any ancestor is hidden; reaching a null parent ends the walk with
     * false. An exception during the walk is logged, and the control then counts as not hidden.
     */
    private boolean isHiddenForParentContainer(ControlAp controlAp, FormMetadata formMetadata) {
        if (null == controlAp) {
            return false;
        } else {
            boolean isHidden = this.isControlApHidden(controlAp);
            if (isHidden) {
                return true;
            } else {
                try {
                    isHidden = this.isHiddenForParentContainer(formMetadata.getItem(controlAp.getParentId()), formMetadata);
                } catch (Exception e) {
                    this.logger.error(e.getMessage(), e);
                }

                return isHidden;
            }
        }
    }

    /**
     * Validates the node properties and primes the page cache. It picks mobilFormKey or formKey by
     * page type and shows the mobile tips label only for mobile. With no form key it shows a
     * message, closes the dialog and returns null. Otherwise it caches formKeyText, formKey and
     * _entityNumber, which ensureTreeLoaded and submit read later, and enables the modify and
     * mustinput switches only when billSetting.fieldModified is true and the form key is not
     * billSummary.
     */
    private Map<String, Object> setBillBaseInfo(FormShowParameter params, Object openPageType) {
        String formKeyType = null;
        String itemsType = null;
        boolean isShowMobTips = false;
        Map<String, Object> returnData = null;
        if ("mobile".equals(openPageType)) {
            formKeyType = "mobilFormKey";
            itemsType = "mobilFormKey.Editor.items";
            isShowMobTips = true;
        } else {
            formKeyType = "formKey";
            itemsType = "formKey.Editor.items";
        }

        this.getView().setVisible(isShowMobTips, new String[]{this.LABEL_MOB_TIPS});
        Map<String, Object> extendData = (Map)params.getCustomParam("context");
        Map<String, Object> nodeProperties = (Map)extendData.get("nodeProperties");
        Object formKey = nodeProperties.get(formKeyType);
        if (null == formKey) {
            this.getView().showMessage(ResManager.loadKDString("请选择相关的显示页面。", "BillPageAttributeConfigPlugin_3", "bos-wf-formplugin", new Object[0]));
            this.getView().close();
        } else {
            returnData = new HashMap(8);
            String formKeyText = (String)nodeProperties.get("formKeyText");
            this.getPageCache().put("formKeyText", formKeyText);
            this.getPageCache().put("formKey", (String)formKey);
            nodeProperties.get("entityName").toString();
            String entityNumber = nodeProperties.get("entityNumber").toString();
            this.getPageCache().put("_entityNumber", entityNumber);
            this.wfModifyLockedFields = null;
            Boolean isFieldEnable = DesignerModelUtil.getBooleanValue(nodeProperties.get("billSetting.fieldModified")) && !"billSummary".equals(formKey);
            FieldEdit fe = (FieldEdit)this.getControl("modify");
            fe.setEnable("", isFieldEnable, -1);
            FieldEdit feForMustInput = (FieldEdit)this.getControl("mustinput");
            feForMustInput.setEnable("", isFieldEnable, -1);
            returnData.put("trueFormKey", formKey);
            returnData.put("entityNumber", entityNumber);
        }

        return returnData;
    }

    /**
     * Dispatches on the lower-cased button key; any other button does nothing.
     */
    public void click(EventObject evt) {
        Button btn = (Button)evt.getSource();
        switch(btn.getKey().toLowerCase()) {
            case "btn_submit":
                this.submitDataOptimize();
                break;
            case "btn_cancel":
                this.cancelData();
        }

    }

    /**
     * Closes without returning data, after removing the cached form key and form key text.
     */
    private void cancelData() {
        this.getPageCache().remove("formKeyText");
        this.getPageCache().remove("formKey");
        this.getView().close();
    }

    public static String[] getBlackControlCodes() {
        return BLACKCONTROLCODES;
    }

    /**
     * Always throws; the KDBizException carries the localized page kind, mobile or regular bill
     * form, and afterCreateNewData shows its message.
     */
    private void dealExpectionForMetadataEmpty(Object openPageType) {
        String tipsPageType = null;
        if ("mobile".equals(openPageType)) {
            tipsPageType = ResManager.loadKDString("单据移动表单", "BillPageAttributeConfigPlugin_4", "bos-wf-formplugin", new Object[0]);
        } else {
            tipsPageType = ResManager.loadKDString("单据表单", "BillPageAttributeConfigPlugin_5", "bos-wf-formplugin", new Object[0]);
        }

        throw new KDBizException(WFErrorCode.billPageAttributeConfigErrorForMetadataNotExist(), new Object[]{tipsPageType});
    }

    /**
     * Builds the result from all four grids before removing formKeyText and formKey, because each
     * grid result reads them for pagename and pagenumber, and ensureTreeLoaded needs formKey. The
     * parent receives id, the raw map keyed field, btn, img and con, and name, the same map passed
     * through the wf_billpageattrcfg alias converter. When nothing was selected, the parent gets
     * an empty map.
     */
    private void submitDataOptimize() {
        HashMap<String, Object> submitDataOptimizeSumMap = new HashMap(3);
        this.setSubmitDataOptimizeMap("settingentity", submitDataOptimizeSumMap);
        this.setSubmitDataOptimizeMap("settingentity_btn", submitDataOptimizeSumMap);
        this.setSubmitDataOptimizeMap("settingentity_li", submitDataOptimizeSumMap);
        this.setSubmitDataOptimizeMap("settingentity_con", submitDataOptimizeSumMap);
        this.getPageCache().remove("formKeyText");
        this.getPageCache().remove("formKey");
        Map<String, Object> param = new HashMap(8);
        if (null != submitDataOptimizeSumMap && !submitDataOptimizeSumMap.isEmpty()) {
            param.put("id", submitDataOptimizeSumMap);
            param.put("name", AliasConverterFactory.create("wf_billpageattrcfg").convert(submitDataOptimizeSumMap));
        }

        this.getView().returnDataToParent(param);
        this.getView().close();
    }

    /**
     * Folds one grid into comma-joined name and number lists for hide, modify, display and
     * mustinput, plus pagename and pagenumber. Rows in the grid are read from the grid, or from
     * the row's node in the field grid. Nodes in collapsed subtrees have no row and are read from
     * node state, so collapsing loses nothing. Returns null for an empty grid and for a btn grid
     * with nothing displayed.
     */
    private HashMap<String, Object> getSubmitDataOptimizeMap(String entityName) {
        IDataModel model = this.getModel();
        if (null == model) {
            return null;
        } else {
            // Nodes and row mappings are restored first; in a later event the row maps can be
            // empty, and tree rows would then be read as flat rows.
            this.ensureTreeLoaded();
            if ("settingentity_btn".equals(entityName) || "settingentity_li".equals(entityName) || "settingentity_con".equals(entityName)) {
                this.ensureTreeLoadedForTab(entityName);
            }
            int settingResultCount = model.getEntryRowCount(entityName);
            if (settingResultCount < 1) {
                return null;
            } else {
                HashMap<String, Object> submitDataOptimizeMap = null;

                boolean sceneForField = "settingentity".equals(entityName);
                boolean sceneForBtn = "settingentity_btn".equals(entityName);
                boolean sceneForImg = "settingentity_li".equals(entityName);
                boolean sceneForCon = "settingentity_con".equals(entityName);
                StringBuilder fieldNameForModify = new StringBuilder();
                StringBuilder fieldNumberForModify = new StringBuilder();
                StringBuilder fieldNameForMustInput = new StringBuilder();
                StringBuilder fieldNumberForMustInput = new StringBuilder();
                int countForModify = 0;
                int countForMustInput = 0;
                StringBuilder fieldNameForHide = new StringBuilder();
                StringBuilder fieldNumberForHide = new StringBuilder();
                int countForHide = 0;
                StringBuilder fieldNameForDisplay = new StringBuilder();
                StringBuilder fieldNumberForDisplay = new StringBuilder();
                DynamicObject settledDataObj = null;
                int countForDisplay = 0;
                Object fieldName = null;
                Object fieldNumber = null;

                for (int i = 0; i < settingResultCount; ++i) {
                    settledDataObj = model.getEntryRowEntity(entityName, i);
                    if (null != settledDataObj) {
                        // 空占位符不参与提交，仅用于 UI 展示
                        if (sceneForField) {
                            FieldTreeNode node = this.rowNodeMap.get(i);
                            if (node != null && node.isEmptyPlaceholder()) continue;
                        }

                        if (sceneForField) {
                            // Tree rows below the root are submitted with the container-prefixed
                            // name from getSubmitFieldName; root and flat rows use the grid's name
                            // text.
                            FieldTreeNode node = this.rowNodeMap != null ? this.rowNodeMap.get(Integer.valueOf(i)) : null;
                            String submitFieldName = null;
                            if (node != null && node.getLevel() > 0) {
                                submitFieldName = node.getSubmitFieldName();
                            } else {
                                submitFieldName = settledDataObj.get("fieldname") != null ? settledDataObj.get("fieldname").toString() : "";
                            }

                            boolean isHideValue = DesignerModelUtil.getBooleanValue(settledDataObj.get("hide"));
                            boolean isModifyValue = DesignerModelUtil.getBooleanValue(settledDataObj.get("modify"));
                            boolean isMustInputValue = DesignerModelUtil.getBooleanValue(settledDataObj.get("mustinput"));
                            // For tree rows the node, which propertyChanged keeps in step, wins
                            // over the grid cells.
                            if (node != null) {
                                isHideValue = node.isHidden();
                                isModifyValue = node.isEditable();
                                isMustInputValue = node.isRequired();
                            }

                            if (isModifyValue) {
                                Object fieldNumberObj = settledDataObj.get("fieldnumber");
                                // Locked fields are never submitted as modifiable, even when the
                                // grid shows modify on; a row without a field number is still
                                // counted.
                                if (fieldNumberObj == null || this.wfModifyLockedFields == null || !this.wfModifyLockedFields.contains(fieldNumberObj.toString())) {
                                    fieldNameForModify.append(submitFieldName).append(',');
                                    fieldNumberForModify.append(settledDataObj.get("fieldnumber")).append(',');
                                    ++countForModify;
                                }
                            }

                            if (isMustInputValue) {
                                fieldNameForMustInput.append(submitFieldName).append(',');
                                fieldNumberForMustInput.append(settledDataObj.get("fieldnumber")).append(',');
                                ++countForMustInput;
                            }

                            if (isHideValue) {
                                fieldNameForHide.append(submitFieldName).append(',');
                                fieldNumberForHide.append(settledDataObj.get("fieldnumber")).append(',');
                                ++countForHide;
                            }
                        }

                        // btn rows record every item that is not a container or placeholder as
                        // either hidden or displayed.
                        if (sceneForBtn) {
                            FieldTreeNode btnNode = this.rowNodeMapForBtn != null ? this.rowNodeMapForBtn.get(Integer.valueOf(i)) : null;
                            if (btnNode != null && (btnNode.isEmptyPlaceholder() || btnNode.isContainer())) {
                                continue;
                            }
                            fieldName = settledDataObj.get("btnname");
                            fieldNumber = settledDataObj.get("btnnumber");
                            this.logger.info("[BT-02343988] submit btn: fieldNumber=" + fieldNumber + ", btnhide=" + settledDataObj.get("btnhide") + ", btnNode=" + (btnNode != null ? "level=" + btnNode.getLevel() + ",fullKey=" + btnNode.getFullKey() : "null") + ", rowIndex=" + i);
                            if (btnNode != null && btnNode.getLevel() > 0) {
                                fieldName = btnNode.getSubmitFieldName();
                            }

                            if (DesignerModelUtil.getBooleanValue(settledDataObj.get("btnhide"))) {
                                fieldNameForHide.append(fieldName).append(',');
                                fieldNumberForHide.append(fieldNumber).append(',');
                                ++countForHide;
                            } else {
                                fieldNameForDisplay.append(fieldName).append(',');
                                fieldNumberForDisplay.append(fieldNumber).append(',');
                                ++countForDisplay;
                            }
                        }

                        // li rows are submitted only when visible, as display entries; hidden li
                        // rows leave no trace in the result.
                        if (sceneForImg && DesignerModelUtil.getBooleanValue(settledDataObj.get("livisible"))) {
                            FieldTreeNode liNode = this.rowNodeMapForLi != null ? this.rowNodeMapForLi.get(Integer.valueOf(i)) : null;
                            if (liNode != null && (liNode.isEmptyPlaceholder() || liNode.isContainer())) {
                                continue;
                            }

                            String liFieldName = liNode != null && liNode.getLevel() > 0 ? liNode.getSubmitFieldName() : (settledDataObj.get("liname") != null ? settledDataObj.get("liname").toString() : "");
                            fieldNameForDisplay.append(liFieldName).append(',');
                            fieldNumberForDisplay.append(settledDataObj.get("linumber")).append(',');
                            ++countForDisplay;
                        }

                        // con rows are submitted only when hidden. A root container uses its plain
                        // field name, without the indent and arrow of the grid text.
                        if (sceneForCon && DesignerModelUtil.getBooleanValue(settledDataObj.get("conhide"))) {
                            FieldTreeNode conNode = this.rowNodeMapForCon != null ? this.rowNodeMapForCon.get(Integer.valueOf(i)) : null;
                            if (conNode != null && conNode.isEmptyPlaceholder()) {
                                continue;
                            }

                            String conFieldName = conNode != null && conNode.getLevel() > 0 ? conNode.getSubmitFieldName() : (settledDataObj.get("conname") != null ? settledDataObj.get("conname").toString() : "");
                            if (conNode != null && conNode.isContainer() && conNode.getLevel() == 0) {
                                conFieldName = conNode.getFieldName();
                            }

                            fieldNameForHide.append(conFieldName).append(',');
                            fieldNumberForHide.append(settledDataObj.get("connumber")).append(',');
                            ++countForHide;
                        }
                    }
                }

                // 从树形列表中收集未渲染（折叠）的字段节点
                if (sceneForBtn && this.fieldTreeNodesForBtn != null) {
                    // Collapsed nodes have visible false and no row, so their state is taken from
                    // the node itself.
                    for (FieldTreeNode node : this.fieldTreeNodesForBtn) {
                        if (node.isVisible() || node.isEmptyPlaceholder() || node.isContainer()) {
                            continue;
                        }
                        String submitFieldName = node.getSubmitFieldName();
                        if (node.isHidden()) {
                            fieldNameForHide.append(submitFieldName).append(',');
                            fieldNumberForHide.append(node.getFullKey()).append(',');
                            ++countForHide;
                        } else {
                            fieldNameForDisplay.append(submitFieldName).append(',');
                            fieldNumberForDisplay.append(node.getFullKey()).append(',');
                            ++countForDisplay;
                        }
                    }
                }
                // 按钮面板：没有显示字段时直接返回 null
                if (sceneForBtn && countForDisplay == 0) {
                    // A btn grid with nothing displayed returns null, so the result has no btn key
                    // even when some buttons are hidden.
                    return submitDataOptimizeMap;
                }

                if (sceneForImg && this.fieldTreeNodesForLi != null) {
                    for (FieldTreeNode node : this.fieldTreeNodesForLi) {
                        if (node.isVisible() || node.isEmptyPlaceholder() || node.isContainer()) {
                            continue;
                        }
                        String submitFieldName = node.getSubmitFieldName();
                        // 图片面板只提交可见字段（display）
                        if (!node.isHidden()) {
                            fieldNameForDisplay.append(submitFieldName).append(',');
                            fieldNumberForDisplay.append(node.getFullKey()).append(',');
                            ++countForDisplay;
                        }
                    }
                }
                if (sceneForCon && this.fieldTreeNodesForCon != null) {
                    for (FieldTreeNode node : this.fieldTreeNodesForCon) {
                        if (node.isVisible() || node.isEmptyPlaceholder() || node.isContainer()) {
                            continue;
                        }
                        String submitFieldName = node.getSubmitFieldName();
                        if (node.isHidden()) {
                            // 表格面板：只提交隐藏字段（hide）
                            fieldNameForHide.append(submitFieldName).append(',');
                            fieldNumberForHide.append(node.getFullKey()).append(',');
                            ++countForHide;
                        }
                    }
                }

                // Collapsed field nodes contribute modify, mustinput and hide from node state.
                // Locked nodes were already forced non-editable when rendered, so no lock check
                // follows here.
                if (sceneForField && this.fieldTreeNodes != null) {
                    for (FieldTreeNode node : this.fieldTreeNodes) {
                        if (node.isVisible() || node.isEmptyPlaceholder() || node.isContainer()) {
                            continue;
                        }

                        String submitFieldName = node.getSubmitFieldName();
                        if (node.isEditable()) {
                            fieldNameForModify.append(submitFieldName).append(',');
                            fieldNumberForModify.append(node.getFullKey()).append(',');
                            ++countForModify;
                        }

                        if (node.isRequired()) {
                            fieldNameForMustInput.append(submitFieldName).append(',');
                            fieldNumberForMustInput.append(node.getFullKey()).append(',');
                            ++countForMustInput;
                        }

                        if (node.isHidden()) {
                            fieldNameForHide.append(submitFieldName).append(',');
                            fieldNumberForHide.append(node.getFullKey()).append(',');
                            ++countForHide;
                        }
                    }
                }

                // Only non-empty categories are added, and pagename and pagenumber are added once
                // any category exists.
                submitDataOptimizeMap = new HashMap(4);
                if (countForHide > 0) {
                    submitDataOptimizeMap.put("hide", this.getSettledDataMap(countForHide, fieldNameForHide, fieldNumberForHide));
                }

                if (countForModify > 0) {
                    submitDataOptimizeMap.put("modify", this.getSettledDataMap(countForModify, fieldNameForModify, fieldNumberForModify));
                }

                if (countForDisplay > 0) {
                    submitDataOptimizeMap.put("display", this.getSettledDataMap(countForDisplay, fieldNameForDisplay, fieldNumberForDisplay));
                }

                if (countForMustInput > 0) {
                    submitDataOptimizeMap.put("mustinput", this.getSettledDataMap(countForMustInput, fieldNameForMustInput, fieldNumberForMustInput));
                }

                Set<String> keySet = submitDataOptimizeMap.keySet();
                if (keySet.contains("hide") || keySet.contains("modify") || keySet.contains("display") || keySet.contains("mustinput")) {
                    submitDataOptimizeMap.put("pagename", this.getPageCache().get("formKeyText"));
                    submitDataOptimizeMap.put("pagenumber", this.getPageCache().get("formKey"));
                }

                return submitDataOptimizeMap;
            }
        }
    }

    /**
     * Drops the trailing comma, so a,b, becomes a,b. A builder of length 1 or less, such as a lone
     * comma, leaves that key out; the count only sizes the map.
     */
    private HashMap<String, String> getSettledDataMap(int count, StringBuilder fieldName, StringBuilder fieldNumber) {
        HashMap<String, String> settledDataMapForHide = new HashMap(count);
        if (null != fieldName && fieldName.length() > 1) {
            settledDataMapForHide.put("fieldname", fieldName.substring(0, fieldName.length() - 1));
        }

        if (null != fieldNumber && fieldNumber.length() > 1) {
            settledDataMapForHide.put("fieldnumber", fieldNumber.substring(0, fieldNumber.length() - 1));
        }

        return settledDataMapForHide;
    }

    /**
     * A non-empty grid result is stored under field, btn, img or con; empty or null results add
     * nothing.
     */
    private void setSubmitDataOptimizeMap(String entityName, HashMap<String, Object> submitDataOptimizeSumMap) {
        HashMap<String, Object> submitDataOptimizeMap = this.getSubmitDataOptimizeMap(entityName);
        if (null != submitDataOptimizeMap && !submitDataOptimizeMap.isEmpty()) {
            if ("settingentity".equals(entityName)) {
                submitDataOptimizeSumMap.put("field", submitDataOptimizeMap);
            } else if ("settingentity_btn".equals(entityName)) {
                submitDataOptimizeSumMap.put("btn", submitDataOptimizeMap);
            } else if ("settingentity_li".equals(entityName)) {
                submitDataOptimizeSumMap.put("img", submitDataOptimizeMap);
            } else if ("settingentity_con".equals(entityName)) {
                submitDataOptimizeSumMap.put("con", submitDataOptimizeMap);
            }

        }
    }

    /**
     * Tests whether a field number is in a saved category list. The category's fieldnumber is a
     * comma-joined string, and both it and the number are wrapped in commas to avoid partial
     * matches, so emb1 does not match emb10. For hide with no hide list, the display list is used
     * and the answer inverted. Example: display a,b and field c gives ,a,b, without ,c, so c is
     * hidden. A missing category or list gives false.
     */
    private boolean getBooleanValueFromSelectedMap(Map<String, Object> billInfoSelectedMap, String billInfoSelectedKey, String fieldNumber) {
        if (null != billInfoSelectedMap && !billInfoSelectedMap.isEmpty()) {
            Object billInfoSelectedObj = billInfoSelectedMap.get(billInfoSelectedKey);
            if (null == billInfoSelectedObj && "hide".equals(billInfoSelectedKey)) {
                billInfoSelectedKey = "display";
                billInfoSelectedObj = billInfoSelectedMap.get(billInfoSelectedKey);
            }

            if (!(billInfoSelectedObj instanceof Map)) {
                return false;
            } else {
                Object fieldNumberObj = ((Map)billInfoSelectedObj).get("fieldnumber");
                if (null == fieldNumberObj) {
                    return false;
                } else {
                    String fieldNumberStr = fieldNumberObj.toString();
                    String searchStr = "," + fieldNumberStr + ",";
                    boolean exist = searchStr.contains("," + fieldNumber + ",");
                    return "display".equals(billInfoSelectedKey) ? !exist : exist;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Reacts to switch changes in all four grids; changes that are not boolean are ignored.
     * Turning on modify or mustinput for a locked field row resets it to false. Container rows of
     * the field grid only copy hide onto the node. btnhide, livisible and conhide changes are
     * copied onto the tab's node. Field rows then keep hide, modify and mustinput consistent, and
     * the outcome is copied onto the row's node unless rows are being rebuilt.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change in the set is examined; row and value come from it.
        Object newValue = changeData[0].getNewValue();
        if (!(newValue instanceof Boolean)) {
            return;
        }
        boolean booleanValue = Boolean.parseBoolean(newValue.toString());
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        int rowIndex = changeData[0].getRowIndex();
        // 锁定字段拦截：当 modify/mustinput 被设为 true 时，检查是否在锁定列表中
        if (("modify".equals(propName) || "mustinput".equals(propName)) && booleanValue) {
            this.ensureTreeLoaded();
            FieldTreeNode currentNodeForLock = this.rowNodeMap != null ? this.rowNodeMap.get(Integer.valueOf(rowIndex)) : null;
            // Containers are skipped, since they take no modify or mustinput setting.
            if (currentNodeForLock == null || !currentNodeForLock.isContainer()) {
                if (this.wfModifyLockedFields == null) {
                    // The lock set is rebuilt from the page cache when this instance has none.
                    String lockedStr = this.getPageCache().get("_wfModifyLockedFields");
                    if (WfUtils.isNotEmpty(lockedStr)) {
                        this.wfModifyLockedFields = new HashSet(Arrays.asList(lockedStr.split(",")));
                    }
                }
                // The lock test uses the row's fieldnumber cell, which holds the full key on tree
                // rows and the plain field number on flat rows.
                Object fieldNumberObj = this.getModel().getValue("fieldnumber", rowIndex);
                if (fieldNumberObj != null && this.wfModifyLockedFields != null && this.wfModifyLockedFields.contains(fieldNumberObj.toString())) {
                    this.getModel().setValue(propName, Boolean.FALSE, rowIndex);
                    return;
                }
            }
        }
        this.ensureTreeLoaded();
        FieldTreeNode currentNode = this.rowNodeMap != null ? (FieldTreeNode)this.rowNodeMap.get(Integer.valueOf(rowIndex)) : null;
        // The row is looked up in the field grid's row map here, so the btnhide, livisible and
        // conhide changes of the other grids are excluded by name.
        if (currentNode != null && currentNode.isContainer() && !"btnhide".equals(propName) && !"livisible".equals(propName) && !"conhide".equals(propName)) {
            if ("hide".equals(propName)) {
                currentNode.setHidden(booleanValue);
            }
            this.saveTreeToCache();
            return;
        }
        // 按钮/图片/表格面板的 hide 变更：同步到对应的树节点
        if ("btnhide".equals(propName) || "livisible".equals(propName) || "conhide".equals(propName)) {
            String tabEntityName = null;
            if ("btnhide".equals(propName)) tabEntityName = "settingentity_btn";
            else if ("livisible".equals(propName)) tabEntityName = "settingentity_li";
            else if ("conhide".equals(propName)) tabEntityName = "settingentity_con";
            // The tab's nodes are restored from the page cache before the row lookup.
            this.ensureTreeLoadedForTab(tabEntityName);
            Map<Integer, FieldTreeNode> tabNodeMap = this.getRowNodeMapForEntity(tabEntityName);
            FieldTreeNode tabNode = tabNodeMap != null ? tabNodeMap.get(Integer.valueOf(rowIndex)) : null;
            if (tabNode != null) {
                // livisible 与 hide 语义相反：visible=true → hide=false
                if ("livisible".equals(propName)) {
                    tabNode.setHidden(!booleanValue);
                } else {
                    tabNode.setHidden(booleanValue);
                }
                this.saveTreeToCacheForTab(tabEntityName);
            }
            return;
        }
        // Rules: hiding clears modify and mustinput; turning modify on unhides the field; turning
        // modify off clears mustinput; turning mustinput on unhides the field and sets modify.
        // Example: ticking mustinput on a hidden row leaves hide false, modify true and mustinput
        // true.
        switch(propName) {
            case "hide":
                if (booleanValue) {
                    this.getModel().setValue("modify", Boolean.FALSE, rowIndex);
                    this.getModel().setValue("mustinput", Boolean.FALSE, rowIndex);
                }
                break;
            case "modify":
                if (booleanValue && Boolean.parseBoolean(this.getModel().getValue("hide", rowIndex).toString())) {
                    this.getModel().setValue("hide", Boolean.FALSE, rowIndex);
                }
                if (!booleanValue && Boolean.parseBoolean(this.getModel().getValue("mustinput", rowIndex).toString())) {
                    this.getModel().setValue("mustinput", Boolean.FALSE, rowIndex);
                }
                break;
            case "mustinput":
                if (booleanValue) {
                    this.getModel().setValue("hide", Boolean.FALSE, rowIndex);
                    this.getModel().setValue("modify", Boolean.TRUE, rowIndex);
                }
        }
        // 用户交互中同步更新树节点模型（批量初始化时跳过）
        if (!this.batchInitializing) {
            // The node reads the grid value back after the rules above, so it holds the final
            // value rather than the first change.
            this.ensureTreeLoaded();
            FieldTreeNode node = this.rowNodeMap.get(Integer.valueOf(rowIndex));
            if (node != null) {
                if ("hide".equals(propName)) {
                    node.setHidden(Boolean.parseBoolean(this.getModel().getValue("hide", rowIndex).toString()));
                } else if ("modify".equals(propName)) {
                    node.setEditable(Boolean.parseBoolean(this.getModel().getValue("modify", rowIndex).toString()));
                } else if ("mustinput".equals(propName)) {
                    node.setRequired(Boolean.parseBoolean(this.getModel().getValue("mustinput", rowIndex).toString()));
                }
                // 容器节点调用父子联动处理
                if (node.isContainer()) {
                    this.applyParentChildCascade(rowIndex, propName);
                }
                this.saveTreeToCache();
            }
        }
    }

    /**
     * Flips a field-grid container between expanded and collapsed. Expanding marks direct children
     * visible and re-opens child containers that were already expanded; collapsing marks every
     * descendant invisible. The name cell is rewritten so the arrow changes, then all rows are
     * rebuilt and the state saved. Rows without a node, or with a leaf, change nothing.
     */
    private void toggleNode(int rowIndex) {
        this.ensureTreeLoaded();
        FieldTreeNode node = this.rowNodeMap.get(Integer.valueOf(rowIndex));
        if (node != null && node.isContainer()) {
            node.setExpanded(!node.isExpanded());
            if (node.isExpanded()) {
                this.showDirectChildren(node);
            } else {
                this.hideAllDescendants(node);
            }
            this.getModel().setValue("fieldname", node.getDisplayName(), rowIndex);
            this.refreshRowVisibility();
            this.saveTreeToCache();
        }
    }

    /**
     * The same toggle for the btn, li and con grids, with their own row maps and rebuild;
     * refreshRowVisibilityForTab also saves the state.
     */
    private void toggleNodeForTab(int rowIndex, String entityName) {
        this.ensureTreeLoadedForTab(entityName);
        this.logger.debug("toggleNodeForTab: rowIndex=" + rowIndex + ", entityName=" + entityName);
        Map<Integer, FieldTreeNode> nodeMap = this.getRowNodeMapForEntity(entityName);
        this.logger.debug("toggleNodeForTab: nodeMap.size=" + nodeMap.size() + ", keys=" + nodeMap.keySet());
        FieldTreeNode node = nodeMap.get(rowIndex);
        if (node != null && node.isContainer()) {
            node.setExpanded(!node.isExpanded());
            if (node.isExpanded()) {
                this.showDirectChildren(node);
            } else {
                this.hideAllDescendants(node);
            }
            String nameKey = getNameKeyForEntity(entityName);
            this.getModel().setValue(nameKey, node.getDisplayName(), rowIndex);
            this.refreshRowVisibilityForTab(entityName);
        }
    }

    /**
     * 按钮/图片/表格面板的行可见性刷新
     * 扁平行在前，树形行按展开状态逐个重建。
     * <p>扁平行的隐藏值按编码做快照，跨刷新保持用户编辑</p>
     */
    private void refreshRowVisibilityForTab(String entityName) {
        List<FieldTreeNode> treeNodes = this.getTreeNodesForEntity(entityName);
        if (treeNodes == null) return;
        IDataModel model = this.getModel();
        String nameKey = getNameKeyForEntity(entityName);
        String numberKey = getNumberKeyForEntity(entityName);
        String hideKey = getHideKeyForEntity(entityName);
        Map<Integer, FieldTreeNode> nodeMap = this.getRowNodeMapForEntity(entityName);

        // ===== 保存扁平行隐藏值快照（按 fieldNumber） =====
        int totalRows = model.getEntryRowCount(entityName);
        // Flat rows always come first, so the first flatCount rows are the flat ones, and their
        // hide values are saved by field number before the rows are deleted.
        Map<String, String> flatInfo = this.getFlatInfoForTab(entityName);
        int flatCount = flatInfo != null ? flatInfo.size() : 0;
        Map<String, Boolean> flatTabSnapshot = new HashMap<>(flatCount);
        for (int i = 0; i < totalRows && i < flatCount; i++) {
            Object fnObj = model.getValue(numberKey, i);
            if (fnObj != null) {
                Object hideVal = model.getValue(hideKey, i);
                flatTabSnapshot.put(fnObj.toString(), Boolean.parseBoolean(String.valueOf(hideVal)));
            }
        }

        // ===== 从后向前删除所有行 =====
        for (int i = totalRows - 1; i >= 0; i--) {
            // Deleting from the last row down keeps the remaining row indexes valid.
            model.deleteEntryRow(entityName, i);
        }

        // ===== 重建扁平行（按面板默认值） =====
        int newRowIndex = 0;
        if (flatInfo != null && !flatInfo.isEmpty()) {
            // Flat rows are re-rendered with no saved selection, that is with the grid defaults,
            // and the snapshot then restores the user's values.
            newRowIndex = this.renderFlatItemsForTab(flatInfo, null, true, entityName);
        }
        // 恢复用户编辑过的扁平行隐藏值
        if (!flatTabSnapshot.isEmpty()) {
            for (int i = 0; i < newRowIndex; i++) {
                Object fnObj = model.getValue(numberKey, i);
                if (fnObj != null) {
                    Boolean snapshot = flatTabSnapshot.get(fnObj.toString());
                    if (snapshot != null) {
                        model.setValue(hideKey, snapshot, i);
                    }
                }
            }
        }

        // ===== 重建树形行（按展开状态过滤） =====
        nodeMap.clear();
        // Each shown node takes the next row after the flat rows; nodes are in pre-order, so
        // children follow their container.
        for (FieldTreeNode node : treeNodes) {
            boolean shouldShow;
            if (node.getLevel() == 0) {
                shouldShow = true;
            } else if (node.getParent() != null) {
                shouldShow = node.getParent().isExpanded();
            } else {
                shouldShow = true;
            }
            if (!shouldShow) {
                node.setRowIndex(-1);
                node.setVisible(false);
                continue;
            }
            node.setVisible(true);
            node.setRowIndex(newRowIndex);
            nodeMap.put(newRowIndex, node);
            model.createNewEntryRow(entityName);
            if (node.isContainer()) {
                model.setValue(nameKey, node.getDisplayName(), newRowIndex);
                this.setContainerRowBoldStyle(entityName, nameKey, newRowIndex);
            } else {
                model.setValue(nameKey, node.getDisplayName(), newRowIndex);
            }
            model.setValue(getNeedBoldKeyForEntity(entityName), node.isContainer(), newRowIndex);
            model.setValue(numberKey, node.getFullKey(), newRowIndex);
            // 图片面板 livisible 与树形 hide 语义相反
            if ("settingentity_li".equals(entityName)) {
                model.setValue(hideKey, !node.isHidden(), newRowIndex);
            } else {
                model.setValue(hideKey, node.isHidden(), newRowIndex);
            }
            FieldEdit fe = (FieldEdit) this.getControl(numberKey);
            fe.setEnable("", false, newRowIndex);
            fe = (FieldEdit) this.getControl(nameKey);
            fe.setEnable("", false, newRowIndex);
            if (node.isEmptyPlaceholder()) {
                FieldEdit hideEdit = (FieldEdit) this.getControl(hideKey);
                hideEdit.setEnable("", false, newRowIndex);
            } else if (node.isContainer() && !"settingentity_con".equals(entityName)) {
                FieldEdit hideEdit = (FieldEdit) this.getControl(hideKey);
                hideEdit.setEnable("", false, newRowIndex);
            } else if (!node.isHiddenEnabled()) {
                // 恢复持久化的禁用状态
                FieldEdit hideEdit = (FieldEdit) this.getControl(hideKey);
                hideEdit.setEnable("", false, newRowIndex);
            }
            ++newRowIndex;
        }
        // Refreshes the grid in the view, then saves the new row indexes with the tree.
        this.getView().updateView(entityName);
        this.saveTreeToCacheForTab(entityName);
    }

    /**
     * 获取对应实体的 rowNodeMap
     */
    private Map<Integer, FieldTreeNode> getRowNodeMapForEntity(String entityName) {
        if ("settingentity_btn".equals(entityName)) return this.rowNodeMapForBtn;
        if ("settingentity_li".equals(entityName)) return this.rowNodeMapForLi;
        if ("settingentity_con".equals(entityName)) return this.rowNodeMapForCon;
        return this.rowNodeMap;
    }

    /**
     * 按钮/图片/表格面板的树形数据缓存到 PageCache
     */
    private void saveTreeToCacheForTab(String entityName) {
        // Stores the whole tree, structure included, as a list of maps in pre-order; parent and
        // children are stored as full keys and relinked on load. An empty tree writes nothing, so
        // any earlier cache value stays.
        List<FieldTreeNode> treeNodes = this.getTreeNodesForEntity(entityName);
        if (treeNodes == null || treeNodes.isEmpty()) return;
        List<Map<String, Object>> nodeList = new ArrayList<>(8);
        for (FieldTreeNode node : treeNodes) {
            Map<String, Object> map = new HashMap<>(8);
            map.put("fullKey", node.getFullKey());
            map.put("fieldKey", node.getFieldKey());
            map.put("fieldName", node.getFieldName());
            map.put("container", node.isContainer());
            map.put("expanded", node.isExpanded());
            map.put("visible", node.isVisible());
            map.put("hidden", node.isHidden());
            map.put("level", node.getLevel());
            map.put("emptyPlaceholder", node.isEmptyPlaceholder());
            map.put("rowIndex", node.getRowIndex());
            if (node.getParent() != null) map.put("parentFullKey", node.getParent().getFullKey());
            List<String> childKeys = new ArrayList<>();
            if (node.getChildren() != null) {
                for (FieldTreeNode child : node.getChildren()) childKeys.add(child.getFullKey());
            }
            map.put("childKeys", childKeys);
            nodeList.add(map);
        }
        String json = SerializationUtils.toJsonString(nodeList);
        this.getPageCache().put("treeNodes_" + entityName, json);
    }

    /**
     * 从 PageCache 恢复按钮/图片/表格面板的树形数据
     */
    private void ensureTreeLoadedForTab(String entityName) {
        // Does nothing when the row map already has entries or when no cache exists. Otherwise it
        // recreates nodes in two passes: first every node by full key, then parent and child
        // links. Nodes with row index -1 are not mapped. Numbers may come back as any Number type,
        // hence the instanceof checks; if full keys repeat, the lookup map keeps the last node.
        Map<Integer, FieldTreeNode> nodeMap = this.getRowNodeMapForEntity(entityName);
        if (!nodeMap.isEmpty()) return;
        String json = this.getPageCache().get("treeNodes_" + entityName);
        if (WfUtils.isEmpty(json)) return;
        List<Map<String, Object>> nodeList = SerializationUtils.fromJsonStringToList(json, Map.class);
        if (nodeList == null || nodeList.isEmpty()) return;
        List<FieldTreeNode> treeNodes = new ArrayList<>(8);
        Map<String, FieldTreeNode> fullKeyMap = new HashMap<>(8);
        for (Map<String, Object> map : nodeList) {
            FieldTreeNode node = new FieldTreeNode();
            node.setFullKey((String) map.get("fullKey"));
            node.setFieldKey((String) map.get("fieldKey"));
            node.setFieldName((String) map.get("fieldName"));
            node.setContainer(Boolean.TRUE.equals(map.get("container")));
            node.setExpanded(Boolean.TRUE.equals(map.get("expanded")));
            node.setVisible(Boolean.TRUE.equals(map.get("visible")));
            node.setHidden(Boolean.TRUE.equals(map.get("hidden")));
            node.setLevel(map.get("level") instanceof Number ? ((Number) map.get("level")).intValue() : 0);
            node.setEmptyPlaceholder(Boolean.TRUE.equals(map.get("emptyPlaceholder")));
            node.setRowIndex(map.get("rowIndex") instanceof Number ? ((Number) map.get("rowIndex")).intValue() : -1);
            fullKeyMap.put(node.getFullKey(), node);
            treeNodes.add(node);
        }
        for (int i = 0; i < nodeList.size(); i++) {
            Map<String, Object> map = nodeList.get(i);
            FieldTreeNode node = treeNodes.get(i);
            String parentFullKey = (String) map.get("parentFullKey");
            if (parentFullKey != null) {
                FieldTreeNode parent = fullKeyMap.get(parentFullKey);
                if (parent != null) node.setParent(parent);
            }
            // Children are relinked by full key, and keys with no node are dropped.
            List<String> childKeys = (List<String>) map.get("childKeys");
            if (childKeys != null) {
                List<FieldTreeNode> children = new ArrayList<>();
                for (String ck : childKeys) {
                    FieldTreeNode child = fullKeyMap.get(ck);
                    if (child != null) children.add(child);
                }
                node.setChildren(children);
            }
        }
        this.setTreeNodesForEntity(entityName, treeNodes);
        for (FieldTreeNode node : treeNodes) {
            if (node.getRowIndex() >= 0) nodeMap.put(node.getRowIndex(), node);
        }
    }

    /**
     * 设置按钮/图片/表格面板的树形列表
     */
    private void setTreeNodesForEntity(String entityName, List<FieldTreeNode> nodes) {
        if ("settingentity_btn".equals(entityName)) this.fieldTreeNodesForBtn = nodes;
        else if ("settingentity_li".equals(entityName)) this.fieldTreeNodesForLi = nodes;
        else if ("settingentity_con".equals(entityName)) this.fieldTreeNodesForCon = nodes;
    }

    /**
     * 缓存按钮/图片/表格面板的扁平字段信息（用于重建）
     */
    private void cacheFlatInfoForTab(String entityName, Map<String, String> infoMap, Map<String, Object> selectedMap, boolean optimize) {
        // Keeps the flat entries in memory and, when non-empty, in the page cache under flatInfo_
        // plus the grid key.
        if ("settingentity_btn".equals(entityName)) this.flatBtnInfoMap = infoMap;
        else if ("settingentity_li".equals(entityName)) this.flatLiInfoMap = infoMap;
        else if ("settingentity_con".equals(entityName)) this.flatConInfoMap = infoMap;
        if (infoMap != null && !infoMap.isEmpty()) {
            this.getPageCache().put("flatInfo_" + entityName, SerializationUtils.toJsonString(infoMap));
        }
    }

    /**
     * 获取按钮/图片/表格面板的扁平字段信息
     */
    private Map<String, String> getFlatInfoForTab(String entityName) {
        // Prefers the in-memory map, falls back to the page cache, and stores the cached result
        // back in the field.
        Map<String, String> result = null;
        if ("settingentity_btn".equals(entityName)) result = this.flatBtnInfoMap;
        else if ("settingentity_li".equals(entityName)) result = this.flatLiInfoMap;
        else if ("settingentity_con".equals(entityName)) result = this.flatConInfoMap;
        if (result != null && !result.isEmpty()) return result;
        String json = this.getPageCache().get("flatInfo_" + entityName);
        if (WfUtils.isNotEmpty(json)) {
            result = (Map<String, String>) SerializationUtils.fromJsonString(json, Map.class);
            if ("settingentity_btn".equals(entityName)) this.flatBtnInfoMap = result;
            else if ("settingentity_li".equals(entityName)) this.flatLiInfoMap = result;
            else if ("settingentity_con".equals(entityName)) this.flatConInfoMap = result;
        }
        return result;
    }

    /**
     * Marks each child visible and descends only into containers that are already expanded, so a
     * subtree re-opens the way it was left.
     */
    private void showDirectChildren(FieldTreeNode parentNode) {
        if (parentNode.getChildren() == null) {
            return;
        }
        for (FieldTreeNode child : parentNode.getChildren()) {
            child.setVisible(true);
            if (child.isContainer() && child.isExpanded()) {
                this.showDirectChildren(child);
            }
        }
    }

    /**
     * Marks every descendant invisible whatever its own expanded flag; those flags are kept for
     * the next expand.
     */
    private void hideAllDescendants(FieldTreeNode parentNode) {
        if (parentNode.getChildren() == null) {
            return;
        }
        for (FieldTreeNode child : parentNode.getChildren()) {
            child.setVisible(false);
            if (child.isContainer()) {
                this.hideAllDescendants(child);
            }
        }
    }

    /**
     * 刷新字段面板（settingentity）的行：先重建扁平行并恢复用户编辑值，
     * 再按节点展开状态重建树形行（level 0 容器始终显示）
     */
    private void refreshRowVisibility() {
        if (this.fieldTreeNodes == null) {
            return;
        }
        // The caller's flag is saved and restored, so a rebuild inside another rebuild does not
        // clear it early.
        boolean wasBatchInit = this.batchInitializing;
        this.batchInitializing = true;
        IDataModel model = this.getModel();

        // ===== 保存扁平行 hide/modify/mustinput 快照（按 fieldNumber） =====
        // 树形行从树节点状态重建，扁平行的值需在删除前保存
        int rowCount = model.getEntryRowCount("settingentity");
        // Only the first flatFieldCount rows are flat, so only they are saved, keyed by field
        // number as [hide, modify, mustinput].
        int flatFieldCount = this.flatFieldInfoMap != null ? this.flatFieldInfoMap.size() : 0;
        Map<String, boolean[]> flatFieldSnapshot = new HashMap<>(flatFieldCount);
        for (int i = 0; i < rowCount && i < flatFieldCount; i++) {
            Object fieldNumberObj = model.getValue("fieldnumber", i);
            if (fieldNumberObj != null) {
                String fn = fieldNumberObj.toString();
                boolean hide = Boolean.parseBoolean(String.valueOf(model.getValue("hide", i)));
                boolean modify = Boolean.parseBoolean(String.valueOf(model.getValue("modify", i)));
                boolean mustInput = Boolean.parseBoolean(String.valueOf(model.getValue("mustinput", i)));
                flatFieldSnapshot.put(fn, new boolean[]{hide, modify, mustInput});
            }
        }

        // ===== 从后向前删除所有行 =====
        for (int i = rowCount - 1; i >= 0; i--) {
            model.deleteEntryRow("settingentity", i);
        }

        // 确保锁定字段已恢复
        if (this.wfModifyLockedFields == null) {
            String lockedStr = this.getPageCache().get("_wfModifyLockedFields");
            if (WfUtils.isNotEmpty(lockedStr)) {
                this.wfModifyLockedFields = new HashSet(Arrays.asList(lockedStr.split(",")));
            }
        }

        // ===== 1. 重建扁平行（按缓存的已选配置） =====
        int newRowIndex = 0;
        if (this.flatFieldInfoMap != null && !this.flatFieldInfoMap.isEmpty()) {
            // Flat rows are re-rendered with the original saved selection, and the snapshot then
            // restores edits made since.
            newRowIndex = this.renderFlatFields(this.flatFieldInfoMap, this.cachedBillInfoSelectedMap, this.cachedOptimize);
        }
        // 恢复用户编辑过的扁平行值
        if (!flatFieldSnapshot.isEmpty()) {
            for (int i = 0; i < newRowIndex; i++) {
                Object fnObj = model.getValue("fieldnumber", i);
                if (fnObj != null) {
                    boolean[] snapshot = flatFieldSnapshot.get(fnObj.toString());
                    if (snapshot != null) {
                        model.setValue("hide", snapshot[0], i);
                        model.setValue("modify", snapshot[1], i);
                        model.setValue("mustinput", snapshot[2], i);
                    }
                }
            }
        }

        // ===== 2. 重建树形行（按展开状态过滤） =====
        this.rowNodeMap = new HashMap<>(8);
        // With rowNodeMap just replaced, no row index from before the rebuild stays mapped. A node
        // is shown when it is at level 0 or its direct parent is expanded, and it takes the next
        // row after the flat rows.
        for (FieldTreeNode node : this.fieldTreeNodes) {
            boolean shouldShow;
            if (node.getLevel() == 0) {
                shouldShow = true;
            } else if (node.getParent() != null) {
                shouldShow = node.getParent().isExpanded();
            } else {
                shouldShow = true;
            }

            if (!shouldShow) {
                node.setRowIndex(-1);
                node.setVisible(false);
                continue;
            }

            node.setVisible(true);
            node.setRowIndex(newRowIndex);
            this.rowNodeMap.put(newRowIndex, node);

            model.createNewEntryRow("settingentity");
            model.setValue("fieldname", node.getDisplayName(), newRowIndex);
            model.setValue("fieldnumber", node.getFullKey(), newRowIndex);
            model.setValue("hide", node.isHidden(), newRowIndex);
            model.setValue("modify", node.isEditable(), newRowIndex);
            if (node.isContainer()) {
                model.setValue("fieldname", node.getDisplayName(), newRowIndex);
                this.setContainerRowBoldStyle("settingentity", "fieldname", newRowIndex);
            }
            model.setValue("needbold", node.isContainer(), newRowIndex);

            FieldEdit fieldEdit = (FieldEdit) this.getControl("fieldnumber");
            fieldEdit.setEnable("", false, newRowIndex);
            fieldEdit = (FieldEdit) this.getControl("fieldname");
            fieldEdit.setEnable("", false, newRowIndex);

            // Placeholders keep all three switches disabled and mustinput off.
            if (node.isEmptyPlaceholder()) {
                model.setValue("mustinput", Boolean.FALSE, newRowIndex);
                FieldEdit hideEdit = (FieldEdit) this.getControl("hide");
                hideEdit.setEnable("", false, newRowIndex);
                FieldEdit modifyEdit = (FieldEdit) this.getControl("modify");
                modifyEdit.setEnable("", false, newRowIndex);
                FieldEdit mustInputEdit = (FieldEdit) this.getControl("mustinput");
                mustInputEdit.setEnable("", false, newRowIndex);
            } else {
                String mustInputValue = this.getPageCache().get(node.getFieldKey() + "_cachekey_mustinput_disable");
                if (WfUtils.isNotEmpty(mustInputValue) && !Boolean.parseBoolean(mustInputValue)) {
                    model.setValue("mustinput", Boolean.FALSE, newRowIndex);
                    FieldEdit mustInputEdit = (FieldEdit) this.getControl("mustinput");
                    mustInputEdit.setEnable("", false, newRowIndex);
                } else {
                    model.setValue("mustinput", node.isRequired(), newRowIndex);
                }
                // hide/modify/mustinput 按持久化的启用状态设置
                FieldEdit hideEdit = (FieldEdit) this.getControl("hide");
                // Enable states come from the node flags, so containers and locked nodes keep
                // their disabled switches across rebuilds.
                hideEdit.setEnable("", node.isHiddenEnabled(), newRowIndex);
                FieldEdit modifyEdit = (FieldEdit) this.getControl("modify");
                modifyEdit.setEnable("", node.isEditableEnabled(), newRowIndex);
                FieldEdit mustInputEdit = (FieldEdit) this.getControl("mustinput");
                mustInputEdit.setEnable("", node.isRequiredEnabled(), newRowIndex);

                // 锁定字段处理
                if (this.wfModifyLockedFields != null && this.wfModifyLockedFields.contains(node.getFullKey())) {
                    model.setValue("modifycollock", LOCK_VALUE, newRowIndex);
                    model.setValue(BIZ_FIELD_LOCK_TIPS,
                            ResManager.loadKDString("该字段已被业务管控锁定，不允许在流程中修改", "BillPageAttributeConfigPlugin_wflocktips", "bos-wf-formplugin", new Object[0]),
                            newRowIndex);
                } else {
                    model.setValue("modifycollock", UNLOCK_VALUE, newRowIndex);
                }
            }

            ++newRowIndex;
        }

        this.batchInitializing = wasBatchInit;
        this.getView().updateView("settingentity");
    }

    /**
     * 父子联动处理：各字段独立控制，父容器的变更不传播到子节点
     */
    private void applyParentChildCascade(int parentRowIndex, String changedProp) {
    }

    /**
     * 更新单个节点的开关按钮启用/禁用状态（通过 FieldEdit 修改行级属性）
     */
    private void updateSwitchEnabledState(FieldTreeNode node) {
        // A row index of -1 means the node has no row, so nothing is changed.
        if (node.getRowIndex() < 0) {
            return;
        }
        int row = node.getRowIndex();
        FieldEdit hideEdit = (FieldEdit) this.getControl("hide");
        hideEdit.setEnable("", node.isHiddenEnabled(), row);
        FieldEdit modifyEdit = (FieldEdit) this.getControl("modify");
        modifyEdit.setEnable("", node.isEditableEnabled(), row);
        FieldEdit mustInputEdit = (FieldEdit) this.getControl("mustinput");
        mustInputEdit.setEnable("", node.isRequiredEnabled(), row);
    }

    /**
     * 构建字段树（层级结构模型），以内嵌表单为容器节点
     * 仅当表单存在内嵌表单时才构建树，否则返回空列表使用默认扁平列表
     */
    private List<FieldTreeNode> buildFieldTree(List<ControlAp<?>> items, FormMetadata formMetadata) {
        // 检查是否存在未隐藏的内嵌表单
        boolean hasEmbedForm = false;
        // One visible EmbedFormAp is enough to switch the field grid to tree mode.
        for (ControlAp<?> controlAp : items) {
            if (EmbedFormAp.class.isInstance(controlAp)
                    && !this.isControlApHidden(controlAp)) {
                hasEmbedForm = true;
                break;
            }
        }
        if (!hasEmbedForm) {
            return new ArrayList<>();
        }

        List<FieldTreeNode> roots = new ArrayList<>();
        List blackControls = Arrays.asList(BLACKCONTROLCODES);
        Map<String, FieldTreeNode> entryNodeMap = new HashMap<>(8);

        // ========== 内嵌表单树构建 ==========
        for (ControlAp<?> controlAp : items) {
            if (this.isControlApHidden(controlAp)) continue;
            String key = controlAp.getKey();
            if (key != null && blackControls.contains(key)) continue;
            // Each top-level embedded form becomes one root. A key already in entryNodeMap,
            // including one marked while loading a nested form, is skipped, so no form is listed
            // twice.
            if (!(EmbedFormAp.class.isInstance(controlAp)) || entryNodeMap.containsKey(key)) {
                continue;
            }
            // 父级容器隐藏时内嵌表单也应隐藏
            if (this.isHiddenForParentContainer(controlAp, formMetadata)) continue;
            // An embedded form whose referenced layout cannot be loaded gets no node.
            FormMetadata embedMeta = this.loadEmbedFormMetadata((EmbedFormAp) controlAp);
            if (embedMeta != null) {
                FieldTreeNode containerNode = createContainerNode(controlAp, 0, "");
                // 使用被引用表单的名称代替嵌入表单的名称（作为分组名）
                String embedFormName = embedMeta.getName() != null ? embedMeta.getName().getLocaleValue() : null;
                // A root is named after the referenced layout when that layout has a name;
                // otherwise the control's own name stays.
                if (WfUtils.isNotEmpty(embedFormName)) {
                    containerNode.setFieldName(embedFormName);
                }
                entryNodeMap.put(key, containerNode);
                loadEmbedFormChildren(containerNode, embedMeta, 1, entryNodeMap);
                roots.add(containerNode);
            }
        }
        // Flattened in pre-order, so list order matches the parent-then-children order of the
        // rows.
        return this.flattenTree(roots);
    }

    /**
     * Loads the referenced layout by form number and entity number. A missing show parameter, an
     * empty form number or a failed load returns null; a failed load is logged at debug level.
     */
    private FormMetadata loadEmbedFormMetadata(EmbedFormAp embedFormAp) {
        if (embedFormAp == null) return null;
        EmbedFormShowParam showParam = embedFormAp.getShowParam();
        if (showParam == null) return null;
        String formKey = showParam.getRefFormNumber();
        String entityNumber = showParam.getRefEntityNumber();
        if (WfUtils.isEmpty(formKey)) return null;
        try {
            return ApprovalPluginUtil.getFormMetadata(formKey, entityNumber, false);
        } catch (Exception e) {
            logger.debug("loadEmbedFormMetadata failed for formKey=" + formKey + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Overload without duplicate tracking, used where no entryNodeMap is kept.
     */
    private void loadEmbedFormChildren(FieldTreeNode parentNode, FormMetadata embedMeta,
                                       int currentLevel) {
        loadEmbedFormChildren(parentNode, embedMeta, currentLevel, null);
    }

    /**
     * Adds the embedded layout's visible controls under parentNode at currentLevel. Configurable
     * fields and entry fields become leaves, and nested embedded forms become containers one level
     * deeper while currentLevel is below MAX_NESTED_LEVEL. All leaves are added in layout order
     * before any nested container. A layout with no items, or one that produced no children, gets
     * a placeholder.
     */
    private void loadEmbedFormChildren(FieldTreeNode parentNode, FormMetadata embedMeta,
                                       int currentLevel,
                                       Map<String, FieldTreeNode> entryNodeMap) {
        List<ControlAp<?>> embedItems = embedMeta.getItems();
        if (WfUtils.isEmptyForCollection(embedItems)) {
            addEmptyPlaceholder(parentNode, currentLevel);
            return;
        }
        List blackControls = Arrays.asList(BLACKCONTROLCODES);
        List<ControlAp<?>> nestedEmbedForms = new ArrayList<>();
        for (ControlAp<?> child : embedItems) {
            if (this.isControlApHidden(child)) continue;
            String childKey = child.getKey();
            if (childKey != null && blackControls.contains(childKey)) continue;

            if (EmbedFormAp.class.isInstance(child) && currentLevel < MAX_NESTED_LEVEL) {
                nestedEmbedForms.add(child);
            } else if (EntryFieldAp.class.isInstance(child) || CardEntryFieldAp.class.isInstance(child)) {
                // 分录字段子节点：用分录名.字段名 组成全路径 key
                ControlAp<?> entryAp = embedMeta.getItem(child.getParentId());
                // Fields of a hidden or missing entry are left out.
                if (entryAp != null && !this.isControlApHidden(entryAp)) {
                    String entryKey = entryAp.getKey();
                    String entryName = entryAp.getName() != null ? entryAp.getName().getLocaleValue() : entryKey;
                    FieldTreeNode leafNode = new FieldTreeNode();
                    leafNode.setFieldKey(childKey);
                    leafNode.setFieldName(child.getName() != null ? child.getName().getLocaleValue() : childKey);
                    // Entry leaves use parentFullKey.entryKey.fieldKey and the name
                    // EntryName.FieldName; under emb1, entry1 and qty give emb1.entry1.qty.
                    leafNode.setFullKey(parentNode.getFullKey() + "." + entryKey + "." + childKey);
                    leafNode.setFieldName(entryName + "." + leafNode.getFieldName());
                    leafNode.setLevel(currentLevel);
                    leafNode.setContainer(false);
                    leafNode.setVisible(parentNode.isExpanded());
                    leafNode.setParent(parentNode);
                    parentNode.addChild(leafNode);
                }
            } else if (isConfigurableField(child)) {
                // 父级容器隐藏时不加入树
                if (!this.isHiddenForParentContainer(child, embedMeta)) {
                    // Configurable fields inside a hidden panel of the embedded layout are left
                    // out.
                    FieldTreeNode leafNode = createLeafNode(child, parentNode);
                    parentNode.addChild(leafNode);
                }
            }
        }
        for (ControlAp<?> embedChild : nestedEmbedForms) {
            if (embedChild == null || !(EmbedFormAp.class.isInstance(embedChild))) continue;
            // 父级容器隐藏时跳过内嵌表单
            if (this.isHiddenForParentContainer(embedChild, embedMeta)) continue;
            FormMetadata nestedMeta = this.loadEmbedFormMetadata((EmbedFormAp) embedChild);
            if (nestedMeta != null) {
                // 标记该 EmbedFormAp 已在树中处理
                if (entryNodeMap != null) {
                    // The nested key is marked with a null value, so buildFieldTree's containsKey
                    // check skips a top-level form with the same key.
                    entryNodeMap.put(embedChild.getKey(), null);
                }
                FieldTreeNode containerNode = createContainerNode(embedChild, currentLevel, parentNode.getFullKey());
                // 使用被引用表单的名称代替嵌入表单控件的名称
                String embedFormName = nestedMeta.getName() != null ? nestedMeta.getName().getLocaleValue() : null;
                if (WfUtils.isNotEmpty(embedFormName)) {
                    containerNode.setFieldName(embedFormName);
                }
                loadEmbedFormChildren(containerNode, nestedMeta, currentLevel + 1, entryNodeMap);
                parentNode.addChild(containerNode);
            }
        }
        if (parentNode.getChildren().isEmpty()) {
            addEmptyPlaceholder(parentNode, currentLevel);
        }
    }

    /**
     * 从内嵌表单中收集按钮面板（ButtonAp）、图片面板（LabelAp/ImageAp）、表格面板（FlexPanelAp）的字段项
     * 递归遍历嵌套内嵌表单，将嵌套表单内的字段也纳入收集
     * 分别构建各面板的树形结构，支持内部容器展开/折叠
     */
    private void collectEmbedFormItemsForOtherTabs(List<ControlAp<?>> items, FormMetadata formMetadata,
                                                    Map<String, String> btnInfoMap, Map<String, String> liInfoMap, Map<String, String> conInfoMap) {
        List blackControls = Arrays.asList(BLACKCONTROLCODES);
        Set<String> processedEmbedKeys = new HashSet<>(items.size());
        for (ControlAp<?> controlAp : items) {
            if (this.isControlApHidden(controlAp)) continue;
            if (this.isHiddenForParentContainer(controlAp, formMetadata)) continue;
            if (!EmbedFormAp.class.isInstance(controlAp)) continue;
            String embedKey = controlAp.getKey();
            // A key already seen is skipped, so each embedded form yields at most one root per
            // grid.
            if (processedEmbedKeys.contains(embedKey)) continue;
            processedEmbedKeys.add(embedKey);
            String embedName = controlAp.getName() != null ? controlAp.getName().getLocaleValue() : embedKey;
            FormMetadata embedMeta = this.loadEmbedFormMetadata((EmbedFormAp) controlAp);
            if (embedMeta == null) continue;
            // 使用被引用表单的名称代替嵌入表单控件的名称
            String embedFormName = embedMeta.getName() != null ? embedMeta.getName().getLocaleValue() : null;
            if (WfUtils.isNotEmpty(embedFormName)) {
                embedName = embedFormName;
            }
            // 按钮面板 - 树形构建
            FieldTreeNode btnContainer = createContainerNode(controlAp, 0, "");
            // Three separate container nodes are made from the same control so each grid keeps its
            // own expand state; a root with no matching children is left out of its grid.
            btnContainer.setFieldName(embedName);
            this.collectEmbedItemsByScene(btnContainer, embedMeta, 1, "btn", btnInfoMap, liInfoMap, conInfoMap, blackControls);
            if (!btnContainer.getChildren().isEmpty()) {
                this.fieldTreeNodesForBtn.addAll(this.flattenTree(Collections.singletonList(btnContainer)));
            }
            // 图片面板 - 树形构建
            FieldTreeNode liContainer = createContainerNode(controlAp, 0, "");
            liContainer.setFieldName(embedName);
            this.collectEmbedItemsByScene(liContainer, embedMeta, 1, "li", btnInfoMap, liInfoMap, conInfoMap, blackControls);
            if (!liContainer.getChildren().isEmpty()) {
                this.fieldTreeNodesForLi.addAll(this.flattenTree(Collections.singletonList(liContainer)));
            }
            // 表格面板 - 树形构建
            FieldTreeNode conContainer = createContainerNode(controlAp, 0, "");
            conContainer.setFieldName(embedName);
            this.collectEmbedItemsByScene(conContainer, embedMeta, 1, "con", btnInfoMap, liInfoMap, conInfoMap, blackControls);
            if (!conContainer.getChildren().isEmpty()) {
                this.fieldTreeNodesForCon.addAll(this.flattenTree(Collections.singletonList(conContainer)));
            }
        }
    }

    /**
     * 树形构建：在指定场景下递归收集树形结构
     * 将匹配的 leaf 节点添加为父容器的子节点，保留嵌套层级
     */
    private void collectEmbedItemsByScene(FieldTreeNode parentNode, FormMetadata embedMeta,
                                          int currentLevel, String scene,
                                          Map<String, String> btnInfoMap,
                                          Map<String, String> liInfoMap,
                                          Map<String, String> conInfoMap,
                                          List blackControls) {
        List<ControlAp<?>> embedItems = embedMeta.getItems();
        if (WfUtils.isEmptyForCollection(embedItems)) return;
        for (ControlAp<?> child : embedItems) {
            if (this.isControlApHidden(child)) continue;
            String childKey = child.getKey();
            if (childKey != null && blackControls.contains(childKey)) continue;

            // A nested form becomes a container only below the level limit and only when it
            // contains a match; at the limit an embedded form is not descended into.
            if (EmbedFormAp.class.isInstance(child) && currentLevel < MAX_NESTED_LEVEL) {
                // 父级容器隐藏时跳过嵌套内嵌表单
                if (this.isHiddenForParentContainer(child, embedMeta)) continue;
                FormMetadata nestedMeta = this.loadEmbedFormMetadata((EmbedFormAp) child);
                if (nestedMeta != null) {
                    FieldTreeNode nestedContainer = createContainerNode(child, currentLevel, parentNode.getFullKey());
                    // 使用被引用表单的名称代替嵌入表单控件的名称
                    String nestedFormName = nestedMeta.getName() != null ? nestedMeta.getName().getLocaleValue() : null;
                    if (WfUtils.isNotEmpty(nestedFormName)) {
                        nestedContainer.setFieldName(nestedFormName);
                    }
                    collectEmbedItemsByScene(nestedContainer, nestedMeta, currentLevel + 1, scene, btnInfoMap, liInfoMap, conInfoMap, blackControls);
                    if (!nestedContainer.getChildren().isEmpty()) {
                        parentNode.addChild(nestedContainer);
                    }
                }
                continue;
            }

            // 构建子节点的完整 fullKey（父容器路径 + 自身key）
            String fullKey = parentNode.getFullKey() + "." + childKey;
            String childName = child.getName() != null ? child.getName().getLocaleValue() : childKey;
            boolean matched = false;
            // btn takes ButtonAp or VectorAp but not LabelAp or ImageAp; li takes LabelAp or
            // ImageAp whose visible setting contains view; con takes exact FlexPanelAp.
            if ("btn".equals(scene) && (child instanceof ButtonAp || child instanceof VectorAp)
                    && !(child instanceof LabelAp) && !(child instanceof ImageAp)) {
                matched = true;
            } else if ("li".equals(scene) && (child instanceof LabelAp || child instanceof ImageAp)) {
                String visible = child.getVisible();
                if (WfUtils.isNotEmpty(visible) && visible.contains("view")) matched = true;
            } else if ("con".equals(scene) && child.getClass().equals(FlexPanelAp.class)) {
                matched = true;
            }
            if (matched) {
                FieldTreeNode leafNode = createLeafNode(child, parentNode);
                leafNode.setFullKey(fullKey);
                parentNode.addChild(leafNode);
            }
        }
    }

    /**
     * 设置容器行名称单元格的字号与字体颜色（黑色）
     */
    private void setContainerRowBoldStyle(String entityName, String nameKey, int rowIndex) {
        // Applies font size 12 and black text to the name cell of one row; if the grid control is
        // missing, the row is left unstyled.
        EntryGrid entryGrid = (EntryGrid) this.getControl(entityName);
        if (entryGrid == null) return;
        List<CellStyle> cellStyles = new ArrayList<>();
        CellStyle style = new CellStyle();
        style.setFieldKey(nameKey);
        style.setRow(rowIndex);
        style.setFontSize(12);
        style.setForeColor("#000000");
        cellStyles.add(style);
        entryGrid.setCellStyle(cellStyles);
    }

    /**
     * 添加空容器占位符子节点（显示为"暂无嵌套子级"），其所有开关均不可用
     */
    private void addEmptyPlaceholder(FieldTreeNode parentNode, int level) {
        FieldTreeNode placeholder = new FieldTreeNode();
        placeholder.setEmptyPlaceholder(true);
        placeholder.setLevel(level);
        placeholder.setVisible(false);
        placeholder.setHiddenEnabled(false);
        placeholder.setEditableEnabled(false);
        placeholder.setRequiredEnabled(false);
        // The placeholder's full key is its parent's key plus .__empty__, so it stays under its
        // parent's key path.
        placeholder.setFullKey(parentNode.getFullKey() + ".__empty__");
        parentNode.addChild(placeholder);
    }

    /**
     * 将树形节点状态及扁平字段信息、已选配置序列化到 PageCache
     */
    private void saveTreeToCache() {
        if (this.fieldTreeNodes == null || this.fieldTreeNodes.isEmpty()) {
            return;
        }
        Map<String, Map<String, Object>> stateMap = new HashMap<>(8);
        // Only per-node state is stored, keyed by full key. ensureTreeLoaded rebuilds the shape
        // from metadata, so full keys must come out the same on every build for the state to
        // match.
        for (FieldTreeNode node : this.fieldTreeNodes) {
            Map<String, Object> nodeState = new HashMap<>(8);
            nodeState.put("expanded", node.isExpanded());
            nodeState.put("visible", node.isVisible());
            nodeState.put("hidden", node.isHidden());
            nodeState.put("editable", node.isEditable());
            nodeState.put("required", node.isRequired());
            nodeState.put("hiddenEnabled", node.isHiddenEnabled());
            nodeState.put("editableEnabled", node.isEditableEnabled());
            nodeState.put("requiredEnabled", node.isRequiredEnabled());
            nodeState.put("rowIndex", node.getRowIndex());
            stateMap.put(node.getFullKey(), nodeState);
        }
        this.getPageCache().put(CACHE_KEY_FIELD_TREE, SerializationUtils.toJsonString(stateMap));
        if (this.flatFieldInfoMap != null) {
            this.getPageCache().put(CACHE_KEY_FLAT_FIELDS,
                    SerializationUtils.toJsonString(this.flatFieldInfoMap));
        }
        if (this.cachedBillInfoSelectedMap != null) {
            this.getPageCache().put(CACHE_KEY_SELECTED_MAP,
                    SerializationUtils.toJsonString(this.cachedBillInfoSelectedMap));
        }
        this.getPageCache().put(CACHE_KEY_OPTIMIZE, String.valueOf(this.cachedOptimize));
    }

    /** 从 PageCache 恢复树形状态。仅当 PageCache 有缓存且节点存在时恢复。 */
    private boolean restoreTreeFromCache() {
        String json = this.getPageCache().get(CACHE_KEY_FIELD_TREE);
        if (WfUtils.isEmpty(json)) {
            return false;
        }
        Map<String, Map<String, Object>> stateMap =
                SerializationUtils.fromJsonString(json, Map.class);
        if (stateMap == null || stateMap.isEmpty()) {
            return false;
        }
        if (this.fieldTreeNodes == null || this.fieldTreeNodes.isEmpty()) {
            return false;
        }
        // Nodes missing from the saved state keep their freshly built values. The row map is
        // refilled from the saved row indexes, and the result tells whether any node has a row.
        this.rowNodeMap = new HashMap<>(8);
        for (FieldTreeNode node : this.fieldTreeNodes) {
            Map<String, Object> nodeState = stateMap.get(node.getFullKey());
            if (nodeState != null) {
                node.setExpanded(Boolean.TRUE.equals(nodeState.get("expanded")));
                node.setVisible(Boolean.TRUE.equals(nodeState.get("visible")));
                node.setHidden(Boolean.TRUE.equals(nodeState.get("hidden")));
                node.setEditable(Boolean.TRUE.equals(nodeState.get("editable")));
                node.setRequired(Boolean.TRUE.equals(nodeState.get("required")));
                node.setHiddenEnabled(Boolean.TRUE.equals(nodeState.get("hiddenEnabled")));
                node.setEditableEnabled(Boolean.TRUE.equals(nodeState.get("editableEnabled")));
                node.setRequiredEnabled(Boolean.TRUE.equals(nodeState.get("requiredEnabled")));
                Object rowIdx = nodeState.get("rowIndex");
                if (rowIdx instanceof Number) {
                    node.setRowIndex(((Number) rowIdx).intValue());
                }
            }
            if (node.getRowIndex() >= 0) {
                this.rowNodeMap.put(node.getRowIndex(), node);
            }
        }
        return !this.rowNodeMap.isEmpty();
    }

    /** 重建 rowNodeMap（递归所有树节点） */
    private void rebuildRowNodeMap(FieldTreeNode node) {
        if (node.getRowIndex() >= 0) {
            this.rowNodeMap.put(node.getRowIndex(), node);
        }
        if (node.getChildren() != null) {
            for (FieldTreeNode child : node.getChildren()) {
                // Also re-links each child's parent, since the parent field is excluded from
                // fastjson serialization.
                child.setParent(node);
                this.rebuildRowNodeMap(child);
            }
        }
    }

    /**
     * 确保树形结构已加载到内存。
     * 当 rowNodeMap 为空时，从元数据重新构建字段树并从 PageCache 恢复状态。
     */
    private void ensureTreeLoaded() {
        // Returns at once when rows are already mapped in this instance. Otherwise it needs
        // formKey and _entityNumber from the page cache, as written by setBillBaseInfo; once
        // submit or cancel has removed formKey, nothing is rebuilt.
        if (this.rowNodeMap != null && !this.rowNodeMap.isEmpty()) {
            return;
        }
        String formKey = this.getPageCache().get("formKey");
        String entityNumber = this.getPageCache().get("_entityNumber");
        if (WfUtils.isEmpty(formKey) || WfUtils.isEmpty(entityNumber)) {
            return;
        }
        // Here the mobile layout is chosen from the key suffix alone, while getBillInfoMap also
        // checks the page type.
        boolean isEntityMob = formKey.endsWith("_mob");
        FormMetadata formMetadata = ApprovalPluginUtil.getFormMetadata(formKey, entityNumber, isEntityMob);
        if (formMetadata == null) {
            return;
        }
        List<ControlAp<?>> li = formMetadata.getItems();
        if (WfUtils.isEmptyForCollection(li)) {
            return;
        }
        this.fieldTreeNodes = this.buildFieldTree(li, formMetadata);
        this.restoreTreeFromCache();
        // 恢复扁平字段信息和已选字段映射
        String flatJson = this.getPageCache().get(CACHE_KEY_FLAT_FIELDS);
        if (WfUtils.isNotEmpty(flatJson)) {
            this.flatFieldInfoMap = SerializationUtils.fromJsonString(flatJson, Map.class);
        }
        String selectedJson = this.getPageCache().get(CACHE_KEY_SELECTED_MAP);
        if (WfUtils.isNotEmpty(selectedJson)) {
            this.cachedBillInfoSelectedMap = SerializationUtils.fromJsonString(selectedJson, Map.class);
        }
        String optimizeStr = this.getPageCache().get(CACHE_KEY_OPTIMIZE);
        // A missing flag means the category format.
        this.cachedOptimize = WfUtils.isEmpty(optimizeStr) || Boolean.parseBoolean(optimizeStr);
    }

    /**
     * 获取或创建父容器节点
     * 按 parentId 取直接父控件，并以其为容器递归加载子控件
     */
    private FieldTreeNode findOrCreateEntryNode(ControlAp<?> childControlAp, FormMetadata formMetadata,
                                                List<FieldTreeNode> roots, Map<String, FieldTreeNode> entryNodeMap) {
        String parentId = childControlAp.getParentId();
        ControlAp parentAp = formMetadata.getItem(parentId);
        if (parentAp == null || this.isControlApHidden(parentAp)) {
            return null;
        }
        String parentKey = parentAp.getKey();
        // Returns the container already made for this parent, so siblings share one root.
        if (entryNodeMap.containsKey(parentKey)) {
            return entryNodeMap.get(parentKey);
        }
        // 父容器隐藏时不创建树节点
        if (this.isHiddenForParentContainer(parentAp, formMetadata)) {
            return null;
        }

        // New containers are level-0 roots; the memo above ensures each is added to roots only
        // once.
        FieldTreeNode containerNode = createContainerNode(parentAp, 0, "");
        entryNodeMap.put(parentKey, containerNode);
        // 递归加载以此容器为父的所有子控件（含分录、嵌套内嵌表单）
        recursiveLoadEntry(containerNode, parentAp, formMetadata, 1);
        roots.add(containerNode);
        return containerNode;
    }

    /**
     * 递归加载 EntryAp 下的子控件（由 findOrCreateEntryNode 入口调用）
     */
    private void recursiveLoadEntry(FieldTreeNode parentNode, ControlAp<?> entryAp,
                                    FormMetadata formMetadata, int currentLevel) {
        // Children are found by scanning all layout items for ones whose parent id is this
        // control's id.
        List<ControlAp<?>> children = findChildControls(entryAp.getId(), formMetadata);
        List blackControls = Arrays.asList(BLACKCONTROLCODES);
        for (ControlAp<?> child : children) {
            if (this.isControlApHidden(child)) {
                continue;
            }
            String childKey = child.getKey();
            if (childKey != null && blackControls.contains(childKey)) {
                continue;
            }
            // Entries and embedded forms below the level limit become containers; at the limit
            // they are not descended into.
            if ((EntryAp.class.isInstance(child) || CardEntryAp.class.isInstance(child))
                    && currentLevel < MAX_NESTED_LEVEL) {
                FieldTreeNode containerNode = createContainerNode(child, currentLevel, parentNode.getFullKey());
                // 递归加载子分录容器内的控件
                recursiveLoadEntry(containerNode, child, formMetadata, currentLevel + 1);
                parentNode.addChild(containerNode);
            } else if (EmbedFormAp.class.isInstance(child) && currentLevel < MAX_NESTED_LEVEL) {
                // 父级容器隐藏时跳过内嵌表单
                if (this.isHiddenForParentContainer(child, formMetadata)) {
                    continue;
                }
                FormMetadata embedMeta = this.loadEmbedFormMetadata((EmbedFormAp) child);
                if (embedMeta != null) {
                    FieldTreeNode containerNode = createContainerNode(child, currentLevel, parentNode.getFullKey());
                    // Uses the overload without duplicate tracking.
                    loadEmbedFormChildren(containerNode, embedMeta, currentLevel + 1);
                    parentNode.addChild(containerNode);
                }
            } else if (EntryFieldAp.class.isInstance(child) || CardEntryFieldAp.class.isInstance(child)) {
                FieldTreeNode leafNode = createLeafNode(child, parentNode);
                parentNode.addChild(leafNode);
            } else if (isConfigurableField(child)) {
                FieldTreeNode leafNode = createLeafNode(child, parentNode);
                parentNode.addChild(leafNode);
            }
        }
        // 无子节点时添加占位符
        if (parentNode.getChildren().isEmpty()) {
            FieldTreeNode placeholder = new FieldTreeNode();
            placeholder.setEmptyPlaceholder(true);
            placeholder.setLevel(currentLevel);
            placeholder.setVisible(false);
            placeholder.setHiddenEnabled(false);
            placeholder.setEditableEnabled(false);
            placeholder.setRequiredEnabled(false);
            placeholder.setFullKey(parentNode.getFullKey() + ".__empty__");
            parentNode.addChild(placeholder);
        }
    }

    /**
     * 检查控件是否为已采集的内嵌表单子孙控件（避免重复添加）
     */
    private boolean isDescendantOfEmbedForm(ControlAp<?> controlAp, Set<String> embedFormIds,
                                            FormMetadata formMetadata) {
        // Walks at most 10 ancestors; a missing ancestor or a null parent id ends the walk with
        // false.
        String parentId = controlAp.getParentId();
        int maxDepth = 10;
        while (parentId != null && maxDepth-- > 0) {
            if (embedFormIds.contains(parentId)) {
                return true;
            }
            ControlAp<?> parentAp = formMetadata.getItem(parentId);
            if (parentAp == null) break;
            parentId = parentAp.getParentId();
        }
        return false;
    }

    /**
     * 按 parentId 查找子控件
     */
    private List<ControlAp<?>> findChildControls(String parentId, FormMetadata formMetadata) {
        // A linear scan over all items, so each call costs one pass over the layout; a null parent
        // id matches nothing.
        List<ControlAp<?>> result = new ArrayList<>();
        List<ControlAp<?>> allItems = formMetadata.getItems();
        if (allItems == null) return result;
        for (ControlAp<?> item : allItems) {
            if (item != null && parentId != null && parentId.equals(item.getParentId())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Containers start collapsed and visible. The full key is the parent's full key plus this key,
     * or the key alone for a root, and the name falls back to the key when the control has no
     * name.
     */
    private FieldTreeNode createContainerNode(ControlAp<?> controlAp, int level, String parentFullKey) {
        FieldTreeNode node = new FieldTreeNode();
        node.setFieldKey(controlAp.getKey());
        node.setFieldName(controlAp.getName() != null ? controlAp.getName().getLocaleValue() : controlAp.getKey());
        String fullKey = (parentFullKey != null && !parentFullKey.isEmpty())
                ? parentFullKey + "." + controlAp.getKey() : controlAp.getKey();
        node.setFullKey(fullKey);
        node.setLevel(level);
        node.setContainer(true);
        node.setExpanded(false);  // 默认折叠
        node.setVisible(true);
        return node;
    }

    /**
     * Leaves sit one level below their parent and start visible under a root, or under a deeper
     * parent only when it is expanded. Custom controls and attachment panels also get the
     * mustinput-disable marker, keyed by the bare control key.
     */
    private FieldTreeNode createLeafNode(ControlAp<?> controlAp, FieldTreeNode parentNode) {
        FieldTreeNode node = new FieldTreeNode();
        node.setFieldKey(controlAp.getKey());
        node.setFieldName(controlAp.getName() != null ? controlAp.getName().getLocaleValue() : controlAp.getKey());
        if (parentNode != null) {
            node.setFullKey(parentNode.getFullKey() + "." + controlAp.getKey());
            node.setLevel(parentNode.getLevel() + 1);
            node.setVisible(parentNode.getLevel() == 0 ? true : parentNode.isExpanded());
        } else {
            node.setFullKey(controlAp.getKey());
            node.setLevel(0);
        }
        node.setContainer(false);
        if (controlAp.getClass().equals(CustomControlAp.class) || controlAp.getClass().equals(AttachmentPanelAp.class)) {
            this.getPageCache().put(controlAp.getKey() + CACHEKEY_MUSTINPUT_DISABLE, "false");
        }
        return node;
    }

    /**
     * Exact class match: subclasses of these three classes do not count as configurable fields.
     */
    private boolean isConfigurableField(ControlAp<?> controlAp) {
        return controlAp.getClass().equals(FieldAp.class)
                || controlAp.getClass().equals(AttachmentPanelAp.class)
                || controlAp.getClass().equals(CustomControlAp.class);
    }

    /**
     * Pre-order walk in which each node precedes its children; all row building relies on this
     * order.
     */
    private List<FieldTreeNode> flattenTree(List<FieldTreeNode> roots) {
        List<FieldTreeNode> result = new ArrayList<>();
        for (FieldTreeNode root : roots) {
            flattenNode(root, result);
        }
        return result;
    }

    private void flattenNode(FieldTreeNode node, List<FieldTreeNode> result) {
        result.add(node);
        if (node.isContainer() && node.getChildren() != null) {
            for (FieldTreeNode child : node.getChildren()) {
                flattenNode(child, result);
            }
        }
    }

    /**
     * One row candidate in a grid tree: a container (an embedded form, nested form or entry), a
     * leaf field, or a placeholder for an empty container. It carries the setting flags (hidden,
     * editable, required), whether each switch may be used, the expand state, and the grid row it
     * currently occupies.
     */
    public static class FieldTreeNode {
        private String fieldKey;
        private String fieldName;
        private String fullKey;
        /**
         * 0 for roots; it sets the indentation and the nesting suffix of the display name.
         */
        private int level;
        private boolean isContainer;
        private boolean expanded;
        /**
         * Whether the node currently has a row; cleared for nodes under a collapsed parent.
         */
        private boolean visible = true;
        private boolean hidden;
        private boolean editable;
        private boolean required;
        /**
         * Whether the hide, modify and mustinput switches may be used on the node's row;
         * placeholders, containers and locked nodes clear some of them.
         */
        private boolean hiddenEnabled = true;
        private boolean editableEnabled = true;
        private boolean requiredEnabled = true;
        private boolean emptyPlaceholder;
        /**
         * -1 while the node has no grid row.
         */
        private int rowIndex = -1;
        /**
         * Excluded from fastjson serialization, so the parent-children cycle is not followed; the
         * loaders restore the link.
         */
        @JSONField(serialize = false, deserialize = false)
        private FieldTreeNode parent;
        private List<FieldTreeNode> children = new ArrayList<>();

        /**
         * Builds the grid text: four spaces per level, then for containers an arrow (∨ when
         * expanded, > when collapsed), the name and a nesting suffix. The suffix number is level +
         * 1, so a level-1 container shows 2. Placeholders show the localized no-children text
         * after the indent.
         */
        public String getDisplayName() {
            if (this.emptyPlaceholder) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < this.level; i++) {
                    sb.append("    ");
                }
                sb.append(ResManager.loadKDString("暂无嵌套子级", "BillPageAttributeConfigPlugin_6", "bos-wf-formplugin", new Object[0]));
                return sb.toString();
            }
            StringBuilder sb = new StringBuilder();
            if (this.isContainer) {
                for (int i = 0; i < this.level; i++) {
                    sb.append("    ");
                }
                sb.append(this.expanded ? "∨  " : ">  ");
                sb.append(this.fieldName);
                if (this.level == 0) {
                    sb.append(ResManager.loadKDString("(内嵌)", "BillPageAttributeConfigPlugin_7", "bos-wf-formplugin", new Object[0]));
                } else {
                    sb.append(String.format(ResManager.loadKDString("(%d级内嵌)", "BillPageAttributeConfigPlugin_8", "bos-wf-formplugin", new Object[0]), this.level + 1));
                }
            } else {
                for (int i = 0; i < this.level; i++) {
                    sb.append("    ");
                }
                sb.append(this.fieldName);
            }
            return sb.toString();
        }

        /**
         * 获取字段提交时使用的名称
         * <p>非容器子节点使用最近的容器祖先名称作为前缀</p>
         */
        public String getSubmitFieldName() {
            // Example: leaf Qty under a container named Orders is submitted as Orders.Qty; roots
            // and containers keep their own name.
            if (this.level > 0 && !this.isContainer && this.parent != null) {
                FieldTreeNode parentContainer = this.parent;
                while (parentContainer != null && !parentContainer.isContainer()) {
                    parentContainer = parentContainer.getParent();
                }
                if (parentContainer != null) {
                    return parentContainer.getFieldName() + "." + this.fieldName;
                }
            }
            return this.fieldName;
        }

        /**
         * Sets the child's parent link while adding, so trees built through addChild need no extra
         * linking; a null child is ignored.
         */
        public void addChild(FieldTreeNode child) {
            if (child != null) {
                child.setParent(this);
                this.children.add(child);
            }
        }

        public String getFieldKey() {
            return this.fieldKey;
        }

        public void setFieldKey(String fieldKey) {
            this.fieldKey = fieldKey;
        }

        public String getFieldName() {
            return this.fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getFullKey() {
            return this.fullKey;
        }

        public void setFullKey(String fullKey) {
            this.fullKey = fullKey;
        }

        public int getLevel() {
            return this.level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public boolean isContainer() {
            return this.isContainer;
        }

        public void setContainer(boolean container) {
            this.isContainer = container;
        }

        public boolean isExpanded() {
            return this.expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public boolean isVisible() {
            return this.visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isHidden() {
            return this.hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public boolean isEditable() {
            return this.editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public boolean isRequired() {
            return this.required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public boolean isHiddenEnabled() {
            return this.hiddenEnabled;
        }

        public void setHiddenEnabled(boolean hiddenEnabled) {
            this.hiddenEnabled = hiddenEnabled;
        }

        public boolean isEditableEnabled() {
            return this.editableEnabled;
        }

        public void setEditableEnabled(boolean editableEnabled) {
            this.editableEnabled = editableEnabled;
        }

        public boolean isRequiredEnabled() {
            return this.requiredEnabled;
        }

        public void setRequiredEnabled(boolean requiredEnabled) {
            this.requiredEnabled = requiredEnabled;
        }

        public boolean isEmptyPlaceholder() {
            return this.emptyPlaceholder;
        }

        public void setEmptyPlaceholder(boolean emptyPlaceholder) {
            this.emptyPlaceholder = emptyPlaceholder;
        }

        public int getRowIndex() {
            return this.rowIndex;
        }

        public void setRowIndex(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        public FieldTreeNode getParent() {
            return this.parent;
        }

        public void setParent(FieldTreeNode parent) {
            this.parent = parent;
        }

        public List<FieldTreeNode> getChildren() {
            return this.children;
        }

        public void setChildren(List<FieldTreeNode> children) {
            this.children = children;
        }
    }
}
