// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.db;

public class DBRoute {
    public static Object base;
    public static Object basedata;
    public static Object meta;
    public static Object workflow;
}
