/*
 * Drives the dialog where a multi-instance call activity's start dimension is chosen: an org
 * field, a user field or an extension interface. On new data it reads any saved setting from the
 * form's custom params, writes it into the model, shows the controls for the selected type and
 * fills both field dropdowns from the entry bill's metadata. While building the dropdowns it keeps
 * two JSON maps in the page cache, keyed by item value, one holding display text and one holding
 * base entity number. The OK button reads those maps back to enrich the JSON returned to the
 * parent, or, for the plugin type, calls the confirm method of the extension page embedded in a
 * panel, whose page id is also cached.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.UserProp;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.ExtItfPluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;

/**
 * @description 子流程多实例启动维度的设置
 */
public class WfCallActivityMultiInstStartDimensionPlugin extends AbstractWorkflowPlugin {

    /**
     * 维度类型
     */
    private static final String DIMENSIONTYPE = "dimensiontype";
    /**
     * 部门
     */
    private static final String DIMENSIONITEM_ORG = "dimensionitem_org";
    /**
     * 人员
     */
    private static final String DIMENSIONITEM_USER = "dimensionitem_user";
    /**
     * 扩展接口内容面板
     */
    private static final String CONTAINER_EXT_ITF = "extitfpanel";
    /**
     * 确定
     */
    private static final String BTNOK = "btnok";

    /**
     * Values of the dimensiontype combo; the org and user values also serve as base entity numbers
     * compared with each field's base entity id in validateBasedataType.
     */
    private static final String DIMENSIONTYPE_ORG = "bos_org";
    private static final String DIMENSIONTYPE_USER = "bos_user";
    private static final String DIMENSIONTYPE_PLUGIN = "plugin";

    /**
     * Both cached maps are serialized JSON keyed by combo item value, such as "ENTI_x" for a
     * header field or "ENTRY_e.f" for an entry field.
     */
    private static final String CACHEKEY_DIMENSIONITEMSHOWTEXTMAP = "cacheKey_dimensionItemShowTextMap";
    private static final String CACHEKEY_DIMENSIONITEMENTITYNUMBERMAP = "cacheKey_dimensionItemEntityNumberMap";

    /**
     * 维度json对象属性
     */
    private static final String KEY_MULTIINSTANCESTARTDIMENSION = "multiInstanceStartDimension";
    /**
     * 维度对象的维度类型属性
     */
    private static final String KEY_DIMENSIONTYPE = "dimensionType";
    /**
     * 维度对象的维度字段属性
     */
    private static final String KEY_DIMENSIONFIELDNAME = "dimensionFieldName";
    /**
     * 维度对象的维度描述属性
     */
    private static final String KEY_DIMENSIONSHOWTEXT = "dimensionShowText";
    /**
     * 维度对象的维度字段基础实体属性
     */
    private static final String KET_DIMENSIONENTITYNUMBER = "dimensionEntityNumber";
    /**
     * 维度对象的维度扩展接口值
     */
    private static final String KEY_DIMENSIONEXTITF = "dimensionExtItf";

