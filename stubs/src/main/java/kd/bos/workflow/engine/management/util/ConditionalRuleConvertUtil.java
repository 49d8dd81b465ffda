// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.management.util;

public class ConditionalRuleConvertUtil {
    /** The rule's JSON as jsonToConditionalRuleModel reads it: {"showtext": {lang: text}, "expression": ...}. */
    @SuppressWarnings("unchecked")
    public static <R>R conditionalRuleToJson(Object p0) {
        kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity rule =
            (kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity) p0;
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("showtext", rule.getShowtext());
        json.put("expression", rule.getExpression());
        return (R) json.toJSONString();
    }
    /** A rule from its JSON: {"showtext": text or {lang: text}, "expression": ...}. */
    @SuppressWarnings("unchecked")
    public static <R>R jsonToConditionalRuleModel(String p0) {
        com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(p0);
        kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity rule =
            new kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity();
        Object text = json.get("showtext");
        if (text instanceof java.util.Map) {
            kd.bos.dataentity.entity.LocaleString showtext = new kd.bos.dataentity.entity.LocaleString();
            ((java.util.Map<String, Object>) text).forEach((lang, value) -> showtext.setItem(lang, String.valueOf(value)));
            rule.setShowtext(showtext);
        } else if (text != null) {
            rule.setShowtext(new kd.bos.dataentity.entity.LocaleString(text.toString()));
        }
        rule.setExpression(json.get("expression"));
        return (R) rule;
    }
}
