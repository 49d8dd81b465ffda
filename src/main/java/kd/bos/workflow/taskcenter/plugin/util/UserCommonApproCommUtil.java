/*
 * Reads and saves the current user's own approval comments, stored as "wf_usapprovalcomm" records
 * keyed by creator and decision type, and picks the default comment for the desktop and mobile
 * approval pages. getApprovalMsg and getMobApprovalMsg both try the user's own saved comments
 * first, ordered by seqnum. If there are none, they fall back to comments set in the process
 * model, then to enabled "wf_commonauditcommenttree" basedata. saveNewComment checks blankness, a
 * length limit and a 20-per-type cap before appending a record with the next seqnum. Every query
 * takes the user from RequestContext, so these methods need an active request context.
 */
package kd.bos.workflow.taskcenter.plugin.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.bpmn.model.AuditComment;
import kd.bos.workflow.bpmn.model.AuditCommentModel;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;

/**
 * 常用审批意见工具类
 */
@SuppressWarnings("unchecked")
public class UserCommonApproCommUtil {
	
	/**
	 * 获取用户的常用审批意见
	 * 
	 * @param auditType
	 * @return DynamicObjectCollection
	 */
	public static DynamicObjectCollection getUserCommonApproComms(String auditType) {
		// Filters by creator and decision type and orders by seqnum, so index 0 is the comment
		// with the lowest seqnum; the default-comment methods rely on that.
		long currUserId = RequestContext.get().getCurrUserId();// 当前用户
		QFilter qCreateId = new QFilter("createid", "=", currUserId);
		QFilter qDecisionType = new QFilter("decisiontype", "=", auditType);
		QFilter[] qFilters = new QFilter[] { qCreateId, qDecisionType };
		
		ORM orm = ORM.create();
		// Multi-language loading keeps every language value of name, so callers can read it as an
		// ILocaleString.
		orm.hint().setLoadMultiLang(true);
		DynamicObjectCollection query = orm.query("wf_usapprovalcomm", "id,name", qFilters, "seqnum");
		
		return query;
	}
	
	/**
	 * 获取当前用户所有决策类型的常用审批意见
	 *
	 * @return DynamicObjectCollection
	 */
	public static DynamicObjectCollection getALLgetUserCommonApproComms() {
		// Same query as getUserCommonApproComms without the decision-type filter; decisiontype is
		// selected so callers can tell the rows apart.
		long currUserId = RequestContext.get().getCurrUserId();// 当前用户
		QFilter qCreateId = new QFilter("createid", "=", currUserId);
		QFilter[] qFilters = new QFilter[] { qCreateId };

		ORM orm = ORM.create();
		orm.hint().setLoadMultiLang(true);
		DynamicObjectCollection query = orm.query("wf_usapprovalcomm", "id,decisiontype,name", qFilters, "seqnum");

		return query;
	}
	
