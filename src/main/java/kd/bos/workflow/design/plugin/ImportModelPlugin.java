/*
 * Imports workflow process models from uploaded zip archives. Upload and remove events keep two
 * entries in the page cache: the uploaded file URLs, and a map from each URL to its original name.
 * The OK button reads these back, unpacks each zip's .process entries into DeployModel objects,
 * then validates and deploys them. Models whose number already has a stored model are held back
 * and recorded in page-cache entries. The user is then asked to confirm overwriting, and
 * confirmation callbacks rerun the import with flags set. On success, the deployed process numbers
 * go back to the parent view and the form closes.
 */
package kd.bos.workflow.design.plugin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bpmn.model.deploy.DeployModel;
import kd.bos.workflow.design.plugin.model.ImportDataInfo;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntityImpl;
import kd.bos.workflow.engine.impl.util.ImportExportProcessUtil;
import kd.bos.workflow.exception.WFErrorCode;

/**
 * Form plugin that reacts to attachment uploads, button clicks and confirmation dialogs. The
 * protected getters supply the entity form id and field names used in the model queries, so
 * overriding them retargets those queries.
 */
public class ImportModelPlugin extends AbstractWorkflowPlugin implements UploadListener,IConfirmCallBack{
    
    /**
     * 当处理“覆盖导入”操作时，覆盖的是上传文件流程编码是系统已存在的流程
     */
	private Set<String> existUrls = new HashSet<>();
	
	/**
	 * Process numbers from the current import that already have a stored model with an entry bill.
	 * While it is non-empty, importNoExistData keeps the form open for the overwrite prompt.
	 */
	private Set<String> existModelNumbers = new HashSet<>(); 
    
	/**
	 * Page-cache key for a JSON map from upload URL to original file name, used to name the zip in
	 * error messages.
	 */
	private static final String FILE_MAP = "_file_map_";
	
	/**
	 * Page-cache key for the Base64-serialized list of uploaded URLs; importNoExistData reads the
	 * same key through its literal value.
	 */
	private static final String FILE_LIST = "_file_list_";
	
	/**
	 * 保存包含系统已存在编码的流程的zip包url的缓存
	 */
	private static final String EXIST_FILE_LIST = "_exist_file_list_";
	
	/**
	 * 保存系统已存在的流程编码的缓存
	 */
	private static final String EXIST_FILE_NAME = "_exist_file_name_";
	
	/**
	 * 保存流程绑定的单据与导入的数据不一致的流程信息
	 */
	private static final String PROCESS_DIFFERENT_BILL = "process_different_bill";
	
	/**
	 * 标示是否是覆盖模型操作，true：是
	 */
	private boolean isCallBackOperation = false;
    
    /**
     * Set once the user answers the summary-overwrite prompt. While true, checkAndDeployModels
     * skips existing-model detection, the overwrite prompt and the summary check, and deployModel
     * does not filter by cached numbers.
     */
    private boolean isCallBackCoverSummary = false;
    
    /**
	 * 标识是否覆盖单据摘要配置
	 */
	protected Boolean isCoverSummaryCfg;
    
    /**
     * Callback id of the summary-overwrite prompt; confirmCallBack handles any answer to it except
     * Cancel, including No.
     */
    private static final String COVER_IMPORT_MBSUMMARYCFG = "coverImportMBSummaryCfg";
    
    /**
     * Built in the constructor from getDCBinder, with the collection PK-value ignore option turned
     * on before any deserialization.
     */
    private DcxmlSerializer serializer;

    public ImportModelPlugin() {
        
        // Because this runs in the constructor, an overriding getDCBinder is called before any
        // subclass fields are initialized.
        initSerializer();
    }
    
    private void initSerializer() {
        
        serializer = new DcxmlSerializer(getDCBinder());
        serializer.setColloctionIgnorePKValue(true);
    }
    
    /**
     * Binder that tells the serializer which types the .process content may deserialize into.
     */
    protected DcBinder getDCBinder() {
        
        return DeployModel.getDCBinder();
    }
    
    @Override
    public void registerListener(EventObject e) {

    	super.registerListener(e);
 
    	// Clicking btnok starts the import, through click below.
    	this.addClickListeners("btnok");
    	
        // Uploads and removals on this panel call upload and remove, which keep the cached file
        // list in step with the panel.
        AttachmentPanel attach = this.getControl("attachmentpanelap");
        attach.addUploadListener(this);
    }

