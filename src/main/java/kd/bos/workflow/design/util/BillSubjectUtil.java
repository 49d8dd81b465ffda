/*
 * Helpers for bill subject (title) templates in the workflow designer. getSample renders a preview
 * of a template: it finds the {id} placeholders, takes each label from a field tree such as the
 * one getTreeRoot builds, and gets a sample value from matchType using a name-to-type map like the
 * one getFieldsMap returns. getShowSubject fills a {{...}} placeholder with the entity's
 * configured subject from getGeneralSubject. The joinBillSubject methods copy plugin parameter
 * names from a source JSON into every language entry of a multi-language subject except the
 * current language, and the DynamicObject overloads write the result back.
 */
package kd.bos.workflow.design.util;

import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.BillSubjectModelEntity;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 获取单据主题从表单实体获取
 */
public class BillSubjectUtil {

    private static final Log logger = LogFactory.getLog(BillSubjectUtil.class);

    /**
     * 获得范例
     * 
     * @param billId
     * @param subject
     * @param mapJson
     * @param root
     * @param sampleMap
     * @return
     */
    public static String getSample(String billId, ILocaleString subject, String mapJson, TreeNode root,
        Map<String, String> sampleMap) {
        // A null subject yields null. Otherwise only the value for the current locale is rendered.
        if (subject == null) {
            return null;
        }
        return getSample(billId, subject.getLocaleValue(), mapJson, root, sampleMap);
    }

    public static String getSample(String billId, String localeSubject, String mapJson, TreeNode root,
        Map<String, String> sampleMap) {
        // A blank bill id or an empty subject yields null. This check runs before root is used.
        if (StringUtils.isBlank(billId) || WfUtils.isEmpty(localeSubject)) {
            return null;
        }

        List<String> fields = new ArrayList<String>();
        String sample = localeSubject;
        // The pattern captures ids made of word characters and dots inside single braces; for
        // example, "{model.billno}" captures "model.billno".
        Pattern pattern = Pattern.compile("\\{([\\w.]+)\\}");
        Matcher matcher = pattern.matcher(localeSubject);
        while (matcher.find()) {
            fields.add(matcher.group(1));
        }

        for (String nodeId : fields) {
            // The tree lookup drops every "model." from the id. When no node is found, the label
            // stays empty, and the label then only affects the fallback sample text.
            TreeNode checkedNode = root.getTreeNode(
                nodeId.contains("model.") ? nodeId.replace("model.", "") : nodeId, 3);
            String nodeName = "";
            if (!WfUtils.isNullObject(checkedNode)) {
                nodeName = checkedNode.getText();
            }
            nodeName = nodeName.contains(".") ? nodeName.replace(".", "") : nodeName;
            // mapJson is parsed again for each placeholder. The raw id, with any "model." prefix
            // still in place, is the key used in both the type map and sampleMap.
            String value =
                matchType(billId, nodeName, nodeId, SerializationUtils.fromJsonString(mapJson, Map.class), sampleMap);
            if (!WfUtils.isEmpty(value)) {
                // Replaces the first occurrence of the braced id only. Other braces stay until the
                // final cleanup.
                sample = sample.replaceFirst(Pattern.quote("{" + nodeId + "}"), Matcher.quoteReplacement(value));
            }
        }
        // Colons are padded with spaces and all remaining braces are removed. For example,
        // "{billno}:{amount}" with amount typed as BigDecimal becomes "KD-JDK-20190111 : 342,800".
        return sample.replace(":", " : ").replace("{", "").replace("}", "");
    }

    /**
     * 获得基础属性字段
     * 
     * @param id
     * @return
     */
    public static Map<String, Object> getFieldsMap(String id) {
        // Maps each property name to its property type. If a name repeats, the later property
        // overwrites the earlier one. It returns null, not an empty map, when the entity type has
        // no properties.
        DataEntityPropertyCollection collection = EntityMetadataCache.getDataEntityTypeById(id).getProperties();
        Map<String, Object> map = new HashMap<>();
        if (collection == null || collection.size() < 1) {
            return null;
        } else {
            for (IDataEntityProperty prop : collection) {
                String name = prop.getName();
                map.put(name, prop.getPropertyType());
            }
        }
        return map;
    }

