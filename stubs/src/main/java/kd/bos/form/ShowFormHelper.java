// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class ShowFormHelper {
    /** A modal lookup list of the entity (p0), multi-select or not (p1). */
    public static <R>R createShowListForm(String p0, boolean p1) {
        return createShowListForm(p0, p1, 0);
    }
    /** The same, with the list's F7 style (p2). */
    @SuppressWarnings("unchecked")
    public static <R>R createShowListForm(String p0, boolean p1, int p2) {
        kd.bos.list.ListShowParameter parameter = new kd.bos.list.ListShowParameter();
        parameter.setBillFormId(p0);
        parameter.setFormId("bos_listf7");
        parameter.setMultiSelect(p1);
        parameter.setLookUp(true);
        parameter.setF7Style(p2);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return (R) parameter;
    }
}
