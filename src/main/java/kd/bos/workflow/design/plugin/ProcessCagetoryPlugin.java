/*
 * Backs the add and edit form for a process category. afterCreateNewData copies the parent id into
 * the model, and afterBindData caches the loaded number and name in the page cache. A click on the
 * save button then validates the fields and checks uniqueness against that cache. It saves through
 * the repository service, returns name, id and parent id to the opening view, and closes.
 * beforeClosed removes the cached entries.
 */
package kd.bos.workflow.design.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ProcessCategoryEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ProcessCategoryEntityImpl;

public class ProcessCagetoryPlugin extends AbstractWorkflowPlugin {

    // 名称
    private static final String NAME = "name";

    // 唯一编码
    private static final String NUMBER = "number";

    // ID
    private static final String BIGINT_ID = "bigintid";

    // 父节点ID
    private static final String PARENT_ID = "parentid";

    // 描述
    private static final String DESCRIPTION = "description";

    // 按钮保存
    private static final String BUTTON_SAVE = "buttonsave";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The name field holds an ILocaleString; only its current-locale value is cached, and only
        // when the field is not null.
        ILocaleString name = (ILocaleString) this.getModel().getValue(NAME);
        /*
         * 缓存原编码和名称，用于判断字段是否发生改变
         */
        this.getPageCache().put(NUMBER, (String) this.getModel().getValue(NUMBER));
        if (name != null) {
            this.getPageCache().put(NAME, name.getLocaleValue());
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // This registration lets click() receive events from the save button.
        this.addClickListeners(BUTTON_SAVE);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
    	BaseShowParameter baseShowParameter = (BaseShowParameter)this.getView().getFormShowParameter();
    	// The opener passes the parent category id under the custom param key "message"; as
    	// PARENT_ID it scopes the uniqueness queries and becomes the saved entity's parent.
    	Object parentId = baseShowParameter.getCustomParam("message");
    	this.getModel().setValue(PARENT_ID, parentId);
    }

    @Override
    public void click(EventObject evt) {
    	super.click(evt);
        Button button = (Button) evt.getSource();
        String key = button.getKey();
        if (BUTTON_SAVE.equals(key)) {
            String number = this.getModel().getValue(NUMBER).toString();
            String name = this.getModel().getValue(NAME).toString();
            BaseShowParameter parameter = (BaseShowParameter) this.getView().getFormShowParameter();
            /*
             * 判断【是否为空】【是否符合正则】【编码是否唯一】【名称是否唯一】
             */
            boolean ret = false;
            // New records run all three checks with short-circuiting, so a format failure skips
            // both repository counts; for a status other than ADDNEW or EDIT, ret stays false and
            // nothing is saved.
            if (OperationStatus.ADDNEW.equals(parameter.getStatus())) {
                ret = isEmptyOrSpecialCharacter(number, name) && isCodeUniqueness(number) && isNameUniqueness(name);
            } else if (OperationStatus.EDIT.equals(parameter.getStatus())) {
                ret = isEmptyOrSpecialCharacter(number, name);
                if (!ret) {
                    return;
                }
                // On edit, a uniqueness query runs only for a value that differs from the one
                // cached at bind time: with "A01" cached, saving "A01" again skips the count,
                // while "A02" is counted under the parent.
                if (WfUtils.isNotEmpty(number) && !number.equals(this.getPageCache().get(NUMBER))) {
                    ret = isCodeUniqueness(number);
                }
                // The name is checked only if the number step left ret true, so at most one
                // duplicate message is shown.
                if (ret && WfUtils.isNotEmpty(name) && !name.equals(this.getPageCache().get(NAME))) {
                    ret = isNameUniqueness(name);
                }
            }
            if (!ret) {
                return;
            }
            ProcessCategoryEntity processCategoryEntity = null;
            Object id = parameter.getPkId();
            // A primary key on the show parameter means an existing category is loaded by that id,
            // cast to Long; otherwise a new entity is built.
            if (WfUtils.isNotEmptyString(id)) {
                processCategoryEntity = getRepositoryService().getProcateById((Long) id);
            } else {
            	processCategoryEntity = new ProcessCategoryEntityImpl();
            }
            try {
            	// Description is stored both as plain text and as the ILocaleString, and leaf is
            	// set to TRUE on every save.
            	processCategoryEntity.setDescription(this.getModel().getValue(DESCRIPTION).toString());
            	processCategoryEntity.setILocaleStringDescription((ILocaleString) this.getModel().getValue(DESCRIPTION));
            	processCategoryEntity.setLeaf(Boolean.TRUE);
            	processCategoryEntity.setILocaleStringName((ILocaleString) this.getModel().getValue(NAME));
            	processCategoryEntity.setNumber(this.getModel().getValue(NUMBER).toString());
            	processCategoryEntity.setParentId((Long) this.getModel().getValue(PARENT_ID));
                Entity entity = getRepositoryService().saveOrUpdateEntity(processCategoryEntity);
                // The id written back to BIGINT_ID comes from the entity the repository returns,
                // while returnData reads it from processCategoryEntity.
                this.getModel().setValue(BIGINT_ID, entity.getId());
                Map<String, Object> returnData = new HashMap<>();
                returnData.put(NAME, name);
                returnData.put("id", processCategoryEntity.getId());
                returnData.put("parentid", processCategoryEntity.getParentId());
                this.getView().returnDataToParent(returnData);
                // The changed flag is cleared before close() so the saved form is not treated as
                // modified.
                this.getModel().setDataChanged(false);
                this.getView().close();
            } catch (Exception e) {
                // An exception thrown before close() skips the rest of the block, leaving the form
                // open with the error shown.
                logger.error(String.format("%s:%s", "保存失败", e));
                this.getView().showErrorNotification(ResManager.loadKDString("保存失败", "ProcessCagetoryPlugin_1",
                        "bos-wf-formplugin", new Object[0]));
            }
        }
    }

