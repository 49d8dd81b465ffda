/*
 * Renders a stacked card view for a batch of bills of one entity: an optional summary panel, one
 * card per bill for at most ten bills, and a "view all" link when more ids were passed.
 * afterCreateNewData reads the entity number and bill ids from the form's custom parameters. It
 * resolves bill numbers and card data, then fills the "mainpanel" container in a fixed slot order.
 * The summary lines come from a card template whose configs are checked against the user's
 * unreadable fields. Some lines are computed by an aggregate query over all passed ids. showAll
 * reopens the full id list as a bill list.
 */
package kd.bos.workflow.bpm.monitor.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bizflow.graph.model.BillCardConfig;
import kd.bos.workflow.bizflow.graph.model.BillCardData;
import kd.bos.workflow.bizflow.graph.model.BillCardPlugin;
import kd.bos.workflow.bizflow.graph.model.BillCardTpl;
import kd.bos.workflow.bizflow.graph.model.BillRelation;
import kd.bos.workflow.bizflow.graph.model.BillTypeInfo;
import kd.bos.workflow.bizflow.graph.model.CardBillInfo;
import kd.bos.workflow.bizflow.graph.util.BizFlowGraphUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.calculator.ExpressionCalculatorUtil;

public class BpmBillRelationGraphViewStackedBillPlugin extends AbstractBpmBillRelationCardDetailPlugin {

    /**
     * Keys into the form's custom parameters; the value under BILLIDS is cast to a list of id
     * strings.
     */
    private static final String ENTITYNUMBER = "entityNumber";
    private static final String BILLIDS = "billIds";
    /**
     * Aliases for the up to three summary lines; each string is both a key of the result map and a
     * column alias in the aggregate query, so row.get(alias) returns the value for that line.
     */
    private static final String LINE_FIRST = "first";
    private static final String LINE_SECOND = "second";
    private static final String LINE_THIRD = "third";
    /**
     * Joins a label and a value with one space, e.g. a label with count 3 becomes the label
     * followed by " 3".
     */
    private static final String LINE_TEXT_TPL = "%s %s";

