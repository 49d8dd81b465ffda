// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate;

/** The entry operation that moves the focused row of its entry one place down; the host then fires afterMoveEntryDown. */
public class MoveEntryDown extends MoveEntryUp {
    @Override
    protected int step() {
        return 1;
    }
}
