/*
 * Carries workflow bill subject models through a three-stage translation flow: extract, apply and
 * build. Extract reads each record's PC and mobile subject and emits word entries keyed by record
 * id, terminal marker and either noJSON or an element index, with an extra parameter index for
 * plugin elements. Apply splits those same keys, writes each translation into the matching
 * language item of the record's locale strings and saves every record once after all its words.
 * Build reads the multilingual table for one locale and turns each row into an SQL script file.
 * The key format written by extract must match what apply parses. Each stage collects problems in
 * a StringJoiner and prints them through printWarnLog.
 */
package kd.bos.workflow.management.plugin;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Range;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.i18n.api.model.dto.apply.ApplyFileEntity;
import kd.bos.i18n.api.model.dto.apply.ApplyFileResult;
import kd.bos.i18n.api.model.dto.apply.ApplyProcessParam;
import kd.bos.i18n.api.model.dto.apply.ApplyWordEntity;
import kd.bos.i18n.api.model.dto.build.BuildFileEntity;
import kd.bos.i18n.api.model.dto.build.BuildFileResult;
import kd.bos.i18n.api.model.dto.build.BuildProcessParam;
import kd.bos.i18n.api.model.dto.extract.ExtractFileEntity;
import kd.bos.i18n.api.model.dto.extract.ExtractFileResult;
import kd.bos.i18n.api.model.dto.extract.ExtractProcessParam;
import kd.bos.i18n.api.model.dto.extract.ExtractWordEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.workflow.design.util.BillSubjectUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfTranslateProcessor;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.BillSubjectModelEntity;
import kd.bos.workflow.service.WorkflowService;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 描述信息：工作流表单主题翻译处理类,日志使用StringJoiner累计后打印
 **/
public class BillSubjectTranslateProcessor extends WfTranslateProcessor {

    /**
     * Third word-key segment used for subjects whose default-locale text is not a JSON array;
     * apply takes the plain-text path only when it sees this marker.
     */
    private static final String NO_JSON = "noJSON";

    /**
     * Key inside each JSON array element holding its text; for plugin elements the value is itself
     * a JSON object string with a params list.
     */
    private static final String CUSTOM_SUBJECT = "customSubject";
    /**
     * Second word-key segment for the PC subject; apply maps it to billSubject and
     * billSubjectName.
     */
    private static final String CUSTOM_SUBJECT_PC = "customSubjectPC";
    /**
     * Second word-key segment for the mobile subject; apply maps it to billSubjectMob and
     * billSubjectMobName.
     */
    private static final String CUSTOM_SUBJECT_MOB = "customSubjectMob";
    /**
     * Column names of t_wf_billsubjectmodel_l that buildProcess reads from the result set.
     */
    private static final String FID = "fid";
    private static final String F_PK_ID = "fpkid";
    private static final String F_BILL_SUBJECT = "fbillsubject";
    private static final String F_SUBJECT_SHOW_NAME = "fsubjectshowname";
    private static final String F_BILL_SUBJECT_MOB = "fbillsubjectmob";
    private static final String F_BILL_SUB_MOB_NAME = "fbillsubmobname";

    /**
     * Package path set on every build file; it is "/InitData/" followed by the workflow route key.
     */
    private static final String PACKAGE_PATH = "/InitData/" + DBRoute.workflow.getRouteKey();

    /**
     * Fixed log fragments that the stages concatenate with ids, indexes and languages.
     */
    private static final String BILL_SUBJECT_MODEL_ENTITY_NULL_MSG = "BillSubjectModelEntity is null";
    private static final String CUSTOM_SUBJECTS_CONTENT_IS_EMPTY_MSG = ", customSubjects content is empty";
    private static final String ID_IS_EMPTY_MSG = "id is empty";
    private static final String NULL_BILLSUBJECT_MSG = "null billSubject";
    private static final String ALL_SUBJECT_IS_EMPTY_MSG = "all subject is empty";
    private static final String WORD_KEY0_ERROR_MSG = "wordKey-0 error, wordKey: ";
    private static final String WORD_KEY1_ERROR_MSG = "wordKey-1 error, wordKey: ";
    private static final String WORD_KEY2_ERROR_MSG = "wordKey-2 error, wordKey: ";
    private static final String WORD_KEY3_ERROR_MSG = "wordKey-3 error, wordKey: ";
    private static final String LOG_IDX_ADD = ", idx:";
    private static final String LOG_LANG_ADD = ", lang:";
    private static final String LOG_PARAMS_IDX = "params idx";
    private static final String LOG_TYPE_NOT_SUPPORT = ", type not support";
    private static final String LOG_PARAMS_NOT_LIST = ", params not list";
    private static final String LOG_PARAMS_EMPTY = ", params empty";
    private static final String LOG_NAME_NOT_MAP = ", name not map";
    private static final String LOG_NAMEMAP_EMPTY = ", nameMap empty";

    /**
     * Separator between word-key segments; apply splits on the escaped form because split takes a
     * regex.
     */
    private static final String DOT = ".";

    /**
     * Allowed segment count of a split word key, 3 or 4 inclusive. "42.customSubjectPC.noJSON" and
     * "42.customSubjectPC.1" have 3 segments and "42.customSubjectPC.1.0" has 4, so all three pass
     * and a 2- or 5-segment key is rejected.
     */
    private static final Range<Integer> CLOSED = Range.closed(3, 4);

