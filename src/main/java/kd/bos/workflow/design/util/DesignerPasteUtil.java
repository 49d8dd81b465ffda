package kd.bos.workflow.design.util;

public class DesignerPasteUtil {
    public static <R>R pasteValidate(java.util.List<kd.bos.workflow.bpmn.graph.model.GraphCell> p0, String p1, kd.bos.form.IFormView p2) {
        return null;
    }
}
