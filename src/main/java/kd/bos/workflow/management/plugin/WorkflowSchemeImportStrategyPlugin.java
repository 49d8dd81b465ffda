/*
 * Drives the import-strategy page where the user decides how each workflow scheme in an import
 * batch is handled. On creation it reads a JSON list of ImportSchemeParameter from the "parameter"
 * custom parameter. It sorts each one into one of three card entries: new processes, existing with
 * differences, and existing without differences. It also caches each diff result in the page cache
 * for the change tooltip. On confirm it rereads the same parameter, binds each row's chosen
 * strategy back onto the parameter with the same number, and checks edit permission and mobile
 * bill summary conflicts, possibly pausing for a Yes/No/Cancel dialog that re-enters confirm. It
 * then holds per-process import mutex locks around the repository import, returns a result map to
 * the parent and closes; beforeClosed clears the cached diff entries.
 */
package kd.bos.workflow.management.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bpmn.model.deploy.ExportScheme;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.engine.impl.scheme.enumeration.ImportType;
import kd.bos.workflow.engine.impl.scheme.model.ImportSchemeParameter;
import kd.bos.workflow.engine.impl.scheme.model.ProcessDiffResult;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.management.batchsetting.MutexResult;
import kd.bos.workflow.validation.ValidationError;

/**
 * WorkflowSchemeImportStrategyPlugin.java
 * <p>
 * 工作流方案导入策略插件
 *
 */
public class WorkflowSchemeImportStrategyPlugin extends AbstractWorkflowPlugin implements TipsListener {
	
    // 按钮，确定
    private static final String BTN_CONFIRM = "btnok";
    
    // 新建流程实体集合容器
    private static final String ENTRYFORNEW = "entryfornew";
    
    // 已存在且有差异实体集合容器
    private static final String ENTRYENTITY = "entryentity";
    
    // 已存在且无差异实体集合容器
    private static final String ENTRYFORNODIFF = "entryfornodiff";
    
    // 数量
    private static final String LABEL_COUNT = "count";
    
    // 新建数量
    private static final String LABEL_COUNTFORNEW = "countfornew";
    
    // 已存在且有差异数量
    private static final String LABEL_DIFFCOUNT = "diffcount";
    
    // 已存在且无差异数量
    private static final String LABEL_NODIFFCOUNT= "nodiffcount";	
	
	// 新建流程列名
    private static final String NAMEFORNEW = "namefornew";
    private static final String NUMBERFORNEW = "numberfornew";
    private static final String STRATEGYFORNEW = "strategyfornew";
    
	// 已存在且有差异列名
    private static final String PROCNAME = "procname";
    private static final String PROCNUMBER = "procnumber";
    private static final String PROCNUMBER_NODIFF = "numberfornodiff";
    private static final String PROCNAME_NODIFF = "namefornodiff";
    private static final String CHANGES = "changes";
    private static final String TIP_CHANGES = "changestip";
    private static final String STRATEGY = "strategy";
    // 已存在且无差异列名
    private static final String STRATEGY_NODIFF = "strategyfornodiff";
    /**
     * The "sv_" keys are hyperlink controls that open the resource-word version picker; the
     * matching non-prefixed keys store the process definition id chosen there, which
     * getEntrySchemeParameters copies into setSyncResWordsId.
     */
    private static final String SV_SYNCHRONIZE_RESOURCEWORDS = "sv_syncreswords";
    private static final String SYNCHRONIZE_RESOURCEWORDS = "syncreswords";
    private static final String SV_SYNCHRONIZE_RESOURCEWORDS_NODIFF = "sv_syncreswordsfornodiff";
    private static final String SYNCHRONIZE_RESOURCEWORDS_NODIFF = "syncreswordsfornodiff";
    
    // 标题面板
    private static final String TITLE_PANELFORNEW = "titlepanelfornew";
    private static final String TITLE_PANELFOREXIST = "titlepanelforexist";
    private static final String TITLE_PANELFORDIFF = "titlepanelfordiff";
    private static final String TITLE_PANELFORNODIFF = "titlepanelfornodiff";

    // 方案面板
    private static final String SCHEME_PANELFORNEW = "schemepanelfornew";
    private static final String SCHEME_PANELFORDIFF = "schemepanelfordiff";
    private static final String SCHEME_PANELFORNODIFF = "schemepanelfornodiff";

    /**
     * Filled with a plain integer count, so a count of 3 renders the template with 3 in place of
     * %s.
     */
    private final String COUNT_TPL = ResManager.loadKDString("%s个", "WorkflowSchemeImportStrategyPlugin_1",
        "bos-wf-formplugin", new Object[0]);
	
    /**
     * Filled in initPanel with the number of added plus removed nodes of a diff result.
     */
    private final String TIP_TPL = ResManager.loadKDString("节点或线存在%s个变动", "WorkflowSchemeImportStrategyPlugin_2",
        "bos-wf-formplugin", new Object[0]);
    
    // 变动结果集前缀
    private static final String PREFIX_CHANGES = "diff_";
    
    // 已有且有差异的流程个数缓存key
    private static final String CACHE_KEY_DIFFCOUNT = "diffcount";
    
