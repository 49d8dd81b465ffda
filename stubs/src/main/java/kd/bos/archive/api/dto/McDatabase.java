// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.archive.api.dto;

public class McDatabase {
}
