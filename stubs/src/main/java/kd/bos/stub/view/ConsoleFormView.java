// Stand-in for the host platform: a form view on the console; every view action is printed on one line.
package kd.bos.stub.view;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxLink;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.launcher.Reflect;




/**
 * Imitates the platform's form view for a console run. Each view action a plugin asks for is
 * printed through ViewOut as one line tagged with the page id, instead of reaching a client:
 * messages, confirms, notifications, enabling and showing forms. The constructor fixes the page
 * id, using the show parameter's own id or else the form id plus a running count. It links the
 * parent page id, builds a ConsoleDataModel from the FormMeta, and registers the view in the
 * session and in the static page map that getView and operate read. Controls are made lazily from
 * the metadata, or by the plugins' onGetControl, and cached per key. Operations and embedded forms
 * run only through the static hooks the host sets.
 */
@SuppressWarnings("unchecked")
public class ConsoleFormView extends kd.bos.mvc.list.ListView {
    private static final AtomicInteger PAGES = new AtomicInteger();
    private static final Map<String, ConsoleFormView> VIEWS = new LinkedHashMap<>();

    private final FormMeta meta;
    private final FormShowParameter showParameter;
    private final ConsoleDataModel model;
    private final ConsolePageCache pageCache = new ConsolePageCache();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<Object> plugins = new ArrayList<>();
    private final IFormView parent;
    private final String pageId;
    private Object returnData;
    private boolean closed;
    /** Forms shown from this view, newest last (the console can answer their callbacks). */
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public ConsoleFormView(FormMeta meta, FormShowParameter showParameter, IFormView parent) {
        this.meta = meta;
        this.showParameter = showParameter;
        this.parent = parent;
        if (showParameter.getFormId() == null) {
            showParameter.setFormId(meta.formId);
        }
        String pid = showParameter.getPageId();
        this.pageId = pid != null ? pid : meta.formId + "-" + PAGES.incrementAndGet();
        if (parent != null && showParameter.getParentPageId() == null) {
            // A page opened from another knows its parent's page id, as the platform sets it.
            showParameter.setParentPageId(parent.getPageId());
        }
        showParameter.setPageId(pageId);
        this.model = new ConsoleDataModel(pageId, meta.entity, meta.entryOfField);
        putService(IPageCache.class, pageCache);
        cacheShowParameterJson();
        putService(kd.bos.form.IClientViewProxy.class, new ConsoleClientProxy());
        model.setBasedata(meta.basedata);
        model.setMulBasedata(meta.mulbasedata);
        model.setMultilang(meta.multilang);
        model.setText(meta.text);
        model.setCheckbox(meta.checkbox);
        model.setDefaults(meta.defaults);
        model.setCreatorFields(meta.creatorFields);
        kd.bos.mvc.SessionManager.getCurrent().putView(pageId, this);
        kd.bos.mvc.SessionManager.getCurrent().putPageCache(pageId, pageCache);
        synchronized (VIEWS) {
            VIEWS.put(pageId, this);
        }
    }

    public FormMeta getMeta() {
        return meta;
    }

    public List<Object> getPlugins() {
        return plugins;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    private void print(String action, Object... args) {
        ViewOut.action(pageId, action, args);
    }

    @Override
    public void addPlugin(kd.bos.form.plugin.IFormPlugin p0) {
        plugins.add(p0);
        pluginProxy.registerPlugin(p0);
    }

    @Override
    public void activate() {
        print("activate");
    }

    @Override
    public void close() {
        // The platform closes the page here. This view only sets the flag and prints, and it stays
        // in the page map, so getView still returns it.
        closed = true;
        print("close");
    }

    @Override
    public void download(String p0) {
        print("download", p0);
    }


    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String p0) {
        p0 = controlKey(p0);
        Control c = controls.get(p0);
        if (c == null) {
            String type = meta.controls.get(p0);
            Object made = null;
            if (type != null) {
                try {
                    made = Reflect.newInstance(Class.forName(type));
                } catch (ClassNotFoundException e) {
                    made = null;
                }
            }
            if (type == null) {
                // A control the metadata does not hold: the plugins may make it (onGetControl).
                kd.bos.form.events.OnGetControlArgs args = new kd.bos.form.events.OnGetControlArgs(this, p0);
                for (kd.bos.form.plugin.IFormPlugin plugin : pluginProxy.getPlugIns()) {
                    if (plugin instanceof kd.bos.form.plugin.AbstractFormPlugin && args.getControl() == null) {
                        ((kd.bos.form.plugin.AbstractFormPlugin) plugin).onGetControl(args);
                    }
                }
                made = args.getControl();
            }
            c = made instanceof Control ? (Control) made : new Control();
            Reflect.setField(c, "key", p0);
            Reflect.setField(c, "view", this);
            Reflect.setField(c, "clientViewProxy", getService(kd.bos.form.IClientViewProxy.class));
            if (meta.controlProps.containsKey(p0)) {
                Control made2 = c;
                meta.controlProps.get(p0).forEach((k, v) -> Reflect.setField(made2, k, v));
            }
            controls.put(p0, c);
        }
        return (T) c;
    }

