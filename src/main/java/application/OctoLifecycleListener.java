/*
 * Maps process lifecycle ON_START and ON_STOP events onto two abstract hooks, onResume and onStop,
 * so subclasses only implement those two methods.
 */
package application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public abstract class OctoLifecycleListener implements LifecycleObserver {


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        onResume();
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        onStop();
    }
    abstract void onResume();
    abstract void onStop();
}
