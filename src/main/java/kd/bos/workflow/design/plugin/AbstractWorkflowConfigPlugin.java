/*
 * Base class for workflow config pages that edit a designer model. initialize restores the model
 * type, the selected cell and the model JSON from the page cache, then hands the JSON to the
 * subclass's initGraphModel. cacheModelJson writes the model back under MODEL_JSON so the next
 * request can rebuild it. The update and change methods do nothing here; subclasses override the
 * ones they support.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.engine.WfUtils;

/**
 * 流程配置插件基类：持有设计器模型（模型类型、当前选中节点、模型json缓存），
 * 供节点配置页面通过它回写设计器。
 */
public abstract class AbstractWorkflowConfigPlugin extends AbstractWorkflowPlugin {

	protected static final Log log = LogFactory.getLog(AbstractWorkflowConfigPlugin.class);

	/**
	 * 模型json的页面缓存key
	 */
	protected static final String MODEL_JSON = "model_json";
	/**
	 * 当前选中节点的页面缓存key
	 */
	protected static final String SELECTION_CELL = "selection_cell";

	/**
	 * 模型类型
	 */
	protected String modelType;
	/**
	 * 当前选中节点id
	 */
	protected String selectionCellId;
	/**
	 * 当前选中节点类型
	 */
	protected String selectionCellType;

	/**
	 * A subclass may set modelType before calling this; otherwise it comes from the model_type
	 * parameter. The selected cell and the model are restored from the page cache.
	 */
	@Override
	public void initialize() {
		super.initialize();
		// Checked before reading the show parameter, so a value a subclass set earlier takes
		// precedence over model_type.
		if (modelType == null) {
			modelType = (String) getView().getFormShowParameter().getCustomParam("model_type");
		}
		String selectionCell = getPageCache().get(SELECTION_CELL);
		if (WfUtils.isNotEmpty(selectionCell)) {
			// The cached cell is JSON with id and type keys. When no cell is cached, both fields
			// keep their earlier values, which are null on a new instance.
			JSONObject cell = JSON.parseObject(selectionCell);
			selectionCellId = cell.getString("id");
			selectionCellType = cell.getString("type");
		}
		// Called even when nothing is cached, so initGraphModel must accept null.
		initGraphModel(getPageCache().get(MODEL_JSON));
	}

	/**
	 * 用模型json初始化设计器模型
	 */
	protected abstract void initGraphModel(String modelJson);

	/**
	 * 获取设计器模型
	 */
	public abstract GraphModel getGraphModel();

	/**
	 * 配置类型（设计器、节点模板等）
	 */
	protected abstract String getType();

	/**
	 * 把当前模型缓存到页面
	 */
	public void cacheModelJson() {
		GraphModel graphModel = getGraphModel();
		if (graphModel != null) {
			// Does nothing when the subclass has no model yet, which leaves the previously cached
			// JSON in place.
			cacheModelJson(graphModel.getBpmnModelJson());
		}
	}

	public void cacheModelJson(String modelJson) {
		getPageCache().put(MODEL_JSON, modelJson);
	}

	/**
	 * 关闭某节点类型已打开的配置页面并清除其缓存（缓存值为"pageId;itemId"）
	 */
	public void clearNodeConfigPageCache(String stencilType) {
		String data = getPageCache().get(stencilType);
		if (WfUtils.isNotEmpty(data)) {
			// Only the part before the first ';' is used. For "p1;n2", the page id is p1 and the
			// item id is ignored.
			String pageId = data.split(";")[0];
			IFormView view = getView().getView(pageId);
			if (view != null) {
				view.close();
			}
			// The cache entry is removed even when the page is no longer open.
			getPageCache().remove(stencilType);
		}
	}

	public void updatePageCount(boolean increment, IFormView view) {
	}

	public void updateCellName(String itemId, IFormView view, String value) {
	}

	public void updateBindToNodeProperty(boolean bindToPrev, String itemId, IFormView view, boolean value) {
	}

	public void changeStyle(String itemId, IFormView view, String newStyle) {
	}

	public void shrinkConfigurePanel(IFormView view) {
	}
}
