// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.enumeration;

public enum ConditionalRuleType {
    DELEGATESETTINGRULE, auditPointsBizRule, auditPointsRule, autoApproval, batchOpRule, billSubjectRule,
    bpmProcStartUp, closeProcess, configScheme, eventStartUp, msgSendRule, participant, processStartUp,
    sequenceFlow, skip, taskCloseRule, taskSubjectRule;
    public static String getTypeName(String p0) {
        return p0;
    }
}
