/*
 * Turns bill page attribute settings into a readable alias text. convert takes either a List or a
 * Map. A List holds Map or BillPageAttributeConfigEntity items. Each item is first reduced by
 * getParamsByMap or getParamsByEntity to a map with fieldname, hide and modify. getAliasByParams
 * then appends one "field:labels;" segment per item to a single shared StringBuilder. A Map is
 * treated as an optimized result, and getAliasOptimizeByParams writes one localized sentence per
 * flagged field, button, image or container. Any other input yields an empty string.
 */
package kd.bos.workflow.design.property.alias.converter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.property.alias.AbstractPropertyConverter;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.impl.persistence.entity.management.BillPageAttributeConfigEntity;

/**
 * description:单据属性别名转换
 */
public class BillPageAttributeConfigConvertor extends AbstractPropertyConverter {

    @SuppressWarnings("unchecked")

    public static final String  FIELDNAME = "fieldname";
    /**
     * Key for the modify flag, used both in the reduced item maps and in the optimized-result
     * maps.
     */
    public static final String  MODIFY = "modify";
    /**
     * Resource project passed to ResManager.loadKDString for every localized label in this class.
     */
    private static final String BOS_WF_FORMPLUGIN = "bos-wf-formplugin";

    /**
     * Returns the alias as a String. The builder starts empty, so null or unsupported input gives
     * "". List items that are neither Map nor entity are not reduced again.
     */
    @Override
    public Object convert(Object value) {
        StringBuilder alias = new StringBuilder();
        if (value instanceof List) {
            Map<String, Object> map = null;
            Map<String, Object> targetMap = null;
            BillPageAttributeConfigEntity targetEntity = null;
            List list = (List) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof Map) {
                    // Raw map items are coerced so that hide becomes TRUE, FALSE or null, and
                    // modify becomes TRUE or FALSE. getAliasByParams unboxes these values.
                    map = getParamsByMap((Map<String, Object>) list.get(i), targetMap);
                } else if (list.get(i) instanceof BillPageAttributeConfigEntity) {
                    map = getParamsByEntity(list.get(i), targetEntity, targetMap);
                }
                if (map != null) {
                    // Every item appends to the same builder, so the segments come out in list
                    // order, for example "a:隐藏;b:可修改;".
                    alias = getAliasByParams(alias, map);
                }
            }
            // 单据优化结果
        } else if (value instanceof Map) {
            // A Map input uses its own fresh builder and does not go through the per-item path.
            alias = getAliasOptimizeByParams((Map<String, Object>) value);
        }
        return alias.toString();
    }

    /**
     * Copies fieldname, hide and modify from the entity into a new map. The entity and map
     * parameters are reassigned locally, so the caller's variables stay unchanged. If item is not
     * an entity, the map returned is empty.
     */
    private Map<String, Object> getParamsByEntity(Object item, BillPageAttributeConfigEntity entity, Map<String, Object> map) {

        // 原数据
        map = new HashMap<>();
        // 解析数据
        if (item instanceof BillPageAttributeConfigEntity) {
            entity = (BillPageAttributeConfigEntity) item;
            map.put(FIELDNAME, entity.getFieldname());
            map.put("hide", entity.isHide());
            map.put(MODIFY, entity.isModify());
        }
        return map;
    }

    /**
     * The new map always has all three keys. hide stays null when it is absent from the item, and
     * getAliasByParams reads that null to leave out the comma. modify is always stored as a
     * Boolean.
     */
    private Map<String, Object> getParamsByMap(Map<String, Object> item, Map<String, Object> map) {
        // 原数据
        map = new HashMap<>();
        // 解析数据
        map.put(FIELDNAME, item.get(FIELDNAME));
        Object hide = item.get("hide");
        if (null != hide) {
            if (DesignerModelUtil.getBooleanValue(item.get("hide"))) {
                map.put("hide", Boolean.TRUE);
            } else {
                map.put("hide", Boolean.FALSE);
            }
        } else {
            map.put("hide", null);
        }
        if (DesignerModelUtil.getBooleanValue(item.get(MODIFY))) {
            map.put(MODIFY, Boolean.TRUE);
        } else {
            map.put(MODIFY, Boolean.FALSE);
        }
        return map;
    }

    /**
     * Builds one segment as fieldname, colon, an optional hide label, a comma, an optional modify
     * label, and a closing semicolon. For example, fieldname "amount" with hide TRUE and modify
     * TRUE gives "amount:隐藏,可修改;". With hide null and modify TRUE it gives "amount:可修改;". With
     * hide FALSE and modify TRUE it gives "amount:,可修改;", because any non-null hide counts as
     * present.
     */
    private StringBuilder getAliasByParams(StringBuilder alias, Map<String, Object> map) {

        alias.append(map.get(FIELDNAME)).append(':');
        boolean haveHideName = true;
        Object hide = map.get("hide");
        if (null != hide) {
            if ((Boolean) hide) {
                alias
                    .append(ResManager.loadKDString("隐藏", "BillPageAttributeConfigConvertor_1", BOS_WF_FORMPLUGIN));
            }
        } else {
            haveHideName = false;
        }

        // The unboxing relies on both reducers always storing a Boolean under MODIFY.
        if ((Boolean) map.get(MODIFY)) {
            if (haveHideName) {
                alias.append(',');
            }
            alias
                .append(ResManager.loadKDString("可修改", "BillPageAttributeConfigConvertor_2", BOS_WF_FORMPLUGIN));
        }

        // The semicolon closes the segment, so the next item's segment can follow it directly.
        alias.append(';');
        return alias;
    }

    /**
     * Expects category keys "field", "btn", "img" and "con". Each maps to a Map whose flag keys
     * (modify, hide, mustinput, display) map in turn to a Map that carries fieldname. Sentences
     * follow the iteration order of the entry set. Unknown keys and non-Map values add nothing.
     */
    private StringBuilder getAliasOptimizeByParams(Map<String, Object> map) {
        StringBuilder alias = new StringBuilder();
        if (null == map || map.isEmpty()) {
            return alias;
        }
        Object entryValue = null;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (null == entry) {
                continue;
            }
            entryValue = entry.getValue();
            if (!(entryValue instanceof Map)) {
                continue;
            }
            // Field sentences are written in the order modify, hide, mustinput, and each one is
            // written only when its flag value is a Map.
            if ("field".equals(entry.getKey())) {
                if (((Map<String, Object>) entryValue).get(MODIFY) instanceof Map) {
                    alias.append(String.format(
                        ResManager.loadKDString("字段（%s）可修改。", "BillPageAttributeConfigConvertor_4", BOS_WF_FORMPLUGIN),
                        ((Map<String, Object>) ((Map<String, Object>) entryValue).get(MODIFY)).get(FIELDNAME)));
                }
                if (((Map<String, Object>) entryValue).get("hide") instanceof Map) {
                    alias.append(String.format(
                        ResManager.loadKDString("字段（%s）隐藏。", "BillPageAttributeConfigConvertor_5", BOS_WF_FORMPLUGIN),
                        ((Map<String, Object>) ((Map<String, Object>) entryValue).get("hide")).get(FIELDNAME)));
                }

                if (((Map<String, Object>) entryValue).get("mustinput") instanceof Map) {
                    alias.append(String.format(
                        ResManager.loadKDString("字段（%s）必录。", "BillPageAttributeConfigConvertor_9", BOS_WF_FORMPLUGIN),
                        ((Map<String, Object>) ((Map<String, Object>) entryValue).get("mustinput")).get(FIELDNAME)));
                }
            } else if ("btn".equals(entry.getKey())) {
                // Buttons support display and hide, checked in that order.
                if (((Map<String, Object>) entryValue).get("display") instanceof Map) {
                    alias.append(String.format(
                        ResManager.loadKDString("按钮（%s）显示。", "BillPageAttributeConfigConvertor_7", BOS_WF_FORMPLUGIN),
                        ((Map<String, Object>) ((Map<String, Object>) entryValue).get("display")).get(FIELDNAME)));
                }
                if (((Map<String, Object>) entryValue).get("hide") instanceof Map) {
                    alias.append(
                        String.format(ResManager.loadKDString("按钮（%s）隐藏。", "BillPageAttributeConfigConvertor_6", BOS_WF_FORMPLUGIN),
                            ((Map<String, Object>) ((Map<String, Object>) entryValue).get("hide")).get(FIELDNAME)));

                }
            } else if ("img".equals(entry.getKey())) {
                // Images and labels support only display.
                if (((Map<String, Object>) entryValue).get("display") instanceof Map) {
                    alias.append(String.format(
                        ResManager.loadKDString("图片及标签（%s）显示。", "BillPageAttributeConfigConvertor_8", BOS_WF_FORMPLUGIN),
                        ((Map<String, Object>) ((Map<String, Object>) entryValue).get("display")).get(FIELDNAME)));
                }
            } else if ("con".equals(entry.getKey())) {
                // Containers support only hide.
                if (((Map<String, Object>) entryValue).get("hide") instanceof Map) {
                    alias.append(String.format(
                        ResManager.loadKDString("容器（%s）隐藏。", "BillPageAttributeConfigConvertor_10", BOS_WF_FORMPLUGIN),
                        ((Map<String, Object>) ((Map<String, Object>) entryValue).get("hide")).get(FIELDNAME)));
                }
            }
        }
        return alias;

    }
}
