package kd.bos.workflow.taskcenter.plugin.util;

import kd.bos.workflow.engine.WfUtils;

/**
 * 图标类型枚举
 */
public enum PictureResourceEnum {

	// 移动
	MOBILE_TRANSFER("/icons/mobile/other/image_transfer.png"), // 已转办任务图片
	/**
	 * Mobile task-center icons; each constant holds a raw resource path, not a finished URL.
	 */
	MOBILE_DISCUSS("/icons/mobile/other/image_discuss.png"), // 进入待办阅讯操作

	MOBILE_GENERAL_FUNCTION("/icons/mobile/other/icon_general_function.png"),// 移动端的包里常用服务按钮图标
	MOBILE_CO_ORGANIZE("/icons/mobile/other/icon_co-organize.png"),// 移动端的包里常用服务按钮图标：移动端提交（加签）
	MOBILE_BILL_NOTEXIST("/images/mobile/emotion/image_delete.png"),// 移动 源单数据不存在,任务已处理
	MOBILE_DISCUSS_BAR("/icons/mobile/navigation_bar/icon_discuss.png"),

	/**
	 * Each status seal comes in three variants, marked by the CN, TW and US suffixes. Choosing the
	 * right one is up to the caller.
	 */
	MOBILE_APPROVAL_PENDING_CN("/icons/mobile/label/icon_seal.png"),// 移动 审批流中尚未流程到自己 （中文环境）
	MOBILE_APPROVAL_PENDING_TW("/icons/mobile/label/icon_seal2.png"),// 移动 审批流中尚未流程到自己（繁体）
	MOBILE_APPROVAL_PENDING_US("/icons/mobile/label/icon_seal3.png"),// 移动 审批流中尚未流程到自己（英文）
	MOBILE_APPROVAL_NOT_PASS_CN("/icons/mobile/label/icon_seal4.png"),// 移动 审批流中审批不通过 （中文）
	MOBILE_APPROVAL_NOT_PASS_TW("/icons/mobile/label/icon_seal5.png"),// 移动 审批流中审批不通过（繁体）
	MOBILE_APPROVAL_NOT_PASS_US("/icons/mobile/label/icon_seal6.png"),// 移动 审批流中审批不通过（英文）
	MOBILE_APPROVAL_COMPLETE_CN("/icons/mobile/label/icon_seal7.png"),// 移动 审批流中审批完成 （中文）
	MOBILE_APPROVAL_COMPLETE_TW("/icons/mobile/label/icon_seal8.png"),// 移动 审批流中审批完成（繁体）
	MOBILE_APPROVAL_COMPLETE_US("/icons/mobile/label/icon_seal9.png"),// 移动 审批流中审批完成（英文）

	MOBILE_APPROVAL_PENDINGON_CN("/icons/mobile/label/icon_pending.png"),// 移动 审批流中待审批 （中文环境）
	MOBILE_APPROVAL_UNAUDITED_EN("/icons/mobile/label/icon_unaudited_en.png"),// 移动 审批流中待审批（英文）
	MOBILE_APPROVAL_PENDINGON_TW("/icons/mobile/label/icon_processing_tw.png"),// 移动 审批流中待审批（繁体）

	MOBILE_EXCEL("/icons/mobile/other/icon_excell.png"), // 移动 文档类型 excel图标
	/**
	 * Although named mobile, this entry and the default and zip entries point to images under the
	 * pc icon folder.
	 */
	MOBILE_PDF("/icons/pc/other/document_pdf.png"), // 移动 文档类型 Pdf图标
	MOBILE_WORD("/icons/mobile/other/word30.png"), // 移动 文档类型 Word图标
	MOBILE_IMAGE("/icons/mobile/other/icon_sealt.png"), // 移动 文档类型 图片图标
	MOBILE_PPT("/icons/mobile/other/icon_PPT.png"), // 移动 文档类型 PPT图标
	MOBILE_DEFAULT("/icons/pc/other/document_default.png"), // 移动 文档类型 其他默认图标
	MOBILE_ZIP("/icons/pc/other/document_zip.png"), // 移动 文档类型 Zip图标

	MOBILE_APPROVAL_AGREE("/icons/mobile/other/icon_agree.png"), // 移动 审批操作 同意
	MOBILE_APPROVAL_AGREE_NOT("/icons/mobile/other/icon_return.png"), // 移动 审批操作 不同意、拒绝
	MOBILE_APPROVAL_MORE("/icons/mobile/navigation_bar/icon_more.png"), // 移动 审批操作 更多
	MOBILE_APPROVAL_WITHDRAW("/icons/mobile/other/icon_withdraw.png"), // 移动 审批操作 撤回
	MOBILE_APPROVAL_REMIND("/icons/mobile/other/icon_urge.png"), // 移动 审批操作 催办

	// PC
	PC_PERSON_BIG("/icons/pc/other/wf_part_tp_person.png"), // pc审批面板 按人员（部门）选人大图标
	PC_PLUGIN_BIG("/icons/pc/other/wf_part_tp_plugin.png"), // pc审批面板 业务插件
	PC_RELATION_BIG("/icons/pc/other/wf_part_tp_relation.png"), // pc审批面板 按关系身份链选人大图标
	PC_ROLE_BIG("/icons/pc/other/wf_part_tp_role.png"), // pc审批面板 按工作流角色选人大图标

