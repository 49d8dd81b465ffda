/*
 * Drives the workflow model list page: it narrows the rows to the organizations and apps the
 * current user administers, and turns toolbar, row and hyperlink events into model actions. Those
 * actions are create, duplicate, open in a designer, publish, delete, discard or restore,
 * recategorize, import and several kinds of export. Most actions first check a specific permission
 * item and the current selection, then either act at once or open a dialog or confirm box. That
 * box later returns through closedCallBack or confirmCallBack, keyed by a callback id defined as a
 * constant here. The page cache carries state between these steps: the ids awaiting deletion, the
 * designer pages already opened, the migration import tab, and the cached list of administered
 * organization ids. Exports write zip files into a per-request folder under the user's home
 * directory, publish them through the temp file cache as a download URL, then fire an after-export
 * event and write an operation log.
 */
package kd.bos.workflow.design.plugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.lang.Lang;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.utils.DownloadUtil;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.design.migrate.plugin.WorkflowModelImportFilePlugin;
import kd.bos.workflow.design.plugin.event.AfterExportProcessEvent;
import kd.bos.workflow.design.plugin.event.AfterImportProcessEvent;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.design.util.WFModelManagerUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.WfAdminCheckInfo;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.runtime.update.WfAdminDataUpdater;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.validation.validator.impl.BpmnModelValidator;

import org.apache.commons.io.FilenameUtils;

/**
 * 界面元素: 流程模型 wf_model
 */
