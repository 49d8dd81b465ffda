/*
 * Runs a three-step wizard that imports workflow process files and checks the base data they
 * reference before the import. On Next at step one, beforeClick asks the file plugin found on the
 * same view to load and validate the files, and passes the process numbers that already exist to
 * click through the event's params map. click then either asks the user to confirm overwriting
 * those processes or goes straight to the check. The check reads the ReferenceData and
 * SchemeReferenceData JSON from each file, gathers inconsistent and abnormal data through
 * ProcessMigrateUtil, fills two entry grids and caches the results as JSON in the page cache,
 * where the protected getters and downloadDetail read them back. Next at step two advances the
 * wizard and hands the import to the progress plugin, and the cached entries are removed when the
 * form closes.
 */
package kd.bos.workflow.design.migrate.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.TabPage;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Control;
import kd.bos.form.control.StepsOption;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.message.utils.DownloadUtil;
import kd.bos.workflow.bpmn.model.deploy.ExportScheme;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impexp.model.AbnormalBaseData;
import kd.bos.workflow.engine.impexp.model.AbstractBaseDataInfo;
import kd.bos.workflow.engine.impexp.model.BaseDataInfo;
import kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData;
import kd.bos.workflow.engine.impexp.model.ImportFileInfo;
import kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData;
import kd.bos.workflow.engine.impexp.model.ReferenceData;
import kd.bos.workflow.engine.impexp.model.SchemeReferenceData;
import kd.bos.workflow.engine.impl.persistence.entity.management.DynamicConfigSchemeEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.DynamicConfigSchemeEntityImpl;
import kd.bos.workflow.engine.impl.util.ProcessMigrateUtil;
import kd.bos.workflow.engine.pojo.NonProcBaseDataReferInfo;
import kd.bos.workflow.engine.pojo.ProcBaseDataReferInfo;

import org.apache.commons.lang.StringUtils;

/**
 * 流程导入插件，导入文件插件的主插件。
 */
public class WorkflowProcessImportPlugin extends AbstractWorkflowPlugin {

    /**
     * Keys of the wizard's navigation buttons. They must match the control keys on the form,
     * because click dispatches on them with a switch and initialize registers listeners for them.
     */
    private static final String BTN_PREV = "prevbtn"; 
    private static final String BTN_NEXT = "nextbtn";
    private static final String BTN_EXIT = "exitbtn";
    /**
     * Toolbar item key handled in itemClick. The separate DOWNLOADDETAILBTN button, handled in
     * click, leads to the same downloadDetail.
     */
    private static final String BTN_DOOWNLOADDETAIL = "doownloaddetail";
    private static final String TOOLBAR_ADVPANELTOOLBAR = "advpaneltoolbar";
    /**
     * Model field holding the current wizard step, counted from 1. beforeClick, click and
     * changeStep all read it, and only changeStep writes it.
     */
    private static final String FIELD_STEP = "step";
    /**
     * Key of the Wizard control whose step options and current step changeStep rewrites.
     */
    private static final String WIZARD = "wizardap";

    /**
     * Tab pages whose captions are rewritten with the running row count after each file is
     * checked.
     */
    private static final String TABKEY_PROCBASEDATA = "procbasedatatab"; /*流程基础资料*/
    private static final String TABKEY_NONPROCBASEDATA = "nonprocbasedatatab"; /*非流程基础资料*/
    /**
     * Entry grids filled by the two check methods. checkReferedBaseDatas clears both, together
     * with the row cursors, before a new check.
     */
    private static final String ENTRY_PROCBASEDATA = "procbasedataentry";
    private static final String ENTRY_NONPROCBASEDATA = "nonprocbasedataentry";
    //流程基础资料的字段
    private static final String FIELD_PROCBASEDATATYPE = "procbasedatatype";
    /**
     * Columns of the process base data grid. Each row is written from one ProcBaseDataReferInfo;
     * this column comes from getNumber and the next one from getTarNumber.
     */
    private static final String FIELD_ORGPROCBASEDATANUMBER = "orgprocbasedatanumber";
    private static final String FIELD_TARPROCBASEDATANUMBER = "tarprocbasedatanumber";
    private static final String FIELD_ORGPROCBASEDATAID = "orgprocbasedataid";
    private static final String FIELD_TARPROCBASEDATAID = "tarprocbasedataid";
    private static final String FIELD_PROCBASEDATANAME = "procbasedataname";
    private static final String FIELD_PROCESSNUMBER = "processnumber";
    private static final String FIELD_PROCESSNAME = "processname";
    private static final String FIELD_PROCBASEDATANOTE = "procbasedatanote";

    //非流程基础资料的字段
    private static final String FIELD_TYPE = "type";
    /**
     * Columns of the non-process base data grid. Rows are grouped by base data number, one row per
     * distinct number rather than one per reference.
     */
    private static final String FIELD_NUMBER = "number";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_NOTE = "note";
    private static final String FIELD_PROCNUMBER = "procnumber";


    /**
     * Key of the download-details button. It is registered as a click listener in initialize and
     * dispatched in click.
     */
    public static final String DOWNLOADDETAILBTN = "downloaddetailbtn";

    /**
     * Key under which beforeStepOneClick hands the map of existing process numbers to file info to
     * click. It travels in the event's params map, not in the page cache.
     */
    private static final String KEY_EXISTING_PROCS = "existingProcInfo";

    /*存在的流程编码*/
    private static final String KEY_EXISTING_PROCNUMBERS = "existingProcNumbers";

    /**
     * Callback id of the overwrite confirmation shown by stepOneClickNext. confirmCallBack runs
     * the base data check only for this id.
     */
    private static final String KEY_CONFIRM_GOTOTHESECONDSTEP = "goToTheSecondStep";

    /* 异常ID信息 KEY*/
    private static final String KEY_IDINCONSISTENT_BASEDATAS = "idInconsistentBaseDatas";

