/*
 * Holds string keys shared by the participant design forms. These cover control keys of the
 * participant editor (toolbar items, participant entry, condition and value text, buttons),
 * participant type codes, custom-parameter keys, an action id and bill attribute type codes.
 */
package kd.bos.workflow.design.plugin;

public final class ParticipantPluginConstants {
   public static final String TXT_MAINDESCRIPTION = "txt_maindescription";
   public static final String ADVCONTOOLBARARAP = "advcontoolbarap";
   public static final String ITEM_ADD = "item_add";
   public static final String ITEM_MODIFY = "item_modify";
   public static final String ITEM_DELETE = "item_delete";
   public static final String ENTRY_PARTICIPANT = "entry_participant";
   public static final String CONDRULE_SHOWTEXT = "condruleshowtext";
   public static final String VALUE_SHOWTEXT = "valueshowtext";
   public static final String CONDRULE = "condrule";
   public static final String BTN_OK = "btnok";
   public static final String BTN_CANCEL = "btn_cancel";
   /**
    * The codes for relation, role, person, plugin and position are the same literals that the type
    * pickers store in the page cache.
    */
   public static final String TYPE_ITEM_RELATION = "relation";
   public static final String TYPE_ITEM_ROLE = "role";
   public static final String TYPE_ITEM_PERSON = "person";
   public static final String TYPE_ITEM_PLUGIN = "plugin";
   public static final String TYPE_ITEM_POSITION = "position";
   public static final String TYPE_ITEM_ORG = "org";
   public static final String TYPE_ITEM_BILL = "bill";
   public static final String TYPE_ITEM_PROCESS = "process";
   public static final String TYPE_ITEM_CUSTOMRELATION="customrelation";
   /**
    * Key of the custom-parameter map from which PartTypePlugin reads the current participant's
    * type and condition fields.
    */
   public static final String RD_KEY_PART = "part";
   public static final String RD_KEY_CONTEXT = "context";
   /**
    * 参与者是否适用于作为默认参与者
    */
   public static final String RD_KEY_CAN_BE_DEFAULT = "canBeDefault";
   public static final String ACTION_ID = "ParticipantMain";
   public static final String BILL_BASIC_REPORT_TYPE = "attri_bill_basic";
   public static final String BILL_HR_REPORT_TYPE = "attri_bill_hr";
   public static final String BILL_BASICTYPE_PERSON = "attri_basic_person";
   public static final String BILL_BASICTYPE_ORG = "attri_basic_org";
   public static final String BILL_BASICTYPE_POSITION = "attri_basic_position";
   public static final String BILL_HRTYPE_PERSON_ORG = "attri_hr_personandorg";
   /**
    * Must equal the literal that PartTypePluginNew.entryRowClick writes into the parent view's
    * page cache, so a change to one needs the same change to the other.
    */
   public static final String SELECTED_TYPE_NEW = "selected_type_new";
}