    /**
     * Returns an empty list on a null parameter, no languages, no matching records, or any
     * uncaught exception. Otherwise it returns one result per record that is not skipped.
     * Per-record problems only go into the log.
     */
    @Override
    public List<ExtractFileResult> extractProcess(ExtractProcessParam extractProcessParam) {
        try {
            if (WfUtils.isNullObject(extractProcessParam)) {
                paramLogError("extractProcessParam");
                return Collections.emptyList();
            }
            List<String> langs = extractProcessParam.getLangs();
            if (WfUtils.isEmptyForCollection(langs)) {
                paramLogError("langs");
                return Collections.emptyList();
            }
            String diff = extractProcessParam.getDiff();
            // Records whose billSubject equals a single space are left out of the query.
            QFilter qFilter = new QFilter("billSubject", "!=", " ");
            // The format produces "id,billSubject,billSubjectMob", so only these properties are
            // loaded.
            String field = MessageFormat.format("{0},{1},{2}", "id", "billSubject", "billSubjectMob");
            List<BillSubjectModelEntity> billSubjects = getRepositoryService().findEntitiesByFilters("wf_billsubjectmodel", new QFilter[]{qFilter}, field, null);
            if (WfUtils.isEmptyForCollection(billSubjects)) {
                dataLogError();
                return Collections.emptyList();
            }
            // Incremental mode needs diff "Y" and a non-empty fileVer map. Without the map, every
            // record is extracted.
            boolean isIncremental = ObjectUtils.equals("Y", diff);
            Map<String, String> fileVer = extractProcessParam.getFileVer();
            isIncremental = isIncremental && WfUtils.isNotEmptyForMap(fileVer);
            List<ExtractFileResult> extractFileResults = Lists.newArrayListWithExpectedSize(billSubjects.size());
            StringJoiner sj = new StringJoiner("\n");
            for (BillSubjectModelEntity billSubject : billSubjects) {
                if (WfUtils.isNullObject(billSubject)) {
                    // A null entity has no id, so the current time stands in the log line to keep
                    // lines apart.
                    sj.add("id:" + NULL_BILLSUBJECT_MSG + TimeServiceHelper.now().getTime() + ", " + BILL_SUBJECT_MODEL_ENTITY_NULL_MSG);
                    continue;
                }
                Long id = billSubject.getId();
                if (WfUtils.isEmpty(id)) {
                    sj.add("id:" + billSubject + ", " + ID_IS_EMPTY_MSG);
                    continue;
                }
                String fileNum = ObjectUtils.toString(id);
                ILocaleString curBillSubject = billSubject.getBillSubject();
                ILocaleString curBillSubjectMob = billSubject.getBillSubjectMob();
                // A record is skipped only when both subjects are empty; one non-empty subject is
                // enough to extract.
                if (WfUtils.isEmpty(curBillSubject) && WfUtils.isEmpty(curBillSubjectMob)) {
                    sj.add("id:" + fileNum + ", " + ALL_SUBJECT_IS_EMPTY_MSG);
                    continue;
                }
                String gLangBillSubject = WfUtils.isNullObject(curBillSubject) ? "" : curBillSubject.getLocaleValue();
                String gLangBillSubjectMob = WfUtils.isNullObject(curBillSubjectMob) ? "" : curBillSubjectMob.getLocaleValue();
                // The file version is the MD5 of the PC default-locale value followed by the
                // mobile one, with a null subject counting as an empty string. Changing either
                // text changes the version.
                String curFileVersion = getMD5(gLangBillSubject + gLangBillSubjectMob);
                // In incremental mode, a record whose stored version under its id equals the new
                // MD5 produces no result at all.
                if (isIncremental && ObjectUtils.equals(fileVer.get(fileNum), curFileVersion)) {
                    sj.add("id:" + id + ", empty data continue: " + "isIncremental and fileNum:" + fileNum + ", not change, curFileVersion: " + curFileVersion);
                    continue;
                }
                ExtractFileResult extractFileResult = new ExtractFileResult();
                extractFileResult.setFileCode(fileNum);
                // "0000" is the status this processor puts on every result it produces
                // successfully.
                extractFileResult.setStatus("0000");
                ExtractFileEntity extractFileEntity = new ExtractFileEntity();
                extractFileEntity.setFileCode(fileNum);
                extractFileEntity.setFileIsv("kingdee");
                extractFileEntity.setFileVersion(curFileVersion);
                List<ExtractWordEntity> extractWordEntities = Lists.newArrayList();
                // Both conversions append to the same word list. If either throws, the languages
                // and both subjects are logged, and the file result is still added with whatever
                // words were collected before the failure.
                try {
                    // The splitter already carries both dots, so appending an element index gives
                    // keys like "42.customSubjectPC.0".
                    convertData(extractFileResults, curBillSubject, id, DOT + CUSTOM_SUBJECT_PC + DOT, langs, extractWordEntities, sj);
                    convertData(extractFileResults, curBillSubjectMob, id, DOT + CUSTOM_SUBJECT_MOB + DOT, langs, extractWordEntities, sj);
                } catch (Exception e) {
                    String msg = "langs:" + WfUtils.listToString(langs, ",") + ", curBillSubject:" + WfUtils.mapToString(curBillSubject) + ", curBillSubjectMob:" + WfUtils.mapToString(curBillSubjectMob);
                    sj.add("id:" + fileNum + ", " + msg);
                }
                extractFileEntity.setExtractWordEntities(extractWordEntities);
                extractFileResult.setExtractFileEntity(extractFileEntity);
                extractFileResults.add(extractFileResult);
            }
            printWarnLog(sj.toString());
            return extractFileResults;
        } catch (Exception e) {
            expLogError(e);
            return Collections.emptyList();
        }
    }

