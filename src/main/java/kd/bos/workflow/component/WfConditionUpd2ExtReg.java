/*
 * Runs a workflow condition-editing control whose rows can use entry fields. It opens a modal
 * field picker for either the left-hand field or the value side of a condition row. When the
 * picker closes, it turns the chosen field into an expression plus row data and pushes both to the
 * client. The dialog's action id joins form id, client type, row index, expression and the isVal
 * flag with "$". closedCallBack routes on the trailing flag, and
 * setExpressionAndRowDataByEntityNumber reads client type and row index back out of the same id.
 * Left-side picks resolve against getEntityNumber() and value-side picks against the page-cached
 * value entity numbers, so setValueEntityNumbers must run before a value pick.
 */
package kd.bos.workflow.component;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.LongProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.workflow.bizflow.graph.util.RelaConditionBuiltInVar;
import kd.bos.workflow.bizflow.graph.util.RelaExtInnerHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.rule.expression.property.ExpressionProperty;
import kd.bos.workflow.engine.rule.util.ExpressionPropUtils;

/**
 * 支持分录的条件设置扩展控件
 */
@DataEntityTypeAttribute(name = "kd.bos.workflow.component.WfConditionUpd2ExtReg")
public class WfConditionUpd2ExtReg extends WfConditionUpd implements ICloseCallBack {
    private static final String ACTION_FIELD_SELECT = "action_field_select";
    private static final String ACTION_VALUE_SELECT = "action_value_select";
    private static final String FIELD = "field";
    private static final String MODEL = "model";
    private static final String MODEL_DOT = "model.";
    private static final String ENTITY_NUMBER = "entitynumber";

    private static final String PARAM_ENTITY_NUMBERS = "entitynumbers";
    private static final String PARAM_VALUE_EXPRESSION = "valueExpression";
    /**
     * Page cache key under which setValueEntityNumbers stores the value-side entity numbers, so
     * that the later picker call and its close callback read the same value.
     */
    private static final String VALUE_ENTITY_NUMBERS = "ValueEntityNumbers";
    private static final String ENTITY_BPM_EXT_FIELDSELECT = "bpm_ext_fieldselect";
    private static final String ENTITY_BPM_EXT_VAL_EXPRESS = "bpm_ext_val_express";

    private Log logger = LogFactory.getLog(WfConditionUpd2ExtReg.class);

    /**
     * 取值单据标识
     */
    public void setValueEntityNumbers(String entityNumbers) {
        // Stored in the view's page cache rather than a field, so expressionClickForWf and
        // closedCallBack, which run in later calls, both read it through getValueEntityNumbers.
        IPageCache pageCache = getView().getService(IPageCache.class);
        pageCache.put(VALUE_ENTITY_NUMBERS, entityNumbers);
    }

    public String getValueEntityNumbers() {
        IPageCache pageCache = getView().getService(IPageCache.class);
        return pageCache.get(VALUE_ENTITY_NUMBERS);
    }

