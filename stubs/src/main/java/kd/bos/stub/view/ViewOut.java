// Stand-in for the host platform: where the stand-in views print their actions, one line each.
package kd.bos.stub.view;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class ViewOut {
    private static PrintStream out = System.out;
    private static final List<String> LINES = new ArrayList<>();

    private ViewOut() {
    }

    public static synchronized void setOut(PrintStream stream) {
        out = stream;
    }

    /** Prints one view action: "[pageId] action arg1 arg2 ...". */
    public static synchronized void action(String pageId, String action, Object... args) {
        StringBuilder sb = new StringBuilder();
        if (pageId != null) {
            sb.append('[').append(pageId).append("] ");
        }
        sb.append(action);
        for (Object a : args) {
            sb.append(' ').append(text(a));
        }
        String line = sb.toString().replace('\n', ' ').replace('\r', ' ');
        LINES.add(line);
        out.println(line);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }

    static String text(Object a) {
        if (a == null) {
            return "null";
        }
        if (a instanceof Object[]) {
            return Arrays.stream((Object[]) a).map(ViewOut::text).collect(Collectors.joining(",", "[", "]"));
        }
        if (a instanceof String || a instanceof Number || a instanceof Boolean || a instanceof Enum) {
            return String.valueOf(a);
        }
        try {
            return com.alibaba.fastjson.JSON.toJSONString(a instanceof java.util.Map || a instanceof java.util.List ? plain(a) : a);
        } catch (RuntimeException e) {
            return String.valueOf(a);
        }
    }

    /** Rows inside maps and lists print as their values, as the client gets them. */
    private static Object plain(Object a) {
        if (a instanceof kd.bos.dataentity.entity.DynamicObject) {
            return plain(((kd.bos.dataentity.entity.DynamicObject) a).values());
        }
        if (a instanceof java.util.Map) {
            java.util.Map<Object, Object> map = new java.util.LinkedHashMap<>();
            ((java.util.Map<?, ?>) a).forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (a instanceof java.util.List) {
            return ((java.util.List<?>) a).stream().map(ViewOut::plain).collect(Collectors.toList());
        }
        return a;
    }
}