    /**
     * Returns an empty list on a null parameter, no file entities, no matching records, or any
     * uncaught exception. Otherwise each record saved without error gets one "0000" result, next
     * to whatever results handleExecuteFileResult adds for rejected words.
     */
    @Override
    public List<ApplyFileResult> applyProcess(ApplyProcessParam applyProcessParam) {
        try {
            if (WfUtils.isNullObject(applyProcessParam)) {
                paramLogError("applyProcessParam");
                return Collections.emptyList();
            }
            List<ApplyFileEntity> applyFileEntities = applyProcessParam.getApplyFileEntities();
            if (WfUtils.isEmptyForCollection(applyFileEntities)) {
                paramLogError("applyFileEntities");
                return Collections.emptyList();
            }
            // File codes become Long ids. When two entities share an id, the later one wins,
            // because of the merge function (t1, t2) -> t2.
            Map<Long, ApplyFileEntity> id2Word = applyFileEntities.stream().collect(Collectors.toMap(t -> WfUtils.getLongValueFromObj(t.getFileCode()), t -> t, (t1, t2) -> t2));
            QFilter qFilter = new QFilter("billSubject", "!=", " ");
            QFilter idQFilter = new QFilter("id", "in", id2Word.keySet());
            String field = MessageFormat.format("{0},{1},{2}", "id", "billSubject", "billSubjectMob");
            // Only records named by the incoming files are loaded, with the same single-space
            // exclusion and field list as extract.
            List<BillSubjectModelEntity> billSubjects = getRepositoryService().findEntitiesByFilters("wf_billsubjectmodel", new QFilter[]{idQFilter, qFilter}, field, null);
            StringJoiner sj = new StringJoiner("\n");
            List<ApplyFileResult> applyFileResults = Lists.newArrayListWithExpectedSize(billSubjects.size());
            if (WfUtils.isEmptyForCollection(billSubjects)) {
                dataLogError();
                return Collections.emptyList();
            }
            for (BillSubjectModelEntity billSubject : billSubjects) {
                if (WfUtils.isNullObject(billSubject)) {
                    handleExecuteFileResult(applyFileResults, "Apply", BILL_SUBJECT_MODEL_ENTITY_NULL_MSG, sj, NULL_BILLSUBJECT_MSG + TimeServiceHelper.now().getTime());
                    continue;
                }
                Long id = billSubject.getId();
                if (WfUtils.isEmpty(id)) {
                    handleExecuteFileResult(applyFileResults, "Apply", ID_IS_EMPTY_MSG, sj, billSubject.toString());
                    continue;
                }
                String fileNum = ObjectUtils.toString(id);
                ApplyFileEntity applyFileEntity = id2Word.get(billSubject.getId());
                if (WfUtils.isNullObject(applyFileEntity)) {
                    handleExecuteFileResult(applyFileResults, "Apply", "applyFileEntity is null", sj, fileNum);
                    continue;
                }
                // The parsed JSON lists are kept per record and language across all its words.
                // Several words on the same record and language then edit one list, and each write
                // serializes the whole list, so earlier edits to other indexes are kept. Setting
                // them back to null inside the word loop would make each word undo the previous one.
                Map<String, List<Map<String, Object>>> curGLangBillSubjects = Maps.newHashMap();
                Map<String, List<Map<String, Object>>> curGLangBillSubjectMobs = Maps.newHashMap();
                List<ApplyWordEntity> applyWordEntities = applyFileEntity.getApplyWordEntities();
                // Each word is checked in order. A rejected word is reported and skipped, while
                // the record's other words still apply.
                for (ApplyWordEntity applyWordEntity : applyWordEntities) {
                    if (WfUtils.isNullObject(applyWordEntity)) {
                        handleExecuteFileResult(applyFileResults, "Apply", "applyWordEntity is null", sj, fileNum);
                        continue;
                    }
                    String wordKey = applyWordEntity.getWordKey();
                    if (WfUtils.isEmpty(wordKey)) {
                        handleExecuteFileResult(applyFileResults, "Apply", "wordKey is null", sj, fileNum);
                        continue;
                    }
                    // wordKey格式: id.终端标识.noJSON或序号[.参数序号]
                    String[] split = wordKey.split("\\.");
                    // Besides the segment count, the first segment must equal this record's id.
                    // For example, "42.customSubjectPC.0" arriving in the file for record 43 is
                    // rejected.
                    if (!CLOSED.contains(split.length) || ObjectUtils.notEqual(split[NumberUtils.INTEGER_ZERO], fileNum)) {
                        handleExecuteFileResult(applyFileResults, "Apply", WORD_KEY0_ERROR_MSG + wordKey, sj, fileNum);
                        continue;
                    }
                    // The second segment picks which locale-string pair is edited: the PC subject
                    // with its show name, or the mobile subject with its mobile name. Any other
                    // marker is rejected.
                    boolean isPC = ObjectUtils.equals(split[NumberUtils.INTEGER_ONE], CUSTOM_SUBJECT_PC);
                    boolean isMob = ObjectUtils.equals(split[NumberUtils.INTEGER_ONE], CUSTOM_SUBJECT_MOB);
                    ILocaleString curBillSubject;
                    ILocaleString curBillSubjectShowName;
                    if (isPC) {
                        curBillSubject = billSubject.getBillSubject();
                        curBillSubjectShowName = billSubject.getBillSubjectName();
                    } else {
                        if (!isMob) {
                            handleExecuteFileResult(applyFileResults, "Apply", WORD_KEY1_ERROR_MSG + wordKey, sj, fileNum);
                            continue;
                        }
                        curBillSubject = billSubject.getBillSubjectMob();
                        curBillSubjectShowName = billSubject.getBillSubjectMobName();
                    }
                    // An empty stored subject or an empty default-locale value is only logged. No
                    // result is added and the word is dropped.
                    if (WfUtils.isEmpty(curBillSubject)) {
                        sj.add("id:" + fileNum + ", " + "db Bill Subject empty, wordKey: " + wordKey);
                        continue;
                    }
                    String curGLangBillSubject = curBillSubject.getLocaleValue();
                    if (WfUtils.isEmpty(curGLangBillSubject)) {
                        sj.add("id:" + fileNum + ", " + "db Bill Subject GLang empty, wordKey: " + wordKey);
                        continue;
                    }
                    // The shape of the stored default-locale text, not only the key, decides the
                    // path. A noJSON key against JSON-array text falls into the else branch and
                    // fails the numeric check there.
                    boolean isBillSubjectJSON = isJSONArray(curGLangBillSubject);
                    String lang = applyWordEntity.getLang();
                    String langText = applyWordEntity.getLangText();
                    if (ObjectUtils.equals(split[2], NO_JSON) && !isBillSubjectJSON) {
                        // An empty translation falls back to the default-locale text. A non-empty
                        // one goes through replaceBackAttrExpr together with the default-locale
                        // text before it is stored.
                        if (WfUtils.isEmpty(langText)) {
                            langText = curGLangBillSubject;
                        } else {
                            langText = replaceBackAttrExpr(curGLangBillSubject, langText);
                        }
                        // On the plain-text path, the subject and its show name receive the same
                        // text for this language.
                        curBillSubject.setItem(lang, langText);
                        curBillSubjectShowName.setItem(lang, langText);
                    } else {
                        // Index keys need a numeric third segment and stored text that is a JSON
                        // array.
                        if (!NumberUtils.isNumber(split[2]) || !isBillSubjectJSON) {
                            handleExecuteFileResult(applyFileResults, "Apply", WORD_KEY2_ERROR_MSG + wordKey, sj, fileNum);
                            continue;
                        }
                        if (isPC) {
                            // The returned list is cached under the language, so the next word for
                            // the same language edits the list that already holds this word's
                            // change.
                            curGLangBillSubjects.put(lang, applyWord2DTO(applyFileResults, curGLangBillSubjects.get(lang), curGLangBillSubject, sj, split, wordKey, langText, lang, curBillSubject, curBillSubjectShowName, billSubject.getId()));
                        } else {
                            curGLangBillSubjectMobs.put(lang, applyWord2DTO(applyFileResults, curGLangBillSubjectMobs.get(lang), curGLangBillSubject, sj, split, wordKey, langText, lang, curBillSubject, curBillSubjectShowName, billSubject.getId()));
                        }
                    }
                    // The edited locale strings are set back on the entity after each word, so the
                    // single save below carries all of them.
                    if (isPC) {
                        billSubject.setBillSubject(curBillSubject);
                        billSubject.setBillSubjectName(curBillSubjectShowName);
                    } else {
                        billSubject.setBillSubjectMob(curBillSubject);
                        billSubject.setBillSubjectMobName(curBillSubjectShowName);
                    }
                    printWarnLog(sj.toString());
                }
                // The record is saved once after all its words. A save failure is reported with
                // both subjects and the exception, and no success result is added for that record.
                try {
                    getRepositoryService().saveOrUpdateEntity(billSubject);
                } catch (Exception e) {
                    String msg = "curBillSubject:" + WfUtils.mapToString(billSubject.getBillSubject()) + ", curBillSubjectMob:" + WfUtils.mapToString(billSubject.getBillSubjectMob());
                    handleExecuteFileResult(applyFileResults, "Apply", msg, e, sj, fileNum);
                    continue;
                }
                // A success result is added even when some of the record's words were rejected
                // above.
                ApplyFileResult applyFileResult = new ApplyFileResult();
                applyFileResult.setFileCode(ObjectUtils.toString(billSubject.getId()));
                applyFileResult.setStatus("0000");
                applyFileResults.add(applyFileResult);
            }
            return applyFileResults;
        } catch (Exception e) {
            expLogError(e);
            return Collections.emptyList();
        }
    }

