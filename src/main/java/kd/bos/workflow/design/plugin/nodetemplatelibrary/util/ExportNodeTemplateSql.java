/*
 * Exports node templates as an SQL script inside a downloadable zip. exportNodeTemplateSql reads
 * the selected rows of t_wf_nodetemplate by number and their t_wf_nodetemplate_l rows by id, and
 * turns them into INSERT text through helpers inherited from ExportModelSQLUtil.
 * packeZipAndExportSQLFile writes that text and extra config into a zip in a local folder named by
 * the request trace id. It publishes the zip through the temp file cache, opens its URL in the
 * view, and then deletes the folder.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.design.plugin.ExportModelSQLUtil;
import kd.bos.workflow.engine.WfUtils;

import org.apache.commons.io.FilenameUtils;

public class ExportNodeTemplateSql  extends ExportModelSQLUtil{
    protected static Log logger = LogFactory.getLog(ExportModelSQLUtil.class);
    /**
     * The inherited helpers show messages through the view, so it is stored before any export
     * call.
     */
    public ExportNodeTemplateSql(IFormView formView) {
        this.view = formView;
    }

    /**
     * numberList picks the main rows and idList picks the language rows; the two are queried
     * separately, so rows are exported only for what each list names.
     */
    public void exportNodeTemplateSql(List<String> numberList, List<Long> idList) {
        StringBuilder sb = new StringBuilder();
        String filelds = "FID,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime,fmasterid,fstenciltype,fproperties,fbizidentification,fappid,fcloudid,fprocesstype,fversion,"
                +"fdevelopmenttype,fisinitialization,fisextend,fissystemnode,fentityid,fgroupid,forg,fishidden,fpropsdefinition,fbizapp";
        StringBuilder sqlSB = new StringBuilder("SELECT ").append(filelds).append(" FROM t_wf_nodetemplate WHERE fnumber in ( ");

        // Builds one placeholder per number, each trimmed, so three numbers give "fnumber in (
        // ?,?,?)" with three bound parameters.
        Object[] numberParams = new Object[numberList.size()];
        for (int i = 0;i<numberList.size();i++) {
            sqlSB.append("?");
            numberParams[i] = numberList.get(i).trim();
            if (i < numberList.size()-1){
                sqlSB.append(",");
            }
        }
        String sql = sqlSB + ")";
        List<Map<String, String>> list = getTableCloumnsInfo(sql, numberParams);
        // A missing or empty first row stops the export with an error dialog before any file is
        // written.
        if (WfUtils.isEmptyForCollection(list) || WfUtils.isEmptyForMap(list.get(0))) {
            getView().showErrMessage(ResManager.loadKDString("数据异常的节点模板导出错误。", "NodeTemplateLibraryTablePlugin_37", "bos-wf-formplugin", new Object[0])
                    , ResManager.loadKDString("SQL导出", "WorkflowModelManagePlugin_36", "bos-wf-formplugin", new Object[0]));
            return;
        }
        // Column keys may come back in lower or upper case, so both spellings are tried. Only the
        // first row's number names the zip and the script inside it.
        String nodeName = list.get(0).get("fnumber");
        nodeName = WfUtils.isEmpty(nodeName) ? list.get(0).get("FNUMBER") : nodeName;
        String returnSQL = createTableInsertSQL("t_wf_nodetemplate", list);
        sb.append(returnSQL);

        filelds = "FPKID,fid,flocaleid,fname";
        // Runs one query per id and appends each result's INSERT text after the main table's
        // statements.
        for (Long nodeId : idList){
            sql = "SELECT "+ filelds +" FROM t_wf_nodetemplate_l WHERE fid=?";
            list = getTableCloumnsInfo(sql , new Object[]{nodeId});
            returnSQL = createTableInsertSQL("t_wf_nodetemplate_l", list);
            sb.append(returnSQL);
        }
        packeZipAndExportSQLFile(sb.toString() , nodeName);
        getView().showSuccessNotification(ResManager.loadKDString("导出成功。", "WorkflowModelManagePlugin_6",
                "bos-wf-formplugin", new Object[0]), 5000);

    }

    private void packeZipAndExportSQLFile(String sqlContent , String filename) {
        // Only the last segment of localPath, the trace id, is used for the directory. It
        // therefore resolves against the working directory, and the zip path is likewise cut to
        // its file name.
        String path = System.getProperty("user.home") + File.separator + "ExportModelSQL";
        String localPath = path + File.separator + RequestContext.get().getTraceId();
        File localFile = new File(FilenameUtils.getName(localPath));
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        String zipFilename = filename + ".zip";
        String fullPath = WfUtils.checkPath(localPath + File.separator + zipFilename);
        File zipFile = new File(localFile, FilenameUtils.getName(fullPath));


        try {
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            // Mirrors try-with-resources: a close failure after an earlier error is added as
            // suppressed, so the first error is the one rethrown.
            Throwable zipError = null;

            try {
                // The SQL goes into the zip as preinsdata/<name>.sql in UTF-8. The inherited
                // helper then adds its entries for the same name to the open stream.
                String fileDirectory = String.format("preinsdata/%s.sql", filename);
                ByteArrayInputStream sqlIn = new ByteArrayInputStream(sqlContent.getBytes(StandardCharsets.UTF_8));
                putFilesToZipPackage(sqlIn, fileDirectory, out);

                putWfConfigToZipPackage(filename , out);

            } catch (Throwable t) {
                zipError = t;
                throw t;
            } finally {
                if (out != null) {
                    if (zipError != null) {
                        try {
                            out.close();
                        } catch (Throwable closeError) {
                            zipError.addSuppressed(closeError);
                        }
                    } else {
                        out.close();
                    }
                }

            }

        } catch (IOException ex) {
            // An IOException while zipping shows a localized failure notice with its message and
            // skips the download.
            getView().showErrorNotification(String.format(ResManager.loadKDString("SQL导出失败，原因为：%s", "WorkflowModelManagePlugin_46", "bos-wf-formplugin", new Object[0]), ex.getMessage()));
            return;
        }

        String downloadFile = WfUtils.checkPath(localPath + File.separator + zipFilename);

        try {
            FileInputStream in = new FileInputStream(new File(localFile, FilenameUtils.getName(downloadFile)));
            Throwable readError = null;

            try {
                // The temp file cache stores the zip and returns a URL, which the view opens for
                // download.
                String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(zipFilename, in, 5000);
                getView().openUrl(url);
            } catch (Throwable t) {
                readError = t;
                throw t;
            } finally {
                if (in != null) {
                    if (readError != null) {
                        try {
                            in.close();
                        } catch (Throwable closeError) {
                            readError.addSuppressed(closeError);
                        }
                    } else {
                        in.close();
                    }
                }

            }
        } catch (Exception ex) {
            getView().showErrorNotification(ex.getMessage());
            return;
        } finally {
            // This runs whether the upload succeeded or failed, so the local trace-id folder is
            // removed once the stream is closed.
            if(localFile.exists()){
                deleteFile(localFile );
            }
        }
    }
}
