/*
 * Read-only event arguments raised after a diagram is saved, carrying the graph model, process
 * number, process version and a scene string, all set once in the constructor and exposed only
 * through getters.
 */
package kd.bos.workflow.design.plugin.event;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.design.graph.model.GraphModel;


/**
 * after save diagram.
 */
public class AfterSaveDigramEvent extends CustomEventArgs {

	private GraphModel graphModel;

	private String processNumber;

	private String processVersion;

	private String scene;

	public AfterSaveDigramEvent(Object source, String key, String eventName, String eventArgs,
			GraphModel graphModel, String processNumber, String processVersion, String scene) {
		super(source, key, eventName, eventArgs);
		this.graphModel = graphModel;
		this.processNumber = processNumber;
		this.processVersion = processVersion;
		this.scene = scene;
	}

	public GraphModel getGraphModel() {
		return graphModel;
	}

	public String getProcessNumber() {
		return processNumber;
	}

	public String getProcessVersion() {
		return processVersion;
	}

	public String getScene() {
		return scene;
	}

}