    /**
     * Needs a language. With no build file entities it scripts every row of that locale; otherwise
     * it scripts only rows whose fid is among the file codes, with a later duplicate code winning.
     * Returns an empty list on missing input or an uncaught exception.
     */
    @Override
    public List<BuildFileResult> buildProcess(BuildProcessParam buildProcessParam) {
        try {
            if (WfUtils.isNullObject(buildProcessParam)) {
                paramLogError("buildProcessParam");
                return Collections.emptyList();
            }
            String lang = buildProcessParam.getLang();
            if (WfUtils.isEmpty(lang)) {
                paramLogError("lang");
                return Collections.emptyList();
            }
            List<BuildFileEntity> buildFileEntities = buildProcessParam.getBuildFileEntities();
            boolean isBuildFileEntitiesEmpty = WfUtils.isEmptyForCollection(buildFileEntities);
            Map<Long, BuildFileEntity> id2BuildFileEntity;
            if (isBuildFileEntitiesEmpty) {
                id2BuildFileEntity = Collections.emptyMap();
            } else {
                id2BuildFileEntity = buildFileEntities.stream().collect(Collectors.toMap(t -> WfUtils.getLongValueFromObj(t.getFileCode()), t -> t, (t1, t2) -> t2));
            }
            SqlBuilder sql = new SqlBuilder();
            // The where clause is finished below as either "fid in (...) and flocaleid = ?" or
            // just "flocaleid = ?".
            sql.append("select fpkid, fid, fbillsubject, fsubjectshowname, fbillsubjectmob, fbillsubmobname from t_wf_billsubjectmodel_l where ");
            if (!isBuildFileEntitiesEmpty) {
                sql.appendIn(" fid ", id2BuildFileEntity.keySet().toArray(new Long[NumberUtils.INTEGER_ZERO]));
                sql.append(" and ");
            }
            sql.append(" flocaleid = ?", lang);
            List<BuildFileResult> buildFileResults = Lists.newArrayList();
            StringJoiner sj = new StringJoiner("\n");
            try {
                // The callback fills the outer result list itself, so its own return value is
                // null.
                DB.query(DBRoute.workflow, sql, rs -> {
                    while (rs.next()) {
                        long id = rs.getLong(FID);
                        // A row with an empty fid has no usable code, so a timestamp stands in for
                        // it in the reported result.
                        if (WfUtils.isEmpty(Long.valueOf(id))) {
                            handleExecuteFileResult(buildFileResults, "Build", "rs id is null", sj, "rs id" + TimeServiceHelper.now().getTime());
                            continue;
                        }
                        String idStr = rs.getString(FID);
                        String billSubject = rs.getString(F_BILL_SUBJECT);
                        String billSubjectMob = rs.getString(F_BILL_SUBJECT_MOB);
                        // Rows with neither a PC nor a mobile subject are only logged and get no
                        // file.
                        if (WfUtils.isEmpty(billSubject) && WfUtils.isEmpty(billSubjectMob)) {
                            sj.add("id:" + idStr + ", " + ALL_SUBJECT_IS_EMPTY_MSG);
                            continue;
                        }
                        BuildFileEntity buildFileEntity = id2BuildFileEntity.get(id);
                        // With a filter list, every row should map to one of its entities, and a
                        // missing one is reported. Without a list, a fresh entity is made for each
                        // row.
                        if (WfUtils.isNullObject(buildFileEntity)) {
                            if (!isBuildFileEntitiesEmpty) {
                                handleExecuteFileResult(buildFileResults, "Build", "id map buildFileEntity is null", sj, idStr);
                                continue;
                            }
                            buildFileEntity = new BuildFileEntity();
                        }
                        // The script inserts the row for this fid and locale with the read fpkid
                        // when it is absent. Otherwise it fills the PC pair only where
                        // fbillsubject is null and the mobile pair only where fbillsubjectmob is
                        // null, so existing text is not overwritten. "{0,number,0}" prints the id
                        // without grouping, so 1234567 stays 1234567 instead of 1,234,567. In
                        // MessageFormat, two single quotes produce one literal quote around each
                        // value.
                        String resSql = MessageFormat.format("if not exists (select 1 from t_wf_billsubjectmodel_l where fid = {0,number,0} and flocaleid = ''{1}'') \n" +
                                "insert into t_wf_billsubjectmodel_l (fpkid, fid, flocaleid, fbillsubject, fsubjectshowname, fbillsubjectmob, fbillsubmobname) values (''{2}'',{0,number,0},''{1}'',''{3}'',''{4}'',''{5}'',''{6}'');\n" +
                                "if exists (select 1 from t_wf_billsubjectmodel_l where fid = {0,number,0} and flocaleid = ''{1}'') \n" +
                                "update t_wf_billsubjectmodel_l set fbillsubject = ''{3}'', fsubjectshowname = ''{4}'' where fid = {0,number,0} and flocaleid = ''{1}'' and (fbillsubject is null);\n" +
                                "if exists (select 1 from t_wf_billsubjectmodel_l where fid = {0,number,0} and flocaleid = ''{1}'') \n" +
                                "update t_wf_billsubjectmodel_l set fbillsubjectmob = ''{5}'', fbillsubmobname = ''{6}'' where fid = {0,number,0} and flocaleid = ''{1}'' and (fbillsubjectmob is null);\n", id, lang, rs.getString(F_PK_ID),
                                handleSingleQuotationMark(billSubject), handleSingleQuotationMark(rs.getString(F_SUBJECT_SHOW_NAME)),
                                handleSingleQuotationMark(billSubjectMob), handleSingleQuotationMark(rs.getString(F_BILL_SUB_MOB_NAME)));
                        buildFileEntity.setContent(resSql);
                        buildFileEntity.setPackagePath(PACKAGE_PATH);
                        // Each row becomes its own file, for example "42.<lang>.sql" for fid 42.
                        buildFileEntity.setName(idStr + "." + lang + ".sql");
                        BuildFileResult buildFileResult = new BuildFileResult();
                        buildFileResult.setFileCode(idStr);
                        buildFileResult.setStatus("0000");
                        buildFileResult.setBuildFileEntity(buildFileEntity);
                        buildFileResults.add(buildFileResult);
                    }
                    return null;
                });
            } catch (Exception e) {
                handleExecuteFileResult(buildFileResults, "Build", sql.toString(), e, sj, "DB.query: " + TimeServiceHelper.now().getTime());
            }
            printWarnLog(sj.toString());
            return buildFileResults;
        } catch (Exception e) {
            expLogError(e);
            return Collections.emptyList();
        }
    }

