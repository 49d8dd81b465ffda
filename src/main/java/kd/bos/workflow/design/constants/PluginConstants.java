/*
 * Shared constants for the workflow design form plugins: keys for page and menu parameters, button
 * and tip properties, regular expressions that check metadata and process numbers and names, and a
 * message display time. The class holds no state, and its private constructor means it cannot be
 * instantiated.
 */
package kd.bos.workflow.design.constants;

public final class PluginConstants {
	private PluginConstants() {
	}
	
	/** SystemType for bos-wf-formplugin **/
	public static final String SYSTEMTYPE_PLUGIN = "bos-wf-formplugin";

	public static final String TABKEY = "_submaintab_";
	public static final String PROP_HIDE_KEY = "hide";

	/** 元数据/实体编号： 非负英文+字符+_正则 **/
	public static final String NUMBER_REGULAR_EXPRESSION = "^[A-Za-z0-9_]+$";
	/** 元数据/实体名称： 字符串 **/
	public static final String NAME_REGULAR_EXPRESSION = "^([\\w\\u4e00-\\u9fa5\\-\\(\\)\\uFF08\\uFF09]+[\\w\\u4e00-\\u9fa5\\-\\(\\)\\s]*)$";

	/**
	 * A process number must start with a letter, followed only by letters, digits or underscores.
	 * For example, "a1_b" passes, while "1ab" and the empty string fail.
	 * NUMBER_REGULAR_EXPRESSION, by contrast, accepts a leading digit.
	 */
	public static final String PROCESS_NUMBER_REGULAR = "^[A-Za-z][A-Za-z0-9_]*$";
	
	/**
	 * This pattern has no anchors. Matched against a whole string, it needs a letter directly
	 * before one of the listed words, with only letters, digits or underscores on either side. For
	 * example, "userTaskA" matches through "r" plus "Task". "Task" alone does not match, because
	 * no letter comes before it. The match is case-sensitive, so "usertask" does not match.
	 */
	public static final String PROCESS_RESERVED_WORDS = "([A-Za-z0-9_])*[A-Za-z](Task|Activity|SubProcess|Node|Element|Gateway|Flow|Event)([A-Za-z0-9_])*";
	/**
	 * 显示消息的时间, 用于弹框提示
	 */
	public static final int TIP_MESSAGE_TIME = 1500;

	public static final String PAGEID = "pageId";
	public static final String EXT_ITF_P_ENTITYID = "entityId";
	public static final String EXT_ITF_P_SHOW_BTNPANEL = "showButtonPanel";
	public static final String EXT_ITF_P_TYPES = "types";

	/**
	 * 菜单参数-页面显示当前扩展要求的参数
	 */
	public static final String EXT_ITF_P_DATA = "data";

	/**
	 * 菜单参数-页面显示当前扩展要求的按钮
	 */
	public static final String EXT_ITF_P_OPERATION_SINGLE = "operationSingle";

	/**
	 * eventLogId
	 */
	public static final String EVENTLOG_ID = "eventLogId";

	/**
	 * eventnumber
	 */
	public static final String EVENTNUMBER = "eventnumber";

	/**
	 * 导入方案名称参数
	 */
	public static final String IMPORT_SCHEME_PARAMETER = "parameter";

	public static final String IMPORT_FINISH = "finish";

	/**
	 * 打开方式
	 */
	public static final String OPEN_TYPE = "openType";
	public static final String OPEN_TYPE_MANAGERMENT_CENTER = "managermentCenter";
	
	/**
	 * 操作描述
	 */
	public static final String OPERATIONNAME = "operationName";
	/**
	 * 操作编号
	 */
	public static final String OPERATIONNUMBER = "operationNumber";
	
	public static final String BTNNAME = "btnName";
	public static final String BTNNUMBER = "btnNumber";
	public static final String BTNIMGURL = "btnImgUrl";
	/**
	 * The value is just "id", with no btn prefix like the other button keys.
	 */
	public static final String BTNID = "id";
	

	/**
	 * 树节点过滤
	 */
	public static final String KEY_TREENODEFILTER = "treeNodeFilter";
	
	/**
	 * 云之家云服务的appId
	 */
	public static final String CTS_APPID = "YOUR_CTS_APPID";
	public static final String WF_APPID = "YOUR_WF_APPID";
	public static final String BPM_APPID = "YOUR_BPM_APPID";
	
	public static final String TIPSURL = "tipsUrl";
	public static final String EMPTYMESSAGETIPS = "emptyMessageTips";
	public static final String TIPSCONTENT = "tipsContent";
}
