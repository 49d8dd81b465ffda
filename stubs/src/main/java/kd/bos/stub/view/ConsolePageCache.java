// Stand-in for the host platform: the page cache of a console view (a plain map).
package kd.bos.stub.view;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

public class ConsolePageCache implements IPageCache {
    private final Map<String, String> values = new LinkedHashMap<>();

    @Override
    public String get(String p0) {
        return values.get(p0);
    }

    @Override
    public Map<String, String> getAll() {
        return new LinkedHashMap<>(values);
    }

    @Override
    public void put(String p0, String p1) {
        if (p1 == null) {
            values.remove(p0);
        } else {
            values.put(p0, p1);
        }
    }

    @Override
    public void put(Map<String, String> p0) {
        values.putAll(p0);
    }

    @Override
    public void remove(String p0) {
        values.remove(p0);
    }
}
