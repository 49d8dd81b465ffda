/*
 * Imports workflow node templates from uploaded zip archives. The upload and remove handlers keep
 * two page-cache entries in step: a list of temp-file URLs and a map from each URL to its file
 * name. The OK button streams each archive from the temp file cache and validates every
 * ".nodeTemplate" entry against the entries before it and against saved data. It then caches the
 * raw contents and opens a modal summary form. When that form returns a map of treatment choices,
 * the contents are parsed again and checked for app permission, then passed to the repository
 * service; the outcome goes back to the parent view.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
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
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bpmn.model.deploy.NodeTemplateModel;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.impl.util.ImportExportUtil;

/**
 * @Descripton:节点模板导入
 */
public class ImportNodeTemplatePlugin extends AbstractWorkflowPlugin implements UploadListener, IConfirmCallBack {

	/**
	 * Page-cache key for a JSON map from upload URL to the file name the user uploaded; used to
	 * name archives in error messages.
	 */
	private static final String FILE_MAP = "_file_map_";
	/**
	 * Page-cache key for the Base64-serialized list of upload URLs; a blank value means nothing
	 * has been uploaded yet.
	 */
	private static final String FILE_LIST = "_file_list_";
	private static final String BTNOK = "btnok";
	private static final String ATTACHMENTPANELAP = "attachmentpanelap";
	/**
	 * Action id of the summary form's close callback; closedCallBack only handles events that
	 * carry this id.
	 */
	private static final String NODETEMPLATEIMPORTINFO = "nodetTemplateImportInfo";
	/**
	 * One serializer per plugin instance, shared by checkErrorInfo, checkAndGatherNodeTemplate and
	 * closedCallBack, so its settings apply to every parse.
	 */
	private DcxmlSerializer serializer = new DcxmlSerializer(NodeTemplateModel.getDCBinder());

	public ImportNodeTemplatePlugin() {
		// Configured here in the constructor so that the setting is in place before any content is
		// deserialized.
		this.serializer.setColloctionIgnorePKValue(true);
	}

	@Override
	public void registerListener(EventObject e) {
		// Without these registrations, the click, upload and remove handlers below are never
		// invoked.
		super.registerListener(e);
		addClickListeners(BTNOK);
		AttachmentPanel attach = getControl(ATTACHMENTPANELAP);
		attach.addUploadListener(this);
	}

	@Override
	public void upload(UploadEvent evt) {
		// Merges the new uploads into whatever is already cached, so several upload events add up.
		// Each item in evt.getUrls() is a map with "url" and "name" keys. If the same URL arrives
		// twice, the list holds it twice while the map holds it once.
		String cacheUrls = getPageCache().get(FILE_LIST);
		List<String> filelist = StringUtils.isBlank(cacheUrls) ? new ArrayList<>() :
				(List<String>) SerializationUtils.deSerializeFromBase64(cacheUrls);
		String mapStr = getPageCache().get(FILE_MAP);
		Map<String, String> fileMap = WfUtils.isEmpty(mapStr) ? new HashMap<>() :
				SerializationUtils.fromJsonString(mapStr, Map.class);
		for (Object url : evt.getUrls()) {
			Map<String, Object> map = (Map<String, Object>) url;
			String urlStr = (String) map.get("url");
			filelist.add(urlStr);
			fileMap.put(urlStr, (String) map.get("name"));
		}
		getPageCache().put(FILE_LIST, SerializationUtils.serializeToBase64(filelist));
		getPageCache().put(FILE_MAP, SerializationUtils.toJsonString(fileMap));
	}

	/**
	 * @param evt
	 * @return: void
	 * @Description: 移除文件时调用
	 */
	@Override
	public void remove(UploadEvent evt) {
		String cacheUrls = getPageCache().get(FILE_LIST);
		List<String> filelist = StringUtils.isBlank(cacheUrls) ? new ArrayList<>() :
				(List<String>) SerializationUtils.deSerializeFromBase64(cacheUrls);
		String mapStr = getPageCache().get(FILE_MAP);
		Map<String, String> fileMap = WfUtils.isEmpty(mapStr) ? new HashMap<>() :
				SerializationUtils.fromJsonString(mapStr, Map.class);
		for (Object url : evt.getUrls()) {
			Map<String, Object> map = (Map<String, Object>) url;
			String urlStr = (String) map.get("url");
			// List.remove drops only the first occurrence of a URL, so a URL added twice stays in
			// the list once.
			filelist.remove(urlStr);
			fileMap.remove(urlStr);
		}
		getPageCache().put(FILE_LIST, SerializationUtils.serializeToBase64(filelist));
		getPageCache().put(FILE_MAP, SerializationUtils.toJsonString(fileMap));
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		// Only the OK button starts an import; clicks on other registered controls are ignored.
		if (key.equals(BTNOK)) {
			importNodeTemplateData();
		}
	}

