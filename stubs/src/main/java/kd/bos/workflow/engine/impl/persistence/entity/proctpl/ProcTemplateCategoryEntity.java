// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.proctpl;

public class ProcTemplateCategoryEntity {
    public <R>R getId() {
        return null;
    }
}
