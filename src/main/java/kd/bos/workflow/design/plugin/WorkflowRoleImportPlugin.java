/*
 * Prepares and filters imported workflow role bills before they reach the base batch save.
 * beforeSave fills each role entry's includadminsub flag and a serialized param holding
 * isAdminOrg, using a batched lookup of which entry org numbers belong to administrative orgs.
 * save reads the operator's jurisdictional orgs for the wf_role EDIT scene and skips all checks
 * when that list is empty or contains the root org. Otherwise each row is checked against the
 * stored role and entry orgs (rows matched by id) or against its imported orgunit (new rows);
 * failing rows become fail maps, and only passing rows go to the base save.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;

/**
 * 工作流角色表格数据导入插件<br>
 * 以面向单据为处理目标
 */
public class WorkflowRoleImportPlugin extends BatchImportPlugin {

    /**
     * Used only in save, to log id and org values that fail to parse; those rows are not thrown
     * out at this point.
     */
    private static Log log = LogFactory.getLog(WorkflowRoleImportPlugin.class);

    /**
     * JSON keys of a role entry: the org object, the include-admin-sub flag, and the serialized
     * parameter string; ISADMINORG is the single key written inside that parameter.
     */
    private static final String ORG = "org";

    private static final String INCLUDADMINSUB = "includadminsub";

    private static final String PARAM = "param";

    private static final String ISADMINORG = "isAdminOrg";

    /**
     * 覆盖选项中需要屏蔽变更的属性
     */
    public List<ComboItem> getOverrideFieldsConfig() {
        // 默认导入时，使用内码匹配
        List<ComboItem> items = new ArrayList<>();

        // The list holds at most one item, the bill's primary key field labelled as the internal
        // code; if the entity has no primary key the list is returned empty. add(0, …) on the
        // empty list is the same as appending.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(getBillFormId());
        if (entityType.getPrimaryKey() != null) {
            items.add(0, new ComboItem(new LocaleString(
                ResManager.loadKDString("内码", "WorkflowRoleImportPlugin_1", "bos-wf-formplugin", new Object[0])),
                entityType.getPrimaryKey().getName()));
        }

        return items;
    }

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        // The base hook runs first; a null or empty batch then returns with no org query.
        super.beforeSave(billdatas, logger);
        if (!WfUtils.isNotEmptyForCollection(billdatas)) {
            return;
        }
        // Holds only org numbers of entries whose includadminsub is blank or false, because
        // entries already marked true never consult adminOrgMap.
        Set<String> allNeedUpdateOrgNumbers = allNeedUpdateOrgNumbers(billdatas);
        // 拼节点参数时候用于判断 该分录数据是否应进行二次授权
        Map<String, Boolean> adminOrgMap = new HashMap<>(allNeedUpdateOrgNumbers.size());
        if (!allNeedUpdateOrgNumbers.isEmpty()) {
            // 分批处理
            List<List<String>> orgNumLists = Lists.partition(new ArrayList<String>(allNeedUpdateOrgNumbers), 500);
            orgNumLists.forEach(orgNumList1 -> {
                // 取出所有行政组织数据
                try (DataSet ds = QueryServiceHelper.queryDataSet("WorkflowRoleImportPlugin_getOrg", "bos_org",
                    "id,number", new QFilter[] {
                        new QFilter("fisadministrative", "=", Boolean.TRUE).and(new QFilter("number", "in", orgNumList1))},
                    "id")) {
                    while (ds.hasNext()) {
                        Row data = ds.next();
                        // The map only ever stores TRUE; a missing key is read as "not an
                        // administrative org".
                        adminOrgMap.put(data.getString("number"), Boolean.TRUE);
                    }
                }
            });
        }

