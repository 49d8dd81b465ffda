/*
 * Builds dynamic bill-relation cards for a workflow form and routes the clicks made on them. The
 * card builders assemble trees of FlexPanelAp, LabelAp and ImageAp metadata, and updateMetadata
 * pushes those trees into an existing control on the view. Each control key comes from
 * getControlKey, which draws on one instance counter. Clickable labels get keys that begin with
 * "link" and carry data after '-' separators. onGetControl creates matching server-side Label
 * controls, and click dispatches by key prefix to showBillPage, showMore or showAll. Bill pages
 * and lists open through a CardLinkManager built from the form's "permStrategy" parameter, and
 * getBillNoMap fetches bill numbers for a set of ids.
 */
package kd.bos.workflow.bpm.monitor.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bizflow.graph.handler.CardLinkManager;
import kd.bos.workflow.bizflow.graph.model.BillCardData;
import kd.bos.workflow.bizflow.graph.model.BillRelation;
import kd.bos.workflow.bizflow.graph.model.BillTypeInfo;
import kd.bos.workflow.bizflow.graph.util.BizFlowGraphUtil;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;

/**
 * 单据卡片基础插件
 */
public abstract class AbstractBpmBillRelationCardDetailPlugin extends AbstractWorkflowPlugin {
    /**
     * Counter shared by every getControlKey call on this plugin instance. It is seeded with the
     * current time in milliseconds and incremented once per key, so keys generated by this
     * instance do not repeat.
     */
    private long index = System.currentTimeMillis();
    private static final String TWO_STRINGS_TEMPLATE = "%s_%s";
    private static final String THREE_STRINGS_TEMPLATE = "%s-%s-%s";
    protected static final char DATA_SEPARATOR = '-';
    protected static final String PREFIX_CONTAINER = "container";

    protected static final String LINK_TYPE_ALL = "all";
    protected static final String LINK_TYPE_MORE = "more";

    protected static final String PREFIX_LINK = "link";
    /**
     * These resolve to "link_bill", "link_more" and "link_all". All three start with PREFIX_LINK,
     * which onGetControl relies on.
     */
    protected static final String PREFIX_LINK_BILL = String.format(TWO_STRINGS_TEMPLATE, PREFIX_LINK, "bill");
    protected static final String PREFIX_LINK_MORE = String.format(TWO_STRINGS_TEMPLATE, PREFIX_LINK, LINK_TYPE_MORE);
    protected static final String PREFIX_LINK_ALL = String.format(TWO_STRINGS_TEMPLATE, PREFIX_LINK, LINK_TYPE_ALL);
    protected static final String PANEL_MAIN = "mainpanel";

    protected static final String VALUE_START = "start";
    protected static final String VALUE_CENTER = "center";
    protected static final String VALUE_STRETCH = "stretch";
    protected static final String DIRECTION_ROW = "row";
    protected static final String DIRECTION_COLUMN = "column";
    protected static final String COLOR_LINK = "#0E5FD8";
    protected static final String COLOR_GREY = "#666666";
    /**
     * Dynamically added controls have no server-side instance, so one is built here on request.
     * Without it, clicks and updates on those keys would have nothing to reach.
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        String key = e.getKey();
        // One branch covers bill, more and all links. The label registers this plugin as its click
        // listener, which is how click receives events from labels created at runtime.
        if (key.startsWith(PREFIX_LINK)) {
            Label label = new Label();
            label.setKey(key);
            label.setView(getView());
            label.addClickListener(this);
            e.setControl(label);
        } else if (key.startsWith(PREFIX_CONTAINER)) {
            Container container = new Container();
            container.setKey(key);
            container.setView(getView());
            e.setControl(container);
        }
    }

    @Override
    public void click(EventObject evt) {
        // The full control key is passed on, not just its data part. The handlers parse the key
        // themselves.
        Control ctl = (Control) evt.getSource();
        String key = ctl.getKey();
        // The three prefixes differ after "link_", so at most one of these branches matches. Other
        // sources fall through to the parent handler.
        if (key.startsWith(PREFIX_LINK_BILL)) {
            showBillPage(key);
        } else if (key.startsWith(PREFIX_LINK_MORE)) {
            showMore(key);
        } else if (key.startsWith(PREFIX_LINK_ALL)) {
            showAll(key);
        } else {
            super.click(evt);
        }
    }

    /**
     * Returns the text between the first and the last '-'. For example, "link_more-ab-labelap1001"
     * yields "ab". The key must contain at least two '-' characters, otherwise substring gets an
     * end index before its start.
     */
    protected String getIdentification(String key) {
        return key.substring(key.indexOf(DATA_SEPARATOR) + 1, key.lastIndexOf(DATA_SEPARATOR));
    }

