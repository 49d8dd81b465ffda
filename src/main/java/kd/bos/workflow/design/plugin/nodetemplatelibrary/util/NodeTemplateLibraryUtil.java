/*
 * Runs read-only queries against the node template and template group entities. It lists a node's
 * enabled "B" extensions, reads a template's isextend flag, and checks a group's isinitialization
 * and number. Every method returns an empty list or false for blank input or missing rows instead
 * of throwing. The one exception is a non-numeric group id.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.api.NodeTemplate;
import kd.bos.workflow.engine.WfUtils;

/**
 * Lookups of the node template library (wf_nodetemplate, wf_nodetemplategroup).
 */
public class NodeTemplateLibraryUtil {

    private static final String WF_NODETEMPLATE = "wf_nodetemplate";

    private static final String WF_NODETEMPLATEGROUP = "wf_nodetemplategroup";

    /**
     * A group counts as the system node group only when its number is exactly this string.
     */
    private static final String SYSTEM_NODE_GROUP_NUMBER = "nodeTemplate_SystemNode";

    private NodeTemplateLibraryUtil() {
    }

    /**
     * The enabled extensions (development type "B") of the node whose stencil type is given.
     */
    public static List<NodeTemplate> getExtendNodeTemplateBystencilType(String stencilType) {
        // Always returns a mutable list, never null, so callers can iterate over it or add to it
        // directly.
        List<NodeTemplate> templates = new ArrayList<>();
        if (WfUtils.isEmpty(stencilType)) {
            return templates;
        }
        // All three conditions must hold: the stencil type matches, development type is "B", and
        // the enable value is the string "1".
        QFilter[] filters = { new QFilter("stenciltype", "=", stencilType),
                new QFilter("developmenttype", "=", "B"), new QFilter("enable", "=", "1") };
        // Ordered oldest first by creation time, so extensions keep the order in which they were
        // added.
        DynamicObjectCollection rows = QueryServiceHelper.query(WF_NODETEMPLATE, "number,name,stenciltype", filters,
                "createtime asc");
        if (rows == null) {
            return templates;
        }
        for (DynamicObject row : rows) {
            templates.add(new NodeTemplate(row.getString("number"), row.getString("name"),
                    row.getString("stenciltype")));
        }
        return templates;
    }

    /**
     * Whether the node template with this number may be extended.
     */
    public static boolean isScalableNodes(String number) {
        if (WfUtils.isEmpty(number)) {
            return false;
        }
        QFilter[] filters = { new QFilter("number", "=", number) };
        // Only the isextend field is read; a number that matches no template gives false.
        DynamicObject template = QueryServiceHelper.queryOne(WF_NODETEMPLATE, "isextend", filters);
        return template != null && template.getBoolean("isextend");
    }

    /**
     * Whether the group is preset (isinitialization "A").
     */
    public static boolean isSystemInitializationGroup(String groupId) {
        // Only the literal "A" counts as preset; a missing group or any other value gives false.
        DynamicObject group = getGroup(groupId, "isinitialization");
        return group != null && "A".equals(group.getString("isinitialization"));
    }

    /**
     * Whether the group is the system node group.
     */
    public static boolean isSystemNodeGroup(String groupId) {
        DynamicObject group = getGroup(groupId, "number");
        return group != null && SYSTEM_NODE_GROUP_NUMBER.equals(group.getString("number"));
    }

    private static DynamicObject getGroup(String groupId, String fields) {
        // An empty id or "0" means no group, so both checks return false without a query.
        if (WfUtils.isEmpty(groupId) || "0".equals(groupId)) {
            return null;
        }
        // A non-numeric id makes Long.valueOf throw NumberFormatException, which callers see
        // directly.
        QFilter[] filters = { new QFilter("id", "=", Long.valueOf(groupId)) };
        return QueryServiceHelper.queryOne(WF_NODETEMPLATEGROUP, fields, filters);
    }
}