    @Override
    public void registerListener(EventObject eventObject) {
        // Only the OK button gets a click listener, so click sees only that key.
        addClickListeners(BTNOK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 初始化维度值
        Map<String, Object> map = this.getView().getFormShowParameter().getCustomParams();
        // Entity number whose metadata supplies the dropdown options; when it is empty both combos
        // keep whatever items the form defines.
        String entraBill = (String) map.get("entraBill");
        Object multiInstanceStartDimension = map.get(KEY_MULTIINSTANCESTARTDIMENSION);
        // Any value that is not a JSONObject counts as no saved setting.
        JSONObject jsonObject = multiInstanceStartDimension instanceof JSONObject ?
                (JSONObject) multiInstanceStartDimension : null;
        initDimensionValue(jsonObject);
        // Read back from the model, so without a saved setting this is the form's default type.
        String dimensiontype = (String) this.getModel().getValue(DIMENSIONTYPE);
        updateDimensionItemVisible(dimensiontype);
        initDimensionItems(entraBill);

    }

    /**
     * @description 初始化维度值
     * @Param [jsonObject]
     * @return void
     */
    private void initDimensionValue(JSONObject jsonObject) {
        // With no saved setting the model keeps its defaults.
        if (jsonObject == null || jsonObject.isEmpty()) {
            return;
        }
        String dimensionType = jsonObject.getString(KEY_DIMENSIONTYPE);
        this.getModel().setValue(DIMENSIONTYPE, dimensionType);
        String dimensionFieldName = jsonObject.getString(KEY_DIMENSIONFIELDNAME);
        // A plugin type restores no field here; its saved extension value is loaded when
        // updateDimensionItemVisible opens the extension panel.
        if (DIMENSIONTYPE_USER.equals(dimensionType)) {
            this.getModel().setValue(DIMENSIONITEM_USER, dimensionFieldName);
        } else if (DIMENSIONTYPE_ORG.equals(dimensionType)) {
            this.getModel().setValue(DIMENSIONITEM_ORG, dimensionFieldName);
        }
    }

    /**
     * @description 初始化维度字段下拉选项
     * @Param [entraBill] 入口实体
     * @return void
     */
    private void initDimensionItems(String entraBill) {
        if (StringUtils.isNotEmpty(entraBill)) {
            // A null entity type yields empty lists, because getDimensionItemsByType returns early
            // on null.
            MainEntityType mainEntity = EntityMetadataCache.getDataEntityType(entraBill);
            List<ComboItem> orgDimensionItems = getDimensionItemsByType(mainEntity, DIMENSIONTYPE_ORG);
            ((ComboEdit) this.getControl(DIMENSIONITEM_ORG)).setComboItems(orgDimensionItems);
            List<ComboItem> userDimensionItems = getDimensionItemsByType(mainEntity, DIMENSIONTYPE_USER);
            ((ComboEdit) this.getControl(DIMENSIONITEM_USER)).setComboItems(userDimensionItems);
        }
    }

    /**
     * @description 获取不同维度字段值的下拉列表项
     * 包括单据头的多选基础资料字段和分录中的基础资料字段
     * @Param [mainEntity 入口实体，dimensionType 维度类型]
     * @return java.util.List<kd.bos.form.field.ComboItem> 下拉列表项
     */
    private List<ComboItem> getDimensionItemsByType(MainEntityType mainEntity, String dimensionType) {
        List<ComboItem> items = new ArrayList<>();
        // An unrecognized type returns an empty list and leaves the page cache untouched.
        if (mainEntity == null || (!DIMENSIONTYPE_ORG.equals(dimensionType) && !DIMENSIONTYPE_USER.equals(dimensionType)) ) {
            return items;
        }
        // 字段显示名称
        Map<String, String> dimensionItemShowTextMap = new HashMap<>(16);
        // 字段的基础实体
        Map<String, String> dimensionItemEntityNumberMap = new HashMap<>(16);
        // Starting from the cached maps lets the user pass merge into what the org pass stored,
        // since both passes write to the same two keys.
        if (getPageCache().get(CACHEKEY_DIMENSIONITEMSHOWTEXTMAP) != null) {
            dimensionItemShowTextMap = (Map<String, String>) SerializationUtils.fromJsonString(getPageCache().get(CACHEKEY_DIMENSIONITEMSHOWTEXTMAP), Map.class);
        }
        if (getPageCache().get(CACHEKEY_DIMENSIONITEMENTITYNUMBERMAP) != null) {
            dimensionItemEntityNumberMap = (Map<String, String>) SerializationUtils.fromJsonString(getPageCache().get(CACHEKEY_DIMENSIONITEMENTITYNUMBERMAP), Map.class);
        }
        String namePrefix = ResManager.loadKDString("单据-", "WfCallActivityMultiInstStartDimensionPlugin_1", "bos-wf-formplugin");
        DataEntityPropertyCollection properties = mainEntity.getProperties();
        for (IDataEntityProperty property : properties) {
            // At header level only multi-select basedata fields are offered; a field named x
            // becomes value "ENTI_x" shown as the localized prefix plus its display name.
            if (property instanceof MulBasedataProp) {
                MulBasedataProp mulBasedataProp = (MulBasedataProp) property;
                String itemName =  namePrefix + mulBasedataProp.getDisplayName().getLocaleValue();
                String itemValue = "ENTI_" + mulBasedataProp.getName();
                if (!validateBasedataType(dimensionType, mulBasedataProp.getBaseEntityId(), itemValue, dimensionItemEntityNumberMap)) {
                    continue;
                }
                items.add(new ComboItem(new LocaleString(itemName), itemValue));
                dimensionItemShowTextMap.put(itemValue, itemName);
            } else if (property instanceof EntryProp) {
                EntryProp entryProp = (EntryProp) property;
                DynamicObjectType collectionItemPropertyType = entryProp.getDynamicCollectionItemPropertyType();
                if (collectionItemPropertyType == null) {
                    continue;
                }
                String entryNamePrefix = collectionItemPropertyType.getDisplayName().getLocaleValue() + "-";
                String entryNumberPrefix = "ENTRY_" + collectionItemPropertyType.getName() + ".";
                DataEntityPropertyCollection entryProperties = collectionItemPropertyType.getProperties();
                for (IDataEntityProperty entryProperty : entryProperties) {
                    // Because && binds tighter than ||, this reads (org field and org type) or
                    // (user field and user type); these fields are accepted without a base entity
                    // check and recorded with the dimension type as their entity number.
                    if (entryProperty instanceof OrgProp && DIMENSIONTYPE_ORG.equals(dimensionType)
                            || (entryProperty instanceof UserProp && DIMENSIONTYPE_USER.equals(dimensionType))) {
                        String itemName = entryNamePrefix + entryProperty.getDisplayName().getLocaleValue();
                        String itemValue = entryNumberPrefix + entryProperty.getName();
                        items.add(new ComboItem(new LocaleString(itemName), itemValue));
                        dimensionItemEntityNumberMap.put(itemValue,  dimensionType);
                        dimensionItemShowTextMap.put(itemValue, itemName);
                    } else if (entryProperty instanceof BasedataProp) {
                        BasedataProp basedataProp = (BasedataProp) entryProperty;
                        String itemName = entryNamePrefix + basedataProp.getDisplayName().getLocaleValue();
                        String itemValue = entryNumberPrefix + basedataProp.getName();
                        if (!validateBasedataType(dimensionType, basedataProp.getBaseEntityId(), itemValue, dimensionItemEntityNumberMap)) {
                            continue;
                        }
                        items.add(new ComboItem(new LocaleString(itemName), itemValue));
                        dimensionItemShowTextMap.put(itemValue,  itemName);
                    }
                }
            }
        }
        // Maps are written back only when non-empty, so an entity with no matches leaves an
        // earlier cache in place.
        if (!dimensionItemShowTextMap.isEmpty()) {
            this.getPageCache().put(CACHEKEY_DIMENSIONITEMSHOWTEXTMAP, SerializationUtils.toJsonString(dimensionItemShowTextMap));
        }
        if (!dimensionItemEntityNumberMap.isEmpty()) {
            this.getPageCache().put(CACHEKEY_DIMENSIONITEMENTITYNUMBERMAP, SerializationUtils.toJsonString(dimensionItemEntityNumberMap));
        }
        return items;
    }

    /**
     * @description 基础资料属性校验
     * 1、当前字段的基础实体与期望的类型相同
     * 2、当前字段是期望类型的子类
     * @Param [dimensionType, baseEntityId, itemValue, dimensionItemEntityNumberMap]
     * @return boolean
     */
    private boolean validateBasedataType(String dimensionType, String baseEntityId, String itemValue, Map<String, String> dimensionItemEntityNumberMap) {
        // A field without a base entity can never be a dimension.
        if (StringUtils.isEmpty(baseEntityId) || StringUtils.isEmpty(itemValue)) {
            return false;
        }
        // Direct match, e.g. base entity "bos_user" with type "bos_user" records "bos_user" for
        // the item.
        if (StringUtils.equals(dimensionType, baseEntityId)) {
            dimensionItemEntityNumberMap.put(itemValue, baseEntityId);
            return true;
        }
        // Otherwise the field's base entity inherit path is searched for the metadata id of the
        // dimension entity; a substring hit accepts it and records the field's own base entity
        // number rather than the dimension type.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
        String inheritPath = mainEntityType.getInheritPath();
        String entityId = MetadataDao.getIdByNumber(dimensionType, MetaCategory.Entity);
        if (StringUtils.isNotEmpty(inheritPath) && inheritPath.contains(entityId)) {
            dimensionItemEntityNumberMap.put(itemValue, baseEntityId);
            return true;
        }
        return false;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only changes to the dimension type matter, and only the first change entry is read.
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        if (DIMENSIONTYPE.equals(propName)) {
            updateDimensionItemVisible((String) newValue);
        }
    }

    /**
     * @description 根据当前维度类型值对维度设置界面进行刷新
     * @Param [type]
     * @return void
     */
    private void updateDimensionItemVisible(String type) {
        // Each branch shows one of the three areas and hides the other two; a null or unknown type
        // changes neither visibility nor width.
        if (DIMENSIONTYPE_ORG.equals(type)) {
            this.getView().setVisible(Boolean.TRUE, DIMENSIONITEM_ORG);
            this.getView().setVisible(Boolean.FALSE, DIMENSIONITEM_USER);
            this.getView().setVisible(Boolean.FALSE, CONTAINER_EXT_ITF);
        } else if (DIMENSIONTYPE_USER.equals(type)) {
            this.getView().setVisible(Boolean.TRUE, DIMENSIONITEM_USER);
            this.getView().setVisible(Boolean.FALSE, DIMENSIONITEM_ORG);
            this.getView().setVisible(Boolean.FALSE, CONTAINER_EXT_ITF);
        } else if (DIMENSIONTYPE_PLUGIN.equals(type)) {
            this.getView().setVisible(Boolean.TRUE, CONTAINER_EXT_ITF);
            this.getView().setVisible(Boolean.FALSE, DIMENSIONITEM_USER);
            this.getView().setVisible(Boolean.FALSE, DIMENSIONITEM_ORG);
            // The extension page is reopened on every switch to the plugin type, replacing the
            // cached page id.
            initDimensionExtItfVal();
        }
        // 刷新维度类型控件宽度
        LocaleString localeString = getWidthValueByType(type);
        if (localeString != null) {
            Map<String, Object> map = new HashMap<>(1);
            map.put("w", localeString);
            this.getView().updateControlMetadata(DIMENSIONTYPE, map);
        }
    }

    /**
     * @description 根据维度类型获取宽度设置
     * @Param [type]
     * @return kd.bos.dataentity.entity.LocaleString
     */
    private LocaleString getWidthValueByType(String type) {
        LocaleString localeString = null;
        if (DIMENSIONTYPE_ORG.equals(type) || DIMENSIONTYPE_USER.equals(type)) {
            localeString = new LocaleString("230px");
        } else if (DIMENSIONTYPE_PLUGIN.equals(type)) {
            localeString = new LocaleString("350px");
        }
        return localeString;
    }

    /**
     * @description 在扩展接口面板中打开扩展接口设置页面并赋值
     * @Param []
     * @return void
     */
    private void initDimensionExtItfVal() {
        Map<String, Object> map = this.getView().getFormShowParameter().getCustomParams();
        Object multiInstanceStartDimension = map.get(KEY_MULTIINSTANCESTARTDIMENSION);
        JSONObject jsonObject = multiInstanceStartDimension instanceof JSONObject ?
                (JSONObject) multiInstanceStartDimension : null;
        // Without a saved value the extension page opens with an empty string.
        String extItfVal = "";
        if (jsonObject != null && StringUtils.isNotEmpty(jsonObject.getString(KEY_DIMENSIONEXTITF))) {
            extItfVal = jsonObject.getString(KEY_DIMENSIONEXTITF);
        }

        // Restricts the selectable extension kinds to class and script.
        String types = ExternalInterfaceUtil.getTypes(new String[]{"class", "script"});
        String pageId = DesignerPluginUtil.openExtItfInContainer(
                this.getView(), this, types, (String) map.get("entityId"), extItfVal, CONTAINER_EXT_ITF);
        // Cached so confirm can find the embedded page and invoke its confirm method.
        this.getPageCache().put("pageId", pageId);
    }

    @Override
    public void click(EventObject evt) {
        // The key is lowercased before matching the lowercase button key.
        String key = ((Control) evt.getSource()).getKey().toLowerCase();
        switch (key) {
            case BTNOK:
                confirm();
                break;
            default:
                break;
        }
    }

    private void confirm() {
        IDataModel model = this.getModel();
        String dimensionType = (String) model.getValue(DIMENSIONTYPE);
        JSONObject parameter = new JSONObject();
        // The type is always included, so an unrecognized or null type returns JSON holding only
        // the type.
        parameter.put(KEY_DIMENSIONTYPE, dimensionType);
        if (DIMENSIONTYPE_USER.equals(dimensionType) || DIMENSIONTYPE_ORG.equals(dimensionType)) {
            String dimensionFieldName = DIMENSIONTYPE_ORG.equals(dimensionType) ?
                    (String) model.getValue(DIMENSIONITEM_ORG) : (String) model.getValue(DIMENSIONITEM_USER);
            // An empty selection shows a tip and keeps the dialog open without returning data.
            if (StringUtils.isEmpty(dimensionFieldName)) {
                String tip = ResManager.loadKDString("维度选项不能为空。", "WfCallActivityMultiInstStartDimensionPlugin_2", "bos-wf-formplugin");
                this.getView().showTipNotification(tip);
                return;
            }
            parameter.put(KEY_DIMENSIONFIELDNAME, dimensionFieldName);
            // 判断是否存在字段数据
            if (getPageCache().get(CACHEKEY_DIMENSIONITEMSHOWTEXTMAP) != null) {
                Map<String, String> dimensionItemShowTextMap = (Map<String, String>)
                        SerializationUtils.fromJsonString(getPageCache().get(CACHEKEY_DIMENSIONITEMSHOWTEXTMAP), Map.class);
                if (WfUtils.isNotEmptyForMap(dimensionItemShowTextMap)) {
                    String dimensionShowText = dimensionItemShowTextMap.get(dimensionFieldName);
                    parameter.put(KEY_DIMENSIONSHOWTEXT, dimensionShowText);
                }
            }
            if (getPageCache().get(CACHEKEY_DIMENSIONITEMENTITYNUMBERMAP) != null) {
                Map<String, String> dimensionItemEntityNumberMap = (Map<String, String>)
                        SerializationUtils.fromJsonString(getPageCache().get(CACHEKEY_DIMENSIONITEMENTITYNUMBERMAP), Map.class);
                if (WfUtils.isNotEmptyForMap(dimensionItemEntityNumberMap)) {
                    String dimensionEntityNumber = dimensionItemEntityNumberMap.get(dimensionFieldName);
                    parameter.put(KET_DIMENSIONENTITYNUMBER, dimensionEntityNumber);
                }
            }
        } else if (DIMENSIONTYPE_PLUGIN.equals(dimensionType)) {
            // The embedded extension page's confirm method is called with this view; an empty
            // result ends confirm without returning data or closing.
            String value = ExtItfPluginUtil.invokeConfirmMethod(
                    this.getView(), this.getPageCache().get("pageId"), new Object[] {this.getView()});
            if (StringUtils.isEmpty(value)) {
                return;
            }
            parameter.put(KEY_DIMENSIONEXTITF, value);
            // The show text is derived from the extension value itself, not from the cached maps.
            parameter.put(KEY_DIMENSIONSHOWTEXT, ExternalInterfaceUtil.getFormattedShowValue(value));
        }
        // Data is handed to the parent before the dialog closes.
        this.getView().returnDataToParent(parameter);
        this.getView().close();
    }
}
