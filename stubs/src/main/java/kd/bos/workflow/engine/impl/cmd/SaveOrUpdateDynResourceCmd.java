// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd;

public class SaveOrUpdateDynResourceCmd {
    /** The node p0 of the model (its name and type) as a task whose one participant entry names the users p2 (ids joined by ","). */
    public static kd.bos.workflow.bpmn.model.UserTask createUserTask(String p0, kd.bos.workflow.bpmn.model.BpmnModel p1, String p2) {
        kd.bos.workflow.bpmn.model.FlowElement node = p1 == null ? null : p1.getFlowElement(p0);
        kd.bos.workflow.bpmn.model.UserTask task = new kd.bos.workflow.bpmn.model.AuditTask();
        task.setId(p0);
        task.setType(node != null && node.getType() != null ? node.getType() : "AuditTask");
        if (node != null) {
            task.setName(node.getName());
        }
        kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl person =
            new kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl();
        person.setType("person");
        person.setValue(p2);
        kd.bos.workflow.bpmn.model.ParticipatantModel participant = new kd.bos.workflow.bpmn.model.ParticipatantModel();
        participant.setParticipant(new java.util.ArrayList<>(java.util.List.of(person)));
        task.setParticipant(participant);
        return task;
    }
}
