// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.operate;

/** An operation of a form: its key, type and option. */
public class AbstractOperate {
    public String getOperateKey() {
        return operateKey;
    }
    public kd.bos.dataentity.OperateOption getOption() {
        return option;
    }
    public String getType() {
        return type;
    }
    public void setOption(kd.bos.dataentity.OperateOption p0) {
        this.option = p0;
    }

    // Stand-in state: set by the host when it runs the operation.
    private String operateKey;
    private String type;
    private kd.bos.dataentity.OperateOption option = new kd.bos.dataentity.OperateOption();

    /** What the operation itself does on the page once the plugins let it run (nothing for most stand-in operations). */
    public void run(kd.bos.form.IFormView view) {
    }
}
