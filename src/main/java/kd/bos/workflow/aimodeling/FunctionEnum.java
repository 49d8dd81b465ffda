/*
 * Holds the description text for each parameter of a set of tool calls that read, build and change
 * workflow process models. Each text tells a language model which values a field takes, when to
 * fill it or leave it out, and which other call to make first. Each constant wraps one
 * MultiLangEnumBridge, built from a Chinese default text, a resource key of the form
 * FunctionEnum_n and the project name "bos-wf-formplugin". Callers read the text through getValue.
 * The enum keeps no other state.
 */
package kd.bos.workflow.aimodeling;

import kd.bos.workflow.engine.MultiLangEnumBridge;

/**
 * Constant names follow the pattern Owner_param, or Owner_Nested_param for fields of a nested
 * item. For example, CreateFlowFunction_TopologyNode_id describes the id of one element of the
 * nodes array. Key numbers do not follow declaration order: 152 and 153 sit inside the first
 * group, and 7 comes right after them. Only FunctionEnum_10 is used by two constants.
 */
public enum FunctionEnum {

    /**
     * The node is named by id or by name. Both descriptions give the target node, and the sample
     * id shape is 'Proc_xxx_AuditTask2'. The same nodeId and nodeName pair appears again in many
     * later groups, each time under its own key.
     */
    SetParticipantFunction_nodeId(new MultiLangEnumBridge("目标节点ID，如'Proc_xxx_AuditTask2'", "FunctionEnum_0", "bos-wf-formplugin")),
    SetParticipantFunction_nodeName(new MultiLangEnumBridge("目标节点名称", "FunctionEnum_1", "bos-wf-formplugin")),
    /**
     * guide applies when the user named no participants, and direct applies when they did. The
     * next constant's text limits participants to the direct mode.
     */
    SetParticipantFunction_mode(new MultiLangEnumBridge("设置模式: guide(引导设置-用户未描述具体参与人信息时使用) / direct(明确设置-用户已明确描述参与人的名称或角色等信息时使用)", "FunctionEnum_2", "bos-wf-formplugin")),
    SetParticipantFunction_participants(new MultiLangEnumBridge("参与人列表，仅mode=direct时需要。每项包含参与人类型和名称", "FunctionEnum_3", "bos-wf-formplugin")),
    /**
     * messageReceiver sends the entries to a message's receiver list instead of the node's
     * participant list. It needs both targetScope (inMsg or outMsg) and targetMessageId. The text
     * says that id comes back from setMessageNotification, so that call has to run first.
     */
    SetParticipantFunction_targetType(new MultiLangEnumBridge("写入目标类型: participant(默认-写入节点参与人列表) / messageReceiver(写入消息通知接收人列表，需配合targetScope和targetMessageId使用)", "FunctionEnum_4", "bos-wf-formplugin")),
    SetParticipantFunction_targetScope(new MultiLangEnumBridge("消息范围，仅targetType=messageReceiver时需要: inMsg / outMsg", "FunctionEnum_5", "bos-wf-formplugin")),
    SetParticipantFunction_targetMessageId(new MultiLangEnumBridge("消息条目ID，仅targetType=messageReceiver时需要。由setMessageNotification函数返回", "FunctionEnum_6", "bos-wf-formplugin")),
    /**
     * add is the default. update needs both targetParticipantIds and participants, and delete
     * needs only targetParticipantIds. The text maps wording such as 'change to' onto update and
     * 'remove' onto delete.
     */
    SetParticipantFunction_operation(new MultiLangEnumBridge("操作类型: add(默认-新增参与人) / update(修改指定ID的参与人，需同时提供 targetParticipantIds 和 participants) / delete(删除指定ID的参与人，需提供 targetParticipantIds)。当用户说'改成/修改为'时使用update，当用户说'删除/去掉/移除'某个参与人时使用delete", "FunctionEnum_152", "bos-wf-formplugin")),
    /**
     * The ids must be existing participant entry ids, as long-integer digit strings. The
     * description sets an order of calls. First run queryNodesPropValue with propertyNames
     * ["participant"] and take each returned entry's id. If the entry is still ambiguous, call
     * requestUser rather than guess.
     */
    SetParticipantFunction_targetParticipantIds(new MultiLangEnumBridge("要修改或删除的参与人条目ID列表，仅operation=update/delete时需要。必须是节点现有参与人条目的id值（长整型数字字符串）。【获取方式】先调用 queryNodesPropValue(targetNodeIds=[节点ID], propertyNames=[\"participant\"]) 获取节点现有参与人列表，从返回的每一条参与人中取其id字段；若无法唯一确定要操作的是哪个参与人，必须调用 requestUser 向用户询问具体要修改/删除的是哪一个，不得擅自猜测", "FunctionEnum_153", "bos-wf-formplugin")),

    /**
     * Source and target are both required. The new node's incoming line leaves the source and its
     * outgoing line reaches the target. When several candidates fit, the user is asked to pick
     * one.
     */
    AIAddNodeAction_sourceNodeId(new MultiLangEnumBridge("上游节点 ID：新节点的入线从该节点引出（必填）。若有多个，让用户选择。", "FunctionEnum_7", "bos-wf-formplugin")),
    AIAddNodeAction_targetNodeId(new MultiLangEnumBridge("下游节点 ID：新节点的出线连向该节点（必填）。若有多个，让用户选择。", "FunctionEnum_8", "bos-wf-formplugin")),
    /**
     * The rule depends on the existing lines. If a line runs straight from source to target, use
     * serial. If other nodes lie between them, or the user asks for a new, conditional or parallel
     * branch, use branch.
     */
    AIAddNodeAction_relation(new MultiLangEnumBridge("插入关系：serial（串行，默认）/ branch（条件分支）。**判断规则**：- 当 source 和 target 之间存在直连线时，使用 `serial`；- 当 source 和 target 之间不存在直连线（中间隔了其他节点）时，使用 `branch`；- 当用户说新的分支，条件分支，并行分支时，使用`branch`", "FunctionEnum_9", "bos-wf-formplugin")),
    /**
     * This constant shares key FunctionEnum_10 and the same default text with
     * AIUpdateNodeAction_nodeDef. Editing the text stored under that key changes both
     * descriptions.
     */
    AIAddNodeAction_nodeDef(new MultiLangEnumBridge("节点定义：包含该节点的基础属性，LLM 处理时，不在该属性范围内的字段需要通过 queryPrompt 获取完整属性定义", "FunctionEnum_10", "bos-wf-formplugin")),
    /**
     * Worked example from the text: a finance approval is added between the submit node and the
     * general manager node, with the old line kept as the outgoing one. That gives flowReuse 2:
     * submit, then a new line to finance approval, then the old line to general manager. If the
     * user says nothing, the field stays unset and the old line acts as the incoming one (1).
     */
    AIAddNodeAction_flowReuse(new MultiLangEnumBridge("原线条复用模式：1=入口线，2=出口线**推断规则**：当用户未提及线条复用方式时，不设置该字段（默认入口线）。仅当用户明确描述时才设置：| 用户描述关键词 | flowReuse值 |；| 原来线条/旧线条作为入口线、连入线不变 | `1` |；| 原来线条/旧线条作为出口线、连出线不变 | `2` |。**示例**：用户说\"在提交节点和总经理节点之间添加财务审批，原来线条作为出口线\"→ `flowReuse: 2`，结果：提交 ---新线→ 财务审批 ---旧线→ 总经理", "FunctionEnum_11", "bos-wf-formplugin")),