    /**
     * 
     * @param number 编码
     * @param name 名称
     * @return 验证是否为空,是否符合相应的正则
     */
    private boolean isEmptyOrSpecialCharacter(String number, String name) {
        // Returns true only when both values are filled and match their patterns. The number is
        // checked first and a failure returns at once, so one message appears per save.
        StringBuilder sb = new StringBuilder();
        if (WfUtils.isEmpty(number)) {
            sb.append(ResManager.loadKDString("请按要求填写“编码”。", "ProcessCagetoryPlugin_2", "bos-wf-formplugin",
                    new Object[0]));
        } else if (!PluginUtil.matchPattern("^[A-Za-z0-9_]+$", number)) {
            sb.append(ResManager.loadKDString("“编码”应使用字母、数字、下划线的组合方式，避免使用特殊字符。",
                    "ProcessCagetoryPlugin_4", "bos-wf-formplugin", new Object[0]));
        }
        if (sb.length() > 0) {
            this.getView().showErrorNotification(sb.toString());
            return false;
        }
        if (WfUtils.isEmpty(name)) {
            sb.append(ResManager.loadKDString("请按要求填写“名称”。", "ProcessCagetoryPlugin_3", "bos-wf-formplugin",
                    new Object[0]));
        } else if (!PluginUtil.matchPattern(
                "^([\\w\\u4e00-\\u9fa5\\-\\(\\)\\uFF08\\uFF09]+[\\w\\u4e00-\\u9fa5\\-\\(\\)\\s]*)$", name)) {
            sb.append(ResManager.loadKDString("“名称”请使用字母、中文、数字、下划线、括号或横线的组合方式 。",
                    "ProcessCagetoryPlugin_5", "bos-wf-formplugin", new Object[0]));
        }
        if (sb.length() > 0) {
            this.getView().showErrorNotification(sb.toString());
            return false;
        }
        return true;
    }

    /**
     * 判断唯一性,控制页面编码的唯一性
     */
    private boolean isCodeUniqueness(String number) {
        /*
         * 根据编码判断数据是否已经存在
         */
        long numberCount = getRepositoryService()
                .getProcessCategoryCountByNumber((Long) this.getModel().getValue(PARENT_ID), number);
        if (numberCount > 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("该编码已存在", "ProcessCagetoryPlugin_6",
                    "bos-wf-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    private boolean isNameUniqueness(String name) {
        /*
         * 根据名称判断数据是否存在
         */
        long nameCount = getRepositoryService()
                .getProcessCategoryCountByName((Long) this.getModel().getValue(PARENT_ID), name);
        if (nameCount > 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("该名称已存在", "ProcessCagetoryPlugin_7",
                    "bos-wf-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
    	super.beforeClosed(e);
        // Removes the values cached in afterBindData as the form closes.
        this.getPageCache().remove(NUMBER);
        this.getPageCache().remove(NAME);
    }

}
