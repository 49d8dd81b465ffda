/*
 * Runs the form where a relation configuration is registered between a current entity and either a
 * target entity or a service interface, chosen by the mode field, where "2" means service
 * interface. On bind and whenever either entity changes, it fills the field combo boxes from
 * entity metadata through listEntityComboItem and limits the two filter grids through
 * setFilterItemList. Before a Save it runs its checks in a fixed order and cancels on the first
 * failure through showErrorNotification; on success it writes the chosen fields and filter
 * conditions into the relaCondition JSON, which afterBindData later reads back into the controls.
 * After a save_enable operation it writes an operation log entry.
 */
package kd.bos.workflow.bpm.ext.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.Save;
import kd.bos.entity.property.AddressProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.ColorPickerProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.RichTextProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UserProp;
import kd.bos.exception.KDException;
import kd.bos.form.container.Tab;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.workflow.bizflow.graph.util.RelaExtInnerHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;

/**
 * 关系配置插件
 */
public class RelaExtRegisterPlugin extends AbstractWorkflowPlugin {
    private Log log = LogFactory.getLog(RelaExtRegisterPlugin.class);
    private static final String OPER_SAVE_ENABLE = "save_enable";
    private static final String FIELD_BREAK_ENTITY_NUMBER = "breakentitynumber";
    private static final String FIELD_TARGET_ENTITY_NUMBER = "targetentitynumber";
    private static final String FIELD_MODE = "mode";
    private static final String FIELD_ENABLE = "enable";
    private static final String FIELD_RELACONDITION = "relaCondition";
    private static final String FIELD_RPC = "rpc";
    private static final String FIELD_TARGETENTRY = "targetentry";
    private static final String FIELD_BREAKENTRY = "breakentry";
    private static final String FIELD_PREBILLCHAIN = "prebillchain";
    private static final String FIELD_MULBD_PREBILLCHAIN = "mulbd_prebillchain";

    /**
     * Label template for combo items: display text followed by the key in parentheses, e.g.
     * display name "Amount" and key "amount" give "Amount(amount)".
     */
    private static final String TEXT_TPL = "%s(%s)";
    private static final String TAB_AP = "tabap";
    private static final String TARGET_TAB_PAGE = "targettabpage";