    @Override
    public String getEntityId() {
        return meta.entity;
    }

    @Override
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return model;
    }

    public ConsoleDataModel getConsoleModel() {
        return model;
    }

    @Override
    public kd.bos.form.IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public kd.bos.form.IFormView getParentView() {
        return parent;
    }

    @Override
    public kd.bos.form.IFormView getView(String p0) {
        synchronized (VIEWS) {
            return VIEWS.get(p0);
        }
    }

    @Override
    public kd.bos.form.IFormView getViewNoPlugin(String p0) {
        return getView(p0);
    }

    @Override
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String p0) {
        // Only prints and returns null, whereas the platform's view runs the operation and returns
        // its OperationResult.
        print("invokeOperation", p0);
        return null;
    }

    @Override
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String p0, OperateOption p1) {
        if (p1 != null && !p1.getVariables().isEmpty()) {
            // The option's variables go with the operation.
            print("invokeOperation", p0, new java.util.TreeMap<>(p1.getVariables()));
            return null;
        }
        // With no option variables this prints the same line as the one-argument overload, and it
        // also returns null instead of an operation result.
        print("invokeOperation", p0);
        return null;
    }

    @Override
    public void openUrl(String p0) {
        print("openUrl", p0);
    }

    @Override
    public void returnDataToParent(Object p0) {
        super.returnDataToParent(p0);
        returnData = p0;
        print("returnDataToParent", p0);
    }

    @Override
    public void sendFormAction(IFormView p0) {
    }

    @Override
    public void setEnable(Boolean p0, String... p1) {
        print("setEnable", p0, p1);
    }

    @Override
    public void setStatus(kd.bos.bill.OperationStatus p0) {
        print("setStatus", p0);
    }

    @Override
    public void setVisible(Boolean p0, String... p1) {
        print("setVisible", p0, p1);
    }

    @Override
    public void showErrorNotification(String p0) {
        print("showErrorNotification", p0);
    }

    @Override
    public void showMessage(String p0) {
        print("showMessage", p0);
    }

    @Override
    public void showSuccessNotification(String p0) {
        print("showSuccessNotification", p0);
    }

    @Override
    public void showTipNotification(String p0) {
        print("showTipNotification", p0);
    }

    @Override
    public void updateControlMetadata(String p0, Map<String, Object> p1) {
        print("updateControlMetadata", p0, p1);
        Object items = p1 == null ? null : p1.get("items");
        if (items instanceof List) {
            // The items of an updated toolbar (dynamic buttons) become buttons of the page, keyed in
            // lower case as the platform keys controls.
            for (Object item : (List<?>) items) {
                Object key = item instanceof Map ? ((Map<?, ?>) item).get("key") : null;
                if (key != null) {
                    meta.controls.putIfAbsent(key.toString().toLowerCase(), "kd.bos.form.control.Button");
                }
            }
        }
    }

    @Override
    public void updateView() {
        print("updateView");
    }

    @Override
    public void updateView(String p0) {
        print("updateView", p0);
    }

    @Override
    public void showForm(FormShowParameter p) {
        // Unlike the platform, no form is opened. The parameter is only recorded, printed and, for
        // an in-container style, handed to the embedder hook.
        shownForms.add(p);
        Object callback = p.getCloseCallBack() == null ? null : p.getCloseCallBack().getActionId();
        String formId = p.getFormId() == null && p instanceof kd.bos.list.ListShowParameter
            ? ((kd.bos.list.ListShowParameter) p).getBillFormId() : p.getFormId();
        print("showForm", formId, p.getCustomParams(), "callback=" + callback);
        embed(p);
    }

    @Override
    public void showTipNotification(String p0, Integer p1) {
        // The duration p1 is ignored, so only the text is printed; the platform shows the tip for
        // that long.
        print("showTipNotification", p0);
    }

    @Override
    public void showSuccessNotification(String p0, Integer p1) {
        // The duration p1 is ignored here as well, unlike the platform, which keeps the
        // notification up for that time.
        print("showSuccessNotification", p0);
    }

    @Override
    public void showSuccessNotification(String p0, int p1) {
        print("showSuccessNotification", p0);
    }

    @Override
    public void showConfirm(String p0, kd.bos.form.MessageBoxOptions p1, ConfirmCallBackListener p2) {
        print("showConfirm", p0, "callback=" + (p2 == null ? null : p2.getCallBackId()));
    }

    /** The list selection: the rows ticked on the console, else those whose primary keys the page got as selectedRows=id1,id2 (list forms). */
    @Override
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        kd.bos.entity.datamodel.ListSelectedRowCollection rows = new kd.bos.entity.datamodel.ListSelectedRowCollection();
        if (!selectedRows.isEmpty()) {
            rows.addAll(selectedRows);
            return rows;
        }
        Object ids = showParameter.getCustomParam("selectedRows");
        if (ids != null) {
            for (String id : String.valueOf(ids).split(",")) {
                String text = id.trim();
                if (!text.isEmpty()) {
                    rows.add(new kd.bos.entity.datamodel.ListSelectedRow(text.matches("-?\\d{1,18}") ? (Object) Long.valueOf(text) : text));
                }
            }
        }
        return rows;
    }

    @Override
    public void clearSelection() {
        print("clearSelection");
    }

    @Override
    public void refresh() {
        // Only prints; the platform reloads the list's data for the page.
        print("refresh");
    }

    // View actions a plugin makes: each prints one line.

    private String callback(ConfirmCallBackListener l) {
        if (l != null && l.getCallBackId() != null) {
            confirmListeners.put(l.getCallBackId(), l);
        }
        return "callback=" + (l == null ? null : l.getCallBackId());
    }

    @Override
    public void addClientCallBack(String p0, int p1) {
        print("addClientCallBack", p0, p1);
    }

    @Override
    public void executeClientCommand(String p0, Object... p1) {
        print("executeClientCommand", p0, p1);
    }

    @Override
    public void setEnable(Boolean p0, int p1, String... p2) {
        print("setEnable", p0, p2, "row=" + p1);
    }

    @Override
    public void setVisible(Boolean p0, int p1, String... p2) {
        print("setVisible", p0, p2, "row=" + p1);
    }

    @Override
    public void setStatus(Object p0) {
        print("setStatus", p0);
    }

    @Override
    public void setFormTitle(ILocaleString p0) {
        print("setFormTitle", p0 == null ? null : p0.getLocaleValue());
    }

    @Override
    public void showMessage(String p0, String p1, MessageTypes p2) {
        print("showMessage", p0, p1, p2);
    }

    @Override
    public void showMessage(String p0, MessageTypes p1, ConfirmCallBackListener p2) {
        print("showMessage", p0, p1, callback(p2));
    }

    @Override
    public void showMessage(String p0, String p1, MessageTypes p2, MessageBoxOptions p3, ConfirmCallBackListener p4) {
        print("showMessage", p0, p1, p2, p3, callback(p4));
    }

    @Override
    public void showMessage(String p0, String p1, MessageTypes p2, MessageBoxOptions p3, ConfirmTypes p4,
            ConfirmCallBackListener p5) {
        print("showMessage", p0, p1, p2, p3, callback(p5));
    }

    @Override
    public <R> R showMessage(String p0, List<MessageBoxLink> p1, MessageTypes p2, ConfirmCallBackListener p3) {
        print("showMessage", p0, p2, callback(p3));
        // Returns null instead of any result the platform's message box would give.
        return null;
    }

    @Override
    public void showErrMessage(String p0, String p1) {
        print("showErrMessage", p0, p1);
    }

    @Override
    public void showConfirm(String p0, MessageBoxOptions p1) {
        print("showConfirm", p0, p1);
    }

    @Override
    public void showConfirm(String p0, kd.bos.form.MessageBoxOptions p1, kd.bos.form.ConfirmTypes p2, ConfirmCallBackListener p3) {
        print("showConfirm", p0, "callback=" + (p3 == null ? null : p3.getCallBackId()));
    }

    @Override
    public void showConfirm(String p0, kd.bos.form.MessageBoxOptions p1, kd.bos.form.ConfirmTypes p2, ConfirmCallBackListener p3, Map<Integer, String> p4) {
        print("showConfirm", p0, p3 == null ? null : p3.getCallBackId());
    }

    @Override
    public void showConfirm(String p0, String p1, MessageBoxOptions p2, ConfirmTypes p3, ConfirmCallBackListener p4,
            Map<Integer, String> p5) {
        print("showConfirm", p0, p1, p2, callback(p4), p5);
    }

    @Override
    public void showConfirm(String p0, String p1, MessageBoxOptions p2, ConfirmTypes p3, ConfirmCallBackListener p4,
            Map<Integer, String> p5, String p6) {
        print("showConfirm", p0, p1, p2, callback(p4), p5);
    }

    @Override
    public void showConfirm(String p0, String p1, Object p2, MessageBoxOptions p3, ConfirmTypes p4,
            ConfirmCallBackListener p5, Map<Integer, String> p6, String p7) {
        print("showConfirm", p0, p1, p3, callback(p5), p6);
    }

    @Override
    public void showConfirm(String p0, String p1, String p2, MessageBoxOptions p3, ConfirmTypes p4,
            ConfirmCallBackListener p5, Map<Integer, String> p6, String p7) {
        print("showConfirm", p0, p1, p3, callback(p5), p6);
    }

    @Override
    public void showFieldTip(FieldTip p0) {
        print("showFieldTip", p0);
    }

    @Override
    public void showOperationResult(OperationResult p0) {
        print("showOperationResult", p0 == null ? null : p0.isSuccess(), p0 == null ? null : p0.getMessage());
    }

    @Override
    public void showOperationResult(OperationResult p0, String p1) {
        print("showOperationResult", p0 == null ? null : p0.isSuccess(), p0 == null ? null : p0.getMessage(), p1);
    }

    @Override
    public void setReturnData(Object p0) {
        returnData = p0;
        print("setReturnData", p0);
    }

    /** What the host sends to the client for this page: each action and control method is printed. */
    private final class ConsoleClientProxy extends kd.bos.form.IClientViewProxy {
        @Override
        public <R> R addAction(String p0, Object p1) {
            print("addAction", p0, p1);
            return null;
        }

        @Override
        public <R> R invokeControlMethod(String p0, String p1) {
            print("invokeControlMethod", p0, p1);
            return null;
        }

        @Override
        public <R> R invokeControlMethod(String p0, String p1, Object... p2) {
            print("invokeControlMethod", p0, p1, p2);
            return null;
        }

        @Override
        public <R> R setFieldProperty(String p0, String p1, Object p2) {
            print("setFieldProperty", p0, p1, p2);
            return null;
        }
    }
    /** The view's plugins as the platform's plugin proxy service sees them. */
    private final kd.bos.form.plugin.FormViewPluginProxy pluginProxy = new kd.bos.form.plugin.FormViewPluginProxy();

    /** The view's services: the plugin proxy over the attached plugins. */
    @Override
    public <T> T getService(Class<T> p0) {
        if (p0 == kd.bos.form.plugin.FormViewPluginProxy.class) {
            return (T) pluginProxy;
        }
        return super.getService(p0);
    }


    public void showForm(Object p0) {
        if (p0 instanceof FormShowParameter) {
            FormShowParameter p = (FormShowParameter) p0;
            shownForms.add(p);
            Object callback = p.getCloseCallBack() == null ? null : p.getCloseCallBack().getActionId();
            String formId = p.getFormId() == null && p instanceof kd.bos.list.ListShowParameter
                ? ((kd.bos.list.ListShowParameter) p).getBillFormId() : p.getFormId();
            print("showForm", formId, p.getCustomParams(), "callback=" + callback);
            embed(p);
        } else {
            print("showForm", p0);
        }
    }
    private kd.bos.form.IClientViewProxy clientViewProxy;

    /** Rows selected on a list form (the console selects none unless a caller adds them). */
    private final kd.bos.entity.datamodel.ListSelectedRowCollection selectedRows = new kd.bos.entity.datamodel.ListSelectedRowCollection();

    /** The rows ticked in this list form's list view (the console's select). */
    public void tick(java.util.Collection<kd.bos.entity.datamodel.ListSelectedRow> rows) {
        selectedRows.clear();
        selectedRows.addAll(rows);
    }

    /** The show parameter is kept for the next request: its custom parameters come back as JSON gives them. */
    @Override
    public void cacheFormShowParameter() {
        java.util.Map<String, Object> params = com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(showParameter.getCustomParams()));
        showParameter.getCustomParams().clear();
        showParameter.getCustomParams().putAll(params);
        cacheShowParameterJson();
    }

    /** The page cache holds the page's show parameter as JSON under "FormShowParameter", as the platform's does. */
    private void cacheShowParameterJson() {
        java.util.Map<String, Object> json = new java.util.LinkedHashMap<>();
        json.put("FormId", showParameter.getFormId());
        json.put("PageId", pageId);
        json.put("CustomParams", showParameter.getCustomParams());
        pageCache.put("FormShowParameter", com.alibaba.fastjson.JSON.toJSONString(json));
    }

    /** The host's hook that opens a form shown in a container of a page at once, as the platform embeds it. */
    private static java.util.function.BiConsumer<FormShowParameter, ConsoleFormView> embedder;

    public static void setEmbedder(java.util.function.BiConsumer<FormShowParameter, ConsoleFormView> hook) {
        embedder = hook;
    }

    /** The operation on a page (or, with none, the variables' bill), as the console's op runs it. */
    public interface Operator {
        kd.bos.entity.operate.result.OperationResult operate(ConsoleFormView page, String key, java.util.Map<String, String> variables);
    }

    /** The host's hook that runs an operation on a page as the console's op does. */
    private static Operator operator;

    public static void setOperator(Operator hook) {
        operator = hook;
    }

    /**
     * The operation p1 on the open page p0 (the form service's invokeOperationFromService, with its variables p2), or, when no
     * such page is open, on the bill p2 names; null when there is neither.
     */
    public static kd.bos.entity.operate.result.OperationResult operate(String p0, String p1, java.util.Map<String, String> p2) {
        ConsoleFormView page;
        synchronized (VIEWS) {
            page = p0 == null ? null : VIEWS.get(p0);
        }
        return operator == null ? null : operator.operate(page, p1, p2);
    }

    private void embed(FormShowParameter p) {
        if (embedder != null && p.getOpenStyle() != null && p.getOpenStyle().getShowType() == kd.bos.form.ShowType.InContainer) {
            embedder.accept(p, this);
        }
    }

    /** The main page: the view at the root of this view's parents. */
    @Override
    public kd.bos.form.IFormView getMainView() {
        kd.bos.form.IFormView main = this;
        while (main.getParentView() != null) {
            main = main.getParentView();
        }
        return main;
    }

    @Override
    public kd.bos.form.IFormView getParentViewNoPlugin() {
        return parent;
    }

    /** Control keys are case-insensitive, as on the platform: a key the metadata lists in another case names that control. */
    private String controlKey(String key) {
        if (key == null || meta.controls.containsKey(key)) {
            return key;
        }
        for (String listed : meta.controls.keySet()) {
            if (listed.equalsIgnoreCase(key)) {
                return listed;
            }
        }
        return key;
    }

    /** The focused row of a page with a list selection: the last selected row (none: null). */
    @Override
    public Object getFocusRowPkId() {
        kd.bos.entity.datamodel.ListSelectedRowCollection rows = getSelectedRows();
        return rows.isEmpty() ? null : rows.get(rows.size() - 1).getPrimaryKeyValue();
    }

    /** The page's root: a container keyed by the form id. */
    @Override
    public kd.bos.form.container.FormRoot getRootControl() {
        kd.bos.form.container.FormRoot root = new kd.bos.form.container.FormRoot();
        root.setKey(meta.formId);
        return root;
    }

    /** The listeners of the confirms and messages the page asked with, by callback id (the last one for an id). */
    private final Map<String, ConfirmCallBackListener> confirmListeners = new LinkedHashMap<>();

    /** The listener a confirm or message with this callback id was shown with, or null. */
    public ConfirmCallBackListener confirmListener(String callBackId) {
        return confirmListeners.get(callBackId);
    }
}