    /**
     * Only the node id is needed to delete a node.
     */
    AIDeleteNodeAction_targetNodeId(new MultiLangEnumBridge("待删除的目标节点 ID（必填）", "FunctionEnum_12", "bos-wf-formplugin")),

    /**
     * There are four operations: save as draft, check, publish at once, and retract changes.
     */
    AIDoOpeateAction_operateType(new MultiLangEnumBridge("操作类型：save（保存流程，存为草稿），check（校验流程），publish（发布流程，即刻发布），retract（撤回修改）", "FunctionEnum_13", "bos-wf-formplugin")),

    /**
     * Node ids are given as a JSON-style array, for example ["sid-A001", "sid-A002"].
     */
    AIQueryNodesPropAction_targetNodeIds(new MultiLangEnumBridge("需要获取属性值的目标节点ID数组，例如 [\"sid-A001\", \"sid-A002\"]", "FunctionEnum_14", "bos-wf-formplugin")),
    /**
     * This sets a call order. If the property names are unknown, call queryNodePropertyList for
     * the node type first, then copy the matching names in here.
     */
    AIQueryNodesPropAction_propertyNames(new MultiLangEnumBridge("需要查询的属性名称列表。【重要】如果你不知道节点有哪些属性名，请先调用 queryNodePropertyList 查询该节点类型的属性清单，从返回结果中找到与用户描述匹配的属性名后再填入本参数。", "FunctionEnum_15", "bos-wf-formplugin")),

    /**
     * The node type is a class-style name such as AIAuditTask or YunzhijiaTask.
     */
    AIQueryPromptAction_nodeType(new MultiLangEnumBridge("节点类型，如 AIAuditTask 或 YunzhijiaTask 等", "FunctionEnum_16", "bos-wf-formplugin")),

    /**
     * Values are read once from the source node and written to every id in targetNodeIds. The
     * propertyNames text lists name, decisionOptions and participant as common choices. Any other
     * property has to be found through queryPrompt first.
     */
    AISyncNodePropertiesAction_sourceNodeId(new MultiLangEnumBridge("源节点ID，从该节点读取需要同步的属性值", "FunctionEnum_17", "bos-wf-formplugin")),
    AISyncNodePropertiesAction_targetNodeIds(new MultiLangEnumBridge("目标节点ID数组，将属性同步到这些节点，例如 [\"sid-A002\", \"sid-A003\"]", "FunctionEnum_18", "bos-wf-formplugin")),
    AISyncNodePropertiesAction_propertyNames(new MultiLangEnumBridge("需要同步的属性名称数组。常用属性：name(名称)、decisionOptions(决策项)、participant(参与人)。如果需要同步的属性不在常用属性中，请先调用 queryPrompt 工具查询全部可用属性。", "FunctionEnum_19", "bos-wf-formplugin")),

    /**
     * Only the target node id is marked as required here. The node definition comes from the next
     * constant.
     */
    AIUpdateNodeAction_targetNodeId(new MultiLangEnumBridge("目标节点 ID（必填）", "FunctionEnum_20", "bos-wf-formplugin")),
    /**
     * This text is the same as AIAddNodeAction_nodeDef and is stored under the same key, so the
     * two must stay in step.
     */
    AIUpdateNodeAction_nodeDef(new MultiLangEnumBridge("节点定义：包含该节点的基础属性，LLM 处理时，不在该属性范围内的字段需要通过 queryPrompt 获取完整属性定义", "FunctionEnum_10", "bos-wf-formplugin")),

    /**
     * The process definition holds process-level settings only. Node changes go through the node
     * actions above.
     */
    AIUpdateProcessAction_processDef(new MultiLangEnumBridge("流程定义：需要修改的流程级别配置（必填）", "FunctionEnum_21", "bos-wf-formplugin")),

    /**
     * The description gives a default process name for when none is passed. processId and
     * processNumber are optional, and the system generates an id when none is given.
     */
    CreateFlowFunction_processName(new MultiLangEnumBridge("新建流程的名称。不传时默认为\"AI新建流程\"。", "FunctionEnum_22", "bos-wf-formplugin")),
    CreateFlowFunction_processId(new MultiLangEnumBridge("可选的流程唯一标识。当前主要用于保留原始拓扑中的流程标识信息；不传则由系统自动生成。", "FunctionEnum_23", "bos-wf-formplugin")),
    CreateFlowFunction_processNumber(new MultiLangEnumBridge("可选的流程编码。当前版本主要作为拓扑导入时的附加描述信息保留。", "FunctionEnum_24", "bos-wf-formplugin")),
    /**
     * The topology needs at least one start node and one end node. Each node needs id, name, type,
     * x and y.
     */
    CreateFlowFunction_nodes(new MultiLangEnumBridge("流程拓扑中的完整节点数组。至少应包含1个开始节点和1个结束节点；每个节点必须提供 id、name、type、x、y，x/y 为相对布局坐标。", "FunctionEnum_25", "bos-wf-formplugin")),
    /**
     * Each edge's from and to must name an id that already exists in nodes. id and name are
     * optional.
     */
    CreateFlowFunction_edges(new MultiLangEnumBridge("流程拓扑中的完整连线数组。每条连线必须提供 from、to，且其值必须引用 nodes 中已存在的节点 id；可选提供 id 和 name。", "FunctionEnum_26", "bos-wf-formplugin")),
    /**
     * The id must be unique within the topology, because edges[*].from and edges[*].to look nodes
     * up by this value.
     */
    CreateFlowFunction_TopologyNode_id(new MultiLangEnumBridge("节点唯一标识。必须在当前拓扑内唯一，供 edges[*].from / edges[*].to 引用。", "FunctionEnum_27", "bos-wf-formplugin")),
    CreateFlowFunction_TopologyNode_name(new MultiLangEnumBridge("节点显示名称，例如\"开始\"、\"一级审批\"、\"结束\"。", "FunctionEnum_28", "bos-wf-formplugin")),
    /**
     * The type must be a supported BPMN stencilId, from start events and end events through task
     * kinds to the three gateway kinds.
     */
    CreateFlowFunction_TopologyNode_type(new MultiLangEnumBridge("节点类型，必须使用系统支持的 BPMN stencilId，例如 StartSignalEvent、StartNoneEvent、EndNoneEvent、UserTask、AuditTask、YunzhijiaTask、NotifyTask、AutoTask、WaitTask、CallActivity、BroadcastTask、ExclusiveGateway、ParallelGateway、InclusiveGateway。", "FunctionEnum_29", "bos-wf-formplugin")),
    /**
     * x and y are relative layout coordinates. A larger x puts the node further right and a larger
     * y puts it lower, so a node at x = -100 sits left of one at x = 0.
     */
    CreateFlowFunction_TopologyNode_x(new MultiLangEnumBridge("节点相对布局的 X 坐标，数值越大越靠右，可为负数。", "FunctionEnum_30", "bos-wf-formplugin")),
    CreateFlowFunction_TopologyNode_y(new MultiLangEnumBridge("节点相对布局的 Y 坐标，数值越大越靠下，可为负数。", "FunctionEnum_31", "bos-wf-formplugin")),
    /**
     * The edge id is generated when it is left out. The name is a display label such as approve or
     * reject.
     */
    CreateFlowFunction_TopologyEdge_id(new MultiLangEnumBridge("连线唯一标识；不传则自动生成。", "FunctionEnum_32", "bos-wf-formplugin")),
    CreateFlowFunction_TopologyEdge_name(new MultiLangEnumBridge("连线显示名称，例如\"同意\"、\"驳回\"、\"通过\"。", "FunctionEnum_33", "bos-wf-formplugin")),
    CreateFlowFunction_TopologyEdge_from(new MultiLangEnumBridge("连线起点节点 ID，必须引用 nodes 中某个节点的 id。", "FunctionEnum_34", "bos-wf-formplugin")),
    CreateFlowFunction_TopologyEdge_to(new MultiLangEnumBridge("连线终点节点 ID，必须引用 nodes 中某个节点的 id。", "FunctionEnum_35", "bos-wf-formplugin")),

