/*
 * Wraps a platform Toast whose creation, show and cancel run on the main thread, either at once
 * when already there or posted through one shared Handler. The toast and cancelled fields are only
 * touched on the main thread, so they need no lock, and because posts run in order, a cancel
 * issued before a pending show keeps that show from appearing.
 */
package cn.valbetor.tiny.util.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast that can be made, shown and cancelled from any thread; the work runs on the main
 * thread.
 */
public class CustomToast {

	/**
	 * Bound to the main looper once, for all instances.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final Context context;
	private final String text;
	private final int duration;
	private Toast toast;
	private boolean cancelled;

	private CustomToast(Context context, String text, int duration) {
		this.context = context;
		this.text = text;
		this.duration = duration;
	}

	public static CustomToast makeText(Context context, String text, int duration) {
		return new CustomToast(context, text, duration);
	}

	public void show() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					toast = Toast.makeText(context, text, duration);
					toast.show();
				}
			}
		});
	}

	public void cancel() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				cancelled = true;
				if (toast != null) {
					toast.cancel();
				}
			}
		});
	}

	private static void runOnMain(Runnable runnable) {
		// Comparing loopers tells whether the caller is already on the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}
}
