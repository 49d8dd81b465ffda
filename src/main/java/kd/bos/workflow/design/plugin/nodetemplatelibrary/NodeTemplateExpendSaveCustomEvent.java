/*
 * Carries a properties map, a cancel flag and a message back from the extension pages to the
 * template page that fires it.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.events.CustomEventArgs;

/**
 * Fired ("expendSave") to the extension pages of a node template, which put their properties into
 * the map or cancel the save with a message.
 */
public class NodeTemplateExpendSaveCustomEvent extends CustomEventArgs {

	private Map<String, Object> expendPropertiesMap;

	private boolean cancel = false;

	private String verifyInformation;

	public NodeTemplateExpendSaveCustomEvent(Object source, String key, String eventName, String eventArgs) {
		// Starts with an empty mutable map, so handlers can put into it directly.
		this(source, key, eventName, eventArgs, new HashMap<>());
	}

	/**
	 * The given map is kept as the field itself, so entries the handlers put into it are also
	 * visible in the caller's map.
	 */
	public NodeTemplateExpendSaveCustomEvent(Object source, String key, String eventName, String eventArgs,
			Map<String, Object> expendPropertiesMap) {
		super(source, key, eventName, eventArgs);
		this.expendPropertiesMap = expendPropertiesMap;
	}

	public Map<String, Object> getExpendPropertiesMap() {
		return expendPropertiesMap;
	}

	public boolean isCancel() {
		return cancel;
	}

	/**
	 * Any handler can set this; a later handler could set it back to false, because the last call
	 * wins.
	 */
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getVerifyInformation() {
		return verifyInformation;
	}

	public void setVerifyInformation(String verifyInformation) {
		this.verifyInformation = verifyInformation;
	}
}
