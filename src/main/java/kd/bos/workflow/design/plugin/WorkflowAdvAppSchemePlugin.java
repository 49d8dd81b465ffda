/*
 * Lets a workflow node designer pick advanced application schemes and scene analysis schemas, each
 * through its own multi-select list form. After new data is created, the stored node properties
 * under advAppSchemeModel fill the match checkbox and the two display text fields. Clicking a text
 * field opens a list that is filtered to this node's entity and preselects the ids stored earlier.
 * The close callback turns the chosen rows into a list of maps in the properties and a joined
 * display text in the model. Clearing a text field deletes the matching stored list.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.WfUtils;

public class WorkflowAdvAppSchemePlugin extends AbstractWorkflowConfigurePlugin {

    /**
     * Control keys of the match checkbox, the panel it shows or hides, and the two scheme text
     * fields; the two text field keys also serve as the close callback action ids that
     * closedCallBack switches on.
     */
    private static final String ADVAPPSCHEMEWHENMATCH = "advappschemewhenmatch";
    private static final String FP_ADVAPPSCHEME = "fp_advappscheme";
    private static final String ADVAPPSCHEME_BAS = "advappscheme_bas";
    private static final String ADVAPPSCHEME_SCE = "advappscheme_sce";
    /**
     * Numbers of the two list forms opened for selection.
     */
    private static final String ADVAPPSCHEMEFORMID = "idi_schema";
    private static final String ADVSCENEANALYSISSCHEMAFORMID = "iba_sceneanalysisschema";
    /**
     * Property names under advAppSchemeModel that hold the selected lists.
     */
    private static final String ADVAPPSCHEMES = "advAppSchemes";
    private static final String SCENEANALYSISSCHEMA = "scAnalSchemes";

    /**
     * Keys of each stored selection map; id holds the primary key as a string, while schemeId
     * holds it as a long and is what the list forms read back for preselection.
     */
    private static final String ADVAPPSCHEME_ID = "id";
    private static final String SCHEME_ID = "schemeId";
    private static final String SCHEME_NUMBER = "schemeNumber";
    private static final String SCHEME_SHOWTEXT = "showtext";

    @Override
    public void initialize() {
        super.initialize();
        // 处理互斥
        addExclusiveProperty("advappscheme_bas", "advappscheme_sce");
        // 处理特殊属性
        addHandleProperties("advAppSchemeWhenMatch", ADVAPPSCHEMES, SCENEANALYSISSCHEMA);
    }

    @Override
    public void registerListener(EventObject e) {
        // Only the two text fields are handled in click; the checkbox key reaches the base class
        // through the default branch.
        addClickListeners(new String[]{ADVAPPSCHEMEWHENMATCH, ADVAPPSCHEME_BAS, ADVAPPSCHEME_SCE});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Model values are filled from the stored cell properties only after the data exists, so
        // the model setValue calls have fields to write to.
        initAdvAppScheme(this.getCellProperties());
    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control)evt.getSource();
        String key = ctrl.getKey();
        switch(key) {
            case ADVAPPSCHEME_BAS:
                showAdvAppScheme();
                break;
            case ADVAPPSCHEME_SCE:
                showSceneAnalysisSchema();
                break;
            // The checkbox and any other registered control are left to the base class handler.
            default:
                super.click(evt);
        }
    }


    @Override
    protected void propertyChanged(final String propName, final Object newValue, final Object oldValue, final int rowIndex) {
        switch (propName) {
            case ADVAPPSCHEMEWHENMATCH:
                // The base class stores the checkbox value first; then the scheme panel is shown
                // only while the box is ticked.
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                this.getView().setVisible((Boolean)newValue, new String[]{FP_ADVAPPSCHEME});
                break;
            case ADVAPPSCHEME_BAS:
                // Clearing the text drops the stored list and also the single legacy advAppScheme
                // object, so no stale selection is read back later; non-empty text needs no action
                // here because the close callback writes the list.
                if (WfUtils.isEmptyString(newValue)) {
                    this.deleteProperty(ADVAPPSCHEMES);
                    this.deleteProperty("advAppSchemeModel.advAppScheme");
                }
                break;
            case ADVAPPSCHEME_SCE:
                if (WfUtils.isEmptyString(newValue)) {
                    this.deleteProperty(SCENEANALYSISSCHEMA);
                }
                break;
            // Properties other than these three are not passed on to the base class.
            default:

        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        // When the list form returns no data, the stored selection and the text field stay as they
        // were.
        if (returnData == null) {
            return;
        }
        switch (actionId) {
            case ADVAPPSCHEME_BAS:
                this.setCloseDataForAdvAppScheme(returnData);
                break;
            case ADVAPPSCHEME_SCE:
                setCloseDataForAdvAppScheme_sce(returnData);
                break;
            default:
        }
    }


    /**
     * Reads the stored flag as text and turns it into a Boolean, with false when it is absent or
     * empty; Boolean.valueOf ignores case, so "TRUE" gives true and any other word such as "yes"
     * gives false.
     */
    private void initAdvAppScheme(JSONObject properties) {
        Boolean advAppSchemeWhenMatch = Boolean.FALSE;
        Object advAppSchemeWhenMatchObj = DesignerModelUtil.getProperty(properties, "advAppSchemeModel.advAppSchemeWhenMatch");
        if(WfUtils.isNotEmptyString(advAppSchemeWhenMatchObj)) {
            advAppSchemeWhenMatch = Boolean.valueOf(advAppSchemeWhenMatchObj.toString());
        }
        this.getModel().setValue(ADVAPPSCHEMEWHENMATCH, advAppSchemeWhenMatch);
        this.getView().setVisible(advAppSchemeWhenMatch, new String[]{FP_ADVAPPSCHEME});
        String showTextBas = getSchemeTextsFromProperties();
        // The text field is written only when some stored scheme has a name or number, so an empty
        // store leaves the field blank.
        if(WfUtils.isNotEmptyString(showTextBas)) {
            this.getModel().setValue(ADVAPPSCHEME_BAS, showTextBas);
        }
        // 检查场景分析方案表单是否存在，不存在去掉场景分析方案属性
        boolean schemaFlag = MetadataDao.checkNumber(ADVSCENEANALYSISSCHEMAFORMID);
        // When the form is missing, the field is hidden and its stored text is never loaded into
        // the model.
        if (!schemaFlag) {
            this.getView().setVisible(false, new String[]{ADVAPPSCHEME_SCE});
        } else {
            String showTextSce = getSceneAnalysisSchemaTextsFromProperties();
            if(WfUtils.isNotEmptyString(showTextSce)) {
                this.getModel().setValue(ADVAPPSCHEME_SCE, showTextSce);
            }
        }
    }


    /**
     * Opens the scheme list limited to enabled rows whose source entity number equals this node's
     * entityNumber; a confirmed selection comes back through closedCallBack under the
     * ADVAPPSCHEME_BAS action id.
     */
    private void showAdvAppScheme() {
        ListShowParameter para = ShowFormHelper.createShowListForm(ADVAPPSCHEMEFORMID, false);
        JSONObject properties = this.getCellProperties();
        QFilter qFilterForEntityNumber = new QFilter("sourceentitynumber", "=", properties.get("entityNumber"));
        QFilter qFilterForEnable = new QFilter("enable", "=", "1");
        List<QFilter> qFilters = new ArrayList();
        qFilters.add(qFilterForEntityNumber);
        qFilters.add(qFilterForEnable);
        if (null != properties) {
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            listFilterParameter.setQFilters(qFilters);
            para.setListFilterParameter(listFilterParameter);
        }
        // Stored ids are preselected only when the query finds an enabled row among them; if it
        // throws, the error is logged and the list opens with nothing preselected. For example,
        // stored ids 101 and 102 with only 101 still enabled pass the check, and both ids are
        // handed to setSelectedRows.
        Object[] pkIds = this.getSchemeIdsFromProperties();
        if (WfUtils.isNotEmptyForArrays(pkIds)) {
            QFilter qFilterForId = new QFilter("id", "in", pkIds);
            boolean isExist = true;
            try {
                isExist = ORM.create().exists(ADVAPPSCHEMEFORMID, new QFilter[]{qFilterForId, qFilterForEnable});
            } catch (Exception e) {
                isExist = false;
                this.logger.error(WfUtils.getExceptionStacktrace(e));
            }

            if (isExist) {
                para.setSelectedRows(pkIds);
            }
        }
        para.setCloseCallBack(new CloseCallBack(this, ADVAPPSCHEME_BAS));
        // Multi-select is needed because the callback stores a list of maps, one per chosen row.
        para.setMultiSelect(true);
        this.getView().showForm(para);
    }

    /**
     * Same flow as showAdvAppScheme, but this list matches on businessbill and also requires
     * scene.viewtype to equal "1"; its results come back under the ADVAPPSCHEME_SCE action id.
     */
    private void showSceneAnalysisSchema() {
        ListShowParameter para = ShowFormHelper.createShowListForm(ADVSCENEANALYSISSCHEMAFORMID, false);
        JSONObject properties = this.getCellProperties();
        QFilter qFilterForEntityNumber = new QFilter("businessbill", "=", properties.get("entityNumber"));
        QFilter qFilterForEnable = new QFilter("enable", "=", "1");
        QFilter qFilterForSceneViewType = new QFilter("scene.viewtype", "=", "1");
        List<QFilter> qFilters = new ArrayList();
        qFilters.add(qFilterForEntityNumber);
        qFilters.add(qFilterForEnable);
        qFilters.add(qFilterForSceneViewType);
        if (null != properties) {
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            listFilterParameter.setQFilters(qFilters);
            para.setListFilterParameter(listFilterParameter);
        }
        // Preselection follows the same rule as for application schemes: it happens only if the
        // enabled-row query succeeds and finds a match.
        Object[] pkIds = this.getSceneAnalysisSchemeIdsFromProperties();
        if (WfUtils.isNotEmptyForArrays(pkIds)) {
            QFilter qFilterForId = new QFilter("id", "in", pkIds);
            boolean isExist = true;
            try {
                isExist = ORM.create().exists(ADVSCENEANALYSISSCHEMAFORMID, new QFilter[]{qFilterForId, qFilterForEnable});
            } catch (Exception e) {
                isExist = false;
                this.logger.error(WfUtils.getExceptionStacktrace(e));
            }

            if (isExist) {
                para.setSelectedRows(pkIds);
            }
        }
        para.setCloseCallBack(new CloseCallBack(this, ADVAPPSCHEME_SCE));
        para.setMultiSelect(true);
        this.getView().showForm(para);
    }

    /**
     * Turns the rows chosen in the scheme list into stored maps and one display string; an empty
     * collection changes nothing.
     */
    private void setCloseDataForAdvAppScheme(final Object returnData) {
        if(returnData instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection datas = (ListSelectedRowCollection) returnData;
            if(WfUtils.isNotEmptyForCollection(datas)) {
                List<Map<String, Object>> advAppSchemeList = new ArrayList();
                Map<String, Object> advAppSchemeMap = null;
                Object id = null;
                String number = null;
                String name = null;
                StringBuilder nameSb = new StringBuilder();
                for (ListSelectedRow row : datas) {
                    id = row.getPrimaryKeyValue();
                    number = row.getNumber();
                    name = row.getName();
                    // A missing name, or the literal text "null", falls back to the row number, so
                    // every entry still has something to show.
                    if(WfUtils.isEmpty(name) || "null".equals(name)) {
                        name = number;
                    }
                    // Names are joined with a full-width comma, and the last one is cut off below;
                    // rows named A and B give "A，B".
                    nameSb.append(name).append("，");
                    advAppSchemeMap = new HashMap<String, Object>();
                    advAppSchemeMap.put(ADVAPPSCHEME_ID, String.valueOf(id));
                    advAppSchemeMap.put(SCHEME_ID, WfUtils.getLongValueFromObj(id));
                    advAppSchemeMap.put(SCHEME_NUMBER, number);
                    advAppSchemeMap.put(SCHEME_SHOWTEXT, name);
                    advAppSchemeList.add(advAppSchemeMap);
                }
                if(WfUtils.isNotEmptyString(nameSb)) {
                    // The text is set before the list is stored, and an empty selection never
                    // reaches this point, so the text field is not cleared here.
                    this.getModel().setValue(ADVAPPSCHEME_BAS, nameSb.substring(0, nameSb.length() - 1));
                }
                this.setProperty(ADVAPPSCHEMES, advAppSchemeList);
                // getAdvAppSchemes prefers the legacy single object over the list, so it must be
                // removed or the new selection would be hidden behind it.
                this.deleteProperty("advAppSchemeModel.advAppScheme");
            }
        }
    }

    /**
     * Same as setCloseDataForAdvAppScheme, but the result goes to the scene analysis field and
     * list; that list has no legacy single-object form to delete.
     */
    private void setCloseDataForAdvAppScheme_sce(final Object returnData) {
        if(returnData instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection datas = (ListSelectedRowCollection) returnData;
            if(WfUtils.isNotEmptyForCollection(datas)) {
                List<Map<String, Object>> sceAnaSchemeList = new ArrayList();
                Map<String, Object> scAnalSchemeMap = null;
                Object id = null;
                String number = null;
                String name = null;
                StringBuilder nameSb = new StringBuilder();
                for (ListSelectedRow row : datas) {
                    id = row.getPrimaryKeyValue();
                    number = row.getNumber();
                    name = row.getName();
                    if(WfUtils.isEmpty(name) || "null".equals(name)) {
                        name = number;
                    }
                    nameSb.append(name).append("，");
                    scAnalSchemeMap = new HashMap<String, Object>();
                    scAnalSchemeMap.put(ADVAPPSCHEME_ID, String.valueOf(id));
                    scAnalSchemeMap.put(SCHEME_ID, WfUtils.getLongValueFromObj(id));
                    scAnalSchemeMap.put(SCHEME_NUMBER, number);
                    scAnalSchemeMap.put(SCHEME_SHOWTEXT, name);
                    sceAnaSchemeList.add(scAnalSchemeMap);
                }
                if(WfUtils.isNotEmptyString(nameSb)) {
                    this.getModel().setValue(ADVAPPSCHEME_SCE, nameSb.substring(0, nameSb.length() - 1));
                }
                this.setProperty(SCENEANALYSISSCHEMA, sceAnaSchemeList);
            }
        }
    }

    /**
     * Collects the schemeId of each stored map, skipping entries that are not JSON objects or have
     * no schemeId; it returns an empty array rather than null, so callers need only test for
     * emptiness.
     */
    private Object[] getSchemeIdsFromProperties() {
        List<Object> schemeInfos = new ArrayList();
        Object advAppSchemes = getAdvAppSchemes();
        if(advAppSchemes instanceof JSONArray) {
            JSONArray advAppSchemeArray = (JSONArray) advAppSchemes;
            Object schemeId = null;
            for(Object advAppSchemeObj : advAppSchemeArray) {
                if(advAppSchemeObj instanceof JSONObject) {
                    schemeId = ((JSONObject)advAppSchemeObj).get(SCHEME_ID);
                    if (null != schemeId) {
                        schemeInfos.add(schemeId);
                    }
                }
            }
        }
        if(WfUtils.isEmptyForCollection(schemeInfos)) {
            return new Object[0];
        } else {
            return schemeInfos.toArray(new Object[schemeInfos.size()]);
        }
    }

    /**
     * Same collection as getSchemeIdsFromProperties, over the stored scene analysis list.
     */
    private Object[] getSceneAnalysisSchemeIdsFromProperties() {
        List<Object> schemeInfos = new ArrayList();
        Object schemes = getAdvSceneAnalysisSchemas();
        if(schemes instanceof JSONArray) {
            JSONArray schemeArray = (JSONArray) schemes;
            Object schemeId = null;
            for(Object schemeObj : schemeArray) {
                if(schemeObj instanceof JSONObject) {
                    schemeId = ((JSONObject)schemeObj).get(SCHEME_ID);
                    if (null != schemeId) {
                        schemeInfos.add(schemeId);
                    }
                }
            }
        }
        if(WfUtils.isEmptyForCollection(schemeInfos)) {
            return new Object[0];
        } else {
            return schemeInfos.toArray(new Object[schemeInfos.size()]);
        }
    }

    /**
     * Builds the display text from the stored list, using each entry's localized showtext or, when
     * that is empty or "null", its schemeNumber; entries with neither are skipped. For example,
     * entries showing "Plan A" and numbered "S02" give "Plan A，S02". It returns null when nothing
     * is found.
     */
    private String getSchemeTextsFromProperties() {
        Object advAppSchemes = getAdvAppSchemes();
        if(advAppSchemes instanceof JSONArray) {
            StringBuilder nameSb = new StringBuilder();
            JSONArray advAppSchemeArray = (JSONArray) advAppSchemes;
            Object nameObj = null;
            for(Object advAppSchemeObj : advAppSchemeArray) {
                if(advAppSchemeObj instanceof JSONObject) {
                    nameObj = DesignerPluginUtil.getLocaleValue(((JSONObject)advAppSchemeObj).get(SCHEME_SHOWTEXT));
                    if(WfUtils.isEmptyString(nameObj) || "null".equals(nameObj)) {
                        nameObj = ((JSONObject)advAppSchemeObj).get(SCHEME_NUMBER);
                    }
                    if (WfUtils.isNotEmptyString(nameObj)) {
                        nameSb.append(nameObj).append("，");
                    }
                }
            }
            if(WfUtils.isNotEmptyString(nameSb)) {
                return nameSb.substring(0, nameSb.length() - 1);
            }
        }
        return null;
    }

    /**
     * Same text building as getSchemeTextsFromProperties, over the stored scene analysis list.
     */
    private String getSceneAnalysisSchemaTextsFromProperties() {
        Object schemes = getAdvSceneAnalysisSchemas();
        if(schemes instanceof JSONArray) {
            StringBuilder nameSb = new StringBuilder();
            JSONArray schemesArray = (JSONArray) schemes;
            Object nameObj = null;
            for(Object schemeObj : schemesArray) {
                if(schemeObj instanceof JSONObject) {
                    nameObj = DesignerPluginUtil.getLocaleValue(((JSONObject)schemeObj).get(SCHEME_SHOWTEXT));
                    if(WfUtils.isEmptyString(nameObj) || "null".equals(nameObj)) {
                        nameObj = ((JSONObject)schemeObj).get(SCHEME_NUMBER);
                    }
                    if (WfUtils.isNotEmptyString(nameObj)) {
                        nameSb.append(nameObj).append("，");
                    }
                }
            }
            if(WfUtils.isNotEmptyString(nameSb)) {
                return nameSb.substring(0, nameSb.length() - 1);
            }
        }
        return null;
    }

    /**
     * Returns the stored application schemes, or null when the properties or advAppSchemeModel are
     * missing; the result is not type-checked here, so callers test for JSONArray.
     */
    private Object getAdvAppSchemes() {
        JSONObject properties = getCellProperties();
        if(null != properties) {
            Object advAppSchemeModelObj = properties.get("advAppSchemeModel");
            if(advAppSchemeModelObj instanceof JSONObject) {
                JSONObject advAppSchemeModel = (JSONObject) advAppSchemeModelObj;
                // 区分是单个的advAppScheme还是列表形式的advAppSchemes
                Object advAppScheme = advAppSchemeModel.get("advAppScheme");
                // A single legacy object wins over any list and is wrapped as a one-element array,
                // so callers read both stored shapes with the same loop.
                if(advAppScheme instanceof JSONObject) {
                    JSONArray advAppSchemes = new JSONArray();
                    advAppSchemes.add(advAppScheme);
                    return advAppSchemes;
                } else {
                    return advAppSchemeModel.get(ADVAPPSCHEMES);
                }
            }
        }
        return null;
    }

    /**
     * Returns the stored scene analysis list unchecked, or null when the properties or
     * advAppSchemeModel are missing; it has no single-object form to handle.
     */
    private Object getAdvSceneAnalysisSchemas() {
        JSONObject properties = getCellProperties();
        if(null != properties) {
            Object advAppSchemeModelObj = properties.get("advAppSchemeModel");
            if(advAppSchemeModelObj instanceof JSONObject) {
                JSONObject advAppSchemeModel = (JSONObject) advAppSchemeModelObj;
                return advAppSchemeModel.get(SCENEANALYSISSCHEMA);
            }
        }
        return null;
    }
}
