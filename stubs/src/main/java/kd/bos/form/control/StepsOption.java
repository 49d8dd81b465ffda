// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class StepsOption {
    private String status;

    public String getStatus() {
        return status;
    }
    public <R>R setStatus(String p0) {
        this.status = p0;
        return null;
    }
}
