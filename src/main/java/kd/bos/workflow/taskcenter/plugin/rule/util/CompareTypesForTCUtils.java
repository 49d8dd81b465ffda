/*
 * Maps property type codes to the comparison operators offered for each type, with labels loaded
 * through ResManager. get() keeps one instance per request language in a static map, and the
 * constructor builds every list once. getCompareTypesById looks up a type code and falls back to
 * the enum list (equal and not equal) for unknown codes. Several lists reuse the same
 * CompareTypeDto objects, and some are built by copying another list and appending to it.
 */
package kd.bos.workflow.taskcenter.plugin.rule.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.CompareTypeDto;

/**
 * @Description 按属性类型提供的比较类型
 */
public class CompareTypesForTCUtils {
    
    /**
     * 属性类型
     */
    public static final String STRINGTYPE = "0";
    /**
     * Type codes are the keys of compareTypeMap; getCompareTypesById expects one of these strings.
     */
    public static final String NUMBERTYPE = "1";
    public static final String DATETIMETYPE = "2";
    public static final String BOOLEANTYPE = "3";
    public static final String ENUMTYPE = "9";
    public static final String BASEDATATYPE = "14";
    public static final String USERTYPE = "15";
    public static final String ORGTYPE = "16";
    
    /**
     * 比较类型
     */
    public static final String EQUAL = "==";
    /**
     * Operator codes are the first constructor argument of each CompareTypeDto built below.
     */
    public static final String NOTEQUAL = "!=";
    public static final String LT = "<";
    public static final String GT = ">";
    public static final String GTEQUAL = ">=";
    public static final String LTEQUAL = "<=";
    public static final String LK = "LK";
    public static final String SW = "SW";
    public static final String EW = "EW";
    public static final String ISTRUE = "ISTRUE";
    public static final String ISFALSE = "ISFALSE";
    public static final String EMPTY = "empty";
    public static final String NOTEMPTY = "!empty";
    public static final String BS = "BS";
    public static final String BO = "BO";
    public static final String CS = "CS";
    public static final String BR = "BR";
    public static final String NR = "NR";
    public static final String CBELONG = "IN";
    public static final String CNOTBELONG = "NI";
    public static final String NL = "NL";

    /**
     * Filled once by the constructor and never changed afterwards by this class.
     */
    private HashMap<String, List<CompareTypeDto>> compareTypeMap = new HashMap<>();

    /**
     * Keyed by the request language string, so each language gets its own instance with labels
     * loaded in that language.
     */
    private static Map<String, CompareTypesForTCUtils> instanceMap = new HashMap<>();

    /**
     * Private, so instances come only from get(), which builds at most one per language and reuses
     * it.
     */
    private CompareTypesForTCUtils() {
        this.createCompareTypeDtoMap();
    }

    public static CompareTypesForTCUtils get() {
        // The language is read from the current RequestContext on every call; labels are fixed
        // when that language's instance is first built.
        String lang = RequestContext.get().getLang().toString();
        CompareTypesForTCUtils instance = instanceMap.get(lang);
        if (instance == null) {
            instance = new CompareTypesForTCUtils();
            instanceMap.put(lang, instance);
        }
        return instance;
    }

