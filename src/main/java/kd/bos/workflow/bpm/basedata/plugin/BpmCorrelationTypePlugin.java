/*
 * Backs a dialog that links a source bill to a target bill through one field on each side, plus an
 * optional filter on each. afterCreateNewData reads the two entity numbers from the caller's
 * custom parameters. It points both filter grids at them and fills the two field combos from
 * entity metadata. It then restores any earlier answer passed in as "value": field choices go
 * straight into the model, while the filter JSON is parked in the page cache until afterBindData
 * applies it. beforeBindData narrows which fields each filter grid offers. When the OK button is
 * clicked, the choices are validated and sent back to the parent as a map whose keys match the
 * ones "value" is read with.
 */
package kd.bos.workflow.bpm.basedata.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.feature.taskfield.util.TaskExtendFieldUtil;

/**
 *
 * Module :工作流-设计器
 * 配置关联关系
 */
public class BpmCorrelationTypePlugin extends AbstractWorkflowPlugin {

    /**
     * Used both as model field keys and as keys of the map returned to the parent.
     */
    public static final String SRCENTITY = "srcentity";
    public static final String TARGETENTITY = "targetentity";
    /**
     * 目标筛选
     */
    public static final String FILTERGRIDAP = "filtergridap";
    /**
     * 源单关联字段
     */
    public static final String SRCFIELD = "srcfield";
    /**
     * 目标关联字段
     */
    public static final String TARGETFIELD = "targetfield";
    public static final String BTNOK = "btnok";
    /**
     * Combo label pattern "display name(key)", e.g. a bill number field named billno becomes
     * "单据编号(billno)".
     */
    private static final String TEXT_TPL = "%s(%s)";
    /**
     * 源筛选
     */
    private static final String SRC_FILTERGRIDAP = "srcfiltergridap";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the OK button is registered, so click acts on no other key.
        addClickListeners(new String[]{BTNOK});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        Object srcEntity = params.get("srcbill");
        Object targetEntity = params.get("targetbill");
        // If either entity is missing, the grids, combos and model stay unset and only a 3000 ms
        // tip is shown.
        if (srcEntity == null || targetEntity == null) {
            //提示参数错误
            getView().showTipNotification(ResManager.loadKDString("参数错误，缺少源单和目标单。",
                    "BpmCorrelationTypePlugin_1", "bos-wf-formplugin"), 3000);
            return;
        }
        FilterGrid filterGrid = (FilterGrid) getControl(FILTERGRIDAP);
        // The parameters are cast to String, so a non-string entity number fails here with a
        // ClassCastException.
        filterGrid.setEntityNumber((String) targetEntity);
        FilterGrid srcFilterGrid = (FilterGrid) getControl(SRC_FILTERGRIDAP);
        srcFilterGrid.setEntityNumber((String) srcEntity);
        getModel().setValue(SRCENTITY, srcEntity);
        getModel().setValue(TARGETENTITY, targetEntity);
        // Runs before the saved value is restored, so a restored SRCFIELD replaces the "id"
        // default set inside this call.
        chanageCustomRelationCfg((String) srcEntity, (String) targetEntity);
        // Expected to be JSON with the same keys click puts in the returned map.
        String value = (String) params.get("value");
        if (WfUtils.isNotEmpty(value)) {
            Map<String, Object> data = (Map<String, Object>) SerializationUtils
                    .fromJsonString(value, Map.class);

            String fg = (String) data.get(FILTERGRIDAP);
            if (WfUtils.isNotEmpty(fg)) {
                // Stored rather than applied now; afterBindData reads it, sets the grid and
                // removes the entry.
                getPageCache().put(FILTERGRIDAP, fg);
            }

            String srcFg = (String) data.get(SRC_FILTERGRIDAP);
            if (WfUtils.isNotEmpty(srcFg)) {
                getPageCache().put(SRC_FILTERGRIDAP, srcFg);
            }

            // If the saved map lacks a key, null is written, which clears the "id" default for the
            // source field.
            getModel().setValue(SRCFIELD, data.get(SRCFIELD));
            getModel().setValue(TARGETFIELD, data.get(TARGETFIELD));
        }
    }

    /**
     * 填充源单与目标单的关联字段下拉项。
     * 源单：主键、单据编号及文本字段；
     * 目标单：文本、整数、主键字段及基础资料主键。
     */
    private void chanageCustomRelationCfg(String srcEntity, String targetEntity) {

        List<ComboItem> items = new ArrayList<ComboItem>();
        String primaryKeyText = String.format(TEXT_TPL, ResManager.loadKDString("业务主键",
                "BpmCorrelationTypePlugin_3", "bos-wf-formplugin"), "id");
        // The primary key item is always the first source option.
        ComboItem pkItem = new ComboItem(new LocaleString(primaryKeyText), "id");
        String billNo = null;
        ComboItem billNoItem = null;
        MainEntityType srcEntityType = EntityMetadataCache.getDataEntityType(srcEntity);
        // Only bill entity types can add a bill number item; for any other type billNo stays null
        // and the list starts with the key alone.
        if (srcEntityType instanceof BillEntityType) {
            BillEntityType billEntityType = (BillEntityType) srcEntityType;
            billNo = billEntityType.getBillNo();
            if (WfUtils.isNotEmpty(billNo)) {
                String billNoText = String.format(TEXT_TPL, ResManager.loadKDString("单据编号",
                        "BpmCorrelationTypePlugin_4", "bos-wf-formplugin"), billNo);
                billNoItem = new ComboItem(new LocaleString(billNoText), billNo);
                items.add(pkItem);
                items.add(billNoItem);
            } else {
                items.add(pkItem);
            }
        } else {
            items.add(pkItem);
        }

        // The source side reads getFields, while the target side below reads getAllFields.
        Collection<IDataEntityProperty> props = srcEntityType.getFields().values();
        for (IDataEntityProperty prop : props) {
            // Skips the bill number field, already listed second, and keeps only single-line text:
            // a TextProp that is neither a TextAreaProp nor a MuliLangTextProp.
            if ((null != billNo && billNo.equals(prop.getName()))
                    || !(prop instanceof TextProp) || prop instanceof TextAreaProp || prop instanceof MuliLangTextProp) {
                continue;
            }

            String text = String.format(TEXT_TPL, prop.getDisplayName(), prop.getName());
            ComboItem item = new ComboItem(new LocaleString(text), prop.getName());
            items.add(item);
        }

        ComboEdit combEdit = (ComboEdit) getControl(SRCFIELD);
        combEdit.setComboItems(items);
        // Preselects the primary key so the source field has a value even before the user picks
        // one.
        getModel().setValue(SRCFIELD, "id");
        combEdit.getView().updateView();

        //赋值目标单
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(targetEntity);
        // Target options are plain text, BigIntProp and PKFieldProp fields, plus a primary key
        // entry for each base data field.
        Collection<IDataEntityProperty> values = entityType.getAllFields().values();
        List<ComboItem> downItems = new ArrayList<ComboItem>();
        for (IDataEntityProperty prop : values) {

            // True for every field that is not a BigIntProp, a PKFieldProp or a plain TextProp;
            // inside, only BasedataProp adds an item and every other such field is skipped.
            if (!(prop instanceof BigIntProp) && !(prop instanceof PKFieldProp)
                    && (!(prop instanceof TextProp) || prop instanceof TextAreaProp || prop instanceof MuliLangTextProp)) {
                if (prop instanceof BasedataProp) {
                    Object parent = prop.getParent();
                    StringBuilder perfix = new StringBuilder();
                    // A base data field inside an entry gets the entry name as a prefix, e.g.
                    // value "entryentity.material" for field material in entry entryentity.
                    if (parent instanceof EntryType) {
                        EntryType et = (EntryType) parent;
                        perfix.append(et.getName()).append('.'); //分录
                    }
                    BasedataProp bp = (BasedataProp) prop;
                    perfix.append(bp.getName());
                    String textDesc = ResManager.loadKDString("%s主键",
                            "BpmCorrelationTypePlugin_5", "bos-wf-formplugin");
                    // The label fills "%s主键" with the field's display name, while the stored value
                    // is the prefixed field name itself.
                    String text = String.format(TEXT_TPL, String.format(textDesc, bp.getDisplayName()), bp.getName());
                    downItems.add(new ComboItem(new LocaleString(text), perfix.toString()));
                }
                continue;
            }
            Object parent = prop.getParent();
            StringBuilder perfix = new StringBuilder();
            // Entry fields get the "entry." prefix; other fields whose parent is a SubEntryType
            // are left out, and header fields keep the bare name.
            if (parent instanceof EntryType) {
                EntryType et = (EntryType) parent;
                perfix.append(et.getName()).append('.'); //分录
            } else if (parent instanceof SubEntryType) {
                continue;
            }

            perfix.append(prop.getName());
            // Taken in the current locale; the three link fields below override it with resource
            // strings.
            String displayName = prop.getDisplayName().getLocaleValue();
            //处理几个字段的中文
            //stableid sbillid sid
            if (StringUtils.equals(prop.getName(), "entryentity_lk_stableid")
                    || StringUtils.equals(prop.getName(), "billhead_lk_stableid")) {
                displayName = ResManager.loadKDString("源单主实体编码",
                        "BpmCorrelationTypePlugin_6", "bos-wf-formplugin");
            } else if (StringUtils.equals(prop.getName(), "entryentity_lk_sbillid")
                    || StringUtils.equals(prop.getName(), "billhead_lk_sbillid")) {
                displayName = ResManager.loadKDString("源单内码",
                        "BpmCorrelationTypePlugin_7", "bos-wf-formplugin");
            } else if (StringUtils.equals(prop.getName(), "entryentity_lk_sid")
                    || StringUtils.equals(prop.getName(), "billhead_lk_sid")) {
                displayName = ResManager.loadKDString("源单主实体内码",
                        "BpmCorrelationTypePlugin_8", "bos-wf-formplugin");
            }

            // The label shows the bare field name while the value keeps the prefix, e.g.
            // "entryentity.entryentity_lk_sid".
            String text = String.format(TEXT_TPL, displayName, prop.getName());
            ComboItem tmp = new ComboItem(new LocaleString(text), perfix.toString());
            downItems.add(tmp);
        }

        ComboEdit combEditDown = (ComboEdit) getControl(TARGETFIELD);
        combEditDown.setComboItems(downItems);
        // The target combo gets no default, so click rejects the form until a target field is
        // chosen.
        combEditDown.getView().updateView();

    }

    @Override
    public void beforeBindData(EventObject e) {
        // 设置筛选字段为输入型及扩展属性
        FilterGrid filterGrid = (FilterGrid) this.getView().getControl(FILTERGRIDAP);
        // The entity number is empty when afterCreateNewData returned early; the grid is then left
        // without a field restriction.
        if (WfUtils.isNotEmpty(filterGrid.getEntityNumber())) {
            Map<String, IDataEntityProperty> afterfilterFields = TaskExtendFieldUtil
                    .filterTaskBusinessField((filterGrid.getEntityNumber()));
            List<String> prop = new ArrayList<String>(afterfilterFields.keySet());
            // The grid offers only the field keys returned by TaskExtendFieldUtil for this entity.
            filterGrid.setFilterFieldKeys(prop);
        }

        // 设置筛选字段为输入型及扩展属性
        FilterGrid srcFilterGrid = (FilterGrid) this.getView().getControl(SRC_FILTERGRIDAP);
        if (WfUtils.isNotEmpty(srcFilterGrid.getEntityNumber())) {
            Map<String, IDataEntityProperty> afterSrcFilterFields = TaskExtendFieldUtil
                    .filterTaskBusinessField((srcFilterGrid.getEntityNumber()));
            List<String> srcprop = new ArrayList<String>(afterSrcFilterFields.keySet());
            srcFilterGrid.setFilterFieldKeys(srcprop);
        }

        // The field restriction is set on both grids before the superclass binding runs.
        super.beforeBindData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Filled by afterCreateNewData only when the saved value held a non-empty condition for
        // this grid.
        String filterGridJson = getPageCache().get(FILTERGRIDAP);
        if (WfUtils.isNotEmpty(filterGridJson)) {
            FilterGrid filterGrid = (FilterGrid) getControl(FILTERGRIDAP);
            FilterCondition filterCondition = SerializationUtils
                    .fromJsonString(filterGridJson, FilterCondition.class);

            filterGrid.SetValue(filterCondition);

            // Removed after use, so a later bind cannot put the saved condition back over the
            // user's edits.
            getPageCache().remove(FILTERGRIDAP);
        }

        String srcFilterGridJson = getPageCache().get(SRC_FILTERGRIDAP);
        // Same restore-and-remove steps for the source grid.
        if (WfUtils.isNotEmpty(srcFilterGridJson)) {
            FilterGrid srcFilterGrid = (FilterGrid) getControl(SRC_FILTERGRIDAP);
            FilterCondition srcFilterCondition = SerializationUtils
                    .fromJsonString(srcFilterGridJson, FilterCondition.class);

            srcFilterGrid.SetValue(srcFilterCondition);

            getPageCache().remove(SRC_FILTERGRIDAP);
        }
    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();

        if (BTNOK.equals(key)) {
            Object srcField = getModel().getValue(SRCFIELD);
            Object targetField = getModel().getValue(TARGETFIELD);
            // Both combos must have a value; the two filters are optional and are sent even when
            // empty.
            if (srcField == null || targetField == null) {
                //请选择源单及目标单关联字段
                String desc = ResManager.loadKDString("请按要求选择“关联关系”。",
                        "BpmCorrelationTypePlugin_2", "bos-wf-formplugin");
                getView().showTipNotification(desc, 3000);
            } else {
                Map<String, Object> ret = new HashMap<>(8);

                FilterGrid filterGrid = (FilterGrid) getControl(FILTERGRIDAP);
                // Reads the grid's current state, so unsaved edits in the grid are included.
                FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();

                FilterGrid srcFilterGrid = (FilterGrid) getControl(SRC_FILTERGRIDAP);
                FilterCondition srcFilterCondition = srcFilterGrid.getFilterGridState().getFilterCondition();

                // The entity numbers come from the show parameters again rather than from the
                // model.
                ret.put(SRCENTITY, getView().getFormShowParameter().getCustomParam("srcbill"));
                ret.put(TARGETENTITY, getView().getFormShowParameter().getCustomParam("targetbill"));
                ret.put(SRCFIELD, srcField);
                ret.put(TARGETFIELD, targetField);
                // Filters are sent as JSON strings, the same form afterCreateNewData parses back
                // when this dialog is opened with "value".
                ret.put(FILTERGRIDAP, SerializationUtils.toJsonString(filterCondition));
                ret.put(SRC_FILTERGRIDAP, SerializationUtils.toJsonString(srcFilterCondition));
                getView().returnDataToParent(ret);
                // Closes only after returnDataToParent, so the parent receives the map before the
                // dialog goes away.
                getView().close();
            }
        }
    }

}
