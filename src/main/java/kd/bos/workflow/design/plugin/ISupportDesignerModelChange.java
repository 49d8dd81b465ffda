/*
 * Contract for reading a node's list-valued property and writing an object property, each
 * addressed by node id.
 */
package kd.bos.workflow.design.plugin;

import java.util.List;
import java.util.Map;

/**
 * 支持在设计器外读写设计器模型属性的插件
 */
public interface ISupportDesignerModelChange {

	List<Map<String, Object>> getListPropertyValue(String nodeId, String property);

	void setObjectProperty(String nodeId, String property, Object value);

}
