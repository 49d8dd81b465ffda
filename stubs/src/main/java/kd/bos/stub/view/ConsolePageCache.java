// Stand-in for the host platform: the page cache of a console view (a plain map).
package kd.bos.stub.view;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

@SuppressWarnings("unchecked")
public class ConsolePageCache extends IPageCache {
    private final Map<String, String> values = new LinkedHashMap<>();

    @Override
    public <R> R get(String p0) {
        return (R) values.get(p0);
    }

    @Override
    public <R> R getAll() {
        return (R) new LinkedHashMap<>(values);
    }

    @Override
    public <R> R put(String p0, String p1) {
        if (p1 == null) {
            values.remove(p0);
        } else {
            values.put(p0, p1);
        }
        return null;
    }

    @Override
    public <R> R put(Map<String, String> p0) {
        values.putAll(p0);
        return null;
    }

    @Override
    public <R> R remove(String p0) {
        values.remove(p0);
        return null;
    }
}
