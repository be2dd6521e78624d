/*
 * Callback for ready page URLs; back presses at a root page go to the same handler by default.
 */
package cn.valbetor.tiny.frame;

import java.net.URL;

public interface UrlCallback {
	
	void onUrlReady(URL url);

	/**
	 * Called when a back press reaches the root page of a navigator.
	 */
	default void onBack(URL url) {
		onUrlReady(url);
	}

}
