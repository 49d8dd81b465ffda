// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class ManagementService {
    /**
     * Ends a running instance: its wf_execution row leaves the store for wf_hiprocinst, with the reason as deletereason and the end time
     * (endtime); its other executions go too, and its to-do tasks (wf_task) become history (wf_hitaskinst, with the end time and reason).
     */
    public <R>R abandonProcessInstance(Long p0, kd.bos.dataentity.entity.LocaleString p1, String p2) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_execution", p0);
        if (row == null) {
            throw new kd.bos.workflow.exception.WFEngineException("wf_execution " + p0 + " does not exist");
        }
        if ("ISRUNNING".equals(row.getString("handlestate"))) {
            throw new kd.bos.workflow.exception.WFEngineException("process instance " + p0 + " is running");
        }
        kd.bos.stub.store.MemoryStore.delete("wf_execution", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "=", p0)});
        java.util.Date end = new java.util.Date();
        for (kd.bos.dataentity.entity.DynamicObject task : kd.bos.stub.store.MemoryStore.find("wf_task",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("processinstanceid", "=", p0)})) {
            kd.bos.dataentity.entity.DynamicObject ended = kd.bos.stub.store.MemoryStore.newRow("wf_hitaskinst");
            ended.values().putAll(task.values());
            ended.set("endtime", end);
            ended.set("deletereason", p1 == null ? null : p1.getLocaleValue());
            kd.bos.stub.store.MemoryStore.save("wf_hitaskinst", ended);
        }
        endInstanceRows(p0);
        kd.bos.dataentity.entity.DynamicObject history = kd.bos.stub.store.MemoryStore.newRow("wf_hiprocinst");
        history.values().putAll(row.values());
        history.set("deletereason", p1 == null ? null : p1.getLocaleValue());
        history.set("endtime", end);
        kd.bos.stub.store.MemoryStore.save("wf_hiprocinst", history);
        return null;
    }
    /**
     * Stores the default scheme of process definition p0 (its own model: the definition's modeljson) as a
     * wf_processdynamicconfig row, enabled and marked default, and gives it back.
     */
    @SuppressWarnings("unchecked")
    public <R>R createDefaultConfigScheme(Long p0, boolean p1) {
        kd.bos.dataentity.entity.DynamicObject definition = kd.bos.stub.store.MemoryStore.findById("wf_processdefinition", p0);
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow("wf_processdynamicconfig");
        row.set("processdefinitionid", p0);
        row.set("number", "default");
        row.set("name", new kd.bos.dataentity.entity.LocaleString(kd.bos.dataentity.resource.ResManager.loadKDString("默认方案", "ManagementService_1", "bos-wf-engine")));
        row.set("isdefault", Boolean.TRUE);
        row.set("state", "enable");
        row.set("modeljson", definition == null ? null : definition.get("modeljson"));
        kd.bos.stub.store.MemoryStore.save("wf_processdynamicconfig", row);
        return (R) new kd.bos.workflow.engine.impl.persistence.entity.management.DynamicConfigSchemeEntity(row);
    }
    /**
     * Stores a new scheme of the process definition as a wf_processdynamicconfig row, disabled, with the definition's
     * model (modeljson); its condition JSON p2 is stored as a wf_conditionalrule row (conditionid, conditiontext: its text).
     */
    @SuppressWarnings("unchecked")
    public <R>R createDynamicConfigScheme(Long p0, String p1, String p2, kd.bos.dataentity.entity.ILocaleString p3, kd.bos.dataentity.entity.ILocaleString p4) {
        kd.bos.dataentity.entity.DynamicObject definition = kd.bos.stub.store.MemoryStore.findById("wf_processdefinition", p0);
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow("wf_processdynamicconfig");
        row.set("processdefinitionid", p0);
        row.set("number", p1);
        if (p2 != null && !p2.trim().isEmpty()) {
            setSchemeCondition(row, p2);
        }
        row.set("name", p3);
        row.set("description", p4);
        row.set("state", "disable");
        row.set("modeljson", definition == null ? null : definition.get("modeljson"));
        kd.bos.stub.store.MemoryStore.save("wf_processdynamicconfig", row);
        return (R) new kd.bos.workflow.engine.impl.persistence.entity.management.DynamicConfigSchemeEntity(row);
    }
    /** Stores the condition JSON as the scheme row's wf_conditionalrule row (the one its conditionid names, else a new one), its text as conditiontext. */
    private static void setSchemeCondition(kd.bos.dataentity.entity.DynamicObject scheme, String condition) {
        scheme.set("conditiontext", saveConditionalRule(scheme, condition).getShowtext());
    }
    /** Stores the condition JSON as the wf_conditionalrule row the owner's conditionid names (else a new one, then named there); gives the rule. */
    private static kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity saveConditionalRule(
            kd.bos.dataentity.entity.DynamicObject owner, String condition) {
        kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity rule =
            kd.bos.workflow.engine.management.util.ConditionalRuleConvertUtil.jsonToConditionalRuleModel(condition);
        kd.bos.dataentity.entity.DynamicObject ruleRow = kd.bos.stub.store.MemoryStore.newRow("wf_conditionalrule");
        ruleRow.set("id", owner.get("conditionid"));
        ruleRow.set("condition", condition);
        ruleRow.set("expression", rule.getExpression());
        kd.bos.stub.store.MemoryStore.save("wf_conditionalrule", ruleRow);
        owner.set("conditionid", ruleRow.getPkValue());
        return rule;
    }
    /** Deletes the scheme's wf_processdynamicconfig row. */
    public <R>R deleteDynamicConfigScheme(Object p0) {
        kd.bos.stub.store.MemoryStore.delete("wf_processdynamicconfig", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "=", p0)});
        return null;
    }
    /** The start items of the business flow: its wf_bpmstartupitem rows of the store (procdefid p0). */
    @SuppressWarnings("unchecked")
    public <R>R findBpmStartupItemsByProcDefId(Long p0) {
        java.util.List<kd.bos.workflow.engine.impl.bpm.model.BpmStartupItem> items = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_bpmstartupitem",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("procdefid", "=", p0)})) {
            items.add(new kd.bos.workflow.engine.impl.bpm.model.BpmStartupItem(row));
        }
        return (R) items;
    }
    /** The delegation settings of the store (wf_delegatesetting rows) with the given ids. */
    @SuppressWarnings("unchecked")
    public <R>R findDelegateSettingEntitiesByIds(java.util.List<Long> p0) {
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.delegatesetting.DelegateSettingEntity> out = new java.util.ArrayList<>();
        for (Long id : p0) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_delegatesetting", id);
            if (row != null) {
                out.add(new kd.bos.workflow.engine.impl.persistence.entity.management.delegatesetting.DelegateSettingEntity(row));
            }
        }
        return (R) out;
    }
    /** Process definitions whose process info still has to be built; the stand-in's store keeps them built. */
    /** The stored process definitions (wf_processdefinition rows) that no wf_processinfo row names by procdefid. */
    public java.util.List<Long> findToBeInitializedProcDefIds(boolean p0) {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject definition : kd.bos.stub.store.MemoryStore.find("wf_processdefinition", null)) {
            if (kd.bos.stub.store.MemoryStore.find("wf_processinfo", new kd.bos.orm.query.QFilter[] {
                    new kd.bos.orm.query.QFilter("procdefid", "=", definition.getPkValue())}).isEmpty()) {
                ids.add(Long.valueOf(String.valueOf(definition.getPkValue())));
            }
        }
        return ids;
    }
    /** The references to the base data: the wf_basedatarefrecord rows with the type and the value (its id). */
    @SuppressWarnings("unchecked")
    public <R>R getBaseDataRefEntities(String p0, Long p1) {
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.basedata.BaseDataRefRecordEntity> refs = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_basedatarefrecord", new kd.bos.orm.query.QFilter[] {
                new kd.bos.orm.query.QFilter("type", "=", p0), new kd.bos.orm.query.QFilter("value", "=", p1)})) {
            refs.add(new kd.bos.workflow.engine.impl.persistence.entity.basedata.BaseDataRefRecordEntity(row));
        }
        return (R) refs;
    }
    public <R>R getBillPageByType(String p0, String p1) {
        // This stub always gives null and ignores both arguments, unlike the platform's service,
        // which looks the bill page up by its arguments.
        return null;
    }
    /** The number of stored bill subjects (wf_billsubjectmodel rows) on which the filters hold. */
    @SuppressWarnings("unchecked")
    public <R>R getBillSubjectModelCount(String p0, java.util.List<kd.bos.orm.query.QFilter> p1, boolean p2) {
        return (R) Integer.valueOf(kd.bos.stub.store.MemoryStore.find("wf_billsubjectmodel", p1.toArray(new kd.bos.orm.query.QFilter[0])).size());
    }
    /** A page (from p1, p2 rows) of the entity p0's stored rows on which the filters hold. */
    @SuppressWarnings("unchecked")
    public <R>R getBillSubjectModelData(String p0, int p1, int p2, java.util.List<kd.bos.orm.query.QFilter> p3, Object p4) {
        kd.bos.dataentity.entity.DynamicObjectCollection rows = kd.bos.stub.store.MemoryStore.query(p0, null, p3.toArray(new kd.bos.orm.query.QFilter[0]), p4 == null ? null : String.valueOf(p4), p1, p2);
        for (kd.bos.dataentity.entity.DynamicObject row : rows) {
            // The list's columns: the bill's name (its bos_entityobject row) and the subject's text.
            kd.bos.dataentity.entity.DynamicObject bill = kd.bos.stub.store.MemoryStore.findById("bos_entityobject", row.get("entrabillid"));
            row.set("billname", bill == null ? null : bill.get("name"));
            Object subject = row.get("billsubject");
            row.set("subjectshowname", subject instanceof kd.bos.dataentity.entity.ILocaleString
                ? ((kd.bos.dataentity.entity.ILocaleString) subject).getLocaleValue() : subject);
        }
        return (R) rows;
    }
    @SuppressWarnings("unchecked")
    public <R>R getConfigSchemeCountByFilters(kd.bos.orm.query.QFilter[] p0) {
        return (R) Long.valueOf(kd.bos.stub.store.MemoryStore.find("wf_processdynamicconfig", p0).size());
    }
    /** The model of the scheme: the designer JSON (field modeljson) of its wf_processdynamicconfig row. */
    @SuppressWarnings("unchecked")
    public <R>R getDynamicConfigSchemeBpmnModel(Object p0) {
        return (R) RepositoryService.modelOf(getDynamicConfigSchemeModelString(p0));
    }
    /** The schemes of the store (wf_processdynamicconfig rows) on which the filters hold. */
    @SuppressWarnings("unchecked")
    public <R>R getDynamicConfigSchemeByFilters(kd.bos.orm.query.QFilter[] p0) {
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.DynamicConfigSchemeEntity> schemes = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_processdynamicconfig", p0)) {
            schemes.add(new kd.bos.workflow.engine.impl.persistence.entity.management.DynamicConfigSchemeEntity(row));
        }
        return (R) schemes;
    }
    /** The schemes of the process definition (wf_processdynamicconfig rows with its processdefinitionid). */
    public <R>R getDynamicConfigSchemeByProcDefId(Object p0, boolean p1) {
        return getDynamicConfigSchemeByFilters(new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("processdefinitionid", "=", p0)});
    }
    /** The designer JSON (field modeljson) of the scheme's wf_processdynamicconfig row, or null. */
    @SuppressWarnings("unchecked")
    public <R>R getDynamicConfigSchemeModelString(Object p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_processdynamicconfig", p0);
        return row == null || row.get("modeljson") == null ? null : (R) row.get("modeljson").toString();
    }
    /**
     * The nodes the instance of execution p0 stands at: its wf_execution rows with an activityid ({value, caption}); the
     * caption is the node's name in the instance's model, else the row's activityname.
     */
    @SuppressWarnings("unchecked")
    public <R>R getJumpNodes(Long p0) {
        kd.bos.dataentity.entity.DynamicObject execution = kd.bos.stub.store.MemoryStore.findById("wf_execution", p0);
        java.util.List<java.util.Map<String, Object>> nodes = new java.util.ArrayList<>();
        if (execution == null) {
            return (R) nodes;
        }
        Object instance = execution.get("processinstanceid") == null ? p0 : execution.get("processinstanceid");
        kd.bos.workflow.bpmn.model.BpmnModel model = new RepositoryService().getBpmnModel(execution.get("processdefinitionid"), instance);
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_execution",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("processinstanceid", "=", instance)})) {
            if (row.get("activityid") != null) {
                java.util.Map<String, Object> node = new java.util.HashMap<>();
                node.put("value", row.getString("activityid"));
                kd.bos.workflow.bpmn.model.FlowElement element = model == null ? null : model.getFlowElement(row.getString("activityid"));
                node.put("caption", new kd.bos.dataentity.entity.LocaleString(element != null && element.getName() != null
                    ? element.getName() : row.getString("activityname")));
                nodes.add(node);
            }
        }
        return (R) nodes;
    }
    /** Stores one change log row of base data (entity wf_basechangelogs, as the change log list reads it). */
    public void insertBaseChangeLogsEntity(Long p0, String p1, String p2, kd.bos.dataentity.entity.ILocaleString p3, kd.bos.dataentity.entity.ILocaleString p4, String p5) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow("wf_basechangelogs");
        row.set("baseformid", p0);
        row.set("type", p1);
        row.set("operation", p2);
        row.set("title", p3);
        row.set("detail", p4);
        row.set("modifier", p5);
        kd.bos.stub.store.MemoryStore.save("wf_basechangelogs", row);
    }
    /** Whether no other wf_processdefinition row of the definition's key has a higher version. */
    public boolean isLatestProcessDefinition(Long p0) {
        kd.bos.dataentity.entity.DynamicObject definition = kd.bos.stub.store.MemoryStore.findById("wf_processdefinition", p0);
        if (definition == null) {
            return false;
        }
        for (kd.bos.dataentity.entity.DynamicObject other : kd.bos.stub.store.MemoryStore.find("wf_processdefinition",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("key", "=", definition.get("key"))})) {
            if (versionNumber(other) > versionNumber(definition)) {
                return false;
            }
        }
        return true;
    }

    /** A definition's version as a number (0 for none or a testing version, which is no number). */
    private static double versionNumber(kd.bos.dataentity.entity.DynamicObject definition) {
        String version = String.valueOf(definition.get("version"));
        return version.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(version) : 0;
    }
    /** Moves the instance's execution standing at node p2 to node p1 (its wf_execution row's activityid). */
    public <R>R jumpToNode(Long p0, String p1, String p2) {
        kd.bos.dataentity.entity.DynamicObject execution = kd.bos.stub.store.MemoryStore.findById("wf_execution", p0);
        Object instance = execution == null || execution.get("processinstanceid") == null ? p0 : execution.get("processinstanceid");
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_execution",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("processinstanceid", "=", instance)})) {
            if (p2 != null && p2.equals(row.get("activityid"))) {
                row.set("activityid", p1);
            }
        }
        return null;
    }
    /** As jumpToNode(p0, p1, p3): the instance p0's execution at node p3 moves to node p1; a suspended instance (suspensionstate 2) refuses unless p2 forces it. */
    public <R>R jumpToNode(Object p0, String p1, boolean p2, String p3, Object p4) {
        kd.bos.dataentity.entity.DynamicObject execution = kd.bos.stub.store.MemoryStore.findById("wf_execution", p0);
        if (!p2 && execution != null && "2".equals(execution.getString("suspensionstate"))) {
            throw new kd.bos.workflow.exception.WFEngineException(kd.bos.workflow.exception.WFErrorCode.processSuspend(),
                "process instance " + p0 + " is suspended, jump anyway?");
        }
        return jumpToNode((Long) p0, p1, p3);
    }
    /**
     * Re-activates an exception flow (dead-letter job id as the first argument: its wf_deadletterjob
     * row leaves the store) or revokes the suspension of a process instance (instance id as the
     * second: its wf_execution row and the executions of the instance become active, suspensionstate 1).
     */
    public <R>R revokeSuspendProcessInstancesByIds(Object p0, Object p1) {
        String entity = p0 != null ? "wf_deadletterjob" : "wf_execution";
        Object id = p0 != null ? p0 : p1;
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById(entity, id);
        if (row == null) {
            throw new kd.bos.workflow.exception.WFEngineException(entity + " " + id + " does not exist");
        }
        if (p0 != null) {
            kd.bos.stub.store.MemoryStore.delete(entity, new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "=", id)});
        } else {
            row.set("suspensionstate", "1");
            setSuspensionState(p1, "1");
        }
        return null;
    }
    /** Sets enable ("1" or "0") on the wf_orgtype rows of the store with the given ids. */
    public <R>R setEnableStatusForOrgType(Object[] p0, boolean p1) {
        for (Object id : p0) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_orgtype", id);
            if (row != null) {
                row.set("enable", p1 ? "1" : "0");
            }
        }
        return null;
    }
    /**
     * Replaces the business flow's start items (wf_bpmstartupitem rows of procdefid p0) with the given ones: each keeps the entity name and condition text of the item of the same entity
     * it replaces; a condition JSON is stored as the item's wf_conditionalrule row (conditionid, condshowtext: its text),
     * a deleted rule's row is dropped.
     */
    public <R>R updateBpmStartupCondition(Long p0, java.util.List<kd.bos.workflow.engine.impl.bpm.model.BpmStartupItem> p1) {
        kd.bos.orm.query.QFilter[] byProcess = {new kd.bos.orm.query.QFilter("procdefid", "=", p0)};
        java.util.Map<String, kd.bos.dataentity.entity.DynamicObject> before = new java.util.HashMap<>();
        kd.bos.stub.store.MemoryStore.find("wf_bpmstartupitem", byProcess).forEach(r -> before.put(r.getString("entitynumber") + "|" + r.getString("starttype"), r));
        kd.bos.stub.store.MemoryStore.delete("wf_bpmstartupitem", byProcess);
        for (kd.bos.workflow.engine.impl.bpm.model.BpmStartupItem item : p1) {
            kd.bos.dataentity.entity.DynamicObject row = item.getRow();
            kd.bos.dataentity.entity.DynamicObject old = before.get(row.getString("entitynumber") + "|" + row.getString("starttype"));
            if (old != null) {
                row.set("entityname", old.get("entityname"));
                row.set("condshowtext", old.get("condshowtext"));
            }
            String condition = row.getString("condition");
            if (row.getBoolean("condruledeleted")) {
                kd.bos.stub.store.MemoryStore.delete("wf_conditionalrule", new kd.bos.orm.query.QFilter[] {
                    new kd.bos.orm.query.QFilter("id", "=", row.getLong("conditionid"))});
                row.set("conditionid", 0L);
                row.set("condshowtext", null);
            } else if (condition != null && !condition.trim().isEmpty()) {
                kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity rule = saveConditionalRule(row, condition);
                row.set("condshowtext", rule.getShowtext() == null ? null : rule.getShowtext().getLocaleValue());
            }
            row.set("procdefid", p0);
            kd.bos.stub.store.MemoryStore.save("wf_bpmstartupitem", item.getRow());
        }
        return null;
    }
    public <R>R updateDynamicConfigScheme(kd.bos.workflow.engine.impl.persistence.entity.management.DynamicConfigSchemeEntity p0) {
        // This overload only gives null and stores nothing from the scheme it is given, unlike the
        // platform's service, which saves the scheme; the five-argument overload below is the one
        // that writes the store's wf_processdynamicconfig row.
        return null;
    }
    /**
     * Saves the scheme: its model p1 as the modeljson of its wf_processdynamicconfig row and, when given, its condition
     * JSON p3 (setSchemeCondition); its name, number and description the entity sets on that row.
     */
    public <R>R updateDynamicConfigScheme(kd.bos.workflow.engine.impl.persistence.entity.management.DynamicConfigSchemeEntity p0, String p1, String p2, Object p3, java.util.Set<String> p4) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_processdynamicconfig", p0.getId());
        if (row == null) {
            return null;
        }
        if (p1 != null) {
            row.set("modeljson", p1);
        }
        if (p3 != null && !p3.toString().trim().isEmpty()) {
            setSchemeCondition(row, p3.toString());
        }
        return null;
    }
    /**
     * Sets the process's start-up condition (its wf_processconfig row: startcondition is the rule's expression or plugin,
     * condruleid its id) or, when deleting (p2), drops that row.
     */
    public <R>R updateStartUpConditionalRule(Long p0, Object p1, boolean p2, String p3) {
        kd.bos.orm.query.QFilter[] byProcess = {new kd.bos.orm.query.QFilter("procdefid", "=", p0)};
        kd.bos.stub.store.MemoryStore.delete("wf_processconfig", byProcess);
        if (!p2 && p1 instanceof kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity) {
            kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity rule =
                (kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity) p1;
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow("wf_processconfig");
            row.set("id", kd.bos.stub.store.MemoryStore.newId());
            row.set("procdefid", p0);
            row.set("startcondition", rule.getExpression() != null && !rule.getExpression().isEmpty() ? rule.getExpression() : rule.getPlugin());
            row.set("condruleid", rule.getId() != null ? rule.getId() : kd.bos.stub.store.MemoryStore.newId());
            kd.bos.stub.store.MemoryStore.save("wf_processconfig", row);
        }
        return null;
    }
    public <R>R validateApi(Long p0, String p1) {
        return null;
    }
    /** The ring check of the delegation p0 (its stored row gives the assignor and trustee when p1, p2 are null). */
    public <R>R validateDelegateSetting(Long p0, Long p1, Long p2) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_delegatesetting", p0);
        if (row == null) {
            row = kd.bos.stub.store.MemoryStore.newRow("wf_delegatesetting");
        }
        Object assignor = p1 != null ? p1 : row.get("assignorid");
        Object trustee = p2 != null ? p2 : row.get("trusteeid");
        if (assignor != null && trustee != null) {
            new kd.bos.workflow.engine.impl.cmd.management.delegatesetting.ValidateDelegateSettingCmd().validate(row,
                kd.bos.workflow.engine.impl.cmd.management.delegatesetting.ValidateDelegateSettingCmd.idOf(assignor),
                kd.bos.workflow.engine.impl.cmd.management.delegatesetting.ValidateDelegateSettingCmd.idOf(trustee));
        }
        return null;
    }
    /** Suspends a running instance: its wf_execution row and the executions of the instance get suspensionstate 2. */
    public <R>R suspendProcessInstanceById(Long p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_execution", p0);
        if (row == null) {
            throw new kd.bos.workflow.exception.WFEngineException("wf_execution " + p0 + " does not exist");
        }
        row.set("suspensionstate", "2");
        setSuspensionState(p0, "2");
        return null;
    }
    private static void setSuspensionState(Object procInstId, String state) {
        for (kd.bos.dataentity.entity.DynamicObject execution : kd.bos.stub.store.MemoryStore.find("wf_execution",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("processinstanceid", "=", procInstId)})) {
            execution.set("suspensionstate", state);
        }
    }
    /** Deletes the instance's other executions and its to-do tasks (rows naming it as processinstanceid). */
    private static void endInstanceRows(Object procInstId) {
        kd.bos.orm.query.QFilter[] ofInstance = new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("processinstanceid", "=", procInstId)};
        kd.bos.stub.store.MemoryStore.delete("wf_execution", ofInstance);
        kd.bos.stub.store.MemoryStore.delete("wf_task", ofInstance);
    }
}
