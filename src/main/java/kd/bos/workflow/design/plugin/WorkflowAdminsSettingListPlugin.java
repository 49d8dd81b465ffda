/*
 * Declares a list plugin with no members of its own, inheriting everything from
 * AbstractListPlugin.
 */
package kd.bos.workflow.design.plugin;

import kd.bos.list.plugin.AbstractListPlugin;

public class WorkflowAdminsSettingListPlugin extends AbstractListPlugin {

}
