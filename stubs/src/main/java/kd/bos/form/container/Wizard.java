// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.container;

public class Wizard extends kd.bos.form.control.Control {
    public <R>R getStepsOptions() {
        return null;
    }
    public <R>R setWizardCurrentStep(java.util.Map<String,Object> p0) {
        return null;
    }
    public <R>R setWizardStepsOptions(java.util.List<kd.bos.form.control.StepsOption> p0) {
        return null;
    }
}
