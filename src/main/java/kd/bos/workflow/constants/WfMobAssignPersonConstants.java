/*
 * String keys for the mobile assign-approver page: control and field keys, entry and panel names,
 * map keys, page cache keys, and action ids for callbacks.
 */
package kd.bos.workflow.constants;

/**
 *指派审批人界面常量
 */
public class WfMobAssignPersonConstants {

    /**
     * Lowercase keys from here on name controls and fields of the page's form.
     */
    public static final String NEXTNODEVALUE="nextnodevalue";
    public static final String NEXTNODENAME="nextnodename";
    public static final String APPROVAL_USERID="approval_userids";
    public static final String APPROVAL_USERNAME="approval_usernames";
    public static final String CALCULATE_PERSON="calculate_person";
    public static final String IMAGEAP_CHANGEPERSON="image_changeperson";
    public static final String ENTRYENTITY_NEXTNODE="entryentity_nextnode";
    /**
     * The camelCase keys from here on differ in style from the control keys above.
     */
    public static final String NEXTNODES = "nextNodes";
    public static final String NODEID = "nodeId";
    public static final String NODENAME = "nodeName";
    public static final String ASSIGNEE = "assignee";
    public static final String ASSIGNEENAME = "assigneeName";
    public static final String BTN_CONFIRM = "btn_confirm";
    /**
     * Two separate action ids let callbacks tell the plain assign-person dialog from the approval
     * one.
     */
    public static final String ACTIONID_WFMOBASSIGNPERSON = "wfMobAssignPerson";
    public static final String FOCUSROWINDEX = "focusRowIndex";
    public static final String PARTICIPANT_NUMBERS = "participantNumbers";
    public static final String PROCESSDEFINITIONID = "processDefinitionId";
    public static final String PROCESSINSTANCEID = "processInstanceId";
    public static final String ACTIONID_WFMOBAPPROVALASSIGNPERSON = "wfMobApprovalAssignPerson";
    /**
     * The Chinese enumeration comma "、", named here as the separator for assignees.
     */
    public static final String SPLIT_CHAR_ASSIGNEE = "、";
    public static final String PAGECACHE_USERID = "pageCacheUserId";
    /**
     * The three panel keys differ only in their suffix numbers; the trailing comments tell which
     * picture case each one serves.
     */
    public static final String SINGLEPIC_FLEXPANEL = "cardentryflexpanelap20";      //单图情况，展示功能卡的控件面板
    public static final String PIC_FLEXPANEL = "cardentryflexpanelap19";            //无图情况，展示功能卡的控件面板
    public static final String MULTPIC_FLEXPANEL = "cardentryflexpanelap22";        //多图情况，展示功能卡图片的控件面板
    public static final String NEXTNODEPERSON_IMAGE = "selnextnode";                //下一节点审批人控件对应的名称
    public static final String FLEXPANELAP171 = "flexpanelap171";                   //单个节点审批人布局面板
    public static final String FLEXPANELAP17 = "flexpanelap17";                      //单个节点审批人布局面板（无多人节点）
    public static final String FLEXPANELAP16 = "flexpanelap16";                      //单个节点审批人布局面板
    public static final String NEXTPERSON_LABPANEL = "nextperson_labpanel";          //配置对应控件值得面板
}
