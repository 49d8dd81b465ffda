/*
 * Checks that required fields of one bill object are filled, returning a failed OperationResult,
 * or null when nothing is empty or nothing can be checked. validate walks the map of field keys to
 * display names, resolves each key to a header or entry property through getVProperty, and passes
 * it to validateField, which splits the bill into header or row entities and tests each value.
 * Multi-language text and geo-point fields have their own checks, and every failure goes through
 * buildErrMessage into one shared ValidateResultCollection. In mobile view, keys matching no
 * property are retried as form control keys.
 */
package kd.bos.workflow.taskcenter.plugin.validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.cardentry.CardEntryAp;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mservice.svc.picture.IPictureProp;
import kd.bos.param.ParameterReader;
import kd.bos.workflow.engine.WfUtils;

/**
 * 审批中心-审批提交界面-校验器：控件必填校验
 *
 */
public class RequiredValidator {

    /**
     * Bill entity number: used to look up the entity type, the fallback mobile form and the
     * multi-language bill parameter, and written as the entity key of every error.
     */
    private String entityNumber;

    /**
     * The single bill object being checked; header values and entry rows are all read from it.
     */
    private DynamicObject dataEntity;

    /**
     * Maps a field key to the display name used in messages; a key without a dot is a header
     * field, and a key like entry.field names a field of an entry.
     */
    private Map<String, String> requiredFieldInfoMap;

    /**
     * When true, keys that match no property are retried as control keys of the form layout.
     */
    private boolean isMobView;

    /**
     * Optional form number tried before entityNumber when loading form metadata; only the
     * five-argument constructor sets it.
     */
    private String mobFormId;

    public RequiredValidator(String entityNumber, DynamicObject dataEntity, Map<String, String> requiredFieldInfoMap, boolean isMobView) {
        this.entityNumber = entityNumber;
        this.dataEntity = dataEntity;
        this.requiredFieldInfoMap = requiredFieldInfoMap;
        this.isMobView = isMobView;
    }

    public RequiredValidator(String entityNumber, DynamicObject dataEntity, Map<String, String> requiredFieldInfoMap, boolean isMobView, String mobFormId) {
        this(entityNumber, dataEntity, requiredFieldInfoMap, isMobView);
        this.mobFormId = mobFormId;
    }

    /**
     * 校验必填
     *
     * @return 校验结果
     */
    public OperationResult validate() {

        // Null is also what a clean check returns, so missing input makes the check pass rather
        // than fail.
        if (null == requiredFieldInfoMap || requiredFieldInfoMap.isEmpty() || WfUtils.isEmpty(entityNumber) || null == dataEntity) {
            return null;
        }

        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        if (null == mainType) {
            return null;
        }
        // 获取控件
        List<ControlAp<?>> controlAps = null;
        List<EntityItem<?>> entityItems = null;
        // Mobile only: controls come from the mobile layout when the root bill form has one, else
        // from the form's own items, and the entity items let findEntityNumber turn a control's
        // field or entry id into an entity key.
        if (this.isMobView) {
            String formId = null;
            if (WfUtils.isNotEmpty(this.mobFormId)) {
                formId = MetadataDao.getIdByNumber(this.mobFormId, MetaCategory.Form);
            }
            // Falls back to the form numbered like the entity when mobFormId is unset or resolves
            // to no id; with neither, nothing is checked.
            if (WfUtils.isEmpty(formId)) {
                formId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form);
            }
            if (WfUtils.isEmpty(formId)) {
                return null;
            }
            FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(formId, MetaCategory.Form);
            if (formMetadata == null || formMetadata.getRootAp() == null) {
                return null;
            }
            BillFormAp billFormAp = (BillFormAp) formMetadata.getRootAp();
            if (billFormAp.getMobMeta() != null) {
                controlAps = billFormAp.getMobMeta().getItems();
            } else {
                controlAps = formMetadata.getItems();
            }
            // 控件key与字段的映射
            EntityMetadata metadata = (EntityMetadata) MetadataDao.readRuntimeMeta(formMetadata.getEntityId(), MetaCategory.Entity);
            // 控件key与字段實體字段的映射
            entityItems = metadata.getItems();
        }

