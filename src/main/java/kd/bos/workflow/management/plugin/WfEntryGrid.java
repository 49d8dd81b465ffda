/*
 * Entry grid that handles a click on an attachment cell. It loads the clicked entry row of the
 * bill named in the form's custom parameters, then gathers that cell's attachment ids and the
 * attachment field's limits. It opens a modal mobile attachment upload form with them, and it also
 * turns off paging.
 */
package kd.bos.workflow.management.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.LongProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.impl.bpmn.behavior.TaskBehaviorUtil;
import kd.bos.workflow.engine.impl.util.CollectionUtil;

public class WfEntryGrid  extends EntryGrid {

    /**
     * params must carry c, the attachment field key, and r, the row index of the clicked entry;
     * the form's custom parameters must carry billtype, entrykey and billid.
     */
    public void attachmentClick(Map<String, Object> params) {
        String attachId = params.get("c").toString();
        int row = (int) params.get("r");

        Map<String, Object> value = new HashMap<>();
        value.put("lock", Boolean.TRUE);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        String billType = (String) formShowParameter.getCustomParam("billtype");
        value.put("logEntityNum", billType);
        String entrykey =  (String) formShowParameter.getCustomParam("entrykey");

        String billId = (String) formShowParameter.getCustomParam("billid");

        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(billType);
        ISimpleProperty primaryKey= mainEntityType.getPrimaryKey();
        // billid arrives as a string and is parsed to Long when the primary key is a LongProp,
        // e.g. 123456 becomes 123456L; otherwise the string is used as it is.
        Object pk=billId;
        if (primaryKey instanceof LongProp) {
            pk = Long.parseLong(billId);
        }
        // load only the clicked entry row
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(pk, mainEntityType, row, 1);

        // If the bill cannot be loaded, nothing is opened.
        if (bill==null) return;

        DynamicObjectCollection  datas = (DynamicObjectCollection)bill.get(entrykey);
        // Only one entry row was loaded, so index 0 is the clicked row.
        DynamicObject dynamicObject=datas.get(0);
        MulBasedataDynamicObjectCollection attachs = (MulBasedataDynamicObjectCollection) dynamicObject.get(attachId);
        List<Object> list = new ArrayList<>(attachs.size());

        for (DynamicObject attach : attachs) {
            list.add(attach.get("fbasedataid_id"));
        }

        // A cell with no attachments opens nothing.
        if (CollectionUtil.isEmpty(list)){
            return;
        }
        value.put("attIds", list);

        Object pkValue = dynamicObject.getPkValue();
        // billPkId is the entry row's primary key as text, or an empty string when the row has
        // none.
        value.put("billPkId", pkValue == null ? "" : pkValue.toString());
        value.put("attKey", attachId);
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(billType);
        String billno=TaskBehaviorUtil.getTaskBillNo(dataEntityType,bill);
        value.put("billno", billno);

        Map<String, EntityType> allEntities = dataEntityType.getAllEntities();
        EntityType entityType = allEntities.get(entrykey);
        DynamicProperty property = entityType.getProperty(attachId);

        // Upload limits, allowed extensions and sort settings are forwarded only when the field is
        // an attachment property; otherwise the upload form gets none of them.
        if ((Object) property instanceof AttachmentProp){
            AttachmentProp prop = (AttachmentProp) (Object) property;
            value.put("maxAtmCount", prop.getMaxAtmCount());
            value.put("maxAtmSize", prop.getMaxAtmSize());
            value.put("extendName", prop.getExtendName());
            value.put("sortField", prop.getSortField());
            value.put("sortType", prop.getSortType());
            value.put("checkDuplicateFileName",prop.getCheckDuplicateFileName());
        }

        value.put("SOURCE", "WF");//待办

        MobileFormShowParameter mformShowParameter = new MobileFormShowParameter();
        mformShowParameter.setFormId("bos_mobtb_attfield_upload");
        mformShowParameter.setHasRight(true);
        mformShowParameter.getCustomParams().put("isIgnoreLicense", Boolean.TRUE);
        mformShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        mformShowParameter.setCustomParams(value);
        this.getView().showForm(mformShowParameter);

    }

    /**
     * Returns false so this grid is not paged.
     */
    @Override
    public boolean isNeedPaged() {
        return false;
    }

}
