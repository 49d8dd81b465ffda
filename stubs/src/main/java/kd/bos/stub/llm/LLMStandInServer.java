// Stand-in for the LLM servers the aimodeling clients call: a small local HTTP server, not a model.
package kd.bos.stub.llm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

/**
 * Speaks the protocols the clients use: OpenAI-style chat completions (plain JSON and streamed
 * {@code data:} lines ending with {@code [DONE]}, tool calls), Ollama's {@code /api/chat}, and a file
 * upload answering {@code {"id": ...}} with a content URL under {@code /files/<id>/content}.
 * The reply is computed from the request: when tools are offered and the last user message carries a
 * JSON object, the reply calls the tool that message names (or the only tool offered) with that object;
 * after a tool result it answers with a short text made from it; a system message asking for a JSON array
 * (no tools offered) gets one (see jsonArrayAnswer); otherwise text made from the last message.
 */
public class LLMStandInServer extends kd.bos.stub.launcher.LocalHttpServer {

    private static final int CHUNK = 12;

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (path.endsWith("/api/chat")) {
                sendJson(ex, 200, ollama(JSON.parseObject(new String(body, StandardCharsets.UTF_8))));
            } else if (path.endsWith("/chat/completions")) {
                JSONObject req = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                if (req.getBooleanValue("stream")) {
                    stream(ex, req);
                } else {
                    sendJson(ex, 200, completion(req));
                }
            } else if (path.endsWith("/files") && "POST".equals(ex.getRequestMethod())) {
                // OpenAI's upload requires a purpose field and answers with filename, purpose and
                // created_at as well. Here any POST to a path ending in /files is accepted without
                // checks, and the bytes live only in this server's memory until it stops.
                String id = "file-" + UUID.randomUUID().toString().replace("-", "");
                files.put(id, filePart(ex.getRequestHeaders().getFirst("Content-Type"), body));
                JSONObject res = new JSONObject();
                res.put("id", id);
                res.put("object", "file");
                res.put("bytes", body.length);
                sendJson(ex, 200, res);
            } else if (path.matches(".*/files/[^/]+/content")) {
                String id = path.replaceAll(".*/files/([^/]+)/content", "$1");
                byte[] data = files.get(id);
                if (data == null) {
                    sendJson(ex, 404, error("file not found: " + id));
                } else {
                    ex.sendResponseHeaders(200, data.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(data);
                    }
                }
            } else {
                sendJson(ex, 404, error("no such endpoint: " + path));
            }
        } catch (RuntimeException e) {
            sendJson(ex, 400, error("bad request: " + e.getMessage()));
        }
    }

    /** What the reply is: a tool call or a text. */
    static final class Reply {
        String text;
        String toolName;
        JSONObject toolArgs;
        String reasoning;
    }

    static Reply reply(JSONObject req) {
        Reply r = new Reply();
        JSONArray messages = req.getJSONArray("messages");
        JSONObject last = messages == null || messages.isEmpty() ? new JSONObject() : messages.getJSONObject(messages.size() - 1);
        String role = last.getString("role");
        String text = textOf(last.get("content"));
        List<String> tools = toolNames(req.getJSONArray("tools"));
        JSONObject thinking = req.getJSONObject("thinking");
        if (thinking != null && "enabled".equals(thinking.getString("type"))) {
            r.reasoning = "Reading the request: " + abbreviate(text, 60);
        }
        String system = systemText(messages);
        // The agent's tool selection and follow-up suggestions ask for a JSON array in their system message.
        if (tools.isEmpty() && JSON_ARRAY_ASKED.matcher(system).find()) {
            r.text = jsonArrayAnswer(system, messages).toJSONString();
            return r;
        }
        if ("tool".equals(role)) {
            r.text = "The tool " + (last.getString("name") == null ? "" : last.getString("name") + " ")
                    + "answered: " + abbreviate(text, 200);
            return r;
        }
        JSONObject args = jsonObjectIn(text);
        if (!tools.isEmpty() && args != null) {
            String named = null;
            for (String t : tools) {
                if (text.contains(t) && (named == null || t.length() > named.length())) {
                    named = t;
                }
            }
            if (named == null && tools.size() == 1) {
                named = tools.get(0);
            }
            if (named != null) {
                r.toolName = named;
                r.toolArgs = args;
                return r;
            }
        }
        r.text = text.isEmpty() ? "Nothing was asked." : "You asked: " + abbreviate(text, 400);
        return r;
    }

    /** A system message asking for a JSON (string) array as the whole answer. */
    private static final java.util.regex.Pattern JSON_ARRAY_ASKED =
            java.util.regex.Pattern.compile("JSON\\s*(字符串)?数组|JSON (string )?array", java.util.regex.Pattern.CASE_INSENSITIVE);
    /** A tool the system message lists: "- name: description". */
    private static final java.util.regex.Pattern LISTED_TOOL = java.util.regex.Pattern.compile("(?m)^- ([A-Za-z_][A-Za-z0-9_]*): ");

    /** The text of the request's system message (its first message), or "". */
    private static String systemText(JSONArray messages) {
        return messages == null || messages.isEmpty() || !"system".equals(messages.getJSONObject(0).getString("role"))
                ? "" : textOf(messages.getJSONObject(0).get("content"));
    }

    /**
     * The array a system message asks for: when it lists tools, those the user messages name; otherwise
     * short next steps from the clauses of the last user message and the last reply, their JSON left out, as many
     * and as long as the message allows ("2~3 个", "不超过 15 字"; else 3 of 15 characters).
     */
    private static JSONArray jsonArrayAnswer(String system, JSONArray messages) {
        String user = "";
        StringBuilder users = new StringBuilder();
        String answer = "";
        for (int i = 0; i < messages.size(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if ("user".equals(m.getString("role"))) {
                user = textOf(m.get("content"));
                users.append(user).append('\n');
            } else if ("assistant".equals(m.getString("role")) && m.get("tool_calls") == null) {
                answer = textOf(m.get("content"));
            }
        }
        JSONArray res = new JSONArray();
        java.util.regex.Matcher listed = LISTED_TOOL.matcher(system);
        if (listed.find()) {
            do {
                if (java.util.regex.Pattern.compile("\\b" + listed.group(1) + "\\b").matcher(users).find() && !res.contains(listed.group(1))) {
                    res.add(listed.group(1));
                }
            } while (listed.find());
            return res;
        }
        int count = limit(system, "(\\d+)\\s*个", 3);
        int length = limit(system, "不超过\\s*(\\d+)\\s*字", 15);
        for (String clause : (withoutJson(user) + "\n" + withoutJson(answer)).split("[\\n.;:,。；：，！？!?]+")) {
            String step = clause.trim();
            if (step.length() > length) {
                // Cut to the length allowed, at a space where there is one.
                step = step.substring(0, length);
                step = step.contains(" ") ? step.substring(0, step.lastIndexOf(' ')) : step;
            }
            if (!step.isEmpty() && !res.contains(step) && res.size() < count) {
                res.add(step);
            }
        }
        return res;
    }

    /** The number the request's text gives in the pattern's group (its first match), or the default. */
    private static int limit(String text, String pattern, int otherwise) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(pattern).matcher(text);
        return m.find() ? Integer.parseInt(m.group(1)) : otherwise;
    }

    /** The text with its balanced {...} and [...] parts left out. */
    private static String withoutJson(String text) {
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        for (char c : text.toCharArray()) {
            if (c == '{' || c == '[') {
                depth++;
            } else if ((c == '}' || c == ']') && depth > 0) {
                depth--;
            } else if (depth == 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A real OpenAI chat completion also carries a created timestamp and usage token counts. This
     * one has neither, and its model field is echoed from the request, or is null when the request
     * names none.
     */
    private JSONObject completion(JSONObject req) {
        Reply r = reply(req);
        JSONObject msg = new JSONObject(true);
        msg.put("role", "assistant");
        msg.put("content", r.text == null ? "" : r.text);
        if (r.reasoning != null) {
            msg.put("reasoning_content", r.reasoning);
        }
        if (r.toolName != null) {
            JSONObject fn = new JSONObject(true);
            fn.put("name", r.toolName);
            fn.put("arguments", r.toolArgs.toJSONString());
            JSONObject call = new JSONObject(true);
            call.put("id", "call_" + UUID.randomUUID().toString().substring(0, 8));
            call.put("type", "function");
            call.put("function", fn);
            JSONArray calls = new JSONArray();
            calls.add(call);
            msg.put("tool_calls", calls);
        }
        JSONObject choice = new JSONObject(true);
        choice.put("index", 0);
        choice.put("message", msg);
        choice.put("finish_reason", r.toolName != null ? "tool_calls" : "stop");
        JSONObject res = new JSONObject(true);
        res.put("id", "chatcmpl-" + UUID.randomUUID());
        res.put("object", "chat.completion");
        res.put("model", req.getString("model"));
        JSONArray choices = new JSONArray();
        choices.add(choice);
        res.put("choices", choices);
        return res;
    }

    /**
     * Like OpenAI, this sends data lines ending with [DONE]. Unlike OpenAI, it never sends a final
     * usage chunk, even when the request asks for usage in stream_options.
     */
    private void stream(HttpExchange ex, JSONObject req) throws IOException {
        Reply r = reply(req);
        ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            String model = req.getString("model");
            JSONObject first = new JSONObject(true);
            first.put("role", "assistant");
            send(out, chunk(model, first, null));
            if (r.reasoning != null) {
                for (String piece : pieces(r.reasoning)) {
                    JSONObject d = new JSONObject();
                    d.put("reasoning_content", piece);
                    send(out, chunk(model, d, null));
                }
            }
            if (r.toolName != null) {
                JSONObject fn = new JSONObject(true);
                fn.put("name", r.toolName);
                fn.put("arguments", "");
                JSONObject call = new JSONObject(true);
                call.put("index", 0);
                call.put("id", "call_" + UUID.randomUUID().toString().substring(0, 8));
                call.put("type", "function");
                call.put("function", fn);
                send(out, chunk(model, toolDelta(call), null));
                for (String piece : pieces(r.toolArgs.toJSONString())) {
                    JSONObject argFn = new JSONObject();
                    argFn.put("arguments", piece);
                    JSONObject argCall = new JSONObject(true);
                    argCall.put("index", 0);
                    argCall.put("function", argFn);
                    send(out, chunk(model, toolDelta(argCall), null));
                }
                send(out, chunk(model, new JSONObject(), "tool_calls"));
            } else {
                for (String piece : pieces(r.text)) {
                    JSONObject d = new JSONObject();
                    d.put("content", piece);
                    send(out, chunk(model, d, null));
                }
                send(out, chunk(model, new JSONObject(), "stop"));
            }
            out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /**
     * Ollama streams newline-delimited JSON objects unless the request sets stream to false. This
     * stub ignores the stream flag and always answers with one object marked done, without
     * Ollama's created_at, done_reason or timing fields.
     */
    private JSONObject ollama(JSONObject req) {
        Reply r = reply(req);
        JSONObject msg = new JSONObject(true);
        msg.put("role", "assistant");
        msg.put("content", r.text == null ? "" : r.text);
        if (r.toolName != null) {
            JSONObject fn = new JSONObject(true);
            fn.put("name", r.toolName);
            fn.put("arguments", r.toolArgs);
            JSONObject call = new JSONObject();
            call.put("function", fn);
            JSONArray calls = new JSONArray();
            calls.add(call);
            msg.put("tool_calls", calls);
        }
        JSONObject res = new JSONObject(true);
        res.put("model", req.getString("model"));
        res.put("message", msg);
        res.put("done", true);
        return res;
    }

    private static JSONObject toolDelta(JSONObject call) {
        JSONArray calls = new JSONArray();
        calls.add(call);
        JSONObject d = new JSONObject();
        d.put("tool_calls", calls);
        return d;
    }

    /**
     * OpenAI repeats an id and a created timestamp in every streamed chunk. These chunks carry
     * only object, model and choices.
     */
    private static JSONObject chunk(String model, JSONObject delta, String finish) {
        JSONObject choice = new JSONObject(true);
        choice.put("index", 0);
        choice.put("delta", delta);
        if (finish != null) {
            choice.put("finish_reason", finish);
        }
        JSONObject c = new JSONObject(true);
        c.put("object", "chat.completion.chunk");
        c.put("model", model);
        JSONArray choices = new JSONArray();
        choices.add(choice);
        c.put("choices", choices);
        return c;
    }

    private static void send(OutputStream out, JSONObject chunk) throws IOException {
        out.write(("data: " + chunk.toJSONString() + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static List<String> pieces(String s) {
        List<String> res = new ArrayList<>();
        for (int i = 0; i < s.length(); i += CHUNK) {
            res.add(s.substring(i, Math.min(s.length(), i + CHUNK)));
        }
        return res;
    }

    private static List<String> toolNames(JSONArray tools) {
        List<String> names = new ArrayList<>();
        if (tools == null) {
            return names;
        }
        for (Object o : tools) {
            if (!(o instanceof JSONObject)) {
                continue;
            }
            JSONObject tool = (JSONObject) o;
            for (Object v : tool.values()) {
                if (v instanceof JSONObject && ((JSONObject) v).getString("name") != null) {
                    names.add(((JSONObject) v).getString("name"));
                }
            }
        }
        return names;
    }

    private static String textOf(Object content) {
        if (content == null) {
            return "";
        }
        if (content instanceof JSONArray) {
            StringBuilder sb = new StringBuilder();
            for (Object part : (JSONArray) content) {
                if (part instanceof JSONObject && ((JSONObject) part).getString("text") != null) {
                    sb.append(((JSONObject) part).getString("text"));
                }
            }
            return sb.toString();
        }
        return content.toString();
    }

    /** The first balanced {...} in the text that parses as a JSON object, or null. */
    static JSONObject jsonObjectIn(String text) {
        for (int start = text.indexOf('{'); start >= 0; start = text.indexOf('{', start + 1)) {
            int depth = 0;
            for (int i = start; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '{') {
                    depth++;
                } else if (c == '}' && --depth == 0) {
                    try {
                        return JSON.parseObject(text.substring(start, i + 1));
                    } catch (RuntimeException e) {
                        break;
                    }
                }
            }
        }
        return null;
    }

    private static String abbreviate(String s, int max) {
        return s.length() <= max ? s : s.substring(0, max) + "...";
    }

    /**
     * OpenAI error objects also carry type, param and code fields. This one has only message.
     */
    private static JSONObject error(String message) {
        JSONObject e = new JSONObject();
        e.put("message", message);
        JSONObject res = new JSONObject();
        res.put("error", e);
        return res;
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] data = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** The bytes of the multipart part named "file", or the whole body when it is not multipart. */
    static byte[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return body;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) {
                continue;
            }
            String data = part.substring(headerEnd + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            return data.getBytes(StandardCharsets.ISO_8859_1);
        }
        return body;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toByteArray();
    }
}
