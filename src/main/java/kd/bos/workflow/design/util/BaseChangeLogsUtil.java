/*
 * Writes change-log entries for workflow base data, such as process administrators and their
 * groups, roles, organisation types, approval comments, mobile summary settings, key auditors and
 * dynamic form mappings. Before an operation, a form plugin stores a JSON snapshot of the affected
 * rows in the page cache, under "arr" for list operations or "entry" for form entries. After the
 * operation, the logging methods read that snapshot back, compare it with the current rows from
 * the callback, and build a multi-language title and detail. Each entry is then written through
 * the workflow ManagementService. The snapshot must therefore be cached before the comparing
 * methods run. Several of those methods re-cache the current rows afterwards, so the next save on
 * the same page compares against them.
 */
package kd.bos.workflow.design.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.StatusConvert;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.lang.Lang;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.design.constants.WfAdminChangeLogEnum;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfRoleDimensionUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.enumeration.WfAdminGroupOrgReceiveMsgEnum;
import kd.bos.workflow.engine.impl.calculator.RoleDimension;
import kd.bos.workflow.service.WfAdminGroupService;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 基础数据变更日志工具类
 *
 */
public class BaseChangeLogsUtil {

    /**
     * Used only to record exceptions that the admin-user snapshot and operation-log helpers catch
     * and swallow.
     */
    protected static Log logger = LogFactory.getLog(BaseChangeLogsUtil.class);

    /**
     * Log type for dynamic form mappings; addChangeLog and addBaseLog give it its own branch.
     */
    public static final String TYPE_DYNAMICFORMMAPPING = "dynamicformmapping";

    /**
     * Log type keys, passed as type and stored in the type column that queryLog filters on.
     */
    private static final String ADMIN = "admin";
    /**
     * When queryLog is asked for this type, it widens the filter to adminGroup, adminUser and
     * syncRoleData together.
     */
    private static final String ADMIN_GROUP = "adminGroup";

    private static final String ADMIN_USER = "adminUser";

    /**
     * Only referenced by the widened adminGroup filter in queryLog.
     */
    private static final String SYNC_ROLE_DATA = "syncRoleData";
    private static final String ROLE = "role";
    private static final String ORGTYPE = "orgtype";
    private static final String COMMENT = "comment";
    private static final String SUMMARY = "summary";
    private static final String KEYAUDITOR = "keyauditor";

    public static final String TASKRULE = "taskrule";
    /**
     * Operation values stored with each entry; disable and enable are written as string literals
     * where they are used.
     */
    public static final String DELETE = "delete";
    public static final String INSERT = "insert";
    public static final String MODIFY = "modify";

    /**
     * Operation value that addGroupAuthBaseLog writes for group authorisation changes.
     */
    private static final String GROUP_AUTH = "groupauth";

    private static final String NUMBER = "number";
    /**
     * Produces "name(number)" with ASCII parentheses, e.g. "Zhang(1001)"; the _ZH variant uses
     * full-width parentheses for Chinese sessions.
     */
    private static final String FORMATSTRING = "%s(%s)";
    private static final String FORMATSTRING_ZH = "%s（%s）";
    /**
     * Page-cache key for the entry snapshot that the diff methods treat as the old state.
     */
    private static final String ENTRY = "entry";

    /**
     * Field keys read from role entry rows and mobile summary rows.
     */
    private static final String ALTERNATEUSER = "alternateuser";
    private static final String STATE = "state";
    private static final String FIELDKEY = "fieldkey";
    private static final String FIELDNAME = "fieldname";
    private static final String FIELDPERCENT = "fieldpercent";
    private static final String FONTCOLOR = "fontcolor";
    private static final String FONTSIZE = "fontsize";

    private static final String USERPOSITION = "userposition";
    /**
     * Page-cache flag; when it is "true", addLogByMove appends a row-order note and then clears
     * the flag.
     */
    public static final String MOVE_FLAG = "moveFlag";
    /**
     * Per-row role dimension values; each one is read as an ILocaleString when it is written into
     * a detail.
     */
    private static final String DIMENSION1 = "dimension1";
    private static final String DIMENSION2 = "dimension2";
    private static final String DIMENSION3 = "dimension3";
    private static final String DIMENSION4 = "dimension4";
    /**
     * Per-row boolean that setRoleDetail reads with getBoolean and then dereferences, so every
     * cached and current role row needs a value for it.
     */
    private static final String INCLUDADMINSUB = "includadminsub";

    /**
     * 取得工作流中心本地化service，用来添加日志
     * baseChangeLogs 写日志
     *
     * @param baseFormId 基础数据主表主键
     * @param type       josn中的type字段，可区分 这个是流程管理员还是常用审批意见还是流程分组还是业务分组还是工作流角色，配置字段操作为租户级配置操作
     * @param op         操作的标识字段，用来区分新增、删除、修改操作
     * @param title      该操作的标题
     * @param detail     该操作的详情
     * @param modifier   该操作的修改者
     */
    public static void addLog(Long baseFormId, String type, String op, ILocaleString title,
            ILocaleString detail, String modifier) {
        // The service is looked up through ServiceFactory on every call; nothing is held between
        // calls.
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        ManagementService managementService = wfService.getManagementService();
        // Title and detail are stored exactly as given, so callers decide whether an entry with an
        // empty detail should be written.
        managementService.insertBaseChangeLogsEntity(baseFormId, type, op, title, detail, modifier);
    }