    /*异常编码信息 KEY*/ 
    private static final String KEY_NUMBERINCONSISTENT_BASEDATAS = "numberInconsistentBaseDatas";

    /*异常基础资料信息 KEY*/
    private static final String KEY_ABNORMAL_BASEDATAS = "abnormalBaseDatas";

    /*待导入的流程文件信息*/
    private List<ImportFileInfo> importDatas;

    /*单次导入的最大流程数量*/
    private static int maxImportProcessCount = 100;

    /**
     * Registers this plugin for the navigation buttons and the advanced-panel toolbar, so that
     * beforeClick, click and itemClick receive their events.
     */
    @Override
    public void initialize() {
        super.initialize();
        this.addClickListeners(new String[]{BTN_PREV,BTN_NEXT, BTN_EXIT,DOWNLOADDETAILBTN});
        this.addItemClickListeners(new String[]{TOOLBAR_ADVPANELTOOLBAR});
    }

    /**
     * 按钮点击前事件。
     * 
     * @param evt 界面事件对象。
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();
        // Only Next at step 1 needs work before the click. Doing it here lets the validation
        // result travel to click in the params map, and lets a failure cancel the click.
        int step = (int) this.getModel().getValue(FIELD_STEP);
        if (BTN_NEXT.equals(key)){
            if (step == 1){
                beforeStepOneClick(evt);
            }
        } 
    }

    /**
     * Returns the first plugin on this view that extends AbstractWorkflowProcessImportFilePlugin,
     * or null when there is none. Every caller then simply stops.
     */
    private AbstractWorkflowProcessImportFilePlugin<?> getImportFilePlugin(){
        FormViewPluginProxy pluginProxy = this.getView().getService(FormViewPluginProxy.class);
        List<IFormPlugin> plugins = pluginProxy.getPlugIns();
        for(IFormPlugin plugin : plugins){
            if (plugin instanceof AbstractWorkflowProcessImportFilePlugin){
                return (AbstractWorkflowProcessImportFilePlugin<?>) plugin;
            }
        }
        return null;
    }

    /**
     * Looks the progress plugin up by its canonical class name. Both callers, stepThreeClickPrev
     * and stepTwoClickNext, call it directly, so it must be attached to the view.
     */
    private WorkflowProcessImportProgressPlugin getImportProgressPlugin(){
        FormViewPluginProxy pluginProxy = this.getView().getService(FormViewPluginProxy.class);
        return (WorkflowProcessImportProgressPlugin) pluginProxy.getPlugin(WorkflowProcessImportProgressPlugin.class.getCanonicalName()); 
    }

    /**
     * 点击第一步的后，处理前端参数的逻辑。
     * @param evt 界面事件参数。
     */
    private void beforeStepOneClick(BeforeClickEvent evt){
        AbstractWorkflowProcessImportFilePlugin<?> filePlugin = getImportFilePlugin();
        if (filePlugin == null){
            return;
        }
        try{
            // The loaded files are kept in importDatas so that checkReferedBaseDatas can reuse
            // them instead of asking the file plugin again.
            this.importDatas = filePlugin.validateAndGetImportDatas();
            // The returned map holds one entry per process that already exists: the key is the
            // process number and the value is file info. stepOneClickNext shows both in its
            // confirmation text.
            Map<String, String> ret = filePlugin.basicValidate(importDatas);
            Map<String, Object> param = new HashMap<>();
            param.put(KEY_EXISTING_PROCS, ret);
            evt.setParamsMap(param);
        } catch(Exception e){
            // Cancels the click so that no step change follows, then rethrows as a business
            // exception that carries the original message into the prompt shown to the user.
            evt.setCancel(true);
            logger.error(WfUtils.getExceptionStacktrace(e));
            throw new KDBizException(String.format(ResManager.loadKDString("导入失败，原因：%s", "WorkflowProcessImportPlugin_1", "bos-wf-formplugin", new Object[0]),e.getMessage()));
        }
    }

    /**
     * 菜单栏的项目点击事件，
     *
     * @param evt 点击时间对象。
     */
    @Override
    public void itemClick(ItemClickEvent evt){
        super.itemClick(evt);
        String key = evt.getItemKey();
        //下载异常详情
        if (BTN_DOOWNLOADDETAIL.equals(key)){
            downloadDetail();
        }
    }

    /**
     * Turns the cached abnormal base data into a detail file through the repository service and
     * downloads it. It stops with a tip when nothing is cached or when no URL comes back.
     */
    private void downloadDetail(){
        String abnormalData = getPageCache().get(KEY_ABNORMAL_BASEDATAS);
        // Before any check has run, nothing is cached under this key.
        if (WfUtils.isEmpty(abnormalData)){
            this.getView().showTipNotification(ResManager.loadKDString("无异常信息。", "WorkflowProcessImportPlugin_2", "bos-wf-formplugin", new Object[0]));
            return;
        }
        List<AbnormalBaseData> abnormalDatas = JSON.parseArray(abnormalData, AbnormalBaseData.class);    
        String url = this.getRepositoryService().getProcReferedAbnormalBaseDataDetailsFileUrl(abnormalDatas);
        if (url == null){
            this.getView().showTipNotification(ResManager.loadKDString("没有可下载的内容。", "WorkflowProcessImportPlugin_3", "bos-wf-formplugin", new Object[0]));
            return;
        }
        DownloadUtil downloadUtil = new DownloadUtil();
        // The download permission is registered against the form id passed as the custom parameter
        // "importFormId", falling back to "wf_procmigrate_import". It is registered before the
        // view downloads the URL.
        Object importFormId = this.getView().getFormShowParameter().getCustomParams().get("importFormId");
        String permissionFormId = importFormId == null ? "wf_procmigrate_import": importFormId.toString();
        downloadUtil.addViewDownloadPermission(permissionFormId,url, this.getView().getFormShowParameter().getAppId());
        getView().download(url);
    }

