/*
 * Gives readable Java names to form identifier strings, so callers refer to a form by field
 * instead of repeating its literal. Most literals begin with "wf_", some with "bpm_" and three
 * with "ide_". The prefix is part of the identifier, and a constant's name rarely mirrors its
 * literal letter for letter, so an id cannot be rebuilt from the name. Every field is a
 * compile-time constant, so a changed literal reaches other classes only after they are rebuilt.
 * The private constructor keeps the class from being instantiated, and final keeps it from being
 * subclassed.
 */
package kd.bos.workflow.design.constants;

/**
 * 流程资源FormId常量统一定义
 */
public final class FormIdConstants {
    //FormId

    /** 流程列表页 */
    public static final String WF_LIST = "wf_list";
    /** 流程定义用我的主页 */
    public static final String WF_APPHOME = "wf_apphome_new";

    /**
     * The literal for EXTERNAL_INTERFACE_P ("wf_participant_plugin") does not start with this
     * one's literal, so the two ids are unrelated strings despite the shared name stem.
     */
    public static final String EXTERNAL_INTERFACE = "wf_external_interface";
    public static final String EXTERNAL_INTERFACE_P = "wf_participant_plugin";

    /** 流程设计器 */
    public static final String WORKFLOW_DESIGNER = "ide_workflowdesigner";
    /** 业务流程设计器 */
    public static final String BIZFLOW_DESIGNER = "ide_bizflowdesigner";
    /**
     * Uses the "bpm_" prefix instead of "wf_", so a check such as startsWith("wf_") would not
     * match it.
     */
    public static final String BPM_BILLRELATIONGRAPH = "bpm_billrelation_graph";
    /** 单据流页面（旧） */
    public static final String VIEW_FLOWCHART = "wf_viewflowchart";

    public static final String PROCESS_CONFIGURE = "wf_process_configure";
    /** 连线配置页面 */
    public static final String SEQUENCEFLOW_CONFIGURE = "wf_sequenceflow_configure";
    /**
     * Node and sequence-flow configuration ids share the "_configure" suffix, but other
     * configuration ids in this class end differently, so no suffix rule covers every
     * configuration form.
     */
    public static final String NODE_CONFIGURE = "wf_node_configure";

    public static final String USERTASK_CONFIGURE = "wf_usertask_configure";
    public static final String AUDITTASK_CONFIGURE = "wf_audittask_configure";

    public static final String AUTOTASK_CONFIGURE = "wf_autotask_configure";
    /**
     * The external-interface ids spell the stem three ways ("extitf", "ext_interface",
     * "external_interface"), so each must be used through its own constant.
     */
    public static final String AUTOTASK_EXTITF = "wf_autotask_extitf";
    public static final String EXTERNAL_INTERFACE_SCRIPT = "wf_ext_interface_script";
    public static final String EXTERNAL_INTERFACE_OPERATION = "wf_extitf_operation";
    public static final String EXTERNAL_INTERFACE_PARAMS = "wf_extitf_parameter";
    public static final String EXTERNAL_INTERFACE_PARAMSCONFIG = "wf_extitf_parameterconfig";

    public static final String ENTITIES_LIST = "wf_entity_list";
    public static final String BILL_LIST = "wf_bill_list";
    /** 导出流程图的文件名 */
    public static final String MODIFYEXPORTFILENAME = "wf_modifyexportfilename";

    /**
     * The literal carries an "_update" suffix that the field name lacks.
     */
    public static final String CONDITIONALRULE = "wf_conditionrule_update";
    public static final String VALUE_EXPRESSION = "wf_valueexpression";
    public static final String FUNCTION_CONFIGURE = "wf_function_configure";

    /**
     * The literal is the short "wf_part_main" and has no "participant" in it, unlike
     * PARTICIPANTMODEL_MAIN and PARTICIPANTMODEL_PART.
     */
    public static final String SET_PARTICIPANT = "wf_part_main";

    public static final String PARTICIPANTMODEL_MAIN = "wf_participantmodel_main";
    public static final String PARTICIPANT_ASSIST = "wf_participant_assist";

