/*
 * Gives workflow participant-configuration forms helper routines that turn entity metadata,
 * process variables and cooperation report definitions into combo-box items and query filters. The
 * field-scanning methods walk either designer metadata (Entity items) or runtime metadata
 * (DynamicObjectType properties) and encode each match as a value string. That string is "ENTI_"
 * plus the field key for the main entity, "ENTRY_" plus the entry key, a dot and the field key for
 * an entry, or "PROC_" plus a variable name for process variables. The report-type methods read
 * the cooperation definition form through the cache, and createReportTypeFilter narrows which
 * report types are listed according to custom parameters of the opened form. The process and
 * entry-bill lookups both depend on a "context" map that the caller places in the form show
 * parameters.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.UserProp;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.businessfield.UserField;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.bos.workflow.bpmn.model.Macro;
import kd.bos.workflow.bpmn.model.Process;
import kd.bos.workflow.design.util.ConditionalRuleUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.exception.WFErrorCode;

/**
 * Abstract base for participant plugins; getModel, getView and getRepositoryService come from the
 * inherited workflow plugin, so these helpers only work once the form's model and view exist.
 */
public abstract class AbstractPartPlugin extends AbstractWorkflowPlugin {

    /**
     * 配置参与者时必须忽略的系统字段
     */
    private static final Set<String> USERS_NEED_IGNORE = new HashSet<String>();

    static {
        // Keys are matched exactly against a field key or property name, so only fields named
        // precisely "modifier" or "auditor" are dropped.
        USERS_NEED_IGNORE.add("modifier");
        USERS_NEED_IGNORE.add("auditor");
    }

    /**
     * 合作报告单据编号
     */
    private static final String REPORT_TYPE_FORMID = "wf_cooperation_def";
    /**
     * 合作报告单据，关联关系分录标识
     */
    private static final String RELATION_DEF_ENTRY = "relationtypeentry";
    /**
     * 关联关系值
     */
    private static final String RELATION_ENTRY_NAME = "reltypename";
    /**
     * Column holding a relation's number; it becomes the map key in extractRelationsByReportType
     * and is what extractParamsByRelId compares against.
     */
    private static final String RELATION_ENTRY_NUMBER = "reltypenum";
    /**
     * Serves two roles under one key: a field of the current form model read by
     * extractUserItemsFromEntityCache, and a collection on the cooperation definition read by
     * extractRefPersonTypeByReportType.
     */
    protected static final String RELATION_PERSON_TYPE = "refpersontype";
    /**
     * 关联关系参数子分录
     */
    private static final String PARAM_DEF_SUBENTRY = "paramsdefsubentry";

