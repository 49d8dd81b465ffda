// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.cardentry;

public class CardEntryFieldAp extends kd.bos.metadata.form.control.FieldAp {
}
