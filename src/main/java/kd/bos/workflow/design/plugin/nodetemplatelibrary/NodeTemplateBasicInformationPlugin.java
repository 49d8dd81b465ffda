package kd.bos.workflow.design.plugin.nodetemplatelibrary;

public class NodeTemplateBasicInformationPlugin {
}
