/*
 * Runs a template-selection dialog that prints one or more bills to PDF and opens the result in
 * the calling view. When the dialog opens, it reads the form id, bill ids and prepared print jobs
 * from its custom parameters, fills the template combo, and stores the print language and cloud
 * printer in the page cache. The confirm click validates the choice and calls doPrint. doPrint
 * creates one task id and runs the new-template path and then the old-template path under it. Both
 * paths add the printed bill ids to the shared ids list. It then fetches the task's attachments,
 * opens previews in the parent view, updates the print count and closes the dialog.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.print.OldPrintOperationHelper;
import kd.bos.form.plugin.print.PrintOperationHelper;
import kd.bos.list.IListView;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mservice.print.BosPrintBusinessService;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.PrintJob;
import kd.bos.print.api.PrintParam;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.facade.param.PrintLogParam;
import kd.bos.print.business.utils.PrintOpLogUtils;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.print.service.util.PrintClientUtil;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;
import kd.bos.template.orgctrl.model.PrintTemplateInfo;
import kd.bos.template.orgctrl.model.TemplateInfo;
import kd.bos.template.orgctrl.service.PrintTemplateServiceFactory;
import kd.bos.url.UrlService;

/**
 * Handles clicks for the confirm and cancel buttons registered in registerListener, and reacts to
 * the print-type radio field through propertyChanged.
 */
public class WorkflowPrintSelectTemplatePlugin extends AbstractFormPlugin implements ClickListener {
    /**
     * Key of the combo field whose value is the chosen template id; it is also the key of the
     * combo control filled by initDefaultCombo.
     */
    private static final String SELECT_TEMPLATE = "selecttemplate";
    /**
     * Panel holding the template combo; in print-type mode it stays hidden until the radio value
     * becomes "2".
     */
    private static final String SELECT_TEMPLATE_FLEX = "flexpanelap2";
    /**
     * Custom-parameter key of the bill form id; a blank value stops dialog setup, and the value is
     * also passed to the print-count update.
     */
    private static final String FORMID = "formid";// 需要此参数
    private static final Log log = LogFactory
            .getLog(kd.bos.workflow.taskcenter.plugin.data.WorkflowPrintSelectTemplatePlugin.class);
    private static final String SELECT_PRINTER = "selectprinter";
    /**
     * Page-cache key under which the selected cloud printer is kept as JSON between requests.
     */
    private static final String CLOUD_PRINTER = "cloudPrinter";
    /**
     * In-memory copy filled lazily by getCloudPrinter from the page cache.
     */
    private PrintClientUtil.CloudPrinter cloudPrinter;
    // 标识是否有新模版
    private boolean existNewTpl = false;
    // 标识是否有旧模板
    private boolean existOldTpl = false;

