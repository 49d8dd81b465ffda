/*
 * Form plugin for editing one bill-subject configuration. Opened with a pkId, it loads that
 * wf_billsubjectmodel record into the fields and caches the id. Choosing an entity keeps its id
 * and number in the page cache and shows its name. Clicking OK validates the name and subject,
 * then loads the cached record or starts a new one. It fills that record from the cache and
 * fields, saves it, returns its id to the parent and closes. Subclasses can change validation and
 * filling through the protected hooks.
 */
package kd.bos.workflow.management.plugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.BillSubjectModelEntity;

/**
 * 单据流程属性设置（wf_billflowattrsettings）：按 pkId 载入一条单据主题配置，确定时校验并保存。
 */
public class BillFlowAttrSettingsPlugin extends AbstractWorkflowPlugin {

    private static final String ENTITY_BILLSUBJECTMODEL = "wf_billsubjectmodel";
    private static final String ENTRABILL = "entrabill";
    private static final String ENTRABILLNAME = "entrabillname";
    private static final String BILLSUBJECT = "billsubject";
    private static final String BILLSUBJECTMOB = "billsubjectmob";
    private static final String BTNOK = "btnok";
    private static final String PKID = "pkId";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTNOK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Without a pkId the page edits a new configuration: the fields stay empty and no pkId is
        // cached.
        String pkId = this.getView().getFormShowParameter().getCustomParam(PKID);
        if (WfUtils.isEmpty(pkId)) {
            return;
        }
        BillSubjectModelEntity entity = this.getRepositoryService().findEntityById(Long.valueOf(pkId), ENTITY_BILLSUBJECTMODEL);
        // pkId is cached only when the record exists, so an unknown id makes save create a new
        // entity.
        if (entity != null) {
            this.getPageCache().put(PKID, pkId);
            this.setPageData(entity);
        }
    }

    /** 把配置显示到页面，实体的 id 与编码放入页面缓存。 */
    protected void setPageData(BillSubjectModelEntity entity) {
        // setBillSubjectModelEntityData writes back the cached id and number, so they must belong
        // to the entity shown.
        this.getPageCache().put("entrabillid", entity.getEntraBillId());
        this.getPageCache().put("entrabillnumber", entity.getEntityNumber());
        ILocaleString entraBillName = entity.getEntraBillName();
        this.getModel().setValue(ENTRABILLNAME, entraBillName == null ? null : entraBillName.getLocaleValue());
        this.getModel().setValue(BILLSUBJECT, entity.getBillSubject());
        this.getModel().setValue(BILLSUBJECTMOB, entity.getBillSubjectMob());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if (!ENTRABILL.equals(e.getProperty().getName())) {
            return;
        }
        // Only the first change in the change set is read.
        Object newValue = e.getChangeSet()[0].getNewValue();
        // A chosen entity fills the cached id and number and the shown name. Clearing it removes
        // all three, and an empty name then fails validation on save.
        if (newValue instanceof DynamicObject) {
            DynamicObject entityObject = (DynamicObject) newValue;
            this.getPageCache().put("entrabillid", String.valueOf(entityObject.getPkValue()));
            this.getPageCache().put("entrabillnumber", entityObject.getString("number"));
            this.getModel().setValue(ENTRABILLNAME, entityObject.getString("name"));
        } else {
            this.getPageCache().remove("entrabillid");
            this.getPageCache().remove("entrabillnumber");
            this.getModel().setValue(ENTRABILLNAME, null);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only the OK button saves.
        if (BTNOK.equals(((kd.bos.form.control.Control) evt.getSource()).getKey())) {
            this.save();
        }
    }

    private void save() {
        String entraBillName = (String) this.getModel().getValue(ENTRABILLNAME);
        ILocaleString billSubject = (ILocaleString) this.getModel().getValue(BILLSUBJECT);
        // The subject is checked in the current locale only; the mobile subject is not required.
        String msg = this.validate(entraBillName, billSubject == null ? null : billSubject.getLocaleValue());
        if (msg != null) {
            this.getView().showTipNotification(msg);
            return;
        }
        String pkId = this.getPageCache().get(PKID);
        BillSubjectModelEntity entity = null;
        // The record is reloaded at save time, and a record that no longer exists is replaced by a
        // new entity.
        if (WfUtils.isNotEmpty(pkId)) {
            entity = this.getRepositoryService().findEntityById(Long.valueOf(pkId), ENTITY_BILLSUBJECTMODEL);
        }
        if (entity == null) {
            entity = new BillSubjectModelEntity();
        }
        // A subclass may return null here to stop the save without any message.
        entity = this.setBillSubjectModelEntityData(entity);
        if (entity == null) {
            return;
        }
        this.getRepositoryService().saveOrUpdateEntity(entity);
        // The saved id goes back to the parent before the dialog closes.
        this.getView().returnDataToParent(entity.getId());
        this.getView().close();
    }

    /** 返回提示信息；为 null 表示校验通过。 */
    protected String validate(String entraBillName, String svCustomSubject) {
        // The checks run in order, so a missing name is reported before a missing subject.
        if (WfUtils.isEmpty(entraBillName)) {
            return ResManager.loadKDString("请选择“实体名称”。", "BillFlowAttrSettingsPlugin_1", "bos-wf-formplugin", new Object[0]);
        }
        if (WfUtils.isEmpty(svCustomSubject)) {
            return ResManager.loadKDString("请设置“单据主题”。", "BillFlowAttrSettingsPlugin_2", "bos-wf-formplugin", new Object[0]);
        }
        return null;
    }

    /** 把页面的值写入实体；返回 null 表示不保存。 */
    protected BillSubjectModelEntity setBillSubjectModelEntityData(BillSubjectModelEntity entity) {
        // The id and number come from the page cache; the two subjects come from the form fields.
        entity.setEntraBillId(this.getPageCache().get("entrabillid"));
        entity.setEntityNumber(this.getPageCache().get("entrabillnumber"));
        entity.setBillSubject((ILocaleString) this.getModel().getValue(BILLSUBJECT));
        entity.setBillSubjectMob((ILocaleString) this.getModel().getValue(BILLSUBJECTMOB));
        return entity;
    }
}