    /**
     * 各种对象类型示例
     * 
     * @param billId this billId
     * @param nodeName name
     * @param nodeId id
     * @param map 字段类型map
     * @return 对象样例
     */
    public static String matchType(String billId, String nodeName, String nodeId, Map<String, Object> map,
        Map<String, String> sampleMap) {
        String value = null;
        // A non-null entry in sampleMap for the id takes priority over every built-in sample,
        // including billno.
        if (sampleMap != null && (value = sampleMap.get(nodeId)) != null) {
            return value;
        }
        if ("billno".equals(nodeId)) { // 单据属性
            return "KD-JDK-20190111";
        }
        // Ids missing from the type map get the localized "<label>样例" text. With an empty label,
        // only the suffix remains.
        if (map.get(nodeId) == null) {
            return String.format(ResManager.loadKDString("%s样例", "BillSubjectUtil_1", "bos-wf-formplugin"), nodeName);
        }
        // The type's toString() is compared without regard to case. "long" and "boolean" match
        // primitive names, and the other types match fully qualified class names. Dates render
        // today's date as yyyy-MM-dd. Unlisted types fall through to the label sample.
        String nodeType = map.get(nodeId).toString();
        if ("long".equalsIgnoreCase(nodeType)) {
            return "1001";
        } else if ("java.util.Date".equalsIgnoreCase(nodeType)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            return formatter.format(WfUtils.now());
        } else if ("java.lang.Integer".equalsIgnoreCase(nodeType)) {
            return "1000";
        } else if ("java.math.BigDecimal".equalsIgnoreCase(nodeType)) {
            return "342,800";
        } else if ("boolean".equalsIgnoreCase(nodeType)) {
            return "true";
        }

        return String.format(ResManager.loadKDString("%s样例", "BillSubjectUtil_1", "bos-wf-formplugin"), nodeName);
    }

    /***
     * 获得树的所有分支结点 因为树的数据和树形控件中的数据不一样
     * 
     * @return 返回分支根结点
     */
    public static TreeNode getTreeRoot(String id) {
        // 获取数据实体
        MetadataReader reader = new MetadataReader(true);
        // The entity metadata is turned into a field tree map and parsed into TreeNode objects
        // using the keys Id, Name and Items. The root is returned collapsed.
        EntityMetadata entityMetadata = (EntityMetadata)reader.readMeta(id, MetaCategory.Entity);
        Map<String, Object> fieldTree = EntityMetadataUtil.getlistFieldTree(entityMetadata);
        TreeNode root = TreeNode.Parse("", fieldTree, "Id", "Name", "Items");
        root.setIsOpened(false);
        return root;
    }

    /**
     * 获取发起人待办任务的名称
     * 
     * @param customSubject
     * @param entityId
     * @return
     */
    public static String getShowSubject(String customSubject, String entityId) {
        // A blank custom subject returns the general subject, which may be "". Otherwise only the
        // first {{...}} group is taken, and every occurrence of that exact token is replaced. For
        // example, "审批:{{a}}" with general subject "X" gives "审批:X". A subject without the pattern
        // is returned unchanged.
        String showSubject = null;
        if (StringUtils.isBlank(customSubject)) {
            showSubject = getGeneralSubject(entityId);
        } else {
            // 如果包含 {{ }},证明已定义特殊标题,需要进行特殊转换
            Pattern pattern = Pattern.compile("\\{\\{(.+?)\\}\\}");
            Matcher matcher = pattern.matcher(customSubject);
            if (matcher.find()) {
                String subjectId = matcher.group(1);
                showSubject = customSubject.replace("{{" + subjectId + "}}", getGeneralSubject(entityId));
            } else {
                showSubject = customSubject;
            }
        }
        return showSubject;
    }

