// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(kd.bos.form.field.events.BeforeF7SelectEvent beforeF7SelectEvent);
}