    /**
     * TASK_PLUGINS holds "wf_task_plugins", which differs from this literal only by an underscore
     * and a trailing s, so the two are easy to confuse.
     */
    public static final String TASK_PLUGIN = "wf_taskplugin";
    public static final String TASK_TRANSFER = "wf_transfertask";

    public static final String FORMOPERATION = "wf_formoperation";
    public static final String OPTIONALDECISIONITEMS = "wf_optionaldecisionitems";

    public static final String BILLABORTBILLCONFIG = "wf_billabort_billconfig";
    /** 审批动作 */
    public static final String DECISIONITEMPAGE = "wf_decisionitempage";

    public static final String BILLPAGEATTRCFG = "wf_billpageattrcfg";
    /** 选择子流程页面 */
    public static final String SELECTSUBPROCESS = "wf_selectsubprocess";

    public static final String PARTICIPANTMODEL_PART = "wf_participantmodel_part";
    /**
     * Not the same id as MESSAGE_NOTIFY_CONFIGURE, whose literal shortens the stem to "msgnotify".
     */
    public static final String MESSAGENOTIFY = "wf_messagenotify";

    public static final String ADMIN_ABANDON_OPTION_PAGE = "wf_adminabandon_option";

    public static final String MESSAGECONTENT = "wf_notice_content";

    /**
     * All three bill-subject ids share this literal as a prefix, so startsWith("wf_billsubject")
     * matches each of them; an exact match needs equals.
     */
    public static final String BILLSUBJECT = "wf_billsubject";
    public static final String BILLSUBJECT_LIGHT = "wf_billsubject_light";
    public static final String BILLSUBJECT_LIGHT_MUL = "wf_billsubject_light_mul";

    /** 流程协办消息模板 */
    public static final String AUTOCOORDINATEMSG = "wf_autocoordinatemsg";

    /**
     * DYN_MODEL_CONF_ENTITY ("wf_dynmodelconfig") uses a shortened stem, so the two ids differ
     * even though they read alike.
     */
    public static final String DYNAMIC_MODEL_CONFIG = "wf_dynamicmodelconfig";
    public static final String DYN_MODEL_CONF_ENTITY = "wf_dynmodelconfig";

    /**
     * One of three ids with the "ide_" prefix.
     */
    public static final String IDE_PICTURESELECTOR = "ide_pictureselector";

    /** 动态属性配置  */
    public static final String PROCESS_DYNAMICCONFIGSCHEME = "wf_processconfig_scheme";
    /**
     * The word "scheme" is in this literal, while PROCESS_DYNAMICCONFIGSCHEME's literal ends in
     * "config_scheme"; the names and literals cross over, so each id should be taken from its
     * constant.
     */
    public static final String PROCESS_DYNAMICCONFIG = "wf_dynamicconfigscheme";

    /** 高级属性 */
    public static final String ADVANCEDPROP_SETTING = "wf_advancedprop_setting";
    /** 流程信息-节点共享页面 */
    public static final String PROCESSINFO_NODESHARE = "wf_processinfo_nodeshare";
    /** 流程信息-子流程共享页面 */
    public static final String PROCESSINFO_PROCSHARE = "wf_processinfo_procshare";

    /** 共享流程信息配置页 */
    public static final String SHAREPROCESSCONFIG = "wf_shareprocessconfig";

    /**
     * The literal ends in the plural "logs", which the field name does not show.
     */
    public static final String BATCHSETTING_LOG = "wf_batchsetting_logs";

    public static final String TASK_PLUGINS= "wf_task_plugins";

    /** 属性配置页面 */
    public static final String PROCESS_PROPCONF = "wf_process_propconf";
    /** 流程配置默认跳转页面 */
    public static final String PROCESS_CONTROL = "wf_process_control";
    /** 高级设置页面 */
    public static final String CALLACTIVITY_CONTROL = "wf_callactivity_control";
    /** 流程变量页面 */
    public static final String PROCESS_VARIABLES = "wf_process_variable";

    /** 处理任务 属性配置*/
    public static final String USERTASK_PROPCONF = "wf_usertask_propconf";

