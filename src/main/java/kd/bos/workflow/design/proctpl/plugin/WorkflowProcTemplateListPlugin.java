/*
 * Handles the list page of process templates. It limits the list and the org filter to the orgs
 * and apps the current admin governs, and to the audit or business flow type chosen by the page's
 * app id. Toolbar items and list operations arrive through itemClick and beforeDoOperation, which
 * validate the selection, cancel the operation or open a dialog; the dialogs answer through
 * closedCallBack, confirmCallBack and billClosedCallBack, which export, delete or refresh the
 * list. Exports write a zip, publish it as a temporary download URL and delete the local copy. The
 * page cache holds the governed org ids and JSON maps from template id to an already opened page,
 * so a repeated click brings back the open tab instead of opening another; beforeClosed clears
 * those maps.
 */
package kd.bos.workflow.design.proctpl.plugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.base.BaseShowParameter;
import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.lang.Lang;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.message.utils.DownloadUtil;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.migrate.plugin.WorkflowTemplateImportFilePlugin;
import kd.bos.workflow.design.plugin.AbstractWorkflowListPlugin;
import kd.bos.workflow.design.plugin.ExportModelSQLUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.WfAdminCheckInfo;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.engine.impl.persistence.entity.proctpl.ProcTemplateCategoryEntity;
import kd.bos.workflow.engine.impl.persistence.entity.proctpl.ProcTemplateEntity;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

import org.apache.commons.io.FilenameUtils;

/**
 * 流程模板列表插件：删除、启用、禁用、复制、导入、导出、预置脚本导出及发布日志查看。
 */
public class WorkflowProcTemplateListPlugin extends AbstractWorkflowListPlugin implements BeforeFilterF7SelectListener {

    /**
     * Toolbar item keys. The first two are handled in itemClick below; the release-log key is only
     * used to hide its button in afterCreateNewData.
     */
    private static final String BTN_EXPORTPRESETSQL = "exportpresetsqlbtn";
    private static final String BTN_EXPORTPRESETTPL = "exportpresettpl";
    private static final String BTN_VIEWRELEASELOG = "viewreleaselogbtn";

    private static final String BTN_ADDNEWBTN = "addnewbtn";
    private static final String BTN_IMPORTBTN = "importbtn";

    /**
     * Field key of the number column. beforeCreateListColumns makes it a hyperlink and
     * billListHyperLinkClick opens the designer from it.
     */
    private static final String KEY_NUMBER = "number";
    /**
     * 标准动作
     */
    private static final String KEY_DELETE = "delete";
    private static final String KEY_MODIFY = "modify";   // 修改动作标识

    /**
     * 关闭回调标识
     */
    private static final String KEY_IMPORT = "import";
    /**
     * Action id given to the export-file-name dialog's CloseCallBack; closedCallBack sends its
     * return value, the chosen file name, to exportProcTemplate.
     */
    private static final String KEY_EXPORT = "export";

    /**
     * Both keys go to beforeChangeStatus before the operation runs; afterDoOperation refreshes the
     * list only for enable.
     */
    private static final String KEY_ENABLE = "enable";
    private static final String KEY_DISABLE = "disable";

    /**
     * Close callback id of the copy dialog. Its return value is ignored and only the list is
     * refreshed.
     */
    private static final String KEY_COPY = "copy";

    /**
     * Custom operation keys dispatched in beforeDoOperation. Each opens a page or dialog, or
     * validates, instead of changing data directly.
     */
    private static final String OPERATION_IMPORTTEMPLATE = "importtpl";
    private static final String OPERATION_EXPORTEMPLATE = "exporttpl";
    private static final String OPERATION_COPYTEMPLATE = "copytpl";
    private static final String OPERATION_VIEWRELEASELOG = "viewtplreleaselog";
    /**
     * 已打开流程模板设计页面的pageId集合
     */
    private static final String OPENED_TEMPLATE_IDS = "pageIds";
    /**
     * The release-log key holds a JSON map from template id to log page id; the import key holds a
     * single page id, so only one migration import tab is kept.
     */
    private static final String OPENED_RELEASELOG_PAGEIDS = "releaseLogPageIds";
    private static final String OPENED_MIGRATEIMPORT_PAGEID = "migrateImportProcTplPageId";

    /**
     * Registers this plugin as the F7 select listener of the filter container, so beforeF7Select
     * runs whenever a lookup inside the filter opens.
     */
    @Override
    public void initialize() {
        super.initialize();

        FilterContainer filterContainer = (FilterContainer) this.getControl("filtercontainerap");
        filterContainer.addBeforeF7SelectListener(this);
    }

