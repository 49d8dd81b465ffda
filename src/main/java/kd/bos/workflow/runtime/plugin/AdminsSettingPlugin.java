/*
 * Declares a workflow plugin that adds no members to AbstractWorkflowPlugin.
 */
package kd.bos.workflow.runtime.plugin;

import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;

public class AdminsSettingPlugin extends AbstractWorkflowPlugin {
	
}
