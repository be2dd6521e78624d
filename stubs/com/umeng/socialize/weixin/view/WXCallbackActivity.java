// Stands in for Umeng share's WeChat callback activity (com.umeng.socialize, not served). WeChat
// opens it to answer the app; without WeChat's SDK there is nothing to read, so it closes again.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
