// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.dao;

public class MetaCategory {
    public static Object Entity = "Entity";
    public static Object Form = "Form";
}
