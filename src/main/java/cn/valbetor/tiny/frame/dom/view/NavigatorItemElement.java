/*
 * Switches the context navigator to another index, with debounced switching that ignores repeated
 * or quick taps.
 */
package cn.valbetor.tiny.frame.dom.view;

import cn.valbetor.tiny.TinyConfig;

public class NavigatorItemElement extends FrameElement {
    private int currentIndex = 0;
    
    /**
     * Static, so one switch on any navigator item blocks switches on every item until the interval
     * has passed.
     */
    private static long now;
    private static long lastSwitchTime;
    
    public NavigatorItemElement() {
    }
    
    /**
     * A switch is refused when the last one happened at most clickInterval ms ago, or when the
     * index is already current. With a 500 ms interval and a last switch at 1000 ms, a call at
     * 1400 ms returns false. A refused call leaves lastSwitchTime unchanged, but a switch the
     * navigator turns down still restarts the interval.
     */
    public boolean trySwitch(final int index) {
        long clickInterval = TinyConfig.clickInterval;
        now = System.currentTimeMillis();
        if (now - lastSwitchTime <= clickInterval || currentIndex == index) {
            return false;
        }
        boolean switched = this.getContext().getNavigator().switchNavigator(this, index);
        if (switched) {
            currentIndex = index;
        }
        lastSwitchTime = System.currentTimeMillis();
        return switched;
    }
}