	/**
	 * 设置并保存常用审批意见
	 * 
	 * @param auditType the audit type
	 * @param msgValue
	 * @param fromView
	 */
	public static void saveNewComment(String auditType, OrmLocaleValue msgValue, IFormView fromView) {
		// A null or blank comment is refused with a tip and nothing is saved.
		if (msgValue == null || StringUtils.isBlank(msgValue.toString())) {
			fromView.showTipNotification(ResManager.loadKDString("当前审批意见为空，请按要求填写后再保存。", "ApprovalPageAuditCommentPlugin_2",
					"bos-wf-formplugin", new Object[0]));
			return;
		}
		// 超字符提示
		String localeValue = msgValue.getLocaleValue();
		// The limit depends on the request language and is checked only against the value for the
		// current locale: a 300-character comment is refused under zh_CN (limit 255) but accepted
		// under other languages (limit 500).
		Lang language = RequestContext.get().getLang();
		if (Lang.zh_CN.equals(language)) {
			if (StringUtils.isNotBlank(localeValue) && localeValue.length() > 255) {
				fromView.showTipNotification(ResManager.loadKDString("常用审批意见不能超过255字符，请按要求填写。", "ApprovalPageAuditCommentPlugin_4",
						"bos-wf-formplugin", new Object[0]));
				return;
			}
		} else {
			if (StringUtils.isNotBlank(localeValue) && localeValue.length() > 500) {
				fromView.showTipNotification(ResManager.loadKDString("常用审批意见不能超过500字符，请按要求填写。", "ApprovalPageAuditCommentPlugin_5",
						"bos-wf-formplugin", new Object[0]));
				return;
			}
		}
		
		// 保存常用审批意见到基础数据中
		// 获取当前用户
		long currUserId = RequestContext.get().getCurrUserId();// 当前用户
		QFilter qCreateId = new QFilter("createid", "=", currUserId);
		QFilter qDecisionType = new QFilter("decisiontype", "=", auditType);
		QFilter[] qFilters = new QFilter[] { qCreateId, qDecisionType };
		// The count of this user's existing comments for the type gives the next seqnum: with 3
		// saved, the new one gets 4; with none, it gets 1.
		DynamicObjectCollection query = QueryServiceHelper.query("wf_usapprovalcomm", "id", qFilters);
		DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("wf_usapprovalcomm");
		if (null == query || query.size() <= 0) {
			relation.set("seqnum", 1);
		} else {
			// At most 20 comments per user and decision type; saving a 21st is refused with a tip.
			if (query.size() >= 20) {
				fromView.showTipNotification(ResManager.loadKDString("最多允许自定义20条常用审批意见，如需保存，请删除不需要的审批意见。", "ApprovalPageAuditCommentPlugin_3",
						"bos-wf-formplugin", new Object[0]));
				return;
			}
			relation.set("seqnum", query.size() + 1);
		}
		relation.set("createid", currUserId);
		// The whole OrmLocaleValue is stored, so every language value entered is kept.
		relation.set("name", msgValue);
		relation.set("decisiontype", auditType);
		SaveServiceHelper.save(new DynamicObject[] { relation });
		fromView.showSuccessNotification(ResManager.loadKDString("保存成功。", "ApprovalPageAuditCommentPlugin_1",
				"bos-wf-formplugin", new Object[0]));
	}
	