    // 点击字段时打开字段选择界面
    @Override
    public void expressionClickForWf(final int clientType, final int rowIndex, final String entityId, final Map<String, String> expression, boolean isVal, String leftEntryPath) {
        // The value side scopes the picker to the value entity numbers and also passes the current
        // value through RelaConditionBuiltInVar.parseField before preselecting it. The left side
        // below only strips "model.".
        if (isVal) {//取值
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(ENTITY_BPM_EXT_FIELDSELECT);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.getCustomParams().put(ENTITY_NUMBER, getValueEntityNumbers());
            if (expression != null && !expression.isEmpty() && expression.containsKey("value")) {
                String field = expression.get("value").replace(MODEL_DOT, "");
                field = RelaConditionBuiltInVar.parseField(field);
                showParameter.getCustomParams().put(FIELD, field);
            }
            CloseCallBack cb = new CloseCallBack();
            // Action id layout relied on by closedCallBack and
            // setExpressionAndRowDataByEntityNumber. For example, client type 1, row 3, value side
            // gives "bpm_ext_fieldselect$1$3${value=model.amount}$true". Client type and row index
            // sit in positions 1 and 2, ahead of the expression text.
            String key = ENTITY_BPM_EXT_FIELDSELECT + "$" + clientType + "$" + rowIndex + "$" + expression + "$" + isVal;
            cb.setActionId(key);
            cb.setControlKey(getKey());
            showParameter.setCloseCallBack(cb);
            getView().showForm(showParameter);
        } else {// 左端
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(ENTITY_BPM_EXT_FIELDSELECT);
            // 以模态方式打开，锁住当前页面
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // 把当前实体编码放入入参
            showParameter.getCustomParams().put(ENTITY_NUMBER, getEntityNumber());
            if (expression != null && !expression.isEmpty() && expression.containsKey("value")) {
                // The left-side field is passed with only the "model." prefix removed, matching
                // the plain "model." expressions this control builds for the left side.
                String field = expression.get("value").replace(MODEL_DOT, "");
                showParameter.getCustomParams().put(FIELD, field);
            }
            // 设置关闭后的回调事件
            CloseCallBack cb = new CloseCallBack();
            String key = ENTITY_BPM_EXT_FIELDSELECT + "$" + clientType + "$" + rowIndex + "$" + expression + "$" + isVal;
            cb.setActionId(key);
            cb.setControlKey(getKey());
            showParameter.setCloseCallBack(cb);
            // 显示对话框
            getView().showForm(showParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        // Routing uses only the suffix: "$false" is a left-side pick, "$true" a value pick, and
        // any other action id (such as an F7 lookup) goes to f7ClosedCallBack.
        if (actionId.endsWith("$false")) {//左端字段选择，true为取值
            Object retData = e.getReturnData();
            // A dialog closed without a Map result, including a null return, leaves the row
            // unchanged.
            if (retData instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> returnData = (Map<String, Object>) retData;
                String entityNumber = getEntityNumber();
                setExpressionAndRowDataByEntityNumber(returnData, entityNumber, actionId, false);
            }

        } else if (actionId.endsWith("$true")) {
            Object retData = e.getReturnData();
            if (retData instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> returnData = (Map<String, Object>) retData;
                String entityNumber = getValueEntityNumbers();
                setExpressionAndRowDataByEntityNumber(returnData, entityNumber, actionId, true);
            }
        } else {// 调用f7界面也会进入这个回调，需要处理一下逻辑
            f7ClosedCallBack(e);
        }
    }

    /**
     * Resolves the picked field's property, builds the row expression, assembles the row data with
     * its compare types, sends it to the client control and then fires the condition-change
     * handling for that row.
     */
    private void setExpressionAndRowDataByEntityNumber(Map<String, Object> returnData, String entityNumber, String actionId, boolean isVal) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("entityNumber", entityNumber);
        ExpressionProperty prop;
        try {
            // The property lookup always uses "model." plus the picked id against the given
            // entity, even for value picks whose stored expression is built differently below.
            prop = getPropByExpression(
                    MODEL_DOT + returnData.get("id"), entityNumber, params);
        } catch (Exception e) {
            this.logger.debug(e.getMessage());
            String sError = ResManager.loadKDString("关联关系-条件设置，不支持该选择的字段。",
                    "WfConditionUpd2ExtReg_7",
                    "bos-wf-formplugin",
                    new Object[0]);
            this.getView().showErrorNotification(sError);
            return;
        }
        String expression = null;
        if (isVal) {//如果是true，就是取值插件
            // Entry key passed to buildBreakBillFieldVar; it stays "" when the picker result has
            // no "selectEntry".
            String entry = "";
            if (returnData.containsKey("selectEntry")) {//判断是否是分录标识字段
                entry = (String) returnData.get("selectEntry");
            }
            expression = RelaConditionBuiltInVar.buildBreakBillFieldVar(entityNumber, (String) returnData.get("id"), entry);
        } else {
            // Base data fields are turned into their id field's full name by getRealFieldName;
            // other fields keep the picked id.
            expression = MODEL_DOT + getRealFieldName((String) returnData.get("id"), entityNumber);
        }
        Map<String, Object> map = new HashMap<>(); // 构建rowData对象
        Map<String, String> expressionMap = new HashMap<>(); // 用参数的字段名对应
        // The alias shown to the user falls back to the property name when the full name is empty.
        expressionMap.put("alias", WfUtils.isEmpty(prop.getFullName()) ? prop.getName() : prop.getFullName());
        expressionMap.put("value", expression);
        map.put("expression", expression);
        final String valuetype = prop.getValuetype();
        map.put("valuetype", valuetype);
        map.put("entryPath", WfUtils.isEmpty(prop.getEntryPath()) ? "" : prop.getEntryPath());
        map.put("hasquotes", prop.isHasquotes());
        map.put("controlType", prop.getControlType());
        map.put("items", prop.getItems());
        map.put("entityNumber", prop.getEntityNumber());
        List<CompareTypeDto> compareTypesByType = getCompareTypes(prop, entityNumber);
        map.put("compareTypes", compareTypesByType);
        // Without compare types the row data gets no "comparetype" key and null is passed on. When
        // the field handle supplies them, getCompareTypes puts the default first, so index 0 is
        // the default.
        String comparetypeid = null;
        if (!compareTypesByType.isEmpty()) {
            comparetypeid = compareTypesByType.get(0).getId();
            map.put("comparetype", comparetypeid);
        }
        map.put("multiPropKey", prop.getMultiPropKey());

        // With "bpm_ext_fieldselect$1$3$...$true", actionIds[1] is "1" and actionIds[2] is "3".
        // Non-numeric parts here throw NumberFormatException.
        String[] actionIds = actionId.split("\\$");
        int clientType = Integer.parseInt(actionIds[1]);
        int rowIndex = Integer.parseInt(actionIds[2]);
        Map<String, Object> clientMeta = new HashMap<>();
        clientMeta.put("clientType", clientType);
        clientMeta.put("rowIndex", rowIndex);
        clientMeta.put("value", expressionMap);
        clientMeta.put("rowData", map);
        clientMeta.put("isVal", isVal);
        // The client is updated first, then expressFireOnConditionChange receives the same row
        // index, expression map, quote flag, compare type and row data.
        clientViewProxy.invokeControlMethod(key, "setExpressionAndRowData", new Object[]{clientMeta});
        expressFireOnConditionChange(rowIndex, isVal, expressionMap, prop.isHasquotes(), comparetypeid, map);
    }

    // 基础资料字段转换为其id字段的全名，其余字段原样返回
    private String getRealFieldName(String fieldName, String entityNumber) {
        // For a base data field, the filter field built from it is converted to its id field and
        // that full name is returned.
        MainEntityType dt = EntityMetadataCache.getDataEntityType(entityNumber);
        IDataEntityProperty property = RelaExtInnerHelper.findProperty(dt, fieldName);
        if (property instanceof IBasedataField) {
            FilterField filterField = ((IBasedataField) property).createFilterField(dt, fieldName);
            return filterField.convertToId().getFullFieldName();
        }
        return fieldName;
    }

    // 判断表达式是否是分录的主键 model.entryentity.id
    private boolean isEntryId(String entityNumber, String expression) {
        // For example, "model.entryentity.id" splits into three parts. It is true only if
        // "entryentity" is in the set from RelaExtInnerHelper.getEntries2Ext and "id" equals that
        // entry's primary key name. The "model" check ignores case but the key-name comparison
        // does not.
        String[] split = expression.split("\\.");
        if (split.length == 3 && MODEL.equalsIgnoreCase(split[0])) {
            MainEntityType dt = EntityMetadataCache.getDataEntityType(entityNumber);
            String entryKey = split[1];
            HashSet<String> entries2Ext = RelaExtInnerHelper.getEntries2Ext(dt);
            if (!entries2Ext.contains(entryKey)) {
                return false;
            }
            EntityType entityType = dt.getAllEntities().get(entryKey);
            return Objects.equals(split[2], entityType.getPrimaryKey().getName());
        }
        return false;
    }


    // 是否是 主表的 主键 model.id
    private boolean isId(String expression) {
        // Matches only the exact text "model.id", ignoring case.
        return "model.id".equalsIgnoreCase(expression);
    }

    // 解析分录的主键
    private ExpressionProperty parseEntryIdProperty(String entityNumber, String expression) {
        // Assumes isEntryId already returned true, so there are three parts and the entry key
        // names an existing entity.
        String[] split = expression.split("\\.");
        String entryKey = split[1];
        MainEntityType dt = EntityMetadataCache.getDataEntityType(entityNumber);
        EntityType entityType = dt.getAllEntities().get(entryKey);
        ISimpleProperty primaryKey = entityType.getPrimaryKey();
        ExpressionProperty prop = new ExpressionProperty();
        prop.setNumber(primaryKey.getName());
        // Uses the primary key's localized display name when present, otherwise a name such as
        // "entryentity.id".
        if (primaryKey.getDisplayName() != null) {
            prop.setName(primaryKey.getDisplayName().getLocaleValue());
            prop.setFullName(primaryKey.getDisplayName().getLocaleValue());
        } else {
            prop.setName(entryKey + ".id");
            prop.setFullName(entryKey + ".id");
        }
        prop.setType("function");
        // Long keys become number controls and comparisons; any other key type is treated as text
        // with String comparisons.
        if (primaryKey instanceof LongProp) {
            prop.setControlType("number");
            prop.setComparetype("number");
            prop.setValuetype("number");
        } else {
            prop.setControlType("text");
            prop.setComparetype("String");
            prop.setValuetype("String");
        }
        return prop;
    }


    @Override
    protected ExpressionProperty getPropByExpression(String expression, EntityMetadata metadata, kd.bos.workflow.bpmn.model.Process process, Map<String, Object> params) {
        ExpressionProperty expressionProperty;
        if (this.isId(expression)) {
            expressionProperty = getIdProp(metadata.getRootEntity().getKey());
        } else if (this.isEntryId(metadata.getRootEntity().getKey(), expression)) {
            expressionProperty = parseEntryIdProperty(metadata.getRootEntity().getKey(), expression);
        } else {
            expressionProperty = super.getPropByExpression(expression, metadata, process, params);
        }
        return expressionProperty;
    }

    // 取值插件需要根据实体编码重新获取ExpressionProperty
    private ExpressionProperty getPropByExpression(String expression, String entityNumber, Map<String, Object> params) {
        // The design-time metadata is read on every call, though only the generic branch below
        // uses it.
        EntityMetadata metadata = (EntityMetadata) MetadataDao.readMeta(MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity), MetaCategory.Entity);
        ExpressionProperty expressionProperty;
        if (this.isId(expression)) {
            expressionProperty = getIdProp(entityNumber);
        } else if (this.isEntryId(entityNumber, expression)) {
            expressionProperty = parseEntryIdProperty(entityNumber, expression);
        } else {
            // No process is passed, so resolution depends only on the expression, metadata and
            // params.
            expressionProperty = ExpressionPropUtils.getPropByExpression(expression, metadata, null, params);
        }
        return expressionProperty;
    }