    /**
     * 查看全部
     * @param identification 扩展的唯一标识
     */
    protected void showAll(String identification) {

    }

    /**
     * 查看更多
     * @param identification 扩展的唯一标识
     */
    protected void showMore(String identification) {

    }

    /**
     * 跳转单据卡片
     * @param key controlKey
     */
    protected void showBillPage(String key) {
        IFormView view = getView();
        // Bill link keys have the form "link_bill_<key>-<entityNumber>-<businessKey>". The
        // business key is everything after the last '-', and the entity number is everything
        // between the first and the last '-'.
        String businessKey = key.substring(key.lastIndexOf(DATA_SEPARATOR) + 1, key.length());
        String entityNumber = key.substring(key.indexOf(DATA_SEPARATOR) + 1, key.lastIndexOf(DATA_SEPARATOR));
        getCardLinkManager(view).clickShowSingleBillLink(view, entityNumber, businessKey);
    }

    /**
     * 跳转单据列表
     * @param entityNumber 单据实体编码
     * @param billIds 单据id集合
     */
    protected void showBillList(String entityNumber, List<String> billIds) {
        // Delegates with no bill type, leaving the filter to the id list alone.
        showBillList(entityNumber, null, billIds);
    }
    /**
     * 跳转单据列表
     * @param entityNumber 单据实体编码
     * @param billType 单据类型
     * @param billIds 单据id集合
     */
    protected void showBillList(String entityNumber, BillTypeInfo billType, List<String> billIds) {
        IFormView view = getView();
        // The entity's display name is looked up from metadata and passed to the link manager
        // together with the entity number and ids.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        String entityName = String.valueOf(entityType.getDisplayName());
        getCardLinkManager(view).clickShowBillListLink(view, entityName, entityNumber, billType, billIds);
    }
    /**
     * 获取单据卡片或列表的跳转管理器
     * @param view 视图
     * @return 单据卡片或列表的跳转管理器
     */
    private CardLinkManager getCardLinkManager(IFormView view) {
        // A new manager is made on each call, carrying the "permStrategy" custom parameter the
        // form was opened with.
        String permStrategy = (String) view.getFormShowParameter().getCustomParam("permStrategy");
        return new CardLinkManager(permStrategy);
    }
    /**
     * 更新控件元数据
     * @param ctrlKey 要更新的控件标识
     * @param controls 动态加载的控件
     */
    protected void updateMetadata(String ctrlKey, ControlAp<?>... controls) {
        // The created controls are sent under "items", so the view updates the children of the
        // control named ctrlKey. Null entries in controls are dropped first.
        Map<String, Object> metadata = new HashMap<>();
        List<Map<String, Object>> items = getCreatedControls(controls);
        metadata.put("items", items);
        getView().updateControlMetadata(ctrlKey, metadata);
    }

    /**
     * 获取动态创建控件的list
     * @param controls 动态加载的控件
     * @return List[map[creators满足条件的动态控件元数据，NULL值则去除]]
     */
    protected List<Map<String, Object>> getCreatedControls(ControlAp<?>... controls) {
        List<Map<String, Object>> items = new ArrayList<>();

        // Each non-null ControlAp is turned into its metadata map in argument order, so the order
        // of the arguments sets the on-screen order.
        for (ControlAp<?> control : controls) {
            if (control != null) {
                items.add(control.createControl());
            }
        }
        return items;
    }

