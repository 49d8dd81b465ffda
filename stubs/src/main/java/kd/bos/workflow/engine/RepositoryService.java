// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

/**
 * Answers the plugins' repository calls from the in-memory store (MemoryStore) instead of the
 * platform's workflow tables. Writes change the stored DynamicObject rows at once, and reads turn
 * rows into engine entities through toEntity. Many calls that the platform serves give a fixed
 * null or empty result here.
 */
public class RepositoryService {
    /** Enables one delegation setting: its wf_delegatesetting row of the store gets enable and status "1" (the list reads status). */
    public <R>R activateDelegationSettings(Long p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_delegatesetting", p0);
        if (row == null) {
            throw new kd.bos.workflow.exception.WFEngineException("delegation setting " + p0 + " does not exist");
        }
        row.set("enable", "1");
        row.set("status", "1");
        return null;
    }
    /** Enabling a process definition passes the licence check first; the stand-in's licence check always refuses. */
    public <R>R activateProcessDefinitionById(Long p0) {
        throw new kd.bos.workflow.exception.WFEngineException(kd.bos.workflow.exception.WFErrorCode.licenseExceedLimitException(),
            "the licence does not allow more enabled processes");
    }
    /**
     * Stores the imported templates by the strategy of their number ("ignore" skips, "cover" replaces the
     * template of the same number, anything else adds, each stamped with its modify time, in the group the file names) and their groups not yet stored.
     */
    public <R>R addNodeTemplateByImport(java.util.Map<String,String> p0, java.util.List<kd.bos.workflow.bpmn.model.deploy.NodeTemplateModel> p1) {
        for (kd.bos.workflow.bpmn.model.deploy.NodeTemplateModel model : p1) {
            for (kd.bos.dataentity.entity.DynamicObject group : model.<java.util.List<kd.bos.dataentity.entity.DynamicObject>>getGroups()) {
                if (kd.bos.stub.store.MemoryStore.findById("wf_nodetemplategroup", group.getLong("id")) == null) {
                    group.set("id", group.getLong("id"));
                    kd.bos.stub.store.MemoryStore.save("wf_nodetemplategroup", group);
                }
            }
            for (kd.bos.dataentity.entity.DynamicObject template : model.<java.util.List<kd.bos.dataentity.entity.DynamicObject>>getTemplates()) {
                String number = template.getString("number");
                String strategy = p0.get(number);
                if ("ignore".equals(strategy)) {
                    continue;
                }
                kd.bos.orm.query.QFilter[] same = {new kd.bos.orm.query.QFilter("number", "=", number)};
                if ("cover".equals(strategy)) {
                    kd.bos.stub.store.MemoryStore.delete("wf_nodetemplate", same);
                }
                template.set("id", null);
                // The file names the group as groupid_id; the row keeps it as its groupid.
                template.set("groupid", template.get("groupid_id"));
                template.set("modifytime", new java.util.Date());
                kd.bos.stub.store.MemoryStore.save("wf_nodetemplate", template);
            }
        }
        return null;
    }
    /**
     * Writes a template from the node information: its wf_nodetemplate row (by basicInformation.nodenumber,
     * a new one when isNewAdd: enabled, development type D, the creator) takes the group chosen, the newest properties as JSON,
     * the stencil type, process type, entity and modify time; with isRetainBillInfo false it keeps no bill
     * (no entity, and the properties without entityId, entityNumber and entityName).
     * Gives back null on success, else the reason.
     */
    @SuppressWarnings("unchecked")
    public <R>R addNodeTemplateByStrategy(String p0, java.util.Map<String,Object> p1) {
        java.util.Map<String, Object> basic = (java.util.Map<String, Object>) p1.get("basicInformation");
        String number = (String) basic.get("nodenumber");
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.find("wf_nodetemplate",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("number", "=", number)});
        kd.bos.dataentity.entity.DynamicObject row;
        if (Boolean.TRUE.equals(basic.get("isNewAdd"))) {
            if (!rows.isEmpty()) {
                return (R) ("node template " + number + " already exists");
            }
            row = kd.bos.stub.store.MemoryStore.newRow("wf_nodetemplate");
            row.set("number", number);
            row.set("name", basic.get("nodename"));
            // A user's new template: enabled, of development type D, made by the dialog's creator.
            row.set("enable", "1");
            row.set("developmenttype", "D");
            row.set("creator", basic.get("creator"));
            row.set("createtime", new java.util.Date());
        } else if (rows.isEmpty()) {
            return (R) ("node template " + number + " does not exist");
        } else {
            row = rows.get(0);
        }
        if (basic.get("nodegroup") != null) {
            // The group the dialog chose (its id as text).
            row.set("groupid", Long.valueOf(String.valueOf(basic.get("nodegroup"))));
        }
        java.util.Map<String, Object> properties = (java.util.Map<String, Object>) p1.get("newestProperties");
        boolean retainBill = !Boolean.FALSE.equals(basic.get("isRetainBillInfo"));
        if (!retainBill && properties != null) {
            properties = new java.util.LinkedHashMap<>(properties);
            properties.keySet().removeAll(java.util.Arrays.asList("entityId", "entityNumber", "entityName"));
        }
        row.set("properties", com.alibaba.fastjson.JSON.toJSONString(properties));
        row.set("stenciltype", p1.get("stenciltype"));
        row.set("processtype", p1.get("processType"));
        row.set("entityid", retainBill ? p1.get("entityid") : null);
        row.set("modifier", Long.valueOf(kd.bos.context.RequestContext.get().getUserId()));
        row.set("modifytime", new java.util.Date());
        kd.bos.stub.store.MemoryStore.save("wf_nodetemplate", row);
        return null;
    }
    /** One wf_delegatesetting row per entry row (bill or process), with the shared assignor, trustee, scope, period, switches and enable status. */
    public <R>R batchDelegationSettings(kd.bos.dataentity.entity.DynamicObject p0, kd.bos.dataentity.entity.DynamicObject p1, String p2, java.util.Date p3, java.util.Date p4, Boolean p5, Boolean p6, kd.bos.dataentity.entity.DynamicObjectCollection p7, String p8) {
        for (kd.bos.dataentity.entity.DynamicObject entry : p7) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow("wf_delegatesetting");
            row.set("assignorid", p0);
            row.set("trusteeid", p1);
            row.set("scope", p2);
            row.set("starttime", p3);
            row.set("endtime", p4);
            row.set("sendmsgtoassignor", p5);
            row.set("receivetodotask", p6);
            row.set("enable", p8);
            for (String key : new String[] {"entrabillid", "processdefinitionid", "delegatenodeid"}) {
                if (entry.containsProperty(key)) {
                    row.set(key, entry.get(key));
                }
            }
            kd.bos.stub.store.MemoryStore.save("wf_delegatesetting", row);
        }
        return null;
    }
    public <R>R calculateAuditPointCheckResult(Object p0, kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity p1, String p2) {
        return null;
    }
    /** How many of the stored wf_orgtype rows of the ids are enabled (enable "1" or true), or disabled when p1 is false. */
    @SuppressWarnings("unchecked")
    public <R>R countOrgTypesByState(java.util.List<Long> p0, boolean p1) {
        return (R) Long.valueOf(p0.stream().filter(id -> allEnabledAs("wf_orgtype", java.util.Collections.singletonList(id), p1)).count());
    }
    public <R>R createEmptyModel(String p0) {
        return null;
    }
    /** A query on the stored models (wf_model rows). */
    @SuppressWarnings("unchecked")
    public <R>R createModelQuery() {
        return (R) new kd.bos.workflow.engine.impl.db.EntityQueryBuilder("wf_model");
    }
    public <R>R createProcessEvent(String p0, String p1, com.alibaba.fastjson.JSONArray p2) {
        return null;
    }
    /** Deletes the store row of the entity with the id. */
    public <R>R deleteEntity(Long p0, String p1) {
        kd.bos.stub.store.MemoryStore.delete(p1, new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "=", p0)});
        return null;
    }
    /**
     * Deletes nothing in this stub and returns null whatever p0 is, unlike the engine's
     * deleteModel, which removes the model; only deleteModels below removes wf_model rows.
     */
    public <R>R deleteModel(Object p0) {
        return null;
    }
    public <R>R deleteModels(Long[] p0) {
        kd.bos.stub.store.MemoryStore.delete("wf_model", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "in", p0)});
        return null;
    }
    public <R>R deleteNodeTemplateByNumber(java.util.List<String> p0) {
        kd.bos.stub.store.MemoryStore.delete("wf_nodetemplate", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("number", "in", p0)});
        return null;
    }
    public void deleteProcTemplates(java.util.List<Long> p0) {
        kd.bos.stub.store.MemoryStore.delete("wf_proctemplate", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "in", p0)});
    }
    /**
     * Stores the deploy file's models as wf_model rows; a model whose key is stored already replaces that row. The file's
     * texts get their values' types as the store holds them (digits long, true/false boolean, the bill its bos_entitymeta row).
     */
    public <R>R deployModel(kd.bos.workflow.bpmn.model.deploy.DeployModel p0, boolean p1, Boolean p2) {
        for (kd.bos.dataentity.entity.DynamicObject model : p0.<java.util.List<kd.bos.dataentity.entity.DynamicObject>>getModels()) {
            new java.util.HashMap<>(model.values()).forEach((k, v) -> {
                if (v instanceof String && ((String) v).matches("\\d{1,18}")) {
                    model.set(k, Long.valueOf((String) v));
                } else if ("true".equals(v) || "false".equals(v)) {
                    model.set(k, Boolean.valueOf((String) v));
                }
            });
            billRef(model);
            kd.bos.stub.store.MemoryStore.delete("wf_model", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("key", "=", model.get("key"))});
            // Whether the import covers the stored mobile bill summaries of the same numbers (null: not asked).
            model.set("coversummarycfg", p2);
            kd.bos.stub.store.MemoryStore.save("wf_model", model);
        }
        replaceCharts(p0.getResources());
        return null;
    }
    /** A file's charts (wf_resource rows) replace the stored rows of their ids. */
    private static void replaceCharts(java.util.List<kd.bos.dataentity.entity.DynamicObject> resources) {
        for (kd.bos.dataentity.entity.DynamicObject resource : resources) {
            resource.set("id", Long.valueOf(String.valueOf(resource.get("id"))));
            kd.bos.stub.store.MemoryStore.delete("wf_resource", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "=", resource.get("id"))});
            kd.bos.stub.store.MemoryStore.save("wf_resource", resource);
        }
    }
    /** The stored chart (wf_resource row) of the id, or null. */
    private static kd.bos.dataentity.entity.DynamicObject chartOf(Object resourceId) {
        return resourceId == null ? null : kd.bos.stub.store.MemoryStore.findById("wf_resource", Long.valueOf(String.valueOf(resourceId)));
    }
    /**
     * Copies the stored model p0 with the given properties over it as a new wf_model row (its key also as number); its
     * chart is a copy of the source's wf_resource row, whose process carries the copy's key, name and base data; gives the copy's id.
     */
    public Long dulicateAndSaveModel(Long p0, java.util.Map<String,Object> p1) {
        kd.bos.dataentity.entity.DynamicObject source = kd.bos.stub.store.MemoryStore.findById("wf_model", p0);
        kd.bos.dataentity.entity.DynamicObject copy = kd.bos.stub.store.MemoryStore.newRow("wf_model");
        if (source != null) {
            source.values().forEach(copy::set);
        }
        p1.forEach(copy::set);
        copy.set("id", null);
        copy.set("number", copy.get("key"));
        billRef(copy);
        kd.bos.dataentity.entity.DynamicObject chart = kd.bos.stub.store.MemoryStore.findById("wf_resource", copy.get("bpmnxmlid"));
        if (chart != null && chart.get("data") != null) {
            com.alibaba.fastjson.JSONObject graph = com.alibaba.fastjson.JSON.parseObject(chart.get("data").toString());
            com.alibaba.fastjson.JSONObject props = graph.getJSONObject("properties");
            Object name = p1.get("name") instanceof kd.bos.dataentity.entity.ILocaleString
                ? ((kd.bos.dataentity.entity.ILocaleString) p1.get("name")).getLocaleValue() : p1.get("name");
            Object[] values = {"process_id", p1.get("key"), "number", p1.get("key"), "name", name, "businessId", p1.get("businessid"),
                "entraBill", p1.get("entrabill"), "entraBillId", p1.get("entrabillid"), "entraBillName", p1.get("entrabillname"),
                "orgUnitId", p1.get("orgunitid") == null ? null : p1.get("orgunitid").toString()};
            for (int i = 0; props != null && i < values.length; i += 2) {
                if (values[i + 1] != null) {
                    props.put((String) values[i], values[i + 1].toString());
                }
            }
            kd.bos.dataentity.entity.DynamicObject resource = kd.bos.stub.store.MemoryStore.newRow("wf_resource");
            resource.set("data", graph.toJSONString());
            copy.set("bpmnxmlid", kd.bos.stub.store.MemoryStore.save("wf_resource", resource).getPkValue());
        }
        kd.bos.stub.store.MemoryStore.save("wf_model", copy);
        return (Long) copy.getPkValue();
    }
    public <R>R exportProcTemplatePresetSQL(String p0, String p1, java.util.List<Long> p2) {
        return null;
    }
    /** The bill's subject: the stored wf_billsubjectmodel row whose entrabillid is the bill, as its entity, or null. */
    @SuppressWarnings("unchecked")
    public <R>R findBillSubject(String p0) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.find("wf_billsubjectmodel",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("entrabillid", "=", p0)});
        return rows.isEmpty() ? null : (R) toEntity("wf_billsubjectmodel", rows.get(0));
    }
    @SuppressWarnings("unchecked")
    public <R>R findEntitiesByFilters(String p0, kd.bos.orm.query.QFilter[] p1) {
        return findEntitiesByFilters(p0, p1, null, null);
    }
    /** Rows of the store (entity p0, filters p1, order p3) as the engine's entities. */
    @SuppressWarnings("unchecked")
    public <R>R findEntitiesByFilters(String p0, kd.bos.orm.query.QFilter[] p1, Object p2, Object p3) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.find(p0, p1);
        kd.bos.stub.store.MemoryStore.order(rows, p3 == null ? null : p3.toString());
        java.util.List<Object> out = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : rows) {
            out.add(toEntity(p0, row));
        }
        return (R) out;
    }
    public <R>R findEntityById(Long p0, String p1, String p2) {
        return findEntityById((Object) p0, p1);
    }
    @SuppressWarnings("unchecked")
    public <R>R findEntityById(Object p0, String p1) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById(p1, p0);
        if (row == null && "wf_hiprocinst".equals(p1)) {
            // A running instance's history is its instance row, which the stand-in keeps in wf_execution until it ends.
            row = kd.bos.stub.store.MemoryStore.findById("wf_execution", p0);
        }
        return row == null ? null : (R) toEntity(p1, row);
    }

    /** The engine's entity class of each entity number the stand-in knows; other rows stay DynamicObjects. */
    private static final java.util.Map<String, Class<?>> ENTITY_CLASSES = java.util.Map.ofEntries(
        java.util.Map.entry("wf_hiprocinst", kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity.class),
        java.util.Map.entry("wf_execution", kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity.class),
        java.util.Map.entry("wf_dynamicresource", kd.bos.workflow.engine.impl.persistence.entity.runtime.DynamicResourceEntityImpl.class),
        java.util.Map.entry("wf_nodetemplate", kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateEntity.class),
        java.util.Map.entry("wf_nodetoolbox", kd.bos.workflow.engine.impl.persistence.entity.management.NodeToolBoxEntity.class),
        java.util.Map.entry("wf_proctemplate", kd.bos.workflow.engine.impl.persistence.entity.proctpl.ProcTemplateEntity.class),
        java.util.Map.entry("wf_nodetemplategroup", kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateGroupEntity.class),
        java.util.Map.entry("wf_processinfo", kd.bos.workflow.engine.impl.persistence.entity.management.ProcessInfoEntity.class),
        java.util.Map.entry("wf_model", kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntityImpl.class),
        java.util.Map.entry("wf_processdefinition", kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity.class),
        java.util.Map.entry("wf_processdynamicconfig", kd.bos.workflow.engine.impl.persistence.entity.management.DynamicConfigSchemeEntity.class),
        java.util.Map.entry("wf_role", kd.bos.workflow.engine.impl.persistence.entity.management.RoleEntity.class),
        java.util.Map.entry("wf_participantmodel", kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl.class),
        java.util.Map.entry("wf_keyauditor", kd.bos.workflow.engine.impl.persistence.entity.management.KeyAuditorEntity.class),
        java.util.Map.entry("wf_resource", kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntityImpl.class),
        java.util.Map.entry("wf_billsubjectmodel", kd.bos.workflow.engine.impl.persistence.entity.management.BillSubjectModelEntity.class),
        java.util.Map.entry("wf_processcagetory", kd.bos.workflow.engine.impl.persistence.entity.design.ProcessCategoryEntity.class),
        java.util.Map.entry("wf_task", kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity.class),
        java.util.Map.entry("wf_deadletterjob", kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntity.class),
        java.util.Map.entry("wf_expressionext", kd.bos.workflow.engine.impl.persistence.entity.design.ExpressionExtEntityImpl.class),
        java.util.Map.entry("wf_auditpointinstance", kd.bos.workflow.engine.impl.persistence.entity.design.AuditPointInstanceEntity.class),
        java.util.Map.entry("wf_taskattributerule", kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity.class),
        java.util.Map.entry("wf_taskmark", kd.bos.workflow.engine.impl.persistence.entity.task.TaskMarkEntity.class),
        java.util.Map.entry("wf_tasknavigation", kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity.class));

    /** A row as its entity: each value goes through the setter of the same name (case ignored). */
    static Object toEntity(String entityNumber, kd.bos.dataentity.entity.DynamicObject row) {
        Class<?> type = ENTITY_CLASSES.get(entityNumber);
        if (type == null) {
            return row;
        }
        try {
            for (java.lang.reflect.Constructor<?> c : type.getConstructors()) {
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0] == kd.bos.dataentity.entity.DynamicObject.class) {
                    // An entity read from its row.
                    return c.newInstance(row);
                }
            }
            Object entity = type.getDeclaredConstructor().newInstance();
            for (java.util.Map.Entry<String, Object> e : row.values().entrySet()) {
                for (java.lang.reflect.Method m : type.getMethods()) {
                    if (m.getParameterCount() == 1 && m.getName().equalsIgnoreCase("set" + e.getKey())) {
                        Class<?> t = m.getParameterTypes()[0];
                        Object v = e.getValue();
                        if (v instanceof kd.bos.dataentity.entity.DynamicObject && (t == Long.class || t == String.class)) {
                            v = ((kd.bos.dataentity.entity.DynamicObject) v).getPkValue();
                        }
                        if (v instanceof Number && t == Long.class) {
                            v = ((Number) v).longValue();
                        } else if (v != null && t == String.class) {
                            v = v.toString();
                        } else if (v != null && t == boolean.class && !(v instanceof Boolean)) {
                            // A status stored as "1"/"0" (as enable and disable set it) is a boolean.
                            v = "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
                        } else if (v instanceof String && t == kd.bos.dataentity.entity.ILocaleString.class) {
                            v = new kd.bos.dataentity.entity.LocaleString((String) v);
                        }
                        if ((v == null && !t.isPrimitive()) || t.isInstance(v) || (t == boolean.class && v instanceof Boolean)) {
                            m.invoke(entity, v);
                        }
                        break;
                    }
                }
            }
            return entity;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
    /** The expression extension of the store (wf_expressionext row) with the number, or null. */
    @SuppressWarnings("unchecked")
    public <R>R findExpressionExtEntityByNumber(String p0) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.find("wf_expressionext",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("number", "=", p0)});
        return (R) (rows.isEmpty() ? null : new kd.bos.workflow.engine.impl.persistence.entity.design.ExpressionExtEntityImpl(rows.get(0)));
    }
    public <R>R findModelsByFilters(kd.bos.orm.query.QFilter[] p0) {
        return findEntitiesByFilters("wf_model", p0);
    }
    /** The process definitions of the store (wf_processdefinition rows) with the given ids. */
    @SuppressWarnings("unchecked")
    public <R>R findProcDefByIds(Object p0) {
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity> out = new java.util.ArrayList<>();
        for (Object id : (java.util.Collection<?>) p0) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_processdefinition", id);
            if (row != null) {
                out.add(new kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity(row));
            }
        }
        return (R) out;
    }
    public <R>R getApprovalHistoryRecords(Long p0, String p1, boolean p2) {
        return null;
    }
    public <R>R getAuditPointHistoryRecords(Long p0, String p1) {
        return null;
    }
    public <R>R getBillExpressionParsedValue(Object p0, Object p1, String p2, kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity p3) {
        return null;
    }
    /**
     * The model of process definition p0; without one, that of the process instance p1's definition (processdefinitionid
     * of its wf_execution or wf_hiprocinst row). Without stored designer JSON, a main process holding the audit nodes of
     * the to-do tasks (wf_task rows of the instance p1, else of the definition); null when there are none.
     */
    public kd.bos.workflow.bpmn.model.BpmnModel getBpmnModel(Object p0, Object p1) {
        for (String entity : new String[] {"wf_execution", "wf_hiprocinst"}) {
            kd.bos.dataentity.entity.DynamicObject instance = p0 != null || p1 == null ? null : kd.bos.stub.store.MemoryStore.findById(entity, p1);
            if (instance != null && instance.get("processdefinitionid") != null) {
                p0 = instance.getLong("processdefinitionid");
            }
        }
        kd.bos.dataentity.entity.DynamicObject definition = p0 == null ? null : kd.bos.stub.store.MemoryStore.findById("wf_processdefinition", p0);
        if (definition != null && definition.getString("modeljson") != null) {
            // A process definition's model (an instance's too): the designer JSON its wf_processdefinition row keeps under
            // "modeljson"; its process has the definition's version, and its name when the JSON names none.
            kd.bos.workflow.bpmn.model.BpmnModel model = modelOf(definition.get("modeljson"));
            if (model != null && model.getMainProcess() != null) {
                model.getMainProcess().setVersion(definition.getString("version"));
                if (WfUtils.isEmpty(model.getMainProcess().getName()) && definition.get("name") != null) {
                    model.getMainProcess().setName(new kd.bos.dataentity.entity.LocaleString(definition.getString("name")));
                }
            }
            return model;
        }
        // Without an instance (p1) nor stored designer JSON, the model of the process definition p0: the nodes of all its to-do tasks.
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.find("wf_task",
            new kd.bos.orm.query.QFilter[] {p1 == null ? new kd.bos.orm.query.QFilter("processdefinitionid", "=", p0)
                : new kd.bos.orm.query.QFilter("processinstanceid", "=", p1)});
        if (rows.isEmpty()) {
            return null;
        }
        kd.bos.workflow.bpmn.model.Process process = new kd.bos.workflow.bpmn.model.Process();
        for (kd.bos.dataentity.entity.DynamicObject row : rows) {
            process.addFlowElement(kd.bos.workflow.engine.TaskService.auditNode(row));
        }
        kd.bos.workflow.bpmn.model.BpmnModel model = new kd.bos.workflow.bpmn.model.BpmnModel();
        model.addProcess(process);
        return model;
    }
    public <R>R getBpmnModelForScheme(Long p0, kd.bos.workflow.engine.delegate.VariableScope p1) {
        return null;
    }
    public <R>R getChildrenSchemesDecisions(Long p0, String p1) {
        return null;
    }
    /** The stored rule: the JSON of its wf_conditionalrule row (none without a row). */
    public <R>R getConditionalRuleById(Long p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_conditionalrule", p0);
        return row == null ? null : kd.bos.workflow.engine.management.util.ConditionalRuleConvertUtil.jsonToConditionalRuleModel(row.getString("condition"));
    }
    /** The model's deploy file: its wf_model row as dcxml (as DcxmlSerializer reads it), named after its key (none without a row). */
    public kd.bos.workflow.bpmn.model.deploy.DeployModel getDeployModel(long p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_model", p0);
        if (row == null) {
            return null;
        }
        kd.bos.workflow.bpmn.model.deploy.DeployModel model = new kd.bos.workflow.bpmn.model.deploy.DeployModel();
        model.setModels(new java.util.ArrayList<>(java.util.List.of(row)));
        model.setFileName(row.getString("key") + ".process");
        StringBuilder xml = new StringBuilder("<DeployModel><Models>");
        appendDeployRow(xml, "wf_model", row);
        xml.append("</Models><Resources>");
        // The model's chart, its wf_resource row.
        kd.bos.dataentity.entity.DynamicObject chart = chartOf(row.get("bpmnxmlid"));
        if (chart != null) {
            model.getResources().add(chart);
            appendDeployRow(xml, "wf_resource", chart);
        }
        model.setFileContent(xml.append("</Resources></DeployModel>").toString());
        return model;
    }
    /** One row of a deploy file: an element named by its entity, a child per field (a reference, e.g. the bill, as its id under <field>_id). */
    private static void appendDeployRow(StringBuilder xml, String entity, kd.bos.dataentity.entity.DynamicObject row) {
        xml.append('<').append(entity).append('>');
        row.values().forEach((k, v) -> {
            String tag = v instanceof kd.bos.dataentity.entity.DynamicObject ? k + "_id" : k;
            xml.append('<').append(tag).append('>').append(v == null ? "" : String.valueOf(
                v instanceof kd.bos.dataentity.entity.DynamicObject ? ((kd.bos.dataentity.entity.DynamicObject) v).getPkValue() : v)
                .replace("&", "&amp;").replace("<", "&lt;")).append("</").append(tag).append('>');
        });
        xml.append("</").append(entity).append('>');
    }
    /** The number of the entity's store rows that pass the filters. */
    @SuppressWarnings("unchecked")
    public <R>R getEntityCountByFilter(String p0, kd.bos.orm.query.QFilter[] p1) {
        return (R) Long.valueOf(kd.bos.stub.store.MemoryStore.find(p0, p1).size());
    }
    /** The stored template with the number as a .nodeTemplate file: the dcxml the import reads (the template with its bill, development type and enable state, and its group). */
    @SuppressWarnings("unchecked")
    public <R>R getExportNodeTemplate(String p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.find("wf_nodetemplate",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("number", "=", p0)}).get(0);
        Object group = row.get("groupid");
        Object groupId = group instanceof kd.bos.dataentity.entity.DynamicObject ? ((kd.bos.dataentity.entity.DynamicObject) group).get("id") : group;
        kd.bos.dataentity.entity.DynamicObject groupRow = groupId == null ? null
            : kd.bos.stub.store.MemoryStore.findById("wf_nodetemplategroup", Long.valueOf(String.valueOf(groupId)));
        StringBuilder xml = new StringBuilder("<NodeTemplateModel><Templates><wf_nodetemplate>");
        appendXmlFields(xml, row, "number", "name", "stenciltype", "processtype", "properties", "entityid", "developmenttype", "enable");
        if (groupId != null) {
            xml.append("<groupid_id>").append(groupId).append("</groupid_id>");
        }
        xml.append("</wf_nodetemplate></Templates><Groups>");
        if (groupRow != null) {
            xml.append("<wf_nodetemplategroup>");
            appendXmlFields(xml, groupRow, "id", "number", "name");
            xml.append("</wf_nodetemplategroup>");
        }
        xml.append("</Groups></NodeTemplateModel>");
        kd.bos.metadata.deploy.DeployFile file = new kd.bos.metadata.deploy.DeployFile();
        file.setFileName(p0 + ".nodeTemplate");
        file.setFileContent(xml.toString());
        return (R) file;
    }
    /**
     * The definition's export scheme, named after its key (.scheme): its wf_processdefinition row and the wf_resource
     * row its resourceid names, as the dcxml the scheme import reads; none without a stored definition.
     */
    public kd.bos.workflow.bpmn.model.deploy.ExportScheme getExportScheme(long p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_processdefinition", p0);
        if (row == null) {
            return null;
        }
        kd.bos.dataentity.entity.DynamicObject resource = row.get("resourceid") == null ? null
            : kd.bos.stub.store.MemoryStore.findById("wf_resource", row.get("resourceid"));
        kd.bos.workflow.bpmn.model.deploy.ExportScheme scheme = new kd.bos.workflow.bpmn.model.deploy.ExportScheme();
        scheme.setProcessDefinitions(new java.util.ArrayList<>(java.util.List.of(row)));
        scheme.setResources(resource == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(java.util.List.of(resource)));
        StringBuilder xml = new StringBuilder("<ExportScheme><ProcessDefinitions><wf_processdefinition>");
        appendXmlFields(xml, row, row.values().keySet().toArray(new String[0]));
        // Its dynamic schemes are not exported; its default scheme is, naming the definition's own resource.
        scheme.setSchemes(new java.util.ArrayList<>());
        xml.append("</wf_processdefinition></ProcessDefinitions><Schemes>");
        if (resource != null) {
            kd.bos.dataentity.entity.DynamicObject defaultScheme = kd.bos.stub.store.MemoryStore.newRow("wf_processdynamicconfig");
            defaultScheme.set("isdefault", Boolean.TRUE);
            defaultScheme.set("jsonresourceid", resource.getPkValue());
            scheme.setSchemes(new java.util.ArrayList<>(java.util.List.of(defaultScheme)));
            xml.append("<wf_processdynamicconfig>");
            appendXmlFields(xml, defaultScheme, "isdefault", "jsonresourceid");
            xml.append("</wf_processdynamicconfig>");
        }
        xml.append("</Schemes><Resources>");
        if (resource != null) {
            xml.append("<wf_resource>");
            appendXmlFields(xml, resource, resource.values().keySet().toArray(new String[0]));
            xml.append("</wf_resource>");
        }
        scheme.setFileName(row.getString("key") + ".scheme");
        scheme.setFileContent(xml.append("</Resources></ExportScheme>").toString());
        return scheme;
    }
    /** The extension participant types: the wf_participantmodelconfig rows of type "extend". */
    @SuppressWarnings("unchecked")
    public <R>R getExtendParticipantModelCfgs() {
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.config.ParticipantModelCfgEntity> cfgs = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_participantmodelconfig",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("type", "=", "extend")})) {
            cfgs.add(new kd.bos.workflow.engine.impl.persistence.entity.config.ParticipantModelCfgEntity(row));
        }
        return (R) cfgs;
    }
    public <R>R getFlowchartInitDataByProcDefId(Long p0) {
        return null;
    }
    public <R>R getFlowchartInitDataByProcDefId(Long p0, kd.bos.dataentity.entity.DynamicObject p1) {
        return null;
    }
    public <R>R getFlowchartInitDataByProcInstId(Boolean p0, Boolean p1, kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity p2) {
        return getFlowchartInitDataByProcInstId(p2);
    }
    /**
     * The chart of a stored instance: the graph (graph_json) of the wf_resource row named by the
     * resourceid of its wf_processdefinition row, with the instance id; null when none is stored.
     */
    @SuppressWarnings("unchecked")
    public <R>R getFlowchartInitDataByProcInstId(kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity p0) {
        kd.bos.dataentity.entity.DynamicObject definition = p0 == null || p0.getProcessDefinitionId() == null ? null
            : kd.bos.stub.store.MemoryStore.findById("wf_processdefinition", p0.getProcessDefinitionId());
        kd.bos.dataentity.entity.DynamicObject resource = definition == null || definition.get("resourceid") == null ? null
            : kd.bos.stub.store.MemoryStore.findById("wf_resource", definition.get("resourceid"));
        if (resource == null) {
            return null;
        }
        java.util.Map<String, Object> data = new java.util.HashMap<>();
        data.put("graph_json", resource.get("data"));
        data.put("procInstId", p0.getId());
        return (R) data;
    }
    public <R>R getFlowchartInitDataByProcInstId(kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity p0, Object p1, Object p2, Object p3) {
        return getFlowchartInitDataByProcInstId(p0);
    }
    /** The stored wf_hioperationlog rows on which the filters hold, one page. */
    public <R>R getHiOperationLogList(int p0, int p1, java.util.List<kd.bos.orm.query.QFilter> p2, String p3) {
        return (R) kd.bos.stub.store.MemoryStore.query("wf_hioperationlog", "*", p2 == null ? null : p2.toArray(new kd.bos.orm.query.QFilter[0]), p3, p0, p1);
    }
    /** The stored process definition (wf_processdefinition row) with key p0 and the highest version; null when none. */
    @SuppressWarnings("unchecked")
    public <R>R getLatestProcessDefinitionByKey(String p0) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.find("wf_processdefinition",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("key", "=", p0)});
        kd.bos.stub.store.MemoryStore.order(rows, "version desc");
        return rows.isEmpty() ? null : (R) toEntity("wf_processdefinition", rows.get(0));
    }
    /** The message channels, from the store entity "wf_msgserviceconfig" (servicekey, servicename, defaultservice). */
    public java.util.List<kd.bos.workflow.engine.msg.MessageServiceConfig> getMessageConfigs() {
        java.util.List<kd.bos.workflow.engine.msg.MessageServiceConfig> configs = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_msgserviceconfig", null)) {
            kd.bos.workflow.engine.msg.MessageServiceConfig config = new kd.bos.workflow.engine.msg.MessageServiceConfig();
            config.setServiceKey(row.getString("servicekey"));
            config.setServiceName(row.getString("servicename"));
            config.setDefaultService(row.getBoolean("defaultservice"));
            configs.add(config);
        }
        return configs;
    }
    /** The stored model (wf_model row) with the id, or null. */
    public <R>R getModel(Long p0) {
        return findEntityById(p0, "wf_model");
    }
    /** How many stored rows of the query's entity meet its filters. */
    @SuppressWarnings("unchecked")
    public <R>R getModelCountByQuery(kd.bos.workflow.engine.impl.db.EntityQueryBuilder p0) {
        return (R) Long.valueOf(kd.bos.stub.store.MemoryStore.find(p0.getEntityNumber(), p0.getFilters()).size());
    }
    public <R>R getNotifyTaskNodeInfo(Long p0, String p1) {
        return null;
    }
    /** The stored wf_operationlog rows on which the SQL filter holds, one page. */
    public <R>R getOperationLogList(int p0, int p1, String p2, java.util.List<Object> p3, String p4) {
        kd.bos.dataentity.entity.DynamicObjectCollection page = new kd.bos.dataentity.entity.DynamicObjectCollection();
        page.addAll(kd.bos.stub.store.SqlWhere.find("wf_operationlog", p2, p3, p4, p0, p1));
        return (R) page;
    }
    /**
     * The node's bill settings: the wf_billpageattrcfg rows of the store for process definition p1 and node p3, else the bill
     * page setting of the node's billSetting in the model (the dialog's returned model, else its field configs), or null. Without a definition it is the process instance p2's
     * (processdefinitionid of its wf_execution or wf_hiprocinst row).
     */
    @SuppressWarnings("unchecked")
    public <R>R getPageAttrCfg(String p0, Long p1, Long p2, String p3, String p4, Boolean p5) {
        for (String entity : new String[] {"wf_execution", "wf_hiprocinst"}) {
            kd.bos.dataentity.entity.DynamicObject instance = p1 != null || p2 == null ? null : kd.bos.stub.store.MemoryStore.findById(entity, p2);
            if (instance != null && instance.get("processdefinitionid") != null) {
                p1 = instance.getLong("processdefinitionid");
            }
        }
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.BillPageAttributeConfigEntity> cfgs = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_billpageattrcfg", new kd.bos.orm.query.QFilter[] {
                new kd.bos.orm.query.QFilter("processdefinitionid", "=", p1), new kd.bos.orm.query.QFilter("taskdefinitionkey", "=", p3)})) {
            cfgs.add(new kd.bos.workflow.engine.impl.persistence.entity.management.BillPageAttributeConfigEntity(row));
        }
        // The mobile page's configs when p5 is false.
        kd.bos.workflow.bpmn.model.BpmnModel model = cfgs.isEmpty() ? getBpmnModel(p1, p2) : null;
        kd.bos.workflow.bpmn.model.FlowElement node = model == null ? null : model.getFlowElement(p3);
        if (node instanceof kd.bos.workflow.bpmn.model.UserTask && ((kd.bos.workflow.bpmn.model.UserTask) node).getBillSetting() != null) {
            kd.bos.workflow.bpmn.model.BillSetting setting = ((kd.bos.workflow.bpmn.model.UserTask) node).getBillSetting();
            // The setting the bill page setting dialog returned when the node has it, else its field configs.
            Object returned = Boolean.FALSE.equals(p5) ? setting.getMobilePageAttrConfigModel() : setting.getPageAttrConfigModel();
            return returned != null ? (R) returned : Boolean.FALSE.equals(p5) ? setting.getMobilePageAttrConfig() : setting.getPageAttrConfig();
        }
        return cfgs.isEmpty() ? null : (R) cfgs;
    }
    /** Each user's display value: the user's name (users without one are left out). */
    @SuppressWarnings("unchecked")
    public <R>R getParticipantDisplayValue(kd.bos.dataentity.entity.DynamicObjectCollection p0, Object p1, kd.bos.dataentity.entity.ILocaleString p2, String p3, String p4) {
        java.util.Map<Long, kd.bos.dataentity.entity.ILocaleString> values = new java.util.LinkedHashMap<>();
        for (kd.bos.dataentity.entity.DynamicObject user : p0) {
            if (user.get("name") != null) {
                values.put(user.getLong("id"), new kd.bos.dataentity.entity.LocaleString(user.getString("name")));
            }
        }
        return (R) values;
    }
    /** The participant type configuration (wf_participantmodelconfig row) with the number, or null. */
    public kd.bos.workflow.engine.impl.persistence.entity.config.ParticipantModelCfgEntity getParticipantModelCfgEntityByCfgNumber(String p0) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.find("wf_participantmodelconfig",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("number", "=", p0)});
        return rows.isEmpty() ? null : new kd.bos.workflow.engine.impl.persistence.entity.config.ParticipantModelCfgEntity(rows.get(0));
    }
    /** The model's preset files: its deploy file (getDeployModel) under its file name; none without a stored model. */
    @SuppressWarnings("unchecked")
    public <R>R getPreSetModelFile(Long p0) {
        java.util.Map<String, kd.bos.metadata.deploy.DeployFile> files = new java.util.LinkedHashMap<>();
        kd.bos.workflow.bpmn.model.deploy.DeployModel model = getDeployModel(p0);
        if (model != null) {
            files.put(model.getFileName(), model);
        }
        return (R) files;
    }
    public <R>R getPreSetProcTemplateFile(Long p0) {
        return null;
    }
    public <R>R getProcReferedAbnormalBaseDataDetailsFileUrl(java.util.List<kd.bos.workflow.engine.impexp.model.AbnormalBaseData> p0) {
        return null;
    }
    /** The stored template as a .proctpl file: the dcxml the import reads (number, name, processtype). */
    @SuppressWarnings("unchecked")
    public <R>R getProcTemplateExportFile(Long p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_proctemplate", p0);
        StringBuilder xml = new StringBuilder("<ProcTemplateExportModel><Templates><wf_proctemplate>");
        for (String field : new String[] {"number", "name", "processtype", "identification", "entity_id", "category_id", "org_id", "resourceid"}) {
            // A basedata field (entity, category, org) goes as its id, <field>_id, as the import reads it.
            Object value = field.endsWith("_id") ? kd.bos.stub.store.MemoryStore.path(row, field.replace("_id", ".id")) : row.get(field);
            if (value != null) {
                String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;");
                xml.append('<').append(field).append('>').append(text).append("</").append(field).append('>');
            }
        }
        xml.append("</wf_proctemplate></Templates><Resources>");
        // The template's chart, its wf_resource row.
        kd.bos.dataentity.entity.DynamicObject chart = chartOf(row.get("resourceid"));
        if (chart != null) {
            appendDeployRow(xml, "wf_resource", chart);
        }
        xml.append("</Resources></ProcTemplateExportModel>");
        kd.bos.metadata.deploy.DeployFile file = new kd.bos.metadata.deploy.DeployFile();
        file.setFileName(row.getString("number") + ".proctpl");
        file.setFileContent(xml.toString());
        return (R) file;
    }
    public <R>R getProcTemplateReleaseLog(Long p0, Object p1) {
        return null;
    }
    /**
     * Always an empty list in this stub, whatever application ids are given, while the platform
     * lists the process categories of those applications.
     */
    public java.util.List<kd.bos.workflow.engine.impl.persistence.entity.design.ProcessCategoryEntity> getProcateByApplicationIds(java.util.List<String> p0) {
        return new java.util.ArrayList<>();
    }
    /** The stored process category with the id, as an entity. */
    public <R>R getProcateById(Long p0) {
        return findEntityById((Object) p0, "wf_processcagetory");
    }
    /** The stored process categories (wf_processcagetory) under the parent, as entities. */
    public <R>R getProcateByParentId(Long p0) {
        return findEntitiesByFilters("wf_processcagetory", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("parentid", "=", p0)});
    }
    /** The same; the list form asking (p1) does not narrow them on the stand-in. */
    public <R>R getProcateByParentId(Long p0, String p1) {
        return getProcateByParentId(p0);
    }
    /** Categories (store entity wf_processcagetory) under the parent with the name. */
    public long getProcessCategoryCountByName(Long p0, String p1) {
        long count = 0;
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_processcagetory",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("parentid", "=", p0)})) {
            Object name = row.get("name");
            String text = name instanceof kd.bos.dataentity.entity.ILocaleString
                ? ((kd.bos.dataentity.entity.ILocaleString) name).getLocaleValue() : String.valueOf(name);
            count += java.util.Objects.equals(text, p1) ? 1 : 0;
        }
        return count;
    }
    /** Categories (store entity wf_processcagetory) under the parent with the code. */
    public long getProcessCategoryCountByNumber(Long p0, String p1) {
        return kd.bos.stub.store.MemoryStore.find("wf_processcagetory", new kd.bos.orm.query.QFilter[] {
            new kd.bos.orm.query.QFilter("parentid", "=", p0), new kd.bos.orm.query.QFilter("number", "=", p1)}).size();
    }
    /** The process's start-up configuration: its wf_processconfig row of the store (procdefid, startcondition, condruleid). */
    @SuppressWarnings("unchecked")
    public <R>R getProcessConfigByProcDefId(Long p0) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.find("wf_processconfig",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("procdefid", "=", p0)});
        return rows.isEmpty() ? null : (R) new kd.bos.workflow.engine.impl.persistence.entity.management.ProcessConfigEntity(rows.get(0));
    }
    /** The process definition of the store (wf_processdefinition row) with the id. */
    public kd.bos.workflow.engine.repository.ProcessDefinition getProcessDefinition(Long p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_processdefinition", p0);
        return row == null ? null : new kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity(row);
    }
    /** The number of stored process definitions (wf_processdefinition rows) on which the filters hold. */
    @SuppressWarnings("unchecked")
    public <R>R getProcessDefinitionCount(java.util.List<kd.bos.orm.query.QFilter> p0) {
        return (R) Integer.valueOf(kd.bos.stub.store.MemoryStore.find("wf_processdefinition", p0.toArray(new kd.bos.orm.query.QFilter[0])).size());
    }
    /** A page (from p0, p1 rows) of the stored process definitions on which the filters hold, in the order p3. */
    @SuppressWarnings("unchecked")
    public <R>R getProcessDefinitionData(int p0, int p1, java.util.List<kd.bos.orm.query.QFilter> p2, String p3) {
        return (R) kd.bos.stub.store.MemoryStore.query("wf_processdefinition", null, p2.toArray(new kd.bos.orm.query.QFilter[0]), p3, p0, p1);
    }
    /** The bills processes are defined for: the entrabill of the stored wf_processdefinition rows. */
    @SuppressWarnings("unchecked")
    public <R>R getProcessEntityNumbers() {
        java.util.Set<String> numbers = new java.util.TreeSet<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_processdefinition", new kd.bos.orm.query.QFilter[0])) {
            if (row.get("entrabill") != null) {
                numbers.add(row.getString("entrabill"));
            }
        }
        return (R) numbers;
    }
    /** The stored process definition (wf_processdefinition row) with the id, or null. */
    @SuppressWarnings("unchecked")
    public <R>R getProcessdefineById(Long p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_processdefinition", p0);
        return (R) (row == null ? null : new kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity(row));
    }
    /** The given templates that another template names as its parent. */
    public java.util.List<Long> getReferencedProcTplIds(java.util.List<Long> p0) {
        java.util.List<Long> referenced = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_proctemplate",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("parentid", "in", p0)})) {
            Long parentId = row.getLong("parentid");
            if (!referenced.contains(parentId)) {
                referenced.add(parentId);
            }
        }
        return referenced;
    }
    /** The stored resource (wf_resource row: id, data) with the id, or null. */
    public kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity getResourceById(Object p0) {
        return findEntityById(p0, "wf_resource");
    }
    /** The model's resource: the wf_resource row its wf_model row names by bpmnxmlid (the graph JSON), or null. */
    public kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity getResourceByModelIdAndType(Long p0, String p1) {
        kd.bos.dataentity.entity.DynamicObject model = kd.bos.stub.store.MemoryStore.findById("wf_model", p0);
        return model == null || model.get("bpmnxmlid") == null ? null : getResourceById(model.get("bpmnxmlid"));
    }
    public <R>R getResourceByProcDefId(Long p0) {
        return null;
    }
    /** The stored process category without a parent (parentid 0 or empty). */
    @SuppressWarnings("unchecked")
    public <R>R getRootProcessCategory() {
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_processcagetory", null)) {
            Object parent = row.get("parentid");
            if (parent == null || "0".equals(String.valueOf(parent)) || "".equals(parent)) {
                return (R) toEntity("wf_processcagetory", row);
            }
        }
        return null;
    }
    public <R>R getThumbnailInitDataByProcDefId(Long p0, kd.bos.dataentity.entity.DynamicObject p1, boolean p2) {
        return null;
    }
    public <R>R getThumbnailInitDataByProcInstId(Boolean p0, Boolean p1, Boolean p2, kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity p3) {
        return null;
    }
    /** Stores the models of each process file as wf_model rows (as deployModel does), replacing a stored model of the same key. */
    public <R>R importMigratedProcess(java.util.List<kd.bos.workflow.engine.impexp.model.ImportFileInfo> p0, kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData p1, kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData p2, java.util.Set<String> p3) {
        kd.bos.dataentity.serialization.DcxmlSerializer serializer = new kd.bos.dataentity.serialization.DcxmlSerializer(
            kd.bos.workflow.bpmn.model.deploy.DeployModel.getDCBinder());
        for (kd.bos.workflow.engine.impexp.model.ImportFileInfo file : p0) {
            kd.bos.workflow.bpmn.model.deploy.DeployModel model = serializer.deserializeFromString(file.getContent(), null);
            for (kd.bos.dataentity.entity.DynamicObject row : model.<java.util.List<kd.bos.dataentity.entity.DynamicObject>>getModels()) {
                row.set("id", null);
            }
            // Stored as a deployed model file is: typed values, the bill's row, the charts.
            deployModel(model, false, null);
        }
        return null;
    }
    /** Stores the templates of each file as wf_proctemplate rows, replacing those of the same number. */
    public <R>R importMigratedProcessTemplate(java.util.List<kd.bos.workflow.engine.impexp.model.ImportFileInfo> p0, kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData p1, kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData p2, java.util.Set<String> p3) {
        kd.bos.dataentity.serialization.DcxmlSerializer serializer = new kd.bos.dataentity.serialization.DcxmlSerializer(
            kd.bos.workflow.bpmn.model.deploy.ProcTemplateExportModel.getDCBinder());
        for (kd.bos.workflow.engine.impexp.model.ImportFileInfo file : p0) {
            kd.bos.workflow.bpmn.model.deploy.ProcTemplateExportModel model = serializer.deserializeFromString(file.getContent(), null);
            for (kd.bos.dataentity.entity.DynamicObject row : model.<java.util.List<kd.bos.dataentity.entity.DynamicObject>>getTemplates()) {
                kd.bos.stub.store.MemoryStore.delete("wf_proctemplate", new kd.bos.orm.query.QFilter[] {
                    new kd.bos.orm.query.QFilter("number", "=", row.getString("number"))});
                row.set("id", null);
                for (String field : new String[] {"entity", "category", "org"}) {
                    // The basedata the file names by id (<field>_id) is the row's field.
                    if (row.get(field + "_id") != null) {
                        row.set(field, row.get(field + "_id"));
                    }
                }
                kd.bos.stub.store.MemoryStore.save("wf_proctemplate", row);
            }
            replaceCharts(model.getResources());
        }
        return null;
    }
    /** Each process definition of the files' schemes becomes a new stored wf_processdefinition row (a new version when its key exists: the newest, disabled). */
    public <R>R importMigratedSchemes(java.util.List<kd.bos.workflow.engine.impexp.model.ImportFileInfo> p0, kd.bos.workflow.engine.impexp.model.IDInconsistentBaseData p1, kd.bos.workflow.engine.impexp.model.NumberInconsistentBaseData p2, java.util.Set<String> p3, String p4) {
        kd.bos.dataentity.serialization.DcxmlSerializer serializer = new kd.bos.dataentity.serialization.DcxmlSerializer(
            kd.bos.workflow.bpmn.model.deploy.ExportScheme.getDCBinder());
        for (kd.bos.workflow.engine.impexp.model.ImportFileInfo file : p0) {
            kd.bos.workflow.bpmn.model.deploy.ExportScheme scheme = serializer.deserializeFromString(file.getContent(), null);
            for (kd.bos.dataentity.entity.DynamicObject row : scheme.<java.util.List<kd.bos.dataentity.entity.DynamicObject>>getProcessDefinitions()) {
                java.util.List<kd.bos.dataentity.entity.DynamicObject> older = kd.bos.stub.store.MemoryStore.find("wf_processdefinition",
                    new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("key", "=", row.getString("key"))});
                int versions = older.size();
                // The imported version is the newest one (as a publish makes it), stored disabled (suspensionstate "2").
                older.forEach(o -> o.set("versionstate", null));
                row.set("id", null);
                row.set("version", String.valueOf(versions + 1));
                row.set("suspensionstate", "2");
                kd.bos.stub.store.MemoryStore.save("wf_processdefinition", row);
            }
        }
        return null;
    }
    /**
     * Each scheme to create or cover becomes the stored process definition (wf_processdefinition) of its number, with the
     * values of the file's definition; no validation errors.
     */
    @SuppressWarnings("unchecked")
    public <R>R importSchemes(java.util.List<kd.bos.workflow.engine.impl.scheme.model.ImportSchemeParameter> p0, String p1) {
        for (kd.bos.workflow.engine.impl.scheme.model.ImportSchemeParameter parameter : p0) {
            kd.bos.workflow.engine.impl.scheme.enumeration.ImportType type = parameter.getImportType();
            if (type != kd.bos.workflow.engine.impl.scheme.enumeration.ImportType.CREATE
                && type != kd.bos.workflow.engine.impl.scheme.enumeration.ImportType.COVER) {
                continue;
            }
            String number = parameter.getNumber();
            java.util.List<kd.bos.dataentity.entity.DynamicObject> same = kd.bos.stub.store.MemoryStore.find("wf_processdefinition",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("key", "=", number)});
            kd.bos.dataentity.entity.DynamicObject row = type == kd.bos.workflow.engine.impl.scheme.enumeration.ImportType.COVER && !same.isEmpty()
                ? same.get(0) : kd.bos.stub.store.MemoryStore.newRow("wf_processdefinition");
            kd.bos.workflow.bpmn.model.deploy.ExportScheme file = parameter.getSchemeContent() == null ? null
                : new kd.bos.dataentity.serialization.DcxmlSerializer(kd.bos.workflow.bpmn.model.deploy.ExportScheme.getDCBinder())
                    .deserializeFromString(parameter.<String>getSchemeContent(), null);
            if (file != null && file.getProcessDefinitions() != null) {
                // The file's definition: its type, org, version, bill and model (the stored row keeps its own id).
                for (kd.bos.dataentity.entity.DynamicObject definition : file.<java.util.List<kd.bos.dataentity.entity.DynamicObject>>getProcessDefinitions()) {
                    Object id = row.getPkValue();
                    row.values().putAll(definition.values());
                    row.set("id", id);
                }
                // Its model is a resource of its own (resourceid), as the next import's diff reads it.
                kd.bos.dataentity.entity.DynamicObject resource = kd.bos.stub.store.MemoryStore.newRow("wf_resource");
                resource.set("data", row.get("modeljson"));
                row.set("resourceid", kd.bos.stub.store.MemoryStore.save("wf_resource", resource).getPkValue());
            }
            row.set("key", number);
            row.set("name", parameter.getName());
            // Whether the import covered the stored mobile bill summaries of the same numbers.
            row.set("coversummarycfg", parameter.getCoverSummaryCfg());
            row = kd.bos.stub.store.MemoryStore.save("wf_processdefinition", row);
            parameter.setProcessDefinitionId(row.getLong("id"));
        }
        return (R) new java.util.ArrayList<Object>();
    }
    public boolean isAllDelegateDisable(java.util.List<Long> p0) {
        return allEnabledAs("wf_delegatesetting", p0, false);
    }
    public boolean isAllDelegateEnable(java.util.List<Long> p0) {
        return allEnabledAs("wf_delegatesetting", p0, true);
    }
    public boolean isAllProcessDefinitionDisable(java.util.List<Long> p0) {
        return allEnabledAs("wf_processdefinition", p0, false);
    }
    public boolean isAllProcessDefinitionEnable(java.util.List<Long> p0) {
        return allEnabledAs("wf_processdefinition", p0, true);
    }
    /** Whether every stored row of the ids is enabled (enable "1" or true), or every one disabled. */
    private static boolean allEnabledAs(String entity, java.util.List<Long> ids, boolean enabled) {
        for (Long id : ids) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById(entity, id);
            Object enable = row == null ? null : row.get("enable");
            if (row == null || ("1".equals(String.valueOf(enable)) || Boolean.TRUE.equals(enable)) != enabled) {
                return false;
            }
        }
        return !ids.isEmpty();
    }
    /** Suspended when the wf_processdefinition row of the store has suspensionstate "2". */
    public boolean isProcessDefinitionSuspended(Long p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_processdefinition", p0);
        return row != null && "2".equals(row.getString("suspensionstate"));
    }
    /** NOTEXIST without a wf_execution row of the store; else the row's handlestate (null when free). */
    public kd.bos.workflow.engine.impl.util.ProcessInstanceHandleState isProcessInstanceHandled(Long p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_execution", p0);
        if (row == null) {
            return kd.bos.workflow.engine.impl.util.ProcessInstanceHandleState.NOTEXIST;
        }
        String state = row.getString("handlestate");
        return state == null || state.isEmpty() ? null : kd.bos.workflow.engine.impl.util.ProcessInstanceHandleState.valueOf(state);
    }
    /** Null while the task is to do (its wf_task row is stored), else NOTEXIST: it was handled or removed. */
    public kd.bos.workflow.engine.impl.util.TaskHandleState isTaskHandled(String p0) {
        return kd.bos.stub.store.MemoryStore.findById("wf_task", Long.valueOf(p0)) != null ? null
            : kd.bos.workflow.engine.impl.util.TaskHandleState.NOTEXIST;
    }
    /**
     * Puts user p1 in place of user p0 in the entry rows (roleentry) of the stored roles p2, or of every role when p3 is
     * not true; "OK" when done.
     */
    @SuppressWarnings("unchecked")
    public <R>R resetApprover(kd.bos.dataentity.entity.DynamicObject p0, kd.bos.dataentity.entity.DynamicObject p1, java.util.List<Long> p2, Boolean p3) {
        kd.bos.orm.query.QFilter[] filters = Boolean.TRUE.equals(p3)
            ? new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "in", p2)} : new kd.bos.orm.query.QFilter[0];
        String original = String.valueOf(p0.getPkValue());
        for (kd.bos.dataentity.entity.DynamicObject role : kd.bos.stub.store.MemoryStore.find("wf_role", filters)) {
            Object entries = role.containsProperty("roleentry") ? role.get("roleentry") : null;
            for (Object e : entries instanceof java.util.Collection ? (java.util.Collection<Object>) entries : java.util.List.of()) {
                kd.bos.dataentity.entity.DynamicObject entry = (kd.bos.dataentity.entity.DynamicObject) e;
                Object user = entry.containsProperty("user") ? entry.get("user") : null;
                Object userId = user instanceof kd.bos.dataentity.entity.DynamicObject ? ((kd.bos.dataentity.entity.DynamicObject) user).getPkValue() : user;
                if (user != null && original.equals(String.valueOf(userId))) {
                    entry.set("user", p1);
                }
            }
        }
        return (R) "OK";
    }
    /** Writes the model's values over its wf_model row and the content's graph_json into the wf_resource row of its BPMNXMLID. */
    public <R>R saveModel(kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity p0, java.util.Map<String,Object> p1) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_model", p0.getId());
        if (row != null && p0 instanceof kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntityImpl) {
            ((kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntityImpl) p0).getValues().forEach((k, v) -> row.set(k.toLowerCase(), v));
            billRef(row);
        }
        Object resourceId = p0.getBPMNXMLID();
        if (resourceId != null && p1.get("graph_json") != null) {
            kd.bos.dataentity.entity.DynamicObject resource = kd.bos.stub.store.MemoryStore.findById("wf_resource", resourceId);
            if (resource == null) {
                resource = kd.bos.stub.store.MemoryStore.newRow("wf_resource");
                resource.set("id", resourceId);
            }
            resource.set("data", p1.get("graph_json"));
            kd.bos.stub.store.MemoryStore.save("wf_resource", resource);
        }
        return null;
    }
    /**
     * Saves to the store an entity that keeps its values in a row (expression extensions), or a process
     * category as a row of wf_processcagetory; the entity gets the row's id.
     */
    @SuppressWarnings("unchecked")
    public <R>R saveOrUpdateEntity(Object p0) {
        if (p0 instanceof kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity) {
            // A task folder: its rule as a wf_taskattributerule row, the folder as a wf_tasknavigation row.
            kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity nav =
                (kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity) p0;
            kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity rule = nav.getTaskCenterRuleEntity();
            if (rule != null) {
                nav.setTaskcenterruleid(saveOrUpdateTaskCenterRule(rule));
            }
            kd.bos.dataentity.entity.DynamicObject row = nav.getId() == null ? null
                : kd.bos.stub.store.MemoryStore.findById("wf_tasknavigation", nav.getId());
            row = row == null ? kd.bos.stub.store.MemoryStore.newRow("wf_tasknavigation") : row;
            row.set("id", nav.getId());
            row.set("userid", nav.getUserid());
            // The message center's navigation lists folders under the group "custom".
            row.set("group", "custom");
            row.set("type", "folder");
            row.set("number", nav.getNumber());
            row.set("name", nav.getName());
            row.set("activitstate", nav.getActivitstate());
            row.set("taskcenterruleid", nav.getTaskcenterruleid());
            kd.bos.stub.store.MemoryStore.save("wf_tasknavigation", row);
            nav.setId(row.getLong("id"));
            return (R) p0;
        }
        if (p0 instanceof kd.bos.workflow.engine.impl.persistence.entity.design.ExpressionExtEntity) {
            kd.bos.dataentity.entity.DynamicObject row = ((kd.bos.workflow.engine.impl.persistence.entity.design.ExpressionExtEntity) p0).row();
            kd.bos.stub.store.MemoryStore.save("wf_expressionext", row);
            ((kd.bos.workflow.engine.impl.persistence.entity.Entity) p0).setId(row.getLong("id"));
        } else if (p0 instanceof kd.bos.workflow.engine.impl.persistence.entity.management.BillSubjectModelEntity) {
            // Each getter's value goes to the wf_billsubjectmodel row of the same name (lowercase); a new entity gets an id.
            kd.bos.workflow.engine.impl.persistence.entity.management.BillSubjectModelEntity entity =
                (kd.bos.workflow.engine.impl.persistence.entity.management.BillSubjectModelEntity) p0;
            if (entity.getId() == null) {
                entity.setId(kd.bos.stub.store.MemoryStore.newId());
            }
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_billsubjectmodel", entity.getId());
            row = row != null ? row : kd.bos.stub.store.MemoryStore.newRow("wf_billsubjectmodel");
            for (java.lang.reflect.Method m : entity.getClass().getMethods()) {
                if (m.getName().startsWith("get") && m.getParameterCount() == 0 && m.getDeclaringClass() == entity.getClass()) {
                    try {
                        row.set(m.getName().substring(3).toLowerCase(), m.invoke(entity));
                    } catch (ReflectiveOperationException ex) {
                        throw new IllegalStateException(ex);
                    }
                }
            }
            kd.bos.stub.store.MemoryStore.save("wf_billsubjectmodel", row);
        }
        if (p0 instanceof kd.bos.workflow.engine.impl.persistence.entity.design.ProcessCategoryEntity) {
            kd.bos.workflow.engine.impl.persistence.entity.design.ProcessCategoryEntity c =
                (kd.bos.workflow.engine.impl.persistence.entity.design.ProcessCategoryEntity) p0;
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow("wf_processcagetory");
            row.set("id", c.getId());
            row.set("number", c.getNumber());
            row.set("name", c.getName());
            row.set("description", c.getILocaleStringDescription());
            row.set("parentid", c.getParentId());
            row.set("leaf", c.isLeaf());
            kd.bos.stub.store.MemoryStore.save("wf_processcagetory", row);
            c.setId((Long) row.getPkValue());
            return (R) p0;
        }
        if (p0 instanceof kd.bos.workflow.engine.impl.persistence.entity.design.AuditPointInstanceEntity) {
            // An audit point instance: its wf_auditpointinstance row.
            kd.bos.stub.store.MemoryStore.save("wf_auditpointinstance",
                ((kd.bos.workflow.engine.impl.persistence.entity.design.AuditPointInstanceEntity) p0).getDynamicObject());
            return (R) p0;
        }
        return null;
    }
    /** Stores the rule as a wf_taskattributerule row (its conditions as the expression and as the conditional rule); gives its id. */
    @SuppressWarnings("unchecked")
    public <R>R saveOrUpdateTaskCenterRule(kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity p0) {
        Object id = p0.getId();
        kd.bos.dataentity.entity.DynamicObject row = id == null ? null : kd.bos.stub.store.MemoryStore.findById("wf_taskattributerule", id);
        row = row == null ? kd.bos.stub.store.MemoryStore.newRow("wf_taskattributerule") : row;
        row.set("id", id);
        row.set("userid", p0.getUserid());
        row.set("name", p0.getName());
        row.set("number", p0.getNumber());
        row.set("type", p0.getType());
        row.set("activitstate", p0.getActivitstate());
        row.set("expression", p0.getExpression());
        // The conditions as the rule keeps them, read back when the rule or its folder is edited again.
        row.set("conditionalrulemodel", p0.getConditionalRuleModel());
        row.set("operationmetas", p0.getOperationMetas());
        kd.bos.stub.store.MemoryStore.save("wf_taskattributerule", row);
        p0.setId(row.getLong("id"));
        return (R) p0.getId();
    }
    /** Disables a process definition: its wf_processdefinition row of the store gets suspensionstate "2". */
    public <R>R suspendProcessDefinitionById(Long p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_processdefinition", p0);
        if (row == null) {
            throw new kd.bos.workflow.exception.WFEngineException("process definition " + p0 + " does not exist");
        }
        row.set("suspensionstate", "2");
        return null;
    }
    /** Sets enable ("1"/"0") on the stored node templates with these numbers; gives the message to show. */
    public String switchNodeTemplateEnable(java.util.List<String> p0, Boolean p1) {
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_nodetemplate",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("number", "in", p0)})) {
            row.set("enable", Boolean.TRUE.equals(p1) ? "1" : "0");
        }
        return Boolean.TRUE.equals(p1) ? "启用成功。" : "禁用成功。";
    }
    public <R>R syncDynResourceDataToModel(Object p0) {
        return null;
    }
    /** Updates number, name and (when given) group of the stored node template with the map's id, and its modify time. */
    public void updateNodeTemplateBaiscInfo(java.util.Map<String,Object> p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_nodetemplate", Long.valueOf(String.valueOf(p0.get("id"))));
        if (row == null) {
            throw new IllegalStateException("node template " + p0.get("id") + " does not exist");
        }
        row.set("number", p0.get("nodeNumber"));
        row.set("name", p0.get("nodeName"));
        if (p0.containsKey("nodeGroup")) {
            row.set("groupid", Long.valueOf(String.valueOf(p0.get("nodeGroup"))));
        }
        row.set("modifytime", new java.util.Date());
    }
    /** Writes the model JSON into the wf_resource row of the stored template's resourceid. */
    public <R>R updateProcTemplate(Long p0, Object p1) {
        kd.bos.dataentity.entity.DynamicObject template = kd.bos.stub.store.MemoryStore.findById("wf_proctemplate", p0);
        kd.bos.dataentity.entity.DynamicObject resource = kd.bos.stub.store.MemoryStore.findById("wf_resource", template.get("resourceid"));
        resource.set("data", p1);
        kd.bos.stub.store.MemoryStore.save("wf_resource", resource);
        return null;
    }
    public <R>R validateChildrenSchemesConditions(Long p0, java.util.Map<String,Object> p1) {
        return null;
    }
    /**
     * Plain checks from the model: each node but a start has an incoming flow, each node but an end an outgoing one;
     * each error names its process (title) and the node's type.
     */
    public java.util.List<kd.bos.workflow.validation.ValidationError> validateProcesses(kd.bos.workflow.bpmn.model.BpmnModel p0, Object p1) {
        java.util.List<kd.bos.workflow.validation.ValidationError> errors = new java.util.ArrayList<>();
        for (kd.bos.workflow.bpmn.model.Process process : p0 == null ? java.util.List.<kd.bos.workflow.bpmn.model.Process>of() : p0.getProcesses()) {
            for (kd.bos.workflow.bpmn.model.FlowElement element : process.getFlowElements()) {
                if (!(element instanceof kd.bos.workflow.bpmn.model.FlowNode)) {
                    continue;
                }
                kd.bos.workflow.bpmn.model.FlowNode node = (kd.bos.workflow.bpmn.model.FlowNode) element;
                if (!(node instanceof kd.bos.workflow.bpmn.model.StartEvent) && node.getIncomingFlows().isEmpty()) {
                    errors.add(validationError(process, node, "节点没有进入线。"));
                }
                if (!(node instanceof kd.bos.workflow.bpmn.model.EndEvent) && node.getOutgoingFlows().isEmpty()) {
                    errors.add(validationError(process, node, "节点没有流出线。"));
                }
            }
        }
        return errors;
    }
    private static kd.bos.workflow.validation.ValidationError validationError(kd.bos.workflow.bpmn.model.Process process,
            kd.bos.workflow.bpmn.model.FlowNode node, String info) {
        kd.bos.workflow.validation.ValidationError error = new kd.bos.workflow.validation.ValidationError();
        error.setTitle(process.getName());
        error.setActivityId(node.getId());
        error.setObjName(node.getName());
        error.setObjType(node.getType());
        error.setInfoType("error");
        error.setInfo(info);
        return error;
    }
    /** Validates the model of each process definition (its modeljson) as validateProcesses(model, null) does; its errors name the process. */
    @SuppressWarnings("unchecked")
    public <R>R validateProcesses(java.util.List<Long> p0) {
        java.util.List<kd.bos.workflow.validation.ValidationError> errors = new java.util.ArrayList<>();
        for (Long id : p0) {
            kd.bos.dataentity.entity.DynamicObject definition = kd.bos.stub.store.MemoryStore.findById("wf_processdefinition", id);
            for (kd.bos.workflow.validation.ValidationError error : validateProcesses(getBpmnModel(id, null, null), null)) {
                // A model without its name names the definition's.
                if (WfUtils.isEmpty(error.getTitle()) && definition != null) {
                    error.setTitle(definition.getString("name"));
                }
                errors.add(error);
            }
        }
        return (R) errors;
    }
    /**
     * Saves a new model as a wf_model row (its values under their lower-case field names, its key also as number and its
     * entity as entitynumber, as the other saveModel and the list read them); its features config (the process, then its
     * elements in walk order, each flow joining the elements before and after it) becomes the designer graph of a
     * wf_resource row (bpmnxmlid).
     */
    @SuppressWarnings("unchecked")
    public <R>R saveModel(kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntityImpl p0, java.util.Map<String,Object> p1) {
        Object configs = p1.get("featuresConfig");
        if (configs instanceof java.util.List && p0.getBPMNXMLID() == null) {
            for (java.util.Map<String, Object> config : (java.util.List<java.util.Map<String, Object>>) configs) {
                if ("Process".equals(config.get("type"))) {
                    // The process carries the model's type, as the designer and the node templates read it.
                    config.putIfAbsent("processType", p0.getType());
                }
            }
            p0.setBPMNXMLID(newResource((java.util.List<java.util.Map<String, Object>>) configs));
        }
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow("wf_model");
        p0.getValues().forEach((k, v) -> row.set(k.toLowerCase(), v));
        row.set("number", p0.getKey());
        row.set("entitynumber", p0.getEntityNumber());
        billRef(row);
        row.set("resources", p1);
        kd.bos.stub.store.MemoryStore.save("wf_model", row);
        p0.setId((Long) row.getPkValue());
        return null;
    }
    /**
     * The model row's bill as the model entity keeps it: its number in entrabill (else its entitynumber) and entrabillid a
     * reference to the bill's bos_entitymeta row (by the id given, else the number), as a stored basedata field holds it.
     */
    private static void billRef(kd.bos.dataentity.entity.DynamicObject row) {
        if (row.get("entrabill") == null) {
            row.set("entrabill", row.get("entitynumber"));
        }
        Object bill = row.get("entrabillid");
        if (!(bill instanceof kd.bos.dataentity.entity.DynamicObject)) {
            row.set("entrabillid", kd.bos.stub.store.MemoryStore.findById("bos_entitymeta", bill != null ? bill : row.get("entrabill")));
        }
    }
    /** A new wf_resource row holding the designer graph of a features config; gives its id. */
    public static Long newResource(java.util.List<java.util.Map<String, Object>> configs) {
        kd.bos.dataentity.entity.DynamicObject resource = kd.bos.stub.store.MemoryStore.newRow("wf_resource");
        resource.set("data", graphOf(configs));
        kd.bos.stub.store.MemoryStore.save("wf_resource", resource);
        return (Long) resource.getPkValue();
    }
    /**
     * The designer graph of a features config: shapes one below the other, each flow from the shape before it to the one after.
     * An element given without an id is numbered by its type and place (StartSignalEvent1, SequenceFlow2, ...) under the process key.
     */
    private static String graphOf(java.util.List<java.util.Map<String, Object>> configs) {
        com.alibaba.fastjson.JSONObject root = new com.alibaba.fastjson.JSONObject();
        com.alibaba.fastjson.JSONArray shapes = new com.alibaba.fastjson.JSONArray();
        com.alibaba.fastjson.JSONObject last = null;
        com.alibaba.fastjson.JSONObject flow = null;
        for (java.util.Map<String, Object> config : configs) {
            com.alibaba.fastjson.JSONObject props = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON.toJSON(config);
            String type = (String) props.remove("type");
            if ("Process".equals(type)) {
                props.put("process_id", props.get("number"));
                root.fluentPut("resourceId", "node_1").fluentPut("stencil", java.util.Map.of("id", "BPMNDiagram")).put("properties", props);
                continue;
            }
            if (props.get("itemId") == null) {
                props.putIfAbsent("number", type + (shapes.size() + 1));
                props.put("itemId", root.getJSONObject("properties").get("number") + "_" + props.get("number"));
            }
            String id = String.valueOf(props.get("itemId"));
            com.alibaba.fastjson.JSONObject shape = new com.alibaba.fastjson.JSONObject().fluentPut("resourceId", id)
                .fluentPut("stencil", java.util.Map.of("id", type)).fluentPut("properties", props)
                .fluentPut("outgoing", new com.alibaba.fastjson.JSONArray()).fluentPut("childShapes", new com.alibaba.fastjson.JSONArray());
            if ("SequenceFlow".equals(type)) {
                shape.put("source", java.util.Map.of("resourceId", last == null ? "" : last.getString("resourceId")));
                if (last != null) {
                    last.getJSONArray("outgoing").add(java.util.Map.of("resourceId", id));
                }
                flow = shape;
            } else {
                int top = 40 + 110 * (shapes.size() / 2);
                shape.put("bounds", java.util.Map.of("upperLeft", java.util.Map.of("x", 300, "y", top),
                    "lowerRight", java.util.Map.of("x", 450, "y", top + 50)));
                if (flow != null) {
                    flow.put("target", java.util.Map.of("resourceId", id));
                    flow.getJSONArray("outgoing").add(java.util.Map.of("resourceId", id));
                    flow = null;
                }
                last = shape;
            }
            shapes.add(shape);
        }
        return root.fluentPut("childShapes", shapes).toJSONString();
    }
    /** The model of the process definition p0: the designer JSON (field modeljson) of its wf_processdefinition row. */
    public kd.bos.workflow.bpmn.model.BpmnModel getBpmnModel(Long p0, Long p1, Long p2) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_processdefinition", p0);
        return row == null ? null : modelOf(row.get("modeljson"));
    }
    /** A BpmnModel converted from the designer JSON (text or object), or null when there is none. */
    public static kd.bos.workflow.bpmn.model.BpmnModel modelOf(Object json) {
        if (json == null || json.toString().isEmpty()) {
            return null;
        }
        try {
            return new kd.bos.workflow.bpmn.converter.BpmnJsonConverter().convertToBpmnModel(
                new com.fasterxml.jackson.databind.ObjectMapper().readTree(json.toString()));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("model JSON unreadable", e);
        }
    }
    private static void appendXmlFields(StringBuilder xml, kd.bos.dataentity.entity.DynamicObject row, String... fields) {
        for (String field : fields) {
            Object value = row.get(field);
            if (value != null) {
                String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;");
                xml.append('<').append(field).append('>').append(text).append("</").append(field).append('>');
            }
        }
    }
}