    /**
     * 点击按钮事件。
     * 
     * @param evt 事件对象参数，
     */
    @Override
    public void click(EventObject evt){
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();
        int step = (int) this.getModel().getValue(FIELD_STEP);
        // The step is read before dispatch. Prev at step 3 also notifies the progress plugin, and
        // Next acts only at steps 1 and 2, so there is no Next past step 3.
        switch (key){
            case BTN_PREV: //上一步
                if (step == 3){
                    stepThreeClickPrev();
                } else{
                    changeStep(true);
                }
                break;
            case BTN_NEXT: //下一步。
                if (step == 1){
                    // stepOneClickNext relies on this event being the BeforeClickEvent whose
                    // params map beforeStepOneClick filled. Any other event type is ignored there.
                    stepOneClickNext(evt);
                } else if (step == 2){
                    stepTwoClickNext();
                }
                break;
            case BTN_EXIT: //退出
                this.getView().close();
                break;
            case DOWNLOADDETAILBTN: //下载详情
                downloadDetail();
                break;
            default:
                // Controls not handled here go to the base plugin.
                super.click(evt);
                break;
        }
    }

    /**
     * Steps the wizard back first, then lets the progress plugin react to leaving step 3.
     */
    private void stepThreeClickPrev(){
        changeStep(true);
        getImportProgressPlugin().clickPrev();
    }

    /**
     * Moves to step 3 before starting the import, so the progress step is the one shown while
     * importProcess runs.
     */
    private void stepTwoClickNext(){
        changeStep(false);
        getImportProgressPlugin().importProcess();
    }

    /**
     * 获取 IDInconsistentBaseData。
     */
    protected IDInconsistentBaseData getIdInconsistentBaseData(){
        // Restores the ID-inconsistency data cached by checkReferedBaseDatas. It returns null when
        // nothing has been cached yet, so callers must handle null.
        IDInconsistentBaseData idInconsistentBaseData = null;
        String dataStr = getPageCache().get(KEY_IDINCONSISTENT_BASEDATAS);
        if(WfUtils.isNotEmpty(dataStr)){
            idInconsistentBaseData = JSON.parseObject(dataStr, IDInconsistentBaseData.class);
        }
        return idInconsistentBaseData;
    }

    /**
     * 获取编码异常的基础资料。
     */
    protected NumberInconsistentBaseData getNumberInconsistentBaseData(){
        // Same pattern as getIdInconsistentBaseData: null until a check has cached the
        // number-inconsistency data.
        NumberInconsistentBaseData numberInconsistentBaseData = null;
        String dataStr = getPageCache().get(KEY_NUMBERINCONSISTENT_BASEDATAS);
        if(WfUtils.isNotEmpty(dataStr)){
            numberInconsistentBaseData = JSON.parseObject(dataStr, NumberInconsistentBaseData.class);
        }
        return numberInconsistentBaseData;
    }

    /**
     * 获取已存在的流程编码。
     *
     * @return 已存在的流程编码。
     */
    protected Set<String> getExistingProcNumbers(){
        // Builds a new mutable set from the numbers cached in stepOneClickNext. The set is empty,
        // never null, when no existing process was reported.
        Set<String> procNumbers = new HashSet<>();
        String data = getPageCache().get(KEY_EXISTING_PROCNUMBERS);
        if(WfUtils.isNotEmpty(data)){
            List<String> numbers = JSON.parseArray(data, String.class);
            procNumbers.addAll(numbers);
        }
        return procNumbers;
    }

    /**
     * 点击第一步的下一步按钮
     * 
     * @param evt 事件对象参数，
     */
    private void stepOneClickNext(EventObject evt){
        // With no existing processes, this runs the check at once. Otherwise it caches their
        // numbers and lists each one under the file plugin's prompt in a Yes/No box, and the check
        // runs later from confirmCallBack.
        if (!(evt instanceof BeforeClickEvent)){
            return;
        }
        BeforeClickEvent event = (BeforeClickEvent) evt;
        Map<String, Object> params = event.getParamsMap();
        // params is null when beforeStepOneClick did not reach setParamsMap, for example when no
        // file plugin was found, so the click does nothing.
        if (params == null){
            return;
        }
        // The cast matches the Map<String, String> that beforeStepOneClick put under this key.
        Map<String, String> existingProcs = (Map<String, String>) params.get(KEY_EXISTING_PROCS);
        if (existingProcs == null || existingProcs.isEmpty()){
            //无已存在的流程，直接核对引用的基础资料
            checkReferedBaseDatas();
        } else {
            //缓存流程编码信息。
            getPageCache().put(KEY_EXISTING_PROCNUMBERS, JSON.toJSONString(existingProcs.keySet()));
            AbstractWorkflowProcessImportFilePlugin<?> filePlugin = getImportFilePlugin();
            if (filePlugin == null){
                return;
            }
            //提示
            String prompt = filePlugin.getPromptWhenProcExists();
            // Example: the map {"P001" -> "a.zip"} gives the prompt, a line break, then
            // "编码：P001，文件：a.zip" followed by "\r\n\n", with one such line per existing process.
            StringBuilder details = new StringBuilder(prompt);
            details.append("\r\n");
            String tpl = ResManager.loadKDString("编码：%1$s，文件：%2$s", "WorkflowProcessImportPlugin_4", "bos-wf-formplugin", new Object[0]) + "\r\n";
            for(Map.Entry<String, String> entry: existingProcs.entrySet()){
                String procNumber = entry.getKey();
                String fileInfo = entry.getValue();
                details.append(String.format(tpl, procNumber, fileInfo)).append("\n");
            }
            // The callback id routes the user's answer back to confirmCallBack.
            this.getView().showConfirm(details.toString(), MessageBoxOptions.YesNo, new ConfirmCallBackListener(KEY_CONFIRM_GOTOTHESECONDSTEP, this));
        }
    }

