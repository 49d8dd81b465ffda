// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.precomputation;

public class PreComputorRecordItem extends kd.bos.workflow.engine.precomputor.IPreComputorRecordItem {
}
