package cn.valbetor.tiny.frame;

import java.net.URL;

public interface UrlCallback {
	
	void onUrlReady(URL url);

}
