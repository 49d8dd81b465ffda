/*
 * Exports one workflow model as a zip of pre-insert data scripts and offers it to the user for
 * download. createSQL reads the model row, its multilanguage rows, its BPMN resource rows and,
 * through createMbillSumarySQL, the matching bill summary configurations. getTableCloumnsInfo
 * fetches each set of rows, and createTableInsertSQL turns them into delete-then-insert
 * statements, all appended to one shared StringBuilder. packeZipAndExportSQLFile then writes that
 * script, the long resource text and a wf.xml descriptor into a zip in a folder named by the
 * request trace id, hands the zip to the temp file cache as a URL, and removes the folder. The
 * export path needs the view and repository service given to the two-argument constructor; the
 * static helpers genInsertSQLScript, exportFile and deleteFile work without an instance.
 */
package kd.bos.workflow.design.plugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.utils.DownloadUtil;
import kd.bos.sqlscript.PreInsDataScriptBuilder;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.StartItem;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;

import org.apache.commons.io.FilenameUtils;

public class ExportModelSQLUtil {

    /**
     * Shared by every instance and by the static deleteFile, which logs failed deletions at debug
     * level.
     */
    protected static Log logger = LogFactory.getLog(ExportModelSQLUtil.class);

    /**
     * Form view used for error messages, notifications and opening the download URL.
     */
    protected IFormView view;

    private RepositoryService repositoryService;

    /**
     * Leaves view and repositoryService null; createSQL uses both, so instances meant for export
     * come from the two-argument constructor.
     */
    public ExportModelSQLUtil() {
        logger.debug("Parameterless construction");
    }

    public ExportModelSQLUtil(IFormView formView, RepositoryService repositoryService) {
        view = formView;
        this.repositoryService = repositoryService;
    }

    public IFormView getView() {
        return view;
    }

    public RepositoryService getRepositoryService() {
        return repositoryService;
    }

    /**
     * Per-instance formatter used by createTableInsertSQL to normalise date columns; its pattern
     * has no fraction of a second, so parsing and then formatting drops any trailing fraction in
     * the database text.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String SELECT = "SELECT ";

    /**
     * The leading spaces indent each statement inside the generated script, matching the INSERT
     * prefix.
     */
    private static final String DELETEFROM = "  DELETE FROM ";

    private static final String GEBYTEARRAY = "t_wf_gebytearray";

    private static final String GEBYTEARRAY_L = "t_wf_gebytearray_l";

    /**
     * Separator line of the comment banners; lines in the script end with a line feed followed by
     * a carriage return.
     */
    private static final String DOCUMENTLINE = "-- ----------------------------\n\r";

    private static final String ENDLINE = "';\n\r";

    /**
     * Written as fcategory by an update that follows the model insert, so the imported model does
     * not keep the source category id.
     */
    private static final String CATEGORY_ID = "10000";

    /**
     * These two lines bracket each bill summary configuration block written by
     * createMbillSumarySQL.
     */
    private static final String STARTDIVIDINGLINE =
        "-- --------------------------------START-DIVIDING-LINE-----------------------------------\n\r";

    private static final String ENDDIVIDINGLINE =
        "-- --------------------------------END-DIVIDING-LINE-----------------------------------\n\n\r";

