// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class ShowType {
    public static Object Floating;
    public static Object InContainer;
    public static Object InCurrentForm;
    public static Object MainNewTabPage;
    public static Object Modal;
    public static Object NewTabPage;
    public static Object NonModal;
    public static Object ReplaceHomePage;
    public static Object ToolTips;
}
