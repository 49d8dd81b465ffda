/*
 * Event arguments for a diagram about to be saved: the graph cells, the model JSON when the
 * six-argument constructor is used, and a cancel flag that listeners can set.
 */
package kd.bos.workflow.design.plugin.event;

import java.util.List;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.bpmn.graph.model.GraphCell;

/**
 * before save diagram.
 */
public class BeforeSaveDigramEvent extends CustomEventArgs {

	private List<GraphCell> elements;
	/**
	 * Defaults to false, so the event stays uncancelled unless a listener calls setCancel(true).
	 */
	private boolean cancel = false;

	private String modelJson;

	/**
	 * This form leaves modelJson null, so getModelJson returns null for events built this way.
	 */
	public BeforeSaveDigramEvent(Object source, String key, String eventName, String eventArgs,
			List<GraphCell> elems) {
		super(source, key, eventName, eventArgs);
		this.elements = elems;
	}

	public BeforeSaveDigramEvent(Object source, String key, String eventName, String eventArgs,
			List<GraphCell> elems, String modelJson) {
		super(source, key, eventName, eventArgs);
		this.elements = elems;
		this.modelJson = modelJson;
	}

	public List<GraphCell> getElements() {
		return elements;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getModelJson() {
		return modelJson;
	}

}