public class WorkflowModelManagePlugin extends AbstractListPlugin
    implements ClickListener, IConfirmCallBack, BeforeFilterF7SelectListener {

  protected static Log logger = LogFactory.getLog(WorkflowModelManagePlugin.class);

  private static final String KEY = "key";

  private static final String NAME = "name";

  private static final String MESSAGE = "message";

  private static final String VERSION = "version";

  private static final String NUMBER = "number";

  /**
   * Entity number of the model list, used for queries, permission checks, operation logs and the
   * admin app filter.
   */
  private static final String WF_MODEL = "wf_model";
  /**
   * Toolbar item key that starts the duplicate flow in itemClick.
   */
  private static final String DUPLICATE = "duplicate";

  /**
   * Operation key handled in afterDoOperation, after the platform has run the operation.
   */
  private static final String OPERATION_CREATEBYTEMPLATE = "createbytemplate";

  private static final String BTN_IMPORTJSON = "importjson";

  private static final String BAR_EXPORTSQL = "barexportsql";

  private static final String BAREXIT = "barexit";

  private static final String BAR_REFRESH = "barrefresh";

  private static final String BAR_PUBLISH = "barpublish";

  private static final String BAR_ADDNEW = "baraddnew";

  private static final String BAR_DELETE = "bardelete";

  private static final String BAR_EDIT = "baredit";

  private static final String BAR_IMPORT_MODEL = "barimportmodel";

  private static final String BAR_EXPORT_MODEL = "barexportmodel";

  /**
   * Item key for the category dialog; it is also the operation name written to the log when the
   * permission check fails.
   */
  private static final String PROCATEGORY = "procategory";

  /**
   * Used three ways: as the field name of the discard flag, as a toolbar key, and as the confirm
   * callback id that routes to realDiscardProcess.
   */
  private static final String DISCARD = "discard";

  /**
   * Toolbar key and confirm callback id for restoring discarded models; disableButton enables it
   * only when the selected row is discarded.
   */
  private static final String START = "start";

  /**
   * Primary key field name used in every id filter on wf_model.
   */
  private static final String ID = "id";
  /** 业务常量 */
  private static final String OK = "ok";

  /** 新增 */
  protected static final String OPERATE_NEW = "new";

  /** 上下文缓存key常量 */
  private static final String MODEL_ID_ARR = "modelIdArr";

  /** 对话框回调事件 */
  private static final String MODEL_DELETE_CALL_BACK = "modelDeleteCallBack";

  private static final String MODEL_PUBLISH_ALL_CALL_BACK = "modelPublishAllCallBack";

  private static final String MODEL_PUBLISH_CALL_BACK = "modelPublishCallBack";

  /**
   * Close callback id for the wizard dialogs opened by openModelWindow; closing one refreshes the
   * list.
   */
  protected static final String MODEL_WINDOW_CLOSE = "modelWindowClose";

  /**
   * Confirm callback id for the admin data update prompt; when it returns Yes, the admin user list
   * opens in a new tab.
   */
  private static final String CALLBACK_SHOWUPDATEPAGECONFIRM = "callBack_showUpdatePageConfirm";

  /**
   * Form id of the modal import dialog; it is also its close callback id, whose return data is the
   * list of imported process numbers.
   */
  private static final String WF_IMPORT = "wf_import";

  private static final String WF_MODEL_WIZARD = "wf_modelwizard";

  private static final String WF_MODEL_WIZARD_DUPLICATE = "wf_modelwizardduplicate";
  /** 模型发布确认窗口 */
  private static final String publishConfirmFormId = "wf_modeldeploymentconfirm";

  /**
   * Multi-model publish form; it receives a list of the same maps, one per selected model.
   */
  private static final String publishConfirmAllFormId = "wf_modelsdeployment";

  // 导出名称弹窗
  private static final String WF_MODIFYEXPORTFILENAME = "wf_modifyexportfilename";

  /**
   * Page cache key for a JSON map of model id text to designer page id, so a second open of the
   * same model reuses its page.
   */
  private final String OPENED_DESIGNER_IDS = "designer_ids";

  /**
   * Page cache key for the page id of the migration import tab, so repeated imports focus the same
   * tab while it is still open.
   */
  private static final String CACHEKEY_MIGRATEIMPORT_PAGEID = "migrateImportProcPageId";

  /** 导出是否成功标记 */
  private boolean isSucessExport = true;

  /**
   * List column whose hyperlink opens the designer in billListHyperLinkClick.
   */
  private final String FIELD_KEY = "key";

  /**
   * Scene value passed to the after-import and after-export events raised from this page.
   */
  private static final String KEY_WFDESIGNER = "wfdesigner";

  /**
   * Upper bound on rows per model export; exportModel rejects a larger selection before the rename
   * dialog opens.
   */
  private static int maxExportCount = 100;

  private static final String BTN_EXPORTPRESETMODEL = "exportpresetmodel";

  /**
   * Sorts the list newest-modified first and registers this plugin so that it can restrict the
   * organization F7 in the filter panel.
   */
  @Override
  public void initialize() {
    super.initialize();
    BillList list = (BillList)this.getView().getControl("billlistap");
    list.setOrderBy("modifydate desc");
    FilterContainer filterContainer = this.getControl("filtercontainerap");
    filterContainer.addBeforeF7SelectListener(this);
  }

  /**
   * Limits the choices in the filter panel's F7 lookup to the administered organization ids; if
   * that list is empty, no extra filter is added.
   */
  @Override
  public void beforeF7Select(BeforeFilterF7SelectEvent evt) {

    List<Long> orgIds = getJurisdictionalOrgIds();

    if (WfUtils.isNotEmptyForCollection(orgIds)) {
      evt.getCustomQFilters().add(new QFilter("id", "in", orgIds));
    }

  }

  /**
   * Pre-fills the organization filter with every organization the current user administers and
   * makes it required, so the list never opens without an organization scope; with no administered
   * organizations the field stays as configured.
   */
  @Override
  public void filterContainerInit(FilterContainerInitArgs args) {
    super.filterContainerInit(args);

    // 默认带出当前用户管辖的组织
    Set<Long> orgIds =
        AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalOrgOfCurrentUser();

    if (!orgIds.isEmpty()) {

      // The values are collected as strings, and the whole list is passed as the single element of
      // the default values array.
      List<String> defaultValues = new ArrayList<>(1);
      for (Long orgId : orgIds) {
        defaultValues.add(String.valueOf(orgId));
      }

      FilterColumn orgField = args.getFilterColumn("orgunitid.id");
      orgField.setDefaultValues(new Object[] {defaultValues});
      // 组织字段设为必录
      ((CommonFilterColumn)orgField).setMustInput(true);
    }

  }

  /**
   * 默认只展示审批流
   * 
   * @param e 类型过滤参数
   */
  protected void setDefaultFilter(SetFilterEvent e) {
    e.getQFilters().add(new QFilter("type", "=", ModelType.AuditFlow.name()));
  }

  /**
   * Builds the list query in three steps: the default type filter, an organization filter, then
   * the admin app filters.
   */
  @Override
  public void setFilter(SetFilterEvent e) {
    super.setFilter(e);
    setDefaultFilter(e);

    List<Long> orgIds = getJurisdictionalOrgIds();

    // 查询条件中没有组织字段时, 才加入组织过滤.
    boolean hasOrgField = false;
    List<QFilter> filters = e.getQFilters();

    if (WfUtils.isNotEmptyForCollection(filters)) {

      for (QFilter q : filters) {

        // The result is overwritten on each pass, and the loop stops at the first filter for which
        // orgFilter returns true.
        hasOrgField = WfDataAdminUtils.orgFilter("orgunitid.id", q, orgIds);

        if (hasOrgField) {
          break;
        }
      }
    }

    // Example: administered orgs [10, 20] and no matching filter adds "orgunitid in (10, 20)";
    // with an empty id list nothing is added.
    if (WfUtils.isNotEmptyForCollection(orgIds) && !hasOrgField) {
      e.getQFilters().add(new QFilter("orgunitid", "in", orgIds));
    }

    // 添加权限控制的数据过滤条件
    List<QFilter> appFilter =
        AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalAppFilter(WF_MODEL);
    if (WfUtils.isNotEmptyForCollection(appFilter)) {
      // The app filters are appended to the same list that e.getQFilters() returned, so they end
      // up in the event's query.
      filters.addAll(appFilter);
    }
  }

  /**
   * Does nothing while the workflow service check fails; otherwise it runs the default handling,
   * then tries to open the designer for the clicked row.
   */
  @Override
  public void listRowDoubleClick(ListRowClickEvent evt) {
    if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
      return;
    }
    super.listRowDoubleClick(evt);
    openDesginerUseRowDoubleClick(evt);
  }

  @Override
  public void listRowClick(ListRowClickEvent evt) {
    super.listRowClick(evt);
    disableButton();
  }

  /**
   * Enables exactly one of the start and discard buttons, based on the discard flag of the first
   * selected row; with no rows, or no stored record, the buttons keep their state.
   */
  private void disableButton() {
    ListSelectedRowCollection rows = ((IListView)getView()).getSelectedRows();
    if (rows.size() > 0) {
      Long pkid = (Long)rows.get(0).getPrimaryKeyValue();

      QFilter filter1 = new QFilter(ID, "=", pkid);
      QFilter[] qFilter = new QFilter[] {filter1};
      DynamicObjectCollection results = QueryServiceHelper.query(WF_MODEL, DISCARD, qFilter);
      if (!results.isEmpty()) {
        // A discarded model can only be restored, and an active one can only be discarded.
        if (results.get(0).getBoolean(DISCARD)) {
          this.getView().setEnable(true, new String[] {START});
          this.getView().setEnable(false, new String[] {DISCARD});
        } else {
          this.getView().setEnable(false, new String[] {START});
          this.getView().setEnable(true, new String[] {DISCARD});
        }
      }
    }

  }

  /**
   * Adjusts the toolbar when the list page opens and, when admin data control is forced and an
   * update is pending, asks the user whether to open the admin page.
   */
  @Override
  public void afterCreateNewData(EventObject e) {
    super.afterCreateNewData(e);
    // 若当前为非中文环境且未启用其他语言,不显示新增、编辑、删除按钮
    if (!Lang.get().equals(Lang.zh_CN) && !WfConfigurationUtil.isEnableOtherLang()) {
      this.getView().setVisible(false, new String[] {BAR_ADDNEW, BAR_EDIT, BAR_DELETE});
    }
    PluginUtil.setControlInvisible(getView(), "moelexit");

    if (WfConfigurationUtil.needForceControlWfAdminData()) {
      if (WfAdminDataUpdater.get().needUpdate()) {
        this.getView().showConfirm(WfAdminDataUpdater.get().getUpdateConfirmTip(),
            MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACK_SHOWUPDATEPAGECONFIRM));
      }
    }
  }

  /**
   * Routes dialog close results by action id; the publish and delete dialogs signal acceptance by
   * returning the string "ok".
   */
  @Override
  public void closedCallBack(ClosedCallBackEvent e) {
    switch (e.getActionId()) {
      case MODEL_WINDOW_CLOSE:
        refresh();
        break;
      case MODEL_PUBLISH_CALL_BACK:
      case MODEL_PUBLISH_ALL_CALL_BACK:
        if (OK.equals(e.getReturnData())) {
          this.getView().showSuccessNotification(
              ResManager.loadKDString("发布成功。", "WorkflowModelManagePlugin_1",
                  "bos-wf-formplugin", new Object[0])/* 发布成功。 */);
          refresh();
        }
        break;
      case MODEL_DELETE_CALL_BACK:
        if (OK.equals(e.getReturnData())) {
          deleteModels();
        }
        break;
      case WF_IMPORT:
        // A null return means the import dialog closed without a result, so nothing is shown; an
        // empty list is treated as a failed import.
        if (e.getReturnData() != null) {
          @SuppressWarnings("unchecked")
          List<String> processNumbers = (List<String>)e.getReturnData();
          if (WfUtils.isNotEmptyForCollection(processNumbers)) {
            this.getView().showSuccessNotification(
                ResManager.loadKDString("导入成功。", "WorkflowModelManagePlugin_2",
                    "bos-wf-formplugin", new Object[0])/* 导入成功。 */,
                3000);
            // 列表中展示
            refresh();
            // 触发事件 流程数据导入后流程维度
            fireAfterImportProcess(processNumbers, KEY_WFDESIGNER);
          } else {
            // 导入失败 给个弹窗 方便排查
            this.getView().showErrorNotification(ResManager.loadKDString("导入失败。",
                "WorkflowModelManagePlugin_53", "bos-wf-formplugin", new Object[0]));
          }
        }
        break;
      // The rename dialog returns the zip base name, or null when cancelled;
      // packedZipAndExportFile returns at once on null.
      case WF_MODIFYEXPORTFILENAME:
        packedZipAndExportFile(e);
      default:
        break;
    }
  }

  /**
   * Writes each selected model's deploy file into one zip, uploads it to the temp file cache,
   * opens the download URL, then raises the after-export event and logs the count; the zip name is
   * the name returned by the rename dialog plus ".zip".
   */
  private void packedZipAndExportFile(ClosedCallBackEvent closedCallBackEvent) {
    if (closedCallBackEvent.getReturnData() == null) {
      return;
    }
    String filename = (String)closedCallBackEvent.getReturnData();
    ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();

    StringBuilder logStr = new StringBuilder();
    // Each export gets its own folder named after the current time in milliseconds, for example
    // workflow0/1700000000000, so parallel exports do not share files.
    String path = System.getProperty("user.home") + File.separator + "KINGDEEDOWNLOAD"
        + File.separator + "workflow0";
    String localPath = FilenameUtils.normalize(path + File.separator + WfUtils.now().getTime());

    File localFile = new File(localPath);
    if (!localFile.exists()) {
      localFile.mkdirs();
    }
    String zipFilename = filename + ".zip";
    // checkPath is applied to the full path before any file is created from it.
    String fullPath = WfUtils.checkPath(localPath + File.separator + zipFilename);
    File zipFile = new File(fullPath);
    List<String> processNumbers = new ArrayList<>(rows.size());
    try (ZipOutputStream out =
        new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
      for (ListSelectedRow row : rows) {
        // The primary key is cast to the primitive long, which requires a non-null Long value.
        long id = (long)row.getPrimaryKeyValue();
        String processNumber = row.getNumber();
        processNumbers.add(processNumber);
        DeployFile deployFile = getRepositoryService().getDeployModel(id);
        // A model with no deploy file stops the whole export with a notification; the
        // try-with-resources still closes the zip stream on return.
        if (deployFile == null) {
          this.getView()
              .showErrorNotification(ResManager.loadKDString("获取部署流程模型信息不能为空。",
                  "WorkflowModelManagePlugin_5", "bos-wf-formplugin", new Object[0])/* 获取部署流程模型信息不能为空。 */);
          return;
        }
        DeployFile df = deployFile;
        String content = df.getFileContent();
        String fileName = df.getFileName();
        // The deploy content is re-encoded as UTF-8 and copied into its entry in 1024-byte chunks.
        try (BufferedInputStream in = new BufferedInputStream(
            new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)))) {
          ZipEntry entry = new ZipEntry(fileName);
          entry.setMethod(ZipEntry.DEFLATED);
          out.putNextEntry(entry);
          int n = 0;
          byte[] buf = new byte[1024];
          while ((n = in.read(buf)) != -1 /* NOPMD */) {
            out.write(buf, 0, n);
          }

        } catch (Exception ex) {
          logger.error(WfUtils.getExceptionStacktrace(ex));
          // Any failure while writing one entry is logged and rethrown as a download-failed
          // KDException, which the outer general handler turns into an error notification.
          throw new KDException(ex, BosErrorCode.downloadFailed, String.format("Error:%s. sql:%s",
              ex.getMessage(), "exportModel"));
        }
        logStr.append(deployFile.getFileName()).append('(').append(id).append(")、");
      }
      // Removes the final trailing character appended with the last entry.
      logStr.deleteCharAt(logStr.length() - 1);
    } catch (IOException e) {
      if (localFile.exists()) {
        ExportModelSQLUtil.deleteFile(localFile);
      }
      throw new RuntimeException(e);
    } catch (Exception e) {
      logger.error(WfUtils.getExceptionStacktrace(e));
      this.getView()
          .showErrorNotification(String.format(
              ResManager.loadKDString("导出失败，原因：%s。", "WorkflowModelManagePlugin_39",
                  "bos-wf-formplugin", new Object[0])/* 导出失败，原因：%s。 */, e.getMessage()));
      return;
    }
    //下载zip文件
    String downloadFile = WfUtils.checkPath(localPath + File.separator + zipFilename);
    try (FileInputStream in = new FileInputStream(downloadFile)) {
      String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
          .saveAsUrl(zipFilename, in, 5000);
      DownloadUtil downloadUtil = new DownloadUtil();
      // Grants view download permission for the URL under this list's entity and app before the
      // browser is sent to it.
      downloadUtil.addViewDownloadPermission(WF_MODEL, url,
          this.getView().getFormShowParameter().getAppId());
      this.getView().openUrl(url);
    } catch (FileNotFoundException e) {
      this.getView().showErrorNotification(e.getMessage());
    } catch (IOException e) {
      logger.error(WfUtils.getExceptionStacktrace(e));
      this.getView().showErrorNotification(e.getMessage());
      // Only the IOException branch deletes the local folder; after a successful upload the folder
      // is left in place by this method.
      if (localFile.exists()) {
        ExportModelSQLUtil.deleteFile(localFile);
      }
    }
    this.getView()
        .showSuccessNotification(
            ResManager.loadKDString("导出成功。", "WorkflowModelManagePlugin_6",
                "bos-wf-formplugin", new Object[0])/* 导出成功。 */,
            5000);

    // 触发事件 流程数据导出后流程维度
    if (WfUtils.isNotEmptyForCollection(processNumbers)) {
      fireAfterExportProcess(processNumbers, KEY_WFDESIGNER);
    }

    // The operation log records the number of selected rows, for example "3" when three models
    // were exported.
    WfUtils.addOpLogByAppId(this.getView().getFormShowParameter().getAppId(), WF_MODEL,
        "export",
        new MultiLangEnumBridge("导出流程", "WorkflowModelManagePlugin_7", "bos-wf-formplugin"),
        new MultiLangEnumBridge("共导出%s个流程。", "WorkflowModelManagePlugin_38",
            "bos-wf-formplugin"),
        new Object[] {rows.size()});
  }

  /**
   * Handles the Yes/No confirm boxes shown by this page; any result other than Yes is ignored, so
   * No or a closed box changes nothing.
   */
  @Override
  public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    super.confirmCallBack(messageBoxClosedEvent);
    if (!MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
      return;
    }
    // The callback id tells which action asked for the confirmation.
    switch (messageBoxClosedEvent.getCallBackId()) {
        // 删除模型回调
      case MODEL_DELETE_CALL_BACK:
        deleteModels();
        break;
      case DISCARD:
        realDiscardProcess();
        break;
      case START:
        realStartProcess();
        break;
      case CALLBACK_SHOWUPDATEPAGECONFIRM:
        openWfAdmin();
      default:
        break;
    }
  }

  /**
   * Opens the template wizard only after the platform has finished the createbytemplate operation.
   */
  @Override
  public void afterDoOperation(AfterDoOperationEventArgs evtArgs) {
    super.afterDoOperation(evtArgs);
    String operateKey = evtArgs.getOperateKey();
    if (OPERATION_CREATEBYTEMPLATE.equals(operateKey)) {
      createByTemplate();
    }
  }

  /**
   * Dispatches toolbar items once the workflow service check passes; most branches perform their
   * own permission and selection checks.
   */
  @Override
  public void itemClick(ItemClickEvent evt) {
    if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
      return;
    }
    super.itemClick(evt);
    String key = evt.getItemKey();
    switch (key) {
      case DUPLICATE:
        // 复制模型
        duplicateModel();
        break;
      case BAR_EDIT:
        // 打开流程设计器
        openDesigner();
        break;
      case BAR_PUBLISH:
        // 发布流程模型 二次确认
        publishModelConfirm();
        break;
      case BAR_REFRESH:
        // 刷新
        refresh();
        break;
      case BAREXIT:
        getView().close();
        break;
      case BAR_EXPORTSQL:
        // 导出sql语句
        exportModelSQL();
        break;
      case BTN_IMPORTJSON:
        importJson();
        break;
      case BAR_EXPORT_MODEL:
        // 打开导出流程窗口
        exportModel();
        break;
      case BAR_IMPORT_MODEL:
        // 打开导入流程窗口
        showImportForm();
        break;
      case PROCATEGORY:
        showProcessCategory();
        break;
      case DISCARD:
        discadProcess();
        break;
      case START:
        startProcess();
        break;
      case BTN_EXPORTPRESETMODEL:
        exportPresetModel();
        break;
      // Opens the AI wizard as a modal dialog with no close callback, so this list is not
      // refreshed when that dialog closes.
      case "aidesign":
        FormShowParameter aiParam = new FormShowParameter();
        aiParam.setFormId("wf_model_aiwizard");
        aiParam.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(aiParam);
        break;
      default:
        break;
    }
  }

  /**
   * Packs the preset files of up to 20 selected models into one zip and sends it to the browser;
   * unlike exportModel it opens no rename dialog and checks no export permission here.
   */
  private void exportPresetModel() {
    ListSelectedRowCollection rows = this.getSelectedRows();
    if (rows == null || rows.isEmpty()) {
      StandardTips.view(getView()).notSelectRow();
      return;
    }
    int size = rows.size();
    if (size > 20) {
      this.getView()
          .showTipNotification(ResManager.loadKDString("每次最多可导出20条流程。",
              "WorkflowDesignerIDEPlugin_37", "bos-wf-formplugin", new Object[0])/* 每次最多可导出20条流程。 */);
      return;
    }
    List<Long> modelIds = new ArrayList<>(size);
    for (ListSelectedRow modelRow : rows) {
      modelIds.add((Long)modelRow.getPrimaryKeyValue());
    }
    List<Map<String, DeployFile>> preSetModels = new ArrayList<>(size);
    for (Long modelId : modelIds) {
      // Each model yields a map of deploy files; every file in every map becomes its own zip
      // entry.
      preSetModels.add(getRepositoryService().getPreSetModelFile(modelId));
    }

    String path = System.getProperty("user.home") + File.separator + "KINGDEEDOWNLOAD"
        + File.separator + "workflow0";
    String localPath = FilenameUtils.normalize(path + File.separator + WfUtils.now().getTime());
    File localFile = new File(localPath);
    if (!localFile.exists()) {
      localFile.mkdirs();
    }
    String number = rows.get(0).getNumber();
    // Example: first number P001 with three rows gives WFMODEL_P001(3).zip, and a single row gives
    // WFMODEL_P001.zip.
    String fileName = size == 1 ? number : String.format("%s(%s)", number, size);
    String zipFileName = String.format("WFMODEL_%s.zip", fileName);
    String fullPath = WfUtils.checkPath(localPath + File.separator + zipFileName);
    File zipFile = new File(fullPath);
    try (ZipOutputStream out =
        new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
      for (Map<String, DeployFile> preSetModel : preSetModels) {
        for (DeployFile deployFile : preSetModel.values()) {
          DeployFile df = deployFile;
          String content = df.getFileContent();
          String deployFileName = df.getFileName();
          try (BufferedInputStream in = new BufferedInputStream(
              new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)))) {
            ZipEntry entry = new ZipEntry(deployFileName);
            entry.setMethod(ZipEntry.DEFLATED);
            out.putNextEntry(entry);
            int n = 0;
            byte[] buf = new byte[1024];
            while ((n = in.read(buf)) != -1 /* NOPMD */) {
              out.write(buf, 0, n);
            }

          } catch (Exception ex) {
            logger.error(WfUtils.getExceptionStacktrace(ex));
            throw new KDException(ex, BosErrorCode.downloadFailed, String.format("Error:%s. sql:%s",
                ex.getMessage(), "exportModel"));
          }

        }
      }
    } catch (IOException e) {
      if (localFile.exists()) {
        ExportModelSQLUtil.deleteFile(localFile);
      }
      throw new RuntimeException(e);
    } catch (Exception e) {
      // A general exception here is only logged, so the method still goes on to the upload step.
      logger.error(WfUtils.getExceptionStacktrace(e));
    }
    //下载zip文件
    String downloadFile = WfUtils.checkPath(localPath + File.separator + zipFileName);
    try (FileInputStream in = new FileInputStream(downloadFile)) {
      String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
          .saveAsUrl(zipFileName, in, 5000);
      DownloadUtil downloadUtil = new DownloadUtil();
      // Uses addDownloadPermission here, while the model export uses addViewDownloadPermission.
      downloadUtil.addDownloadPermission(WF_MODEL, url,
          this.getView().getFormShowParameter().getAppId());
      this.getView().openUrl(url);
    } catch (IOException e) {
      logger.error(WfUtils.getExceptionStacktrace(e));
      this.getView().showErrorNotification(e.getMessage());
      if (localFile.exists()) {
        ExportModelSQLUtil.deleteFile(localFile);
      }
    } catch (Exception e) {
      logger.error(WfUtils.getExceptionStacktrace(e));
      this.getView()
          .showErrorNotification(String.format(
              ResManager.loadKDString("导出预置脚本失败，原因：%s。", "WorkflowProcTemplateListPlugin_19",
                  "bos-wf-formplugin", new Object[0])/* 导出预置脚本失败，原因：%s。 */,
              e.getMessage()));
    } finally {
      if (localFile.exists()) {
        ExportModelSQLUtil.deleteFile(localFile);
      }
    }

  }

  /**
   * 根据模板创建模型
   */
  private void createByTemplate() {
    // Opened without a close callback, so the list does not refresh when the template wizard
    // closes.
    FormShowParameter param = new FormShowParameter();
    param.setFormId("wf_modelwizardbytemplate");
    param.getOpenStyle().setShowType(ShowType.Modal);
    this.getView().showForm(param);
  }

  /**
   * 启动废弃流程
   */
  private void startProcess() {
    // Restoring checks the same permission item as discarding, category change and editing;
    // failing it shows a tip and stops.
    if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
        getPermissionAppId(), WF_MODEL, "4715a0df000000ac")) {
      this.getView().showTipNotification(ResManager.loadKDString("您没有“恢复流程”的权限。", "WorkflowModelManagePlugin_50",
          "bos-wf-formplugin", new Object[0])/* 您没有“恢复流程”的权限。 */);
      return;
    }
    ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
    if (rows.size() == 0) {
      StandardTips.view(getView()).notSelectRow();
      return;
    }
    // Asks for confirmation with the row count; realStartProcess runs from confirmCallBack only on
    // Yes.
    String information = String.format(
        ResManager.loadKDString("确定要恢复选中的%s条数据吗?", "WorkflowModelManagePlugin_43", "bos-wf-formplugin",
            new Object[0])/* 确定要恢复选中的%s条数据吗? */,
        rows.size());
    this.getView().showConfirm(information, MessageBoxOptions.YesNo,
        new ConfirmCallBackListener(START));

  }

  /**
   * 真实的启动废弃流程
   */
  private void realStartProcess() {
    // Loads each selected model, clears its discard flag, and saves all of them in one call; the
    // list refreshes and the log is written only when the save returns one result per row.
    ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();

    DynamicObject[] processes = new DynamicObject[rows.size()];

    StringBuilder logStr = new StringBuilder();

    for (int i = 0; i < rows.size(); i++) {
      Long id = (Long)rows.get(i).getPrimaryKeyValue();
      QFilter f1 = new QFilter(ID, "=", id);
      QFilter[] filters = new QFilter[] {f1};
      // Loads by id filter and expects at least one match, because element 0 is read without a
      // length check.
      DynamicObject[] process = BusinessDataServiceHelper.load(WF_MODEL, id + " ,discard", filters);
      process[0].set(DISCARD, 0);
      processes[i] = process[0];
      // Builds a comma-separated id list, for example "101,102," becoming "101,102" once the
      // trailing comma is removed.
      logStr.append(id).append(",");
    }
    Object[] result = SaveServiceHelper.save(processes);
    if (result.length == rows.size()) {
      IListView listView = (IListView)this.getView();
      listView.getTreeListView().refreshTreeView();
      listView.refresh();
      listView.clearSelection();
      this.getView().showSuccessNotification(
          ResManager.loadKDString("恢复成功。", "WorkflowModelManagePlugin_40", "bos-wf-formplugin",
              new Object[0])/* 恢复成功。 */);
      logStr.deleteCharAt(logStr.length() - 1);
      WfUtils.addOpLogByAppId(this.getView().getFormShowParameter().getAppId(), WF_MODEL,
          START,
          new MultiLangEnumBridge("流程恢复", "WorkflowModelManagePlugin_58", "bos-wf-formplugin"),
          new MultiLangEnumBridge("流程恢复成功，恢复流程的Id：[%s]", "WorkflowModelManagePlugin_59",
              "bos-wf-formplugin"),
          new Object[] {logStr.toString()});
    }
  }

  /**
   * 废弃流程
   */
  private void discadProcess() {
    // Checks the same permission item as restore before asking for confirmation.
    if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
        getPermissionAppId(), WF_MODEL, "4715a0df000000ac")) {
      this.getView().showTipNotification(ResManager.loadKDString("您没有“废弃流程”的权限。", "WorkflowModelManagePlugin_49",
          "bos-wf-formplugin", new Object[0])/* 您没有“废弃流程”的权限。 */);
      return;
    }
    ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
    if (rows.size() == 0) {
      StandardTips.view(getView()).notSelectRow();
      return;
    }

    String information = String.format(
        ResManager.loadKDString("确定要废弃选中的%s条数据吗?", "WorkflowModelManagePlugin_41", "bos-wf-formplugin",
            new Object[0])/* 确定要废弃选中的%s条数据吗? */,
        rows.size());

    // The confirm box's callback id routes a Yes answer to realDiscardProcess.
    this.getView().showConfirm(information, MessageBoxOptions.YesNo,
        new ConfirmCallBackListener(DISCARD));

  }

  /**
   * 真实废弃流程
   */
  private void realDiscardProcess() {
    // Marks the selected models as discarded without loading them first: each row becomes a fresh
    // object holding only id and discard=true, and the objects are written with update rather than
    // save.
    ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();

    DynamicObject[] processes = new DynamicObject[rows.size()];

    StringBuilder logStr = new StringBuilder();

    for (int i = 0; i < rows.size(); i++) {
      String id = rows.get(i).getPrimaryKeyValue().toString();
      DynamicObject process = new DynamicObject(EntityMetadataCache.getDataEntityType(WF_MODEL));
      process.set(ID, id);
      process.set(DISCARD, true);
      processes[i] = process;
      logStr.append(id).append(",");
    }
    // Unlike restore, success is not checked against a returned count; refresh, notification and
    // log always follow the update.
    SaveServiceHelper.update(processes);
    IListView listView = (IListView)this.getView();
    listView.getTreeListView().refreshTreeView();
    listView.refresh();
    listView.clearSelection();
    this.getView().showSuccessNotification(
        ResManager.loadKDString("废弃成功。", "WorkflowModelManagePlugin_42", "bos-wf-formplugin",
            new Object[0])/* 废弃成功。 */);
    logStr.deleteCharAt(logStr.length() - 1);
    WfUtils.addOpLogByAppId(this.getView().getFormShowParameter().getAppId(), WF_MODEL,
        DISCARD,
        new MultiLangEnumBridge("流程废弃", "WorkflowModelManagePlugin_56", "bos-wf-formplugin"),
        new MultiLangEnumBridge("流程废弃成功，废弃流程的Id：[%s]", "WorkflowModelManagePlugin_57",
            "bos-wf-formplugin"),
        new Object[] {logStr.toString()});
  }

  /**
   * Blocks every list operation while the workflow service check fails, and replaces the
   * platform's own new and delete operations with this page's flows.
   */
  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
      args.setCancel(true);
      return;
    }
    super.beforeDoOperation(args);
    String oprationKey = ((FormOperate)args.getSource()).getOperateKey();
    if (OPERATE_NEW.equals(oprationKey)) {
      // 步骤1 新建审批流程模型
      openModelWindow(WF_MODEL_WIZARD, ResManager.loadKDString("新增审批流", "WorkflowModelManagePlugin_8",
          "bos-wf-formplugin", new Object[0])/* 新增审批流 */, null, null);
      // 步骤2 取消打开BOS 的 审批流程模型 基础信息 editpage.
      args.cancel = true;
    } else if ("delete".equals(oprationKey)) {
      // 取消原有删除的动作，二次确认删除
      deleteModelConfirm();
      // The real delete happens only after the confirm box returns Yes, through deleteModels.
      args.setCancel(true);
    }
  }

  @Override
  public void customEvent(CustomEventArgs e) {
    super.customEvent(e);
  }

  /**
   *
   * 重新设置流程分类
   */
  private void showProcessCategory() {
    // 重新设置流程类别
    if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
        getPermissionAppId(), WF_MODEL, "4715a0df000000ac")) {
      this.getView().showTipNotification(
          ResManager.loadKDString("您没有“重新设置流程类别”的权限。", "WorkflowModelManagePlugin_48",
              "bos-wf-formplugin", new Object[0])/* 您没有“重新设置流程类别”的权限。 */);
      WfUtils.addOpLogByAppId(this.getView().getFormShowParameter().getAppId(), WF_MODEL,
          PROCATEGORY,
          new MultiLangEnumBridge("重新设置流程类别", "WorkflowModelManagePlugin_68",
              "bos-wf-formplugin"),
          new MultiLangEnumBridge("用户“%s”没有“重新设置流程类别”的权限。", "WorkflowModelManagePlugin_69",
              "bos-wf-formplugin"),
          new Object[] {RequestContext.get().getCurrUserId()});
      return;
    }
    ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
    if (rows.size() == 0) {
      StandardTips.view(getView()).notSelectRow();
      return;
    }
    List<Long> idList = new ArrayList<>(rows.size());
    for (int i = 0; i < rows.size(); i++) {
      idList.add((Long)rows.get(i).getPrimaryKeyValue());
    }
    FormShowParameter parameter = new FormShowParameter();
    parameter.getOpenStyle().setShowType(ShowType.Modal);
    parameter.setFormId("wf_procategory");
    // The dialog receives the ids as a List of Long under the custom parameter "idList".
    parameter.setCustomParam("idList", idList);
    this.getView().showForm(parameter);
  }

  /**
   * 打开导入流程页面
   */
  private void showImportForm() {
    if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
        getPermissionAppId(), WF_MODEL, "4730fc9f000003ae")) {
      this.getView().showTipNotification(
          ResManager.loadKDString("您没有流程的“导入”权限。", "WorkflowModelManagePlugin_9", "bos-wf-formplugin",
              new Object[0])/* 您没有流程的“导入”权限。 */);
      return;
    }
    // The configuration value must be exactly the string "true" to switch to the migration import
    // page; any other value, including null, uses the modal import dialog.
    boolean enableMigration =
        "true".equals(WfConfigurationUtil.getConfigCenterVal("workflow.config.enableProcessMigration"));
    if (enableMigration) {
      FormShowParameter parameter = new FormShowParameter();
      parameter.setFormId("wf_procmigrate_import");
      parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
      parameter.addCustPlugin(WorkflowModelImportFilePlugin.class.getCanonicalName());
      parameter.getCustomParams().put("importFormId", WF_MODEL);
      String pageId = getPageCache().get(CACHEKEY_MIGRATEIMPORT_PAGEID);
      // Reuses the cached page id only while that page is still open; otherwise it caches the new
      // parameter's page id.
      if (pageId != null && getView().getView(pageId) != null) {
        parameter.setPageId(pageId);
      } else {
        pageId = parameter.getPageId();
        getPageCache().put(CACHEKEY_MIGRATEIMPORT_PAGEID, pageId);
      }
      getView().showForm(parameter);
    } else {
      FormShowParameter parameter = new FormShowParameter();
      parameter.getOpenStyle().setShowType(ShowType.Modal);
      parameter.setFormId(WF_IMPORT);
      // Only the modal dialog has a close callback, so only that path reaches the WF_IMPORT branch
      // of closedCallBack.
      parameter.setCloseCallBack(new CloseCallBack(this, WF_IMPORT));
      getView().showForm(parameter);
    }
  }

  /**
   * 导出选中流程
   */
  private void exportModel() {
    // First step of a model export: checks permission, selection size and the row limit, then
    // opens the rename dialog; the export itself runs in packedZipAndExportFile.
    if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
        getPermissionAppId(), WF_MODEL, "4730fc9f000004ae")) {
      this.getView().showTipNotification(
          ResManager.loadKDString("您没有流程的“导出”权限。", "WorkflowModelManagePlugin_10", "bos-wf-formplugin",
              new Object[0])/* 您没有流程的“导出”权限。 */);
      return;
    }
    ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
    if (rows == null || rows.isEmpty()) {
      StandardTips.view(getView()).notSelectRow();
      return;
    }

    if (rows.size() > maxExportCount) {
      this.getView().showErrorNotification(String.format(
          ResManager.loadKDString("每次最多可导出%1$s条流程。", "WorkflowModelWizardBaseInfoPlugin_22",
              "bos-wf-formplugin", new Object[0])/* 每次最多可导出100条流程。 */,
          maxExportCount));
      return;
    }

    String key = rows.get(0).getNumber();

    String fileName = "";
    if (rows.size() > 1) {
      int size = rows.size();
      // Example: first number P001 with 5 rows proposes P001(5); a single row proposes P001.
      fileName = String.format("%s(%s)", key, String.valueOf(size));
    } else {
      fileName = key;
    }

    // 打开文件重命名弹窗
    FormShowParameter parameter = new FormShowParameter();
    parameter.getOpenStyle().setShowType(ShowType.Modal);
    parameter.setFormId(WF_MODIFYEXPORTFILENAME);
    parameter.setCaption(ResManager.loadKDString("导出流程", "WorkflowModelManagePlugin_7",
        "bos-wf-formplugin", new Object[0])/* 导出流程 */);
    parameter.setCustomParam(KEY, fileName);
    parameter.setCustomParam("showTips", true);
    parameter.setCloseCallBack(new CloseCallBack(this, WF_MODIFYEXPORTFILENAME));
    getView().showForm(parameter);

  }

  /**
   * 删除模型
   */
  private void deleteModels() {
    // Reads the ids stored by deleteModelConfirm, for example "[101, 102]"; the outer brackets are
    // stripped and the rest is split on ", " into 101 and 102.
    String id = getPageCache().get(MODEL_ID_ARR);
    // Assumes the cache entry exists; it is set only by deleteModelConfirm and removed in the
    // finally block below.
    id = id.substring(1, id.length() - 1);
    String[] idArr = id.split(", ");
    Long[] ids = new Long[idArr.length];
    for (int i = 0; i < idArr.length; i++) {
      ids[i] = Long.valueOf(idArr[i]);
    }

    try {
      RepositoryService wfService = getRepositoryService();
      // Deletes all models in one service call; the whole batch either reports success or shows
      // one error with the exception message.
      wfService.deleteModels(ids);
      this.getView().showSuccessNotification(
          ResManager.loadKDString("删除成功。", "WorkflowModelManagePlugin_13", "bos-wf-formplugin",
              new Object[0])/* 删除成功。 */);
      // 刷新列表数据
      refresh();
    } catch (Exception ex) {
      logger.error("删除模型失败", ex);
      this.getView().showErrorNotification(String.format(
          ResManager.loadKDString("删除失败，原因：%s。", "WorkflowModelManagePlugin_14", "bos-wf-formplugin",
              new Object[0])/* 删除失败，原因：%s。 */,
          ex.getMessage()));
    } finally {
      // 清空id
      getPageCache().remove(MODEL_ID_ARR);
    }
  }

  /**
   * 复制模型
   */
  private void duplicateModel() {
    // Duplicating needs exactly one selected row; the wizard caption depends on whether the model
    // is a BizFlow or any other type.
    StandardTips tips = StandardTips.view(getView());
    // 权限验证
    if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
        getPermissionAppId(), WF_MODEL, "47156aff000000ac")) {
      this.getView().showTipNotification(
          ResManager.loadKDString("您没有“流程”的“复制”权限。", "WorkflowModelManagePlugin_16",
              "bos-wf-formplugin", new Object[0])/* 您没有“流程”的“复制”权限。 */);
      return;
    }

    // 单选
    ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
    if (rows == null || rows.size() == 0) {
      // 请选择一行操作
      tips.notSelectRow();
    } else if (rows.size() > 1) {
      // 只能选择一行操作
      tips.selectMultiRow(rows.size());
    } else {
      // 复制模型
      Object id = rows.get(0).getPrimaryKeyValue();
      // Only id, key, name, version and type are loaded, and the model type is passed on to the
      // wizard as processType.
      DynamicObject model = getModelById((Long)id);
      String caption = null;
      String type = model.getString("type");
      if (ModelType.BizFlow.name().equals(type)) {
        caption = ResManager.loadKDString("复制业务流", "WorkflowModelManagePlugin_47",
            "bos-wf-formplugin", new Object[0])/* 复制业务流 */;
      } else {
        caption = ResManager.loadKDString("复制审批流", "WorkflowModelManagePlugin_19",
            "bos-wf-formplugin", new Object[0])/* 复制审批流 */;
      }
      // 打开基本信息弹窗，进行复制（复制流程标识）
      openModelWindow(WF_MODEL_WIZARD_DUPLICATE, caption, id, type);
    }
  }

  /**
   * 导入本地 json 文件
   */
  private void importJson() {
    // Reads a fixed local file path and always shows success afterwards.
    String fileName = "d://hyh.json";
    WFModelManagerUtil.importJson(fileName);
    this.getView().showMessage(ResManager.loadKDString("导入成功", "WorkflowModelManagePlugin_20",
        "bos-wf-formplugin", new Object[0])/* 导入成功 */);
    refresh();
  }

  /**
   * 打开流程模型窗口
   */
  private void openModelWindow(String formId, String formCaption, Object id, String type) {
    if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
        getPermissionAppId(), WF_MODEL, "4715a0df000000ac")) {
      this.getView().showTipNotification(
          ResManager.loadKDString("您没有“流程”的“修改”权限。", "WorkflowModelManagePlugin_23",
              "bos-wf-formplugin", new Object[0])/* 您没有“流程”的“修改”权限。 */);
      return;
    }
    FormShowParameter parameter = new FormShowParameter();
    parameter.setFormId(formId);
    parameter.getOpenStyle().setShowType(ShowType.Modal);
    parameter.setCaption(formCaption);
    if (id != null) {
      parameter.setCustomParam("pkid", id);
    }
    if (type != null) {
      parameter.setCustomParam("processType", type);
    }
    CloseCallBack callBack = new CloseCallBack(this, MODEL_WINDOW_CLOSE);
    parameter.setCloseCallBack(callBack);
    getView().showForm(parameter);
  }

  /**
   * 打开设计器
   */
  private void openDesigner() {
    // Opens the designer for exactly one selected row; zero or several rows only show a tip.
    StandardTips view = StandardTips.view(getView());
    // 验证 只有那修改权限可以打开设计器
    if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
        getPermissionAppId(), WF_MODEL, "4715a0df000000ac")) {
      this.getView().showTipNotification(
          ResManager.loadKDString("您没有“流程”的“修改”权限。", "WorkflowModelManagePlugin_23",
              "bos-wf-formplugin", new Object[0])/* 您没有“流程”的“修改”权限。 */);
      return;
    }
    // 验证 单选
    ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
    if (rows == null || rows.size() == 0) {
      // 请选择一行操作
      view.notSelectRow();
    } else if (rows.size() > 1) {
      // 只能选择一行操作
      view.selectMultiRow(rows.size());
    } else if (rows.size() == 1) {
      Long id = (Long)rows.get(0).getPrimaryKeyValue();
      openDesignerForm(id);
    }
  }

  /**
   * Handles double-click in normal list mode only; in lookup mode the default handling is left
   * untouched.
   */
  @SuppressWarnings("rawtypes")
  private void openDesginerUseRowDoubleClick(ListRowClickEvent evt) {
    // 验证 只有那修改权限可以打开设计器
    if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
        getPermissionAppId(), WF_MODEL, "4715a0df000000ac")) {
      this.getView().showTipNotification(
          ResManager.loadKDString("您没有“流程”的“修改”权限。", "WorkflowModelManagePlugin_23",
              "bos-wf-formplugin", new Object[0])/* 您没有“流程”的“修改”权限。 */);
      return;
    }
    // 根据启动参数是否允许打开设计器进行处理
    FormShowParameter parameter = getView().getFormShowParameter();
    if (parameter instanceof ListShowParameter && !((ListShowParameter)parameter).isLookUp()) {
      Long pkValue = 0L;
      ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();
      // With several selected rows, the row whose row key equals the focused row index is used; if
      // none matches, the labelled block is left and pkValue stays 0L.
      holder: {
        if (selectedRows.size() == 1) {
          pkValue = (Long)selectedRows.get(0).getPrimaryKeyValue();
        } else {
          // 多选时取焦点行
          int rowInd = ((ListView)getView()).getFocusRow();
          Iterator iterator = selectedRows.iterator();
          ListSelectedRow row;
          do {
            if (iterator.hasNext()) {
              row = (ListSelectedRow)iterator.next();
            } else
              break holder;
          } while (rowInd != row.getRowKey());
          pkValue = (Long)row.getPrimaryKeyValue();
        }
      }
      openDesignerForm(pkValue);
      // Cancelling stops the default double-click action after the designer has been opened.
      evt.setCancel(true);
    }
  }

  /**
   * Keeps one designer page per model for this list: an existing page found through the cached map
   * is activated, otherwise a BizFlow or audit flow designer is opened and its page id is
   * recorded.
   */
  private void openDesignerForm(Long id) {
    String ids = getPageCache().get(OPENED_DESIGNER_IDS);
    @SuppressWarnings("unchecked")
    Map<String, String> idsMap =
        ids != null ? (Map<String, String>)SerializationUtils.fromJsonString(ids, Map.class)
            : new HashMap<>();
    String idStr = String.valueOf(id);
    String pageId = null;
    IFormView openedView = null;
    // Both conditions must hold: the map knows a page id for this model and that page is still
    // open; a closed page falls through and is replaced.
    if ((pageId = idsMap.get(idStr)) != null && (openedView = getView().getView(pageId)) != null) {
      openedView.activate();
      getView().sendFormAction(openedView);
      return;
    }
    try {
      ModelEntity model = (ModelEntity)getRepositoryService().findEntityById(id, WF_MODEL, "type");
      if (ModelType.BizFlow.name().equals(model.getType())) {
        pageId = DesignerModelUtil.openBizFlowDesigner(id, getView());
      } else {
        pageId = DesignerModelUtil.openAuditFlowDesigner(id, getView());
      }
      idsMap.put(idStr, pageId);
      // The whole map is serialized back to JSON so that later opens in this page session can find
      // the page.
      getPageCache().put(OPENED_DESIGNER_IDS, SerializationUtils.toJsonString(idsMap));
    } catch (Exception e) {
      this.getView().showErrorNotification(String.format(
          ResManager.loadKDString("设计器打开失败，原因：%s。", "WorkflowModelManagePlugin_25",
              "bos-wf-formplugin", new Object[0])/* 设计器打开失败，原因：%s。 */,
          e.getMessage()));
      logger.error(WfUtils.getExceptionStacktrace(e));
    }
  }

  /**
   * 删除模型二次确认
   */
  private void deleteModelConfirm() {
    // 若不具备删除的权限，给出提示
    if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
        getPermissionAppId(), WF_MODEL, "4715e1f1000000ac")) {
      this.getView().showTipNotification(
          ResManager.loadKDString("您没有“流程”的“删除”权限。", "WorkflowModelManagePlugin_26",
              "bos-wf-formplugin", new Object[0])/* 您没有“流程”的“删除”权限。 */);
      return;
    }
    ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
    if (rows == null || rows.size() == 0) {
      StandardTips.view(getView()).notSelectRow();
      return;
    }
    if (!checkCanDoOperation()) {
      return;
    }
    int count = rows.size();
    Long[] idArr = new Long[count];
    for (int i = 0; i < count; i++) {
      idArr[i] = (Long)rows.get(i).getPrimaryKeyValue();
    }
    getPageCache().put(MODEL_ID_ARR, Arrays.toString(idArr));

    StringBuilder sb1 = new StringBuilder();
    List<DynamicObject> ldob = getModelByIds(idArr);
    Iterator<DynamicObject> iter = ldob.iterator();

    while (iter.hasNext()) {
      DynamicObject dob = iter.next();
      // A model counts as published when its version field is not empty; its key is collected with
      // a full-width comma.
      if (!WfUtils.isEmptyString(dob.get(VERSION))) {
        sb1.append(dob.get(KEY)).append('，');
      }
    }
    if (WfUtils.isNotEmptyString(sb1)) {
      this.getView().showErrorNotification(
          String.format(
              ResManager.loadKDString("流程“%s”已发布，无法删除。", "WorkflowModelManagePlugin_28",
                  "bos-wf-formplugin", new Object[0])/* 流程“%s”已发布，无法删除。 */,
              sb1.substring(0, sb1.length() - 1)));
    } else {
      this.getView().showConfirm(
          ResManager.loadKDString("删除当前记录后，将无法恢复，是否确认删除？", "WorkflowModelManagePlugin_30",
              "bos-wf-formplugin", new Object[0])/* 删除当前记录后，将无法恢复，是否确认删除？ */,
          MessageBoxOptions.YesNo, new ConfirmCallBackListener(MODEL_DELETE_CALL_BACK));
    }
  }

  /**
   * 发布模型二次确认
   */
  private void publishModelConfirm() {
    // Validates the selected models before any publish dialog opens; one selected row goes to the
    // single form and several rows to the multi form.
    if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
        getPermissionAppId(), WF_MODEL, "/8M0INTY9FDA")) {
      this.getView().showTipNotification(
          ResManager.loadKDString("您没有流程的“发布”权限。", "WorkflowModelManagePlugin_31", "bos-wf-formplugin",
              new Object[0])/* 您没有流程的“发布”权限。 */);
      return;
    }

    ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
    boolean result = true;
    String name = null;
    String number = null;
    if (rows == null || rows.size() == 0) {
      // 提示没有选择行
      StandardTips.view(getView()).notSelectRow();
      return;
    } else if (rows.size() == 1) {
      // 单选发布流程
      Long id = (Long)rows.get(0).getPrimaryKeyValue();
      DynamicObject dob = getModelById(id);
      Map<String, Object> map = new HashMap<>();
      name = dob.get(NAME).toString();
      number = dob.get(KEY).toString();
      map.put(ID, id);
      map.put(NAME, name);
      map.put(NUMBER, number);
      map.put(VERSION, dob.get(VERSION));
      // 验证模型
      result = validateBpmnModels(id, name, number);
      if (!result) {
        return;
      }
      showConfirmWindow(publishConfirmFormId, map, MODEL_PUBLISH_CALL_BACK);
    } else if (rows.size() > 1) {
      // 多选发布流程
      int count = rows.size();
      Long[] idArr = new Long[count];
      for (int i = 0; i < count; i++) {
        idArr[i] = (Long)rows.get(i).getPrimaryKeyValue();
      }
      // The model maps are built in the order the query returns, which may differ from the
      // selection order.
      List<DynamicObject> ldob = getModelByIds(idArr);
      List<Map<String, Object>> list = new ArrayList<>(ldob.size());
      Long id = null;
      for (DynamicObject dob : ldob) {
        Map<String, Object> map = new HashMap<>();
        name = dob.get(NAME).toString();
        id = dob.getLong(ID);
        number = dob.get(KEY).toString();
        map.put(ID, id);
        map.put(NAME, name);
        map.put(NUMBER, number);
        map.put(VERSION, dob.get(VERSION));
        // 单个验证模型
        result = validateBpmnModels(id, name, number);
        if (!result) {
          return;
        }
        list.add(map);
      }
      showConfirmWindow(publishConfirmAllFormId, list, MODEL_PUBLISH_ALL_CALL_BACK);
    }
  }

  /**
   * 验证bpmnModels
   *
   * @param id 模型id
   * @param name 模型名称
   * @param number 模型编码
   * @return 校验是否通过
   */
  private boolean validateBpmnModels(Long id, String name, String number) {
    BpmnModel bpmnModel = getBpmnModelByModelId(id);
    try {
      BpmnModelValidator validator = new BpmnModelValidator();
      List<String> result = validator.validateBpmnModel(bpmnModel);
      if (result.isEmpty()) {
        return true;
      } else {
        // 验证失败
        DesignerModelUtil.showProcessValidateResult(this, result,
            String.format(
                ResManager.loadKDString("“%1$s”“%2$s”校验失败。", "WorkflowModelManagePlugin_33",
                    "bos-wf-formplugin", new Object[0])/* “%1$s”“%2$s”校验失败。 */,
                name, number));
      }
    } catch (Exception e) {
      logger.error("模型校验异常", e);
    }
    return false;
  }

  /**
   * 由模型id获取到bpmnModel
   *
   * @param id 模型id
   * @return 解析失败时为null
   */
  private BpmnModel getBpmnModelByModelId(Long id) {
    RepositoryService service = getRepositoryService();
    String json = service.getResourceByModelIdAndType(id, "graph_json").getData();
    BpmnModel bpmnModel = null;
    try {
      bpmnModel = DesignerModelUtil.getBpmnModel(json);
    } catch (Exception e) {
      logger.error("获取模型异常", e);
    }
    return bpmnModel;
  }

  /**
   * 由id数组获取到多行模型的id,名称，编码，版本信息
   */
  private List<DynamicObject> getModelByIds(Long[] idArr) {
    ORM orm = ORM.create();
    QFilter q = new QFilter(ID, "in", idArr);
    return orm.query(WF_MODEL, new QFilter[] {q});
  }

  /**
   * 由id获取到一行模型的id,名称，编码，版本信息
   */
  private DynamicObject getModelById(Long id) {
    ORM orm = ORM.create();
    QFilter q = new QFilter(ID, "=", id);
    DynamicObject dob = orm.queryOne(WF_MODEL, "id,key,name,version,type",
        new QFilter[] {q});
    return dob;
  }

  /**
   * 显示操作确认提示,formId传入动态表单的formId，message用来模型传递到该动态表单中
   */
  private void showConfirmWindow(String formId, Object message, String callbackFlag) {
    FormShowParameter parameter = new FormShowParameter();
    parameter.getOpenStyle().setShowType(ShowType.Modal);
    parameter.setFormId(formId);
    // 传递模型信息到动态表单中
    parameter.setCustomParam(MESSAGE, message);
    /* 设置回调事件 */
    parameter.setCloseCallBack(new CloseCallBack(this, callbackFlag));
    /* 显示form */
    this.getView().showForm(parameter);
  }

  /**
   * Clears the selection after reloading, so the next action starts with no rows selected.
   */
  private void refresh() {
    IListView listView = (IListView)this.getView();
    listView.refresh();
    listView.clearSelection();
  }

  /**
   * 获取流程仓库服务
   */
  private RepositoryService getRepositoryService() {
    // Looks the workflow service up on every call instead of holding it in a field.
    WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
    return wfService.getRepositoryService();
  }

  /**
   * 导出流程SQL
   */
  private void exportModelSQL() {
    if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
        getPermissionAppId(), WF_MODEL, "4730fc9f000004ae")) {
      this.getView().showTipNotification(
          ResManager.loadKDString("您没有流程的“导出”权限。", "WorkflowModelManagePlugin_10", "bos-wf-formplugin",
              new Object[0])/* 您没有流程的“导出”权限。 */);
      return;
    }
    // 导出SQL语句功能
    ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
    if (rows == null || rows.isEmpty()) {
      StandardTips.view(getView()).notSelectRow();
      return;
    }
    if (!rows.isEmpty()) {
      int count = rows.size();
      ExportModelSQLUtil exportSQL = new ExportModelSQLUtil(this.getView(), getRepositoryService());
      for (int i = 0; i < count; i++) {
        // 创建SQL錄入文件
        isSucessExport = exportSQL.createSQL(rows.get(i).getPrimaryKeyValue().toString());
      }
      if (isSucessExport) {
        this.getView().showSuccessNotification(
            ResManager.loadKDString("导出成功。", "WorkflowModelManagePlugin_22", "bos-wf-formplugin",
                new Object[0])/* 导出成功。 */,
            5000);
        // The operation log records only the id of the first selected row, whatever the selection
        // size.
        WfUtils.addOpLogByAppId(this.getView().getFormShowParameter().getAppId(), WF_MODEL,
            BAR_EXPORTSQL,
            new MultiLangEnumBridge("导出流程SQL", "WorkflowModelManagePlugin_44", "bos-wf-formplugin"),
            new MultiLangEnumBridge("导出流程SQL的Id为:%s", "WorkflowModelManagePlugin_45",
                "bos-wf-formplugin"),
            new Object[] {rows.get(0).getPrimaryKeyValue().toString()});
      }
    }
  }

  /**
   * A click on the key column opens the designer for the focused row once permission passes; the
   * event is cancelled either way so the default link action does not run.
   */
  @Override
  public void billListHyperLinkClick(HyperLinkClickArgs args) {
    if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
      return;
    }
    super.billListHyperLinkClick(args);
    HyperLinkClickEvent evt = args.getHyperLinkClickEvent();
    if (FIELD_KEY.equals(evt.getFieldName())) {
      // 点击key
      if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
          getPermissionAppId(), WF_MODEL, "4715a0df000000ac")) {
        this.getView().showTipNotification(
            ResManager.loadKDString("您没有“流程”的“修改”权限。", "WorkflowModelManagePlugin_23",
                "bos-wf-formplugin", new Object[0])/* 您没有“流程”的“修改”权限。 */);
        args.setCancel(true);
        return;
      }
      openDesignerForm((Long)((IListView)this.getView()).getFocusRowPkId());
      args.setCancel(true);
    }
  }

  /**
   * Clears the designer and import page ids when the list closes, so a reopened list does not
   * reuse stale page ids.
   */
  @Override
  public void beforeClosed(BeforeClosedEvent e) {
    super.beforeClosed(e);
    getPageCache().remove(OPENED_DESIGNER_IDS);
    getPageCache().remove(CACHEKEY_MIGRATEIMPORT_PAGEID);
  }

  /**
   * 获取权限校验使用的应用id
   */
  private String getPermissionAppId() {
    // Permission checks use the app id resolved from this view, not a fixed value.
    return ProcessInstancePluginUtil.getPermissionAppId(this.getView());
  }

  /**
   * 触发流程导出后事件
   */
  private void fireAfterExportProcess(List<String> processNumbers, String scene) {
    // 触发事件 流程数据导出后流程维度
    try {
      // The event carries the view, the scene, its name, a null argument and the process numbers,
      // and is sent to plugins through the view's plugin proxy.
      AfterExportProcessEvent evt =
          new AfterExportProcessEvent(getView(), scene, "afterExportProcess",
              null, processNumbers);
      FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
      proxy.fireCustomEvent(evt);
    } catch (Exception e) {
      // A listener failure is logged and shown but does not undo the export that already finished.
      logger.error(WfUtils.getExceptionStacktrace(e));
      this.getView()
          .showErrorNotification(String.format(
              ResManager.loadKDString("触发流程导出事件失败，原因：%s。", "WorkflowModelManagePlugin_52",
                  "bos-wf-formplugin", new Object[0])/* 触发流程导出事件失败，原因：%s。 */,
              e.getMessage()));
    }
  }

  /**
   * 触发流程导入后事件
   *
   * @param processNumbers 导入的流程编码
   */
  private void fireAfterImportProcess(List<String> processNumbers, String scene) {
    try {
      // Built the same way as the export event; listener failures are reported but do not undo the
      // import.
      AfterImportProcessEvent evt =
          new AfterImportProcessEvent(getView(), scene, "afterImportProcess",
              null, processNumbers);
      FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
      proxy.fireCustomEvent(evt);
    } catch (Exception e) {
      logger.error(WfUtils.getExceptionStacktrace(e));
      this.getView().showErrorNotification(String.format(
          ResManager.loadKDString("触发流程导入事件失败，原因：%s", "ImportModelPlugin_17", "bos-wf-formplugin",
              new Object[0])/* 触发流程导入事件失败，原因：%s */,
          e.getMessage()));
    }
  }

  /** 校验当前用户对选中流程所属组织的管辖权限 */
  private boolean checkCanDoOperation() {
    ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();
    if (selectedRows.isEmpty()) {
      return true;
    }
    List<Long> ids = new ArrayList<>(selectedRows.size());
    selectedRows.forEach(selectedRow -> ids.add((Long)selectedRow.getPrimaryKeyValue()));
    List<ModelEntity> models =
        getRepositoryService().findModelsByFilters(new QFilter[] {new QFilter("id", "in", ids)});
    List<WfAdminCheckInfo> infos = new ArrayList<>(models.size());
    models
        .forEach(model -> infos.add(new WfAdminCheckInfo(model.getBizApp(), model.getOrgUnitId(),
            model.getKey(), null)));
    List<WfAdminCheckInfo> wfAdminCheckInfos =
        AdminLevelControlManager.get(this.getPageCache()).canDoOperation(infos, WF_MODEL,
            WfAdminJurisdictionalLimitScene.EDIT.getValue());
    // Any returned entry blocks the operation, and their numbers are listed comma-separated in the
    // error message.
    if (wfAdminCheckInfos.size() > 0) {
      StringJoiner numbers = new StringJoiner(",");
      wfAdminCheckInfos.forEach(info -> numbers.add(info.getNumber()));
      this.getView().showErrorNotification(String.format(ResManager.loadKDString(
          "您没有编码“%s”的“所属组织”的管辖权限。", "WorkflowRoleListPlugin_17",
          "bos-wf-formplugin", new Object[] {})/* 您没有编码“%s”的“所属组织”的管辖权限。 */, numbers));
      return false;
    } else {
      return true;
    }
  }

  /**
   * Only the edit button is checked here, before itemClick; other items pass through unchanged.
   */
  @Override
  public void beforeItemClick(BeforeItemClickEvent evt) {

    String itemKey = evt.getItemKey();

    switch (itemKey) {
      case BAR_EDIT:
        if (!checkCanDoOperation()) {
          evt.setCancel(true);
          return;
        }
    }

  }

  /**
   * Returns the organization ids this user may see in the list, reading them from the page cache
   * as comma-joined text when present and computing and caching them otherwise.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private List<Long> getJurisdictionalOrgIds() {

    List<Long> ret = null;

    Object cacheValue = this.getView().getPageCache().get("jurisdictionalOrgIds");

    if (null != cacheValue) {
      ret = (List)WfUtils.stringToCollection(cacheValue.toString(), ",");
    } else {
      ret = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalOrgByEntity(WF_MODEL,
          WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());

      // Stored as a comma-joined string, for example "10,20", which the cached branch above splits
      // back into a list.
      this.getView().getPageCache().put("jurisdictionalOrgIds", WfUtils.listToString(ret, ","));
    }

    return ret;
  }

  /**
   * Opens the admin user list in a new main tab, without a close callback.
   */
  private void openWfAdmin() {
    ListShowParameter parameter = new ListShowParameter();
    parameter.setBillFormId("wf_admin_user");
    parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);// 新页签打开
    this.getView().showForm(parameter);
  }
}