    /**
     * 获取自定义字段填充的标题
     * 
     * @param entityId
     * @return
     */
    public static String getGeneralSubject(String entityId) {
        // Fetches the bill subject model for the entity from the repository service. It returns ""
        // when there is no model or no subject, so getShowSubject never substitutes null.
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        RepositoryService service = wfService.getRepositoryService();
        BillSubjectModelEntity entity = service.findBillSubject(entityId);
        if (entity != null && entity.getBillSubject() != null) {
            return entity.getBillSubject().getLocaleValue();
        }
        return "";
    }

    /**
     * 拼接待办主题的name
     * 
     * @param obj 流程模型
     * @param key 模型的待办主题字段名称
     * @param parentKey 父类模板流程的待办主题字段名称
     * @param customSubject json {"id":"xxx","number":"", "name":"","type":"class/plugin", "customSubject":今日待办,"plugin":"plugin_name"}',
     *            type = plugin 只修改name,不拼接key
     */
    public static void joinBillSubjectShowNamePluginName(DynamicObject obj, String key, String parentKey,
        String customSubject) {
        // Returns without changes if the key's locale string is empty, the parent locale string is
        // empty, or the parent's current-language value is empty. That parent value is expected to
        // be a JSON list of subjects.
        ILocaleString localeString = obj.getLocaleString(key);
        if (WfUtils.isEmpty(localeString)) {
            return;
        }

        ILocaleString parentLocaleString = obj.getLocaleString(parentKey);
        if (WfUtils.isEmpty(parentLocaleString)) {
            return;
        }
        String parentCurLang = parentLocaleString.getLocaleValue();
        if (WfUtils.isEmpty(parentCurLang)) {
            return;
        }

        String curLang = Lang.get().toString();
        joinBillSubjectShowNamePluginName(curLang, localeString, parentCurLang, customSubject);
        // The updated locale string is set back on the object under the same key.
        obj.set(key, localeString);
    }

