/*
 * Enables or disables the selected bpm_billrelationmodel records in bulk from a list view.
 * itemClick collects the primary keys of the selected rows and checks a specific permission for
 * the current user. It then loads the records, writes the enable flag, saves them, logs the
 * affected numbers and refreshes the list. beforeDoOperation cancels the framework's status
 * conversion for the same two keys, so the change goes through itemClick instead. collectionToList
 * is a static helper that turns a row selection into a list of keys.
 */
package kd.bos.workflow.bpm.basedata.plugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.StatusConvert;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.engine.WfUtils;

/**
 * @Decription 关系配置批量禁用/启用
 **/
public class BpmBillRelationModelListPlugin extends AbstractListPlugin implements ClickListener {
	
	
	/**
	 * Item key matched both against toolbar clicks in itemClick and against the operate key of
	 * status conversions in beforeDoOperation, so both paths rely on the same string.
	 */
	public static final String BTN_ENABLE = "enable";
	
	public static final String BTN_DISABLE = "disable";

	@Override
	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();
		ListView view = (ListView) getView();
		ListSelectedRowCollection rows = view.getSelectedRows();
		// A key other than the two handled ones falls through every branch and does nothing,
		// whether or not rows are selected.
		if (!rows.isEmpty()) {
			Object[] pkArr = new Object[rows.size()];
			for (int i = 0; i < rows.size(); i++) {
				pkArr[i] = rows.get(i).getPrimaryKeyValue();
			}
			StringBuilder sblog = new StringBuilder();
			if (BTN_ENABLE.equals(key)) {
				// The request context's user id is parsed as a long; a user without this specific
				// permission gets a tip, and nothing is loaded or changed.
				if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), "194JD185SVFC", "bpm_billrelationmodel", "4730fc5d000000ac")) {
					this.getView().showTipNotification(ResManager.loadKDString("您没有“单据关系类型”的“启用”权限。", "BpmBillRelationModelListPlugin_1", "bos-wf-formplugin", new Object[0]));
					return;
				}
				MainEntityType entityType = EntityMetadataCache.getDataEntityType("bpm_billrelationmodel");
				DynamicObject[] objs = BusinessDataServiceHelper.load(pkArr, entityType);
				for (DynamicObject obj : objs) {
					// The flag is stored as the character '1', and each number gets a trailing
					// comma so the log text is built in one pass.
					obj.set("enable", '1');
					sblog.append(obj.get("number")).append(',');
				}
				// Dropping the last character removes the final comma: rows numbered A01 and B02
				// give "A01,B02", which fills the %1$s slot of the log message.
				WfUtils.addOpLogByAppId("194JD185SVFC", "bpm_billrelationmodel", BTN_ENABLE, new MultiLangEnumBridge("启用", "BpmBillRelationTypeListPlugin_11", "bos-wf-formplugin"), new MultiLangEnumBridge("关系配置%1$s被启用。", "BpmBillRelationModelListPlugin_3", "bos-wf-formplugin"), sblog.substring(0,sblog.length()-1));
				BusinessDataServiceHelper.save(entityType, objs);
				this.getView().showSuccessNotification(ResManager.loadKDString("启用成功。", "BpmBillRelationTypeListPlugin_5", "bos-wf-formplugin", new Object[0]), 3000);
				view.refresh();
			} else if (BTN_DISABLE.equals(key)) {
				if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), "194JD185SVFC", "bpm_billrelationmodel", "47160c2b000000ac")) {
					this.getView().showTipNotification(ResManager.loadKDString("您没有“单据关系类型”的“禁用”权限。", "BpmBillRelationModelListPlugin_2", "bos-wf-formplugin", new Object[0]));
					return;
				}
				MainEntityType entityType = EntityMetadataCache.getDataEntityType("bpm_billrelationmodel");
				DynamicObject[] objs = BusinessDataServiceHelper.load(pkArr, entityType);
				for (DynamicObject obj : objs) {
					// Disabling repeats the enable steps with '0' as the flag, except that the
					// records are saved before the log entry is written.
					obj.set("enable", '0');
					sblog.append(obj.get("number")).append(',');
				}
				BusinessDataServiceHelper.save(entityType, objs);
				WfUtils.addOpLogByAppId("194JD185SVFC", "bpm_billrelationmodel", BTN_DISABLE, new MultiLangEnumBridge("禁用", "BpmBillRelationTypeListPlugin_9", "bos-wf-formplugin"), new MultiLangEnumBridge("关系配置%1$s被禁用。", "BpmBillRelationModelListPlugin_4", "bos-wf-formplugin"), sblog.substring(0,sblog.length()-1));
				this.getView().showSuccessNotification(ResManager.loadKDString("禁用成功。", "BpmBillRelationTypeListPlugin_6", "bos-wf-formplugin", new Object[0]), 3000);
				view.refresh();
			}
		} else if (BTN_ENABLE.equals(key) || BTN_DISABLE.equals(key)) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BpmBillRelationTypeListPlugin_1", "bos-wf-formplugin", new Object[0]), 3000);
		}
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        Object key = evt.getSource();
        if (key instanceof StatusConvert) {
        	StatusConvert sc = (StatusConvert)key;
			if (BTN_ENABLE.equals(sc.getOperateKey()) || BTN_DISABLE.equals(sc.getOperateKey())) {
				// Cancelling here stops the framework's own status conversion for enable and
				// disable, leaving itemClick's load, set and save path to apply the change.
				evt.setCancel(true);
			}
        }
	}
	
    /**
     * 方法描述：集合转为List
     * @param key 主键集合
     * @return java.util.List<java.lang.Object>
     */
    public static List<Object> collectionToList(ListSelectedRowCollection key){
        // Each primary key is cast to Long, so keys of another type throw ClassCastException; an
        // empty selection yields an empty list.
        List<Object>pkValue = new ArrayList<>();
        Iterator<ListSelectedRow> iterator= key.iterator();
        while (iterator.hasNext()) {
            ListSelectedRow next = iterator.next();
            Long id = (Long)next.getPrimaryKeyValue();
            pkValue.add(id);
        }
        return pkValue;
    }
}
