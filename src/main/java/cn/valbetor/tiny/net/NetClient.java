/*
 * Central entry point for Request objects: sendPacket answers from a serialized-object cache or
 * from memory or file caches of response bytes, or hands the request to a RequestProcessor. File
 * cache entries sit in the app cache directory under MD5-of-URI names, and init preloads the
 * existing names so hasCache sees files from earlier runs. saveCache is the write side and skips
 * MAJOR requests. getInstance keeps one shared instance whose context and config come from the
 * first call.
 */
package cn.valbetor.tiny.net;

import android.content.Context;
import android.graphics.Bitmap;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.util.DigestUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NetClient {

	public Context context;
	private boolean done;

	private static final String TAG = "NetClient";
	private static NetClient instance;
	private RequestProcessor processor;
	private Vector<ProgressListener> listeners = new Vector<ProgressListener>();

	public String host = null;
	public int port = 80;
	public String protocol = Request.HTTP;
	
	/** 内存缓存 <String,byte[]>*/
	private HashMap<String,byte[]> memoryCaches = new HashMap<String, byte[]>();
	/** 文件缓存的文件名 */
	private List cacheFileNames = new ArrayList<String>();
	/** 序列化对象内存缓存*/
	private HashMap<String,Object> serializeCache = new HashMap<String, Object>();
	// 网络配置
	private NetClientConfig config;
	/** 启动标记 */
	private boolean started = false;

	/**
	 * Null until setKeystore is called; getKeystore returns that same map.
	 */
	private Map<String, KeyStoreModul> keystoreResourceId = null;
	private Map<String,SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Keeps the application context rather than the given one. init must run after context is set
	 * because it reads the cache directory.
	 */
	public NetClient(Context context, NetClientConfig config) {
		super();
		this.config = config;
		processor = new RequestProcessor(this);
		this.context = context.getApplicationContext();
		init();
	}

	/**
	 * Creates the instance on the first call only; later calls ignore both arguments.
	 */
	public static NetClient getInstance(Context context, NetClientConfig config) {
		if (instance == null)
			instance = new NetClient(context, config);
		return instance;
	}

	private void init() {
		// Records names only, which match the MD5 names saveFileCache writes, so lookups compare
		// hash strings without touching the disk.
		String[] cachefiles = context.getCacheDir().list();
		for (int i = 0; i < cachefiles.length; i++)
			cacheFileNames.add(cachefiles[i]);
		done = false;
	}

	private void saveFileCache(Request request, String key, byte[] body) {
		// Needs both the static fileCache switch and a priority other than MAJOR, so MAJOR
		// responses never reach disk.
		if(NetClientConfig.fileCache && request.priority != Request.MAJOR){
			try {
				File file = context.getCacheDir();
				// The file name is the MD5 of key, which must equal the request URI string for
				// hasCache and loadCache to find it.
				String cachefile = DigestUtil.MD5(key);
				File outfile = new File(file.getAbsolutePath() + "/" + cachefile);
				// An existing file of the same name is truncated by the stream, so a newer body
				// replaces the old one.
				outfile.createNewFile();
				FileOutputStream to = new FileOutputStream(outfile);
				to.write(body, 0, body.length);
				to.close();
				cacheFileNames.add(cachefile);

				TinyLog.d(TAG, request.getURI().toString() + " saveFileCache:" + outfile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void saveMemoryCache(Request request,String key, byte[] body){
		if(NetClientConfig.memoryCache && request.priority != Request.MAJOR)
			memoryCaches.put(key, body);
	}

	public void addListener(ProgressListener listener) {
		listeners.add(listener);
	}

	public void clearQueue() {

	}

	public Context getContext() {
		return context;
	}

	public Map<String, KeyStoreModul> getKeystore() {
		return keystoreResourceId;
	}

	public NetClientConfig getNetClientConfig() {
		return config;
	}

	/**
	 * Checks the memory map by URI string, then the remembered file names by the MD5 of that
	 * string; it does not check that the file still exists.
	 */
	public boolean hasCache(Request request) {
		// 判断是否有缓存
		return memoryCaches.containsKey(request.getURI().toString()) ||
				cacheFileNames.contains(DigestUtil.MD5(request.getURI().toString()));
	}
	
	/**
	 * A memory hit wins over a file hit. A file is read in 1024-byte chunks, and because the
	 * finally block returns, a read error yields the bytes read so far, possibly an empty array,
	 * rather than null.
	 */
	public byte[] loadCache(Request request){
		if(memoryCaches.containsKey(request.getURI().toString()))
			return memoryCaches.get(request.getURI().toString());
		else if(cacheFileNames.contains(DigestUtil.MD5(request.getURI().toString()))){
			File file = context.getCacheDir();
			String cachefile = DigestUtil.MD5(request.getURI().toString());
			File outfile = new File(file.getAbsolutePath() + "/" + cachefile);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				FileInputStream fis = new FileInputStream(outfile);
				byte[] b = new byte[1024];
				int n = 0;
				while ((n = fis.read(b)) != -1) {
					baos.write(b, 0, n);					
				}
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				return baos.toByteArray();
			}
		}
		// Reached only when neither cache knows the URI.
		return null;
	}

	public void notifyListeners(int progress) {
		for (ProgressListener listener : listeners) {
			listener.onProgress(progress);
		}
	}

	public void notifyListeners(int progress, Object object) {
		for (ProgressListener listener : listeners) {
			listener.onProgress(progress, object);
		}
	}

	public void removeListener(ProgressListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Each helper rechecks its own switch and skips MAJOR priority, so with the default config
	 * (memoryCache false, fileCache true) only the file cache is written.
	 */
	public void saveCache(Request request, String key, byte[] body) {
		if(NetClientConfig.memoryCache){
			saveMemoryCache(request, key, body);
		}
		if(NetClientConfig.fileCache){
			saveFileCache(request, key, body);
		}
	}

	/**
	 * Stored by URI string with no size limit or expiry; sendPacket hands it to later requests
	 * that have serialize set.
	 */
	public void saveSerializeCache(Request request,Object object){
		serializeCache.put(request.getURI().toString(), object);
	}

	public void sendPacket(Request request) {
		// A serialized hit returns before any cache or network check. Because && binds tighter
		// than ||, the condition below sends the request to the processor when its protocol is
		// file or local, when both caches are off, or when its priority is not RES. For example,
		// an http RES request with fileCache on and a known MD5 name is served from loadCache.
		try {
			if (request.priority == Request.MAJOR)
				clearQueue();
			// 通过判断serialize
			if (request.serialize
					&& serializeCache.containsKey(request.getURI().toString())) {
				request.notifyListeners(serializeCache.get(request.getURI().toString()));
				return;
			}
			// 资源请求优先使用缓存
			if (request.protocol.equals(Request.FILE)
					|| request.protocol.equals(Request.LOCAL)
					|| !NetClientConfig.memoryCache
					&& !NetClientConfig.fileCache
					|| request.priority != Request.RES) {
				processor.execute(request);
			} else if (request.priority == Request.RES) {

				if (hasCache(request)) {
					// Cached bytes are delivered with null headers, so listeners must accept null
					// there.
					request.notifyListeners(loadCache(request),null);
					TinyLog.d(TAG, "loadCache:" + request.getURI().toString());
				} else {
					processor.execute(request);
				}
			} 
		} catch (Exception e) {
			// Any exception, including one thrown by a listener callback, is printed and never
			// reaches the request's error listeners.
			e.printStackTrace();
		}
	}

	public void setKeystore(Map<String, KeyStoreModul> keystoreResourceId) {
    	this.keystoreResourceId = keystoreResourceId;
	}

	public void start() {
		if (started)
			return;
		started = true;
	}

	public void stop() {
		done = true;
	}

}