    /**
     * processCode is filled only when the user states it, and orgKeyword stays empty when no
     * organization is mentioned. The bill, organization and category fields take keywords rather
     * than exact names.
     */
    ExtractFlowInfoFunction_processName(new MultiLangEnumBridge("流程名称", "FunctionEnum_36", "bos-wf-formplugin")),
    ExtractFlowInfoFunction_processCode(new MultiLangEnumBridge("流程编码，仅用户明确指定时填写", "FunctionEnum_37", "bos-wf-formplugin")),
    ExtractFlowInfoFunction_description(new MultiLangEnumBridge("流程用途描述", "FunctionEnum_38", "bos-wf-formplugin")),
    ExtractFlowInfoFunction_billKeyword(new MultiLangEnumBridge("单据名称关键词", "FunctionEnum_39", "bos-wf-formplugin")),
    ExtractFlowInfoFunction_orgKeyword(new MultiLangEnumBridge("组织名称关键词，未提及留空", "FunctionEnum_40", "bos-wf-formplugin")),
    ExtractFlowInfoFunction_categoryKeyword(new MultiLangEnumBridge("分类关键词", "FunctionEnum_41", "bos-wf-formplugin")),
    ExtractFlowInfoFunction_nodes(new MultiLangEnumBridge("节点列表", "FunctionEnum_42", "bos-wf-formplugin")),
    ExtractFlowInfoFunction_edges(new MultiLangEnumBridge("连线列表", "FunctionEnum_43", "bos-wf-formplugin")),
    /**
     * NodeParam and EdgeParam give the shape of each element of nodes and edges. A node id such as
     * node_1 is what EdgeParam from and to refer to.
     */
    ExtractFlowInfoFunction_NodeParam_id(new MultiLangEnumBridge("节点唯一ID，如node_1", "FunctionEnum_44", "bos-wf-formplugin")),
    ExtractFlowInfoFunction_NodeParam_name(new MultiLangEnumBridge("节点名称", "FunctionEnum_45", "bos-wf-formplugin")),
    /**
     * This list has only task kinds, with no events or gateways, and defaults to AuditTask. The
     * CreateFlowFunction type list is wider.
     */
    ExtractFlowInfoFunction_NodeParam_type(new MultiLangEnumBridge("BPMN类型:AuditTask|UserTask|YunzhijiaTask|NotifyTask|AutoTask|WaitTask|CallActivity|BroadcastTask，默认AuditTask", "FunctionEnum_46", "bos-wf-formplugin")),
    ExtractFlowInfoFunction_EdgeParam_from(new MultiLangEnumBridge("起始节点ID", "FunctionEnum_47", "bos-wf-formplugin")),
    ExtractFlowInfoFunction_EdgeParam_to(new MultiLangEnumBridge("目标节点ID", "FunctionEnum_48", "bos-wf-formplugin")),
    /**
     * The edge name carries the branch condition text. It is left out for an edge without a
     * condition.
     */
    ExtractFlowInfoFunction_EdgeParam_name(new MultiLangEnumBridge("条件描述，无条件时不填", "FunctionEnum_49", "bos-wf-formplugin")),

    /**
     * The node type accepts either Chinese wording or a class name. Several synonyms map to
     * UserTask and several to AuditTask.
     */
    QueryNodePropertyListFunction_nodeType(new MultiLangEnumBridge("节点类型。支持中文描述或类名：人工节点/UserTask/用户任务/任务节点，审批节点/AuditTask/审核节点/审批。", "FunctionEnum_50", "bos-wf-formplugin")),

    /**
     * requestUser is the call the other descriptions point to whenever a choice cannot be made
     * without the user.
     */
    RequestUserFunction_question(new MultiLangEnumBridge("向用户提出的问题描述", "FunctionEnum_51", "bos-wf-formplugin")),

    /**
     * dataType takes one of four kinds: person, role, position or org. The keyword holds only the
     * name the user gave.
     */
    SearchBaseDataFunction_keyword(new MultiLangEnumBridge("搜索关键词，即用户提到的名称（如人员姓名、角色名、岗位名、组织名等）", "FunctionEnum_52", "bos-wf-formplugin")),
    SearchBaseDataFunction_dataType(new MultiLangEnumBridge("数据类型：person(人员)、role(角色)、position(岗位)、org(组织)", "FunctionEnum_53", "bos-wf-formplugin")),
    /**
     * id and keyword are alternatives, and id wins when both are present. An id lookup returns the
     * record's id, name and number.
     */
    SearchBaseDataFunction_id(new MultiLangEnumBridge("按ID精确查询基础数据。当用户提供的是系统ID而非名称时，传入此参数可直接查询对应的id、name和number。与keyword二选一，优先使用id", "FunctionEnum_154", "bos-wf-formplugin")),

