// Stand-in for the host platform: the typed console that drives form plugins as the platform would.
package kd.bos.stub.launcher;

import com.alibaba.fastjson.JSON;
import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ConsoleDataModel;
import kd.bos.stub.view.ConsoleFormView;
import kd.bos.stub.view.ConsoleListView;
import kd.bos.stub.view.ViewOut;









/**
 * Commands, one a line:
 * open &lt;formId or plugin class&gt; [param=value ...] | set &lt;field&gt; &lt;value&gt; [row] | click &lt;key&gt;
 * | item &lt;key&gt; [operationKey] | op &lt;operationKey&gt; | callback &lt;actionId&gt; [json] | confirm &lt;callbackId&gt; Yes|No
 * | custom &lt;key&gt; &lt;eventName&gt; [args] | shown (opens the form the page showed last) | jobclick [taskId] (clicks a finished
 * background job) | row &lt;entryKey&gt; &lt;index&gt;
 * (clicks an entry row) | dblclick &lt;pk&gt; (double-clicks a list row) | import &lt;formId&gt; &lt;json bills&gt; [importtype] | select &lt;pk&gt; ... (list forms) | invoke &lt;controlKey&gt; &lt;method&gt; [json ...]
 * (a control method the client calls) | upload &lt;controlKey&gt; &lt;file&gt; | tab &lt;tabControlKey&gt; &lt;tabPageKey&gt;
 * (the user selects a tab page) | ok (the caller confirms an expiry-operation dialog) | upgrade &lt;class&gt; [ver iteration dbKey sqlFile] (runs an upgrade service) | list | close | quit.
 */
public final class FormConsole {
    private final Deque<ConsoleFormView> views = new ArrayDeque<>();
    /** The list views handed to the plugins of list forms, by their form view. */
    private final Map<ConsoleFormView, ConsoleListView> listViews = new java.util.LinkedHashMap<>();
    private final Map<ConsoleFormView, kd.bos.stub.view.ConsoleBillView> billViews = new java.util.HashMap<>();

    public FormConsole() {
        // A form shown in a container of the page opens at once as its child; the page stays the current one.
        kd.bos.mvc.SessionManager.setRequestRenewer(this::renewOnRequest);
        // The form service's operation on a page (invokeOperationFromService) runs as op on that page; with no such page open,
        // on a page of the bill the variables name (entitynumber, businesskey) opened on its stored row.
        ConsoleFormView.setOperator((page, key, variables) -> {
            ConsoleFormView target = page;
            FormMeta meta = page != null || variables == null ? null : FormMeta.load(variables.get("entitynumber"));
            if (meta != null && variables.get("businesskey") != null) {
                kd.bos.bill.BillShowParameter bill = new kd.bos.bill.BillShowParameter();
                bill.setFormId(meta.formId);
                bill.setPkId(parse(variables.get("businesskey")));
                bill.setStatus(kd.bos.bill.OperationStatus.EDIT);
                target = open(meta, bill, null);
                views.remove(target);
            }
            if (target == null) {
                return null;
            }
            views.push(target);
            try {
                fire("initialize", null);
                return operation(key);
            } finally {
                views.remove(target);
            }
        });
        ConsoleFormView.setEmbedder((p, parent) -> {
            // A list shown in a container opens the metadata of its bill's list form.
            FormMeta meta = FormMeta.load(p.getFormId() == null && p instanceof kd.bos.list.ListShowParameter
                ? ((kd.bos.list.ListShowParameter) p).getBillFormId() : p.getFormId());
            String billFormId = null;
            if (meta == null && p instanceof kd.bos.list.ListShowParameter) {
                // A list layout form with no metadata of its own shows its bill's list; the opener's parameter keeps its bill form.
                billFormId = ((kd.bos.list.ListShowParameter) p).getBillFormId();
                meta = FormMeta.load(billFormId);
            }
            ConsoleFormView open = meta == null ? null : embedded.get(meta.formId);
            // A page already open under the shown page id is shown again as it is; a form the page shows again while its
            // plugins are made anew is the one about to open.
            if (meta != null && !(open != null && p.getPageId() != null && p.getPageId().equals(open.getPageId())) && reinitialized.add(parent)) {
                // The client opens the child in its next request, where the page's plugins are made anew from its page cache.
                views.push(parent);
                try {
                    fire("initialize", null);
                } finally {
                    views.pop();
                    reinitialized.remove(parent);
                }
                ConsoleFormView child = open(meta, p, parent);
                views.remove(child);
                embedded.put(meta.formId, child);
                if (billFormId != null) {
                    ((kd.bos.list.ListShowParameter) p).setBillFormId(billFormId);
                }
            }
        });
    }

    /** An HTTP request reaching a page (SessionManager.getView) makes its plugins anew from the page cache, as the platform does. */
    private void renewOnRequest(IFormView view) {
        if (view instanceof ConsoleFormView) {
            views.push((ConsoleFormView) view);
            try {
                fire("initialize", null);
            } finally {
                views.remove(view);
            }
        }
    }

    public ConsoleFormView current() {
        return views.peek();
    }

    /** The view the current form's plugins got: its list view for a list form, its bill view for a bill form, else the form view. */
    public IFormView pluginView() {
        ConsoleFormView v = views.peek();
        return listViews.containsKey(v) ? listViews.get(v) : billViews.containsKey(v) ? billViews.get(v) : v;
    }

