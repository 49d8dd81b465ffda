// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class OrgEdit extends kd.bos.form.field.BasedataEdit {
}
