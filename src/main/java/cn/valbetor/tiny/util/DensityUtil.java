/*
 * Stateless conversions and lookups based on a context's resources and, for the app area, on its
 * activity window.
 */
package cn.valbetor.tiny.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Screen density and size helpers.
 */
public class DensityUtil {

	public static float dip2px(Context context, float dp) {
		// At density 2.0, 16 dp gives 32 px; the result is a float and is not rounded.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static float px2dip(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The area the app can draw in: the activity window's visible frame once it is laid out,
	 * otherwise the whole display.
	 */
	public static Rect getAppSize(Context context) {
		Rect rect = new Rect();
		if (context instanceof Activity && ((Activity) context).getWindow() != null) {
			((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		}
		// Before the first layout the visible frame is empty, so the full display size is used
		// instead; a context that is not an activity always ends up here.
		if (rect.width() <= 0 || rect.height() <= 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			rect.set(0, 0, dm.widthPixels, dm.heightPixels);
		}
		return rect;
	}

	/**
	 * The status bar height in pixels, 0 when the system defines none.
	 */
	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no such resource exists, and that is mapped to a height of
		// 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * "pad" for a large or extra-large screen, otherwise "phone".
	 */
	public static String isPad(Context context) {
		// The mask keeps only the size bits of screenLayout; LARGE and XLARGE are the values at or
		// above LARGE.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
	}
}
