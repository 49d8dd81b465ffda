/*
 * Mutable holder naming the entry and the picture, prefix and value field ids of a participant
 * grid, plus the row data and row index being written. The shorter constructors chain to the
 * six-argument one with null row data and required flag; the no-argument constructor leaves every
 * id null.
 */
package kd.bos.workflow.design.plugin.model;

import java.util.Map;


/**
 * The entry and field ids of a participant grid, with the row being written.
 */
public class ParticipantEntryInfo {

    private String entryId;

    private String pictureId;

    private String prefixId;

    private String valueId;

    /**
     * Only the six-argument constructor sets this; there is no setter, so it stays null otherwise.
     */
    private String required;

    private Map<String, Object> rowData;

	/**
	 * Starts at -1, outside the zero-based row range, until setRowIndex assigns one.
	 */
	private int rowIndex = -1;

	public ParticipantEntryInfo() {
	}

    public ParticipantEntryInfo(String entryId, String pictureId, String prefixId, String valueId) {
        this(entryId, pictureId, prefixId, valueId, null, null);
    }

    public ParticipantEntryInfo(String entryId, String pictureId, String prefixId, String valueId,
            Map<String, Object> rowData) {
        this(entryId, pictureId, prefixId, valueId, rowData, null);
    }

    public ParticipantEntryInfo(String entryId, String pictureId, String prefixId, String valueId,
            Map<String, Object> rowData, String required) {
        this.entryId = entryId;
        this.pictureId = pictureId;
        this.prefixId = prefixId;
        this.valueId = valueId;
        this.rowData = rowData;
        this.required = required;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public String getPrefixId() {
        return prefixId;
    }

    public void setPrefixId(String prefixId) {
        this.prefixId = prefixId;
    }

    public String getValueId() {
        return valueId;
    }

    public void setValueId(String valueId) {
        this.valueId = valueId;
    }

    public String getRequired() {
        return required;
    }

    public Map<String, Object> getRowData() {
        return rowData;
    }

    public void setRowData(Map<String, Object> rowData) {
        this.rowData = rowData;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }
}