    /**
     * 获取单据id对应的单据号
     * @param entityType 单据实体类型
     * @param billIds 单据id
     * @return Map[key=entityNumber_id,value=billNo]
     */
    protected Map<String, String> getBillNoMap(MainEntityType entityType, List<String> billIds) {
        // 单据编号的标识字段
        String billNoField = null;
        // Only bill entity types expose a bill-number field. For any other type billNoField stays
        // null and the method returns an empty map without querying.
        if (entityType instanceof BillEntityType) {
            billNoField = ((BillEntityType) entityType).getBillNo();
        }
        // 主键字段
        String idField = "id";

        String entityNumber = entityType.getName();
        // Keys are "<entityNumber>_<id>". For example, entity "ab" with id 42 maps "ab_42" to that
        // bill's number. Ids the query does not find are simply absent from the map.
        Map<String, String> billNoMap = new HashMap<>(billIds.size());

        if (WfUtils.isNotEmpty(billNoField)) {
            // 查询所有的单据号
            QFilter[] filters = null;
            // 单据id的类型
            Class<?> pkType = entityType.getPrimaryKey().getPropertyType();
            // The filter values must match the primary key type. For long keys each string id goes
            // through Long.valueOf, which throws on any id that is not numeric. Other key types
            // use the strings unchanged.
            if (BizFlowGraphUtil.isLongType(pkType)) {
                List<Long> ids = new ArrayList<>(billIds.size());
                for (String billId : billIds) {
                    ids.add(Long.valueOf(billId));
                }
                filters = new QFilter[] {new QFilter(idField, "in", ids)};
            } else {
                filters = new QFilter[] {new QFilter(idField, "in", billIds)};
            }

            // A single query fetches only the id and bill-number columns for all requested ids.
            DynamicObjectCollection datas = QueryServiceHelper.query(entityNumber,
                String.format("%s,%s", idField, billNoField), filters);
            for (DynamicObject data : datas) {
                String id = String.valueOf(data.get(idField));
                String billNo = data.getString(billNoField);
                billNoMap.put(String.format(TWO_STRINGS_TEMPLATE, entityNumber, id), billNo);
            }
        }
        return billNoMap;
    }

    /**
     * 生成单据卡片的父容器panel
     * @param relation 单据关系
     * @return panel
     */
    protected FlexPanelAp createCardPanel(BillRelation relation) {
        // The outer card is a 128px-high full-width column with a 1px grey border and a 10px
        // bottom margin. It neither grows nor shrinks inside its parent.
        FlexPanelAp cardPanel = new FlexPanelAp();
        cardPanel.setKey(getControlKey(cardPanel));
        cardPanel.setRadius("4px");

        Style cardPanelStyle = new Style();
        Margin cardPanelMargin = new Margin();

        cardPanelMargin.setBottom("10px");
        cardPanelStyle.setMargin(cardPanelMargin);

        Border cardPanelBorder = new Border();
        // Produces "1px_solid_#D9D9D9", the underscore-separated border form used for all four
        // sides.
        String borderStyle = String.format("%dpx_solid_%s", 1, "#D9D9D9");
        cardPanelBorder.setLeft(borderStyle);
        cardPanelBorder.setRight(borderStyle);
        cardPanelBorder.setTop(borderStyle);
        cardPanelBorder.setBottom(borderStyle);
        cardPanelStyle.setBorder(cardPanelBorder);
        cardPanel.setStyle(cardPanelStyle);

        cardPanel.setWidth(new LocaleString("100%"));
        cardPanel.setHeight(new LocaleString("128px"));
        cardPanel.setShrink(0);
        cardPanel.setGrow(0);
        cardPanel.setAlignItems(VALUE_STRETCH);
        cardPanel.setWrap(false);
        cardPanel.setDirection(DIRECTION_COLUMN);

        // With permission, the card stacks the title panel above the content panel. Without
        // permission, only a centred placeholder image and a "no view permission" label are shown,
        // so no bill data reaches the card.
        if (relation.isHasPermission()) {
            FlexPanelAp titlePanel = createTitlePanel(relation);
            cardPanel.getItems().add(titlePanel);
            FlexPanelAp contentPanel = createContentPanel(relation);
            cardPanel.getItems().add(contentPanel);
        } else {
            // These override the stretch alignment set above, so the placeholder is centred on
            // both axes.
            cardPanel.setAlignItems(VALUE_CENTER);
            cardPanel.setJustifyContent(VALUE_CENTER);

            ImageAp noPermissionImg = new ImageAp();
            noPermissionImg.setKey(getControlKey(noPermissionImg));
            noPermissionImg.setWidth(new LocaleString("126px"));
            noPermissionImg.setHeight(new LocaleString("72px"));
            noPermissionImg.setImageKey("/workflow/images/pc/other/lcfwy_customrelation_noperm_126_72.png");
            noPermissionImg.setShrink(0);
            noPermissionImg.setSectionMagnifier(false);
            noPermissionImg.setControlLoading(true);
            cardPanel.getItems().add(noPermissionImg);

            LabelAp noPermissionLabel = new LabelAp();
            noPermissionLabel.setClickable(true);
            noPermissionLabel.setKey(getControlKey(noPermissionLabel));
            noPermissionLabel.setName(new LocaleString(ResManager.loadKDString("无查看权限",
                "AbstractBpmBillRelationCardDetailPlugin_3", "bos-wf-formplugin")));
            noPermissionLabel.setControlLoading(true);
            noPermissionLabel.setForeColor("#999999");
            cardPanel.getItems().add(noPermissionLabel);
        }
        return cardPanel;
    }
    /**
     * 生成单据卡片标题panel
     * @param relation 单据关系
     * @return 标题panel
     */
    private FlexPanelAp createTitlePanel(BillRelation relation) {
        FlexPanelAp titlePanel = new FlexPanelAp();
        titlePanel.setKey(getControlKey(titlePanel));
        titlePanel.setAlignContent(VALUE_CENTER);

        Style titlePanelStyle = new Style();
        Padding titlePanelPadding = new Padding();
        titlePanelPadding.setLeft("12px");
        titlePanelPadding.setRight("12px");
        titlePanelPadding.setTop("8px");
        titlePanelPadding.setBottom("4px");
        titlePanelStyle.setPadding(titlePanelPadding);

        Border titlePanelBorder = new Border();
        // Gives "1px_dashed_#E5E5E5" on the bottom side only, as a divider between the title and
        // the content.
        String borderStyle = String.format("%dpx_%s_%s", 1, "dashed", "#E5E5E5");
        titlePanelBorder.setBottom(borderStyle);
        titlePanelStyle.setBorder(titlePanelBorder);
        titlePanel.setStyle(titlePanelStyle);

        titlePanel.setHeight(new LocaleString("57px"));
        titlePanel.setWrap(false);
        titlePanel.setShrink(0);
        titlePanel.setGrow(0);
        titlePanel.setAlignItems(VALUE_CENTER);
        titlePanel.setJustifyContent(VALUE_CENTER);
        titlePanel.setDirection(DIRECTION_ROW);

        // The text panel grows to fill the row. The 32px icon panel is appended to its right only
        // when the relation has a custom relation.
        FlexPanelAp titleTextPanel = createTitleTextPanel(relation);
        titlePanel.getItems().add(titleTextPanel);
        if (relation.isHasCustomRelation()) {
            FlexPanelAp imagePanel = createTitleImagePanel();
            titlePanel.getItems().add(imagePanel);
        }
        return titlePanel;
    }

