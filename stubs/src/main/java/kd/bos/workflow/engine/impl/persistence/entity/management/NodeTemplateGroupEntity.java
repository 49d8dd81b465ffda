// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

/** A node template group row of wf_nodetemplategroup. */
public class NodeTemplateGroupEntity {
    private Long id;
    public Long getId() {
        return id;
    }
    public void setId(Long p0) {
        this.id = p0;
    }
}
