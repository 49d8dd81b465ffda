package kd.bos.workflow.design.plugin.validate;

import kd.bos.form.IFormView;


/**
 * A page that opened the validation result page (wf_validateinfos) and is told when the user
 * accepts the results.
 */
public interface IValidateResult {

	/**
	 * The user accepted the validation results on validateView.
	 */
	default void confirmResult(IFormView validateView) {
	}

	/**
	 * Lets the opener adjust the validation result page.
	 */
	default void initValidateResultPage(IFormView validateView) {
	}
}
