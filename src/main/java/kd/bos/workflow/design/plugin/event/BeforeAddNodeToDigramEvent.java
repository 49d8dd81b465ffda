/*
 * Event arguments raised before a node joins the diagram, wrapping a string map with the node's
 * "name" and "style" entries. getName and getStyle read the map live, so a name written by setName
 * is seen by later readers of the same map.
 */
package kd.bos.workflow.design.plugin.event;

import java.util.Map;
import kd.bos.form.events.CustomEventArgs;



/**
 * before add node to diagram; listeners may change the node's name and style.
 */
public class BeforeAddNodeToDigramEvent extends CustomEventArgs {

	private Map<String, String> nodeInfo;

	public BeforeAddNodeToDigramEvent(Object source, String key, String eventName, String eventArgs,
			Map<String, String> nodeInfo) {
		super(source, key, eventName, eventArgs);
		this.nodeInfo = nodeInfo;
		this.name = nodeInfo == null ? null : nodeInfo.get("name");
	}

	public Map<String, String> getNodeInfo() {
		return nodeInfo;
	}

	public String getName() {
		return nodeInfo == null ? null : nodeInfo.get("name");
	}

	public void setName(String name) {
		nodeInfo.put("name", name);
	}

	public String getStyle() {
		return nodeInfo == null ? null : nodeInfo.get("style");
	}

	private String name;

}
