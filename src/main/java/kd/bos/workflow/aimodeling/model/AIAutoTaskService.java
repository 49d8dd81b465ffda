/*
 * Serializable holder for the list of interface names an automatic node calls. The list is read
 * and written as a whole.
 */
package kd.bos.workflow.aimodeling.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * 自动节点的服务配置：调用的接口列表
 */
public class AIAutoTaskService implements Serializable {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    /**
     * Stored by reference and null until set, so callers must check it before iterating.
     */
    private List<String> interfaces;

    /**
     * @return the interfaces
     */
    public List<String> getInterfaces() {
        return this.interfaces;
    }

    /**
     * @param interfaces the interfaces to set
     */
    public void setInterfaces(List<String> interfaces) {
        this.interfaces = interfaces;
    }

}
