/*
 * Drives the list page of the wf_expressionext records: the create, update and delete toolbar
 * items each check the current user's permission before acting. Create and update open the edit
 * page, while delete first refuses preset rows and then asks for confirmation; the deletion itself
 * runs in confirmCallBack. Closing the edit page refreshes the list through closedCallBack and,
 * for a creation, reports success. A private list data provider hides rows whose entitynumber is
 * process or whose type is function, both in the page data and in the total count.
 */
package kd.bos.workflow.setting.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.IListView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowListPlugin;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.impl.persistence.entity.design.ExpressionExtEntity;
import kd.bos.workflow.exception.WFErrorCode;

/**
 *对象扩展属性插件
 *
 */
public class WfExpressionExtPlugin extends AbstractWorkflowListPlugin implements ClickListener, IConfirmCallBack {

	/**新增标识*/
	private static final String CREATENEW = "createnew";
	/**修改标识*/
	private static final String UPDATE = "update";
	/** 删除标识 */
	private static final String DELETE = "delete";

	/**主键*/
	protected static final String PK = "pk";

	/**
	 * Callback id that ties the delete confirmation box to the matching branch in confirmCallBack.
	 */
	private static final String DELETE_CALL_BACK = "deleteCallback";

	/**编辑页面*/
	private static final String EDIT_PAGE = "wf_expressionext_edit";

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		super.beforeCreateListDataProvider(args);
		// Swapping in the custom provider is what applies the process/function exclusion to every
		// page this list loads.
		args.setListDataProvider(new ExtListDataProviderImpl());
	}
	
	@Override
	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();
		try{
		    // Shared by the update and delete branches; getSelectedRow leaves it null and shows a
		    // tip unless exactly one row is selected, so neither branch acts on zero or several
		    // rows.
		    ListSelectedRow selectedRow = null;
			switch(key){
				case CREATENEW:
					//创建权限
					if(hasPermission("47156aff000000ac", ResManager.loadKDString("您没有“对象扩展属性”的新增权限。", "WfExpressionExtPlugin_1", "bos-wf-formplugin"))){	//创建
						showForm(getShowParameter(CREATENEW, EDIT_PAGE));
					}
					break;
				case UPDATE:
					//更新权限
					if(hasPermission("4715a0df000000ac", ResManager.loadKDString("您没有“对象扩展属性”的“修改”权限。", "WfExpressionExtPlugin_2", "bos-wf-formplugin"))){
						//编辑
						Map<String, Object> params = new HashMap<>();
						selectedRow = getSelectedRow();
						if(selectedRow != null){
							params.put(PK, selectedRow.getPrimaryKeyValue());
							showForm(getShowParameter(UPDATE, EDIT_PAGE, params));
						}
					}
					break;
				case DELETE:
					if (hasPermission("4715e1f1000000ac",
							ResManager.loadKDString("您没有“对象扩展属性”的“删除”的权限。", "WfExpressionExtPlugin_3", "bos-wf-formplugin"))){
						//删除
						selectedRow = getSelectedRow();
						if(selectedRow != null){
							//检查是否为预置数据
							Long id = (Long) selectedRow.getPrimaryKeyValue();
							// Only the ispreinsdata field is loaded, since the preset flag is all
							// this check needs.
							ExpressionExtEntity entity = (ExpressionExtEntity) getRepositoryService().findEntityById(id, "wf_expressionext", "ispreinsdata");
							// A null entity means the selected row no longer exists, so the else
							// branch just refreshes the list and skips the confirmation.
							if (entity != null) {
								if (entity.getIsPreinsData()) {
									getView().showErrorNotification(ResManager.loadKDString("预置数据不允许删除。", "WfExpressionExtPlugin_4", "bos-wf-formplugin"));
									// Leaving the switch here means no confirmation is shown for
									// preset rows.
									break;
								}
							} else {
								((ListView)getView()).refresh();
								break;
							}
							// Nothing is deleted yet; the Yes answer is handled in confirmCallBack
							// under DELETE_CALL_BACK.
							getView().showConfirm(
									ResManager.loadKDString("删除当前记录后，将无法恢复，可能会对流程造成影响，确认要删除吗？", "WfExpressionExtPlugin_5", "bos-wf-formplugin"), 
									MessageBoxOptions.YesNo, new ConfirmCallBackListener(DELETE_CALL_BACK));
						}
					}
					break;
				default:
					break;
			}
		}catch(KDException e) {
			// Only the engine-not-configured error is turned into a message box; any other
			// KDException is rethrown unchanged.
			if (WFErrorCode.workflowEngineNotConfiguration().equals(e.getErrorCode())) { // 工作流引擎未配置
				getView().showMessage(e.getMessage());
			} else {
				throw e;
			}
		}
	}
	
	/**
	 *权限校验
	 *
	 * @param permItemId 权限项ID
     * @param message tips信息
     */
	private boolean hasPermission(String permItemId, String message) {
		boolean hasSpecificPerm = true;
		// Returns true unless the user, whose id is parsed to a long, lacks the given item on
		// wf_expressionext; in that case the caller's tip is shown and false is returned.
		if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
				"a479ec06000000ac", "wf_expressionext", permItemId)) {
			getView().showTipNotification(message);
			hasSpecificPerm = false;
		}
		return hasSpecificPerm;
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		if (DELETE_CALL_BACK.equals(messageBoxClosedEvent.getCallBackId())
				&& MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
			// The id is read from the current selection again because itemClick does not keep it
			// between the click and the answer.
			Long id = (Long) getSelectedRow().getPrimaryKeyValue();
			// 根据id判断当前数据是否存在
			QFilter idFilter = new QFilter("id", "=", id);
			// Existence is checked again because the row may have been removed while the
			// confirmation box was open.
			boolean existsed = QueryServiceHelper.exists("wf_expressionext", new QFilter[] { idFilter });
			if (existsed) {
				// Order after the delete: write the operation log, clear the cached extension
				// expression properties, refresh the list, then report success.
				getRepositoryService().deleteEntity(id, "wf_expressionext");
				// 添加操作日志
				WfUtils.addOpLog("wf_expressionext", "delete",
						new MultiLangEnumBridge("删除扩展对象", "WfExpressionExtPlugin_6", "bos-wf-formplugin"),
						new MultiLangEnumBridge("操作成功。", "WfExpressionExtPlugin_7", "bos-wf-formplugin"));
				// 清空缓存
				WfCacheHelper.removeAllExtExpressionProps();
				((ListView) getView()).refresh();
				getView().showSuccessNotification(
						ResManager.loadKDString("删除成功。", "WfExpressionExtPlugin_9", "bos-wf-formplugin"));
			} else {
				// 当前数据未找到
				getView().showTipNotification(
						ResManager.loadKDString("当前数据未找到。", "WfExpressionExtPlugin_8", "bos-wf-formplugin"), 3000);
			}
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		//刷新列表
		ListView view = (ListView) this.getView();
		// The selection is cleared before the refresh so that a row picked before the edit page
		// opened is not reused.
		view.clearSelection();
		view.refresh();
		String actionId = evt.getActionId();
		// Only a closed create page can produce the success tip; other closes just refresh.
		if (CREATENEW.equals(actionId)) {
			Object returnData = evt.getReturnData();
			if (null == returnData) {
				return;
			}

			if (returnData instanceof Map) {
				Object result = ((Map) returnData).get("result");
				// The result goes through String.valueOf and then Boolean.valueOf, so a Boolean
				// true or the text "true" in any case counts, while a missing result becomes
				// "null" and does not.
				if (Boolean.TRUE.equals(Boolean.valueOf(String.valueOf(result)))) {
					getView().showSuccessNotification(
							ResManager.loadKDString("新增成功。", "WfExpressionExtPlugin_10", "bos-wf-formplugin"));
				}
			}
		}
	}

	public ListSelectedRow getSelectedRow(){
		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
		// The empty branches fall through to the tip below, so only a single selected row is
		// returned.
		if(rows == null || rows.size() == 0){		//没有选中一行
		}else if(rows.size() > 1){				//选中多行
		}else{
			return rows.get(0); //返回选中的Row
		}
		// Number of selected rows, zero when the collection is null; for example three selected
		// rows pass 3 to the tip.
		Integer integer = Optional.ofNullable(rows).map(ArrayList::size).orElseGet(() -> (0));
		StandardTips.view(this.getView()).selectMultiRow(integer);
		return null;
	}

	private static class ExtListDataProviderImpl extends ListDataProvider{

		/**
		 * 设置结果集总数
		 */
		private QueryResult queryResult = null;

		public QueryResult getQueryResult() {
			return this.queryResult;
		}

		/**
		 * 自定义分页过程的查询方式
		 */
		@Override
		public DynamicObjectCollection getData(int start, int limit) {
			// getData adds the exclusion filters, records the count, then loads the requested
			// page.
			addQFilters(new QFilter("entitynumber", "!=", "process").and(new QFilter("type", "!=", "function")));
			this.queryResult = new QueryResult();
			this.queryResult.setDataCount(getRealCount());
			return super.getData(start, limit);
		}

		@Override
		public int getRealCount() {
			QFilter[] queryFilters = this.getQueryBuilder().getFilters();
			// The new array puts the two exclusion filters first and shifts the existing ones up
			// by two; with three existing filters, length is 5 and slots 2 to 4 take filters 0 to
			// 2.
			int length = 2;
			if (queryFilters != null && queryFilters.length > 0) {
				length += queryFilters.length;
			}
			QFilter[] newFilters = new QFilter[length];
			newFilters[0] = new QFilter("entitynumber", "!=", "process");
			newFilters[1] = new QFilter("type", "!=", "function");
			if (queryFilters != null && queryFilters.length > 0) {
				for (int i = 2; i < length; i++) {
					newFilters[i] = queryFilters[i - 2];
				}
			}
			// Replaces the builder's filters, so the count uses the combined set.
			this.getQueryBuilder().setFilters(newFilters);
			return super.getRealCount();
		}
	}

	/**
	 * Hides the exit control when the list page is created.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {

		//设置退出按钮不可见
		PluginUtil.setControlInvisible(this.getView(), "exit");

	}

}