    /**
     * 创建SQL
     * @param modelId 流程模型ID
     */
    public boolean createSQL(String modelId) {
        // Collects the whole script in output order: model, model multilanguage rows, category
        // update, BPMN resource, resource multilanguage rows, then bill summary configurations.
        StringBuilder sb = new StringBuilder();
        // Throws NumberFormatException on a non-numeric id before any query runs.
        Long modelIdLong = Long.valueOf(modelId);
        String filelds =
            "FID, FBUSINESSID, FVERSION, FMODIFYDATE, FPNGID, FTYPE, FOPERATION, FCREATEDATE,"
                + " FNUMBER, FDEPLOYMENTID, FBPMNXMLID, FGRAPHID, FENTRABILL, FPARENTPROCID, FMODIFIERID,"
                + " FORGUNITID, FCATEGORY, FCREATORID, FENTRABILLID, FPUBLISH";

        String sql = SELECT + filelds + " FROM t_wf_model WHERE fid=?";
        List<Map<String, String>> list = this.getTableCloumnsInfo(sql, new Object[] {modelIdLong});
        // Without a model row there is nothing to export, so the error is shown on the view and
        // false is returned before any file is written.
        if (WfUtils.isEmptyForCollection(list) || WfUtils.isEmptyForMap(list.get(0))) {
            getView().showErrMessage(ResManager.loadKDString("数据异常的流程导出错误。", "WorkflowModelManagePlugin_51", "bos-wf-formplugin"),
                ResManager.loadKDString("SQL导出", "WorkflowModelManagePlugin_36", "bos-wf-formplugin"));
            return false;
        }

        String modelNumber = list.get(0).get("FNUMBER");
        String proccateId = list.get(0).get("FCATEGORY");
        String bpmnxmlId = list.get(0).get("FBPMNXMLID");

        // Both values are needed later: the script overwrites the category, and the resource id
        // keys the byte-array queries and the long-text export.
        if (WfUtils.isEmpty(proccateId)) {
            getView().showErrMessage(ResManager.loadKDString("流程导出错误，无法分类。", "WorkflowModelManagePlugin_35", "bos-wf-formplugin"),
                ResManager.loadKDString("SQL导出", "WorkflowModelManagePlugin_36", "bos-wf-formplugin"));
            return false;
        }

        if (WfUtils.isEmpty(bpmnxmlId)) {
            getView().showErrMessage(ResManager.loadKDString("流程导出错误，请先保存资源表。", "WorkflowModelManagePlugin_37", "bos-wf-formplugin"),
                ResManager.loadKDString("SQL导出", "WorkflowModelManagePlugin_36", "bos-wf-formplugin"));
            return false;
        }

        // Only the in-memory row changes, so the exported insert carries an unpublished state
        // while the source row stays as it is.
        if (list.get(0).containsKey("FPUBLISH")) {
            // 导出的模型置为未发布
            list.get(0).put("FPUBLISH", "0");
        }
        String returnSQL = createTableInsertSQL("t_wf_model", list);
        sb.append(returnSQL);

        filelds = "FID, FPKID, FLOCALEID, FDESCRIPTION, FNAME";
        sql = SELECT + filelds + " FROM t_wf_model_l WHERE fid=?";
        list = this.getTableCloumnsInfo(sql, new Object[] {modelIdLong});
        returnSQL = createTableInsertSQL("t_wf_model_l", list);
        sb.append(returnSQL);

        sb.append(DOCUMENTLINE).append("-- Records of t_wf_proccate\n\r").append(DOCUMENTLINE);
        // Emitted after the insert so it overrides FCATEGORY; for model 123 it reads "update
        // t_wf_model set fcategory = 10000 where fid = 123;".
        sb.append("  update t_wf_model set fcategory = ").append(CATEGORY_ID).append(" where fid = ").append(modelId)
            .append(";\n\r\n\r");

        filelds = "FID, FCONTENT, FGENERATED, FNAME, FDEPLOYMENTID, FCURRENTLANGUAGE";
        sql = SELECT + filelds + " FROM " + GEBYTEARRAY + " WHERE fid = ?";
        // Both byte-array tables are read by the same resource id; createTableInsertSQL writes
        // their FCONTENT as a blank placeholder, and the real content goes into the XML files
        // built during packing.
        list = this.getTableCloumnsInfo(sql, new Object[] {Long.valueOf(bpmnxmlId)});

        returnSQL = createTableInsertSQL(GEBYTEARRAY, list);
        sb.append(returnSQL);

        filelds = "FID, FPKID, FLOCALEID, FCONTENT";
        sql = SELECT + filelds + " FROM " + GEBYTEARRAY_L + " WHERE fid = ?";

        list = this.getTableCloumnsInfo(sql, new Object[] {Long.valueOf(bpmnxmlId)});
        returnSQL = createTableInsertSQL(GEBYTEARRAY_L, list);
        sb.append(returnSQL);

        // Appends to sb in place, and may add nothing when the model has no main process or no
        // matching enabled configuration.
        createMbillSumarySQL(modelId, sb);
        // The model number names the zip and every entry inside it.
        return packeZipAndExportSQLFile(sb.toString(), modelNumber, bpmnxmlId);
    }