    /**
     * These four keys name the controls and are also the keys of the relaCondition JSON map
     * written by setRelationExpression and read in afterBindData, so renaming one breaks reading
     * of configurations already stored.
     */
    private static final String SRC_FIELD = "srcfield";
    private static final String TRAGET_FIELD = "targetfield";
    private static final String SRC_FILTER_GRIDAP = "srcfiltergridap";
    private static final String TARGET_FILTER_GRIDAP = "targetfiltergridap";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // A copy starts disabled, so it has to pass enableCheckIsUnique before it can become
        // active; preset is cleared so afterBindData does not lock the copy, the creator becomes
        // the current user and the audit dates are emptied.
        getModel().setValue(FIELD_ENABLE, "0"); // 复制要设置为未启用
        getModel().setValue("preset", "0");
        getModel().setValue("createrfield", RequestContext.get().getCurrUserId());
        getModel().setValue("createdatefield", null);
        getModel().setValue("modifierfield", null);
        getModel().setValue("modifydatefield", null);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // F7过滤
        String srcEntityNumber = getEntityNumber(FIELD_BREAK_ENTITY_NUMBER);
        // The filter grids need their entity and allowed field keys before binding, so that
        // afterBindData can load stored conditions into them; a null entity number is passed on as
        // is.
        setFilterItemList(srcEntityNumber, true);
        String targetEntityNumber = getEntityNumber(FIELD_TARGET_ENTITY_NUMBER);
        setFilterItemList(targetEntityNumber, false);
        super.beforeBindData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        try {
            Tab tab = (Tab)this.getControl(TAB_AP);
            // Opens the form on the target tab page.
            tab.activeTab(TARGET_TAB_PAGE);
            String mode = (String)getModel().getValue(FIELD_MODE);
            // Only mode "2" counts as a service-interface relation; any other value, null
            // included, is treated as a field-based relation.
            boolean isRpc = StringUtils.equals("2", mode);
            String srcEntityNumber = getEntityNumber(FIELD_BREAK_ENTITY_NUMBER);
            String targetEntityNumber = getEntityNumber(FIELD_TARGET_ENTITY_NUMBER);
            ComboEdit srcComboEdit = (ComboEdit)getControl(SRC_FIELD);
            // The source combo is filled in both modes; listEntityComboItem returns an empty list
            // when no current entity is selected.
            List<ComboItem> srcFilds = listEntityComboItem(srcEntityNumber);
            srcComboEdit.setComboItems(srcFilds);
            if (!isRpc) {
                // 目标下拉框赋值
                if (StringUtils.isNotBlank(targetEntityNumber)) {
                    ComboEdit targetComboEdit = (ComboEdit)getControl(TRAGET_FIELD);
                    List<ComboItem> targetFilds = listEntityComboItem(targetEntityNumber);
                    targetComboEdit.setComboItems(targetFilds);
                }

                // 过滤设置赋值
                if (getModel().getValue(FIELD_RELACONDITION) != null && StringUtils.isNotBlank(getModel().getValue(FIELD_RELACONDITION).toString())) {
                    String conditionStr = (String)getModel().getValue(FIELD_RELACONDITION);
                    Map<String, Object> relationMap = SerializationUtils.fromJsonString(conditionStr, Map.class);
                    getModel().setValue(SRC_FIELD, relationMap.get(SRC_FIELD));
                    getModel().setValue(TRAGET_FIELD, relationMap.get(TRAGET_FIELD));
                    FilterGrid srcFilterGrid = (FilterGrid)getControl(SRC_FILTER_GRIDAP);
                    FilterGrid targetFilterGrid = (FilterGrid)getControl(TARGET_FILTER_GRIDAP);
                    Object srcFilterValue = relationMap.get(SRC_FILTER_GRIDAP);
                    Object targetFilterValue = relationMap.get(TARGET_FILTER_GRIDAP);
                    // Both filter entries must be present to restore the grids; if either is
                    // missing, an error notification asks the user to reconfigure, but the two
                    // field values set above stay in place.
                    if (srcFilterValue != null && targetFilterValue != null) {
                        FilterCondition srcFilterCondition = SerializationUtils.fromJsonString(srcFilterValue.toString(), FilterCondition.class);
                        srcFilterGrid.SetValue(srcFilterCondition);
                        FilterCondition targetFilterCondition = SerializationUtils.fromJsonString(targetFilterValue.toString(), FilterCondition.class);
                        targetFilterGrid.SetValue(targetFilterCondition);
                    } else {
                        String sError = ResManager.loadKDString("当前关系配置来自旧版本，部分数据无法识别，请重新配置后保存。", "WfConditionUpd2ExtReg_13", "bos-wf-formplugin", new Object[0]);
                        this.getView().showErrorNotification(sError);
                    }
                }
            }

            // The multi-basedata field is filled only while it is visible; the stored chain is a
            // comma-joined id string, e.g. "a,b" becomes the array ["a","b"] for the field.
            if (!getControl(FIELD_MULBD_PREBILLCHAIN).isInvisible()) {
                String preBillChain = (String)getModel().getValue(FIELD_PREBILLCHAIN);
                if (StringUtils.isNotBlank(preBillChain)) {
                    String[] pkValues = preBillChain.split(",");
                    getModel().setValue(FIELD_MULBD_PREBILLCHAIN, pkValues);
                }
            }

            // The setValue calls above mark the model as changed; resetting the flag keeps a
            // record that was only opened from counting as edited.
            getModel().setDataChanged(false);

        } catch (Exception ex) {
            logger.warn("afterBindData_error, e = ", ex);
            getView().showTipNotification(ex.getMessage());
        }