    /**
     * Builds all panels in one pass and replaces the children of "mainpanel". Slot 0 holds the
     * summary if one was built, then one card per bill that has a bill number, and the last slot
     * holds the link when ids were cut off.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Cap on the number of cards; ids past this cap are reachable only through the "all" link.
        int maxSize = 10;
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        String entityNumber = (String) params.get(ENTITYNUMBER);
        List<String> billIds = (List<String>) params.get(BILLIDS);
        // With no ids the method returns before any panel is built, so the main panel keeps its
        // design-time children.
        if (billIds == null || billIds.isEmpty()) {
            logger.debug(String.format("billIds is null. %s", entityNumber));
            return;
        }

        Set<String> entityNumbers = new HashSet<>();
        entityNumbers.add(entityNumber);
        String appId = getView().getFormShowParameter().getAppId();
        Map<String, BillCardPlugin> pluginMap = BizFlowGraphUtil.getBillRelationCardPlugin(entityNumbers);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        String entityName = String.valueOf(entityType.getDisplayName());

        // A bill type id, when present and found, replaces the entity display name shown on every
        // card.
        String billTypeIdStr = (String) params.get("billTypeId");
        if (WfUtils.isNotEmpty(billTypeIdStr)) {
            DynamicObject billTypeObj = QueryServiceHelper.queryOne("bos_billtype", "name",
                new QFilter[]{new QFilter("id", "=", Long.valueOf(billTypeIdStr))});
            if (billTypeObj != null) {
                entityName = billTypeObj.getString("name");
            }
        }

        // 构建充血的单据信息
        int size = Math.min(maxSize, billIds.size());
        // subList is a view over the first size ids; only these are looked up for bill numbers and
        // cards.
        List<String> queryBillIds = billIds.subList(0, size);
        Map<String, String> billNoMap = getBillNoMap(entityType, queryBillIds);
        Map<String, List<BillRelation>> billCardMap = new HashMap<>(size);
        List<BillRelation> relations = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String billId = billIds.get(i);
            String uniqueKey = BizFlowGraphUtil.getUniqueKey(entityNumber, billId);
            String billNo = billNoMap.get(uniqueKey);
            // Ids with no bill number in the lookup are dropped, so relations can be shorter than
            // size.
            if (billNo == null) {
                continue;
            }
            BillRelation relation = new BillRelation();
            relation.setBusinessKey(billId);
            relation.setEntityName(entityName);
            relation.setEntityNumber(entityNumber);
            relation.setUniqueKey(entityNumber, billId);
            relation.setBillNo(billNo);
            relations.add(relation);
        }
        // getBillCardData takes a map by entity number; here it holds the single entity.
        billCardMap.put(entityNumber, relations);

        String permStrategy = (String) params.get("permStrategy");
        // A missing strategy falls back to "all" before card data is fetched.
        if (permStrategy == null) {
            permStrategy = "all";
        }
        // 构建单据卡片视图样式
        Map<String, CardBillInfo> billMap = BizFlowGraphUtil
            .getBillCardData(billCardMap, pluginMap, appId, permStrategy);

        // 单据是否配置了自定义规则
        boolean hasCustomRelation = hasCustomRelationEntityNumbers(entityNumber);
        // Compared against the full list, not against relations. Bills dropped for a missing
        // number therefore do not trigger the link.
        boolean exceedLimit = billIds.size() > size;
        // Slots reserved so far: one per relation plus one for the link. E.g. 12 ids with 9
        // numbered bills give 9 + 1 = 10, and 11 once a summary is added.
        int length = exceedLimit ? relations.size() + 1 : relations.size();
        boolean hasAnyPermission = false;
        // One readable bill is enough to show the summary, so the loop stops at the first one.
        for (BillRelation relation : relations) {
            String uniqueKey = relation.getUniqueKey();
            CardBillInfo billInfo = billMap.get(uniqueKey);
            if (billInfo == null) {
                continue;
            }
            if (billInfo.isHasPermission()) {
                hasAnyPermission = true;
                break;
            }
        }
        // 渲染汇总面板
        FlexPanelAp summaryPanel = null;
        if (hasAnyPermission) {
            // The summary is computed over every passed id, not only the first ten shown as cards.
            summaryPanel = createSummaryPanel(entityNumber, billIds);
        }
        // createSummaryPanel returns null when no summary line could be produced; a slot is
        // reserved only when a panel exists.
        boolean showSummary = summaryPanel != null;
        if (showSummary) {
            length++;
        }

        int index = 0;
        FlexPanelAp[] panels = new FlexPanelAp[length];
        // 展示汇总摘要信息
        if (showSummary) {
            // The summary takes slot 0 and pushes the cards to start at slot 1.
            panels[0] = summaryPanel;
            index = 1;
        }

        for (BillRelation relation : relations) {
            String uniqueKey = relation.getUniqueKey();
            relation.setHasCustomRelation(hasCustomRelation);
            CardBillInfo billInfo = billMap.get(uniqueKey);
            // A bill with no card info is treated as unreadable.
            relation.setHasPermission(billInfo != null && billInfo.isHasPermission());
            BillCardData cardData = relation.getCardData();
            if (billInfo != null) {
                cardData.setBill(billInfo.getBill());
                cardData.addCanNotReadFields(billInfo.getCanNotReadFields());
            }
            FlexPanelAp cardPanel = createCardPanel(relation);
            panels[index++] = cardPanel;
        }

        // 显示“查看全部”链接
        if (exceedLimit) {
            // index now points at the single slot reserved for the link by the exceedLimit term in
            // length.
            panels[index] = createLinkPanel("all", "stacked");
        }

        // 更新主容器下的子控件
        updateMetadata("mainpanel", panels);
    }

    /**
     * Returns a fixed-size 128px card with a background image, a heading label and up to three
     * text lines. Returns null when getSummaryFieldValue yields no lines, so the caller skips the
     * summary slot.
     */
    private FlexPanelAp createSummaryPanel(String entityNumber, List<String> billIds) {
        Map<String, String> fieldMap = getSummaryFieldValue(entityNumber, billIds);
        if (fieldMap.isEmpty()) {
            return null;
        }
        FlexPanelAp panel = new FlexPanelAp();
        panel.setKey(getControlKey(panel));
        panel.setRadius("4px");
        Style cardPanelStyle = new Style();
        Margin cardPanelMargin = new Margin();
        cardPanelMargin.setBottom("10px");
        cardPanelStyle.setMargin(cardPanelMargin);
        panel.setStyle(cardPanelStyle);
        panel.setWidth(new LocaleString("100%"));
        panel.setHeight(new LocaleString("128px"));
        panel.setShrink(0);
        panel.setGrow(0);
        panel.setAlignItems("stretch");
        panel.setWrap(false);
        panel.setDirection("column");
        panel.setBackgroundImg("/workflow/images/pc/other/lcfwy_bpm_billrelationgraph_summary_294_128.png");

        FlexPanelAp contentPanel = this.createContentPanel(fieldMap.get(LINE_FIRST), fieldMap.get(LINE_SECOND),
            fieldMap.get(LINE_THIRD));
        // Uses the padding object of the content panel's style, so the style and padding built by
        // createContentPanel must be non-null.
        Padding padding = contentPanel.getStyle().getPadding();
        padding.setTop("14px");
        padding.setBottom("25px");
        LabelAp label = new LabelAp();
        label.setKey(getControlKey(label));
        label.setName(new LocaleString(ResManager.loadKDString("汇总摘要信息",
            "BpmBillRelationGraphViewStackedBillPlugin_1", "bos-wf-formplugin", new Object[0])));
        label.setControlLoading(true);
        label.setFontSize(14);
        label.setFontWeight("400");
        label.setForeColor("#212121");
        Style labelStyle = new Style();
        Margin labelMargin = new Margin();
        labelMargin.setBottom("5px");
        labelStyle.setMargin(labelMargin);
        label.setStyle(labelStyle);
        // Inserted at index 0 so the heading sits above the three lines in the column layout.
        contentPanel.getItems().add(0, label);

        panel.getItems().add(contentPanel);
        return panel;
    }

