/*
 * Holds constants shared by the process-template plugins: control and form keys, the templateId
 * parameter name, tree node keys, sequence bounds, permission item ids passed to the permission
 * check, operation keys and parameter names. The private constructor prevents instantiation.
 */
package kd.bos.workflow.design.proctpl.plugin;

/**
 * 业务流程模板设计插件常量
 */
public final class ProcTemplatePluginConstants {
    /**
     * 树形控件
     */
    public static final String TREEVIEWAP = "treeviewap";

    // 树形节点
    public static final String FIRST_LEVEL = "1";

    /**
     * 列表F7表单
     */
    public static final String FORMID_LISTF7 = "bos_listf7";

    /**
     * 业务流程模板ID参数
     */
    public static final String TEMPLATEID = "templateId";

    /**
     * 缺省聚焦节点的key
     */
    public static final String FOCUSED_NODEID = "focusedId";

    /**
     * 节点的id
     */
    public static final String SELECTED_ID = "id";

    /**
     * 用于记录树形节点的parentid。
     */
    public static final String SELECTED_PARENTID = "parentid";

    /**
     * 取排序号的最小值
     */
    public static final int MIN_SEQUENCE = 0;

    /**
     * 取排序号的最大值
     */
    public static final int MAX_SEQUENCE = 999;

    /**
     * 权限项
     */
    public static final String PERMITEM_SAVE = "0=KX5+QVF5+R";

    /**
     * ProcTemplateDesigner uses this item to gate the check buttons and verification, and
     * PERMITEM_SAVE to gate the save buttons and saving.
     */
    public static final String PERMITEM_VERIFICATION = "1MUVJAJ6G/B6";

    /**
     * The remaining permission items are ids passed as they stand to the permission service and
     * must match its registered values exactly.
     */
    public static final String PERMITEM_COPY = "4730fc9f000020ae";

    public static final String PERMITEM_IMPORT = "2WFF=CBPG0FO";
    
    public static final String PERMITEM_EXPORT = "2WFFCWH/8R+X";

    public static final String PERMITEM_SAVEAS = "2WFFI0/LTYLT";

    public static final String PERMITEM_VIEWRELEASELOG = "2ZY5K70K8=M2";
    
    public static final String PERMITEM_CREATEBYTEMPLATE = "2ZY5MY55QXF9";
    /**
     * 操作
     */
    public static final String OPERATION_SAVE = "save";

	/**
	 * Operation keys are compared as exact strings.
	 */
	public static final String OPERATION_COPY = "copy";

	public static final String OPERATION_SAVEASTPL = "saveastpl";

	/**
	 * Parameter names are used exactly as spelled, so readers and writers of these parameters must
	 * use the same constants.
	 */
	public static final String ORIGINALENTIITYNUMBER = "originalEntiityNumber";

	public static final String NEWENTIITYNUMBER = "newEntiityNumber";
  
    private ProcTemplatePluginConstants() {
    }
}
