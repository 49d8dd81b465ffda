/*
 * Variant of the participant-type picker that loads non-extension participant model configs from
 * "wf_participantmodelconfig", ordered by wf_seq. It splits them by their type field into a
 * "normal" card entry and an "other" card entry. A row click in either entry clears the selection
 * in the other entry and writes the clicked row's number to the parent view's page cache under
 * "selected_type_new". Each row has an example-link label, shown only when the row has a url and
 * the request language is zh_CN; clicking it opens the url of that entry's first selected row.
 */
package kd.bos.workflow.design.plugin;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.WfUtils;

public class PartTypePluginNew extends AbstractPartPlugin implements RowClickEventListener {

    public static final String FORMID = "wf_part_type_new";
    public static final String SELECTED_TYPE = "selectedType";
    public static final String TYPE_EXTEND_NUMBER = "type_extend_number";

    private static final String ENTRY_ENTITY = "entryentity";
    public static final String NORMAL_ENTRYENTITY = "normal_entryentity";
    public static final String OTHER_ENTRYENTITY = "other_entryentity";
    protected static final String CHECKBOX_CONDITION = "checkbox_condition";
    protected static final String PARTICIPATEPIC = "pic";
    protected static final String PARTICIPATENAME = "participatename";
    private static String[] types = new String[]{"relation", "role", "position", "person", "plugin"};
    public static final String SPLITCHAR = "_wf_";
    private static final String ENTRYENTITY_EXT = "entryentity_ext";
    private static final String PICTUREFIELD_EXT = "picturefield_ext";
    private static final String TEXTFIELD_NAME_EXT = "textfield_name_ext";
    private static final String TEXTFIELD_NUMBER_EXT = "textfield_number_ext";
    private static final String CURRENTTABID = "currentTabId";

    /**
     * Both card entries share this plugin for row clicks, and both example labels share it for
     * clicks, so the handlers branch on the source key.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        EntryGrid grid = this.getControl("normal_entryentity");
        grid.addRowClickListener(this);

        EntryGrid gridExt = this.getControl("other_entryentity");
        gridExt.addRowClickListener(this);

        Label lab = (Label) this.getControl("normal_exam_url");
        Label lab1 = (Label) this.getControl("other_exam_url");
        lab.addClickListener(this);
        lab1.addClickListener(this);

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.init();
    }


    /**
     * Deletes the rows of both entries before filling them again, so repeated calls do not
     * duplicate rows.
     */
    private void init() {
        IDataModel model = this.getModel();
        model.deleteEntryData("normal_entryentity");
        model.deleteEntryData("other_entryentity");

        ORM orm = ORM.create();
        // Asks the ORM to load multilingual values for the query that follows.
        orm.hint().setLoadMultiLang(true);

        // Configs of type "extend" are excluded, and results are sorted by wf_seq; groupingBy
        // keeps that order within each type's list.
        DynamicObjectCollection modelConfig = orm.query("wf_participantmodelconfig", "id, name, number, type ,desc, wf_seq, avatar, url",
                new QFilter("type", "!=", "extend").toArray(), "wf_seq");
        CardEntry normalGrid = this.getControl("normal_entryentity");
        CardEntry otherGrid = this.getControl("other_entryentity");
        // Produces one list per distinct type value; only the "normal" and "other" lists are
        // shown, so configs of any other type are left out.
        Map<String, List<DynamicObject>> modelConfigDatas = modelConfig.stream().collect(Collectors.groupingBy(c -> c.getString("type")));
        List<DynamicObject> normalDatas = modelConfigDatas.get("normal");
        List<DynamicObject> otherDatas = modelConfigDatas.get("other");
        // currentLang stays empty when there is no request context or language, which hides every
        // example link.
        String currentLang = "";
        if (RequestContext.get() != null && RequestContext.get().getLang() != null) {
            currentLang = RequestContext.get().getLang().toString();
        }

        for (DynamicObject normalData : normalDatas) {
            // createNewEntryRow returns the new row's index, which is used for every setValue call
            // and for hiding that row's link.
            int index = model.createNewEntryRow("normal_entryentity");
            model.setValue("image", WfUtils.getAbsAvatarPathDefault(normalData.getString("avatar")), index);
            model.setValue("title", normalData.get("name"), index);
            model.setValue("description", normalData.get("desc"), index);
            model.setValue("number", normalData.get("number"), index);
            model.setValue("normal_url", normalData.get("url"), index);
            // the example link is only shown for zh_CN with a configured url
            if(StringUtils.isEmpty(normalData.getString("url")) ||
                    !"zh_CN".equals(currentLang)){
                normalGrid.setChildVisible(false, index, "normal_exam_url");
            }
        }


        // Same fill as the normal entry, using the fields with the "1" suffix and the other_url
        // field.
        for (DynamicObject otherData : otherDatas) {
            int index = model.createNewEntryRow("other_entryentity");
            model.setValue("image1", WfUtils.getAbsAvatarPathDefault(otherData.getString("avatar")), index);
            model.setValue("title1", otherData.get("name"), index);
            model.setValue("description1", otherData.get("desc"), index);
            model.setValue("number1", otherData.get("number"), index);
            model.setValue("other_url", otherData.getString("url"), index);
            if(StringUtils.isEmpty(otherData.getString("url")) ||
                    !"zh_CN".equals(currentLang)){
                otherGrid.setChildVisible(false, index, "other_exam_url");
            }

        }

    }

