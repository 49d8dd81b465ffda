/*
 * Read-only event arguments raised after a diagram is published, carrying the graph model, model
 * id, process number and process version. All four are set once in the constructor with no
 * setters, so listeners only read them.
 */
package kd.bos.workflow.design.plugin.event;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.design.graph.model.GraphModel;


/**
 * after publish diagram.
 */
public class AfterPublishDigramEvent extends CustomEventArgs {

	private GraphModel graphModel;

	private Long modelId;

	private String processNumber;

	private String processVersion;

	public AfterPublishDigramEvent(Object source, String key, String eventName, String eventArgs,
			GraphModel graphModel, Long modelId, String processNumber, String processVersion) {
		super(source, key, eventName, eventArgs);
		this.graphModel = graphModel;
		this.modelId = modelId;
		this.processNumber = processNumber;
		this.processVersion = processVersion;
	}

	public GraphModel getGraphModel() {
		return graphModel;
	}

	public Long getModelId() {
		return modelId;
	}

	public String getProcessNumber() {
		return processNumber;
	}

	public String getProcessVersion() {
		return processVersion;
	}

}
