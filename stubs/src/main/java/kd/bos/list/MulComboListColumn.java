// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class MulComboListColumn extends kd.bos.list.ComboListColumn {
}