    /**
     * Builds the text of up to three summary lines keyed by LINE_FIRST, LINE_SECOND and
     * LINE_THIRD. Each config becomes one of three things: a masked line if the user cannot read
     * its field, a queued aggregate if it sums a decimal field, or a text line from getShowValue.
     * Queued aggregates are then computed in one grouped-less query over all ids and formatted
     * against the first bill.
     */
    private Map<String, String> getSummaryFieldValue(String entityNumber, List<String> billIds) {
        Map<String, String> result = new HashMap<>();
        Set<String> entityNumbers = new HashSet<>();
        entityNumbers.add(entityNumber);
        Map<String, BillCardTpl> billCardTplMap = BizFlowGraphUtil.getBillCardDataFields(entityNumbers);
        // Only the stacked-card template is used; without it, or without configs for the entity,
        // the result is empty and no summary is shown.
        BillCardTpl stackedCardTpl = billCardTplMap.get("bpm_billrelation_stkcard");
        if (stackedCardTpl == null) {
            return result;
        }
        List<BillCardConfig> configs = stackedCardTpl.getBillCardConfigs(entityNumber);
        if (configs == null || configs.isEmpty()) {
            return result;
        }
        // 获取无权阅读的字段
        Set<String> canNotReadFields = new HashSet<>();
        // Unreadable fields from every rule of this user, app and entity are merged into one set.
        // A field hidden by any rule is masked.
        long userId = RequestContext.get().getCurrUserId();
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        String appId = BizFlowGraphUtil.getAppId(entityNumber, getView().getFormShowParameter().getAppId());
        FieldControlRules fieldControlRules = permissionService.getFieldControlRules(userId, appId, entityNumber);
        if (fieldControlRules != null && !WfUtils.isEmptyForCollection(fieldControlRules.getFieldControlRuleDtos())) {
            List<FieldControlRuleDto> ruleDtos = fieldControlRules.getFieldControlRuleDtos();
            for (FieldControlRuleDto ruleDto : ruleDtos) {
                FieldControlRule fieldRule = ruleDto.getFieldControlRule();
                if (fieldRule == null || !WfUtils.isNotEmptyForCollection(fieldRule.getCanNotReadFields())) {
                    continue;
                }
                canNotReadFields.addAll(fieldRule.getCanNotReadFields());
            }
        }

        Set<String> sqlFields = new HashSet<>();
        Set<String> functionFields = new HashSet<>();
        int count = billIds.size();
        String alias = LINE_FIRST;
        // configs holds at least one entry here, so the first line is always produced in some
        // form.
        BillCardConfig config = configs.get(0);
        Map<String, BillCardConfig> aliasConfigMap = new LinkedHashMap<>();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // The permission check comes first, so an unreadable field is masked even when it would be
        // summed.
        if (canNotReadFields.contains(config.getField())) {
            result.put(alias, getAsteriskText(config.getShowContent()));
        } else if (isSumFunction(config, entityType)) {
            aliasConfigMap.put(alias, config);
            buildQuerySummaryFields(sqlFields, functionFields, alias, config, entityType);
        } else {
            result.put(alias, getShowValue(count, config));
        }

        // Configs past the third are never read.
        int size = configs.size();
        if (size > 1) {
            alias = LINE_SECOND;
            config = configs.get(1);
            if (canNotReadFields.contains(config.getField())) {
                result.put(alias, getAsteriskText(config.getShowContent()));
            } else if (isSumFunction(config, entityType)) {
                aliasConfigMap.put(alias, config);
                buildQuerySummaryFields(sqlFields, functionFields, alias, config, entityType);
            } else {
                result.put(alias, getShowValue(count, config));
            }
        }

        if (size > 2) {
            alias = LINE_THIRD;
            config = configs.get(2);
            if (canNotReadFields.contains(config.getField())) {
                result.put(alias, getAsteriskText(config.getShowContent()));
            } else if (isSumFunction(config, entityType)) {
                aliasConfigMap.put(alias, config);
                buildQuerySummaryFields(sqlFields, functionFields, alias, config, entityType);
            } else {
                result.put(alias, getShowValue(count, config));
            }
        }

        // With no queued aggregates no query runs, and the lines built so far are the whole
        // result.
        if (aliasConfigMap.isEmpty()) {
            return result;
        }

        String algoKey = "wf.billRelationGraph.queryStackedCardSummary";
        // Produces e.g. "sum(amount) first,sum(qty) second", one entry per queued alias.
        String funcQueryField = WfUtils.listToString(functionFields, ",");
        Object billId = billIds.get(0);
        QFilter idFilter = new QFilter("id", "in", billIds);
        // The id filter and the single-bill id must match the primary key type, so string ids are
        // converted to longs when the key is long.
        boolean isLongType = BizFlowGraphUtil.isLongType(BizFlowGraphUtil.getEntityPKType(entityNumber));
        if (isLongType) {
            billId = Long.valueOf(billIds.get(0));
            idFilter = new QFilter("id", "in", WfUtils.stringListToLongArray(billIds));
        }
        try (DataSet ds = QueryServiceHelper.queryDataSet(algoKey, entityNumber, funcQueryField,
            new QFilter[] {idFilter}, null);) {
            // Only the first row of the aggregate result is read.
            if (ds.hasNext()) {
                Row row = ds.next();
                QFilter[] filters = {new QFilter("id", "=", billId)};
                String queryField = WfUtils.listToString(sqlFields, ",");
                // Loads the first bill with the summed fields and their control properties so the
                // formatter has a bill to read them from.
                DynamicObject bill = BusinessDataServiceHelper.loadSingle(entityNumber, queryField, filters);
                for (Map.Entry<String, BillCardConfig> entry : aliasConfigMap.entrySet()) {
                    String aliasField = entry.getKey();
                    BillCardConfig cardConfig = entry.getValue();
                    Object value = row.get(aliasField);
                    Object formatedValue = getFormattedValue(bill, cardConfig.getField(), value);
                    result.put(aliasField, String.format(LINE_TEXT_TPL, cardConfig.getShowContent(), formatedValue));
                }
            }
        } catch (Exception e) {
            logger.error(String.format("query stackedCard value failed: %s", WfUtils.getExceptionStacktrace(e)));
        }
        return result;
    }

