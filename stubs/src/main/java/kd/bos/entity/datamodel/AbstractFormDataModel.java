// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class AbstractFormDataModel extends kd.bos.entity.datamodel.IDataModel {
    /** Appends one entry row per setter row and sets its values. */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int[] idx = new int[setter.getCount()];
        for (int i = 0; i < setter.getCount(); i++) {
            // createNewEntryRow gives null in this stub, so i stands as the row index.
            Object row = createNewEntryRow(entryKey);
            idx[i] = row instanceof Integer ? (Integer) row : i;
            for (java.util.Map.Entry<String, Object> e : setter.getRow(i).entrySet()) {
                setValue(e.getKey(), e.getValue(), idx[i]);
            }
        }
        return idx;
    }
}
