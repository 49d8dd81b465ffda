/*
 * Backs a dialog that edits a bill subject in several languages. The text box shows only the
 * current language's text, while the whole per-language map is kept as JSON in the page cache
 * under content_mul. On open, the dialog fills the language and field combos, loads the "value"
 * parameter into that map and shows the text for the current language. Switching language first
 * saves the unsaved text back into the map. Inserting a field or an expression appends a braced
 * placeholder to the text, and confirm merges the text box into the map and returns it to the
 * parent.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.inte.api.EnabledLang;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.feature.taskfield.util.TaskExtendFieldUtil;

public class WfLightBillSubjectMulLangPlugin extends AbstractWorkflowPlugin {

    protected Log log = LogFactory.getLog(this.getClass());

    // 控件标识
    public static final String INSERTEXPRESSION = "insertexpression";

    public static final String INSERTFIELD = "insertfield";

    public static final String CONFIRM = "btnok";

    public static final String CANCEL = "btncancel";

    /**
     * Used both as a custom show parameter and as a page-cache key. While it is cached, inserted
     * placeholders are bare braces, with no caption prefix and no "/" separator.
     */
    public static final String FROM = "FROM";

    /**
     * Page-cache key for a JSON map from field name to display caption. setFieldComboItems writes
     * it and propertyChanged reads it.
     */
    public static final String NUMBERMAPNAME = "numberMapName";

    private static final String CONTENT = "content";

    /**
     * 多语消息内容
     */
    private static final String CONTENT_MUL = "content_mul";

    // 页面缓存Map的key
    public static final String PAGECACHE_SAMPLEMAP = "sampleMap";

    /**
     * Either of these two "type" values makes the expression editor use the EventConfig rule type
     * when FROM is "MSG".
     */
    public static final String COSMIC = "cosmic";

    public static final String CUSTOM = "custom";

    public static final String SAMPLE = "sample";

    public static final String EXPRESSION = "expression";

    /**
     * Custom parameter key naming the entity whose fields are offered for insertion and passed on
     * to the expression editor.
     */
    public static final String ENTITYNUMBERBIG = "entityNumber";

    // wf_hitaskinst中需要过滤掉的字段
    private static final String DELEGATIONSTATE = "delegationstate";

    /**
     * 语言选择
     */
    private static final String LOCALE = "locale";

    // 重写registerListener方法
    @Override
    public void registerListener(EventObject e) {

        super.registerListener(e);

        // Registering these three keys is what routes their clicks to click below.
        addClickListeners(new String[] {CONFIRM, CANCEL, INSERTEXPRESSION});
    }

    /**
     * 按钮点击
     */
    @Override
    public void click(EventObject evt) {

        // The key is lowercased so it can be compared with the all-lowercase constants.
        String key = ((Control)evt.getSource()).getKey().toLowerCase();
        if (key.equals(INSERTEXPRESSION)) {
            showExpressionForm();
        } else if (CONFIRM.equals(key)) {
            // FROM is cleared from the cache on both confirm and cancel before the view closes.
            getPageCache().remove(FROM);
            Map<String, Object> returnData = new HashMap<>();
            // 多语消息内容返回
            ILocaleString content = fetchContent();
            // 将当前控件中数据覆盖进多语map中,包含本地化切换未保存的数据
            content.put((String)this.getModel().getValue(LOCALE), (String)this.getModel().getValue(CONTENT));
            // Glang转换
            if (content.containsKey("GLang")) {
                // This runs after the text box is merged into the map, so GLang picks up the
                // latest edit. For example, if the request language name is zh_CN, GLang gets the
                // zh_CN text. GLang is only overwritten if the key already exists.
                Lang lang = RequestContext.get().getLang();
                content.put("GLang", content.get(lang.name()));
            }
            // The subject goes back as the whole locale map, not a single string. The sample is
            // the raw JSON from the cache, or null if no expression with a sample was ever
            // inserted.
            returnData.put("customSubject", content);
            returnData.put(SAMPLE, getPageCache().get(PAGECACHE_SAMPLEMAP));
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        } else if (CANCEL.equals(key)) { // 关闭
            getPageCache().remove(FROM);
            this.getView().close();
        }
    }

    /**
     * 自动回填属性
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {

        super.closedCallBack(closedCallBackEvent);

        String key = closedCallBackEvent.getActionId();
        if (INSERTEXPRESSION.equals(key)) {
            Object returnObj = closedCallBackEvent.getReturnData();
            Map<String, Object> returnMap = (Map<String, Object>)returnObj;
            // The child's return needs a map, an expression and non-empty "prop" JSON. Otherwise,
            // for example when the editor is cancelled, the text is left unchanged.
            if (returnMap != null && !WfUtils.isNullObject(returnMap.get(EXPRESSION)) && WfUtils.isNotEmptyString(returnMap.get("prop"))) {

                Map<String, String> propMap =
                    (Map<String, String>)SerializationUtils.fromJsonString(returnMap.get("prop").toString(), Map.class);
                Object content = this.getModel().getValue(CONTENT);
                content = WfUtils.isNotEmptyString(content) ? content : "";

                // 插入字段：在原文末尾追加
                String expression = "{" + returnMap.get(EXPRESSION) + "}";
                // The caption prefix is added only when FROM is not cached and the prop has a
                // name; fullName wins over name. Example: name "Amount" and expression "amount"
                // give "Amount：{amount}", and if the text is already "Title" the result is
                // "Title/Amount：{amount}".
                if (WfUtils.isEmpty(getPageCache().get(FROM)) && WfUtils.isNotEmpty(propMap.get("name"))) {
                    String propName = WfUtils.isEmpty(propMap.get("fullName")) ? propMap.get("name") : propMap.get("fullName");
                    expression = propName + "：" + expression;
                    // 若属性模拟内容不为空，插入到页面缓存
                    if (WfUtils.isNotEmptyString(propMap.get(SAMPLE))) {
                        // Read-modify-write of the cached sample map, keyed by the expression
                        // string. Inserting the same expression again overwrites its earlier
                        // sample.
                        Map<String, String> sampleMap = WfUtils.isNotEmpty(getPageCache().get(PAGECACHE_SAMPLEMAP))
                            ? (Map<String, String>)SerializationUtils.fromJsonString(getPageCache().get(PAGECACHE_SAMPLEMAP), Map.class)
                            : new HashMap<>();
                        sampleMap.put(returnMap.get(EXPRESSION).toString(), propMap.get(SAMPLE));
                        getPageCache().put(PAGECACHE_SAMPLEMAP, SerializationUtils.toJsonString(sampleMap));
                    }
                    if (WfUtils.isNotEmptyString(content)) {
                        expression = "/" + expression;
                    }
                }
                content = content + expression;
                // 自主协同处理过长文本
                if ("wf_autocoordinatemsg".equals(this.getView().getEntityId()) && content.toString().length() > 255) {
                    content = content.toString().subSequence(0, 255);
                }
                // Only the text box changes here. The cached map picks up this text on a language
                // switch or on confirm.
                this.getModel().setValue(CONTENT, content);
            }
        }
    }

    /**
     * 表达式编辑器
     */
    private void showExpressionForm() {
        // Builds the parameters for the wf_valueexpression child form. ruleType defaults to skip.
        // When FROM is "MSG", it becomes EventConfig (with eventnumber) for the cosmic and custom
        // types, and sequenceFlow for any other type.
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String modelJson = (String)showParameter.getCustomParam("modelJson");
        String entityNumber = (String)showParameter.getCustomParam(ENTITYNUMBERBIG);
        String comeFrom = (String)showParameter.getCustomParam(FROM);
        Map<String, Object> content = new HashMap<>();
        content.put("bpmnModel", modelJson);
        content.put("entityNumber", entityNumber);
        content.put("ruleType", ConditionalRuleType.skip);
        // 控件打开参数：来自主题管理和应用管理
        content.put("fromSubjectModelAndApp", "fromSubjectModelAndApp");
        if (WfUtils.isNotEmpty(comeFrom) && "MSG".equals(comeFrom)) {
            String type = (String)showParameter.getCustomParam("type");
            if (COSMIC.equals(type) || CUSTOM.equals(type)) {
                content.put("ruleType", "EventConfig");
                content.put("eventnumber", showParameter.getCustomParam("eventnumber"));
            } else {
                content.put("ruleType", ConditionalRuleType.sequenceFlow);
            }
        }
        PluginUtil.addShowDateFormatFunc(content);
        // The INSERTEXPRESSION action id is what makes the child's close arrive in closedCallBack.
        this.showForm(INSERTEXPRESSION, "wf_valueexpression", content);
    }

    /**
     * 初始化属性，模型属性类别
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 设置语言
        List<EnabledLang> enabledLangs = initLocale();

        // initLocale has already set LOCALE, which the text lookup further down depends on.
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String entityNumber = (String)parameter.getCustomParam(ENTITYNUMBERBIG);
        // FROM is copied into the cache so that the insert handlers can see it later.
        if (WfUtils.isNotEmptyString(parameter.getCustomParam(FROM))) {
            getPageCache().put(FROM, (String)parameter.getCustomParam(FROM));
        }
        // 界面打开类型
        if (WfUtils.isEmptyString(parameter.getCustomParam("type"))) {
            // Without a type, the field combo is filled even when the entity is empty, and
            // setFieldComboItems then just logs and returns. With a type, it is filled only when
            // an entity is given.
            if (WfUtils.isEmptyString(entityNumber)) {
                log.debug(String.format("单据主题参数出错--参数为空！ %s %s", "WfLightBillSubjectPlugin", ENTITYNUMBERBIG));
            }
            setFieldComboItems(entityNumber);
        } else {
            if (WfUtils.isNotEmptyString(entityNumber)) {
                setFieldComboItems(entityNumber);
            }
        }
        // 设置参数
        String valueStr = (String)parameter.getCustomParam("value");
        // Without a value, content_mul stays unset, so fetchContent later starts from an empty
        // LocaleString.
        if (valueStr == null) {
            return;
        }
        // 转换成MAP结构
        LocaleString value = LocaleString.fromMap((Map<String, String>)SerializationUtils.fromJsonString(valueStr, Map.class));
        // 原始消息内容多语
        getPageCache().put(CONTENT_MUL, valueStr);
        // 给界面赋值
        String lang = (String)this.getModel().getValue(LOCALE);
        // Looks up the text for the language just placed in LOCALE.
        String content = value.getItem(lang);
        if (StringUtils.isNotEmpty(content)) {
            // 若当前语言的有值，则直接赋值
            this.getModel().setValue(CONTENT, content);
        } else if (oldContent(value)) {
            // 老框架模型要单独处理，其余语言均与GLang语言一致
            String gLang = value.getItem("GLang");
            // Old-model case. For example, {"GLang":"Subject","zh_CN":""} shows "Subject", copies
            // it to every enabled language number and writes the map back. If the current language
            // is empty but another language has text, neither branch runs and the box stays empty.
            this.getModel().setValue(CONTENT, gLang);
            // 各启用语言均使用GLang的值
            for (EnabledLang item : enabledLangs) {
                value.put(item.getNumber(), gLang);
            }
            // 回写至pageCache
            this.putContent(value);
        }
    }

    /**
     * 判断是否为老框架模型，
     * 判断依据为除GLang之外其余语言都为空为老框架模式，
     * 全部为空则返回true
     * 
     * @param content
     *            多语
     * @return 结果
     */
    private boolean oldContent(ILocaleString content) {

        // Returns false at the first entry that is not GLang and has non-empty text. It returns
        // true for an empty map, a GLang-only map, or a map whose other languages are all empty.
        for (Map.Entry<String, String> item : content.entrySet()) {
            // 排除GLang和全空情况
            if ("GLang".equals(item.getKey()) || !StringUtils.isNotEmpty(item.getValue())) {
                continue;
            }
            return false;
        }
        return true;
    }

    private void setFieldComboItems(String entityNumber) {
        // An empty entity returns before the combo items or the NUMBERMAPNAME cache are set.
        if (WfUtils.isEmpty(entityNumber)) {
            log.debug("NodeTemplate,There is't entityId");
            return;
        }
        Map<String, String> numberMapName = new HashMap<>();
        // 获取实体下的字段信息
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        MainEntityType mainType = entityType;
        @SuppressWarnings("unchecked")
        Iterator<IDataEntityProperty> iter = mainType.getAllFields().values().iterator();
        List<ComboItem> items = new ArrayList<>();
        while (iter.hasNext()) {
            ComboItem item = new ComboItem();
            IDataEntityProperty fieldProp = iter.next();

            // A field is skipped if it has no alias, or is delegationstate on wf_hitaskinst, or is
            // removed by TaskExtendFieldUtil. It is also skipped if it is not an IFieldHandle, has
            // a named parent other than the entity itself, or is multi-select basedata.
            if (WfUtils.isEmpty(fieldProp.getAlias())
                || (entityNumber.equals("wf_hitaskinst") && DELEGATIONSTATE.equals(fieldProp.getName())) || TaskExtendFieldUtil.isSpecialPropNeedRemove(entityNumber, fieldProp)
                || !(fieldProp instanceof IFieldHandle)
                || (WfUtils.isNotEmpty(fieldProp.getParent().getName()) && !entityNumber.equals(fieldProp.getParent().getName()))
                || fieldProp instanceof MulBasedataProp) {
                continue;
            }
            item.setValue(fieldProp.getName());
            item.setCaption(((IFieldHandle)fieldProp).getDisplayName());
            // The name-to-caption map is built from the same items as the combo, so
            // propertyChanged can look up the caption of the selected value.
            numberMapName.put(item.getValue(), item.getCaption().toString());

            items.add(item);
        }
        ComboEdit fieldCombo = (ComboEdit)this.getControl(INSERTFIELD);
        // The cache is written even when no field passes the filter, leaving an empty JSON map.
        getPageCache().put(NUMBERMAPNAME, SerializationUtils.toJsonString(numberMapName));
        fieldCombo.setComboItems(items);
    }

    /**
     * 触发属性变化时插入参数到文本框中
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        String propertyName = e.getProperty().getName().toLowerCase();

        // Handles a field picked in the insert combo the same way closedCallBack handles an
        // expression, using the cached caption map in place of the prop name.
        if (INSERTFIELD.endsWith(propertyName)) {
            Object fieldObj = this.getModel().getValue(INSERTFIELD);

            // A cleared selection inserts nothing.
            if (WfUtils.isNotEmptyString(fieldObj)) {
                Object content = this.getModel().getValue(CONTENT);
                content = WfUtils.isNotEmptyString(content) ? content : "";

                String fieldValue = "{" + fieldObj + "}";
                if (WfUtils.isEmpty(getPageCache().get(FROM))) {
                    String numberMapNameStr = getPageCache().get(NUMBERMAPNAME);
                    if (WfUtils.isNotEmpty(numberMapNameStr)) {
                        Map<String, String> numberMapName = (Map<String, String>)SerializationUtils.fromJsonString(numberMapNameStr, Map.class);
                        String name = numberMapName.get(fieldObj);
                        fieldValue = name + "：" + fieldValue;
                    }
                    // The "/" separator is added only when there is already text to separate from.
                    if (WfUtils.isNotEmptyString(content)) {
                        fieldValue = "/" + fieldValue;
                    }
                }
                content = content + fieldValue;
                // 自主协同处理过长文本
                if ("wf_autocoordinatemsg".equals(this.getView().getEntityId()) && content.toString().length() > 255) {
                    content = content.toString().subSequence(0, 255);
                }
                this.getModel().setValue(CONTENT, content);
            }
        } else if (LOCALE.equals(propertyName)) {

            // 切换语言
            ChangeData changeData = e.getChangeSet()[0];
            // The old and new language numbers come from the first entry of the change set.
            String oldLang = (String)changeData.getOldValue();
            String newLang = (String)changeData.getNewValue();
            // 切换语言时将页面未提交的值放入缓存
            ILocaleString content = fetchContent();
            // The cache is rewritten only when the box text differs from what is stored for the
            // old language.
            String oldValue = content.get(oldLang);
            String currentValue = (String)getModel().getValue(CONTENT);
            if (!StringUtils.equals(oldValue, currentValue)) {
                content.put(oldLang, currentValue);
                this.putContent(content);
            }
            // 将切换后的语言值显示到多行文本
            String item = content.getItem(newLang);
            // Shows the stored text for the new language, or nothing if that language has no entry
            // yet.
            this.getModel().setValue(CONTENT, item);
        }

    }

    /**
     * 后台缓存获取转多语内容
     * 
     * @return 多语内容
     */
    public ILocaleString fetchContent() {

        // Each call builds a new object from the cached JSON, so changes are kept only after
        // putContent. An empty cache gives an empty LocaleString.
        String s = getPageCache().get(CONTENT_MUL);
        if (StringUtils.isEmpty(s)) {
            return new LocaleString();
        }

        return LocaleString.fromMap((Map<String, String>)SerializationUtils.fromJsonString(s, Map.class));
    }

    /**
     * 多语转存后台缓存
     * 
     * @param content
     *            多语内容
     */
    public void putContent(ILocaleString content) {

        // Overwrites the whole cached map with the JSON of the given content.
        getPageCache().put(CONTENT_MUL, SerializationUtils.toJsonString(content));
    }

    /**
     * 添加语言下拉选项
     * 
     * @return 启用的语言
     */
    private List<EnabledLang> initLocale() {

        // 获取实际启用的语言
        List<EnabledLang> langList = InteServiceHelper.getMultiLangEnabledLang();
        // 设置显示的语言选项
        Map<String, Object> items = new LinkedHashMap<>(langList.size());

        // Each combo caption is the language name and its value is the language number. The
        // LinkedHashMap keeps the order the service returned.
        for (EnabledLang enabledLang : langList) {
            items.put(enabledLang.getName(), enabledLang.getNumber());
        }

        PluginUtil.setComboForControl(items, (ComboEdit)this.getControl(LOCALE));

        // The session's current language becomes the initial selection, and the enabled list is
        // returned so that afterCreateNewData can fill each language.
        String lang = Lang.get().toString();
        this.getModel().setValue(LOCALE, lang);
        return langList;
    }

}