        billdatas.forEach(importData -> {
            JSONObject roleData = importData.getData();
            if (roleData == null) {
                return;
            }
            JSONArray roleentrys = roleData.getJSONArray("roleentry");
            if (roleentrys == null || roleentrys.isEmpty()) {
                return;
            }
            // Read once per bill and applied to all of its entries.
            String roleType = roleData.getString("roletype");
            roleentrys.stream().filter(Objects::nonNull).forEach(roleentryObj -> {
                JSONObject roleentry = (JSONObject) roleentryObj;
                // Entries with no org object or a blank org number get neither a default nor a
                // param.
                if (roleentry.get(ORG) == null
                    || WfUtils.isEmptyString(roleentry.getJSONObject(ORG).getString("number"))) {
                    return;
                }
                // 职务拼接信息时判断  代理类型设置默认参数
                if ("approvalposition".equals(roleType) && WfUtils.isEmpty(roleentry.getString("alternatetype"))) {
                    // Position-based roles without an alternate type are given the
                    // designated-person default before the param is built.
                    roleentry.put("alternatetype", "designatedPerson");
                }
                Map<String, Object> params = new HashMap<>(1);
                // Blank flag: it is derived from the admin map and written back as the text "true"
                // or "false". True flag: the param is true. False flag: the param follows the
                // admin map while the stored flag stays false. Example: org "A" is administrative
                // and the flag is blank, so the entry gets "true" and param {"isAdminOrg":true}.
                if (WfUtils.isEmptyString(roleentry.get(INCLUDADMINSUB))) {
                    boolean includadminsub =
                        adminOrgMap.get(roleentry.getJSONObject(ORG).getString("number")) != null;
                    roleentry.put(INCLUDADMINSUB, String.valueOf(includadminsub));
                    params.put(ISADMINORG, includadminsub);
                } else if (roleentry.getBoolean(INCLUDADMINSUB)) {
                    params.put(ISADMINORG, roleentry.getBoolean(INCLUDADMINSUB));
                } else if (!roleentry.getBoolean(INCLUDADMINSUB)) {
                    params.put(ISADMINORG,
                        adminOrgMap.get(roleentry.getJSONObject(ORG).getString("number")) != null);
                }
                // Replaces any param value that came with the imported entry.
                roleentry.put(PARAM, SerializationUtils.toJsonString(params));
            });
        });

    }

    /**
     * 从导入参数列表中找出需要计算拼接节点参数的分录组织编码
     * 
     * @param billdatas
     * @return 分录组织编码
     */
    private Set<String> allNeedUpdateOrgNumbers(List<ImportBillData> billdatas) {
        // 组织编码
        Set<String> orgIds = new HashSet<>(billdatas.size());
        // Applies the same skips as beforeSave: null data, empty entries, null entries and blank
        // org numbers. This keeps the set limited to entries that will look up adminOrgMap.
        for (ImportBillData importData : billdatas) {
            JSONObject roleData = importData.getData();
            if (roleData == null) {
                continue;
            }
            JSONArray roleentrys = roleData.getJSONArray("roleentry");
            if (roleentrys == null || roleentrys.isEmpty()) {
                continue;
            }
            for (Object roleentryObj : roleentrys) {
                if (roleentryObj == null) {
                    continue;
                }
                JSONObject roleentry = (JSONObject) roleentryObj;
                if (roleentry.get(ORG) == null
                    || !WfUtils.isNotEmptyString(roleentry.getJSONObject(ORG).getString("number"))) {
                    continue;
                }
                // 二次授权未传值 只需要判断是否为管理组织即可 已经传值 需要判断上传值是否正确 以上传值为准 进行判断
                if (WfUtils.isEmptyString(roleentry.get(INCLUDADMINSUB))
                    || !roleentry.getBoolean(INCLUDADMINSUB)) {
                    // A Set, so an org number shared by several entries or bills is queried once.
                    orgIds.add(roleentry.getJSONObject(ORG).getString("number"));
                }
            }
        }
        return orgIds;
    }

    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        // Any importtype other than "new" lets rows that carry an id take the id-matched path;
        // with "new", every row is judged by its orgunit.
        JSONObject option = (JSONObject)ctx.getOption();
        String importType = option.get("importtype") != null ? option.get("importtype").toString() : "";
        // Ids of the orgs this operator may edit workflow roles in; every check below compares
        // against this list.
        List<Long> managerOrgs = AdminLevelControlManager.get()
            .getJurisdictionalOrgByEntity("wf_role", WfAdminJurisdictionalLimitScene.EDIT.getValue());
        // 如果当前操作人不是超级全局管理员 才需要判断其管辖范围内 否则 无需判断
        if (WfUtils.isEmptyForCollection(managerOrgs) || managerOrgs.contains(OrgUnitServiceHelper.getRootOrgId())) {
            // No restriction applies, so the whole batch is saved as given.
            return super.save(rowdatas, logger);
        }
        List<String> managerOrgNumberList = new ArrayList<>();
        // Turns managed org ids into numbers, so an imported orgunit, which carries only a number,
        // can be compared directly.
        DynamicObjectCollection orgList =
            QueryServiceHelper.query("bos_org", "id, number", new QFilter[] {new QFilter("id", "in", managerOrgs)});
        for (DynamicObject orgInfo : orgList) {
            managerOrgNumberList.add(orgInfo.getString("number"));
        }
        ApiResult result = new ApiResult();
        List<ImportBillData> newDatas = new ArrayList<>(rowdatas.size());
        // Maps every orgunit and entry org number in the batch to its org id, using one query.
        Map<String, Long> orgs = collectOrgs(rowdatas);
        List<Long> pkIdList = new ArrayList<>();
        Map<Long, Long> pkIdAndOrgMap;
        // Ids that fail to parse are logged and skipped here; the per-row loop later reports such
        // rows as internal-code errors.
        for (ImportBillData rowdata : rowdatas) {
            try {
                if (rowdata.getData().get("id") != null) {
                    pkIdList.add(Long.parseLong(rowdata.getData().get("id").toString()));
                }
            } catch (Exception e) {
                log.warn("pkIdParse_error, e = ", e);
            }
        }

        pkIdAndOrgMap = new HashMap<>(pkIdList.size());
        Map<String, Long> entryIdAndOrgMap = new HashMap<>(pkIdList.size());
        if (WfUtils.isNotEmptyForCollection(pkIdList)) {
            // Reads the stored orgunit of each matched role and the org of each of its entries; a
            // role id that comes back more than once just overwrites the same key.
            try (DataSet dataSet =
                QueryServiceHelper.queryDataSet("queryRoleImportInfo", "wf_role",
                    "id,orgunit,roleentry.id,roleentry.org",
                    new QFilter[] {new QFilter("id", "in", pkIdList)}, null);) {
                while (dataSet != null && dataSet.hasNext()) {
                    Row row = dataSet.next();
                    // Roles with no stored orgunit are not recorded, so their rows later fail as
                    // unknown internal codes.
                    if (row.get("orgunit") != null) {
                        try {
                            Long orgId = row.getLong("orgunit");
                            pkIdAndOrgMap.put(row.getLong("id"), orgId);
                            if (row.get("roleentry.id") != null && row.get("roleentry.org") != null
                                && ((Long) row.get("roleentry.org")).longValue() != 0L) {
                                entryIdAndOrgMap.put(row.get("roleentry.id").toString(),
                                    Long.parseLong(row.get("roleentry.org").toString()));

                            }
                        } catch (Exception e) {
                            // One bad value skips only this result row; the loop goes on.
                            log.warn("roleImport_Warn, e = ", e);
                        }
                    }
                }
            }
        }
        // Collects one map per rejected row, either a row-level message or a per-entry
        // convertResult.
        List<Map<String, Object>> failDatas = new ArrayList<>(rowdatas.size());
        for (ImportBillData rowdata : rowdatas) {
            JSONObject data = rowdata.getData();
            // Example: a row with id 1001 and importtype "new" skips this branch and is judged
            // only by its orgunit.
            if (data.get("id") != null && !StringUtils.equals(importType, "new")) {
                Long matchId = null;
                try {
                    matchId = Long.parseLong(data.get("id").toString());
                } catch (Exception e) {
                    log.warn("roleImport_Warn1, e = ", e);
                }
                if (matchId == null) {
                    Map<String, Object> failData = buildInnerCodeFailData(rowdata);
                    failDatas.add(failData);
                    continue;
                }
                // A row fails as a whole when its id is unknown, when the stored orgunit is
                // outside the managed ids, or when the imported orgunit number is outside the
                // managed numbers; the checks run in that order.
                Long dbOrgId = pkIdAndOrgMap.get(matchId);
                String number = data.getJSONObject("orgunit") != null
                    ? data.getJSONObject("orgunit").getString("number") : null;
                boolean isOverFlag = false;
                if (!pkIdAndOrgMap.containsKey(matchId)) {
                    Map<String, Object> failData = buildInnerCodeFailData(rowdata);
                    failDatas.add(failData);
                    continue;
                } else if (dbOrgId != null && !managerOrgs.contains(dbOrgId)) {
                    isOverFlag = true;
                } else if (data.getJSONObject("orgunit") != null && !managerOrgNumberList.contains(number)) {
                    isOverFlag = true;
                }
                if (isOverFlag) {
                    Map<String, Object> failData = buildFailData(rowdata);
                    failDatas.add(failData);
                } else {
                    boolean isEntryFail = false;
                    // Built for each row but added to failDatas only if at least one entry fails.
                    Map<String, Object> entryFailMap = buildEntryFailData(rowdata.getDataIndex());
                    // 判断分录中的审批组织是否在管辖范围
                    if (rowdata.getData().get("roleentry") != null) {
                        // Entries are cast straight to JSONObject; each must carry rowNum, which
                        // keys its message.
                        List<JSONObject> roleEntryList = (List)rowdata.getData().get("roleentry");
                        for (JSONObject roleEntry : roleEntryList) {
                            // An existing entry must map to a stored nonzero org that is managed.
                            // After that, a new org number is checked only if collectOrgs resolved
                            // it; numbers it could not resolve pass here.
                            if (roleEntry.get("id") != null) {
                                Long dbEntryOrgId =
                                    entryIdAndOrgMap.getOrDefault(roleEntry.get("id").toString(), 0L);
                                if (dbEntryOrgId.longValue() == 0L) {
                                    // Messages are keyed by rowNum, so a later message for the
                                    // same rowNum replaces an earlier one.
                                    handleEntryInnerCodeErrMsg(entryFailMap, Integer.parseInt(roleEntry.get("rowNum").toString()));
                                    isEntryFail = true;
                                    continue;
                                } else if (!managerOrgs.contains(dbEntryOrgId)) {
                                    handleEntryErrMsg(entryFailMap, Integer.parseInt(roleEntry.get("rowNum").toString()));
                                    isEntryFail = true;
                                    continue;
                                }
                                // 还要判断修改后的org
                                if (roleEntry.get("org") != null) {
                                    String entryNumber = (String) ((Map)roleEntry.get("org")).get("number");
                                    Long orgId = orgs.getOrDefault(entryNumber, 0L);
                                    if (orgId == 0) {
                                        continue;
                                    }
                                    if (orgId != 0 && !managerOrgs.contains(orgId)) {
                                        handleEntryErrMsg(entryFailMap, Integer.parseInt(roleEntry.get("rowNum").toString()));
                                        isEntryFail = true;
                                    }
                                }
                            } else {
                                // A new entry has no stored org, so only its imported org is
                                // checked, and only when the number is non-blank and resolved.
                                if (roleEntry.get("org") != null) {
                                    String entryNumber = (String) ((Map)roleEntry.get("org")).get("number");
                                    if (StringUtils.isNotBlank(entryNumber)) {
                                        Long entryOrgId = orgs.getOrDefault(entryNumber, 0L);
                                        if (entryOrgId != 0 && !managerOrgs.contains(entryOrgId)) {
                                            handleEntryErrMsg(entryFailMap, Integer.parseInt(roleEntry.get("rowNum").toString()));
                                            isEntryFail = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // One failing entry keeps the whole row out of the save.
                    if (isEntryFail) {
                        failDatas.add(entryFailMap);
                    } else {
                        newDatas.add(rowdata);
                    }
                }
            } else {
                JSONObject orgunit = data.getJSONObject("orgunit");
                if (orgunit == null) {
                    // A row with no orgunit is not saved; it is reported in failDatas.
                    failDatas.add(buildFailData(rowdata));
                    continue;
                }
                String number = orgunit.getString("number");
                // An unknown number yields a null id that the list does not contain, e.g. orgunit
                // "X" missing from bos_org makes the row fail.
                if (!managerOrgs.contains(orgs.get(number))) {
                    Map<String, Object> failData = buildFailData(rowdata);
                    failDatas.add(failData);
                } else {
                    boolean isEntryFail = false;
                    Map<String, Object> entryFailMap = buildEntryFailData(rowdata.getDataIndex());
                    // 判断分录中的审批组织是否在管辖范围
                    if (rowdata.getData().get("roleentry") != null) {
                        // Entry checks for unmatched rows cover only the imported org; as above,
                        // unresolved or blank numbers are not flagged.
                        List<JSONObject> roleEntryList = (List)rowdata.getData().get("roleentry");
                        for (JSONObject roleEntry : roleEntryList) {
                            if (roleEntry.get("org") != null) {
                                String entryNumber = (String) ((Map)roleEntry.get("org")).get("number");
                                if (StringUtils.isNotBlank(entryNumber)) {
                                    Long entryOrgId = orgs.getOrDefault(entryNumber, 0L);
                                    if (entryOrgId != 0 && !managerOrgs.contains(entryOrgId)) {
                                        handleEntryErrMsg(entryFailMap, Integer.parseInt(roleEntry.get("rowNum").toString()));
                                        isEntryFail = true;
                                    }
                                }
                            }
                        }
                    }
                    if (isEntryFail) {
                        failDatas.add(entryFailMap);
                    } else {
                        newDatas.add(rowdata);
                    }
                }
            }
        }
        // With no failures, the base result is returned unchanged.
        if (WfUtils.isEmptyForCollection(failDatas)) {
            return super.save(newDatas, logger);
        } else {
            // With any failure, the returned result is unsuccessful and carries all fail maps; the
            // rows that passed are still saved, and the base result data is appended to the same
            // list.
            result.setData(failDatas);
            result.setSuccess(false);
            result.setErrorCode("fail");
            if (WfUtils.isNotEmptyForCollection(newDatas)) {
                ApiResult perResult = super.save(newDatas, logger);
                mergeResultToFailDatas(failDatas, perResult);
            }
        }
        return result;
    }

    private void mergeResultToFailDatas(List<Map<String, Object>> failDatas, ApiResult perResult) {
        // A base result with no data adds nothing; otherwise its data is cast to a list of maps
        // and appended.
        if (perResult.getData() == null) {
            return;
        }
        List<Map<String, Object>> datas = (List<Map<String, Object>>)perResult.getData();
        failDatas.addAll(datas);
    }

    /**
     * Row-level failure: dindex identifies the imported row and the message reports the owning
     * organization as outside jurisdiction.
     */
    private Map<String, Object> buildFailData(ImportBillData rowdata) {
        Map<String, Object> failData = new HashMap<>(1);
        failData.put("dindex", rowdata.getDataIndex());
        failData.put("success", Boolean.FALSE);
        failData.put("message",
                ResManager.loadKDString("“所属组织”不在您的管辖组织范围内，不能进行操作。", "WorkflowManageCenterPlugin_89", "bos-wf-formplugin", new Object[0]));
        return failData;
    }

    /**
     * Row-level failure for an id that did not parse or does not match a stored role.
     */
    private Map<String, Object> buildInnerCodeFailData(ImportBillData rowdata) {
        Map<String, Object> failData = new HashMap<>(1);
        failData.put("dindex", rowdata.getDataIndex());
        failData.put("success", Boolean.FALSE);
        failData.put("message",
                ResManager.loadKDString("请检查内码填写是否正确。", "WorkflowManageCenterPlugin_94", "bos-wf-formplugin", new Object[0]));
        return failData;
    }

    /**
     * Per-row container for entry failures; convertResult maps entry rowNum to a JSONArray of
     * messages and starts empty.
     */
    private Map<String, Object> buildEntryFailData(Integer index) {
        Map<String, Object> failData = new HashMap<>(8);
        failData.put("dindex", index);
        failData.put("success", Boolean.FALSE);
        failData.put("convertResult", new HashMap<Integer, JSONArray>());
        return failData;
    }

    /**
     * Stores a one-message array for this rowNum, replacing any earlier message for the same
     * entry.
     */
    private void handleEntryErrMsg(Map<String, Object> entryFailMap, Integer rowNum) {
        HashMap<Integer, JSONArray> entryInfo = (HashMap<Integer, JSONArray>) entryFailMap.get("convertResult");
        JSONArray errInfo = new JSONArray();
        errInfo.add(
                ResManager.loadKDString("“审批组织”不在您的管辖组织范围内，不能进行操作。", "WorkflowManageCenterPlugin_88", "bos-wf-formplugin", new Object[0]));
        entryInfo.put(rowNum, errInfo);
    }

    /**
     * Same as above, but with the internal-code message, used when an entry id has no stored org.
     */
    private void handleEntryInnerCodeErrMsg(Map<String, Object> entryFailMap, Integer rowNum) {
        HashMap<Integer, JSONArray> entryInfo = (HashMap<Integer, JSONArray>) entryFailMap.get("convertResult");
        JSONArray errInfo = new JSONArray();
        errInfo.add(ResManager.loadKDString("请检查内码填写是否正确。", "WorkflowManageCenterPlugin_94", "bos-wf-formplugin", new Object[0]));
        entryInfo.put(rowNum, errInfo);
    }

    /**
     * Gathers orgunit numbers, including null ones, and non-blank entry org numbers, then resolves
     * them with one bos_org query; numbers not found stay absent, and duplicates collapse in the
     * map.
     */
    private Map<String, Long> collectOrgs(List<ImportBillData> rowdatas) {
        Map<String, Long> orgIds = new HashMap<>(rowdatas.size());
        List<String> orgNumbers = new ArrayList<>(rowdatas.size());
        rowdatas.forEach(rowdata -> {
            JSONObject data = rowdata.getData();
            JSONObject orgunit = data.getJSONObject("orgunit");
            String number;
            if (orgunit != null) {
                number = orgunit.getString("number");
                orgNumbers.add(number);
            }
            // 收集分录中的审批组织编码
            if (rowdata.getData().get("roleentry") != null) {
                List<JSONObject> roleEntryList = (List)rowdata.getData().get("roleentry");
                for (JSONObject roleEntry : roleEntryList) {
                    if (roleEntry.get("org") != null) {
                        // Reuses the local number; each entry overwrites it before use.
                        number = (String) ((Map)roleEntry.get("org")).get("number");
                        if (StringUtils.isNotBlank(number)) {
                            orgNumbers.add(number);
                        }
                    }
                }
            }
        });
        DynamicObjectCollection orgs =
                QueryServiceHelper.query("bos_org", "id, number", new QFilter[] {new QFilter("number", "in", orgNumbers)});
        for (DynamicObject org : orgs) {
            // Keyed by number, so callers use getOrDefault(…, 0L) or a null check for numbers that
            // did not resolve.
            orgIds.put(org.getString("number"), org.getLong("id"));
        }
        return orgIds;
    }
}