        Object preset = getModel().getValue("preset");
        // Preset may be held as the string "1" or as boolean true; preset records open read-only,
        // with both save buttons hidden and the tab container disabled.
        if ("1".equals(preset) || Boolean.TRUE.equals(preset)) {
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().setVisible(false, new String[] { OPER_SAVE_ENABLE });
            this.getView().setVisible(false, new String[] { "save" });
            this.getView().setEnable(Boolean.valueOf(false), new String[] { TAB_AP });
        }
    }

    /**
     * 提供字段下拉项
     *
     * @param entityNumber
     * @return
     */
    private List<ComboItem> listEntityComboItem(String entityNumber) {
        // Builds the items in order: "id" as the primary key, the bill number if the entity has
        // one, qualifying header fields, and then entry fields from getEntityPropItemList; a blank
        // entity number returns an empty list.
        List<ComboItem> itemList = new ArrayList<>();
        if (StringUtils.isBlank(entityNumber))
            return itemList;
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);

        //业务主键
        String primaryKeyText = String.format(TEXT_TPL, ResManager.loadKDString("业务主键", "BpmCorrelationTypePlugin_3", "bos-wf-formplugin", new Object[0]), "id");
        itemList.add(new ComboItem(new LocaleString(primaryKeyText), "id"));
        //单据编号
        String billNo = null;
        // Only bill entities have a bill number; for other entities billNo stays null and the
        // duplicate check below never skips a field.
        if (mainEntityType instanceof BillEntityType) {
            billNo = ((BillEntityType)mainEntityType).getBillNo();
            if (WfUtils.isNotEmpty(billNo)) {
                String billNoText = String.format(TEXT_TPL, ResManager.loadKDString("单据编号", "BpmCorrelationTypePlugin_4", "bos-wf-formplugin", new Object[0]), billNo);
                itemList.add(new ComboItem(new LocaleString(billNoText), billNo));
            }
        }

        Collection<IDataEntityProperty> propList = mainEntityType.getFields().values();
        for (IDataEntityProperty prop : propList) {
            // The bill number field was already added above with its own label, so it is skipped
            // here to avoid a second item with the same value.
            if (StringUtils.equals(billNo, prop.getName())) {
                // 避免重复添加单据编号
                continue;
            }
            // Accepts big-integer, primary-key and single-line text fields; text area,
            // multi-language and large text are excluded even though they are text properties.
            if (prop instanceof BigIntProp ||
                    prop instanceof PKFieldProp ||
                    (prop instanceof TextProp && !(prop instanceof TextAreaProp) && !(prop instanceof MuliLangTextProp) && !(prop instanceof LargeTextProp))) {
                String text = String.format(TEXT_TPL, prop.getDisplayName(), prop.getName());
                ComboItem item = new ComboItem(new LocaleString(text), prop.getName());
                itemList.add(item);
            } else if (prop instanceof BasedataProp && (!(prop instanceof UserProp) && !(prop instanceof OrgProp) && !(prop instanceof FlexProp))) {
                BasedataProp basedataProp = (BasedataProp)prop;
                String text = String.format(TEXT_TPL, String.format(ResManager.loadKDString("%s主键", "BpmCorrelationTypePlugin_5", "bos-wf-formplugin", new Object[0]), basedataProp.getDisplayName()), basedataProp.getName());
                itemList.add(new ComboItem(new LocaleString(text), basedataProp.getName()));
            }
        }

        // Entry-level fields are appended last, with values of the form entry.field.
        List<ComboItem> entityList = getEntityPropItemList(mainEntityType);
        itemList.addAll(entityList);
        return itemList;
    }

    /**
     * 单据体字段
     *
     * @param mainEntityType
     * @return
     */
    private List<ComboItem> getEntityPropItemList(MainEntityType mainEntityType) {
        List<ComboItem> resultList = new ArrayList<>(10);
        // Returns an empty list when the entity is null or has no entities at all.
        if (mainEntityType == null || WfUtils.isEmptyForMap(mainEntityType.getAllEntities())) {
            return resultList;
        }

        for (Map.Entry<String, EntityType> entityMap : mainEntityType.getAllEntities().entrySet()) {
            String entityNumber = entityMap.getKey();
            EntityType entityType = entityMap.getValue();
            // 跳过单据头、关联分录和子单据体
            if (!(entityType instanceof BillEntityType) &&
                    !(entityType instanceof LinkEntryType) &&
                    !(entityType instanceof SubEntryType)) {
                LocaleString entityDisPlayName = entityType.getDisplayName();

                Collection<IDataEntityProperty> entityPropList = entityType.getFields().values();
                for (IDataEntityProperty entityProp : entityPropList) {
                    if (entityProp instanceof BigIntProp ||
                            entityProp instanceof PKFieldProp ||
                            (entityProp instanceof TextProp && !(entityProp instanceof TextAreaProp) && !(entityProp instanceof MuliLangTextProp) && !(entityProp instanceof LargeTextProp))) {
                        // The value is qualified by the entry key, e.g. entry "entryentity" with
                        // field "qty" gives "entryentity.qty"; the label joins the entry and field
                        // display names with ".".
                        String fieldName = entityNumber + "." + entityProp.getName();
                        String text = String.format(TEXT_TPL, WfMultiLangUtils.jointILocaleString(entityDisPlayName, entityProp.getDisplayName(), "."), fieldName
                        );
                        resultList.add(new ComboItem(new LocaleString(text), fieldName));
                    } else if (entityProp instanceof BasedataProp && (!(entityProp instanceof UserProp) && !(entityProp instanceof OrgProp) && !(entityProp instanceof FlexProp))) {
                        BasedataProp basedataProp = (BasedataProp)entityProp;
                        String fieldName = entityNumber + "." + basedataProp.getName();
                        String text = String.format(TEXT_TPL,
                                String.format(ResManager.loadKDString("%s主键", "BpmCorrelationTypePlugin_5", "bos-wf-formplugin", new Object[0]),
                                        WfMultiLangUtils.jointILocaleString(entityDisPlayName, basedataProp.getDisplayName(), ".")),
                                fieldName);
                        resultList.add(new ComboItem(new LocaleString(text), fieldName));
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * 设置过滤条件可选属性
     *
     * @param entityNumber
     * @param isSrc
     */
    private void setFilterItemList(String entityNumber, boolean isSrc) {
        // Picks the source or target grid; the entity number is set on the grid even when null,
        // but field keys are computed only when the grid then holds a non-empty number.
        String gradStr = isSrc ? SRC_FILTER_GRIDAP : TARGET_FILTER_GRIDAP;
        FilterGrid filterGrid = (FilterGrid)getControl(gradStr);
        filterGrid.setEntityNumber(entityNumber);
        if (WfUtils.isNotEmpty(filterGrid.getEntityNumber())) {
            MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
            // Every key of the entity's full field map is used directly as a filter field key.
            Map<String, IDataEntityProperty> allFields = mainType.getAllFields();
            List<String> resultFiledList = new ArrayList<>(10);
            for (Map.Entry<String, IDataEntityProperty> entry : allFields.entrySet()) {
                IDataEntityProperty prop = entry.getValue();
                // Fields that belong to a sub-entry are never offered for filtering.
                if (prop.getParent() instanceof SubEntryType) {
                    continue;
                }
                // The exclusion test runs before the BasedataProp branch, so a listed type is
                // dropped even if it is also a base data property.
                if (prop instanceof TextAreaProp ||
                        prop instanceof MuliLangTextProp || prop instanceof LargeTextProp ||
                        prop instanceof RichTextProp || prop instanceof AttachmentProp ||
                        prop instanceof PictureProp || prop instanceof MulComboProp ||
                        prop instanceof MulBasedataProp || prop instanceof ColorPickerProp ||
                        prop instanceof AddressProp || prop instanceof RefBillProp ||
                        prop instanceof MaterielProp || prop instanceof FlexProp) {
                    continue;
                } else if (prop instanceof BasedataProp) {
                    // Base data fields are not added themselves but expanded into their base
                    // entity's simple fields.
                    expandBasedataProps(entry.getKey(), (BasedataProp)prop, resultFiledList);
                } else {
                    // Every other property type is offered by its map key.
                    resultFiledList.add(entry.getKey());
                }
            }
            // Replaces the grid's allowed keys; an empty list is still set when every field was
            // filtered out.
            filterGrid.setFilterFieldKeys(resultFiledList);
        }
    }

    /**
     * Adds parentKey.subField for each text, big-integer or primary-key field of the base entity,
     * e.g. "customer" with sub-field "number" gives "customer.number"; unlike the combo lists,
     * text subtypes are not excluded here.
     */
    private void expandBasedataProps(String parentKey, BasedataProp basedataProp, List<String> resultList) {
        String baseEntityId = basedataProp.getBaseEntityId();
        // Returns without adding anything when the base entity id is empty or no metadata is
        // found.
        if (WfUtils.isEmpty(baseEntityId)) {
            return;
        }

        try {
            MainEntityType baseEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
            if (baseEntityType == null) {
                return;
            }
            Collection<IDataEntityProperty> subPropList = baseEntityType.getFields().values();
            for (IDataEntityProperty subProp : subPropList) {
                if ((subProp instanceof TextProp) || (subProp instanceof BigIntProp) || (subProp instanceof PKFieldProp)) {
                    resultList.add(parentKey + "." + subProp.getName());
                }
            }
        } catch (Exception e) {
            //不处理
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change entry is read; a null new value means the entity selection was
        // cleared.
        Object newValue = changeData[0].getNewValue();
        switch (propName) {
            case FIELD_BREAK_ENTITY_NUMBER:
                if (newValue == null) {
                    cleanFieldInfo(true);
                } else {
                    srcEntityNumberChange(newValue);
                }
                // 更新视图
                getView().updateView(SRC_FILTER_GRIDAP);
                break;

            case FIELD_TARGET_ENTITY_NUMBER:
                if (newValue == null) {
                    cleanFieldInfo(false);
                } else {
                    targetEntityNumberChange(newValue);
                }
                // 更新视图
                getView().updateView(TARGET_FILTER_GRIDAP);
                break;
            default:
                break;
        }
    }

    /**
     * Clears one side completely: selected field value, combo items, grid condition and allowed
     * grid keys, so no field from the removed entity remains selectable.
     */
    private void cleanFieldInfo(boolean isSrc) {
        if (isSrc) {// 原始单据字段变化
            getModel().setValue(SRC_FIELD, null);
            ComboEdit srcComboEdit = (ComboEdit)getControl(SRC_FIELD);
            srcComboEdit.setComboItems(new ArrayList<>());
            FilterGrid targetFilterGrid = (FilterGrid)getControl(SRC_FILTER_GRIDAP);
            targetFilterGrid.SetValue(new FilterCondition());
            targetFilterGrid.setFilterFieldKeys(new ArrayList<>());
        } else {
            getModel().setValue(TRAGET_FIELD, null);
            ComboEdit srcComboEdit = (ComboEdit)getControl(TRAGET_FIELD);
            srcComboEdit.setComboItems(new ArrayList<>());
            FilterGrid targetFilterGrid = (FilterGrid)getControl(TARGET_FILTER_GRIDAP);
            targetFilterGrid.SetValue(new FilterCondition());
            targetFilterGrid.setFilterFieldKeys(new ArrayList<>());
        }
    }

    private void srcEntityNumberChange(Object newValue) {
        // Values that are not a DynamicObject are ignored and leave the form unchanged.
        if (newValue instanceof DynamicObject) {
            DynamicObject breakDynObj = (DynamicObject)newValue;
            // The entity number is taken from the selected object's "id" property.
            String srcEntityNumber = breakDynObj.getString("id");
            //原始单据下拉项赋值
            ComboEdit srcComboEdit = (ComboEdit)getControl(SRC_FIELD);
            List<ComboItem> srcFilds = listEntityComboItem(srcEntityNumber);
            srcComboEdit.setComboItems(srcFilds);
            //原始单据字段置空
            getModel().setValue(SRC_FIELD, null);
            //原始单据F7过滤设置
            FilterGrid srcFilterGrid = (FilterGrid)getControl(SRC_FILTER_GRIDAP);
            // The old condition refers to fields of the previous entity, so it is reset before the
            // new field keys are set.
            srcFilterGrid.SetValue(new FilterCondition());
            setFilterItemList(srcEntityNumber, true);
        }
    }

    private void targetEntityNumberChange(Object newValue) {
        // Mirror of srcEntityNumberChange for the target side, using the target combo and target
        // filter grid.
        if (newValue instanceof DynamicObject) {
            DynamicObject breakDynObj = (DynamicObject)newValue;
            String targetEntityNumber = breakDynObj.getString("id");
            //目标单据下拉项赋值
            ComboEdit srcComboEdit = (ComboEdit)getControl(TRAGET_FIELD);
            List<ComboItem> srcFilds = listEntityComboItem(targetEntityNumber);
            srcComboEdit.setComboItems(srcFilds);
            //目标单据字段置空
            getModel().setValue(TRAGET_FIELD, null);
            //目标单据F7过滤设置
            FilterGrid targetFilterGrid = (FilterGrid)getControl(TARGET_FILTER_GRIDAP);
            // The condition is reset before the allowed keys are rebuilt for the new target
            // entity.
            targetFilterGrid.SetValue(new FilterCondition());
            setFilterItemList(targetEntityNumber, false);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only Save-type operations are checked; save and save_enable are told apart further down
        // by their operate key.
        if (args.getSource() instanceof Save) {
            //原始单据值校验
            Object srcEntityNumberObj = getModel().getValue(FIELD_BREAK_ENTITY_NUMBER);
            if (srcEntityNumberObj == null) {
                String sError = ResManager.loadKDString("当前单据未选择，请检查。", "WfConditionUpd2ExtReg_10", "bos-wf-formplugin", new Object[0]);
                showErrorNotification(args, sError);
                // Every check cancels the operation through showErrorNotification and returns, so
                // later checks and the relaCondition write never run after a failure.
                return;
            }
            String mode = (String)getModel().getValue(FIELD_MODE);
            boolean isRpc = StringUtils.equals("2", mode);
            //服务接口关系校验（如果是RPC类型）
            if (isRpc && !checkOk2Rpc(args)) {
                return;
            }
            // 关联关系校验
            if (!isRpc && !checkOk2Condition(args)) {
                return;
            }

            //前置单据链校验
            if (!checkOkAndSetPreBillChain(args)) {
                return;
            }

            //保存关系设置
            if (isRpc) {
                // A service-interface record keeps no field or filter JSON, so relaCondition is
                // cleared.
                getModel().setValue(FIELD_RELACONDITION, null);
            } else {
                // The relation JSON is written only after every check has passed, so a rejected
                // save never serializes invalid grid state.
                setRelationExpression();
            }
            boolean isSaveAndEnable = OPER_SAVE_ENABLE.equalsIgnoreCase(((Save)args.getSource()).getOperateKey());
            // The enable value may come back as "true" or as "1", so both count as enabled.
            boolean isEnableStatus = getModel().getValue(FIELD_ENABLE) != null && (StringUtils.equals("true", getModel().getValue(FIELD_ENABLE).toString()) || StringUtils.equals("1", getModel().getValue(FIELD_ENABLE).toString()));
            // Uniqueness is checked both when enabling now and when re-saving an already enabled
            // record, since an edit could turn it into a duplicate of another enabled one.
            if (isSaveAndEnable || isEnableStatus) {
                if (!enableCheckIsUnique(args, isRpc)) {
                    return;
                }
            }
            if (isSaveAndEnable) {
                // The record is marked enabled only after the uniqueness check has passed.
                getModel().setValue(FIELD_ENABLE, "1");
            }
        }
    }

    //启用校验—相同关联单据，相同关系类型：关联关系、上查、下查不能重复启用。
    // 启用校验—相同关联接口，相同关系类型：关联关系、上查、下查不能重复启用。
    private boolean enableCheckIsUnique(BeforeDoOperationEventArgs args, boolean isRpc) {
        // Searches bpm_ext_register for another enabled record with the same current entity, up
        // value and mode, plus the same rpc text in service mode or the same target entity in
        // relation mode; any match blocks enabling.
        String srcEntityNumber = getEntityNumber(FIELD_BREAK_ENTITY_NUMBER);
        String upValue = (String)getModel().getValue("up");
        DynamicObject confingInfo = null;
        if (isRpc) {
            String rpcStr = (String)getModel().getValue(FIELD_RPC);
            QFilter qFilter1 = new QFilter(FIELD_BREAK_ENTITY_NUMBER, "=", srcEntityNumber);
            QFilter qFilter2 = new QFilter("up", "=", upValue);
            QFilter qFilter3 = new QFilter(FIELD_RPC, "=", rpcStr);
            //common
            QFilter qFilter4 = new QFilter(FIELD_ENABLE, "=", "1");
            QFilter qFilter5 = new QFilter(FIELD_MODE, "=", "2");
            // Excluding the record's own id lets an enabled record be saved again without
            // colliding with itself.
            QFilter qFilter6 = new QFilter("id", "!=", getModel().getValue("id"));
            // queryOne returns a single matching row or null; only whether something came back is
            // used.
            confingInfo = QueryServiceHelper.queryOne("bpm_ext_register",
                    "id",
                    new QFilter[] {qFilter1, qFilter2, qFilter3,
                            qFilter4, qFilter5, qFilter6});
        } else {
            String targetEntityNumber = getEntityNumber(FIELD_TARGET_ENTITY_NUMBER);
            QFilter qFilter1 = new QFilter(FIELD_BREAK_ENTITY_NUMBER, "=", srcEntityNumber);
            QFilter qFilter2 = new QFilter(FIELD_TARGET_ENTITY_NUMBER, "=", targetEntityNumber);
            QFilter qFilter3 = new QFilter("up", "=", upValue);
            //common
            QFilter qFilter4 = new QFilter(FIELD_ENABLE, "=", "1");
            QFilter qFilter5 = new QFilter(FIELD_MODE, "=", "1");
            QFilter qFilter6 = new QFilter("id", "!=", getModel().getValue("id"));
            confingInfo = QueryServiceHelper.queryOne("bpm_ext_register",
                    "id",
                    new QFilter[] {qFilter1, qFilter2, qFilter3,
                            qFilter4, qFilter5, qFilter6});
        }

        if (confingInfo != null) {
            // An up value of "1" picks the upward-query label; any other value, null included,
            // picks the downward one.
            String upMessage = StringUtils.equals(upValue, "1") ? ResManager.loadKDString("上查", "RelaExtRegisterPlugin_5", "bos-wf-formplugin", new Object[0]) : ResManager.loadKDString("下查", "RelaExtRegisterPlugin_6", "bos-wf-formplugin", new Object[0]);
            String sError;
            if (isRpc) {
                sError = String.format(ResManager.loadKDString("启用失败：检测到重复配置组合——当前单据【%1$s】、关系类型【服务接口】、上下查【%2$s】的组合不可重复启用，请核对后重新操作。", "RelaExtRegisterPlugin_13", "bos-wf-formplugin", new Object[0]), srcEntityNumber, upMessage);
            } else {
                String targetEntityNumber = getEntityNumber(FIELD_TARGET_ENTITY_NUMBER);
                sError = String.format(ResManager.loadKDString("启用失败：检测到重复配置组合——当前单据【%1$s】、目标单据【%2$s】、关系类型【关联关系】、上下查【%3$s】的组合不可重复启用，请核对后重新操作。", "RelaExtRegisterPlugin_2", "bos-wf-formplugin", new Object[0]), srcEntityNumber, targetEntityNumber, upMessage);
            }
            // Cancels the operation with a message naming the clashing combination of entities and
            // query direction.
            showErrorNotification(args, sError);
            return false;
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        //启用时记录日志
        if (afterDoOperationEventArgs.getSource() instanceof Save && OPER_SAVE_ENABLE.equalsIgnoreCase(((Save)afterDoOperationEventArgs.getSource()).getOperateKey())) {
            OpLogAppInfo info = new OpLogAppInfo();
            // The app id constant and the object id bpm_ext_register identify the log entry; user,
            // organization, client and IP come from the current request context.
            info.setBizAppID("194JD185SVFC");
            info.setUserID(RequestContext.get().getCurrUserId());
            info.setBizObjID("bpm_ext_register");
            info.setOrgID(RequestContext.get().getOrgId());
            info.setOpTime(TimeServiceHelper.now());
            info.setClientType(RequestContext.get().getClient());
            info.setClientIP(RequestContext.get().getLoginIP());
            List<Object> successPkIds = afterDoOperationEventArgs.getOperationResult().getSuccessPkIds();
            // The keyword is the first successful primary key, and it is left unset when no
            // primary key succeeded.
            if (!successPkIds.isEmpty()) {
                info.setKeyWord(successPkIds.get(0).toString());
            }
            info.setOpName(OPER_SAVE_ENABLE, new MultiLangEnumBridge("启用", "WfConditionUpd2ExtReg_11", "bos-wf-formplugin"));
            info.setOpDesc(new MultiLangEnumBridge("启用成功。", "WfConditionUpd2ExtReg_12", "bos-wf-formplugin"), new String[0]);
            LogServiceHelper.addLog(info);
        }
    }

    /**
     * 校验服务接口关系
     *
     * @param args
     * @return
     */
    private boolean checkOk2Rpc(BeforeDoOperationEventArgs args) {
        // The rpc text must be non-blank and accepted by RpcInfo.parse, where null means it could
        // not be parsed; the error shows the expected four comma-separated parts.
        String rpcStr = (String)getModel().getValue(FIELD_RPC);
        if (StringUtils.isBlank(rpcStr)) {
            String sError = ResManager.loadKDString("扩展服务接口信息未录入，请检查。", "WfConditionUpd2ExtReg_2", "bos-wf-formplugin", new Object[0]);
            showErrorNotification(args, sError);
            return false;
        }
        if (RelaExtInnerHelper.RpcInfo.parse(rpcStr) == null) {
            String sError = ResManager.loadKDString("扩展服务接口信息格式错误，请用英文逗号分隔匹配：cloudId, appId, serviceName, methodName 例如：SCM, pur, RelaGraphFixupService, fixupScmBillRelation", "WfConditionUpd2ExtReg_6", "bos-wf-formplugin", new Object[0]);
            showErrorNotification(args, sError);
            return false;
        }
        return true;
    }

    /**
     * 关联关系校验
     *
     * @param args
     * @return
     */
    private boolean checkOk2Condition(BeforeDoOperationEventArgs args) {
        // Checks run in this order: target entity selected, both relation fields selected, source
        // filter, target filter, then current and target entity differ.
        Object targetEntityNumberObj = getModel().getValue(FIELD_TARGET_ENTITY_NUMBER);
        if (targetEntityNumberObj == null) {
            String sError = ResManager.loadKDString("关联关系-目标单据未选择，请检查。", "WfConditionUpd2ExtReg_3", "bos-wf-formplugin", new Object[0]);
            showErrorNotification(args, sError);
            return false;
        }
        if (getModel().getValue(SRC_FIELD) == null || getModel().getValue(TRAGET_FIELD) == null) {
            String sError = ResManager.loadKDString("关联关系-当前单据字段或目标单据字段未选择，请检查。", "RelaExtRegisterPlugin_1", "bos-wf-formplugin", new Object[0]);
            showErrorNotification(args, sError);
            return false;
        }
        //原始单据过滤设置数据校验
        String srcEntityNumber = getEntityNumber(FIELD_BREAK_ENTITY_NUMBER);
        try {
            FilterGrid srcFilterGrid = (FilterGrid)getControl(SRC_FILTER_GRIDAP);
            FilterCondition srcFilterCondition = srcFilterGrid.getFilterGridState().getFilterCondition();
            // The number of posted grid rows must match the number of condition rows; e.g. three
            // posted rows against two condition rows fails, while zero posted rows passes even
            // with a null condition.
            int srcNumber = srcFilterGrid.getPostData().size();
            if (srcNumber > 0 && (srcFilterCondition == null || srcNumber != srcFilterCondition.getFilterRow().size())) {
                String sError = ResManager.loadKDString("当前单据过滤设置校验不通过，请检查。", "RelaExtRegisterPlugin_11", "bos-wf-formplugin", new Object[0]);
                showErrorNotification(args, sError);
                return false;
            }
            // Building the filter against the entity metadata validates the field keys and values;
            // a failure is caught below.
            FilterBuilder filterBuilder = new FilterBuilder(EntityMetadataCache.getDataEntityType(srcEntityNumber), srcFilterCondition);
            filterBuilder.buildFilter(false);
        } catch (Exception e) {
            String sError = ResManager.loadKDString("当前单据过滤设置校验不通过，请检查。", "RelaExtRegisterPlugin_11", "bos-wf-formplugin", new Object[0]);
            // A platform exception's own message is shown; any other exception gets the generic
            // message for that side.
            if (e instanceof KDException) {
                sError = e.getMessage();
            }
            showErrorNotification(args, sError);
            return false;
        }
        //目标单据过滤设置数据校验
        String targetEntityNumber = getEntityNumber(FIELD_TARGET_ENTITY_NUMBER);
        try {
            FilterGrid targetFilterGrid = (FilterGrid)getControl(TARGET_FILTER_GRIDAP);
            FilterCondition targetFilterCondition = targetFilterGrid.getFilterGridState().getFilterCondition();
            // Same row-count rule as for the source grid.
            int targetNumber = targetFilterGrid.getPostData().size();
            if (targetNumber > 0 && (targetFilterCondition == null || targetNumber != targetFilterCondition.getFilterRow().size())) {
                String sError = ResManager.loadKDString("目标单据过滤设置校验不通过，请检查。", "RelaExtRegisterPlugin_12", "bos-wf-formplugin", new Object[0]);
                showErrorNotification(args, sError);
                return false;
            }
            FilterBuilder targetFilterBuilder = new FilterBuilder(EntityMetadataCache.getDataEntityType(targetEntityNumber), targetFilterCondition);
            targetFilterBuilder.buildFilter(false);
        } catch (Exception e) {
            String sError = ResManager.loadKDString("目标单据过滤设置校验不通过，请检查。", "RelaExtRegisterPlugin_12", "bos-wf-formplugin", new Object[0]);
            if (e instanceof KDException) {
                sError = e.getMessage();
            }
            showErrorNotification(args, sError);
            return false;
        }

        //原始单据和目标单据效验
        if (StringUtils.equals(srcEntityNumber, targetEntityNumber)) {
            String sError = ResManager.loadKDString("目标单据和当前单据为相同单据，请检查。", "RelaExtRegisterPlugin_17", "bos-wf-formplugin", new Object[0]);
            showErrorNotification(args, sError);
            return false;
        }
        return true;
    }

    private boolean checkOkAndSetPreBillChain(BeforeDoOperationEventArgs args) {
        // When the chain field is hidden there is nothing to check, and the stored chain is left
        // untouched.
        boolean invisible = getControl(FIELD_MULBD_PREBILLCHAIN).isInvisible();
        if (invisible) {
            return true;
        }
        MulBasedataDynamicObjectCollection mulbd_prebillchain = (MulBasedataDynamicObjectCollection)getModel().getValue(FIELD_MULBD_PREBILLCHAIN);
        Set<String> bills = new HashSet<>(10);
        // An empty selection stores an empty string, so a chain saved earlier is cleared.
        if (mulbd_prebillchain == null || mulbd_prebillchain.isEmpty()) {
            getModel().setValue(FIELD_PREBILLCHAIN, "");
        } else {
            for (DynamicObject dynamicObject : mulbd_prebillchain) {
                // Each row's base data id is collected, blank ids are skipped, and the set drops
                // duplicates; the joined order follows the set, not the selection order.
                String baseDataId = dynamicObject.getString("fbasedataid_id");
                if (StringUtils.isBlank(baseDataId)) {
                    continue;
                }
                bills.add(baseDataId);
            }
            // If every id was blank the set stays empty and the stored chain keeps its previous
            // value.
            if (!bills.isEmpty()) {
                String billChain = String.join(",", bills);
                // Ids are joined with commas and limited to 1000 characters; e.g. 100 ids of 10
                // characters give 1000 plus 99 commas, 1099 characters, and the save is cancelled.
                if (billChain.length() > 1000) {
                    String sError = ResManager.loadKDString("前置单据选择太多，标识累加不能超过1000个字符。", "WfConditionUpd2ExtReg_8", "bos-wf-formplugin", new Object[0]);
                    showErrorNotification(args, sError);
                    return false;
                }
                getModel().setValue(FIELD_PREBILLCHAIN, billChain);
            }

        }
        return true;
    }


    /**
     * 编码条件设计
     *
     * @param value
     * @return
     */
    @Deprecated
    public static String encodeConditionDesign(List<Map<String, Object>> value) {
        return "";
    }

    /**
     * 解码条件设计
     *
     * @param value
     * @return
     */
    @Deprecated
    public static List<Map<String, Object>> decodeConditionDesign(String value) {
        return new ArrayList<>();
    }

    /**
     * 取property的标识值
     *
     * @param property 主界面property标识
     * @return
     */
    private String getEntityNumber(String property) {
        // Returns the selected entity's primary key as a string, or null when nothing is selected
        // or the key is null.
        DynamicObject obj = (DynamicObject)getModel().getValue(property);
        if (obj == null) {
            return null;
        }
        Object pkValue = obj.getPkValue();
        return pkValue != null ? pkValue.toString() : null;
    }

    /**
     * 设置关联关系
     */
    private void setRelationExpression() {
        // Each filter condition is serialized to a JSON string first, and then the whole map is
        // serialized, so the stored JSON carries the conditions as string values; this is why
        // afterBindData calls toString on them and parses them again.
        Map<String, Object> ret = new HashMap<>(8);
        ret.put(SRC_FIELD, getModel().getValue(SRC_FIELD));
        ret.put(TRAGET_FIELD, getModel().getValue(TRAGET_FIELD));
        FilterGrid srcFilterGrid = (FilterGrid)getControl(SRC_FILTER_GRIDAP);
        FilterCondition srcFilterCondition = srcFilterGrid.getFilterGridState().getFilterCondition();
        ret.put(SRC_FILTER_GRIDAP, SerializationUtils.toJsonString(srcFilterCondition));
        FilterGrid targetFilterGrid = (FilterGrid)getControl(TARGET_FILTER_GRIDAP);
        FilterCondition targetFilterCondition = targetFilterGrid.getFilterGridState().getFilterCondition();
        ret.put(TARGET_FILTER_GRIDAP, SerializationUtils.toJsonString(targetFilterCondition));
        getModel().setValue(FIELD_RELACONDITION, SerializationUtils.toJsonString(ret));
    }

    /**
     * 错误提示
     */
    private void showErrorNotification(BeforeDoOperationEventArgs args, String sError) {
        // Sets the cancel message, shows the error and cancels the operation; callers stop their
        // checks right after calling it.
        args.setCancelMessage(sError);
        this.getView().showErrorNotification(sError);
        args.setCancel(true);
    }


}
