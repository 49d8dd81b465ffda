/*
 * Opens the workflow designer form inside a container as soon as this plugin initializes. It reads
 * the model id and page id from WfCacheHelper. Each method returns a string: the page id once the
 * form is shown, or a short message when no model id is available. Any exception from showing the
 * form is logged and rethrown as a RuntimeException.
 */
package kd.bos.workflow.design.plugin;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;

public class DesignerIDEParentPlugin extends AbstractWorkflowPlugin{
	private static final Log logger = LogFactory.getLog(DesignerIDEParentPlugin.class);
	private static final String DESIGNER_PAGE_ID = "wf_designer_parent_page";
	/**
	 * Reads the model id from the cache; when none is cached it returns a message and opens
	 * nothing.
	 */
	public String openDesigner() {
		Long modelId=WfCacheHelper.getAIModelId();
		if (modelId == null) {
			logger.warn("openDesigner: cache has no aimodelid");
			return "cache has no aimodelid";
		}
		return openDesigner(modelId);
	}
	public String openDesigner(Long modelId) {
		// 若modelId为空，不打开设计器
		if (modelId == null) {
			logger.warn("openDesigner: modelId is null, using default");
			return "modelId is null";
		}
		// pageId：从缓存读取，若为空则回退到固定值
		String pageId = WfCacheHelper.getAIModelPageId();
		if (pageId == null || pageId.isEmpty()) {
			logger.warn("openDesigner: cache has no pageId, fallback to default pageId={}", DESIGNER_PAGE_ID);
			pageId = DESIGNER_PAGE_ID;
		}
		logger.info("openDesigner: opening designer for modelId={}, pageId={}", modelId, pageId);
		try {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("ide_workflowdesigner");
			parameter.setCustomParam("model_type", "WorkflowModel");
			parameter.setCustomParam("id", modelId.toString());
			parameter.setClientParam("modelId", modelId.toString());
			parameter.getOpenStyle().setShowType(ShowType.InContainer);
			// The target container key is always the fixed constant, while the page id may come
			// from the cache.
			parameter.getOpenStyle().setTargetKey(DESIGNER_PAGE_ID);
			parameter.setPageId(pageId);
			this.getView().showForm(parameter);
			logger.info("openDesigner: designer opened successfully, pageId={}", pageId);
			return pageId;
		} catch (Exception e) {
			logger.error("openDesigner: failed to open designer for modelId={}", modelId, e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	@Override
	public void initialize() {
		super.initialize();
		// The string returned here is discarded, so a missing model id shows up only in the log.
		this.openDesigner();
	}
}
