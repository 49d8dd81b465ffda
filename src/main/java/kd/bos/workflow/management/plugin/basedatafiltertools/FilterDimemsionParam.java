/*
 * Carries the parameters of a filter-dimension selection as a mutable bean: the dimension, model
 * JSON, entity number, a multi-select flag, a flag for hiding fixed values, and two nested
 * holders. SelectInfo keeps the chosen field's select type, display name, parse info and entity
 * number. ControlName keeps a caption and three control names. The three-string setSelectInfo
 * copies the current filterDimension into the new SelectInfo, so setFilterDimension should run
 * first. getSelectInfo never returns null, while getControlName can, and getCaption returns an
 * empty string in that case.
 */
package kd.bos.workflow.management.plugin.basedatafiltertools;

import com.alibaba.fastjson.JSONObject;

public class FilterDimemsionParam {

    /**
     * 是否多选列
     */
    private Boolean isMultiSelect = Boolean.FALSE;
    /**
     * 筛选维度
     */
    private String filterDimension;

    /**
     * 构造数据模型
     */
    private String modelJson;

    /**
     * 实体标识
     */
    private String entityNumber;

    /**
     * 是否隐藏固定值选择
     */
    private Boolean isHiddenFixedValue = false;

    /**
     * 保存的已选中的字段数据
     */
    private SelectInfo selectInfo;

    /**
     * Stays null until one of the setControlName overloads runs, which is why getCaption checks it
     * before reading the caption.
     */
    private ControlName controlName;

    public Boolean getIsMultiSelect() {
        return isMultiSelect;
    }

    public void setIsMultiSelect(Boolean multiSelect) {
        isMultiSelect = multiSelect;
    }

    public String getFilterDimension() {
        return filterDimension;
    }

    public void setFilterDimension(String filterDimension) {
        this.filterDimension = filterDimension;
    }

    /**
     * Returns false unless a caller sets another value, because the field starts as false.
     */
    public Boolean getHiddenFixedValue() {
        return isHiddenFixedValue;
    }

    public void setHiddenFixedValue(Boolean hiddenFixedValue) {
        isHiddenFixedValue = hiddenFixedValue;
    }

    public String getModelJson() {
        return modelJson;
    }

    public void setModelJson(String modelJson) {
        this.modelJson = modelJson;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public SelectInfo getSelectInfo() {
        // Creates an empty SelectInfo on first read and keeps it, so a read changes state and
        // callers can write into the result directly; after setSelectInfo(null) the next read
        // creates a fresh empty one.
        if (selectInfo == null) {
            selectInfo = new SelectInfo();
        }
        return selectInfo;
    }

    public void setSelectInfo(SelectInfo selectInfo) {
        this.selectInfo = selectInfo;
    }

    public void setSelectInfo(String selectType, String showName, String parseInfo) {
        // Passes the filterDimension held at call time as the new SelectInfo's entityNumber, not
        // this object's entityNumber field, and replaces any earlier SelectInfo outright; if
        // filterDimension is still null, that null is stored.
        selectInfo = new SelectInfo(filterDimension, selectType, showName, parseInfo);
    }

    public ControlName getControlName() {
        return controlName;
    }

    public void setControlName(ControlName controlName) {
        this.controlName = controlName;
    }

    public void setControlName(String caption) {
        // Only the caption is set here; the business, constant and expression control names stay
        // null.
        this.controlName = new ControlName(caption);
    }

    public void setControlName(String caption, String businessControlName, String constantControlName, String expressControlName) {
        this.controlName = new ControlName(caption, businessControlName, constantControlName, expressControlName);
    }

    public String getCaption() {
        // Reads the nested field directly, so a ControlName built with a null caption still yields
        // null; "" comes back only when no ControlName exists at all.
        if (controlName != null) {
            return controlName.caption;
        }
        return "";
    }

    /**
     * Has no no-arg constructor, so every instance is built with at least a caption through one of
     * the two constructors.
     */
    public static class ControlName {
        private String caption;
        private String businessControlName;
        private String constantControlName;
        private String expressControlName;

        public ControlName(String caption) {
            this.caption = caption;
        }

        public ControlName(String caption, String businessControlName, String constantControlName, String expressControlName) {
            this.caption = caption;
            this.businessControlName = businessControlName;
            this.constantControlName = constantControlName;
            this.expressControlName = expressControlName;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getBusinessControlName() {
            return businessControlName;
        }

        public void setBusinessControlName(String businessControlName) {
            this.businessControlName = businessControlName;
        }

        public String getConstantControlName() {
            return constantControlName;
        }

        public void setConstantControlName(String constantControlName) {
            this.constantControlName = constantControlName;
        }

        public String getExpressControlName() {
            return expressControlName;
        }

        public void setExpressControlName(String expressControlName) {
            this.expressControlName = expressControlName;
        }
    }


    /**
     * 保存的已选中的字段数据
     */
    public static class SelectInfo {

        private String selectType;

        private String showName;

        private String parseInfo;
        /**
         * 实体标识
         */
        private String entityNumber;

        /**
         * Leaves all four fields null; getSelectInfo uses this to create its default instance.
         */
        public SelectInfo(){

        }

        /**
         * Takes entityNumber first, unlike the field order; the outer three-string setSelectInfo
         * fills that slot with the filter dimension.
         */
        public SelectInfo(String entityNumber, String selectType, String showName, String parseInfo) {
            this.selectType = selectType;
            this.showName = showName;
            this.parseInfo = parseInfo;
            this.entityNumber = entityNumber;
        }

        public String getSelectType() {
            return selectType;
        }

        public void setSelectType(String selectType) {
            this.selectType = selectType;
        }

        public String getShowName() {
            return showName;
        }

        public void setShowName(String showName) {
            this.showName = showName;
        }

        public String getParseInfo() {
            return parseInfo;
        }

        public void setParseInfo(String parseInfo) {
            this.parseInfo = parseInfo;
        }

        public String getEntityNumber() {
            return entityNumber;
        }

        public void setEntityNumber(String entityNumber) {
            this.entityNumber = entityNumber;
        }

        @Override
        public String toString() {
            // fastjson builds the JSON from the public getters, so the text holds selectType,
            // showName, parseInfo and entityNumber, and by default leaves out any that are null.
            return JSONObject.toJSONString(this);
        }
    }
}
