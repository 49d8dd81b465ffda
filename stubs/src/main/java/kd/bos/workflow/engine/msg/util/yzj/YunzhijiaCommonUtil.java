// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.msg.util.yzj;

public class YunzhijiaCommonUtil {
    /** The text encoded for a link parameter (URL-safe Base64 of its UTF-8 bytes); null stays null. */
    @SuppressWarnings("unchecked")
    public static <R>R encode(String p0) {
        return p0 == null ? null : (R) java.util.Base64.getUrlEncoder().encodeToString(p0.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
    /** The to-do's state at the Yunzhijia gateway (system property YunZhiJiaAppHost): data.check, dealCount, undelCount. */
    public static <R>R getCheckTodoResult(String p0, String p1, String p2, String p3, String p4) {
        return todo("/gateway/todo/check", p2, p0, p1, null);
    }
    /** Deals or deletes the to-do at the Yunzhijia gateway. */
    public static <R>R updateToDoState(String p0, String p1, String p2, String p3, kd.bos.workflow.engine.msg.model.yzj.YzjToDoState p4, String p5) {
        return todo("/gateway/todo/state", p0, p2, p3, p4);
    }
    public static <R>R updateYzjUpToDoState(String p0, String p1, String p2, kd.bos.workflow.engine.msg.model.yzj.YzjToDoState p3) {
        return todo("/gateway/todo/state", p0, p1, p2, p3);
    }

    @SuppressWarnings("unchecked")
    private static <R>R todo(String path, String appId, String sourceId, String openId, kd.bos.workflow.engine.msg.model.yzj.YzjToDoState state) {
        com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
        body.put("appId", appId);
        body.put("sourceId", sourceId);
        body.put("openId", openId);
        if (state != null) {
            body.put("state", state.name().toLowerCase(java.util.Locale.ENGLISH));
        }
        try {
            String res = kd.bos.util.HttpClientUtils.postjson(System.getProperty("YunZhiJiaAppHost") + path,
                    java.util.Collections.singletonMap("Content-Type", "application/json"), body.toJSONString());
            return (R) com.alibaba.fastjson.JSON.parseObject(res);
        } catch (java.io.IOException e) {
            com.alibaba.fastjson.JSONObject res = new com.alibaba.fastjson.JSONObject();
            res.put("success", false);
            res.put("error", e.getMessage());
            return (R) res;
        }
    }
}