    /**
     * Copies each CompareType attribute needed by the client into a transferable DTO.
     */
    private static CompareTypeDto getCompareTypeDto(CompareType compareType) {
        CompareTypeDto dto = new CompareTypeDto();
        dto.setId(compareType.getId());
        dto.setName(compareType.getName());
        dto.setGroupId(compareType.getGroupId());
        dto.setNeedInput(compareType.isNeedInput());
        dto.setFieldCompare(compareType.isFieldCompare());
        dto.setBetween(compareType.isBetween());
        dto.setInputCtlType(compareType.getInputCtlType());
        dto.setMulti(compareType.isMulti());
        dto.setVisible(compareType.isVisible());
        dto.setValue(compareType.getValue());
        return dto;
    }

    // 无效的 compareType
    private static boolean isInvalidCompareType(IDataEntityProperty dtProp, CompareType compareType) {
        // Three cases are dropped: range comparisons, numeric comparisons on date-time fields, and
        // compare types marked not visible.
        if (compareType.isBetween()) {// 在 ... 和 不在...
            return true;
        }
        if (dtProp instanceof DateTimeProp && compareType.isNumber()) {
            return true;
        }
        if (!compareType.isVisible()) {
            return true;
        }
        return false;
    }


    // 主表主键所构成的表达式
    private ExpressionProperty getIdProp(String entityNumber) {
        // Same shape as parseEntryIdProperty but for the main entity's primary key, falling back
        // to the name "id".
        MainEntityType dt = EntityMetadataCache.getDataEntityType(entityNumber);
        ISimpleProperty primaryKey = dt.getPrimaryKey();

        ExpressionProperty prop = new ExpressionProperty();
        prop.setNumber(primaryKey.getName());
        if (primaryKey.getDisplayName() != null) {
            prop.setName(primaryKey.getDisplayName().getLocaleValue());
            prop.setFullName(primaryKey.getDisplayName().getLocaleValue());
        } else {
            prop.setName("id");
            prop.setFullName("id");
        }
        prop.setType("function");
        if (primaryKey instanceof LongProp) {
            prop.setControlType("number");
            prop.setComparetype("number");
            prop.setValuetype("number");
        } else {
            prop.setControlType("text");
            prop.setComparetype("String");
            prop.setValuetype("String");
        }

        return prop;
    }

