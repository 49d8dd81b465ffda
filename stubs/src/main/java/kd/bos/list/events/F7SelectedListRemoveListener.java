// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.events;

public interface F7SelectedListRemoveListener {
    void RemoveClick(kd.bos.list.events.F7SelectedListRemoveEvent f7SelectedListRemoveEvent);
}
