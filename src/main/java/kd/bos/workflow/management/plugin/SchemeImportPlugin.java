/*
 * Collects uploaded archive files in the page cache, then on OK opens each archive, checks every
 * entry as a workflow scheme and passes the results to a strategy form. upload and remove keep two
 * cache entries in step: a Base64-serialized list of temp-file URLs and a JSON map from URL to the
 * uploaded file name. confirm reads that list. importSchemeFiles walks each archive entry by
 * entry, and importSchemeFile checks one entry against form metadata and existing process
 * definitions, then diffs it against the latest deployed version. The first failure stops the
 * whole import with a notification; the wf_schemeimport_strategy form opens only when every entry
 * passes, and closedCallBack relays that form's outcome to the parent view.
 */
package kd.bos.workflow.management.plugin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bpmn.model.deploy.ExportScheme;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.engine.impl.scheme.model.ImportSchemeParameter;
import kd.bos.workflow.engine.impl.scheme.model.ProcessDiffResult;
import kd.bos.workflow.engine.impl.util.DynamicSchemeUtil;
import kd.bos.workflow.engine.impl.util.ImportExportProcessUtil;

/**
 * 方案导入 
 * 
 */
public class SchemeImportPlugin extends AbstractWorkflowPlugin implements UploadListener,IConfirmCallBack {
	
	private static final String FILESCHEME = ".scheme";
	private static final String BTNOK = "btnok";
	private static final String FILELIST = "_file_list_";
	private static final String FILEMAP = "_file_map_";
	
	private static final String ACTIONIDIMPORTTIP = "import_tip";
	/**
	 * Per-entry limit of 10 * 1024 * 1024 = 10,485,760 bytes, checked against both the size
	 * declared in the archive and the bytes actually read.
	 */
	private static final long MAX_ENTRY_SIZE = 10 * 1024 * 1024;
	
