// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface SearchEnterListener {
    void search(kd.bos.form.control.events.SearchEnterEvent evt);
}
