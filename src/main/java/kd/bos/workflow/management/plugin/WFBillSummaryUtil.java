/*
 * Stateless static helpers around a bill summary configuration. They index a bill's metadata
 * fields by key, read the start and end keys of range fields and the referenced field id of
 * basedata property fields, copy a parent property value into a form row, decide whether a summary
 * is editable, check configurations before enabling, and open a modal preview. Each method takes
 * everything it needs as arguments, so they can be called in any order. The only value they share
 * is the entry collection key that editable and checkBillSummary both read.
 */
package kd.bos.workflow.management.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.util.Pair;

/**
 * 单据摘要配置（wf_mbillsummary_cfg）的公共处理。
 */
public class WFBillSummaryUtil {

    /**
     * Key of the field entry collection on a summary configuration; a configuration without this
     * collection is treated as having no fields.
     */
    private static final String ENTRYENTITY = "entryentity";

    /**
     * Private, so the class is only reached through its static methods.
     */
    private WFBillSummaryUtil() {
    }

    /** 单据元数据的字段，按字段标识索引。 */
    public static Map<String, EntityItem<?>> getItems(EntityMetadata entityMetadata) {
        // Items with the same key overwrite earlier ones, so each key maps to the last such item
        // that getItems returns.
        Map<String, EntityItem<?>> items = new HashMap<>();
        for (EntityItem<?> item : entityMetadata.getItems()) {
            items.put(item.getKey(), item);
        }
        return items;
    }

    /** 日期范围、时间范围字段的开始与结束属性标识；其他字段两者都为 null。 */
    public static Pair<String, String> getStartAndEndKey(EntityItem<?> item) {
        // Only the two range types carry a pair of property keys. Every other item gets a Pair of
        // two nulls rather than a null Pair, so callers can read both sides without checking the
        // Pair itself.
        if (item instanceof DateRangeField) {
            DateRangeField field = (DateRangeField) item;
            return new Pair<>(field.getStartDateFieldKey(), field.getEndDateFieldKey());
        }
        if (item instanceof TimeRangeField) {
            TimeRangeField field = (TimeRangeField) item;
            return new Pair<>(field.getStartTimeFieldKey(), field.getEndTimeFieldKey());
        }
        return new Pair<>(null, null);
    }

    /** 基础资料属性字段所引用的基础资料字段 id；其他字段为 null。 */
    public static String getRefPropFieldId(EntityItem<?> item) {
        if (item instanceof BasedataPropField) {
            return ((BasedataPropField) item).getRefBaseFieldId();
        }
        return null;
    }

    /** 配置了引用父属性字段时，把该属性的值一并写入页面的第 rowIndex 行。 */
    public static void setRefParentPropFieldValue(String fieldType, String fieldKey, String refParentPropFieldKey,
            DynamicObject data, IDataModel model, Log log, int rowIndex) {
        // A blank key means no parent property is configured, so nothing is written and nothing is
        // logged.
        if (StringUtils.isBlank(refParentPropFieldKey)) {
            return;
        }
        // A failure while setting the value is logged as a warning with the field type and key and
        // then swallowed, so the caller carries on with its other fields.
        try {
            model.setValue(refParentPropFieldKey, data.get(refParentPropFieldKey), rowIndex);
        } catch (Exception e) {
            log.warn(String.format("billsummary setRefParentPropFieldValue error：fieldType：%1$s，fieldName：%2$s，errorMsg %3$s",
                    fieldType, fieldKey, e.getMessage()));
        }
    }

    /** 摘要中有一个可编辑字段，摘要就可编辑。 */
    public static boolean editable(DynamicObject billSummaryConfig) {
        // A null configuration and a missing entry collection both mean not editable. The loop
        // returns on the first entry whose "editable" flag is true, so an empty collection also
        // gives false.
        if (billSummaryConfig == null) {
            return false;
        }
        DynamicObjectCollection entries = billSummaryConfig.getDynamicObjectCollection(ENTRYENTITY);
        if (entries == null) {
            return false;
        }
        for (DynamicObject entry : entries) {
            if (entry.getBoolean("editable")) {
                return true;
            }
        }
        return false;
    }

    /** 启用前检查：没有配置字段的摘要不能启用。返回提示，没有问题时为 null。 */
    public static String checkBillSummary(Collection<DynamicObject> billSummaryConfigs) {
        // Each configuration with a missing or empty entry collection adds one message naming its
        // "number". For example, two such configurations "A" and "B" give two messages joined by
        // CRLF, and no problems at all give null rather than an empty string. A null collection
        // argument makes the loop throw.
        List<String> errors = new ArrayList<>();
        for (DynamicObject config : billSummaryConfigs) {
            DynamicObjectCollection entries = config.getDynamicObjectCollection(ENTRYENTITY);
            if (entries == null || entries.isEmpty()) {
                errors.add(String.format(ResManager.loadKDString("单据摘要“%s”没有配置字段。", "WFBillSummaryUtil_1",
                        "bos-wf-formplugin", new Object[0]), config.getString("number")));
            }
        }
        return errors.isEmpty() ? null : String.join("\r\n", errors);
    }

    /** 以预览方式打开业务流的摘要（流程图、浮层、关系卡片）页面。 */
    public static void previewBizFlowBillSummary(DynamicObject billSummaryConfig, IFormView view) {
        // The summary number is used both as the form id to open and as the "billsummarynumber"
        // parameter, so the preview opens the form that the configuration itself names.
        String number = billSummaryConfig.getString("number");
        DynamicObject billtype = (DynamicObject) billSummaryConfig.get("billtype");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(number);
        showParameter.setCustomParam("billsummarynumber", number);
        // The bill type is optional; when it is absent the parameter is set to null instead of
        // failing on billtype.get.
        showParameter.setCustomParam("billtype", billtype == null ? null : billtype.get("number"));
        showParameter.setCustomParam("scene", billSummaryConfig.getString("scene"));
        showParameter.setCustomParam("preview", Boolean.TRUE);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }
}