    /**
     * Opens the wf_basechangelogs list in a new main tab, filtered to the given log type and to
     * the rows selected in the calling list.
     */
    public static void queryLog(IFormView view, String type) {
        // The cast requires the view to be a list view; a plain form view fails here.
        ListSelectedRowCollection rows = ((IListView) view).getSelectedRows();
        Set<Object> idSet = new HashSet<>();
        for (ListSelectedRow row : rows) {
            idSet.add(row.getPrimaryKeyValue());
        }
        ListFilterParameter filterParameter = new ListFilterParameter();
        QFilter qType;
        if(StringUtils.equals(type, ADMIN_GROUP)) {
            List<String> typeList = new ArrayList<>();
            typeList.add(ADMIN_GROUP);
            typeList.add(ADMIN_USER);
            typeList.add(SYNC_ROLE_DATA);
            qType = new QFilter("type", "in", typeList);
        } else {
            qType = new QFilter("type", "=", type);
        }
        // The filter is built unconditionally but is only added when at least one row is selected.
        QFilter qBase = new QFilter("baseformid", "in", idSet);
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(qType);
        // With nothing selected, the baseformid filter is left out, so the list shows every entry
        // of the type.
        if (!idSet.isEmpty()) {
            qFilters.add(qBase);
        }
        filterParameter.setQFilters(qFilters);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setListFilterParameter(filterParameter);
        parameter.setBillFormId("wf_basechangelogs");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    /**
     * 删除、启用、禁用等操作之前把列表选中的数据记录到缓存
     *
     * @param view
     * @param entity
     */
    public static void putBaseArrayCache(IFormView view, String entity) {
        // Must run before a delete, enable or disable, because deleted rows can no longer be
        // queried when the log is written afterwards.
        ListSelectedRowCollection rows = ((IListView) view).getSelectedRows();
        Set<Object> idSet = new HashSet<>();
        for (ListSelectedRow row : rows) {
            idSet.add(row.getPrimaryKeyValue());
        }
        // An empty selection gives an "in" filter on an empty set, and the cached array is then
        // empty.
        QFilter qFilter = new QFilter("id", "in", idSet);
        JSONArray baseArray = new JSONArray();
        // Administrator rows take their name from the linked user and store the user id in the
        // number field.
        if ("wf_administrator".equals(entity)) {
            DynamicObjectCollection entityObjects =
                    QueryServiceHelper.query(entity, "id,userid.name,userid.id", new QFilter[] {qFilter});
            for (DynamicObject object : entityObjects) {
                JSONObject obj = new JSONObject();
                obj.put("id", object.getLong("id"));
                obj.put("name", object.getString("userid.name"));
                obj.put(NUMBER, object.getString("userid.id"));
                baseArray.add(obj);
            }
            // 动态表单映射
        } else if ("wf_dynamicformmapping".equals(entity)) {
            // Mapping names are kept as the raw multi-language values, which addChangeLog later
            // reads back per language as JSON objects.
            DynamicObjectCollection entityObjects =
                    QueryServiceHelper.query(entity,
                            "id, dynamicformnumber.number, dynamicformnumber.name, entitynumber.name, entitynumber.number ",
                            new QFilter[] {qFilter});
            for (DynamicObject object : entityObjects) {
                JSONObject obj = new JSONObject();
                obj.put("id", object.getLong("id"));
                obj.put("dynamicFormNumberNumber",
                        object.get("dynamicformnumber.number"));
                obj.put("dynamicFormNumberName",
                        object.get("dynamicformnumber.name"));
                obj.put("entityNumberNumber",
                        object.get("entitynumber.number"));
                obj.put("entityNumberName",
                        object.get("entitynumber.name"));
                baseArray.add(obj);
            }
        } else {
            // The fallback assumes the entity has number and name fields.
            DynamicObjectCollection entityObjects = QueryServiceHelper.query(entity,
                    "id," + NUMBER + ",name", new QFilter[] {qFilter});
            for (DynamicObject object : entityObjects) {
                JSONObject obj = new JSONObject();
                obj.put("id", object.getLong("id"));
                obj.put("name", object.getString("name"));
                obj.put(NUMBER, object.getString(NUMBER));
                baseArray.add(obj);
            }
        }
        // Overwrites any earlier "arr" snapshot on this page; addChangeLog reads it back.
        view.getService(IPageCache.class).put("arr", baseArray.toJSONString());
    }

    /**
     * 删除、启用、禁用、新增流程分组、审批机构等操作的日志
     *
     * @param view
     * @param source
     * @param type
     */
    public static void addChangeLog(IFormView view, Object source, String type) {
        // 保存在缓存里的disable、enable、delete、insert分录
        String arr = view.getService(IPageCache.class).get("arr");
        // Parsing a missing cache value yields null. Only the adminUser and adminGroup branches
        // check for that; the other branches call size() on it, so they require a snapshot to have
        // been cached first.
        JSONArray baseArray = JSONArray.parseArray(arr);

        // The title starts as the operation verb. op stays "" when source is not a Delete,
        // StatusConvert or Save.
        ILocaleString title = new LocaleString();
        String op = "";

        if (source instanceof Delete) {
            title = WfUtils.getPromptWordLocaleString("删除", "BaseChangeLogsUtil_1", "bos-wf-formplugin");
            op = DELETE;
        } else if (source instanceof StatusConvert) {
            // Any StatusConvert whose type is not "disable" is logged as enable.
            if ("disable".equals(((StatusConvert) source).getType())) {
                title = WfUtils.getPromptWordLocaleString("禁用", "BaseChangeLogsUtil_2", "bos-wf-formplugin");
                op = "disable";
            } else {
                title = WfUtils.getPromptWordLocaleString("启用", "BaseChangeLogsUtil_3", "bos-wf-formplugin");
                op = "enable";
            }
        } else if (source instanceof Save) {
            //新增流程分组、审批机构等操作调用Save的日志
            title = ResManager.getLocaleString("新增", "BaseChangeLogsUtil_9", "bos-wf-formplugin");
            op = INSERT;
        }

        // codeStr stays "" when the operation has no matching enum key, for example an adminGroup
        // operation other than delete.
        String codeStr = "";
        switch (type) {
            // Most types append a localised label to the verb, e.g. "删除" plus "流程管理员：" gives
            // "删除流程管理员：".
            case ADMIN:
                title = mulitLangAppend(title, WfUtils.getPromptWordLocaleString("流程管理员：", "BaseChangeLogsUtil_4", "bos-wf-formplugin"));
                break;
            // For admin users, the verb title is replaced entirely by the enum text for the
            // operation, looked up with a null group argument.
            case ADMIN_USER:
                if(StringUtils.equals(op, DELETE)) {
                    codeStr = WfAdminChangeLogEnum.DELETE_USER.getKey();
                }else if (StringUtils.equals(op, "disable")) {
                    codeStr = WfAdminChangeLogEnum.DISABLE_USER.getKey();
                } else if (StringUtils.equals(op, "enable")) {
                    codeStr = WfAdminChangeLogEnum.ENABLE_USER.getKey();
                } else if (StringUtils.equals(op, INSERT)) {
                    codeStr = WfAdminChangeLogEnum.INSERT_USER.getKey();
                }
                String titleStr = WfAdminChangeLogEnum.getChangeLogStringByKey(codeStr, null);
                title = new LocaleString(titleStr);
                break;
            // Admin groups map only delete to an enum key; other operations look up with codeStr
            // "".
            case ADMIN_GROUP:
                if(StringUtils.equals(op, DELETE)) {
                    codeStr = WfAdminChangeLogEnum.DELETE_GROUP.getKey();
                }
                String groupTitleStr = WfAdminChangeLogEnum.getChangeLogStringByKey(codeStr, null);
                title = new LocaleString(groupTitleStr);
                break;
            case ROLE:
                title = mulitLangAppend(title, WfUtils.getPromptWordLocaleString("工作流角色：", "BaseChangeLogsUtil_5", "bos-wf-formplugin"));
                break;
            case ORGTYPE:
                title = mulitLangAppend(title, WfUtils.getPromptWordLocaleString("组织分类：", "BaseChangeLogsUtil_6", "bos-wf-formplugin"));
                break;
            case COMMENT:
                title = mulitLangAppend(title, WfUtils.getPromptWordLocaleString("常用审批意见：", "BaseChangeLogsUtil_7", "bos-wf-formplugin"));
                break;
            case SUMMARY:
                title = mulitLangAppend(title, WfUtils.getPromptWordLocaleString("移动单据摘要配置信息：", "BaseChangeLogsUtil_8", "bos-wf-formplugin"));
                break;
            case KEYAUDITOR:
                title = mulitLangAppend(title, WfUtils.getPromptWordLocaleString("关键审批人：", "BaseChangeLogsUtil_59", "bos-wf-formplugin"));
                break;
            default:
                break;
        }
        // Comment entries are labelled number(id) rather than name(number), e.g. number "C01" and
        // id 123 give "删除常用审批意见：C01(123)".
        if (COMMENT.equals(type)) {
            for (int i = 0; i < baseArray.size(); i++) {
                JSONObject object = baseArray.getJSONObject(i);
                ILocaleString s = newMulitLangAndAppendString(title, String.format(FORMATSTRING, object.getString(NUMBER), object.getString("id")));
                // Entries from this method have an empty detail, and the modifier is the current
                // user id from the request context.
                addLog(object.getLong("id"), type, op, s, new LocaleString(), RequestContext.get().getUserId());
            }
            // 动态表单映射
        } else if (TYPE_DYNAMICFORMMAPPING.equals(type)) {
            String lan = null;
            // 表单名称
            Object dynamicFormNameDetailOld = null;
            // 实体名称
            Object entityNameDetailOld = null;
            // Each mapping row gets one log entry whose title is filled separately for every
            // supported language.
            Lang[] langs =  WfUtils.getSupportLangs();
            // A single ILocaleString instance is reused for all rows; each row overwrites every
            // supported language item before addLog is called.
            ILocaleString s = new LocaleString();
            for (int i = 0; i < baseArray.size(); i++) {
                JSONObject object = baseArray.getJSONObject(i);
                for (Lang lang : langs) {
                    lan = lang.toString();
                    // Inside the cached snapshot the names are JSON objects keyed by language
                    // string, so each language's text is read with get(lan).
                    dynamicFormNameDetailOld = ((JSONObject) object.get("dynamicFormNumberName")).get(lan);
                    entityNameDetailOld = ((JSONObject) object.get("entityNumberName")).get(lan);
                    // title.get(lan) supplies the per-language verb prefix, and missing names are
                    // written as empty strings.
                    s.setItem(lan, String.format(
                        ResManager.loadKDString(
                            "%1$s表单映射关系：表单  %2$s（%3$s），实体  %4$s（%5$s）。",
                            "BaseChangeLogsUtil_66", "bos-wf-formplugin"),
                        title.get(lan), WfUtils.isEmptyString(dynamicFormNameDetailOld) ? "" : dynamicFormNameDetailOld,
                        object.get("dynamicFormNumberNumber"),
                        WfUtils.isEmptyString(entityNameDetailOld) ? "" : entityNameDetailOld,
                        object.get("entityNumberNumber")));
                }
                addLog(object.getLong("id"), type, op, s, new LocaleString(), RequestContext.get().getUserId());
            }
        } else if(StringUtils.equals(ADMIN_USER, type)) {
            // With no snapshot cached, nothing is logged for admin users.
            if(baseArray == null) {
                return;
            }
            // Only zh_CN and zh_TW sessions get full-width parentheses, e.g. "张三（1001）"; every
            // other language gets "Zhang(1001)".
            String language = RequestContext.get().getLang().toString();
            boolean isChinese = StringUtils.equals(language, Lang.zh_CN.name())
                || StringUtils.equals(language, Lang.zh_TW.name());
            String formatStr = isChinese ? FORMATSTRING_ZH : FORMATSTRING;
            for (int i = 0; i < baseArray.size(); i++) {
                JSONObject object = baseArray.getJSONObject(i);
                ILocaleString s = newMulitLangAndAppendString(title,
                    String.format(formatStr, object.getString("name"),
                        object.getString(NUMBER)));
                // The group name comes from the groupname field that
                // buildAdminUserBaseArrayCacheWithType writes into each row.
                ILocaleString detail = getAdminUserDetail(op, object.getString("groupname"),
                    object.getString("name"), object.getString("number"));
                addLog(object.getLong("id"), type, op, s, detail,
                    RequestContext.get().getUserId());
                // The cache entry is removed inside the loop, but baseArray has already been
                // parsed, so the remaining rows are still logged; the removal keeps a later call
                // from logging the same snapshot again.
                view.getService(IPageCache.class).remove("arr");
            }
        } else if(StringUtils.equals(ADMIN_GROUP, type)) {
            // Only the first cached row is logged. It must carry id and a non-null groupname,
            // because toString() is called on the group name.
            if (baseArray != null) {
                JSONObject groupInfo = baseArray.getJSONObject(0);
                // The title is the enum text followed by the group name, and the detail reads "删除"
                // plus the group name.
                ILocaleString s = newMulitLangAndAppendString(title, groupInfo.get("groupname").toString());
                String detailStr = String.format(
                    ResManager.loadKDString("删除%s", "BaseChangeLogsUtil_93", "bos-wf-formplugin"),
                    groupInfo.get("groupname").toString());
                ILocaleString detail = new LocaleString(detailStr);
                addLog(groupInfo.getLong("id"), type, op, s, detail,
                    RequestContext.get().getUserId());
                view.getService(IPageCache.class).remove("arr");
            }
        } else {
            // Default entries are labelled name(number), e.g. "禁用工作流角色：审批员(R01)".
            for (int i = 0; i < baseArray.size(); i++) {
                JSONObject object = baseArray.getJSONObject(i);
                ILocaleString s = newMulitLangAndAppendString(title, String.format(FORMATSTRING, object.getString("name"), object.getString(NUMBER)));
                addLog(object.getLong("id"), type, op, s, new LocaleString(), RequestContext.get().getUserId());
            }
        }
    }

    /**
     * 获取视图的主键ID
     * 
     * @param view
     * @return
     */
    private static Object getPKID(IFormView view) {
        // The cast requires the form to have been opened with a BaseShowParameter. A null primary
        // key is what the short addBaseLog overload treats as a new record.
        BaseShowParameter baseShowParameter = (BaseShowParameter)view.getFormShowParameter();
        Object id = baseShowParameter.getPkId();
        return id;
    }

    /**
     * baseChangeLogs 基础数据的保存操作（流程管理员、工作流角色、组织分类、常用审批意见等），记录新增保存或修改保存的日志
     *
     * @param view
     * @param type 日志类型
     * @param entity 单据的表名
     * @param baseFormId 记录详情的元数据id
     * @param callback 自定义的回调函数
     * @param isAddNew 是否为新增操作
     */
    public static void addBaseLog(IFormView view, String type, String entity, String baseFormId,
            IBaseChangeLogCallBack callback, boolean isAddNew) {
        // The callback supplies the current rows as JSON; for most types, the cached ENTRY
        // snapshot from before the edit serves as the old side.
        JSONArray arr = callback.getModelArray();
        ILocaleString detail = new LocaleString();
        ILocaleString title = new LocaleString();
        // The verb depends only on isAddNew, and the switch below then extends or replaces it.
        if(isAddNew){
            title = WfUtils.getPromptWordLocaleString("新增","BaseChangeLogsUtil_9", "bos-wf-formplugin");
        } else {
            title = WfUtils.getPromptWordLocaleString("修改","BaseChangeLogsUtil_10", "bos-wf-formplugin");
        }
        switch (type) {
            case "admin":
                // The detail comes from comparing the organisation and application entries against
                // the cached snapshot.
                detail = setAdminDetail(view, arr, ADMIN);
                Object admintype = view.getModel().getValue("admintype");
                String n;
                String uid;
                // When the admin type is set to anything other than "user", the admin is named by
                // adminname and adminid; otherwise the userid object must be present.
                if(!StringUtils.isBlank(admintype) && !"user".equals(admintype)) {
                    ILocaleString adminName = (ILocaleString)view.getModel().getValue("adminname");
                    n = WfUtils.isEmpty(adminName) ? "" : adminName.toString();
                    uid = (String)view.getModel().getValue("adminid");
                } else {
                    Object user = view.getModel().getValue("userid");
                    n = ((DynamicObject)user).getString("name");
                    uid = ((DynamicObject)user).getString("id");
                }
                title = mulitLangAppend(title, WfUtils.getPromptWordLocaleString("流程管理员：", "BaseChangeLogsUtil_4", "bos-wf-formplugin"));
                // E.g. "修改流程管理员：" plus "Zhang(100)".
                title = mulitLangAppendString(title, String.format(FORMATSTRING, n, uid));
                break;
            case ADMIN_GROUP:
                if (arr != null) {
                    JSONObject groupInfo = arr.getJSONObject(0);
                    // 新增分组或编辑分组标题时
                    String key = isAddNew ? WfAdminChangeLogEnum.ADD_GROUP.getKey() : WfAdminChangeLogEnum.UPDATE_GROUP.getKey();
                    String titleStr = WfAdminChangeLogEnum.getChangeLogStringByKey(key, null);
                    title = new LocaleString(titleStr);
                    // A cached oldGroupName takes precedence over the current name, so a rename is
                    // logged under the name the group had before.
                    title = mulitLangAppendString(title,
                        view.getPageCache().get("oldGroupName") != null ? view.getPageCache().get("oldGroupName")
                            : groupInfo.getString("groupname"));
                    // groupChangeDetail is expected to hold an ILocaleString inside the JSON row,
                    // as the cast shows.
                    if(groupInfo.get("groupChangeDetail") != null) {
                        detail = (ILocaleString)groupInfo.get("groupChangeDetail");
                    }
                }
                break;
            case ROLE:
                detail = setRoleDetail(view, arr);
                title = mulitLangAppend(title, WfUtils.getPromptWordLocaleString("工作流角色：", "BaseChangeLogsUtil_5", "bos-wf-formplugin"));
                ILocaleString roleName = (ILocaleString)view.getModel().getValue("name");
                String roleValue = (String)view.getModel().getValue("number");
                // Joins the role name and "(number)" onto the title, e.g. "修改工作流角色：审批员(R01)".
                title = WfMultiLangUtils.jointILocaleString(title, roleName, "", "", "(" + roleValue + ")");
                break;
            case ORGTYPE:
                detail = setOrgDetail(view, arr);
                title = mulitLangAppend(title, WfUtils.getPromptWordLocaleString("组织分类：", "BaseChangeLogsUtil_6", "bos-wf-formplugin"));
                title = mulitLangAppend(title, (ILocaleString)view.getModel().getValue("name"));
                // The number is wrapped in ASCII parentheses after the localised name.
                title = mulitLangAppendString(title, "(" + view.getModel().getValue("number") + ")");
                break;
            case COMMENT:
                // The group must be set on the form, because its number is read unconditionally
                // below.
                DynamicObject groupDynamicObject = (DynamicObject)view.getModel().getValue("group");
                detail = mulitLangAppend(detail, WfUtils.getPromptWordLocaleString("审批意见：", "BaseChangeLogsUtil_11", "bos-wf-formplugin"));
                detail = mulitLangAppend(detail, (ILocaleString)view.getModel().getValue("name"));
                detail = mulitLangAppend(detail, WfUtils.getPromptWordLocaleString("决策项：", "BaseChangeLogsUtil_38", "bos-wf-formplugin"));
                // The decision type is appended as its raw value followed by two spaces as a
                // separator.
                detail = mulitLangAppendString(detail, view.getModel().getValue("decisiontype") + "  ");
                detail = mulitLangAppend(detail, WfUtils.getPromptWordLocaleString("分组编码：", "BaseChangeLogsUtil_39", "bos-wf-formplugin"));
                detail = mulitLangAppendString(detail, groupDynamicObject.getString(NUMBER));
                title = mulitLangAppend(title, WfUtils.getPromptWordLocaleString("常用审批意见：", "BaseChangeLogsUtil_7", "bos-wf-formplugin"));
                // Labelled number(baseFormId), e.g. "新增常用审批意见：C01(123)".
                title = mulitLangAppendString(title, String.format(FORMATSTRING, view.getModel().getValue(NUMBER), baseFormId));
                break;
            case SUMMARY:
                detail = setSummaryDetail(view, arr);
                title = mulitLangAppend(title, WfUtils.getPromptWordLocaleString("移动单据摘要配置信息：", "BaseChangeLogsUtil_8", "bos-wf-formplugin"));
                title = mulitLangAppendString(title,
                    String.format(FORMATSTRING, view.getModel().getValue("name"), view.getModel().getValue(NUMBER)));
                break;
            case KEYAUDITOR:
                // 详情拼接
                detail = mulitLangAppend(detail, WfUtils.getPromptWordLocaleString("关键审批人：", "BaseChangeLogsUtil_59", "bos-wf-formplugin"));
                // Each key auditor's name is followed by two spaces, and the owning organisation
                // is appended after "；所属组织：".
                DynamicObjectCollection keyAuditors = (DynamicObjectCollection)view.getModel().getValue("keyauditor");
                for (DynamicObject keyAuditor : keyAuditors) {
                    detail = mulitLangAppendString(detail, keyAuditor.getDynamicObject("fbasedataid").getLocaleString("name") + "  ");
                }
                DynamicObject org = (DynamicObject)view.getModel().getValue("orgunit");
                detail = mulitLangAppend(detail, WfUtils.getPromptWordLocaleString("；所属组织：", "BaseChangeLogsUtil_60", "bos-wf-formplugin"));
                detail = mulitLangAppend(detail, org.getLocaleString("name"));
                // 标题拼接
                title = mulitLangAppend(title, WfUtils.getPromptWordLocaleString("关键审批人：", "BaseChangeLogsUtil_59", "bos-wf-formplugin"));
                ILocaleString name = (ILocaleString)view.getModel().getValue("name");
                String number = (String)view.getModel().getValue(NUMBER);
                // An empty name gives an empty title suffix; an empty number leaves just the name.
                ILocaleString name1 = jointILocaleString(name, number, "%s(%s)");
                title = mulitLangAppend(title, name1);
                break;
            case TYPE_DYNAMICFORMMAPPING:                
                // This call also rewrites title in place for each language, so the title object
                // passed in is the one that gets logged.
                detail = setDynamicFormMappingDetail(view, arr, isAddNew, title);
                break;
            default:
                break;
        }
        // Edits are logged only when some detail was produced; inserts are always logged, even
        // with an empty detail.
        if (!isAddNew && WfUtils.isNotEmpty(detail)) {
            // baseFormId must be a numeric string, or Long.valueOf throws.
            addLog(Long.valueOf(baseFormId), type, MODIFY, title, detail, RequestContext.get().getUserId());

        } else if (isAddNew) {
            addLog(Long.valueOf(baseFormId), type, INSERT, title, detail, RequestContext.get().getUserId());
        }
        // The current rows become the new baseline, so the next save on this page is compared
        // against what was just saved.
        if (arr != null && !arr.isEmpty()) {
            view.getService(IPageCache.class).put(ENTRY, arr.toJSONString());
        }
    }

    /**
     * baseChangeLogs 基础数据的保存操作，根据视图主键是否为空判断是否为新增操作
     *
     * @param view
     * @param type 日志类型
     * @param entity 单据的表名
     * @param baseFormId 记录详情的元数据id
     * @param callback 自定义的回调函数
     */
    public static void addBaseLog(IFormView view, String type, String entity, String baseFormId,
            IBaseChangeLogCallBack callback) {
        // Decides between insert and modify from the form's primary key: a null key means a new
        // record.
        Object id = getPKID(view);
        Boolean isAddNew = WfUtils.isNullObject(id);
        addBaseLog(view, type, entity, baseFormId, callback, isAddNew);
    }
    
    /**
     * 设置动态表单映射的操作日志
     * 
     * @param view
     * @param newArr 当前分录
     * @param isAddNew 是否为新增操作
     * @param title 操作的标题，由于增加或保存操作标题一样，才需要传入标题，进行修改
     * @return 操作详情
     */
    private static ILocaleString setDynamicFormMappingDetail(IFormView view, JSONArray newArr,
        Boolean isAddNew, ILocaleString title) {
        // Compares only the first row of each array, so both the current array and, when editing,
        // the cached array must hold at least one row.
        ILocaleString detail = new LocaleString();
        String lan = null;
        StringBuilder sb = null;
        // In the current array the names are live ILocaleString objects, while the cached copy
        // below comes back from JSON as JSONObject values keyed by language.
        String modelType =
            (String)((JSONObject)newArr.get(0)).get("modeltype");
        ILocaleString dynamicFormName = (ILocaleString)((JSONObject)newArr.get(0)).get("dynamicFormName");
        ILocaleString entityName = (ILocaleString)((JSONObject)newArr.get(0)).get("entityName");
        ILocaleString description = (ILocaleString) ((JSONObject) newArr.get(0)).get("description");
        String dynamicFormNameDetail = null;
        String entityNameDetail = null;
        String descriptionDetail = null;
        String entityNameDetailOld = null;
        String dynamicFormNameDetailOld = null;
        Lang[] langs = WfUtils.getSupportLangs();
        // For a new mapping, each language gets a sentence with the form type, form and entity; a
        // language with no item falls back to the value's default toString().
        if (isAddNew) {
            for (Lang lang : langs) {
                sb = new StringBuilder();
                lan = lang.toString();
                dynamicFormNameDetail = dynamicFormName.get(lan);
                entityNameDetail = entityName.get(lan);
                sb.append(
                    String.format(
                        ResManager.loadKDString(
                            "%1$s表单类型为 %2$s，表单为 %3$s，实体为  %4$s的映射关系。",
                            "BaseChangeLogsUtil_67", "bos-wf-formplugin"),
                        title.get(lan), modelType,
                        WfUtils.isEmptyString(dynamicFormNameDetail) ?
                            dynamicFormName.toString() : dynamicFormNameDetail,
                        WfUtils.isEmptyString(entityNameDetail) ? entityName.toString()
                            : entityNameDetail));
                // A description is attached by replacing the final "。" with "，" and appending "描述为
                // ….", so the sentence ends with the description.
                if (null != description) {
                    descriptionDetail =
                        description.get(lan);
                    descriptionDetail = WfUtils.isEmptyString(descriptionDetail)
                        ? description.toString() : descriptionDetail;
                    if (WfUtils.isNotEmpty(descriptionDetail)) {
                        sb.replace(sb.lastIndexOf("。"), sb.length(), "，");
                        sb.append(String.format(
                            ResManager.loadKDString("描述为 %1$s。",
                                "BaseChangeLogsUtil_68", "bos-wf-formplugin"),
                            descriptionDetail));
                    }
                }
                detail.setItem(lan, sb.toString());
                // 标题拼接
                dynamicFormNameDetailOld = dynamicFormName.get(lan);
                dynamicFormNameDetailOld = WfUtils.isEmptyString(dynamicFormNameDetailOld) ?
                    dynamicFormName.toString() : dynamicFormNameDetailOld;
                entityNameDetailOld = entityName.get(lan);
                entityNameDetailOld = WfUtils.isEmptyString(entityNameDetailOld) ?
                    entityName.toString() : entityNameDetailOld;
                title.setItem(lan, String.format(
                    ResManager.loadKDString(
                        "%1$s表单映射关系：表单  %2$s（%3$s），实体  %4$s（%5$s）。",
                        "BaseChangeLogsUtil_66", "bos-wf-formplugin"),
                    title.get(lan), dynamicFormNameDetailOld,
                    ((JSONObject)newArr.get(0)).get("dynamicFormNumber"),
                    entityNameDetailOld,
                    ((JSONObject)newArr.get(0)).get("entityNumber")));
            }
        } else {
            // When editing, the old row comes from the ENTRY cache, so putBaseModelCache or an
            // earlier addBaseLog must have run on this page.
            String entry = view.getService(IPageCache.class).get(ENTRY);
            JSONArray arr = JSONArray.parseArray(entry);
            String modelTypeOld = (String)((JSONObject)arr.get(0)).get("modeltype");
            JSONObject dynamicFormNameOld = (JSONObject)((JSONObject)arr.get(0)).get("dynamicFormName");
            JSONObject entityNameOld = (JSONObject)((JSONObject)arr.get(0)).get("entityName");
            JSONObject descriptionOld = (JSONObject) ((JSONObject) arr.get(0)).get("description");
            String descriptionDetailOld = null;
            for (Lang lang : langs) {
                sb = new StringBuilder();
                lan = lang.toString();
                // 设置前置
                sb.append(title.get(lan));
                // 表单类型对比
                if (!modelTypeOld.equals(modelType)) {
                    sb.append(String.format(
                        ResManager.loadKDString("表单类型从  %1$s 修改为  %2$s；",
                            "BaseChangeLogsUtil_69", "bos-wf-formplugin"),
                        modelTypeOld, modelType));
                } 
                // 表单名称对比
                dynamicFormNameDetailOld = dynamicFormNameOld.getString(lan);
                // A missing old name becomes "", so a language that gains a name is reported as a
                // change.
                dynamicFormNameDetailOld = WfUtils.isEmptyString(dynamicFormNameDetailOld) ? "" : dynamicFormNameDetailOld;
                dynamicFormNameDetail = dynamicFormName.get(lan);
                dynamicFormNameDetail = WfUtils.isEmptyString(dynamicFormNameDetail) ?
                    dynamicFormName.toString() : dynamicFormNameDetail;
                if (!dynamicFormNameDetailOld.equals(dynamicFormNameDetail)) {
                    sb.append(String.format(
                        ResManager.loadKDString("表单从  %1$s 修改为  %2$s；",
                            "BaseChangeLogsUtil_70", "bos-wf-formplugin"),
                        dynamicFormNameDetailOld, dynamicFormNameDetail));
                }
                // 实体名称对比
                entityNameDetailOld = entityNameOld.getString(lan);
                entityNameDetailOld = WfUtils.isEmptyString(entityNameDetailOld) ? "" : entityNameDetailOld;
                entityNameDetail = entityName.get(lan);
                entityNameDetail = WfUtils.isEmptyString(entityNameDetail) ?
                    entityName.toString() : entityNameDetail;
                if (!entityNameDetailOld.equals(entityNameDetail)) {
                    sb.append(String.format(
                        ResManager.loadKDString("实体从 %1$s 修改为  %2$s；",
                            "BaseChangeLogsUtil_71", "bos-wf-formplugin"),
                        entityNameDetailOld, entityNameDetail));
                }
                 // 判断描述是否修改
                if (null != descriptionOld) {
                    descriptionDetailOld = descriptionOld.getString(lan);
                    descriptionDetailOld = WfUtils.isEmptyString(descriptionDetailOld) ? ""
                        : descriptionDetailOld;
                }
                // Both descriptions are normalised to a single space when empty, so empty and
                // absent compare equal and are not reported.
                descriptionDetailOld =
                    WfUtils.isEmpty(descriptionDetailOld) ? " " : descriptionDetailOld;
                if (null != description) {
                    descriptionDetail = description.get(lan);
                    descriptionDetail = WfUtils.isEmptyString(descriptionDetail) ? description.toString() : descriptionDetail;
                }
                descriptionDetail = WfUtils.isEmpty(descriptionDetail) ? " " : descriptionDetail;
                if (null != descriptionDetailOld && null != descriptionDetail
                    && !descriptionDetailOld.equals(descriptionDetail)) {
                    sb.append(String.format(
                        ResManager.loadKDString("描述从 %1$s 修改为  %2$s；",
                            "BaseChangeLogsUtil_72", "bos-wf-formplugin"),
                        descriptionDetailOld, descriptionDetail));
                }
                // The last "；" is turned into "。" to close the sentence, e.g. "…实体从 A 修改为  B；"
                // ends as "…实体从 A 修改为  B。".
                int lastSemicolon = sb.lastIndexOf("；");
                if (lastSemicolon >= 0) {
                    sb.replace(lastSemicolon, sb.length(), "。");
                }

                detail.setItem(lan, sb.toString());

                // 使用修改前的表单与实体重新设置标题
                title.setItem(lan, String.format(
                    ResManager.loadKDString(
                        "%1$s表单映射关系：表单  %2$s（%3$s），实体  %4$s（%5$s）。",
                        "BaseChangeLogsUtil_66", "bos-wf-formplugin"),
                    title.get(lan), dynamicFormNameDetailOld,
                    ((JSONObject)arr.get(0)).get("dynamicFormNumber"),
                    entityNameDetailOld,
                    ((JSONObject)arr.get(0)).get("entityNumber")));

            }
        }
        return detail;
    }

    /**
     * 获取基础数据缓存的JsonArray Baselog回调接口
     *
     * @param view
     * @param callback 自定义回调函数
     */
    public static void putBaseModelCache(IFormView view, String type, IBaseChangeLogCallBack callback) {
        // Caches the callback's rows as the baseline that the later diff methods read from ENTRY.
        JSONArray arr = callback.getModelArray();
        view.getService(IPageCache.class).put(ENTRY, arr.toJSONString());
    }

    /**
     * Row identity for role entries: position rows use "approvalposition_id", other rows
     * "user_id", e.g. user "Zhang" on row 5 gives "Zhang_5".
     */
    private static String getUniqueKey(JSONObject item) {
        if("approvalposition".equals(item.getString("roleType"))) {
            return String.format("%s_%s", item.getString("approvalposition"), item.getString("id"));
        } else {
            return String.format("%s_%s", item.getString("user"), item.getString("id"));
        }
    }

    /**
     * 设置角色详情
     * 
     * @param view
     * @param newArr
     * @return
     */
    private static ILocaleString setRoleDetail(IFormView view, JSONArray newArr) {
        // 先取出旧的分录信息
        String entry = view.getService(IPageCache.class).get(ENTRY);
        // The snapshot must exist, because arr.size() is called right away.
        JSONArray arr = JSONArray.parseArray(entry);
        Set<String> oldSet = new HashSet<>(arr.size());
        Set<String> newSet = new HashSet<>(newArr.size());
        // key = 人员或审批岗位_行id， value = 分录具体值
        Map<String, JSONObject> oldMap = new HashMap<>(arr.size());
        Map<String, JSONObject> newMap = new HashMap<>(newArr.size());

        for (int i = 0; i < arr.size(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            String key = getUniqueKey(obj);
            oldSet.add(key);
            oldMap.put(key, obj);
        }

        for (int i = 0; i < newArr.size(); i++) {
            JSONObject obj = newArr.getJSONObject(i);
            String key = getUniqueKey(obj);
            newSet.add(key);
            newMap.put(key, obj);
        }

        // 求删除的分录
        Set<String> delSet = new HashSet<>();
        // E.g. old keys {A_1, B_2} and new keys {B_2, C_3} give deleted {A_1}, added {C_3} and
        // kept {B_2}.
        delSet.addAll(oldSet);
        delSet.removeAll(newSet);

        // 求新增的分录
        Set<String> addSet = new HashSet<>();
        addSet.addAll(newSet);
        addSet.removeAll(oldSet);

        // 求修改的分录
        Set<String> changeSet = new HashSet<>();
        changeSet.addAll(oldSet);
        // Kept keys are compared field by field below; only rows with a real difference produce
        // text.
        changeSet.retainAll(newSet);

        ILocaleString detail = new LocaleString();
        // The old dimension config is read from the page cache key "roledimension", which has to
        // be stored when the form loads.
        String oldDimension = view.getService(IPageCache.class).get("roledimension");
        String newDimension = (String) view.getModel().getValue("roledimension");
        // 判断多维度是否被修改
        if((WfUtils.isEmpty(oldDimension) && WfUtils.isNotEmpty(newDimension))
                || (WfUtils.isNotEmpty(oldDimension) && !oldDimension.equals(newDimension))) {
            detail = mulitLangAppend(detail,
                WfUtils.getPromptWordLocaleString("多维度信息修改为：", "BaseChangeLogsUtil_49", "bos-wf-formplugin"));
            detail = mulitLangAppendString(detail, newDimension);
            detail = mulitLangAppendString(detail, "; ");
        }

        // 记录修改分录日志
        if (!changeSet.isEmpty()) {
            ILocaleString entryDetail = new LocaleString();
            entryDetail = mulitLangAppend(entryDetail,
                WfUtils.getPromptWordLocaleString("修改分录：", "BaseChangeLogsUtil_13", "bos-wf-formplugin"));
            // flag records whether any kept row differs at all; entryDetail, header included, is
            // only added when it is set, so a bare "修改分录：" is never logged.
            Boolean flag = Boolean.FALSE;
            for (String o : changeSet) {
                // Per-row marker: the first change in a row writes the row label and "、", and
                // later changes in the same row write only a "、" separator.
                Boolean loopFlag = Boolean.FALSE;
                JSONObject oldOrg = oldMap.get(o);
                JSONObject newOrg = newMap.get(o);
                if ((oldOrg != null && newOrg != null)) {
                    // This combined test covers the same fields as the separate checks below and
                    // serves only to set flag.
                    if((WfUtils.isEmpty(oldOrg.getString("org"))
                            && WfUtils.isNotEmpty(newOrg.getString("org")))
                        || (WfUtils.isNotEmpty(oldOrg.getString("org"))
                            && !StringUtils.equals(oldOrg.getString("org"),
                                newOrg.getString("org")))
                        || !StringUtils.equals(oldOrg.getString("type"),
                            newOrg.getString("type"))
                        || !StringUtils.equals(oldOrg.getString(ALTERNATEUSER),
                            newOrg.getString(ALTERNATEUSER))
                        || (WfUtils.isEmpty(oldOrg.getString(USERPOSITION))
                            && WfUtils.isNotEmpty(newOrg.getString(USERPOSITION)))
                        || (WfUtils.isNotEmpty(oldOrg.getString(USERPOSITION))
                            && !StringUtils.equals(oldOrg.getString(USERPOSITION),
                                newOrg.getString(USERPOSITION)))
                        || isDimenSionChange(oldOrg, newOrg)
                        || !oldOrg.getBoolean(INCLUDADMINSUB)
                            .equals(newOrg.getBoolean(INCLUDADMINSUB))) {
                        flag = Boolean.TRUE;
                    }
                }
                // 判断审批组织是否被修改
                if ((oldOrg != null && newOrg != null)
                    && ((WfUtils.isEmpty(oldOrg.getString("org"))
                        && WfUtils.isNotEmpty(newOrg.getString("org")))
                        || (WfUtils.isNotEmpty(oldOrg.getString("org"))
                            && !StringUtils.equals(oldOrg.getString("org"),
                                newOrg.getString("org"))))) {
                    loopFlag = Boolean.TRUE;
                    entryDetail = mulitLangAppendString(entryDetail, removeIndex(o) + "、");
                    entryDetail = mulitLangAppend(entryDetail, WfUtils
                        .getPromptWordLocaleString(" 审批组织 ", "BaseChangeLogsUtil_45", "bos-wf-formplugin"));
                    entryDetail = mulitLangAppendString(entryDetail, newOrg.getString("org"));
                }
                // 判断包含行政组织下级是否会被修改
                if (oldOrg != null && newOrg != null
                        && !oldOrg.getBoolean(INCLUDADMINSUB).equals(newOrg.getBoolean(INCLUDADMINSUB))) {
                        if (loopFlag) {
                            entryDetail = mulitLangAppendString(entryDetail, "、");
                        } else {
                            loopFlag = Boolean.TRUE;
                            entryDetail = mulitLangAppendString(entryDetail, removeIndex(o) + "、");
                        }
                        entryDetail = mulitLangAppend(entryDetail, WfMultiLangUtils.getLocaleString(" 包含行政组织下级 %s ",
                            "BaseChangeLogsUtil_77", "bos-wf-formplugin", new Object[]{ newOrg.getString(INCLUDADMINSUB)}));
                }
                // 判断维度是否被修改 遍历维度信息的list，若存在说明有配置维度信息
                if (WfUtils.isNotEmpty(newDimension)) {
                    Map<String, Object> dimensionInfos = WfRoleDimensionUtil.getDimensionInfos(newDimension);
                    List<RoleDimension> rdList = (List<RoleDimension>)dimensionInfos.get("dimensions");
                    if (rdList != null) {
                        int size = rdList.size();
                        if (isValueChange(oldOrg, newOrg, DIMENSION1)) {
                            if (loopFlag) {
                                entryDetail = mulitLangAppendString(entryDetail, "、");
                            } else {
                                loopFlag = Boolean.TRUE;
                                entryDetail = mulitLangAppendString(entryDetail, removeIndex(o) + "、");
                            }
                            entryDetail = mulitLangAppendString(entryDetail, " ");
                            ILocaleString dimension1 =
                                WfUtils.getPromptWordLocaleString("维度1", "BaseChangeLogsUtil_50",
                                    "bos-wf-formplugin");
                            // 获取维度对象的显示名
                            if (size >= 1) {
                                String entityNumber = rdList.get(0).getEntityNumber();
                                DynamicObject dynObject = WfRoleDimensionUtil.getObjectType(entityNumber);
                                if (dynObject != null) {
                                    dimension1 = dynObject.getDataEntityType().getDisplayName();
                                }
                            }
                            entryDetail = mulitLangAppend(entryDetail, dimension1);
                            entryDetail = mulitLangAppend(entryDetail, WfUtils
                                    .getPromptWordLocaleString("修改为", "BaseChangeLogsUtil_58", "bos-wf-formplugin"));
                            entryDetail = mulitLangAppend(entryDetail, (ILocaleString)newOrg.get(DIMENSION1));
                        }
                        if (isValueChange(oldOrg, newOrg, DIMENSION2)) {
                            if (loopFlag) {
                                entryDetail = mulitLangAppendString(entryDetail, "、");
                            } else {
                                loopFlag = Boolean.TRUE;
                                entryDetail = mulitLangAppendString(entryDetail, removeIndex(o) + "、");
                            }
                            entryDetail = mulitLangAppendString(entryDetail, " ");
                            ILocaleString dimension2 =
                                WfUtils.getPromptWordLocaleString("维度2", "BaseChangeLogsUtil_51",
                                    "bos-wf-formplugin");
                            // 获取维度对象的显示名
                            if (size >= 2) {
                                String entityNumber = rdList.get(1).getEntityNumber();
                                DynamicObject dynObject = WfRoleDimensionUtil.getObjectType(entityNumber);
                                if (dynObject != null) {
                                    dimension2 = dynObject.getDataEntityType().getDisplayName();
                                }
                            }
                            entryDetail = mulitLangAppend(entryDetail, dimension2);
                            entryDetail = mulitLangAppend(entryDetail, WfUtils
                                .getPromptWordLocaleString("修改为", "BaseChangeLogsUtil_58", "bos-wf-formplugin"));
                            entryDetail = mulitLangAppend(entryDetail, (ILocaleString)newOrg.get(DIMENSION2));
                        }
                        if (isValueChange(oldOrg, newOrg, DIMENSION3)) {
                            if (loopFlag) {
                                entryDetail = mulitLangAppendString(entryDetail, "、");
                            } else {
                                loopFlag = Boolean.TRUE;
                                entryDetail = mulitLangAppendString(entryDetail, removeIndex(o) + "、");
                            }
                            entryDetail = mulitLangAppendString(entryDetail, " ");
                            ILocaleString dimension3 =
                                WfUtils.getPromptWordLocaleString("维度3", "BaseChangeLogsUtil_52",
                                    "bos-wf-formplugin");
                            // 获取维度对象的显示名
                            if (size >= 3) {
                                String entityNumber = rdList.get(2).getEntityNumber();
                                DynamicObject dynObject = WfRoleDimensionUtil.getObjectType(entityNumber);
                                if (dynObject != null) {
                                    dimension3 = dynObject.getDataEntityType().getDisplayName();
                                }
                            }
                            entryDetail = mulitLangAppend(entryDetail, dimension3);
                            entryDetail = mulitLangAppend(entryDetail, WfUtils
                                .getPromptWordLocaleString("修改为", "BaseChangeLogsUtil_58", "bos-wf-formplugin"));
                            entryDetail = mulitLangAppend(entryDetail, (ILocaleString)newOrg.get(DIMENSION3));
                        }
                        if (isValueChange(oldOrg, newOrg, DIMENSION4)) {
                            if (loopFlag) {
                                entryDetail = mulitLangAppendString(entryDetail, "、");
                            } else {
                                loopFlag = Boolean.TRUE;
                                entryDetail = mulitLangAppendString(entryDetail, removeIndex(o) + "、");
                            }
                            entryDetail = mulitLangAppendString(entryDetail, " ");
                            ILocaleString dimension4 =
                                WfUtils.getPromptWordLocaleString("维度4", "BaseChangeLogsUtil_53",
                                    "bos-wf-formplugin");
                            // 获取维度对象的显示名
                            if (size >= 4) {
                                String entityNumber = rdList.get(3).getEntityNumber();
                                DynamicObject dynObject = WfRoleDimensionUtil.getObjectType(entityNumber);
                                if (dynObject != null) {
                                    dimension4 = dynObject.getDataEntityType().getDisplayName();
                                }
                            }
                            entryDetail = mulitLangAppend(entryDetail, dimension4);
                            entryDetail = mulitLangAppend(entryDetail, WfUtils
                                .getPromptWordLocaleString("修改为", "BaseChangeLogsUtil_58", "bos-wf-formplugin"));
                            entryDetail = mulitLangAppend(entryDetail, (ILocaleString)newOrg.get(DIMENSION4));
                        }
                    }
                }
                // 判断代理人员或人员缺失时是否修改
                if ((oldOrg != null && newOrg != null)
                    && (!StringUtils.equals(oldOrg.getString("type"),
                        newOrg.getString("type"))
                        || !StringUtils.equals(oldOrg.getString(ALTERNATEUSER),
                            newOrg.getString(ALTERNATEUSER)))) {
                    if (loopFlag) {
                        entryDetail = mulitLangAppendString(entryDetail, "、");
                    } else {
                        loopFlag = Boolean.TRUE;
                        entryDetail = mulitLangAppendString(entryDetail, removeIndex(o) + "、");
                    }
                    entryDetail = mulitLangAppendString(entryDetail, " ");
                    ILocaleString iStr = ResManager.getLocaleString("人员缺失时由 ", "BaseChangeLogsUtil_20",
                        "bos-wf-formplugin");
                    entryDetail = mulitLangAppend(entryDetail, iStr);
                    if (!StringUtils.equals(oldOrg.getString("type"), newOrg.getString("type"))) {
                        if ("superior".equals(newOrg.getString("type"))) {
                            entryDetail = mulitLangAppend(entryDetail,
                                WfUtils.getPromptWordLocaleString("由组织负责人审批", "BaseChangeLogsUtil_16",
                                    "bos-wf-formplugin"));
                        } else {
                            entryDetail = mulitLangAppendString(entryDetail,
                                newOrg.getString(ALTERNATEUSER));
                        }
                    } else {
                        entryDetail = mulitLangAppendString(entryDetail,
                            newOrg.getString(ALTERNATEUSER));
                    }
                    entryDetail = mulitLangAppend(entryDetail,
                        WfUtils.getPromptWordLocaleString(" 处理","BaseChangeLogsUtil_17", "bos-wf-formplugin"));
                }

                // 判断该角色下职位是否修改
                if ((oldOrg != null && newOrg != null)
                        && (WfUtils.isEmpty(oldOrg.getString(USERPOSITION))
                            && WfUtils.isNotEmpty(newOrg.getString(USERPOSITION))
                            || (WfUtils.isNotEmpty(oldOrg.getString(USERPOSITION))
                                    && !StringUtils.equals(oldOrg.getString(USERPOSITION),
                                            newOrg.getString(USERPOSITION))))) {
                    // A position change writes its own row label in front, e.g. "Zhang 的职位修改为
                    // Manager", without a leading separator.
                    loopFlag = Boolean.TRUE;
                    ILocaleString postionDetail = new LocaleString("");
                    postionDetail = mulitLangAppendString(postionDetail, removeIndex(o));
                    postionDetail = mulitLangAppend(postionDetail, WfUtils
                            .getPromptWordLocaleString(" 的职位修改为 ", "BaseChangeLogsUtil_46", "bos-wf-formplugin"));
                    postionDetail = mulitLangAppendString(postionDetail, newOrg.getString(USERPOSITION));
                    entryDetail = mulitLangAppend(entryDetail, postionDetail);
                }

                // Each changed row ends with "; ".
                if (loopFlag) {
                    entryDetail = mulitLangAppendString(entryDetail, "; ");
                }
            }
            if (flag) {
                detail = mulitLangAppend(detail, entryDetail);
            }
        }
        // 记录新增行日志
        if (!addSet.isEmpty()) {
            detail = mulitLangAppend(detail, WfUtils.getPromptWordLocaleString("增加分录：",
                "BaseChangeLogsUtil_19", "bos-wf-formplugin"));
            for (String o : addSet) {
                detail = mulitLangAppendString(detail, removeIndex(o) + "、");

                JSONObject obj = newMap.get(o);
                // 记录新增行各个字段
                if (WfUtils.isNotEmpty(obj.getString("org"))) {
                    detail = mulitLangAppend(detail, WfUtils
                            .getPromptWordLocaleString(" 审批组织 ", "BaseChangeLogsUtil_45", "bos-wf-formplugin"));
                    detail = mulitLangAppendString(detail, obj.getString("org") + "、");
                }
                // 记录多维度信息
                if ((WfUtils.isNotEmptyString(obj.get(DIMENSION1)))) {
                    detail = mulitLangAppend(detail, WfUtils
                        .getPromptWordLocaleString("维度1为",  "BaseChangeLogsUtil_54", "bos-wf-formplugin"));
                    detail = mulitLangAppend(detail, (ILocaleString)obj.get(DIMENSION1));
                    detail = mulitLangAppendString(detail, "、");
                }
                if ((WfUtils.isNotEmptyString(obj.get(DIMENSION2)))) {
                    detail = mulitLangAppend(detail, WfUtils
                        .getPromptWordLocaleString("维度2为",  "BaseChangeLogsUtil_55", "bos-wf-formplugin"));
                    detail = mulitLangAppend(detail, (ILocaleString)obj.get(DIMENSION2));
                    detail = mulitLangAppendString(detail, "、");
                }
                if ((WfUtils.isNotEmptyString(obj.get(DIMENSION3)))) {
                    detail = mulitLangAppend(detail, WfUtils
                        .getPromptWordLocaleString("维度3为",  "BaseChangeLogsUtil_56", "bos-wf-formplugin"));
                    detail = mulitLangAppend(detail, (ILocaleString)obj.get(DIMENSION3));
                    detail = mulitLangAppendString(detail, "、");
                }
                if ((WfUtils.isNotEmptyString(obj.get(DIMENSION4)))) {
                    detail = mulitLangAppend(detail, WfUtils
                        .getPromptWordLocaleString("维度4为",  "BaseChangeLogsUtil_57", "bos-wf-formplugin"));
                    detail = mulitLangAppend(detail, (ILocaleString)obj.get(DIMENSION4));
                    detail = mulitLangAppendString(detail, "、");
                }
                detail = mulitLangAppend(detail, WfMultiLangUtils.getLocaleString("包含行政组织下级 %s 、",
                    "BaseChangeLogsUtil_73", "bos-wf-formplugin", new Object[]{obj.get(INCLUDADMINSUB)}));
                detail = mulitLangAppend(detail,
                    WfUtils.getPromptWordLocaleString("人员缺失时由 ", "BaseChangeLogsUtil_20", "bos-wf-formplugin"));
                if ("superior".equals(obj.getString("type"))) {
                    detail = mulitLangAppend(detail,
                        WfUtils.getPromptWordLocaleString("由组织负责人审批", "BaseChangeLogsUtil_16",
                            "bos-wf-formplugin"));
                } else {
                    detail = mulitLangAppendString(detail, obj.getString(ALTERNATEUSER));
                }

                // Approval-position rows stop after the handler; user rows also state the
                // position, or "未设置；" when it is empty.
                if ("approvalposition".equals(obj.getString("roleType"))) {
                    detail = mulitLangAppend(detail,
                        WfUtils.getPromptWordLocaleString(" 处理 ", "BaseChangeLogsUtil_65", "bos-wf-formplugin"));
                } else {
                    detail = mulitLangAppend(detail,
                        WfUtils.getPromptWordLocaleString(" 处理、 ", "BaseChangeLogsUtil_17", "bos-wf-formplugin"));
                    detail = mulitLangAppend(detail,
                        WfUtils.getPromptWordLocaleString("该角色下职位 ", "BaseChangeLogsUtil_46", "bos-wf-formplugin"));
                    String userPostionStr = obj.getString(USERPOSITION);
                    ILocaleString userPostion = WfUtils.isEmpty(userPostionStr) ? WfUtils.getPromptWordLocaleString("未设置；",
                        "BaseChangeLogsUtil_47", "bos-wf-formplugin") : new LocaleString(userPostionStr + ";");
                    detail = mulitLangAppend(detail, userPostion);
                }
            }
        }

        // 删除分录日志
        if (!delSet.isEmpty()) {
            detail = mulitLangAppend(detail,
                WfUtils.getPromptWordLocaleString("删除分录：", "BaseChangeLogsUtil_21", "bos-wf-formplugin"));
            // Deleted rows are listed by label only, e.g. key "Zhang_5" is written as "Zhang;".
            for (String o : delSet) {
                detail = mulitLangAppendString(detail, removeIndex(o) + ";");
            }
        }
        // The row-order note is appended after all row changes, so a save that only moved rows
        // still yields a detail.
        detail = addLogByMove(view, detail);

        return detail;
    }

    /**
     * 判断维度是否被修改
     *
     * @param oldOrg
     * @param newOrg
     * @return
     */
    private static boolean isDimenSionChange(JSONObject oldOrg, JSONObject newOrg) {
        // True as soon as any of the four dimension slots differs.
        return isValueChange(oldOrg, newOrg, DIMENSION1) || isValueChange(oldOrg, newOrg, DIMENSION2)
            || isValueChange(oldOrg, newOrg, DIMENSION3) || isValueChange(oldOrg, newOrg, DIMENSION4);
    }

    /**
     * 判断分录中指定字段的值是否被修改
     *
     * @return
     */
    private static boolean isValueChange(JSONObject oldOrg, JSONObject newOrg, String value) {
        // A row that exists on only one side counts as changed; both rows null falls through to
        // false.
        if (oldOrg == null && newOrg != null || oldOrg != null && newOrg == null) {
            return Boolean.TRUE;
        } else if (newOrg != null && value != null) {
            // Changed when the value was empty and is now set, or when it was set and is no longer
            // equal; clearing a set value therefore counts as a change.
            return (WfUtils.isEmptyString(oldOrg.get(value))
                && WfUtils.isNotEmptyString(newOrg.get(value)))
                || (WfUtils.isNotEmptyString(oldOrg.get(value))
                    && !oldOrg.get(value).equals(newOrg.get(value)));
        }
        return Boolean.FALSE;
    }

    /**
     * 如果是因为上移、下移行发生修改加上以下拼接
     *
     * @param view
     * @param detail
     * @return
     */
    private static ILocaleString addLogByMove(IFormView view, ILocaleString detail) {

        // Reads the flag through getPageCache, which has to be the same cache the move handler
        // wrote to.
        String moveFlag = view.getPageCache().get(MOVE_FLAG);
        if ("true".equals(moveFlag)) {
            detail = mulitLangAppend(detail, WfUtils.getPromptWordLocaleString("行顺序调整；",
                "BaseChangeLogsUtil_48", "bos-wf-formplugin"));
            // The flag is cleared after use, so the note is logged for one save only.
            view.getPageCache().remove(MOVE_FLAG);
        }
        return detail;
    }

    /**
     * Returns the text before the first underscore, e.g. "Zhang_5" becomes "Zhang"; null or empty
     * input is returned unchanged.
     */
    private static String removeIndex(String user) {
        if (WfUtils.isNotEmpty(user)) {
            user = user.split("_")[0];
        }
        return user;
    }

    @SuppressWarnings("unused")
    private static String addIndex(String user, int index) {
        // Produces the "value_index" shape whose prefix removeIndex takes back.
        return user + "_" + index;
    }

    /**
     * 设置流程管理员组织分录及应用分录的操作详情
     *
     * @param view
     * @param newArr
     * @param type 日志类型
     * @return
     */
    private static ILocaleString setAdminDetail(IFormView view, JSONArray newArr, String type) {
        // Organisation rows are keyed by "org" and toggled by "state"; application rows are keyed
        // by "appnames" and toggled by "receivemsg". Both parts are compared against the same
        // cached snapshot.
        String entry = view.getService(IPageCache.class).get(ENTRY);
        JSONArray arr = JSONArray.parseArray(entry);
        ILocaleString detail = new LocaleString();
        // The type is passed on so that adminGroup organisation rows use the three-level
        // receive-message description.
        detail = mulitLangAppend(detail,
                buildAdminEntryLog(arr, newArr, "org", STATE, ResManager.getLocaleString("【组织】",
                        "BaseChangeLogsUtil_61", "bos-wf-formplugin"), type));
        detail = mulitLangAppend(detail,
                buildAdminEntryLog(arr, newArr, "appnames", "receivemsg", ResManager
                        .getLocaleString("【应用】", "BaseChangeLogsUtil_62", "bos-wf-formplugin"), type));
        return detail;
    }

    /**
     * 设置组织分类的操作详情
     *
     * @param view
     * @param newArr
     * @return
     */
    private static ILocaleString setOrgDetail(IFormView view, JSONArray newArr) {
        // 先取出旧的分录信息
        String entry = view.getService(IPageCache.class).get(ENTRY);
        // Rows are matched by their id field, so a row that is re-added with a new id shows up as
        // one delete plus one add.
        JSONArray arr = JSONArray.parseArray(entry);
        Set<String> oldSet = new HashSet<>(arr.size());
        Set<String> newSet = new HashSet<>(newArr.size());
        Map<String, JSONObject> oldMap = new HashMap<>(arr.size());
        Map<String, JSONObject> newMap = new HashMap<>(newArr.size());

        for (int i = 0; i < arr.size(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            oldSet.add(obj.getString("id"));
            oldMap.put(obj.getString("id"), obj);
        }

        for (int i = 0; i < newArr.size(); i++) {
            JSONObject obj = newArr.getJSONObject(i);
            newSet.add(obj.getString("id"));
            newMap.put(obj.getString("id"), obj);
        }

        // 求删除的分录
        Set<String> delSet = new HashSet<>();
        delSet.addAll(oldSet);
        delSet.removeAll(newSet);

        // 求新增的分录
        Set<String> addSet = new HashSet<>();
        addSet.addAll(newSet);
        addSet.removeAll(oldSet);

        // 求修改的分录
        Set<String> changeSet = new HashSet<>();
        changeSet.addAll(oldSet);
        changeSet.retainAll(newSet);

        ILocaleString detail = new LocaleString("");
        // 记录修改行日志
        if (!changeSet.isEmpty()) {
            detail = mulitLangAppend(detail,
                WfUtils.getPromptWordLocaleString("修改组织：",
                    "BaseChangeLogsUtil_22", "bos-wf-formplugin"));
            boolean flag = false;
            for (String o : changeSet) {

                JSONObject oldOrg = oldMap.get(o);
                JSONObject newOrg = newMap.get(o);
                // (!a) == b is true exactly when the old and new include-subordinates states
                // differ.
                if (!oldOrg.getBooleanValue(STATE) == newOrg.getBooleanValue(STATE)) {
                    flag = true;
                    // The org value may be an ILocaleString or, after a cache round trip, a
                    // JSONObject; getILocaleString accepts both.
                    ILocaleString org = getILocaleString(newOrg.get("org"));
                    detail = mulitLangAppend(detail, org);
                    if (newOrg.getBooleanValue(STATE)) {
                        detail = mulitLangAppend(detail, WfUtils.getPromptWordLocaleString(
                            "; 包含下级; ","BaseChangeLogsUtil_23", "bos-wf-formplugin"));
                    } else {
                        detail = mulitLangAppend(detail, WfUtils.getPromptWordLocaleString(
                            "; 不包含下级; ", "BaseChangeLogsUtil_24","bos-wf-formplugin"));
                    }
                }
            }
            // If no kept row changed, the "修改组织：" header is discarded; nothing else has been
            // appended yet at this point.
            if (!flag) {
                detail = new LocaleString("");
            }
        }
        // 记录新增行日志
        if (!addSet.isEmpty()) {
            detail = mulitLangAppend(detail,
                WfUtils.getPromptWordLocaleString("增加组织：",
                    "BaseChangeLogsUtil_25", "bos-wf-formplugin"));
            for (String o : addSet) {
                JSONObject obj = newMap.get(o);
                ILocaleString org = getILocaleString(obj.get("org"));
                detail = mulitLangAppend(detail, org);
                detail = mulitLangAppendString(detail, "、");
                if (obj.getBooleanValue(STATE)) {
                    detail = mulitLangAppend(detail, WfUtils.getPromptWordLocaleString(
                        "包含下级;", "BaseChangeLogsUtil_37", "bos-wf-formplugin"));
                } else {
                    detail = mulitLangAppend(detail, WfUtils.getPromptWordLocaleString(
                        "不包含下级;", "BaseChangeLogsUtil_27", "bos-wf-formplugin"));
                }
            }

        }
        // 记录删除行日志
        if (!delSet.isEmpty()) {
            detail = mulitLangAppend(detail,
                WfUtils.getPromptWordLocaleString("删除组织：",
                    "BaseChangeLogsUtil_28", "bos-wf-formplugin"));
            for (String o : delSet) {
                // Deleted organisations are named from the old snapshot, because they are gone
                // from the new rows.
                JSONObject obj = oldMap.get(o);
                ILocaleString org = getILocaleString(obj.get("org"));
                detail = mulitLangAppend(detail, org);
                detail = mulitLangAppendString(detail, "、");
            }
        }

        return detail;
    }

    /**
     * 设置移动单据摘要配置的操作详情
     *
     * @param view
     * @return
     */
    private static ILocaleString setSummaryDetail(IFormView view, JSONArray newArr) {
        // 先取出旧的摘要字段缓存
        String entry = view.getService(IPageCache.class).get(ENTRY);
        // Summary rows are matched by field key, so changing a row's key is reported as a delete
        // plus an add.
        JSONArray arr = JSONArray.parseArray(entry);
        Set<String> oldSet = new HashSet<>(arr.size());
        Set<String> newSet = new HashSet<>(newArr.size());
        Map<String, JSONObject> oldMap = new HashMap<>(arr.size());
        Map<String, JSONObject> newMap = new HashMap<>(newArr.size());

        for (int i = 0; i < arr.size(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            oldSet.add(obj.getString(FIELDKEY));
            oldMap.put(obj.getString(FIELDKEY), obj);
        }

        for (int i = 0; i < newArr.size(); i++) {
            JSONObject obj = newArr.getJSONObject(i);
            newSet.add(obj.getString(FIELDKEY));
            newMap.put(obj.getString(FIELDKEY), obj);
        }

        // 求删除的摘要字段
        Set<String> delSet = new HashSet<>();
        delSet.addAll(oldSet);
        delSet.removeAll(newSet);

        // 求新增的摘要字段
        Set<String> addSet = new HashSet<>();
        addSet.addAll(newSet);
        addSet.removeAll(oldSet);

        // 求修改的摘要字段
        Set<String> changeSet = new HashSet<>();
        changeSet.addAll(oldSet);
        changeSet.retainAll(newSet);

        ILocaleString detail = new LocaleString();
        // 记录修改日志
        if (!changeSet.isEmpty()) {
            detail = mulitLangAppend(detail,
                WfUtils.getPromptWordLocaleString("修改字段：", "BaseChangeLogsUtil_29", "bos-wf-formplugin"));
            boolean flag = false;
            for (String f : changeSet) {
                JSONObject oldOrg = oldMap.get(f);
                JSONObject newOrg = newMap.get(f);
                // All four compared values must be non-null in the old row, because equals is
                // called on them.
                if (!(oldOrg.getString(FIELDNAME).equals(newOrg.getString(FIELDNAME))
                    && oldOrg.getString(FIELDPERCENT).equals(newOrg.getString(FIELDPERCENT))
                    && oldOrg.getString(FONTCOLOR).equals(newOrg.getString(FONTCOLOR))
                    && oldOrg.getString(FONTSIZE).equals(newOrg.getString(FONTSIZE)))) {
                    flag = true;
                    // Fills the five placeholders with key, name, width share, colour and size,
                    // e.g. "字段 billno 配置  字段名称( 单号 )…字体大小( 12px );".
                    ILocaleString localeString = WfMultiLangUtils.replaceILocaleString(
                        ResManager.getLocaleString(
                            "字段 %1$s 配置  字段名称( %2$s )、字段占比( %3$s )、字体颜色( %4$s )、字体大小( %5$spx );",
                            "BaseChangeLogsUtil_30", "bos-wf-formplugin"),
                        new ILocaleString[] {newMultiLangString(newOrg.getString(FIELDKEY)),
                        newMultiLangString(newOrg.getString(FIELDNAME)),
                        newMultiLangString(newOrg.getString(FIELDPERCENT)),
                        newMultiLangString(newOrg.getString(FONTCOLOR)),
                        newMultiLangString(newOrg.getString(FONTSIZE))});
                    detail = mulitLangAppend(detail, localeString);
                }
            }
            // If no kept field changed, the "修改字段：" header is discarded.
            if (!flag) {
                detail = new LocaleString();
            }
        }
        // 记录新增日志
        if (!addSet.isEmpty()) {
            detail = mulitLangAppend(detail,
                WfUtils.getPromptWordLocaleString("增加字段：", "BaseChangeLogsUtil_35", "bos-wf-formplugin"));
            for (String f : addSet) {
                JSONObject obj = newMap.get(f);
                ILocaleString localeString = WfMultiLangUtils.replaceILocaleString(
                    ResManager.getLocaleString(
                        "字段 %1$s 配置  字段名称( %2$s )、字段占比( %3$s )、字体颜色( %4$s )、字体大小( %5$spx );",
                        "BaseChangeLogsUtil_30", "bos-wf-formplugin"),
                    new ILocaleString[] {newMultiLangString(f), newMultiLangString(obj.getString(FIELDNAME)),
                    newMultiLangString(obj.getString(FIELDPERCENT)),
                    newMultiLangString(obj.getString(FONTCOLOR)),
                    newMultiLangString(obj.getString(FONTSIZE))});
                detail = mulitLangAppend(detail, localeString);
            }

        }
        // 记录删除日志
        if (!delSet.isEmpty()) {
            detail = mulitLangAppend(detail,
                WfUtils.getPromptWordLocaleString("删除字段：", "BaseChangeLogsUtil_36", "bos-wf-formplugin"));
            for (String o : delSet) {
                // Deleted fields are listed by key only, e.g. "billno;".
                detail = mulitLangAppendString(detail, o + ";");
            }
        }
        return detail;
    }

    /**
     * mulitLan类型的ILocaleString和固定String进行拼接 通过set方法封装一层来简化代码
     *
     * @param lString
     * @param string
     * @return
     */
    public static ILocaleString mulitLangAppendString(ILocaleString lString, String string) {
        // Changes lString in place and also returns it. A language with no item starts from "",
        // e.g. {zh_CN:"A"} plus "(1)" sets zh_CN to "A(1)" and every other supported language to
        // "(1)".
        for (Lang lang : WfUtils.getSupportLangs()) {
            String l = lang.toString();
            String itemStr = WfUtils.isEmpty(lString.getItem(l)) ? "" : lString.getItem(l);
            lString.setItem(l, itemStr + string);
        }
        return lString;
    }

    /**
     * 与mulitLangAppendString相同，拼接前先加一个空格
     *
     * @param lString
     * @param string
     * @return
     */
    public static ILocaleString mulitLangAppendStringWithSpace(ILocaleString lString, String string) {
        for (Lang lang : WfUtils.getSupportLangs()) {
            String l = lang.toString();
            String itemStr = WfUtils.isEmpty(lString.getItem(l)) ? "" : lString.getItem(l);
            // Same as mulitLangAppendString but with a space in front, e.g. "A" plus "B" gives "A
            // B".
            lString.setItem(l, itemStr + " " + string);
        }
        return lString;
    }

    /**
     * 根据一个String返回各支持语言的值均为该String的ILocaleString
     *
     * @param string
     * @return
     */
    public static ILocaleString newMultiLangString(String string) {
        LocaleString localeString = new LocaleString();
        // Every supported language gets the same text, e.g. "12" becomes "12" in each language.
        return mulitLangAppendString(localeString, string);
    }

    /**
     * 新建一个ILocaleString，各支持语言的值为lString对应语言的值拼接上string，不修改lString
     *
     * @param lString
     * @param string
     * @return
     */
    public static ILocaleString newMulitLangAndAppendString(ILocaleString lString, String string) {
        // Builds a new value, so a shared prefix such as the addChangeLog title can be reused for
        // each row unchanged.
        ILocaleString ret = new LocaleString();
        for (Lang lang : WfUtils.getSupportLangs()) {
            String l = lang.toString();
            String itemStr = WfUtils.isEmpty(lString.getItem(l)) ? "" : lString.getItem(l);
            ret.setItem(l, itemStr + string);
        }
        return ret;
    }

    /**
     * 拼接两个ILocaleString
     *
     * @param lString1
     * @param lString2
     * @return
     */
    public static ILocaleString mulitLangAppend(ILocaleString lString1, ILocaleString lString2) {
        // Joins with an empty separator through WfMultiLangUtils; the callers reassign the result.
        return WfMultiLangUtils.jointILocaleString(lString1, lString2, "");
    }

    /**
     * ILocaleString values are returned as they are; a JSONObject becomes a locale string with
     * String.valueOf of each language value; anything else gives an empty locale string.
     */
    private static ILocaleString getILocaleString(Object object) {
        ILocaleString org = new LocaleString("");
        if (object instanceof ILocaleString) {
            return (ILocaleString)object;
        } else if (object instanceof JSONObject) {
            JSONObject json = (JSONObject)object;
            for (Map.Entry<String, Object> entry : json.entrySet()) {
                org.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return org;
    }

    /**
     * 按format格式拼接多语言参数localeText与非多语言参数plainText
     */
    public static ILocaleString jointILocaleString(ILocaleString localeText, String plainText, String format) {
        // An empty localeText gives a new empty value, and an empty plainText returns localeText itself. With
        // format "%s(%s)", "Name" and "K01" give "Name(K01)" in each language.
        if (WfUtils.isEmpty(localeText)) {
            return new LocaleString();
        } else if (WfUtils.isEmpty(plainText)) {
            return localeText;
        }
        ILocaleString newStr = new LocaleString();

        for (Lang lang : WfUtils.getSupportLangs()) {
            String lan = lang.toString();
            // 当前语言无值时取默认值
            String langText = WfUtils.isEmpty(((String)localeText.get(lan))) ? localeText.toString() : (String)localeText.get(lan);
            newStr.setItem(lan, String.format(format, langText, plainText));
        }
        return newStr;
    }

    /**
     * Compares old and new rows keyed by the value of key, then describes changed, added and
     * deleted rows, each group under a verb and label header.
     */
    private static ILocaleString buildAdminEntryLog(JSONArray arr, JSONArray newArr, String key, String onOff,
            ILocaleString label, String type) {
        Set<String> oldSet = new HashSet<>(arr.size());
        Set<String> newSet = new HashSet<>(newArr.size());
        Map<String, JSONObject> oldMap = new HashMap<>(arr.size());
        Map<String, JSONObject> newMap = new HashMap<>(newArr.size());
        for (int i = 0; i < arr.size(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            // Rows without a key value are skipped and take no part in the comparison.
            if (obj != null && obj.getString(key) != null) {
                oldSet.add(obj.getString(key));
                oldMap.put(obj.getString(key), obj);
            }
            if (obj != null && obj.getString(onOff) != null) {
                // Rows are also stored under their onOff value; only keys in the sets are looked
                // up later.
                oldMap.put(obj.getString(onOff), obj);
            }
        }
        for (int i = 0; i < newArr.size(); i++) {
            JSONObject obj = newArr.getJSONObject(i);
            if (obj != null && obj.getString(key) != null) {
                newSet.add(obj.getString(key));
                newMap.put(obj.getString(key), obj);
            }
            if (obj != null && obj.getString(onOff) != null) {
                newMap.put(obj.getString(onOff), obj);
            }
        }
        // 求删除的行
        Set<String> delSet = new HashSet<>();
        delSet.addAll(oldSet);
        delSet.removeAll(newSet);

        // 求新增的行
        Set<String> addSet = new HashSet<>();
        addSet.addAll(newSet);
        addSet.removeAll(oldSet);

        // 求修改的行
        Set<String> changeSet = new HashSet<>();
        changeSet.addAll(oldSet);
        changeSet.retainAll(newSet);

        ILocaleString detail = new LocaleString();
        // Labels for a boolean on/off switch; adminGroup organisation rows use the three-level
        // description instead.
        ILocaleString on = ResManager.getLocaleString("接收异常消息", "BaseChangeLogsUtil_63", "bos-wf-formplugin");
        ILocaleString off =
                ResManager.getLocaleString("不接收异常消息", "BaseChangeLogsUtil_64", "bos-wf-formplugin");
        // 记录修改行日志
        if (!changeSet.isEmpty()) {
            detail = mulitLangAppend(detail,
                    ResManager.getLocaleString("修改", "BaseChangeLogsUtil_10", "bos-wf-formplugin"));
            // Adds the label and a language-appropriate colon after the "修改" header.
            detail = WfMultiLangUtils.jointILocaleString(detail, label, "", "",
                    WfUtils.getSymbolByLanguage(":"));
            boolean flag = false;
            for (String s : changeSet) {
                JSONObject oldOrg = oldMap.get(s);
                JSONObject newOrg = newMap.get(s);
                // 判断是否是异常消息接收组织
                if (StringUtils.equals(type, ADMIN_GROUP) && StringUtils.equals("org", key)) {
                    if(!StringUtils.equals(oldOrg.getString(onOff), newOrg.getString(onOff))) {
                        flag = true;
                        // The key value is a JSON map from language to text; it is parsed into a
                        // locale string for the row name.
                        Map mNames = SerializationUtils.fromJsonString(newOrg.get(key).toString(), Map.class);
                        detail = mulitLangAppend(detail, LocaleString.fromMap(mNames));
                        ILocaleString desc = getOrgReceiveMsgDesc(newOrg);
                        detail = WfMultiLangUtils.jointILocaleString(detail, desc,
                            WfUtils.getSymbolByLanguage("，"), "", WfUtils.getSymbolByLanguage("； "));
                    }
                } else {
                    // Other rows compare onOff as booleans, e.g. "false" to "true" writes the row
                    // name followed by "，接收异常消息；".
                    if (!(oldOrg.getBooleanValue(onOff) == newOrg.getBooleanValue(onOff))) {
                        flag = true;
                        Map mNames = SerializationUtils.fromJsonString(newOrg.get(key).toString(), Map.class);
                        detail = mulitLangAppend(detail, LocaleString.fromMap(mNames));
                        ILocaleString desc = newOrg.getBooleanValue(onOff) ? on : off;
                        detail = WfMultiLangUtils.jointILocaleString(detail, desc,
                            WfUtils.getSymbolByLanguage("，"), "", WfUtils.getSymbolByLanguage("； "));
                    }
                }


            }
            // If no kept row changed, the modify header with its label is discarded before the add
            // and delete parts are appended.
            if (!flag) {
                detail = new LocaleString();
            }
        }
        if (!addSet.isEmpty()) {
            detail = mulitLangAppend(detail,
                    ResManager.getLocaleString("新增", "BaseChangeLogsUtil_9", "bos-wf-formplugin"));
            detail = WfMultiLangUtils.jointILocaleString(detail, label, "", "",
                WfUtils.getSymbolByLanguage("："));
            // Each added row is written as name, then "，", its description, then "；".
            for (String o : addSet) {
                JSONObject obj = newMap.get(o);
                Map mNames = SerializationUtils.fromJsonString(obj.get(key).toString(), Map.class);
                detail = mulitLangAppend(detail, LocaleString.fromMap(mNames));
                ILocaleString desc;
                if (StringUtils.equals(type, ADMIN_GROUP) && StringUtils.equals("org", key)) {
                    desc = getOrgReceiveMsgDesc(obj);
                } else {
                    desc = obj.getBooleanValue(onOff) ? on : off;
                }
                detail = WfMultiLangUtils.jointILocaleString(detail, desc, WfUtils.getSymbolByLanguage("，"),
                    "", WfUtils.getSymbolByLanguage("；"));
            }
        }
        if (!delSet.isEmpty()) {
            detail = mulitLangAppend(detail,
                    ResManager.getLocaleString("删除", "BaseChangeLogsUtil_1", "bos-wf-formplugin"));
            detail = WfMultiLangUtils.jointILocaleString(detail, label, "", "",
                WfUtils.getSymbolByLanguage("："));
            for (String o : delSet) {
                // Deleted rows are named from the old snapshot and closed with a localised "；".
                JSONObject obj = oldMap.get(o);
                Map mNames = SerializationUtils.fromJsonString(obj.get(key).toString(), Map.class);
                detail = mulitLangAppend(detail, LocaleString.fromMap(mNames));
                detail = mulitLangAppendString(detail, WfUtils.getSymbolByLanguage("；"));
            }
        }
        return detail;
    }


    /**
     * putAdminUserBaseArrayCache 缓存删除之前的管理员分组用户数据
     * 
     * @param view
     * @param successPkIdList 待删除的数据主键
     */
    public static void putAdminUserBaseArrayCache(IFormView view, List<Long> successPkIdList) {

        // Uses a null operation type, so no platform operation log is written while the snapshot
        // is built.
        JSONArray baseArray = buildAdminUserBaseArrayCache(successPkIdList);

        view.getService(IPageCache.class).put("arr", baseArray.toJSONString());
    }

    /**
     * putAdminUserBaseArrayCacheWithType 缓存操作之前的管理员分组用户数据，并按操作类型记录操作日志
     *
     * @param view
     * @param successPkIdList 操作数据主键
     * @param operateType 操作类型
     */
    public static void putAdminUserBaseArrayCacheWithType(IFormView view, List<Long> successPkIdList, String operateType) {

        // Building the snapshot also writes a platform operation log for each user, according to
        // operateType.
        JSONArray baseArray = buildAdminUserBaseArrayCacheWithType(successPkIdList, operateType);
        view.getService(IPageCache.class).put("arr", baseArray.toJSONString());
    }

    /**
     * 查询待删除数据的必要信息
     *
     * @param successPkIdList
     * @return
     */
    public static JSONArray buildAdminUserBaseArrayCache(List<Long> successPkIdList) {
        return buildAdminUserBaseArrayCacheWithType(successPkIdList, null);
    }

    /**
     * Queries the admin-user rows, resolves all their group names in one service call, and returns
     * rows of id, name, number (user id) and groupname. Any exception is logged and whatever rows
     * were built so far are returned.
     */
    private static JSONArray buildAdminUserBaseArrayCacheWithType(List<Long> successPkIdList, String operateType) {
        JSONArray baseArray = new JSONArray();
        try {
            QFilter qFilter = new QFilter("id", "in", successPkIdList);
            DynamicObjectCollection adminUserList =
                    QueryServiceHelper.query("wf_admin_user", "id,adminuserid.name,adminuserid.id, groupid", new QFilter[] {qFilter});
            // A set removes duplicate group ids before the single lookup.
            Set<Long> groupIdList = new HashSet<>();
            for (DynamicObject adminUser : adminUserList) {
                groupIdList.add(adminUser.getLong("groupid"));
            }
            WfAdminGroupService wfAdminGroupService = ServiceFactory.getService(WfAdminGroupService.class);
            DynamicObjectCollection groupList = wfAdminGroupService.listGroupInfoByPkId(new ArrayList<>(groupIdList));
            Map<Long, String> groupNameMap = new HashMap<>(16);
            for (DynamicObject groupInfo : groupList) {
                groupNameMap.put(groupInfo.getLong("id"), groupInfo.getString("groupname"));
            }
            for (DynamicObject adminUser : adminUserList) {
                JSONObject obj = new JSONObject();
                obj.put("id", adminUser.getLong("id"));
                obj.put("name", adminUser.getString("adminuserid.name"));
                obj.put(NUMBER, adminUser.getString("adminuserid.id"));
                // A group missing from the lookup gives a null groupname for that row.
                obj.put("groupname", groupNameMap.get(adminUser.getLong("groupid")));
                baseArray.add(obj);

                // Written per user as a side effect, so building this array once per operation
                // avoids duplicate operation logs.
                addAdminUserOpLog(operateType, adminUser.getString("adminuserid.name"), groupNameMap.get(adminUser.getLong("groupid")));
            }
            return baseArray;
        } catch (Exception e) {
            logger.error("putAdminUserBaseArrayCache_处理管理员分组操作日志发生异常, e = ", e);
            return baseArray;
        }
    }

    private static void addAdminUserOpLog(String operateType, String userName, String groupName) {
        // A blank operation type means the caller only wants the snapshot.
        if (StringUtils.isBlank(operateType)) {
            return;
        }
        try {
            // Only these four operation names produce a log; any other value is ignored.
            switch (operateType) {
                case "donothing_adduser":
                    // The message template takes the group name first and the user name second.
                    WfUtils.addOpLogByAppIdWithStatus("wf_admin_user", "donothing_adduser", "1",
                            new MultiLangEnumBridge("新增用户", "BaseChangeLogsUtil_94", "bos-wf-formplugin"),
                            new MultiLangEnumBridge("新增%1$s %2$s成功", "BaseChangeLogsUtil_95", "bos-wf-formplugin"),
                            new Object[] {groupName, userName});
                    break;
                case "delete":
                    WfUtils.addOpLogByAppIdWithStatus("wf_admin_user", "delete", "1",
                            new MultiLangEnumBridge("删除用户", "BaseChangeLogsUtil_96", "bos-wf-formplugin"),
                            new MultiLangEnumBridge("删除%1$s %2$s成功", "BaseChangeLogsUtil_97", "bos-wf-formplugin"),
                            new Object[]{groupName, userName});
                    break;
                case "enable":
                    WfUtils.addOpLogByAppIdWithStatus("wf_admin_user", "enable", "1",
                            new MultiLangEnumBridge("启用用户", "BaseChangeLogsUtil_98", "bos-wf-formplugin"),
                            new MultiLangEnumBridge("启用%1$s %2$s成功", "BaseChangeLogsUtil_99", "bos-wf-formplugin"),
                            new Object[]{groupName, userName});
                    break;
                case "disable":
                    WfUtils.addOpLogByAppIdWithStatus("wf_admin_user", "disable", "1",
                            new MultiLangEnumBridge("禁用用户", "BaseChangeLogsUtil_100", "bos-wf-formplugin"),
                            new MultiLangEnumBridge("禁用%1$s %2$s成功", "BaseChangeLogsUtil_101", "bos-wf-formplugin"),
                            new Object[]{groupName, userName});
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            logger.warn("addAdminUserOpLog_warn, e = ", e);
        }
    }

    /**
     * baseChangeLogs 基础数据的保存操作 流程管理员分组授权记录日志
     *
     * @param view
     * @param type
     * @param baseFormId 记录详情的元数据id
     * @param callback 自定义的回调函数
     */
    public static void addGroupAuthBaseLog(IFormView view, String type, String baseFormId,
            IBaseChangeLogCallBack callback) {
        // The detail joins three comparisons against the same ENTRY snapshot: organisation and
        // application rows, isolation switches, and sync-with-parent flags.
        JSONArray arr = callback.getModelArray();
        ILocaleString detail = setAdminDetail(view, arr, ADMIN_GROUP);
        detail = mulitLangAppend(detail, getGroupAuthSwitchChangeDetail(view, arr));
        detail = mulitLangAppend(detail, geSyncChangeDetail(view, arr));
        // 标题默认拼上分组名称
        ILocaleString title =
            ResManager.getLocaleString("分组授权：", "BaseChangeLogsUtil_82", "bos-wf-formplugin");
        // The return value is not needed, because mulitLangAppendString changes title in place.
        mulitLangAppendString(title, view.getModel().getValue("groupname").toString());
        // Written only when the combined detail has at least one item.
        if (detail != null && detail.size() > 0) {
            // The modifier here comes from getCurrUserId, while the other paths use getUserId.
            addLog(Long.valueOf(baseFormId), type, GROUP_AUTH, title, detail,
                String.valueOf(RequestContext.get().getCurrUserId()));
        }
        if (arr != null && !arr.isEmpty()) {
            // The current rows become the baseline for the next save on this page.
            view.getService(IPageCache.class).put(ENTRY, arr.toJSONString());
        }
    }

    /**
     * 管理员分组用户新增、删除、启用、禁用时，获取操作日志的详情
     * 
     * @param op 操作类型
     * @param groupName 分组名称
     * @param userName 用户名称
     * @param userId 用户id
     * @return 操作详情
     */
    private static ILocaleString getAdminUserDetail(String op, String groupName, String userName,
        String userId) {
        String key = null;
        // An operation outside the four cases leaves key null before the enum lookup.
        switch (op) {
            case DELETE:
                key = WfAdminChangeLogEnum.DELETE_GROUP_USER.getKey();
                break;
            case "disable":
                key = WfAdminChangeLogEnum.DISABLE_GROUP_USER.getKey();
                break;
            case "enable":
                key = WfAdminChangeLogEnum.ENABLE_GROUP_USER.getKey();
                break;
            case INSERT:
                key = WfAdminChangeLogEnum.INSERT_GROUP_USER.getKey();
                break;
            default:
                break;
        }
        // The enum text is formatted with the group name, then the user name and the id in
        // localised parentheses are appended, e.g. "…Zhang（1001）".
        ILocaleString detail = new LocaleString(WfAdminChangeLogEnum.getChangeLogStringByKey(key, groupName));

        detail = newMulitLangAndAppendString(detail, userName);
        detail = WfMultiLangUtils.jointILocaleString(detail, new LocaleString(userId), WfUtils.getSymbolByLanguage("（"),
            "", WfUtils.getSymbolByLanguage("）"));
        return detail;
    }

    /**
     * 获取同上级分组组织范围,应用范围修改记录
     * 
     * @param view
     * @param newArr
     * @return
     */
    private static ILocaleString geSyncChangeDetail(IFormView view, JSONArray newArr) {
        // Returns an empty detail when no snapshot is cached.
        String entry = view.getService(IPageCache.class).get(ENTRY);
        JSONArray arr = JSONArray.parseArray(entry);
        ILocaleString detail = new LocaleString();
        if (arr == null) {
            return detail;
        }
        String oldOrgSyncStatus = "", newOrgSynStatus = "",
                oldAppSynStatus = "", newAppSynStatus = "";
        // 先找到状态
        for (int i = 0; i < arr.size(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            if (obj.getString("orgsyncsup") != null && obj.getString("appsyncsup") != null) {
                oldOrgSyncStatus = obj.getString("orgsyncsup");
                oldAppSynStatus = obj.getString("appsyncsup");
            }
        }
        // 找到每个分录的状态
        for (int i = 0; i < newArr.size(); i++) {
            JSONObject newObj = newArr.getJSONObject(i);
            if (newObj.getString("orgsyncsup") != null && newObj.getString("appsyncsup") != null) {
                newOrgSynStatus = newObj.getString("orgsyncsup");
                newAppSynStatus = newObj.getString("appsyncsup");
            }
        }
        // 记录日志
        if (!StringUtils.equals(oldOrgSyncStatus, newOrgSynStatus)) {
            detail = mulitLangAppend(detail,
                StringUtils.equals(newOrgSynStatus, "true")
                    ? ResManager.getLocaleString("开启", "BaseChangeLogsUtil_85", "bos-wf-formplugin")
                    : ResManager.getLocaleString("关闭", "BaseChangeLogsUtil_86", "bos-wf-formplugin"));
            detail = mulitLangAppend(detail, ResManager.getLocaleString("同上级分组组织范围；",
                "BaseChangeLogsUtil_88", "bos-wf-formplugin"));
        }
        if (!StringUtils.equals(oldAppSynStatus, newAppSynStatus)) {
            detail = mulitLangAppend(detail,
                StringUtils.equals(newAppSynStatus, "true")
                    ? ResManager.getLocaleString("开启", "BaseChangeLogsUtil_85", "bos-wf-formplugin")
                    : ResManager.getLocaleString("关闭", "BaseChangeLogsUtil_86", "bos-wf-formplugin"));
            detail = mulitLangAppend(detail, ResManager.getLocaleString("同上级分组应用范围；",
                "BaseChangeLogsUtil_89", "bos-wf-formplugin"));
        }
        return detail;
    }

    /**
     * Maps the row's integer state to one of three descriptions; any code that matches neither
     * enum value is described as not receiving.
     */
    private static ILocaleString getOrgReceiveMsgDesc(JSONObject obj) {
        ILocaleString onReceive =
            ResManager.getLocaleString("不接收异常消息", "BaseChangeLogsUtil_64", "bos-wf-formplugin");
        ILocaleString onlyCurrOrg =
            ResManager.getLocaleString("仅接收本级组织异常消息", "BaseChangeLogsUtil_80", "bos-wf-formplugin");
        ILocaleString currOrgAdnSub =
            ResManager.getLocaleString("接收本级组织及下级组织异常消息", "BaseChangeLogsUtil_81", "bos-wf-formplugin");
        ILocaleString desc;
        if (obj.getIntValue("state") == WfAdminGroupOrgReceiveMsgEnum.ONLY_CURR.getCode()) {
            desc = onlyCurrOrg;
        } else if (obj.getIntValue("state") == WfAdminGroupOrgReceiveMsgEnum.CURR_ORG_ADN_SUB.getCode()) {
            desc = currOrgAdnSub;
        } else {
            desc = onReceive;
        }
        return desc;
    }


    /**
     * 获取分组授权功能开启关闭、职能类型的修改记录
     * 
     * @param view
     * @param newArr
     * @return
     */
    private static ILocaleString getGroupAuthSwitchChangeDetail(IFormView view, JSONArray newArr) {
        // Same snapshot comparison as geSyncChangeDetail, plus the organisation view type.
        String entry = view.getService(IPageCache.class).get(ENTRY);
        JSONArray arr = JSONArray.parseArray(entry);
        ILocaleString detail = new LocaleString();
        if (arr == null) {
            return detail;
        }
        String oldOrgUseStatus = "", newOrgUseStatus = "",
                oldAppUseStatus = "", newAppUseStatus = "",
                oldOrgViewType = "", newOrgViewType = "";
        // 先找到状态
        for (int i = 0; i < arr.size(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            if (obj.getString("orgusestatus") != null && obj.getString("appusestatus") != null) {
                oldOrgUseStatus = obj.getString("orgusestatus");
                oldAppUseStatus = obj.getString("appusestatus");
            }
            // The view type is tracked on its own, so rows without the status flags can still
            // supply it.
            if (obj.getString("orgviewtype") != null) {
                oldOrgViewType = obj.getString("orgviewtype");
            }
        }
        // 找到每个分录的状态
        for (int i = 0; i < newArr.size(); i++) {
            JSONObject newObj = newArr.getJSONObject(i);
            if (newObj.getString("orgusestatus") != null && newObj.getString("appusestatus") != null) {
                newOrgUseStatus = newObj.getString("orgusestatus");
                newAppUseStatus = newObj.getString("appusestatus");
            }
            if (newObj.getString("orgviewtype") != null) {
                newOrgViewType = newObj.getString("orgviewtype");
            }
        }
        // 记录日志
        if (!StringUtils.equals(oldOrgUseStatus, newOrgUseStatus)) {
            detail = mulitLangAppend(detail,
                StringUtils.equals(newOrgUseStatus, "true")
                    ? ResManager.getLocaleString("开启", "BaseChangeLogsUtil_85", "bos-wf-formplugin")
                    : ResManager.getLocaleString("关闭", "BaseChangeLogsUtil_86", "bos-wf-formplugin"));
            detail = mulitLangAppend(detail, ResManager.getLocaleString("按组织范围进行数据隔离；",
                "BaseChangeLogsUtil_83", "bos-wf-formplugin"));
        }
        if (!StringUtils.equals(oldAppUseStatus, newAppUseStatus)) {
            detail = mulitLangAppend(detail,
                StringUtils.equals(newAppUseStatus, "true")
                    ? ResManager.getLocaleString("开启", "BaseChangeLogsUtil_85", "bos-wf-formplugin")
                    : ResManager.getLocaleString("关闭", "BaseChangeLogsUtil_86", "bos-wf-formplugin"));
            detail = mulitLangAppend(detail, ResManager.getLocaleString("按应用范围进行数据隔离；",
                "BaseChangeLogsUtil_84", "bos-wf-formplugin"));
        }
        if (!StringUtils.equals(oldOrgViewType, newOrgViewType)) {
            // Appended in place, so the result needs no reassignment; e.g. a new type "X" adds
            // "修改职能类型为X；".
            mulitLangAppendString(detail,
                String.format(ResManager.loadKDString("修改职能类型为%s；",
                    "BaseChangeLogsUtil_87", "bos-wf-formplugin"), newOrgViewType));
        }
        return detail;
    }
}
