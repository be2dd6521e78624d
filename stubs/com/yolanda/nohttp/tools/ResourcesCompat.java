// Stands in for NoHttp's ResourcesCompat (com.yolanda.nohttp, not served): a drawable of the running
// application's resources, themed by the application's theme.
package com.yolanda.nohttp.tools;

import android.app.Application;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    public static Drawable getDrawable(int id) {
        Application app = currentApplication();
        return app.getResources().getDrawable(id, app.getTheme());
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
