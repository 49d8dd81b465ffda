// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class ListGridView extends kd.bos.form.container.Container {
}
