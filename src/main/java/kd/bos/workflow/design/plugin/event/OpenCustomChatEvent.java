/*
 * Read-only event arguments carrying an array of open ids and an untyped parameter for opening a
 * custom chat, both fixed at construction.
 */
package kd.bos.workflow.design.plugin.event;

import kd.bos.form.events.CustomEventArgs;


/**
 * open custom chat from the approval record.
 */
public class OpenCustomChatEvent extends CustomEventArgs {

	private String[] openIds;

	private Object param;

	public OpenCustomChatEvent(Object source, String key, String eventName, String eventArgs,
			String[] openIds, Object param) {
		super(source, key, eventName, eventArgs);
		this.openIds = openIds;
		this.param = param;
	}

	public String[] getOpenIds() {
		return openIds;
	}

	public Object getParam() {
		return param;
	}

}
