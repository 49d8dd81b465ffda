/*
 * Drives the participant-type picker form: a fixed grid of five built-in types plus, when
 * extension configurations exist, a second tab that lists extension participant types grouped by
 * application. On new data it fills the built-in rows and loads the extension configs. It then
 * either hides the tab navigation or fills the extension grid. After binding, it preselects the
 * type passed in the "part" custom parameter. Row clicks and tab switches write the chosen type
 * into the page cache under a key built from the current tab id, and the condition checkbox is
 * mirrored into the cache as text.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.servicehelper.smc.ManageServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.config.ParticipantModelCfgEntity;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;

public class PartTypePlugin extends AbstractPartPlugin implements RowClickEventListener, TabSelectListener {
   public static final String FORMID = "wf_part_type";
   public static final String SELECTED_TYPE = "selectedType";
   public static final String TYPE_EXTEND_NUMBER = "type_extend_number";

   private static final String ENTRY_ENTITY = "entryentity";
   protected static final String CHECKBOX_CONDITION = "checkbox_condition";
   protected static final String PARTICIPATEPIC = "pic";
   protected static final String PARTICIPATENAME = "participatename";
   /**
    * Built-in type codes indexed by grid row, so a focus row of 2 maps to "position"; the order
    * must match the rows that init fills and the row indexes used in setSelection.
    */
   private static String[] types = new String[]{"relation", "role", "position", "person", "plugin"};
   public static final String SPLITCHAR = "_wf_";
   private static final String ENTRYENTITY_EXT = "entryentity_ext";
   private static final String PICTUREFIELD_EXT = "picturefield_ext";
   private static final String TEXTFIELD_NAME_EXT = "textfield_name_ext";
   private static final String TEXTFIELD_NUMBER_EXT = "textfield_number_ext";
   /**
    * Page-cache key that holds the active tab key; getSelectedKey appends its value to
    * "selectedType".
    */
   private static final String CURRENTTABID = "currentTabId";

   /**
    * Both grids register this plugin as their row-click listener, so entryRowClick must tell them
    * apart by the event source.
    */
   @Override
   public void registerListener(EventObject e) {
       super.registerListener(e);
       EntryGrid grid = this.getControl(ENTRY_ENTITY);
       grid.addRowClickListener(this);
       Tab tab = this.getControl("tabap");
       tab.addTabSelectListener(this);
       EntryGrid gridExt = this.getControl(ENTRYENTITY_EXT);
       gridExt.addRowClickListener(this);
   }

   @Override
   public void afterCreateNewData(EventObject e) {
       super.afterCreateNewData(e);
       this.init();

       Map<String, List<ParticipantModelCfgEntity>> extendMap = new HashMap<String, List<ParticipantModelCfgEntity>>();
       // With onlyForQuery false, extendMap is filled with the kept configs grouped by application
       // id. The returned flag only says whether any extension config exists at all, so it can be
       // true while the map is empty.
       Boolean isExtend = initExtendData(extendMap, false);
       if(!isExtend) { // hide tab ext
           // Without extension configs, the tab navigation is hidden and only the default grid can
           // be reached.
           Map<String, Object> prop = new HashMap<String, Object>(1);
           prop.put("hideNav", true);
           this.getView().updateControlMetadata("tabap", prop);
       } else {
           // Seeding the tab id makes the selection key "selectedTypetabpageap_default" instead of
           // the bare "selectedType" used when no extensions exist.
           this.getPageCache().put(CURRENTTABID, "tabpageap_default");
           this.setEntryEntityForExt(extendMap);
       }

       // check is popup page
       if(this.getView().getFormShowParameter().getCustomParam("ext") != null) {
           // When the "ext" custom parameter is present, the extension tab is activated and the
           // navigation and "head" panel are hidden, so only the extension list shows.
           Tab tab = this.getControl("tabap");
           tab.activeTab("tabpageap_ext");
           Map<String, Object> prop = new HashMap<String, Object>(1);
           prop.put("hideNav", true);
           this.getView().updateControlMetadata("tabap", prop);
           this.getView().setVisible(false, new String[] {"head"});
       }
   }

   @Override
   public void afterBindData(EventObject e) {
       // load runs after binding so that row selection applies to the rows already created by
       // init.
       this.load();
   }

   /**
    * Clears existing rows unless there are exactly five, appends five rows, then sets the picture
    * and localized name on rows 0 to 4 in the same order as the types array.
    */
   private void init() {
       IDataModel model = this.getModel();
       DynamicObjectCollection collection = model.getEntryEntity(ENTRY_ENTITY);
       if(collection.size() != 5) {
           collection.clear();
       }
       model.batchCreateNewEntryRow(ENTRY_ENTITY, 5);
       model.setValue(PARTICIPATEPIC, PictureResourceEnum.PC_RELATION.getValue(), 0);
       model.setValue(PARTICIPATENAME, ResManager.loadKDString("关系", "PartTypePlugin_1", "bos-wf-formplugin", new Object[0]), 0);
       model.setValue(PARTICIPATEPIC, PictureResourceEnum.PC_ROLE.getValue(), 1);
       model.setValue(PARTICIPATENAME, ResManager.loadKDString("工作流角色", "PartTypePlugin_2", "bos-wf-formplugin", new Object[0]), 1);
       model.setValue(PARTICIPATEPIC, PictureResourceEnum.PC_POSITION.getValue(), 2);
       model.setValue(PARTICIPATENAME, ResManager.loadKDString("岗位", "PartTypePlugin_5", "bos-wf-formplugin", new Object[0]), 2);
       model.setValue(PARTICIPATEPIC, PictureResourceEnum.PC_PERSON.getValue(), 3);
       model.setValue(PARTICIPATENAME, ResManager.loadKDString("人员", "PartTypePlugin_3", "bos-wf-formplugin", new Object[0]), 3);
       model.setValue(PARTICIPATEPIC, PictureResourceEnum.PC_PLUGIN.getValue(), 4);
       model.setValue(PARTICIPATENAME, ResManager.loadKDString("业务插件", "PartTypePlugin_4", "bos-wf-formplugin", new Object[0]), 4);
   }

   /**
    * Takes the type from the "part" custom map when it is non-null and non-empty; this path
    * expects a "type" key. Otherwise it falls back to "relation" with the condition checkbox
    * cleared.
    */
   private void load() {
       FormShowParameter parameter = this.getView().getFormShowParameter();
       Map<String, Object> part = (Map)parameter.getCustomParam("part");
       if (part != null && !part.isEmpty()) {
           String type = part.get("type").toString();
           this.setSelection(type);
           // The checkbox is ticked if either "condrule" or "condRuleId" is a non-empty string;
           // for example, {type: role, condRuleId: "x"} selects row 1 and sets the checkbox to
           // true.
           Boolean hasCondition = WfUtils.isNotEmptyString(part.get("condrule")) || WfUtils.isNotEmptyString(part.get("condRuleId"));
           this.getModel().setValue("checkbox_condition", hasCondition);
       } else {
           this.setSelection("relation");
           this.getModel().setValue("checkbox_condition", false);
       }

       Object openType = parameter.getCustomParam("openType");
       this.setConditionFlexVisible(openType);
   }

   /**
    * Panels type_panel_3 and type_panel_4 are shown only when openType equals "managermentCenter"
    * exactly; any other value, including null, hides them.
    */
   private void setConditionFlexVisible(Object openType) {
    	boolean fromManagermentCenter = "managermentCenter".equals(openType);
       this.getView().setVisible(fromManagermentCenter, new String[]{"type_panel_3"});
       this.getView().setVisible(fromManagermentCenter, new String[]{"type_panel_4"});
   }

   /**
    * Selects the grid row that matches the type code and caches that code; an unknown code falls
    * back to row 0 and "relation".
    */
   private void setSelection(String type) {
       EntryGrid grid = this.getControl(ENTRY_ENTITY);
       // row indexes follow the row order created in init()
       switch (type) {
           case "relation":
               grid.selectRows(0);
               this.cacheSelection("relation");
               break;
           case "role":
               grid.selectRows(1);
               this.cacheSelection("role");
               break;
           case "position":
               grid.selectRows(2);
               this.cacheSelection("position");
               break;
           case "person":
               grid.selectRows(3);
               this.cacheSelection("person");
               break;
           case "plugin":
               grid.selectRows(4);
               this.cacheSelection("plugin");
               break;
           default:
               grid.selectRows(0);
               this.cacheSelection("relation");
               break;
       }

   }

   /**
    * A click in the extension card entry on a row with a non-empty number caches "extend" and
    * stores the config number, then returns. Any other click, including an extension row with an
    * empty number, falls through and caches the built-in code at the default grid's focus row.
    */
   @Override
   public void entryRowClick(RowClickEvent evt) {
       RowClickEventListener.super.entryRowClick(evt);

       Object source = evt.getSource();
       if (source instanceof CardEntry) {
           // extend type
           CardEntry cardEntry = (CardEntry) source;
           if (ENTRYENTITY_EXT.equals(cardEntry.getKey())) {
               int index = cardEntry.getEntryState().getFocusRow();
               Object extNumber = this.getModel().getValue(TEXTFIELD_NUMBER_EXT, index);
               if (WfUtils.isNotEmptyString(extNumber)) {
                   this.cacheSelection("extend");
                   String number = extNumber.toString();
                   // The config is looked up by the row's number. Its number is written to both
                   // this page's cache and the parent view's cache, so the opening form can read
                   // the extension choice.
                   ParticipantModelCfgEntity participantModelCfgEntityByCfgNumber = super.getRepositoryService().getParticipantModelCfgEntityByCfgNumber(number);
                   this.getPageCache().put(TYPE_EXTEND_NUMBER, participantModelCfgEntityByCfgNumber.getNumber());
                   this.getView().getParentView().getPageCache().put(TYPE_EXTEND_NUMBER,
                           participantModelCfgEntityByCfgNumber.getNumber());
                   return;
               }
           }
       }

       // default type
       EntryGrid grid = this.getControl(ENTRY_ENTITY);
       // The focus row of the built-in grid indexes the types array; for example, row 3 caches
       // "person".
       int focusRow = grid.getEntryState().getFocusRow();
       this.cacheSelection(PartTypePlugin.types[focusRow]);
   }


   @Override
   public void propertyChanged(PropertyChangedArgs pca) {
       IDataModel model = this.getModel();
       String prop = pca.getProperty().getName();
       if ("checkbox_condition".equals(prop)) {
           Boolean condition = (Boolean)model.getValue("checkbox_condition");
           this.getPageCache().put("checkbox_condition", condition.toString());
       }

   }


   /**
    * Because the key depends on the current tab, choices made on different tabs land in different
    * cache entries; after switching to the extension tab, an extension click stores "extend" under
    * "selectedTypetabpageap_ext".
    */
   private void cacheSelection(String type) {
       logger.debug("kd.bos.workflow.design.plugin.PartTypePlugin.cacheSelection type: " + type);
       String cacheKey = PartTypePlugin.getSelectedKey(this.getPageCache());
       logger.debug("kd.bos.workflow.design.plugin.PartTypePlugin.cacheSelection cacheKey: " + cacheKey);
       this.getPageCache().put(cacheKey, type);
   }

   /**
    * Static so that other code can compute the same key from a page cache: tab id "tabpageap_ext"
    * gives "selectedTypetabpageap_ext", and no tab id gives "selectedType".
    */
   protected static String getSelectedKey(IPageCache pageCache) {
       String cacheKey = "selectedType";
       String currentTabId = pageCache.get(CURRENTTABID);
       if(WfUtils.isNotEmpty(currentTabId)) {
           cacheKey = cacheKey + currentTabId;
       }

       return cacheKey;
   }

   /**
    * Returns true when the repository reports at least one extension config. When onlyForQuery is
    * false, it also appends the configs to extendMap by application id. It skips the config with
    * the fixed id and any config whose application id is in the disabled set.
    */
   private Boolean initExtendData(Map<String, List<ParticipantModelCfgEntity>> extendMap, boolean onlyForQuery) {
       // check and get
       Boolean isExtendVisible = false;
       List<ParticipantModelCfgEntity> extendCfgs = super.getRepositoryService().getExtendParticipantModelCfgs();
       if(0 != extendCfgs.size()) {
           isExtendVisible = true;

           // group by application id
           if(!onlyForQuery) {
               String key = null;
               List<ParticipantModelCfgEntity> entities = null;


               // This one config id is left out no matter which application it belongs to.
               Long noCodeParticipantCfgId = 1731293124317199360L;// 无代码参与者类型
               Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
               for(ParticipantModelCfgEntity entity : extendCfgs) {
                   if (!(noCodeParticipantCfgId.equals(entity.getId()) ||
                            disabledAppIds.contains(entity.getApplicationId()))){
                       key = entity.getApplicationId();
                       entities = extendMap.get(key);
                       // The list is created on first sight of an application id, so configs from
                       // the same application collect in one list in repository order.
                       if(entities == null) {
                           entities = new ArrayList<ParticipantModelCfgEntity>();
                       }
                       entities.add(entity);
                       extendMap.put(key, entities);
                   }
               }
           }
       }

       return isExtendVisible;
   }

   @Override
   public void tabSelected(TabSelectEvent evt) {
       String key = evt.getTabKey();
       if(WfUtils.isNotEmpty(key)) {
           this.getPageCache().put(CURRENTTABID, key);
       }

       if("tabpageap_ext".equals(key)) {
           EntryGrid grid = this.getControl(ENTRYENTITY_EXT);
           int focusRow = grid.getEntryState().getFocusRow();
           if(focusRow < 0) {
               grid.selectRows(0);
           }
       }
   }

   /**
    * Clears any previous extension rows and refreshes that control. It then sums the sizes of all
    * groups to batch-create exactly that many rows and fills the picture, name and number on each
    * row.
    */
   private void setEntryEntityForExt(Map<String, List<ParticipantModelCfgEntity>> extendMap) {
       IDataModel model = this.getModel();

       // remove previous datas
       String entryName = ENTRYENTITY_EXT;
       DynamicObject dataEntity = model.getDataEntity(true);
       DynamicObjectCollection entrys = (DynamicObjectCollection) dataEntity.get(entryName);
       if(entrys.size() > 0) {
           entrys.clear();
           this.getView().updateView(entryName);
       }

       // get newest datas
       if(WfUtils.isNotEmptyForMap(extendMap)) {
           Collection<List<ParticipantModelCfgEntity>> values = extendMap.values();
           if(WfUtils.isNotEmptyForCollection(values)) {
               int rowCount = 0;
               // Empty or null groups add nothing to the row count, and they are skipped again in
               // the fill loop, so the count matches the number of rows written.
               for(List<ParticipantModelCfgEntity> cfgList : values) {
                   if(WfUtils.isNotEmptyForCollection(cfgList)) {
                       rowCount += cfgList.size();
                   }
               }
               model.batchCreateNewEntryRow(entryName, rowCount);
               // A single index runs across all groups. With groups of 2 and 1 configs, three rows
               // are created and filled at indexes 0, 1 and 2, in HashMap iteration order, which
               // is not defined.
               int i = 0;
               String avatar = null;
               for(List<ParticipantModelCfgEntity> cfgList : values) {
                   if(WfUtils.isNotEmptyForCollection(cfgList)) {
                       for(ParticipantModelCfgEntity cfg : cfgList) {
                           avatar = cfg.getAvatar();
                           // A configured avatar is turned into a full static-resource path;
                           // configs without one get the default small extension picture.
                           if(WfUtils.isNotEmpty(avatar)) {
                               avatar = WfUtils.getFullPachForStaticResource(avatar);
                           } else {
                               avatar = PictureResourceEnum.PC_EXTEND_SMALL.getValue();
                           }
                           model.setValue(PICTUREFIELD_EXT, avatar, i);
                           model.setValue(TEXTFIELD_NAME_EXT, cfg.getName(), i);
                           model.setValue(TEXTFIELD_NUMBER_EXT, cfg.getNumber(), i);
                           i++;
                       }
                   }
               }
           }
       }
   }

}