	/**
	 * 获取默认审批意见
	 * @param auditNumber
	 * @param auditType
	 * @param auditComment
	 * @param content
	 * @return ILocaleString 默认审批意见
	 */
	public static ILocaleString getApprovalMsg(String auditNumber, String auditType,AuditCommentModel auditComment,String content) {
		// Resolution order: the user's first saved comment; then comments from the process model
		// matched to auditNumber; then the first enabled basedata comment; finally, for reject,
		// the localized reject text.
		ILocaleString approvalMsg = null;
		// 服务端默认审批意见
		ILocaleString approvalMsgDefaudit = null;
		// 驳回忽略默认审批意见
		boolean isRejectWithDefaultAdvice = "reject".equals(auditType) && WfConfigurationUtil.isIgnoreDefaultAdvice();
		
		if ("reject".equals(auditType)) {
			Boolean isIgnoreDefaultAdvice = WfConfigurationUtil.isIgnoreDefaultAdvice();// 驳回忽略默认审批意见
			// With the ignore-default-advice setting off, a reject gets no default comment at all.
			if (!isIgnoreDefaultAdvice) {
				return null;
			} else {
				DynamicObjectCollection userCommonComms = getUserCommonApproComms(auditType);
				if (userCommonComms != null && userCommonComms.size() > 0) {
					return userCommonComms.get(0).getLocaleString("name");
				}
			}
		} else {
			DynamicObjectCollection userCommonApproComms = getUserCommonApproComms(auditType);
			if (userCommonApproComms != null && userCommonApproComms.size() > 0) {
				approvalMsg = userCommonApproComms.get(0).getLocaleString("name");
				return approvalMsg;
			}
		}
		// 流程模型中配置的默认审批意见
		if (auditComment != null && auditComment.isAuditCommentWhenMatch() ) {
			List<Map<String, Object>> decisionOptions = (List<Map<String, Object>>) SerializationUtils
					.fromJsonStringToList(content, Map.class);
			List<AuditComment> auditComments = auditComment.getAuditComments();
			if (null != auditComments && auditComments.size() > 0) {
				List<ILocaleString> approvalMsgList = new ArrayList<>(auditComments.size());
				for (AuditComment audit : auditComments) {
					String decisions = audit.getDecision();
					// A comment with no decision list applies to every option whose auditType is
					// approve. For example, options numbered A and B build "A,B,", and split drops
					// the trailing empty entry.
					if (WfUtils.isEmpty(decisions)) {
						StringBuilder decisionsSB = new StringBuilder();
						for (Map<String, Object> decisionOption : decisionOptions) {
							if ("approve".equals(decisionOption.get("auditType"))) {
								decisionsSB.append(decisionOption.get("number")).append(',');
							}
						}
						decisions = decisionsSB.toString();
					}
					String[] decisionArray = decisions.split(",");
					for (int i = 0; i < decisionArray.length; i++) {
						// Every configured comment whose decision list contains auditNumber is
						// collected, in configuration order.
						if (auditNumber.equals(decisionArray[i])) {
							approvalMsgList.add(getAuditComment(audit));
						}
					}
					// A comment flagged as default and having no decision list is remembered
					// separately and, below, wins over the first matched comment.
					if (audit.isDefaudit() && WfUtils.isEmpty(audit.getDecision())) {
						approvalMsgDefaudit = getAuditComment(audit);
					}
				}
				// With no match, and only when the setting allows it, the first enabled basedata
				// comment for this decision type, ordered by number, is used.
				if (approvalMsgList == null || approvalMsgList.isEmpty()) {
					// 获取“默认审批意见”配置 ，支持从基础数据获取
					if(WfConfigurationUtil.enableGetCommentFromBasedata()) {
						QFilter qDecisionType = new QFilter("decisiontype", "=", auditType);
						QFilter qEnable = new QFilter("enable", "=", Boolean.TRUE);
						QFilter[] qFilters = new QFilter[] { qDecisionType, qEnable };

						ORM orm = ORM.create();
						orm.hint().setLoadMultiLang(true);
						DynamicObjectCollection dynamicObjects = orm.query("wf_commonauditcommenttree",
								"name,id", qFilters, "number", 1);

						if (null != dynamicObjects && dynamicObjects.size() > 0) {
							approvalMsg = dynamicObjects.get(0).getLocaleString("name");
						}
					}
				} else {
					if (WfUtils.isNotEmpty(approvalMsgDefaudit)) {
						approvalMsg = approvalMsgDefaudit;
					} else {
						approvalMsg = approvalMsgList.get(0);
					}
				}

				// If still nothing, the first configured comment is checked once more against
				// auditNumber; this check is skipped when auditNumber is blank.
				if (approvalMsg == null) {
					String decisions = auditComments.get(0).getDecision();
					if (WfUtils.isEmpty(decisions)) {
						StringBuilder decisionsSB = new StringBuilder();
						for (Map<String, Object> decisionOption : decisionOptions) {
							if ("approve".equals(decisionOption.get("auditType"))) {
								decisionsSB.append(decisionOption.get("number")).append(',');
							}
						}
						decisions = decisionsSB.toString();
					}
					String[] decisionArray = decisions.split(",");
					for (int i = 0; i < decisionArray.length; i++) {
						if (StringUtils.isNotBlank(auditNumber) && auditNumber.equals(decisionArray[i])) {
							approvalMsg = getAuditComment(auditComments.get(0));
						}
					}
				}
			}else {
				// 获取“默认审批意见”配置 ，支持从基础数据获取
				if(WfConfigurationUtil.enableGetCommentFromBasedata()) {
					QFilter qDecisionType = new QFilter("decisiontype", "=", auditType);
					QFilter qEnable = new QFilter("enable", "=", Boolean.TRUE);
					QFilter[] qFilters = new QFilter[] { qDecisionType, qEnable };

					ORM orm = ORM.create();
					orm.hint().setLoadMultiLang(true);
					DynamicObjectCollection dynamicObjects = orm.query("wf_commonauditcommenttree",
							"name,id", qFilters, "number", 1);

					if (null != dynamicObjects && dynamicObjects.size() > 0) {
						approvalMsg = dynamicObjects.get(0).getLocaleString("name");
					}
				}
			}
		}
		// Reject with the ignore-default-advice setting on, and nothing found: the localized
		// reject text is returned.
		if(approvalMsg == null && isRejectWithDefaultAdvice) {
			return new LocaleString(ResManager.loadKDString("驳回", "ApprovalPageDefaultAdvice_1", "bos-wf-formplugin",
					new Object[0]));
		}
		return approvalMsg;
	}
	
