/*
 * Once new data is created, disables the inbound and outbound message rule fields when the page
 * was opened without an entityid parameter.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import java.util.EventObject;

import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;

/**
 * Message page of a node template: message rules need the template's bill.
 */
public class NodeTemplateMessagePlugin extends AbstractWorkflowPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Without a bill the template has no bill fields to offer.
        String entityId = (String) this.getView().getFormShowParameter().getCustomParam("entityid");
        // Only a missing bill changes the fields; otherwise they keep the state the form and base
        // plugin gave them.
        if (WfUtils.isEmpty(entityId)) {
            this.getView().setEnable(Boolean.FALSE, "inmsg_rule", "outmsg_rule");
        }
    }
}
