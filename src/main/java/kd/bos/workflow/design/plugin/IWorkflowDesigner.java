package kd.bos.workflow.design.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.sdk.annotation.SdkPublic;

/**
 * <p>流程设计器</p>
 */
@FunctionalInterface
@SdkPublic
public interface IWorkflowDesigner{
	
	/** {@code type} <i>连线</i> */
	String TYPE_CONNECT = "connect";
	
	/** {@code type} <i>新增连线</i> */
	String TYPE_CONNECT_ADD = "connect_add";
	
	/**
	 * <p>初始化流程设计器</p>
	 * @param params 参数
	 * @return 初始化数据 {@code Map<String,Object>}
	 */
	Map<String, Object> getDesignerInitData(Map<String, Object> params);
	
	/**
	 * <p>加载初始化数据之后</p>
	 * @param params 参数
	 */
	default void afterLoadInitData(Map<String, Object> params) {}
	
	/**
	 * <p>扩展的事件消息</p>
	 * @param type 事件消息类型
	 * @param itemId 流程定义ID
	 * @param params 参数
	 */
	default void change(String type, String itemId, Map<String, Object> params) {}
	
	/**
	 * <p>配置界面点击展开按钮</p>
	 * @param param 参数
	 */
	default void expandedConfigurePanel(Map<String, Object> param) {}
	
	/**
	 * <p>插入连线</p>
	 * @param edge 流程连线 {@code <br>}
	 * @param sourceId 源节点key {@code <br>}
	 * @param target 目标节点 {@code <br>}
	 * @param type 方向 {@code <br>}
	 */
	default void afterInsertCells(GraphCell edge, String sourceId, GraphCell target, String type) {}
	
	/**
	 * <p>插入节点</p>
	 * @param cell 流程节点
	 */
	default void afterInsertCells(GraphCell cell) {}
	
	/**
	 * <p>删除节点之前</p>
	 */
	default void beforeRemoveCells(List<GraphCell> cells) {}
	
	/**
	 * <p>删除节点之后</p>
	 */
	default void afterRemoveCells(List<GraphCell> cells) {}
	
	/**
	 * <p>删除节点</p>
	 * @param cells 删除的节点 {@code <br>}
	 * @param selectedCells 选中的节点 {@code <br>}
	 */
	default void afterDeleteCells(List<GraphCell> cells, List<GraphCell> selectedCells) {}
	
	/**
	 * <p>粘贴节点之前</p>
	 */
	default void beforePasteCells(List<GraphCell> cells) {}
	
	/**
	 * <p>粘贴节点之后</p>
	 */
	default void afterPasteCells(List<GraphCell> cells) {}
	
	/**
	 * <p>节点手工创建连线完成事件</p>
	 * @param edge 流程连线 {@code <br>}
	 * @param sourceId 源节点key {@code <br>}
	 * @param targetId 目标节点key {@code <br>}
	 */
	default void connect(GraphCell edge, String sourceId, String targetId) {}
	
	/**
	 * <p>拆分连线</p>
	 * @param edge 流程连线 {@code <br>}
	 * @param newEdge 拆分出的新连线 {@code <br>}
	 */
	default void afterSplitEdge(GraphCell edge, GraphCell newEdge) {}
	
	/**
	 * <p>获取流程模型</p>
	 * @return {@code String} JSON
	 */
	default String getModelJson(String itemId) {
		// Unless overridden, no model JSON is supplied, so callers receive null and must handle
		// it.
		return null;
	}
	
	/**
	 * <p>父节点变更之后</p>
	 * @param parentId 父节点ID
	 * @param changed 变更数据
	 */
	default void afterParentChanged(String parentId, Map<String, String> changed) {}
	
	/**
	 * <p>更新流程实例ID</p>
	 * @param procInstId 流程实例ID
	 * @param data 参数
	 */
	default void updateProcInstId(String procInstId, Map<String, Object> data) {}
	
	/** <p>处理自定义事件</p> */
	default void handleCustomEvent(String type, Map<String, Object> param) {}
	
	/** <p>隐藏节点右键菜单</p> */
	default void hideNodeMenu(Map<String, Object> params) {}
	
	/** <p>自定义的配置校验</p> */
	default void validate(Map<String, Object> params) {}
	
	/** <p>显示节点面板</p> */
	default void showNodePanel(Map<String, Object> params) {}
	
}