    /**
     * 核对数据逻辑。
     */
    private void checkReferedBaseDatas(){
        // Uses a copy of the files kept by beforeStepOneClick when they are present, otherwise
        // asks the file plugin. A failure there is only logged and ends in the empty-list exit
        // below.
        List<ImportFileInfo> fileInfos = null;
        if (this.importDatas != null){
            fileInfos = new ArrayList<>(this.importDatas.size());
            fileInfos.addAll(this.importDatas);
        } else {
            AbstractWorkflowProcessImportFilePlugin<?> filePlugin = getImportFilePlugin();
            if (filePlugin == null){
                return;
            }
            try{
                fileInfos = filePlugin.getImportFileInfos();
            } catch (Exception e){
                logger.error(WfUtils.getExceptionStacktrace(e));
            }
        }
        // With nothing to check, the wizard stays on the current step.
        if (fileInfos == null || fileInfos.isEmpty()){
            logger.info("importFileInfos is empty.");
            return;
        }
        // With the default limit of 100, 101 files show a tip and the wizard stays on step 1 with
        // the grids untouched.
        if (fileInfos.size() > maxImportProcessCount){
            this.getView().showTipNotification(String.format(ResManager.loadKDString("导入的流程数量不能超过%s。", "WorkflowProcessImportPlugin_10", "bos-wf-formplugin", new Object[0]), maxImportProcessCount));
            return;
        }
        //收集所有异常流程基础资料
        List<AbnormalBaseData> abnormalBaseDatas = new ArrayList<>();
        // These accumulators collect data across all files and are cached as one JSON string each
        // after the loop.
        IDInconsistentBaseData idInconsistentBaseData = new IDInconsistentBaseData();
        NumberInconsistentBaseData numberInconsistentBaseData = new NumberInconsistentBaseData();
        //清空待关注数据
        this.getModel().deleteEntryData(ENTRY_NONPROCBASEDATA);
        this.getModel().deleteEntryData(ENTRY_PROCBASEDATA);
        // The row cursors are reset together with the grids, because each check method appends
        // rows starting at its cursor and leaves the cursor after its last row for the next file.
        gloablRowIndex = 0;
        gloablRowIndexForProcBaseData = 0;
        for(ImportFileInfo fileInfo : fileInfos){
            parseBaseDatas(fileInfo, idInconsistentBaseData, abnormalBaseDatas, numberInconsistentBaseData);
        }
        //保存编码异常信息至缓存
        getPageCache().put(KEY_NUMBERINCONSISTENT_BASEDATAS, JSON.toJSONString(numberInconsistentBaseData));
        //保存ID异常信息至缓存
        getPageCache().put(KEY_IDINCONSISTENT_BASEDATAS, JSON.toJSONString(idInconsistentBaseData));
        //保存异常信息至缓存
        getPageCache().put(KEY_ABNORMAL_BASEDATAS, JSON.toJSONString(abnormalBaseDatas));
        //改变当前过程状态
        changeStep(false);
    }

    /**
     * 解析流程文件中的基础资料。
     * @param fileInfo 文件信息。
     * @param idInconsistentBaseData ID异常的基础资料缓存对象，需要填充。
     * @param abnormalBaseDatas 异常的基础资料对象，需要填充。
     * @param numberInconsistentBaseData 编码异常的基础资料对象，需要填充。
     */
    private void parseBaseDatas(ImportFileInfo fileInfo, IDInconsistentBaseData idInconsistentBaseData, List<AbnormalBaseData> abnormalBaseDatas, NumberInconsistentBaseData numberInconsistentBaseData){
        // A file without content adds no rows and shows no tip.
        String content = fileInfo.getContent();
        if (content == null){
            return;
        }
        String baseDataStr = null;
        // The reference data is the first non-greedy match between ReferenceData tags. Without
        // DOTALL the dot does not match line terminators, so the JSON must sit on one line; for
        // example "<ReferenceData>{...}</ReferenceData>" yields "{...}".
        Pattern pattern = Pattern.compile("<ReferenceData>(.+?)</ReferenceData>");
        Matcher matcher = pattern.matcher(content);
        if(matcher.find()){
            baseDataStr = matcher.group(1);
        } 
        // The tip is shown once for each file that lacks the block, and the remaining files are
        // still checked.
        if (WfUtils.isEmpty(baseDataStr)){
            //不存在基础资料信息，告知用户不会校验数据。
            this.getView().showTipNotification(ResManager.loadKDString("您所导入的是先前版本的流程，该版本未包含基础资料的ID和编码信息，因此无法进行校验，请导入后自行检查。", "WorkflowProcessImportPlugin_9", "bos-wf-formplugin", new Object[0]));
            return;
        }
        try{
            ReferenceData referData = JSON.parseObject(baseDataStr, ReferenceData.class);
            //对子方案的信息进行读取
            List<SchemeReferenceData> schemeReferenceDataList = getSchemeReferencesFromFile(fileInfo);
            // Maps scheme id to its number and name, which label the rows coming from sub-schemes.
            Map<Long, DynamicConfigSchemeEntity> schemeMap = new HashMap<>(schemeReferenceDataList.size());
            if (schemeReferenceDataList != null && !schemeReferenceDataList.isEmpty()) {
                // Reads the whole file content again as an ExportScheme to get the schemes'
                // numbers and names. Primary key values in collections are ignored during this
                // read.
                DcxmlSerializer serializer = new DcxmlSerializer(ExportScheme.getDCBinder());
                serializer.setColloctionIgnorePKValue(true);
                ExportScheme schemeModel = (ExportScheme) serializer.deserializeFromString(content, null);
                List<DynamicObject> schemes = schemeModel == null ? Collections.emptyList() : schemeModel.getSchemes();
                // Every referenced scheme id gets an entry first, so a reference whose scheme is
                // not in the export still finds an entity, just one with nothing set on it.
                schemeReferenceDataList.forEach(it -> {
                    schemeMap.put(it.getSchemeId(), new DynamicConfigSchemeEntityImpl());
                });
                for (DynamicObject scheme : schemes){
                    // Schemes in the export that no reference names are still added through
                    // computeIfAbsent.
                    DynamicConfigSchemeEntity schemeInMap = schemeMap.computeIfAbsent(scheme.getLong("id"), one-> new DynamicConfigSchemeEntityImpl());
                    schemeInMap.setNumber(scheme.getString("number"));
                    schemeInMap.setName(new LocaleString(scheme.getString("name")));
                }
            }
            // The same procBaseDataNotExistMap goes to both checks, with the process base data
            // check run first.
            Map<String, List<BaseDataInfo>> procBaseDatas = referData.getReferencedProcBaseDatas();
            Map<String, Map<String, BaseDataInfo>> procBaseDataNotExistMap = new HashMap<>();
            checkReferedProcBaseDatas(fileInfo, procBaseDatas, idInconsistentBaseData, numberInconsistentBaseData, procBaseDataNotExistMap, schemeReferenceDataList, schemeMap);
            Map<String, List<? extends AbstractBaseDataInfo>> nonProcBaseDatas = referData.getReferencedAllNonProcBaseDatas();
            checkReferedNonProcBaseDatas(fileInfo, nonProcBaseDatas, idInconsistentBaseData, abnormalBaseDatas, numberInconsistentBaseData, procBaseDataNotExistMap, schemeReferenceDataList, schemeMap);
        } catch(Exception e){
            // A failure in one file is logged and skips the rest of that file's checks. The loop
            // in checkReferedBaseDatas still goes on with the next file.
            logger.error(WfUtils.getExceptionStacktrace(e));
        }
        
    }