    /**
     * Fetches the repository service from the workflow service on every call; nothing is cached
     * here.
     */
    private static RepositoryService getRepositoryService() {
        WorkflowService wfService = WfUtils.getWfService();
        return wfService.getRepositoryService();
    }

    /**
     * Chooses by the default-locale value: JSON-array text gives one word per element or plugin
     * parameter, and other text gives a single noJSON word. Both append to the caller's list.
     */
    private static void convertData(List<ExtractFileResult> extractFileResults, ILocaleString curBillSubject, Long id, String wordKeySplitter, List<String> langs, List<ExtractWordEntity> extractWordEntities, StringJoiner sj) {
        if (isJSONArray(curBillSubject.getLocaleValue())) {
            extractWordEntities.addAll(buildExtractWordEntities(extractFileResults, curBillSubject, id, wordKeySplitter, langs, sj));
        } else {
            extractWordEntities.addAll(buildExtractWordEntity(extractFileResults, curBillSubject, id, wordKeySplitter, langs, sj));
        }
    }

    /**
     * Reads the default-locale JSON array for element types and source text. Each requested
     * language is then read from its own array at the same index. An empty or unparsable-to-empty
     * array yields no words.
     */
    private static List<ExtractWordEntity> buildExtractWordEntities(List<ExtractFileResult> extractFileResults, ILocaleString curBillSubject, Long id, String wordKeySplitter, List<String> langs, StringJoiner sj) {
        String gLangBillSubject = curBillSubject.getLocaleValue();
        if (WfUtils.isEmpty(gLangBillSubject)) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> customSubjects = SerializationUtils.fromJsonString(gLangBillSubject, List.class);
        if (WfUtils.isEmptyForCollection(customSubjects)) {
            return Collections.emptyList();
        }
        List<ExtractWordEntity> extractWordEntities = Lists.newArrayListWithExpectedSize(customSubjects.size());
        for (int i = NumberUtils.INTEGER_ZERO; i < customSubjects.size(); i++) {
            Map<String, Object> curGLangCustomSubject = customSubjects.get(i);
            Object type = curGLangCustomSubject.get("type");
            String iStr = ObjectUtils.toString(i);
            // Plugin elements produce their parameter words here before the type check below.
            if (ObjectUtils.equals("plugin", type)) {
                handleCustomPluginParam(curGLangCustomSubject, id, wordKeySplitter, iStr, langs, extractWordEntities, sj);
            }
            // Only expression elements produce a word keyed by their element index. Plugin
            // elements were handled above, and any other type is logged and skipped.
            if (ObjectUtils.notEqual("expression", type)) {
                sj.add("id:" + id + LOG_IDX_ADD + i + LOG_TYPE_NOT_SUPPORT);
                continue;
            }
            ExtractWordEntity extractWordEntity = new ExtractWordEntity();
            Map<String, String> langText = Maps.newHashMapWithExpectedSize(langs.size());
            extractWordEntity.setWordKey(id + wordKeySplitter + iStr);
            Object curGLangCustomSubjectObj = curGLangCustomSubject.get(CUSTOM_SUBJECT);
            // An expression element with empty default-locale text is skipped before its word is
            // added.
            if (WfUtils.isEmptyString(curGLangCustomSubjectObj)) {
                sj.add("id:" + id + LOG_IDX_ADD + i + ", curGLangCustomSubjectObj is empty");
                continue;
            }
            // Entries of this map are used as replacement pairs: in each translation, every
            // occurrence of an entry's value is replaced by its key, with both passed through
            // handlePatternQuote before replaceAll.
            Map<String, String> curGLangCustomSubjectAttrExprMap = replaceAttrExprGetMap((String) curGLangCustomSubjectObj);
            for (String lang : langs) {
                String curLangCustomSubject = curBillSubject.get(lang);
                // An empty language still gets an entry, mapped to an empty string, so the word
                // lists that language.
                if (WfUtils.isEmpty(curLangCustomSubject)) {
                    langText.put(lang, "");
                    sj.add("id:" + id + LOG_IDX_ADD + i + LOG_LANG_ADD + lang + ", curLangCustomSubject is empty");
                    continue;
                }
                List<Map<String, Object>> curCustomSubjects = SerializationUtils.fromJsonString(curLangCustomSubject, List.class);
                Set<Map.Entry<String, String>> curGLangCustomSubjectLangTextMap = curGLangCustomSubjectAttrExprMap.entrySet();
                // A language whose array is shorter than the default one omits this element. For i
                // = 2 and an array of size 2, that language gets no entry in langText.
                if (curCustomSubjects.size() <= i) {
                    sj.add("id:" + id + LOG_IDX_ADD + i + LOG_LANG_ADD + lang + ", customSubjects idx out of curCustomSubjects idx");
                    continue;
                }
                Map<String, Object> curCustomSubject = curCustomSubjects.get(i);
                Object curIdxCustomSubject = curCustomSubject.get(CUSTOM_SUBJECT);
                if (WfUtils.isEmptyString(curIdxCustomSubject)) {
                    sj.add("id:" + id + LOG_IDX_ADD + i + LOG_LANG_ADD + lang + CUSTOM_SUBJECTS_CONTENT_IS_EMPTY_MSG);
                    continue;
                }
                String langTextVal = ObjectUtils.toString(curIdxCustomSubject);
                for (Map.Entry<String, String> entry : curGLangCustomSubjectLangTextMap) {
                    String attrExprQuote = handlePatternQuote(entry.getKey());
                    String attrExprValue = handlePatternQuote(entry.getValue());
                    langTextVal = langTextVal.replaceAll(attrExprValue, attrExprQuote);
                }
                langText.put(lang, langTextVal);
            }
            extractWordEntity.setLangText(langText);
            extractWordEntities.add(extractWordEntity);
        }
        return extractWordEntities;
    }