	/**
	 * @return: void
	 * @Description: 导入数据
	 */
	private void importNodeTemplateData() {
		String cacheUrls = getPageCache().get(FILE_LIST);
		// A blank cache entry means no upload event has been handled yet, or uploads are still in
		// progress.
		if (StringUtils.isBlank(cacheUrls)) {
			getView().showMessage(ResManager.loadKDString("请上传文件或者等待文件上传完成。", "ImportNodetTemplatePlugin_1",
					"bos-wf-formplugin"));
			return;
		}
		List<String> filelist = (List<String>) SerializationUtils.deSerializeFromBase64(cacheUrls);
		// The list can be present but empty once the user has removed every file.
		if (filelist == null || filelist.isEmpty()) {
			getView().showMessage(ResManager.loadKDString("请上传文件或者等待文件上传完成。",
					"ImportNodetTemplatePlugin_2",
					"bos-wf-formplugin"));
			return;
		}
		// Any failure during collection is logged and shown as a notification. Because showForm is
		// the last step of gatherData, no summary form opens after an error.
		try {
			gatherData(filelist);
		} catch (Exception e) {
			this.logger.error(String.format("uoload is error : %s", WfUtils.getExceptionStacktrace(e)));
			getView().showErrorNotification(e.getMessage());
		}
	}

