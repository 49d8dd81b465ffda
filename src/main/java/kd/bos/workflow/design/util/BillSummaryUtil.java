/*
 * Builds the option lists for choosing a bill summary and recognizes the two bill-relation card
 * templates by primary key, scene name or form id. getComboAllItems joins two lists: enabled
 * summary configurations for a bill type and scene, read from wf_mbillsummary_cfg, and the bill
 * type's other form layouts, read from the workflow management service. Summary options always
 * come before layout options. The class holds no state beyond constants, so its methods can be
 * called in any order.
 */
package kd.bos.workflow.design.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.engine.impl.util.BillSummaryType;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class BillSummaryUtil {
    /**
     * 单据关联关系卡片模板
     */
    public static final String BILLRELATIONCARDTPLID = "1M=9GUOBIYOA";
    /**
     * Form id of the bill-relation card template, the same literal that
     * isBillRelationCardSummaryForm compares against.
     */
    public static final String BILLRELATION_CARDTPL_FORMID = "bpm_billrelation_cardtpl";
    /**
     * 堆叠卡片固定模板ID
     */
    public static final String BILLRELATION_STACKEDCARDTPL_ID = "1WU107IES6MG";
    public static final String BILLRELATION_STACKEDCARDTPL_FORMID = "bpm_billrelation_stkcard";

    /**
     * 判断卡片模板是不是单据关联关系卡片模板
     */
    public static boolean isBillRelationCardSummary(DynamicObject model) {
        // String.valueOf turns a null primary key into "null", so a model without a key yields
        // false instead of throwing; the model itself must not be null.
        return String.valueOf(model.getPkValue()).equals(BillSummaryUtil.BILLRELATIONCARDTPLID);
    }

    public static boolean isBillRelationCardSummary(String scene) {
        // Comparing from the enum constant's name makes a null scene return false.
        return BillSummaryType.billRelationCardSummary.name().equals(scene);
    }

    public static boolean isBillRelationCardSummaryForm(Object pageId) {
        return "bpm_billrelation_cardtpl".equals(pageId);
    }

    public static boolean isBillRelationStackedCardSummary(DynamicObject model) {
        return BILLRELATION_STACKEDCARDTPL_ID.equals(String.valueOf(model.getPkValue()));
    }

    public static boolean isBillRelationStackedCardSummary(String scene) {
        return BillSummaryType.billRelationStackedCardSummary.name().equals(scene);
    }

    public static boolean isBillRelationStackedCardSummaryForm(Object pageId) {
        return "bpm_billrelation_stkcard".equals(pageId);
    }

    public static List<ComboItem> getBillSummaryComboItems(String billType, String summaryScene) {
        List<ComboItem> comboItems = new ArrayList<>();
        QFilter billTypeFilter = new QFilter("billtype", "=", billType);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter sceneFilter = new QFilter("scene", "=", summaryScene);
        ORM orm = ORM.create();
        // Multi-language loading lets getLocaleString("name").getLocaleValue() below return the
        // name in the current language.
        orm.hint().setLoadMultiLang(true);
        // Only rows that match the bill type and the scene and have enable = "1" are returned.
        DynamicObjectCollection forms = orm.query("wf_mbillsummary_cfg", "id,number,name", new QFilter[] {
            billTypeFilter, enableFilter, sceneFilter});
        if (!forms.isEmpty()) {
            for (DynamicObject form : forms) {
                ComboItem comboItem = new ComboItem();
                // For a row named "Expense" with number "S001", the default pattern gives the
                // caption "Expense_单据摘要(S001)", while the stored value is just "S001".
                comboItem.setCaption(new LocaleString(
                    String.format(
                        ResManager.loadKDString("%1$s_单据摘要(%2$s)", "BillSummaryUtil_1", "bos-wf-formplugin", new Object[0])
                        , form.getLocaleString("name").getLocaleValue(), form.getString("number"))));
                comboItem.setValue(form.getString("number"));
                comboItems.add(comboItem);
            }
        }
        return comboItems;
    }

    public static List<ComboItem> getComboAllItems(String billId, String billType, String summaryScene) {
        List<ComboItem> comboAllItems = new ArrayList<>();
        // Summary options are added first and layout options follow, and either part may add
        // nothing; with no matches the result is an empty list.
        comboAllItems.addAll(getBillSummaryComboItems(billType, summaryScene));
        comboAllItems.addAll(getBillLayoutComboItems(billId, billType));
        return comboAllItems;
    }

    private static Collection<? extends ComboItem> getBillLayoutComboItems(String billId, String billType) {
        List<ComboItem> comboItems = new ArrayList<>();
        ManagementService service =
                ServiceFactory.getService(WorkflowService.class).getManagementService();
        // Asks the management service only for pages of type "BillFormModel" that belong to this
        // bill type.
        List<Map<String, Object>> items = service.getBillPageByType(billType, "BillFormModel");
        if (CollectionUtil.isNotEmpty(items)) {
            for (Map<String, Object> item : items) {
                // Leaves out the layout whose id equals billId, so the bill's own page is not
                // offered; billId must be non-null. A kept page appears as "name(id)", for example
                // "Layout A(abc)".
                if (!billId.equals((String)item.get("id"))) {
                    ComboItem comboItem = new ComboItem();
                    comboItem.setCaption(new LocaleString((String)item.get("name") + "(" + (String)item.get("id") + ")"));
                    comboItem.setValue((String)item.get("id"));
                    comboItems.add(comboItem);
                }
            }
        }
        return comboItems;
    }
}
