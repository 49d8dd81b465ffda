package kd.bos.workflow.autogonext.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Attached by class name (ApprovalPluginUtil.jumpToRightPageForApproval) to the processing page a
 * task is moved to, which keeps the first page's close callback. No caller uses a member of its
 * own; the platform creates it for that page.
 */
public class ApprovalBeforeClosedPlugin extends AbstractFormPlugin {
}