    /**
     * 生成单据卡片标题文字panel
     * @param relation 单据关系
     * @return 文字panel
     */
    private FlexPanelAp createTitleTextPanel(BillRelation relation) {
        FlexPanelAp titleTextPanel = new FlexPanelAp();
        titleTextPanel.setKey(getControlKey(titleTextPanel));

        // 设置父容器的align-items
        titleTextPanel.setShrink(1);
        titleTextPanel.setAlignItems(VALUE_STRETCH);
        titleTextPanel.setGrow(1);
        titleTextPanel.setWrap(false);
        titleTextPanel.setAlignItems(VALUE_START);
        titleTextPanel.setDirection(DIRECTION_COLUMN);

        LabelAp titleLabel = new LabelAp();
        titleLabel.setKey(getControlKey(titleLabel));

        Style titleLabelStyle = new Style();
        Margin titleLabelMargin = new Margin();
        titleLabelMargin.setBottom("2px");
        titleLabelStyle.setMargin(titleLabelMargin);
        titleLabel.setStyle(titleLabelStyle);

        titleLabel.setName(new LocaleString(relation.getEntityName()));
        titleLabel.setControlLoading(true);
        titleLabel.setFontSize(14);
        titleLabel.setFontWeight("400");
        titleLabel.setForeColor("#212121");
        titleLabel.setWidth(new LocaleString("100%"));
        titleLabel.setAutoTextWrap(false);
        titleTextPanel.getItems().add(titleLabel);

        LabelAp subTitleLabel = new LabelAp();
        subTitleLabel.setClickable(true);
        // The key embeds the data showBillPage later parses, for example
        // "link_bill_labelap1001-ab-123". Because the entity number is read between the first and
        // last '-', the generated part before it must contain no '-'.
        subTitleLabel.setKey(String.format("%s_%s-%s-%s", PREFIX_LINK_BILL, getControlKey(subTitleLabel),
            relation.getEntityNumber(), relation.getBusinessKey()));
        subTitleLabel.setName(new LocaleString(relation.getBillNo()));
        subTitleLabel.setControlLoading(true);
        subTitleLabel.setForeColor(COLOR_LINK);
        subTitleLabel.setAutoTextWrap(false);
        // Applies a fixed, pre-encoded custom style string to the bill-number link. It is passed
        // through as-is.
        subTitleLabel.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiwqAvKiogXG4qIOagt+S+i1xuKiDmlK/mjIHljp/nlJ9jc3PmoLflvI/lhpnms5Vcbiog5b2T5YmN5YWD57Sg55qEY2xhc3NOYW1l5L2/55SoIFwiJFwiIOS7o+abv++8jOS4jeaUr+aMgeiHquWumuS5ieWFg+e0oGNsYXNzTmFtZVxuKiDnm67liY3mj5DkvpvkuInkuKrmoLfmnb/vvIzmiZPlvIDms6jph4rljbPlj6/kvb/nlKhcbiog5rOo6YeK5YaF5a655Lya6KKr6L+H5ruk5LiN5bGV56S6XG4qIOWmgumcgOS9v+eUqOW5s+WPsOS4u+mimOiJsu+8jOWPr+S7peS9v+eUqCd0aGVtZUNvbG9yJ+adpeS7o+aMh1xuICovXG4vKipcbiog5b2T5YmN5YWD57Sg6IOM5pmv6aKc6Imy6Lef6ZqP5Li76aKY6ImyXG4qL1xuLyoqXG4kIHtcbsKgwqBiYWNrZ3JvdW5kOid0aGVtZUNvbG9yJztcbsKgfVxuKi9cbsKgLyoqXG4qIOS/ruaUueW9k+WJjeWFg+e0oOiDjOaZr+minOiJslxuKi9cbi8qKlxuJCB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG7CoC8qKlxuKiDkv67mlLnlvZPliY3lhYPntKBob3ZlcuaViOaenFxuwqAgKi9cbi8qKlxuJDpob3ZlciB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG4vKipcbiAqIOS/ruaUueW9k+WJjeWFg+e0oOS4umRpduagh+etvuWtkOWFg+e0oFxuKi9cbi8qKlxuJCA+IGRpdiB7XG7CoGJhY2tncm91bmQ6cmVkO1xuwqB9XG4gKi9cbiR7XG4gIFx0dGV4dC1kZWNvcmF0aW9uOiB1bmRlcmxpbmU7XG5cdG1heC13aWR0aDogMjIwcHg7XG59In0=");
        titleTextPanel.getItems().add(subTitleLabel);
        return titleTextPanel;
    }