    /** 审核节点 属性配置*/
    public static final String AUDITTASK_PROPCONF = "wf_audittask_propconf";

    /** 云之家审核节点 属性配置页面 */
    public static final String YUNZHIJIATASK_PROPCONF = "wf_yzjtask_propconf";

    /** 通知节点属性配置页面 */
    public static final String NOTIFYTASK_CONFIGURE = "wf_notifytask_configure";

    /** 节点消息通知 属性配置*/
    public static final String MESSAGE_NOTIFY_CONFIGURE = "wf_msgnotify_configure";
    /** 通知节点-节点管控*/
    public static final String MESSAGE_NOTIFY_NODECONTR = "wf_notifytask_nodecontr";

    /**
     * The general node-control id and the audit-task one are separate forms; BILLTASK_NODE_CONTROL
     * is a third variant.
     */
    public static final String NODE_CONTROL_CONFIGURE = "wf_nodecontrol_configure";
    public static final String AUDITTASK_NODE_CONTROL = "wf_audittask_nodecontrol";

    /** 节点属性-基本信息页面 */
    public static final String BASICINFO_CONFIGURE = "wf_basicinfo_configure";
    /** 流程信息-节点高级页面 */
    public static final String EXPENDINFO_CONFIGURE = "wf_expendinfo_configure";

    /** 流程信息-启动条件页面 */
    public static final String BPM_STARTUP_CONDITION = "bpm_startupcondition";

    public static final String VALIDATE_RESULT = "wf_validateresult";
    /** 流程信息-基本信息页面 */
    public static final String AUDITTASK_BASICINFO = "wf_audittask_basicinfo";
    /** 流程节点动态呈现处理设置 */
    public static final String DYNAMIC_UPDATE_PROCINST = "wf_nodedynamicrulesetting";

    /** 测试计划维护，测试回填页面 */
    public static final String TESTING_PLAN_MAINTAIN = "wf_testingplan_edit";
    /** 测试计划完善页面*/
    public static final String TESTING_PLAN_PERFECT = "wf_testplan_edit";
    /** 测试输入页面 */
    public static final String TESTING_BILL_INPUT = "wf_testinginput";
    /** 流程变量页面 */
    public static final String TESTING_PLAN_VARIABLES = "wf_testingplan_variables";
    /** 表达式  */
    public static final String TESTING_PLAN_EXP = "wf_testingplan_exp";

    /** 测试用例基础页面 */
    public static final String WF_CASE = "wf_cases";
    /** 测试用例维护页面 */
    public static final String WF_TESTCASE_MAINTAIN = "wf_testcase_edit";
    /** 流程测试，测试结果页面 */
    public static final String WF_TESTINGPLANRESULT = "wf_testingplanresult";
    /** 流程测试，测试任务页面 */
    public static final String WF_TESTINGPLANRECORD = "wf_testingplanrecord";
    /** 测试计划列表，测试结果页面 */
    public static final String WF_TESTCASERESULT = "wf_testcaseresult";

    public static final String WF_DINGTODOSTATE = "wf_dingtodostate";

    public static final String GET_TODOSTATE = "wf_todostate";

    /**
     * Another "bpm_" id among "wf_" neighbours.
     */
    public static final String BPM_HISTORICALPROCESS = "bpm_historicalprocess";

    public static final String WF_SEARCHDDTASK = "wf_searchddtask";

    /**
     * These record-view ids follow "wf_view" plus a noun plus "record". The mobile variant below
     * drops "view", so it falls outside that pattern.
     */
    public static final String WF_VIEWTRANSFERRECORD = "wf_viewtransferrecord";
    public static final String WF_VIEWCOORDINATERRECORD = "wf_viewcoordinaterrecord";
    public static final String WF_VIEWAPPROVALRECORD = "wf_viewapprovalrecord";
    public static final String WF_MOBILETRANSFERRECORD = "wf_mobiletransferrecord";

    public static final String SCHEME_IMPORT_STRATEGY = "wf_schemeimport_strategy";

