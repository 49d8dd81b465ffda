// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class TaskService {
    public <R>R addCommentWithAttachment(kd.bos.workflow.engine.task.Comment p0, java.util.Map<String,Object> p1) {
        return null;
    }
    /** Adds signers to the to-do task: its wf_task row keeps the type (addsignbefore/addsignafter), the deal type and the users. */
    @SuppressWarnings("unchecked")
    public <R>R addSign(Long p0, kd.bos.workflow.engine.dynprocess.AddSignInfo p1) {
        kd.bos.dataentity.entity.DynamicObject task = kd.bos.stub.store.MemoryStore.findById("wf_task", p0);
        if (task == null) {
            return (R) ("task " + p0 + " does not exist");
        }
        task.set("addsigntype", p1.getAddSignType());
        task.set("addsigndealtype", p1.getAddSignDealType());
        task.set("addsignuserids", new java.util.ArrayList<>(p1.getUserIds()));
        task.set("addsignmsg", p1.getAddSingMsg());
        task.set("addsignallow", p1.getAllowAddSign());
        task.set("addsignyzjtype", p1.getYzjType());
        task.set("addsignnodenames", p1.getNodeNames());
        return (R) "addsignsucces";
    }
    /** Drops the task's add-sign of the type: "clearSuccess", or "noresource" when it has none. */
    @SuppressWarnings("unchecked")
    public <R>R addSignClear(Long p0, String p1) {
        kd.bos.dataentity.entity.DynamicObject task = kd.bos.stub.store.MemoryStore.findById("wf_task", p0);
        if (task == null || !p1.equals(task.get("addsigntype"))) {
            return (R) "noresource";
        }
        task.set("addsigntype", null);
        task.set("addsigndealtype", null);
        task.set("addsignuserids", null);
        return (R) "clearSuccess";
    }
    public <R>R addressProcess(String p0, kd.bos.dataentity.entity.DynamicObject p1) {
        return null;
    }
    /** Gives the wf_task rows of the store with the listed ids to the first of the listed users; the title is 移交 and the counts. */
    @SuppressWarnings("unchecked")
    public <R>R adminTransferTasks(String p0, String p1, kd.bos.dataentity.entity.ILocaleString p2, Boolean p3) {
        java.util.Map<String, String> result = new java.util.HashMap<>();
        String[] users = p1 == null ? new String[0] : p1.split(",");
        int done = 0;
        int total = 0;
        for (String id : p0 == null ? new String[0] : p0.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            total++;
            kd.bos.dataentity.entity.DynamicObject task = kd.bos.stub.store.MemoryStore.findById("wf_task", Long.valueOf(id.trim()));
            if (task != null && users.length > 0 && !users[0].trim().isEmpty()) {
                task.set("assigneeid", Long.valueOf(users[0].trim()));
                done++;
            }
        }
        result.put("title", RuntimeService.transferTitle(done, total));
        return (R) result;
    }
    public <R>R clearFolderData(String p0) {
        return null;
    }
    /** Closes the to-do tasks: their wf_task rows are removed. */
    public <R>R closeTasks(java.util.List<Long> p0) {
        kd.bos.stub.store.MemoryStore.delete("wf_task", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "in", p0)});
        return null;
    }
    /** The text with each {field} replaced by the bill's value of that field (the text as is without a bill). */
    @SuppressWarnings("unchecked")
    public <R>R contentParser(String p0, kd.bos.dataentity.entity.DynamicObject p1, kd.bos.workflow.engine.impl.cmd.startup.BusinessModelVariableScope p2, boolean p3) {
        if (p0 == null || p1 == null) {
            return (R) p0;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{([^{}]+)\\}").matcher(p0);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            Object value = kd.bos.stub.store.MemoryStore.path(p1, m.group(1));
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
        }
        m.appendTail(out);
        return (R) out.toString();
    }
    /** Deletes the wf_feedback row. */
    public <R>R deleteFeedbackInfoById(String p0) {
        kd.bos.stub.store.MemoryStore.delete("wf_feedback", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "=", Long.valueOf(p0))});
        return null;
    }
    public <R>R executeFodler(Long p0, Long p1, boolean p2) {
        return null;
    }
    /**
     * Applies the rule p1 (wf_taskattributerule row) of the user p0 to his to-dos (wf_task rows, assigneeid) its
     * conditions hold for: a Transfer operation transfers the to-do to its first user, circulated circulates it to its
     * users, setTaskLevel marks it (markTask); other operations are not applied by the stand-in. Runs at once whether or not p2 asks for the background.
     */
    @SuppressWarnings("unchecked")
    public <R>R executeTaskRule(Long p0, Long p1, boolean p2) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_taskattributerule", p1);
        if (row == null) {
            return null;
        }
        kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity rule =
            (kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity) RepositoryService.toEntity("wf_taskattributerule", row);
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity> conditions =
            rule.getConditionalRuleModel() == null ? null : rule.getConditionalRuleModel().getEntryentity();
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterOperationMetaEntity> operations = rule.getOperationMetas();
        for (kd.bos.dataentity.entity.DynamicObject task : kd.bos.stub.store.MemoryStore.find("wf_task",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("assigneeid", "=", p0)})) {
            if (conditions == null || operations == null || !holds(conditions, task)) {
                continue;
            }
            for (kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterOperationMetaEntity operation : operations) {
                com.alibaba.fastjson.JSONObject params = com.alibaba.fastjson.JSON.parseObject(operation.getOperateparams());
                Long taskId = task.getLong("id");
                if ("Transfer".equals(operation.getOperationkey()) && !userIds(params, "Transfer").isEmpty()) {
                    tasksTransfer(java.util.Collections.singletonList(taskId), userIds(params, "Transfer").get(0),
                        new kd.bos.dataentity.entity.LocaleString(params.getString("transferMsg")), Boolean.FALSE, p0);
                } else if ("circulated".equals(operation.getOperationkey())) {
                    taskCirculation(taskId, userIds(params, "personIds"), params.getString("message"), p0);
                } else if ("setTaskLevel".equals(operation.getOperationkey()) && params != null && params.get("levelId") != null) {
                    markTask(taskId, p0, params.getLong("levelId"));
                }
            }
        }
        return null;
    }
    /**
     * Marks the to-do with the mark (wf_taskmark row: priority) as the to-do list's mark does: the task's participants
     * (t_wf_participant) and the user's priority relation (t_wf_rtrelation) get its priority, the relation its id.
     */
    private static void markTask(Long taskId, Long userId, Long markId) {
        kd.bos.dataentity.entity.DynamicObject mark = kd.bos.stub.store.MemoryStore.findById("wf_taskmark", markId);
        if (mark == null) {
            return;
        }
        kd.bos.db.DB.execute(kd.bos.db.DBRoute.workflow, "update t_wf_participant set fpriority = ? where ftaskid = ?",
            new Object[] {mark.getInt("priority"), taskId});
        kd.bos.db.DB.execute(kd.bos.db.DBRoute.workflow,
            "update t_wf_rtrelation set fpriority = ?, fmarkid = ? where fuserid = ? and ftaskid = ? and fruletype = 'priority'",
            new Object[] {mark.getInt("priority"), markId, userId, taskId});
    }
    private static java.util.List<Long> userIds(com.alibaba.fastjson.JSONObject params, String key) {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        com.alibaba.fastjson.JSONArray users = params == null ? null : params.getJSONArray(key);
        for (int i = 0; users != null && i < users.size(); i++) {
            Object user = users.get(i);
            ids.add(Long.valueOf(String.valueOf(user instanceof java.util.Map ? ((java.util.Map<?, ?>) user).get("value") : user)));
        }
        return ids;
    }
    /** Whether the rule's conditions, joined by their logic and brackets, hold for the to-do. */
    private static boolean holds(java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity> conditions,
            kd.bos.dataentity.entity.DynamicObject task) {
        StringBuilder expr = new StringBuilder();
        for (kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity c : conditions) {
            String logic = c.getLogic();
            expr.append(c.getLeftbracket() == null ? "" : (String) c.getLeftbracket())
                .append(condition(c.getParamnumber(), c.getOperation(), c.getValue(), task) ? 'T' : 'F')
                .append(c.getRightbracket() == null ? "" : (String) c.getRightbracket())
                .append(logic == null || logic.isEmpty() ? "" : logic.toLowerCase().contains("or") || logic.contains("|") ? "|" : "&");
        }
        String e = expr.toString().replaceAll("[&|]$", "");
        // Innermost brackets first, then and before or.
        java.util.regex.Pattern inner = java.util.regex.Pattern.compile("\\(([TF&|]*)\\)");
        for (java.util.regex.Matcher m = inner.matcher(e); m.find(); m = inner.matcher(e)) {
            e = e.substring(0, m.start()) + flat(m.group(1)) + e.substring(m.end());
        }
        return flat(e) == 'T';
    }
    private static char flat(String e) {
        for (String or : e.split("\\|")) {
            if (!or.isEmpty() && !or.contains("F")) {
                return 'T';
            }
        }
        return e.isEmpty() ? 'T' : 'F';
    }
    /**
     * One condition on the to-do's row: "task.<field>" is its field (lower case), "proc.initiator" its starterid; a
     * value given as {field: [{value|number}]} is the list of those values.
     */
    private static boolean condition(String field, String compareType, String value, kd.bos.dataentity.entity.DynamicObject task) {
        String property = "proc.initiator".equals(field) ? "starterid" : field == null ? "" : field.substring(field.indexOf('.') + 1).toLowerCase();
        java.util.List<Object> values = new java.util.ArrayList<>();
        Object parsed = value != null && value.trim().startsWith("{") ? com.alibaba.fastjson.JSON.parseObject(value).get(field) : value;
        if (parsed instanceof java.util.List) {
            for (Object v : (java.util.List<?>) parsed) {
                java.util.Map<?, ?> m = v instanceof java.util.Map ? (java.util.Map<?, ?>) v : null;
                values.add(m == null ? v : m.get("number") != null && !"proc.initiator".equals(field) ? m.get("number") : m.get("value"));
            }
        } else {
            values.add(parsed);
        }
        Object first = values.isEmpty() ? null : values.get(0);
        String cp = compareType == null ? "==" : compareType;
        kd.bos.orm.query.QFilter filter;
        switch (cp) {
            case "==": case "=": case "IN":
                filter = new kd.bos.orm.query.QFilter(property, "in", values);
                break;
            case "!=": case "NI":
                filter = new kd.bos.orm.query.QFilter(property, "not in", values);
                break;
            case "<": case ">": case "<=": case ">=":
                filter = new kd.bos.orm.query.QFilter(property, cp, first);
                break;
            case "LK": case "SW": case "EW":
                filter = new kd.bos.orm.query.QFilter(property, "like", ("SW".equals(cp) ? "" : "%") + first + ("EW".equals(cp) ? "" : "%"));
                break;
            case "empty":
                filter = new kd.bos.orm.query.QFilter(property, "is null", null);
                break;
            case "!empty":
                filter = new kd.bos.orm.query.QFilter(property, "is not null", null);
                break;
            default:
                return false;
        }
        return kd.bos.stub.store.FilterEval.test(filter, task);
    }
    /** Whether a task-center rule (wf_taskattributerule row) meets the filters. */
    public boolean existTaskCenterRuleEntity(kd.bos.orm.query.QFilter[] p0) {
        return !kd.bos.stub.store.MemoryStore.find("wf_taskattributerule", p0).isEmpty();
    }
    /**
     * The task of the store: a to-do (wf_task row) for type "toHandle", else a handled one (wf_hitaskinst row); the process
     * lists' kinds (those of wf_execution and wf_hiprocinst rows) name a process instance: its instanceTask.
     */
    @SuppressWarnings("unchecked")
    public <R>R findTaskByIdAndType(Long p0, String p1) {
        String entity = TC_ENTITIES.get(p1);
        if ("wf_execution".equals(entity) || "wf_hiprocinst".equals(entity)) {
            return (R) taskInfo(instanceTask(p0));
        }
        return (R) taskInfo(kd.bos.stub.store.MemoryStore.findById("toHandle".equals(p1) ? "wf_task" : "wf_hitaskinst", p0));
    }
    /** The task of the process instance: a to-do of it (wf_task row), else the last handled one (wf_hitaskinst row, latest endtime). */
    private static kd.bos.dataentity.entity.DynamicObject instanceTask(Long procInstId) {
        kd.bos.orm.query.QFilter[] filters = {new kd.bos.orm.query.QFilter("processinstanceid", "=", procInstId)};
        java.util.List<kd.bos.dataentity.entity.DynamicObject> tasks = kd.bos.stub.store.MemoryStore.find("wf_task", filters);
        if (tasks.isEmpty()) {
            tasks = new java.util.ArrayList<>(kd.bos.stub.store.MemoryStore.find("wf_hitaskinst", filters));
            kd.bos.stub.store.MemoryStore.order(tasks, "endtime desc");
        }
        return tasks.isEmpty() ? null : tasks.get(0);
    }
    /** The to-do tasks (wf_task rows: id, category, taskdefinitionkey, processinstanceid, processingpage ...) with the ids. */
    public kd.bos.dataentity.entity.DynamicObjectCollection findTaskCategorysByTaskIds(Long[] p0) {
        kd.bos.dataentity.entity.DynamicObjectCollection rows = new kd.bos.dataentity.entity.DynamicObjectCollection();
        rows.addAll(kd.bos.stub.store.MemoryStore.find("wf_task",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "in", java.util.Arrays.asList(p0))}));
        return rows;
    }
    /** The text value (textvalue) of the process instance p0's variable named p1: its wf_variableinstance row; null without one. */
    @SuppressWarnings("unchecked")
    public <R>R findVariableInstancesByExecutionAndNames(Long p0, String p1) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.find("wf_variableinstance", new kd.bos.orm.query.QFilter[] {
            new kd.bos.orm.query.QFilter("processinstanceid", "=", p0), new kd.bos.orm.query.QFilter("name", "=", p1)});
        return rows.isEmpty() ? null : (R) rows.get(0).getString("textvalue");
    }
    public <R>R getAfterPreComputorRecordItem(Long p0, Long p1, kd.bos.dataentity.entity.DynamicObject p2, String p3, kd.bos.workflow.bpmn.model.DecisionOption p4, java.util.Map<String,Object> p5) {
        return null;
    }
    public <R>R getApprovalRecordItemsByParentTaskId(Long p0) {
        return null;
    }
    /** The task's audit point instances: its wf_auditpointinstance rows (taskid), by id. */
    @SuppressWarnings("unchecked")
    public <R>R getAuditPointInstancesByTaskId(Object p0) {
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.design.AuditPointInstanceEntity> list = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.query("wf_auditpointinstance", null,
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("taskid", "=", p0)}, "id", 0, 0)) {
            list.add(new kd.bos.workflow.engine.impl.persistence.entity.design.AuditPointInstanceEntity(row));
        }
        return (R) list;
    }
    public <R>R getAutoCoordinateRecordCmd(Long p0) {
        return null;
    }
    /** The node p2 of the process instance p0: the audit node of its to-do (else handled) task there, named as the task; null without one. */
    @SuppressWarnings("unchecked")
    public <R>R getBPMNTaskInfoByProcessInstanceIdAndActId(Long p0, Long p1, String p2) {
        for (String entity : new String[] {"wf_task", "wf_hitaskinst"}) {
            for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find(entity, new kd.bos.orm.query.QFilter[] {
                    new kd.bos.orm.query.QFilter("processinstanceid", "=", p0), new kd.bos.orm.query.QFilter("taskdefinitionkey", "=", p2)})) {
                kd.bos.workflow.bpmn.model.AuditTask node = auditNode(row);
                node.setName(row.getString("name"));
                return (R) node;
            }
        }
        return null;
    }
    /**
     * The bill of a task-center row: for a to-do (toHandle) its wf_task row, for a handled task its wf_hitaskinst row, for a
     * process its wf_execution or wf_hiprocinst row (entitynumber, businesskey, formkey, processinstanceid, the node as
     * taskDefinitionKey); none: null.
     */
    @SuppressWarnings("unchecked")
    public <R>R getBillForTaskCenter(Long p0, String p1) {
        String[] entities = "toHandle".equals(p1) ? new String[] {"wf_task"} : "handled".equals(p1) ? new String[] {"wf_hitaskinst"}
            : new String[] {"wf_execution", "wf_hiprocinst"};
        for (String entity : entities) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById(entity, p0);
            if (row != null) {
                java.util.Map<String, String> bill = new java.util.HashMap<>();
                for (String field : new String[] {"entitynumber", "businesskey", "formkey", "processinstanceid"}) {
                    bill.put(field, row.get(field) == null ? null : String.valueOf(row.get(field)));
                }
                if (bill.get("processinstanceid") == null) {
                    // A process row is itself the instance.
                    bill.put("processinstanceid", String.valueOf(row.getPkValue()));
                }
                Object node = row.get("taskdefinitionkey") != null ? row.get("taskdefinitionkey") : row.get("activityid");
                bill.put("taskDefinitionKey", node == null ? null : String.valueOf(node));
                return (R) bill;
            }
        }
        return (R) new java.util.HashMap<String, String>();
    }
    /**
     * The approval comments of the nodes of a process instance from the store (wf_hicomment:
     * processinstanceid, activityid, time, resultname), by node id, newest first.
     */
    @SuppressWarnings("unchecked")
    public <R>R getCommentsByActivityIds(Long p0, java.util.List<String> p1) {
        java.util.Map<String, java.util.List<kd.bos.workflow.engine.impl.persistence.entity.task.CommentEntity>> comments = new java.util.HashMap<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.query("wf_hicomment", null,
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("processinstanceid", "=", p0),
                    new kd.bos.orm.query.QFilter("activityid", "in", p1)}, "time desc", 0, 0)) {
            kd.bos.workflow.engine.impl.persistence.entity.task.CommentEntity comment = new kd.bos.workflow.engine.impl.persistence.entity.task.CommentEntity();
            comment.setTime(row.getDate("time"));
            comment.setResultName(row.getString("resultname"));
            comments.computeIfAbsent(row.getString("activityid"), k -> new java.util.ArrayList<>()).add(comment);
        }
        return (R) comments;
    }
    public <R>R getCoordinatorRecordByTaskIdsCmd(java.util.List<Long> p0) {
        return null;
    }
    public <R>R getCoordinatorRecordCmd(Long p0) {
        return null;
    }
    /** The stored wf_delegatetask rows on which the SQL filter holds, one page. */
    public <R>R getDelegateTaskData(int p0, int p1, String p2, java.util.List<Object> p3, String p4, boolean p5) {
        kd.bos.dataentity.entity.DynamicObjectCollection page = new kd.bos.dataentity.entity.DynamicObjectCollection();
        page.addAll(kd.bos.stub.store.SqlWhere.find("wf_delegatetask", p2, p3, p4, p0, p1));
        return (R) page;
    }
    public <R>R getDelegateTaskDataCount(String p0, java.util.List<Object> p1, boolean p2) {
        return (R) Integer.valueOf(kd.bos.stub.store.SqlWhere.count("wf_delegatetask", p0, p1));
    }
    public <R>R getDelegateTransferRecordsData(Long p0, Long p1, boolean p2) {
        return null;
    }
    /** The process instance's feedback (wf_feedback rows, oldest first): id (text), feedbackmsg, creatorid, username, avatar (the author's picture), createdate. */
    @SuppressWarnings("unchecked")
    public <R>R getFeedbackInfosByProcessInstanceId(String p0) {
        java.util.List<java.util.Map<String, Object>> infos = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_feedback",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("processinstanceid", "=", p0 == null ? null : Long.valueOf(p0))})) {
            java.util.Map<String, Object> info = new java.util.HashMap<>();
            info.put("id", String.valueOf(row.getPkValue()));
            info.put("feedbackmsg", row.get("feedbackmsg"));
            info.put("creatorid", row.get("creatorid"));
            info.put("username", row.get("username"));
            kd.bos.dataentity.entity.DynamicObject author = kd.bos.stub.store.MemoryStore.findById("bos_user", row.get("creatorid"));
            info.put("avatar", kd.bos.workflow.engine.WfUtils.getAbsAvatarPath(
                author != null && author.containsProperty("picturefield") ? author.get("picturefield") : null));
            info.put("createdate", row.get("createdate"));
            infos.add(info);
        }
        return (R) infos;
    }
    public <R>R getHiParticipantByParentTaskId(long p0) {
        return null;
    }
    /** The task's participants: the wf_participant rows of the store with that taskid. */
    @SuppressWarnings("unchecked")
    public <R>R getHiParticipantByTaskId(Long p0) {
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.history.HistoricIdentityLinkEntity> links = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_participant",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("taskid", "=", p0)})) {
            kd.bos.workflow.engine.impl.persistence.entity.history.HistoricIdentityLinkEntity link =
                new kd.bos.workflow.engine.impl.persistence.entity.history.HistoricIdentityLinkEntity();
            link.setUserId(row.getLong("userid"));
            links.add(link);
        }
        return (R) links;
    }
    /**
     * The user's task center navigation from the store (wf_tasknavigation: userid, group
     * task/transfer/delegate/custom/message/autoSetting, number, name, seq), by group; without rows the default nodes.
     */
    @SuppressWarnings("unchecked")
    public <R>R getMCNavigationData(long p0) {
        java.util.HashMap<String, java.util.List<kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity>> data = new java.util.HashMap<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.query("wf_tasknavigation", null,
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("userid", "=", p0)}, "seq", 0, 0)) {
            kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity entity = new kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity();
            entity.setId(row.getLong("id"));
            entity.setNumber(row.getString("number"));
            entity.setName(row.getLocaleString("name"));
            data.computeIfAbsent(row.getString("group"), k -> new java.util.ArrayList<>()).add(entity);
        }
        if (data.isEmpty()) {
            // A user without rows gets the task nodes the module switches on and the message node.
            String[][] defaults = {{"task", "wf_task", "待办"}, {"task", "wf_hitaskinst", "已办"}, {"task", "wf_execution", "在办申请"},
                {"task", "wf_hiprocinst", "已办申请"}, {"message", "wf_msg_message", "消息"}};
            for (String[] node : defaults) {
                kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity entity = new kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity();
                entity.setId(kd.bos.stub.store.MemoryStore.newId());
                entity.setNumber(node[1]);
                entity.setName(new kd.bos.dataentity.entity.LocaleString("zh_CN", node[2]));
                data.computeIfAbsent(node[0], k -> new java.util.ArrayList<>()).add(entity);
            }
        }
        return (R) data;
    }
    /** The pre-computed nodes after a decision (schemeid, afternodes): the stand-in knows no forward nodes. */
    @SuppressWarnings("unchecked")
    public <R>R getMobAfterPreComputorRecordItem(Long p0, Long p1, kd.bos.dataentity.entity.DynamicObject p2, String p3, kd.bos.workflow.bpmn.model.DecisionOption p4, java.util.Map<String,Object> p5) {
        java.util.Map<String, Object> result = new java.util.HashMap<>();
        result.put("schemeid", null);
        result.put("afternodes", new java.util.ArrayList<>());
        return (R) result;
    }
    public <R>R getMobNextPreComputorRecordItem(Long p0, Long p1, kd.bos.dataentity.entity.DynamicObject p2, String p3, java.util.Map<String,Object> p4) {
        return null;
    }
    /** The users' names (bos_user rows) by id. */
    public java.util.Map<Long,kd.bos.dataentity.entity.ILocaleString> getNameFormatByTaskIdAndUserId(Long p0, java.util.List<Long> p1) {
        java.util.Map<Long, kd.bos.dataentity.entity.ILocaleString> names = new java.util.HashMap<>();
        for (Long id : p1) {
            kd.bos.dataentity.entity.DynamicObject user = kd.bos.stub.store.MemoryStore.findById("bos_user", id);
            if (user != null) {
                names.put(id, new kd.bos.dataentity.entity.LocaleString(user.getString("name")));
            }
        }
        return names;
    }
    public <R>R getNextPreComputorRecordItem(Long p0, Long p1, kd.bos.dataentity.entity.DynamicObject p2, String p3, java.util.Map<String,Object> p4) {
        return null;
    }
    /** The nodes a decision on the task p2 leads to (see the TaskInfo variant). */
    public java.util.List<java.util.Map<String, Object>> getNextUserTaskNode(kd.bos.workflow.bpmn.model.AuditTask p0, String p1, Long p2, java.util.Map<String,Object> p3) {
        return getNextUserTaskNode(p0, taskInfo(kd.bos.stub.store.MemoryStore.findById("wf_task", p2)), p3);
    }
    /**
     * The nodes a decision leads to. For a reject (auditType reject / forceReject) these are the
     * user nodes the process instance passed before the task's node (the history service's
     * activities), each {nextNode, users: the bos_user row of its handler, and its name under its id}. For any other decision
     * they are the nodes the task's node leads to along its outgoing flows in the process model, each
     * with the users its participant entries of type "person" name (value: user ids joined by ",")
     * and each user's display name under the user's id.
     */
    public java.util.List<java.util.Map<String,Object>> getNextUserTaskNode(kd.bos.workflow.bpmn.model.AuditTask p0, kd.bos.workflow.engine.task.TaskInfo p1, java.util.Map<String,Object> p2) {
        java.util.List<java.util.Map<String, Object>> nodes = new java.util.ArrayList<>();
        Object auditType = p2 == null ? null : p2.get("auditType");
        if (p1 != null && p0 != null && !"reject".equals(auditType) && !"forceReject".equals(auditType)) {
            // Any other decision leads along the node's outgoing flows of the process model to the nodes they reach.
            kd.bos.workflow.bpmn.model.BpmnModel model = new RepositoryService().getBpmnModel(p1.getProcessDefinitionId(), p1.getProcessInstanceId());
            for (kd.bos.workflow.bpmn.model.SequenceFlow flow : p0.getOutgoingFlows()) {
                kd.bos.workflow.bpmn.model.FlowElement target = model == null ? null : model.getFlowElement(flow.getTargetRef());
                if (target != null) {
                    java.util.Map<String, Object> item = new java.util.HashMap<>();
                    item.put("nextNode", target);
                    item.put("users", participants(target));
                    for (kd.bos.dataentity.entity.DynamicObject user : participants(target)) {
                        // Each user's display name under the user's id, as the engine gives it.
                        item.put(user.getString("id"), new kd.bos.dataentity.entity.LocaleString(user.getString("name")));
                    }
                    nodes.add(item);
                }
            }
            return nodes;
        }
        if (p1 == null || !"reject".equals(auditType) && !"forceReject".equals(auditType)) {
            return nodes;
        }
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity> passed =
            new HistoryService().getHistoricActivityByProcessInstanceId(p1.getProcessInstanceId());
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity activity : passed) {
            String id = activity.getActivityId();
            if (id.equals(p1.getTaskDefinitionKey()) || !seen.add(id)
                    || !"UserTask".equals(activity.getActivityType()) && !"AuditTask".equals(activity.getActivityType())) {
                continue;
            }
            kd.bos.workflow.bpmn.model.UserTask node = "AuditTask".equals(activity.getActivityType())
                ? new kd.bos.workflow.bpmn.model.AuditTask() : new kd.bos.workflow.bpmn.model.UserTask();
            node.setId(id);
            node.setName(activity.getActivityName());
            node.setType(activity.getActivityType());
            kd.bos.dataentity.entity.DynamicObjectCollection users = new kd.bos.dataentity.entity.DynamicObjectCollection();
            kd.bos.dataentity.entity.DynamicObject user = kd.bos.stub.store.MemoryStore.findById("bos_user", activity.getAssigneeId());
            java.util.Map<String, Object> item = new java.util.HashMap<>();
            if (user != null) {
                users.add(user);
                item.put(user.getString("id"), new kd.bos.dataentity.entity.LocaleString(user.getString("name")));
            }
            item.put("nextNode", node);
            item.put("users", users);
            nodes.add(item);
        }
        return nodes;
    }
    /** The user's task center rules (wf_taskattributerule rows) but folders', as entities; a rule without stored operations has none. */
    @SuppressWarnings("unchecked")
    public <R>R getNoFolderTaskCenterRulesByUserId(Long p0) {
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity> rules = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_taskattributerule",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("userid", "=", p0), new kd.bos.orm.query.QFilter("type", "!=", "folder")})) {
            kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity rule =
                (kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity) RepositoryService.toEntity("wf_taskattributerule", row);
            if (rule.getOperationMetas() == null) {
                rule.setOperationMetas(new java.util.ArrayList<>());
            }
            rules.add(rule);
        }
        return (R) rules;
    }
    public <R>R getNodeParticipant(String p0, String p1, String p2, Long p3, Long p4, Long p5, kd.bos.dataentity.entity.DynamicObject p6) {
        return null;
    }
    /**
     * The task's operation logs, newest first. The stand-in engine logs no transfers or add-signs; the
     * reminders the task received (its wf_reminder rows) are logs of type "reminders" (owner: who reminded,
     * opinion: the message).
     */
    @SuppressWarnings("unchecked")
    public <R>R getOperationLogsByTaskIdOrProcessInstanceId(long p0, long p1, String p2) {
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.operationlog.OperationLogEntity> logs = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_reminder",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("taskid", "=", p0)})) {
            kd.bos.workflow.engine.impl.persistence.entity.operationlog.OperationLogEntity log = new kd.bos.workflow.engine.impl.persistence.entity.operationlog.OperationLogEntity();
            Object senderId = row.get("senderid");
            log.setType("reminders");
            log.setOwnerId(senderId == null ? null : Long.valueOf(senderId.toString()));
            log.setOwner(new kd.bos.dataentity.entity.LocaleString(userName(senderId)));
            Object message = row.get("message");
            log.setNOpinion(message instanceof kd.bos.dataentity.entity.ILocaleString ? (kd.bos.dataentity.entity.ILocaleString) message
                : message == null ? null : new kd.bos.dataentity.entity.LocaleString(message.toString()));
            logs.add(0, log);
        }
        return (R) logs;
    }
    public <R>R getParameterForYzjChatCmd(Long p0) {
        return null;
    }
    /** The bill's stored wf_hiprocinst rows (businesskey) as instances (id = instance id), ordered by the given field, descending when asked. */
    @SuppressWarnings("unchecked")
    public <R>R getParentProcessInstanceInfo(String p0, String p1, String p2, Object p3, boolean p4) {
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity> entities = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.query("wf_hiprocinst", null,
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("businesskey", "=", p0)}, p3 == null ? null : p3 + (p4 ? " desc" : ""), 0, 0)) {
            kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity entity = new kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity();
            entity.setProcessInstanceId(row.getLong("id"));
            entities.add(entity);
        }
        return (R) entities;
    }
    public kd.bos.workflow.bpmn.model.SensitiveFieldInfo getSensitiveFieldInfo(String p0, kd.bos.dataentity.entity.DynamicObject p1, String p2, String p3, Long p4) {
        return null;
    }
    public <R>R getSignParticipantAndApproverCount(Long p0) {
        return null;
    }
    public <R>R getSubjectValue(String p0, String p1, Boolean p2) {
        return null;
    }
    /** The entity whose rows each task-center kind lists. */
    private static final java.util.Map<String, String> TC_ENTITIES = java.util.Map.of("toHandle", "wf_task",
        "taskMonitor", "wf_task", "handled", "wf_hitaskinst", "toApply", "wf_execution", "toApplyNew", "wf_execution",
        "applyed", "wf_hiprocinst", "applyedNew", "wf_hiprocinst", "abnormal", "wf_deadletterjob",
        "processInstance", "wf_execution");

    /** The stored row of the task-center kind with the id, as a map (empty when there is none). */
    @SuppressWarnings("unchecked")
    public <R>R getTCTaskInfoById(Long p0, String p1) {
        String entity = TC_ENTITIES.get(p1);
        kd.bos.dataentity.entity.DynamicObject row = entity == null ? null : kd.bos.stub.store.MemoryStore.findById(entity, p0);
        java.util.Map<String, Object> info = row == null ? new java.util.HashMap<String, Object>() : new java.util.HashMap<>(row.values());
        // The task info names the instance processInstanceId, whatever case the stored row spells it in, and its definition procdefId.
        Object procInstId = info.getOrDefault("processInstanceId", info.get("processinstanceid"));
        info.put("processInstanceId", procInstId instanceof Number ? (Object) ((Number) procInstId).longValue() : procInstId);
        info.putIfAbsent("procdefId", info.get("processdefinitionid"));
        return (R) info;
    }
    /** How many tasks of the kind p1 the custom folder p0 holds (see getTaskCenterCustomData). */
    @SuppressWarnings("unchecked")
    public <R>R getTaskCenterCustomCount(long p0, String p1, String p2, java.util.List<Object> p3) {
        return (R) Integer.valueOf(folderTasks(p0, p1).size());
    }
    /**
     * A page of the custom folder p2 (wf_tasknavigation row): the tasks of its user of the kind p3 (to-dos: wf_task,
     * "handled": wf_hitaskinst) its rule's conditions (the wf_taskattributerule row of taskcenterruleid) hold for, each with
     * the priority the user marked it with (his wf_participant row's). The filter SQL is not evaluated by the stand-in.
     */
    @SuppressWarnings("unchecked")
    public <R>R getTaskCenterCustomData(int p0, int p1, long p2, String p3, String p4, java.util.List<Object> p5, String p6) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = folderTasks(p2, p3);
        kd.bos.dataentity.entity.DynamicObjectCollection page = new kd.bos.dataentity.entity.DynamicObjectCollection();
        for (int i = Math.max(p0, 0); i < rows.size() && page.size() < p1; i++) {
            page.add(rows.get(i));
        }
        return (R) page;
    }
    private static java.util.List<kd.bos.dataentity.entity.DynamicObject> folderTasks(long folderId, String type) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> tasks = new java.util.ArrayList<>();
        kd.bos.dataentity.entity.DynamicObject folder = kd.bos.stub.store.MemoryStore.findById("wf_tasknavigation", folderId);
        kd.bos.dataentity.entity.DynamicObject row = folder == null || folder.get("taskcenterruleid") == null ? null
            : kd.bos.stub.store.MemoryStore.findById("wf_taskattributerule", folder.getLong("taskcenterruleid"));
        kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity model = row == null ? null
            : ((kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity) RepositoryService.toEntity("wf_taskattributerule", row))
                .getConditionalRuleModel();
        if (model == null || model.getEntryentity() == null) {
            return tasks;
        }
        String entity = "handled".equals(type) ? "wf_hitaskinst" : "wf_task";
        for (kd.bos.dataentity.entity.DynamicObject stored : kd.bos.stub.store.MemoryStore.find(entity,
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("assigneeid", "=", folder.get("userid"))})) {
            kd.bos.dataentity.entity.DynamicObject task = kd.bos.stub.store.MemoryStore.newRow(entity);
            task.values().putAll(stored.values());
            for (kd.bos.dataentity.entity.DynamicObject participant : kd.bos.stub.store.MemoryStore.find("wf_participant", new kd.bos.orm.query.QFilter[] {
                    new kd.bos.orm.query.QFilter("taskid", "=", stored.getPkValue()), new kd.bos.orm.query.QFilter("userid", "=", folder.get("userid"))})) {
                task.set("priority", participant.get("priority") != null ? participant.get("priority") : task.get("priority"));
            }
            if (holds(model.getEntryentity(), task)) {
                tasks.add(task);
            }
        }
        return tasks;
    }
    /**
     * A page of the task center list of the user from the in-memory store: to-do tasks (wf_task, and his coordinateTasks),
     * handled tasks (wf_hitaskinst) by assigneeid, running (wf_execution) and finished
     * (wf_hiprocinst) processes by starterid; entityNumber, when given, matches entitynumber.
     * The filter SQL is not evaluated by the stand-in.
     */
    @SuppressWarnings("unchecked")
    public <R>R getTaskCenterData(int p0, int p1, String p2, Object p3, String p4, String p5, String p6, java.util.List<Object> p7, String p8) {
        String entity = "toHandle".equals(p5) ? "wf_task" : "handled".equals(p5) ? "wf_hitaskinst"
            : "toApply".equals(p5) ? "wf_execution" : "wf_hiprocinst";
        String userField = entity.endsWith("task") || entity.endsWith("taskinst") ? "assigneeid" : "starterid";
        java.util.List<kd.bos.orm.query.QFilter> filters = new java.util.ArrayList<>();
        filters.add(new kd.bos.orm.query.QFilter(userField, "=", Long.valueOf(p2)));
        if (p4 != null && !p4.isEmpty()) {
            filters.add(new kd.bos.orm.query.QFilter("entitynumber", "=", p4));
        }
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = new java.util.ArrayList<>(kd.bos.stub.store.MemoryStore.find(entity,
            filters.toArray(new kd.bos.orm.query.QFilter[0])));
        if ("toHandle".equals(p5)) {
            rows.addAll(coordinateTasks(Long.valueOf(p2), p4));
        }
        kd.bos.dataentity.entity.DynamicObjectCollection page = new kd.bos.dataentity.entity.DynamicObjectCollection();
        for (int i = Math.max(p0, 0); i < rows.size() && page.size() < p1; i++) {
            page.add(rows.get(i));
        }
        return (R) page;
    }
    /** How many to-do tasks (type "toHandle": wf_task rows whose assigneeid is the user p0, and his coordinateTasks) the user has; other types count none. */
    public long getTaskCenterDataCount(String p0, String p1, String p2, String p3, java.util.List<Object> p4) {
        return !"toHandle".equals(p1) ? 0L : kd.bos.stub.store.MemoryStore.find("wf_task",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("assigneeid", "=", Long.valueOf(p0))}).size()
            + coordinateTasks(Long.valueOf(p0), null).size();
    }
    /** The to-dos (wf_task rows, of the entity when given) the user is asked to coordinate: his wf_participant rows of type coordinate. */
    private static java.util.List<kd.bos.dataentity.entity.DynamicObject> coordinateTasks(Long userId, String entityNumber) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> tasks = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject participant : kd.bos.stub.store.MemoryStore.find("wf_participant", new kd.bos.orm.query.QFilter[] {
                new kd.bos.orm.query.QFilter("userid", "=", userId), new kd.bos.orm.query.QFilter("type", "=", "coordinate")})) {
            kd.bos.dataentity.entity.DynamicObject task = kd.bos.stub.store.MemoryStore.findById("wf_task", participant.getLong("taskid"));
            if (task != null && task.getLong("assigneeid") != userId && !tasks.contains(task)
                    && (entityNumber == null || entityNumber.isEmpty() || entityNumber.equals(task.getString("entitynumber")))) {
                tasks.add(task);
            }
        }
        return tasks;
    }
    public <R>R getTaskCenterDataCount(kd.bos.workflow.engine.impl.cmd.task.dataquery.params.ProcessDataEntityQueryParams p0, String p1) {
        return null;
    }
    public <R>R getTaskCenterDatas(kd.bos.workflow.engine.impl.cmd.task.dataquery.params.ProcessDataEntityQueryParams p0, String p1) {
        return getTaskCenterData(p0.getStart(), p0.getLimit(), String.valueOf(p0.getUserId()), null, p0.getBillType(),
            p0.getType(), null, null, p0.getOrderBy());
    }
    public <R>R getTaskCenterDelegateCount(String p0, String p1, String p2, java.util.List<Object> p3) {
        return (R) Integer.valueOf(transferOrDelegateRows(p0, p1, false).size());
    }
    /** A page of the user's delegated tasks: the wf_delegatetask rows of his delegations (wf_delegatesetting, assignor), see transferOrDelegateRows. */
    @SuppressWarnings("unchecked")
    public <R>R getTaskCenterDelegateData(int p0, int p1, String p2, String p3, String p4, java.util.List<Object> p5, String p6) {
        return (R) page(transferOrDelegateRows(p2, p3, false), p0, p1, p6);
    }
    /** The operation control's columns: the registered task-center operations (fieldName, fieldCaption). */
    @SuppressWarnings("unchecked")
    public <R>R getTaskCenterOperations() {
        java.util.List<java.util.Map<String, Object>> columns = new java.util.ArrayList<>();
        kd.bos.workflow.engine.task.center.operation.OperationsRegister.getInstance().getOperations().forEach((key, name) -> {
            java.util.Map<String, Object> column = new java.util.HashMap<>();
            column.put("fieldName", key);
            column.put("fieldCaption", name);
            columns.add(column);
        });
        return (R) columns;
    }
    @SuppressWarnings("unchecked")
    public <R>R getTaskCenterTransferCount(String p0, String p1, String p2, java.util.List<Object> p3) {
        return (R) Integer.valueOf(transferOrDelegateRows(p0, p1, true).size());
    }
    /** A page of the tasks the user transferred (his wf_taskhandlelog rows of type transfer, ownerid), see transferOrDelegateRows. */
    @SuppressWarnings("unchecked")
    public <R>R getTaskCenterTransferData(int p0, int p1, String p2, String p3, String p4, java.util.List<Object> p5, String p6) {
        return (R) page(transferOrDelegateRows(p2, p3, true), p0, p1, p6);
    }
    /**
     * The tasks the user transferred (transfer) or delegated (the wf_delegatetask rows of the wf_delegatesetting rows
     * whose assignor he is), once each: for "toHandle" those still to do (wf_task row of the taskid), else those handled
     * (wf_hitaskinst row), each the task's row with the transfer's or the delegation's createdate. The filter SQL is not
     * evaluated by the stand-in.
     */
    private static java.util.List<kd.bos.dataentity.entity.DynamicObject> transferOrDelegateRows(String userId, String type, boolean transfer) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> records = new java.util.ArrayList<>();
        if (transfer) {
            records.addAll(kd.bos.stub.store.MemoryStore.find("wf_taskhandlelog", new kd.bos.orm.query.QFilter[] {
                new kd.bos.orm.query.QFilter("type", "=", "transfer"), new kd.bos.orm.query.QFilter("ownerid", "=", Long.valueOf(userId))}));
        } else {
            for (kd.bos.dataentity.entity.DynamicObject setting : kd.bos.stub.store.MemoryStore.find("wf_delegatesetting",
                    new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("assignorid", "=", Long.valueOf(userId))})) {
                records.addAll(kd.bos.stub.store.MemoryStore.find("wf_delegatetask",
                    new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("delegateid", "=", setting.getPkValue())}));
            }
        }
        String entity = "toHandle".equals(type) ? "wf_task" : "wf_hitaskinst";
        java.util.Map<Object, kd.bos.dataentity.entity.DynamicObject> rows = new java.util.LinkedHashMap<>();
        for (kd.bos.dataentity.entity.DynamicObject record : records) {
            kd.bos.dataentity.entity.DynamicObject task = record.get("taskid") == null ? null
                : kd.bos.stub.store.MemoryStore.findById(entity, record.get("taskid"));
            if (task != null) {
                kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow(entity);
                row.values().putAll(task.values());
                row.set("createdate", record.get("createdate"));
                rows.put(task.getPkValue(), row);
            }
        }
        return new java.util.ArrayList<>(rows.values());
    }
    private static kd.bos.dataentity.entity.DynamicObjectCollection page(java.util.List<kd.bos.dataentity.entity.DynamicObject> rows, int start, int limit, String orderBy) {
        kd.bos.stub.store.MemoryStore.order(rows, orderBy);
        kd.bos.dataentity.entity.DynamicObjectCollection page = new kd.bos.dataentity.entity.DynamicObjectCollection();
        for (int i = Math.max(start, 0); i < rows.size() && (limit <= 0 || page.size() < limit); i++) {
            page.add(rows.get(i));
        }
        return page;
    }
    public <R>R getTaskCenterUnionDataCount(String p0, String p1, String p2, String p3, java.util.List<Object> p4) {
        return null;
    }
    public <R>R getTaskExecutionById(long p0) {
        return null;
    }
    public <R>R getTaskHandleLogEntitiesByTaskIdAndType(Long p0, String p1) {
        return null;
    }
    /** The to-do tasks of the store (wf_task) with the ids. */
    @SuppressWarnings("unchecked")
    public <R>R getTasksByIdsBatchCmd(java.util.List<Long> p0, Object p1) {
        java.util.List<kd.bos.workflow.engine.task.TaskInfo> tasks = new java.util.ArrayList<>();
        for (Object id : p0) {
            kd.bos.workflow.engine.task.TaskInfo task = taskInfo(kd.bos.stub.store.MemoryStore.findById("wf_task", ((Number) id).longValue()));
            if (task != null) {
                tasks.add(task);
            }
        }
        return (R) tasks;
    }
    public <R>R getTasksByProcessInstanceId(Long p0) {
        return null;
    }
    public <R>R getUrlByType(Object p0, Object p1, String p2) {
        return null;
    }
    /** The user's bos_user values (empty without the row), his name (username) and his picture's address (avatar; the default picture for a user without one). */
    public java.util.Map<String,Object> getUserInfosByUserId(Long p0) {
        kd.bos.dataentity.entity.DynamicObject user = kd.bos.stub.store.MemoryStore.findById("bos_user", p0);
        java.util.Map<String, Object> info = user == null ? new java.util.HashMap<>() : new java.util.HashMap<>(user.values());
        if (user != null) {
            info.put("avatar", kd.bos.workflow.engine.WfUtils.getAbsAvatarPath(info.get("picturefield")));
            info.put("username", user.get("name") == null ? null : String.valueOf(user.get("name")));
        }
        return info;
    }
    public <R>R getUserOpenIdsByIds(java.util.List<Long> p0) {
        return null;
    }
    public <R>R getUserTaskTransferLogs(Long p0, Long p1) {
        return null;
    }
    public <R>R getWebPageUrlByTaskId(Long p0, Object p1) {
        return null;
    }
    public boolean isAllTasksAllowCirculate(java.util.List<Long> p0) {
        return isAllTasksAllowCirculate(p0, getTasksByIdsBatchCmd(p0, null));
    }
    public boolean isAllTasksAllowCirculate(java.util.List<Long> p0, java.util.List<kd.bos.workflow.engine.task.TaskInfo> p1) {
        return p1.stream().allMatch(task -> allows(task, "circulate"));
    }
    public boolean isAllTasksAllowTransfer(java.util.List<Long> p0, java.util.List<kd.bos.workflow.engine.task.TaskInfo> p1) {
        return p1.stream().allMatch(task -> allows(task, "transfer"));
    }
    /**
     * Whether the task allows transfer or circulate: its own control settings ({"transfer":true,"circulate":"true"}) decide
     * when it has them, else its node (the UserTask of its instance's model).
     */
    private static boolean allows(kd.bos.workflow.engine.task.TaskInfo task, String action) {
        if (task.getControl() != null && !task.getControl().trim().isEmpty()) {
            return Boolean.parseBoolean(String.valueOf(com.alibaba.fastjson.JSON.parseObject(task.getControl()).get(action)));
        }
        kd.bos.workflow.bpmn.model.BpmnModel model = new RepositoryService().getBpmnModel(task.getProcessDefinitionId(), task.getProcessInstanceId());
        Object node = model == null ? null : model.getFlowElement(task.getTaskDefinitionKey());
        if (!(node instanceof kd.bos.workflow.bpmn.model.UserTask)) {
            return false;
        }
        kd.bos.workflow.bpmn.model.UserTask userTask = (kd.bos.workflow.bpmn.model.UserTask) node;
        return "transfer".equals(action) ? userTask.isAllowTransfer()
            : userTask.getCirculateModel() != null && userTask.getCirculateModel().isCirculateWhenMatch();
    }
    /** Whether another branch of the fork already rejected: the stand-in engine runs no parallel branches. */
    @SuppressWarnings("unchecked")
    public <R>R judgeForkTaskCanReject(Long p0, String p1) {
        return (R) Boolean.FALSE;
    }
    /** A record's time as the record lists show it (yyyy-MM-dd HH:mm:ss; none without one). */
    private static String recordTime(kd.bos.dataentity.entity.DynamicObject row) {
        java.util.Date time = row.getDate("time");
        return time == null ? null : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
    }
    /**
     * A record's task, user and decision type (wf_hicomment taskid, userid, decisiontype); its group's decision type is
     * that of its latest record, so the record lists show the times of decided groups.
     */
    private static void recordOf(kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem item,
            kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordGroup group, kd.bos.dataentity.entity.DynamicObject row) {
        item.setTaskId(row.getString("taskid"));
        if (row.get("userid") != null) {
            item.setUserId(row.getLong("userid"));
            // The handler as the approver dialog reads him: his id as text, open id and picture (bos_user row); the
            // record's assignee is his stored name, shown whole.
            item.setUserStr(row.getString("userid"));
            kd.bos.dataentity.entity.DynamicObject user = kd.bos.stub.store.MemoryStore.findById("bos_user", row.get("userid"));
            item.setOpenId(user != null && user.containsProperty("useropenid") ? user.getString("useropenid") : null);
            item.setAvatar(kd.bos.workflow.engine.WfUtils.getAbsAvatarPath(
                user != null && user.containsProperty("picturefield") ? user.get("picturefield") : null));
            item.setShowUserNameFormat(Boolean.TRUE);
        }
        // A record of a transferred task (its wf_taskhandlelog transfer rows) links to the transfer records.
        item.setShowTransferRecord(row.get("taskid") != null && !kd.bos.stub.store.MemoryStore.find("wf_taskhandlelog",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("taskid", "=", row.get("taskid")),
                new kd.bos.orm.query.QFilter("type", "=", "transfer")}).isEmpty());
        item.setGroupDecisionType(row.getString("decisiontype"));
        item.setDecisionType(row.getString("decisiontype"));
        group.setGroupDecisionType(row.getString("decisiontype"));
    }
    public <R>R queryAllApprovalRecord(Long p0, String p1) {
        return null;
    }
    /**
     * The approval records of a process instance's bill: its wf_hicomment rows (processinstanceid,
     * businesskey, parenttaskid, activityname, assignee, resultname, message, time; see recordOf) oldest first, one
     * group a node's parent task (group: the parenttaskid, else the node: activityid).
     */
    @SuppressWarnings("unchecked")
    public <R>R queryApprovalRecord(Long p0, String p1) {
        java.util.Map<String, kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordGroup> groups = new java.util.LinkedHashMap<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.query("wf_hicomment", null,
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("processinstanceid", "=", p0),
                    new kd.bos.orm.query.QFilter("businesskey", "=", p1)}, "time", 0, 0)) {
            // A record of no parent task is its node's own.
            String group = row.getString("parenttaskid") != null ? row.getString("parenttaskid") : row.getString("activityid");
            kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordGroup g = groups.get(group);
            if (g == null) {
                g = new kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordGroup();
                g.setGroup(group);
                g.setActivityName(row.getString("activityname"));
                g.setChildren(new java.util.ArrayList<>());
                groups.put(group, g);
            }
            kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem item = new kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem();
            item.setActivityName(row.getString("activityname"));
            item.setAssignee(row.getString("assignee"));
            item.setResult(row.getString("resultname"));
            item.setMessage(row.getString("message"));
            item.setTime(recordTime(row));
            recordOf(item, g, row);
            ((java.util.List<kd.bos.workflow.component.approvalrecord.IApprovalRecordItem>) g.getChildren()).add(item);
        }
        return (R) new java.util.ArrayList<kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup>(groups.values());
    }
    /**
     * The approval records of a bill from the store: its wf_hicomment rows (businesskey,
     * processinstanceid, activityname, assignee, resultname, message, time; see recordOf) oldest first, one group
     * a node; given process instances keep only their rows. Asked by process instance (p0), bill (p1),
     * current task (p2) and new-record flag (p3): the instance's records (see queryApprovalRecord(Long, String)).
     */
    @SuppressWarnings("unchecked")
    public <R>R queryApprovalRecord(Object p0, String p1, Object p2, Object p3) {
        if (p3 instanceof Boolean) {
            return queryApprovalRecord(Long.valueOf(p0.toString()), p1);
        }
        java.util.List<Object> instanceIds = new java.util.ArrayList<>();
        if (p3 instanceof java.util.List) {
            for (Object entity : (java.util.List<Object>) p3) {
                instanceIds.add(((kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity) entity).getProcessInstanceId());
            }
        }
        java.util.Map<String, kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordGroup> groups = new java.util.LinkedHashMap<>();
        java.util.Map<String, java.util.List<kd.bos.workflow.component.approvalrecord.IApprovalRecordItem>> items = new java.util.HashMap<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.query("wf_hicomment", null,
                new kd.bos.orm.query.QFilter[] {p0 instanceof Number ? new kd.bos.orm.query.QFilter("processinstanceid", "=", p0)
                    : new kd.bos.orm.query.QFilter("businesskey", "=", String.valueOf(p0))}, "time", 0, 0)) {
            if (!instanceIds.isEmpty() && !instanceIds.contains(row.get("processinstanceid"))) {
                continue;
            }
            String node = row.getString("activityname");
            kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem item = new kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem();
            item.setActivityName(node);
            item.setAssignee(row.getString("assignee"));
            item.setResult(row.getString("resultname"));
            item.setMessage(row.getString("message"));
            item.setTime(recordTime(row));
            if (!groups.containsKey(node)) {
                kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordGroup group = new kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordGroup();
                group.setActivityName(node);
                groups.put(node, group);
                items.put(node, new java.util.ArrayList<>());
            }
            recordOf(item, groups.get(node), row);
            items.get(node).add(item);
        }
        java.util.List<kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup> result = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordGroup> e : groups.entrySet()) {
            e.getValue().setChildren(items.get(e.getKey()));
            result.add(e.getValue());
        }
        return (R) result;
    }
    /** Keeps the current user's feedback on the process instance (businesskey, processInstanceId, feedbackMsg) as a wf_feedback row. */
    public <R>R saveFeedbackInfo(java.util.HashMap<String,Object> p0) {
        long userId = kd.bos.context.RequestContext.get().getCurrUserId();
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow("wf_feedback");
        row.set("id", kd.bos.stub.store.MemoryStore.newId());
        row.set("businesskey", p0.get("businesskey"));
        row.set("processinstanceid", p0.get("processInstanceId"));
        row.set("feedbackmsg", p0.get("feedbackMsg"));
        row.set("creatorid", userId);
        row.set("username", userName(userId));
        row.set("createdate", new java.util.Date());
        kd.bos.stub.store.MemoryStore.save("wf_feedback", row);
        return null;
    }
    /** The user-defined approval pages' context: the same as the approval page's (setUpTaskHandleContext). */
    public <R>R setUpAgentTaskHandleContext(kd.bos.workflow.engine.impl.cmd.task.TashHandleParam p0) {
        return setUpTaskHandleContext(p0);
    }
    /**
     * The approval page's context of a to-do task from the store (wf_task; a handled one from wf_hitaskinst, from history): the task, the bill's PC and
     * mobile form (formkey, mobileformkey), and an audit node carrying the row's decisions
     * ([{number, name, auditType}]).
     */
    @SuppressWarnings("unchecked")
    public <R>R setUpTaskHandleContext(kd.bos.workflow.engine.impl.cmd.task.TashHandleParam p0) {
        kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext context = new kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext();
        Long taskId = kd.bos.workflow.engine.WfUtils.normalizeId(p0.getTaskId());
        context.setTaskId(taskId);
        context.setType(p0.getType());
        context.setOnlyView(p0.getOnlyView());
        context.setPcShow(p0.getPCShow() == null || Boolean.parseBoolean(p0.getPCShow().toString()));
        kd.bos.dataentity.entity.DynamicObject row = taskId == null ? null : kd.bos.stub.store.MemoryStore.findById("wf_task", taskId);
        if (row == null && taskId != null && ("toApply".equals(p0.getType()) || "toApplyNew".equals(p0.getType()))) {
            // My running processes (also the newer list's) open the page by the process instance: its to-do task.
            java.util.List<kd.bos.dataentity.entity.DynamicObject> tasks = kd.bos.stub.store.MemoryStore.find("wf_task",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("processinstanceid", "=", taskId)});
            row = tasks.isEmpty() ? null : tasks.get(0);
            taskId = row == null ? taskId : (Long) row.getPkValue();
            context.setTaskId(taskId);
        }
        // A to-do task is the engine's TaskEntity.
        boolean todo = row != null;
        if (row == null && taskId != null) {
            // A handled task (its wf_hitaskinst row), opened to be viewed or withdrawn: the context says it comes from history.
            row = kd.bos.stub.store.MemoryStore.findById("wf_hitaskinst", taskId);
            context.setFromHistory(row != null);
        }
        if (row == null && taskId != null && ("applyed".equals(p0.getType()) || "applyedNew".equals(p0.getType()))) {
            // My finished processes (also the newer list's) open the page by the process instance: its last handled task.
            row = instanceTask(taskId);
            context.setTaskId(row == null ? taskId : (Long) row.getPkValue());
            context.setFromHistory(row != null && kd.bos.stub.store.MemoryStore.findById("wf_task", row.getPkValue()) == null);
        }
        kd.bos.workflow.engine.task.TaskInfo task = todo ? fill(new kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity(), row) : taskInfo(row);
        if (context.isFromHistory()) {
            // A task from history is the engine's historic task, with its assignee.
            kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntity historic =
                fill(new kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntity(), row);
            historic.setAssigneeId(row.getLong("assigneeid"));
            task = historic;
        }
        context.setTaskExist(task != null);
        context.setForceRejectTask(Boolean.FALSE);
        // A missing task is none the user coordinates.
        context.setTaskCoordinate(Boolean.FALSE);
        if (task == null) {
            context.setTaskNotExistReason("taskNotExistReason_notExist");
            return (R) context;
        }
        context.setTask(task);
        context.setFormKey(row.getString("formkey"));
        context.setMobileFormKey(row.getString("mobileformkey"));
        context.setVaraibles(new java.util.HashMap<>());
        context.setBillExist(Boolean.TRUE);
        context.setBillView(Boolean.FALSE);
        context.setDelegate(Boolean.FALSE);
        context.setForceRejectTask(Boolean.FALSE);
        // A task the current user was asked to coordinate (a wf_coordinaterecord row of the task and the user).
        context.setTaskCoordinate(!kd.bos.stub.store.MemoryStore.find("wf_coordinaterecord", new kd.bos.orm.query.QFilter[] {
            new kd.bos.orm.query.QFilter("taskid", "=", taskId),
            new kd.bos.orm.query.QFilter("userid", "=", Long.valueOf(kd.bos.context.RequestContext.get().getUserId()))}).isEmpty());
        // A handled task (from history) is only viewed on the PC page (the mobile pages offer its withdraw themselves).
        context.setOnlyView(Boolean.TRUE.equals(p0.getOnlyView()) || context.isFromHistory() && context.getPcShow());
        kd.bos.workflow.bpmn.model.AuditTask node = modelNode(row, auditNode(row));
        context.setFlowElement(node);
        return (R) context;
    }

    /**
     * The audit node of a wf_task row, with the row's decisions ([{number, name, auditType, defaultDecision, decisionScene}]) and
     * whether a reject lets the handler choose the node (dynamicreject); with an auditpointtitle its audit points are on.
     */
    public static kd.bos.workflow.bpmn.model.AuditTask auditNode(kd.bos.dataentity.entity.DynamicObject row) {
        // A task of category YunzhijiaTask stands at a Yunzhijia (countersign) node.
        kd.bos.workflow.bpmn.model.AuditTask node = "YunzhijiaTask".equals(row.getString("category"))
            ? new kd.bos.workflow.bpmn.model.YunzhijiaTask() : new kd.bos.workflow.bpmn.model.AuditTask();
        node.setId(row.getString("taskdefinitionkey"));
        node.setName(row.getString("name"));
        // The node's type is its stencil, as a model's nodes have it.
        node.setType(node instanceof kd.bos.workflow.bpmn.model.YunzhijiaTask ? "YunzhijiaTask" : "AuditTask");
        node.setDynamicReject(row.getBoolean("dynamicreject"));
        // The bill summary of the node's float layer (number of a wf_mbillsummary_cfg row), if any.
        node.setFloatLayerBillSummary(row.getString("floatlayerbillsummary"));
        if (row.get("billsetting") instanceof kd.bos.dataentity.entity.DynamicObject) {
            // The node's bill settings (its property billSetting), as the row holds them.
            node.setBillSetting(new com.fasterxml.jackson.databind.ObjectMapper().convertValue(com.alibaba.fastjson.JSON.parse(
                kd.bos.workflow.engine.impl.util.DynamicObjectJsonSerializer.convertDynamicObjectToJson(row.getDynamicObject("billsetting"))),
                kd.bos.workflow.bpmn.model.BillSetting.class));
        }
        java.util.List<kd.bos.workflow.bpmn.model.DecisionOption> options = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject d : row.getDynamicObjectCollection("decisions")) {
            kd.bos.workflow.bpmn.model.DecisionOption option = new kd.bos.workflow.bpmn.model.DecisionOption();
            option.setNumber(d.getString("number"));
            option.setName(d.getString("name"));
            option.setAuditType(d.getString("auditType"));
            option.setDefaultDecision(Boolean.TRUE.equals(d.get("defaultDecision")));
            option.setDecisionScene(d.getString("decisionScene"));
            options.add(option);
        }
        node.setDecisionOptions(options);
        if (row.get("auditpointtitle") != null) {
            // The node's audit points are on: their title.
            kd.bos.workflow.bpmn.model.AuditPointModel auditPoints = new kd.bos.workflow.bpmn.model.AuditPointModel();
            auditPoints.setAuditPointTitle(row.getString("auditpointtitle"));
            auditPoints.setAuditPointWhenMatch(true);
            node.setAuditPointModel(auditPoints);
        }
        if (row.containsProperty("advappschemes") || row.containsProperty("scanalschemes")) {
            // The node's data-insight schemes (scheme numbers) and analysis cases, in force when the node matches.
            kd.bos.workflow.bpmn.model.AdvAppSchemeModel schemes = new kd.bos.workflow.bpmn.model.AdvAppSchemeModel();
            schemes.setAdvAppSchemeWhenMatch(true);
            schemes.setAdvAppSchemes(schemes(row.get("advappschemes")));
            schemes.setScAnalSchemes(schemes(row.get("scanalschemes")));
            node.setAdvAppSchemeModel(schemes);
        }
        return node;
    }

    private static java.util.List<kd.bos.workflow.bpmn.model.AdvAppScheme> schemes(Object numbers) {
        java.util.List<kd.bos.workflow.bpmn.model.AdvAppScheme> schemes = new java.util.ArrayList<>();
        if (numbers instanceof java.util.Collection) {
            for (Object number : (java.util.Collection<?>) numbers) {
                kd.bos.workflow.bpmn.model.AdvAppScheme scheme = new kd.bos.workflow.bpmn.model.AdvAppScheme();
                scheme.setSchemeNumber(String.valueOf(number));
                schemes.add(scheme);
            }
        }
        return schemes;
    }

    /** The task of a wf_task / wf_hitaskinst row. */
    static kd.bos.workflow.engine.task.TaskInfo taskInfo(kd.bos.dataentity.entity.DynamicObject row) {
        return row == null ? null : fill(new kd.bos.workflow.engine.task.TaskInfo(), row);
    }

    static <T extends kd.bos.workflow.engine.task.TaskInfo> T fill(T task, kd.bos.dataentity.entity.DynamicObject row) {
        task.setId(row.getLong("id"));
        task.setSubject(new kd.bos.dataentity.entity.LocaleString(row.getString("subject")));
        task.setEntityNumber(row.getString("entitynumber"));
        task.setBusinessKey(row.getString("businesskey"));
        task.setBillNo(row.getString("billno"));
        task.setProcessInstanceId(row.getLong("processinstanceid"));
        task.setProcessDefinitionId(row.getLong("processdefinitionid"));
        task.setTaskDefinitionKey(row.getString("taskdefinitionkey"));
        task.setCategory(row.getString("category"));
        task.setEntityName(new kd.bos.dataentity.entity.LocaleString(row.getString("entityname")));
        task.setStarterId(row.getLong("starterid"));
        task.setStartName(new kd.bos.dataentity.entity.LocaleString(row.getString("startname")));
        task.setProcessingPage(row.getString("processingpage"));
        task.setProcessingMobilePage(row.getString("processingmobilepage"));
        task.setSuspensionState(kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants.ACTIVE.getStateCode());
        task.setActive(true);
        // The task's own control settings ({"transfer":true, ...}), which win over the node's.
        task.setControl(row.getString("control"));
        if (row.containsProperty("executionid")) {
            task.setExecutionId(row.getLong("executionid"));
        }
        return task;
    }
    public <R>R syncFolderRulesForTasks(Long p0, java.util.List<Long> p1) {
        return null;
    }
    /**
     * Circulates the task p0 to the users p1 with the message p2 from p3: one wf_circulation row
     * (taskid, userid, senderid, message) a user; the result {issuccess}.
     */
    @SuppressWarnings("unchecked")
    public <R>R taskCirculation(Long p0, Object p1, Object p2, Long p3) {
        for (Object userId : (java.util.Collection<?>) p1) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow("wf_circulation");
            row.set("id", kd.bos.stub.store.MemoryStore.newId());
            row.set("taskid", p0);
            row.set("userid", userId);
            row.set("senderid", p3);
            row.set("message", p2);
            kd.bos.stub.store.MemoryStore.save("wf_circulation", row);
        }
        java.util.Map<String, Object> result = new java.util.HashMap<>();
        result.put("issuccess", Boolean.TRUE);
        return (R) result;
    }
    /** The current user answers his coordination request on the task p0: its wf_coordinaterecord row keeps the reply p1 (text). */
    public <R>R taskCoordinateReply(Long p0, kd.bos.dataentity.entity.ILocaleString p1, java.util.List<kd.bos.workflow.engine.impl.persistence.entity.history.HistoricAttachmentEntity> p2, String p3) {
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_coordinaterecord", new kd.bos.orm.query.QFilter[] {
                new kd.bos.orm.query.QFilter("taskid", "=", p0),
                new kd.bos.orm.query.QFilter("userid", "=", Long.valueOf(kd.bos.context.RequestContext.get().getUserId()))})) {
            row.set("reply", p1 == null ? null : p1.getLocaleValue());
            kd.bos.stub.store.MemoryStore.save("wf_coordinaterecord", row);
        }
        return null;
    }
    public <R>R taskCoordinateWithdraw(Long p0) {
        return null;
    }
    /**
     * Reminds the handlers of the process instance p0's to-do tasks (wf_task rows of that
     * processinstanceid) with the message p1: one wf_reminder row (taskid, executionid, userid,
     * message, senderid: the current user) a task; the result {success, showMsg}. With p2 "query" nothing is written: the
     * result holds message (empty when there are handlers), allUserName, allUserIdList and one
     * {id, username} map a handler, keyed by the user id.
     */
    @SuppressWarnings("unchecked")
    public <R>R taskReminders(Long p0, kd.bos.dataentity.entity.ILocaleString p1, String p2) {
        if ("query".equals(p2)) {
            java.util.Map<String, Object> info = new java.util.LinkedHashMap<>();
            java.util.List<Long> ids = new java.util.ArrayList<>();
            java.util.List<String> userNames = new java.util.ArrayList<>();
            for (kd.bos.dataentity.entity.DynamicObject task : kd.bos.stub.store.MemoryStore.find("wf_task",
                    new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("processinstanceid", "=", p0)})) {
                long userId = task.getLong("assigneeid");
                String name = userName(userId);
                java.util.Map<String, Object> one = new java.util.HashMap<>();
                one.put("id", userId);
                one.put("username", name);
                info.put(String.valueOf(userId), one);
                ids.add(userId);
                userNames.add(name);
            }
            info.put("message", ids.isEmpty() ? "没有待处理的任务。" : "");
            info.put("allUserIdList", ids);
            // Each name ends with its separator, as the reminder dialog expects ("A,B,").
            info.put("allUserName", userNames.stream().map(n -> n + ",").collect(java.util.stream.Collectors.joining()));
            return (R) info;
        }
        java.util.List<String> names = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject task : kd.bos.stub.store.MemoryStore.find("wf_task",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("processinstanceid", "=", p0)})) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow("wf_reminder");
            row.set("id", kd.bos.stub.store.MemoryStore.newId());
            row.set("taskid", task.getPkValue());
            row.set("executionid", p0);
            row.set("userid", task.getLong("assigneeid"));
            row.set("message", p1);
            row.set("senderid", kd.bos.context.RequestContext.get().getCurrUserId());
            kd.bos.stub.store.MemoryStore.save("wf_reminder", row);
            names.add(userName(task.getLong("assigneeid")));
        }
        java.util.Map<String, Object> result = new java.util.HashMap<>();
        result.put("success", !names.isEmpty());
        result.put("showMsg", names.isEmpty() ? "没有待处理的任务。" : "已催办：" + String.join("、", names));
        return (R) result;
    }
    public <R>R taskReminders(Long p0, kd.bos.dataentity.entity.ILocaleString p1, String p2, Long p3) {
        return null;
    }
    /**
     * Transfers the owner's (p4) to-do tasks p0 to the user p1 with the opinion p2: each wf_task row
     * gets the new assigneeid and a wf_taskhandlelog row (type transfer) records it; the result
     * counts them.
     */
    @SuppressWarnings("unchecked")
    public <R>R tasksTransfer(java.util.List<Long> p0, Long p1, kd.bos.dataentity.entity.ILocaleString p2, Boolean p3, Long p4) {
        int success = 0;
        for (Object id : p0) {
            kd.bos.dataentity.entity.DynamicObject task = kd.bos.stub.store.MemoryStore.findById("wf_task", ((Number) id).longValue());
            if (task == null) {
                continue;
            }
            addParticipant(task.getPkValue(), p1);
            task.set("assigneeid", p1);
            kd.bos.stub.store.MemoryStore.save("wf_task", task);
            kd.bos.dataentity.entity.DynamicObject log = kd.bos.stub.store.MemoryStore.newRow("wf_taskhandlelog");
            log.set("isadminforward", "0");
            log.set("id", kd.bos.stub.store.MemoryStore.newId());
            log.set("taskid", task.getPkValue());
            log.set("type", "transfer");
            log.set("ownerid", p4);
            log.set("ownerformat", userName(p4));
            log.set("assigneeid", p1);
            log.set("assigneeformat", userName(p1));
            log.set("opinion", p2 == null ? null : p2.getLocaleValue());
            log.set("createdate", System.currentTimeMillis());
            kd.bos.stub.store.MemoryStore.save("wf_taskhandlelog", log);
            success++;
        }
        java.util.Map<String, String> result = new java.util.HashMap<>();
        result.put("successCount", String.valueOf(success));
        result.put("failCount", String.valueOf(p0.size() - success));
        // What the lists call the operation when they tell its result.
        result.put("handleName", WfConfigurationUtil.getTransferName());
        return (R) result;
    }
    /**
     * Completes the to-do task: its wf_task row moves to wf_hitaskinst with the decision
     * (handlestate = auditType, auditnumber, auditname), the opinion (auditmessage) and the node a
     * reject sends the process back to (nextnodeid), and its end time (endtime); the approval record gets the current
     * user's wf_hicomment row of it, and the user a history participant row (wf_hiparticipant, display "1"); a terminate ends its process.
     */
    @SuppressWarnings("unchecked")
    public <R>R updateBillAndComplete(Long p0, Object p1, java.util.Map<String,Object> p2) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_task", p0);
        if (row == null) {
            return (R) "{\"success\":false,\"message\":\"task not found\"}";
        }
        kd.bos.stub.store.MemoryStore.delete("wf_task", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "=", p0)});
        kd.bos.dataentity.entity.DynamicObject handled = kd.bos.stub.store.MemoryStore.newRow("wf_hitaskinst");
        handled.values().putAll(row.values());
        handled.set("handlestate", p2.get("auditType"));
        handled.set("auditnumber", p2.get("auditNumber"));
        handled.set("auditname", p2.get("auditName"));
        handled.set("auditmessage", p2.get("auditMessage"));
        handled.set("nextnodeid", p2.get("nextNodeId"));
        handled.set("endtime", new java.util.Date());
        kd.bos.stub.store.MemoryStore.save("wf_hitaskinst", handled);
        kd.bos.dataentity.entity.DynamicObject comment = kd.bos.stub.store.MemoryStore.newRow("wf_hicomment");
        comment.set("id", kd.bos.stub.store.MemoryStore.newId());
        comment.set("processinstanceid", row.get("processinstanceid"));
        comment.set("businesskey", row.get("businesskey"));
        comment.set("taskid", p0);
        comment.set("activityid", row.get("taskdefinitionkey"));
        comment.set("activityname", row.get("name"));
        comment.set("userid", Long.valueOf(kd.bos.context.RequestContext.get().getUserId()));
        comment.set("assignee", userName(comment.get("userid")));
        comment.set("time", handled.get("endtime"));
        comment.set("resultname", localeValue(p2.get("auditName")));
        comment.set("message", localeValue(p2.get("auditMessage")));
        comment.set("decisiontype", p2.get("auditType"));
        kd.bos.stub.store.MemoryStore.save("wf_hicomment", comment);
        // The user took part in the handled task: his history participant row (shown), which the mobile handled page reads.
        kd.bos.dataentity.entity.DynamicObject participant = kd.bos.stub.store.MemoryStore.newRow("wf_hiparticipant");
        participant.set("id", kd.bos.stub.store.MemoryStore.newId());
        participant.set("taskid", p0);
        participant.set("userid", comment.get("userid"));
        participant.set("type", "participant");
        participant.set("display", "1");
        kd.bos.stub.store.MemoryStore.save("wf_hiparticipant", participant);
        if ("terminate".equals(p2.get("auditType")) && kd.bos.stub.store.MemoryStore.findById("wf_execution", row.get("processinstanceid")) != null) {
            // A terminate decision ends the process (as the instance monitor's abandon does), the opinion its reason.
            Object message = p2.get("auditMessage");
            new ManagementService().abandonProcessInstance(row.getLong("processinstanceid"), new kd.bos.dataentity.entity.LocaleString(localeValue(message)), null);
        }
        return (R) "{\"success\":true}";
    }
    /**
     * Completes the to-do tasks p0 (ids joined by commas) with the opinion p1 and the decision of p2
     * (auditType) as updateBillAndComplete does; the result {successCount, failedCount, failList}.
     */
    @SuppressWarnings("unchecked")
    public <R>R updateBillAndCompleteForBatch(String p0, kd.bos.dataentity.entity.ILocaleString p1, java.util.Map<String,Object> p2) {
        int success = 0;
        com.alibaba.fastjson.JSONArray failList = new com.alibaba.fastjson.JSONArray();
        for (String id : p0.split(",")) {
            java.util.Map<String, Object> variables = new java.util.HashMap<>(p2);
            variables.put("auditMessage", p1);
            // A batch names only the audit type: each task takes its node's first decision of that type.
            kd.bos.dataentity.entity.DynamicObject task = kd.bos.stub.store.MemoryStore.findById("wf_task", Long.valueOf(id.trim()));
            if (task != null && !variables.containsKey("auditNumber")) {
                for (kd.bos.dataentity.entity.DynamicObject d : task.getDynamicObjectCollection("decisions")) {
                    if (d.getString("auditType").equals(variables.get("auditType"))) {
                        variables.put("auditNumber", d.getString("number"));
                        variables.put("auditName", d.getString("name"));
                        break;
                    }
                }
            }
            String result = updateBillAndComplete(Long.valueOf(id.trim()), null, variables);
            if (result.contains("\"success\":true")) {
                success++;
            } else {
                failList.add(id.trim());
            }
        }
        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
        result.put("successCount", success);
        result.put("failedCount", failList.size());
        result.put("failList", failList);
        return (R) result.toJSONString();
    }
    /**
     * The transferer p1 takes back the task p0 transferred by him: the task goes back to him, and the
     * transferee's participant row and the transfer's wf_taskhandlelog row are removed.
     */
    public <R>R withdrawTansferTask(Long p0, Long p1) {
        kd.bos.orm.query.QFilter[] filters = {new kd.bos.orm.query.QFilter("taskid", "=", p0),
            new kd.bos.orm.query.QFilter("type", "=", "transfer"), new kd.bos.orm.query.QFilter("ownerid", "=", p1)};
        for (kd.bos.dataentity.entity.DynamicObject log : kd.bos.stub.store.MemoryStore.find("wf_taskhandlelog", filters)) {
            kd.bos.stub.store.MemoryStore.delete("wf_participant", new kd.bos.orm.query.QFilter[] {
                new kd.bos.orm.query.QFilter("taskid", "=", p0), new kd.bos.orm.query.QFilter("userid", "=", log.get("assigneeid"))});
            kd.bos.dataentity.entity.DynamicObject task = kd.bos.stub.store.MemoryStore.findById("wf_task", p0);
            if (task != null) {
                task.set("assigneeid", p1);
                kd.bos.stub.store.MemoryStore.save("wf_task", task);
            }
        }
        kd.bos.stub.store.MemoryStore.delete("wf_taskhandlelog", filters);
        return null;
    }
    /**
     * Withdraws the handled task p0: its wf_hitaskinst row goes back to wf_task as the to-do it was, without what
     * handling it added (decision, opinion, reject target, end time). Without a task, the starter withdraws the running process p1: its wf_execution
     * row and its to-do tasks (wf_task rows of the instance) are removed.
     */
    public <R>R withdrawTask(Long p0, Object p1) {
        if (p0 == null && p1 != null) {
            // A started process withdrawn by its starter: its running instance (wf_execution) and its to-do tasks end.
            kd.bos.stub.store.MemoryStore.delete("wf_task", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("processinstanceid", "=", p1)});
            kd.bos.stub.store.MemoryStore.delete("wf_execution", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "=", p1)});
        }
        kd.bos.dataentity.entity.DynamicObject handled = p0 == null ? null : kd.bos.stub.store.MemoryStore.findById("wf_hitaskinst", p0);
        if (handled != null) {
            kd.bos.dataentity.entity.DynamicObject task = kd.bos.stub.store.MemoryStore.newRow("wf_task");
            task.values().putAll(handled.values());
            for (String key : new String[] {"handlestate", "auditnumber", "auditname", "auditmessage", "nextnodeid", "endtime"}) {
                task.values().remove(key);
            }
            kd.bos.stub.store.MemoryStore.save("wf_task", task);
            kd.bos.stub.store.MemoryStore.delete("wf_hitaskinst", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "=", p0)});
            kd.bos.stub.store.MemoryStore.delete("wf_hiparticipant", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("taskid", "=", p0)});
        }
        return null;
    }
    public <R>R withdrawTransferCoordinateTask(Long p0, Long p1) {
        return null;
    }
    /** Transfers the owner's (p4) to-do task p0 to the user p1 with the opinion p2, as tasksTransfer does. */
    public <R>R taskTransfer(Object p0, Object p1, Object p2, Object p3, Object p4, Object p5) {
        tasksTransfer(java.util.Collections.singletonList(((Number) p0).longValue()), ((Number) p1).longValue(),
            (kd.bos.dataentity.entity.ILocaleString) p2, (Boolean) p3, p4 == null ? null : ((Number) p4).longValue());
        return null;
    }
    /** The user's identity links of the type on the task: his wf_participant rows (taskid, userid, type, ownerid, transferopinion). */
    @SuppressWarnings("unchecked")
    public <R>R getIdentityLinkEntitiesByTaskIdUserIdType(Object p0, Object p1, Object p2) {
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity> links = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_participant", new kd.bos.orm.query.QFilter[] {
                new kd.bos.orm.query.QFilter("taskid", "=", p0), new kd.bos.orm.query.QFilter("userid", "=", p1), new kd.bos.orm.query.QFilter("type", "=", p2)})) {
            kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity link =
                new kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity();
            link.setTaskId(row.getLong("taskid"));
            link.setUserId(row.getLong("userid"));
            link.setType(row.getString("type"));
            if (row.get("ownerid") != null) {
                link.setOwnerId(row.getLong("ownerid"));
            }
            Object opinion = row.get("transferopinion");
            link.setTransferOpinion(opinion == null || opinion instanceof kd.bos.dataentity.entity.ILocaleString
                ? (kd.bos.dataentity.entity.ILocaleString) opinion : new kd.bos.dataentity.entity.LocaleString(opinion.toString()));
            links.add(link);
        }
        return (R) links;
    }
    /**
     * Asks the users p2 to coordinate the task p0 (p1: a coordinate transfer) with the message p3 from
     * p4, public or not (p5): one wf_coordinaterecord row a user, who takes part in the task (a wf_participant row of type
     * coordinate); the message shown to the requester.
     */
    @SuppressWarnings("unchecked")
    public <R>R taskCoordinateRequest(Object p0, Object p1, Object p2, Object p3, Object p4, Object p5) {
        for (Object userId : (java.util.Collection<?>) p2) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow("wf_coordinaterecord");
            row.set("id", kd.bos.stub.store.MemoryStore.newId());
            row.set("taskid", p0);
            row.set("userid", userId);
            row.set("requesterid", p4);
            row.set("message", p3);
            row.set("ispublic", p5);
            row.set("transfer", p1);
            kd.bos.stub.store.MemoryStore.save("wf_coordinaterecord", row);
            // The coordinator's identity link names who asked (ownerid) and what (transferopinion).
            kd.bos.dataentity.entity.DynamicObject link = addParticipant(p0, userId, "coordinate");
            link.set("ownerid", p4);
            link.set("transferopinion", p3);
            kd.bos.stub.store.MemoryStore.save("wf_participant", link);
        }
        return (R) kd.bos.dataentity.resource.ResManager.loadKDString("协办请求已发送。", "TaskCoordinateRequest_1", "bos-wf-engine");
    }
    /** The same links (p3 names the fields the caller reads). */
    public <R>R getIdentityLinkEntitiesByTaskIdUserIdType(Object p0, Object p1, Object p2, Object p3) {
        return getIdentityLinkEntitiesByTaskIdUserIdType(p0, p1, p2);
    }
    /** The same reply with a rich-text message (p2), attachments (p3) and signature (p4). */
    public void taskCoordinateReply(Long p0, kd.bos.dataentity.entity.ILocaleString p1, String p2, java.util.Map<String,Object> p3, String p4) {
        taskCoordinateReply(p0, p1, (java.util.List<kd.bos.workflow.engine.impl.persistence.entity.history.HistoricAttachmentEntity>) null, p4);
    }
    public <R>R queryApprovalRecord(String p0, String p1, boolean p2) {
        return null;
    }
    public <R>R queryApprovalRecord(Long p0, Long p1, java.util.Map<String, Object> p2) {
        return null;
    }
    /** The to-do task of the store (wf_task), or null once it is handled. */
    public kd.bos.workflow.engine.task.Task getTask(Long p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_task", p0);
        return row == null ? null : fill(new kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity(), row);
    }
    public <R>R queryApprovalRecord(Long p0, String p1, String p2) {
        return null;
    }
    /** The same reply with attachments (p2) and signature (p3). */
    public void taskCoordinateReply(Long p0, kd.bos.dataentity.entity.ILocaleString p1, java.util.Map<String,Object> p2, String p3) {
        taskCoordinateReply(p0, p1, (java.util.List<kd.bos.workflow.engine.impl.persistence.entity.history.HistoricAttachmentEntity>) null, p3);
    }
    /** The same reply with a rich-text message (p2) and attachments (p3). */
    public void taskCoordinateReply(Long p0, kd.bos.dataentity.entity.ILocaleString p1, String p2, java.util.Map<String,Object> p3) {
        taskCoordinateReply(p0, p1, (java.util.List<kd.bos.workflow.engine.impl.persistence.entity.history.HistoricAttachmentEntity>) null, (String) null);
    }
    /**
     * The audit node of the task's key in its definition's stored model (modeljson; it carries the node's settings, e.g.
     * countersigned), with the row's decisions when it has none; else the given node.
     */
    public static kd.bos.workflow.bpmn.model.AuditTask modelNode(kd.bos.dataentity.entity.DynamicObject row, kd.bos.workflow.bpmn.model.AuditTask node) {
        kd.bos.dataentity.entity.DynamicObject definition = row.get("processdefinitionid") == null ? null
            : kd.bos.stub.store.MemoryStore.findById("wf_processdefinition", row.get("processdefinitionid"));
        if (definition == null || definition.getString("modeljson") == null) {
            return node;
        }
        kd.bos.workflow.bpmn.model.BpmnModel model = new RepositoryService().getBpmnModel(row.get("processdefinitionid"), null);
        kd.bos.workflow.bpmn.model.FlowElement element = model == null ? null : model.getFlowElement(node.getId());
        if (!(element instanceof kd.bos.workflow.bpmn.model.AuditTask)) {
            return node;
        }
        kd.bos.workflow.bpmn.model.AuditTask modelNode = (kd.bos.workflow.bpmn.model.AuditTask) element;
        if (modelNode.getDecisionOptions() == null || modelNode.getDecisionOptions().isEmpty()) {
            modelNode.setDecisionOptions(node.getDecisionOptions());
        }
        return modelNode;
    }

    /** The bos_user rows a node's participant entries of type "person" name (value: user ids joined by ","). */
    private static kd.bos.dataentity.entity.DynamicObjectCollection participants(kd.bos.workflow.bpmn.model.FlowElement node) {
        kd.bos.dataentity.entity.DynamicObjectCollection users = new kd.bos.dataentity.entity.DynamicObjectCollection();
        kd.bos.workflow.bpmn.model.ParticipatantModel participant = node instanceof kd.bos.workflow.bpmn.model.UserTask
            ? ((kd.bos.workflow.bpmn.model.UserTask) node).getParticipant() : null;
        if (participant == null || participant.getParticipant() == null) {
            return users;
        }
        for (kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl entry : participant.getParticipant()) {
            if (!"person".equals(entry.getType()) || entry.getValue() == null) {
                continue;
            }
            for (String id : entry.getValue().split(",")) {
                kd.bos.dataentity.entity.DynamicObject user = kd.bos.stub.store.MemoryStore.findById("bos_user", Long.valueOf(id.trim()));
                if (user != null) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    /** The user's name (his bos_user row), else his id. */
    private static String userName(Object userId) {
        kd.bos.dataentity.entity.DynamicObject user = userId == null ? null : kd.bos.stub.store.MemoryStore.findById("bos_user", userId);
        return user == null ? String.valueOf(userId) : user.getString("name");
    }

    /** A multi-language text's value (also as a map of languages) in the current language; plain text as it is. */
    private static String localeValue(Object text) {
        if (text instanceof java.util.Map && !(text instanceof kd.bos.dataentity.entity.ILocaleString)) {
            text = kd.bos.dataentity.entity.LocaleString.fromMap(text);
        }
        return text instanceof kd.bos.dataentity.entity.ILocaleString ? ((kd.bos.dataentity.entity.ILocaleString) text).getLocaleValue()
            : text == null ? null : String.valueOf(text);
    }

    /** The user becomes a participant of the task transferred to him (a wf_participant row). */
    private static kd.bos.dataentity.entity.DynamicObject addParticipant(Object taskId, Object userId, String type) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow("wf_participant");
        row.set("id", kd.bos.stub.store.MemoryStore.newId());
        row.set("taskid", taskId);
        row.set("userid", userId);
        row.set("type", type);
        kd.bos.stub.store.MemoryStore.save("wf_participant", row);
        return row;
    }
    private static void addParticipant(Object taskId, Object userId) {
        addParticipant(taskId, userId, "participant");
    }
}