        ValidateResultCollection validateResultCollection = new ValidateResultCollection();
        String fieldKey = null;
        String fieldName = null;
        DynamicProperty vProperty = null;
        // All entities of the bill type; the entry branch below scans them for the entry named
        // before the dot.
        Map<String, EntityType> entities = mainType.getAllEntities();
        Collection<EntityType> entityTypeCollection = entities.values();
        Iterator<Map.Entry<String, String>> ite = requiredFieldInfoMap.entrySet().iterator();
        Map.Entry<String, String> entry = null;
        String fieldKeyForEntry = null;
        while (ite.hasNext()) {
            entry = ite.next();
            fieldKey = entry.getKey();
            if (WfUtils.isEmpty(fieldKey)) {
                continue;
            }
            fieldName = entry.getValue();
            // Header fields are checked under the bill's own number as entity key; in mobile view
            // an unknown key is first mapped from a control to an entity item key.
            if (!fieldKey.contains(".")) {// 单据头
                vProperty = getVProperty(fieldKey, mainType);
                if (null == vProperty && this.isMobView && null != controlAps && null != entityItems) {
                    vProperty = getVProperty(findEntityNumber(findControlAp(fieldKey, controlAps), entityItems), mainType);
                }
                this.validateField(fieldName, vProperty, entityNumber, validateResultCollection);
            } else {// 单据体
                // Only the first EntryType whose name matches is checked; for entryentity.amount
                // the entry is entryentity and the property amount, and text after a second dot is
                // ignored.
                for (EntityType entityType : entityTypeCollection) {
                    if (!(entityType instanceof EntryType)) {
                        continue;
                    }
                    // Recomputed on each pass because the mobile branch below may overwrite it
                    // with a translated entity key.
                    fieldKeyForEntry = fieldKey.split("\\.")[0];
                    if (!StringUtils.equals(fieldKeyForEntry, entityType.getName())) {
                        // Outside mobile view the text before the dot must equal the entry name
                        // exactly; in mobile view it may instead be an entry control key that maps
                        // to that name.
                        if (this.isMobView && null != controlAps && null != entityItems) {
                            fieldKeyForEntry = findEntityNumber(findControlAp(fieldKeyForEntry, controlAps), entityItems);
                        } else {
                            continue;
                        }
                        if (null != fieldKeyForEntry && StringUtils.equals(fieldKeyForEntry, entityType.getName())) {
                        } else {
                            continue;
                        }

                    }
                    vProperty = getVProperty(fieldKey.split("\\.")[1], entityType);
                    if (null == vProperty && this.isMobView && null != controlAps && null != entityItems) {
                        vProperty = getVProperty(findEntityNumber(findControlAp(fieldKey.split("\\.")[1], controlAps), entityItems), entityType);
                    }
                    // Passing the entry name as entity key makes validateField test every row of
                    // that entry.
                    this.validateField(fieldName, vProperty, fieldKeyForEntry, validateResultCollection);
                    break;
                }
            }
        }
        // Any error gives a failed result with a bill count of one, matching the single bill
        // object checked.
        List<ValidateResult> validateResults = validateResultCollection.getValidateErrors();
        if (null != validateResults && !validateResults.isEmpty()) {
            OperationResult operationResult = new OperationResult();
            operationResult.setValidateResult(validateResultCollection);
            operationResult.setSuccess(false);
            operationResult.setBillCount(1);
            operationResult.setMessage(ResManager.loadKDString("数据校验发现错误。", "RequiredValidator_0",  "bos-wf-formplugin",  new Object[0]));

            return operationResult;
        }
        return null;
    }

    /**
     * 找到比较属性而非属性
     *
     * @param fieldKey 校验的字段名
     * @return 找到的属性
     */
    private DynamicProperty getVProperty(String fieldKey, EntityType entityType) {
        // Basedata and referenced-bill fields are tested through their compare property rather
        // than the reference itself; an unknown key yields null, which validateField ignores.
        DynamicProperty vProperty = entityType.getProperty(fieldKey);
        if (vProperty instanceof BasedataProp) {
            vProperty = ((BasedataProp) vProperty).getCompareProp();
        } else if (vProperty instanceof RefBillProp) {
            vProperty = ((RefBillProp) vProperty).getCompareProp();
        }
        return vProperty;
    }


    /**
     * Tests one property on every extended entity found for entityKey and stops at the first
     * failing row; multi-language and geo-point properties are handed to their own checks.
     */
    public void validateField(String fieldName, DynamicProperty vProperty, String entityKey, ValidateResultCollection validateResultCollection) {
        if (null == vProperty) {
            return;
        }
        // With enableNull only a null value counts as empty; without it the property's value
        // comparator decides what is empty.
        boolean enableNull = vProperty.isEnableNull();
        DynamicObject[] dataEntities = {dataEntity};
        // The bill is parsed by its own main entity type, so FindByEntityKey returns the header
        // object for the bill number or the row entities for an entry name.
        ExtendedDataEntitySet extendDataEntitySet = new ExtendedDataEntitySet();
        if (dataEntities != null && dataEntities.length > 0) {
            extendDataEntitySet.Parse(dataEntities, (MainEntityType) dataEntities[0].getDataEntityType());
        }
        ExtendedDataEntity[] extDataEntities = extendDataEntitySet.FindByEntityKey(entityKey);
        for (ExtendedDataEntity extDataEntity : extDataEntities) {
            // Geo-point fields are checked on the first extended entity only, then the loop ends.
            if (vProperty instanceof GeoPointProp) {
                this.geoPointValidator(extDataEntity, vProperty, fieldName, validateResultCollection, enableNull);
                break;
            }
            Object value = vProperty.getValue(extDataEntity.getDataEntity());// 值
            // An empty picture falls back to its default image key, so it is tested against that
            // key instead of null.
            if (null == value && vProperty instanceof IPictureProp) {
                value = ((IPictureProp) vProperty).getDefaultImgKey();
            }
            // Ends at the first failing row, so if rows 1 and 3 of an entry are empty only row 1
            // is reported.
            if (!(vProperty instanceof MuliLangTextProp)
                && (!enableNull && ((IValidatorHanlder) vProperty).getValueComparator().compareValue(value)
                || enableNull && null == value)) {
                this.buildErrMessage(extDataEntity, vProperty, fieldName, null, validateResultCollection);
                break;
            }
            if (vProperty instanceof MuliLangTextProp) {
                this.muliLangTextValidator(extDataEntity, vProperty, fieldName, validateResultCollection, value, enableNull);
                // The test covers the whole collection, so a message already recorded for an
                // earlier field also ends this loop after its first row.
                if (!validateResultCollection.getValidateErrors().isEmpty()) {
                    return;
                }
            }
        }
    }


    /**
     * Reads required languages from the comma-separated bill parameter mul_lan_input_setting,
     * skipping empty items, and reports languages whose text is blank.
     */
    private void muliLangTextValidator(ExtendedDataEntity extDataEntity, DynamicProperty vProperty, String fieldName,
                                       ValidateResultCollection validateResultCollection, Object value, boolean enableNull) {
        List<String> mustInputLang = null;
        DynamicObject billParam = ParameterReader.getBillParameter(this.entityNumber);// 设置
        if (null != billParam) {
            String mustLanStr = billParam.getString("mul_lan_input_setting");// 语言标识,...
            if (StringUtils.isNotBlank(mustLanStr)) {
                String[] mustLang = mustLanStr.split(",");
                mustInputLang = new ArrayList<>(5);
                for (String lan : mustLang) {
                    if (!StringUtils.isEmpty(lan)) {
                        mustInputLang.add(lan);
                    }
                }
            }
        }
        // Collects missing languages; the current language goes in first when its text is blank,
        // with '-' changed to '_', so a tag zh-CN is stored as zh_CN.
        List<String> mustInputLan = new ArrayList<>(5);
        if (null != value && StringUtils.isBlank(((ILocaleString) value).getLocaleValue())) {
            mustInputLan.add(Lang.get().getLangTag().replace('-', '_'));
        }
        // With configured languages, a null or blank value adds a plain message on each pass;
        // otherwise each configured language with blank text joins the list once, and one message
        // names them all.
        if (null != mustInputLang && !mustInputLang.isEmpty()) {
            for (String lan : mustInputLang) {
                if (null == value || value.toString().trim().isEmpty()) {
                    this.buildErrMessage(extDataEntity, vProperty, fieldName, null, validateResultCollection);
                } else {
                    String valuelan = ((ILocaleString) value).get(lan);
                    if (StringUtils.isBlank(valuelan) && !mustInputLan.contains(lan)) {
                        mustInputLan.add(lan);
                    }
                }
            }
            if (!mustInputLan.isEmpty()) {
                this.buildErrMessage(extDataEntity, vProperty, fieldName, mustInputLan, validateResultCollection);
            }
        } else if (!enableNull && ((MuliLangTextProp) vProperty).getValueComparator().compareValue(value)
            || enableNull && null == value) {
            // Without configured languages the usual empty rule applies, and the message names the
            // current language only when its text was blank.
            if (!mustInputLan.isEmpty()) {
                this.buildErrMessage(extDataEntity, vProperty, fieldName, mustInputLan, validateResultCollection);
            } else {
                this.buildErrMessage(extDataEntity, vProperty, fieldName, null, validateResultCollection);
            }
        }

    }


    /**
     * Longitude, latitude and address are each tested with the geo-point's own enableNull, so one
     * point can add up to three identical messages.
     */
    private void geoPointValidator(ExtendedDataEntity extDataEntity, DynamicProperty vProperty, String fieldName,
                                   ValidateResultCollection validateResultCollection, boolean enableNull) {
        GeoPointProp geoPointProp = (GeoPointProp) vProperty;
        DecimalProp longitudeProp = geoPointProp.getLongitudeProp();
        Object longitudeValue = longitudeProp.getValue(extDataEntity.getDataEntity());
        if (!enableNull && longitudeProp.getValueComparator().compareValue(longitudeValue)
            || enableNull && null == longitudeValue) {
            this.buildErrMessage(extDataEntity, vProperty, fieldName, null, validateResultCollection);
        }
        DecimalProp latitudeProp = geoPointProp.getLatitudeProp();
        Object latitudeValue = latitudeProp.getValue(extDataEntity.getDataEntity());
        if (!enableNull && latitudeProp.getValueComparator().compareValue(latitudeValue)
            || enableNull && null == latitudeValue) {
            this.buildErrMessage(extDataEntity, vProperty, fieldName, null, validateResultCollection);
        }
        TextProp addressProp = geoPointProp.getAddressProp();
        Object addressValue = addressProp.getValue(extDataEntity.getDataEntity());
        if (!enableNull && addressProp.getValueComparator().compareValue(addressValue)
            || enableNull && null == addressValue) {
            this.buildErrMessage(extDataEntity, vProperty, fieldName, null, validateResultCollection);
        }
    }


    /**
     * The text depends on the property's parent: header fields name only the field, entry fields
     * add the 1-based row, and sub-entry fields add the parent row and sub-row, so row index 0 and
     * sub-row index 2 print rows 1 and 3.
     */
    protected void buildErrMessage(ExtendedDataEntity extDataEntity, DynamicProperty vProperty, String fieldName,
                                   List<String> mustInputLan, ValidateResultCollection validateResultCollection) {
        StringBuilder contentS = new StringBuilder();
        int rowIndex = 0;
        int subRowIndex = 0;
        if (!(vProperty.getParent() instanceof EntryType)) {
            contentS.append(String.format(
                ResManager.loadKDString("请填写“%s”", "RequiredValidator_2",  "bos-wf-formplugin",  new Object[0]), fieldName));
        } else {
            EntryType entryType = (EntryType) vProperty.getParent();
            rowIndex = extDataEntity.getRowIndex();
            if (entryType instanceof SubEntryType) {// 子表
                subRowIndex = extDataEntity.getSubRowIndex();
                String entryName = entryType.getParent().getDisplayName().toString();
                String subEntryName = entryType.getDisplayName().toString();
                contentS.append(String.format(ResManager.loadKDString("请填写“%1$s”：“%2$s”第%3$s行，“%4$s”第%5$s行",
                    "RequiredValidator_3",  "bos-wf-formplugin",  new Object[0]),
                    fieldName, entryName, rowIndex + 1, subEntryName, subRowIndex + 1));
            } else {
                contentS.append(
                    String.format(ResManager.loadKDString("请填写“%1$s”第%2$s行：“%3$s”",
                        "RequiredValidator_4",  "bos-wf-formplugin",  new Object[0]),
                        entryType.getDisplayName().toString(), rowIndex + 1, fieldName));
            }
        }
        if (0 == contentS.length()) {// 如果长度是0，直接跳出
            return;
        }
        // With a language list the message is wrapped again to name those languages, using the
        // text ValidateContext.switchLang builds from the list.
        if (null != mustInputLan) {
            String promptLang = ValidateContext.switchLang(mustInputLan);
            String mid = String.format(ResManager.loadKDString("%1$s的“%2$s”值", "RequiredValidator_1",  "bos-wf-formplugin",  new Object[0]),
                contentS, promptLang);
            contentS.setLength(0);
            contentS.append(mid);
        }

        contentS.append('。');
        String title = ResManager.loadKDString("审批提交校验必录。", "RequiredValidator_5",  "bos-wf-formplugin",
            new Object[0]);
        // Every message is a fatal error under the same code and title, keyed to entityNumber even
        // for entry rows; the sub-row index stays 0 outside sub-entries.
        ValidationErrorInfo info = new ValidationErrorInfo("", extDataEntity.getBillPkId(),
            extDataEntity.getDataEntityIndex(), rowIndex, "errorcode_001", title, contentS.toString(),
            ErrorLevel.FatalError);
        info.setEntityKey(this.entityNumber);
        info.setSubRowIndex(subRowIndex);
        ValidateResult validateResult = new ValidateResult();
        validateResult.addErrorInfo(info);
        validateResultCollection.addValidateError(title, validateResult);
    }

    /**
     * Linear search by exact control key; returns null when no control matches.
     */
    private ControlAp findControlAp(String key, List<ControlAp<?>> controlAps) {
        for (ControlAp controlAp : controlAps) {
            if (controlAp.getKey().equals(key)) {
                return controlAp;
            }
        }
        return null;
    }

    /**
     * Returns the key of the entity item whose id equals the control's field id for field
     * controls, or its entry id for entry controls; a null control or no match gives null.
     */
    private String findEntityNumber(ControlAp controlAp, List<EntityItem<?>> entityItems) {
        if (null == controlAp) {
            return null;
        }
        for (EntityItem entityItem : entityItems) {
            if (controlAp instanceof CardEntryFieldAp && entityItem.getId().equals(((CardEntryFieldAp) controlAp).getFieldId())) {
                return entityItem.getKey();
            }
            if (controlAp instanceof CardEntryAp || controlAp instanceof EntryAp) {
                if (((EntryAp) controlAp).getEntryId().equals(entityItem.getId())) {
                    return entityItem.getKey();
                }
            }
            if (controlAp instanceof FieldAp && ((FieldAp) controlAp).getFieldId().equals(entityItem.getId())) {
                return entityItem.getKey();
            }
        }
        return null;
    }
}
