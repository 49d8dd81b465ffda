/*
 * Looks up a page's view by id in the current session manager, returning null when there is no
 * current session manager.
 */
package kd.bos.workflow.util;

import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;

/**
 * 视图工具
 */
public class ViewUtil {

	private ViewUtil() {
	}

	/**
	 * 根据页面ID取当前会话中的视图，找不到时返回null
	 */
	public static IFormView getView(String pageId) {
		SessionManager sessionManager = SessionManager.getCurrent();
		if (sessionManager == null) {
			return null;
		}
		return sessionManager.getView(pageId);
	}
}
