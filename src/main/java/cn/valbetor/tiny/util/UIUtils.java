/*
 * Shows short toasts through CustomToast, one at a time: each show cancels the toast held in the
 * static field before creating a new one. The caller's context is held only through a weak
 * reference, so a collected context yields no toast, and an empty resource string is skipped.
 */
package cn.valbetor.tiny.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import cn.valbetor.tiny.util.toast.CustomToast;

import java.lang.ref.WeakReference;

public class UIUtils {

    /**
     * The toast currently shown; cancel() clears it so it is not cancelled twice.
     */
    private static CustomToast toast;

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void showToast(Context context, @StringRes int resId) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        String message = contextWrapper.getString(resId);
        // An empty string, which is also what a collected context returns, shows nothing.
        if (!TextUtils.isEmpty(message)) {
            showToast(contextWrapper, message);
        }
    }

    public static void showToast(Context context, String message) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        showToast(contextWrapper, message);
    }

    public static void showToast(ContextWrapper contextWrapper, String message) {
        cancel();
        // The application context is used for the toast; a null value means the caller's context
        // was collected, so nothing is shown.
        if (contextWrapper.getApplicationContext() != null) {
            toast = CustomToast.makeText(contextWrapper.getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private static class ContextWrapper {
        private WeakReference<Context> reference;

        ContextWrapper(Context context) {
            reference = new WeakReference<>(context);
        }

        public Context getApplicationContext() {
            if (reference.get() != null) {
                return reference.get().getApplicationContext();
            } else {
                return null;
            }
        }

        public String getString(@StringRes int resId) {
            if (reference.get() != null) {
                return reference.get().getString(resId);
            } else {
                return "";
            }
        }
    }

}