    private String getAsteriskText(String showContent) {
        return String.format(LINE_TEXT_TPL, showContent, "******");
    }

    /**
     * Returns the formatted number or currency text, or the raw aggregate value if formatting
     * throws.
     */
    private Object getFormattedValue(DynamicObject bill, String field, Object value) {
        Object formattedValue = value;
        try {
            // 格式化数值：增加分组符及设置币别字典值等操作
            formattedValue = ExpressionCalculatorUtil.numberOrCurrencyFormatIncludeEntryType(bill, field, value, true);
        } catch (Exception fe) {
            logger.info(WfUtils.getExceptionStacktrace(fe));
        }
        return formattedValue;
    }

    /**
     * Only the "count" aggregate appends a value, the size of the full id list; any other non-sum
     * aggregate shows the label alone.
     */
    private String getShowValue(int count, BillCardConfig config) {
        if ("count".equals(config.getAggregateFunction())) {
            return String.format(LINE_TEXT_TPL, config.getShowContent(), count);
        }
        return config.getShowContent();
    }

    /**
     * Adds to sqlFields the field plus, for amount or quantity properties, their non-empty control
     * property name, so loadSingle fetches what formatting needs. Also adds the aggregate
     * expression aliased to the line key.
     */
    private void buildQuerySummaryFields(final Set<String> sqlFields, final Set<String> functionFields,
        final String alias, final BillCardConfig config, MainEntityType entityType) {
        String field = config.getField();
        DynamicProperty property = entityType.getProperty(field);
        if (property instanceof AmountProp) {
            AmountProp amountProp = (AmountProp)property;
            String propName = amountProp.getControlPropName();
            if (WfUtils.isNotEmpty(propName)) {
                sqlFields.add(propName);
            }
        } else if (property instanceof QtyProp) {
            QtyProp qtyProp = (QtyProp)property;
            String propName = qtyProp.getControlPropName();
            if (WfUtils.isNotEmpty(propName)) {
                sqlFields.add(propName);
            }
        }
        sqlFields.add(field);
        // E.g. aggregate "sum", field "amount" and alias "first" give "sum(amount) first".
        functionFields.add(String.format("%s(%s) %s", config.getAggregateFunction(), field, alias));
    }

