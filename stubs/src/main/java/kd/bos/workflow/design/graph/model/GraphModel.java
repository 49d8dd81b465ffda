// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.design.graph.model;

public class GraphModel {
    private kd.bos.workflow.bpmn.graph.model.GraphCell rootCell;
    private kd.bos.workflow.bpmn.model.BpmnModel bpmnModel;
    public GraphModel() {
    }
    private String modeType;
    private String modelJson;

    /**
     * Parses the designer's graph JSON (resourceId, stencil, properties, bounds, outgoing, target,
     * dockers, style, childShapes) into cells, and into a BpmnModel with the host's JSON converter.
     */
    public GraphModel(String p0, String p1) {
        this.modeType = p0;
        this.modelJson = p1;
        if (p1 != null && !p1.trim().isEmpty()) {
            rootCell = parseCell(com.alibaba.fastjson.JSON.parseObject(p1));
            try {
                bpmnModel = new kd.bos.workflow.bpmn.converter.BpmnJsonConverter()
                    .convertToBpmnModel(new com.fasterxml.jackson.databind.ObjectMapper().readTree(p1));
            } catch (java.io.IOException e) {
                throw new IllegalArgumentException("graph JSON unreadable", e);
            }
        }
    }

    /** The JSON each parsed cell came from: its other keys are written back as they were. */
    private final java.util.Map<kd.bos.workflow.bpmn.graph.model.GraphCell, com.alibaba.fastjson.JSONObject> sources = new java.util.IdentityHashMap<>();

