/*
 * Lazily created process-wide singleton that keeps Apache HttpClient cookie stores keyed by the
 * exact URL string they were saved under, and extracts the host from a URL string.
 */
package cn.valbetor.tiny.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;

public class CookieStorage {

	private Map<String, Map<String, Map<String, String>>> domainCookies = new ConcurrentHashMap<String, Map<String, Map<String, String>>>();

	private DateFormat dateFormat = new SimpleDateFormat(
			"EEE, dd-MMM-yyyy hh:mm:ss z");

	private Map<String, CookieStore> cookieStores = new HashMap<String, CookieStore>();

	private static class InstanceHolder {
		private static final CookieStorage instance = new CookieStorage();
	}

	public static final CookieStorage getInstance() {
		return InstanceHolder.instance;
	}

	public CookieStore getCookieStore(String url) {
		// Lookup uses the exact string, so differing forms of one address map to different stores;
		// a null or unsaved URL yields null.
		if (url != null && cookieStores.containsKey(url)) {
			return cookieStores.get(url);
		}
		return null;
	}

	public void setCookieStore(String url, CookieStore cookieStore) {
		if (url == null) {
			return;
		}

		// A null store is ignored, and saving under an existing URL replaces its store.
		if (url != null && cookieStore != null) {
			cookieStores.put(url, cookieStore);
		}
	}


	/**
	 * 取得服务器端主机地址
	 */
	public String getHost2(String url) {
		// Returns only the host, without port or path; a null or malformed URL gives null, the
		// latter after printing the stack trace.
		if (url != null) {
			URL u = null;
			try {
				u = new URL(url);
				return u.getHost();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public String toString() {
		return domainCookies.toString();
	}
}