	PC_EXTEND_SMALL("/icons/pc/other/extend.png"), // pc审批面板 头像旁扩展小图标，用于表明选人主体类型
	PC_PERSON_SMALL("/icons/pc/other/person_32_32.png"), // pc审批面板 按人员（部门）选人小图标

	PC_PLUGIN_SMALL("/icons/pc/other/plugin_32_32.png"), // pc审批面板 业务插件小图片

	PC_RELATION_SMALL("/icons/pc/other/relation_32_32.png"), // pc审批面板 关系身份链小图标

	PC_ROLE_SMALL("/icons/pc/other/workflow_32_32.png"), // pc审批面板 工作流角色图标

	/**
	 * From here on, paths start with a /workflow prefix, unlike the earlier entries. Each path is
	 * kept exactly as written and only resolved in getValue.
	 */
	PC_POSITION_SMALL("/workflow/icons/pc/other/gangwei_32_32.png"), // pc审批面板 岗位图标

	PC_ORG_SMALL("/workflow/icons/pc/other/org_32_32.png"), // pc审批面板 创建组织图标

	PC_BILL_SMALL("/workflow/icons/pc/other/bill_32_32.png"), // pc审批面板 单据内字段图标（所属组织管理者、指定审批岗位/组织管理者）

	PC_SELF_SMALL("/workflow/icons/pc/other/self_32_32.png"), // pc审批面板 发布给我组织、岗位、关系身份链的岗位、业务插件图标

	// 流程历史中点击图标弹出选人显示的图标
	USERCOMMENT_PC("/workflow/icons/pc/other/usercomment_pc.png"),

	WF_ADMIN_UPDATE_PC("/workflow/images/pc/other/wf_lcsjgl_update.png"),// 更新字典\缓存按钮背景
	WF_ADMIN_UPDATE_EN_PC("/workflow/images/pc/other/wf_lcsjgl_update_en.png"),// 更新字典\缓存按钮背景——英文

	PC_PERSON("/workflow/images/pc/other/lcfwy_ry_72_72.png"), // 流程管理员云审批面板人员图标
	PC_PLUGIN("/workflow/images/pc/other/lcfwy_ywcj_72_72.png"), // 流程管理员云审批面板业务插件图标
	PC_RELATION("/workflow/images/pc/other/lcfwy_gx_72_72.png"), // 流程管理员云审批面板关系图标
	PC_ROLE("/workflow/images/pc/other/lcfwy_gzljs_72_72.png"), // 流程管理员云审批面板管理工作流角色图标
	PC_POSITION("/workflow/images/pc/other/lcfwy_gw_72_72.png"), // 流程管理员云审批面板岗位图标

	NOBODY("/images/pc/emotion/default_person_82_82.png"), // 默认人员头像

	DISCUSS_YZJ_YDSP("/private/wf/navigation/yzj_ydsp_16_16.png"),

	AUDITPOINT_IMAGES_APPROVE("/icons/pc/state/success_28_28.png"),	//PC-页面-节点记录悬浮框-审批通过图标
	AUDITPOINT_IMAGES_FAILED("/icons/pc/other/deleteicon_hover.png"),	//PC-页面-节点记录悬浮框-驳回图标
	AUDITPOINT_IMAGES_UNCONFIRMED("/icons/pc/state/queren_48_48.png"),	//PC-页面-节点记录悬浮框-待确认图标
	AUDITPOINT_IMAGES_TEXTREMINDER("/icons/pc/state/remind_28_28.png"),	//PC-页面-节点记录悬浮框-文本提醒图标

	AUDITPOINT_MOB_ICON_PASS("/workflow/icons/mobile/other/auditpoint_pass_32_32.png"),	//MOB-页面-节点记录悬浮框-审批通过图标
	AUDITPOINT_MOB_ICON_REMIND("/workflow/icons/mobile/other/auditpoint_remind_32_32.png"),	//MOB-页面-节点记录悬浮框-文本提醒图标
	AUDITPOINT_MOB_ICON_TOBE_CONFIRMED("/workflow/icons/mobile/other/auditpoint_tobecofirmed_32_32.png"),	//MOB-页面-节点记录悬浮框-待确认图标
	AUDITPOINT_MOB_ICON_FAILED("/workflow/icons/mobile/other/auditpoint_failed_32_32.png"),	//MOB-页面-节点记录悬浮框-驳回图标

	/**
	 * This constant ends the list with a semicolon, so new constants must go before it.
	 */
	USERCOMMENT_MOB("/workflow/icons/mobile/other/usercomment_mob.png");// 流程历史中点击图标弹出选人显示的图标

	PictureResourceEnum(String value) {
		this.value = value;
	}

	/**
	 * Set only by the constructor; nothing shown here changes it afterwards.
	 */
	private String value;

	/**
	 * Every call passes the raw path through WfUtils.getAbsAvatarPathDefault, so compare results
	 * of getValue with each other, not with the literal paths above.
	 */
	public String getValue() {
		return WfUtils.getAbsAvatarPathDefault(value);
	}
}