    private void createCompareTypeDtoMap() {

        // Apart from the operator code and label, every operator passes the same remaining
        // arguments as this one, except where noted below.
        CompareTypeDto equalsDto = new CompareTypeDto(EQUAL,
            new LocaleString(ResManager.loadKDString("等于", "CompareTypesForTCUtils_1", "bos-wf-formplugin", new Object[0])),
            true, "", 0, 0, false, false, false, false);

        CompareTypeDto notEqualsDto = new CompareTypeDto(NOTEQUAL,
            new LocaleString(ResManager.loadKDString("不等于", "CompareTypesForTCUtils_2", "bos-wf-formplugin", new Object[0])),
            true, "", 0, 0, false, false, false, false);

        CompareTypeDto ltDto = new CompareTypeDto(LT,
            new LocaleString(ResManager.loadKDString("小于", "CompareTypesForTCUtils_3", "bos-wf-formplugin", new Object[0])),
            true, "", 0, 0, false, false, false, false);

        CompareTypeDto gtDto = new CompareTypeDto(GT,
            new LocaleString(ResManager.loadKDString("大于", "CompareTypesForTCUtils_4", "bos-wf-formplugin", new Object[0])),
            true, "", 0, 0, false, false, false, false);

        CompareTypeDto gtEqualsDto = new CompareTypeDto(GTEQUAL,
                new LocaleString(ResManager.loadKDString("大于等于", "CompareTypesForTCUtils_5", "bos-wf-formplugin", new Object[0])),
                true, "", 0, 0, false, false, false, false);

        CompareTypeDto ltEqualsDto = new CompareTypeDto(LTEQUAL,
                new LocaleString(ResManager.loadKDString("小于等于", "CompareTypesForTCUtils_6", "bos-wf-formplugin", new Object[0])),
                true, "", 0, 0, false, false, false, false);

        CompareTypeDto containsDto = new CompareTypeDto(LK,
            new LocaleString(ResManager.loadKDString("包含", "CompareTypesForTCUtils_7", "bos-wf-formplugin", new Object[0])),
            true, "", 0, 0, false, false, false, false);

        CompareTypeDto startsWithDto = new CompareTypeDto(SW,
            new LocaleString(ResManager.loadKDString("以...开始", "CompareTypesForTCUtils_19", "bos-wf-formplugin", new Object[0])),
            true, "", 0, 0, false, false, false, false);

        CompareTypeDto endsWithDto = new CompareTypeDto(EW,
            new LocaleString(ResManager.loadKDString("以...结束", "CompareTypesForTCUtils_20", "bos-wf-formplugin", new Object[0])),
            true, "", 0, 0, false, false, false, false);

        // The third argument is false here and for notEmptyDto, while every other operator passes
        // true.
        CompareTypeDto emptyDto = new CompareTypeDto(EMPTY,
            new LocaleString(ResManager.loadKDString("为空", "CompareTypesForTCUtils_9", "bos-wf-formplugin", new Object[0])),
            false, "", 0, 0, false, false, false, false);

        CompareTypeDto notEmptyDto = new CompareTypeDto(NOTEMPTY,
            new LocaleString(ResManager.loadKDString("不为空", "CompareTypesForTCUtils_10", "bos-wf-formplugin", new Object[0])),
            false, "", 0, 0, false, false, false, false);

        // belongOrgDto passes 10002 in the fifth position and both workflow-role operators pass
        // 10003, while all other operators pass 0 there.
        CompareTypeDto belongOrgDto = new CompareTypeDto(BO,
            new LocaleString(ResManager.loadKDString("属于组织", "CompareTypesForTCUtils_11", "bos-wf-formplugin", new Object[0])),
            true, "", 0, 10002, false, false, false, false);

        CompareTypeDto belongWfRoleDto = new CompareTypeDto(BR,
            new LocaleString(ResManager.loadKDString("属于工作流角色", "CompareTypesForTCUtils_12", "bos-wf-formplugin", new Object[0])),
            true, "", 0, 10003, false, false, false, false);

        // “不属于工作流角色”比较类型
        CompareTypeDto notBelongWfRoleDto = new CompareTypeDto(NR,
                new LocaleString(ResManager.loadKDString("不属于工作流角色", "CompareTypesForTCUtils_18", "bos-wf-formplugin", new Object[0])),
                true, "", 0, 10003, false, false, false, false);

        // 集合类型
        CompareTypeDto belongCollectionDto = new CompareTypeDto(CBELONG,
            new LocaleString(ResManager.loadKDString("属于集合", "CompareTypesForTCUtils_15", "bos-wf-formplugin", new Object[0])),
            true, "", 0, 0, false, true, false, false);

        // The two collection operators are the only ones passing true in the eighth position.
        CompareTypeDto notBelongCollectionDto = new CompareTypeDto(CNOTBELONG,
            new LocaleString(ResManager.loadKDString("不属于集合", "CompareTypesForTCUtils_16", "bos-wf-formplugin", new Object[0])),
            true, "", 0, 0, false, true, false, false);

        // “不包含”比较类型
        CompareTypeDto notContainsDto = new CompareTypeDto(NL,
                new LocaleString(ResManager.loadKDString("不包含", "CompareTypesForTCUtils_17", "bos-wf-formplugin", new Object[0])),
                true, "", 0, 0, false, false, false, false);

        // Order matters because callers get these lists as built: equal, not equal, greater, less,
        // greater-or-equal, less-or-equal, empty, not empty; number types use this list object
        // itself.
        List<CompareTypeDto> commonCompareTypes = new ArrayList<CompareTypeDto>();
        commonCompareTypes.add(equalsDto);
        commonCompareTypes.add(notEqualsDto);
        commonCompareTypes.add(gtDto);
        commonCompareTypes.add(ltDto);
        commonCompareTypes.add(gtEqualsDto);
        commonCompareTypes.add(ltEqualsDto);
        commonCompareTypes.add(emptyDto);
        commonCompareTypes.add(notEmptyDto);
        compareTypeMap.put(NUMBERTYPE, commonCompareTypes);

        // Date types get their own copy of the same eight operators, so adding to one list does
        // not change the other.
        List<CompareTypeDto> dateCompareTypes = new ArrayList<CompareTypeDto>();
        dateCompareTypes.addAll(commonCompareTypes);
        compareTypeMap.put(DATETIMETYPE, dateCompareTypes);

        // Strings get the eight common operators plus contains, not contains, starts with, ends
        // with, in collection and not in collection, fourteen in all.
        List<CompareTypeDto> strCompareTypes = new ArrayList<CompareTypeDto>();
        strCompareTypes.addAll(commonCompareTypes);
        strCompareTypes.add(containsDto);
        strCompareTypes.add(notContainsDto);
        strCompareTypes.add(startsWithDto);
        strCompareTypes.add(endsWithDto);
        strCompareTypes.add(belongCollectionDto);
        strCompareTypes.add(notBelongCollectionDto);
        compareTypeMap.put(STRINGTYPE, strCompareTypes);

        // 基础资料
        List<CompareTypeDto> baseDataCompareTypes = new ArrayList<CompareTypeDto>();
        // Base data gets six operators: equal, not equal, empty, not empty and the two collection
        // ones.
        baseDataCompareTypes.add(equalsDto);
        baseDataCompareTypes.add(notEqualsDto);
        baseDataCompareTypes.add(emptyDto);
        baseDataCompareTypes.add(notEmptyDto);
        baseDataCompareTypes.add(belongCollectionDto);
        baseDataCompareTypes.add(notBelongCollectionDto);
        compareTypeMap.put(BASEDATATYPE, baseDataCompareTypes);

        // Booleans get only equal and not equal.
        List<CompareTypeDto> booleanCompareTypes = new ArrayList<CompareTypeDto>();
        booleanCompareTypes.add(equalsDto);
        booleanCompareTypes.add(notEqualsDto);
        compareTypeMap.put(BOOLEANTYPE, booleanCompareTypes);

        // Users get the six base-data operators plus belongs to organization and the two
        // workflow-role operators, nine in all.
        List<CompareTypeDto> userCompareTypes = new ArrayList<CompareTypeDto>();
        userCompareTypes.addAll(baseDataCompareTypes);
        userCompareTypes.add(belongOrgDto);
        userCompareTypes.add(belongWfRoleDto);
        userCompareTypes.add(notBelongWfRoleDto);

        compareTypeMap.put(USERTYPE, userCompareTypes);

        // Organizations get a copy of exactly the six base-data operators.
        List<CompareTypeDto> orgCompareTypes = new ArrayList<CompareTypeDto>();
        orgCompareTypes.addAll(baseDataCompareTypes);

        compareTypeMap.put(ORGTYPE, orgCompareTypes);

        // This two-entry list is also the fallback for any unknown type code.
        List<CompareTypeDto> enumCompareTypes = new ArrayList<CompareTypeDto>();
        enumCompareTypes.add(equalsDto);
        enumCompareTypes.add(notEqualsDto);

        compareTypeMap.put(ENUMTYPE, enumCompareTypes);
    }

    /**
     * @Description 根据属性的类型返回符合该类型的比较类型
     */
    public List<CompareTypeDto> getCompareTypesById(String id) {
        // A code with no entry, such as "7", gets the enum list, while "15" gets the nine user
        // operators. The list returned is the stored one, so changing it changes what later calls
        // for that language receive.
        if (compareTypeMap.get(id) == null) {
            return compareTypeMap.get(ENUMTYPE); // 默认返回枚举类型的比较类型
        }
        return compareTypeMap.get(id);
    }
}
