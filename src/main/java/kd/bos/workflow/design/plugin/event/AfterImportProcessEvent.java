/*
 * Read-only event arguments raised after processes are imported, carrying the imported process
 * numbers fixed at construction.
 */
package kd.bos.workflow.design.plugin.event;

import java.util.List;

import kd.bos.form.events.CustomEventArgs;

/**
 * after import process.
 */
public class AfterImportProcessEvent extends CustomEventArgs {

	private List<String> processNumbers;

	public AfterImportProcessEvent(Object source, String key, String eventName, String eventArgs,
			List<String> processNumbers) {
		super(source, key, eventName, eventArgs);
		this.processNumbers = processNumbers;
	}

	public List<String> getProcessNumbers() {
		return processNumbers;
	}

}
