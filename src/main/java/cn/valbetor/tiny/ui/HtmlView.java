/*
 * build runs later on the handler, so webView stays null until then and every public method checks
 * it; calls made before build are dropped. loadUrl records origin, and the WebViewClient compares
 * each link's host with it to decide whether the WebView loads the link or an outside app gets it.
 * onPageFinished forwards to the element's onload. pause, resume and onDestroy pass the lifecycle
 * on to the WebView.
 */
package cn.valbetor.tiny.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/**
 * The view of the webview tag: a WebView that fills the box. It loads the "url" attribute, or
 * HTML given with setData, keeps link navigation within the loaded site inside itself, opening
 * other sites outside the app, and raises onload when a page has finished. Pages can run TML
 * script through the WebAppInterface object, named "tiny" on the page's window.
 */
public class HtmlView extends Box {

	private WebView webView;
	/**
	 * Set only by loadUrl; after setData alone it stays null, so every link is sent outside the
	 * app.
	 */
	private Uri origin;

	public HtmlView(final Context context, final TmlElement element) {
		super(context, element);
		// Pages are parsed off the main thread and a WebView needs a Looper there, so it is built
		// on the handler, as Input and Video build their views.
		handler.post(new Runnable() {
			@Override
			public void run() {
				build(context, element);
			}
		});
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void build(Context context, TmlElement element) {
		webView = new WebView(context);
		webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.addJavascriptInterface(new WebAppInterface(element), "tiny");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri target = Uri.parse(url);
				// Only hosts are compared, so the http and https forms of a page, or different
				// ports, on one host count as the same site; returning false lets the WebView load
				// the link itself.
				if (sameOrigin(origin, target))
					return false;
				try {
					// NEW_TASK is needed because the context may not be an Activity.
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, target)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (ActivityNotFoundException e) {
					// nothing can open it
				}
				// Returning true keeps the WebView from loading the link itself, whether or not an
				// app was found.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs for every finished page, including in-site links and setData content, not
				// only the first load.
				if (HtmlView.this.element != null)
					HtmlView.this.element.onload();
			}
		});
		addView(webView);
		// Read once at build; later changes go through setOption.
		if ("true".equals(element.getAttribute("supportzoom")))
			setOption("supportzoom", true);
		if ("true".equals(element.getAttribute("viewport")))
			setOption("viewport", true);
		String url = element.getAttribute("url");
		// Loaded after the options are set, so they apply to the first page.
		if (url != null && url.length() > 0)
			loadUrl(url);
	}

	public void setData(String html) {
		if (webView != null)
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	public void loadUrl(String url) {
		if (webView != null) {
			origin = Uri.parse(url);
			webView.loadUrl(url);
		}
	}

	private static boolean sameOrigin(Uri a, Uri b) {
		return a != null && b != null && TextUtils.equals(a.getHost(), b.getHost());
	}

	/**
	 * "supportzoom" turns pinch zoom on or off, "viewport" makes the page follow its viewport
	 * meta tag and fit the width.
	 */
	public void setOption(String name, boolean value) {
		if (webView == null)
			return;
		WebSettings settings = webView.getSettings();
		if ("supportzoom".equals(name)) {
			settings.setSupportZoom(value);
			settings.setBuiltInZoomControls(value);
			// Pinch zoom works without the on-screen zoom buttons.
			settings.setDisplayZoomControls(false);
		} else if ("viewport".equals(name)) {
			settings.setUseWideViewPort(value);
			settings.setLoadWithOverviewMode(value);
		}
	}

	public void evaluateScript(String script) {
		if (webView != null)
			webView.evaluateJavascript(script, null);
	}

	public boolean canGoBack() {
		return webView != null && webView.canGoBack();
	}

	public void goBack() {
		if (webView != null)
			webView.goBack();
	}

	@Override
	public void pause() {
		if (webView != null)
			webView.onPause();
	}

	public void resume() {
		if (webView != null)
			webView.onResume();
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			// Taken out of the layout before destroy, as a WebView should not be destroyed while
			// still attached.
			removeView(webView);
			webView.destroy();
		}
		super.onDestroy();
	}
}
