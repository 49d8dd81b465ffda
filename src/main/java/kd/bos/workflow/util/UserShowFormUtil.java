/*
 * Restricts person selection to users of the current user's type. getUserFilterByCurUserType reads
 * the current user's usertype from bos_user and turns it into an equality filter. The two public
 * setters get that filter through getUserFilter, which also warns the view when no type is found.
 * They then add it to the caller's filter list and set externalUserType to all. On failure nothing
 * is added and false is returned.
 */
package kd.bos.workflow.util;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfUtils;

/**
 * 人员选择界面参数工具：按当前用户的人员类型限定可选人员
 */
public class UserShowFormUtil {

	private static final String USERTYPE = "usertype";

	private UserShowFormUtil() {
	}

	/**
	 * 按当前用户的人员类型构造人员过滤条件；无法确定人员类型时返回null
	 */
	public static QFilter getUserFilterByCurUserType() {
		long currUserId = RequestContext.get().getCurrUserId();
		DynamicObject user = QueryServiceHelper.queryOne("bos_user", USERTYPE,
				new QFilter[] { new QFilter("id", "=", currUserId) });
		// A missing user row and an empty usertype both return null, and callers treat either as
		// an unknown type.
		if (user == null) {
			return null;
		}
		String userType = user.getString(USERTYPE);
		if (WfUtils.isEmpty(userType)) {
			return null;
		}
		return new QFilter(USERTYPE, "=", userType);
	}

	/**
	 * 设置人员列表的过滤参数；无法确定人员类型时提示并返回false
	 */
	public static boolean setUserFormShowParameter(FormShowParameter parameter, List<QFilter> qFilters,
			IFormView view) {
		QFilter userTypeFilter = getUserFilter(view);
		if (userTypeFilter == null) {
			return false;
		}
		// The caller's list is changed in place, so it must be mutable. Calling twice with the
		// same list adds the filter twice.
		qFilters.add(userTypeFilter);
		// Only list parameters get the filters attached here; for other parameter types the filter
		// ends up in qFilters but is not set on the parameter.
		if (parameter instanceof ListShowParameter) {
			((ListShowParameter) parameter).setListFilterParameter(new ListFilterParameter(qFilters, null));
		}
		parameter.setCustomParam("externalUserType", "all");
		return true;
	}

	/**
	 * 设置人员F7的自定义参数及过滤条件；无法确定人员类型时提示并返回false
	 */
	public static boolean setUserCustomParams(Map<String, Object> customParams, List<QFilter> qFilters,
			IFormView view) {
		QFilter userTypeFilter = getUserFilter(view);
		if (userTypeFilter == null) {
			return false;
		}
		qFilters.add(userTypeFilter);
		customParams.put("externalUserType", "all");
		return true;
	}

	private static QFilter getUserFilter(IFormView view) {
		QFilter userTypeFilter = getUserFilterByCurUserType();
		// With a null view no tip is shown, so the caller learns of the failure only from the null
		// result.
		if (userTypeFilter == null && view != null) {
			view.showTipNotification(ResManager.loadKDString("无法确定您的人员类型，请及时联系管理员处理。", "UserShowFormUtil_1",
					"bos-wf-formplugin"));
		}
		return userTypeFilter;
	}
}