    /**
     * Appends the enabled t_wf_mbillsummarycfg rows for the model's bills, each with its
     * multilanguage rows, entries and entry multilanguage rows.
     */
    private void createMbillSumarySQL(String modelId, StringBuilder sb) {
        String returnSQL;
        String filelds;
        String sql;
        List<Map<String, String>> list;

        filelds =
            "FID, FNUMBER, FSTATUS, FENABLE, FMASTERID, FBILLTYPE, FSUMMARYTPL, FCREATORID, "
                + "FMODIFIERID, FCREATETIME, FMODIFYTIME, FDEFAULTROWS, FDEFAULTDATAROWS, FTPLNAME, FNAME, FSCENE";
        sql = null;

        // Without a BPMN model or main process there is no bill to filter on, so nothing is
        // appended.
        BpmnModel bpmn = PluginUtil.getBpmnModelByModelId(Long.parseLong(modelId), repositoryService);
        if (bpmn == null || bpmn.getMainProcess() == null) {
            return;
        }
        kd.bos.workflow.bpmn.model.Process process = bpmn.getMainProcess();
        String entityNumber = process.getEntraBill();
        Object[] queryParams = null;
        // 业务流程按启动项的实体过滤，其他流程按入口单据过滤
        if (ModelType.BizFlow.name().equals(process.getProcessType())) {
            // Without start items the entry bill is used, as for other process types.
            List<StartItem> startItems = process.getStartItems();
            if (startItems == null || startItems.isEmpty()) {
                queryParams = new Object[] {entityNumber};
                sql = SELECT + filelds + " FROM t_wf_mbillsummarycfg"
                    + " WHERE FBILLTYPE IN (?) AND FENABLE = '1'" + " AND FSUMMARYTPL IN (" + "'"
                    + "bpm_billrelation_cardtpl" + "'," + "'" + "bpm_billrelation_stkcard" + "',"
                    + "'" + "bpm_floatlayertpl_default" + "'," + "'" + "bpm_billsummary_default" + "')"
                    + " ORDER BY FMODIFYTIME DESC";
            } else {
                // One placeholder per start item; three items give "?,?,?", with their three
                // entity numbers as parameters in the same order.
                StringBuilder placeholders = new StringBuilder();
                queryParams = new Object[startItems.size()];
                for (int i = 0; i < startItems.size(); i++) {
                    placeholders.append('?');
                    queryParams[i] = startItems.get(i).getEntitynumber();
                    if (i < startItems.size() - 1) {
                        placeholders.append(",");
                    }
                }
                sql = SELECT + filelds + " FROM t_wf_mbillsummarycfg"
                    + " WHERE FBILLTYPE IN (" + placeholders + ") AND FENABLE = '1'" + " AND FSUMMARYTPL IN (" + "'"
                    + "bpm_billrelation_cardtpl" + "'," + "'" + "bpm_billrelation_stkcard" + "',"
                    + "'" + "bpm_floatlayertpl_default" + "'," + "'" + "bpm_billsummary_default" + "')"
                    + " ORDER BY FMODIFYTIME DESC";
            }
        } else {
            // Flows that are not business flows only look for the common summary template.
            queryParams = new Object[] {entityNumber};
            sql = SELECT + filelds + " FROM t_wf_mbillsummarycfg"
                + " WHERE FBILLTYPE IN (?) AND FENABLE = '1'" + " AND FSUMMARYTPL IN (" + "'"
                + "wf_mbillsummary_common" + "')" + " ORDER BY FMODIFYTIME DESC";
        }
        // Rows arrive newest first because of ORDER BY FMODIFYTIME DESC.
        list = this.getTableCloumnsInfo(sql, queryParams);
        if (list == null || list.isEmpty()) {
            return;
        }
        // Reused as a one-row list, so each configuration and each entry gets its own annotated
        // insert block.
        List<Map<String, String>> tempList = new ArrayList<>(8);
        // The key is bill type plus template; the first row for a key, which is the most recently
        // modified one, is kept and older rows with that key are skipped.
        Set<String> records = new HashSet<>(list.size());

        for (Map<String, String> map : list) {
            String key = String.format("%s%s", map.get("FBILLTYPE"), map.get("FSUMMARYTPL"));
            if (records.contains(key)) {
                continue;
            }
            records.add(key);
            sb.append(STARTDIVIDINGLINE);
            sb.append(createAnnotation("t_wf_mbillsummarycfg, FNUMBER = " + map.get("FNUMBER")));
            tempList.clear();
            tempList.add(map);
            sb.append(createTableInsertSQL("t_wf_mbillsummarycfg", tempList));
            String billSummaryId = map.get("FID");

            sql = "SELECT FPKID, FID, FLOCALEID, FNAME FROM t_wf_mbillsummarycfg_l WHERE fid = ?";
            List<Map<String, String>> multilanguageList = this.getTableCloumnsInfo(sql, new Object[] {Long.valueOf(billSummaryId)});
            returnSQL = createTableInsertSQL("t_wf_mbillsummarycfg_l", multilanguageList);
            sb.append(returnSQL);

            filelds =
                "FID, FENTRYID, FSEQ, FENTRYLOCATION, FENTRYLOCATIONID, FFIELDKEY, FISHEADFIELD, FFIELDTYPE, FFIELDPERCEN,"
                    + " FFONTCOLOR, FFONTSIZE, FFIELDID, FISDEFAULTSHOW, FFIELDNAME, FENTRYLOCATIONNAME, FEDITABLE, FSHOWCONTENT, "
                    + "FCONTENT, FAGGREGATEFUNCTION";
            sql = SELECT + filelds + " FROM t_wf_mbillsumarycfgentry WHERE fid = ?";
            List<Map<String, String>> entryList = this.getTableCloumnsInfo(sql, new Object[] {Long.valueOf(billSummaryId)});
            if (entryList != null && !entryList.isEmpty()) {
                // createTableInsertSQL writes no per-row delete for entry tables, so every entry
                // of the configuration is deleted here once before the entries are reinserted.
                sb.append(DELETEFROM).append("t_wf_mbillsumarycfgentry WHERE fid = ").append(billSummaryId).append(";\n\r");

                for (Map<String, String> entryMap : entryList) {
                    sb.append(createAnnotation("t_wf_mbillsumarycfgentry, FFIELDKEY = " + entryMap.get("FFIELDKEY")));
                    tempList.clear();
                    tempList.add(entryMap);
                    sb.append(createTableInsertSQL("t_wf_mbillsumarycfgentry", tempList));
                    String billSummaryEntryId = entryMap.get("FENTRYID");
                    sql = "SELECT FPKID, FENTRYID, FLOCALEID, FFIELDNAME, FENTRYLOCATIONNAME FROM t_wf_mbillsumarycfgentry_l WHERE fentryid = ?";
                    // Each entry's multilanguage rows are looked up by FENTRYID, which
                    // Long.valueOf requires to be numeric.
                    multilanguageList = this.getTableCloumnsInfo(sql, new Object[] {Long.valueOf(billSummaryEntryId)});
                    returnSQL = createTableInsertSQL("t_wf_mbillsumarycfgentry_l", multilanguageList);
                    sb.append(returnSQL);
                }
            }
            sb.append(ENDDIVIDINGLINE);
        }
    }

