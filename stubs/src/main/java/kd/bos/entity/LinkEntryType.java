// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class LinkEntryType extends kd.bos.entity.EntryType {
}