    /**
     * @param fields Map<String, String>, key:property Name,value:field name
     * @return 是否全部非空
     */
    protected boolean checkNull(Map<String, String> fields) {
        // Entries are checked in the map's own iteration order, so with a LinkedHashMap the first
        // empty field in insertion order is the one reported.
        IDataModel model = this.getModel();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            String field = entry.getKey();
            // The check reads the model by the map key; the map value is only the label shown in
            // the message.
            if (WfUtils.isEmptyString(model.getValue(field))) {
                this.getView().showTipNotification(
                        String.format(ResManager.loadKDString("%s 不能为空。", "AbstractPartPlugin_1",
                                "bos-wf-formplugin",
                                new Object[0]),
                                entry.getValue()),
                        1000);
                // Stops at the first empty field, so the user sees one tip at a time even if
                // several fields are blank.
                return false;
            }
        }
        return true;
    }

    protected void setIfCheck(IDataModel model, String prop, Object value) {
        // A blank property key or an empty value leaves the model untouched, so an existing value
        // is never overwritten with an empty one.
        if (WfUtils.isEmpty(prop)) {
            return;
        }
        if (WfUtils.isEmptyString(value)) {
            return;
        }
        model.setValue(prop, value);
    }

    /**
     * 从formShowParameter中提取process
     *
     * @param formShowParameter
     * @return Process
     */
    protected Process extractProcessFromParameter(final FormShowParameter formShowParameter) {
        try {
            Process process = null;

            // The "context" custom parameter must be present; if it is missing, the null
            // dereference below is caught and rethrown as a KDException.
            @SuppressWarnings("unchecked")
            Map<String, Object> extendData = (Map<String, Object>) formShowParameter
                    .getCustomParam("context");
            // A deployed definition id takes priority: the model is loaded from the repository by
            // id, and the serialized "model" string is parsed only when no id is given.
            if (extendData.get("procDefId") != null) {
                process =
                        getRepositoryService().getBpmnModel((Long) extendData.get("procDefId"), null)
                                .getMainProcess();
            }
            else {
                process = DesignerModelUtil
                        .getBpmnModel((String) extendData.get("model")).getMainProcess();
            }

            return process;
        }
        catch (Exception e) {
            // Any failure while resolving the model, including a bad cast or a null main process,
            // is wrapped with the original message.
            throw new KDException(e, WFErrorCode.getMainProcessFromBpmnModel(),
                    new Object[] { e.getMessage() });
        }

    }

    /**
     * 抽取主实体和分录中的人员字段集合
     *
     * @param entity
     * @param prefix
     * @return List<ComboItem>
     */
    protected List<ComboItem> extractUserItemsFromEntity(Entity<?, ?> entity, String prefix) {
        List<ComboItem> userItems = new ArrayList<ComboItem>();

        String namePrefix = prefix;
        // Main-entity fields get the "ENTI_" prefix and the caller's label prefix; an entry
        // replaces both, so the prefix argument only matters for the main entity.
        String valuePrefix = "ENTI_";
        if (entity instanceof EntryEntity) {
            namePrefix = ((EntryEntity) entity).getName().getLocaleValue() + "-";
            valuePrefix =
                    "ENTRY_" + entity.getKey() + ".";
        }

        for (EntityItem<?> item : entity.getItems()) {
            if (!(item instanceof UserField)) {
                continue;
            }
            String value = item.getKey();
            if (USERS_NEED_IGNORE.contains(value)) {
                continue;
            }
            LocaleString name = item.getName();
            String orignalName = name.getLocaleValue();

            // A field with no localized name still gets an item whose label is just the prefix.
            String newName = namePrefix + (WfUtils.isNotEmpty(orignalName) ? orignalName : "");
            String newValue = valuePrefix + value;
            userItems.add(new ComboItem(new LocaleString(newName), newValue));
        }

        return userItems;
    }

    /**
     * 从实体元数据缓存中获取人员类型的基础资料字段
     *
     * @param entityType
     * @param prefix
     * @return List<ComboItem>
     */
    protected List<ComboItem> extractUserItemsFromEntityCache(DynamicObjectType entityType,
            String prefix) {
        List<ComboItem> userItems = new ArrayList<ComboItem>();

        String namePrefix = prefix;
        String valuePrefix = "ENTI_";
        if (entityType instanceof EntryType) {
            namePrefix = ((EntryType) entityType).getDisplayName().getLocaleValue() + "-";
            valuePrefix = "ENTRY_" + entityType.getName() + ".";
        }

        boolean isUserProp = false;
        // The allowed person types come from the current model's refpersontype value, which may
        // hold several comma-separated ids; an empty value falls back to "bos_user".
        String refPersonType = (String) this.getModel().getValue(RELATION_PERSON_TYPE);
        if (WfUtils.isEmpty(refPersonType)) {
            refPersonType = "bos_user";
        }
        String baseEntityId = null;
        for (IDataEntityProperty item : entityType.getProperties()) {
            // Both flags are reset for each property so a match on one property cannot carry over
            // to the next.
            baseEntityId = null;
            isUserProp = false;
            // 值前端只展示被允许的基础资料和人员类型
            if (item instanceof BasedataProp) {
                baseEntityId = ((BasedataProp) item).getBaseEntityId();
            }
            // A MulBasedataProp check runs after the BasedataProp one, so whichever type matches
            // last supplies the base entity id.
            if (item instanceof MulBasedataProp) {
                baseEntityId = ((MulBasedataProp) item).getBaseEntityId();
            }
            // The test uses String.contains on the whole refPersonType text, so a base entity id
            // is accepted when it occurs anywhere in that string.
            isUserProp = WfUtils.isNotEmpty(baseEntityId) && refPersonType.contains(baseEntityId);
            if (!isUserProp) {
                continue;
            }

            String value = item.getName();
            if (USERS_NEED_IGNORE.contains(value)) {
                continue;
            }
            LocaleString name = item.getDisplayName();
            String orignalName = name.getLocaleValue();

            String newName = namePrefix + (WfUtils.isNotEmpty(orignalName) ? orignalName : "");
            String newValue = valuePrefix + value;
            userItems.add(new ComboItem(new LocaleString(newName), newValue));
        }

        return userItems;
    }

    protected List<ComboItem> extractOrgItemsFromEntityCacheForPartRole(
            DynamicObjectType entityType, String prefix) {
        List<ComboItem> items = new ArrayList<ComboItem>();

        // A null type or an empty property list yields an empty list rather than an error.
        if (null == entityType) {
            return items;
        }
        DataEntityPropertyCollection properties = entityType.getProperties();
        if (null == properties || properties.size() <= 0) {
            return items;
        }

        String namePrefix = prefix;
        String valuePrefix = "ENTI_";
        if (entityType instanceof EntryType) {
            namePrefix = ((EntryType) entityType).getDisplayName().getLocaleValue() + "-";
            valuePrefix = "ENTRY_" + entityType.getName() + ".";
        }

        String newName = null;
        String newValue = null;
        //是否存在用于转换部门的组织字段
        boolean isOrgPropExist = false;
        //是否为组织基础资料字段
        boolean isBasedataPropForOrg = false;
        //是否为人员基础资料字段
        boolean isBasedataPropForUser = false;
        BasedataProp itemProp = null;
        String itemPropValue = null;
        LocaleString itemPropNameLocal = null;
        String itemPropName = null;
        String orgPropName = null;
        String orgPropValue = null;
        MainEntityType mainEntityForUser = null;
        DataEntityPropertyCollection propertiesForUser = null;
        EntryType typeForUser = null;
        DataEntityPropertyCollection propertiesForUserEntry = null;
        OrgProp orgPropForUser = null;

        for (IDataEntityProperty item : properties) {
            //初始化变量
            isOrgPropExist = false;
            // itemPropValue is set for every property, while the name/value pair built below is
            // only added when isOrgPropExist ends up true for this property.
            itemPropValue = item.getName();

            isBasedataPropForOrg =
                    item instanceof BasedataProp && "bos_org".equals(((BasedataProp) item).getBaseEntityId());
            // Organization fields, whether OrgProp or a base-data field pointing at "bos_org", are
            // listed directly: for example field "org" in the main entity gives "ENTI_org".
            if (item instanceof OrgProp || isBasedataPropForOrg) {
                //组织关系的组织字段的处理：本身就是一个组织，无需转换部门
                isOrgPropExist = true;
                orgPropName = item.getDisplayName().getLocaleValue();
                orgPropValue = item.getName();
                newName = namePrefix + (WfUtils.isNotEmpty(orgPropName) ? orgPropName : "");
                newValue = valuePrefix + orgPropValue;
            } else {
                //人员关系的组织字段的处理：需进行部门转换
                isBasedataPropForUser =
                        item instanceof BasedataProp && "bos_user".equals(((BasedataProp) item).getBaseEntityId());
                // Person fields are listed only through their department: the referenced user
                // entity is searched for an "entryentity" collection containing an OrgProp named
                // "dpt".
                if (item instanceof UserProp || isBasedataPropForUser) {
                    //忽略系统字段
                    if (USERS_NEED_IGNORE.contains(itemPropValue)) {
                        continue;
                    }
                    itemProp = (BasedataProp) item;
                    // The referenced entity is looked up by its base entity id in the metadata
                    // cache; if it is not found, no department is found and the field is skipped.
                    mainEntityForUser = EntityMetadataCache.getDataEntityType(itemProp.getBaseEntityId());
                    if (null != mainEntityForUser) {
                        propertiesForUser = mainEntityForUser.getProperties();
                        if (null != propertiesForUser && propertiesForUser.size() > 0) {
                            for (IDataEntityProperty prop : propertiesForUser) {
                                //只处理人员的部门分录
                                if (prop instanceof EntryProp &&
                                        "entryentity".equals(((EntryProp) prop).getName())) {
                                    typeForUser = (EntryType) ((EntryProp) prop).getDynamicCollectionItemPropertyType();
                                    if (null == typeForUser) {
                                        continue;
                                    }
                                    propertiesForUserEntry = typeForUser.getProperties();
                                    if (null == propertiesForUserEntry || propertiesForUserEntry.size() <= 0) {
                                        continue;
                                    }
                                    for (IDataEntityProperty propForEntry : propertiesForUserEntry) {
                                        if (propForEntry instanceof OrgProp) {
                                            orgPropForUser = (OrgProp) propForEntry;
                                            if (null != orgPropForUser &&
                                                    "dpt".equals(orgPropForUser.getName())) {
                                                isOrgPropExist = true;
                                                orgPropName = orgPropForUser.getDisplayName().getLocaleValue();
                                                orgPropValue = typeForUser.getName() + "." + orgPropForUser.getName();
                                                // The break leaves only the inner loop over the
                                                // entry's fields once "dpt" is found; the scan over
                                                // the user entity's other properties continues.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (isOrgPropExist) {
                        itemPropNameLocal = item.getDisplayName();
                        itemPropName = itemPropNameLocal.getLocaleValue();
                        newName = namePrefix + (WfUtils.isNotEmpty(itemPropName) ? itemPropName : "") + '.'
                                + (WfUtils.isNotEmpty(orgPropName) ? orgPropName : "");
                        // Example: main-entity person field "applier" with department field "dpt"
                        // in entry "entryentity" gives the value "ENTI_applier.entryentity.dpt"
                        // and a label of the prefix, the person field name, a dot, and the
                        // department name.
                        newValue = valuePrefix + itemPropValue + '.' + orgPropValue;
                    }
                }
            }
            // Person fields whose user entity has no "dpt" organization in "entryentity", and
            // fields of any other type, produce no item.
            if (isOrgPropExist) {
                items.add(new ComboItem(new LocaleString(newName), newValue));
            }
        }

        return items;
    }

    /**
     * 抽取流程中的人员类型变量作为参与者
     *
     * @param process
     * @return List<ComboItem>
     */
    protected List<ComboItem> extractUserItemsFromProcess(final Process process) {
        List<ComboItem> userItems = new ArrayList<ComboItem>();
        // A null process yields an empty list.
        if (WfUtils.isNullObject(process)) {
            return userItems;
        }

        Object sendEvt = null;
        // The presence of the "referencePersonScene" parameter, not just its value, decides
        // whether a current-participant item is put first in the list.
        if ((sendEvt = this.getView().getFormShowParameter().getCustomParam("referencePersonScene")) != null) {
            LocaleString name = new LocaleString();
            // A "taskReceived" scene labels the item as the task receiver; any other value labels
            // it as the current node's participant, and both share the value
            // "PROC_currentParticipant".
            if ("taskReceived".equals(sendEvt)) { // 转办的场景
                name = WfUtils.getPromptWordLocaleString("流程-任务接收人",
                        "AbstractPartPlugin_4", "bos-wf-formplugin");
            }
            else {
                name = WfUtils.getPromptWordLocaleString("流程-当前节点参与人",
                        "AbstractPartPlugin_3", "bos-wf-formplugin");
            }
            userItems.add(new ComboItem(name, "PROC_currentParticipant"));
        }

        for (Macro marco : process.getMacros()) {
            // Only process variables whose data type is "user" become participants.
            if (!"user".equals(marco.getDataType())) {
                continue;
            }
            String name = String.format(ResManager.loadKDString("流程-%s", "AbstractPartPlugin_2",
                    "bos-wf-formplugin",
                    new Object[0]),
                    marco.getDescription());
            String value = marco.getName();

            // The value uses the variable's name, while the label uses its description after the
            // "流程-" prefix.
            userItems.add(new ComboItem(new LocaleString(name), "PROC_" + value));
        }
        return userItems;
    }

    /**
     * 抽取实体中的组织字段集合
     *
     * @param entity
     * @param prefix
     * @return List<ComboItem>
     */
    protected List<ComboItem> extractOrgItemsFromEntity(Entity<?, ?> entity, String prefix) {
        List<ComboItem> orgItems = new ArrayList<ComboItem>();

        String namePrefix = prefix;
        String valuePrefix = "ENTI_";
        if (entity instanceof EntryEntity) {
            namePrefix = ((EntryEntity) entity).getName().getLocaleValue() + "-";
            valuePrefix =
                    "ENTRY_" + entity.getKey() + ".";
        }
        // Unlike the person extractors, no system-field ignore list is applied here, so every
        // OrgField is listed.
        for (EntityItem<?> item : entity.getItems()) {
            if (!(item instanceof OrgField)) {
                continue;
            }
            String value = item.getKey();
            LocaleString name = item.getName();
            String orignalName = name.getLocaleValue();

            String newName = namePrefix + (WfUtils.isNotEmpty(orignalName) ? orignalName : "");
            String newValue = valuePrefix + value;
            orgItems.add(new ComboItem(new LocaleString(newName), newValue));
        }

        return orgItems;
    }

    /**
     * 按实体名字抽取实体中的基础资料字段集合
     *
     * @param entity
     * @param prefix
     * @param entityNum
     * @return List<ComboItem>
     */
    protected List<ComboItem> extractBasedataFieldItemsFromEntityByEntityId(Entity<?, ?> entity,
            String prefix,
            String entityNum) {
        List<ComboItem> orgItems = new ArrayList<ComboItem>();

        String namePrefix = prefix;
        String valuePrefix = "ENTI_";
        if (entity instanceof EntryEntity) {
            namePrefix = ((EntryEntity) entity).getName().getLocaleValue() + "-";
            valuePrefix =
                    "ENTRY_" + entity.getKey() + ".";
        }

        // The entity number is resolved once to its metadata id, and fields are kept only when
        // their base entity id equals that id.
        String entityId = MetadataDao.getIdByNumber(entityNum, MetaCategory.Entity);

        for (EntityItem<?> item : entity.getItems()) {
            if (!(item instanceof BasedataField)) {
                continue;
            }
            // Base-data fields with no base entity id are skipped before the comparison.
            if (((BasedataField) item).getBaseEntityId() == null || !((BasedataField) item).getBaseEntityId().equals(entityId)) {
                continue;
            }

            String value = item.getKey();
            LocaleString name = item.getName();
            String orignalName = name.getLocaleValue();

            String newName = namePrefix + (WfUtils.isNotEmpty(orignalName) ? orignalName : "");
            String newValue = valuePrefix + value;
            orgItems.add(new ComboItem(new LocaleString(newName), newValue));
        }

        return orgItems;
    }

    /**
     * 组织类型直接从获取元数据缓存中获取组织字段集合
     *
     * @param entityType
     * @param prefix
     * @return List<ComboItem>
     */
    protected List<ComboItem> extractOrgItemsFromEntityCache(DynamicObjectType entityType,
            String prefix) {
        List<ComboItem> orgItems = new ArrayList<ComboItem>();

        String namePrefix = prefix;
        String valuePrefix = "ENTI_";
        if (entityType instanceof EntryType) {
            namePrefix = ((EntryType) entityType).getDisplayName().getLocaleValue() + "-";
            valuePrefix = "ENTRY_" + entityType.getName() + ".";
        }

        for (IDataEntityProperty item : entityType.getProperties()) {
            if (!(item instanceof OrgProp)) {
                continue;
            }
            String value = item.getName();
            // The same ignore list used for person fields also filters organization properties by
            // name.
            if (USERS_NEED_IGNORE.contains(value)) {
                continue;
            }
            LocaleString name = item.getDisplayName();
            String orignalName = name.getLocaleValue();

            String newName = namePrefix + (WfUtils.isNotEmpty(orignalName) ? orignalName : "");
            String newValue = valuePrefix + value;
            orgItems.add(new ComboItem(new LocaleString(newName), newValue));
        }

        return orgItems;
    }

    /**
     * 通过传入组织对应的ID，获取其核算组织id
     *
     * @param subOrg
     * @return long
     */
    @Deprecated
    protected long getTopOrg(final long subOrg) {
        // Zero is treated as no organization and returned without calling the organization
        // service.
        if (subOrg == 0) {
            return 0;
        }
        long cu = OrgServiceHelper.getCuByOrgId(subOrg);
        return cu;
    }

    /**
     * 抽取启用的合作报告类型
     *
     * @param type
     * @return Map<String, ComboItem>
     */
    protected Map<String, ComboItem> extractReportTypesByType(String type) {
        // Delegates with no extra filter, so only the enabled condition applies.
        return extractReportTypesByType(type, null);
    }

    protected Map<String, ComboItem> extractReportTypesByType(String type, QFilter filter) {
        Map<String, ComboItem> coItems = new LinkedHashMap<String, ComboItem>();
        // The caller's filter is joined with AND onto the enabled condition, narrowing the enabled
        // report types further.
        QFilter[] filters = new QFilter[]{
                new QFilter("enable", "=",
                        Boolean.TRUE).and(
                        filter)};
        // Results are sorted by creation time; the LinkedHashMap keeps that order, keyed by report
        // number.
        Map<Object, DynamicObject> coObjs = BusinessDataServiceHelper.loadFromCache(REPORT_TYPE_FORMID,
                "number,name,id", filters, "createtime");

        if (coObjs != null) {
            for (DynamicObject obj : coObjs.values()) {
                ILocaleString name = obj.getLocaleString("name");
                String value = obj.getString("number");
                // If two rows share a number, the later one replaces the earlier item but keeps
                // the earlier position in the map.
                coItems.put(value, new ComboItem(LocaleString.fromMap(name), value));
            }
        }

        return coItems;
    }

    /**
     * 根据报告类型获取对应的关联关系实体集合
     *
     * @param reportTypeNum
     * @return Map<String, ComboItem>
     */
    protected Map<String, ComboItem> extractRelationsByReportType(String reportTypeNum) {
        Map<String, ComboItem> relItems = new LinkedHashMap<String, ComboItem>();

        DynamicObject obj = extractCooperationByCooperationId(reportTypeNum);
        if (obj != null) {
            DynamicObjectCollection cols = obj.getDynamicObjectCollection(RELATION_DEF_ENTRY);
            if (cols != null) {
                for (DynamicObject col : cols) {
                    ILocaleString name = col.getLocaleString(RELATION_ENTRY_NAME);
                    // When the current language has no name, the Simplified Chinese text is copied
                    // into the current language so the combo item never shows blank.
                    if (WfUtils.isEmpty(name.getLocaleValue())) {
                        name.setItem(Lang.get().toString(), name.getLocaleValue_zh_CN());
                    }
                    String value = col.getString(RELATION_ENTRY_NUMBER);
                    // Items keep the entry's row order and are keyed by relation number.
                    relItems.put(value, new ComboItem(LocaleString.fromMap(name), value));
                }
            }
        }

        return relItems;
    }

    /**
     * 根据报告类型获取对应的人员类型
     *
     * @param reportTypeNum
     * @return 以逗号分隔的人员类型标识
     */
    protected String extractRefPersonTypeByReportType(String reportTypeNum) {
        // The default applies when the report type is not found or defines no person types.
        StringBuilder refPersonType = new StringBuilder("bos_user"); // 默认人员基础资料标识

        DynamicObject obj = extractCooperationByCooperationId(reportTypeNum);
        if (obj != null) {
            DynamicObjectCollection cols = obj.getDynamicObjectCollection(RELATION_PERSON_TYPE);
            if (cols != null && cols.size() > 0) {
                refPersonType = new StringBuilder();
                // Ids are joined with commas and no trailing separator: rows "a" and "b" give
                // "a,b".
                for (int i = 0; i < cols.size(); i++) {
                    DynamicObject col = cols.get(i);
                    String num = col.getString("fbasedataid_id");
                    if (i == cols.size() - 1) {
                        refPersonType.append(num);
                    }
                    else {
                        refPersonType.append(num).append(',');
                    }
                }
            }
        }

        return refPersonType.toString();
    }

    /**
     * 根据关联关系和报告类型获取对应的参数定义
     *
     * @param reportTypeNum
     * @param relationNum
     * @return DynamicObjectCollection
     */
    protected DynamicObjectCollection extractParamsByRelId(String reportTypeNum,
            String relationNum) {
        DynamicObjectCollection paramItems = null;
        DynamicObject obj = extractCooperationByCooperationId(reportTypeNum);
        if (obj != null) {
            DynamicObjectCollection cols = obj.getDynamicObjectCollection(RELATION_DEF_ENTRY);
            // A blank relation number or a missing relation entry returns null rather than an
            // empty collection.
            if (cols != null && StringUtils.isNotBlank(relationNum)) {
                for (DynamicObject col : cols) {
                    if (!relationNum.equals(col.getString(RELATION_ENTRY_NUMBER))) {
                        continue;
                    }
                    // Only the first row whose number matches supplies its parameter sub-entry.
                    paramItems = col.getDynamicObjectCollection(PARAM_DEF_SUBENTRY);
                    break;
                }
            }
        }

        return paramItems;
    }

    /**
     * 通过合作关系编号，获取合作关系定义
     *
     * @param reportTypeNum
     * @return DynamicObject
     */
    private DynamicObject extractCooperationByCooperationId(String reportTypeNum) {
        // The lookup matches on report number, not id, and reads through the cache.
        QFilter[] filters = new QFilter[]{
                new QFilter("number", "=", reportTypeNum)};
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(REPORT_TYPE_FORMID,
                filters);
        return obj;
    }

    /**
     * 获取流程入口单据
     *
     * @param formShowParameter
     * @param process
     * @return String
     */
    protected String getEntraBill(FormShowParameter formShowParameter, Process process) {
        // A null process is resolved from the same form parameters before use.
        if (process == null) {
            process = extractProcessFromParameter(formShowParameter);
        }

        @SuppressWarnings("unchecked")
        final Map<String, Object> context = (Map<String, Object>) formShowParameter.getCustomParams().get("context");
        @SuppressWarnings("unchecked")
        final Map<String, Object> nodeProperties = (Map<String, Object>) context.get("nodeProperties");
        // When node properties are supplied, the entry bill is worked out for that node (its
        // "itemId") via ConditionalRuleUtil; otherwise the process-level entry bill is returned.
        if (nodeProperties != null) {
            String nodeId = (String) nodeProperties.get("itemId");
            Object needSourceElement = formShowParameter.getCustomParam("needSourceElement");
            return ConditionalRuleUtil.getEntryBillNumber(process, nodeId, needSourceElement);
        }

        return process.getEntraBill();
    }

    /**
     * 根据单据参与者类型的情况，过滤报告
     *
     * @return QFilter
     */
    protected QFilter createReportTypeFilter() {
        Map<String, Object> customParams = this.getView().getFormShowParameter()
                .getCustomParams();
        Object partTypeNew = customParams.get("partTypeNew");
        // Custom relation types list only report types that are not preinstalled.
        if ("customrelation".equals(partTypeNew)) { // 自定义关系类型
            return new QFilter("ispreinsdata", "=", "0");
        }
        if ("bill".equals(partTypeNew)) { // 单据参与者类型
            Object billPartReportType = customParams.get("billPartReportType");
            // Bill participants with basic-data reports are restricted to one preinstalled report
            // id, chosen by whether the basic type is a position.
            if ("attri_bill_basic".equals(billPartReportType)) { // 基础数据类型
                Object billBasicType = customParams.get("billBasicType");
                if ("attri_basic_position".equals(billBasicType)) { // 岗位基础数据类型
                    return new QFilter("id", "=", 1868818695770358784L).and(
                            new QFilter("ispreinsdata", "=", "1"));
                }
                else { // 其他基础数据类型
                    return new QFilter("id", "=", 636097380831211520L).and(new QFilter(
                            "ispreinsdata", "=", "1"));
                }
            }
            else if ("attri_bill_hr".equals(billPartReportType)) { // 人力资源类型
                // HR bill participants list preinstalled reports of the "hrmp" cloud, while
                // process participants below list preinstalled reports from any other cloud.
                return new QFilter("ispreinsdata", "=", "1").and(new QFilter("cloudkey",
                        "=", "hrmp"));
            }
        }
        else if ("process".equals(partTypeNew)) { // 流程参与者类型
            return new QFilter("ispreinsdata", "=", "1").and(new QFilter("cloudkey",
                    "!=", "hrmp"));
        }
        // Any unmatched combination, including a bill type with some other report type, returns
        // null.
        return null;
    }
}
