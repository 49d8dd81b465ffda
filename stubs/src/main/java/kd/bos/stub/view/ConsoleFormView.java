// Stand-in for the host platform: a form view on the console; every view action is printed on one line.
package kd.bos.stub.view;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.launcher.Reflect;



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
        String pid = showParameter.getPageId();
        this.pageId = pid != null ? pid : meta.formId + "-" + PAGES.incrementAndGet();
        showParameter.setPageId(pageId);
        if (showParameter.getFormId() == null) {
            showParameter.setFormId(meta.formId);
        }
        this.model = new ConsoleDataModel(pageId, meta.entity, meta.entryOfField);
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
    }

    @Override
    public void activate() {
        print("activate");
    }

    @Override
    public void close() {
        closed = true;
        print("close");
    }

    @Override
    public void download(String p0) {
        print("download", p0);
    }


    public void executeClientCommand(String p0, Object p1) {
        print("executeClientCommand", p0, p1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String p0) {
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
            c = made instanceof Control ? (Control) made : new Control();
            Reflect.setField(c, "key", p0);
            Reflect.setField(c, "view", this);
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
        print("invokeOperation", p0);
        return null;
    }

    @Override
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String p0, OperateOption p1) {
        print("invokeOperation", p0);
        return null;
    }

    @Override
    public void openUrl(String p0) {
        print("openUrl", p0);
    }

    @Override
    public void returnDataToParent(Object p0) {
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


    public void setFormTitle(LocaleString p0) {
        print("setFormTitle", p0 == null ? null : p0.getLocaleValue());
    }

    @Override
    public void setStatus(kd.bos.bill.OperationStatus p0) {
        print("setStatus", p0);
    }

    @Override
    public void setVisible(Boolean p0, String... p1) {
        print("setVisible", p0, p1);
    }


    public void showConfirm(Object p0, Object p1, Object p2, Object p3, Object p4, ConfirmCallBackListener p5, Object p6, Object p7) {
        print("showConfirm", p0);
    }


    public void showConfirm(String p0, Object p1, Object p2, Object p3, ConfirmCallBackListener p4, Object p5, String p6) {
        print("showConfirm", p0);
    }


    public void showConfirm(String p0, Object p1, Object p2, ConfirmCallBackListener p3) {
        print("showConfirm", p0);
    }


    public void showConfirm(String p0, Object p1, ConfirmCallBackListener p2) {
        print("showConfirm", p0);
    }


    public void showConfirm(String p0, String p1) {
        print("showConfirm", p0);
    }


    public void showErrMessage(Object p0, Object p1) {
        print("showErrMessage", p0, p1);
    }

    @Override
    public void showErrorNotification(String p0) {
        print("showErrorNotification", p0);
    }


    public void showForm(Object p0) {
        if (p0 instanceof FormShowParameter) {
            FormShowParameter p = (FormShowParameter) p0;
            shownForms.add(p);
            Object callback = p.getCloseCallBack() == null ? null : p.getCloseCallBack().getActionId();
            print("showForm", p.getFormId(), p.getCustomParams(), "callback=" + callback);
        } else {
            print("showForm", p0);
        }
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


    public void showTipNotification(String p0, Object p1) {
        print("showTipNotification", p0);
    }

    @Override
    public void updateControlMetadata(String p0, Map<String, Object> p1) {
        print("updateControlMetadata", p0, p1);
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
    public void showForm(kd.bos.form.FormShowParameter p0) {
        showForm((Object) p0);
    }

    @Override
    public void showTipNotification(String p0, Integer p1) {
        print("showTipNotification", p0);
    }

    /** The list selection: the rows whose primary keys the page got as selectedRows=id1,id2 (list forms). */
    @Override
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        kd.bos.entity.datamodel.ListSelectedRowCollection rows = new kd.bos.entity.datamodel.ListSelectedRowCollection();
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
        print("refresh");
    }

    @Override
    public void showConfirm(String p0, kd.bos.form.MessageBoxOptions p1, ConfirmCallBackListener p2) {
        print("showConfirm", p0, "callback=" + (p2 == null ? null : p2.getCallBackId()));
    }

    @Override
    public void showConfirm(String p0, kd.bos.form.MessageBoxOptions p1, kd.bos.form.ConfirmTypes p2, ConfirmCallBackListener p3) {
        print("showConfirm", p0, "callback=" + (p3 == null ? null : p3.getCallBackId()));
    }

    private kd.bos.form.plugin.FormViewPluginProxy pluginProxy;

    /** The view's services: the plugin proxy over the attached plugins. */
    @Override
    public <T> T getService(Class<T> p0) {
        if (p0 == kd.bos.form.plugin.FormViewPluginProxy.class) {
            if (pluginProxy == null) {
                pluginProxy = new kd.bos.form.plugin.FormViewPluginProxy();
                for (Object plugin : plugins) {
                    if (plugin instanceof kd.bos.form.plugin.IFormPlugin) {
                        pluginProxy.registerPlugin((kd.bos.form.plugin.IFormPlugin) plugin);
                    }
                }
            }
            return (T) pluginProxy;
        }
        return super.getService(p0);
    }

    @Override
    public void showMessage(String p0, String p1, kd.bos.form.MessageTypes p2) {
        print("showMessage", p0, p1);
    }

    @Override
    public void showSuccessNotification(String p0, Integer p1) {
        print("showSuccessNotification", p0);
    }

    @Override
    public void showSuccessNotification(String p0, int p1) {
        print("showSuccessNotification", p0);
    }
}
