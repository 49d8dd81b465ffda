// Stand-in for the host platform: form metadata read from the resource forms/<formId>.json.
package kd.bos.stub.launcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;








/**
 * One form's metadata: {"formId", "entity", "plugins": [class names], "controls": {key: control class},
 * "fields": [field keys], "entries": {entry key: [field keys]}, "showParameter": show parameter class,
 * "operations": {operation key: operation class, or {"class": operation class, "entry": the entry key it acts on, "type": the operation's type}}, "basedata": {field key: referenced entity},
 * "mulbasedata": {field key: referenced entity}, "multilang": [multi-language text field keys],
 * "controlprops": {control key: {field: design-time value}}, "combos": {combo field key: [[value, caption], ...]},
 * "text": [text field keys, read as "" while empty, a multi-language text set keeps its text],
 * "checkbox": [check box field keys, read as false while empty], "configuration": {field key: configuration-center key}, "creatorfields": [basedata field keys new data fills with the current user], "defaults": {field key: default value of new data; an entry field's, of each new row of its entry; an entry key's, the number of rows new data starts with}, "list": true for
 * a list form, "importPlugins": [the batch import's plugin classes], "unstored": [fields and entries of the form its
 * entity does not store, e.g. entries a plugin keeps elsewhere]}. Only
 * what a job needs.
 */
public final class FormMeta {
    public final String formId;
    public final String entity;
    /** A list form: opened with a ListShowParameter. */
    public boolean list;
    /** The show parameter class the platform opens the form with (FormShowParameter when absent). */
    public String showParameter;
    /** The tree view class the list metadata names for its "treeview" control (none when absent). */
    public String treeListView;
    public final List<String> plugins = new ArrayList<>();
    public final Map<String, String> controls = new LinkedHashMap<>();
    public final List<String> fields = new ArrayList<>();
    /** operation key -> the operation class the platform fires it with (FormOperate when absent). */
    public final Map<String, String> operations = new LinkedHashMap<>();
    /** operation key -> the entry an entry operation (moving a row) acts on. */
    public final Map<String, String> operationEntries = new LinkedHashMap<>();
    /** operation key -> the operation's type (enable, save, ...) where the metadata names one. */
    public final Map<String, String> operationTypes = new LinkedHashMap<>();
    /** basedata field key -> the entity whose row the field holds. */
    public final Map<String, String> basedata = new LinkedHashMap<>();
    /** multi-select basedata field key -> the entity whose rows the field holds. */
    public final Map<String, String> mulbasedata = new LinkedHashMap<>();
    /** field key -> entry key for entry fields. */
    public final Map<String, String> entryOfField = new LinkedHashMap<>();
    /** fields and entries of the form that a save does not store with the row. */
    public final List<String> unstored = new ArrayList<>();
    /** control key -> design-time properties of the control (field name -> value), e.g. a wizard's stepCount. */
    public final Map<String, Map<String, Object>> controlProps = new LinkedHashMap<>();

    private FormMeta(String formId, String entity) {
        this.formId = formId;
        this.entity = entity == null ? formId : entity;
    }

