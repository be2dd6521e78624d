/*
 * A singleton string store behind two SharedPreferences files and two static in-memory maps; the
 * local flag picks which pair is used. Every key is first replaced by the decimal text of its
 * hashCode. Values longer than MAX_SIZE go to a file with that name in the app files directory,
 * and writes and deletes run on a background pool. Files are shared by both pairs, so loadString
 * falls back to a file when the chosen preferences have no entry. init must be called before any
 * other method.
 */
package cn.valbetor.tiny;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocalStorage
{

	private Context context;

	public static final String SHARED_NAME = "LocalStorage";

	private static final String JS_DATA = "JS_DATA";

	/**
	 * Only strings longer than 128 characters go to files; a string of exactly 128 characters
	 * stays in preferences.
	 */
	private final int MAX_SIZE = 128;

	/**
	 * Both maps are static, so every caller shares them; they can hold null values, because
	 * loadString caches misses too.
	 */
	private static HashMap<String, String> jsDatas = new HashMap<String, String>();
	
	private static HashMap<String, String> fileDatas = new HashMap<String, String>();
	
	private static LinkedBlockingQueue<Runnable> mLinkedBlockingQueue = new LinkedBlockingQueue<Runnable>();
	
	/**
	 * Because the queue is unbounded, the pool runs at most its 2 core threads; extra tasks wait
	 * in the queue.
	 */
	private static ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(2, 8, 5, TimeUnit.SECONDS, mLinkedBlockingQueue);

	private LocalStorage()
	{
	}

	/**
	 * Empties both caches but only the JS_DATA preferences; the LocalStorage preferences and the
	 * value files are kept.
	 */
	public void clear()
	{
		jsDatas.clear();
		fileDatas.clear();
		getJSBase().edit().clear().apply();
	}
	
	private File getFileBase(){
		File file = context.getFilesDir();
		return file;
	}

	private SharedPreferences getBase(boolean local)
	{
		return local ? getBase() : getJSBase();
	}

	public SharedPreferences getBase()
	{
		return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
	}

	private SharedPreferences getJSBase()
	{
		return context.getSharedPreferences(JS_DATA, Context.MODE_PRIVATE);
	}

	public void init(Context ctx)
	{
		context = ctx;
		clear();
	}

	/**
	 * Returns the lazily created holder instance without using ctx; the context is supplied by
	 * init.
	 */
	public static final LocalStorage getInstance(Context ctx)
	{
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Looks in the cache, then in preferences, then in a file, and caches whatever it finds,
	 * including null. A later call for a missing key therefore returns null from the cache until
	 * that key is saved. A null key throws from hashCode.
	 */
	public String loadString(String key, boolean local)
	{
		key = String.valueOf(key.hashCode());
		if (getMap(local).containsKey(key)) {
			return getMap(local).get(key);
		}
		String data = getBase(local).getString(key, null);
		if (data == null) {
			data = loadFileValue(key);
		}
		getMap(local).put(key, data);
		return data;
	}
	
	private Map<String, String> getMap(boolean b){
		return b? fileDatas : jsDatas;
	}
	
	/**
	 * Returns null when the file is missing or reading fails. The bytes are decoded with the
	 * platform default charset, the same one SaveFileTask encodes with.
	 */
	private String loadFileValue(String fileName){
		File file = new File(getFileBase(), fileName);
		if (file.exists() == false) {
			return null;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			byte[] buf = new byte[1024];
			// 先收集全部字节再解码, 避免多字节字符被缓冲区边界截断
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = fis.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			fis.close();
			return bos.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Removes the hashed key from the cache and preferences at once; the file is deleted later on
	 * the pool.
	 */
	public void removeString(String key, boolean local)
	{
		key = String.valueOf(key.hashCode());
		getMap(local).remove(key);
		getBase(local).edit().remove(key).apply();
		runRemoveFile(key);
	}

	/**
	 * For example, a 200-character value is cached, and the file is written after this method
	 * returns. A 50-character value goes straight into preferences. A null data is cached as null
	 * and passed to putString, which SharedPreferences treats as removal.
	 */
	public void saveString(String key, String data, boolean local)
	{
		key = String.valueOf(key.hashCode());
		getMap(local).put(key, data);
		// Long values are written to a file, and an older short value for the same key is removed
		// from preferences so loadString does not read it first.
		if(data != null && data.length() > MAX_SIZE){
			getBase(local).edit().remove(key).apply();
			runSave2File(key, data);
		}
		else{
			getBase(local).edit().putString(key, data).apply();
		}
	}
	
	private void runSave2File(String filePath, String content){
		SaveFileTask saveFile = new SaveFileTask(filePath, content);
		if(!mLinkedBlockingQueue.contains(saveFile)){
			mThreadPoolExecutor.submit(saveFile);
		}
	}
	
	private void runRemoveFile(String filePath){
		RemoveFileTask removeFile = new RemoveFileTask(filePath);
		if(!mLinkedBlockingQueue.contains(removeFile)){
			mThreadPoolExecutor.submit(removeFile);
		}
	}
	
	/**
	 * Overwrites the file named by the hashed key, encoding content with the platform default
	 * charset.
	 */
	private class SaveFileTask implements Runnable{
		private String filePath;
		private String content;
		
		public SaveFileTask(String filePath, String content){
			this.filePath = filePath;
			this.content = content;
		}
		@Override
		public void run() {
			File destFile = new File(getFileBase(), filePath);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(destFile);
				fos.write(content.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(fos != null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Deletes the path only when it exists and is a regular file.
	 */
	private class RemoveFileTask implements Runnable{
		private String filePath;
		
		public RemoveFileTask(String filePath){
			this.filePath = filePath;
		}
		@Override
		public void run() {
			File destFile = new File(getFileBase(), filePath);
			if(destFile.exists() && destFile.isFile()){
				destFile.delete();
			}
		}
	}

	/**
	 * The holder class is loaded, and INSTANCE created, on the first getInstance call.
	 */
	private static class InstanceHolder
	{
		private static final LocalStorage INSTANCE = new LocalStorage();
	}

}
