// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.matchtpl;

/**
 * Matches the bills of the param to the form's print templates: the store's bos_manageprinttpl rows with that formid
 * (printtplid, type "A" old / "B" new, "A" when absent). Each bill matches every template of its form (level 1); a form
 * without templates leaves every bill unmatched (level 0). The bill parameter is the form's (ParameterReader); its print
 * condition (printconditionvalue) is a serialized QFilter on the bill rows, and bills it leaves out match no template.
 */
public class TplMatcherUtil {
    private final TplMatcherParam param;
    private final Context context;

    public TplMatcherUtil() {
        this(new TplMatcherParam());
    }
    public TplMatcherUtil(kd.bos.print.matchtpl.TplMatcherParam p0) {
        param = p0;
        context = new Context(p0.getFormId());
    }
    /** The bills of the param (in their order) whose stored rows meet the condition. */
    @SuppressWarnings("unchecked")
    public <R>R filterByBillParameterCondition(String p0) {
        kd.bos.orm.query.QFilter filter = kd.bos.orm.query.QFilter.fromSerializedString(p0);
        java.util.List<Object> pkIds = new java.util.ArrayList<>();
        for (Object pk : param.getPkIds()) {
            kd.bos.dataentity.entity.DynamicObject bill = kd.bos.stub.store.MemoryStore.findById(param.getFormId(), pk);
            if (bill != null && kd.bos.stub.store.FilterEval.test(filter, bill)) {
                pkIds.add(pk);
            }
        }
        return (R) pkIds;
    }
    @SuppressWarnings("unchecked")
    public <R>R runMatcher() {
        MatcherResult result = new MatcherResult();
        java.util.Map<MatcherTpl, java.util.Set<Object>> tplPkMap = result.getTplPkMap();
        // Bills the form's print condition leaves out are matched to no template.
        kd.bos.dataentity.entity.DynamicObject billParameter = context.getBillParameter();
        String condition = billParameter == null ? null : billParameter.getString("printconditionvalue");
        java.util.List<Object> pkIds = condition == null || condition.isEmpty() ? param.getPkIds() : filterByBillParameterCondition(condition);
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("bos_manageprinttpl",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("formid", "=", param.getFormId())})) {
            String type = row.getString("type");
            tplPkMap.put(new MatcherTpl(row.getString("printtplid"), type == null || type.isEmpty() ? "A" : type),
                new java.util.LinkedHashSet<>(pkIds));
        }
        if (tplPkMap.isEmpty()) {
            ((java.util.Set<Object>) result.getUnMatchPkIdSet()).addAll(param.getPkIds());
        }
        result.setEndMatchLevel(tplPkMap.isEmpty() ? 0 : 1);
        return (R) result;
    }
    public Context getContext() {
        return context;
    }
    public static class Context {
        private final String formId;

        Context(String formId) {
            this.formId = formId;
        }
        public kd.bos.dataentity.entity.DynamicObject getBillParameter() {
            return kd.bos.param.ParameterReader.getBillParameter(formId);
        }
    }
}
