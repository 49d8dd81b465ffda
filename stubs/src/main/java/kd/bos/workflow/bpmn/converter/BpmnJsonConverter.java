// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.converter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.EndEvent;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.GraphicInfo;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.bpmn.model.StartEvent;

/**
 * Converts between a BpmnModel and the designer's JSON: a root (resourceId node_1) with {@code properties}
 * (process_id, number, name, entraBill, orgUnitId...) and {@code childShapes}, each with resourceId,
 * stencil.id, properties, bounds, outgoing, and for flows source/target. A shape's properties are kept on
 * its element (the root's on the process) and fill the element's fields of the same names; written back,
 * the fields that hold a value go over the kept properties.
 */
public class BpmnJsonConverter {
    /**
     * Reading a value skips the members it has no setter for (e.g. a participant's read-only ones) instead of dropping it,
     * and matches member names without case (the designer's panels store their lower-case field keys).
     */
    private static final ObjectMapper MAPPER = com.fasterxml.jackson.databind.json.JsonMapper.builder()
        .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
        .disable(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        .enable(com.fasterxml.jackson.databind.MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES).build();
    private static final List<String> SKIPPED = Arrays.asList("incomingFlows", "outgoingFlows", "properties");

    /** The node as a shape: resourceId, stencil and its fields under properties. */
    public ObjectNode convertDefaultFlowElementToJson(FlowNode p0) {
        ObjectNode shape = MAPPER.createObjectNode();
        shape.put("resourceId", p0.getId());
        shape.putObject("stencil").put("id", p0.getType());
        ObjectNode props = shape.putObject("properties");
        props.put("itemId", p0.getId());
        for (Class<?> c = p0.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || SKIPPED.contains(f.getName()) || props.has(f.getName())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object value = f.get(p0);
                    if (value != null) {
                        props.set(f.getName(), MAPPER.valueToTree(value));
                    }
                } catch (Exception e) {
                    // a value that does not serialise is left out
                }
            }
        }
        return shape;
    }

    public BpmnModel convertToBpmnModel(JsonNode p0) {
        BpmnModel model = new BpmnModel();
        JsonNode props = p0.path("properties");
        kd.bos.workflow.bpmn.model.Process process = new kd.bos.workflow.bpmn.model.Process();
        if (props.isObject()) {
            process.getProperties().putAll(MAPPER.convertValue(props, Map.class));
        }
        process.setId(text(props, "process_id"));
        process.setNumber(text(props, "number"));
        process.setName(new LocaleString(text(props, "name")));
        process.setEntraBill(text(props, "entraBill"));
        process.setEntraBillId(text(props, "entraBillId"));
        process.setEntraBillName(text(props, "entraBillName"));
        process.setProcessType(text(props, "processType"));
        if (props.hasNonNull("orgUnitId")) {
            process.setOrgUnitId(props.get("orgUnitId").asLong());
        }
        if (props.hasNonNull("withdrawProcInAuditing")) {
            process.setWithdrawProcInAuditing(props.get("withdrawProcInAuditing").asBoolean());
        }
        model.addProcess(process);
        List<JsonNode> flows = new ArrayList<>();
        Map<String, String> flowSources = new HashMap<>();
        for (JsonNode shape : p0.path("childShapes")) {
            String type = shape.path("stencil").path("id").asText();
            String id = shape.path("resourceId").asText();
            if ("SequenceFlow".equals(type)) {
                flows.add(shape);
                continue;
            }
            FlowNode node = newNode(type);
            node.setId(id);
            node.setType(type);
            node.setNumber(text(shape.path("properties"), "number"));
            node.setName(text(shape.path("properties"), "name"));
            readProperties(shape.path("properties"), node);
            if (shape.hasNonNull("style")) {
                node.setStyle(shape.get("style").asText());
            }
            process.addFlowElement(node);
            JsonNode ul = shape.path("bounds").path("upperLeft");
            JsonNode lr = shape.path("bounds").path("lowerRight");
            GraphicInfo info = new GraphicInfo();
            info.setX(ul.path("x").asDouble());
            info.setY(ul.path("y").asDouble());
            info.setWidth(lr.path("x").asDouble() - ul.path("x").asDouble());
            info.setHeight(lr.path("y").asDouble() - ul.path("y").asDouble());
            model.addGraphicInfo(id, info);
            for (JsonNode out : shape.path("outgoing")) {
                flowSources.put(out.path("resourceId").asText(), id);
            }
        }
        for (JsonNode shape : flows) {
            String id = shape.path("resourceId").asText();
            String source = shape.path("source").hasNonNull("resourceId")
                    ? shape.path("source").get("resourceId").asText() : flowSources.get(id);
            SequenceFlow flow = new SequenceFlow(source, shape.path("target").path("resourceId").asText(null));
            flow.setId(id);
            flow.setType("SequenceFlow");
            flow.setNumber(text(shape.path("properties"), "number"));
            flow.setName(text(shape.path("properties"), "name"));
            readProperties(shape.path("properties"), flow);
            process.addFlowElement(flow);
            FlowElement from = process.getFlowElement(flow.getSourceRef());
            FlowElement to = process.getFlowElement(flow.getTargetRef());
            flow.setSourceFlowElement(from);
            if (from instanceof FlowNode) {
                ((FlowNode) from).getOutgoingFlows().add(flow);
            }
            if (to instanceof FlowNode) {
                ((FlowNode) to).getIncomingFlows().add(flow);
            }
            model.addFlowGraphicInfoList(id, new ArrayList<>());
        }
        return model;
    }

    /** The model as the designer's JSON: the main process's fields under properties, a shape per element. */
    public ObjectNode convertToJson(BpmnModel p0) {
        ObjectNode root = MAPPER.createObjectNode();
        kd.bos.workflow.bpmn.model.Process process = p0.getMainProcess();
        root.put("resourceId", "node_1");
        root.putObject("stencil").put("id", "BPMNDiagram");
        ObjectNode props = root.putObject("properties");
        props.setAll((ObjectNode) MAPPER.valueToTree(process.getProperties()));
        props.put("process_id", process.getId());
        props.put("number", process.getNumber());
        props.put("name", process.getName() == null ? null : String.valueOf(process.getName()));
        props.put("entraBill", process.getEntraBill());
        props.put("processType", process.getProcessType());
        props.put("orgUnitId", process.getOrgUnitId());
        putIfSet(props, "entraBillId", process.getEntraBillId());
        putIfSet(props, "entraBillName", process.getEntraBillName());
        putIfSet(props, "autoAuditWhenSamePerson", process.getAutoAuditWhenSamePerson());
        putIfSet(props, "withdrawProcInAuditing", process.getWithdrawProcInAuditing());
        com.fasterxml.jackson.databind.node.ArrayNode shapes = root.putArray("childShapes");
        for (FlowElement element : process.getFlowElements()) {
            ObjectNode shape = shapes.addObject();
            shape.put("resourceId", element.getId());
            shape.putObject("stencil").put("id", element.getType());
            writeProperties(element, shape.putObject("properties")).put("number", element.getNumber()).put("name", element.getName());
            if (element instanceof SequenceFlow) {
                SequenceFlow flow = (SequenceFlow) element;
                shape.putObject("source").put("resourceId", flow.getSourceRef());
                shape.putObject("target").put("resourceId", flow.getTargetRef());
                continue;
            }
            if (!(element instanceof FlowNode)) {
                continue;
            }
            FlowNode node = (FlowNode) element;
            if (node.getStyle() != null) {
                shape.put("style", node.getStyle());
            }
            GraphicInfo info = p0.getGraphicInfo(element.getId());
            if (info != null) {
                ObjectNode bounds = shape.putObject("bounds");
                bounds.putObject("upperLeft").put("x", info.getX()).put("y", info.getY());
                bounds.putObject("lowerRight").put("x", info.getX() + info.getWidth()).put("y", info.getY() + info.getHeight());
            }
            com.fasterxml.jackson.databind.node.ArrayNode outgoing = shape.putArray("outgoing");
            for (SequenceFlow flow : node.getOutgoingFlows()) {
                outgoing.addObject().put("resourceId", flow.getId());
            }
        }
        return root;
    }

    /** Replaces the model's processes and graphics with those of the JSON. */
    public BpmnModel modifyBpmn(BpmnModel p0, JsonNode p1) {
        BpmnModel converted = convertToBpmnModel(p1);
        p0.getProcesses().clear();
        p0.getProcesses().addAll(converted.getProcesses());
        p0.getLocationMap().clear();
        p0.getLocationMap().putAll(converted.getLocationMap());
        p0.getFlowLocationMap().clear();
        p0.getFlowLocationMap().putAll(converted.getFlowLocationMap());
        return p0;
    }

    /** Keeps the shape's properties on the element, and sets the element's fields of the same names. */
    @SuppressWarnings("unchecked")
    private static void readProperties(JsonNode props, FlowElement element) {
        if (!props.isObject()) {
            return;
        }
        element.getProperties().putAll(MAPPER.convertValue(props, Map.class));
        for (Field f : fields(element)) {
            String key = caselessKey(props, f.getName());
            if (props.hasNonNull(key)) {
                try {
                    f.set(element, MAPPER.convertValue(props.get(key), MAPPER.constructType(f.getGenericType())));
                } catch (Exception e) {
                    // a value of another shape stays in the properties only
                }
            }
        }
    }

    /** The element's kept properties, then its fields that hold a value (under the kept property's spelling). */
    private static ObjectNode writeProperties(FlowElement element, ObjectNode props) {
        props.setAll((ObjectNode) MAPPER.valueToTree(element.getProperties()));
        for (Field f : fields(element)) {
            try {
                Object value = f.get(element);
                boolean empty = value == null || Boolean.FALSE.equals(value) || "".equals(value)
                    || value instanceof Number && ((Number) value).doubleValue() == 0
                    || value instanceof java.util.Collection && ((java.util.Collection<?>) value).isEmpty()
                    || value instanceof Map && ((Map<?, ?>) value).isEmpty();
                if (!empty) {
                    props.set(caselessKey(props, f.getName()), MAPPER.valueToTree(value));
                }
            } catch (Exception e) {
                // a value that does not serialise is left out
            }
        }
        return props;
    }

    private static List<Field> fields(FlowElement element) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = element.getClass(); c != kd.bos.workflow.bpmn.model.BaseElement.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !SKIPPED.contains(f.getName())
                    && !Arrays.asList("sourceRef", "targetRef", "style", "type", "sourceFlowElement").contains(f.getName())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static FlowNode newNode(String type) {
        if (type.startsWith("Start")) {
            return new StartEvent();
        }
        if (type.startsWith("End")) {
            return new EndEvent();
        }
        try {
            Object node = Class.forName(FlowNode.class.getPackage().getName() + "." + type).getDeclaredConstructor().newInstance();
            if (node instanceof FlowNode) {
                return (FlowNode) node;
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            // not a model class of its own: a plain node
        }
        return new FlowNode();
    }

    /** Writes a process field that holds a value over the kept property of the same name. */
    private static void putIfSet(ObjectNode props, String field, Object value) {
        if (value != null) {
            props.set(field, MAPPER.valueToTree(value));
        }
    }

    /** The property name, or when the properties lack it the first one equal to it without case (a panel stores its field keys). */
    private static String caselessKey(JsonNode props, String name) {
        if (!props.has(name)) {
            for (java.util.Iterator<String> it = props.fieldNames(); it.hasNext();) {
                String key = it.next();
                if (key.equalsIgnoreCase(name)) {
                    return key;
                }
            }
        }
        return name;
    }

    private static String text(JsonNode node, String field) {
        return node.hasNonNull(field) ? node.get(field).asText() : null;
    }
}