    /** Reads commands until quit or the end of the input. */
    public void run(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            if (!execute(line)) {
                return;
            }
        }
    }

    /** Runs one command line; false after quit. */
    public boolean execute(String line) {
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("#")) {
            return true;
        }
        String[] w = text.split("\\s+", 3);
        String cmd = w[0];
        try {
            switch (cmd) {
                case "quit":
                case "exit":
                    return false;
                case "open":
                    open(w[1], text.substring(text.indexOf(w[1]) + w[1].length()).trim());
                    break;
                case "set": {
                    String[] a = text.split("\\s+", 4);
                    Object value = localeString(parse(a.length > 2 ? a[2] : null));
                    if (a.length > 3) {
                        view().getModel().setValue(a[1], value, Integer.parseInt(a[3]));
                    } else {
                        view().getModel().setValue(a[1], value);
                    }
                    break;
                }
                case "click": {
                    // A click is a new request of the client: the platform's plugins start from the page cache.
                    fire("initialize", null);
                    Control c = view().getControl(w[1]);
                    // The click gets the same event the beforeClick listeners saw (with their parameters); a cancel stops it.
                    kd.bos.form.control.events.BeforeClickEvent click = new kd.bos.form.control.events.BeforeClickEvent(c);
                    fire("beforeClick", click);
                    if (click.isCancel()) {
                        ViewOut.action(view().getPageId(), "clickCancelled", w[1]);
                        break;
                    }
                    fire("click", click);
                    if (c instanceof kd.bos.form.control.Button && ((kd.bos.form.control.Button) c).getOperationKey() != null) {
                        // A button bound to an operation runs it, as the platform's toolbar and grid buttons do.
                        operation(((kd.bos.form.control.Button) c).getOperationKey());
                    }
                    break;
                }
                case "item": {
                    String[] a = text.split("\\s+");
                    Map<String, Object> f = fields("itemKey", a[1], "operationKey", a.length > 2 ? a[2] : a[1],
                        "source", view().getControl(a[1]));
                    Object before = build(kd.bos.form.control.events.BeforeItemClickEvent.class, f);
                    fire("beforeItemClick", before);
                    if (((kd.bos.form.control.events.BeforeItemClickEvent) before).isCancel()) {
                        ViewOut.action(view().getPageId(), "itemClickCancelled", a[1]);
                        break;
                    }
                    String toolbar = view().getMeta().toolbarOfItem.get(a[1]);
                    if (toolbar == null) {
                        fire("itemClick", f);
                        break;
                    }
                    for (Object plugin : new java.util.ArrayList<>(view().getPlugins())) {
                        // An item the metadata places in a toolbar: a plugin that named the toolbars it listens to hears it only from one of them.
                        if (!(plugin instanceof kd.bos.form.plugin.AbstractFormPlugin)
                            || ((kd.bos.form.plugin.AbstractFormPlugin) plugin).itemClickToolbars().isEmpty()
                            || ((kd.bos.form.plugin.AbstractFormPlugin) plugin).itemClickToolbars().contains(toolbar)) {
                            fire("itemClick", f, plugin.getClass().getName());
                        }
                    }
                    break;
                }
                case "op":
                    operation(w[1]);
                    break;
                case "callback": {
                    // The answer goes to the plugin that asked for it (the class its close callback names), if it is on the form.
                    String target = null;
                    String controlKey = null;
                    for (FormShowParameter shown : view().getShownForms()) {
                        if (shown.getCloseCallBack() != null && w[1].equals(shown.getCloseCallBack().getActionId())) {
                            target = shown.getCloseCallBack().getClassName();
                            controlKey = shown.getCloseCallBack().getControlKey();
                        }
                    }
                    if (target == null && controlKey != null && pluginView().getControl(controlKey) instanceof kd.bos.form.ICloseCallBack) {
                        // A control that showed the form (its callback names the control) gets the answer itself.
                        ((kd.bos.form.ICloseCallBack) pluginView().getControl(controlKey)).closedCallBack(
                            new kd.bos.form.events.ClosedCallBackEvent(view(), w[1], w.length > 2 ? returnData(JSON.parse(w[2])) : null));
                        break;
                    }
                    String only = target;
                    boolean onForm = only != null && view().getPlugins().stream().anyMatch(p -> p.getClass().getName().equals(only));
                    fire("closedCallBack", fields("actionId", w[1], "returnData", w.length > 2 ? returnData(JSON.parse(w[2])) : null, "view", view()),
                        onForm ? only : null);
                    break;
                }
                case "confirm": {
                    // A fourth word is the custom value the confirm was shown with (showConfirm's last argument).
                    String[] a = text.split("\\s+", 4);
                    String answer = a.length > 2 ? a[2] : "Yes";
                    Object result = Reflect.constant(kd.bos.form.MessageBoxResult.class, answer);
                    kd.bos.form.ConfirmCallBackListener asked = view().confirmListener(a[1]);
                    if (asked != null && asked.getPlugin() instanceof kd.bos.form.control.Control
                        && pluginView().getControl(((kd.bos.form.control.Control) asked.getPlugin()).getKey()) instanceof kd.bos.form.IConfirmCallBack) {
                        // A control that asked (its listener is the control) gets the answer itself, as a callback for a form it showed.
                        ((kd.bos.form.IConfirmCallBack) pluginView().getControl(((kd.bos.form.control.Control) asked.getPlugin()).getKey())).confirmCallBack(
                            (kd.bos.form.events.MessageBoxClosedEvent) build(kd.bos.form.events.MessageBoxClosedEvent.class, fields("callBackId", a[1],
                                "result", result, "resultValue", answer, "customVaule", a.length > 3 ? a[3] : null)));
                        break;
                    }
                    fire("confirmCallBack", fields("callBackId", a[1], "result", result, "resultValue", answer,
                        "customVaule", a.length > 3 ? a[3] : null));
                    break;
                }
                case "custom": {
                    // A custom event is a new request of the client: the platform's plugins start from the page cache.
                    fire("initialize", null);
                    String[] a = text.split("\\s+", 4);
                    fire("customEvent", fields("key", a[1], "eventName", a.length > 2 ? a[2] : null,
                        "eventArgs", a.length > 3 ? a[3] : null, "source", view()));
                    break;
                }
                case "upload":
                    upload(w[1], w[2]);
                    break;
                case "list": {
                    // On a page that is no list, the last list it shows in a container lists its rows (as select ticks them there).
                    ConsoleFormView shownList = null;
                    for (ConsoleFormView child : listViews.keySet()) {
                        if (!listViews.containsKey(view()) && child.getParentView() == view()) {
                            shownList = child;
                        }
                    }
                    if (shownList != null) {
                        views.push(shownList);
                    }
                    try {
                        list();
                    } finally {
                        views.remove(shownList);
                    }
                    break;
                }
                case "invoke":
                    invoke(text.split("\\s+"));
                    // The platform makes the page's plugins anew for the client's next request: they start from the page cache.
                    fire("initialize", null);
                    break;
                case "state": {
                    // state <controlKey> <json>: the state the client holds for a control, as its next request sends it.
                    String[] a = text.split("\\s+", 3);
                    view().getService(kd.bos.form.IClientViewProxy.class).setViewState(a[1], parse(a[2]));
                    break;
                }
                case "select": {
                    ConsoleListView own = listViews.get(view());
                    ConsoleListView lv = own;
                    for (Map.Entry<ConsoleFormView, ConsoleListView> child : listViews.entrySet()) {
                        // On a page that is no list, the rows are ticked in the last list it shows in a container.
                        if (own == null && child.getKey().getParentView() == view()) {
                            lv = child.getValue();
                        }
                    }
                    boolean listControl = view().getMeta().controls.containsValue("kd.bos.list.BillList");
                    if (lv == null && !listControl) {
                        throw new IllegalStateException("not a list form: " + view().getMeta().formId);
                    }
                    String[] a = text.split("\\s+");
                    Object[] pks = new Object[a.length - 1];
                    kd.bos.entity.datamodel.ListSelectedRowCollection ticked = new kd.bos.entity.datamodel.ListSelectedRowCollection();
                    for (int i = 1; i < a.length; i++) {
                        pks[i - 1] = parse(a[i]);
                        ticked.add(new kd.bos.entity.datamodel.ListSelectedRow(pks[i - 1]));
                    }
                    if (lv != null) {
                        lv.select(pks);
                    } else {
                        // A page not marked a list ticks the rows of its own list control, as listlink does.
                        view().tick(ticked);
                        ViewOut.action(view().getPageId(), "select", pks);
                    }
                    break;
                }
                case "user":
                    // user <id>: another user signs in on the same host; the pages opened from now on run as him.
                    kd.bos.context.RequestContext.get().setUserId(w[1]);
                    break;
                case "shown":
                    shown();
                    break;
                case "jobclick":
                    jobClick(w.length > 1 ? w[1] : null);
                    break;
                case "ok":
                    // ok: the caller confirms the expiry-operation dialog it shows: it reads the dialog's returnData() (null: the
                    // input is invalid) and hands the operation back to the opener.
                    for (Object plugin : view().getPlugins()) {
                        if (plugin instanceof kd.bos.workflow.design.plugin.operation.IWfOperationPlugin) {
                            Object data = ((kd.bos.workflow.design.plugin.operation.IWfOperationPlugin) plugin).returnData();
                            ViewOut.action(view().getPageId(), "returnData", data);
                            if (data != null) {
                                view().returnDataToParent(data);
                            }
                        }
                    }
                    break;
                case "upgrade": {
                    // upgrade <class> [ver iteration dbKey sqlFile]: the host runs an upgrade service after its SQL script.
                    String[] a = text.split("\\s+");
                    kd.bos.service.upgrade.IUpgradeService service;
                    try {
                        service = (kd.bos.service.upgrade.IUpgradeService) Reflect.newInstance(Class.forName(a[1]));
                    } catch (ClassNotFoundException e) {
                        throw new IllegalArgumentException("no class " + a[1], e);
                    }
                    kd.bos.service.upgrade.UpgradeResult result = service.afterExecuteSqlWithResult(a.length > 2 ? a[2] : null,
                        a.length > 3 ? a[3] : null, a.length > 4 ? a[4] : null, a.length > 5 ? a[5] : null);
                    ViewOut.action(null, "upgrade", a[1], "success=" + (result != null && result.isSuccess()));
                    break;
                }
                case "import": {
                    // import <formId> <json array of bills> [importtype]: the form's import plugin checks and saves the bills.
                    String[] a = text.split("\\s+", 4);
                    importBills(FormMeta.load(a[1]), com.alibaba.fastjson.JSON.parseArray(a[2]), a.length > 3 ? a[3] : "new");
                    break;
                }
                case "dblclick": {
                    // dblclick <pk>: the user double-clicks a row of the list; a plugin may cancel it.
                    kd.bos.list.events.ListRowClickEvent dbl = new kd.bos.list.events.ListRowClickEvent(
                        new kd.bos.entity.datamodel.ListSelectedRow(parse(w[1])));
                    fire("listRowDoubleClick", dbl);
                    ViewOut.action(view().getPageId(), dbl.isCancel() ? "listRowDoubleClickCancelled" : "listRowDoubleClick", w[1]);
                    break;
                }
                case "in": {
                    // in <formId> <command>: the command on the last page of the form shown in a container of a page.
                    ConsoleFormView child = embedded.get(w[1]);
                    if (child == null) {
                        throw new IllegalStateException("no page of " + w[1] + " shown in a container");
                    }
                    if (child.getParentView() instanceof ConsoleFormView) {
                        // The child reaches its page's plugins, which the platform makes anew for the request (from the page cache).
                        ConsoleFormView parent = (ConsoleFormView) child.getParentView();
                        views.push(parent);
                        try {
                            fire("initialize", null);
                        } finally {
                            views.remove(parent);
                        }
                    }
                    views.push(child);
                    try {
                        // The child's own plugins are made anew for the request too, so they reach the page's current model.
                        fire("initialize", null);
                        execute(w[2]);
                    } finally {
                        views.remove(child);
                    }
                    break;
                }
                case "link": {
                    // link <field> [row]: the user clicks the hyperlink of a field (of an entry row).
                    fire("initialize", null);
                    ConsoleListView linkList = listViews.get(view());
                    if (linkList != null) {
                        // On a list the link is a row's cell: link <field> <pk>.
                        Object linkPk = w.length > 2 ? parse(w[2].trim()) : null;
                        linkList.setFocusRowPkId(linkPk);
                        kd.bos.form.events.HyperLinkClickArgs args = new kd.bos.form.events.HyperLinkClickArgs(
                            new kd.bos.form.events.BillListHyperLinkClickEvent(linkList, w[1], new kd.bos.entity.datamodel.ListSelectedRow(linkPk)));
                        fire("billListHyperLinkClick", args);
                        ViewOut.action(view().getPageId(), args.isCancel() ? "billListHyperLinkClickCancelled" : "billListHyperLinkClick", w[1]);
                        break;
                    }
                    // The link of an entry field comes from its entry grid (as the client sends it), another from the page.
                    String linkEntry = view().getMeta().entryOfField.get(w[1]);
                    fire("hyperLinkClick", fields("fieldName", w[1], "rowIndex", w.length > 2 ? Integer.parseInt(w[2].trim()) : 0,
                        "source", linkEntry != null && view().getControl(linkEntry) instanceof kd.bos.form.control.AbstractGrid
                            ? view().getControl(linkEntry) : view()));
                    break;
                }
                case "embed": {
                    // embed <controlKey> <formId>: the page shows the form in its embedded-form control (beforeShowEmbedForm on
                    // the page's plugins); the form opens at once as the page's child, as a form shown in a container.
                    kd.bos.form.FormShowParameter ep = new kd.bos.form.FormShowParameter();
                    ep.setFormId(w[2]);
                    ep.getOpenStyle().setShowType(kd.bos.form.ShowType.InContainer);
                    ep.getOpenStyle().setTargetKey(w[1]);
                    fire("beforeShowEmbedForm", new kd.bos.form.control.embedform.BeforeShowEmbedFormEvent(view().getControl(w[1]), ep));
                    FormMeta embedMeta = FormMeta.load(w[2]);
                    if (embedMeta == null) {
                        throw new IllegalArgumentException("no form metadata forms/" + w[2] + ".json");
                    }
                    ConsoleFormView child = open(embedMeta, ep, view());
                    views.remove(child);
                    embedded.put(embedMeta.formId, child);
                    break;
                }
                case "listlink": {
                    // listlink <field> <pk>: on a list the user clicks the hyperlink of a column in the row with that primary key
                    // (billListHyperLinkClick); the row becomes the ticked, focused one.
                    ConsoleListView lv = listViews.get(view());
                    if (lv != null) {
                        lv.select(parse(w[2]));
                    } else {
                        kd.bos.entity.datamodel.ListSelectedRowCollection clicked = new kd.bos.entity.datamodel.ListSelectedRowCollection();
                        clicked.add(new kd.bos.entity.datamodel.ListSelectedRow(parse(w[2])));
                        view().tick(clicked);
                    }
                    kd.bos.form.events.HyperLinkClickArgs linkArgs = new kd.bos.form.events.HyperLinkClickArgs(
                        new kd.bos.form.events.HyperLinkClickEvent(view().getControl("billlistap"), w[1], 0));
                    fire("billListHyperLinkClick", linkArgs);
                    if (linkArgs.isCancel()) {
                        ViewOut.action(view().getPageId(), "billListHyperLinkClickCancelled", w[1]);
                    }
                    break;
                }
                case "tab": {
                    // tab <tabKey> <tabPageKey>: the user selects a page of a tab control (tabSelected).
                    fire("initialize", null);
                    kd.bos.form.container.Tab tab = view().getControl(w[1]);
                    tab.activeTab(w[2]);
                    fire("tabSelected", new kd.bos.form.control.events.TabSelectEvent(tab, w[2]));
                    break;
                }
                case "row": {
                    // row <entryKey> <index>: the user clicks a row of an entry grid.
                    kd.bos.form.control.AbstractGrid grid = view().getControl(w[1]);
                    int row = Integer.parseInt(w[2].trim());
                    grid.getEntryState().setFocusRow(row);
                    grid.getEntryState().setSelectedRows(new int[] {row});
                    view().getModel().setEntryCurrentRowIndex(w[1], row);
                    fire("entryRowClick", fields("source", grid, "row", row));
                    break;
                }
                case "filter": {
                    // filter <field> ...: the list's filter container is set up with these common filter columns
                    // (filterContainerInit); printed: each column left, with its caption and combo items.
                    kd.bos.form.events.FilterContainerInitArgs args = new kd.bos.form.events.FilterContainerInitArgs();
                    for (String field : text.split("\\s+")) {
                        if (!field.equals(cmd)) {
                            kd.bos.filter.CommonFilterColumn column = new kd.bos.filter.CommonFilterColumn();
                            column.setFieldName(field);
                            args.getCommonFilterColumns().add(column);
                        }
                    }
                    fire("filterContainerInit", args);
                    for (kd.bos.filter.FilterColumn column : args.getCommonFilterColumns()) {
                        List<String> items = new java.util.ArrayList<>();
                        if (column instanceof kd.bos.filter.CommonFilterColumn) {
                            for (kd.bos.form.field.ComboItem item : ((kd.bos.filter.CommonFilterColumn) column).getComboItems()) {
                                items.add(item.getValue() + "=" + (item.getCaption() == null ? null : item.getCaption().getLocaleValue()));
                            }
                        }
                        ViewOut.action(view().getPageId(), "filterColumn", column.getFieldName(),
                            column.getCaption() == null ? "" : column.getCaption().getLocaleValue(), items);
                    }
                    break;
                }
                case "close":
                    close();
                    break;
                default:
                    ViewOut.action(null, "unknown command", cmd);
            }
            cardRowClicks();
        } catch (RuntimeException e) {
            ViewOut.action(null, "error", cmd, e.toString());
        }
        return true;
    }

    /** A card the current page selected in code is reported by the client as a click on its row (entryRowClick). */
    private void cardRowClicks() {
        ConsoleFormView v = views.peek();
        if (v == null) {
            return;
        }
        for (Map.Entry<String, String> control : v.getMeta().controls.entrySet()) {
            if (kd.bos.form.cardentry.CardEntry.class.getName().equals(control.getValue())) {
                kd.bos.form.cardentry.CardEntry card = v.getControl(control.getKey());
                Integer row = card.clientRowClick;
                card.clientRowClick = null;
                if (row != null) {
                    execute("row " + control.getKey() + " " + row);
                }
            }
        }
    }

    private ConsoleFormView view() {
        ConsoleFormView v = views.peek();
        if (v == null) {
            throw new IllegalStateException("no open form: use open <formId>");
        }
        return v;
    }

    /** Creates the view and model, attaches the plugins and fires the opening events in platform order. */
    public ConsoleFormView open(String formOrClass, String params) {
        FormMeta meta = FormMeta.load(formOrClass);
        if (meta == null) {
            if (ClassScanner.load(formOrClass) == null) {
                throw new IllegalArgumentException("no form metadata forms/" + formOrClass + ".json and no such plugin class");
            }
            meta = FormMeta.ofPlugin(formOrClass);
        }
        FormShowParameter p = meta.showParameter != null ? (FormShowParameter) Reflect.newInstance(ClassScanner.load(meta.showParameter))
            : meta.list ? new kd.bos.list.ListShowParameter() : new FormShowParameter();
        p.setFormId(meta.formId);
        if (params != null && !params.isEmpty()) {
            for (String kv : params.split("\\s+")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    p.setCustomParam(kv.substring(0, eq), parse(kv.substring(eq + 1)));
                }
            }
        }
        Object pkId = p.getCustomParam("pkId");
        Method setPkId = Reflect.find(p.getClass(), "setPkId", 1);
        if (pkId != null && setPkId != null) {
            // A bill or base data form opened on a stored row is in edit status.
            Reflect.invoke(setPkId, p, pkId);
            p.setStatus(kd.bos.bill.OperationStatus.EDIT);
        }
        Object appId = p.getCustomParam("appId");
        if (appId != null) {
            // The app the form is opened in (appId=bpm).
            p.setAppId(String.valueOf(appId));
        }
        if (p.getCustomParam("parentFormId") != null) {
            // The form id of the parent page the host would give (parentFormId=evt_automsg), e.g. of a platform form.
            p.setParentFormId(String.valueOf((Object) p.getCustomParam("parentFormId")));
        }
        // A page that closed itself (e.g. the approval page after its submit) is no parent of the next.
        ConsoleFormView parent = views.peek();
        // A bill or base data page is opened from the menu (no parent) unless the current page shows its entity (e.g. its list).
        if (parent != null && (meta.bill || p instanceof kd.bos.base.BaseShowParameter) && meta.entity != null
            && !meta.entity.equals(parent.getMeta().entity) && !meta.entity.equals(parent.getMeta().formId)) {
            parent = null;
        }
        // A list opened while another list is shown comes from the menu too; only a shell page (the message center) embeds it.
        if (parent != null && meta.list && listViews.containsKey(parent)) {
            parent = null;
        }
        return open(meta, p, parent != null && parent.isClosed() ? null : parent);
    }

    public ConsoleFormView open(FormMeta meta, FormShowParameter p, IFormView parent) {
        ConsoleFormView view = new ConsoleFormView(meta, p, parent);
        IFormView pluginView = view;
        // A bill shown with a bill parameter opens its bill page, also when its metadata is that of its list.
        boolean billPage = p instanceof kd.bos.bill.BillShowParameter;
        if (meta.list && !billPage) {
            ConsoleListView listView = new ConsoleListView(view);
            listViews.put(view, listView);
            pluginView = listView;
        } else if (meta.bill || billPage) {
            kd.bos.stub.view.ConsoleBillView billView = new kd.bos.stub.view.ConsoleBillView(view);
            billViews.put(view, billView);
            pluginView = billView;
        }
        List<String> pluginClasses = new java.util.ArrayList<>(meta.plugins);
        if (p.getCustPlugins() != null) {
            // Plugins the opener added to the show parameter; one extending a plugin of the form takes that plugin's place.
            for (String cust : p.getCustPlugins()) {
                Class<?> custType = ClassScanner.load(cust);
                pluginClasses.removeIf(own -> custType != null && !own.equals(cust) && ClassScanner.load(own) != null
                    && ClassScanner.load(own).isAssignableFrom(custType));
            }
            pluginClasses.addAll(p.getCustPlugins());
        }
        for (String cls : pluginClasses) {
            Class<?> type = ClassScanner.load(cls);
            if (type == null) {
                throw new IllegalArgumentException("plugin class not in the build: " + cls);
            }
            Object plugin = Reflect.newInstance(type);
            Method setView = Reflect.find(type, "setView", 1);
            if (setView != null) {
                Reflect.invoke(setView, plugin, pluginView);
            } else {
                Reflect.setField(plugin, "view", pluginView);
            }
            if (plugin instanceof IFormPlugin) {
                view.addPlugin((IFormPlugin) plugin);
            } else {
                view.getPlugins().add(plugin);
            }
        }
        views.push(view);
        ViewOut.action(view.getPageId(), "open", meta.formId, p.getCustomParams());
        ConsoleDataModel model = view.getConsoleModel();
        fire("initialize", null);
        boolean treeList = false;
        if (listViews.containsKey(view)) {
            // A list with a tree: the plugin names the tree's view, which the host sets up on the "treeview" control.
            kd.bos.list.events.CreateTreeListViewEvent tree = new kd.bos.list.events.CreateTreeListViewEvent();
            fire("createTreeListView", tree);
            if (tree.getView() != null) {
                ConsoleListView listView = listViews.get(view);
                listView.setTreeListView(tree.getView());
                tree.getView().initialize(listView, listView.getControl("treeview"));
            } else if (meta.treeListView != null) {
                // The tree view the list metadata names: set up on the "treeview" control and loaded.
                kd.bos.list.AbstractTreeListView treeView = (kd.bos.list.AbstractTreeListView) Reflect.newInstance(ClassScanner.load(meta.treeListView));
                ConsoleListView listView = listViews.get(view);
                listView.setTreeListView(treeView);
                treeView.initialize(listView, listView.getControl("treeview"));
                treeView.refreshTreeView();
            } else if (meta.controls.containsKey("treeview")) {
                // A tree list without a tree view of its own: the list's tree view on the "treeview" control;
                // the list plugins build the tree (initializeTree) and hear of its node clicks.
                ConsoleListView listView = listViews.get(view);
                kd.bos.form.control.TreeView control = listView.getControl("treeview");
                listView.getTreeListView().initialize(listView, control);
                kd.bos.entity.datamodel.ITreeModel treeModel = listView.getTreeListView().getTreeModel();
                control.addTreeNodeClickListener(new kd.bos.form.control.events.TreeNodeClickListener() {
                    @Override
                    public void treeNodeClick(kd.bos.form.control.events.TreeNodeEvent e) {
                        // The clicked node becomes the tree's current node before the plugins hear of the click.
                        treeModel.setCurrentNodeId(String.valueOf(e.getNodeId()));
                    }
                });
                for (Object plugin : view.getPlugins()) {
                    if (plugin instanceof kd.bos.list.plugin.AbstractTreeListPlugin) {
                        ((kd.bos.list.plugin.AbstractTreeListPlugin) plugin).treeListView = listView.getTreeListView();
                    }
                    if (plugin instanceof kd.bos.form.control.events.TreeNodeClickListener) {
                        control.addTreeNodeClickListener((kd.bos.form.control.events.TreeNodeClickListener) plugin);
                    }
                }
                treeList = true;
            }
            for (Object plugin : view.getPlugins()) {
                if (plugin instanceof kd.bos.list.plugin.AbstractTreeListPlugin) {
                    // The host hands the list's tree view to its tree list plugins.
                    ((kd.bos.list.plugin.AbstractTreeListPlugin) plugin).treeListView = listViews.get(view).getTreeListView();
                }
            }
        }
        fire("registerListener", new EventObject(view));
        fire("preOpenForm", fields("formShowParameter", p, "source", p));
        fire("loadCustomControlMetas", fields("source", p));
        fire("getEntityType", new kd.bos.entity.datamodel.events.GetEntityTypeEventArgs(new kd.bos.entity.MainEntityType()));
        model.beginInit();
        Object pk = p.getCustomParam("pkId");
        if (pk == null && p instanceof kd.bos.base.BaseShowParameter) {
            // A bill form a page showed on a row (setPkId).
            pk = ((kd.bos.base.BaseShowParameter) p).getPkId();
        }
        boolean loaded = false;
        if (pk != null && MemoryStore.findById(meta.entity, pk) != null) {
            // Without a stored row of the form's entity (a dynamic form), the form creates its data and keeps pkId as a parameter.
            model.load(pk);
            loaded = true;
        } else {
            kd.bos.entity.datamodel.events.BizDataEventArgs create = new kd.bos.entity.datamodel.events.BizDataEventArgs();
            fire("createNewData", create);
            model.createNewData();
            if (create.getDataEntity() != null) {
                // A plugin supplied the new data.
                model.setData(create.getDataEntity());
            }
            if (treeList) {
                // The list plugins build the tree once the page's data exists.
                fire("initializeTree", new EventObject(view));
            }
            fire("afterCreateNewData", new EventObject(model));
        }
        model.endInit();
        if (loaded) {
            fire("afterLoadData", new EventObject(model));
        }
        model.setChangeListener(this::propertyChanged);
        model.setNewDataListener(() -> {
            // New data a plugin creates later (e.g. to reload the page) is announced as the platform does.
            if (views.peek() == view) {
                fire("afterCreateNewData", new EventObject(model));
            }
        });
        model.setRowsDeletedListener((entryKey, rows) -> {
            // Rows deleted on the open page are announced as the platform does, naming the entry and the rows.
            if (views.peek() == view) {
                kd.bos.entity.property.EntryProp entry = new kd.bos.entity.property.EntryProp();
                Reflect.setField(entry, "name", entryKey);
                fire("afterDeleteRow", build(kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs.class,
                    fields("entryProp", entry, "rowIndexs", rows)));
            }
        });
        fire("beforeBindData", new EventObject(view));
        fire("afterBindData", new EventObject(view));
        return view;
    }

    private void propertyChanged(ConsoleDataModel.Change change) {
        ChangeData data = new ChangeData();
        Reflect.setField(data, "dataEntity", change.entity);
        Reflect.setField(data, "oldValue", change.oldValue);
        Reflect.setField(data, "newValue", change.newValue);
        Reflect.setField(data, "rowIndex", Math.max(change.row, 0));
        fire("propertyChanged", fields("property", view().getModel().getProperty(change.field),
            "changeSet", new ChangeData[] {data}));
    }

    private kd.bos.entity.operate.result.OperationResult operation(String key) {
        String type = view().getMeta().operations.get(key);
        FormOperate op = type == null ? new FormOperate() : (FormOperate) Reflect.newInstance(ClassScanner.load(type));
        Reflect.setField(op, "operateKey", key);
        Reflect.setField(op, "type", view().getMeta().operationTypes.get(key));
        if (view().getMeta().operationEntries.containsKey(key)) {
            Reflect.setField(op, "entryKey", view().getMeta().operationEntries.get(key));
        }
        Map<String, Object> f = fields("source", op);
        Object before = build(kd.bos.form.events.BeforeDoOperationEventArgs.class, f);
        ConsoleListView lv = listViews.get(view());
        kd.bos.entity.operate.result.OperationResult result = null;
        // A page opened with selectedRows=... acts on those rows as a list does.
        kd.bos.entity.datamodel.ListSelectedRowCollection ticked = lv != null ? lv.getSelectedRows() : view().getSelectedRows();
        if (!ticked.isEmpty()) {
            // A list operation acts on the ticked rows; on the stand-in each of them succeeds.
            result = new kd.bos.entity.operate.result.OperationResult();
            result.setSuccess(true);
            for (kd.bos.entity.datamodel.ListSelectedRow row : ticked) {
                ((kd.bos.form.events.BeforeDoOperationEventArgs) before).getListSelectedData().add(row);
                result.getSuccessPkIds().add(row.getPrimaryKeyValue());
            }
        }
        fire("beforeDoOperation", before);
        if (Boolean.TRUE.equals(((kd.bos.form.events.BeforeDoOperationEventArgs) before).cancel)) {
            ViewOut.action(view().getPageId(), "operationCancelled", key);
            return null;
        }
        op.run(pluginView());
        runOperationPlugins(key, ticked);
        if (op instanceof kd.bos.entity.operate.MoveEntryUp && ((kd.bos.entity.operate.MoveEntryUp) op).getRowIndexs() != null) {
            // The row moved: the model tells the plugins, naming the entry and the row's index before the move.
            kd.bos.entity.operate.MoveEntryUp move = (kd.bos.entity.operate.MoveEntryUp) op;
            kd.bos.entity.property.EntryProp entry = new kd.bos.entity.property.EntryProp();
            Reflect.setField(entry, "name", move.getEntryKey());
            fire(move instanceof kd.bos.entity.operate.MoveEntryDown ? "afterMoveEntryDown" : "afterMoveEntryUp",
                build(kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs.class, fields("entryProp", entry, "rowIndexs", move.getRowIndexs())));
        }
        if (op instanceof kd.bos.entity.operate.NewEntry && ((kd.bos.entity.operate.NewEntry) op).getRowIndex() >= 0) {
            // The row was added: the model tells the plugins, naming the entry and the new row.
            kd.bos.entity.operate.NewEntry added = (kd.bos.entity.operate.NewEntry) op;
            kd.bos.entity.property.EntryProp entry = new kd.bos.entity.property.EntryProp();
            Reflect.setField(entry, "name", added.getEntryKey());
            DynamicObject row = view().getModel().getEntryEntity(added.getEntryKey()).get(added.getRowIndex());
            fire("afterAddRow", build(kd.bos.entity.datamodel.events.AfterAddRowEventArgs.class, fields("entryProp", entry,
                "rowDataEntities", new kd.bos.entity.datamodel.RowDataEntity[] {new kd.bos.entity.datamodel.RowDataEntity(added.getRowIndex(), row)})));
        }
        if (op instanceof kd.bos.entity.operate.Save) {
            // A save stores a copy of the form's data as a row of its entity (without what the form does not store);
            // the page goes on editing its own data.
            DynamicObject data = view().getModel().getDataEntity();
            DynamicObject stored = ConsoleDataModel.copyOf(data);
            view().getMeta().unstored.forEach(stored.values()::remove);
            data.set("id", MemoryStore.save(view().getMeta().entity, stored).getPkValue());
            // The fields a parameter page keeps in the configuration center are written there (its wf_confcenter rows, by key).
            view().getMeta().configuration.forEach((field, setting) -> kd.bos.workflow.engine.WfConfigurationUtil.putConfigCenterVal(setting,
                data.get(field) == null ? "" : String.valueOf(data.get(field))));
            result = result == null ? new kd.bos.entity.operate.result.OperationResult() : result;
            result.setSuccess(true);
            result.getSuccessPkIds().add(data.getPkValue());
            result.setBillCount(result.getSuccessPkIds().size());
        } else if (op instanceof kd.bos.entity.operate.Delete && view().getMeta().entity != null && !ticked.isEmpty()) {
            deleteTicked(view().getMeta().entity, ticked);
        } else if (op instanceof kd.bos.entity.operate.StatusConvert && ("enable".equals(op.getType()) || "disable".equals(op.getType()))) {
            // Enabling or disabling sets the ticked stored rows' enable status: "1" enabled, "0" disabled (a check box: true, false).
            for (kd.bos.entity.datamodel.ListSelectedRow row : ticked) {
                DynamicObject stored = MemoryStore.findById(view().getMeta().entity, row.getPrimaryKeyValue());
                if (stored != null) {
                    boolean enable = "enable".equals(op.getType());
                    stored.set("enable", stored.get("enable") instanceof Boolean ? (Object) enable : enable ? "1" : "0");
                }
            }
        } else if (op instanceof kd.bos.entity.operate.Donothing && result == null) {
            // An operation that only fires the plugin events succeeds.
            result = new kd.bos.entity.operate.result.OperationResult();
            result.setSuccess(true);
        }
        fire("afterDoOperation", fields("operateKey", key, "source", op, "operationResult", result));
        return result;
    }

    /**
     * Runs the operation's service plugins (the "plugins" the form's metadata lists under the operation) as the
     * platform's operation does: on the ticked rows of the form's entity (a page without ticked rows: its data),
     * onPreparePropertys and beforeExecuteOperationTransaction, then the rows are stored.
     */
    private void runOperationPlugins(String key, kd.bos.entity.datamodel.ListSelectedRowCollection ticked) {
        com.alibaba.fastjson.JSONArray plugins = null;
        try (java.io.InputStream in = FormConsole.class.getClassLoader().getResourceAsStream("forms/" + view().getMeta().formId + ".json")) {
            com.alibaba.fastjson.JSONObject operations = in == null ? null
                : JSON.parseObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getJSONObject("operations");
            Object operation = operations == null ? null : operations.get(key);
            plugins = operation instanceof com.alibaba.fastjson.JSONObject ? ((com.alibaba.fastjson.JSONObject) operation).getJSONArray("plugins") : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (plugins == null) {
            return;
        }
        String entity = view().getMeta().entity;
        List<DynamicObject> rows = new java.util.ArrayList<>();
        if (ticked.isEmpty()) {
            rows.add(view().getModel().getDataEntity());
        }
        for (kd.bos.entity.datamodel.ListSelectedRow row : ticked) {
            DynamicObject stored = MemoryStore.findById(entity, row.getPrimaryKeyValue());
            if (stored != null) {
                rows.add(stored);
            }
        }
        DynamicObject[] dataEntities = rows.toArray(new DynamicObject[0]);
        for (Object cls : plugins) {
            kd.bos.entity.plugin.AbstractOperationServicePlugIn plugin =
                (kd.bos.entity.plugin.AbstractOperationServicePlugIn) Reflect.newInstance(ClassScanner.load(String.valueOf(cls)));
            plugin.onPreparePropertys(new kd.bos.entity.plugin.PreparePropertysEventArgs());
            plugin.beforeExecuteOperationTransaction(new kd.bos.entity.plugin.args.BeforeOperationArgs(key, dataEntities));
        }
        rows.forEach(row -> MemoryStore.save(entity, row));
    }

    /** Calls a public method of a control as the client does: invoke &lt;controlKey&gt; &lt;method&gt; [argument ...], each argument JSON or text. */
    private void invoke(String[] a) {
        Control control = pluginView().getControl(a[1]);
        int count = a.length - 3;
        for (Method m : control.getClass().getMethods()) {
            if (m.getName().equals(a[2]) && m.getParameterCount() == count) {
                Object[] args = new Object[count];
                java.lang.reflect.Type[] types = m.getGenericParameterTypes();
                for (int i = 0; i < count; i++) {
                    String arg = a[i + 3];
                    args[i] = m.getParameterTypes()[i] == String.class ? parse(arg) == null ? null : String.valueOf(parse(arg))
                        : JSON.parseObject(arg, types[i]);
                }
                Reflect.invoke(m, control, args);
                return;
            }
        }
        throw new IllegalArgumentException("no method " + a[2] + " with " + count + " arguments on " + control.getClass().getName());
    }

    /** Runs the form's import plugins on the bills as the platform's batch import does: beforeSave, then save; prints the result. */
    private void importBills(FormMeta meta, com.alibaba.fastjson.JSONArray bills, String importType) {
        List<kd.bos.form.plugin.impt.ImportBillData> datas = new java.util.ArrayList<>();
        for (int i = 0; i < bills.size(); i++) {
            datas.add(new kd.bos.form.plugin.impt.ImportBillData(bills.getJSONObject(i), i));
        }
        for (String cls : meta.importPlugins) {
            kd.bos.form.plugin.impt.BatchImportPlugin plugin = (kd.bos.form.plugin.impt.BatchImportPlugin) Reflect.newInstance(ClassScanner.load(cls));
            plugin.setBillFormId(meta.entity);
            ((com.alibaba.fastjson.JSONObject) plugin.ctx.getOption()).put("importtype", importType);
            kd.bos.entity.plugin.ImportLogger logger = new kd.bos.entity.plugin.ImportLogger().setTotal(datas.size());
            kd.bos.entity.api.ApiResult result = plugin.runImport(datas, logger);
            ViewOut.action(null, "import", meta.formId, "success=" + result.getSuccess(), com.alibaba.fastjson.JSON.toJSONString(result.getData()));
        }
    }

    /**
     * upload &lt;controlKey&gt; &lt;file&gt;: the file goes into the temp file cache and its url to the upload event. A file
     * that is not on disk is the one a page offered last under that name (its download).
     */
    private void upload(String key, String path) {
        java.nio.file.Path file = java.nio.file.Paths.get(path);
        String name = file.getFileName().toString();
        kd.bos.cache.TempFileCache cache = kd.bos.cache.CacheFactory.getCommonCacheFactory().getTempFileCache();
        String offered = java.nio.file.Files.exists(file) ? null : cache.lastUrlOf(name);
        try (java.io.InputStream in = offered != null ? cache.getInputStream(offered) : java.nio.file.Files.newInputStream(file)) {
            byte[] data = in.readAllBytes();
            String url = cache.saveAsUrl(name, new java.io.ByteArrayInputStream(data), 7200);
            Map<String, Object> urlInfo = fields("url", url, "name", name, "size", (long) data.length);
            fire("upload", fields("urls", new Object[] {urlInfo}, "source", view().getControl(key)));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private void list() {
        ConsoleFormView v = view();
        kd.bos.form.events.SetFilterEvent filter = new kd.bos.form.events.SetFilterEvent();
        kd.bos.form.events.BeforeCreateListDataProviderArgs args = new kd.bos.form.events.BeforeCreateListDataProviderArgs();
        if (v.getFormShowParameter() instanceof kd.bos.list.ListShowParameter
            && ((kd.bos.list.ListShowParameter) v.getFormShowParameter()).getLinkQueryPkIdCollection() != null) {
            // A list opened on linked rows (link query primary keys) shows only those: an id filter the plugins see.
            filter.getQFilters().add(new kd.bos.orm.query.QFilter("id", "in",
                ((kd.bos.list.ListShowParameter) v.getFormShowParameter()).getLinkQueryPkIdCollection().getPkIds()));
        }
        fire("setFilter", filter);
        fire("beforeCreateListDataProvider", args);
        if (v.getFormShowParameter() instanceof kd.bos.list.ListShowParameter
            && ((kd.bos.list.ListShowParameter) v.getFormShowParameter()).getListFilterParameter() != null) {
            // The filters the opener passed on the list show parameter hold as well.
            filter.getQFilters().addAll(((kd.bos.list.ListShowParameter) v.getFormShowParameter()).getListFilterParameter().getQFilters());
        }
        if (v.getMeta().controls.containsKey("billlistap") && pluginView().getControl("billlistap") instanceof kd.bos.list.BillList
            && ((kd.bos.list.BillList) pluginView().getControl("billlistap")).getFilter() != null) {
            // The filter a plugin set on the list control holds as well.
            filter.getQFilters().add(((kd.bos.list.BillList) pluginView().getControl("billlistap")).getFilter());
        }
        if (v.getMeta().controls.containsKey("billlistap") && pluginView().getControl("billlistap") instanceof kd.bos.list.BillList
            && ((kd.bos.list.BillList) pluginView().getControl("billlistap")).getQueryFilterParameter() != null) {
            // So does the query filter a tree node click gave the list control (its filters, or one serialized).
            kd.bos.entity.filter.FilterParameter query = ((kd.bos.list.BillList) pluginView().getControl("billlistap")).getQueryFilterParameter();
            filter.getQFilters().addAll(query.getQFilters());
            if (query.getQFilter() instanceof String) {
                filter.getQFilters().add(kd.bos.orm.query.QFilter.fromSerializedString((String) query.getQFilter()));
            }
        }
        if (v.getMeta().controls.containsKey("billlistap") && pluginView().getControl("billlistap") instanceof kd.bos.list.BillList) {
            // So do the data permission filters a plugin gave the list control.
            filter.getQFilters().addAll(((kd.bos.list.BillList) pluginView().getControl("billlistap")).<List<kd.bos.orm.query.QFilter>>getDataPermQFilters());
        }
        List<DynamicObject> rows;
        if (args.getListDataProvider() instanceof kd.bos.mvc.list.ListDataProvider) {
            // The list plugin's own data provider pages the rows, as the platform's list does.
            kd.bos.mvc.list.ListDataProvider provider = (kd.bos.mvc.list.ListDataProvider) args.getListDataProvider();
            provider.addQFilters(filter.getQFilters());
            provider.addQFilters(filter.getCustomQFilters());
            provider.setOrderByExpr(filter.getOrderBy());
            provider.setEntityId(v.getMeta().entity);
            rows = provider.getData(0, 100);
            rows = rows == null ? new java.util.ArrayList<>() : rows;
        } else {
            // The list's own query: the stored rows on which the plugin's filters hold.
            List<kd.bos.orm.query.QFilter> filters = new java.util.ArrayList<>();
            if (filter.getQFilters() != null) {
                filters.addAll(filter.getQFilters());
            }
            if (filter.getCustomQFilters() != null) {
                filters.addAll(filter.getCustomQFilters());
            }
            rows = MemoryStore.find(v.getMeta().entity, filters.toArray(new kd.bos.orm.query.QFilter[0]));
        }
        // The page data the list packages: copies of the rows, which the plugins may change before they are shown.
        kd.bos.dataentity.entity.DynamicObjectCollection page = new kd.bos.dataentity.entity.DynamicObjectCollection();
        for (DynamicObject row : rows) {
            page.add(MemoryStore.project(v.getMeta().entity, row, "*"));
        }
        fire("beforePackageData", fields("pageData", page));
        for (DynamicObject row : page) {
            // The list shows a multi-language field's text.
            Map<String, Object> shown = new java.util.LinkedHashMap<>(row.values());
            shown.replaceAll((k, value) -> value instanceof kd.bos.dataentity.entity.LocaleString ? value.toString() : value);
            ViewOut.action(v.getPageId(), "row", shown);
        }
        ViewOut.action(v.getPageId(), "rows", rows.size());
    }

    /**
     * Opens the form the current page showed last, with the show parameter the page built (its custom
     * parameters pass through JSON as they reach the client, longs kept); closing it answers the page's callback.
     */
    @SuppressWarnings("unchecked")
    private void shown() {
        List<FormShowParameter> shown = view().getShownForms();
        if (shown.isEmpty()) {
            throw new IllegalStateException("the page showed no form");
        }
        FormShowParameter p = shown.get(shown.size() - 1);
        FormMeta meta = FormMeta.load(p.getFormId());
        if (meta == null && p instanceof kd.bos.list.ListShowParameter) {
            // The platform's list form (bos_list, or none) shows the list of its bill form: its list
            // metadata (<bill>_list) where the bill has one of its own, else the bill form's.
            String bill = ((kd.bos.list.ListShowParameter) p).getBillFormId();
            meta = FormMeta.load(bill + "_list");
            meta = meta != null && bill.equals(meta.entity) ? meta : FormMeta.load(bill);
        } else if ("bos_listf7".equals(p.getFormId()) && p instanceof kd.bos.list.ListShowParameter) {
            // The lookup list of a bill with a list form of its own (<bill>_list) shows that list.
            String bill = ((kd.bos.list.ListShowParameter) p).getBillFormId();
            FormMeta list = FormMeta.load(bill + "_list");
            meta = list != null && list.list && list.entity.equals(bill) ? list : meta;
        }
        if (meta == null) {
            throw new IllegalArgumentException("no form metadata forms/" + p.getFormId() + ".json");
        }
        Map<String, Object> params = JSON.parseObject(JSON.toJSONString(p.getCustomParams()));
        // A long stays a long on its way to the client and back, also inside a list or map.
        p.getCustomParams().forEach((k, v) -> params.put(k, keepLongs(v, params.get(k))));
        p.getCustomParams().clear();
        p.getCustomParams().putAll(params);
        open(meta, p, view());
    }

    /**
     * jobclick [taskId]: the user clicks a finished background job in the task bar (the last one when no id): its click class
     * runs with the current page as the main view and the page that dispatched the job, while it is open, as the parent view.
     */
    private void jobClick(String taskId) {
        List<String> ids = new java.util.ArrayList<>(kd.bos.schedule.form.JobForm.FINISHED.keySet());
        taskId = taskId == null && !ids.isEmpty() ? ids.get(ids.size() - 1) : taskId;
        Object[] job = kd.bos.schedule.form.JobForm.FINISHED.get(taskId);
        if (job == null) {
            throw new IllegalStateException("no finished background job " + taskId);
        }
        kd.bos.schedule.form.JobFormInfo info = (kd.bos.schedule.form.JobFormInfo) job[0];
        IFormView from = (IFormView) job[1];
        kd.bos.schedule.form.AbstractTaskClick click = (kd.bos.schedule.form.AbstractTaskClick) Reflect.newInstance(ClassScanner.load(info.getClickClassName()));
        click.setTaskId(taskId);
        click.setJobFormInfo(info);
        click.setMainView(pluginView());
        IFormView page = from.getView(from.getPageId());
        click.setParentView(page instanceof ConsoleFormView && !((ConsoleFormView) page).isClosed() ? from : null);
        kd.bos.schedule.form.event.ClickEventArgs e = new kd.bos.schedule.form.event.ClickEventArgs();
        click.click(e);
        ViewOut.action(view().getPageId(), "jobClick", info.getClickClassName(), "clearTask=" + e.isClearTask());
    }

    /** The value as it came back from JSON, with each number that was set as a Long a Long again. */
    @SuppressWarnings("unchecked")
    private static Object keepLongs(Object set, Object back) {
        if (set instanceof Long && back instanceof Number) {
            return set;
        }
        if (set instanceof List && back instanceof List && ((List<?>) set).size() == ((List<?>) back).size()) {
            for (int i = 0; i < ((List<?>) set).size(); i++) {
                ((List<Object>) back).set(i, keepLongs(((List<?>) set).get(i), ((List<?>) back).get(i)));
            }
        } else if (set instanceof Map && back instanceof Map) {
            ((Map<Object, Object>) back).replaceAll((k, v) -> keepLongs(((Map<?, ?>) set).get(k), v));
        }
        return back;
    }

    private void close() {
        ConsoleFormView v = view();
        Object beforeClosed = build(kd.bos.form.events.BeforeClosedEvent.class, fields("source", v));
        fire("beforeClosed", beforeClosed);
        if (((kd.bos.form.events.BeforeClosedEvent) beforeClosed).isCancel()) {
            // A plugin kept the page open.
            ViewOut.action(v.getPageId(), "closeCancelled");
            return;
        }
        ConsoleListView closingList = listViews.get(v);
        if (v.getReturnData() == null && closingList != null && !closingList.getSelectedRows().isEmpty()
            && v.getFormShowParameter() instanceof kd.bos.list.ListShowParameter && ((kd.bos.list.ListShowParameter) v.getFormShowParameter()).isLookUp()) {
            // A lookup list (F7) closed on ticked rows gives them back, as its OK button does.
            v.setReturnData(closingList.getSelectedRows());
        }
        if (!v.isClosed()) {
            v.close();
        }
        fire("pageRelease", new EventObject(v));
        Object returnData = v.getReturnData();
        views.pop();
        listViews.remove(v);
        billViews.remove(v);
        // A form a page in a container showed answers that page (as `in` reaches it), not the page below on the stack.
        ConsoleFormView opener = v.getParentView() instanceof ConsoleFormView && embedded.containsValue(v.getParentView())
            && !views.contains(v.getParentView()) ? (ConsoleFormView) v.getParentView() : null;
        if (opener != null) {
            views.push(opener);
        }
        try {
            answerOpener(v, returnData);
        } finally {
            views.remove(opener);
        }
    }

    private void answerOpener(ConsoleFormView v, Object returnData) {
        ConsoleFormView parent = views.peek();
        Object callback = v.getFormShowParameter().getCloseCallBack() == null ? null
            : v.getFormShowParameter().getCloseCallBack().getActionId();
        if (parent != null && callback != null) {
            String target = v.getFormShowParameter().getCloseCallBack().getClassName();
            Class<?> type = target == null ? null : ClassScanner.load(target);
            if (closedByControl(v.getFormShowParameter().getCloseCallBack(), String.valueOf(callback), returnData)) {
                return;
            }
            if (type != null && kd.bos.form.ICloseCallBack.class.isAssignableFrom(type) && !IFormPlugin.class.isAssignableFrom(type)) {
                // A callback class of its own (named by class name) is made and called with the parent's view.
                Object event = build(kd.bos.form.events.ClosedCallBackEvent.class,
                    fields("actionId", callback, "returnData", returnData, "view", pluginView()));
                ((kd.bos.form.ICloseCallBack) Reflect.newInstance(type)).closedCallBack((kd.bos.form.events.ClosedCallBackEvent) event);
            } else {
                // The answer goes only to the plugin the callback names, when the page has it.
                boolean onPage = target != null && view().getPlugins().stream().anyMatch(p -> p.getClass().getName().equals(target));
                fire("closedCallBack", fields("actionId", callback, "returnData", returnData, "view", v), onPage ? target : null);
            }
        }
    }

    private static Map<String, Object> fields(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** An event argument of the type with the fields set (java.util.EventObject gets the source). */
    private static Object build(Class<?> type, Map<String, Object> f) {
        if (type.isAssignableFrom(EventObject.class)) {
            return new EventObject(f.getOrDefault("source", "host"));
        }
        Object arg = Reflect.newInstance(type);
        if (arg == null) {
            return null;
        }
        for (Map.Entry<String, Object> e : f.entrySet()) {
            Reflect.setField(arg, e.getKey(), e.getValue());
        }
        return arg;
    }

    /**
     * Fires one event on every plugin of the current view that has the method: arg is null for a
     * method without parameters, a ready argument, or a map of fields to build the argument from.
     */
    @SuppressWarnings("unchecked")
    private void fire(String event, Object arg) {
        fire(event, arg, null);
    }

    /** As fire(event, arg), only on the plugins of the class named (all plugins when null). */
    @SuppressWarnings("unchecked")
    private void fire(String event, Object arg, String pluginClass) {
        ConsoleFormView v = view();
        for (Object plugin : new java.util.ArrayList<>(v.getPlugins())) {
            if (pluginClass != null && !pluginClass.equals(plugin.getClass().getName())) {
                continue;
            }
            Method m = Reflect.find(plugin.getClass(), event, arg == null ? 0 : 1);
            if (arg != null && !(arg instanceof Map)) {
                // Of overloads with one parameter, the one that takes the argument.
                for (Method candidate : plugin.getClass().getMethods()) {
                    if (candidate.getName().equals(event) && candidate.getParameterCount() == 1
                        && candidate.getParameterTypes()[0].isInstance(arg)) {
                        m = candidate;
                        break;
                    }
                }
            }
            if (m == null) {
                continue;
            }
            Object a = arg instanceof Map ? build(m.getParameterTypes()[0], (Map<String, Object>) arg) : arg;
            if (arg != null && (a == null || !m.getParameterTypes()[0].isInstance(a))) {
                continue;
            }
            try {
                if (arg == null) {
                    Reflect.invoke(m, plugin);
                } else {
                    Reflect.invoke(m, plugin, a);
                }
            } catch (RuntimeException e) {
                ViewOut.action(v.getPageId(), "error", event, plugin.getClass().getSimpleName(), e.toString());
                if (a instanceof kd.bos.form.events.BeforeDoOperationEventArgs) {
                    // The platform stops an operation whose beforeDoOperation fails.
                    ((kd.bos.form.events.BeforeDoOperationEventArgs) a).setCancel(true);
                }
                if (Boolean.getBoolean("launcher.trace")) {
                    e.printStackTrace();
                }
            }
        }
    }

    static Object parse(String s) {
        if (s == null || "null".equals(s)) {
            return null;
        }
        if (s.length() > 1 && (s.startsWith("'") && s.endsWith("'")
                || s.startsWith("\"") && s.endsWith("\""))) {
            // A quoted value stays text, e.g. id='1001' as the platform passes model ids, or taskId="700003".
            return s.substring(1, s.length() - 1);
        }
        if (s.matches("-?\\d{1,18}")) {
            return Long.valueOf(s);
        }
        if ("true".equals(s) || "false".equals(s)) {
            return Boolean.valueOf(s);
        }
        if (s.matches("\\d{4}-\\d{2}-\\d{2}")) {
            // A day (2026-01-31) is a date at its start.
            return java.util.Date.from(java.time.LocalDate.parse(s).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
        }
        if (s.startsWith("{") || s.startsWith("[")) {
            return JSON.parse(s);
        }
        return s;
    }

    /** A JSON object keyed by language codes ({"zh_CN":"..."}) is a multi-language text (a data entity's OrmLocaleValue). */
    private static Object localeString(Object value) {
        if (!(value instanceof Map) || ((Map<?, ?>) value).isEmpty()
                || !((Map<?, ?>) value).keySet().stream().allMatch(k -> String.valueOf(k).matches("[a-z]{2}_[A-Z]{2}"))) {
            return value;
        }
        kd.bos.dataentity.entity.LocaleString text = new kd.bos.dataentity.entity.OrmLocaleValue();
        ((Map<?, ?>) value).forEach((k, v) -> text.put(String.valueOf(k), String.valueOf(v)));
        return text;
    }

    /** The last page of each form opened in a container of a page, by form id (the console's in). */
    private final Map<String, ConsoleFormView> embedded = new java.util.HashMap<>();
    /** The pages whose plugins are being made anew before a form they show in a container opens. */
    private final java.util.Set<ConsoleFormView> reinitialized = new java.util.HashSet<>();

    /** A form's returned object: its values keyed by language codes ({"zh_CN":"..."}) are multi-language texts, as a dialog gives them. */
    @SuppressWarnings("unchecked")
    private static Object returnData(Object value) {
        if (value instanceof Map) {
            ((Map<String, Object>) value).replaceAll((k, v) -> localeString(v));
        }
        return value;
    }

    /** A form a control showed (its close callback names the control and no class) answers that control of the page, as the callback command does. */
    private boolean closedByControl(kd.bos.form.CloseCallBack cb, String actionId, Object returnData) {
        if (cb.getClassName() != null || cb.getControlKey() == null || !(pluginView().getControl(cb.getControlKey()) instanceof kd.bos.form.ICloseCallBack)) {
            return false;
        }
        ((kd.bos.form.ICloseCallBack) pluginView().getControl(cb.getControlKey())).closedCallBack(
            new kd.bos.form.events.ClosedCallBackEvent(view(), actionId, returnData));
        return true;
    }

    /** A delete the plugins let run removes the ticked rows from the store of the form's entity. */
    private static void deleteTicked(String entity, kd.bos.entity.datamodel.ListSelectedRowCollection ticked) {
        for (kd.bos.entity.datamodel.ListSelectedRow row : ticked) {
            MemoryStore.delete(entity, new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "=", row.getPrimaryKeyValue())});
        }
    }
}