    /**
     * guide applies when the user gave no audit point details, and direct applies when they did.
     */
    SetAuditPointFunction_mode(new MultiLangEnumBridge("设置模式: guide(引导设置-用户未描述具体审批要点配置时使用) / direct(明确设置-用户已明确描述审批要点配置时使用)", "FunctionEnum_54", "bos-wf-formplugin")),
    SetAuditPointFunction_auditPointWhenMatch(new MultiLangEnumBridge("是否启用审批要点，默认true", "FunctionEnum_55", "bos-wf-formplugin")),
    /**
     * The title is required. When the user gives none, a default built from the node name, such as
     * 'audit point: {node name}', is allowed.
     */
    SetAuditPointFunction_auditPointTitle(new MultiLangEnumBridge("审批要点显示标题，必填。若用户未指定，可推测默认值，如'审批要点：{节点名称}'", "FunctionEnum_56", "bos-wf-formplugin")),
    /**
     * Each call appends to the existing list unless controlAction says otherwise, so existing
     * points are never replaced by default. Each success message returns the id of every point,
     * and later calls can use those ids.
     */
    SetAuditPointFunction_auditPoints(new MultiLangEnumBridge("审批要点列表。支持对单个要点进行增删改操作，通过controlAction控制。每次操作成功后返回消息中会携带每条要点的ID，后续可直接引用。【重要】默认追加模式：不传controlAction时，新要点会追加到已有列表末尾，不会覆盖已有要点。", "FunctionEnum_57", "bos-wf-formplugin")),
    /**
     * update and remove need either id or index, and add is used when controlAction is missing. id
     * is tried first. A given id is kept on add, otherwise a new one is generated.
     */
    SetAuditPointFunction_AuditPointParam_controlAction(new MultiLangEnumBridge("操作类型: add(新增，默认) / update(修改，需传id或index) / remove(删除，需传id或index)。不传默认为add", "FunctionEnum_58", "bos-wf-formplugin")),
    SetAuditPointFunction_AuditPointParam_id(new MultiLangEnumBridge("要操作的要点的ID。update/remove时优先使用id定位；add时若传id则保留该ID(否则自动生成)。ID可从上次返回消息中获取", "FunctionEnum_59", "bos-wf-formplugin")),
    /**
     * index is zero-based and is used only when id is missing or matches nothing. 'Change the
     * first one' gives index 0, and 'the third one' gives index 2.
     */
    SetAuditPointFunction_AuditPointParam_index(new MultiLangEnumBridge("要操作的要点的序号(从0开始)。当id未传或未匹配时，按序号定位已有列表中的条目。如'改第一条'→index=0", "FunctionEnum_60", "bos-wf-formplugin")),
    /**
     * textreminder only shows a hint, while manualchecks needs the approver to tick a
     * confirmation.
     */
    SetAuditPointFunction_AuditPointParam_type(new MultiLangEnumBridge("审批要点类型: textreminder(文本提醒-仅展示提示文本) / manualchecks(手动检查-需要审批人手动勾选确认)", "FunctionEnum_61", "bos-wf-formplugin")),
    SetAuditPointFunction_AuditPointParam_displayname(new MultiLangEnumBridge("审批要点显示名称，必填。如'合同金额确认'、'发票信息核对'等", "FunctionEnum_62", "bos-wf-formplugin")),
    SetAuditPointFunction_AuditPointParam_instruction(new MultiLangEnumBridge("审批要点详细说明，描述该要点的具体检查内容", "FunctionEnum_63", "bos-wf-formplugin")),
    SetAuditPointFunction_AuditPointParam_needreason(new MultiLangEnumBridge("未通过时是否需要说明原因，默认false", "FunctionEnum_64", "bos-wf-formplugin")),
    SetAuditPointFunction_AuditPointParam_needmark(new MultiLangEnumBridge("是否需要标注结果，默认false", "FunctionEnum_65", "bos-wf-formplugin")),
    SetAuditPointFunction_AuditPointParam_immediately(new MultiLangEnumBridge("是否即时计算，默认false", "FunctionEnum_66", "bos-wf-formplugin")),
    SetAuditPointFunction_AuditPointParam_ruleExpression(new MultiLangEnumBridge("【预留】审批要点触发条件表达式。当前版本暂不处理，留待后续开发", "FunctionEnum_67", "bos-wf-formplugin")),
    SetAuditPointFunction_AuditPointParam_bizruleExpression(new MultiLangEnumBridge("【预留】业务规则表达式。当前版本暂不处理，留待后续开发", "FunctionEnum_68", "bos-wf-formplugin")),
    SetAuditPointFunction_AuditPointParam_errormessage(new MultiLangEnumBridge("【预留】未通过时错误信息描述。当前版本暂不处理，留待后续开发", "FunctionEnum_69", "bos-wf-formplugin")),

    /**
     * allowCoordinate is switched on whenever the user mentions co-handling. showtext and
     * suggestion are both required, and defaults may be inferred, with showtext built from the
     * node name.
     */
    SetAutoCoordinateFunction_mode(new MultiLangEnumBridge("设置模式: guide(引导设置-用户未描述具体信息时使用) / direct(明确设置-用户已明确描述时使用)", "FunctionEnum_70", "bos-wf-formplugin")),
    SetAutoCoordinateFunction_allowCoordinate(new MultiLangEnumBridge("是否开启允许协办（节点层级开关），默认true。用户在描述中提及协办时自动开启", "FunctionEnum_71", "bos-wf-formplugin")),
    SetAutoCoordinateFunction_autoCoordianteFieldModify(new MultiLangEnumBridge("协办处理人是否能够修改字段，默认true", "FunctionEnum_72", "bos-wf-formplugin")),
    SetAutoCoordinateFunction_showtext(new MultiLangEnumBridge("协办显示文字（标题），必填。如'请相关人员协办审批意见'。若用户未说明，可推测默认值，如'协办：{节点名称}'", "FunctionEnum_73", "bos-wf-formplugin")),
    SetAutoCoordinateFunction_suggestion(new MultiLangEnumBridge("协办意见文本，必填。协办处理人查看待办时显示的附言说明。若用户未描述协办意见，需推测默认值（如'请协办处理'）", "FunctionEnum_74", "bos-wf-formplugin")),
    /**
     * These five participant types match those in ParticipantParam_type, whose fields describe
     * each list item.
     */
    SetAutoCoordinateFunction_participants(new MultiLangEnumBridge("协办参与人列表，每项包含参与人类型和名称。支持类型: person/role/position/org_relation/person_relation", "FunctionEnum_75", "bos-wf-formplugin")),

    /**
     * Circulation follows the same guide/direct modes and the same title rule as co-handling, but
     * it adds an enable flag and a trigger.
     */
    SetCirculateFunction_mode(new MultiLangEnumBridge("设置模式: guide(引导设置-用户未描述具体信息时使用) / direct(明确设置-用户已明确描述时使用)", "FunctionEnum_76", "bos-wf-formplugin")),
    SetCirculateFunction_circulateWhenMatch(new MultiLangEnumBridge("是否启用传阅，默认true", "FunctionEnum_77", "bos-wf-formplugin")),
    /**
     * trigger defaults to 'start', meaning on normal entry. Otherwise it must be a decision option
     * code that the node really has, such as approve or reject.
     */
    SetCirculateFunction_trigger(new MultiLangEnumBridge("触发时机。默认'start'(正常进入时传阅)；也可指定节点决策项编码(如approve/reject)，需与节点的决策项匹配", "FunctionEnum_78", "bos-wf-formplugin")),
    SetCirculateFunction_showtext(new MultiLangEnumBridge("传阅显示文字（标题），必填。如'请相关人员传阅审核意见'。若用户未说明，可推测默认值，如'传阅：{节点名称}'", "FunctionEnum_79", "bos-wf-formplugin")),
    SetCirculateFunction_suggestion(new MultiLangEnumBridge("传阅意见文本", "FunctionEnum_80", "bos-wf-formplugin")),
    SetCirculateFunction_participants(new MultiLangEnumBridge("传阅参与人列表，每项包含参与人类型和名称。支持类型: person/role/position/org_relation/person_relation", "FunctionEnum_81", "bos-wf-formplugin")),

