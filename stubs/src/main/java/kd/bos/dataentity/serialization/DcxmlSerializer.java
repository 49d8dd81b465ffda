// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.serialization;

/**
 * Reads a dcxml text into the binder's model: the root element names the model class; each child
 * element is a list property of the model (set&lt;Name&gt;), holding one element per row, named by its
 * entity number, with one child element per field (its text is the value; an id of digits a long).
 */
public class DcxmlSerializer {
    private final DcBinder binder;

    public DcxmlSerializer() {
        this(null);
    }
    public DcxmlSerializer(kd.bos.dataentity.serialization.DcBinder p0) {
        this.binder = p0;
    }
    @SuppressWarnings("unchecked")
    public <R>R deserializeFromString(String p0, Object p1) {
        if (p0 == null || binder == null || binder.getRootType() == null) {
            return null;
        }
        org.w3c.dom.Element root;
        try {
            javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = factory.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(p0))).getDocumentElement();
        } catch (Exception e) {
            // A text that is no dcxml reads as no model, as one of another root does.
            return null;
        }
        Class<?> type = binder.getRootType();
        if (!type.getSimpleName().equals(root.getTagName())) {
            return null;
        }
        try {
            Object model = type.getDeclaredConstructor().newInstance();
            for (org.w3c.dom.Element list : children(root)) {
                java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = new java.util.ArrayList<>();
                for (org.w3c.dom.Element rowElement : children(list)) {
                    kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow(rowElement.getTagName());
                    for (org.w3c.dom.Element field : children(rowElement)) {
                        String text = field.getTextContent();
                        // An id (id, resourceid, orgunitid, ...) of digits is a long, as the host gives its ids.
                        row.set(field.getTagName(), field.getTagName().endsWith("id") && text.matches("-?\\d{1,18}") ? (Object) Long.valueOf(text) : text);
                    }
                    rows.add(row);
                }
                for (java.lang.reflect.Method m : type.getMethods()) {
                    if (m.getParameterCount() == 1 && m.getName().equalsIgnoreCase("set" + list.getTagName())) {
                        m.invoke(model, rows);
                    }
                }
            }
            return (R) model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
    private static java.util.List<org.w3c.dom.Element> children(org.w3c.dom.Element parent) {
        java.util.List<org.w3c.dom.Element> out = new java.util.ArrayList<>();
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element) {
                out.add((org.w3c.dom.Element) n);
            }
        }
        return out;
    }
    public <R>R setColloctionIgnorePKValue(boolean p0) {
        return null;
    }
}
