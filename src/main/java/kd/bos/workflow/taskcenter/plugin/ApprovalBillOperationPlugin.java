package kd.bos.workflow.taskcenter.plugin;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * Attached by class name (ShowForm) to a bill opened from the task center for a user, next to the
 * "type", "parentPageId" and "istohandle" parameters. No caller uses a member of its own; the
 * platform creates it for the bill page.
 */
public class ApprovalBillOperationPlugin extends AbstractBillPlugIn {
}