    public static final String WF_DYNMODIFYUSER = "wf_dynmodifyuser";
    public static final String WF_SKIPNODE = "wf_skipnode";
    /** 基础动态插件实体 */
    public static final String WF_VALIDATIONPLUGIN = "wf_validationplugin";
    /** 更换审核人 */
    public static final String RESETAPPROVER = "wf_resetapprover";
    /** 审核要点 */
    public static final String AUDITPOINT = "wf_auditpoint";
    /** 任务主题配置 */
    public static final String TASKSUBJECT = "wf_tasksubject";
    /** 待办流转设置 */
    public static final String CIRCULATESETTING = "wf_circulatesetting";
    /** 通用F7选择列表 */
    public static final String COMMON_F7LIST = "wf_common_f7list";
    /** 业务事件拓展 */
    public static final String BIZEVENT_LIST = "wf_bizevent_list";
    /** 事件参数拓展 */
    public static final String EVT_EVENT_LIST = "wf_evt_eventlist";
    /** 内置事件参数 */
    public static final String NODE_EVENTPARAMS = "wf_nodeeventparams";
    /** 自定义事件参数 */
    public static final String NODE_CUSTOMPARAMS = "wf_nodecustomparams";
    /** 工作流整合 */
    public static final String RELEASED_PROCESS = "wf_released_process";
    /** 核算节点属性配置 */
    public static final String BILLTASK_PROPCONF = "wf_billtask_propconf";
    /** 核算节点基本信息配置 */
    public static final String BILLTASK_BASICINFO = "wf_billtask_basicinfo";
    /** 核算节点节点管控 */
    public static final String BILLTASK_NODE_CONTROL = "wf_billtask_nodecontrol";
    /** 节点等待行为原因编码配置*/
    public static final String BPM_WAITACTIONS = "bpm_waitactions";
    /** 页面参数界面 */
	public static final String WF_PAGEPARAMETER = "wf_pageparameter";
    /** 参与者配置页面 */
	public static final String PARTICIPANTSETTING = "wf_participantsetting";
	/**
	 * Like the other ids here, it is referenced only by its exact literal.
	 */
	public static final String WF_COORDINATESETTING = "wf_coordinatesetting";
	/** 流程版本比对页面 */
	public static final String WF_VERSION_DIFF = "wf_version_diff";
	
	public static final String WF_PROCMIGRATE_IMPORT = "wf_procmigrate_import";
	