    private List<SchemeReferenceData> getSchemeReferencesFromFile(ImportFileInfo fileInfo){
        // Returns the file's SchemeReferenceData list. It returns the immutable empty list when
        // the content is missing, the tag is absent or empty, or the JSON fails to parse.
        if (fileInfo == null || StringUtils.isEmpty(fileInfo.getContent())){
            return Collections.EMPTY_LIST;
        }
        String content = fileInfo.getContent();
        String schemeBaseDataStr = "";
        // Same single-line, first-match rule as the ReferenceData pattern in parseBaseDatas.
        Pattern schemePattern = Pattern.compile("<SchemeReferenceData>(.+?)</SchemeReferenceData>");
        Matcher schemeMatcher = schemePattern.matcher(content);
        if(schemeMatcher.find()){
            schemeBaseDataStr = schemeMatcher.group(1);
        } 
        if (StringUtils.isEmpty(schemeBaseDataStr)){
            return Collections.EMPTY_LIST;
        }
        try{
            List<SchemeReferenceData> schemeReferenceData = JSONObject.parseArray(schemeBaseDataStr, SchemeReferenceData.class);;
            return schemeReferenceData;
        } catch(Exception e){
            logger.error("子方案引用的基础资料转换出错，", e);
            return Collections.EMPTY_LIST;
        }
    }

    private void updateTabName(String tabKey, String tabName){
        // The key must name a TabPage on the form. The caption is replaced as a LocaleString built
        // from the given text.
        TabPage tabPage = this.getControl(tabKey);
        tabPage.setText(new LocaleString(tabName));
    }

    /**
     * Write cursors into the non-process and process grids. They persist across the files of one
     * check, so each file's rows follow the previous file's rows.
     */
    private int gloablRowIndex = 0;
    private int gloablRowIndexForProcBaseData = 0;