    @Override
    protected void checkPasteCondition(LinkedHashMap<?, ?> data, final BeforeItemClickEvent evt) {
        // A paste whose message is "existProc" is accepted without the superclass check.
        if("existProc".equalsIgnoreCase(data.get("msg").toString())) {
            return;
        }
        super.checkPasteCondition(data, evt);
    }

    @Override
    public void pasteCondition() {
        // The client's pasteCondition receives a JSON string with the entity number, the current
        // account id and isProcScene set to true.
        JSONObject data =  new JSONObject();
        data.put("entityNumber", getEntityNumber());
        data.put("accountid", RequestContext.get().getAccountId());
        data.put("isProcScene", true);
        clientViewProxy.invokeControlMethod(key,"pasteCondition",new Object[] {data.toJSONString()});
    }

    /**
     * 过滤无效的比较符，默认比较符排在首位。
     */
    @Override
    protected List<CompareTypeDto> getCompareTypes(ExpressionProperty prop, String entityNumber) {
        // Suppose the handle offers equals, a range type and notEquals, with notEquals as default.
        // The range type is dropped and the result is [notEquals, equals]. If every entry is
        // filtered out, an empty list is returned rather than the superclass list.
        MainEntityType dt = EntityMetadataCache.getDataEntityType(entityNumber);

        IDataEntityProperty dtProp = RelaExtInnerHelper.findProperty(dt, prop.getNumber());

        // The superclass list is used only when the property is not a field handle or its handle
        // has no compare types.
        if (dtProp instanceof IFieldHandle) {
            IFieldHandle fieldHandle = (IFieldHandle) dtProp;
            if (!fieldHandle.getCompareTypes().isEmpty()) {
                List<CompareTypeDto> compareTypeDtos = new ArrayList<>(fieldHandle.getCompareTypes().size());
                for (CompareType compareType : fieldHandle.getCompareTypes()) {
                    if (isInvalidCompareType(dtProp, compareType)) {
                        continue;
                    }
                    CompareTypeDto dto = getCompareTypeDto(compareType);
                    boolean isDefault = compareType.getId().equalsIgnoreCase(fieldHandle.getDefaultCompareTypeId());
                    if (isDefault) {
                        compareTypeDtos.add(0, dto);
                    } else {
                        compareTypeDtos.add(dto);
                    }
                }
                return compareTypeDtos;
            }
        }
        return super.getCompareTypes(prop, entityNumber);
    }