    /**
     * DecisionOptionParam describes one option to add. decisionScene applies to reject options
     * only, and rejectToAllAuditNode is both the named-node case and the default.
     */
    SetDecisionOptionsFunction_DecisionOptionParam_name(new MultiLangEnumBridge("决策项名称，如'同意'、'驳回至提交节点'、'终止'", "FunctionEnum_82", "bos-wf-formplugin")),
    SetDecisionOptionsFunction_DecisionOptionParam_auditType(new MultiLangEnumBridge("审批类型: approve(同意) / reject(驳回) / terminate(终止)", "FunctionEnum_83", "bos-wf-formplugin")),
    SetDecisionOptionsFunction_DecisionOptionParam_defaultDecision(new MultiLangEnumBridge("是否为默认决策项，通常'同意'为默认", "FunctionEnum_84", "bos-wf-formplugin")),
    SetDecisionOptionsFunction_DecisionOptionParam_decisionScene(new MultiLangEnumBridge("驳回场景(仅reject类型): rejectToEditNode(驳回至提交节点，仅当用户明确描述驳回到提交时才设置) / rejectToPreAuditNode(驳回至上一节点，仅当用户明确描述驳回到上一节点时才设置) / rejectToAllAuditNode(驳回至已选节点，当用户说驳回到某个具体节点时设置，也作为默认的驳回场景)", "FunctionEnum_85", "bos-wf-formplugin")),
    SetDecisionOptionsFunction_DecisionOptionParam_rejectNodeIds(new MultiLangEnumBridge("驳回目标节点ID列表，仅reject类型且用户指定了目标节点时提供", "FunctionEnum_86", "bos-wf-formplugin")),
    /**
     * UpdateFields repeats the option fields as new values. The updates text says only the fields
     * being changed are filled.
     */
    SetDecisionOptionsFunction_UpdateFields_name(new MultiLangEnumBridge("新的决策项名称", "FunctionEnum_87", "bos-wf-formplugin")),
    SetDecisionOptionsFunction_UpdateFields_auditType(new MultiLangEnumBridge("新的审批类型: approve / reject / terminate", "FunctionEnum_88", "bos-wf-formplugin")),
    SetDecisionOptionsFunction_UpdateFields_defaultDecision(new MultiLangEnumBridge("是否设为默认决策", "FunctionEnum_89", "bos-wf-formplugin")),
    SetDecisionOptionsFunction_UpdateFields_decisionScene(new MultiLangEnumBridge("新的驳回场景: rejectToEditNode(驳回至提交节点，仅当用户明确描述驳回到提交时才设置) / rejectToPreAuditNode(驳回至上一节点，仅当用户明确描述驳回到上一节点时才设置) / rejectToAllAuditNode(驳回至已选节点，当用户说驳回到某个具体节点时设置，也作为默认的驳回场景)", "FunctionEnum_90", "bos-wf-formplugin")),
    SetDecisionOptionsFunction_UpdateFields_rejectNodeIds(new MultiLangEnumBridge("新的驳回目标节点ID列表", "FunctionEnum_91", "bos-wf-formplugin")),
    /**
     * action is used only in direct mode. decisionOptions applies only to add, and updates only to
     * update. update and delete find the option by exactly one of targetName or targetNumber.
     */
    SetDecisionOptionsFunction_mode(new MultiLangEnumBridge("设置模式: guide(引导-用户未描述具体决策项时) / direct(直接操作-用户明确描述了操作)", "FunctionEnum_92", "bos-wf-formplugin")),
    SetDecisionOptionsFunction_action(new MultiLangEnumBridge("操作类型(仅mode=direct时需要): add(添加新决策项) / update(修改已有决策项) / delete(删除已有决策项)", "FunctionEnum_93", "bos-wf-formplugin")),
    SetDecisionOptionsFunction_decisionOptions(new MultiLangEnumBridge("要添加的决策项列表，仅action=add时需要", "FunctionEnum_94", "bos-wf-formplugin")),
    SetDecisionOptionsFunction_targetName(new MultiLangEnumBridge("目标决策项名称，通过名称定位要修改/删除的决策项(action=update/delete时使用，与targetNumber二选一)", "FunctionEnum_95", "bos-wf-formplugin")),
    SetDecisionOptionsFunction_targetNumber(new MultiLangEnumBridge("目标决策项编码，通过编码定位要修改/删除的决策项(action=update/delete时使用，与targetName二选一)", "FunctionEnum_96", "bos-wf-formplugin")),
    SetDecisionOptionsFunction_updates(new MultiLangEnumBridge("要修改的字段，仅action=update时需要，只填写需要修改的字段", "FunctionEnum_97", "bos-wf-formplugin")),

    /**
     * expireTime is required when expireType is fixedValue, and it is read in timeUnit, which
     * defaults to h. Example: expireTime '24' with h means 24 hours, and with d it means 24 days.
     */
    SetExpireControlFunction_mode(new MultiLangEnumBridge("设置模式: guide(引导设置-用户未描述具体时限配置时使用) / direct(明确设置-用户已明确描述时限配置时使用)", "FunctionEnum_98", "bos-wf-formplugin")),
    SetExpireControlFunction_expirebtn(new MultiLangEnumBridge("是否启用任务时限控制，默认true", "FunctionEnum_99", "bos-wf-formplugin")),
    SetExpireControlFunction_expireType(new MultiLangEnumBridge("期限类型: expression(表达式) / fixedValue(固定值) / plugin(插件)。默认fixedValue", "FunctionEnum_100", "bos-wf-formplugin")),
    SetExpireControlFunction_timeUnit(new MultiLangEnumBridge("时间单位: d(天) / h(小时) / m(分钟)。默认h", "FunctionEnum_101", "bos-wf-formplugin")),
    SetExpireControlFunction_expireTime(new MultiLangEnumBridge("期限值，如'24'表示24小时。当expireType为fixedValue时必填", "FunctionEnum_102", "bos-wf-formplugin")),
    SetExpireControlFunction_expressionType(new MultiLangEnumBridge("表达式表示数据的类型，配合表达式类型使用。如'short'、'date'等。预留字段，暂不处理", "FunctionEnum_103", "bos-wf-formplugin")),
    /**
     * timeControls uses the same rules as auditPoints: append by default, controlAction for update
     * and remove, and ids returned after each success.
     */
    SetExpireControlFunction_timeControls(new MultiLangEnumBridge("时限控制策略列表。支持对单个策略进行增删改操作，通过controlAction控制。每次操作成功后返回消息中会携带每条策略的ID，后续可直接引用。【重要】默认追加模式：不传controlAction(new增操作)时，新策略会追加到已有列表末尾，不会覆盖已有策略。", "FunctionEnum_104", "bos-wf-formplugin")),
    SetExpireControlFunction_TimeControlParam_controlAction(new MultiLangEnumBridge("操作类型: add(新增，默认) / update(修改，需传id或index) / remove(删除，需传id或index)。不传默认为add", "FunctionEnum_105", "bos-wf-formplugin")),
    SetExpireControlFunction_TimeControlParam_id(new MultiLangEnumBridge("要操作的策略ID。update/remove时优先使用id定位；add时若传id则保留该ID(否则自动生成)。ID可从上次返回消息中获取", "FunctionEnum_106", "bos-wf-formplugin")),
    /**
     * The index follows the same zero-based fallback as the audit point index, so 'the first one'
     * is index 0.
     */
    SetExpireControlFunction_TimeControlParam_index(new MultiLangEnumBridge("要操作的策略序号(从0开始)。当id未传或未匹配时，按序号定位已有列表中的条目。如'改第一条'→index=0", "FunctionEnum_107", "bos-wf-formplugin")),
    SetExpireControlFunction_TimeControlParam_timeType(new MultiLangEnumBridge("时间类型: day(天) / hour(小时) / minute(分钟)。默认hour", "FunctionEnum_108", "bos-wf-formplugin")),
    SetExpireControlFunction_TimeControlParam_duration(new MultiLangEnumBridge("时长数值，如1、3、24等", "FunctionEnum_109", "bos-wf-formplugin")),
    /**
     * controlType places the action before, at or after the deadline, with beforeDuration as the
     * default. operationNumber chooses among a warning message, transfer or automatic handling.
     */
    SetExpireControlFunction_TimeControlParam_controlType(new MultiLangEnumBridge("控制类型: beforeDuration(期限之前) / onDuration(期限时) / afterDuration(期限之后)。默认beforeDuration", "FunctionEnum_110", "bos-wf-formplugin")),
    SetExpireControlFunction_TimeControlParam_operationNumber(new MultiLangEnumBridge("到期操作编号: sendMessageExpire(发送预警消息) / transferExpire(转交) / autoAuditExpire(自动处理)", "FunctionEnum_111", "bos-wf-formplugin")),
    SetExpireControlFunction_TimeControlParam_operationName(new MultiLangEnumBridge("操作名称，如'发送预警消息'、'转交'、'自动处理'", "FunctionEnum_112", "bos-wf-formplugin")),
    SetExpireControlFunction_TimeControlParam_operationConfig(new MultiLangEnumBridge("操作配置JSON字符串。预留字段，留待后续开发通过LLM解析具体操作参数", "FunctionEnum_113", "bos-wf-formplugin")),