    /**
     * Maps relation, role, person and plugin to rows 0 to 3 of "entryentity", with no position
     * row, and caches the code; an unknown code falls back to row 0 and "relation".
     */
    private void setSelection(String type) {
        EntryGrid grid = this.getControl(ENTRY_ENTITY);
        switch (type) {
            case "relation":
                grid.selectRows(0);
                this.cacheSelection("relation");
                break;
            case "role":
                grid.selectRows(1);
                this.cacheSelection("role");
                break;
            case "person":
                grid.selectRows(2);
                this.cacheSelection("person");
                break;
            case "plugin":
                grid.selectRows(3);
                this.cacheSelection("plugin");
                break;
            default:
                grid.selectRows(0);
                this.cacheSelection("relation");
                break;
        }

    }

    @Override
    public void entryRowClick(RowClickEvent evt) {

        RowClickEventListener.super.entryRowClick(evt);
        int row = evt.getRow();
        Object type = "";
        Object source = evt.getSource();
        EntryGrid normal_grid = this.getControl("normal_entryentity");
        EntryGrid other_grid = this.getControl("other_entryentity");

        if (source instanceof CardEntry) {
            // clear the selection of the other entry
            CardEntry cardEntry = (CardEntry) source;
            if (NORMAL_ENTRYENTITY.equals(cardEntry.getKey())) {
                other_grid.selectRows(-1);
                type = this.getModel().getValue("number", row);

            } else {
                normal_grid.selectRows(-1);
                type = this.getModel().getValue("number1", row);
            }
        }

        // If the source is not a CardEntry, type stays empty and nothing is written to the parent
        // cache.
        if (StringUtils.isNotBlank(type)) {
            this.getView().getParentView().getPageCache().put("selected_type_new", type.toString());
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control)evt.getSource();
        String key = source.getKey();

        if ("normal_exam_url".equals(key)) {
            EntryGrid normal_grid = this.getControl(NORMAL_ENTRYENTITY);
            int[] selectRows = normal_grid.getSelectRows();
            this.getView().openUrl(this.getModel().getValue("normal_url", selectRows[0]).toString());

        } else if ("other_exam_url".equals(key)) {
            EntryGrid other_grid = this.getControl(OTHER_ENTRYENTITY);
            int[] selectRows = other_grid.getSelectRows();
            this.getView().openUrl(this.getModel().getValue("other_url", selectRows[0]).toString());
        }


    }


    /**
     * Writes the type under the key from getSelectedKey, which appends the cached tab id when one
     * is present.
     */
    private void cacheSelection(String type) {
        String cacheKey = PartTypePluginNew.getSelectedKey(this.getPageCache());
        logger.debug(String.format("type:%s, cacheKey:%s", type, cacheKey));
        this.getPageCache().put(cacheKey, type);
    }

    /**
     * Returns "selectedType", with the cached current tab id appended when it is not empty.
     */
    protected static String getSelectedKey(IPageCache pageCache) {
        String cacheKey = "selectedType";
        String currentTabId = pageCache.get(CURRENTTABID);
        if (WfUtils.isNotEmpty(currentTabId)) {
            cacheKey = cacheKey + currentTabId;
        }

        return cacheKey;
    }

}
