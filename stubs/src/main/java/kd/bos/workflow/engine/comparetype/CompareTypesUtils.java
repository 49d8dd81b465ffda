// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.comparetype;

public class CompareTypesUtils {
    public static kd.bos.workflow.engine.comparetype.CompareTypesUtils get() {
        return new CompareTypesUtils();
    }
    /** The compare types of a property's compare group (its comparetype), as getCompareTypesById gives them. */
    public <R>R getCompareTypesByArgs(Object p0, Object p1, Object p2) {
        return getCompareTypesById(p0 == null ? null : String.valueOf(p0));
    }
    /**
     * The compare types of a group, by the group ids the module gives its field types (ConditionalRuleUtil.getCompareGroupIdByType:
     * 0 text, 1 number, 2 date, 3 boolean, 14 basedata, 15 user, 16 org; any other as enum): those the task center offers for
     * the group, without the ids the designer's condition editor rewrites as old ones (!empty is notempty there; BO and BR
     * become CL on the field's org or workflow role).
     */
    @SuppressWarnings("unchecked")
    public <R>R getCompareTypesById(String p0) {
        java.util.List<kd.bos.entity.filter.CompareTypeDto> types = new java.util.ArrayList<>();
        for (kd.bos.entity.filter.CompareTypeDto type : kd.bos.workflow.taskcenter.plugin.rule.util.CompareTypesForTCUtils.get().getCompareTypesById(p0)) {
            if ("!empty".equals(type.getId())) {
                types.add(new kd.bos.entity.filter.CompareTypeDto("notempty", (kd.bos.dataentity.entity.LocaleString) type.getName(), false, "", 0, 0,
                    false, false, false, false));
            } else if (!java.util.Set.of("BO", "BR").contains(type.<String>getId())) {
                types.add(type);
            }
        }
        return (R) types;
    }
}