	@SuppressWarnings("unchecked")
	@Override
	public void upload(UploadEvent evt) {
		
		// Starts from the cached list, or an empty one, and appends each new URL, so successive
		// uploads accumulate. A URL uploaded twice appears twice in the list but only once in the
		// name map.
		String cacheUrls = this.getPageCache().get(FILE_LIST);
		List<String> filelist = StringUtils.isBlank(cacheUrls) ? new ArrayList<>() : (List<String>) SerializationUtils.deSerializeFromBase64(cacheUrls);
		
		//保存文件原名称和文件url的对应关系
		String mapStr = this.getPageCache().get(FILE_MAP);
		Map<String, String> fileMap = WfUtils.isEmpty(mapStr) ? new HashMap<>() : (Map<String, String>)SerializationUtils.fromJsonString(mapStr, Map.class);
		
		// Each element of getUrls is treated as a map carrying "url" and "name" keys.
		for (Object url : evt.getUrls()) {
			Map<String, Object> map = (Map<String, Object>) url;
			String urlStr = (String) map.get("url");
			filelist.add(urlStr);
			fileMap.put(urlStr, (String) map.get("name"));
        }
		
		this.getPageCache().put(FILE_LIST, SerializationUtils.serializeToBase64(filelist));
		this.getPageCache().put(FILE_MAP, SerializationUtils.toJsonString(fileMap));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void remove(UploadEvent evt) {
		
		// Mirror of upload: drops each removed URL from both the list and the name map, then
		// writes both back.
		String cacheUrls = this.getPageCache().get(FILE_LIST);
		List<String> filelist = StringUtils.isBlank(cacheUrls) ? new ArrayList<>() : (List<String>) SerializationUtils.deSerializeFromBase64(cacheUrls);
		
		//保存文件原名称和文件url的对应关系
		String mapStr = this.getPageCache().get(FILE_MAP);
		Map<String, String> fileMap = WfUtils.isEmpty(mapStr) ? new HashMap<>() : (Map<String, String>)SerializationUtils.fromJsonString(mapStr, Map.class);
		
		for (Object url : evt.getUrls()) {
			Map<String, Object> map = (Map<String, Object>) url;
			String urlStr = (String) map.get("url");			
			// List.remove removes only the first matching occurrence.
			filelist.remove(urlStr);
			fileMap.remove(urlStr);
        }
		
		this.getPageCache().put(FILE_LIST, SerializationUtils.serializeToBase64(filelist));
		this.getPageCache().put(FILE_MAP, SerializationUtils.toJsonString(fileMap));
		
	}
	
	@Override
    public void click(EventObject evt) {

        String key = ((Control) evt.getSource()).getKey();
        if (key.equals("btnok")) {
        	// OK always starts with the pass over all uploaded files; overwriting existing models
        	// only happens later, through the confirmation callbacks.
        	this.importNoExistData();
        }
    }

	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {

		super.confirmCallBack(evt);
		
		MessageBoxResult result = evt.getResult();
		// Cancel returns without clearing the cached existing-model data.
		if (MessageBoxResult.Cancel.equals(result)) {
			return;
		} else if (MessageBoxResult.Yes.equals(result) || evt.getCallBackId().equals(COVER_IMPORT_MBSUMMARYCFG) ) {
			switch (evt.getCallBackId()) {
			case "existData":
				// Holds the numbers stored by checkAndDeployModels when an uploaded model's bill
				// differs from the stored model's bill. If any exist, a second confirmation is
				// asked before overwriting.
				String diffBillProcs = this.getPageCache().get(PROCESS_DIFFERENT_BILL);
				if (WfUtils.isNotEmpty(diffBillProcs)) {
					String tips = String.format(ResManager.loadKDString("流程编码为“%s”的流程绑定的单据与导入的数据不一致，是否继续？", "ImportModelPlugin_1", "bos-wf-formplugin", new Object[0]), diffBillProcs);
					this.getView().showConfirm(tips, MessageBoxOptions.YesNo, new ConfirmCallBackListener("differentBill"));
				} else {
					// The flag must be set before importExistData, so that checkAndDeployModels
					// skips re-detection and deployModel deploys only the cached existing numbers.
					isCallBackOperation = true;
					importExistData();
					// The caches are cleared after the overwrite so that a later attempt cannot
					// reuse stale URLs or numbers.
					emptyExistFileListCache();
					emptyExistFileNameCache();
				}
				break;
			case "differentBill":
				isCallBackOperation = true;
				importExistData();
				emptyExistFileListCache();
				emptyExistFileNameCache();
				break;
			case COVER_IMPORT_MBSUMMARYCFG:
			    // Yes sets isCoverSummaryCfg to TRUE and No sets it to FALSE. Either way, the full
			    // file list is imported again with the summary check skipped.
			    isCallBackCoverSummary = true;
			    this.isCoverSummaryCfg = Boolean.FALSE;
			    if (MessageBoxResult.Yes.equals(result)) {
			    	this.isCoverSummaryCfg = Boolean.TRUE;
			    }
			    importNoExistData();
			break;
			default:
				break;
			}
			
		}else {
			// Reached on No to the existData or differentBill prompt; clearing the caches means
			// nothing is overwritten.
			emptyExistFileListCache();
			emptyExistFileNameCache();
		}

	}
	
	/**
	 * 导入系统中已存在的编码的流程模型
	 */
	private void importExistData(){
		// Reruns importData only on the zips that contained existing models, and returns quietly
		// when none are cached. Other models in those zips are filtered out later by deployModel.
		String cacheExistUrls = this.getPageCache().get(EXIST_FILE_LIST);
		if (StringUtils.isBlank(cacheExistUrls)) {
			return;
		}
		// checkAndDeployModels wrote this entry from a HashSet, so it is read back as a Set.
		Set<String> filelist = (Set<String>) SerializationUtils.deSerializeFromBase64(cacheExistUrls);
		if (filelist == null || filelist.isEmpty()) {
			return;
		}
		boolean hasException = false;
		List<String> processNumbers = null;
		try {
			processNumbers = importData(filelist);
		} catch (Exception e) {
			handleExceptionCondition(e);
			hasException = true;
		}
		if (!hasException) {
			this.getView().returnDataToParent(processNumbers);
			this.getView().close();
		}
	}

	/**
	 * 导入系统中不存在的编码的流程模型
	 */
	private void importNoExistData() {
		// Uses the literal value of FILE_LIST.
		String cacheUrls = this.getPageCache().get("_file_list_");
		if (StringUtils.isBlank(cacheUrls)) {
			this.getView().showMessage(
					ResManager.loadKDString("请上传文件，或等待文件上传完成。", "ImportModelPlugin_2", "bos-wf-formplugin", new Object[0]));
			return;
		}
		List<String> filelist = (List<String>) SerializationUtils.deSerializeFromBase64(cacheUrls);
		if (filelist == null || filelist.isEmpty()) {
			this.getView().showMessage(
					ResManager.loadKDString("请上传文件，或等待文件上传完成。", "ImportModelPlugin_2", "bos-wf-formplugin", new Object[0]));
			return;
		}
		boolean hasException = false;
		List<String> processNumbers = null;
		try {
			processNumbers = importData(filelist);
		} catch (Exception e) {
			handleExceptionCondition(e);
			hasException = true;
		}
		// The form closes only when no existing model was found; otherwise it stays open for the
		// overwrite prompt shown by checkAndDeployModels.
		if (!hasException && existModelNumbers.isEmpty()) {
			this.getView().returnDataToParent(processNumbers);
			this.getView().close();
		}
	}
	
	/**
	 * 处理导入过程中的异常信息
	 * 
	 * @param e 异常
	 */
	private void handleExceptionCondition(Exception e){
		// importData rethrows business errors wrapped in a new KDBizException whose cause is the
		// original. For summary conflicts, that cause came from checkMobileBillSummaryCfg with the
		// process number as its first argument, which is recovered here.
		String errorNotification;
		if (e instanceof KDBizException) {
			Throwable throwable = ((KDBizException) e).getCause();
			String procNumber = "";
			if (throwable instanceof KDBizException) {
				Object[] args = ((KDBizException) throwable).getArgs();
				if (args != null && args.length > 0) {
					procNumber = args[0].toString();
				}
			}
			ErrorCode errorCode = ((KDBizException) e).getErrorCode();
			// A same-entity summary conflict can be overwritten, so the user gets a Yes/No/Cancel
			// prompt handled by the COVER_IMPORT_MBSUMMARYCFG case.
			if (errorCode != null && "bos.wf.sameEntityMobileBillSummaryCfgExist".equals(errorCode.getCode())) {
				String message = String.format(
						ResManager.loadKDString("是否覆盖流程%1s中的“单据摘要%2s”？覆盖后其他引用该单据摘要的流程将使用导出后的新单据摘要。",
								"ImportModelPlugin_14", "bos-wf-formplugin", new Object[0]),
						procNumber, errorCode.getMessage());
				this.getView().showConfirm(message, MessageBoxOptions.YesNoCancel,
						new ConfirmCallBackListener(COVER_IMPORT_MBSUMMARYCFG));

			} else if (errorCode != null
					&& "bos.wf.notSameEntityMobileBillSummaryCfgExist".equals(errorCode.getCode())) {
				// A different-entity summary conflict cannot be overwritten; only an error is
				// shown, and the user must renumber the summary.
				errorNotification = String.format(
						ResManager.loadKDString("流程%1s中的%2s，不能导入，请修改编码后再尝试导入。", "ImportModelPlugin_15", "bos-wf-formplugin",
								new Object[0]),
						procNumber, errorCode.getMessage());
				this.getView().showErrorNotification(errorNotification);
			} else {
				// Any other business error is shown with its message and the stack trace is
				// logged.
				this.getView().showErrorNotification(e.getMessage());
				logger.warn(WfUtils.getExceptionStacktrace(e));
			}
		} else {
			this.getView().showErrorNotification(e.getMessage());
			logger.warn(WfUtils.getExceptionStacktrace(e));
		}
	}
	
	/**
     * 从process文件获取到流程模型进行处理
     * @param filelist 上传的zip文件url集合
     */
    private List<String> importData(Collection<String> filelist) {

        // Parses every entry of every zip before deploying anything, so a single bad file aborts
        // the whole batch with no model deployed.
        boolean isZipEntryEmpty = true;
        String zipFileName = "";
        List<ImportDataInfo> importDatas = new ArrayList<>(filelist.size());
        // Supplies the original zip name for each URL, used in error messages.
        Map<String, String> fileMap = (Map<String, String>) SerializationUtils.fromJsonString(this.getPageCache().get(FILE_MAP), Map.class);
        List<String> processNumbers = new ArrayList<>(10);
        try {
            for (String url : filelist) {
                // Reset for each zip, so the empty-archive check applies per archive.
                isZipEntryEmpty = true;
                zipFileName = fileMap.get(url);
                // 获取zip包
                TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
                InputStream inputStream = null;
	            try {
	                // Entry names are decoded as GBK. The raw stream is assigned inline, so the
	                // outer finally closes it even if building the ZipInputStream fails.
	                ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(inputStream = cache.getInputStream(url)), Charset.forName("GBK"));
	                // Tracks the first failure, so that an error while closing is attached as
	                // suppressed instead of replacing it.
	                Throwable primaryException = null;
	                try {
		                ZipEntry zipEntry = null;
		                while ((zipEntry = zipIn.getNextEntry()) != null) {
		                    String content;
		                    isZipEntryEmpty = false;
		                    String fileName = zipEntry.getName();
			                // 单个文件不能超过10MB
			                if (zipEntry.getSize() > 10485760L) {
			                    // The header size can be -1 when unknown; in that case the byte
			                    // count in getModelFileContent enforces the same 10485760-byte (10
			                    // × 1024 × 1024) limit.
			                    throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”中的文件“%2$s”大小超过10MB。", "ImportModelPlugin_16", "bos-wf-formplugin", new Object[0]), zipFileName, fileName));
			                }
			                // Any entry without the .process suffix rejects the whole zip,
			                // including directory entries, whose names end with "/".
			                if (!isValidFileSuffix(fileName)) {
			                    throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”中的文件“%2$s”不合法。", "ImportModelPlugin_4", "bos-wf-formplugin", new Object[0]), zipFileName, fileName));
			                }
			                if (WfUtils.isEmpty(content = getModelFileContent(zipIn, zipFileName, fileName))) {
			                    throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”的“%2$s”文件内容不能为空。", "ImportModelPlugin_6", "bos-wf-formplugin", new Object[0]), zipFileName, fileName));
			                }
		                    // The content is deserialized with the DeployModel binder; a null
		                    // result means the content is not a process model.
		                    DeployModel deployModel = (DeployModel) serializer.deserializeFromString(content, null);
		                    if (deployModel == null) {
		                        throw new KDBizException(String.format(ResManager.loadKDString("解析文件“%s”出错，请检查此文件是否为有效的process文件。", "ImportModelPlugin_7", "bos-wf-formplugin", new Object[0]), fileName));
		                    }
		                    importDatas.add(new ImportDataInfo(url, zipFileName, fileName, deployModel));
		                }
		                // An archive with no entries at all is rejected.
		                if (isZipEntryEmpty) {
			                throw new KDBizException(String.format(ResManager.loadKDString("“%s”中的流程文件无效，请重新上传。", "ImportModelPlugin_5", "bos-wf-formplugin", new Object[0]), zipFileName));
			            }
					} catch (Throwable e1) {
						primaryException = e1;
                        throw e1;
					} finally {
						if (zipIn != null) {
							if (primaryException != null) {
								try {
									zipIn.close();
								} catch (Throwable closeException) {
									primaryException.addSuppressed(closeException);
								}
							} else {
								zipIn.close();
							}
						}
					}
				} finally {
                    // An IOException here is only logged, so it cannot mask the import's own
                    // result or exception.
                    if (inputStream != null){
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            logger.warn(WfUtils.getExceptionStacktrace(e));
                        }
                    }

                }
            }
            // Validation and deployment start only after every file has parsed.
            checkAndDeployModels(importDatas, processNumbers);
            return processNumbers;
        } catch(KDBizException e){
            logger.warn(WfUtils.getExceptionStacktrace(e));
            // The rewrap keeps the error code and uses the original as cause, which
            // handleExceptionCondition reads.
            throw new KDBizException(e, e.getErrorCode(), e.getMessage());
        }
        catch (Exception e) {
            logger.warn(WfUtils.getExceptionStacktrace(e));
            // Other failures become a generic "import failed" message, without an error code or
            // cause.
            throw new KDBizException(String.format(ResManager.loadKDString("导入失败，原因：%s","ImportNodetTemplatePlugin_13","bos-wf-formplugin", new Object[0]), e.getMessage()));
        }
    }
    

	protected boolean isValidFileSuffix(String fileName) {

		return fileName.endsWith(".process");
	}
    
    /**
     * Callers always take element 0 of this list as the main model.
     */
    protected List<DynamicObject> getMainModels(DeployModel deployModel) {
        
        return deployModel.getModels();
    }
    
	protected String getEntityFormId() {
		return "wf_model";
	}
	
	
	protected String getNumberField() {
		return "key";
	}
	
	protected String getEntityNumberField() {
		return "entrabill";
	}
	
	protected String getEntityIdField() {
		return "entrabillid_id";
	}
	
	protected String getProcessTypeField() {

		return "type";
	}
	
	protected String getEntraBill(DynamicObject mainModel) {
	    
	    return mainModel.getString(getEntityNumberField());
	}

	protected String getEntraBillId(DynamicObject mainModel) {
		return mainModel.getString(getEntityIdField());
	}
	
	/**
	 * Looks up all numbers with one "in" query, selecting only the number and entry-bill fields,
	 * and keys the results by number. Returns null rather than an empty map when nothing matches,
	 * so callers test it with isNotEmptyForMap.
	 */
	private Map<String, DesignerEntity> getEntityNumberByModelNumber(List<String> numbers) {

		QFilter[] filters = new QFilter[1];
		filters[0] = new QFilter(getNumberField(), "in", numbers);
		List<DesignerEntity> entities = getRepositoryService().findEntitiesByFilters(getEntityFormId(), filters,
				String.format("%s,%s", getNumberField(), getEntityNumberField()), null);
		if (entities.isEmpty()) {
			return null;
		}
		Map<String, DesignerEntity> map = new HashMap<>(entities.size());
		for (DesignerEntity entity : entities) {
			map.put(entity.getNumber(), entity);
		}
		return map;
	}
    
    /**
     * Passes empty names, so a size error raised through this overload has blank zip and file
     * names.
     */
    private String getModelFileContent(ZipInputStream zipIn) throws IOException {
        
        return getModelFileContent(zipIn, "", "");
    }
    
    /**
     * Reads the current entry in 4096-byte chunks until read returns no bytes, and decodes the
     * bytes as UTF-8. The running total enforces the 10MB limit even when the header size is
     * unknown. Example: 2560 full chunks total exactly 10485760, which passes, but one more byte
     * throws.
     */
    private String getModelFileContent(ZipInputStream zipIn, String zipFileName, String fileName) throws IOException {
        
        StringBuilder content = new StringBuilder();
        
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len = 0;
        long total = 0L;
        while ((len = zipIn.read(buffer)) > 0) {
            total += len;
            // 单个文件不能超过10MB
            if (total > 10485760L) {
                throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”中的文件“%2$s”大小超过10MB。", "ImportModelPlugin_16", "bos-wf-formplugin", new Object[0]), zipFileName, fileName));
            }
            out.write(buffer, 0, len);
        }
        byte[] buff = out.toByteArray();
        content.append(new String(buff, 0, buff.length, "UTF-8"));
        
        return content.toString();
    }
    
    /**
     * 检查流程是否符合导入条件
     *      1.检查流程是否绑定相同单据
     *      2.导入流程在本地已存在，用户是否要选择覆盖导入
     *      3.导入流程在本地不存在，直接导入
     */
	@SuppressWarnings("unchecked")
	protected void checkAndDeployModels(List<ImportDataInfo> importDatas, List<String> processNumbers) {

		// 检查导入文件中的流程是否重复
		Map<String, String> procFileMap = new HashMap<>(importDatas.size());
		// 存放流程编号合文件url对应数据
		Map<String, Map<String, String>> listZipData = new HashMap<>(importDatas.size());
		// 存放流程编号
		List<String> processNumbersZip = new ArrayList<>(importDatas.size());
		// First pass: validates each model and throws at the first problem, so nothing has been
		// deployed yet.
		for (ImportDataInfo importData : importDatas) {
			DeployModel deployModel = importData.getDeployModel();
			List<DynamicObject> models = getMainModels(deployModel);
			DynamicObject mainModel = models.get(0);
			Map<String, String> zipData = new HashMap<>(3);
			String processNumber = mainModel.getString(getNumberField());
			processNumbersZip.add(processNumber);
			zipData.put("url", importData.getZipFileUrl());

			String entrabill = getEntraBill(mainModel);
			String entrabillId = getEntraBillId(mainModel);
			zipData.put("entrabill", entrabill);
			// Keyed by process number, so a stored model found later can be mapped back to its zip
			// URL and bill.
			listZipData.put(processNumber, zipData);

			String zipFileName = importData.getZipFileName();
			String fileName = importData.getFileName();
			String procFile = procFileMap.get(processNumber);
			// Example: if a.zip/x.process and b.zip/y.process both hold number P1, the second one
			// throws an error naming the first.
			if (procFile != null) {
				String tip = String.format(ResManager.loadKDString("%1s 与  %2s中的%3s文件中的流程重复。", "ImportModelPlugin_8", "bos-wf-formplugin", new Object[0]), procFile, zipFileName, fileName);
				throw new KDBizException(tip);
			}
			procFileMap.put(processNumber, String.format(ResManager.loadKDString("%1s中的%2s文件", "ImportModelPlugin_9", "bos-wf-formplugin", new Object[0]), zipFileName, fileName));

			// The entry bill must exist in bos_formmeta by number, and also by id when the model
			// carries one.
			QFilter[] qFilters = new QFilter[2];
			qFilters[0] = new QFilter("number", "=", entrabill);
			if (WfUtils.isNotEmpty(entrabillId)) {
				qFilters[1] = new QFilter("id", "=", entrabillId);
			}
			if (!QueryServiceHelper.exists("bos_formmeta", qFilters)) {
				throw new KDBizException(String
						.format(ResManager.loadKDString("单据 “%s” 不存在，不能导入。", "ImportModelPlugin_10", "bos-wf-formplugin", new Object[0]), entrabill));
			}
			
			qFilters = new QFilter[2];
			// Uses the literal wf_model fields rather than the overridable getters. A stored model
			// with the same key but another bill blocks the import.
			qFilters[0] = new QFilter("key", "=", processNumber);
			qFilters[1] = new QFilter("entrabill", "!=", entrabill);
			if (QueryServiceHelper.exists("wf_model", qFilters)) {
				throw new KDBizException(String.format(ResManager.loadKDString("已存在“流程编码”为“%s”的其他单据流程，单据不一致，不能导入。", "ImportModelPlugin_13", "bos-wf-formplugin", new Object[0]), processNumber));
			}

			ImportExportProcessUtil.checkProcessTypeConsistent(processNumber, mainModel.getString(getProcessTypeField()), false);
		}

		// True means the model is held back for overwrite confirmation; false means it is deployed
		// in this pass.
		Map<String, Boolean> deployModelFlag = new HashMap<>(processNumbersZip.size());
		for (String processNumber : processNumbersZip) {
			deployModelFlag.put(processNumber, Boolean.FALSE);
		}
		Map<String, DesignerEntity> entityNumberMap = getEntityNumberByModelNumber(processNumbersZip);

		// Detection runs only on the first pass. During either callback every flag stays false,
		// and deployModel decides what to deploy.
		if (!isCallBackCoverSummary && !isCallBackDeploy() && WfUtils.isNotEmptyForMap(entityNumberMap)) {
			for (Map.Entry<String, DesignerEntity> entry : entityNumberMap.entrySet()) {
				String processNumber = entry.getKey();
				String entityNumber = entry.getValue().getEntityNumber();
				// Only stored records that have an entry bill count as existing.
				if (entityNumber != null) {

					existModelNumbers.add(processNumber);
					String url = listZipData.get(processNumber).get("url");
					existUrls.add(url);
					String entrabill = listZipData.get(processNumber).get("entrabill");
					if (entrabill != null && !entrabill.equals(entityNumber)) {
						String diffBillProcs = this.getPageCache().get(PROCESS_DIFFERENT_BILL);
						if (WfUtils.isNotEmpty(diffBillProcs)) {
							// Numbers accumulate in the cache joined by "、"; for example P1 then
							// P2 gives "P1、P2".
							diffBillProcs = String.format("%s、%s", diffBillProcs, processNumber);
						} else {
							diffBillProcs = processNumber;
						}
						this.getPageCache().put(PROCESS_DIFFERENT_BILL, diffBillProcs);
					}
					deployModelFlag.put(processNumber, Boolean.TRUE);
				}
			}
		}
		// Second pass: checks edit permission for every model. For a stored model, the stored org
		// unit and application are used instead of the uploaded ones.
		for (ImportDataInfo importData : importDatas) {
			DeployModel deployModel = importData.getDeployModel();
			List<DynamicObject> models = getMainModels(deployModel);
			DynamicObject mainModel = models.get(0);

			Long orgUnitId = getOrgUnitId(mainModel);
			String bizAppId = mainModel.getString("bizapp_id");

			if (WfUtils.isNotEmptyForMap(entityNumberMap)
					&& entityNumberMap.get(mainModel.getString(getNumberField())) instanceof ModelEntityImpl) {
				orgUnitId = ((ModelEntityImpl) entityNumberMap.get(mainModel.getString(getNumberField()))).getOrgUnitId();
				bizAppId = ((ModelEntityImpl) entityNumberMap.get(mainModel.getString(getNumberField()))).getBizApp();
			}

			// Any model outside the user's jurisdiction aborts the import before anything is
			// deployed.
			if (!AdminLevelControlManager.get().canDoOperationNew(orgUnitId, bizAppId, "wf_model",
					WfAdminJurisdictionalLimitScene.EDIT.getValue())) {
				throw new KDBizException(ResManager.loadKDString(
						"“所属组织”或“所属应用”不在您的管辖组织或管辖应用范围内，不能进行覆盖导入。",
						"WorkflowSchemeImportStrategyPlugin_12", "bos-wf-formplugin", new Object[0]));
			}
		}

		// Persisted so that importExistData and deployModel can read them in the confirmation
		// callback.
		if (existUrls != null && !existUrls.isEmpty()) {
			this.getPageCache().put(EXIST_FILE_LIST, SerializationUtils.serializeToBase64(existUrls));
		}
		if (existModelNumbers != null && !existModelNumbers.isEmpty()) {
			this.getPageCache().put(EXIST_FILE_NAME, SerializationUtils.serializeToBase64(existModelNumbers));
			// After the summary prompt, the overwrite question is not asked again.
			if (!isCallBackCoverSummary) {
				String tips = ResManager.loadKDString("是否要覆盖系统已存在的编码？", "ImportModelPlugin_3", "bos-wf-formplugin", new Object[0]);
				this.getView().showConfirm(tips, MessageBoxOptions.YesNo, new ConfirmCallBackListener("existData"));
			}
		}

		// Third pass: deploys each model in turn. The summary check runs per model, so models
		// earlier in the list are already deployed when a later one throws.
		for (ImportDataInfo importData : importDatas) {
			DeployModel deployModel = importData.getDeployModel();
			List<DynamicObject> models = getMainModels(deployModel);
			DynamicObject mainModel = models.get(0);
			String processNumber = mainModel.getString(getNumberField());
            if (!isCallBackCoverSummary){
                checkMobileBillSummaryCfg(importData.getDeployModel().getMobileBillSummaryCfg(), processNumber);
            }
			// Every number in processNumbersZip has an entry in the flag map, so the unboxing here
			// gets a value for each model.
			if (!deployModelFlag.get(processNumber)) {
				deployModel(importData, processNumbers);
			}
		}
	}
    
    /**
     * Template records read org_id and all other records read orgunitid_id. If the value is null
     * or cannot be parsed as a long, the request's current org is used.
     */
    private long getOrgUnitId(DynamicObject mainModel) {
        
        long orgUnitId = RequestContext.get().getOrgId();
        
        try {
            Object mainOrg = null;
            if (StringUtils.equals(mainModel.getDataEntityType().getName(), "wf_proctemplate")) {
                mainOrg = mainModel.get("org_id");
            }
            else {
                mainOrg = mainModel.get("orgunitid_id");
            }
            if (mainOrg != null) {
                orgUnitId = Long.parseLong(mainOrg.toString());
            }
        }
        catch (Exception e) {
            // 解析失败时使用当前组织
        }
        
        return orgUnitId;
    }
    
    /**
     * 部署单个流程模型，回调覆盖时只部署系统中已存在编码的流程
     */
    private void deployModel(ImportDataInfo importData, List<String> processNumbers) {
        
        // In the overwrite callback, only numbers listed in EXIST_FILE_NAME are deployed; other
        // models from the same zip are skipped.
        DeployModel deployModel = importData.getDeployModel();

        List<DynamicObject> models = getMainModels(deployModel);
        DynamicObject mainModel = models.get(0);
        
        String processNumber = mainModel.getString(getNumberField());
        if (!isCallBackCoverSummary && isCallBackDeploy()) {
        	// 得到系统已存在的流程编码
        	String file = this.getPageCache().get(EXIST_FILE_NAME);
        	if (WfUtils.isEmpty(file)) {
        		return;
        	}
        	Set<String> fileNames = (Set<String>) SerializationUtils.deSerializeFromBase64(file);
        	if (fileNames == null || fileNames.isEmpty()) {
        		return;
        	}
        	if (!fileNames.contains(processNumber)) {
        		return;
        	}
        }
        QFilter[] qFilters = new QFilter[1];
        qFilters[0] = new QFilter(getNumberField(), "=", processNumber);
        // When a model with this number already exists, the import overwrites it instead of
        // creating a new one.
        boolean isCover = QueryServiceHelper.exists(getEntityFormId(), qFilters);
        importModel(deployModel, isCover);
        
        // Collected numbers are returned to the parent view after a successful run.
        processNumbers.add(processNumber);

        recordImportLog(mainModel);
    }
    
    protected void recordImportLog(DynamicObject model) {

		// Writes an operation log entry under the form's app id, with the model's primary key and
		// number as arguments.
		WfUtils.addOpLogByAppId(getView().getFormShowParameter().getAppId(), "wf_model",
				"barimportmodel", new MultiLangEnumBridge("导入流程", "ImportModelPlugin_11", "bos-wf-formplugin"),
				new MultiLangEnumBridge("流程ID: %1$s 编码: %2$s", "ImportModelPlugin_12", "bos-wf-formplugin"),
				new Object[] { String.valueOf(model.getPkValue()), model.getString(getNumberField()) });
    }
    
    protected void importModel(DeployModel deployModel, boolean isCover) {
        
        // isCoverSummaryCfg stays null until the summary prompt has been answered.
        getRepositoryService().deployModel(deployModel, isCover, isCoverSummaryCfg);
    }

 	/**
 	 * For each summary config, an exact match on number, bill type and template marks a
 	 * same-entity conflict. The same number with a different bill type or template marks a
 	 * different-entity conflict, which is checked first and takes precedence.
 	 */
 	private void checkMobileBillSummaryCfg(List<DynamicObject> mobileBillSummarys, String processNumber) {
 
		StringBuilder sameEntityMBSummaryNumbers = new StringBuilder();

 		StringBuilder notSameEntityMBSummaryNumbers = new StringBuilder();
        
		for (DynamicObject mobileBillSummary : mobileBillSummarys) {

            String number = mobileBillSummary.getString("number");
            String billType = mobileBillSummary.getString("billtype_id");
            String summaryTplNum = mobileBillSummary.getString("summarytplnum");
            QFilter filter1 = new QFilter("number", "=", number);
            QFilter filter2 = new QFilter("billtype", "=", billType);
            QFilter filter4 = new QFilter("summarytplnum", "=", summaryTplNum);
            boolean existsSameEntityMBSummary = QueryServiceHelper.exists("wf_mbillsummary_cfg",
                    new QFilter[] { filter1, filter2, filter4 });
            
            if (existsSameEntityMBSummary) {
                sameEntityMBSummaryNumbers.append(number).append("，");
            }

            QFilter filter3 = new QFilter("billtype", "!=", billType);
            QFilter filter5 = new QFilter("summarytplnum", "!=", summaryTplNum);
            boolean existsNotSameEntityMBSummary = QueryServiceHelper.exists("wf_mbillsummary_cfg",
                    new QFilter[] { filter1, filter3.or(filter5) });
            if (existsNotSameEntityMBSummary) {
                // Numbers are joined with "，", and the trailing separator is trimmed below; for
                // example "S1，S2，" becomes "S1，S2".
                notSameEntityMBSummaryNumbers.append(number).append("，");
            }
        }
        if (notSameEntityMBSummaryNumbers.length() > 1) {
        	String notSamemBillSummaryCfgNumbers = notSameEntityMBSummaryNumbers.substring(0, notSameEntityMBSummaryNumbers.length() - 1);
            // The process number becomes the exception's first argument, which
            // handleExceptionCondition reads back from the cause.
            throw new KDBizException(WFErrorCode.existsNotSameEntityMBSummaryError(notSamemBillSummaryCfgNumbers), processNumber);
        }
        if (sameEntityMBSummaryNumbers.length() > 1) {
        	String mBillSummaryCfgNumbers = sameEntityMBSummaryNumbers.substring(0, sameEntityMBSummaryNumbers.length() - 1);
            throw new KDBizException(WFErrorCode.existsSameEntityMBSummaryError(mBillSummaryCfgNumbers), processNumber);
        }
    }

	private void emptyExistFileListCache(){

		// Putting null clears the entry, so a later overwrite callback finds nothing to import.
		this.getPageCache().put(EXIST_FILE_LIST, null);
	}

	private void emptyExistFileNameCache(){

		this.getPageCache().put(EXIST_FILE_NAME, null);
		// The list of processes bound to a different bill is cleared as well, so the next run's
		// warning lists only its own processes.
		this.getPageCache().put(PROCESS_DIFFERENT_BILL, null);
	}
	
	private boolean isCallBackDeploy() {
		return this.isCallBackOperation;
	}
}
