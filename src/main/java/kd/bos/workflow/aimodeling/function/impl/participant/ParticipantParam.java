/*
 * Holds the arguments of the set-participant function as read-only fields: type, name and
 * valueType are marked required through FunctionParameter, org and relation are optional, and each
 * carries a FunctionEnum description key. The class declares only getters, with no setters or
 * constructor.
 */
package kd.bos.workflow.aimodeling.function.impl.participant;

import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;

/**
 * 设置参与人 function 的参数对象。
 */
public class ParticipantParam {

    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.ParticipantParam_type)
    private String type;

    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.ParticipantParam_name)
    private String name;

    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.ParticipantParam_org)
    private String org;

    /**
     * OrgRelationStrategy matches this against manager, direct and all, and falls back to manager
     * when it is null, empty or unmatched.
     */
    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.ParticipantParam_relation)
    private String relation;

    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.ParticipantParam_valueType)
    private String valueType;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getOrg() {
        return org;
    }

    public String getRelation() {
        return relation;
    }

    public String getValueType() {
        return valueType;
    }
}