    /**
     * A new message entry is created when messageId is left out. Its returned id is what
     * SetParticipantFunction_targetMessageId later needs in order to add receivers.
     */
    SetMessageNotificationFunction_mode(new MultiLangEnumBridge("设置模式: guide(引导设置-用户未描述具体消息配置时使用) / direct(明确设置-用户已明确描述消息通知属性时使用)", "FunctionEnum_114", "bos-wf-formplugin")),
    SetMessageNotificationFunction_scope(new MultiLangEnumBridge("消息范围: inMsg(进入节点消息-节点进入时触发) / outMsg(离开节点消息-节点离开时触发)", "FunctionEnum_115", "bos-wf-formplugin")),
    SetMessageNotificationFunction_messageId(new MultiLangEnumBridge("已有消息条目ID，修改已有消息时传入。新建消息时不传此字段", "FunctionEnum_116", "bos-wf-formplugin")),
    SetMessageNotificationFunction_messagetype(new MultiLangEnumBridge("消息类型: todo(待办) / notify(通知)。默认 notify", "FunctionEnum_117", "bos-wf-formplugin")),
    /**
     * sendevt should suit the scope: start or taskReceived for inMsg, and end or reject for
     * outMsg.
     */
    SetMessageNotificationFunction_sendevt(new MultiLangEnumBridge("发送时机: start(进入节点时) / end(离开节点时) / reject(驳回时) / taskReceived(收到待办时)。inMsg常用start/taskReceived，outMsg常用end/reject", "FunctionEnum_118", "bos-wf-formplugin")),
    /**
     * Channels are written between commas, with a leading and a trailing comma. SMS plus email
     * gives ',sms,email,'. An empty value places no limit on channels.
     */
    SetMessageNotificationFunction_notifytype(new MultiLangEnumBridge("消息渠道，多个以英文逗号分隔包裹，格式如',sms,email,'。常用渠道编码：sms(短信)、email(邮件)、dingding(钉钉)、yunzhijia(云之家)、wx(企业微信)、welink(Welink)、mc(消息中心)、sysnotice(系统提醒)。用户说'短信通知'→通知渠道设为sms，'钉钉通知'→dingding，'邮件通知'→email，'通过短信和邮件发送'→',sms,email,'。为空则不限制渠道", "FunctionEnum_119", "bos-wf-formplugin")),
    SetMessageNotificationFunction_notify(new MultiLangEnumBridge("是否发送消息通知，默认true", "FunctionEnum_120", "bos-wf-formplugin")),
    /**
     * The subject is required and written as JSON keyed by locale, for example {"zh_CN": ...,
     * "en_US": ...}. content and desensContent use the same JSON shape.
     */
    SetMessageNotificationFunction_notifysubject(new MultiLangEnumBridge("消息标题（必填）。格式为JSON: {\"zh_CN\":\"标题\",\"en_US\":\"Title\"}。若用户未明确描述标题，需推测默认值，如'消息通知：{节点名称}'", "FunctionEnum_121", "bos-wf-formplugin")),
    SetMessageNotificationFunction_content(new MultiLangEnumBridge("消息正文。格式为JSON: {\"zh_CN\":\"正文内容\",\"en_US\":\"Content\"}", "FunctionEnum_122", "bos-wf-formplugin")),
    SetMessageNotificationFunction_desensContent(new MultiLangEnumBridge("消息日志脱敏正文，用于消息日志展示。格式同content", "FunctionEnum_123", "bos-wf-formplugin")),
    SetMessageNotificationFunction_msgurl(new MultiLangEnumBridge("是否生成消息链接，默认false", "FunctionEnum_124", "bos-wf-formplugin")),
    SetMessageNotificationFunction_smstplNumber(new MultiLangEnumBridge("短信模板编码，仅发送短信时需要", "FunctionEnum_125", "bos-wf-formplugin")),
    SetMessageNotificationFunction_smstplVariable(new MultiLangEnumBridge("短信模板变量，配合短信模板使用", "FunctionEnum_126", "bos-wf-formplugin")),
    SetMessageNotificationFunction_templateid(new MultiLangEnumBridge("消息模板ID", "FunctionEnum_127", "bos-wf-formplugin")),
    /**
     * The example condition is ${model.billno == "abc"}. When the expression is left out, the
     * message is sent without a condition.
     */
    SetMessageNotificationFunction_ruleExpression(new MultiLangEnumBridge("消息触发条件表达式，如 ${model.billno == \"abc\"}。不传则无条件触发", "FunctionEnum_128", "bos-wf-formplugin")),

    /**
     * ParticipantParam describes one item of the participant lists above, which the texts say hold
     * a type and a name for each entry.
     */
    ParticipantParam_type(new MultiLangEnumBridge("参与人类型: person(人员) / role(工作流角色) / position(岗位) / org_relation(组织关系，如某组织的负责人/直属员工) / person_relation(人员关系，如上级/下属)", "FunctionEnum_129", "bos-wf-formplugin")),
    /**
     * Only the name part is kept, and type words are dropped. 'Finance organization' becomes
     * 'finance', and 'department manager position' becomes 'department manager'.
     */
    ParticipantParam_name(new MultiLangEnumBridge("参与人名称关键词，即用户提到的人员姓名、角色名、岗位名或组织名。注意：只提取实际名称部分，不要包含类型描述词。例如用户说'财务组织'应提取'财务'，说'审批角色'应提取'审批'，说'部门主管岗位'应提取'部门主管'，'组织'/'角色'/'岗位'/'人员'等是类型描述不是名称的一部分", "FunctionEnum_130", "bos-wf-formplugin")),
    /**
     * org applies only to role and is optional. relation applies only to org_relation and must
     * stay empty unless the user names manager, direct or all. valueType tells whether org is a
     * fixed name, a bill field or unspecified.
     */
    ParticipantParam_org(new MultiLangEnumBridge("所属组织名称，仅type=role时可选提供", "FunctionEnum_131", "bos-wf-formplugin")),
    ParticipantParam_relation(new MultiLangEnumBridge("关系类型，仅type=org_relation时可选提供。注意：只有当用户明确说了具体的关系（如'负责人'、'直属员工'、'全部员工'）时才填写，用户未提及关系时必须留空不填。可选值: manager(负责人) / direct(直属员工) / all(全部员工)，用户没有描述关系的时候一定不能填写。", "FunctionEnum_132", "bos-wf-formplugin")),
    ParticipantParam_valueType(new MultiLangEnumBridge("参数值类型，用于区分org字段的值来源: fixed(固定值-用户明确了具体的组织名称) / billField(单据字段-用户说参照单据的某个组织字段) / none(未明确指定)", "FunctionEnum_133", "bos-wf-formplugin")),
    
