/*
 * Base class for the steps of the participant wizard. preStep and nextStep run the subclass's
 * doPreStep or doNextStep and call the matching set...StepCode only when it returns true; that
 * method writes the next step code into the host's page cache, so a false return keeps the wizard
 * on its current step. Subclasses share the host formPlugin and the participantHandler they
 * create, and use the helpers here to refresh buttons, switch panels and find child pages.
 */
package kd.bos.workflow.design.plugin.participant.stepoperation;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.design.plugin.participant.ParticipantUtil;
import kd.bos.workflow.design.plugin.participant.handler.AbstractParticipantHandler;
import kd.bos.workflow.design.util.ParticipantConfigureHelper;

/**
 * <p>
 * Title: StepOperation
 * </p>
 */
public abstract class StepOperation {
	protected AbstractFormPlugin formPlugin;
	/**
	 * Subclasses set this when they create a handler for the page they show; it is null until
	 * then.
	 */
	protected AbstractParticipantHandler participantHandler;
    
    protected static final String CURRENT_PANEL = "currentPanel";
    
    private static final String BTN_PREV = "btnprev";
    private static final String BTN_NEXT = "btnnext";
    private static final String BTN_OK = "btnok";
    private static final String KEY_TABAP = "tabap";
    private static final String OPERATION_EDIT = "operation_edit";
	
    
	public StepOperation(AbstractFormPlugin formPlugin){
		this.formPlugin = formPlugin;
	}
	
	/**
	 * 执行上一步操作
	 */
	public void preStep(){
		boolean stepMark = doPreStep();
		if(!stepMark)return;
		setPreStepCode();
	}
	
	/**
	 * 具体的上一步操作逻辑
	 */
	public abstract boolean doPreStep();
	
	/**
	 * 设置上一步的步骤
	 */
	public abstract void setPreStepCode();
	
	/**
	 * 执行下一步操作
	 */
	public void nextStep(){
		boolean stepMark = doNextStep();
		if(!stepMark)return;
		setNextStepCode();
	}
	
	/**
	 * 具体的下一步操作逻辑
	 */
	public abstract boolean doNextStep();
	
	/**
	 * 设置下一步的步骤
	 */
	public abstract void setNextStepCode();
	
	/**
	 * Passes the host plugin on to ParticipantUtil. Subclasses pass the panel's form id and
	 * participant type, and every shown call passes a null operation.
	 */
	protected void refreshButtons(String newPanel, String type, String operation){
		ParticipantUtil.refreshButtons(newPanel, type, operation, formPlugin);
	}
	
	protected void switchPanel(String newPanel, String type, String operation) {
        String selectedPartType = formPlugin.getPageCache().get("selected_type_new");
        String pageId = formPlugin.getPageCache().get(newPanel);
        // An extension page that already exists is only shown again by switching to "extendtab";
        // no handler is created.
        if ((pageId != null) && ("extend".equals(type))) {
            Tab tab = (Tab)this.formPlugin.getControl(KEY_TABAP);
            tab.activeTab("extendtab");
            formPlugin.getPageCache().put(CURRENT_PANEL, newPanel);
            refreshButtons(newPanel, type, operation);
            return;
        }
        // A handler is built when the panel has no cached page or when any type is given. With a
        // null type and a cached page, the method only records the panel and refreshes the
        // buttons.
        if ((pageId == null) || (type != null)) {
        	if (StringUtils.isEmpty(newPanel))
            {
              formPlugin.getView().showTipNotification("no form to show");
              return;
            }
        	
            // The handler is chosen by the cached selected type, not by newPanel.
            this.participantHandler = ParticipantConfigureHelper.getParticipantTypeHandler(selectedPartType, this.formPlugin);
            if (this.participantHandler == null) {
                return;
            }
            this.participantHandler.showParticipantForm();
        }
        formPlugin.getPageCache().put(CURRENT_PANEL, newPanel);
        this.refreshButtons(newPanel, type, operation);
    }
	
	/**
     * 子页面是否勾选了条件
     */
    private Boolean needCondition() {
        // Returns FALSE when the type page cannot be found; otherwise returns the value of its
        // "checkbox_condition" field.
        IDataModel model = getChildModel("wf_part_type_new");
        if (model == null) {
            return Boolean.FALSE;
        }
        Boolean needCondition = (Boolean)model.getValue("checkbox_condition");
        return needCondition;
    }
	
	/**
     * 获取子页面的数据模型
     * @param childFormId
     * @return
     */
    private IDataModel getChildModel(String childFormId) {
        IFormView view = getChildView(childFormId);
        return view == null ? null : view.getModel();
    }
	
	/**
     * 获取form子页面
     * @param childFormId
     * @return
     */
    protected IFormView getChildView(String childFormId) {
        // Uses the page id cached under the form id when there is one. Otherwise it falls back to
        // hostPageId + "_" + childFormId, the id ParticipantTypeHandler gives the type page.
        String pageId = formPlugin.getPageCache().get(childFormId);
        if (StringUtils.isEmpty(pageId)) {
            return formPlugin.getView().getView(formPlugin.getView().getPageId() + "_" + childFormId);
        }
        return formPlugin.getView().getView(pageId);
    }
    
    protected FormShowParameter createRelationPageParameter(String type) {
        return ParticipantUtil.createRelationPageParameter(type, formPlugin);
    }
}
