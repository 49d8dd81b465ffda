// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task.center.util;

/** One entry of the task center navigation (e.g. number wf_task, name "To-do"). */
public class NavigationTreeNode {
    private String id;
    private String name;
    private String number;

    public String getId() {
        return id;
    }
    public void setId(String p0) {
        this.id = p0;
    }
    public String getName() {
        return name;
    }
    public void setName(String p0) {
        this.name = p0;
    }
    public String getNumber() {
        return number;
    }
    public void setNumber(String p0) {
        this.number = p0;
    }
}
