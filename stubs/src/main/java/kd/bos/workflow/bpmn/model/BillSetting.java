// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

/**
 * A node's bill settings: its property billSetting as the node's basic info panel (wf_audittask_basicinfo) stores it,
 * fieldModified, operationWhenSave, operationWhenSubmit and operationWhenReject (the validation operations of an approval and
 * of a reject), onlyValidate, dataSignedVerify, dataSignedAdd, and the page attribute configs of the
 * bill page setting (wf_billpageattrcfg), PC and mobile: the rows of its field grid (pageAttrConfig, mobilePageAttrConfig:
 * fieldname, fieldnumber, hide, modify) or what its OK gives back (pageAttrConfigModel, mobilePageAttrConfigModel:
 * field.hide and field.modify, each with its fields' comma-separated fieldname and fieldnumber), which the panel reads first.
 * The property's other keys (sensitiveField, ...) are kept as they are.
 */
@SuppressWarnings("unchecked")
@com.fasterxml.jackson.annotation.JsonAutoDetect(fieldVisibility = com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.ANY,
    getterVisibility = com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.NONE)
@com.fasterxml.jackson.annotation.JsonInclude(com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL)
public class BillSetting {
    private boolean fieldModified;
    private String operationWhenSave;
    private String operationWhenSubmit;
    private String operationWhenReject;
    private boolean onlyValidate;
    private boolean dataSignedVerify;
    private boolean dataSignedAdd;
    private java.util.List<java.util.Map<String, Object>> pageAttrConfig;
    private java.util.List<java.util.Map<String, Object>> mobilePageAttrConfig;
    private java.util.Map<String, Object> pageAttrConfigModel;
    private java.util.Map<String, Object> mobilePageAttrConfigModel;
    @com.fasterxml.jackson.annotation.JsonAnySetter
    @com.fasterxml.jackson.annotation.JsonAnyGetter
    private final java.util.Map<String, Object> others = new java.util.LinkedHashMap<>();

    /** The mobile page's field configs (BillPageAttributeConfigEntity), or null when none is set. */
    public <R>R getMobilePageAttrConfig() {
        return (R) configs(mobilePageAttrConfig, mobilePageAttrConfigModel);
    }
    public <R>R getOperationWhenSave() {
        return (R) operationWhenSave;
    }
    public String getOperationWhenSubmit() {
        return operationWhenSubmit;
    }
    public String getOperationWhenReject() {
        return operationWhenReject;
    }
    /** The PC page's setting as the bill page setting dialog returned it (pageAttrConfigModel), or null when none is set. */
    public kd.bos.workflow.bpmn.model.BillPageAttributeConfigModel getPageAttrConfigModel() {
        return model(pageAttrConfigModel);
    }
    /** The mobile page's setting as the bill page setting dialog returned it (mobilePageAttrConfigModel), or null when none is set. */
    public kd.bos.workflow.bpmn.model.BillPageAttributeConfigModel getMobilePageAttrConfigModel() {
        return model(mobilePageAttrConfigModel);
    }

    private static kd.bos.workflow.bpmn.model.BillPageAttributeConfigModel model(java.util.Map<String, Object> model) {
        return model == null || model.isEmpty() ? null
            : new com.fasterxml.jackson.databind.ObjectMapper().convertValue(model, kd.bos.workflow.bpmn.model.BillPageAttributeConfigModel.class);
    }
    /** The PC page's field configs (BillPageAttributeConfigEntity), or null when none is set. */
    public <R>R getPageAttrConfig() {
        return (R) configs(pageAttrConfig, pageAttrConfigModel);
    }
    public boolean isDataSignedAdd() {
        return dataSignedAdd;
    }
    public boolean isDataSignedVerify() {
        return dataSignedVerify;
    }
    public boolean isFieldModified() {
        return fieldModified;
    }
    public boolean isOnlyValidate() {
        return onlyValidate;
    }

    /** One config a field: from the returned config's hidden and modifiable fields when it has any, else the grid's rows. */
    private static java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.BillPageAttributeConfigEntity> configs(
            java.util.List<java.util.Map<String, Object>> rows, java.util.Map<String, Object> model) {
        java.util.Map<String, kd.bos.dataentity.entity.DynamicObject> fields = new java.util.LinkedHashMap<>();
        Object field = model == null ? null : model.get("field");
        for (String flag : new String[] {"hide", "modify"}) {
            Object fieldInfo = field instanceof java.util.Map ? ((java.util.Map<String, Object>) field).get(flag) : null;
            if (!(fieldInfo instanceof java.util.Map) || ((java.util.Map<String, Object>) fieldInfo).get("fieldnumber") == null) {
                continue;
            }
            String[] numbers = String.valueOf(((java.util.Map<String, Object>) fieldInfo).get("fieldnumber")).split(",");
            Object nameText = ((java.util.Map<String, Object>) fieldInfo).get("fieldname");
            String[] names = nameText == null ? new String[0] : String.valueOf(nameText).split(",");
            for (int i = 0; i < numbers.length; i++) {
                kd.bos.dataentity.entity.DynamicObject row = fields.computeIfAbsent(numbers[i].trim(), n -> new kd.bos.dataentity.entity.DynamicObject());
                row.set("fieldnumber", numbers[i].trim());
                row.set("fieldname", i < names.length ? names[i].trim() : numbers[i].trim());
                row.set(flag, true);
            }
        }
        if (fields.isEmpty() && rows != null) {
            for (java.util.Map<String, Object> row : rows) {
                kd.bos.dataentity.entity.DynamicObject config = new kd.bos.dataentity.entity.DynamicObject();
                row.forEach(config::set);
                fields.put(String.valueOf(row.get("fieldnumber")) + fields.size(), config);
            }
        }
        if (fields.isEmpty()) {
            return null;
        }
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.BillPageAttributeConfigEntity> configs = new java.util.ArrayList<>();
        fields.values().forEach(row -> configs.add(new kd.bos.workflow.engine.impl.persistence.entity.management.BillPageAttributeConfigEntity(row)));
        return configs;
    }
}
