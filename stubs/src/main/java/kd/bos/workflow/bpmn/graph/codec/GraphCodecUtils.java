// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.graph.codec;

public class GraphCodecUtils {
    /** The model as the designer's graph JSON text (the host's JSON converter). */
    @SuppressWarnings("unchecked")
    public static <R>R convertBpmnModelToJSON(kd.bos.workflow.bpmn.model.BpmnModel p0) {
        return p0 == null ? null : (R) new kd.bos.workflow.bpmn.converter.BpmnJsonConverter().convertToJson(p0).toString();
    }
    /** The model as the designer's graph XML: one mxCell a process element (id, name, stencil type; a flow's ends). */
    @SuppressWarnings("unchecked")
    public static <R>R convertBpmnModelToXML(kd.bos.workflow.bpmn.model.BpmnModel p0) {
        if (p0 == null || p0.getMainProcess() == null) {
            return null;
        }
        StringBuilder xml = new StringBuilder("<mxGraphModel><root><mxCell id=\"").append(xmlText(p0.getMainProcess().getId())).append("\"/>");
        for (kd.bos.workflow.bpmn.model.FlowElement element : p0.getMainProcess().getFlowElements()) {
            xml.append("<mxCell id=\"").append(xmlText(element.getId())).append("\" value=\"").append(xmlText(element.getName()))
                .append("\" style=\"").append(xmlText(element.getType())).append('"');
            if (element instanceof kd.bos.workflow.bpmn.model.SequenceFlow) {
                kd.bos.workflow.bpmn.model.SequenceFlow flow = (kd.bos.workflow.bpmn.model.SequenceFlow) element;
                xml.append(" edge=\"1\" source=\"").append(xmlText(flow.getSourceRef())).append("\" target=\"").append(xmlText(flow.getTargetRef())).append('"');
            } else {
                xml.append(" vertex=\"1\"");
            }
            xml.append("/>");
        }
        return (R) xml.append("</root></mxGraphModel>").toString();
    }
    public static <R>R convertBpmnModelToXML(kd.bos.workflow.bpmn.model.BpmnModel p0, kd.bos.workflow.bpmn.graph.codec.GraphCodecContext p1) {
        return convertBpmnModelToXML(p0);
    }
    /**
     * A model of the configured cells: the "Process" config gives the process (itemId, number), each
     * other config a node of its type (itemId, number, name) at the origin; no flows.
     */
    @SuppressWarnings("unchecked")
    public static <R>R getDefaultBpmnModel(String p0, java.util.List<java.util.Map<String,Object>> p1) {
        com.alibaba.fastjson.JSONObject root = new com.alibaba.fastjson.JSONObject();
        root.put("resourceId", "node_1");
        root.put("stencil", java.util.Collections.singletonMap("id", "BPMNDiagram"));
        com.alibaba.fastjson.JSONObject props = new com.alibaba.fastjson.JSONObject();
        com.alibaba.fastjson.JSONArray shapes = new com.alibaba.fastjson.JSONArray();
        for (java.util.Map<String, Object> config : p1) {
            if ("Process".equals(config.get("type"))) {
                props.put("process_id", config.get("itemId"));
                props.put("number", config.get("number"));
                continue;
            }
            com.alibaba.fastjson.JSONObject shape = new com.alibaba.fastjson.JSONObject();
            shape.put("resourceId", config.get("itemId"));
            shape.put("stencil", java.util.Collections.singletonMap("id", config.get("type")));
            com.alibaba.fastjson.JSONObject cellProps = new com.alibaba.fastjson.JSONObject();
            cellProps.put("number", config.get("number"));
            cellProps.put("name", config.get("name"));
            shape.put("properties", cellProps);
            shape.put("bounds", com.alibaba.fastjson.JSON.parseObject("{\"upperLeft\":{\"x\":0,\"y\":0},\"lowerRight\":{\"x\":150,\"y\":50}}"));
            shape.put("outgoing", new com.alibaba.fastjson.JSONArray());
            shapes.add(shape);
        }
        root.put("properties", props);
        root.put("childShapes", shapes);
        try {
            return (R) new kd.bos.workflow.bpmn.converter.BpmnJsonConverter().convertToBpmnModel(
                new com.fasterxml.jackson.databind.ObjectMapper().readTree(root.toJSONString()));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
    /** The domain model (stencil categories) of a model type, read from the resource domainmodels/<id>.json. */
    public static kd.bos.metadata.domainmodel.DomainModelType getDomainType(String p0) {
        if (p0 == null) {
            return null;
        }
        try (java.io.InputStream in = GraphCodecUtils.class.getClassLoader().getResourceAsStream("domainmodels/" + p0 + ".json")) {
            if (in == null) {
                return null;
            }
            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(
                new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            kd.bos.metadata.domainmodel.DomainModelType model = new kd.bos.metadata.domainmodel.DomainModelType();
            model.setId(p0);
            for (Object c : json.getJSONArray("categories")) {
                com.alibaba.fastjson.JSONObject cj = (com.alibaba.fastjson.JSONObject) c;
                kd.bos.metadata.domainmodel.Category category = new kd.bos.metadata.domainmodel.Category();
                category.setId(cj.getString("id"));
                category.setName(new kd.bos.dataentity.entity.LocaleString(cj.getString("name")));
                category.setBaseType(cj.getString("baseType"));
                category.setVisible(cj.getBooleanValue("visible"));
                for (Object e : cj.getJSONArray("elementTypes")) {
                    com.alibaba.fastjson.JSONObject ej = (com.alibaba.fastjson.JSONObject) e;
                    kd.bos.metadata.domainmodel.ElementType type = new kd.bos.metadata.domainmodel.ElementType();
                    type.setId(ej.getString("id"));
                    type.setName(new kd.bos.dataentity.entity.LocaleString(ej.getString("name")));
                    type.setPackageName(ej.getString("packageName"));
                    type.setContainer(ej.getBooleanValue("container"));
                    type.setInside(ej.getBooleanValue("inside"));
                    com.alibaba.fastjson.JSONArray props = ej.getJSONArray("properties");
                    for (int i = 0; props != null && i < props.size(); i++) {
                        type.getProperties().add(props.getJSONObject(i).toJavaObject(kd.bos.metadata.domainmodel.Property.class));
                    }
                    category.getElementTypes().add(type);
                }
                model.getCategories().add(category);
            }
            return model;
        } catch (java.io.IOException e) {
            throw new IllegalStateException("domain model " + p0 + " unreadable", e);
        }
    }
    /** The designer model type of a process type: an audit flow is drawn in the WorkflowModel, a business flow in the BizFlowModel; other types keep their name. */
    public static String getModelTypeByProcessType(Object p0) {
        if ("AuditFlow".equals(String.valueOf(p0))) {
            return "WorkflowModel";
        }
        if ("BizFlow".equals(String.valueOf(p0))) {
            return "BizFlowModel";
        }
        return p0 == null ? null : String.valueOf(p0);
    }
    /** A stencil default value p1 as the node gets it: the stand-in knows no special syntax, so the value as given. */
    @SuppressWarnings("unchecked")
    public static <R>R handlSpecialValue(kd.bos.workflow.bpmn.graph.model.IValueContext p0, Object p1) {
        return (R) p1;
    }
    public static boolean isSSCApprove(String p0) {
        return false;
    }
    public static <R>R updateStyleProperty(String p0, String p1, Object p2) {
        return null;
    }
    private static String xmlText(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