    /**
     * 生成单据卡片标题图标panel
     * @return 图标panel
     */
    private FlexPanelAp createTitleImagePanel() {
        /* 图标容器 */
        FlexPanelAp titleImagePanel = new FlexPanelAp();
        titleImagePanel.setKey(getControlKey(titleImagePanel));
        titleImagePanel.setAlignContent(VALUE_CENTER);
        titleImagePanel.setShrink(0);
        titleImagePanel.setGrow(0);
        titleImagePanel.setAlignItems(VALUE_CENTER);
        titleImagePanel.setJustifyContent(VALUE_CENTER);
        titleImagePanel.setWrap(false);
        titleImagePanel.setDirection(DIRECTION_COLUMN);
        titleImagePanel.setBackColor("#E3EBFF");
        titleImagePanel.setRadius("16px");
        titleImagePanel.setWidth(new LocaleString("32px"));
        titleImagePanel.setHeight(new LocaleString("32px"));

        ImageAp titleImage = new ImageAp();
        titleImage.setKey(getControlKey(titleImage));
        titleImage.setWidth(new LocaleString("24px"));
        titleImage.setHeight(new LocaleString("24px"));
        /* 连线的图标 */
        titleImage.setImageKey("/workflow/icons/pc/other/lcfwy_customrelation_24_24.png");
        titleImage.setShrink(0);
        titleImage.setSectionMagnifier(false);
        titleImage.setControlLoading(true);
        titleImagePanel.getItems().add(titleImage);

        return titleImagePanel;
    }
    /**
     * 生成单据卡片内容panel
     * @param relation 单据关系
     * @return 内容panel
     */
    private FlexPanelAp createContentPanel(BillRelation relation) {
        // Card content shows name, department and status from the relation's card data, in that
        // order from top to bottom.
        BillCardData data = relation.getCardData();
        return createContentPanel(data.getName(), data.getDepartment(), data.getStatus());
    }
    /**
     * 生成单据卡片内容panel
     * @param textOne 卡片内容字段一
     * @param textTwo 卡片内容字段二
     * @param textThree 卡片内容字段三
     * @return 内容panel
     */
    protected FlexPanelAp createContentPanel(String textOne, String textTwo, String textThree) {

        // Takes the remaining card height (grow 1) and spaces its three grey labels evenly in a
        // column. Any of the three texts may be shown as given, including null.
        FlexPanelAp contentPanel = new FlexPanelAp();
        contentPanel.setKey(getControlKey(contentPanel));
        Style contentPanelStyle = new Style();
        Padding contentPanelPadding = new Padding();
        contentPanelPadding.setLeft("12px");
        contentPanelPadding.setRight("12px");
        contentPanelPadding.setTop("4px");
        contentPanelPadding.setBottom("8px");
        contentPanelStyle.setPadding(contentPanelPadding);
        contentPanel.setStyle(contentPanelStyle);

        contentPanel.setAlignItems(VALUE_STRETCH);
        contentPanel.setJustifyContent("space-around");
        contentPanel.setGrow(1);
        contentPanel.setWrap(false);
        contentPanel.setDirection(DIRECTION_COLUMN);

        LabelAp labelOne = new LabelAp();
        labelOne.setKey(getControlKey(labelOne));
        labelOne.setName(new LocaleString(textOne));
        labelOne.setControlLoading(true);
        labelOne.setForeColor(COLOR_GREY);
        contentPanel.getItems().add(labelOne);

        LabelAp labelTwo = new LabelAp();
        labelTwo.setKey(getControlKey(labelTwo));
        labelTwo.setName(new LocaleString(textTwo));
        labelTwo.setControlLoading(true);

        labelTwo.setForeColor(COLOR_GREY);
        contentPanel.getItems().add(labelTwo);

        LabelAp labelThree = new LabelAp();
        labelThree.setKey(getControlKey(labelThree));
        labelThree.setName(new LocaleString(textThree));
        labelThree.setControlLoading(true);
        labelThree.setForeColor(COLOR_GREY);
        contentPanel.getItems().add(labelThree);
        return contentPanel;
    }

