package kd.bos.workflow.design.plugin.event;

import java.util.Map;

import kd.bos.form.events.CustomEventArgs;

/**
 * before add node to diagram: listeners may rename the node.
 */
public class BeforeAddNodeToDigramEvent extends CustomEventArgs {

	private Map<String, String> nodeInfo;

	private String name;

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
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
