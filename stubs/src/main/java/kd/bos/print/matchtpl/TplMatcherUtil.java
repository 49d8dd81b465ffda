// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.matchtpl;

/**
 * Matches the bills of the param to the form's print templates: the store's bos_manageprinttpl rows with that formid
 * (printtplid, type "A" old / "B" new, "A" when absent). Each bill matches every template of its form (level 1); a form
 * without templates leaves every bill unmatched (level 0). No bill parameter (print condition) is kept.
 */
public class TplMatcherUtil {
    private final TplMatcherParam param;
    private final Context context = new Context();

    public TplMatcherUtil() {
        this(new TplMatcherParam());
    }
    public TplMatcherUtil(kd.bos.print.matchtpl.TplMatcherParam p0) {
        param = p0;
    }
    public <R>R filterByBillParameterCondition(String p0) {
        return null;
    }
    @SuppressWarnings("unchecked")
    public <R>R runMatcher() {
        MatcherResult result = new MatcherResult();
        java.util.Map<MatcherTpl, java.util.Set<Object>> tplPkMap = result.getTplPkMap();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("bos_manageprinttpl",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("formid", "=", param.getFormId())})) {
            String type = row.getString("type");
            tplPkMap.put(new MatcherTpl(row.getString("printtplid"), type == null || type.isEmpty() ? "A" : type),
                new java.util.LinkedHashSet<>(param.getPkIds()));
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
        public kd.bos.dataentity.entity.DynamicObject getBillParameter() {
            return null;
        }
    }
}
