package kd.bos.workflow.design.plugin.validate;

import kd.bos.form.IFormView;

/**
 * 校验结果页面（WorkflowValidateInfoPlugin）回调调用方页面的插件
 */
public interface IValidateResult {

	/**
	 * 用户在校验结果页面确认；默认关闭校验结果页面
	 */
	default void confirmResult(IFormView validateView) {
		validateView.close();
	}

	/**
	 * 初始化校验结果页面
	 */
	default void initValidateResultPage(IFormView validateView) {
	}

}