    /**
     * Bill ids gathered by both print paths; the same bill can be added more than once, so doPrint
     * removes duplicates before updating print counts.
     */
    private List<Object> ids = new ArrayList<>(10);

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[] {"btnconfilm", "btncancel"});// 添加关闭、确定按钮监听
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // The optional "text" parameter supplies the hint label; when it is null, the label and
        // its image are both hidden.
        String formId = (String)this.getView().getFormShowParameter().getCustomParam(FORMID);
        String text = (String)this.getView().getFormShowParameter().getCustomParam("text");

        // With no form id the dialog only shows the message, so the combo stays empty and no
        // language or printer is cached.
        if (StringUtils.isBlank(formId)) {
            this.getView().showMessage(ResManager
                    .loadKDString("单据标识为空。", "WorkflowPrintSelectTemplatePlugin_0", "bos-wf-formplugin", new Object[0]));
            return;
        }

        Label label = (Label)this.getControl("labelap");
        label.setText(text);
        if (text != null) {
            this.getView().setVisible(Boolean.valueOf(true), new String[] {"imageap"});
        } else {
            this.getView().setVisible(Boolean.valueOf(false), new String[] {"imageap"});
            this.getView().setVisible(Boolean.valueOf(false), new String[] {"labelap"});
        }

        // 是否展示打印模板类型选择,默认为不展示
        boolean isShowPrintType = this.isShowPrintType();
        // In print-type mode the radio panel stays visible and the template panel starts hidden;
        // otherwise the radio panel is hidden and the template combo is used directly.
        if (!isShowPrintType) {
            this.getView().setVisible(Boolean.valueOf(false), new String[] {"printtypepanelap"});
        } else {
            this.getView().setVisible(Boolean.valueOf(false), new String[] {SELECT_TEMPLATE_FLEX});
        }
        // 初始化默认可以选择的模板列表
        this.initDefaultCombo();

        // The context user id is a string, and a non-numeric value makes parseLong throw.
        Long userId = Long.parseLong(RequestContext.get().getUserId());
        // Uses the user's stored print language for this form and falls back to the session
        // language; buildNewPrintJobs reads it back from CACHE_LANG.
        String printLang = BosPrintServiceHelper.getPrintLang(userId, formId);
        if (printLang == null) {
            printLang = RequestContext.get().getLang().toString();
        }
        this.getPageCache().put("CACHE_LANG", printLang);

        // 默认打印设备 处理
        Long printerId = BosPrintServiceHelper.getPrinterId(userId, formId);
        this.getModel().setValue(SELECT_PRINTER, printerId);
        if (printerId != null) {
            PrintClientUtil.CloudPrinter cloudPrinter = PrintClientUtil.getCloudPrinter(Long.parseLong(printerId.toString()));
            if (cloudPrinter != null) {
                // Stored as JSON so getCloudPrinter can rebuild the printer on a later request; if
                // the lookup returns null, nothing is stored.
                this.getPageCache().put(CLOUD_PRINTER, SerializationUtils.toJsonString(cloudPrinter));
            }
        }
    }

    /**
     * Returns the memoized printer, else the one rebuilt from the page cache, else an empty
     * CloudPrinter, so callers never get null, though its name and service fields may be unset.
     */
    public PrintClientUtil.CloudPrinter getCloudPrinter() {
        if (this.cloudPrinter != null) {
            return this.cloudPrinter;
        }
        String str = this.getPageCache().get(CLOUD_PRINTER);
        if (StringUtils.isNotBlank(str)) {
            this.cloudPrinter = SerializationUtils.fromJsonString(str,
                    PrintClientUtil.CloudPrinter.class);
        }
        if (this.cloudPrinter == null) {
            this.cloudPrinter = new PrintClientUtil.CloudPrinter();
        }
        return this.cloudPrinter;
    }

    /**
     * The value goes through String.valueOf and parseBoolean, so only a Boolean true or the text
     * "true" in any case turns the mode on; a missing key, null or any other text gives false.
     */
    private boolean isShowPrintType() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        boolean isShowPrintType = false;
        if (customParams.containsKey("isShowPrintType")) {
            isShowPrintType = Boolean.parseBoolean(String.valueOf(customParams.get("isShowPrintType")));
        }
        return isShowPrintType;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button btn = (Button)evt.getSource();

        // Any button other than confirm, that is cancel, just closes the dialog.
        if ("btnconfilm".equals(btn.getKey())) {
            boolean isShowPrintType = this.isShowPrintType();
            if (isShowPrintType) {
                Object printType = this.getView().getModel().getValue("radiogroupfield");
                // Direct print passes null, so isNewTpl returns false and neither path adds a job
                // for pkids; only the jobs already prepared in newPrintJobs and oldPrintJobs are
                // printed.
                if (StringUtils.equals(String.valueOf(printType), "1")) {// 直接打印
                    this.doPrint(null);
                } else {
                    String templateId = (String)this.getModel().getValue(SELECT_TEMPLATE);
                    if (StringUtils.isBlank(templateId)) {
                        this.getView().showTipNotification(
                            ResManager.loadKDString("请选择模板。", "PrintSelectTemplatePlugin_3", "bos-noteprint", new Object[0]));
                        return;
                    }
                    // Both stored job lists are narrowed to the chosen template before printing.
                    // For example, newPrintJobs holding jobs for templates A and B keeps only the
                    // A jobs when A is chosen.
                    this.setParamJob(templateId, "newPrintJobs");
                    this.setParamJob(templateId, "oldPrintJobs");
                    // 查看打印
                    this.doPrint(null);
                }
                return;
            } else {
                String templateId = (String)this.getModel().getValue(SELECT_TEMPLATE);
                if (StringUtils.isBlank(templateId)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择模板。",
                        "WorkflowPrintSelectTemplatePlugin_1", "bos-wf-formplugin", new Object[0]));
                    return;
                }
                // Outside print-type mode, the chosen id goes to doPrint, which checks whether it
                // is a new-style template to decide which path builds the job for pkids.
                this.doPrint(templateId);
            }
        } else {
            this.getView().close();
        }

    }

    /**
     * Reads the log info and the log parameter from JSON custom parameters and records a print
     * operation log; a missing parameter is passed on as null.
     */
    private void log() {
        AppLogInfo appLogInfo = this.getBean("appLogInfo", AppLogInfo.class);
        PrintLogParam logParam = this.getBean("printLogParam", PrintLogParam.class);
        PrintOpLogUtils.addOpLog(logParam, appLogInfo);
    }

    /**
     * Deserializes the named custom parameter into the given class and returns null when the
     * parameter is missing or blank; the value is cast to String, so it must be stored as JSON
     * text.
     */
    private <T> T getBean(String key, Class<T> t) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Object appLogInfoJson = parameter.getCustomParam(key);
        if (StringUtils.isBlank(appLogInfoJson)) {
            return null;
        }
        T appLogInfo = SerializationUtils.fromJsonString((String)appLogInfoJson, t);
        return appLogInfo;
    }

    /**
     * Prefers the direct parent view; if there is none, or getting it throws (the error is
     * logged), it looks the parent up by its page id without plugins.
     */
    private IFormView getParentView() {
        try {
            IFormView parentView = this.getView().getParentView();
            if (parentView == null) {
                parentView = this.getView()
                    .getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            }
            return parentView;
        } catch (Exception e) {
            log.error(e);
            return this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        }
    }

    /**
     * 设置参数job
     * @param templateId 需要保存的模板ID
     * @param jobKey 需要更新的key
     */
    private void setParamJob(String templateId, String jobKey) {
        // Keeps only the jobs whose template id, as text, equals templateId and writes them back
        // under the same key, so the later build methods read the narrowed list; no match stores
        // an empty JSON list.
        List<PrintJob> jobs = this.getPrintJobs(jobKey);
        List<PrintJob> newJobs = new ArrayList<>(1);
        for (PrintJob job : jobs) {
            if (StringUtils.equals(String.valueOf(job.getTemplateId()), templateId)) {
                newJobs.add(job);
            }
        }
        this.getView().getFormShowParameter().setCustomParam(jobKey, SerializationUtils.toJsonString(newJobs));

    }

    /**
     * 获取指定的jobs
     * @param jobKey 指定的key
     * @return
     */
    private List<PrintJob> getPrintJobs(String jobKey) {
        // A missing or blank parameter yields an empty list rather than null.
        Object printJobs = this.getView().getFormShowParameter().getCustomParam(jobKey);
        List<PrintJob> jobs = new ArrayList<>(0);
        if (StringUtils.isNotBlank(printJobs)) {
            jobs = SerializationUtils.fromJsonStringToList((String)printJobs, PrintJob.class);
        }
        return jobs;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty property = e.getProperty();
        // Only the radio field matters here: "1" hides the template panel, "2" shows it, and any
        // other value leaves visibility unchanged.
        if (StringUtils.equals(property.getName(), "radiogroupfield")) {
            ChangeData[] changeSet = e.getChangeSet();
            // Only the first change entry is read; a null change set or a null first entry is
            // ignored.
            if (changeSet == null || changeSet[0] == null) {
                return;
            }
            String newValue = String.valueOf(changeSet[0].getNewValue());
            if (StringUtils.equals(newValue, "1")) {
                this.getView().setVisible(Boolean.valueOf(false), new String[] {SELECT_TEMPLATE_FLEX});
            }
            if (StringUtils.equals(newValue, "2")) {
                this.getView().setVisible(Boolean.valueOf(true), new String[] {SELECT_TEMPLATE_FLEX});
            }
        }
    }

    /**
     * 初始化默认可选择的模板列表
     */
    private void initDefaultCombo() {
        String formId = (String)this.getView().getFormShowParameter().getCustomParam(FORMID);
        String invisibleFilterTemplateId =
            (String)this.getView().getFormShowParameter().getCustomParam("invisibleFilterTemplateId");
        String matchFilterTemplateIdJson =
            (String)this.getView().getFormShowParameter().getCustomParam("matchFilterTemplateId");
        // A LinkedHashSet keeps the JSON order, and in print-type mode that order sets the combo
        // order.
        Set<String> matchFilterTemplateId = new LinkedHashSet<>();
        if (StringUtils.isNotBlank(matchFilterTemplateIdJson)) {
            matchFilterTemplateId =
                SerializationUtils.fromJsonString(matchFilterTemplateIdJson, LinkedHashSet.class);
        }
        List<String> invisibleFilterTemplateIdList = new ArrayList<>();
        if (StringUtils.isNotBlank(invisibleFilterTemplateId)) {
            invisibleFilterTemplateIdList =
                SerializationUtils.fromJsonStringToList(invisibleFilterTemplateId, String.class);
        }

        
        Long userId = Long.parseLong(RequestContext.get().getUserId());
        // Templates the service offers this user for the form; if there are none, the combo keeps
        // its existing items.
        PrintTemplateInfo tpl = PrintTemplateServiceFactory.getService().getPrintTemplate(userId, formId);
        List<TemplateInfo> tplList = tpl.getTplList();
        if (tplList == null || tplList.isEmpty()) {
            return;
        }
        boolean isShowPrintType = this.isShowPrintType();
        ComboEdit defaultCombo = (ComboEdit)this.getView().getControl(SELECT_TEMPLATE);
        List<ComboItem> comboItems = new ArrayList<>(10);
        // In print-type mode, only ids in the match set that also appear in the template list are
        // shown, in match-set order. An id with no matching template is dropped, and break stops
        // at its first match.
        if (isShowPrintType) {
            for (String matchId : matchFilterTemplateId) {
                for (TemplateInfo info : tplList) {
                    if (info.getId().equals(matchId)) {
                        ComboItem item = new ComboItem();
                        item.setValue(matchId);
                        item.setCaption(new LocaleString(info.getName()));
                        comboItems.add(item);
                        break;
                    }
                }
            }

        } else {
            // Otherwise every template is listed in service order, except ids in the invisible
            // list.
            for (TemplateInfo info : tplList) {
                if (invisibleFilterTemplateIdList.contains(info.getId())) {
                    continue;
                }
                ComboItem item = new ComboItem();
                item.setValue(info.getId());
                item.setCaption(new LocaleString(info.getName()));
                comboItems.add(item);
            }
        }
        // Replaces the combo's items with the list built above, which may be empty.
        defaultCombo.setComboItems(comboItems);
    }

    /**
     * 两种打印方式
     */
    private void doPrint(String tplId) {
        // Sends tplId to only one path: a new-style template goes to doNewPreview and doOldPreview
        // gets null, otherwise the reverse. Both paths still run so that their prepared jobs are
        // printed too.
        boolean isNewTpl = this.isNewTpl(tplId);
        /**
         * 第一步：生成预览任务ID.
         */
        String taskId = String.valueOf(DB.genLongId("t_svc_printresult"));
        
        try {
            this.doNewPreview(taskId, isNewTpl? tplId: null);// 新模版预览
            log.debug("新模版打印成功。");
            boolean succeed = this.doOldPreview(taskId, isNewTpl? null: tplId);// 老模版预览
            if (!succeed) {
                return;
            }
            log.debug("旧模版打印成功。");

            
            // Reads the attachments that both paths produced under the shared task id.
            PrtTaskResult taskResult = PrtTaskResultServiceHelper.getPrtResult(taskId);
            List<PrtTaskResult.Attach> attachList = taskResult.getAttach();

            IFormView parentView = this.getParentView();
            this.printPreview(taskId, attachList, parentView);

            // 设置打印次数
            List<Object> distinctIds = ids.stream().distinct().collect(Collectors.toList());
            PrintOperationHelper.updatePrintCountField((String)this.getView().getFormShowParameter().getCustomParam(FORMID), distinctIds);
            this.getView().close();
        } catch (Exception e) {
            // Only business exceptions are handled here, such as a missing template number raised
            // by buildOldPrintJobs; any other exception is rethrown.
            if (!(e instanceof KDBizException)) {
                throw e;
            }
            IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            // The business message is shown as a tip on the parent view, and sendFormAction pushes
            // that tip to the client before the dialog closes.
            parentView.showTipNotification(e.getMessage());
            this.getView().sendFormAction(parentView);
            this.getView().close();
        }
    }

    /**
     * 打印预览界面
     * @param taskId 附件任务ID
     * @param attachList 附件任务集合
     * @param parentView 父界面
     */
    private void printPreview(String taskId, List<PrtTaskResult.Attach> attachList, IFormView parentView) {
        // Three or fewer attachments each open in their own main tab through the preview form;
        // more open one modal result list keyed by task id. For example, 2 attachments give 2 tabs
        // and 4 give one modal.
        if (attachList.size() <= 3) {
            for (PrtTaskResult.Attach attach : attachList) {
                // Each download URL combines the domain context URL with the shared task id and
                // that attachment's id.
                String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
                downloadUrl = String.format(downloadUrl, taskId, attach.getAttachId());
                FormShowParameter para = new FormShowParameter();
                para.setFormId("bos_printpreview");
                para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                Map<String, String> reservedSpace = new HashMap<>();
                reservedSpace.put("reservedSpace", "true");
                para.getOpenStyle().setCustParam(reservedSpace);
                para.setCustomParam("src", downloadUrl);
                parentView.showForm(para);
                // Sends the parent's pending actions after each form is shown, so every tab
                // reaches the client.
                this.getView().sendFormAction(parentView);
            }

        } else {
            FormShowParameter para = new FormShowParameter();
            para.setCaption(ResManager.loadKDString("打印结果", "WorkflowPrintSelectTemplatePlugin_2",
                "bos-wf-formplugin", new Object[0]));
            para.setFormId("bos_print_resultview");
            para.getOpenStyle().setShowType(ShowType.Modal);
            para.setCustomParam("taskId", taskId);
            parentView.showForm(para);
            this.getView().sendFormAction(parentView);
        }

    }

    /**
     * 构建旧模板列表
     * @param tplId 模版ID
     * @return
     */
    private List<PrintJob> buildOldPrintJobs(String tplId) {
        // Starts from the stored oldPrintJobs and appends a job for pkids only when both pkids and
        // tplId are present, then lets the helper sort and merge by sortPkids.
        String formId = (String)this.getView().getFormShowParameter().getCustomParam(FORMID);
        Object pkids = this.getView().getFormShowParameter().getCustomParam("pkids");
        Object sortPkids = this.getView().getFormShowParameter().getCustomParam("sortPkids");
        this.getView().getFormShowParameter().getCustomParam("type");
        Object printJobs = this.getView().getFormShowParameter().getCustomParam("oldPrintJobs");
        String jobName = (String)this.getView().getFormShowParameter().getCustomParam("jobname");
        List<PrintJob> jobs = new ArrayList<>();
        if (!ObjectUtils.isEmpty(printJobs)) {
            jobs = SerializationUtils.fromJsonStringToList((String)printJobs, PrintJob.class);
        }
        if (pkids != null && tplId != null) {

            Object templateFormId = MetadataDao.getNumberById(tplId);
            
            // A template id with no metadata number raises a business exception, which doPrint
            // turns into a tip on the parent view.
            if(StringUtils.isBlank(templateFormId)) {
                throw new KDBizException(
                       ResManager.loadKDString("请选择打印模板。", "PrintSelectTemplatePlugin_1",  "bos-noteprint", new Object[0]));
            }
            
            // Old-style jobs carry this dialog's page id, while new-style jobs in
            // buildNewPrintJobs carry the parent's page id.
            PrintJob jb = new PrintJob(this.getView().getPageId(), formId);
            jb.setBillIds((List)pkids);
            jb.setName(jobName);
            jb.setTemplateId(tplId);
            jobs.add(jb);
        }
        // Sorting applies only when sortPkids is a non-empty List; any other type is ignored.
        if (sortPkids instanceof List && !CollectionUtils.isEmpty((List)sortPkids)) {
            jobs = PrintOperationHelper.sortAndMergeJobs((List)sortPkids, jobs);
        }
        return jobs;
    }

    /**
     * 老模版预览
     */
    private boolean doOldPreview(String taskId, String tplId) {
        // With no jobs it returns true and prints nothing; otherwise it marks that old templates
        // exist, collects bill ids and renders the jobs as PDF under the shared task id.
        List<PrintJob> jobs = this.buildOldPrintJobs(tplId);
        if (jobs == null || jobs.isEmpty()) {
            return true;
        }
        existOldTpl = true;
        Map<String, Object> extParam = this.getExtParam();
        // The permission-skip flag is added to the copy returned by getExtParam, so the stored
        // extParam text is not changed.
        extParam.put("skipCheckPerm", "true");
        for (PrintJob job : jobs) {
            if (job.getBillIds() != null && !job.getBillIds().isEmpty()) {
                ids.addAll(job.getBillIds());
            }
        }
        OldPrintOperationHelper.doPrint(taskId, "pdf", jobs, extParam);
        return true;
    }

    /**
     * Builds a new map on every call, either from the extParam JSON or empty, so callers can add
     * keys without side effects.
     */
    private Map<String, Object> getExtParam() {
        Object extParamJson = this.getView().getFormShowParameter().getCustomParam("extParam");
        Map<String, Object> extParam = null;
        if (StringUtils.isNotBlank(extParamJson)) {
            extParam = SerializationUtils.fromJsonString((String)extParamJson, Map.class);
        } else {
            extParam = new HashMap<>(0);
        }
        return extParam;
    }

    /**
     * 构建新模板预览列表
     * @param taskId 打印任务ID
     * @param tplId 当前模板ID
     * @return
     */
    private PrintParam buildNewPrintJobs(String taskId, String tplId) {
        String formId = (String)this.getView().getFormShowParameter().getCustomParam(FORMID);
        Object pkids = this.getView().getFormShowParameter().getCustomParam("pkids");
        Object sortPkids = this.getView().getFormShowParameter().getCustomParam("sortPkids");
        Object printJobs = this.getView().getFormShowParameter().getCustomParam("newPrintJobs");
        List<PrintTask> taskList = new ArrayList<>(10);
        List<PrintJob> jobs = new ArrayList<>(10);
        String parentPageId = this.getView().getFormShowParameter().getParentPageId();
        // The job for pkids is placed first, before the stored newPrintJobs, and the order can
        // then change when sorting by sortPkids.
        if (pkids != null && tplId != null) {
            PrintJob job = new PrintJob();
            job.setBillIds((List)pkids);
            job.setFormId(formId);
            job.setPageId(parentPageId);
            job.setTemplateId(tplId);
            jobs.add(job);
        }
        // 生成任务列表
        if (!ObjectUtils.isEmpty(printJobs)) {
            List<PrintJob> selectJobs = SerializationUtils.fromJsonStringToList((String)printJobs, PrintJob.class);
            jobs.addAll(selectJobs);
        }
        if (sortPkids instanceof List && !CollectionUtils.isEmpty((List)sortPkids)) {
            jobs = PrintOperationHelper.sortAndMergeJobs((List)sortPkids, jobs);
        }
        for (PrintJob job : jobs) {
            PrintTask task = new PrintTask();
            task.setPkIds(job.getBillIds());
            task.setFormId(job.getFormId());
            task.setPageId(job.getPageId());
            // String.valueOf turns a null template id into the text "null".
            task.setTplId(String.valueOf(job.getTemplateId()));

            task.setPrintType("billForm");
            taskList.add(task);
        }
        List<PrintTask> sortTaskList = new ArrayList<>(10);
        // Returns null when there are no tasks; doNewPreview treats that as nothing to print.
        if (taskList.isEmpty()) {
            return null;
        }
        sortTaskList.addAll(taskList);
        // 组织新模版任务
        PrintParam param = new PrintParam();
        // The page id of the first task represents the whole print parameter.
        param.setPageId(sortTaskList.get(0).getPageId());
        param.setPrintLang(this.getPageCache().get("CACHE_LANG"));
        // Printer name and service come from getCloudPrinter and stay unset when no cloud printer
        // was cached.
        param.setPrinterName(this.getCloudPrinter().getPrinterName());
        param.setServiceN(this.getCloudPrinter().getServiceN());
        param.setExpType("pdf");
        param.setTaskList(sortTaskList);
        // 获取单据标识
        IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
        // Uses the parent's form id by default, the entity type from the form config for a mobile
        // view, and the list's bill form id for a list view.
        String billFormId = parentView.getFormShowParameter().getFormId();
        if (parentView instanceof IMobileView) {
            MobileBillShowParameter mo = (MobileBillShowParameter)parentView.getFormShowParameter();
            billFormId = mo.getFormConfig().getEntityTypeId();
        } else if (parentView instanceof IListView) {
            billFormId = ((ListView)parentView).getBillFormId();
        }
        param.setBillFormId(billFormId);
        Map<String, Object> extParam = this.getExtParam();
        extParam.put("skipCheckPerm", "true");
        param.setExtParam(extParam);
        return param;
    }

    /**
     * 使用新版本的打印
     * 
     */
    private void doNewPreview(String taskId, String tplId) {
        // Does nothing when there are no tasks; otherwise it marks that new templates exist, adds
        // each task's bill ids to ids and submits the parameter to the print service under the
        // shared task id.
        PrintParam param = this.buildNewPrintJobs(taskId, tplId);
        if (param == null) {
            return;
        }
        List<PrintTask> taskList = param.getTaskList();
        if (taskList.isEmpty()) {
            return;
        }
        existNewTpl = true;
        for (PrintTask task : taskList) {
            ids.addAll(task.getPkIds());
        }
        BosPrintBusinessService service = ServiceFactory.getService(BosPrintBusinessService.class);
        service.doPrint(taskId, param);
    }

    /**
     * 判断模板是否为新模版
     * @param tplId 模板ID
     * @return
     */
    private boolean isNewTpl(String tplId) {
        // A null id or a missing management record counts as old-style. The record is loaded from
        // cache by PRINTTPLID, and only a type value of "B" counts as new-style.
        if (tplId == null) {
            return false;
        }
        DynamicObject dynamicObject =
                BusinessDataServiceHelper.loadSingleFromCache("bos_manageprinttpl", "id,type,printtplid_id",
                    new QFilter[] {new QFilter("PRINTTPLID", "=", tplId)});
        if (dynamicObject == null) {
            return false;
        }
        String type = dynamicObject.getString("type");
        return "B".equals(type);
    }

}
