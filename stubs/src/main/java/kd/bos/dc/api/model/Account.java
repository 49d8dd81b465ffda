// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dc.api.model;

public class Account {
}