    /**
     * 生成查看更多或查看全部panel
     * @param linkType 类型
     * @param identification 标识（实体编码或关联编码）
     * @return panel
     */
    protected FlexPanelAp createLinkPanel(String linkType, String identification) {
        // 查看更多/查看全部
        FlexPanelAp linkPanel = new FlexPanelAp();
        linkPanel.setKey(getControlKey(linkPanel));
        linkPanel.setShrink(0);
        linkPanel.setGrow(0);
        linkPanel.setWidth(new LocaleString("100%"));
        linkPanel.setJustifyContent(VALUE_CENTER);

        LabelAp linkLabel = new LabelAp();
        String caption = null;
        String ctrlKey = getControlKey(linkLabel);
        // Only the exact value "more" selects the "view more" caption. Any other linkType,
        // including null, gets the "view all" caption and prefix.
        if (LINK_TYPE_MORE.equals(linkType)) {
            caption = ResManager.loadKDString("查看更多", "AbstractBpmBillRelationCardDetailPlugin_1", "bos-wf-formplugin");
            // Gives keys such as "link_more-ab-labelap1001". getIdentification later recovers "ab"
            // from it, and the trailing generated key keeps several links with the same
            // identification distinct.
            ctrlKey = String.format(THREE_STRINGS_TEMPLATE, PREFIX_LINK_MORE, identification, ctrlKey);
        } else {
            caption = ResManager.loadKDString("查看全部", "AbstractBpmBillRelationCardDetailPlugin_2", "bos-wf-formplugin");
            ctrlKey = String.format(THREE_STRINGS_TEMPLATE, PREFIX_LINK_ALL, identification, ctrlKey);
        }
        linkLabel.setKey(ctrlKey);
        linkLabel.setName(new LocaleString(caption));
        linkLabel.setControlLoading(true);
        linkLabel.setClickable(true);
        linkLabel.setForeColor(COLOR_LINK);
        linkPanel.getItems().add(linkLabel);
        return linkPanel;
    }

    /**
     * 获取动态控件的key
     * @param controlAp 动态创建的控件
     * @return 控件key
     */
    protected String getControlKey(ControlAp<?> controlAp) {
        // Lower-cased simple class name plus the counter, for example "labelap1000" and then
        // "flexpanelap1001". The counter is not synchronized.
        return String.format("%s%s", controlAp.getClass().getSimpleName().toLowerCase(), index++);
    }
}
