// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.template.orgctrl.service;

public class PrintTemplateServiceFactory {
    public static PrintTemplateServiceFactory getService() {
        return new PrintTemplateServiceFactory();
    }
    /** The print templates of the form: the store's bos_manageprinttpl rows with that formid (printtplid, name). */
    public kd.bos.template.orgctrl.model.PrintTemplateInfo getPrintTemplate(Long p0, String p1) {
        java.util.List<kd.bos.template.orgctrl.model.TemplateInfo> list = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("bos_manageprinttpl",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("formid", "=", p1)})) {
            kd.bos.template.orgctrl.model.TemplateInfo info = new kd.bos.template.orgctrl.model.TemplateInfo();
            info.setId(row.getString("printtplid"));
            info.setName(row.getString("name"));
            list.add(info);
        }
        kd.bos.template.orgctrl.model.PrintTemplateInfo tpl = new kd.bos.template.orgctrl.model.PrintTemplateInfo();
        tpl.setTplList(list);
        return tpl;
    }
}