    /**
     * Parses the plugin element's customSubject as a JSON object and reads its params list. Each
     * param with a non-empty name map becomes a word keyed with the element index plus the param
     * index, such as "42.customSubjectPC.1.0". Texts come only from the default-locale element's
     * name map.
     */
    private static void handleCustomPluginParam(Map<String, Object> curGLangCustomSubject, Long id, String wordKeySplitter, String iStr,
                                                List<String> langs, List<ExtractWordEntity> extractWordEntities, StringJoiner sj) {
        Object curGLangCustomSubjectObj = curGLangCustomSubject.get(CUSTOM_SUBJECT);
        String curGLangCustomSubjectStr = ObjectUtils.toString(curGLangCustomSubjectObj);
        Map<String, Object> curGLangCustomSubjectObjMap = SerializationUtils.fromJsonString(curGLangCustomSubjectStr, Map.class);
        Object params = curGLangCustomSubjectObjMap.get("params");
        if (!(params instanceof List)) {
            sj.add("id:" + id + LOG_IDX_ADD + iStr + LOG_PARAMS_NOT_LIST);
            return;
        }
        List<Map<String, Object>> paramsMaps = (List<Map<String, Object>>) params;
        if (WfUtils.isEmptyForCollection(paramsMaps)) {
            sj.add("id:" + id + LOG_IDX_ADD + iStr + LOG_PARAMS_EMPTY);
            return;
        }
        // Problems with individual params gather in their own joiner and join the main log as a
        // single line for this element.
        StringJoiner sjP = new StringJoiner("\n");
        for (int j = NumberUtils.INTEGER_ZERO; j < paramsMaps.size(); j++) {
            Object name = paramsMaps.get(j).get("name");
            if (!(name instanceof Map)) {
                sjP.add(LOG_PARAMS_IDX + j + LOG_NAME_NOT_MAP);
                continue;
            }
            Map<String, String> nameMap = (Map<String, String>) name;
            if (WfUtils.isEmptyForMap(nameMap)) {
                sjP.add(LOG_PARAMS_IDX + j + LOG_NAMEMAP_EMPTY);
                continue;
            }
            ExtractWordEntity extractWordEntity = new ExtractWordEntity();
            extractWordEntity.setWordKey(id + wordKeySplitter + iStr + DOT + j);
            // Every requested language gets an entry; a language missing from the name map maps to
            // an empty string.
            Map<String, String> selectNames = langs.stream().collect(Collectors.toMap(Function.identity(), t -> nameMap.getOrDefault(t, "")));
            extractWordEntity.setLangText(selectNames);
            extractWordEntities.add(extractWordEntity);
        }
        if (sjP.length() > NumberUtils.INTEGER_ZERO) {
            sj.add("id:" + id + LOG_IDX_ADD + iStr + ", " + sjP);
        }
    }

