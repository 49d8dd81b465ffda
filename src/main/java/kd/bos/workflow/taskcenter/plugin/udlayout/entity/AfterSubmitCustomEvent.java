/*
 * Event argument fired after the approval page submits, carrying only the base source, key, event
 * name and arguments.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout.entity;

import kd.bos.form.events.CustomEventArgs;

/**
 * 审批页面提交后的自定义事件
 */
public class AfterSubmitCustomEvent extends CustomEventArgs {
    private static final long serialVersionUID = 1L;

    public AfterSubmitCustomEvent(Object source, String key, String eventName, String eventArgs) {
        super(source, key, eventName, eventArgs);
    }
}
