/*
 * Shows one entry (child table) of a workflow bill in a full-screen mobile grid whose columns and
 * row properties are built at runtime from the custom params passed in, chiefly configfields,
 * entrykey and billtype. getEntityType clones the form's main type and registers the chosen
 * entry's configured properties on the row type of the custom entry "mobileentryentity". It also
 * stores lists of extra hidden head and entry fields in the page cache. loadCustomControlMetas and
 * beforeBindData build the grid columns, and afterCreateNewData fills rows from either a bill JSON
 * or a paged database load, with nextPage appending more rows. The edit button opens a floating
 * edit form. Its returned bill JSON updates the editable columns and is kept under
 * dynamicObjectInfo, which is handed back to the parent view when the page is released.
 */
package kd.bos.workflow.management.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.Pair;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.DynamicObjectJsonSerializer;

public class WfShowEntryDetail extends AbstractMobFormPlugin {
	/**
	 * Page cache key for the paging start index; it is set to -1 after the first load, and
	 * nextPage derives its real start from the grid's current row count instead.
	 */
	private static final String CUR_START_INDEX = "startIndex";
	/**
	 * Key used both for the custom grid control and for the model entry that holds the displayed
	 * rows.
	 */
	private static final String KEY_ENTRYENTITY = "mobileentryentity";
	private static final String ENTRYKEY = "entrykey";
	private static final String CONFIGFIELDS = "configfields";
	private static final String ENTRYLOCATION = "entrylocation";
	private static final String ISHEADFIELD = "isheadfield";
	private static final String BILLTYPE = "billtype";
	/**
	 * Custom param holding the field keys that get no column; it is checked by getEntryName's
	 * callers, setEntryField and createMetaNotByConfig, but not by registEntityType.
	 */
	private static final String DISVISBLENUMBER = "disvisblenumber";
	private static final String FLEXHIDE = "flexhide";
	private static final String FIELDKEY = "fieldkey";
	private static final String FIELDTYPE = "fieldtype";
	private static final String EDIT = "edit";
	/**
	 * Key under which the whole bill, serialized as JSON, travels: a custom param on open, a page
	 * cache entry while editing, and the edit form's return data.
	 */
	private static final String DYNAMICOBJECTINFO = "dynamicObjectInfo";
	private static final String FONTSIZE = "fontsize";
	private static final String FIELDID = "fieldid";
	private static final String EDITABLE = "editable";
	private static final String BILLID = "billid";
	
	/**
	 * Runtime column controls for the grid; set while metadata is built, or created on demand by
	 * getWfControls if nothing set them first.
	 */
	private List<Control> wfControls;
	/**
	 * Grid instance created once by getWfEntryGrid and then handed out by onGetControl for every
	 * lookup of the custom key.
	 */
	private WfEntryGrid wfEntryGrid;
	/**
	 * This cache and the two below are filled on first use and then returned whatever id or number
	 * is passed later, so one plugin instance works against one bill type only.
	 */
	private FormMetadata billFormMetadata;
	private EntityMetadata billEntityMetadata;
	private String billFormId;
	/**
	 * Rows per page in view mode; loads ask for one row more than the limit so setEntryField can
	 * tell whether another page exists.
	 */
	private static final int VIEW_PAGE_LIMIT = 30;
	private final Log log = LogFactory.getLog(this.getClass());
	
	public static final int EDIT_PAGE_LIMIT = 100;

	/**
	 * Zero means the limit is not yet known; getPageLimit then chooses it from the "isShowEdit"
	 * page cache flag.
	 */
	private int pageLimit;
	
	@Override
	public void registerListener(EventObject e) {
		// Both buttons are routed to click, which tells them apart by control key.
		addClickListeners(EDIT,"nextpage");
	}
	
	@Override
	public void initialize() {
		// Declares the entry grid as a control whose metadata is produced at runtime rather than
		// taken from the form design.
		getView().addCustomControls(KEY_ENTRYENTITY);
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		// The edit form receives the same custom params, but a cached bill JSON overrides the
		// original one so earlier edits are carried into the next session; without a bill id
		// nothing opens.
		if (EDIT.equals(key)) {
			String billId = (String) this.getView().getFormShowParameter().getCustomParam(BILLID);
			if(WfUtils.isEmpty(billId)){
				return;
			}
			MobileFormShowParameter parameter = new MobileFormShowParameter();
			parameter.setFormId("wf_editentrydetail");
			parameter.setCustomParams(getView().getFormShowParameter().getCustomParams());
			if (getPageCache().get(DYNAMICOBJECTINFO) != null) {
				parameter.setCustomParam(DYNAMICOBJECTINFO, getPageCache().get(DYNAMICOBJECTINFO));
			}
			String entryName = getEntryName(getView().getFormShowParameter());
			parameter.setCaption(entryName);
			// The action id here must match the one closedCallBack checks before it applies the
			// returned data.
			parameter.setCloseCallBack(new CloseCallBack(this, "updateEntryInfo"));
			parameter.getOpenStyle().setShowType(ShowType.Floating);
            this.getView().showForm(parameter);
		} else if ("nextpage".equals(key)) {
            nextPage();
        }
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		String callBackID = event.getActionId();
		FormShowParameter parameter = this.getView().getFormShowParameter();
		// Return data is the edited bill as JSON; a null return, such as a cancel, leaves the grid
		// and the cache untouched.
		if ("updateEntryInfo".equals(callBackID) && event.getReturnData() != null) {
			String currentEntryKey = (String)parameter.getCustomParam(ENTRYKEY);
			String dynamicObjectInfo = (String)event.getReturnData();
			String billType = (String)parameter.getCustomParam(BILLTYPE);
			
			// Entity metadata is read afresh here by bill type number instead of through the
			// cached getters.
			MetadataReader reader = new MetadataReader();
			String fid = reader.loadIdByNumber(billType, MetaCategory.Entity);
			EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(fid, MetaCategory.Entity);
			Map<String, EntityItem<?>> mapItems = WFBillSummaryUtil.getItems(entityMetadata);
			
			DynamicObject billInfo = DynamicObjectJsonSerializer.parseDynamicObjectJson(dynamicObjectInfo, billType);
			DynamicObjectCollection datas = billInfo.getDynamicObjectCollection(currentEntryKey);
			// Only as many rows as the grid currently holds are updated; the returned entry
			// collection is indexed by the same positions, so it must have at least that many
			// rows.
			int handSize =this.getModel().getEntryEntity(KEY_ENTRYENTITY).size();
			
			// The summary configuration record, not the configfields param, decides which fields
			// count as editable when copying the edited values back.
			Long billSummaryId = (Long) parameter.getCustomParam("billsummaryid");
            DynamicObject mobileConfig = BusinessDataServiceHelper.loadSingle(billSummaryId, "wf_mbillsummary_cfg");
            DynamicObjectCollection entries = mobileConfig.getDynamicObjectCollection("entryentity");
            for (DynamicObject object : entries) {
            	String fieldkey = object.getString(FIELDKEY);
            	String entryKey = object.getString(ENTRYLOCATION);
            	EntityItem<?> entity = mapItems.get(fieldkey);
            	boolean editable = object.getBoolean(EDITABLE);
            	// Values are copied only for editable fields that sit in the entry shown here;
            	// other fields keep their loaded values.
            	if (editable && entryKey != null && entryKey.equals(currentEntryKey)) {
            		for (int i = 0; i < handSize;i++) {
            			// Date and time range fields are stored as separate start and end
            			// properties, so both are copied, and only when both keys are non-blank.
            			if (entity instanceof DateRangeField || entity instanceof TimeRangeField) {
                			Pair<String, String> startAndEndKey = WFBillSummaryUtil.getStartAndEndKey(entity);
							if (StringUtils.isNotBlank(startAndEndKey.getKey()) && StringUtils.isNotBlank(startAndEndKey.getValue())) {
								this.getModel().setValue(startAndEndKey.getKey(), datas.get(i).get(startAndEndKey.getKey()), i);
								this.getModel().setValue(startAndEndKey.getValue(), datas.get(i).get(startAndEndKey.getValue()), i);
							}
            			} else {
            				this.getModel().setValue(fieldkey, datas.get(i).get(fieldkey), i);
            			}
        			}
				}
			}
            
            try {
                // A refresh failure is logged and surfaced to the user as a business exception
                // with a localized message, so the cache update below is skipped.
                this.getView().updateView();
            } catch (Exception e) {
                log.error("WfBillSummaryCommonTpl_closedCallBack，发生异常！ e = ", e);
                throw new KDBizException(
                        ResManager.loadKDString("移动端单据摘要页面加载错误，请刷新重试或到移动端单据摘要配置页面处理。", "WfBillSummaryCommonTpl_7", "bos-wf-formplugin", new Object[0]));
            }
            // Keeping the returned JSON lets the next edit session start from it and lets
            // pageRelease hand it to the parent.
            getPageCache().put(DYNAMICOBJECTINFO, (String) event.getReturnData());
		}
	}
	
