// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;




public class Process extends kd.bos.workflow.bpmn.model.BaseElement {
    private final Map<String, FlowElement> flowElementMap = new LinkedHashMap<>();
    private kd.bos.dataentity.entity.LocaleString localeName;
    private String entraBill;
    private String entraBillId;
    private String entraBillName;
    private Long orgUnitId = 0L;
    private String processType;
    private Boolean autoAuditWhenSamePerson;
    private Boolean withdrawProcInAuditing;

    public void addFlowElement(FlowElement p0) {
        flowElementMap.put(p0.getId(), p0);
    }
    public kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel getAllowNextPersonSettingModel() {
        return null;
    }
    public String getEntraBill() {
        return entraBill;
    }
    public String getEntraBillId() {
        return entraBillId;
    }
    public String getEntraBillName() {
        return entraBillName;
    }
    public FlowElement getFlowElement(String p0) {
        return p0 == null ? null : flowElementMap.get(p0);
    }
    public List<FlowElement> getFlowElementList() {
        return new ArrayList<>(flowElementMap.values());
    }
    public Collection<FlowElement> getFlowElements() {
        return flowElementMap.values();
    }
    /**
     * Each node's fork-join model, from the process's flows: a fork is a parallel or inclusive gateway with more than
     * one outgoing flow, a join one with more than one incoming flow (it closes the innermost open fork). A node's
     * structure is the open forks enclosing it ("[]" for none); its latest fork and join are the last passed on the way
     * to it (from the nodes without an incoming flow, each node taken on the first way that reaches it).
     */
    public java.util.Map<String, kd.bos.workflow.domain.model.NodeForkJoinModel> getForkJoinModels() {
        Map<String, List<String>> targets = new java.util.HashMap<>();
        Map<String, Integer> incoming = new java.util.HashMap<>();
        for (FlowElement element : flowElementMap.values()) {
            if (element instanceof SequenceFlow) {
                SequenceFlow flow = (SequenceFlow) element;
                targets.computeIfAbsent(flow.getSourceRef(), k -> new ArrayList<>()).add(flow.getTargetRef());
                incoming.merge(flow.getTargetRef(), 1, Integer::sum);
            }
        }
        Map<String, kd.bos.workflow.domain.model.NodeForkJoinModel> models = new LinkedHashMap<>();
        for (boolean roots : new boolean[] {true, false}) {
            for (String id : new ArrayList<>(flowElementMap.keySet())) {
                if (!roots || !incoming.containsKey(id)) {
                    walkForkJoin(id, new ArrayList<>(), null, null, targets, incoming, models);
                }
            }
        }
        return models;
    }
    private void walkForkJoin(String id, List<String> forks, String lastFork, String lastJoin, Map<String, List<String>> targets,
            Map<String, Integer> incoming, Map<String, kd.bos.workflow.domain.model.NodeForkJoinModel> models) {
        FlowElement element = flowElementMap.get(id);
        if (element == null || element instanceof SequenceFlow || models.containsKey(id)) {
            return;
        }
        boolean concurrent = element instanceof Gateway && !(element instanceof ExclusiveGateway);
        boolean join = concurrent && incoming.getOrDefault(id, 0) > 1;
        List<String> open = new ArrayList<>(forks);
        if (join && !open.isEmpty()) {
            open.remove(open.size() - 1);
        }
        models.put(id, new kd.bos.workflow.domain.model.NodeForkJoinModel(open.toString(), lastFork, lastJoin, join));
        List<String> next = targets.getOrDefault(id, new ArrayList<>());
        boolean fork = concurrent && next.size() > 1;
        if (fork) {
            open.add(id);
        }
        for (String target : next) {
            walkForkJoin(target, open, fork ? id : lastFork, join ? id : lastJoin, targets, incoming, models);
        }
    }
    public java.util.List<kd.bos.workflow.bpmn.model.Macro> getMacros() {
        return new java.util.ArrayList<>();
    }
    public Long getOrgUnitId() {
        return orgUnitId;
    }
    public String getProcessType() {
        return processType;
    }
    public <R>R getStartItems() {
        return null;
    }
    public <R>R getVariables() {
        return null;
    }
    public void removeFlowElement(String p0) {
        flowElementMap.remove(p0);
    }
    public void setAutoAuditWhenSamePerson(Boolean p0) {
        this.autoAuditWhenSamePerson = p0;
    }
    public void setEntraBill(String p0) {
        this.entraBill = p0;
    }
    public void setEntraBillId(String p0) {
        this.entraBillId = p0;
    }
    public void setEntraBillName(String p0) {
        this.entraBillName = p0;
    }
    public void setName(kd.bos.dataentity.entity.LocaleString p0) {
        this.localeName = p0;
        this.name = p0 != null ? p0.getLocaleValue() : null;
    }
    public void setProcessType(String p0) {
        this.processType = p0;
    }
    public void setWithdrawProcInAuditing(Boolean p0) {
        this.withdrawProcInAuditing = p0;
    }
    public kd.bos.dataentity.entity.LocaleString getLocaleName() {
        return localeName;
    }
    public Boolean getAutoAuditWhenSamePerson() {
        return autoAuditWhenSamePerson;
    }
    public Boolean getWithdrawProcInAuditing() {
        return withdrawProcInAuditing;
    }
    public void setOrgUnitId(Long orgUnitId) {
        this.orgUnitId = orgUnitId;
    }
    public boolean isSubProcess() {
        return false;
    }
    public java.util.Map<String, java.util.List<kd.bos.workflow.bpmn.model.dynamicpartial.DynamicModelPartial>> getDynamicModelPartial() {
        return new java.util.HashMap<>();
    }
    /** The version of the process definition the model is of (null for a model being designed). */
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    private String version;
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getNumber() {
        return number;
    }
    public void setFlowElementList(java.util.List<kd.bos.workflow.bpmn.model.FlowElement> p0) {
    }
    /** The process's designer properties (the converter keeps the root shape's properties here). */
    private final Map<String, Object> properties = new LinkedHashMap<>();
    public Map<String, Object> getProperties() {
        return properties;
    }
}