    /**
     * 若聚合函数是sum的，判断指标字段类型是否为数值型，不是则取字段值拼接
     */
    private boolean isSumFunction(BillCardConfig config, MainEntityType entityType) {
        // A sum over a non-decimal property returns false, so that config falls through to
        // getShowValue instead of the query.
        boolean isSumFunction = "sum".equals(config.getAggregateFunction());
        if (isSumFunction) {
            DynamicProperty property = entityType.getProperty(config.getField());
            return property instanceof DecimalProp;
        }
        return isSumFunction;
    }

    /**
     * True when at least one enabled relation model has this entity as source or target and a
     * relation type other than botp or dap. A null count is read as false.
     */
    private boolean hasCustomRelationEntityNumbers(String entityNumber) {
        QFilter[] filters = {new QFilter("enable", "=", true),
            new QFilter("relationtype", "not in", new String[] {"botp", "dap"}), // 自定义关联
            new QFilter("srcbill", "=", entityNumber).or(new QFilter("targetbill", "=", entityNumber))};
        Long count = getRepositoryService().getEntityCountByFilter("bpm_billrelationmodel", filters);
        return count != null && count > 0;
    }

    /**
     * 显示单据列表。
     */
    @Override
    protected void showAll(String key) {
        // The parameters are read again from the form; they are the same ones afterCreateNewData
        // used.
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String entityNumber = (String)showParameter.getCustomParam(ENTITYNUMBER);
        List<String> billIds = (List<String>)showParameter.getCustomParam(BILLIDS);
        BillTypeInfo billType = null;
        String billTypeIdStr = (String)showParameter.getCustomParam("billTypeId");
        String layoutFormId = (String)showParameter.getCustomParam("layoutFormId");
        // A bill type is passed to the list only when both the type id and the layout form id are
        // present; otherwise billType stays null.
        if (WfUtils.isNotEmpty(billTypeIdStr) && WfUtils.isNotEmpty(layoutFormId)) {
            String billTypeName = null;
            Long billTypeId = Long.valueOf(billTypeIdStr);
            DynamicObject billTypeObj = QueryServiceHelper.queryOne("bos_billtype", "name",
                new QFilter[] {new QFilter("id", "=", billTypeId)});
            // If no bill type record matches, the name stays null but the BillTypeInfo is still
            // built.
            if (billTypeObj != null) {
                billTypeName = billTypeObj.getString("name");
            }
            billType = new BillTypeInfo(billTypeId, billTypeName, layoutFormId);
        }
        // The full id list is passed, including ids beyond the ten shown as cards.
        showBillList(entityNumber, billType, billIds);
    }
}
