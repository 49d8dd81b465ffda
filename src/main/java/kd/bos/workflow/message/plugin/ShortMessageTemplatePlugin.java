/*
 * Form plugin for an SMS template record in wf_comtable. It marks fields as required, loads the
 * SMS provider choices from the msg_channel entity metadata, and restores two entry grids
 * (provider mapping and template variables) from a JSON string read through NewSmsUtils by record
 * id. Before a save it checks that the number is unique among type '1' rows (only for new records)
 * and that required fields are filled, then sets type '1'. After the save it writes both grids
 * back as JSON. The parseexpression operation rebuilds the variable grid from ${name} placeholders
 * found in the content.
 */
package kd.bos.workflow.message.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.util.NewSmsUtils;

public class ShortMessageTemplatePlugin extends AbstractFormPlugin {

    private static final String WF_COMTABLE = "wf_comtable";
    private static final String SMSTPLNUMBER = "number";
    private static final String SMSTPLCONTENT = "desc";
    private static final String SMSTPLNAME = "name";
    /**
     * Keys of grid columns: entryfield1-3 belong to the mapping grid entryentity1, and
     * entryfield4-5 belong to the variable grid entryentity2, as used by saveData.
     */
    private static final String SMSPROVIDER = "entryfield1";
    private static final String SMSTPLCODE = "entryfield2";
    private static final String SMSTPLDESC = "entryfield3";
    private static final String SMSTPLVARIABLENAME = "entryfield4";
    private static final String SMSTPLVARIABLEDESC = "entryfield5";
    private static final String BTNPARSEEXPRESSION = "parseexpression";
    private static final String MAPPINGLIST = "entryentity1";
    private static final String VARIABLELIST = "entryentity2";
    /**
     * Keys of the two objects in the stored JSON array; each one holds a nested JSON array
     * serialized as a string, not as an embedded array.
     */
    private static final String MAPPING = "mapping";
    private static final String VARIABLE = "variable";
    private static Log logger = LogFactory.getLog(ShortMessageTemplatePlugin.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        setMustInput();
        setComboList();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setMustInput();
        setComboList();
        // Runs after binding, so the grids are filled once the model values, including id, are
        // loaded; a newly created record does not take this path.
        fillEntryEntity();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        if (args.getSource() instanceof Save) { // 保存
            boolean checkNumberResult = false;
            String number = (String) this.getModel().getValue(SMSTPLNUMBER);
            // Uniqueness is checked only when the form was opened to add a record; when editing,
            // the record's own stored row would also match the number.
            if (this.getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {// 新增状态下保存
                String tips = ResManager.loadKDString("“短信模板编码”已存在。", "ShortMessageTemplatePlugin_0",
                    "bos-wf-formplugin", new Object[0]);
                checkNumberResult = this.isUnique(SMSTPLNUMBER, tips, number);
                if (!checkNumberResult) {
                    args.setCancel(true);
                    return;
                }
            }
            // Runs after the uniqueness check, so a duplicate number cancels the save before
            // missing fields are reported.
            String message = this.verifyMustInput();
            if (StringUtils.isNotEmpty(message)) {
                this.getView().showTipNotification(message);
                args.setCancel(true);
                return;
            }
            // Set just before the save goes ahead so the stored row has type '1', the value both
            // isUnique and the list plugin filter on.
            this.getModel().setValue("type", '1');
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // For parseexpression, empty content leaves the variable grid unchanged; otherwise the
        // grid is rebuilt from the placeholders found.
        if (StringUtils.equals(BTNPARSEEXPRESSION, args.getOperateKey())) {
            Object content = this.getModel().getValue("desc");
            if (ObjectUtils.isEmpty(content)) {
                return;
            }
            String smsTplContent = String.valueOf(content);
            List<String> variables = this.parseSmsTplContent(smsTplContent);
            this.fillVariableList(variables);
        } else if (StringUtils.equals("save", args.getOperateKey())) {
            this.saveData();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Turns off the data-change check, so closing the form never asks about unsaved edits.
        e.setCheckDataChange(false);
    }

    /**
     * isUnique:(数据是否唯一，已存在时提示并返回 false). <br>
     */
    private boolean isUnique(String filter, String tips, String value) {
        // The number is compared only against rows of type '1', so the same number under another
        // type does not block the save; on a clash the tip is shown here and the caller cancels.
        if (QueryServiceHelper.exists(WF_COMTABLE, new QFilter[] {new QFilter(filter, "in", value),
            new QFilter("type", "=", '1')})) {// 数据已存在
            this.getView().showTipNotification(tips);
            return false;
        }
        return true;
    }

    private void fillVariableList(List<String> variables) {
        // A null or empty list keeps the existing rows; otherwise all rows are deleted and
        // recreated, which drops any descriptions already typed in entryfield5.
        if (ObjectUtils.isEmpty(variables)) {
            return;
        }
        this.getModel().deleteEntryData(VARIABLELIST);
        this.getModel().batchCreateNewEntryRow(VARIABLELIST, variables.size());
        for (int i = 0; i < variables.size(); i++) {
            // Row i gets the i-th placeholder in content order, and a repeated placeholder
            // produces a repeated row.
            this.getModel().setValue(SMSTPLVARIABLENAME, variables.get(i), i);
        }
    }

    private List<String> parseSmsTplContent(String content) {
        List<String> variables = new ArrayList<String>();
        if (StringUtils.isEmpty(content)) {
            return variables;
        }
        // Captures the word characters between ${ and }. For example, "Hi ${user}, code ${code}"
        // yields [user, code], while ${a-b} is not matched because '-' is not a word character.
        Pattern pattern = Pattern.compile("\\$\\{(\\w+)\\}");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            variables.add(matcher.group(1));
        }
        return variables;
    }

    /**
     * parseJSONArray:(将json字符串转换为json数组). <br>
     */
    private JSONArray parseJSONArray(String str) {
        JSONArray array = new JSONArray();
        if (StringUtils.isEmpty(str)) {
            return array;
        }
        try {
            array = JSON.parseArray(str);
        } catch (Exception e) {
            // ignored
        }
        return array;
    }

    /**
     * 保存自定义参数
     */
    private void saveData() {
        if (this.getModel() == null) {
            return;
        }
        // 保存对照表
        int mappingRows = this.getModel().getEntryRowCount(MAPPINGLIST);
        JSONArray mappingJson = new JSONArray();
        for (int row = 0; row < mappingRows; row++) {
            JSONObject json = new JSONObject();
            json.put("smsprovider", this.getModel().getValue(SMSPROVIDER, row));
            json.put("smstplcode", this.getModel().getValue(SMSTPLCODE, row));
            json.put("smstpldesc", this.getModel().getValue(SMSTPLDESC, row));
            mappingJson.add(json);
        }
        // 保存模板参数表
        int varRows = this.getModel().getEntryRowCount(VARIABLELIST);
        JSONArray variableJson = new JSONArray();
        for (int row = 0; row < varRows; row++) {
            JSONObject json = new JSONObject();
            json.put("smstplvariablename", this.getModel().getValue(SMSTPLVARIABLENAME, row));
            json.put("smstplvariabledesc", this.getModel().getValue(SMSTPLVARIABLEDESC, row));
            variableJson.add(json);
        }

        // The stored layout is a two-element array: index 0 is {mapping: "<array>"} and index 1 is
        // {variable: "<array>"}. fillEntryEntity reads it back by these positions, so the order
        // must stay as it is.
        JSONArray data = new JSONArray();
        JSONObject mappingObj = new JSONObject();
        mappingObj.put(MAPPING, mappingJson.toJSONString());
        JSONObject variableObj = new JSONObject();
        variableObj.put(VARIABLE, variableJson.toJSONString());
        data.add(mappingObj);
        data.add(variableObj);
        Object id = this.getModel().getValue("id");
        NewSmsUtils.saveData(id, data.toJSONString());
    }

    /**
     * 加载自定义参数分录
     */
    private void fillEntryEntity() {
        Object id = this.getModel().getValue("id");
        String data = NewSmsUtils.getData(id);
        if (StringUtils.isEmpty(data)) {
            return;
        }
        try {
            // A parse error, or an array with fewer than two elements, throws inside the try and
            // is swallowed; any grid already filled stays as it is.
            JSONArray dataArray = JSON.parseArray(data);
            this.fillMappingList(dataArray.getJSONObject(0));
            this.fillVariableList(dataArray.getJSONObject(1));
        } catch (Exception e) {
            // ignored
        }
    }

    private void fillMappingList(JSONObject mapping) {
        if (mapping == null) {
            return;
        }
        String mappingStr = mapping.getString(MAPPING);
        if (StringUtils.isEmpty(mappingStr)) {
            return;
        }
        try {
            JSONArray mappingArray = JSON.parseArray(mappingStr);
            if (mappingArray == null) {
                return;
            }
            int rows = mappingArray.size();
            this.getModel().batchCreateNewEntryRow(MAPPINGLIST, rows);
            for (int i = 0; i < rows; i++) {
                JSONObject mobj = mappingArray.getJSONObject(i);
                // A null element leaves its row blank instead of removing it, so row indexes stay
                // aligned with array positions.
                if (mobj == null) {
                    continue;
                }
                this.getModel().setValue(SMSPROVIDER, mobj.getString("smsprovider"), i);
                this.getModel().setValue(SMSTPLCODE, mobj.getString("smstplcode"), i);
                this.getModel().setValue(SMSTPLDESC, mobj.getString("smstpldesc"), i);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    private void fillVariableList(JSONObject variable) {
        if (variable == null) {
            return;
        }
        String variableStr = variable.getString(VARIABLE);
        if (StringUtils.isEmpty(variableStr)) {
            return;
        }
        try {
            JSONArray variableArray = JSON.parseArray(variableStr);
            if (variableArray == null) {
                return;
            }
            int rows = variableArray.size();
            // Creates one row per array element before setting values by index 0..rows-1, in the
            // same way as the mapping grid.
            this.getModel().batchCreateNewEntryRow(VARIABLELIST, rows);
            for (int i = 0; i < rows; i++) {
                JSONObject vobj = variableArray.getJSONObject(i);
                if (vobj == null) {
                    continue;
                }
                this.getModel().setValue(SMSTPLVARIABLENAME, vobj.getString("smstplvariablename"), i);
                this.getModel().setValue(SMSTPLVARIABLEDESC, vobj.getString("smstplvariabledesc"), i);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    // 设置短信内容、短信模板编码为必录
    private void setMustInput() {
        TextEdit content = (TextEdit) getControl("desc");
        if (content != null) {
            content.setMustInput(true);
        }
        // entryfield2 is the template code column of the mapping grid, so every mapping row is
        // marked as requiring it.
        TextEdit tplCode = (TextEdit) getControl("entryfield2");
        if (tplCode != null) {
            tplCode.setMustInput(true);
        }
    }

    private String verifyMustInput() {
        String message = "";
        List<String> mustInputFields = new ArrayList<String>();
        // Captions for the message come from the runtime metadata of form msg_smstpl; if its id or
        // metadata cannot be found, an empty message is returned and the save continues.
        String formId = MetadataDao.getIdByNumber("msg_smstpl", MetaCategory.Form);
        if (WfUtils.isEmpty(formId)) {
            return message;
        }
        FormMetadata formMetadata = (FormMetadata)MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        if (formMetadata == null) {
            return message;
        }
        if (StringUtils.isBlank(this.getModel().getValue(SMSTPLNUMBER))) {
            this.checkMustInput(mustInputFields, SMSTPLNUMBER, formMetadata);
        }
        if (StringUtils.isBlank(this.getModel().getValue(SMSTPLNAME))) {
            this.checkMustInput(mustInputFields, SMSTPLNAME, formMetadata);
        }
        if (StringUtils.isBlank(this.getModel().getValue(SMSTPLCONTENT))) {
            this.checkMustInput(mustInputFields, SMSTPLCONTENT, formMetadata);
        }
        // 分录
        int rowCount = this.getModel().getEntryEntity("entryentity1").getRowCount();
        if (rowCount != 0) {
            for (int i = 0; i < rowCount; i++) {
                if (StringUtils.isBlank(this.getModel().getValue("entryfield1", i))) {
                    this.checkMustInput(mustInputFields, "entryfield1", formMetadata);
                    break;
                }
            }
            for (int i = 0; i < rowCount; i++) {
                if (StringUtils.isBlank(this.getModel().getValue("entryfield2", i))) {
                    this.checkMustInput(mustInputFields, "entryfield2", formMetadata);
                    break;
                }
            }
        } else {
            this.checkMustInput(mustInputFields, "entryfield1", formMetadata);
            this.checkMustInput(mustInputFields, "entryfield2", formMetadata);
        }
        // Captions are joined with commas, for example A and B give A,B, which then fills the
        // localized template. An empty result means every required field was filled.
        StringBuilder builder = new StringBuilder();
        if (mustInputFields.size() > 0) {
            for (int i = 0; i < mustInputFields.size(); i++) {
                builder.append(mustInputFields.get(i));
                if (i != mustInputFields.size() - 1) {
                    builder.append(",");
                }
            }
        } else {
            return message;
        }
        message = String.format(ResManager.loadKDString("请按要求填写%s。", "ShortMessageTemplatePlugin_5",
            "bos-wf-formplugin", new Object[0]), builder.toString());
        return message;
    }

    private void checkMustInput(List<String> mustInputFields, String number, FormMetadata formMetadata) {
        // Adds nothing when the control, its name or its current-locale caption is missing or
        // empty; otherwise it appends the caption wrapped in “ ” quotes.
        ControlAp<?> item = formMetadata.getItemByKey(number);
        if (item == null) {
            return;
        }
        LocaleString name = item.getName();
        if (name == null) {
            return;
        }
        String localeValue = name.getLocaleValue();
        if (StringUtils.isNotEmpty(localeValue)) {
            StringBuilder builder = new StringBuilder();
            builder.append("“").append(localeValue).append("”");
            mustInputFields.add(builder.toString());
        }
    }

    /**
     * setComboList:(用消息渠道中短信服务商的下拉项填充短信服务商分录字段). <br>
     */
    private void setComboList() {
        // Copies each metadata ComboItem's caption and value into a form-level ComboItem, so
        // entryfield1 offers the same options as the newsmsprovider field of msg_channel.
        String formId = MetadataDao.getIdByNumber("msg_channel", MetaCategory.Form);
        // Any exception, such as null metadata, is logged and leaves the combo unchanged, as do
        // the early returns when the field or control is absent.
        try {
            EntityMetadata entityMetadata = (EntityMetadata)MetadataDao.readRuntimeMeta(formId, MetaCategory.Entity);
            if (entityMetadata.getFieldByKey("newsmsprovider") == null) {
                return;
            }
            ComboField providerCombo = (ComboField)entityMetadata.getFieldByKey("newsmsprovider");
            List<ComboItem> items=providerCombo.getItems();
            if (this.getView().getControl("entryfield1") == null) {
                return;
            }
            ComboEdit control = (ComboEdit)this.getView().getControl("entryfield1");
            List<kd.bos.form.field.ComboItem> newitems= new ArrayList<kd.bos.form.field.ComboItem>(items.size());
            for (ComboItem item : items) {
                kd.bos.form.field.ComboItem comboItem = new kd.bos.form.field.ComboItem();
                comboItem.setCaption(item.getCaption());
                comboItem.setValue(item.getValue());
                newitems.add(comboItem);
            }
            control.setComboItems(newitems);
        } catch (Exception e) {
            logger.error(e);
        }
    }
}