    /**
     * 拼接待办主题的name
     * 
     * @param curLang
     * @param localeString
     * @param parentCurLang
     * @param customSubject json {"id":"xxx","number":"", "name":"","type":"class/plugin", "customSubject":今日待办,"plugin":"plugin_name"}',
     *            type = plugin 只修改name,不拼接key
     */
    public static void joinBillSubjectShowNamePluginName(String curLang, ILocaleString localeString,
        String parentCurLang, String customSubject) {
        // Proceeds only when customSubject parses to a map with type "class" and the parent's
        // first subject has type "plugin". The names of customSubject's params, keyed by id, then
        // replace the matching param names inside each other language's JSON value. A parse
        // failure is logged. It ends the method for the inputs, or skips only that entry for a
        // language value.
        if (WfUtils.isEmpty(customSubject)) {
            return;
        }

        Map<String, Object> plugin;
        try {
            plugin = (Map<String, Object>)SerializationUtils.fromJsonString(customSubject, Map.class);
        } catch (Exception e) {
            logger.error("showName customSubject serialize err: " + WfUtils.getExceptionStacktrace(e));
            return;
        }

        Object type = plugin.get("type");
        // notEqual also treats a missing type as a mismatch, so the method returns.
        if (ObjectUtils.notEqual("class", type)) {
            return;
        }

        List<Map<String, Object>> customSubjects;
        try {
            customSubjects = (List<Map<String, Object>>)SerializationUtils.fromJsonString(parentCurLang, List.class);
        } catch (Exception e) {
            logger.error("showName customSubjects serialize err: " + WfUtils.getExceptionStacktrace(e));
            return;
        }

        if (WfUtils.isEmptyForCollection(customSubjects)) {
            return;
        }

        // Only the first element of the parent list is checked for type "plugin".
        Map<String, Object> firstCustomSubject = customSubjects.get(NumberUtils.INTEGER_ZERO);
        if (ObjectUtils.notEqual("plugin", firstCustomSubject.get("type"))) {
            return;
        }

        Object params = plugin.get("params");
        if (!(params instanceof List)) {
            return;
        }

        List<Map<String, Object>> paramList = (List<Map<String, Object>>)params;

        // Ids are stringified with ObjectUtils.toString, so a null id becomes "". Only params
        // whose name is a Map are collected.
        Map<String, Map<String, String>> names = Maps.newHashMapWithExpectedSize(paramList.size());
        for (int i = NumberUtils.INTEGER_ZERO; i < paramList.size(); i++) {
            Map<String, Object> param = paramList.get(i);
            Object curName = param.get("name");
            if (curName instanceof Map) {
                Map<String, String> curNameMap = (Map<String, String>)curName;
                names.put(ObjectUtils.toString(param.get("id")), curNameMap);
            }
        }

        for (Map.Entry<String, String> name : localeString.entrySet()) {
            // 当前语言不做修改
            String lang = name.getKey();
            // The current language keeps its own text. Only the other languages receive the copied
            // names.
            if (ObjectUtils.equals(curLang, lang)) {
                continue;
            }

            String value = name.getValue();
            if (WfUtils.isEmpty(value)) {
                continue;
            }
            Map<String, Object> oPlugin;
            try {
                oPlugin = (Map<String, Object>)SerializationUtils.fromJsonString(value, Map.class);
            } catch (Exception e) {
                logger.error("showName oPlugin serialize err: " + WfUtils.getExceptionStacktrace(e));
                continue;
            }
            Object oParams = oPlugin.get("params");
            if (!(oParams instanceof List)) {
                continue;
            }

            List<Map<String, Object>> oParamList = (List<Map<String, Object>>)oParams;
            for (int i = NumberUtils.INTEGER_ZERO; i < oParamList.size(); i++) {
                Map<String, Object> oParam = oParamList.get(i);
                Map<String, String> nName = names.get(ObjectUtils.toString(oParam.get("id")));
                // Params with no collected name, or with an empty one, keep their existing name.
                if (!WfUtils.isEmptyForMap(nName)) {
                    oParam.put("name", nName);
                    oParamList.set(i, oParam);
                }
            }
            oPlugin.put("params", oParamList);
            // The language entry is replaced with the re-serialized plugin map, under the same
            // key.
            localeString.put(name.getKey(), SerializationUtils.toJsonString(oPlugin));
        }
    }

    /**
     * 拼接待办主题的name
     * 
     * @param obj 流程模型
     * @param key 模型的待办主题字段名称
     * @param customSubject 待办主题所带的JSON
     */
    public static void joinBillSubjectPluginName(DynamicObject obj, String key, String customSubject) {
        // Returns silently when the object is null, the key is empty, or the locale string is
        // empty. Otherwise the current language from Lang is excluded, and the locale string is
        // set back on the object.
        if (WfUtils.isNullObject(obj)) {
            return;
        }
        if (WfUtils.isEmpty(key)) {
            return;
        }
        ILocaleString localeString = obj.getLocaleString(key);
        if (WfUtils.isEmpty(localeString)) {
            return;
        }

        String curLang = Lang.get().toString();
        joinBillSubjectPluginName(curLang, localeString, customSubject);
        obj.set(key, localeString);
    }

