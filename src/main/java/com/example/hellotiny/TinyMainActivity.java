/*
 * Hosts a Tiny container page. On creation it sets up keyboard fitting, the extension actions and
 * the push agent's start signal, and on results and destruction it passes control to the share
 * helpers of OctoTinyApplication. The page to load comes from the "tinyXmlPage" extra, which
 * pushPage writes before starting the activity for a result.
 */
package com.example.hellotiny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.message.PushAgent;

/** 
 * Tiny容器Activity子类
 *
 */
public class TinyMainActivity extends BaseTinyActivity {

    
    /**
     * Returned by isIDEMode; false within this class.
     */
    private boolean runMode = false;

    // home 页的路由路径
    String homeURL = "file:///mainAPP/routing";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// full screen pages: the content is fitted above the keyboard by hand
		KeyBoardObserver.assistActivity(this);

        ActionExtend.init();

		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);

		// Results without a data intent are not passed to the share helper.
		if (data != null) {
			OctoTinyApplication.UMShareOnActResult(this,requestCode,resultCode,data);
		}
	}

    @Override
    public boolean isIDEMode() {
        return runMode;
    }

    // 容器的第一个页面的链接, 重写方法返回新的URL
    @Override
    public String homeUrl() {
        return homeURL + "/" + getIntent().getStringExtra("tinyXmlPage") + ".xml";
    }


    // 页面切换动画
    @Override
    public String animate() {
        // The string "null", not a null reference.
        return "null";
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		OctoTinyApplication.UMShareRelease(this);
	}

	// 页面间传值的跳转
	public static void pushPage(Context mContext,String tinyXmlPage) {
		// mContext must be an Activity or the cast throws ClassCastException; the result returns
		// to that Activity under request code 5034.
		Intent intent = new Intent(mContext, TinyMainActivity.class);
		intent.putExtra("tinyXmlPage",tinyXmlPage);
		((Activity)mContext).startActivityForResult(intent, 5034);
	}

    // 跳转到本地Activity
    private static void startLoginActivity(Context context) {
        context.startActivity(new Intent(context, TinyMainActivity.class));
    }

}
