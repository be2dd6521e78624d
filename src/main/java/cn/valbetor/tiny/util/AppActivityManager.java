/*
 * Keeps one process-wide stack of activities that addActivity pushes and removeActivity drops, so
 * AppExit can finish all of them in one call.
 */
package cn.valbetor.tiny.util;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of the app's open activities.
 */
public class AppActivityManager {

	private static final AppActivityManager instance = new AppActivityManager();

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppActivityManager() {
	}

	public static AppActivityManager getAppManager() {
		return instance;
	}

	/**
	 * Returns the live stack, not a copy, so any change by the caller changes the manager's list.
	 */
	public Stack<Activity> getActivityStack() {
		return activityStack;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Finishes every open activity.
	 */
	public void AppExit() {
		while (!activityStack.isEmpty()) {
			// Popping before finish always empties the stack; isFinishing skips activities that
			// are already closing.
			Activity activity = activityStack.pop();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
