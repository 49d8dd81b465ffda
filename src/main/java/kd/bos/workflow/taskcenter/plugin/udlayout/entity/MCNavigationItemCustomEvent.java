/*
 * Carries the data for a custom form event raised while member-center navigation items are
 * initialised: the standard CustomEventArgs fields plus a user id and two lists of
 * NavigationTreeNode, one for document navigation and one for message categories. EVENT and
 * EVENTNAME hold the key and name strings for this kind of event, and every field has a plain
 * getter and setter.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout.entity;

import java.util.List;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.engine.task.center.util.NavigationTreeNode;

/**
 * 成员中心导航项初始化时的自定义事件参数
 */
public class MCNavigationItemCustomEvent extends CustomEventArgs{

    private static final long serialVersionUID = 6481355792655528896L;
    /** 初始化事件触发标识*/
    public static final String EVENT = "MCNavigationItemInit";
    /** 初始化事件触发标识名称*/
    public static final String EVENTNAME = "MCNavigationItemInitEvent";
    /**
     * 用户id
     */
    private Long userId;
    /**
     * 单据导航树节点
     */
    private List<NavigationTreeNode> navigationTreeNodes;
    /**
     * 消息分类导航树节点
     */
    private List<NavigationTreeNode> msgNavigationTreeNodes;

    /**
     * Leaves userId and both node lists null; they can be filled later through the setters.
     */
    public MCNavigationItemCustomEvent(Object source, String event, String eventName, String eventArgs) {
        super(source, event, eventName, eventArgs);
    }

    /**
     * The message-category node list stays null with this constructor.
     */
    public MCNavigationItemCustomEvent(Object source, String event, String eventName, String eventArgs, Long userId, List<NavigationTreeNode> navigationTreeNodes) {
        super(source, event, eventName, eventArgs);
        this.userId = userId;
        this.navigationTreeNodes = navigationTreeNodes;
    }

    public MCNavigationItemCustomEvent(Object source, String event, String eventName, String eventArgs, Long userId, List<NavigationTreeNode> navigationTreeNodes, List<NavigationTreeNode> msgNavigationTreeNodes) {
        super(source, event, eventName, eventArgs);
        this.userId = userId;
        this.navigationTreeNodes = navigationTreeNodes;
        this.msgNavigationTreeNodes = msgNavigationTreeNodes;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Returns the stored reference itself, so a handler that edits the list changes the same list
     * the event was built with.
     */
    public List<NavigationTreeNode> getNavigationTreeNodes() {
        return navigationTreeNodes;
    }

    public void setNavigationTreeNodes(List<NavigationTreeNode> navigationTreeNodes) {
        this.navigationTreeNodes = navigationTreeNodes;
    }

    public List<NavigationTreeNode> getMsgNavigationTreeNodes() {
        return msgNavigationTreeNodes;
    }

    public void setMsgNavigationTreeNodes(List<NavigationTreeNode> msgNavigationTreeNodes) {
        this.msgNavigationTreeNodes = msgNavigationTreeNodes;
    }
}