	//个人效能分析报表
	public static final String FORMID_REPORT_PERSONEFFICIENCY = "wf_personefficiencyanls";
	//流程效能分析报表
	public static final String FORMID_REPORT_PROCESSEFFICIENCY = "wf_processefficiencyanls";
	//节点效能分析
	public static final String FORMID_REPORT_NODEEFFICIENCY = "wf_nodeefficiencyanls";
	//个人效能分析资源图
	public static final String FORMID_GRAPH_PERSONEFFICIENCY = "wf_personefficiency_graph";
	//流程效能分析资源图
	public static final String FORMID_GRAPH_PROCESSEFFICIENCY = "wf_procefficiency_graph";
	//节点效能分析资源图
	public static final String FORMID_GRAPH_NODEEFFICIENCY = "wf_nodeefficiency_graph";
	//个人任务智能排版
	public static final String FORMID_HITASK_LAYOUT= "wf_hitask_layout";
	//流程实例智能排版
	public static final String FORMID_HIPROCINST_LAYOUT= "wf_hiprocinst_layout";
    /** 流程模板设计器-图形化  */
	public static final String PROCTEMPLATE_DESIGNER = "wf_proctemplatedesigner";
	/**
	 * Identical to PROCTEMPLATE_DESIGNER's literal except for the prefix ("bpm_" here, "wf_"
	 * there), so the prefix alone separates the two forms.
	 */
	public static final String BIZFLOW_PROCTEMPLATE_DESIGNER = "bpm_proctemplatedesigner";
	/** 根据流程模板建模 */
	public static final String MODELWIZARD_BYTEMPLATE = "wf_modelwizardbytemplate";
	/** 流程模板导入 */
	public static final String PROCTEMPLATE_IMPORT = "wf_proctemplate_import";
	/** RPA任务节点配置 */
	public static final String RPATASK_CONFIGURE = "wf_rpatask_configure";	
	/** RPA机器人 */
	public static final String RPA_ROBOT = "wf_rpa_robot";
	/** RPA流程 */
	public static final String RPA_PROCESS = "wf_rpa_process";
	/** 版本号*/
	public static final String RESWORDVERSION = "wf_reswordsversion";
	/** 在线转办 */
	public static final String WORKTRANSFER = "wf_worktransfer";
	/** 分批转办*/
	public static final String BATCHOFTRANSFER = "wf_batchoftransfer";
    /** 转办信息模型*/
	public static final String DELEGATETASK = "wf_delegatetask";
    /** 转办节点信息模型*/
	public static final String DELEGATENODE= "wf_delegatenode";
    /** 转办任务信息模型 */
	public static final String WORKTRANSFERLIST= "wf_worktransferlist";
	/** 单流转实体 */
	public final static String TASKINTRANSITS = "wf_taskintransits";
	/** 参与流程模型 */
	public static final String PARTICIPATIVEPROCDEF = "wf_participativeprocdef";
	/** 参与者角色 */
	public static final String PARTICIPATIVEROLE= "wf_participativerole";
	/** 弃权页，弃权：简单评论 > 确定 */
	public static final String WF_ABANDON= "wf_abandon";
	/**
	 * Both of these ids use the "bpm_" prefix.
	 */
	public static final String BPM_DRAWPARAMETER = "bpm_drawparameter";
	public static final String BPM_TARGETBILLS_FILTER = "bpm_targetbills_filter";
	/** 业务字段配置页面 */
	public static final String WF_BUSINESSFIELDMAPPIONG = "wf_businessfieldmapping";
	/** 基础资料字段列表页面 */
	public static final String WF_BASEDATAFIELDLIST = "wf_basedatafieldlist";
	/**
	 * The configuration and preview ids share the stem "nodeworkbox" and differ only in their last
	 * word.
	 */
	public static final String WF_NODEWORKBOXCONFIG = "wf_nodeworkboxconfig";
	/** 节点模板选择页面 */
	public static final String WF_NODETEMPLATELIBRARY = "wf_nodetemplatelibrary";

	public static final String WF_NODEWORKBOXPREVIEW = "wf_nodeworkboxpreview";
	
	public static final String WF_NODEEXPENDPREVIEW = "wf_nodeexpendpreview";
	/**
	 * The import and import-info ids differ in word order ("importnodetemplate" against
	 * "nodetemplateimportinfo"), so neither is a prefix of the other.
	 */
	public static final String WF_IMPORTNODETEMPLATE = "wf_importnodetemplate";
	public static final String WF_NODETEMPLATEIMPORTINFO = "wf_nodetemplateimportinfo";
	/** 多级委派页面 */
	public static final String WF_MULTIDELEGATESETTING = "wf_multidelegatesetting";
	/** 委派/转委派配置提示页面 */
	public static final String WF_DELEGATETIPS = "wf_delegatetips";
	/** 委派记录详情页面 */
	public static final String WF_DELEGATEDEFEATEDINFO = "wf_delegatedefeatedinfo";

	/**
	 * These three ids share the "wf_node" start and differ only in what follows.
	 */
	public static final String WF_NODETEMPLATEEXPEND = "wf_nodetemplateexpend";
	public static final String WF_NODEEXPENDCOMBO = "wf_nodeexpendcombo";
	public static final String WF_NODEEXTATTRDEFAULT = "wf_nodeextattrdefault";
	/** 节点配置视图 */
	public static final String WF_NODECONFIGVIEW = "wf_nodeconfigview";
	/** 子流程发起设计页面 */
	public static final String WF_SUBPROC_STARTDIMENSION = "wf_subproc_startdimension";
	/**
	 * Uses the "bpm_" prefix.
	 */
	public static final String BPM_EXT_REGISTER = "bpm_ext_register";

	/**
	 * Since no instance is needed, a private constructor keeps code outside this class from
	 * calling new on it.
	 */
	private FormIdConstants() {
    }
}