    /**
     * Runs a statement that takes no parameters.
     */
    protected List<Map<String, String>> getTableCloumnsInfo(String sql) {
        return getTableCloumnsInfo(sql, new Object[0]);
    }

    /**
     * 执行查询，并将每行结果封装为列名与值的映射
     * 
     * @param sql 查询语句
     * @param parameters 参数
     * @return 查询出来的结果集
     */
    protected List<Map<String, String>> getTableCloumnsInfo(String sql, Object[] parameters) {
        // Each row becomes a map from the column name reported by the result set metadata to the
        // column's string value; null columns stay null, and an empty result gives an empty list.
        return DB.query(DBRoute.workflow, sql, parameters, new ResultSetHandler<List>() {

            @Override
            public List<Map<String, String>> handle(ResultSet rs) throws Exception {
                List<Map<String, String>> rows = new ArrayList<>(8);
                while (rs.next()) {
                    // HashMap does not keep the select order; createTableInsertSQL stays
                    // consistent because it takes column names and values from the same iteration.
                    Map<String, String> items = new HashMap<>(8);
                    int fieldCount = rs.getMetaData().getColumnCount();
                    for (int i = 1; i <= fieldCount; i++) {
                        items.put(rs.getMetaData().getColumnName(i), rs.getString(i));
                    }
                    rows.add(items);
                }
                return rows;
            }
        });
    }