    /** The metadata of the form id, or null when no resource file names it. */
    public static FormMeta load(String formId) {
        if (formId == null) {
            return null;
        }
        try (InputStream in = FormMeta.class.getClassLoader().getResourceAsStream("forms/" + formId + ".json")) {
            if (in == null) {
                return null;
            }
            JSONObject json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            FormMeta meta = new FormMeta(formId, json.getString("entity"));
            meta.showParameter = json.getString("showParameter");
            meta.list = json.getBooleanValue("list");
            meta.bill = json.getBooleanValue("bill");
            JSONArray plugins = json.getJSONArray("plugins");
            if (plugins != null) {
                plugins.forEach(p -> meta.plugins.add(String.valueOf(p)));
            }
            JSONObject controls = json.getJSONObject("controls");
            if (controls != null) {
                controls.forEach((k, v) -> meta.controls.put(k, String.valueOf(v)));
            }
            JSONObject basedata = json.getJSONObject("basedata");
            if (basedata != null) {
                basedata.forEach((k, v) -> meta.basedata.put(k, String.valueOf(v)));
            }
            JSONObject mulbasedata = json.getJSONObject("mulbasedata");
            if (mulbasedata != null) {
                mulbasedata.forEach((k, v) -> meta.mulbasedata.put(k, String.valueOf(v)));
            }
            JSONObject operations = json.getJSONObject("operations");
            if (operations != null) {
                operations.forEach((k, v) -> {
                    if (v instanceof JSONObject) {
                        meta.operations.put(k, ((JSONObject) v).getString("class"));
                        meta.operationEntries.put(k, ((JSONObject) v).getString("entry"));
                        meta.operationTypes.put(k, ((JSONObject) v).getString("type"));
                    } else {
                        meta.operations.put(k, String.valueOf(v));
                    }
                });
            }
            meta.treeListView = json.getString("treeListView");
            JSONArray unstored = json.getJSONArray("unstored");
            if (unstored != null) {
                unstored.forEach(key -> meta.unstored.add(String.valueOf(key)));
            }
            JSONArray importPlugins = json.getJSONArray("importPlugins");
            if (importPlugins != null) {
                importPlugins.forEach(p -> meta.importPlugins.add(String.valueOf(p)));
            }
            JSONArray multilang = json.getJSONArray("multilang");
            if (multilang != null) {
                multilang.forEach(f -> meta.multilang.add(String.valueOf(f)));
            }
            JSONObject defaults = json.getJSONObject("defaults");
            if (defaults != null) {
                meta.defaults.putAll(defaults);
            }
            JSONArray checkbox = json.getJSONArray("checkbox");
            if (checkbox != null) {
                checkbox.forEach(f -> meta.checkbox.add(String.valueOf(f)));
            }
            JSONObject configuration = json.getJSONObject("configuration");
            if (configuration != null) {
                configuration.forEach((field, key) -> {
                    meta.configuration.put(field, String.valueOf(key));
                    String value = kd.bos.workflow.engine.WfConfigurationUtil.getConfigCenterVal(String.valueOf(key));
                    if (value != null && !value.isEmpty()) {
                        // The page opens on the configured value (a check box's as a boolean).
                        meta.defaults.put(field, meta.checkbox.contains(field) ? (Object) Boolean.valueOf(value) : value);
                    }
                });
            }
            JSONArray creatorFields = json.getJSONArray("creatorfields");
            if (creatorFields != null) {
                creatorFields.forEach(f -> meta.creatorFields.add(String.valueOf(f)));
            }
            JSONArray text = json.getJSONArray("text");
            if (text != null) {
                text.forEach(f -> meta.text.add(String.valueOf(f)));
            }
            JSONArray fields = json.getJSONArray("fields");
            if (fields != null) {
                fields.forEach(f -> meta.fields.add(String.valueOf(f)));
            }
            JSONObject controlProps = json.getJSONObject("controlprops");
            if (controlProps != null) {
                controlProps.forEach((k, v) -> meta.controlProps.put(k, (JSONObject) v));
            }
            JSONObject combos = json.getJSONObject("combos");
            if (combos != null) {
                combos.forEach((k, v) -> {
                    List<String[]> items = new ArrayList<>();
                    ((JSONArray) v).forEach(item -> items.add(new String[] { ((JSONArray) item).getString(0), ((JSONArray) item).getString(1) }));
                    meta.combos.put(k, items);
                });
            }
            JSONObject toolbars = json.getJSONObject("toolbars");
            if (toolbars != null) {
                toolbars.forEach((bar, items) -> ((JSONArray) items).forEach(item -> meta.toolbarOfItem.put(String.valueOf(item), bar)));
            }
            JSONObject entries = json.getJSONObject("entries");
            if (entries != null) {
                for (String entry : entries.keySet()) {
                    for (Object f : entries.getJSONArray(entry)) {
                        meta.entryOfField.put(String.valueOf(f), entry);
                    }
                }
            }
            return meta;
        } catch (IOException e) {
            throw new IllegalStateException("form metadata of " + formId + " unreadable", e);
        }
    }

    /** Metadata for a plugin class opened without a form file: the class is the only plugin. */
    public static FormMeta ofPlugin(String pluginClass) {
        String simple = pluginClass.substring(pluginClass.lastIndexOf('.') + 1);
        FormMeta meta = new FormMeta(simple.toLowerCase(), null);
        meta.plugins.add(pluginClass);
        return meta;
    }
    /** multi-language text fields: a text set on them is held as a LocaleString. */
    public final List<String> multilang = new ArrayList<>();
    /** text fields: an empty one reads as "", and a multi-language text set on one keeps its text. */
    public final List<String> text = new ArrayList<>();
    /** field key -> the value new data starts with. */
    public final Map<String, Object> defaults = new LinkedHashMap<>();
    /** A bill form: its plugins get a bill view. */
    public boolean bill;
    /** check box fields: an empty one reads as false, as the platform gives them. */
    public final List<String> checkbox = new ArrayList<>();
    /** creator fields: new data holds the current user's row, as the platform's creator field gives it. */
    public final List<String> creatorFields = new ArrayList<>();
    /** The plugins of the form's batch import (BatchImportPlugin classes). */
    public final List<String> importPlugins = new ArrayList<>();
    /** combo field key -> its items as [value, caption], as the field's ComboProp gives them. */
    public final Map<String, List<String[]>> combos = new LinkedHashMap<>();
    /** field key -> the configuration-center key (a wf_confcenter row, else a setting) the field opens on and a save writes. */
    public final Map<String, String> configuration = new LinkedHashMap<>();
    /** toolbar item key -> the toolbar the metadata places it in. */
    public final Map<String, String> toolbarOfItem = new LinkedHashMap<>();
}