	/**
	 * 获取移动端默认审批意见
	 * @param commentModel
	 * @param auditNumber
	 * @param auditType
	 * @return String 默认审批意见
	 */
	public static String getMobApprovalMsg(AuditCommentModel commentModel, String auditNumber,String auditType) {
		// The mobile variant returns plain text in the current locale instead of an ILocaleString;
		// an empty string means there is no default.
		String auditText="";
		// 驳回忽略默认审批意见
		boolean isRejectWithDefaultAdvice = "reject".equals(auditType) && WfConfigurationUtil.isIgnoreDefaultAdvice();
		if ("reject".equals(auditType)) {
			Boolean isIgnoreDefaultAdvice = WfConfigurationUtil.isIgnoreDefaultAdvice();// 驳回忽略默认审批意见
			if (!isIgnoreDefaultAdvice) {
				return "";
			} else {
				DynamicObjectCollection userCommonComms = getUserCommonApproComms(auditType);
				if (userCommonComms != null && userCommonComms.size() > 0) {
					return userCommonComms.get(0).getLocaleString("name").getLocaleValue();
				}
			}
		} else {
			DynamicObjectCollection userCommonApproComms = getUserCommonApproComms(auditType);
			if (userCommonApproComms != null && userCommonApproComms.size() > 0) {
				auditText = userCommonApproComms.get(0).getLocaleString("name").getLocaleValue();
				return auditText;
			}
		}
		// Without a model there is nothing more to look up, so the result is empty or, for reject,
		// the reject text.
		if (commentModel == null) {
			if(isRejectWithDefaultAdvice) {
				return ResManager.loadKDString("驳回", "UserCommonApproCommUtil_1", "bos-wf-formplugin",
						new Object[0]);
			}
			return auditText;
		}
		List<AuditComment> comments = commentModel.getAuditComments();
		if (comments != null&&comments.size()>0) {
			//过滤出可以决策避免错误决策
			comments = comments.stream().filter(comment -> WfUtils.isNotEmpty(comment.getDecision()))
					.filter(comment -> comment.getDecision().contains(auditNumber)).collect(Collectors.toList());
		}else{
			comments = new ArrayList<>();
		}
		if (commentModel.isAuditCommentWhenMatch()) {
			if(!comments.isEmpty()) {
				AuditComment audit = comments.get(0);
				ILocaleString approvalMessage = new LocaleString("");
				if (null == comments.get(0)) {
					auditText = approvalMessage.getLocaleValue();
				} else {
					// The name is loaded from cached basedata for the first matching comment; a
					// missing record yields empty text.
					DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(audit.getBasedataid(),
							"wf_commonauditcommenttree", "name");
					if (null == dynamicObject) {
						auditText = approvalMessage.getLocaleValue();
					} else {
						auditText = dynamicObject.getLocaleString("name").getLocaleValue();
					}
				}
			}else {
				// 获取“默认审批意见”配置 ，支持从基础数据获取
				if (WfConfigurationUtil.enableGetCommentFromBasedata()) {
					// 取常用的审批意见
					QFilter qDecisionType = new QFilter("decisiontype", "=", auditType);
					QFilter qEnable = new QFilter("enable", "=", Boolean.TRUE);
					// Fallback takes the first enabled basedata comment for this decision type by
					// number, and reads its name in the request language.
					DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("wf_commonauditcommenttree", "name",
							new QFilter[] { qDecisionType, qEnable }, "number", 1);
					if (dynamicObjects.length > 0) {
						ILocaleString auditName = dynamicObjects[0].getLocaleString("name");
						auditText = WfMultiLangUtils.getValueFromLocalString(auditName,
								RequestContext.get().getLang().toString());
					}
				}
			}
		}
		// A blank result for a reject, with the setting on, becomes the localized reject text.
		if(StringUtils.isBlank(auditText) && isRejectWithDefaultAdvice) {
			return ResManager.loadKDString("驳回", "UserCommonApproCommUtil_1", "bos-wf-formplugin",
					new Object[0]);
		}
		return auditText;
	}
	/**
	 * 根据审批意见配置的基础数据ID取默认审批意见的值（存在多语言）
	 * @param audit
	 * @return ILocaleString 默认审批意见值（存在多语言）
	 */
	public static ILocaleString getAuditComment(AuditComment audit) {
		// For a null audit or a missing basedata record, the method returns an empty LocaleString
		// instead of null.
		ILocaleString approvalMessage = new LocaleString("");
		if (null == audit) {
			return approvalMessage;
		} else {
			// The basedata id comes from the model comment; multi-language loading keeps every
			// language value of name.
			QFilter qId = new QFilter("id", "=", audit.getBasedataid());
			QFilter[] qFilters = new QFilter[] { qId };
			ORM orm = ORM.create();
			orm.hint().setLoadMultiLang(true);
			DynamicObject dynamicObject = orm.queryOne("wf_commonauditcommenttree", "id,name", qFilters);
			if (null == dynamicObject) {
				return approvalMessage;
			} else {
				return dynamicObject.getLocaleString("name");
			}
		}
	}
}