    /**
     * 根据不同的表，创建不同的数据库insert语句
     * 
     * @param tableName 表名
     * @param list 包含了所有字段键值对的封装
     * @return SQL语句
     */
    protected String createTableInsertSQL(String tableName, List<Map<String, String>> list) {

        // The banner naming the table is written even when list is empty, so an empty table still
        // leaves a header in the script.
        StringBuilder sb = new StringBuilder(DOCUMENTLINE);
        sb.append("-- Records of ").append(tableName).append("\n\r");
        sb.append(DOCUMENTLINE);

        Iterator<Map<String, String>> iter = list.iterator();
        while (iter.hasNext()) {
            Map<String, String> items = iter.next();
            // Multilanguage tables are deleted by FPKID and other tables by FID; names ending in
            // "entry" get no delete here because their caller has already cleared all rows of the
            // parent.
            if (tableName.endsWith("_l")) {
                sb.append(DELETEFROM).append(tableName).append(" WHERE fpkid='").append(items.get("FPKID"))
                    .append("';\n\r");
            } else if (!tableName.endsWith("entry")) {
                sb.append(DELETEFROM).append(tableName).append(" WHERE fid='").append(items.get("FID")).append("';\n\r");
            }
            StringBuilder insert = new StringBuilder();
            StringBuilder values = new StringBuilder();

            insert.append("  INSERT INTO ").append(tableName).append(" (");

            values.append(" VALUES (");
            Set<Map.Entry<String, String>> entrySet = items.entrySet();
            Iterator<Map.Entry<String, String>> iterInner = entrySet.iterator();

            while (iterInner.hasNext()) {
                Map.Entry<String, String> fValue = iterInner.next();
                String key = fValue.getKey();
                insert.append(key).append(", ");
                String value = fValue.getValue();
                // A null value is appended as the unquoted word null, which gives SQL NULL.
                if (value == null) {
                    values.append(value).append(", ");
                } else {
                    // An empty string is written as a single space.
                    if ("".equals(value)) {
                        values.append("' ', ");
                    } else {
                        // Byte-array tables never inline FCONTENT; it gets a single-space
                        // placeholder and the content ships in the zip's XML files.
                        if (GEBYTEARRAY_L.equals(tableName) || GEBYTEARRAY.equals(tableName)) {
                            if ("FCONTENT".equals(key)) {
                                values.append("' ', ");
                            } else {
                                // 日期字段按 {ts'...'} 格式输出
                                if ("FMODIFYDATE".equals(key) || "FCREATEDATE".equals(key)
                                    || "FCREATETIME".equals(key) || "FMODIFYTIME".equals(key)) {
                                    Date date;
                                    try {
                                        // Date columns are reparsed and written in the JDBC
                                        // {ts'...'} escape form; a value the pattern cannot parse
                                        // is logged.
                                        date = sf.parse(value);
                                        values.append("{ts'").append(sf.format(date)).append("'}, ");
                                    } catch (ParseException e) {
                                        logger.error(WfUtils.getExceptionStacktrace(e));
                                    }
                                } else {
                                    // Single quotes are doubled, so it's becomes 'it''s'.
                                    values.append("'").append(value.replace("'", "''")).append("', ");
                                }
                            }
                        } else {
                            // 日期字段按 {ts'...'} 格式输出
                            if ("FMODIFYDATE".equals(key) || "FCREATEDATE".equals(key) || "FCREATETIME".equals(key)
                                || "FMODIFYTIME".equals(key)) {
                                Date date;
                                try {
                                    date = sf.parse(value);
                                    values.append("{ts'").append(sf.format(date)).append("'}, ");
                                } catch (ParseException e) {
                                    logger.error(WfUtils.getExceptionStacktrace(e));
                                }
                            } else {
                                values.append("'").append(value.replace("'", "''")).append("', ");
                            }
                        }
                    }
                }
            }
            insert.append(")");
            values.append(");\n\r\n\r");
            // Every column and value is followed by ", ", so the trailing ", )" collapses to ")":
            // "(FID, FNAME, )" becomes "(FID, FNAME)". The line breaks after ");" do not prevent
            // that match.
            sb.append(insert.toString().replace(", )", ")"))
                .append(values.append("\n\r").toString().replace(", )", ")"));
        }
        return sb.toString();
    }

