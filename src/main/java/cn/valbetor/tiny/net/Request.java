/*
 * Describes one request and carries its result back to listeners. The constructor picks a protocol
 * from the URI prefix, and getURI builds a java.net.URI, joining requri with the owning
 * NetClient's host and port when protocol is none of the four constants. Data and error
 * notifications clear the listener list, so each listener gets at most one final result, while
 * progress and transferred notifications keep the list. setParams splits an a=b&c=d string into
 * the params map.
 */
package cn.valbetor.tiny.net;

import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.log.TinyLog;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.Header;

public class Request {
	public static final int GET = 0;
	public static final int POST = 1;
	public static final int PUT = 2;
	public static final int DELETE = 3;
	public static final String FILE = "file";
	public static final String HTTPS = "https";
	public static final String HTTP = "http";
	public static final String LOCAL = "local";
	/**
	 * Priority values; NetClient looks in its caches only for RES and never caches MAJOR.
	 */
	public static final int DATA = 100;
	public static final int RES_IMAGE = 99;
	public static final int RES = 98;
	/**
	 * 优先之最高,请求前清空队列
	 */
	public static final int MAJOR = 1000;
	public static final String FILE_EXT = "data";
	public int method = GET;
	public String requri;
    public URI uri;
	public String charset = "UTF-8";
	public String protocol = HTTP;
	public String paramsString = "";
	public HashMap<String, String> params = new HashMap<String, String>();
	public HashMap<String, String> headers = new HashMap<String, String>();
	public List<URI> file;
	private Vector<RequestListener> listeners = new Vector<RequestListener>();
	/**
	 * With this MAJOR default, a request skips caching unless its priority is set to RES.
	 */
	public int priority = MAJOR;
	public boolean serialize = false;
	public int timeout = -1;
	public boolean isUpdateResource = false;
	public boolean isDownload = false;
	public String downloadPath = null;
	public boolean replaceCookies = true;
	public String ssl = TinyConfig.keystoreDefKey;
	public static final String TAG = "Request";
	private NetClient client;

	/**
	 * An unrecognized prefix leaves protocol at HTTP, because the field initializer runs first;
	 * "/api/x", for example, is treated as http.
	 */
	public Request(String uri, NetClient client) {
		this.requri = uri;
		this.client = client;
		if (uri.startsWith("file:"))
			protocol = FILE;
		else if (uri.startsWith("local:"))
			protocol = LOCAL;
		else if (uri.startsWith("http:"))
			protocol = HTTP;
		else if (uri.startsWith("https:"))
			protocol = HTTPS;
	}

	public void addListener(RequestListener listener) {
		listeners.add(listener);
	}
	
	public void destory(){
		listeners.removeAllElements();
	}
	
	public URI getURI() {

		// The return in finally overrides the catch, so a malformed requri yields the uri stored
		// earlier (null on first use) instead of an exception.
		try {
			if (protocol.equals(HTTP)) {
					uri = new URI(requri);
			} else if (protocol.equals(HTTPS)) {
		            uri = new URI(requri);	
			} else if (protocol.equals(FILE)) {
					uri = new URI(requri);
			} else if (protocol.equals(LOCAL)) {
					uri = new URI(requri);
			}else {
				String host = client.host;
				int port = client.port;
				if (port == 80) {
					uri = new URI(protocol + "://" + host + requri);
				} else {
					uri = new URI(protocol + "://" + host + ":" + port + "/" + requri);
				}
			}
			return uri;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return uri;
		}
	}
	
	public boolean hasParams(){
		return params.size() > 0;
	}

	/**
	 * Passes key through as varargs, then drops every listener, so a later notification reaches no
	 * one.
	 */
	public void notifyErrorListeners(Object result, Object... key) {
		for (RequestListener listener : listeners) {
			listener.onError(result, key);
		}
		listeners.removeAllElements();
	}

	public void notifyListeners(Object serializeObject) {
		for (RequestListener listener : listeners) {
			listener.onData(serializeObject);
		}

		listeners.removeAllElements();
	}
	
	public void notifyListeners(byte[] body, Header[] headers) {
		for (RequestListener listener : listeners) {
			listener.onData(body,headers);
		}

		listeners.removeAllElements();
	}

	public void notifyProgressListeners(int value) {
		for (RequestListener listener : listeners) {
			listener.onProgress(value);
		}
	}

	/**
	 * Unlike the other notifiers, this one iterates by index and catches each listener's
	 * exception, so one failing listener does not stop the rest.
	 */
	public void notifyTransferredListeners(long value, long valueMax) {
		for (int i = 0; i < listeners.size(); i++) {
			try {
				listeners.get(i).onTransferred(value, valueMax);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void removeListener(RequestListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Null or empty input returns early and keeps the earlier paramsString. Pairs without = are
	 * skipped, and split drops trailing empties, so "a=1&b=&c=2=3" stores a=1 and c=2. Values are
	 * not URL-decoded, entries build up across calls, and a repeated name keeps its last value.
	 */
	public void setParams(String paramsString) {
		TinyLog.i(TAG, "request paramsString:" + paramsString);
		if (paramsString == null || paramsString.equals("")) {
			return;
		}
		this.paramsString = paramsString;
		try { 
		String[] params_strings = paramsString.split("&");
		for (int i = 0; i < params_strings.length; i++) {
			if (params_strings[i].contains("=")) {
				String[] params = params_strings[i].split("=");
				if(params!=null && params.length>1){
					String value ="";
					try {
						value= (params[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					this.params.put(params[0],value);
				}
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