    /**
     * 检查引用的流程基础信息。
     *
     * @param fileInfo 流程导入文件信息。
     * @param procBaseDatas 被流程引用的流程基础资料。
     * @param idInconsistentBaseData ID不一致的基础资料，本方法用于填充 .
     * @param numberInconsistentBaseData 编码不一致的基础资料，本方法用于填充。
     * @param procBaseDataNotExistMap 不存在的流程基础资料
     */
    private void checkReferedProcBaseDatas(ImportFileInfo fileInfo, Map<String, List<BaseDataInfo>> procBaseDatas, IDInconsistentBaseData idInconsistentBaseData, NumberInconsistentBaseData numberInconsistentBaseData, Map<String, Map<String, BaseDataInfo>> procBaseDataNotExistMap, List<SchemeReferenceData> schemeReferenceDataList, Map<Long, DynamicConfigSchemeEntity> schemeMap){
        // Collects the references for each entity number, first for the process itself (scheme
        // flag false, id 0) and then for each sub-scheme with its id, and finally writes them all
        // as new grid rows.
        List<ProcBaseDataReferInfo> referInfos = new ArrayList<>(16);
        for(Map.Entry<String, List<BaseDataInfo>> entry : procBaseDatas.entrySet()){
            String entityNumber = entry.getKey();
            List<BaseDataInfo> infos = entry.getValue();
            List<ProcBaseDataReferInfo> procBaseDataReferInfos = ProcessMigrateUtil.collectAbnormalProcBaseData(fileInfo, entityNumber, infos, idInconsistentBaseData, numberInconsistentBaseData, procBaseDataNotExistMap, false, 0L);
            referInfos.addAll(procBaseDataReferInfos);
        }
        if (schemeReferenceDataList != null && !schemeReferenceDataList.isEmpty()) {
            for (SchemeReferenceData schemeReferenceData : schemeReferenceDataList){
                long schemeId = schemeReferenceData.getSchemeId();
                ReferenceData referenceData = schemeReferenceData.getReferenceData();
                Map<String, List<BaseDataInfo>> referencedProcBaseDatas = referenceData.getReferencedProcBaseDatas();
                for (Map.Entry<String, List<BaseDataInfo>> entry : referencedProcBaseDatas.entrySet()){
                    String entityNumber = entry.getKey();
                    List<BaseDataInfo> infos = entry.getValue();
                    List<ProcBaseDataReferInfo> procBaseDataReferInfos = ProcessMigrateUtil.collectAbnormalProcBaseData(fileInfo, entityNumber, infos, idInconsistentBaseData, numberInconsistentBaseData, procBaseDataNotExistMap, true, schemeId);
                    // A scheme id missing from schemeMap falls back to a fresh entity.
                    DynamicConfigSchemeEntity dynamicConfigSchemeEntity = schemeMap.getOrDefault(schemeId, new DynamicConfigSchemeEntityImpl());
                    String schemeNumber = dynamicConfigSchemeEntity.getNumber();
                    ILocaleString schemeName = dynamicConfigSchemeEntity.getName();
                    //对于子方案引用的情况，在流程编码信息后面添加(方案编码)，流程名称信息后方添加(方案名)
                    for (ProcBaseDataReferInfo procBaseDataReferInfo : procBaseDataReferInfos) {
                        // Example: process number "P001" in scheme "S01" becomes "P001(S01)". If
                        // the scheme has no name, a process name "Approve" becomes "Approve()".
                        procBaseDataReferInfo.setProcNumber(String.format("%s(%s)",procBaseDataReferInfo.getProcNumber(), schemeNumber));
                        procBaseDataReferInfo.setProcName(String.format("%s(%s)",procBaseDataReferInfo.getProcName(), schemeName == null? "": schemeName.getLocaleValue()));
                    }
                    referInfos.addAll(procBaseDataReferInfos);
                }
            }
        }
        int size = referInfos.size();
        if (referInfos.isEmpty() == false){
            IDataModel model = this.getModel();
            // Appends size empty rows, which are then filled from the current cursor onward. The
            // cursor equals the number of rows already written for earlier files.
            model.batchCreateNewEntryRow(ENTRY_PROCBASEDATA, size);
            ProcBaseDataReferInfo info = null;
            for (int i = 0; i < size; i++){
                info = referInfos.get(i);
                model.setValue(FIELD_PROCBASEDATATYPE, info.getEntityName(), gloablRowIndexForProcBaseData);
                model.setValue(FIELD_ORGPROCBASEDATANUMBER, info.getNumber(), gloablRowIndexForProcBaseData);
                model.setValue(FIELD_TARPROCBASEDATANUMBER, info.getTarNumber(), gloablRowIndexForProcBaseData);
                model.setValue(FIELD_ORGPROCBASEDATAID, info.getOrgId(), gloablRowIndexForProcBaseData);
                model.setValue(FIELD_TARPROCBASEDATAID, info.getTarId(), gloablRowIndexForProcBaseData);
                model.setValue(FIELD_PROCBASEDATANAME, info.getName(), gloablRowIndexForProcBaseData);
                model.setValue(FIELD_PROCESSNUMBER, info.getProcNumber(), gloablRowIndexForProcBaseData);
                model.setValue(FIELD_PROCESSNAME, info.getProcName(), gloablRowIndexForProcBaseData);
                model.setValue(FIELD_PROCBASEDATANOTE, info.getErrorInfo(), gloablRowIndexForProcBaseData);
                gloablRowIndexForProcBaseData++;
            }
        }
        // The caption shows the running total; for example, 3 rows from the first file and 2 from
        // the second give "流程基础资料(5)".
        String tabName = String.format(ResManager.loadKDString("流程基础资料(%s)", "WorkflowProcessImportPlugin_7", "bos-wf-formplugin", new Object[0]), gloablRowIndexForProcBaseData);
        updateTabName(TABKEY_PROCBASEDATA, tabName);
    }           