    /**
     * Builds the same banner as createTableInsertSQL's header, with free text such as a
     * configuration's FNUMBER in place of the table name.
     */
    private String createAnnotation(String annotation) {
        StringBuilder sb = new StringBuilder(DOCUMENTLINE);
        sb.append("-- Records of ").append(annotation).append("\n\r");
        sb.append(DOCUMENTLINE);
        return sb.toString();
    }

    /**
     * 将SQL语句导出为文件
     * 
     * @param sqlContent SQL语句
     * @param filename 导出文件名称
     * @param bpmnxmlId 流程资源ID
     * @return 是否导出成功
     */
    private boolean packeZipAndExportSQLFile(String sqlContent, String filename, String bpmnxmlId) {
        // 获得导出路径
        String path = System.getProperty("user.home") + File.separator + "ExportModelSQL";
        // The trace id keeps concurrent exports in separate folders.
        String localPath = path + File.separator + RequestContext.get().getTraceId();

        // Only the last name component, the trace id, is kept, so the folder is created, if
        // missing, relative to the process working directory.
        File localFile = new File(FilenameUtils.getName(localPath));
        // 目录不存在，创建目录
        if (!localFile.exists()) {
            localFile.mkdirs();
        }

        String zipFilename = filename + ".zip";

        String fullPath = WfUtils.checkPath(localPath + File.separator + zipFilename);
        // The zip file is created in the trace-id folder under its bare name, <modelNumber>.zip.
        File zipFile = new File(localFile, FilenameUtils.getName(fullPath));

        // Entries are preinsdata/<number>.sql, the _res and _res_locale XML files under
        // preinsdata/xml, and wf.xml. Closing the stream at the end of the try finishes the zip
        // before it is read back below.
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            String fileDirectory = String.format("preinsdata/%s.sql", filename);
            putFilesToZipPackage(new ByteArrayInputStream(sqlContent.getBytes(StandardCharsets.UTF_8)), fileDirectory, out);

            String resourceSQL = String.format("%s_res", filename);
            putLongTextToZipPackage(resourceSQL, GEBYTEARRAY, "FID,FCONTENT", bpmnxmlId, out);

            String localeResourceSQL = String.format("%s_res_locale", filename);
            putLongTextToZipPackage(localeResourceSQL, GEBYTEARRAY_L, "FID,FCONTENT", bpmnxmlId, out);
            putWfConfigToZipPackage(filename, out);
        } catch (IOException e) {
            // The put methods log their own errors, so only failures to open or close the zip
            // arrive here; the folder is removed and false returned.
            getView().showErrorNotification(String.format(ResManager.loadKDString("SQL导出失败，原因为：%s", "WorkflowModelManagePlugin_46", "bos-wf-formplugin"), e.getMessage()));
            if (localFile.exists()) {
                deleteFile(localFile);
            }
            return false;
        }
        String downloadFile = WfUtils.checkPath(localPath + File.separator + zipFilename);
        try (FileInputStream in = new FileInputStream(new File(localFile, FilenameUtils.getName(downloadFile)))) {
            // The finished zip is read back into the shared temp file cache, which returns the URL
            // that the view then opens.
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                             .saveAsUrl(zipFilename, in, 5000);

            DownloadUtil downloadUtil = new DownloadUtil();
            // 增加前端下载文件权限，需要当前表单的appId
            downloadUtil.addViewDownloadPermission("wf_model", url, getView().getFormShowParameter().getAppId());

            getView().openUrl(url);
        } catch (Exception e) {
            // Failures after the zip was written only show a notification; the method still
            // returns true.
            getView().showErrorNotification(e.getMessage());
        } finally {
            // The local folder is removed whether or not the upload succeeded, so only the cached
            // copy remains.
            if (localFile.exists()) {
                deleteFile(localFile);
            }
        }
        return true;
    }

    /**
     * 将流中的内容写入到zip文件中
     * @param inputStream 需要写入的文件流
     * @param fileDirectory zip的文件路径名称
     * @param out zip输出流
     */
    protected void putFilesToZipPackage(InputStream inputStream, String fileDirectory, ZipOutputStream out) {
        // Starts a new deflated entry, which also closes any previous one, and copies the stream
        // in 1024-byte chunks. The given stream is closed, while the zip stream stays open for
        // more entries. Errors are logged and not rethrown, so the caller carries on.
        try (BufferedInputStream in = new BufferedInputStream(inputStream)) {
            ZipEntry entry = new ZipEntry(fileDirectory);
            entry.setMethod(ZipEntry.DEFLATED);
            out.putNextEntry(entry);
            int n = 0;
            byte[] buf = new byte[1024];
            while ((n = in.read(buf)) != -1) {// 读取一定的长度如果等于-1说明读到文件的末尾
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            logger.error(WfUtils.getExceptionStacktrace(e));
        }
    }

    /**
     * 将数据库中长文本写入到zip文件中
     * @param sqlFileName sql文件名称
     * @param tableName 表名称
     * @param fields fid字段和长文本字段的集合
     * @param fid 资源ID
     * @param out zip输出流
     */
    private void putLongTextToZipPackage(String sqlFileName, String tableName, String fields, String fid,
        ZipOutputStream out) {
        // An empty resource id writes nothing.
        if (WfUtils.isNotEmpty(fid)) {
            PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
            Map<String, Object> insertSQLScript =
                builder.genInsertSQLScript(DBRoute.workflow, tableName, fields, "FID=" + fid, "", "");
            Object longTextData = insertSQLScript.get("xml");
            if (longTextData != null) {
                int index = 1;
                HashMap<String, Object> longTextDataFile = (HashMap<String, Object>)longTextData;
                int size = longTextDataFile.size();
                for (Map.Entry<String, Object> entry : longTextDataFile.entrySet()) {
                    String filename = String.format("%s.xml", sqlFileName);
                    // One file is named <sqlFileName>.xml; several are numbered from 1 in map
                    // iteration order, so three give _1.xml, _2.xml and _3.xml.
                    if (size > 1) {
                        filename = String.format("%s_%s.xml", sqlFileName, index++);
                    }
                    StringWriter fileData = (StringWriter)entry.getValue();
                    byte[] byteArray = fileData.toString().getBytes(StandardCharsets.UTF_8);

                    try (InputStream inputStream = new ByteArrayInputStream(byteArray)) {
                        String fileDirectory =
                            String.format("preinsdata/xml/%s", filename);
                        putFilesToZipPackage(inputStream, fileDirectory, out);
                    } catch (Exception e) {
                        logger.error(WfUtils.getExceptionStacktrace(e));
                    }
                }
            }
        }
    }

    /**
     * 将生成的配置文件加入到zip中
     * 
     * @param sqlFileName sql文件名称
     * @param out zip的输出流
     */
    protected void putWfConfigToZipPackage(String sqlFileName, ZipOutputStream out) {
        // The descriptor points the importer at the SQL script, split on ";" for the wf database
        // key, and at preinsdata/xml for long text; sqlFileName must match the name used for the
        // script entry.
        StringBuilder wfConfig = new StringBuilder();
        wfConfig.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("\n");
        wfConfig.append("<DataModel dympath=\"metadata\" xmlpath=\"preinsdata/xml\">").append("\n");
        wfConfig.append(
            String.format("    <SqlScript Type=\"KSQL\" Separator=\";\" dbkey=\"wf\">preinsdata/%s.sql</SqlScript>",
                sqlFileName))
            .append("\n");
        wfConfig.append("</DataModel>");

        putFilesToZipPackage(new ByteArrayInputStream(wfConfig.toString().getBytes()), "wf.xml", out);
    }

    /**
     * 递归删除文件以及文件下的子文件
     * 
     * @param file 需要删除的文件或文件夹
     */
    public static void deleteFile(File file) {
        // 如果文件是文件类型，则直接删除，如果是文件夹，则删除下面的子文件以及其下面的子文件夹
        if (file.isDirectory() || file.delete()) {
            // The condition above has already deleted a plain file; a directory has its children
            // handled here before it is removed itself.
            if (file.isDirectory()) {
                File[] fileList = file.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    File delfile = fileList[i];
                    // Child files are deleted in the condition; child directories recurse, and
                    // each recursive call removes its directory after that directory's contents.
                    if (delfile.isDirectory() || delfile.delete()) {
                        if (delfile.isDirectory()) {
                            deleteFile(fileList[i]);
                        }
                    } else {
                        logger.debug(
                            String.format("文件夹directory:[%s], 文件filename:[%s], 删除失败。", file.getName(),
                                delfile.getName()));
                    }
                }
                // This delete fails if any child could not be removed, and that failure is only
                // logged.
                if (!file.delete()) {
                    logger.debug(String.format("文件夹directory:[%s], 删除失败。", file.getName()));
                }
            }
        } else {
            // A failed delete is logged at debug level and not reported to the caller.
            logger.debug(String.format("文件filename:[%s], 删除失败。", file.getName()));
        }
    }

    /**
     * Public entry without a long-text field; returns the generated insert script or null.
     */
    public static String genInsertSQLScript(String fromfield, String selectField, String wherefield, String orderfield) {
        return genInsertSQLScript(fromfield, selectField, wherefield, orderfield, null);
    }

    private static String genInsertSQLScript(String fromfield, String selectField, String wherefield, String orderfield,
        String textfield) {
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        Map<String, Object> map = null;
        try {
            // A missing table or select list returns null without querying.
            if (WfUtils.isEmpty(fromfield) || WfUtils.isEmpty(selectField)) {
                return null;
            }
            map = builder.genInsertSQLScript(DBRoute.workflow, fromfield, selectField, wherefield, orderfield,
                textfield);
        } catch (Exception e) {
            // Any builder failure is rethrown as a KDBizException carrying the original message.
            throw new KDBizException(e, BosErrorCode.bOS, String.format("genInsertSQLScript Error:%s.", e.getMessage()));
        }
        // Only the "sql" entry is returned, and any other entries from the builder are dropped.
        if (null != map && !map.isEmpty()) {
            return ((String)map.get("sql"));
        }
        return null;
    }

    public static void exportFile(String sql, String sqlFileName, IFormView formView) {
        // Encodes the script as UTF-8, stores it in the temp file cache under sqlFileName and
        // opens the URL on the given view; any failure becomes a KDException with the
        // downloadFailed code.
        try (InputStream ins = new ByteArrayInputStream(sql.getBytes(StandardCharsets.UTF_8))) {
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(sqlFileName, ins, 5000);
            formView.openUrl(url);
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.downloadFailed,
                String.format("exportFile error:%s.", e.getMessage()));
        }
    }
}