	/**
	 * Hands the latest cached bill JSON to the parent and closes; the value is null when the page
	 * was never in edit mode and never edited.
	 */
	public void pageRelease(EventObject e) {
		getView().returnDataToParent(getPageCache().get(DYNAMICOBJECTINFO));
		getView().close();
	}
	
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		// Sets the caption before the form opens, using the entry's display name from the config.
		FormShowParameter formShowParameter = (FormShowParameter)e.getSource();
		String entryName = getEntryName(formShowParameter);
		formShowParameter.setCaption(entryName);
	}

	/**
	 * Finds the first non-head config field located in this entry and reads its entrylocationname
	 * value keyed by the current language's string form; returns "" when no field matches. Each
	 * config field must carry a boolean isheadfield, because it is unboxed.
	 */
	private String getEntryName(FormShowParameter formShowParameter) {
		String entryKey = (String)formShowParameter.getCustomParam(ENTRYKEY);
		JSONArray configFields = (JSONArray)formShowParameter.getCustomParam(CONFIGFIELDS);
		String entryName = "";
		for (int i = 0; i < configFields.size(); i++) {
			JSONObject configField = configFields.getJSONObject(i);
			if (!configField.getBoolean(ISHEADFIELD) && entryKey.equals(configField.getString(ENTRYLOCATION))) {
				JSONObject entryLocationName = configField.getJSONObject("entrylocationname");	
				entryName = entryLocationName.getString(RequestContext.get().getLang().toString());
				break;
			}
		}
		return entryName;
	}

	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		FormShowParameter showParameter = (FormShowParameter)e.getSource();
		String entryKey = (String)showParameter.getCustomParam(ENTRYKEY);
		EntryAp entryAp = new EntryAp();
		entryAp.setKey(KEY_ENTRYENTITY);
		
		String number = (String)showParameter.getCustomParam(BILLTYPE);
		JSONArray configFields = (JSONArray)showParameter.getCustomParam(CONFIGFIELDS);
		List<String> hideKeys = (List<String>)showParameter.getCustomParam(DISVISBLENUMBER);
		
		FlexPanelAp uiHeadMetaHide = new FlexPanelAp();
		uiHeadMetaHide.setKey(FLEXHIDE);
		// Only the hidden panel, the entry container, the bill type, the config, the entry key and
		// the hidden keys are used by this builder, so the other arguments are passed as null.
		createMetaNotByConfig(null, uiHeadMetaHide, entryAp, number, null, null, null,configFields,entryKey,hideKeys);
		
		// Stores the built column controls so a later getWfEntryGrid call reuses them instead of
		// rebuilding from config.
		setWfControls(((Container)entryAp.buildRuntimeControl()).getItems());
		
		Map<String, Object> mapEntry = new HashMap<String, Object>();
		mapEntry.put("id", KEY_ENTRYENTITY);
		mapEntry.put("columns", entryAp.createControl().get("columns"));
		mapEntry.put("isGridStriped", Boolean.TRUE);
		e.getItems().add(mapEntry);
		
		Map<String ,Object> mapFlexHide = new HashMap<String ,Object>();
		mapFlexHide.put("id", FLEXHIDE);
		mapFlexHide.put("items", uiHeadMetaHide.createControl().get("items"));
		e.getItems().add(mapFlexHide);
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String billId = (String)formShowParameter.getCustomParam(BILLID);
		// Without a bill id there is nothing to load, so the grid gets a single blank row and
		// paging state is not set up.
		if (StringUtils.isBlank(billId)) {
			getModel().batchCreateNewEntryRow(KEY_ENTRYENTITY,1);
			return;
		}
		JSONArray configfields = (JSONArray) formShowParameter.getCustomParam(CONFIGFIELDS);
		String entrykey = (String) formShowParameter.getCustomParam(ENTRYKEY);
		List<String> hideKeys = (List<String>) formShowParameter.getCustomParam(DISVISBLENUMBER);
		// Edit mode is offered only for the "toHandle" type, and only when at least one visible
		// field of this entry is marked editable.
		boolean isToHandle = "toHandle".equals(formShowParameter.getCustomParam("type"));
		boolean isShowEdit = false;
		if (isToHandle) {
			for (int i = 0; i < configfields.size(); i++) {
				JSONObject configField = configfields.getJSONObject(i);
                if ((!configField.getBoolean(ISHEADFIELD)) && (entrykey.equals(configField.getString(ENTRYLOCATION)))
                        && (!hideKeys.contains(configField.getString(FIELDKEY)))) {
                    if (configField.getBoolean(EDITABLE)) {
                    	isShowEdit = true;
						break;
					}
                }
			}
		}
		this.getView().setVisible(isShowEdit, EDIT);
		// Persisting the flag lets getPageLimit pick the right limit in later requests where the
		// instance field is still 0.
		this.getView().getPageCache().put("isShowEdit", isShowEdit ? "true" : "false");
		if (isShowEdit) {
			pageLimit = EDIT_PAGE_LIMIT;//如果是编辑页面，一次性加载至多100条数据
			// Edit mode shows up to 100 rows in one load and turns paging off, because the edit
			// form works on the rows held in one bill JSON.
			this.getView().setEnable(Boolean.FALSE, "nextpage");
		}
		
		String billType = (String)formShowParameter.getCustomParam(BILLTYPE);
		DynamicObject bill = null;
		
		// A bill JSON passed by the caller takes precedence over the database; otherwise the first
		// page is loaded with one row over the limit, for example 31 rows when the limit is 30.
		String dynamicObjectInfo = (String)formShowParameter.getCustomParam(DYNAMICOBJECTINFO);
		if (StringUtils.isNotBlank(dynamicObjectInfo)) {
			bill = DynamicObjectJsonSerializer.parseDynamicObjectJson(dynamicObjectInfo, billType);
		} else {
			bill = loadData(-1, getPageLimit()+1);
		}
		
		
		// hideHeadFields is written by registEntityType during getEntityType; each listed head
		// value is copied into the model head so that amount columns depending on it have it
		// available.
		List<String> hideHeadFields = (List<String>)SerializationUtils.fromJsonString(getPageCache().get("hideHeadFields"), List.class);
		if (hideHeadFields != null && !hideHeadFields.isEmpty()) {
			for (String fieldKey : hideHeadFields) {
				this.getModel().setValue(fieldKey, bill.get(fieldKey));
			}
		}
		
		// The displayed rows come from the bill's entry collection named by entrykey.
		DynamicObjectCollection datas = (DynamicObjectCollection)bill.get(entrykey);
		if (isShowEdit) {
			// In edit mode the bill JSON is cached up front so the edit button can pass it on even
			// before any edit.
			getPageCache().put(DYNAMICOBJECTINFO, DynamicObjectJsonSerializer.convertDynamicObjectToJson(bill));
			// Only the first 100 rows are shown in edit mode; more than that triggers a tip
			// pointing the user to the desktop client.
			if (datas.size() > getPageLimit()) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("当前分录数据超过%1$s条，请前往PC端编辑更多分录。", "WfBillSummaryCommonTpl_8", "bos-wf-formplugin", new Object[] {EDIT_PAGE_LIMIT}));
            }
		}
		setEntryField(datas);
		// The start index is reset after the first page is placed.
		getView().getPageCache().put(CUR_START_INDEX, String.valueOf(-1));
	}
	
	/**
	 * Resolves the limit lazily: 100 when the cached flag says edit mode, 30 otherwise, and it is
	 * kept in the field after the first call.
	 */
	private int getPageLimit() {
		if (pageLimit != 0) {
			return pageLimit;
		}
		String isShowEdit = this.getView().getPageCache().get("isShowEdit");
		if ("true".equals(isShowEdit)) {
			pageLimit = EDIT_PAGE_LIMIT;
		} else {
			pageLimit = VIEW_PAGE_LIMIT;
		}
		return pageLimit;
	}
	
	private void nextPage() {
		// The stored index is read and written back unchanged; the actual start is the grid's row
		// count, for example 30 rows shown gives start 30 with limit 31.
		String currentPageIndex = getView().getPageCache().get(CUR_START_INDEX);
		int start = Integer.parseInt(currentPageIndex);
		int startIndex = this.getModel().getEntryEntity(KEY_ENTRYENTITY).size();
		DynamicObject bill = loadData(startIndex, getPageLimit()+1);
		if (bill != null) {
			FormShowParameter formShowParameter = this.getView().getFormShowParameter();
			String entrykey = (String) formShowParameter.getCustomParam(ENTRYKEY);
			DynamicObjectCollection datas = (DynamicObjectCollection)bill.get(entrykey);
			setEntryField(datas);
			getView().getPageCache().put(CUR_START_INDEX, String.valueOf(start));
		}
		
	}
	
	/**
	 * Loads the bill of the given type by its id, passing start and limit through to loadSingle,
	 * which the callers use to page entry rows.
	 */
	private DynamicObject loadData(int start, int limit) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String billId = (String)formShowParameter.getCustomParam(BILLID);
		String billType = (String)formShowParameter.getCustomParam(BILLTYPE);
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(billType);
		ISimpleProperty primaryKey = entityType.getPrimaryKey();
		Object pk =  billId;
		// The id arrives as a string and is converted only when the entity's primary key is a long
		// property; a non-numeric id then fails with NumberFormatException.
		if(primaryKey instanceof LongProp) {
			pk = Long.parseLong(billId);
		}
		DynamicObject dyObj = BusinessDataServiceHelper.loadSingle(pk, entityType, start, limit);
		return dyObj;
	}
	
	/**
	 * Appends up to one page of rows after the rows already in the grid and fills each visible
	 * column of this entry. Range, attachment and unresolved-property columns have their own
	 * paths, and every cell failure is logged without stopping the row.
	 */
	private void setEntryField(DynamicObjectCollection datas) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String billType = (String)formShowParameter.getCustomParam(BILLTYPE);
		String entrykey = (String) formShowParameter.getCustomParam(ENTRYKEY);
		JSONArray configfields = (JSONArray) formShowParameter.getCustomParam(CONFIGFIELDS);
        String formId = getFormIdByNumber(billType);//获取主表的formid
        EntityMetadata entityMetadata = getEntityMetadataById(formId);
        Map<String, EntityItem<?>> mapItems = WFBillSummaryUtil.getItems(entityMetadata);
		List<String> hideKeys = (List<String>) formShowParameter.getCustomParam(DISVISBLENUMBER);
			
		List<JSONObject> entryColumns = new ArrayList<>(); // 记录分录字段
		for (int i = 0; i < configfields.size(); i++) {
			JSONObject configField = configfields.getJSONObject(i);
            if ((!configField.getBoolean(ISHEADFIELD)) && (entrykey.equals(configField.getString(ENTRYLOCATION)))
                    && (!hideKeys.contains(configField.getString(FIELDKEY)))) {
            	entryColumns.add(configField);
            }
		}
		
		// With no rows the method returns before touching the grid, so the next-page button keeps
		// its current state.
		if (datas == null || datas.isEmpty()) {
			return;
		}
		
		// New rows are written at offsets after the current count, so pages accumulate instead of
		// replacing earlier rows.
		int startIndex = this.getModel().getEntryEntity(KEY_ENTRYENTITY).size();
		int handSize;
		int pageLimit = getPageLimit();
		// Getting no more rows than the limit means this is the last page, so paging is disabled;
		// with limit 30, receiving 31 rows shows 30 and keeps the button enabled.
		if(datas.size()<=pageLimit) {
			getView().setEnable(new Boolean(false),"nextpage");
			handSize=datas.size();
		}else {
			handSize = pageLimit;
		}
		getModel().batchCreateNewEntryRow(KEY_ENTRYENTITY, handSize);
		
		String fieldKey = null;
		String fieldType = null;
		Object value;
		Pair<String, String> pair;
		List<String> hideEntryFields = (List<String>)SerializationUtils.fromJsonString(getPageCache().get("hideEntryFields"), List.class);
		for (int i = 0; i < handSize; i++) {
			for (JSONObject column : entryColumns) {
				String columnId = column.getString("fieldkey");
				fieldKey = column.getString("fieldkey");
				value = null;
				fieldType = column.getString(FIELDTYPE);
				// Range columns write their start and end values and skip the generic write; if
				// resolving them throws, the cell falls through to the generic path below.
				if(StringUtils.equals(fieldType, "DateRangeField") || StringUtils.equals(fieldType, "TimeRangeField")){
					try {
						EntityItem<?> entity = mapItems.get(fieldKey);
						if(null == entity){
							continue;
						}
						pair = WFBillSummaryUtil.getStartAndEndKey(entity);
						value = datas.get(i).get(pair.getKey());
						this.getModel().setValue(pair.getKey(), value, i + startIndex);
						value = datas.get(i).get(pair.getValue());
						this.getModel().setValue(pair.getValue(), value, i + startIndex);
						continue;
					} catch (Exception e1) {
						log.warn(String.format("billsummary setValue error：fieldName：%1$s，value:%2$s,errorMsg %3$s", columnId, value, e1));
					}
				}
				// Reading the column key can throw for keys that are not real row properties, such
				// as basedata property fields that registEntityType registered as plain text.
				try {
					value = datas.get(i).get(columnId);
				} catch (Exception e1) {
					// The fallback resolves the value through the field's metadata: it takes the
					// referenced basedata object in the row and reads its display property.
					EntityItem<?> itemById = entityMetadata.getItemById(column.getString(FIELDID));
					// A config field that no longer exists in the bill's metadata produces a tip
					// naming entry.field, and the cell is skipped.
					if(null == itemById ) {//提示缺少业务字段
						String info= ResManager.loadKDString("缺少业务字段“%s”，请联系管理员。", "WfBillSummaryCommonTpl_2", "bos-wf-formplugin", new Object[0]);
						String format = String.format(info, entrykey+"."+columnId);
						this.getView().showTipNotification(format);
						continue;
					}
					// The cast assumes that any column reaching this fallback is a basedata
					// property field.
					BasedataPropField basedataPropField = (BasedataPropField)itemById;
					String refDisplayProp = basedataPropField.getRefDisplayProp();
					if(refDisplayProp != null) {
						String refBaseFieldId = basedataPropField.getRefBaseFieldId();
						Field<?> refBaseField = entityMetadata.getFieldById(refBaseFieldId);
						Object object = datas.get(i).get(refBaseField.getKey());
						if(object != null) {
							value = ((DynamicObject)object).get(refDisplayProp);
						}
					}
				}
				try {
					//处理附件
					if(value instanceof MulBasedataDynamicObjectCollection && "AttachmentField".equals(fieldType)) {
						// Attachment values are passed to the model as an array of the attachment
						// ids taken from each item's fbasedataid_id.
						MulBasedataDynamicObjectCollection attachValue = (MulBasedataDynamicObjectCollection)value;
						Object[] object = new Object[attachValue.size()];
						for (int l = 0; l < attachValue.size(); l++) {
							DynamicObject dynamicObject = attachValue.get(l);
							object[l] =  dynamicObject.get("fbasedataid_id");
						}
						this.getModel().setValue(columnId, object, i+startIndex);
					}else {
						// The parent property value, such as an auxiliary property's type field
						// recorded as refParentPropFieldKey by registEntityType, is set before the
						// column value itself.
						WFBillSummaryUtil.setRefParentPropFieldValue(fieldType, fieldKey, column.getString("refParentPropFieldKey"), datas.get(i), this.getModel(), log, i + startIndex);
						this.getModel().setValue(columnId, value, i + startIndex);
					}
				} catch (Exception exception) {
					log.warn(String.format("billsummary setValue error：fieldName：%1$s，value:%2$s,errorMsg %3$s", columnId, value, exception.getMessage()));
					log.debug(WfUtils.getExceptionStacktrace(exception));
					log.debug("exception1:", exception);
				}
			} 
			// Amount control fields that live in this entry but are not configured as columns were
			// registered as hidden entry fields; they are copied per row so that the row carries
			// them too.
			if (null != hideEntryFields && !hideEntryFields.isEmpty()) {
				for (String field : hideEntryFields) {
					value = null;
					try {
						value = datas.get(i).get(field);
					} catch (Exception exception) {
						log.warn(String.format("billsummary setValue error：fieldName：%1$s，value:%2$s,errorMsg %3$s", field, value, exception.getMessage()));
						log.debug(WfUtils.getExceptionStacktrace(exception));
						log.debug("exception2:", exception);
					}
					this.getModel().setValue(field, value, i + startIndex);
				}
			}
		}
		// Only the grid is refreshed, after all rows are filled.
		getView().updateView(KEY_ENTRYENTITY);
	}

	@Override
	public void beforeBindData(EventObject e) {
		// Rebuilds the columns on each bind and, when a "flexpanelap_entryinfo" root item exists,
		// empties the first root container and places the grid in it.
		createEntryColunms();
	}
	
	private void createEntryColunms() {
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		// 分录Key
		String entryKey = (String) showParameter.getCustomParam(ENTRYKEY);
		EntryAp entryAp = new EntryAp();
		entryAp.setKey(KEY_ENTRYENTITY);
		
		String number = (String) showParameter.getCustomParam(BILLTYPE);
		JSONArray configFields = (JSONArray) showParameter.getCustomParam(CONFIGFIELDS);
		List<String> hideKeys = (List<String>) showParameter.getCustomParam(DISVISBLENUMBER);
		
		FlexPanelAp uiHeadMetaHide = new FlexPanelAp();
		uiHeadMetaHide.setKey(FLEXHIDE);
		createMetaNotByConfig(null, uiHeadMetaHide, entryAp, number, null, null, null,configFields,entryKey,hideKeys);
		
		setWfControls(((Container)entryAp.buildRuntimeControl()).getItems());
		
		// The grid is obtained through onGetControl, so this returns the WfEntryGrid instance.
		EntryGrid entryGrid = (EntryGrid) this.getView().getControl(KEY_ENTRYENTITY);
		FormRoot rootControl = this.getView().getRootControl();
		List<Control> items = rootControl.getItems();
		for (Control item : items) {
			if ("flexpanelap_entryinfo".equals(item.getKey())) {
				((Container)items.get(0)).getItems().clear();
				((Container)items.get(0)).getItems().add(entryGrid);
			}
		}
	}
	
	/**
	 * 重写onGetControl设置切换的控件
	 */
	@Override
	public void onGetControl(OnGetControlArgs e) {
		String controlName = e.getKey();
		// For the custom grid key, the shared WfEntryGrid is indexed in the view and returned;
		// every other key falls through to the default lookup.
		if (KEY_ENTRYENTITY.equals(controlName)) {
			WfEntryGrid wfEntryCrid = this.getWfEntryGrid();
			List<Control> list = new ArrayList<>();
			list.add(wfEntryCrid);
			this.getView().createControlIndex(list);
			e.setControl(wfEntryCrid);
		}
	}
	
	public WfEntryGrid getWfEntryGrid() {
		// Built once, with the current column controls copied in at creation; later changes to
		// wfControls do not reach an existing grid.
		if (this.wfEntryGrid == null) {
			WfEntryGrid entryGrid = new WfEntryGrid();
			entryGrid.setKey(KEY_ENTRYENTITY);
			entryGrid.setEntryKey(KEY_ENTRYENTITY);
			entryGrid.setView(this.getView());
			List<Control> controls = getWfControls();
			entryGrid.getItems().addAll(controls);
			this.wfEntryGrid = entryGrid;
		}
		return this.wfEntryGrid;
	}
	
	/* 显示控件列表（分录添加） */
	public List<Control> getWfControls() {
		// Fallback for when no metadata event has set the column controls yet.
		if (this.wfControls == null) {
			FormShowParameter showParameter = this.getView().getFormShowParameter();
			JSONArray configFields = (JSONArray)showParameter.getCustomParam(CONFIGFIELDS);
			this.wfControls = createColumnAp(configFields);
		}
		return wfControls;
	}
	
	public void setWfControls(List<Control> controls) {
		this.wfControls = controls;
	}
	
	/**
	 * Same column-building steps as loadCustomControlMetas, returning only the runtime column
	 * controls.
	 */
	private List<Control> createColumnAp(JSONArray configFields) {
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		// 分录Key
		String entryKey = (String) showParameter.getCustomParam(ENTRYKEY);
		EntryAp entryAp = new EntryAp();
		entryAp.setKey(KEY_ENTRYENTITY);
		
		String number = (String) showParameter.getCustomParam(BILLTYPE);
		List<String> hideKeys = (List<String>) showParameter.getCustomParam(DISVISBLENUMBER);
		
		FlexPanelAp uiHeadMetaHide = new FlexPanelAp();
		uiHeadMetaHide.setKey(FLEXHIDE);
		createMetaNotByConfig(null, uiHeadMetaHide, entryAp, number, null, null, null, configFields, entryKey, hideKeys);
		return ((Container)entryAp.buildRuntimeControl()).getItems();
	}
	
	@Override
	public void afterBindData(EventObject e) {
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		String entryName = getEntryName(formShowParameter);
		
		// Pushes the entry name to the parent view as its caption, opens the grid full screen, and
		// hides the panel of hidden amount control fields.
		IFormView parentView = getView().getParentView();
		parentView.executeClientCommand("setCaption", entryName);
		getView().sendFormAction(parentView);
		
		IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
	    clientViewProxy.invokeControlMethod(KEY_ENTRYENTITY, "gridFullScreen");
	    
	    getView().setVisible(Boolean.FALSE,new String[]{FLEXHIDE});
	}
	
	@Override
	public void customEvent(CustomEventArgs e) {
		String key = e.getEventName();
		// Leaving full screen closes this form, because the grid is the page's only content.
		if ("gridExitFullScreen".equals(key)) {
			getView().close();
		}
	}
	
	/**
	 * Builds metadata for this entry's visible config fields in config order. Each field found in
	 * the bill's entry becomes an EntryFieldAp column, and an amount field whose control field
	 * belongs to another entity also gets a hidden FieldAp, added once per control field.
	 */
	private void createMetaNotByConfig(FlexPanelAp uiHeadMeta, FlexPanelAp uiHeadMetaHide,
            EntryAp uiContainerMeta, String number,
            List<String> disVisibleNumbers1, String billId,
            String billSummaryNumber, JSONArray configFields, String entryKey, List<String> hideKeys) {
		// 动态表单字段
		List<String> fields = new ArrayList<>();
		
		Map<String, JSONObject> configInfos = new HashMap<>();
		// Keys are matched against entrykey and hideKeys; a field key appearing twice is added
		// twice to the list, but the config map keeps only the later entry.
		for (int i = 0; i < configFields.size(); i++) {
			JSONObject configField = configFields.getJSONObject(i);
			if (!configField.getBoolean(ISHEADFIELD) && entryKey.equals(configField.getString(ENTRYLOCATION)) 
					&& !hideKeys.contains(configField.getString(FIELDKEY))) {
				fields.add(configField.getString(FIELDKEY));
				configInfos.put(configField.getString(FIELDKEY), configField);
			}
		}
		
		// The entity id found by number is used for both the form metadata and the entity
		// metadata.
		String formId = getFormIdByNumber(number);
		FormMetadata formMetadata = getFormMetadataById(formId);
		EntityMetadata entityMetadata = getEntityMetadataById(formId);
		
		EntityItem<?> enItem;
		ControlAp<?> formItem;
		List<EntityItem<?>> entities = entityMetadata.getRootEntity().getItems();
		JSONObject fieldConfig;
		EntryEntity entry;
		List<String> hideColumns = new ArrayList<>();
		for (String field : fields) {
			fieldConfig = configInfos.get(field);
			// Looks up the entry among the root entity's items, case-insensitively, for each
			// field; a missing entry or field is only logged at debug level.
			enItem = findEntityItem(entities, entryKey);
			if (enItem != null) {
				entry = (EntryEntity)enItem;
				enItem = findEntityItem(entry.getItems(), field);
				formItem = formMetadata.getItem(fieldConfig.getString(FIELDID));
				if (enItem != null) {
					// A control field whose parent id differs from the entry's id lives outside
					// this entry, so it goes to the hidden panel; the hideColumns check prevents
					// duplicates when several amount columns share one control field.
					if (enItem instanceof AmountField) {
						AmountField tempItem = (AmountField) enItem;
						Field<?> controlField = tempItem.getControlField();
						if (entry.getId() != null && controlField != null
								&& !entry.getId().equals(controlField.getParentId())
								&& !hideColumns.contains(controlField.getKey())) {
							addDynamicFieldAp(controlField, uiHeadMetaHide);
							hideColumns.add(controlField.getKey());
						}
					}
					addDynamicEntryFiledAp(entryKey, enItem, uiContainerMeta, fieldConfig,formItem);
				} else {
					log.debug(field + " not found!");
				}
			} else {
				String message = entryKey;
				log.debug(message + " not found!");
			}
		}
	}
	
	/**
	 * Reads runtime form metadata once and then reuses it.
	 */
	private FormMetadata getFormMetadataById(String id) {
		if (billFormMetadata == null) {
	        billFormMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        }
        return billFormMetadata;
	}

	/**
	 * Reads runtime entity metadata once and then reuses it.
	 */
	private EntityMetadata getEntityMetadataById(String id) {
		if (billEntityMetadata == null) {
			billEntityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);
        }
        return billEntityMetadata;
	}

	/**
	 * Resolves the metadata id from the bill number once and then reuses it.
	 */
	private String getFormIdByNumber(String number) {
		if (billFormId == null) {
			MetadataReader reader = new MetadataReader();
			billFormId = reader.loadIdByNumber(number, MetaCategory.Entity);
        }
        return billFormId;
	}
	
	/**
	 * Adds a panel field named after the item; it is bound to a field only when the item is a
	 * Field.
	 */
	private void addDynamicFieldAp(EntityItem<?> entityItem, FlexPanelAp uiHeadMeta) {
		FieldAp fieldAp = new FieldAp();
		@SuppressWarnings("rawtypes")
		Field field = null;
		if (entityItem instanceof Field<?>) {
			field = (Field<?>) entityItem;
			fieldAp.setField(field);
		}
		fieldAp.setId(entityItem.getKey());
		fieldAp.setKey(entityItem.getKey());
		fieldAp.setName(entityItem.getName());
		uiHeadMeta.getItems().add(fieldAp);
	};
	

	private void addDynamicEntryFiledAp(String entryKey, EntityItem<?> item, EntryAp entryAp,JSONObject dyn,ControlAp<?> formItem) {
		// Builds a grid column from one config entry: its multi-language title, the display format
		// copied from the bill form's field, and the optional width, colour and font size. An
		// editable field gets an empty lock, and a non-editable one is locked with "edit".
		String fieldkey = item.getKey();
		EntryFieldAp entryFldAp = new EntryFieldAp();
		entryFldAp.setId(fieldkey);
		entryFldAp.setKey(fieldkey);
		JSONObject fieldNameJson = dyn.getJSONObject("fieldname");
		entryFldAp.setName(WfMultiLangUtils.getMultiLangValue(fieldNameJson));
		entryFldAp.setFireUpdEvt(false);
		// Display format and scale-zero hiding are copied only when the bill form's control for
		// this field id is a FieldAp.
		if(formItem instanceof FieldAp) {
			entryFldAp.setNoDisplayScaleZero(((FieldAp)formItem).isNoDisplayScaleZero());
			entryFldAp.setDisplayFormatString(((FieldAp)formItem).getDisplayFormatString());
		}
		if(StringUtils.isNotBlank(dyn.getString("fieldpercent"))) {
			entryFldAp.setWidth(new LocaleString(dyn.getString("fieldpercent")));
		}
		if(StringUtils.isNotBlank(dyn.getString("fontcolor"))) {
			entryFldAp.setForeColor(dyn.getString("fontcolor"));
		}
		// fontsize must be present in every config entry, since it is unboxed; 0 keeps the default
		// size.
		if(dyn.getInteger(FONTSIZE) != 0) {
			entryFldAp.setFontSize(dyn.getInteger(FONTSIZE));
			entryFldAp.setFieldFontSize(dyn.getInteger(FONTSIZE));
		}
		if(dyn.getBoolean(EDITABLE)) {
			entryFldAp.setLock("");
		} else {
			entryFldAp.setLock("edit");
		}
		// Titles are hidden and text is centred for every generated column; the item is cast to
		// Field, so entity items that are not fields cannot become columns.
		entryFldAp.setFieldTextAlign("center");
		entryFldAp.setField((Field<?>) item);
		entryFldAp.setShowTitle(false);
		entryAp.getItems().add(entryFldAp);
	}
	
	private EntityItem<?> findEntityItem(List<EntityItem<?>> entities, String key) {
		// Returns the first item whose key matches ignoring case, or null when none does.
		for (EntityItem<?> item : entities) {
			if (item.getKey().equalsIgnoreCase(key)) {
				return item;
			}
		}
		return null;
	}
	
	@Override
	public void getEntityType(GetEntityTypeEventArgs e) {
		// Works on a clone of the original main type, so the added entry properties do not change
		// the original; a failed clone is rethrown as a KDException.
		MainEntityType oldMainType = e.getOriginalEntityType();
		MainEntityType newMainType = null;
		try {
			newMainType = (MainEntityType) oldMainType.clone();
		} catch (CloneNotSupportedException exp) {
			throw new KDException(exp, new ErrorCode("LoadCustomControlMetasSample", exp.getMessage()), new Object[0]);
		}
		registDynamicBillProps(newMainType);
		e.setNewEntityType(newMainType);
	}
	
	private void registDynamicBillProps(MainEntityType summarymob) {
		MobileFormShowParameter showParameter = (MobileFormShowParameter)this.getView().getFormShowParameter();
		String pkId = (String)showParameter.getCustomParam(BILLID);
		
		// The billtype param is used as the entity number for the lookup; without a bill id an
		// error tip is shown and no properties are registered.
		String billId = (String)showParameter.getCustomParam(BILLTYPE);
		
		String billSummaryNumber = (String)showParameter.getCustomParam("billsummarynumber");

    	if (pkId != null) {
    		MainEntityType billEntityType = EntityMetadataCache.getDataEntityType(billId);
    		registEntryEntity(billEntityType, summarymob, billId,billSummaryNumber);
    	} else {
    		this.getView().showErrorNotification(ResManager.loadKDString("实体ID不能为空。", "WfShowEntryDetail_1", "bos-wf-formplugin", new Object[0]));
    	}
	}

	private void registEntryEntity(MainEntityType srcMainType, MainEntityType targetMainType, String number,String billSummaryNumber) {
		// Scans every entity of the bill and copies properties only from entry types whose name
		// equals entrykey into the row type of the custom grid entry.
		Map<String, EntityType> billEntities = srcMainType.getAllEntities();
		
		Set<Map.Entry<String, EntityType>> billEntrySet = billEntities.entrySet();
		Iterator<Map.Entry<String, EntityType>> billIterator = billEntrySet.iterator();
		
		String entryKey = (String)this.getView().getFormShowParameter().getCustomParam(ENTRYKEY);
		while (billIterator.hasNext()) {
        	EntityType billEntityType = billIterator.next().getValue();
        	if (billEntityType instanceof EntryType && entryKey.equals(billEntityType.getName())) {
        		EntryProp prop = (EntryProp)targetMainType.getProperty(KEY_ENTRYENTITY);
        		registEntityType(billEntityType, prop.getDynamicCollectionItemPropertyType(), srcMainType, targetMainType);
			} 
		}
	}
	
	/**
	 * Copies the configured fields of this entry from the bill's entry type into the grid's row
	 * type. Related properties come along: a date field's related org, an auxiliary property's
	 * type field, a quantity's unit, and amount control fields. The head and entry control fields
	 * it adds are recorded for afterCreateNewData and setEntryField.
	 */
	private void registEntityType(DynamicObjectType src, DynamicObjectType dest,
			MainEntityType srcMainType, MainEntityType targetMainType) {
		DataEntityPropertyCollection target = dest.getProperties();
		DataEntityPropertyCollection srcEntityTypeCol = src.getProperties();
		MobileFormShowParameter showParameter = (MobileFormShowParameter) this.getView().getFormShowParameter();
		String entryKey = (String) showParameter.getCustomParam(ENTRYKEY);
		JSONArray configFields = (JSONArray) showParameter.getCustomParam(CONFIGFIELDS);
		List<String> fields = new ArrayList<>();
		Map<String, String> map = new HashMap<>();
		// The index map covers all config fields, not only this entry's, and a repeated key keeps
		// its last position.
		Map<String, Integer> mapIndex = new HashMap<>(configFields.size());
		String fieldKey = null;
		for (int i = 0; i < configFields.size(); i++) {
			JSONObject configField = configFields.getJSONObject(i);
			fieldKey = configField.getString(FIELDKEY);
			if (!configField.getBoolean(ISHEADFIELD) && entryKey.equals(configField.getString(ENTRYLOCATION))) {
				fields.add(fieldKey);
				map.put(fieldKey, configField.getString(FIELDID));
			}
			mapIndex.put(fieldKey, i);
		}
		
		List<String> hideHeadFields = new ArrayList<>();
		List<String> hideEntryFields = new ArrayList<>();
		String relatePropKey = null;
		boolean isRelateProp = false;
		IDataEntityProperty relateProp = null;
		IDataEntityProperty extPropClone = null;
		Integer fieldKeyIndex = null;
		String number = (String) showParameter.getCustomParam(BILLTYPE);
		String formId = getFormIdByNumber(number);
		EntityMetadata entityMetadata = getEntityMetadataById(formId);
		Map<String,EntityItem<?>> mapItems = WFBillSummaryUtil.getItems(entityMetadata);
		// Must-input flags are cleared so the mobile form does not demand values for fields the
		// user may not see.
		for (String field : fields) {	
			isRelateProp = false;
			IDataEntityProperty p = srcEntityTypeCol.get(field);
			EntityItem<?> entity = mapItems.get(field);
			// 取消必录
			if(p instanceof FieldProp){
				((FieldProp) p).setMustInput(false);
			}else if(p instanceof BasedataProp){
				((BasedataProp) p).setMustInput(false);
			}
			// Range fields register their start and end properties directly on the target; any
			// failure is logged and the field continues through the rest of the loop.
			if (entity instanceof DateRangeField || entity instanceof TimeRangeField) {
				try {
					Pair<String, String> pair = WFBillSummaryUtil.getStartAndEndKey(entity);
					if (StringUtils.isNotBlank(pair.getKey()) && StringUtils.isNotBlank(pair.getValue())) {
						IDataEntityProperty pStart = srcEntityTypeCol.get(pair.getKey());
						IDataEntityProperty pEnd = srcEntityTypeCol.get(pair.getValue());
						if (pStart instanceof FieldProp && pEnd instanceof FieldProp) {
							((FieldProp) pStart).setMustInput(false);
							((FieldProp) pEnd).setMustInput(false);
						}
						target.add(pStart);
						target.add(pEnd);
					}
				} catch (Exception e) {
					log.warn("handleDateRangeField_error, 移动单据摘要处理日期范围或时间范围发生异常， columnKey = %1$s", field);
				}
			}
			// 辅助属性记录其类型属性字段
			if (p instanceof ItemClassProp) {
				// Records the type property name into the config JSON at this field's position,
				// where setEntryField reads it as refParentPropFieldKey.
				fieldKeyIndex = mapIndex.get(field);
				configFields.getJSONObject(fieldKeyIndex).put("refParentPropFieldKey",((ItemClassProp) p).getTypePropName());
			}
			// 定制字段
			if (p == null) {
				// A field with no source property is looked up by its field id; basedata property
				// fields become text properties named by their key, and setEntryField resolves
				// their values.
				EntityItem<?> itemById = entityMetadata.getItemById(map.get(field));
				if (itemById instanceof BasedataPropField) {
					BasedataPropField basedataPropField = (BasedataPropField)itemById;
					TextProp textProp = new TextProp();
					textProp.setDisplayName(new LocaleString(basedataPropField.getName().toString()));
					textProp.setPrimaryKey(false);
					textProp.setName(basedataPropField.getKey());
					dest.addProperty(textProp);
					continue;//增加控件属性后进入下一次循环
				}
			} else if (p instanceof AmountProp) {
				// An amount's control property is registered on the head when the entry lacks it,
				// and as a cloned main-type property when it is in the entry but not configured;
				// either way it is listed once for later value copying.
				AmountProp amountProp = (AmountProp)p;
				String controlPropName = amountProp.getControlPropName();
				if (controlPropName != null) {
					if (srcEntityTypeCol.get(controlPropName) == null) {
						registHeadFields(srcMainType, targetMainType, controlPropName);
						if (!hideHeadFields.contains(controlPropName)) {
							hideHeadFields.add(controlPropName);
						}
					} else {
						if (!fields.contains(controlPropName)) {
							registEntryFields(targetMainType, srcEntityTypeCol.get(controlPropName));
							if (!hideEntryFields.contains(controlPropName)) {
								hideEntryFields.add(controlPropName);
							}
						} 
					}
				}
			}
			// Fields already present in the target, for example added by the range handling, are
			// not cloned again.
			try {
				// 相同的字段不clone
				if ((target.get(field) == null) && p != null)  {
					// 日期关联组织属性处理
					if (p instanceof DateProp) {
						// Each of these three kinds records which related property, looked up in
						// the entry or the main type, has to be cloned alongside it.
						isRelateProp = true;
						relatePropKey = ((DateTimeProp) p)
								.getRelateOrg();
						if (WfUtils.isNotEmpty(relatePropKey))
							relateProp = srcEntityTypeCol
									.get(relatePropKey);
					} else if (p instanceof ItemClassProp) { // 辅助属性
						isRelateProp = true;
						relatePropKey = ((ItemClassProp) p)
								.getTypePropName();
						if (WfUtils.isNotEmpty(relatePropKey))
							relateProp = srcMainType.getProperty(relatePropKey);
					} else if (p instanceof QtyProp) {
						isRelateProp = true;
						relatePropKey = ((QtyProp) p).getRelatedUnit();
						if (WfUtils.isNotEmpty(relatePropKey))
							relateProp = srcMainType.getProperty(relatePropKey);
					}
					// 关联属性克隆后一并加入目标
					if (isRelateProp && null != relateProp) {
						// The related property is added only when the target lacks one of that
						// name, so fields sharing an org or unit register it once.
						extPropClone = (IDataEntityProperty) relateProp
								.clone();
						if (null != extPropClone
								&& !target.containsKey(extPropClone.getName())) {
							target.add(extPropClone);
						}
					}
					// The clone is added to the row type, not the original, and its kind decides
					// how it is registered.
					IDataEntityProperty tmp = (IDataEntityProperty) p.clone();
					// Multi-language text is registered as a fresh property backed by a text
					// property of the same name in the row type's locale sub-type.
					if (tmp instanceof MuliLangTextProp) {
						MuliLangTextProp langTextProp = new MuliLangTextProp();
						langTextProp.setName(tmp.getName());
						dest.addProperty(langTextProp);
						DynamicObjectType localeDt = dest
								.getOrCreateLocaleType();
						TextProp sp = new TextProp();
						sp.setName(tmp.getName());
						localeDt.registerSimpleProperty(sp);
						DynamicCollectionProperty localeProp = dest
								.getLocaleProperty();
						langTextProp.setLocaleProperty(localeProp, sp);
					} else if (tmp instanceof BasedataProp) {
						// The basedata clone gets a new long id property with the original id
						// property's name and alias, and both are added so the reference id has a
						// column of its own.
						BasedataProp basedataProp = (BasedataProp) tmp;
						LongProp longProp = new LongProp();
						longProp.setName(basedataProp.getRefIdProp().getName());
						longProp.setAlias(basedataProp.getRefIdProp().getAlias());
						basedataProp.setRefIdProp(longProp);
						dest.addProperty(longProp);
						dest.addProperty(basedataProp);
					} else if (tmp instanceof DateProp) {
						dest.addProperty((DynamicProperty) tmp);
					} else if (tmp instanceof DateTimeProp) {
						// 清空关联组织
						((DateTimeProp) tmp).setRelateOrg(null);
						// The clone's related org was cleared just above, so the date-time field
						// no longer refers to an org property.
						dest.addProperty((DynamicProperty) tmp);
					} else {
						dest.addProperty((DynamicProperty) tmp);
					}
				} 
			} catch (CloneNotSupportedException cloneExp1) {
				log.warn("转换出错的字段：" + field);
			}
		}
		// Both lists are stored as JSON in the page cache; afterCreateNewData and setEntryField
		// read them back to fill the hidden values.
		getPageCache().put("hideHeadFields", SerializationUtils.toJsonString(hideHeadFields));
		getPageCache().put("hideEntryFields", SerializationUtils.toJsonString(hideEntryFields));
	}

	private void registEntryFields(MainEntityType dest, IDataEntityProperty iDataEntityProperty) {
		try {
			// Clones the entry property onto the main type; a failed clone is only logged.
			IDataEntityProperty cloneField = (IDataEntityProperty) iDataEntityProperty.clone();
			dest.addProperty((DynamicProperty) cloneField);
		} catch (CloneNotSupportedException cloneExp1) {
			log.warn("转换出错的字段：" + iDataEntityProperty);
		}
	}

	private void registHeadFields(MainEntityType src, MainEntityType dest,
			String controlPropName) {
		DataEntityPropertyCollection srcEntityTypeCol = src.getProperties();
		// Looks the control property up by name on the source main type and adds a clone to the
		// target; a failed clone is only logged.
		IDataEntityProperty iDataEntityProperty = srcEntityTypeCol
				.get(controlPropName);
		try {
			IDataEntityProperty cloneField = (IDataEntityProperty) iDataEntityProperty
					.clone();
			dest.addProperty((DynamicProperty) cloneField);
		} catch (CloneNotSupportedException cloneExp1) {
			log.warn("转换出错的字段：" + iDataEntityProperty);
		}
	}
}
