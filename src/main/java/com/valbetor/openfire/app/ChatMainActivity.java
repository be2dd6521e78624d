/*
 * Activity that gives its base class the home page address and, on creation, installs a back-press
 * hook on TinyFrame that intercepts only the OTP-check page.
 */
package com.valbetor.openfire.app;

import android.os.Bundle;

import cn.valbetor.tiny.frame.BackPressedListener;
import cn.valbetor.tiny.frame.BaseTinyActivity;
import cn.valbetor.tiny.frame.TinyFrame;

import com.valbetor.openfire.R;

import java.net.URL;

public class ChatMainActivity extends BaseTinyActivity {
    private static final String TAG = ChatMainActivity.class.getSimpleName();

    public static String   homeURL = "file:///projectName/nav.tml";

    String animate = "default";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener lives in a static field, so each new instance replaces it.
        TinyFrame.backPressedListener = new BackPressedListener() {

            @Override
            public boolean onBeforeBackPressed(URL url) {
                String urlstr = url.toString();
                //do intercept
                int type = 1;
                return doBackPress(urlstr, type);
            }

        };

    }

    /**
     * Matching is by substring on the full URL text; every other address returns false.
     */
    private boolean doBackPress(String urlstr, int type) {
        String message = urlstr + " , type:" + type;
        if (urlstr.contains("F_checkOtpCode.tml")) {

            return true;//do intercept. not do original logic
        }
        return false;
    }

    @Override
    public String homeUrl() {
        return homeURL;
    }
}
