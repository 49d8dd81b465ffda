// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.log;

public class SceneType {
    public static kd.bos.workflow.engine.impl.log.SceneType JUST_ADDRESS_PROCEDURE = new kd.bos.workflow.engine.impl.log.SceneType();
    public <R>R getType() {
        return null;
    }
}