    /**
     * 拼接待办主题的name,只修改多语言中的插件的Name,不会去改ID
     * 
     * @param curLang
     * @param localeString 多语言
     * @param customSubject 自定义的待办内容
     */
    @SuppressWarnings("unchecked")
    public static void joinBillSubjectPluginName(String curLang, ILocaleString localeString, String customSubject) {
        // customSubject is a JSON list of subjects. Each "plugin" subject holds a nested JSON
        // string under "customSubject", and that string's params carry an id and a localized name.
        // Names from every plugin subject are collected by id, and later duplicates overwrite
        // earlier ones. These names are then written into the matching params of every other
        // language's list. Any exception is logged and stops the remaining languages, but
        // languages already rewritten keep their changes.
        if (WfUtils.isEmpty(localeString)) {
            return;
        }
        if (WfUtils.isEmpty(customSubject)) {
            return;
        }
        try {
            List<Map<String, Object>> customSubjects =
                (List<Map<String, Object>>)SerializationUtils.fromJsonString(customSubject, List.class);

            if (WfUtils.isEmptyForCollection(customSubjects)) {
                return;
            }

            // 自定义待办值
            Map<String, Map<String, String>> names = Maps.newHashMapWithExpectedSize(customSubjects.size());
            // 1.获取当前语言的值
            for (Map<String, Object> subject : customSubjects) {
                if (ObjectUtils.notEqual("plugin", subject.get("type"))) {
                    continue;
                }
                Map<String, Object> plugin = (Map<String, Object>)SerializationUtils
                    .fromJsonString(ObjectUtils.toString(subject.get("customSubject")), Map.class);

                if (WfUtils.isEmptyForMap(plugin)) {
                    continue;
                }
                List<Map<String, Object>> params = (List<Map<String, Object>>)plugin.get("params");

                if (WfUtils.isEmptyForCollection(params)) {
                    continue;
                }
                for (int j = NumberUtils.INTEGER_ZERO; j < params.size(); j++) {
                    Map<String, Object> param = params.get(j);
                    // The name is cast without a type check, and a param's name may be null.
                    Map<String, String> name = (Map<String, String>)param.get("name");
                    names.put(ObjectUtils.toString(param.get("id")), name);
                }
            }

            // 2.遍历所有多语言,只对不是当前语言做处理
            for (Map.Entry<String, String> curEntry : localeString.entrySet()) {
                String lang = curEntry.getKey();
                if (ObjectUtils.equals(curLang, lang)) {
                    continue;
                }

                String value = curEntry.getValue();
                if (WfUtils.isEmpty(value)) {
                    continue;
                }

                List<Map<String, Object>> curCustomSubjects =
                    (List<Map<String, Object>>)SerializationUtils.fromJsonString(value, List.class);
                // An empty list in one language returns from the whole method, so languages after
                // it in iteration order are not processed.
                if (WfUtils.isEmptyForCollection(curCustomSubjects)) {
                    return;
                }
                for (int i = NumberUtils.INTEGER_ZERO; i < curCustomSubjects.size(); i++) {
                    Map<String, Object> curCustomSubject = curCustomSubjects.get(i);
                    if (ObjectUtils.notEqual("plugin", curCustomSubject.get("type"))) {
                        continue;
                    }
                    Map<String, Object> plugin = (Map<String, Object>)SerializationUtils
                        .fromJsonString(ObjectUtils.toString(curCustomSubject.get("customSubject")), Map.class);

                    if (WfUtils.isEmptyForMap(plugin)) {
                        continue;
                    }
                    List<Map<String, Object>> params = (List<Map<String, Object>>)plugin.get("params");
                    if (WfUtils.isEmptyForCollection(params)) {
                        continue;
                    }
                    for (int j = NumberUtils.INTEGER_ZERO; j < params.size(); j++) {
                        Map<String, Object> param = params.get(j);
                        if (WfUtils.isEmptyForMap(param)) {
                            continue;
                        }
                        Object IdObj = param.get("id");
                        // Lookup uses the same stringified-id rule as the collection step, so a
                        // null id matches the key "".
                        Map<String, String> name = names.get(ObjectUtils.toString(IdObj));
                        if (!WfUtils.isEmptyForMap(name)) {
                            param.put("name", name);
                            params.set(j, param);
                        }
                    }
                    plugin.put("params", params);
                    // The nested plugin JSON is serialized back into the subject's "customSubject"
                    // string before the outer list is serialized.
                    curCustomSubject.put("customSubject", SerializationUtils.toJsonString(plugin));
                    curCustomSubjects.set(i, curCustomSubject);
                }
                // The rewritten list replaces that language's value. The current language is never
                // written.
                localeString.setItem(lang, SerializationUtils.toJsonString(curCustomSubjects));
            }
        } catch (Exception e) {
            // JSON and cast failures in either phase end up here and are only logged.
            logger.error("joinPluginName trans err: " + WfUtils.getExceptionStacktrace(e));
        }

    }

}
