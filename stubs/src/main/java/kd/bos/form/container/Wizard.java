// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.container;

/** A step bar: its design-time steps (stepCount of them) and the options and current step last set. */
public class Wizard extends kd.bos.form.control.Control {
    private int stepCount;
    private java.util.List<kd.bos.form.control.StepsOption> stepsOptions;
    private java.util.Map<String, Object> currentStep;

    @SuppressWarnings("unchecked")
    public <R>R getStepsOptions() {
        if (stepsOptions == null) {
            stepsOptions = new java.util.ArrayList<>();
            for (int i = 0; i < stepCount; i++) {
                stepsOptions.add(new kd.bos.form.control.StepsOption());
            }
        }
        return (R) new java.util.ArrayList<>(stepsOptions);
    }
    public java.util.Map<String, Object> getCurrentStep() {
        return currentStep;
    }
    public <R>R setWizardCurrentStep(java.util.Map<String,Object> p0) {
        this.currentStep = p0;
        return null;
    }
    public <R>R setWizardStepsOptions(java.util.List<kd.bos.form.control.StepsOption> p0) {
        this.stepsOptions = new java.util.ArrayList<>(p0);
        return null;
    }
}
