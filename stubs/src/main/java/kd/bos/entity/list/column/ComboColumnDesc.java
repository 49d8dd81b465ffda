// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.list.column;

public class ComboColumnDesc extends kd.bos.entity.list.column.ColumnDesc {
}
