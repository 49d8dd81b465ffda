// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public enum ShowType {
    Floating, InContainer, InCurrentForm, MainNewTabPage, Modal, NewTabPage, NonModal, ReplaceHomePage, ToolTips;
}