    private kd.bos.workflow.bpmn.graph.model.GraphCell parseCell(com.alibaba.fastjson.JSONObject json) {
        kd.bos.workflow.bpmn.graph.model.GraphCell cell = new kd.bos.workflow.bpmn.graph.model.GraphCell();
        sources.put(cell, json);
        cell.setResourceId(json.getString("resourceId"));
        com.alibaba.fastjson.JSONObject stencil = json.getJSONObject("stencil");
        if (stencil != null) {
            cell.setStencil(new kd.bos.workflow.bpmn.graph.model.GraphStencil(stencil.getString("id")));
        }
        com.alibaba.fastjson.JSONObject properties = json.getJSONObject("properties");
        if (properties != null) {
            cell.setProperties(new java.util.LinkedHashMap<>(properties));
            cell.setName(properties.getString("name"));
            cell.setNumber(properties.getString("number"));
        }
        cell.setStyle(json.getString("style"));
        com.alibaba.fastjson.JSONObject bounds = json.getJSONObject("bounds");
        if (bounds != null) {
            kd.bos.workflow.bpmn.graph.model.GraphBound bound = new kd.bos.workflow.bpmn.graph.model.GraphBound();
            bound.setUpperLeft(point(bounds.getJSONObject("upperLeft")));
            bound.setLowerRight(point(bounds.getJSONObject("lowerRight")));
            cell.setBounds(bound);
        }
        com.alibaba.fastjson.JSONArray outgoing = json.getJSONArray("outgoing");
        for (int i = 0; outgoing != null && i < outgoing.size(); i++) {
            cell.getOutgoing().add(new kd.bos.workflow.bpmn.graph.model.GraphItem(outgoing.getJSONObject(i).getString("resourceId")));
        }
        com.alibaba.fastjson.JSONObject target = json.getJSONObject("target");
        if (target != null) {
            cell.setEdge(true);
            cell.setTarget(new kd.bos.workflow.bpmn.graph.model.GraphItem(target.getString("resourceId")));
        }
        com.alibaba.fastjson.JSONArray dockers = json.getJSONArray("dockers");
        for (int i = 0; dockers != null && i < dockers.size(); i++) {
            cell.getDockers().add(point(dockers.getJSONObject(i)));
        }
        com.alibaba.fastjson.JSONArray children = json.getJSONArray("childShapes");
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                cell.getChildShapes().add(parseCell(children.getJSONObject(i)));
            }
        }
        return cell;
    }

    private static kd.bos.workflow.bpmn.graph.model.GraphPoint point(com.alibaba.fastjson.JSONObject json) {
        return json == null ? null : new kd.bos.workflow.bpmn.graph.model.GraphPoint(json.getString("x"), json.getString("y"));
    }

    /** A cell back as the designer's graph JSON, with its current geometry. */
    private com.alibaba.fastjson.JSONObject toJson(kd.bos.workflow.bpmn.graph.model.GraphCell cell) {
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject(true);
        if (sources.containsKey(cell)) {
            json.putAll(sources.get(cell));
        }
        json.put("resourceId", cell.getResourceId());
        if (cell.getStencil() != null) {
            json.put("stencil", new com.alibaba.fastjson.JSONObject().fluentPut("id", cell.getStencil().getId()));
        }
        json.put("properties", cell.getProperties());
        if (cell.getStyle() != null) {
            json.put("style", cell.getStyle());
        }
        if (cell.getBounds() != null) {
            json.put("bounds", new com.alibaba.fastjson.JSONObject(true)
                .fluentPut("upperLeft", pointJson(cell.getBounds().getUpperLeft()))
                .fluentPut("lowerRight", pointJson(cell.getBounds().getLowerRight())));
        }
        com.alibaba.fastjson.JSONArray outgoing = new com.alibaba.fastjson.JSONArray();
        for (kd.bos.workflow.bpmn.graph.model.GraphItem item : cell.getOutgoing()) {
            outgoing.add(new com.alibaba.fastjson.JSONObject().fluentPut("resourceId", item.getResourceId()));
        }
        json.put("outgoing", outgoing);
        if (cell.getTarget() != null) {
            json.put("target", new com.alibaba.fastjson.JSONObject().fluentPut("resourceId", cell.getTarget().getResourceId()));
        }
        if (cell.getDockers() != null && !cell.getDockers().isEmpty()) {
            com.alibaba.fastjson.JSONArray dockers = new com.alibaba.fastjson.JSONArray();
            cell.getDockers().forEach(d -> dockers.add(pointJson(d)));
            json.put("dockers", dockers);
        }
        com.alibaba.fastjson.JSONArray children = new com.alibaba.fastjson.JSONArray();
        for (kd.bos.workflow.bpmn.graph.model.GraphCell child : cell.getChildShapes()) {
            children.add(toJson(child));
        }
        json.put("childShapes", children);
        return json;
    }

    private static com.alibaba.fastjson.JSONObject pointJson(kd.bos.workflow.bpmn.graph.model.GraphPoint p) {
        if (p == null) {
            return null;
        }
        return new com.alibaba.fastjson.JSONObject(true).fluentPut("x", number(p.getX())).fluentPut("y", number(p.getY()));
    }

    private static Object number(String text) {
        try {
            return text == null ? null : new java.math.BigDecimal(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    private static kd.bos.workflow.bpmn.graph.model.GraphCell find(kd.bos.workflow.bpmn.graph.model.GraphCell cell, String id) {
        if (cell == null || id == null) {
            return null;
        }
        if (id.equals(cell.getResourceId())) {
            return cell;
        }
        for (kd.bos.workflow.bpmn.graph.model.GraphCell child : cell.getChildShapes()) {
            kd.bos.workflow.bpmn.graph.model.GraphCell found = find(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
    public <R>R addCell(kd.bos.workflow.bpmn.graph.model.GraphCell p0) {
        if (rootCell == null) {
            rootCell = new kd.bos.workflow.bpmn.graph.model.GraphCell();
        }
        rootCell.getChildShapes().add(p0);
        cellsChanged = true;
        return null;
    }
    public <R>R cloneAndAddCells(java.util.List<kd.bos.workflow.bpmn.graph.model.GraphCell> p0, kd.bos.form.IFormView p1) {
        return null;
    }
    /** Adds the edge p0 from the cell p1 to the cell p2: the edge targets p2 and is one of p1's outgoing. */
    public <R>R connect(kd.bos.workflow.bpmn.graph.model.GraphCell p0, String p1, String p2) {
        p0.setEdge(true);
        p0.setTarget(new kd.bos.workflow.bpmn.graph.model.GraphItem(p2));
        addCell(p0);
        kd.bos.workflow.bpmn.graph.model.GraphCell source = find(rootCell, p1);
        if (source != null) {
            source.getOutgoing().add(new kd.bos.workflow.bpmn.graph.model.GraphItem(p0.getResourceId()));
        }
        return null;
    }
    public <R>R connectAddCell(kd.bos.workflow.bpmn.graph.model.GraphCell p0, String p1, kd.bos.workflow.bpmn.graph.model.GraphCell p2) {
        return null;
    }
    /** Removes the properties p2 of the cell p0. */
    public <R>R deleteProperties(String p0, String p1, String[] p2) {
        for (String name : p2) {
            deleteProperty(p0, p1, name);
        }
        return null;
    }
    /** Removes the property p2 of the cell p0. */
    public <R>R deleteProperty(String p0, String p1, String p2) {
        kd.bos.workflow.bpmn.graph.model.GraphCell cell = find(rootCell, p0);
        if (cell != null) {
            remove(cell.getProperties(), path(p1, p2));
            cellsChanged = true;
        }
        return null;
    }
    /** True when a cell changed since the BpmnModel was read from the cells. */
    private boolean cellsChanged;

    /** The BpmnModel of the graph; after cell edits it is read again from the cells (the same model object). */
    public kd.bos.workflow.bpmn.model.BpmnModel getBpmnModel() {
        if (cellsChanged && rootCell != null) {
            cellsChanged = false;
            com.fasterxml.jackson.databind.JsonNode json;
            try {
                json = new com.fasterxml.jackson.databind.ObjectMapper().readTree(toJson(rootCell).toJSONString());
            } catch (java.io.IOException e) {
                throw new IllegalStateException("graph JSON unreadable", e);
            }
            kd.bos.workflow.bpmn.converter.BpmnJsonConverter converter = new kd.bos.workflow.bpmn.converter.BpmnJsonConverter();
            bpmnModel = bpmnModel == null ? converter.convertToBpmnModel(json) : converter.modifyBpmn(bpmnModel, json);
        }
        return bpmnModel;
    }
    /** The graph as the designer's JSON, with the cells as they are now (the JSON given when there are no cells). */
    @SuppressWarnings("unchecked")
    public <R>R getBpmnModelJson() {
        return (R) (rootCell == null ? modelJson : toJson(rootCell).toJSONString());
    }
    /**
     * The properties of the cell with the resource id (the root cell's included) as JSON whose keys match without case, or
     * null; a multi-language text among them (a map of language to text, e.g. a name {"zh_CN": "..."}) is the platform's
     * multi-language value, which reads as its text (an empty name or documentation too: it reads as "").
     */
    @SuppressWarnings("unchecked")
    public <R>R getCellProperties(String p0) {
        kd.bos.workflow.bpmn.graph.model.GraphCell cell = find(rootCell, p0);
        if (cell == null) {
            return null;
        }
        com.alibaba.fastjson.JSONObject properties = (com.alibaba.fastjson.JSONObject) caseless(com.alibaba.fastjson.JSON.toJSON(cell.getProperties()));
        properties.replaceAll((k, v) -> isLocaleText(v) || v instanceof java.util.Map && ((java.util.Map<?, ?>) v).isEmpty()
            && ("name".equals(k) || "documentation".equals(k)) ? kd.bos.dataentity.entity.LocaleString.fromMap((java.util.Map<String, ?>) v) : v);
        return (R) properties;
    }
    private static boolean isLocaleText(Object value) {
        return value instanceof java.util.Map && !((java.util.Map<?, ?>) value).isEmpty() && ((java.util.Map<?, ?>) value).entrySet().stream()
            .allMatch(e -> String.valueOf(e.getKey()).matches("[a-z]{2}(_[A-Z]{2})?") && (e.getValue() == null || e.getValue() instanceof String));
    }
    public kd.bos.workflow.bpmn.graph.model.GraphCell getGraphCell(String p0) {
        kd.bos.workflow.bpmn.graph.model.GraphCell cell = find(rootCell, p0);
        return cell == rootCell ? null : cell;
    }
    @SuppressWarnings("unchecked")
    public <R>R getModeType() {
        return (R) modeType;
    }
    /** Property p2 of the cell with resource id p0 (p1 names its stencil), as setProperty stores it. */
    @SuppressWarnings("unchecked")
    public <R>R getProperty(String p0, String p1, String p2) {
        kd.bos.workflow.bpmn.graph.model.GraphCell cell = find(rootCell, p0);
        return cell == null ? null : (R) read(cell.getProperties(), path(p1, p2));
    }
    public kd.bos.workflow.bpmn.graph.model.GraphCell getRootCell() {
        return rootCell;
    }
    @SuppressWarnings("unchecked")
    public <R>R getRootCellProperty(String p0) {
        return rootCell == null ? null : (R) rootCell.getProperties().get(caselessKey(rootCell.getProperties(), p0));
    }
    public <R>R parentChanged(String p0, java.util.Map<String,String> p1) {
        return null;
    }
    /** Drops the cells with the given resource ids from the graph (wherever they stand). */
    public <R>R removeCells(java.util.List<kd.bos.workflow.bpmn.graph.model.GraphCell> p0) {
        java.util.Set<String> ids = new java.util.HashSet<>();
        p0.forEach(c -> ids.add(c.getResourceId()));
        java.util.Deque<kd.bos.workflow.bpmn.graph.model.GraphCell> open = new java.util.ArrayDeque<>();
        if (rootCell != null) {
            open.add(rootCell);
        }
        while (!open.isEmpty()) {
            kd.bos.workflow.bpmn.graph.model.GraphCell cell = open.poll();
            cell.getChildShapes().removeIf(child -> ids.contains(child.getResourceId()));
            open.addAll(cell.getChildShapes());
        }
        cellsChanged = true;
        return null;
    }
    /** Sets the properties of the cell p0 given as name, value pairs in p2. */
    public <R>R setProperties(String p0, String p1, Object[] p2) {
        for (int i = 0; i + 1 < p2.length; i += 2) {
            setProperty(p0, p1, (String) p2[i], p2[i + 1]);
        }
        return null;
    }
    /** As setProperties, and writes the pairs through the given properties object as well. */
    public <R>R setProperties(String p0, String p1, com.alibaba.fastjson.JSONObject p2, Object[] p3) {
        for (int i = 0; i + 1 < p3.length; i += 2) {
            setProperty(p0, p1, (String) p3[i], p3[i + 1], p2);
        }
        return null;
    }
    /** Sets property p2 of the cell with resource id p0 (p1 names its stencil). */
    public <R>R setProperty(String p0, String p1, String p2, Object p3) {
        kd.bos.workflow.bpmn.graph.model.GraphCell cell = find(rootCell, p0);
        if (cell != null) {
            write(cell.getProperties(), path(p1, p2), p3);
            cellsChanged = true;
            if ("name".equals(p2)) {
                cell.setName(p3 == null ? null : String.valueOf(p3));
            }
        }
        return null;
    }
    /** As setProperty, and writes the value through the given properties object as well. */
    public <R>R setProperty(String p0, String p1, String p2, Object p3, com.alibaba.fastjson.JSONObject p4) {
        setProperty(p0, p1, p2, p3);
        if (p4 != null) {
            write(p4, path(p1, p2), p3);
        }
        return null;
    }
    public <R>R splitEdge(kd.bos.workflow.bpmn.graph.model.GraphCell p0, kd.bos.workflow.bpmn.graph.model.GraphCell p1) {
        return null;
    }
    public <R>R updateGraphGeometry(kd.bos.workflow.bpmn.graph.model.GraphCell p0) {
        return null;
    }
    public void setRootCell(kd.bos.workflow.bpmn.graph.model.GraphCell rootCell) {
        this.rootCell = rootCell;
    }
    public void setBpmnModel(kd.bos.workflow.bpmn.model.BpmnModel bpmnModel) {
        this.bpmnModel = bpmnModel;
    }

    /** The key, or when the map lacks it the first key equal to it without case: the host matches property keys without case. */
    private static Object caselessKey(java.util.Map<String, Object> map, Object key) {
        if (key instanceof String && !map.containsKey(key)) {
            for (String k : map.keySet()) {
                if (((String) key).equalsIgnoreCase(k)) {
                    return k;
                }
            }
        }
        return key;
    }

    /** JSON properties whose reads match keys without case when the exact key is absent. */
    public static class CaselessJSONObject extends com.alibaba.fastjson.JSONObject {
        private static final long serialVersionUID = 1L;

        @Override
        public Object get(Object key) {
            return super.get(caselessKey(this, key));
        }
    }

    /** The JSON value with its objects (nested ones too) read without case. */
    private static Object caseless(Object value) {
        if (value instanceof com.alibaba.fastjson.JSONObject) {
            CaselessJSONObject json = new CaselessJSONObject();
            ((com.alibaba.fastjson.JSONObject) value).forEach((k, v) -> json.put(k, caseless(v)));
            return json;
        }
        if (value instanceof com.alibaba.fastjson.JSONArray) {
            ((com.alibaba.fastjson.JSONArray) value).replaceAll(GraphModel::caseless);
        }
        return value;
    }

    /**
     * Where the host files property p2 of a cell of stencil p1: under its group object ("group.name") when the call
     * names one or the stencil's property in the domain model has a group (other than "base"), else at the top.
     */
    private String[] path(String p1, String p2) {
        if (p2 != null && p2.indexOf('.') > 0) {
            return p2.split("\\.");
        }
        kd.bos.metadata.domainmodel.DomainModelType model = kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils.getDomainType(modeType);
        if (model == null || p1 == null || p2 == null) {
            return new String[] {p2};
        }
        for (kd.bos.metadata.domainmodel.Category category : model.getCategories()) {
            for (kd.bos.metadata.domainmodel.ElementType type : category.getElementTypes()) {
                if (!p1.equals(type.getId())) {
                    continue;
                }
                for (kd.bos.metadata.domainmodel.Property property : type.getProperties()) {
                    String group = property.getGroup();
                    if (p2.equalsIgnoreCase(property.getPropertyName()) && group != null && !group.isEmpty() && !"base".equals(group)) {
                        return new String[] {group, property.getPropertyName()};
                    }
                }
            }
        }
        return new String[] {p2};
    }

    /** The value at the path (group objects on the way matched without case), or null. */
    @SuppressWarnings("unchecked")
    private static Object read(java.util.Map<String, Object> map, String[] path) {
        Object current = map;
        for (String key : path) {
            if (!(current instanceof java.util.Map)) {
                return null;
            }
            java.util.Map<String, Object> m = (java.util.Map<String, Object>) current;
            current = m.get(caselessKey(m, key));
        }
        return current;
    }

    /** Puts the value at the path, making the group objects it lacks (not for a null value). */
    @SuppressWarnings("unchecked")
    private static void write(java.util.Map<String, Object> map, String[] path, Object value) {
        java.util.Map<String, Object> m = map;
        for (int i = 0; i < path.length - 1; i++) {
            Object key = caselessKey(m, path[i]);
            if (!(m.get(key) instanceof java.util.Map)) {
                if (value == null) {
                    return;
                }
                m.put((String) key, new com.alibaba.fastjson.JSONObject(true));
            }
            m = (java.util.Map<String, Object>) m.get(key);
        }
        m.put((String) caselessKey(m, path[path.length - 1]), value);
    }

    /** Removes the value at the path. */
    @SuppressWarnings("unchecked")
    private static void remove(java.util.Map<String, Object> map, String[] path) {
        Object parent = path.length == 1 ? map : read(map, java.util.Arrays.copyOf(path, path.length - 1));
        if (parent instanceof java.util.Map) {
            java.util.Map<String, Object> m = (java.util.Map<String, Object>) parent;
            m.remove(caselessKey(m, path[path.length - 1]));
        }
    }
}