    /**
     * Builds the single noJSON word for a plain-text subject. An empty default-locale value yields
     * no word at all, and a language with empty text is left out of langText.
     */
    private static List<ExtractWordEntity> buildExtractWordEntity(List<ExtractFileResult> extractFileResults, ILocaleString curBillSubject, Long id, String wordKeySplitter, List<String> langs, StringJoiner sj) {
        List<ExtractWordEntity> extractWordEntities = Lists.newArrayListWithExpectedSize(NumberUtils.INTEGER_ONE);
        ExtractWordEntity extractWordEntity = new ExtractWordEntity();
        extractWordEntity.setWordKey(id + wordKeySplitter + NO_JSON);
        Map<String, String> langText = Maps.newHashMapWithExpectedSize(langs.size());
        String curGLangCustomSubjectVal = curBillSubject.getLocaleValue();
        if (WfUtils.isEmpty(curGLangCustomSubjectVal)) {
            sj.add("id:" + id + ", " + "curGLangCustomSubjectVal is empty");
            return Collections.emptyList();
        }
        Map<String, String> curGLangCustomSubjectAttrExprMap = replaceAttrExprGetMap(curGLangCustomSubjectVal);
        Set<Map.Entry<String, String>> curGLangCustomSubjectLangTextMap = curGLangCustomSubjectAttrExprMap.entrySet();
        for (String lang : langs) {
            String curCustomSubject = curBillSubject.get(lang);
            if (WfUtils.isEmptyString(curCustomSubject)) {
                sj.add("id:" + id + LOG_LANG_ADD + lang + CUSTOM_SUBJECTS_CONTENT_IS_EMPTY_MSG);
                continue;
            }
            String langTextVal = ObjectUtils.toString(curCustomSubject);
            // Same replacement as for JSON elements: each value from the default-locale map found
            // in the translation is replaced by its key.
            for (Map.Entry<String, String> entry : curGLangCustomSubjectLangTextMap) {
                String attrExprQuote = handlePatternQuote(entry.getKey());
                String attrExprValue = handlePatternQuote(entry.getValue());
                langTextVal = langTextVal.replaceAll(attrExprValue, attrExprQuote);
            }
            langText.put(lang, langTextVal);
        }
        extractWordEntity.setLangText(langText);
        extractWordEntities.add(extractWordEntity);
        return extractWordEntities;
    }

    /**
     * Applies one indexed word to the array for one language. The array is parsed from the
     * default-locale text only on the first word for that language, and the same list is returned
     * so the caller can cache it. Every return path hands back that list, including the error
     * paths.
     */
    private static List<Map<String, Object>> applyWord2DTO(List<ApplyFileResult> applyFileResults, List<Map<String, Object>> curGLangBillSubjects, String curGLangBillSubjectStr,
                                                           StringJoiner sj, String[] wordKeySplit, String wordKey, String langText, String lang, ILocaleString curBillSubject,
                                                           ILocaleString curBillSubjectShowName, Long id) {
        if (WfUtils.isNullObject(curGLangBillSubjects)) {
            curGLangBillSubjects = SerializationUtils.fromJsonString(curGLangBillSubjectStr, List.class);
        }
        String idStr = ObjectUtils.toString(id);
        if (WfUtils.isEmptyForCollection(curGLangBillSubjects)) {
            handleExecuteFileResult(applyFileResults, "Apply", "curGLangBillSubjects is empty", sj, idStr);
            return curGLangBillSubjects;
        }
        // The third key segment is the element index; an index at or past the array size is
        // rejected.
        int idx = NumberUtils.toInt(wordKeySplit[2]);
        if (curGLangBillSubjects.size() <= idx) {
            handleExecuteFileResult(applyFileResults, "Apply", WORD_KEY2_ERROR_MSG + wordKey, sj, idStr);
            return curGLangBillSubjects;
        }
        Map<String, Object> curGLangBillSubject = curGLangBillSubjects.get(idx);
        String curCustomSubject = ObjectUtils.toString(curGLangBillSubject.get(CUSTOM_SUBJECT));
        Object type = curGLangBillSubject.get("type");
        // An empty translation keeps an expression's default-locale text. For a plugin it stays
        // empty, so the parameter name is left unchanged further down.
        if (WfUtils.isEmpty(langText)) {
            langText = ObjectUtils.equals(type, "plugin") ? langText : curCustomSubject;
        } else {
            langText = replaceBackAttrExpr(curCustomSubject, langText);
        }
        // Plugin elements are edited per parameter by the helper, which writes the serialized list
        // itself.
        if (ObjectUtils.equals(type, "plugin")) {
            handleCustomPluginParamApply(idStr, curGLangBillSubject, applyFileResults, sj, wordKeySplit, langText, lang, curBillSubject, curBillSubjectShowName, curGLangBillSubjects, idx);
            return curGLangBillSubjects;
        }
        if (ObjectUtils.notEqual(type, "expression")) {
            handleExecuteFileResult(applyFileResults, "Apply", "id:" + id + LOG_IDX_ADD + idx + LOG_TYPE_NOT_SUPPORT,
                    sj, idStr);
            return curGLangBillSubjects;
        }
        // The whole list, with this element changed, is serialized into this language's item.
        // Earlier changes held in the cached list are written again along with it.
        curGLangBillSubject.put(CUSTOM_SUBJECT, langText);
        curBillSubject.setItem(lang, SerializationUtils.toJsonString(curGLangBillSubjects));
        // Only element 0 feeds the show name, so translating element 1 leaves the show name as it
        // was.
        if (ObjectUtils.equals(NumberUtils.INTEGER_ZERO, idx)) {
            curBillSubjectShowName.setItem(lang, langText);
        }
        return curGLangBillSubjects;
    }