	/**
	 * One serializer per plugin instance, bound to the export-scheme types and reused for every
	 * entry of every archive.
	 */
	private DcxmlSerializer serializer = new DcxmlSerializer(ExportScheme.getDCBinder());
	public SchemeImportPlugin(){
		//导入时不自动生成id和id_id
		serializer.setColloctionIgnorePKValue(true);
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[]{BTNOK});
		AttachmentPanel attach = (AttachmentPanel)this.getControl("attachmentpanelap");
		attach.addUploadListener(this);
	}
	@Override
	public void upload(UploadEvent evt) {
		String cacheUrls = getPageCache().get(FILELIST);
		// The list is stored Base64-serialized while the name map is stored as JSON; both start
		// empty when nothing has been cached yet.
		List<String> filelist = StringUtils.isBlank(cacheUrls)?(new ArrayList<String>()):(List<String>)SerializationUtils.deSerializeFromBase64(cacheUrls);
		String mapStr = getPageCache().get(FILEMAP);
		Map<String,String> fileMap = WfUtils.isEmpty(mapStr)?(new HashMap<String,String>()):(Map<String,String>)SerializationUtils.fromJsonString(mapStr, Map.class);
		// Each uploaded item arrives as a map carrying "url" and "name"; the URL is the key under
		// which the temp file is later read back.
		for(Object url:evt.getUrls()){
			@SuppressWarnings("unchecked")
			Map<String,Object> map = (Map<String,Object>) url;
			String urlStr = (String) map.get("url");
			filelist.add(urlStr);
			fileMap.put(urlStr, (String) map.get("name"));
		}
		getPageCache().put(FILELIST, SerializationUtils.serializeToBase64(filelist));
		getPageCache().put(FILEMAP, SerializationUtils.toJsonString(fileMap));
	}
	@Override
	public void remove(UploadEvent evt) {
		String cacheUrls = getPageCache().get(FILELIST);
		List<String> filelist = StringUtils.isBlank(cacheUrls)?(new ArrayList<String>()):(List<String>)SerializationUtils.deSerializeFromBase64(cacheUrls);
		String mapStr = getPageCache().get(FILEMAP);
		Map<String,String> fileMap = WfUtils.isEmpty(mapStr)?(new HashMap<String,String>()):(Map<String,String>)SerializationUtils.fromJsonString(mapStr, Map.class);
		for(Object url:evt.getUrls()){
			@SuppressWarnings("unchecked")
			Map<String,Object> map = (Map<String,Object>) url;
			String urlStr = (String) map.get("url");
			// List.remove drops only the first matching URL, and the name map entry for that URL
			// goes with it.
			filelist.remove(urlStr);
			fileMap.remove(urlStr);
		}
		getPageCache().put(FILELIST, SerializationUtils.serializeToBase64(filelist));
		getPageCache().put(FILEMAP, SerializationUtils.toJsonString(fileMap));
	}
	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if(BTNOK.equals(key)){
			confirm();
		}
	}
	private void confirm() {
		// A null list means a message has already been shown, so nothing more happens.
		List<String> filelist = validate();
		if(filelist==null)return;
		try {
			importSchemeFiles(filelist);
		} catch (Exception e) {
			// Any failure, including the business errors raised while checking entries, ends here
			// as a single notification, so the strategy form does not open.
			getView().showErrorNotification(e.getMessage());
			logger.error(WfUtils.getExceptionStacktrace(e));
		}
	}
	
	private List<String> validate(){
		String cacheUrls = getPageCache().get(FILELIST);
		// Covers both a form where nothing was uploaded and one where the last file was removed,
		// which leaves an empty list in the cache.
		if(StringUtils.isBlank(cacheUrls)){
			getView().showMessage(
					ResManager.loadKDString("请上传文件，或等待文件上传完成。", "SchemeImportPlugin_1", "bos-wf-formplugin",
							new Object[0]));
			return null;
		}
		@SuppressWarnings("unchecked")
		List<String> filelist = (List<String>)SerializationUtils.deSerializeFromBase64(cacheUrls);
		if(filelist==null||filelist.isEmpty()){
			getView().showMessage(
					ResManager.loadKDString("请上传文件，或等待文件上传完成。", "SchemeImportPlugin_1", "bos-wf-formplugin",
							new Object[0]));
			return null;
		}
		return filelist;
	}
	//导入所有.scheme文件
	private void importSchemeFiles(List<String> filelist) {
		String zipFile = "";
		List<ImportSchemeParameter> parameters = new ArrayList<ImportSchemeParameter>();
		// Maps each cached temp-file URL back to the archive name the user uploaded, which is used
		// in messages.
		Map<String,String> fileMap = (Map<String,String>)SerializationUtils.fromJsonString(getPageCache().get(FILEMAP), Map.class);
		Map<String,String> procFileMap = new HashMap<String,String>();//记录流程编码及文件名称，压缩包名称，流程编码重复校验
		// procFileMap is shared by all archives, so the same process number in two different
		// archives is also rejected.
		for(String url:filelist){
			zipFile = fileMap.get(url);
			TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
			InputStream inputStream = null;
			try {
				inputStream = cache.getInputStream(url);
				// Entry names are decoded as GBK; file contents are decoded separately as UTF-8 in
				// getSchemeFileContent.
				try (ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(inputStream), Charset.forName("GBK"))) {
					ZipEntry zipEntry = null;
					while ((zipEntry = zipIn.getNextEntry()) != null) {
						String name = zipEntry.getName();
						// getSize is -1 when the archive does not record a size, so this only
						// rejects oversize entries whose size is declared; the byte count taken
						// while reading catches the rest.
						if (zipEntry != null && zipEntry.getSize() > MAX_ENTRY_SIZE) {
							throw new KDBizException(
									String.format(
											ResManager.loadKDString("文件“%s”大小超过10MB。", "SchemeImportPlugin_10",
													"bos-wf-formplugin", new Object[0]),
											name));
						}
						
						// closeEntry runs even when checking throws, so the entry is closed before
						// the exception leaves the loop.
						try {
							ImportSchemeParameter parameter = importSchemeFile(zipFile, zipIn, name, procFileMap);
							parameters.add(parameter);
						} finally {
							zipIn.closeEntry();
						}
					}
					// parameters accumulates over all archives, so this is reached only when no
					// entry has been read from any archive so far.
					if (parameters.isEmpty()) {
						throw new KDBizException(
								ResManager.loadKDString("压缩包中的方案文件无效，请重新上传。",
										"SchemeImportPlugin_2",
										"bos-wf-formplugin", new Object[0]));
					}
				}
			}catch (Exception e) {
				// Logs the archive name with the stack trace and rethrows only the message, which
				// skips all remaining archives.
				logger.error(String.format("处理 %s 文件时发生错误：%s", zipFile, WfUtils.getExceptionStacktrace(e)));
				throw new KDBizException(e.getMessage());
			}finally {
				try {
					if(inputStream!=null){
					inputStream.close();
					}
				} catch (IOException e) {
					logger.error(WfUtils.getExceptionStacktrace(e));
				}
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// All checked entries travel to the strategy form as one JSON string under "parameter";
		// that form's reply comes back in closedCallBack under the same action id.
		params.put("parameter", SerializationUtils.toJsonString(parameters));
		this.showForm(ACTIONIDIMPORTTIP, "wf_schemeimport_strategy", params);
	}
	
	//导入单个scheme文件
	private ImportSchemeParameter importSchemeFile(String zipFilename,ZipInputStream zipIn,String filename,Map<String,String> procFileMap) throws IOException{
		// Every entry must end in .scheme; any other file, including a folder entry, fails the
		// whole archive.
		if(!filename.endsWith(FILESCHEME)){
			throw new KDBizException(String.format(ResManager.loadKDString("%1$s中的文件不合法：%2$s。", "SchemeImportPlugin_3", "bos-wf-formplugin", new Object[0]), zipFilename, filename));
		}
		String content = getSchemeFileContent(zipIn, filename);
		ImportSchemeParameter parameter = new ImportSchemeParameter();
		parameter.setFilename(filename);
		if(WfUtils.isEmpty(content)){
			throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”：“%2$s”文件内容不能为空。", "SchemeImportPlugin_4", "bos-wf-formplugin", new Object[0]), zipFilename, filename));
		}
		// Parsing comes after the empty check, so a blank entry gets its own message.
		ExportScheme exportScheme = (ExportScheme)serializer.deserializeFromString(content, null);
		if(exportScheme==null){
			throw new KDBizException(String.format(ResManager.loadKDString("文件“%s”解析出错，请检查此文件是否是有效的scheme文件。", "SchemeImportPlugin_5", "bos-wf-formplugin", new Object[0]), filename));
		}
		parameter.setSchemeContent(content);
		//流程编码、单据id校验
		List<DynamicObject> processDefinitions = exportScheme.getProcessDefinitions();
		// Only the first process definition in the scheme is checked and used for name, number and
		// diff.
		final DynamicObject processDefinition = processDefinitions.get(0);
		String entrabill = processDefinition.getString("entrabill");
		// Falls back to entrabillid_id when entrabillid is empty, so either form of the bill
		// reference is accepted.
		String entraBillId = WfUtils.isEmpty(processDefinition.getString("entrabillid"))?processDefinition.getString("entrabillid_id"):processDefinition.getString("entrabillid");
		String number = processDefinition.getString("key");
		
		//流程重复校验
		String procFile = procFileMap.get(number);
		if(procFile!=null){
			String tip = String.format(ResManager.loadKDString("“%1$s”流程 与“%2$s”中的“%3$s”文件中的流程重复。", "SchemeImportPlugin_6", "bos-wf-formplugin", new Object[0]), procFile, zipFilename, filename);
			throw new KDBizException(tip);
		}
		procFileMap.put(number, String.format(ResManager.loadKDString("%1$s中的%2$s", "SchemeImportPlugin_7", "bos-wf-formplugin", new Object[0]),  zipFilename, filename));
		
		QFilter[] filters= new QFilter[2];
		filters[0]= new QFilter("number", "=" ,entrabill);
		filters[1]= new QFilter("id", "=" ,entraBillId);
		// The bill must exist with both this number and this id; a matching number under a
		// different id is refused.
		if(!QueryServiceHelper.exists("bos_formmeta", filters)){
			throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”：单据“%2$s”不存在，不能导入。", "SchemeImportPlugin_8", "bos-wf-formplugin", new Object[0]), filename, entrabill));
		}
		filters= new QFilter[2];
		filters[0]= new QFilter("key", "=" ,number);
		filters[1]= new QFilter("entrabill", "!=", entrabill);
		// A process number may already exist only when it is bound to the same bill; any existing
		// definition under this number with another bill blocks the import.
		if(QueryServiceHelper.exists("wf_processdefinition", filters)){
			throw new KDBizException(String.format(ResManager.loadKDString("已存在“流程编码”为“%s”的另一单据流程，流程绑定的单据不一致，不能导入。", "SchemeImportPlugin_9", "bos-wf-formplugin", new Object[0]), number));
		}
		//流程类型校验
		ImportExportProcessUtil.checkProcessTypeConsistent(number, processDefinition.getString("type"), true);
		parameter.setName(processDefinition.getString("name"));
		parameter.setNumber(processDefinition.getString("key"));
		//校验差异
		RepositoryService service = this.getRepositoryService();
		// With no deployed definition for this key the entry counts as new and carries no diff
		// result.
		ProcessDefinitionEntity latestProcDef = service.getLatestProcessDefinitionByKey((String)processDefinition.get("key"));
		if(latestProcDef!=null){
			ResourceEntity resource = service.getResourceById(latestProcDef.getResourceId());
			// Compares the stored data of the latest deployed resource with the default scheme's
			// resource taken from the uploaded file.
			ProcessDiffResult result = DynamicSchemeUtil.diffProcessNodes(resource.getData(),getDefaultSchemeResource(exportScheme));
			parameter.setDiffResult(result);
		}
		return parameter;
	}
	
	//获取scheme文件内容
	private String getSchemeFileContent(ZipInputStream zipIn) throws IOException{
		return getSchemeFileContent(zipIn, "");
	}
	
	private String getSchemeFileContent(ZipInputStream zipIn, String filename) throws IOException{
		StringBuilder sb = new StringBuilder();
		ByteArrayOutputStream  out = new ByteArrayOutputStream();
		byte buffer[] = new byte[4096];
		int len = 0;
		long total = 0;
		// Reads 4096 bytes at a time and keeps a running total: a stream of exactly 10,485,760
		// bytes passes, and one more byte pushes the total over the limit and throws.
		while ((len = zipIn.read(buffer)) > 0) {
			total += len;
			if (total > MAX_ENTRY_SIZE) {
				throw new KDBizException(
						String.format(
								ResManager.loadKDString("文件“%s”大小超过10MB。", "SchemeImportPlugin_10",
										"bos-wf-formplugin", new Object[0]),
								filename));
			}
			out.write(buffer,0,len);
		}
		byte[] buff = out.toByteArray();
		// The whole buffer is decoded as UTF-8 at once, so multi-byte characters split across read
		// chunks stay intact.
		sb.append(new String(buff,0,buff.length,"UTF-8"));
		return sb.toString();
	}
	
	private String getDefaultSchemeResource(ExportScheme exportScheme){
		List<DynamicObject> schemes = exportScheme.getSchemes();
		List<DynamicObject> resources = exportScheme.getResources();
		for(DynamicObject scheme:schemes){
			// Only the first scheme flagged isdefault is used; the break below stops after it even
			// when no resource matches, giving null.
			if(!scheme.getBoolean("isdefault"))continue;
			//取默认方案资源内容
			Long resourceId = scheme.getLong("jsonresourceid");
			for(DynamicObject resource:resources){
				if(resourceId.equals(resource.get("id"))){
					String data = resource.getString("data");
					// Prefers the data column and falls back to content when data is empty.
					return WfUtils.isNotEmpty(data)?data:resource.getString("content");
				}
			}
			break;
		}
		return null;
	}
	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		String actionId = evt.getActionId();
		Object returnData = evt.getReturnData();
		// Only the reply from the strategy form is handled, and a null reply does nothing.
		if(ACTIONIDIMPORTTIP.equals(actionId)){
			Map<String, Object> datas = new HashMap<String, Object>();
			if(returnData!=null){
				Map<String, Object> returnMap = (Map<String, Object>)returnData;
				// "finish" means the import ran, so the results go to the parent and this form
				// closes; any other reply is forwarded with isSuccess false and this form stays
				// open.
				if("finish".equals(returnMap.get("importSchemesResult"))){//导入数据返回
					datas.put("isSuccess", Boolean.TRUE);
					datas.put("validateResults", returnMap.get("validateResults"));
					datas.put("importType", returnMap.get("importType"));
					datas.put("importName", returnMap.get("importName"));
					datas.put("processDefinitionIds", returnMap.get("processDefinitionIds"));
					this.getView().returnDataToParent(datas);
					this.getView().close();
				}else{//选择导入方案策略返回
					datas.put("isSuccess", Boolean.FALSE);
					datas.put("returnData", returnData);
					this.getView().returnDataToParent(datas);
				}
			}
		}
	}
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Drops the cached upload list so the next page opens with no files.
		getPageCache().remove(FILELIST);
	}
	
}