    @Override
    protected List<Map<String, String>> getLeftBrackets() {
        // Five options, from a single space (no bracket) up to four opening brackets. Alias and
        // value match and there is no image key.
        List<Map<String, String>> leftBrackets = new ArrayList<>(5);
        Map<String, String> lbNone = new HashMap<>(3);
        lbNone.put("alias", " ");
        lbNone.put("imgkey", null);
        lbNone.put("value", " ");
        leftBrackets.add(lbNone);
        Map<String, String> lbOne = new HashMap<>(3);
        lbOne.put("alias", "(");
        lbOne.put("imgkey", null);
        lbOne.put("value", "(");
        leftBrackets.add(lbOne);
        Map<String, String> lbTwo = new HashMap<>(3);
        lbTwo.put("alias", "((");
        lbTwo.put("imgkey", null);
        lbTwo.put("value", "((");
        leftBrackets.add(lbTwo);
        Map<String, String> lbThree = new HashMap<>(3);
        lbThree.put("alias", "(((");
        lbThree.put("imgkey", null);
        lbThree.put("value", "(((");
        leftBrackets.add(lbThree);
        Map<String, String> lbFour = new HashMap<>(3);
        lbFour.put("alias", "((((");
        lbFour.put("imgkey", null);
        lbFour.put("value", "((((");
        leftBrackets.add(lbFour);
        return leftBrackets;
    }
}