    /**
     * From here on, each function gets its own nodeId and nodeName pair. The default texts match
     * the earlier groups, but each constant has a separate key.
     */
    SetTaskSubjectFunction_nodeId(new MultiLangEnumBridge("目标节点ID，如'Proc_xxx_AuditTask2'", "FunctionEnum_155", "bos-wf-formplugin")),
    SetTaskSubjectFunction_nodeName(new MultiLangEnumBridge("目标节点名称", "FunctionEnum_156", "bos-wf-formplugin")),
    SetPageParameterFunction_nodeId(new MultiLangEnumBridge("目标节点ID，如'Proc_xxx_AuditTask2'", "FunctionEnum_157", "bos-wf-formplugin")),
    SetPageParameterFunction_nodeName(new MultiLangEnumBridge("目标节点名称", "FunctionEnum_158", "bos-wf-formplugin")),
    SetPcBillAttrConfigFunction_nodeId(new MultiLangEnumBridge("目标节点ID，如'Proc_xxx_AuditTask2'", "FunctionEnum_159", "bos-wf-formplugin")),
    SetPcBillAttrConfigFunction_nodeName(new MultiLangEnumBridge("目标节点名称", "FunctionEnum_160", "bos-wf-formplugin")),

    SetSensitiveFieldFunction_nodeId(new MultiLangEnumBridge("目标节点ID，如'Proc_xxx_AuditTask2'", "FunctionEnum_165", "bos-wf-formplugin")),
    SetSensitiveFieldFunction_nodeName(new MultiLangEnumBridge("目标节点名称", "FunctionEnum_166", "bos-wf-formplugin")),

    SetMobileBillAttrConfigFunction_nodeId(new MultiLangEnumBridge("目标节点ID，如'Proc_xxx_AuditTask2'", "FunctionEnum_167", "bos-wf-formplugin")),
    SetMobileBillAttrConfigFunction_nodeName(new MultiLangEnumBridge("目标节点名称", "FunctionEnum_168", "bos-wf-formplugin")),

    SetSubmitValidationFunction_nodeId(new MultiLangEnumBridge("目标节点ID，如'Proc_xxx_AuditTask2'", "FunctionEnum_169", "bos-wf-formplugin")),
    SetSubmitValidationFunction_nodeName(new MultiLangEnumBridge("目标节点名称", "FunctionEnum_170", "bos-wf-formplugin")),

    SetRejectValidationFunction_nodeId(new MultiLangEnumBridge("目标节点ID，如'Proc_xxx_AuditTask2'", "FunctionEnum_171", "bos-wf-formplugin")),
    SetRejectValidationFunction_nodeName(new MultiLangEnumBridge("目标节点名称", "FunctionEnum_172", "bos-wf-formplugin")),

    SetDisplayInfoFunction_nodeId(new MultiLangEnumBridge("目标节点ID，如'Proc_xxx_AuditTask2'", "FunctionEnum_175", "bos-wf-formplugin")),
    SetDisplayInfoFunction_nodeName(new MultiLangEnumBridge("目标节点名称", "FunctionEnum_176", "bos-wf-formplugin")),
    /**
     * The display text mixes free text with placeholders. '{number}{simplepinyin}' shows the
     * participant's number followed by the short pinyin of the name.
     */
    SetDisplayInfoFunction_displayInfo(new MultiLangEnumBridge("参与人显示信息，如'自定义的参与人显示设置 {number}{simplepinyin}'，支持占位符：{number}(编号)、{name}(姓名)、{simplepinyin}(简拼)、{fullpinyin}(全拼)等", "FunctionEnum_194", "bos-wf-formplugin")),

    SetSkipConditionFunction_nodeId(new MultiLangEnumBridge("目标节点ID，如'Proc_xxx_AuditTask2'", "FunctionEnum_178", "bos-wf-formplugin")),
    SetSkipConditionFunction_nodeName(new MultiLangEnumBridge("目标节点名称", "FunctionEnum_179", "bos-wf-formplugin")),

    SetAutoAuditConditionFunction_nodeId(new MultiLangEnumBridge("目标节点ID，如'Proc_xxx_AuditTask2'", "FunctionEnum_180", "bos-wf-formplugin")),
    SetAutoAuditConditionFunction_nodeName(new MultiLangEnumBridge("目标节点名称", "FunctionEnum_181", "bos-wf-formplugin")),
    /**
     * Auto approval is on by default. An opinion such as 'auto approved' and a handler can also be
     * given.
     */
    SetAutoAuditConditionFunction_autoAuditWhenMatch(new MultiLangEnumBridge("是否开启自动审批，默认true", "FunctionEnum_182", "bos-wf-formplugin")),
    SetAutoAuditConditionFunction_autoOpinionWhenMatch(new MultiLangEnumBridge("自动审批意见，如'自动审批'", "FunctionEnum_183", "bos-wf-formplugin")),
    SetAutoAuditConditionFunction_processHandler(new MultiLangEnumBridge("自动审批处理人", "FunctionEnum_184", "bos-wf-formplugin")),

    SetBatchApproveConditionFunction_nodeId(new MultiLangEnumBridge("目标节点ID，如'Proc_xxx_AuditTask2'", "FunctionEnum_185", "bos-wf-formplugin")),
    SetBatchApproveConditionFunction_nodeName(new MultiLangEnumBridge("目标节点名称", "FunctionEnum_186", "bos-wf-formplugin")),
    /**
     * Batch approve and batch reject are on by default. Each takes a decision option code, and
     * batch reject also takes a node.
     */
    SetBatchApproveConditionFunction_batchApprove(new MultiLangEnumBridge("是否开启批量同意，默认true", "FunctionEnum_187", "bos-wf-formplugin")),
    SetBatchApproveConditionFunction_batchApproveDec(new MultiLangEnumBridge("批量同意决策项编码", "FunctionEnum_188", "bos-wf-formplugin")),

    SetBatchRejectConditionFunction_nodeId(new MultiLangEnumBridge("目标节点ID，如'Proc_xxx_AuditTask2'", "FunctionEnum_189", "bos-wf-formplugin")),
    SetBatchRejectConditionFunction_nodeName(new MultiLangEnumBridge("目标节点名称", "FunctionEnum_190", "bos-wf-formplugin")),
    SetBatchRejectConditionFunction_batchReject(new MultiLangEnumBridge("是否开启批量驳回，默认true", "FunctionEnum_191", "bos-wf-formplugin")),
    SetBatchRejectConditionFunction_batchRejectDec(new MultiLangEnumBridge("批量驳回决策项编码", "FunctionEnum_192", "bos-wf-formplugin")),
    SetBatchRejectConditionFunction_batchRejectNode(new MultiLangEnumBridge("批量驳回节点", "FunctionEnum_193", "bos-wf-formplugin")),