    /**
     * Narrows the filter's lookup to the governed org ids in audit-flow mode. Business flows (app
     * id bpm) return at once, and a null or empty org list adds no condition, so the lookup is
     * unrestricted.
     */
    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent evt) {
        if (isBizFlow()) {
            return;
        }

        List<Long> orgIds = this.getJurisdictionalOrgIds();
        if (WfUtils.isNotEmptyForCollection(orgIds)) {
            evt.getCustomQFilters().add(new QFilter("id", "in", orgIds));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        if (isBizFlow()) {
            return;
        }

        // Takes the current user's governed orgs from the admin manager directly, not the
        // entity-specific, cached list from getJurisdictionalOrgIds.
        Set<Long> orgIds = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalOrgOfCurrentUser();
        // With at least one org, every id becomes a default value of the org filter column as a
        // string, the list wrapped as a single array element, and the field is made mandatory.
        // With no governed org the column stays optional and has no default.
        if (!orgIds.isEmpty()) {
            List<String> defaultValues = new ArrayList<String>(1);
            for (Long orgId : orgIds) {
                defaultValues.add(String.valueOf(orgId));
            }

            FilterColumn orgField = args.getFilterColumn("org.id");
            orgField.setDefaultValues(new Object[] {defaultValues});
            ((CommonFilterColumn) orgField).setMustInput(true);
        }
    }

    /**
     * Returns the governed org ids for the template entity in the list-view scene and caches them
     * in the page cache as one comma-joined string, so setFilter and beforeF7Select, which run on
     * each query or lookup, do not ask the manager again. For ids 101 and 102 the cache holds
     * "101,102", which is split back on the same separator.
     */
    private List<Long> getJurisdictionalOrgIds() {
        List<Long> ret = null;
        Object cacheValue = getView().getPageCache().get("jurisdictionalOrgIds");
        if (null != cacheValue) {
            ret = (List) WfUtils.stringToCollection(cacheValue.toString(), ",");
        } else {
            ret = AdminLevelControlManager.get(this.getPageCache())
                .getJurisdictionalOrgByEntity("wf_proctemplate",
                    WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
            getView().getPageCache().put("jurisdictionalOrgIds", WfUtils.listToString(ret, ","));
        }
        return ret;
    }

    /**
     * The number column becomes a hyperlink only on the normal list; in the bos_listf7 lookup list
     * it stays plain text. A missing column leaves everything unchanged.
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        IListColumn numberColumn = args.getListColumn(KEY_NUMBER);
        if (numberColumn == null) {
            return;
        }
        if (!isListF7()) {
            numberColumn.setHyperlink(true);
        }
    }

    /**
     * Only the two preset export buttons are handled here; every other item key goes to the parent
     * class.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        switch (key) {
            case BTN_EXPORTPRESETSQL: {
                this.exportPresetSQL();
                break;
            }
            case BTN_EXPORTPRESETTPL: {
                this.exportPresetTpl();
                break;
            }
            default: {
                super.itemClick(evt);
                break;
            }
        }
    }

    /**
     * Builds a zip of preset template deploy files for up to 20 selected rows and offers it as a
     * download. Each template id yields a map of deploy files from the repository service; the
     * content of every file is encoded as UTF-8 and written as its own deflated entry named after
     * the file. No selection shows the standard tip and stops.
     */
    private void exportPresetTpl() {
        ListSelectedRowCollection rows = this.getSelectedRows();
        if (rows == null || rows.isEmpty()) {
            StandardTips.view(getView()).notSelectRow();
            return;
        }

        int size = rows.size();
		// The same 20-row cap applies in exportPresetSQL and showExportPage; 21 selected rows show
		// the tip and export nothing.
		if (size > 20) {
			this.getView().showTipNotification(
				ResManager.loadKDString("每次最多可导出20条流程模板。", "WorkflowProcTemplateListPlugin_8",
					"bos-wf-formplugin", new Object[0]));
			return;
		}

        List<Long> templateIds = new ArrayList<Long>(size);
        for (ListSelectedRow row : rows) {
            templateIds.add((Long) row.getPrimaryKeyValue());
        }

        List<Map<String, DeployFile>> preSetTpls = new ArrayList<Map<String, DeployFile>>(size);
        for (Long templateId : templateIds) {
            preSetTpls.add(this.getRepositoryService().getPreSetProcTemplateFile(templateId));
        }

        // The zip goes into a folder named after the current time in milliseconds, under a fixed
        // folder in the user's home directory; normalize removes redundant separators and dot
        // segments from the path.
        String path = System.getProperty("user.home") + File.separator + "KINGDEEDOWNLOAD" + File.separator
            + "workflow0";
        String localPath = FilenameUtils.normalize(path + File.separator + WfUtils.now().getTime());
        File localFile = new File(localPath);
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        // The zip name comes from the first selected row's number, with the row count added when
        // there are several. Number T001 with 3 rows gives WFTPL_T001(3).zip; a single row gives
        // WFTPL_T001.zip.
        String number = rows.get(0).getNumber();
        String fileName = size == 1 ? number : String.format("%s(%s)", number, size);
        String zipFileName = String.format("WFTPL_%s.zip", fileName);
        String fullPath = WfUtils.checkPath(localPath + File.separator + zipFileName);
        File zipFile = new File(fullPath);
        // Closing the ZipOutputStream at the end of this try block finishes the archive, so the
        // file is complete before it is read back for upload below.
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            for (Map<String, DeployFile> preSetTpl : preSetTpls) {
                for (DeployFile deployFile : preSetTpl.values()) {
                    DeployFile df = deployFile;
                    String content = df.getFileContent();
                    String deployFileName = df.getFileName();
                    try {
                        try (final BufferedInputStream in = new BufferedInputStream(
                            new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)))) {
                            ZipEntry entry = new ZipEntry(deployFileName);
                            entry.setMethod(ZipEntry.DEFLATED);
                            out.putNextEntry(entry);
                            int n = 0;
                            byte[] buf = new byte[1024];
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                            }
                        }
                    } catch (Exception ex) {
                        log.error(WfUtils.getExceptionStacktrace(ex));
                        // A failure on one entry is rethrown as KDException. The outer catch
                        // (Exception) logs it, reports it and stops before the download step.
                        throw new KDException(ex, BosErrorCode.downloadFailed,
                            new Object[] {String.format("Error:%s. sql:%s", ex.getMessage(), "exportModel")});
                    }
                }
            }
        } catch (IOException e) {
            if (localFile.exists()) {
                ExportModelSQLUtil.deleteFile(localFile);
            }
            throw new RuntimeException(e);
        } catch (Exception e) {
            log.error(WfUtils.getExceptionStacktrace(e));
            this.getView()
                .showErrorNotification(String.format(
                    ResManager.loadKDString("导出预置脚本失败，原因：%s。", "WorkflowProcTemplateListPlugin_19",
                        "bos-wf-formplugin", new Object[0]),
                    e.getMessage()));
            if (localFile.exists()) {
                ExportModelSQLUtil.deleteFile(localFile);
            }
            return;
        }

        // Rebuilds the same path to read the finished zip back.
        String downloadFile = WfUtils.checkPath(localPath + File.separator + zipFileName);
        try (FileInputStream in = new FileInputStream(downloadFile)) {
            // The stream is copied into the temporary file cache, which returns a URL. Download
            // permission for that URL is granted under the template entity and the page's app
            // before the browser opens it.
            String url =
                CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(zipFileName, in, 5 * 1000);
            DownloadUtil downloadUtil = new DownloadUtil();
            downloadUtil.addDownloadPermission("wf_proctemplate", url,
                getView().getFormShowParameter().getAppId());
            this.getView().openUrl(url);
        } catch (IOException e) {
            log.error(WfUtils.getExceptionStacktrace(e));
            this.getView().showErrorNotification(e.getMessage());
            if (localFile.exists()) {
                ExportModelSQLUtil.deleteFile(localFile);
            }
            return;
        } catch (Exception e) {
            log.error(WfUtils.getExceptionStacktrace(e));
            this.getView()
                .showErrorNotification(String.format(
                    ResManager.loadKDString("导出预置脚本失败，原因：%s。", "WorkflowProcTemplateListPlugin_19",
                        "bos-wf-formplugin", new Object[0]),
                    e.getMessage()));
            return;
        } finally {
            if (localFile.exists()) {
                ExportModelSQLUtil.deleteFile(localFile);
            }
        }
    }

    /**
     * Exports preset SQL for up to 20 selected templates. The repository service writes the zip
     * for the page's app and the template ids; this method only names, uploads and deletes it. The
     * name is SQL_<number>.zip, or SQL_<number>(n).zip for n rows, and getName strips any
     * directory part a row number could contain.
     */
    private void exportPresetSQL() {
        ListSelectedRowCollection rows = this.getSelectedRows();
        if (rows == null || rows.isEmpty()) {
            StandardTips.view(getView()).notSelectRow();
            return;
        }

        int size = rows.size();
        if (size > 20) {
            this.getView().showTipNotification(
                ResManager.loadKDString("每次最多可导出20条流程模板。", "WorkflowProcTemplateListPlugin_8",
                    "bos-wf-formplugin", new Object[0]));
            return;
        }

        List<Long> templateIds = new ArrayList<Long>(size);
        for (ListSelectedRow row : rows) {
            templateIds.add((Long) row.getPrimaryKeyValue());
        }
        String number = rows.get(0).getNumber();
        String fileName = size == 1 ? number : String.format("%s(%s)", number, size);
        String zipFileName = String.format("SQL_%s.zip", fileName);
        String app = getView().getFormShowParameter().getAppId();
        File zipFile = this.getRepositoryService().exportProcTemplatePresetSQL(app,
            FilenameUtils.getName(zipFileName), templateIds);
        try (FileInputStream in = new FileInputStream(zipFile)) {
            String url =
                CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(zipFileName, in, 5 * 1000);
            DownloadUtil downloadUtil = new DownloadUtil();
            // Here the view-download permission is granted for the URL, not the plain download
            // permission used in exportPresetTpl.
            downloadUtil.addViewDownloadPermission("wf_proctemplate", url,
                getView().getFormShowParameter().getAppId());
            this.getView().openUrl(url);
        } catch (Exception e) {
            log.error(WfUtils.getExceptionStacktrace(e));
            this.getView()
                .showErrorNotification(String.format(
                    ResManager.loadKDString("导出预置脚本失败，原因：%s。", "WorkflowProcTemplateListPlugin_19",
                        "bos-wf-formplugin", new Object[0]),
                    e.getMessage()));
            return;
        } finally {
            // The zip is deleted in finally; the debug line is logged only when delete returns
            // true.
            if (zipFile.exists() && zipFile.delete()) {
                log.debug(String.format("%s file deleted.", zipFile.getPath()));
            }
        }

    }

    /**
     * Opens the release log list for exactly one selected template in a new main tab, passing its
     * id as the proctpl custom param. Zero or several rows show the selection tip with the count
     * and cancel the operation.
     */
    private void viewReleaseLog(BeforeDoOperationEventArgs evt) {
        ListSelectedRowCollection rows = this.getSelectedRows();
        if (rows == null || rows.size() != 1) {
            StandardTips.view(getView())
                .selectMultiRow(Optional.ofNullable(rows).map(ArrayList::size).orElseGet(() -> 0));
            evt.setCancel(true);
            return;
        }

        ListSelectedRow row = rows.get(0);
        Long templateId = (Long) row.getPrimaryKeyValue();
        String templateIdKey = String.valueOf(templateId);

        String pageIds = this.getPageCache().get(OPENED_RELEASELOG_PAGEIDS);
        // The cache holds a JSON map from template id string to page id; with no entry yet an
        // empty map starts.
        Map<String, String> pageIdMap = pageIds != null ? SerializationUtils.fromJsonString(pageIds, Map.class)
            : new HashMap<String, String>();
        String pageId = pageIdMap.get(templateIdKey);
        // If the stored page is still open it is activated and the action sent, so no second tab
        // opens. A closed page gives null from getView, so a fresh page opens and replaces the map
        // entry.
        IFormView openedView = getView().getView(pageId);
        if (pageId != null && openedView != null) {
            openedView.activate();
            getView().sendFormAction(openedView);
            return;
        }

        ListShowParameter parameter = new ListShowParameter();
        parameter.setMultiSelect(false);
        parameter.setBillFormId("wf_proctemplatereleaselog");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("proctpl", templateId);
        this.getView().showForm(parameter);

        // The page id is read from the parameter after showForm and saved, keyed by template id.
        pageIdMap.put(templateIdKey, parameter.getPageId());
        this.getPageCache().put(OPENED_RELEASELOG_PAGEIDS, SerializationUtils.toJsonString(pageIdMap));
    }

    /**
     * Checks one permission item of the template entity for the current user, against one of two
     * fixed app ids depending on whether the page belongs to bpm.
     */
    private boolean hasPermission(String permItem) {
        String appId = "a479ec06000000ac";
        if (isBizFlow()) {
            appId = "194JD185SVFC";
        }

        return PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), appId,
            "wf_proctemplate", permItem);
    }

    /**
     * An app id of bpm, in any letter case, marks business flow mode. That mode skips org and app
     * governance filters and selects the BizFlow process type.
     */
    private boolean isBizFlow() {
        return "bpm".equalsIgnoreCase(this.getView().getFormShowParameter().getAppId());
    }

    /**
     * Opens the template form modally with the copy plugin attached, passing the source id and
     * isCopyTpl as "true". Exactly one row is required, as in viewReleaseLog.
     */
    private void showCopyTemplatePage(BeforeDoOperationEventArgs evt) {
        ListSelectedRowCollection rows = this.getSelectedRows();
        if (rows == null || rows.size() != 1) {
            StandardTips.view(getView())
                .selectMultiRow(Optional.ofNullable(rows).map(ArrayList::size).orElseGet(() -> 0));
            evt.setCancel(true);
            return;
        }

        Long templateId = (Long) rows.get(0).getPrimaryKeyValue();
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("wf_proctemplate");
        parameter.addCustPlugin(WorkflowCopyProcTemplatePlugin.class.getCanonicalName());
        parameter.setCaption(
            ResManager.loadKDString("复制模板", "WorkflowProcTemplateListPlugin_15", "bos-wf-formplugin", new Object[0]));
        parameter.setCustomParam("id", templateId);
        parameter.setCustomParam("isCopyTpl", "true");
        parameter.setCloseCallBack(new CloseCallBack(this, KEY_COPY));
        this.getView().showForm(parameter);
    }

    /**
     * The config center switch chooses the import page. Only the exact value "true" opens the
     * migration import page in a main tab; any other value, null included, opens the modal import
     * dialog, whose close callback goes to importCallBack.
     */
    private void showImportPage() {
        String enableMigration = WfConfigurationUtil.getConfigCenterVal("workflow.config.enableProcessMigration");
        boolean isEnable = "true".equals(enableMigration);
        if (isEnable) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setCaption(ResManager.loadKDString("流程模板导入", "WorkflowProcTemplateListPlugin_0",
                "bos-wf-formplugin", new Object[0]));
            parameter.setFormId("wf_procmigrate_import");
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.addCustPlugin(WorkflowTemplateImportFilePlugin.class.getCanonicalName());
            parameter.getCustomParams().put("importFormId", "wf_proctemplate");

            // If the stored import page is still open, the parameter takes its page id; otherwise
            // the new parameter's page id is stored for next time.
            String pageId = this.getPageCache().get(OPENED_MIGRATEIMPORT_PAGEID);
            if (pageId != null && getView().getView(pageId) != null) {
                parameter.setPageId(pageId);
            } else {
                pageId = parameter.getPageId();
                this.getPageCache().put(OPENED_MIGRATEIMPORT_PAGEID, pageId);
            }
            this.getView().showForm(parameter);
        } else {
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("wf_proctemplate_import");
            parameter.setCloseCallBack(new CloseCallBack(this, KEY_IMPORT));
            this.getView().showForm(parameter);
        }
    }

    /**
     * Checks the selection before exporting: at least one and at most 20 rows, and no preset
     * template. If all pass, a modal dialog opens with a suggested file name, and its close
     * callback hands the chosen name to exportProcTemplate.
     */
    private void showExportPage(BeforeDoOperationEventArgs evt) {
        ListSelectedRowCollection rows = this.getSelectedRows();
        if (rows == null || rows.isEmpty()) {
            StandardTips.view(getView()).notSelectRow();
            evt.setCancel(true);
            return;
        }

        int size = rows.size();
		if (size > 20) {
			this.getView().showTipNotification(
				ResManager.loadKDString("每次最多可导出20条流程模板。", "WorkflowProcTemplateListPlugin_8",
					"bos-wf-formplugin", new Object[0]));
			evt.setCancel(true);
			return;
		}

        List<Long> ids = new ArrayList<Long>(size);
        for (ListSelectedRow row : rows) {
            ids.add((Long) row.getPrimaryKeyValue());
        }

        StringBuilder msg = new StringBuilder();
        // Loads only id, name, number and preset for all selected ids in one query.
        String fields = String.format("%s,%s,%s,%s", "id", "name", "number", "preset");
		List<ProcTemplateEntity> templates = this.getRepositoryService()
			.findEntitiesByFilters("wf_proctemplate", new QFilter[] {new QFilter("id", "in", ids)},
				fields, null);
        for (int i = 0; i < size; i++) {
            ProcTemplateEntity template = templates.get(i);
            if (template.isPreset()) {
                msg.append(String.format(
                    ResManager.loadKDString("编码为“%1$s”的流程模板为预置模板，不能导出。",
                        "WorkflowProcTemplateListPlugin_26", "bos-wf-formplugin", new Object[0]),
                    template.getNumber()));
                if (i < size - 1) {
                    msg.append("\n");
                }
            }
        }

        // Any preset template stops here with one tip listing each such number on its own line,
        // and the dialog is not opened.
        if (msg.length() > 1) {
            this.getView().showTipNotification(msg.toString());
            return;
        }

        String number = rows.get(0).getNumber();
        // Suggested name follows the rule of the preset exports without prefix or extension, e.g.
        // T001(3) for three rows.
        String fileName = size == 1 ? number : String.format("%s(%s)", number, size);

        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("wf_modifyexportfilename");
        parameter.setCaption(ResManager.loadKDString("导出流程模板", "WorkflowProcTemplateListPlugin_9",
            "bos-wf-formplugin", new Object[0]));
        parameter.setCustomParam("key", fileName);
        parameter.setCustomParam("showTips", true);
        parameter.setCloseCallBack(new CloseCallBack(this, KEY_EXPORT));
        this.getView().showForm(parameter);
    }

    /**
     * Adds query conditions on each list load. In audit-flow mode it adds org and app governance;
     * it always adds the process type; then it either hides the parent's own record in F7 mode or
     * limits the list to the focused category node.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        if (!isBizFlow()) {
            List<Long> orgIds = this.getJurisdictionalOrgIds();
            boolean hasOrgField = false;
            List<QFilter> qfs = e.getQFilters();
            if (WfUtils.isNotEmptyForCollection(qfs)) {
                // orgFilter reports whether an existing filter already covers org.id for the
                // governed orgs; the first match stops the loop. The extra org "in" condition is
                // added only when nothing matched and the org list is not empty.
                for (QFilter q : qfs) {
                    hasOrgField = WfDataAdminUtils.orgFilter("org.id", q, orgIds);
                    if (hasOrgField) {
                        break;
                    }
                }
            }

            if (WfUtils.isNotEmptyForCollection(orgIds) && !hasOrgField) {
                e.getQFilters().add(new QFilter("org", "in", orgIds));
            }

            // App governance conditions for the template entity are added as returned; an empty or
            // null list adds none.
            List<QFilter> appFilters =
                AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalAppFilter("wf_proctemplate");
            if (WfUtils.isNotEmptyForCollection(appFilters)) {
                e.getQFilters().addAll(appFilters);
            }
        }

        // The process type condition is added in both modes: BizFlow for bpm, AuditFlow otherwise.
        e.getQFilters().add(new QFilter("processtype", "=",
            isBizFlow() ? ModelType.BizFlow.name() : ModelType.AuditFlow.name()));

        // In the F7 lookup the record open in the parent form, found from its pkId, is excluded
        // from the list. With no pkId, or a parent that is not a BaseShowParameter, nothing is
        // excluded.
        if (isListF7()) {
            IFormView parentView = this.getView().getParentView();
            if (parentView != null && parentView.getFormShowParameter() instanceof BaseShowParameter) {
                BaseShowParameter parameter = (BaseShowParameter) parentView.getFormShowParameter();
                Long pkId = (Long) parameter.getPkId();
                if (pkId != null) {
                    QFilter f7Filter = new QFilter("id", "!=", pkId);
                    e.getQFilters().add(f7Filter);
                }
            }
        } else {
            // The focused tree node id from the page cache selects a category. The condition
            // covers that category and its direct children, found with one query on parent;
            // grandchildren are not matched. Node 10 with children 11 and 12 gives category in
            // {10, 11, 12}; with no children it is category = 10.
            String nodeId = getPageCache().get("focusedId");
            QFilter filter = null;
            if (ProcTemplatePluginUtil.isNotEmptyNode(nodeId)) {
                Long categoryId = Long.valueOf(nodeId);
                QFilter[] filters = new QFilter[] {new QFilter("parent", "=", categoryId)};
                List<ProcTemplateCategoryEntity> categories = this.getRepositoryService()
                    .findEntitiesByFilters("wf_proctemplatecategory", filters, "id", null);
                if (!categories.isEmpty()) {
                    Set<Long> ids = new HashSet<>(categories.size() + 1);
                    ids.add(categoryId);
                    for (ProcTemplateCategoryEntity category : categories) {
                        ids.add(category.getId());
                    }
                    filter = new QFilter("category", "in", ids);
                } else {
                    filter = new QFilter("category", "=", categoryId);
                }
                e.getQFilters().add(filter);
            }
        }
    }

    /**
     * Routes operations from AbstractOperate sources by key. Handlers cancel the event when their
     * checks fail; delete only shows its confirmation, and the removal itself runs in
     * confirmCallBack.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        if (!(evt.getSource() instanceof AbstractOperate)) {
            return;
        }
        String key = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (key) {
            case KEY_MODIFY: {
                beforeModify(evt);
                break;
            }
            case KEY_DELETE: {
                this.delete();
                break;
            }
            case KEY_ENABLE:
            case KEY_DISABLE: {
                beforeChangeStatus(evt);
                break;
            }
            case OPERATION_COPYTEMPLATE: {
                showCopyTemplatePage(evt);
                break;
            }
            case OPERATION_IMPORTTEMPLATE: {
                showImportPage();
                break;
            }
            case OPERATION_EXPORTEMPLATE: {
                showExportPage(evt);
                break;
            }
            case OPERATION_VIEWRELEASELOG: {
                viewReleaseLog(evt);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Requires exactly one row, then loads status and preset. Preset is checked before status, so
     * an enabled preset template gets the preset tip; only a non-preset, disabled template reaches
     * the governance check.
     */
    private void beforeModify(BeforeDoOperationEventArgs evt) {
        ListSelectedRowCollection datas = evt.getListSelectedData();
        if (datas.size() != 1) {
            StandardTips.view(getView()).selectMultiRow(datas.size());
            evt.setCancel(true);
        } else {
            String fields = String.format("%s,%s", "status", "preset");
			ProcTemplateEntity template = (ProcTemplateEntity) this.getRepositoryService()
				.findEntityById((Long) datas.get(0).getPrimaryKeyValue(), "wf_proctemplate", fields);
            if (template.isPreset()) {
                this.getView()
                    .showTipNotification(
                        ResManager.loadKDString("不能修改预置模板。", "WorkflowProcTemplateListPlugin_22",
                            "bos-wf-formplugin", new Object[0]));
                evt.setCancel(true);
            } else if (template.isEnable()) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("不能修改已启用的模板。", "WorkflowProcTemplateListPlugin_6",
                        "bos-wf-formplugin", new Object[0]));
                evt.setCancel(true);
            } else {
                if (!checkCanDoOperation()) {
                    evt.setCancel(true);
                }
            }

        }
    }

    /**
     * Asks the admin manager which selected templates are outside the user's governance for the
     * edit scene, using each template's business app, org and number. Any returned entry produces
     * one error listing their numbers joined by commas, e.g. "T001,T002", and returns false. An
     * empty selection passes without a query.
     */
    private boolean checkCanDoOperation() {

        ListSelectedRowCollection selectedRows = ((IListView) getView()).getSelectedRows();
        if (selectedRows.isEmpty()) {
            return true;
        }

        List<Long> ids = new ArrayList<>(selectedRows.size());
        selectedRows.forEach(selectedRow -> ids.add((Long) selectedRow.getPrimaryKeyValue()));
        List<ProcTemplateEntity> templates = this.getRepositoryService()
            .findEntitiesByFilters("wf_proctemplate",
                new QFilter[] {new QFilter("id", "in", ids)}, "number,org,bizapp", null);
        List<WfAdminCheckInfo> infos = new ArrayList<>(templates.size());
        templates.forEach(template -> infos.add(
            new WfAdminCheckInfo(template.getBizApp(), template.getOrgId(), template.getNumber(), null)));

        List<WfAdminCheckInfo> wfAdminCheckInfos = AdminLevelControlManager.get(this.getPageCache()).canDoOperation(
            infos, "wf_proctemplate", WfAdminJurisdictionalLimitScene.EDIT.getValue());
        if (wfAdminCheckInfos.size() > 0) {
            StringJoiner numbers = new StringJoiner(",");
            wfAdminCheckInfos.forEach(info -> numbers.add(info.getNumber()));
            this.getView()
                .showErrorNotification(String.format(
                    ResManager.loadKDString("您没有编码“%s”的“所属组织”的管辖权限。", "WorkflowRoleListPlugin_17",
                        "bos-wf-formplugin", new Object[0]),
                    numbers));
            return false;
        }
        return true;
    }

    /**
     * Shows an OK/Cancel confirmation with the row count only when validateOnDelete passes; the
     * callback id KEY_DELETE sends the answer to confirmCallBack.
     */
    private void delete() {
        ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
        if (validateOnDelete(rows)) {
            String tip = String.format(
                ResManager.loadKDString("删除选中的%1$s条记录后，将无法恢复，确认要删除吗？",
                    "WorkflowProcTemplateListPlugin_1", "bos-wf-formplugin", new Object[0]),
                rows.size());
            this.getView().showConfirm(tip, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(KEY_DELETE, this));
        }
    }

    /**
     * 删除校验：不能删除预置模板、已启用的模板以及被其他流程或流程模板引用的模板
     *
     * @param rows
     * @return boolean true-可删除
     */
    private boolean validateOnDelete(ListSelectedRowCollection rows) {
        // The governance check runs first and shows its own error, so no other tip is built when
        // it fails.
        if (!checkCanDoOperation()) {
            return false;
        }

        WorkflowService service = ServiceFactory.getService(WorkflowService.class);
        RepositoryService repositoryService = service.getRepositoryService();
        List<Long> ids = new ArrayList<Long>(rows.size());
        for (ListSelectedRow row : rows) {
            ids.add((Long) row.getPrimaryKeyValue());
        }

        StringBuilder msg = new StringBuilder();
        QFilter[] filters = new QFilter[] {new QFilter("id", "in", ids)};
        String fields = String.format("%s,%s,%s,%s,%s", "id", "name", "number", "status", "preset");
		List<ProcTemplateEntity> templates = repositoryService
			.findEntitiesByFilters("wf_proctemplate", filters, fields, null);
        int size = templates.size();
        String newline = "\n";
        Map<Long, String> numberMap = new HashMap<Long, String>(size);
        // Numbers are kept by id for the reference messages later. Each preset or enabled template
        // adds one line, preset taking precedence over enabled.
        for (int i = 0; i < size; i++) {
            ProcTemplateEntity template = templates.get(i);
            numberMap.put(template.getId(), template.getNumber());
            if (template.isPreset()) {
                msg.append(String.format(
                    ResManager.loadKDString("编码为“%1$s”的流程模板为预置模板，不能删除。",
                        "WorkflowProcTemplateListPlugin_23", "bos-wf-formplugin", new Object[0]),
                    template.getNumber()));
                if (i < size - 1) {
                    msg.append(newline);
                }
            } else if (template.isEnable()) {
                msg.append(String.format(
                    ResManager.loadKDString("编码为“%1$s”的流程模板已启用，不能删除。", "WorkflowProcTemplateListPlugin_2",
                        "bos-wf-formplugin", new Object[0]),
                    template.getNumber()));
                if (i < size - 1) {
                    msg.append(newline);
                }
            }
        }

        // Any added tip makes the buffer longer than one character, so this stops at the first
        // stage whenever a template failed it.
        if (msg.length() > 1) {
            this.getView().showTipNotification(msg.toString());
            return false;
        }

        // References are checked only after the preset and enabled stage passed, so the buffer is
        // empty here and the tip lists only referenced templates, named through numberMap.
        List<Long> procTplIds = repositoryService.getReferencedProcTplIds(ids);
        size = procTplIds.size();
        for (int i = 0; i < size; i++) {
            Long procTplId = procTplIds.get(i);
            String number = numberMap.get(procTplId);
            msg.append(String.format(
                ResManager.loadKDString("编码为“%1$s”的流程模板已被其他流程或流程模板引用，不能删除。",
                    "WorkflowProcTemplateListPlugin_25", "bos-wf-formplugin", new Object[0]),
                number));
            if (i < size - 1) {
                msg.append(newline);
            }
        }

        if (msg.length() > 1) {
            this.getView().showTipNotification(msg.toString());
            return false;
        }

        return true;
    }

    /**
     * 启用、禁用前校验：预置模板不能启用或禁用
     *
     * @param evt
     */
    private void beforeChangeStatus(BeforeDoOperationEventArgs evt) {
        ListSelectedRowCollection rows = evt.getListSelectedData();
        if (rows.isEmpty()) {
            this.getView().showTipNotification(WFMultiLangConstants.getNoDataSelectedTip());
            evt.setCancel(true);
        } else {
            // Governance is checked before the preset query; either failure cancels the enable or
            // disable.
            if (!checkCanDoOperation()) {
                evt.setCancel(true);
                return;
            }

            List<Long> ids = new ArrayList<Long>(rows.size());
            for (ListSelectedRow row : rows) {
                ids.add((Long) row.getPrimaryKeyValue());
            }
            StringBuilder msg = new StringBuilder();
            QFilter[] filters = new QFilter[] {new QFilter("id", "in", ids)};
            String fields = String.format("%s,%s", "number", "preset");
			List<ProcTemplateEntity> templates = this.getRepositoryService()
				.findEntitiesByFilters("wf_proctemplate", filters, fields, null);
            int size = templates.size();
            for (int i = 0; i < size; i++) {
                ProcTemplateEntity template = templates.get(i);
                if (template.isPreset()) {
                    msg.append(String.format(
                        ResManager.loadKDString("编码为“%1$s”的流程模板为预置模板，不能启用或禁用。",
                            "WorkflowProcTemplateListPlugin_24", "bos-wf-formplugin", new Object[0]),
                        template.getNumber()));
                    if (i < size - 1) {
                        msg.append("\n");
                    }
                }
            }

            if (msg.length() > 1) {
                evt.setCancel(true);
                this.getView().showTipNotification(msg.toString());
            }
        }
    }

    /**
     * Only enable refreshes the list afterwards, keeping the current selection.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String operateKey = evt.getOperateKey();
        if (KEY_ENABLE.equals(operateKey)) {
            this.refreshList(false);
        }
    }

    /**
     * A click on the number column opens the designer and cancels the default handling; other
     * columns keep the parent behaviour.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        HyperLinkClickEvent evt = args.getHyperLinkClickEvent();
        if (KEY_NUMBER.equals(evt.getFieldName())) {
            this.openProcTemplateDesignPage();
            args.setCancel(true);
        }
    }

    /**
     * Any bill form closing from this list refreshes it and keeps the selection.
     */
    @Override
    public void billClosedCallBack(BillClosedCallBackEvent e) {
        super.billClosedCallBack(e);
        this.refreshList(false);
    }

    /**
     * Deletion goes on only for the delete callback id and a Yes result; any other answer leaves
     * the data as it is.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        if (KEY_DELETE.equals(callBackId) && MessageBoxResult.Yes.equals(evt.getResult())) {
            this.confirmDelete();
        }
    }

    /**
     * Reads the selection again and queries the numbers before deleteProcTemplates, so the
     * operation log can still name each template. One log entry is written per template found,
     * then a success tip shows and the list refreshes with the selection cleared.
     */
    private void confirmDelete() {
        ListSelectedRowCollection rows = this.getSelectedRows();
        List<Long> templateIds = new ArrayList<Long>(rows.size());
        for (ListSelectedRow row : rows) {
            templateIds.add((Long) row.getPrimaryKeyValue());
        }

        QFilter[] filters = new QFilter[] {new QFilter("id", "in", templateIds)};
		List<ProcTemplateEntity> templates = this.getRepositoryService()
			.findEntitiesByFilters("wf_proctemplate", filters, "number", null);
        this.getRepositoryService().deleteProcTemplates(templateIds);

        if (!templates.isEmpty()) {
            for (ProcTemplateEntity template : templates) {
                // The operation name is logged with its simplified Chinese value; the message is a
                // multi-language bridge that takes the template number as its argument.
                WfUtils.addOpLog("wf_proctemplate", "delete",
                    ResManager.getLocaleString("删除", "WorkflowProcTemplateListPlugin_5", "bos-wf-formplugin")
                        .getLocaleValue_zh_CN(),
                    new MultiLangEnumBridge("编号%1$s，删除成功", "WorkflowProcTemplateListPlugin_4",
                        "bos-wf-formplugin"),
                    new Object[] {template.getNumber()});
            }
        }

        this.getView()
            .showSuccessNotification(ResManager.loadKDString("删除成功。", "WorkflowProcTemplateListPlugin_27",
                "bos-wf-formplugin", new Object[0]));
        this.refreshList(true);
    }

    /**
     * With clearSelection true the selected rows are dropped before reloading, as after delete and
     * a successful import; other callers keep the selection.
     */
    private void refreshList(boolean clearSelection) {
        BillList list = (BillList) this.getView().getControl("billlistap");
        if (clearSelection) {
            list.clearSelection();
        }
        list.refreshData();
    }

    /**
     * 是否是列表单据对应的F7列表页面
     *
     * @return
     */
    private boolean isListF7() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        if (showParameter instanceof ListShowParameter) {
            ListShowParameter parameter = (ListShowParameter) showParameter;
            // F7 mode is recognised by the form id bos_listf7 on a ListShowParameter; any other
            // type of show parameter counts as a normal list.
            return "bos_listf7".equals(parameter.getFormId());
        }
        return false;
    }

    /**
     * 流程模板设计
     */
    private void openProcTemplateDesignPage() {
        // A fixed permission item is checked first; without it an error tip shows and no page
        // opens.
        if (!this.hasPermission("4715a0df000000ac")) {
            this.getView()
                .showErrorNotification(ResManager.loadKDString("您没有“流程模板”的“修改”权限。", "WorkflowProcTemplateListPlugin_21",
                    "bos-wf-formplugin", new Object[0]));
            return;
        }

        // The focused row's id keys a JSON map in the page cache of open designer pages. getView
        // is called only when the map has an entry, and an open designer is activated instead of
        // opening a duplicate.
        Long rowId = (Long) ((IListView) this.getView()).getFocusRowPkId();
        String ids = getPageCache().get(OPENED_TEMPLATE_IDS);
        Map<String, String> idsMap = ids != null ? SerializationUtils.fromJsonString(ids, Map.class)
            : new HashMap<String, String>();

        String id = String.valueOf(rowId);
        String pageId = null;
        IFormView openedView = null;
        if ((pageId = idsMap.get(id)) != null && (openedView = this.getView().getView(pageId)) != null) {
            openedView.activate();
            this.getView().sendFormAction(openedView);
            return;
        }

        // The designer helper opens the page and returns its page id, which is stored for the next
        // click on the same row.
        pageId = ProcTemplatePluginUtil.openProcTemplateDesigner(rowId, this.getView());
        idsMap.put(id, pageId);
        getPageCache().put(OPENED_TEMPLATE_IDS, SerializationUtils.toJsonString(idsMap));
    }

    /**
     * Routes dialog results by action id: import, export and copy each have their own handler;
     * other ids are ignored.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        switch (actionId) {
            case KEY_IMPORT: {
                this.importCallBack(returnData);
                break;
            }
            case KEY_EXPORT: {
                this.exportProcTemplate(returnData);
                break;
            }
            case KEY_COPY: {
                this.copyTemplateCallBack(returnData);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 只刷新列表
     *
     * @param returnData
     */
    private void copyTemplateCallBack(Object returnData) {
        this.refreshList(false);
    }

    /**
     * A List return value holds the imported numbers. A non-empty list shows the success tip and
     * refreshes with the selection cleared; an empty list shows its string form, "[]", as an
     * error. Any value that is not a List is ignored.
     */
    private void importCallBack(Object returnData) {
        if (returnData instanceof List) {
            @SuppressWarnings("unchecked")
            List<String> numbers = (List<String>) returnData;
            if (!numbers.isEmpty()) {
                this.getView()
                    .showSuccessNotification(
                        ResManager.loadKDString("导入成功。", "WorkflowProcTemplateListPlugin_13",
                            "bos-wf-formplugin", new Object[0]),
                        3000);
                this.refreshList(true);
            } else {
                this.getView().showErrorNotification(String.valueOf(returnData));
            }
        }
    }

    /**
     * 导出模板
     *
     * @param returnData
     */
    private void exportProcTemplate(Object returnData) {
        // Only a String file name continues; anything else, null included, is logged at debug
        // level and stops the export.
        if (!(returnData instanceof String)) { // cancel
            log.debug("filename is invalid.");
            return;
        }
        StringBuilder fileNames = new StringBuilder();
        String fileName = (String) returnData;
        String zipFileName = String.format("%s.zip", fileName);
        // getName drops any directory part of the entered name, so the local zip is created under
        // the working directory: "a/b" gives b.zip. The cache still receives the full zip name.
        File zipFile = new File(FilenameUtils.getName(zipFileName));
        try {
            RepositoryService service = this.getRepositoryService();
            try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
                // The selection is read again at callback time, so the export covers the rows
                // selected when the dialog closes.
                ListSelectedRowCollection rows = this.getSelectedRows();
                int size = rows.size();
                for (int i = 0; i < size; i++) {
                    ListSelectedRow row = rows.get(i);
                    Long templateId = (Long) row.getPrimaryKeyValue();
					// Each template gives one export file, written as a deflated entry and closed
					// before the next one starts.
					DeployFile deployFile = service.getProcTemplateExportFile(templateId);
					String content = deployFile.getFileContent();
					String templateFileName = deployFile.getFileName();
                    try (BufferedInputStream in = new BufferedInputStream(
						new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)))) {
                        ZipEntry entry = new ZipEntry(templateFileName);
                        entry.setMethod(ZipEntry.DEFLATED);
                        out.putNextEntry(entry);
                        int len = 0;
                        byte[] buf = new byte[1024];
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        out.closeEntry();
                    }

                    // File names are joined with "、" for the operation log, e.g. "A、B" for two
                    // templates.
                    fileNames.append(templateFileName);
                    if (i < size - 1) {
                        fileNames.append("、");
                    }
                }
            }

            // The zip is read only after the output stream's try block has closed and completed
            // it.
            try (FileInputStream in = new FileInputStream(zipFile)) {
				String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
					.saveAsUrl(zipFileName, in, 5 * 1000);
                DownloadUtil downloadUtil = new DownloadUtil();
                downloadUtil.addViewDownloadPermission("wf_proctemplate", url,
                        this.getView().getFormShowParameter().getAppId());
                this.getView().openUrl(url);
            }
        } catch (Exception e) {
            log.error(WfUtils.getExceptionStacktrace(e));
			throw new KDBizException(
				String.format(
					ResManager.loadKDString("流程模板导出失败，原因：%s", "WorkflowProcTemplateListPlugin_10",
						"bos-wf-formplugin", new Object[0]),
					e.getMessage()));
        } finally {
            if (zipFile.exists() && zipFile.delete()) {
                log.debug(String.format("%s file deleted.", zipFile.getPath()));
            }
        }

        // Reached only after a successful upload; the operation log records the joined file names.
        this.getView()
            .showSuccessNotification(ResManager.loadKDString("导出成功。", "WorkflowProcTemplateListPlugin_11",
                "bos-wf-formplugin", new Object[0]),
                5000);
		WfUtils.addOpLog("wf_proctemplate", OPERATION_EXPORTEMPLATE,
			ResManager
				.getLocaleString("导出流程模板", "WorkflowProcTemplateListPlugin_12", "bos-wf-formplugin")
				.getLocaleValue_zh_CN(),
			null, new Object[] {fileNames.toString()});
    }

    /**
     * Removes the designer and release-log page-id maps and the import page id from the page cache
     * when the list closes.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 流程模板设计pageids
        this.getPageCache().remove(OPENED_TEMPLATE_IDS);
        // 发布日志pageids
        this.getPageCache().remove(OPENED_RELEASELOG_PAGEIDS);
        this.getPageCache().remove(OPENED_MIGRATEIMPORT_PAGEID);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The release log button is hidden when the request language is not simplified Chinese and
        // the multi-language log switch is off; in all other cases it stays visible.
        if (!Lang.zh_CN.equals(RequestContext.get().getLang()) && !WfConfigurationUtil.isEnableShowMutiLangLog()) {
            this.getView().setVisible(Boolean.FALSE, new String[] {BTN_VIEWRELEASELOG});
        }
    }

}