    /**
     * Updates one parameter name of a plugin element for one language. The inner customSubject
     * JSON is parsed again from the element on each call, and the element is written back at the
     * end, so several parameters of the same element accumulate within the cached list.
     */
    private static void handleCustomPluginParamApply(String idStr, Map<String, Object> curGLangBillSubject, List<ApplyFileResult> applyFileResults,
                                                     StringJoiner sj, String[] wordKeySplit, String langText, String lang, ILocaleString curBillSubject,
                                                     ILocaleString curBillSubjectShowName, List<Map<String, Object>> curGLangBillSubjects, int idx) {
        Object curGLangCustomSubjectObj = curGLangBillSubject.get(CUSTOM_SUBJECT);
        String curGLangCustomSubjectStr = ObjectUtils.toString(curGLangCustomSubjectObj);
        Map<String, Object> curGLangCustomSubjectObjMap = SerializationUtils.fromJsonString(curGLangCustomSubjectStr, Map.class);
        Object params = curGLangCustomSubjectObjMap.get("params");
        if (!(params instanceof List)) {
            handleExecuteFileResult(applyFileResults, "Apply", "id:" + idStr + LOG_IDX_ADD + idx + LOG_PARAMS_NOT_LIST,
                    sj, idStr);
            return;
        }
        List<Map<String, Object>> paramsMaps = (List<Map<String, Object>>) params;
        if (WfUtils.isEmptyForCollection(paramsMaps)) {
            handleExecuteFileResult(applyFileResults, "Apply", "id:" + idStr + LOG_IDX_ADD + idx + LOG_PARAMS_EMPTY,
                    sj, idStr);
            return;
        }
        // Plugin elements need the fourth parameter-index segment; a 3-segment index key that
        // lands on a plugin element is rejected here.
        if (ObjectUtils.notEqual(4, wordKeySplit.length)) {
            handleExecuteFileResult(applyFileResults, "Apply", WORD_KEY3_ERROR_MSG + ", apply express but db plugin",
                    sj, idStr);
            return;
        }
        int pIdx = NumberUtils.toInt(wordKeySplit[3]);
        if (paramsMaps.size() <= pIdx) {
            handleExecuteFileResult(applyFileResults, "Apply", WORD_KEY3_ERROR_MSG + String.join(DOT, wordKeySplit),
                    sj, idStr);
            return;
        }
        Map<String, Object> param = paramsMaps.get(pIdx);
        Object name = param.get("name");
        if (!(name instanceof Map)) {
            handleExecuteFileResult(applyFileResults, "Apply", "id:" + idStr + LOG_IDX_ADD + idx + LOG_NAME_NOT_MAP,
                    sj, idStr);
            return;
        }
        Map<String, String> nameMap = (Map<String, String>) name;
        if (WfUtils.isEmptyForMap(nameMap)) {
            handleExecuteFileResult(applyFileResults, "Apply", "id:" + idStr + LOG_IDX_ADD + idx + LOG_NAMEMAP_EMPTY,
                    sj, idStr);
            return;
        }
        // An empty translation leaves the name map unchanged, but the element and list are still
        // re-serialized below.
        if (!WfUtils.isEmpty(langText)) {
            nameMap.put(lang, langText);
        }
        param.put("name", nameMap);
        paramsMaps.set(pIdx, param);
        curGLangCustomSubjectObjMap.put("params", paramsMaps);
        String curGLangCustomSubjectJsonStr = SerializationUtils.toJsonString(curGLangCustomSubjectObjMap);
        curGLangBillSubject.put(CUSTOM_SUBJECT, curGLangCustomSubjectJsonStr);
        curGLangBillSubjects.set(idx, curGLangBillSubject);
        String curGLangBillSubjectsJsonStr = SerializationUtils.toJsonString(curGLangBillSubjects);
        // The whole serialized list goes to BillSubjectUtil.joinBillSubjectPluginName together
        // with the subject locale string.
        BillSubjectUtil.joinBillSubjectPluginName("", curBillSubject, curGLangBillSubjectsJsonStr);
        // As on the expression path, only element 0 updates the show name.
        if (ObjectUtils.notEqual(NumberUtils.INTEGER_ZERO, idx)) {
            return;
        }
        BillSubjectUtil.joinBillSubjectShowNamePluginName("", curBillSubjectShowName, curGLangBillSubjectsJsonStr, curGLangCustomSubjectJsonStr);
    }

}