    /**
     * 【FlowElement对象属性】
     */
    AIFlowElement_type(new MultiLangEnumBridge("节点类型，可选值：StartEvent(开始节点)、EndEvent(结束节点)、UserTask(人工节点)、AuditTask(审批节点)、YunzhijiaTask(云之家会审节点)、AutoTask(自动节点)、NotifyTask(消息节点，通知节点)、WaitTask(等待节点，等待任务)、CallActivity(子流程节点)、InclusiveGateway(包容网关)、ExclusiveGateway(排他网关)、ParallelGateway(并行网关)、BroadcastTask(广播任务)、JudgeTask(判定任务)", "FunctionEnum_134", "bos-wf-formplugin")),
    /**
     * This single required field holds the whole definition of a node to be added: its type, its
     * name and its properties.
     */
    AIFlowNode_extAttrs(new MultiLangEnumBridge("节点定义：需要新增的流程节点具体的结构定义，包括节点类型、名称和属性等（必填）", "FunctionEnum_135", "bos-wf-formplugin")),
    /**
     * 【人工节点属性】
     */
    AIAuditTask_mustWriteComment(new MultiLangEnumBridge("必须填写审批意见", "FunctionEnum_136", "bos-wf-formplugin")),
    /**
     * The values are codes: passByOne, oneVoteVeto, allVote, voteOnProportion,
     * voteByPassProportion and custom.
     */
    AIJointAuditTask_businessModel(new MultiLangEnumBridge("业务模式（passByOne:一票通过, oneVoteVeto:一票否决, allVote:全部投票, voteOnProportion:按比例投票, voteByPassProportion:按通过比例投票, custom:自定义）模式（参与人互不可见投票）", "FunctionEnum_137", "bos-wf-formplugin")),
    AIJointAuditTask_backToBackVote(new MultiLangEnumBridge("背靠背投票（参与人互不可见投票）", "FunctionEnum_138", "bos-wf-formplugin")),
    /**
     * parallelAudit and serialAudit choose between parallel and serial countersigning.
     */
    AIJointAuditTask_signType(new MultiLangEnumBridge("会签类型（parallelAudit-并签/serialAudit-串签）", "FunctionEnum_139", "bos-wf-formplugin")),

    /**
     * 【FlowProcess对象属性】
     */
    AIProcess_autoAuditWhenSamePerson(new MultiLangEnumBridge("提交人和审批人相同时是否自动审批", "FunctionEnum_140", "bos-wf-formplugin")),
    /**
     * This decides whether a process that is under review can still be withdrawn.
     */
    AIProcess_allowWithdraw(new MultiLangEnumBridge("是否允许撤回审核中的流程", "FunctionEnum_141", "bos-wf-formplugin")),

    /**
     * 【AISequenceFlow对象属性】
     */
    AISequenceFlow_sourceRef(new MultiLangEnumBridge("连线入口节点ID（从哪个节点出发）", "FunctionEnum_142", "bos-wf-formplugin")),
    /**
     * sourceRef is where the line starts and targetRef is where it ends. Both hold node ids.
     */
    AISequenceFlow_targetRef(new MultiLangEnumBridge("连线出口节点ID（连向哪个节点）", "FunctionEnum_143", "bos-wf-formplugin")),
    AISequenceFlow_name(new MultiLangEnumBridge("连线名称", "FunctionEnum_144", "bos-wf-formplugin")),
    /**
     * The default line is the one a branch takes when no other condition matches.
     */
    AISequenceFlow_defaultFlow(new MultiLangEnumBridge("是否缺省连线（多条件分支时的默认走向） ", "FunctionEnum_145", "bos-wf-formplugin")),

    /**
     * start runs the listener when the node is entered, and end runs it when the node is left.
     */
    SetExecutionListenerFunction_nodeId(new MultiLangEnumBridge("目标节点ID，如'Proc_xxx_AuditTask2'", "FunctionEnum_195", "bos-wf-formplugin")),
    SetExecutionListenerFunction_nodeName(new MultiLangEnumBridge("目标节点名称", "FunctionEnum_196", "bos-wf-formplugin")),
    SetExecutionListenerFunction_event(new MultiLangEnumBridge("执行时机：start(进入节点时执行) / end(离开节点时执行)", "FunctionEnum_197", "bos-wf-formplugin")),

    SetTaskListenerFunction_nodeId(new MultiLangEnumBridge("目标节点ID，如'Proc_xxx_AuditTask2'", "FunctionEnum_198", "bos-wf-formplugin")),
    SetTaskListenerFunction_nodeName(new MultiLangEnumBridge("目标节点名称", "FunctionEnum_199", "bos-wf-formplugin")),

    SetFlowRecordFormatterFunction_nodeId(new MultiLangEnumBridge("目标节点ID，如'Proc_xxx_AuditTask2'", "FunctionEnum_200", "bos-wf-formplugin")),
    SetFlowRecordFormatterFunction_nodeName(new MultiLangEnumBridge("目标节点名称", "FunctionEnum_201", "bos-wf-formplugin")),

    /**
     * These are yes/no properties of a human node: transfer, co-handling, hiding in the task
     * centre, re-running after rejection, merging parallel branch tasks, and channel to-dos.
     */
    AIUserTask_allowTransfer(new MultiLangEnumBridge("是否允许转交", "FunctionEnum_146", "bos-wf-formplugin")),
    AIUserTask_allowCoordinate(new MultiLangEnumBridge("是否允许协办", "FunctionEnum_147", "bos-wf-formplugin")),
    AIUserTask_hideTaskInCenter(new MultiLangEnumBridge("是否隐藏任务中心", "FunctionEnum_148", "bos-wf-formplugin")),
    AIUserTask_backRejectedActivity(new MultiLangEnumBridge("是否驳回后重走", "FunctionEnum_149", "bos-wf-formplugin")),
    AIUserTask_compositeTasks(new MultiLangEnumBridge("是否聚合并行分支任务", "FunctionEnum_150", "bos-wf-formplugin")),
    AIUserTask_allowSendTodo(new MultiLangEnumBridge("是否允许发送渠道待办", "FunctionEnum_151", "bos-wf-formplugin")),

    /**
     * The line is found by targetFlowId, which is required. name and defaultFlow carry the new
     * values.
     */
    AIUpdateSequenceAction_targetFlowId(new MultiLangEnumBridge("目标连线 ID（必填）", "FunctionEnum_202", "bos-wf-formplugin")),
    AIUpdateSequenceAction_name(new MultiLangEnumBridge("连线名称，如'审批通过'、'金额大于10000'等", "FunctionEnum_203", "bos-wf-formplugin")),
    /**
     * The semicolon ends the constant list, so any new constant goes before it.
     */
    AIUpdateSequenceAction_defaultFlow(new MultiLangEnumBridge("是否缺省连线（多条件分支时的默认走向，当其他条件均不满足时走此路径）", "FunctionEnum_204", "bos-wf-formplugin"));

    /**
     * Each constant holds exactly one bridge, set once in the constructor and never replaced.
     */
    private final MultiLangEnumBridge bridge;

    /**
     * Enum constructors are implicitly private. The JVM calls this once per constant when the enum
     * class is initialised.
     */
    FunctionEnum(MultiLangEnumBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Each call asks the bridge for its text again through loadKDString. Nothing is cached in the
     * enum, so the result is whatever the bridge returns at call time.
     */
    public String getValue() {
        return bridge.loadKDString();
    }
}