	/**
	 * @param filelist
	 * @return: void
	 * @Description: 汇集数据
	 */
	private void gatherData(List<String> filelist) {
		String zipFileName = "";
		// Read without an empty check. The file list is non-empty at this point, and upload writes
		// FILE_MAP together with FILE_LIST.
		Map<String, String> fileMap = SerializationUtils.fromJsonString(getPageCache().get(FILE_MAP), Map.class);
		// All collections below are shared across every archive, so duplicate checks cover files
		// in different zips, not just within one zip.
		List<Map<String, Object>> nodeTemplateCheckResult = new ArrayList<>();
		Map<String, ILocaleString> nodeTemplateGroupAndNameMap = new HashMap<>(filelist.size());
		List<String> contentList = new ArrayList<>(filelist.size());
		//上传文件中的节点模板列表
		Set<String> nodeTemplateNumbers = new HashSet<>();
		//导入文件中的节点模板信息
		Map<String, String> nodeTemplateNameAndEntityMap = new HashMap<>();
		Map<String, Long> nodeTemplateNameAndGroupMap = new HashMap<>();
		//zip文件中含有错误节点模板编码时的文件和xml文件信息
		Map<String, String> numberMap = new HashMap<>();
		Map<String, String> fileNameMap = new HashMap<>();
		for (String url : filelist) {
			zipFileName = fileMap.get(url);
			TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
			InputStream inputStream = null;
			try {
				// Effectively final copy so the anonymous stream subclass can put the archive name
				// in its error message.
				String currentZipFileName = zipFileName;
				// Entry names are decoded as GBK. The subclass counts the bytes read for each
				// entry and resets the count in getNextEntry, which caps the decompressed size
				// even when a header declares no size.
				ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(inputStream = cache.getInputStream(url)), Charset.forName("GBK")) {
					private long entryBytes;
					private String entryName;

					@Override
					public ZipEntry getNextEntry() throws IOException {
						ZipEntry entry = super.getNextEntry();
						entryBytes = 0L;
						entryName = entry == null ? null : entry.getName();
						return entry;
					}

					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						int n = super.read(b, off, len);
						// With 4096-byte reads, 2560 reads total exactly 10485760 bytes and still
						// pass. The next positive read pushes the count over the limit and throws,
						// so a single byte beyond 10MB fails the entry.
						if (n > 0 && (entryBytes += n) > 10485760L) {
							throw new KDBizException(String.format(ResManager.loadKDString(
									"“%1$s”中的文件“%2$s”大小超过10MB。", "ImportNodetTemplatePlugin_21",
									"bos-wf-formplugin"), currentZipFileName, entryName));
						}
						return n;
					}
				};
				// Tracks the primary failure so that an exception raised while closing is attached
				// to it as suppressed instead of replacing it.
				Throwable e = null;
				try {
					ZipEntry zipEntry = null;
					while ((zipEntry = zipIn.getNextEntry()) != null) {
						String fileName = zipEntry.getName();
						// Entries over 10485760 bytes (10 x 1024 x 1024, i.e. 10MB) abort the
						// whole import. getSize() returns -1 when the entry header records no
						// size; such entries are limited by the byte count while being read.
						if (zipEntry.getSize() > 10485760L) {
							throw new KDBizException(String.format(ResManager.loadKDString(
									"“%1$s”中的文件“%2$s”大小超过10MB。", "ImportNodetTemplatePlugin_21",
									"bos-wf-formplugin"), zipFileName, fileName));
						}
						// Any other entry, including a directory entry whose name ends in "/",
						// fails the whole import.
						if (!fileName.endsWith(".nodeTemplate")) {
							throw new KDBizException(String.format(ResManager.loadKDString(
									"“%1$s”中的文件“%2$s”不合法。", "ImportNodetTemplatePlugin_3",
									"bos-wf-formplugin"), zipFileName, fileName));
						}
						String content = ImportExportUtil.getNodeTemplateFileContent(zipIn);
						// Must run before checkAndGatherNodeTemplate. That method indexes
						// templates.get(0) and groups.get(0) without checks and relies on the
						// validation done here.
						checkErrorInfo(numberMap, fileNameMap, nodeTemplateNumbers, zipFileName, fileName, content,
								nodeTemplateNameAndEntityMap, nodeTemplateNameAndGroupMap);
						checkAndGatherNodeTemplate(content, nodeTemplateCheckResult, nodeTemplateGroupAndNameMap,
								contentList);
					}
				} catch (Throwable e1) {
					e = e1;
					throw e1;
				} finally {
					if (zipIn != null) {
						if (e != null) {
							try {
								zipIn.close();
							} catch (Throwable closeError) {
								e.addSuppressed(closeError);
							}
						} else {
							zipIn.close();
						}
					}
				}
			} catch (Exception e) {
				this.logger.error(WfUtils.getExceptionStacktrace(e));
				throw new KDBizException(String.format(
						ResManager.loadKDString("导入失败，原因：%s", "ImportNodetTemplatePlugin_13", "bos-wf-formplugin"),
						e.getMessage()));
			} finally {
				if (null != inputStream) {
					try {
						inputStream.close();
					} catch (IOException e) {
						this.logger.error(WfUtils.getExceptionStacktrace(e));
					}
				}
			}
		}
		// The raw XML of every accepted entry, in archive order, is kept so that closedCallBack
		// can rebuild the models after the summary form closes.
		this.getPageCache().put("contentCache", SerializationUtils.toJsonString(contentList));
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCloseCallBack(new CloseCallBack(this, NODETEMPLATEIMPORTINFO));
		parameter.setFormId("wf_nodetemplateimportinfo");
		// The summary form receives one result map per template and a map of group ids (as
		// strings) to group names.
		parameter.setCustomParam("nodeTemplateInfo", nodeTemplateCheckResult);
		parameter.setCustomParam("nodeTemplateGroupInfo", nodeTemplateGroupAndNameMap);
		this.getView().showForm(parameter);
	}

	/**
	 * 校验导入文件，不合法时抛出异常
	 */
	private void checkErrorInfo(Map<String, String> zipFileNameMap, Map<String, String> fileNameMap,
								Set<String> nodeTemplateNumbers, String zipFileName,
								String fileName, String content, Map<String, String> nodeTemplateNameAndEntityMap,
								Map<String, Long> nodeTemplateNameAndGroupMap) {
		// The checks run in a fixed order and throw on the first problem: empty content,
		// unparsable content, missing template, missing group, unknown entity, duplicate number,
		// duplicate name within an entity, then duplicate name within a group.
		if (WfUtils.isEmpty(content)) {
			throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”的“%2$s”文件内容不能为空。",
					"ImportNodetTemplatePlugin_6", "bos-wf-formplugin"), zipFileName, fileName));
		}
		NodeTemplateModel nodeTemplateModel = (NodeTemplateModel) this.serializer.deserializeFromString(content, null);
		if (nodeTemplateModel == null) {
			throw new KDBizException(String.format(ResManager.loadKDString("文件“%s”解析出错，请检查此文件是否有效。",
					"ImportNodetTemplatePlugin_7", "bos-wf-formplugin"), fileName));
		}
		List<DynamicObject> templates = nodeTemplateModel.getTemplates();
		List<DynamicObject> groups = nodeTemplateModel.getGroups();
		if (templates == null || templates.isEmpty() || templates.get(0) == null) {
			throw new KDBizException(String.format(ResManager.loadKDString("文件“%s”的节点模板信息为空，请检查导出的文件。",
					"ImportNodetTemplatePlugin_8", "bos-wf-formplugin"),
					fileName));
		}
		if (groups == null || groups.isEmpty() || groups.get(0) == null) {
			throw new KDBizException(String.format(ResManager.loadKDString("文件“%s”的节点模板分组信息为空，请检查导出的文件。",
					"ImportNodetTemplatePlugin_9", "bos-wf-formplugin"),
					fileName));
		}
		DynamicObject template = templates.get(0);
		String entityNumber = template.getString("entityid");
		// The entity check runs only when the template names an entity; templates without one skip
		// it.
		if (WfUtils.isNotEmpty(entityNumber) && !QueryServiceHelper.exists("bos_entityobject", new QFilter[]{
				new QFilter("number", "=", entityNumber)})) {
			throw new KDBizException(String.format(
					ResManager.loadKDString("文件“%1$s”中的单据编码为“%2$s”的单据不存在。",
							"ImportNodetTemplatePlugin_15", "bos-wf-formplugin"), fileName,
					entityNumber));
		}
		String nodeTemplateNumber = template.getString("number");
		// Set.add returns false when an earlier entry in any archive already used this number. The
		// error message then reads that entry's archive and file name from the two maps.
		if (!nodeTemplateNumbers.add(nodeTemplateNumber)) {
			throw new KDBizException(String.format(ResManager.loadKDString(
					"“%1$s”中的“%2$s”文件与“%3$s”中的“%4$s”文件存在“编码”相同的节点。",
					"ImportNodetTemplatePlugin_16",
					"bos-wf-formplugin"), zipFileNameMap.get(nodeTemplateNumber),
					fileNameMap.get(nodeTemplateNumber), zipFileName, fileName));
		}
		zipFileNameMap.put(nodeTemplateNumber, zipFileName);
		fileNameMap.put(nodeTemplateNumber, fileName);
		String nodeTemplateName = template.getString("name");
		// The prefixes keep name-based keys apart from number keys in the same maps. For example,
		// a template numbered "A" and another template named "A" get the keys "A" and "entity_A".
		String entityNodeTemplateName = String.format("entity_%s", nodeTemplateName);
		// Compares against the entity stored for the most recent earlier template with the same
		// name. A name reused under a different entity is allowed and replaces the stored entity.
		if (WfUtils.isNotEmpty(entityNumber) && nodeTemplateNameAndEntityMap.containsKey(nodeTemplateName)
				&& entityNumber.equals(nodeTemplateNameAndEntityMap.get(nodeTemplateName))) {
			throw new KDBizException(String.format(ResManager.loadKDString(
					"“%1$s”中的“%2$s”文件与“%3$s”中的“%4$s”文件存在实体相同且名称相同的节点。",
					"ImportNodetTemplatePlugin_17",
					"bos-wf-formplugin"), zipFileNameMap.get(entityNodeTemplateName),
					fileNameMap.get(entityNodeTemplateName),
					zipFileName, fileName));
		}
		zipFileNameMap.put(entityNodeTemplateName, zipFileName);
		fileNameMap.put(entityNodeTemplateName, fileName);
		nodeTemplateNameAndEntityMap.put(nodeTemplateName, entityNumber);
		Long groupId = template.getLong("groupid_id");
		String groupNodeTemplateName = String.format("group_%s", nodeTemplateName);
		// Same pattern as the entity check, but using the template's group id; the stored group is
		// overwritten on each pass.
		if (WfUtils.isNotEmpty(groupId) && nodeTemplateNameAndGroupMap.containsKey(nodeTemplateName)
				&& groupId.equals(nodeTemplateNameAndGroupMap.get(nodeTemplateName))) {
			throw new KDBizException(String.format(ResManager.loadKDString(
					"“%1$s”中的“%2$s”文件与“%3$s”中的“%4$s”文件存在分组相同且名称相同的节点。",
					"ImportNodetTemplatePlugin_19",
					"bos-wf-formplugin"), zipFileNameMap.get(groupNodeTemplateName),
					fileNameMap.get(groupNodeTemplateName),
					zipFileName, fileName));
		}
		zipFileNameMap.put(groupNodeTemplateName, zipFileName);
		fileNameMap.put(groupNodeTemplateName, fileName);
		nodeTemplateNameAndGroupMap.put(nodeTemplateName, groupId);
	}

	private void checkAndGatherNodeTemplate(String content, List<Map<String, Object>> nodeTemplateCheckResult,
											Map<String, ILocaleString> nodeTemplateGroupAndNameMap,
											List<String> contentList) {
		// Re-parses content that checkErrorInfo has already validated. This method adds no
		// structural checks of its own.
		NodeTemplateModel nodeTemplateModel = (NodeTemplateModel) this.serializer.deserializeFromString(content, null);
		List<DynamicObject> templates = nodeTemplateModel.getTemplates();
		List<DynamicObject> groups = nodeTemplateModel.getGroups();
		contentList.add(content);
		DynamicObject template = templates.get(0);
		DynamicObject group = groups.get(0);
		String templateNumber = template.getString("number");
		ILocaleString templateName = (ILocaleString) template.getLocaleString("name");
		String templateNameEntityId = template.getString("entityid");
		Long groupId = group.getLong("id");
		ILocaleString groupName = (ILocaleString) group.getLocaleString("name");
		// Several templates can share a group, and a later entry with the same group id simply
		// overwrites the earlier name.
		nodeTemplateGroupAndNameMap.put(String.valueOf(groupId), groupName);
		// Capacity 6 fits the most keys a result can get: number, name, groupId, groupName,
		// errorType and errorMessage.
		Map<String, Object> resultMap = new HashMap<>(6);
		resultMap.put("number", templateNumber);
		resultMap.put("name", templateName);
		resultMap.put("groupId", groupId);
		resultMap.put("groupName", groupName);
		nodeTemplateCheckResult.add(resultMap);
		//校验保存时编码重复,作为错误信息回传
		QFilter[] numberQFilters = {new QFilter("number", "=", templateNumber)};
		boolean isNumberSame = QueryServiceHelper.exists("wf_nodetemplate", numberQFilters);
		if (isNumberSame) {
			resultMap.put("errorType", "numberSame");
			resultMap.put("errorMessage", ResManager.loadKDString("存在相同编码", "ImportNodetTemplatePlugin_10", "bos-wf-formplugin"));
			return;
		}
		// The entity-and-name check applies only when the template names an entity.
		if (WfUtils.isNotEmpty(templateNameEntityId)) {
			QFilter[] billQFilters = {new QFilter("name", "=", templateName.getLocaleValue()),
					new QFilter("entityid", "=", templateNameEntityId)};
			boolean isBillAndNameSame = QueryServiceHelper.exists("wf_nodetemplate", billQFilters);
			if (isBillAndNameSame) {
				resultMap.put("errorType", "billAndNameSame");
				resultMap.put("errorMessage", ResManager.loadKDString("相同实体下存在相同名称", "ImportNodetTemplatePlugin_18", "bos-wf-formplugin"));
				return;
			}
		}
		String groupNumber = group.getString("number");
		//按名称或编码查找已存在的分组
		QFilter[] sameGroupQFilters = {new QFilter("name", "=", groupName.getLocaleValue()).or(new QFilter(
				"number", "=", groupNumber))};
		DynamicObjectCollection sameGroups = QueryServiceHelper.query("wf_nodetemplategroup", "id", sameGroupQFilters);
		Long sameGroupId = sameGroups != null && !sameGroups.isEmpty() ? sameGroups.get(0).getLong("id") : 0L;
		QFilter[] sameNameQFilters = {new QFilter("name", "=", templateName.getLocaleValue()),
				new QFilter("groupid", "=", sameGroupId)};
		//校验相同分组下名称是否重复
		boolean isNameSame = QueryServiceHelper.exists("wf_nodetemplate", sameNameQFilters);
		// The last check sets no return value; a result with no errorType means no conflict was
		// found.
		if (isNameSame) {
			resultMap.put("errorType", "groupAndNameSame");
			resultMap.put("errorMessage", ResManager.loadKDString("相同分组下存在相同名称", "ImportNodetTemplatePlugin_11", "bos-wf-formplugin"));
		}
	}

	/**
	 * @param closedCallBackEvent
	 * @return: void
	 * @Description: 回调
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		String key = closedCallBackEvent.getActionId();
		Object returnData = closedCallBackEvent.getReturnData();
		if (NODETEMPLATEIMPORTINFO.equals(key)) {
			// Only a Map return value triggers the import. Any other return value, such as none at
			// all, leaves this page open with nothing imported.
			if (returnData instanceof Map) {
				String contentCache = this.getPageCache().get("contentCache");
				// Rebuilds the models from the contents that gatherData cached, in the same order.
				List<String> contentList = SerializationUtils.fromJsonStringToList(contentCache, String.class);
				List<NodeTemplateModel> nodeTemplateModels = new ArrayList<>(contentList.size());
				for (String content : contentList) {
					NodeTemplateModel nodeTemplateModel = (NodeTemplateModel) this.serializer.deserializeFromString(content, null);
					nodeTemplateModels.add(nodeTemplateModel);
				}
				// The map's entries come from the summary form and are passed as-is to
				// addNodeTemplateByImport.
				Map<String, String> treatmentStrategyMap = (Map<String, String>) returnData;
				try {
					// If the permission check fails, it has already shown an error. Nothing is
					// imported and the page stays open.
					if (checkDatasPermession(nodeTemplateModels)) {
						getRepositoryService().addNodeTemplateByImport(treatmentStrategyMap, nodeTemplateModels);
						Map<String, Object> resultMap = new HashMap<>(2);
						resultMap.put("message", ResManager.loadKDString("导入成功。", "ImportNodetTemplatePlugin_12", "bos-wf-formplugin"));
						resultMap.put("result", Boolean.TRUE);
						this.getView().returnDataToParent(resultMap);
						this.getView().close();
					}
				} catch (Exception e) {
					this.logger.error(WfUtils.getExceptionStacktrace(e));
					Map<String, Object> resultMap = new HashMap<>(2);
					resultMap.put("message", String.format(
							ResManager.loadKDString("导入失败，原因：%s", "ImportNodetTemplatePlugin_13", "bos-wf-formplugin"),
							e.getMessage()));
					resultMap.put("result", Boolean.FALSE);
					this.getView().returnDataToParent(resultMap);
					this.getView().close();
				}
			}
		}
	}

	/**
	 * @param nodeTemplateModels
	 * @return: boolean
	 * @Description: 校验数据权限-管控对应的功能点wf_nodetemplate
	 */
	private boolean checkDatasPermession(List<NodeTemplateModel> nodeTemplateModels) {
		// Checks every model, not just the first, so a single notification lists each template
		// number the admin cannot edit. Capacity 1 is only an initial size; the list grows as
		// needed.
		List<String> list = new ArrayList<>(1);
		nodeTemplateModels.forEach(nodeTemplateModel -> {
			List<DynamicObject> templates = nodeTemplateModel.getTemplates();
			DynamicObject template = templates.get(0);
			// Permission is decided per template by its "bizapp_id" value for edit operations on
			// wf_nodetemplate.
			if (!AdminLevelControlManager.get().canDoOperationNew(null, template.getString("bizapp_id"),
					"wf_nodetemplate", WfAdminJurisdictionalLimitScene.EDIT.getValue())) {
				list.add(template.getString("number"));
			}
		});
		// The rejected numbers are joined with commas and put into the message; for example, two
		// rejected templates show as "T1,T2".
		if (WfUtils.isNotEmptyForCollection(list)) {
			getView().showErrorNotification(
					ResManager.loadKDString("您没有编码“%s”的“所属应用”的管辖权限", "ImportNodetTemplatePlugin_20", "bos-wf-formplugin",
							WfUtils.listToString(list, ","))
			);
			return false;
		} else {
			return true;
		}
	}

}
