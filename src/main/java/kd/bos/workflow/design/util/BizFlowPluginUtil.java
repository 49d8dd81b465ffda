/*
 * Stateless helpers for the business-flow designer. They read list properties from the graph and
 * trim operation lists to a length limit. They keep the start item's entity and operations in the
 * IDE view's page cache under fixed keys, and set row-level field enablement. They also open
 * related forms: the bill relation graph, the event list and the batch number picker, with close
 * callbacks to the calling plugin. Setting a batch number from a picker's returned map goes
 * through the entry's current row.
 */
package kd.bos.workflow.design.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.engine.WfUtils;

/**
 * Helpers of the business flow (BizFlowModel) designer and start items.
 */
public class BizFlowPluginUtil {

    private static final String BIZFLOW_MODEL = "BizFlowModel";

    /**
     * Only these three stencil types relate to start items; the check is exact and case-sensitive.
     */
    private static final List<String> START_ITEM_STENCILS = Arrays.asList("UserTask", "CallActivity", "BillTask");

    private BizFlowPluginUtil() {
    }

    public static boolean isBizFlow(String modelType) {
        return BIZFLOW_MODEL.equals(modelType);
    }

    public static boolean isStartItemCorrelationStencil(String stencilType) {
        return START_ITEM_STENCILS.contains(stencilType);
    }

    /**
     * Always returns a list: a missing graph, missing cell properties or a non-list value give a
     * new empty list that is not attached to the graph.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getListPropertyValue(GraphModel graphModel, String nodeId, String property) {
        if (graphModel == null) {
            return new ArrayList<>();
        }
        Map<String, Object> properties = graphModel.getCellProperties(nodeId);
        Object value = properties == null ? null : DesignerModelUtil.getProperty(properties, property);
        // The cast is unchecked, so a list with non-map elements only fails later, when callers
        // read its elements.
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
    }

    public static String getProcessEntityNumber(JSONObject processProperties) {
        return processProperties == null ? null : processProperties.getString("entraBillId");
    }

    /**
     * The leading operations whose names, joined, stay within maxLength characters.
     */
    public static List<Map<String, Object>> getNotOverlengthOperations(List<Map<String, Object>> operations, int maxLength) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (operations == null) {
            return result;
        }
        int length = 0;
        for (Map<String, Object> operation : operations) {
            // Each name counts its length plus one, for a separator, so a name exactly maxLength
            // long is already rejected. For example, with names "Submit" and "Audit" and maxLength
            // 12, the first gives 7 and is kept, the second gives 13 and stops the loop.
            length += String.valueOf(operation.get("name")).length() + 1;
            if (length > maxLength) {
                // Stops at the first operation that overflows, so later, shorter names are not
                // added even if they would fit.
                break;
            }
            result.add(operation);
        }
        return result;
    }

    public static void addOrUpdateStartItemEntity(String modelType, IFormView ideView, JSONObject properties) {
        // Only BizFlowModel models with a view and properties write the cache; everything else is
        // ignored silently.
        if (!isBizFlow(modelType) || ideView == null || properties == null) {
            return;
        }
        ideView.getPageCache().put("startitem_entity", properties.getString("entityNumber"));
    }

    public static void updateStartItemWhenEntityNumberChanged(IFormView ideView, JSONObject properties,
            String oriEntityNumber, String procEntityNumber) {
        // A blank new entity or one equal to the original leaves the cached start item entity
        // unchanged.
        if (ideView == null || WfUtils.isEmpty(procEntityNumber) || procEntityNumber.equals(oriEntityNumber)) {
            return;
        }
        ideView.getPageCache().put("startitem_entity", procEntityNumber);
    }

    public static void updateStartItemOperation(String modelType, String entityNumber, IFormView ideView, Object operations) {
        if (!isBizFlow(modelType) || ideView == null) {
            return;
        }
        // Each entity gets its own cache key, and the operations are stored as a JSON string.
        ideView.getPageCache().put("startitem_operation_" + entityNumber, JSONObject.toJSONString(operations));
    }

    public static void setEntryFieldEnable(boolean enable, int rowIndex, FieldEdit... fields) {
        for (FieldEdit field : fields) {
            if (field != null) {
                // A null field in the varargs is skipped, so callers can pass optional controls
                // without checking them.
                field.setEnable(null, enable, rowIndex);
            }
        }
    }

    public static void openBillRelationGraph(Long procInstId, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bpm_billrelationgraph");
        // Opens in a new main tab and passes the process instance id as the only parameter.
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("procInstId", procInstId);
        view.showForm(parameter);
    }

    public static void openBizEventListPage(IFormView view, IFormPlugin plugin, String actionId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("evt_event_list");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // When the list closes, the callback goes to the given plugin under actionId, and the
        // plugin must handle the returned data itself.
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        view.showForm(parameter);
    }

    public static void showBatchNumberPage(IFormView view, IFormPlugin plugin, String entryKey, String actionId,
            String entityNumberKey, String batchNumberKey) {
        IDataModel model = view.getModel();
        // The picker is primed with the current row's entity and batch numbers, so the callers
        // must set the row before calling.
        int row = model.getEntryCurrentRowIndex(entryKey);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bpm_batchnumber");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("entityNumber", model.getValue(entityNumberKey, row));
        parameter.setCustomParam("batchNumber", model.getValue(batchNumberKey, row));
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        view.showForm(parameter);
    }

    @SuppressWarnings("unchecked")
    public static void setStartItemBatchNumber(IFormView view, Object returnData, String entryKey,
            String batchNumberKey, String batchNameKey) {
        // Anything other than a Map, including null, leaves the row unchanged.
        if (!(returnData instanceof Map)) {
            return;
        }
        Map<String, Object> data = (Map<String, Object>) returnData;
        IDataModel model = view.getModel();
        // Writes to the entry's current row at the time of the callback, which is expected to be
        // the row that opened the picker.
        int row = model.getEntryCurrentRowIndex(entryKey);
        model.setValue(batchNumberKey, data.get("number"), row);
        model.setValue(batchNameKey, data.get("name"), row);
    }
}
