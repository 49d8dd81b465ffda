/*
 * Read-only event arguments raised after a diagram check, carrying the checked graph model, the
 * validation errors and a scene string. Everything is fixed at construction and there are no
 * setters, so listeners can inspect but not replace these values.
 */
package kd.bos.workflow.design.plugin.event;

import java.util.List;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.validation.ValidationError;



/**
 * after check diagram.
 */
public class AfterCheckDigramEvent extends CustomEventArgs {

	private GraphModel graphModel;

	private List<ValidationError> validationErrors;

	private String scene;

	public AfterCheckDigramEvent(Object source, String key, String eventName, String eventArgs,
			GraphModel graphModel, List<ValidationError> validationErrors, String scene) {
		super(source, key, eventName, eventArgs);
		this.graphModel = graphModel;
		this.validationErrors = validationErrors;
		this.scene = scene;
	}

	public GraphModel getGraphModel() {
		return graphModel;
	}

	public List<ValidationError> getValidationErrors() {
		return validationErrors;
	}

	public String getScene() {
		return scene;
	}

}
