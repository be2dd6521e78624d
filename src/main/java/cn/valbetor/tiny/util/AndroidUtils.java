/*
 * Static helpers that each take an activity and work on its window or display; none of them keeps
 * any state.
 */
package cn.valbetor.tiny.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Activity window helpers.
 */
public class AndroidUtils {

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the default display's metrics into a fresh DisplayMetrics and returns its height
		// in pixels.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * The activity window's top view (its decor view).
	 */
	public static View getRootView(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	public static void setSoftInputAdjustPan(Activity activity) {
		// ADJUST_PAN shifts the window when the keyboard opens instead of resizing it.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * A snapshot of what the activity shows now, or null when its window has no size yet.
	 */
	public static Bitmap getPreBackground(Activity activity) {
		View view = getRootView(activity);
		// Bitmap.createBitmap throws for a zero width or height, so a window that has not been
		// laid out returns null before that call.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing the decor view into a canvas over the new ARGB_8888 bitmap copies what is on
		// screen now; the caller owns the bitmap.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
