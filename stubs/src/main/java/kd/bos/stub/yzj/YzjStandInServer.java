// Stand-in for the Yunzhijia gateway the group chat calls: a small local HTTP server, not the service.
package kd.bos.stub.yzj;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

/**
 * Answers the gateway calls of YunzhijiaChatUtil, in memory: an access token for an enterprise id and
 * secret ({@code /gateway/oauth2/token/getAccessToken}), then with that token: create a group
 * ({@code group/createGroup}: the operator and the given users are its members), list a group's members
 * ({@code group/groupUsers}), add members ({@code group/addGroupUser}, by a member of the group) and set
 * a group's theme ({@code banner/create}). Groups are kept by the ids this server hands out. The host's
 * to-do tool (YunzhijiaCommonUtil's stand-in) reaches its to-dos, kept by app, source (task) id and open id:
 * {@code /gateway/todo/check} (counts of dealt and undealt to-dos) and {@code /gateway/todo/state} (deal
 * or delete one). Every answer is {@code {"success": ..., "data": ..., "error": ...}}.
 */
public class YzjStandInServer extends kd.bos.stub.launcher.LocalHttpServer {

    /** A group as the server keeps it. */
    public static class Group {
        public final String id;
        public final String name;
        public final Set<String> members = new LinkedHashSet<>();
        public volatile JSONObject theme;

        Group(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    /** To-dos by app|source id|open id: true when dealt. */
    private final Map<String, Boolean> todos = new ConcurrentHashMap<>();
    /** Group ids are unique in the JVM, as the host's caches of groups and themes outlive one stand-in. */
    private static final AtomicLong nextGroup = new AtomicLong(1);

    /** The group with that id, or null. */
    public Group group(String groupId) {
        return groups.get(groupId);
    }

    public List<Group> groups() {
        return new ArrayList<>(groups.values());
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JSONObject res;
        try {
            JSONObject req = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (req == null) {
                req = new JSONObject();
            }
            if (path.endsWith("/gateway/oauth2/token/getAccessToken")) {
                res = token(req);
            } else if (path.endsWith("/gateway/todo/check")) {
                res = checkTodo(req);
            } else if (path.endsWith("/gateway/todo/state")) {
                res = todoState(req);
            } else if (!tokens.containsKey(String.valueOf(query(ex, "accessToken")))) {
                res = fail("invalid accessToken");
            } else if (path.endsWith("/group/createGroup")) {
                res = createGroup(req);
            } else if (path.endsWith("/group/groupUsers")) {
                res = groupUsers(req);
            } else if (path.endsWith("/group/addGroupUser")) {
                res = addGroupUser(req);
            } else if (path.endsWith("/banner/create")) {
                res = theme(req);
            } else {
                send(ex, 404, fail("no such endpoint: " + path));
                return;
            }
        } catch (RuntimeException e) {
            res = fail("bad request: " + e.getMessage());
        }
        send(ex, 200, res);
    }

    private JSONObject token(JSONObject req) {
        String eid = req.getString("eid");
        if (isBlank(eid) || isBlank(req.getString("secret"))) {
            return fail("eid and secret are required");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        // Tokens are kept until the server stops and never expire here, though the answer gives
        // expireIn 7200; a real access token stops working once that time has passed.
        tokens.put(token, eid);
        JSONObject data = new JSONObject();
        data.put("accessToken", token);
        data.put("expireIn", 7200);
        return ok(data);
    }

    private JSONObject createGroup(JSONObject req) {
        List<String> users = ids(req.getJSONArray("userIds"));
        if (users.isEmpty()) {
            return fail("userIds is empty");
        }
        Group group = new Group("group-" + nextGroup.getAndIncrement(), req.getString("groupName"));
        String operator = req.getString("currentUid");
        if (!isBlank(operator)) {
            group.members.add(operator);
        }
        group.members.addAll(users);
        groups.put(group.id, group);
        JSONObject data = new JSONObject();
        data.put("groupId", group.id);
        data.put("groupName", group.name);
        return ok(data);
    }

    private JSONObject groupUsers(JSONObject req) {
        Group group = groups.get(req.getString("groupId"));
        if (group == null) {
            return fail("no such group: " + req.getString("groupId"));
        }
        JSONObject data = new JSONObject();
        data.put("groupId", group.id);
        data.put("participantIds", new ArrayList<>(group.members));
        return ok(data);
    }

    private JSONObject addGroupUser(JSONObject req) {
        Group group = groups.get(req.getString("groupId"));
        if (group == null) {
            return fail("no such group: " + req.getString("groupId"));
        }
        if (!group.members.contains(req.getString("currentUid"))) {
            return fail("operator is not a member of the group: " + req.getString("currentUid"));
        }
        group.members.addAll(ids(req.getJSONArray("userIds")));
        return ok(null);
    }

    private JSONObject theme(JSONObject req) {
        Group group = groups.get(req.getString("groupId"));
        JSONObject params = req.getJSONObject("params");
        if (group == null || params == null) {
            return fail(group == null ? "no such group: " + req.getString("groupId") : "params are required");
        }
        group.theme = params;
        return ok(null);
    }

    /** A to-do the service was sent for the user: not dealt yet. */
    public void addTodo(String appId, String sourceId, String openId) {
        todos.put(appId + "|" + sourceId + "|" + openId, Boolean.FALSE);
    }

    private JSONObject checkTodo(JSONObject req) {
        JSONObject data = new JSONObject();
        String appId = req.getString("appId");
        if (isBlank(appId) || isBlank(req.getString("sourceId")) || isBlank(req.getString("openId"))) {
            data.put("check", false);
            data.put("errormsg", "appId, sourceId and openId are required");
            return ok(data);
        }
        Boolean dealt = todos.get(appId + "|" + req.getString("sourceId") + "|" + req.getString("openId"));
        data.put("check", true);
        data.put("dealCount", Boolean.TRUE.equals(dealt) ? 1 : 0);
        data.put("undelCount", Boolean.FALSE.equals(dealt) ? 1 : 0);
        return ok(data);
    }

    private JSONObject todoState(JSONObject req) {
        String key = req.getString("appId") + "|" + req.getString("sourceId") + "|" + req.getString("openId");
        if (!todos.containsKey(key)) {
            return fail("no such to-do: " + key);
        }
        if ("delete".equals(req.getString("state"))) {
            todos.remove(key);
        } else {
            todos.put(key, Boolean.TRUE);
        }
        return ok(null);
    }

    private static List<String> ids(List<Object> values) {
        List<String> ids = new ArrayList<>();
        if (values != null) {
            for (Object v : values) {
                if (v != null && !isBlank(v.toString())) {
                    ids.add(v.toString());
                }
            }
        }
        return ids;
    }

    private static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        Map<String, String> params = new LinkedHashMap<>();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params.get(name);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JSONObject ok(Object data) {
        JSONObject res = new JSONObject();
        res.put("success", true);
        res.put("data", data);
        return res;
    }

    private static JSONObject fail(String error) {
        JSONObject res = new JSONObject();
        res.put("success", false);
        res.put("error", error);
        return res;
    }

    private static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] data = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
