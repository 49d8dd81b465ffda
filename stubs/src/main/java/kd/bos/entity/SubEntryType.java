// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class SubEntryType extends kd.bos.entity.EntryType {
}
