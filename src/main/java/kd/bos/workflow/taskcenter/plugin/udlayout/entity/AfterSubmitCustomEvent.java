package kd.bos.workflow.taskcenter.plugin.udlayout.entity;

public class AfterSubmitCustomEvent extends kd.bos.form.events.CustomEventArgs {
}
