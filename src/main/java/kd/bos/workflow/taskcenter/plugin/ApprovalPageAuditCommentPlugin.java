/*
 * Drives the approval-comment area of a workflow approval page, filling the comment field
 * (msg_approval) from the chosen decision item. The decision combo value is split on "_and_" into
 * an audit number and an audit type; these pick a default comment from the node's configured audit
 * comments or the decision name, and decide whether the common-comment image, label and save link
 * show. The page cache carries the state between events: the decision-option list, the process
 * instance and node ids, a first-visit flag, and the comment the user typed under each previous
 * decision. Tips on the image or label open a comment list, whose close callback can write the
 * comment or open the user's common-comment form, and the hyperlink saves the current comment as a
 * common comment.
 */
package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.bpmn.model.AuditComment;
import kd.bos.workflow.bpmn.model.AuditCommentModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;
import kd.bos.workflow.taskcenter.plugin.util.UserCommonApproCommUtil;

public class ApprovalPageAuditCommentPlugin extends ApprovalPluginNew
		implements RowClickEventListener, TabSelectListener, TipsListener,ProgresssListener {
	/**
	 * Page-cache key for the JSON list of DecisionOption entries that getAuditText searches by
	 * number and that is passed on as "content".
	 */
	private static final String DECISION_OPTIONS = "decisionOptions";
	private static final String MSG_APPROVAL = "msg_approval";
	private static final String IMAGE_COMAUDITCOMMENTLIST = "image_comauditcommentlist";
	private static final String LABEL_COMAUDITCOMMENTLIST = "label_comauditcommentlist";
	private static final String CLOSECALLBACK_COMMONAUDITCOMMENTLIST = "closecallback_commonauditcommentlist";
	private static final String CLOSECALLBACK_USERCOMMONAPPROCOMM = "closecallback_usercommonapprocomm";
	protected static final String TABAP = "tabap";
	public static final String COMBO_DECISION = "combo_decision";
    /**
     * Page-cache flag key; while blank, initAuditComment keeps any comment already in the field,
     * and beforeClosed removes it again.
     */
    public static final String FIRSTVISIT = "firstVisit";
    public static final String HYPERLINKAP = "hyperlinkap";
    public static final String SAVECOMMON = "savecommon";
	
	@Override
    public void registerListener(EventObject evt) {
		// Both the image and the label may be absent from the layout, so each is null-checked
		// before its tips listener is added.
		Image icon = (Image) this.getControl(IMAGE_COMAUDITCOMMENTLIST);
		if(icon != null){
			icon.addTipsListener(this);
		}	
		Label label = (Label) this.getControl(LABEL_COMAUDITCOMMENTLIST);
		if(label != null){
			label.addTipsListener(this);
		}
		     
	    this.addClickListeners(HYPERLINKAP);

    }
	
	@Override
    public void afterCreateNewData(EventObject e) {
		// Only the icon's picture is set here; the comment text itself is filled later by
		// customEvent.
		Image imageap = (Image) this.getView().getControl(IMAGE_COMAUDITCOMMENTLIST);
		if(imageap != null){
			imageap.setUrl(PictureResourceEnum.USERCOMMENT_PC.getValue());
		}     
    }
	   
	@Override
	public void beforeShowTips(BeforeShowTipsEvent evt) {
	    
		String key = ((Control) evt.getSource()).getKey();
		FormShowParameter para = evt.getFormshowParameter();

		// When the event has no show parameter yet, a fresh one is attached so the popup still
		// receives the custom params set below.
		if (para == null) {
			para = new FormShowParameter();
			evt.setFormshowParameter(para);
		}
		if (IMAGE_COMAUDITCOMMENTLIST.equals(key) || LABEL_COMAUDITCOMMENTLIST.equals(key)) {
			AuditTask auditTask = (AuditTask) getAuditTaskElements();
	        String decisionSelectValue = (String) this.getModel().getValue(COMBO_DECISION);
	        String auditNumber = null;
	        String auditType = null;
	        // The combo value holds at least three "_and_"-separated parts, with part 1 the audit
	        // number and part 2 the audit type, and the literal "null" becomes Java null; for
	        // example "x_and_N1_and_approve" gives number N1 and type approve.
	        if(StringUtils.isNotEmpty(decisionSelectValue)) {
	            auditNumber = decisionSelectValue.split("_and_")[1].equals("null") ? null : decisionSelectValue.split("_and_")[1];
	            auditType = decisionSelectValue.split("_and_")[2].equals("null") ? null : decisionSelectValue.split("_and_")[2];
	        }
	        
	        List<AuditComment> auditComments = null;
	        // Without an audit task no params are set, so the popup opens with no comment data and
	        // no close callback.
	        if (auditTask != null) {
	        	AuditCommentModel auditComment = auditTask.getAuditCommentModel();
	            boolean whenMatch = false;
	            if (auditComment != null) {
	            	whenMatch= auditComment.isAuditCommentWhenMatch();
	            	auditComments = auditComment.getAuditComments();
	            }
	            // An empty or missing comment list is left out of the params, while whenMatch
	            // (false when there is no comment model), number, type and options are always
	            // passed.
	            if(auditComments != null && auditComments.size() > 0) {
	                para.setCustomParam("auditComments", SerializationUtils.toJsonString(auditComments));
	            }
                para.setCustomParam("whenMatch",whenMatch);
                para.setCustomParam("auditNumber",auditNumber);
                para.setCustomParam("auditType",auditType);
                String content = this.getPageCache().get(DECISION_OPTIONS);
                para.setCustomParam("content",content);
                StyleCss formStyleCss = new StyleCss();
                formStyleCss.setHeight("190px");
                para.getOpenStyle().setInlineStyleCss(formStyleCss);
                para.setCloseCallBack(new CloseCallBack(this, CLOSECALLBACK_COMMONAUDITCOMMENTLIST));
	        }
		}
	}
	
	@Override
    public void customEvent(CustomEventArgs e) {
		super.customEvent(e);
        if (e instanceof AfterCreatNewDataForApprovalCustomEvent) {     	
        	String decisionSelectValue = (String) this.getModel().getValue(COMBO_DECISION);
        	// An empty decision means nothing is selected yet, so the comment field is left as it
        	// is.
        	if (WfUtils.isEmpty(decisionSelectValue)) {
        		return;
        	}
        	AfterCreatNewDataForApprovalCustomEvent evt = (AfterCreatNewDataForApprovalCustomEvent) e;
    		// Stores the handle context in the inherited field so that getTaskHandleContext hands
    		// it to initAuditComment.
    		context = (TaskHandleContext) evt.getContext();
            initAuditComment(decisionSelectValue, this.getTaskHandleContext());
		}
	}
	
	private void initAuditComment(String decisionSelectValue, TaskHandleContext context){
    	// The placeholder value "choosedesicionresult" and an empty value both hide the save link,
    	// image and label and leave the comment untouched.
    	if ("choosedesicionresult".equals(decisionSelectValue) || WfUtils.isEmpty(decisionSelectValue)) {
            this.getView().setVisible(Boolean.FALSE, new String[] { SAVECOMMON, IMAGE_COMAUDITCOMMENTLIST, LABEL_COMAUDITCOMMENTLIST });
            return;
    	}
        String auditNumber = decisionSelectValue.split("_and_")[1].equals("null") ? null : decisionSelectValue.split("_and_")[1];
        String auditType = decisionSelectValue.split("_and_")[2].equals("null") ? null : decisionSelectValue.split("_and_")[2];
        String processInstanceId = this.getPageCache().get("processInstanceId");
        String nodeId = this.getPageCache().get("taskdefinitionkey");
        // The cached process instance id must be a numeric string; Long.parseLong throws on null
        // or non-numeric text.
        JSONObject multiLangDatas = BpmnModelUtil.getMultiLangDatas(Long.parseLong(processInstanceId));
        
        // A missing audit number is turned into "" so getAuditText can compare without a null
        // check; no match yields an empty LocaleString.
        ILocaleString auditText = getAuditText(multiLangDatas,null == auditNumber ? "" : auditNumber,nodeId);
        ILocaleString approvalMsg = null;
        AuditTask auditTask = null;
        // With no context, as when called from propertyChanged, a new one is built around the
        // audit task from getAuditTaskElements; the new context lives only inside this method.
        if (context != null) {
        	auditTask = (AuditTask) context.getFlowElement();
        } else {
        	context = new TaskHandleContext();       	
        	auditTask = (AuditTask) getAuditTaskElements();
        	context.setFlowElement(auditTask);
        }
        AuditCommentModel auditComment = null;
        boolean mustWriteComment = false;
        if (auditTask != null) {
            auditComment = auditTask.getAuditCommentModel();
            mustWriteComment = auditTask.isMustWriteComment();
        }
        // All three controls are hidden first, so that only non-forceReject decisions show them
        // again in the else branch.
        this.getView().setVisible(Boolean.FALSE, new String[] { IMAGE_COMAUDITCOMMENTLIST, LABEL_COMAUDITCOMMENTLIST, SAVECOMMON });
        
        // A forced reject takes no configured comment: it falls back to the decision name only
        // when writing a comment is optional, otherwise approvalMsg stays null.
        if ("forceReject".equals(auditType)) {
            if (approvalMsg== null && !mustWriteComment) {
            	approvalMsg= auditText;
            }
        }
        else {
        	this.getView().setVisible(Boolean.TRUE, new String[] {SAVECOMMON, IMAGE_COMAUDITCOMMENTLIST, LABEL_COMAUDITCOMMENTLIST });
        	String content = this.getPageCache().get("decisionOptions");
            // Configured comments for this number and type come first; the decision name is used
            // only as the fallback below, for terminate when writing is optional and always for
            // approve.
            approvalMsg= UserCommonApproCommUtil.getApprovalMsg(auditNumber, auditType, auditComment, content);
            if ("terminate".equals(auditType)) {
                if (approvalMsg== null && !mustWriteComment) {
                	approvalMsg= auditText;
                }
            }
            else if (approvalMsg== null) {
                if ("approve".equals(auditType)) {
                	approvalMsg= auditText;
                }
                else if ("reject".equals(auditType) && !mustWriteComment) {
                   
                }
            }
        }  
        // The helper supplies the default comment applied to whatever approvalMsg holds at this
        // point, including null.
        approvalMsg = ApprovalPluginUtil.getDefaultApprovalMsg(approvalMsg);
        String firstVisit = this.getPageCache().get(FIRSTVISIT);
        ILocaleString inputApprovalMSg = null;
        // On the first call the flag is set at once, and a comment already typed in the field is
        // kept only if its locale value is not blank.
        if (StringUtils.isBlank(firstVisit)) {
        	 this.getPageCache().put(FIRSTVISIT, FIRSTVISIT);
        	 inputApprovalMSg = (ILocaleString)this.getModel().getValue(MSG_APPROVAL);
        	 if (inputApprovalMSg != null && StringUtils.isBlank(inputApprovalMSg.getLocaleValue())) {
        		 inputApprovalMSg = null;
        	 }
        }
        // Comment text the user wrote under this decision before switching away, saved by
        // propertyChanged under the decision's combo value as a JSON locale map.
        String decisionStrVal = this.getPageCache().get(decisionSelectValue);
        ILocaleString decisionVal = null;
        if (decisionStrVal != null) {
        	 Map<String, String> decisionMapVal = (Map<String, String>) SerializationUtils.fromJsonString(decisionStrVal, Object.class);
        	 decisionVal = LocaleString.fromMap(decisionMapVal);      	
        }
        // When a comment is optional, the first visit keeps the user's text or else the default;
        // later switches restore the saved text for this decision or else the default, and the
        // saved entry stays in the cache.
        if (mustWriteComment == false) {
        	if (StringUtils.isBlank(firstVisit)) {
        		if (StringUtils.isNotBlank(inputApprovalMSg)) {
        			this.getModel().setValue(MSG_APPROVAL,inputApprovalMSg);
        		}else { 
        			this.getModel().setValue(MSG_APPROVAL,approvalMsg);
        		}
        	}
        	else{    
        		if (decisionVal == null) {
        			this.getModel().setValue(MSG_APPROVAL, approvalMsg);
        		} else {
        			this.getModel().setValue(MSG_APPROVAL, decisionVal);
        		}
        	}
        	
        } else {
        	// Decision values ending in "approve" follow the same first-visit rule; afterwards the
        	// saved text is restored (or the default) and the cache entry is removed so it is used
        	// only once.
        	if (decisionSelectValue.endsWith("approve")) {
        		if (StringUtils.isBlank(firstVisit)) {
        			if (StringUtils.isNotBlank(inputApprovalMSg)) {
            			this.getModel().setValue(MSG_APPROVAL, inputApprovalMSg);
            		}else { 
            			this.getModel().setValue(MSG_APPROVAL,approvalMsg);
            		}
        		} else {
        			if (decisionStrVal == null) {
						decisionVal = approvalMsg; 
					}
					this.getModel().setValue(MSG_APPROVAL, decisionVal);
					this.getPageCache().remove(decisionSelectValue);
        		}
        	} else {
        		// For other decisions, typed text is kept only on the first visit; otherwise the
        		// saved text or default is written and the entry removed.
        		if (StringUtils.isBlank(firstVisit) && StringUtils.isNotBlank(inputApprovalMSg)) {
        			this.getModel().setValue(MSG_APPROVAL, inputApprovalMSg);
        		} else {
					if (decisionStrVal == null) {
						decisionVal = approvalMsg; 
					}
					this.getModel().setValue(MSG_APPROVAL, decisionVal);
					this.getPageCache().remove(decisionSelectValue);

				}
        	}
        	
        	// A mandatory comment with no saved text ends with an empty field, overriding any
        	// value set just above, including the default and first-visit input.
        	if (mustWriteComment && decisionStrVal == null) {
				this.getModel().setValue(MSG_APPROVAL, null);
			}
        }       
	}
	
	/**
	 * Finds the decision option whose number equals auditNumber and returns its name localized
	 * through the node's multi-language data, using the plain option name as fallback; returns an
	 * empty LocaleString when none matches.
	 */
	private ILocaleString getAuditText(JSONObject multiLangDatas,String auditNumber,String nodeId){
		String decisionOptions = this.getPageCache().get(DECISION_OPTIONS);
        // Expects the DECISION_OPTIONS cache entry to be set; the loop calls size() on the parsed
        // list without a null check.
        List<DecisionOption> decisionOptionsList = SerializationUtils.fromJsonStringToList(decisionOptions, DecisionOption.class);
		String decisionId = "";
		DecisionOption decisionOption = null;
    	for(int  i = 0; i < decisionOptionsList.size(); i++ ){
    		decisionOption = decisionOptionsList.get(i);
    		if (auditNumber.equals(decisionOption.getNumber())) {
    			decisionId = decisionOption.getId();
    			String multiKey = BpmnModelUtil.getDecisionNameMultiKey(nodeId, decisionId);
    			return BpmnModelUtil.getMultiLangFieldValue(multiLangDatas, multiKey, decisionOption.getName());
    		}
    	}
    	return new LocaleString("");
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
	    super.propertyChanged(e);
	    String propName = e.getProperty().getName();
		if (COMBO_DECISION.equals(propName)){
			ChangeData[] changeData = e.getChangeSet();
			Object newValue = changeData[0].getNewValue();
			Object oldValue =  changeData[0].getOldValue();
			Object msgValue = this.getModel().getValue(MSG_APPROVAL);
			// Before the new decision is applied, the current comment is cached under the old
			// combo value, so coming back to that decision restores what was typed there.
			if (oldValue != null && msgValue != null) {
				this.getPageCache().put(oldValue.toString(), SerializationUtils.toJsonString(msgValue));
			}
			// A null context makes initAuditComment rebuild one from the page's audit task.
			initAuditComment((String)newValue, null);
		}		
		
	}
	
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		if (e.getReturnData() !=null) {
			Object returnData = e.getReturnData();
			// A String result from the comment list replaces the comment, and a Map result may
			// instead ask for the user's common-comment form to open.
			if (CLOSECALLBACK_COMMONAUDITCOMMENTLIST.equals(e.getActionId())) {				
				setCloseAuditCommentPageData(returnData);
				setCloseShowForm(returnData);				
			}
			else if (CLOSECALLBACK_USERCOMMONAPPROCOMM.equals(e.getActionId())) {
				// Text returned from the common-comment form fills the comment only when the field
				// is null or its locale value is empty, so typed text is never overwritten.
				OrmLocaleValue value = (OrmLocaleValue)this.getModel().getValue(MSG_APPROVAL);
				if (value != null) {
					String comment = value.getLocaleValue();
					if (WfUtils.isEmpty(comment)) {
						this.getModel().setValue(MSG_APPROVAL,returnData);
					}
				}else {
					this.getModel().setValue(MSG_APPROVAL,returnData);
				}
				
			}		
		}		
	}
	
	private void setCloseShowForm(Object returnData) {
		if(returnData instanceof Map){
			Map<String, Object> data = (Map<String, Object>) returnData;
			// Only a Map whose "showForm" entry names wf_usercommonapprocomm opens that form as a
			// modal, passing on the audit type and the optional "addNew" value.
			if("wf_usercommonapprocomm".equals(data.get("showForm"))) {
				String auditType = (String) data.get("auditType");
		        FormShowParameter parameter = new FormShowParameter();
		        parameter.getOpenStyle().setShowType(ShowType.Modal);
		        parameter.setFormId("wf_usercommonapprocomm");
		        parameter.setCustomParam("auditType", auditType);
		        if(data.get("addNew") != null) {
		            parameter.setCustomParam("addNew", data.get("addNew"));
		        }
		        parameter.setCloseCallBack(new CloseCallBack(this, CLOSECALLBACK_USERCOMMONAPPROCOMM));
		        this.getView().showForm(parameter);
			}
		}
	}
	
	
	private void setCloseAuditCommentPageData(Object returnData) {
		// Non-String results are ignored; the string becomes a LocaleString in the current locale.
		if(returnData instanceof String){ 
		    String cotent = (String)returnData;
		    LocaleString contentLocaleString = new LocaleString(cotent);
			this.getModel().setValue(MSG_APPROVAL, contentLocaleString);
		}
	}
	
	/**
	 * No progress handling is needed; the method exists to satisfy ProgresssListener.
	 */
	@Override
	public void onProgress(ProgressEvent event) {
		
	}
	

	@Override
	public void afterShowTips(AfterShowTipsEvent event) {
		
	}

	@Override
	public void tabSelected(TabSelectEvent event) {
		
	}
	
	/**
	 * Clearing the flag makes the next opening of the page count as a first visit again.
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		this.getPageCache().remove(FIRSTVISIT);		
	}
	
	
    /**
     * Looks up the comment's base-data record in wf_commonauditcommenttree through the cache and
     * returns its localized name, or an empty LocaleString when the comment or the record is
     * missing.
     */
    private ILocaleString getAuditComment(AuditComment audit){
    	ILocaleString approvalMessage = new LocaleString("");
    	if (null == audit) {
    		return approvalMessage;
    	}
    	DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(audit.getBasedataid(), 
    			"wf_commonauditcommenttree", "name");
    	if (null == dynamicObject) {
    		return approvalMessage;
    	}
    	return dynamicObject.getLocaleString("name");
    }
    
    @Override
    public void click(EventObject evt) {
    	String key = ((Control) evt.getSource()).getKey();
    	if (HYPERLINKAP.equals(key)) {    		
    		OrmLocaleValue msgValue = (OrmLocaleValue)this.getModel().getValue(MSG_APPROVAL);
    		String decisionSelectValue = (String) this.getModel().getValue(COMBO_DECISION);
    		String auditType = null;
    		// The audit type is read from part 2 of the combo value, so a non-empty value needs at
    		// least three "_and_" parts to avoid an index error.
    		if(StringUtils.isNotEmpty(decisionSelectValue)) {
    			auditType = "null".equals(decisionSelectValue.split("_and_")[2]) ? null : decisionSelectValue.split("_and_")[2];
    		}
    		// Only approve, reject and terminate decisions can store the current comment as a
    		// common comment; all other types show a localized notification instead.
    		if (StringUtils.isNotBlank(auditType) && ("approve".equals(auditType) || "reject".equals(auditType) || "terminate".equals(auditType))) {
    			UserCommonApproCommUtil.saveNewComment(auditType, msgValue,this.getView());
    		}else {
    			this.getView().showSuccessNotification(ResManager.loadKDString("该决策项的场景不能保存常用审批意见", "ApprovalPageAuditCommentPlugin_6", "bos-wf-formplugin", new Object[0]));
    		}
    	}

    }
}
