/*
 * Asks at runtime for phone-state and external-storage permissions, and goes on to the main
 * container whichever way the user answers; when they are denied, it shows a failure toast first.
 * Before leaving, it renders the window's current background into a screen-sized bitmap and hands
 * it to the application instance. It then starts language initialisation, and only when that
 * reports it has finished reading does it open TinyMainActivity and close itself.
 */
package com.example.hellotiny;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import cn.valbetor.tiny.BaseTinyApplication;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.ui.permission.RuntimeRationale;
import cn.valbetor.tiny.util.TinyLanguageManger;
import cn.valbetor.tiny.util.UIUtils;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import vn.cimbbank.octo.R;

/**
 * 客户端启动页
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both callbacks end in gotoMain, so a denial never blocks start-up; the library uses the
        // rationale object when an explanation has to be shown before asking again.
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        gotoMain();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        UIUtils.showToast(SplashActivity.this, R.string.failure);
                        gotoMain();
                    }
                })
                .start();
    }

    private void gotoMain() {
        // The bitmap is stored before language loading starts, so the application already holds it
        // when TinyMainActivity opens.
        setPerBitmap();
        Tiny.initLanguage(new TinyLanguageManger.InitLanguageListener() {
            @Override
            public void readEndCallBack() {
                Intent intent = new Intent(SplashActivity.this, TinyMainActivity.class);
                startActivity(intent);
                // Finishing here drops the splash page from the back stack, so Back from the main
                // page does not return to it.
                finish();
            }
        });
    }

    // Drawable转Bitmap
    private Bitmap drawableToBitmap(Drawable drawable) {
        // The bitmap always takes the full display size, not the drawable's own size; a 1080 x
        // 2340 display needs 1080 * 2340 * 4 bytes at ARGB_8888, about 10 MB.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int mheight = dm.heightPixels;
        int mwidth = dm.widthPixels;
        // 按屏幕宽高创建位图
        Bitmap bitmap = Bitmap.createBitmap(mwidth, mheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds stretch the drawable over the whole bitmap before it is drawn.
        drawable.setBounds(0, 0, mwidth, mheight);
        drawable.draw(canvas);
        return bitmap;
    }

    // 保存当前窗口背景，作为前一个页面的位图
    private void setPerBitmap() {
        Drawable drawable = getWindow().getDecorView().getBackground();
        // A window with no background yields null, and then no bitmap is stored.
        if (drawable != null) {
            // Drawable转Bitmap
            Bitmap preBitmap = drawableToBitmap(drawable);
            // 保存窗口背景的位图
            if (preBitmap != null && !preBitmap.isRecycled())
                BaseTinyApplication.getInstance().setPreBitmap(preBitmap);
        }
    }

}