    /**
     * 检查引用的非流程基础信息。
     *
     * @param fileInfo 流程导入文件信息。
     * @param nonProcBaseDatas 被流程引用的非流程基础资料。
     * @param idInconsistentBaseData ID不一致的基础资料，本方法用于填充 .
     * @param abnormalBaseDatas 基础资料异常信息，本方法用于填充 .
     * @param numberInconsistentBaseData 编码不一致的基础资料，本方法用于填充 .
     * @param procBaseDataNotExistMap 不存在的流程基础资料
     */
    private void checkReferedNonProcBaseDatas(ImportFileInfo fileInfo, Map<String, List<? extends AbstractBaseDataInfo>> nonProcBaseDatas, IDInconsistentBaseData idInconsistentBaseData, List<AbnormalBaseData> abnormalBaseDatas, NumberInconsistentBaseData numberInconsistentBaseData, Map<String, Map<String, BaseDataInfo>> procBaseDataNotExistMap, List<SchemeReferenceData> schemeReferenceDataList, Map<Long, DynamicConfigSchemeEntity> schemeMap){
        // Gathers process-level references for each entity number inside a try, so a failing
        // entity is logged and skipped. The scheme-level loop below has no such try, so a failure
        // there reaches the catch in parseBaseDatas.
        List<NonProcBaseDataReferInfo> referInfos = new ArrayList<>(16);
        for(Map.Entry<String, List<? extends AbstractBaseDataInfo>> entry : nonProcBaseDatas.entrySet()){
            String entityNumber = entry.getKey();
            List<AbstractBaseDataInfo> infos = (List<AbstractBaseDataInfo>) entry.getValue();
            try{
                // A fresh AbnormalBaseData is used for each entity number and is kept only if the
                // collect call filled it.
                AbnormalBaseData abnormalBaseData = new AbnormalBaseData();
                List<NonProcBaseDataReferInfo> nonProcBaseDataReferInfos = ProcessMigrateUtil.collectAbnormalNonProcBaseData(fileInfo, entityNumber, infos, idInconsistentBaseData, abnormalBaseData, numberInconsistentBaseData, procBaseDataNotExistMap, false, 0L);
                referInfos.addAll(nonProcBaseDataReferInfos);
                if (!abnormalBaseData.isEmpty()){
                    abnormalBaseDatas.add(abnormalBaseData);
                }
            } catch(Exception e){
                logger.info("collect nonProcBaseDataError,entityNumber:{},exception:{}", entityNumber, e);
            }
        }
        if (schemeReferenceDataList != null && !schemeReferenceDataList.isEmpty()) {
            for (SchemeReferenceData schemeReferenceData : schemeReferenceDataList){
                long schemeId = schemeReferenceData.getSchemeId();
                ReferenceData referenceData = schemeReferenceData.getReferenceData();
                Map<String, List<? extends AbstractBaseDataInfo>> referencedAllNonProcBaseDatas = referenceData.getReferencedAllNonProcBaseDatas();
                for (Map.Entry<String, List<? extends AbstractBaseDataInfo>> entry : referencedAllNonProcBaseDatas.entrySet()){
                    String entityNumber = entry.getKey();
                    List<AbstractBaseDataInfo> infos = (List<AbstractBaseDataInfo>) entry.getValue();
                    AbnormalBaseData abnormalBaseData = new AbnormalBaseData();
                    List<NonProcBaseDataReferInfo> nonProcBaseDataReferInfos = ProcessMigrateUtil.collectAbnormalNonProcBaseData(fileInfo, entityNumber, infos, idInconsistentBaseData, abnormalBaseData, numberInconsistentBaseData, procBaseDataNotExistMap, true, schemeId);
                    DynamicConfigSchemeEntity dynamicConfigSchemeEntity = schemeMap.getOrDefault(schemeId, new DynamicConfigSchemeEntityImpl());
                    String schemeNumber = dynamicConfigSchemeEntity.getNumber();
                    ILocaleString schemeName = dynamicConfigSchemeEntity.getName();
                    for (NonProcBaseDataReferInfo referInfo : nonProcBaseDataReferInfos) {
                        // Suffixing the number with the scheme number, for example "EMP01" in
                        // "S01" becoming "EMP01(S01)", keeps sub-scheme references in their own
                        // row when rows are grouped by number below. The type gains the localized
                        // sub-scheme label.
                        referInfo.setNumber(String.format("%s(%s)", referInfo.getNumber(), schemeNumber));
                        referInfo.setProcNumber(String.format("%s(%s)", referInfo.getProcNumber(), schemeNumber));
                        referInfo.setName(String.format("%s(%s)", referInfo.getName(), schemeName == null? "": schemeName.getLocaleValue()));
                        referInfo.setType(String.format("%s(%s)", referInfo.getType(), ResManager.loadKDString("子方案", "WorkflowProcessImportPlugin_12",
                                "bos-wf-formplugin", new Object[0])));
                    }
                    referInfos.addAll(nonProcBaseDataReferInfos);
                    if (!abnormalBaseData.isEmpty()){
                        // Abnormal records from a sub-scheme carry the same scheme suffixes, so
                        // the downloaded detail can tell them apart from the process's own
                        // records.
                        abnormalBaseData.setProcName(String.format("%s(%s)",abnormalBaseData.getProcName(), schemeName == null? "": schemeName.getLocaleValue()));
                        abnormalBaseData.setProcNumber(String.format("%s(%s)",abnormalBaseData.getProcNumber(), schemeNumber));
                        abnormalBaseDatas.add(abnormalBaseData);
                    }
                }
            }
        }

        int count = 0;
        if (referInfos.isEmpty() == false){
            Set<String> referedEntities = null;
            // numberInfoMap keeps the last reference seen for each number and supplies that row's
            // process number, type and name. numberDatasMap keeps every reference, for the counts,
            // and referEntityMap holds the referenced entity numbers for each number.
            Map<String, NonProcBaseDataReferInfo> numberInfoMap = new HashMap<>(16);
            Map<String, List<NonProcBaseDataReferInfo>> numberDatasMap = new HashMap<>(16);
            Map<String, Set<String>> referEntityMap = new HashMap<>(16);
            Map<String,String> entityNumberNameMap = new HashMap<>(16);
            for (NonProcBaseDataReferInfo info : referInfos){
                String number = info.getNumber();
                numberInfoMap.put(number, info);

                List<NonProcBaseDataReferInfo> nonProcBaseDataReferInfos = numberDatasMap.get(number);
                if (nonProcBaseDataReferInfos == null){
                    nonProcBaseDataReferInfos = new ArrayList<>(10);
                }
                nonProcBaseDataReferInfos.add(info);
                numberDatasMap.put(number, nonProcBaseDataReferInfos);

                String entityNumber = info.getReferedBaseDataNumber();
                // Entity display names are cached per entity number. A metadata failure stores
                // "ERROR", so the lookup is not retried for that entity.
                String entityName = entityNumberNameMap.get(entityNumber);
                if (entityName == null){
                    try{
                        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
                        entityName = String.valueOf(entityType.getDisplayName());
                        entityNumberNameMap.put(entityNumber, entityName);
                    } catch(Exception e){
                        logger.info("readMetaDataError{}", e);
                        entityName = "ERROR";
                        entityNumberNameMap.put(entityNumber, entityName);
                    }
                }
                referedEntities = referEntityMap.get(number);
                if (referedEntities == null){
                    referedEntities = new HashSet<String>();
                    referEntityMap.put(number, referedEntities);
                }
                referedEntities.add(info.getReferedBaseDataNumber());
            }
            IDataModel model = this.getModel();

            int rowIdx = 0;
            int entrySize = referEntityMap.size();
            count = entrySize;
            // One row per distinct number. Rows are written in HashMap iteration order, so their
            // order is not fixed.
            model.batchCreateNewEntryRow(ENTRY_NONPROCBASEDATA, entrySize);
            //非流程基础资料待关注数据
            ResManager.loadKDString("%1$s上选择的%2$s等数据，在当前环境上不存在，导入后请根据下载详情进行调整", "WorkflowProcessImportPlugin_5", "bos-wf-formplugin", new Object[0]);
            String newTpl = ResManager.loadKDString("存在%1$s条匹配异常的数据，其中%2$s条需要人工处理，请根据下载详情进行分析和调整。", "WorkflowProcessImportPlugin_11", "bos-wf-formplugin", new Object[0]);
            for(Map.Entry<String, Set<String>> entry : referEntityMap.entrySet()){
                String number = entry.getKey();
                NonProcBaseDataReferInfo info = numberInfoMap.get(number);
                Set<String> entityNumbers = entry.getValue();
                StringBuilder temp = new StringBuilder();
                int index = 0;
                int size = entityNumbers.size();
                for (String entityNumber : entityNumbers){
                    String entityName = entityNumberNameMap.get(entityNumber);
                    temp.append(entityName);
                    if (index++ < size - 1){
                        temp.append("、");
                    }
                }
                List<NonProcBaseDataReferInfo> referedDataList = numberDatasMap.get(number);
                // Example: a number referenced 4 times, once as "notexist" and once as
                // "mutiSameNumber", gives the note "存在4条匹配异常的数据，其中2条需要人工处理，请根据下载详情进行分析和调整。".
                int errorCount = calculateErrorCountByErrorType(referedDataList);
                String note = String.format(newTpl, referedDataList==null ? 0 : referedDataList.size(), errorCount);
                model.setValue(FIELD_PROCNUMBER, info.getProcNumber(), gloablRowIndex);
                model.setValue(FIELD_TYPE, info.getType(), gloablRowIndex);
                model.setValue(FIELD_NUMBER, number, gloablRowIndex);
                model.setValue(FIELD_NAME, info.getName(), gloablRowIndex);
                model.setValue(FIELD_NOTE, note, gloablRowIndex);
                gloablRowIndex++;
            }
        }
        // As with the process tab, the caption shows the total number of rows across all files
        // checked so far.
        String tabName = String.format(ResManager.loadKDString("非流程基础资料(%s)", "WorkflowProcessImportPlugin_8", "bos-wf-formplugin", new Object[0]), gloablRowIndex);
        updateTabName(TABKEY_NONPROCBASEDATA, tabName);
    }