    /**
     * Callback id of the cover-confirmation dialog; confirmCallBack only resumes the import when
     * the closed box carries this id.
     */
    private static final String COVER_IMPORT_MBSUMMARYCFG = "coverImportMBSummaryCfg";

	// dcxml序列化，忽略集合pk判定
	private DcxmlSerializer serializer = new DcxmlSerializer(ExportScheme.getDCBinder());
	
	private Log log = LogFactory.getLog(this.getClass());

	public WorkflowSchemeImportStrategyPlugin() {
		super();
        // Set once here so every deserializeFromString call in checkMobileBillSummaryCfg uses the
        // same setting.
        serializer.setColloctionIgnorePKValue(true);
	}
	
	@SuppressWarnings("unchecked")
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // click dispatches on these three keys; any other key falls through to the parent plugin.
        addClickListeners(new String[] {BTN_CONFIRM, SV_SYNCHRONIZE_RESOURCEWORDS, SV_SYNCHRONIZE_RESOURCEWORDS_NODIFF });
        Label tip = this.getControl(TIP_CHANGES);
        // Registering this plugin as the tips listener is what lets beforeShowTips supply the
        // cached diff JSON when the change tip opens.
        tip.addTipsListener(this);
    }
	
	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		List<ImportSchemeParameter> schemeParameters = SerializationUtils
				.fromJsonStringToList(parameter.getCustomParam("parameter").toString(), ImportSchemeParameter.class);
		this.initPanel(schemeParameters);
	}

	/**
	 * 初始化方案导入策略页面
	 *
	 * @param schemeParameters 方案导入参数列表
	 */
	private void initPanel(List<ImportSchemeParameter> schemeParameters) {
		// With no parameters the page stays as designed: no rows, no cache entries and no count
		// labels set.
		if (schemeParameters == null || schemeParameters.isEmpty()) {
			log.debug("初始化方案导入策略页面需要的参数为空！");
			return;
		}

		ProcessDiffResult result = null;
		IDataModel model = this.getModel();
		int newCount = 0;
		int diffCount = 0;
		int noDiffCount = 0;
		String procName = null;
		String procNumber = null;
		// Builds the displayed name, e.g. name "Leave" and number "P001" give "Leave ( P001 )".
		String TPL_NUMBER = "%s ( %s )";
		Map<String, String> retMap = new HashMap<>();
		for (ImportSchemeParameter parameter : schemeParameters) {
			procNumber = parameter.getNumber();
			procName = String.format(TPL_NUMBER, parameter.getName(), procNumber);
			result = parameter.getDiffResult();
			if (result != null) {
			    // A non-null diff result means a process with this number already exists; a null
			    // one sends the scheme to the new-process entry.
			    if(result.isExistDiff()){// 已存在且有差异
			        // Each counter is used as the row index of the row just created and is
			        // advanced only after that row is filled, so row i of each entry holds the
			        // i-th scheme of its category.
			        model.createNewEntryRow(ENTRYENTITY);
	                model.setValue(PROCNAME, procName, diffCount);
	                model.setValue(PROCNUMBER, procNumber, diffCount);
	                // For example 2 added nodes and 1 removed node put the tip text with 3 changes
	                // into this row.
	                model.setValue(CHANGES, String.format(TIP_TPL, result.getAddedNodes().size() + result.getRemovedNodes().size()), diffCount);
	                // Key is "diff_" plus the row index, e.g. "diff_0"; beforeShowTips reads it by
	                // selected row and beforeClosed removes it by counting up to diffCount.
	                retMap.put(String.format("%s%s", PREFIX_CHANGES, diffCount), SerializationUtils.toJsonString(result));
	                this.initSyncResWords(ENTRYENTITY, model, procNumber, diffCount, SV_SYNCHRONIZE_RESOURCEWORDS);
					diffCount++;
			    }else{// 已存在且无差异
			        model.createNewEntryRow(ENTRYFORNODIFF);
                    model.setValue(PROCNAME_NODIFF, procName, noDiffCount);
                    model.setValue(PROCNUMBER_NODIFF, procNumber, noDiffCount);
                    this.initSyncResWords(ENTRYFORNODIFF, model, procNumber, noDiffCount, SV_SYNCHRONIZE_RESOURCEWORDS_NODIFF);
			        noDiffCount++;
			    }
			} else {// 不存在
			    model.createNewEntryRow(ENTRYFORNEW);
				model.setValue(NAMEFORNEW, procName, newCount);
				model.setValue(NUMBERFORNEW, procNumber, newCount);
				newCount++;
			}
		}
		if(!retMap.isEmpty()) {
			this.getPageCache().put(retMap);
		}
		// Stored even when it is 0, because beforeClosed uses this value to know how many "diff_"
		// keys to remove.
		this.getPageCache().put(CACHE_KEY_DIFFCOUNT, String.valueOf(diffCount));
		
		// The new-process panels are shown only when there is at least one new scheme; the diff
		// and no-diff count labels below are always set.
		if (newCount > 0) {
			this.getView().setVisible(Boolean.TRUE, TITLE_PANELFORNEW, SCHEME_PANELFORNEW);
			Label countForNew = this.getControl(LABEL_COUNTFORNEW);
			countForNew.setText(String.format(COUNT_TPL, newCount));
		}
		// The shared "existing" title appears when either existing category has rows, and each
		// sub-panel only when its own category has rows.
		if(diffCount > 0 && noDiffCount > 0){
		    this.getView().setVisible(Boolean.TRUE, TITLE_PANELFOREXIST, TITLE_PANELFORDIFF, TITLE_PANELFORNODIFF,
                SCHEME_PANELFORDIFF, SCHEME_PANELFORNODIFF);
		}else {
		    if(diffCount > 0){
		        this.getView().setVisible(Boolean.TRUE, TITLE_PANELFOREXIST, SCHEME_PANELFORDIFF);
		    }else if(noDiffCount > 0){
		        this.getView().setVisible(Boolean.TRUE, TITLE_PANELFOREXIST, SCHEME_PANELFORNODIFF);
		    }		    
		}
		

        Label countForDiff = this.getControl(LABEL_DIFFCOUNT); 
        countForDiff.setText(String.format(COUNT_TPL, diffCount));
        
        Label countForNoDiff = this.getControl(LABEL_NODIFFCOUNT); 
        countForNoDiff.setText(String.format(COUNT_TPL, noDiffCount));
        
		Label count = this.getControl(LABEL_COUNT);
		// The overall existing count adds both existing categories, e.g. 2 with differences and 3
		// without give 5.
		count.setText(String.format(COUNT_TPL, diffCount + noDiffCount));
		
		// Runs after all rows exist, because it may replace the combo items and set the strategy
		// value on those rows.
		this.initStrategyItems(newCount, diffCount, noDiffCount);

	}
	
    /**
     * 初始化已有流程的同步自身资源词条超链接
     * @param entryEntity
     * @param model
     * @param procNumber 流程编码
     * @param index 实体行索引
     * @param controlKey 控件Key
     */
    private void initSyncResWords(String entryEntity, IDataModel model, String procNumber, int index, String controlKey){
        // When previous versions with resource words exist the hyperlink is left at its form
        // default; it is only ever hidden here.
        List<ComboItem> versions = DesignerModelUtil.getProcdefPreviousVersionItemsWithResourceWords(procNumber);
        if (versions == null || versions.isEmpty()) {
            CardEntry cardEntry = (CardEntry)getView().getControl(entryEntity);
            // 如果无可选版本则隐藏同步资源词条的超链接
            cardEntry.setChildVisible(false, index, new String[] { controlKey });
        }
		
    }
    
    /**
     * 初始化导入策略下拉框的items值
     * @param newCount
     * @param diffCount
     * @param noDiffCount
     */
    private void initStrategyItems(int newCount, int diffCount, int noDiffCount){
        // Items are replaced only when the batch holds exactly one scheme. A single new or
        // differing process can only be created, and a single unchanged one can be created or
        // covered. Any other mix keeps the combo items defined on the form. In the replaced case
        // the value defaults to CREATE.
        List<ComboItem> items = new ArrayList<>();
        // 控件id
        String controlKey = null;
        ComboItem newItem = new ComboItem(new LocaleString(
            ResManager.loadKDString("新建", "WorkflowSchemeImportStrategyPlugin_3",
                "bos-wf-formplugin", new Object[0])),
            ImportType.CREATE.toString());
		// 仅有一个流程时重设导入策略下拉项
		if (newCount == 1 && diffCount == 0 && noDiffCount == 0) {
			// 新建
			controlKey = STRATEGYFORNEW;
			items.add(newItem);
		} else if (diffCount == 1 && newCount == 0 && noDiffCount == 0) {
			// 新建
			controlKey = STRATEGY;
			items.add(newItem);
		} else if (noDiffCount == 1 && newCount == 0 && diffCount == 0) {
			// 新建、覆盖
			controlKey = STRATEGY_NODIFF;
			items.add(newItem);
			items.add(new ComboItem(new LocaleString(
					ResManager.loadKDString("覆盖", "WorkflowSchemeImportStrategyPlugin_4",
							"bos-wf-formplugin", new Object[0])),
					ImportType.COVER.toString()));
		}
		// controlKey stays null and items empty for multi-scheme batches, so this guard leaves the
		// form untouched then.
		if (items.size() > 0 && controlKey != null) {
			ComboEdit strategy = this.getControl(controlKey);
			strategy.setComboItems(items);
			this.getModel().setValue(controlKey, ImportType.CREATE.toString());
		}	    
    }
	
	@Override
	public void click(EventObject evt) {
		Control ctrl = (Control) evt.getSource();
		String key = ctrl.getKey();
        // 确定，根据选择的操作进行方案的导入
        switch (key) {
            case BTN_CONFIRM:
                // First pass: no dialog has been answered yet, so the cover flag is null.
                this.confirm(false, null);
                break;
            // 同步自身资源词条
            case SV_SYNCHRONIZE_RESOURCEWORDS:
                // Arguments are: action id for the picker, entry, number field, field that stores
                // the chosen definition id, and hyperlink field that shows the chosen version.
                this.showResWordsVersion(SV_SYNCHRONIZE_RESOURCEWORDS, ENTRYENTITY, PROCNUMBER,
                    SYNCHRONIZE_RESOURCEWORDS, SV_SYNCHRONIZE_RESOURCEWORDS);
                break;
            case SV_SYNCHRONIZE_RESOURCEWORDS_NODIFF:
                this.showResWordsVersion(SV_SYNCHRONIZE_RESOURCEWORDS_NODIFF, ENTRYFORNODIFF, PROCNUMBER_NODIFF,
                    SYNCHRONIZE_RESOURCEWORDS_NODIFF, SV_SYNCHRONIZE_RESOURCEWORDS_NODIFF);
                break;
            default:
                super.click(evt);
                break;
        }
	}
	
	/**
	 * 导入选择的方案
	 */
	private void confirm(boolean isConfirmCallBack, Boolean isCoverSummaryCfg) {
	    //获取方案导入参数列表
		List<ImportSchemeParameter> importParameters = this.getImportParameters();
		// The parameter is reread from the show parameter on every confirm, so a callback pass
		// starts from freshly deserialized objects.
		if (importParameters == null || importParameters.isEmpty()) {
			log.warn("缓存中取到的 ImportSchemeParameters为空！");
			this.getView().showErrorNotification(ResManager.loadKDString("操作失败！",
				"WorkflowSchemeImportStrategyPlugin_5", "bos-wf-formplugin", new Object[0]));
			return;
		}
		try {
		    //根据页面所选内容，获取用户选择的方案并且设置导入策略
			List<ImportSchemeParameter> schemeParameters = this.getSchemeParameters(importParameters);
			if (schemeParameters.isEmpty()) {
				this.getView().showTipNotification(
						ResManager.loadKDString("没有需要新建或覆盖的流程。", "WorkflowSchemeImportStrategyPlugin_6",
								"bos-wf-formplugin", new Object[0]));
				return;
			}
			
			// Key is the process number and the import type joined by a comma;
			// checkMobileBillSummaryCfg splits it back at the comma into those two parts.
			Map<String, String> procNumberContent = new HashMap<String, String>(schemeParameters.size());		
			for(ImportSchemeParameter schemeParameter : schemeParameters) {
				String procNumberImportType = String.format("%s,%s", schemeParameter.getNumber(), schemeParameter.getImportType().toString());
				procNumberContent.put(procNumberImportType, schemeParameter.getSchemeContent());
			}
	
			// A false result means an error was shown or the cover dialog was opened; in the
			// dialog case the import resumes through confirmCallBack.
			if(!this.checkMobileBillSummaryCfg(schemeParameters, procNumberContent, isConfirmCallBack, isCoverSummaryCfg)) {
				return;
			}
			
			//执行导入
			this.importSchemes(importParameters, schemeParameters);
		} catch (Exception e) {
			this.getView().showErrorNotification(e.getMessage());
			log.warn(WfUtils.getExceptionStacktrace(e));
		}
	}

	/**
	 * 获取方案导入参数从父页面传递的参数
	 * 
	 * @return
	 */
	private List<ImportSchemeParameter> getImportParameters() {
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		Object parameter = showParameter.getCustomParam("parameter");
		// Returns an empty list rather than null when the parameter is absent, which confirm
		// reports as a failed operation.
		if (parameter != null) {
			return SerializationUtils.fromJsonStringToList(parameter.toString(), ImportSchemeParameter.class);
		}
		return new ArrayList<>();
	}

	/**
	 * 遍历页面中的已存在且有差异和新建流程的实体，获取导入策略为新建/覆盖的流程，并绑定导入策略
	 *
	 * @param importParameters 原始参数列表
	 * @return 需要导入的参数列表
	 */
	private List<ImportSchemeParameter> getSchemeParameters(List<ImportSchemeParameter> importParameters) {
		// Keyed by process number; if two parameters share a number the later one replaces the
		// earlier.
		Map<String, ImportSchemeParameter> parameterMap = new HashMap<>(importParameters.size());
		for (ImportSchemeParameter importParameter : importParameters) {
			parameterMap.put(importParameter.getNumber(), importParameter);
		}
		List<ImportSchemeParameter> schemeParameters = new ArrayList<>();
		// Result order is new entry rows, then differing rows, then unchanged rows, each in row
		// order.
		schemeParameters.addAll(getEntrySchemeParameters(parameterMap, ENTRYFORNEW, NUMBERFORNEW, STRATEGYFORNEW));
		schemeParameters.addAll(getEntrySchemeParameters(parameterMap, ENTRYENTITY, PROCNUMBER, STRATEGY));
		schemeParameters.addAll(getEntrySchemeParameters(parameterMap, ENTRYFORNODIFF, PROCNUMBER_NODIFF, STRATEGY_NODIFF));
		return schemeParameters;
	}
	
	private boolean checkMobileBillSummaryCfg(List<ImportSchemeParameter> schemeParameters, Map<String, String> procNumberContent, boolean isConfirmCallBack, Boolean isCoverSummaryCfg) {
		if(procNumberContent == null || procNumberContent.isEmpty()) {
			return true;
		}
		
		// These collect messages across all processes so one notification or dialog can list every
		// conflict.
		StringBuilder sameEntityMBSummaryNumbers = new StringBuilder();
		StringBuilder notSameEntityMBSummaryNumbers = new StringBuilder();
		for (Map.Entry<String, String> entry : procNumberContent.entrySet()) {
			String procNumber = entry.getKey().split(",")[0];
			String importType = entry.getKey().split(",")[1];
			String schemeContent = entry.getValue();
			// 将方案流程内容反序列化成对象
			ExportScheme exportScheme = (ExportScheme) serializer.deserializeFromString(schemeContent, null);
			// The first process that fails the permission check stops the whole check with an
			// error.
			if(!this.checkHasPermession(exportScheme, importType)) {
				this.getView().showErrorNotification(
					ResManager.loadKDString("“所属组织”或“所属应用”不在您的管辖组织或管辖应用范围内，不能进行覆盖导入。",
						"WorkflowSchemeImportStrategyPlugin_12", "bos-wf-formplugin", new Object[0]));
				return false;
			}
			// Processes carrying no mobile bill summary settings cannot conflict and are skipped.
			List<DynamicObject> mobileBillSummarys = exportScheme.getMobileBillSummaryCfg();
			if(mobileBillSummarys == null || mobileBillSummarys.isEmpty()) {
				continue;
			}
			
			StringBuilder sameMBSummaryNumbers = new StringBuilder();
			StringBuilder notSameMBSummaryNumbers = new StringBuilder();
			// Fills the two builders with summary numbers, each followed by a full-width comma.
			this.getTargetMobileBillSummarys(mobileBillSummarys, importType, sameMBSummaryNumbers, notSameMBSummaryNumbers);
			
			// A length above 1 means at least one number was appended; the substring drops the
			// trailing comma, e.g. "A，B，" becomes "A，B".
			if(sameMBSummaryNumbers.length() > 1) {
				String mBSummaryNumbers = sameMBSummaryNumbers.substring(0, sameMBSummaryNumbers.length() - 1);
				sameEntityMBSummaryNumbers.append(String.format(ResManager.loadKDString("流程【%1$s】中的移动单据摘要设置【%2$s】；",
						"WorkflowSchemeImportStrategyPlugin_7", "bos-wf-formplugin", new Object[0]), procNumber, mBSummaryNumbers));
				
				// Only has effect on the callback pass, where the user's Yes/No answer is known.
				this.setCoverSummaryCfg(isConfirmCallBack, schemeParameters, isCoverSummaryCfg, procNumber);
			}
			
			if(notSameMBSummaryNumbers.length() > 1) {
				String summaryNumbers = notSameMBSummaryNumbers.substring(0, notSameMBSummaryNumbers.length() - 1);
				notSameEntityMBSummaryNumbers.append(String.format(ResManager.loadKDString("流程【%1$s】中的移动单据摘要设置【%2$s】；",
						"WorkflowSchemeImportStrategyPlugin_7", "bos-wf-formplugin", new Object[0]), procNumber, summaryNumbers));
			}
		}
		
		// A summary number already used by a different bill type blocks the import on every pass,
		// even after the cover dialog was answered.
		if(notSameEntityMBSummaryNumbers.length() > 1) {
			String errorNotification = String.format(ResManager.loadKDString("“%s”已经存在，但对应的单据实体不相同，不能导入，请修改编码后再尝试。",
					"WorkflowSchemeImportStrategyPlugin_8",	"bos-wf-formplugin", new Object[0]), 
						notSameEntityMBSummaryNumbers.substring(0, notSameEntityMBSummaryNumbers.length() - 1));
			this.getView().showErrorNotification(errorNotification);
			return false;
		}
		
		// On the first pass same-entity conflicts trigger the cover question; the callback pass
		// skips this and proceeds.
		if(!isConfirmCallBack && sameEntityMBSummaryNumbers.length() > 1) {
			String message = String.format(ResManager.loadKDString("“%s”已经存在，覆盖后其他引用了该移动单据摘要的流程将使用导入后的数据，是否确认覆盖？",
				"WorkflowSchemeImportStrategyPlugin_9",	"bos-wf-formplugin", new Object[0]), sameEntityMBSummaryNumbers.substring(0, sameEntityMBSummaryNumbers.length() - 1));
			this.getView().showConfirm(message, MessageBoxOptions.YesNoCancel,
				new ConfirmCallBackListener(COVER_IMPORT_MBSUMMARYCFG));
			return false;
		}
		return true;
	}
	
	/**
	 * Checks only the first process definition of the scheme and passes when there is none. For a
	 * "cover" import (case-insensitive) the organization and app come from the latest existing
	 * definition with the same key. Otherwise they come from the current request's organization
	 * and the scheme's bizapp_id. Both are then checked for the edit scene on
	 * wf_processdefinition.
	 */
	private boolean checkHasPermession(ExportScheme exportScheme, String importType) {
		List<DynamicObject> procDefs = exportScheme.getProcessDefinitions();
		if (WfUtils.isEmptyForCollection(procDefs)) {
			return true;
		}
		
		DynamicObject def = procDefs.get(0);
		if(def == null) {
			return true;
		}
		
		Long orgUnitId = RequestContext.get().getOrgId();
		String bizAppId = def.getString("bizapp_id");
		if("cover".equalsIgnoreCase(importType)) {
			ProcessDefinitionEntity latestProcDef = getRepositoryService().getLatestProcessDefinitionByKey((String) def.get("key"));
			orgUnitId = latestProcDef.getOrgUnitId();
			bizAppId = latestProcDef.getBizApp();
		}
		
		// 覆盖或新建时校验权限
		if(!AdminLevelControlManager.get().canDoOperationNew(orgUnitId, bizAppId, "wf_processdefinition",
						WfAdminJurisdictionalLimitScene.EDIT.getValue())) {
			return false;
		}
		
		return true;
	}
	
    /**
     * Runs two existence queries per summary against wf_mbillsummary_cfg. Same number with the
     * same bill type goes into the first builder; same number with another bill type goes into the
     * second. A DONOTHING import type appends to neither, though the queries still run.
     */
    private void getTargetMobileBillSummarys(List<DynamicObject> mobileBillSummarys, String importType, StringBuilder sameMBSummaryNumbers, StringBuilder notSameMBSummaryNumbers) {
    	for(DynamicObject mobileBillSummary : mobileBillSummarys) {
			String summaryNumber = mobileBillSummary.getString("number");
			String billType =	mobileBillSummary.getString("billtype_id");
			
			QFilter filter1 = new QFilter("number", "=", summaryNumber);
			QFilter filter2 = new QFilter("billtype", "=", billType);
			boolean existsSameEntityMBSummary = QueryServiceHelper.exists("wf_mbillsummary_cfg", 
					new QFilter[]{ filter1, filter2 });
			if(!ImportType.DONOTHING.toString().equals(importType) && existsSameEntityMBSummary) {
				sameMBSummaryNumbers.append(summaryNumber).append("，");
			}	
			
			QFilter filter3 = new QFilter("billtype", "!=", billType);
			boolean existsNotSameEntityMBSummary = QueryServiceHelper.exists("wf_mbillsummary_cfg", 
					new QFilter[]{ filter1,
						filter3 });
			if(!ImportType.DONOTHING.toString().equals(importType) && existsNotSameEntityMBSummary) {
				notSameMBSummaryNumbers.append(summaryNumber).append("，");
			}
		}
    }
    
    /**
     * Writes the user's answer onto every parameter whose number matches, so duplicates by number
     * all receive it.
     */
    private void setCoverSummaryCfg(boolean isConfirmCallBack, List<ImportSchemeParameter> schemeParameters, Boolean isCoverSummaryCfg, String procNumber) {
    	if(!isConfirmCallBack) {
			return;
		}
		for(ImportSchemeParameter schemeParameter : schemeParameters) {
			if(procNumber.equals(schemeParameter.getNumber())) {
				schemeParameter.setCoverSummaryCfg(isCoverSummaryCfg);
			}
		}
    }
    
    private void importSchemes(List<ImportSchemeParameter> importParameters, List<ImportSchemeParameter> schemeParameters) {
		Map<String, Object> returnData = new HashMap<>();
		List<ValidationError> results = null;
		Set<String> procNumbers = new HashSet<String>(schemeParameters.size());
		try {
			for (ImportSchemeParameter schemeParameter : schemeParameters) {
				// DONOTHING schemes take no lock but stay in the list handed to the repository
				// import.
				if (ImportType.DONOTHING == schemeParameter.getImportType()) {
					continue;
				}
				// The first lock that cannot be taken stops the import with a 5-second tip; only
				// numbers added to procNumbers are released in the finally block.
				String tip = this.requireMutexLock(schemeParameter.getName(), schemeParameter.getNumber());
				if (tip != null) {
					this.getView().showTipNotification(tip, 5000);
					return;
				}
				procNumbers.add(schemeParameter.getNumber());
			}

			// 调用仓库服务导入方案
			results = getRepositoryService().importSchemes(schemeParameters, getView().getFormShowParameter().getAppId());
		} finally {
			// Runs whether the import succeeds, returns early on a lock failure or throws; a
			// thrown exception then reaches confirm's catch.
			this.releaseMutexLock(procNumbers);
		}

		if (results != null && !results.isEmpty()) {
			returnData.put("validateResults", SerializationUtils.toJsonString(results));
		}
		// 导入是否完成标识
		returnData.put("importSchemesResult", "finish");
		// 导入流程id集合
		List<Long> processDefinitionIds = new ArrayList<>(schemeParameters.size());
		for (ImportSchemeParameter parameter : schemeParameters) {
			processDefinitionIds.add(parameter.getProcessDefinitionId());
		}
		returnData.put("processDefinitionIds", processDefinitionIds);
		
		// 导入类型
		Map<String, ImportType> importType = new HashMap<>(importParameters.size());
		// 根据名称标识导入类型
		Map<String, ImportType> importName = new HashMap<>(importParameters.size());
		for (ImportSchemeParameter importParameter : importParameters) {
		    importType.put(importParameter.getNumber(), importParameter.getImportType());
		    importName.put(importParameter.getName(), importParameter.getImportType());
		}
		if(!importType.isEmpty()) {
		    returnData.put("importType", importType);
            returnData.put("importName", importName);
		}
		
		// The parent receives this map when the page closes, and closing also triggers
		// beforeClosed's cache cleanup.
		this.getView().returnDataToParent(returnData);
		this.getView().close();
	}
	
	/**
	 * Returns null when the lock is taken, otherwise a message naming the user holding it and the
	 * process as "name(number)".
	 */
	private String requireMutexLock(String name, String number) {
		MutexResult result = BpmnModelUtil.requirePublishOrImportProcessMutexLock("import", number);
		if (!result.isSuccess()) {
			String nameNumber = String.format("%s(%s)", name, number);
			return String.format(ResManager.loadKDString("“%1$s”正在发布或导入流程“%2$s”，请稍后再试或联系管理员。",
					"WorkflowSchemeImportStrategyPlugin_11", "bos-wf-formplugin", new Object[0]),
					result.getUserName(), nameNumber);
		}
		return null;
	}

	private void releaseMutexLock(Set<String> procNumbers) {
		for (String procNumber : procNumbers) {
			BpmnModelUtil.releasePublishOrImportProcessMutexLock("import", procNumber);
		}
	}	
	
	
	/**
	 * 根据实体编号、实体中的新建/覆盖标识名称和新旧导入参数映射，获取需要导入方案的导入参数信息
	 * 
	 * @param parameterMap
	 *            新旧参数映射
	 * @param entry
	 *            实体编号
	 * @param number
	 *            存放流程编码的标识名称
	 * @param strategy
	 *            存放导入策略的标识名称
	 * @return 需要导入的参数列表
	 */
	private List<ImportSchemeParameter> getEntrySchemeParameters(Map<String, ImportSchemeParameter> parameterMap,
			String entry, String number, String strategy) {
		List<ImportSchemeParameter> schemeParameters = new ArrayList<>();
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entry);
		// A missing entry contributes nothing rather than failing.
		if (entryEntity == null) {
			return schemeParameters;
		}

		ImportSchemeParameter schemeParameter = null;
		String importType = null;
		String syncResWordsId = null;
		for (DynamicObject row : entryEntity) {
			importType = row.getString(strategy);
			// Compared case-insensitively, so rows left as do-nothing are never imported or
			// locked.
			if (ImportType.DONOTHING.toString().equalsIgnoreCase(importType)) {
				continue;
			}
			// The row number was written from these same parameters in initPanel, which is what
			// lets the lookup find the parameter.
			schemeParameter = parameterMap.get(row.getString(number));
			schemeParameter.setImportType(ImportType.getImportType(importType));
			// Only the two existing-process entries have a resource-word field; for the new entry
			// the id stays null.
			if(ENTRYENTITY.equals(entry)) {
				syncResWordsId = row.getString(SYNCHRONIZE_RESOURCEWORDS);
			} else if(ENTRYFORNODIFF.equals(entry)) {
				syncResWordsId = row.getString(SYNCHRONIZE_RESOURCEWORDS_NODIFF);
			}
			schemeParameter.setSyncResWordsId(syncResWordsId);
			schemeParameters.add(schemeParameter);
		}
		return schemeParameters;
	}
	
	
    /**
     * 选择导入流程的待同步的自身资源词条版本
     * @param key 弹出页面的Key
     * @param entryEntity 导入策略的实体标识
     * @param procNumCtrl 流程编码控件标识
     * @param syncReswordsCtrl 同步自身资源词条控件标识
     * @param svSyncReswordsCtrl 同步自身资源词条超链接控件标识
     */
	private void showResWordsVersion(String key, String entryEntity, String procNumCtrl, String syncReswordsCtrl, String svSyncReswordsCtrl) {
	    // Works on the focused card row, the one whose hyperlink was clicked.
	    CardEntry cardEntry = (CardEntry)getView().getControl(entryEntity);
        int index = cardEntry.getEntryState().getFocusRow();
        IDataModel model = this.getModel();
        Map<String, Object> params = new HashMap<>();
        String procNumber = (String)model.getValue(procNumCtrl, index);
        params.put("procNumber", procNumber);
        String procdefId = (String)model.getValue(syncReswordsCtrl, index);
        params.put("procDefId", procdefId);
        // The key doubles as the action id, which closedCallBack uses to route the picker's answer
        // back to the right entry.
        this.showForm(key, "wf_reswordsversion", params);		
	}
	

	/**
	 * <p>
	 * 显示提示框之前，设置变动提示框的数据
	 * </p>
	 * 
	 * @param evt
	 * 
	 * @see BeforeShowTipsEvent
	 */
	@Override
	public void beforeShowTips(BeforeShowTipsEvent evt) {
		// Uses the first selected row of the differing entry; its index matches the "diff_" suffix
		// written in initPanel.
		EntryGrid grid = this.getControl(ENTRYENTITY);
		int[] rows = grid.getSelectRows();
		if (rows.length > 0) {
			int row = rows[0];
			Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("result", this.getPageCache().get(String.format("%s%s", PREFIX_CHANGES, row)));
			evt.setParamsMap(paramsMap);
		} else {
			log.debug("选中行为空！");
		}
	}

	@Override
	public void afterShowTips(AfterShowTipsEvent evt) {
	}
	
	
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();   
        // Cancel abandons the import; Yes covers the existing summary settings and No does not,
        // and either answer reruns confirm as a callback pass.
        if(COVER_IMPORT_MBSUMMARYCFG.equals(callBackId)) {
        	MessageBoxResult result = messageBoxClosedEvent.getResult();
            if (MessageBoxResult.Cancel.equals(result)) {
                return;
            }
            
            Boolean isCoverSummaryCfg = Boolean.FALSE;
            if (MessageBoxResult.Yes.equals(result)) {
            	isCoverSummaryCfg = Boolean.TRUE;
            }
            this.confirm(true, isCoverSummaryCfg);
        }
    }
    
    
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        // 导入策略变化时刷新同步自身资源词条超链接的可见性
        if(STRATEGY_NODIFF.equals(propName)) {
            this.propertyChangeForStrategy(ENTRYFORNODIFF, PROCNUMBER_NODIFF, STRATEGY_NODIFF, SV_SYNCHRONIZE_RESOURCEWORDS_NODIFF);
        }else if(STRATEGY.equals(propName)) {
            this.propertyChangeForStrategy(ENTRYENTITY, PROCNUMBER, STRATEGY, SV_SYNCHRONIZE_RESOURCEWORDS);
        }
    }
    
    /**
     * 导入策略值修改时处理函数
     * @param entryEntity 导入策略的实体标识
     * @param procNumCtrl 流程编码控件标识
     * @param strategyCtrl 导入策略控件标识
     * @param resWordsCtrl 同步自身资源词条控件标识
     */
    private void propertyChangeForStrategy(String entryEntity, String procNumCtrl, String strategyCtrl, String resWordsCtrl) {
        CardEntry cardEntry = (CardEntry)getView().getControl(entryEntity);
        int index = cardEntry.getEntryState().getFocusRow();
        IDataModel model = this.getModel();
        String procNumber = (String)model.getValue(procNumCtrl, index);
        String strategyForNodiff = (String)model.getValue(strategyCtrl, index);
        List<ComboItem> versions = DesignerModelUtil.getProcdefPreviousVersionItemsWithResourceWords(procNumber);
        // The hyperlink is hidden when the row will not be imported or there is no version to
        // choose, and shown again otherwise, so switching away from do-nothing restores it.
        if (ImportType.DONOTHING.toString().equals(strategyForNodiff) || versions == null || versions.isEmpty()) {
            // 不处理或无可选版本时隐藏同步资源词条的超链接
            cardEntry.setChildVisible(false, index, new String[] { resWordsCtrl });
        } else {
            cardEntry.setChildVisible(true, index, new String[] { resWordsCtrl });
        }        
    }
    
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        // Null return data means the picker closed without a selection, leaving the row unchanged.
        if (returnData == null) {
            return;
        }
        switch (actionId) {
            case SV_SYNCHRONIZE_RESOURCEWORDS:
                this.setSyncResourceWords(ENTRYENTITY, SV_SYNCHRONIZE_RESOURCEWORDS, SYNCHRONIZE_RESOURCEWORDS,
                    returnData);
                break;
            case SV_SYNCHRONIZE_RESOURCEWORDS_NODIFF:
                this.setSyncResourceWords(ENTRYFORNODIFF, SV_SYNCHRONIZE_RESOURCEWORDS_NODIFF,
                    SYNCHRONIZE_RESOURCEWORDS_NODIFF, returnData);
                break;
            default:
                break;
        }
    }
    
    /**
     * 同步资源词条处理函数
     * @param entryEntity 导入策略的实体标识
     * @param svSyncResWords 同步自身资源词条超链接控件标识
     * @param syncResWords 同步自身资源词条控件标识
     * @param returnData
     */
    @SuppressWarnings("unchecked")
    private void setSyncResourceWords(String entryEntity, String svSyncResWords, String syncResWords, Object returnData) {
        // The picker returns "version" for the hyperlink text and "procDefId" for the stored
        // definition id; the index check skips the update when no row has focus.
        Map<String, String> data = (Map<String, String>)returnData;
        CardEntry cardEntry = (CardEntry)getView().getControl(entryEntity);
        int index = cardEntry.getEntryState().getFocusRow();
        if (index > -1) {
            IDataModel model = this.getModel();
            model.setValue(svSyncResWords, data.get("version"), index);
            model.setValue(syncResWords, data.get("procDefId"), index);
        }               
    }
    
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Removes the count key and then "diff_0" up to "diff_" of count minus one, e.g. a cached
		// "2" removes diff_0 and diff_1.
		String countStr = this.getPageCache().get(CACHE_KEY_DIFFCOUNT);
		this.getPageCache().remove(CACHE_KEY_DIFFCOUNT);
        if (WfUtils.isNotEmpty(countStr)) {
            int count = Integer.parseInt(countStr);
            for (int i = 0; i < count; i++) {
                this.getPageCache().remove(String.format("%s%s", PREFIX_CHANGES, i));
            }
        }			
	}
	
}