    /**
     * Counts the references whose errorType is "notexist" or "mutiSameNumber". Other error types
     * count only toward the total in the note, and a null or empty list gives 0.
     */
    private int calculateErrorCountByErrorType(List<NonProcBaseDataReferInfo> referedDataList) {
        if (referedDataList == null || referedDataList.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (NonProcBaseDataReferInfo nonProcBaseDataReferInfo : referedDataList) {
            String errorType = nonProcBaseDataReferInfo.getErrorType();
            if ("notexist".equals(errorType) || "mutiSameNumber".equals(errorType)) {
                count++;
            }
        }
        return count;
    }

    /**
     * 改变向导导航栏的步骤.
     * @param prev true：标识当前是上一步，也即后退。false：标识当前点击的是下一步。
     */
    private void changeStep(boolean prev){
        // Moves the wizard one step back or forward, updating both the model's step and the
        // wizard's status options. Going back requires step ≥ 2, and going forward requires a step
        // option to exist after the current one.
        IDataModel model = this.getModel();
        int step = (int) model.getValue(FIELD_STEP);
        Wizard wizard = this.getControl(WIZARD);
        List<StepsOption> stepsOptions = wizard.getStepsOptions();
        int nextStep = 0;
        StepsOption stepsOption = null;
        if (prev){
            // Example going back from 3: option index 2 becomes "wait", index 1 becomes "process",
            // and the model step becomes 2.
            stepsOption = stepsOptions.get(step - 1);
            stepsOption.setStatus("wait");

            nextStep = step - 1;
            StepsOption prevStep  = stepsOptions.get(nextStep - 1);
            prevStep.setStatus("process");
            model.setValue(FIELD_STEP, nextStep);
        } else{
            // Example going forward from 1: option index 0 becomes "finish", index 1 becomes
            // "process", the model step becomes 2, and currentStep is sent as 1.
            StepsOption lastStep = stepsOptions.get(step - 1);
            lastStep.setStatus("finish");

            nextStep = step + 1;
            stepsOption = stepsOptions.get(nextStep - 1);
            stepsOption.setStatus("process");
            model.setValue(FIELD_STEP, nextStep);
        }
        Map<String, Object> currentStepMap = new HashMap<>();
        currentStepMap.put("currentStatus", "process"); 
        currentStepMap.put("currentStep", nextStep - 1);// 从0开始，步骤是步骤条中第几个。
        // Both the current-step map and the changed options are pushed to the wizard, so the step
        // bar shows the new statuses.
        wizard.setWizardCurrentStep(currentStepMap);
        wizard.setWizardStepsOptions(stepsOptions);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt){
        super.confirmCallBack(evt);
        MessageBoxResult result = evt.getResult();
        // Any answer other than No continues.
        if (MessageBoxResult.No.equals(result)){
            return;
        }
        String callBackId = evt.getCallBackId();
        // Only the overwrite confirmation leads to the base data check. Its existing process
        // numbers were already cached in stepOneClickNext.
        if (KEY_CONFIRM_GOTOTHESECONDSTEP.equals(callBackId)){
            checkReferedBaseDatas();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Drops all four cached JSON entries when the form closes, so a later check starts with
        // none of them.
        this.getPageCache().remove(KEY_EXISTING_PROCNUMBERS);
        this.getPageCache().remove(KEY_ABNORMAL_BASEDATAS);
        this.getPageCache().remove(KEY_IDINCONSISTENT_BASEDATAS);
        this.getPageCache().remove(KEY_NUMBERINCONSISTENT_BASEDATAS);
    }
}
