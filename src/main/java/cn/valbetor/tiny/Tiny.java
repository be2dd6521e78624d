package cn.valbetor.tiny;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClient;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.script.ScriptEmbedObject;
import cn.valbetor.tiny.script.ScriptExecutor;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.WebViewElement;
import cn.valbetor.tiny.tml.dom.impl.InputElement;
import cn.valbetor.tiny.ui.HtmlView;
import cn.valbetor.tiny.util.Base64;
import cn.valbetor.tiny.util.DataCleanManager;
import cn.valbetor.tiny.util.DensityUtil;
import cn.valbetor.tiny.util.PathUtils;
import cn.valbetor.tiny.util.SignUtil;
import cn.valbetor.tiny.util.TinyLanguageManger;
import cn.valbetor.tiny.util.UIUtils;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Each instance owns its own TinyContext, and owns its own NetClient unless
 * tinyConfig.singleNetClient makes it use the shared one.
 */
public final class Tiny {
	
	private NetClient netClient;
	private NetClientConfig config;
	private TinyContext tinyContext;
	private ViewGroup rootView;
	private Context context;
	private ResultListener resultListener;
	private BackListener backListener;
	private Dialog ownerDialog;
	public String tmlId;
	
	/**
	 * Static registries filled by defineScriptEmbedClass and defineWindowEmbedClass and shared by
	 * every instance; the HashSet ignores a class registered twice.
	 */
	private static HashSet<Class> scriptEmbedClasses=new HashSet<Class>();
	private static HashSet<Class> windowEmbedClasses=new HashSet<Class>();
	/**
	 * Every object here gets onDestory in onDestroy, after which the list is cleared.
	 */
	public ArrayList<ScriptEmbedObject> scriptEmbedObjects=new ArrayList<ScriptEmbedObject>();
	public static final String TAG = "Tiny";
	/**
	 * Stays null until initV8 is called.
	 */
	public static TinyV8RuntimePool V8Pool;
	private LocalStorage localStorage;
	public static String EX_VERSION;
	private ShakeDetector shakeListener;
	public static String skin;
	private TinyConfig tinyConfig;
	
	/**
	 * Keyed by font asset name up to its first dot; static, so a face loaded by one instance is
	 * reused by all later ones.
	 */
	public static  HashMap<String, Typeface> fontFaces=new HashMap<String, Typeface>();
	public static  List<String> debugLogs=new ArrayList<String>();
	public static Stack<Object> frameThreadLocal=new Stack<Object>();
	/**
	 * Static, so the signature check runs only for the first Tiny built in the process and later
	 * instances reuse its outcome.
	 */
	public static boolean pass=false;
	public static boolean checkAuth=false;
	
	private Handler handler;
	/**
	 * Selected photos still waiting to be cropped in the multi-select crop flow; popped one per
	 * crop round.
	 */
	private Stack<String> pathStack=new Stack<String>();
	/**
	 * Output paths of every crop in the current multi-select flow, returned together once
	 * pathStack is empty.
	 */
	private List<String> cropFileList=new ArrayList<String>();
	private String photoFile;
	/**
	 * Path of the most recent crop output; each cropImage call overwrites it, and onActivityResult
	 * reads it.
	 */
	private String cropFile;
	private String cameraFile;
	/**
	 * Twins of the script's option objects, so the options outlive the script call and are still
	 * readable when onActivityResult runs; both are nulled in onDestroy.
	 */
	private V8Object photoOption;
	private V8Object cameraOption;
	
	/**
	 * onActivityResult dispatches on these codes; 1008 and 1009 skip all image handling and go
	 * straight to the result listener.
	 */
	public static final int REQUEST_CODE_CAMERA=1000;
	public static final int REQUEST_CODE_PHOTO=1001;
	public static final int REQUEST_CODE_CAMERA_CROP=1002;
	public static final int REQUEST_CODE_PHOTO_CROP=1003;
	public static final int REQUEST_CODE_PHOTO_CROP_NOT_FINISH=1004;
	public static final int REQUEST_CODE_PICK_CONTACT=1005;
	public static final int REQUEST_CODE_RECORD_AUDIO=1006;
	public static final int REQUEST_CODE_RECORD_VIDEO=1007;
	public static final int REQUEST_CODE_FILECHOOSER_RESULTCODE=1008;
	public static final int REQUEST_CODE_INPUT_FILE_REQUEST_CODE=1009;
	
	/**
	 * A null tinyConfig is replaced by a default TinyConfig, so later code can read its fields
	 * without a null check.
	 */
	public Tiny(Context context,ViewGroup rootView,TinyConfig tinyConfig){
	  this.context=context;
	  this.rootView=rootView;
	  this.tinyConfig=tinyConfig;
	  if(this.tinyConfig==null){
		  this.tinyConfig=new TinyConfig();
	  }
	  if(context != null){
		  if(context.getResources()!=null){
			  DisplayMetrics dm=context.getResources().getDisplayMetrics();
			  // Stored in a static field of NetClientConfig, so the last constructed Tiny sets the
			  // density for every client.
			  NetClientConfig.densityDpi=dm.densityDpi;
			  TinyLog.i(TAG, "densityDpi:"+dm.densityDpi);
			  TinyLog.i(TAG, "widthPixels:"+dm.widthPixels);
			  TinyLog.i(TAG, "density:"+dm.density);
		  }
	  }
	  
	  // The handler posts to the looper of whichever thread constructs this Tiny.
	  handler=new Handler(Looper.myLooper());
	  if(!checkAuth)
	     pass=checkSecret(this.context);
	  
	  // If verification failed, init never runs, so netClient, tinyContext and localStorage stay
	  // null and load only prints to stderr.
	  if(pass){
		  init();
	  }else{
		  System.err.println("");
		  UIUtils.showToast(context, "");
		  
	  }
	  
	}
	
	/**
	 * Sets checkAuth before anything can throw, so a failed or throwing check is still not
	 * repeated; any exception yields false.
	 */
	public static boolean checkSecret(Context context) {
		checkAuth=true;
		try {
			boolean pass=false;
			//包名
			String packageName=context.getPackageName();
			ApplicationInfo appInfo = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
			//获得应用名
			String appName = (String)context.getPackageManager().getApplicationLabel(appInfo);
			String appNameBase64=Base64.encode(appName.getBytes());
			// The device type string from isPad becomes part of the signed content, alongside
			// package name and app label.
			String appType=DensityUtil.isPad(context);
			System.out.println("package:"+packageName);
			System.out.println(""+appName);
			System.out.println(""+appNameBase64);
			System.out.println("type:"+appType);
			Properties properties=new Properties();
			// A missing tiny_auth.properties asset throws, which the catch turns into false.
			InputStream inputStream=context.getAssets().open("tiny_auth.properties");
			properties.load(inputStream);
			inputStream.close();
			String appKey=properties.getProperty("appKey");
			String appSecret=properties.getProperty("appSecret");
			System.out.println("appkey:"+appKey);
			StringBuilder sb=new StringBuilder();
			// The concatenation order package, Base64 label, device type, appKey forms the exact
			// text whose Base64 form is checked, so reordering changes the result.
			sb.append(packageName).append(appNameBase64).append(appType).append(appKey).append("");
			byte[] src=sb.toString().getBytes();
			String srcStr=Base64.encode(src);
			// SignUtil.verify checks the Base64 text against appSecret from the properties file;
			// its boolean is the return value.
			pass=SignUtil.verify(srcStr, "", appSecret);
			System.out.println(""+pass);
			return pass;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Re-encodes the file at cropFile in place, and only when the options contain quality; the
	 * format defaults to JPEG and "png" switches to PNG.
	 */
	private void compreesImage(Object params,String filePath){
		if(params==null)
			return;
		V8Object v8Object=(V8Object) params;
		if(v8Object.contains("quality")){
			try {
				int quality=v8Object.getInteger("quality");
				String path=cropFile;
				Bitmap bmp=BitmapFactory.decodeFile(path);
				// Opening the stream truncates the file, so the bitmap has to be decoded before
				// this line.
				FileOutputStream fos=new FileOutputStream(path);
				
				Bitmap.CompressFormat format=Bitmap.CompressFormat.JPEG;
				if(v8Object.contains("format")){
					String format_str=(String) v8Object.get("format");
					if(format_str.toLowerCase().equals("jpeg") || format_str.toLowerCase().equals("jpg")) format=Bitmap.CompressFormat.JPEG;
					if(format_str.toLowerCase().equals("png")) format=Bitmap.CompressFormat.PNG;
				}
				
				bmp.compress(format, quality, fos);
				bmp.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Builds a system crop intent for uri; the intent is only started when params is non-null, so
	 * without options no crop screen opens and no result arrives for requestCode.
	 */
	private void cropImage(Object params,Uri uri,int requestCode){
		 Intent intent = new Intent("com.android.camera.action.CROP");
		 intent.setDataAndType(uri, "image/*");
		 if(params!=null){
			V8Object v8Object=(V8Object) params;
			if(v8Object.contains("crop")){
				// crop travels as the string "true" or "false", while noFaceDetection gets the
				// same value as a boolean.
				intent.putExtra("crop", ""+v8Object.getBoolean("crop"));  
				intent.putExtra("noFaceDetection", v8Object.getBoolean("crop")); 
			}
			
			if(v8Object.contains("width")){
				// width sets both output size and aspect, as height does below; width 300 and
				// height 200 ask for a 300x200 image at 3:2.
				intent.putExtra("outputX", v8Object.getInteger("width"));  
				intent.putExtra("aspectX", v8Object.getInteger("width"));  
			}
			if(v8Object.contains("height")){
				intent.putExtra("outputY", v8Object.getInteger("height"));  
				intent.putExtra("aspectY", v8Object.getInteger("height")); 
			}
			// The scale extras are added only when scale is present and true.
			if(v8Object.contains("scale") && (Boolean)v8Object.get("scale")){
				intent.putExtra("scale", v8Object.getBoolean("scale"));  
				intent.putExtra("scaleUpIfNeeded", v8Object.getBoolean("scale"));
			}
			
			// Crop output goes to a tiny folder under the external cache dir, created on first
			// use.
			File tinyPath=new File(context.getExternalCacheDir(),"tiny");
			if(!tinyPath.exists()) tinyPath.mkdirs();
			String timesuff=""+System.currentTimeMillis();
			
			// Default name is crop<millis>.jpg; a format of "png" changes only the extension, to
			// crop<millis>.png.
			cropFile=tinyPath.getAbsolutePath()+"/crop"+timesuff+".jpg";
			if(v8Object.contains("format")){
				String format=(String) v8Object.get("format");
				if(format.toLowerCase().equals("jpeg") || format.toLowerCase().equals("jpg")) cropFile=tinyPath.getAbsolutePath()+"/crop"+timesuff+".jpg";
				if(format.toLowerCase().equals("png")) cropFile=tinyPath.getAbsolutePath()+"/crop"+timesuff+".png";
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			File f=new File(cropFile);
			// Recorded so the multi-select flow can return every crop output once the last one
			// finishes.
			cropFileList.add(cropFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		
			// The outputFormat extra is JPEG in every case; only the file extension follows the
			// format option.
			String outputFormat = Bitmap.CompressFormat.JPEG.toString();
		    intent.putExtra("outputFormat", outputFormat);  
		 
			((Activity) context).startActivityForResult(intent,requestCode);
		}
	}
	
	//自定义TML标签Class注册
	public static void defineScriptEmbedClass(Class clazz){
		// Registration adds to the static set read back through getScriptEmbedClasses.
		scriptEmbedClasses.add(clazz);
	}
	
	public static void defineWindowEmbedClass(Class clazz){
		windowEmbedClasses.add(clazz);
	}
	
	/**
	 * Turns a content, document or file Uri into a file system path; returns null when no branch
	 * recognises the Uri.
	 */
	@SuppressLint("NewApi")
	private static String getAbsoluteImagePath(Context context,Uri uri) {  
		  
	    String filePath = null;  
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {  
	        // 是否是Document 类型的 uri, 是则通过document id 来进行处理  
	        if (PathUtils.isExternalStorageDocument(uri)) {  
	            // ExternalStorageProvider  
	            String docId = DocumentsContract.getDocumentId(uri);  
	            // A document id such as "primary:DCIM/a.jpg" splits into type primary and the path
	            // DCIM/a.jpg, which is joined to the external storage directory; other volumes
	            // leave the path null.
	            String[] split = docId.split(":");  
	            String type = split[0];  
	  
	            if ("primary".equalsIgnoreCase(type)) {  
	                filePath = Environment.getExternalStorageDirectory() + "/" + split[1];  
	            }
	  
	        }else if (PathUtils.isDownloadsDocument(uri)) {  
	            // DownloadsProvider  
	            String id = DocumentsContract.getDocumentId(uri);  
	            // The downloads document id is parsed as a long, so a non-numeric id throws
	            // NumberFormatException.
	            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),  
	                    Long.valueOf(id));  
	            filePath = PathUtils.getDataColumn(context, contentUri, null, null);  
	  
	        } else if (PathUtils.isMediaDocument(uri)) {  
	            // MediaProvider  
	            String docId = DocumentsContract.getDocumentId(uri);  
	            String[] split = docId.split(":");  
	            String type = split[0];  
	  
	            Uri contentUri = null;  
	            // The type before the colon picks the MediaStore table; any other type leaves
	            // contentUri null.
	            if ("image".equals(type)) {  
	                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  
	            } else if ("video".equals(type)) {  
	                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;  
	            } else if ("audio".equals(type)) {  
	                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;  
	            }  
	  
	            String selection = "";  
	            // split[1] is the row id after the colon in the document id.
	            String[] selectionArgs = new String[]{split[1]};  
	  
	            filePath = PathUtils.getDataColumn(context, contentUri, selection, selectionArgs);  
	  
	        }  
	    } else if ("content".equalsIgnoreCase(uri.getScheme())) {  
	        // 以 content:// 开头的，比如 content://media/extenral/images/media/17766  
	        if (PathUtils.isGooglePhotosUri(uri)) {  
	            // For Google Photos Uris the last path segment is taken as the path without a
	            // query.
	            filePath = uri.getLastPathSegment();  
	        } else {  
	            filePath = PathUtils.getDataColumn(context, uri, null, null);  
	        }  
	    } else if ("file".equalsIgnoreCase(uri.getScheme())) {  
	        // 以 file:// 开头的  
	        filePath = uri.getPath();  
	    }  
	    return filePath;  
	}  
	
	public static HashSet<Class> getScriptEmbedClasses(){
		return scriptEmbedClasses;
	}
	
	public static HashSet<Class> getWindowEmbedClasses(){
		return windowEmbedClasses;
	}
	
	private void init(){
		localStorage=LocalStorage.getInstance(context);
		try {
			SharedPreferences sp = context.getSharedPreferences("LocalStorage",Context.MODE_PRIVATE);
			// Defaults of -1 and null mark a first run; -1 is below any installed version code, so
			// the first run also cleans.
			int appLastcode=sp.getInt("app_version_code_tiny", -1);
			String appLastName=sp.getString("app_version_name_tiny", null);
			PackageInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int appCode=appInfo.versionCode;
			String appName=appInfo.versionName;
			TinyLog.i(TAG, "app code:"+appCode+", last app code:"+appLastcode);
			//App版本,包括热更新情况，只有更新版本之后才清楚资源/文件
			if(appCode>appLastcode || (appLastName!=null && !appName.equals(appLastName))){
				File extFile=context.getExternalFilesDir("Documents");
				if(extFile!=null && extFile.exists()){
					DataCleanManager.deleteFolderFile(extFile,true);
					TinyLog.i(TAG, "清理资源更新的文件/版本...");
				}
			}
			SharedPreferences.Editor ed=sp.edit();
			ed.putInt("app_version_code_tiny", appCode);
			ed.putString("app_version_name_tiny", appName);
			// commit writes synchronously, so the new version is stored before init continues.
			ed.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		config=new NetClientConfig();
		if(tinyConfig.externalFonts){
			//初始化xf字体
			try {
				// Each asset name is cut at its first dot, so "kai.ttf" becomes key "kai"; keys
				// already present are skipped, so the first face loaded under a name is kept.
				String[] fontfiles=context.getAssets().list("system/fonts");
				for(int i=0;i<fontfiles.length;i++){
					String font=fontfiles[i].split("\\.")[0];
					if(!fontFaces.containsKey(font)){
						Typeface typeface=Typeface.createFromAsset(context.getAssets(), "system/fonts/"+fontfiles[i]);
						fontFaces.put(font, typeface);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The keystore, when configured, is applied to the shared singleton and to a private
		// client alike.
		if(this.tinyConfig.singleNetClient){
			netClient=NetClient.getInstance(context,config);
			if(tinyConfig.keystoreId!=null) netClient.setKeystore(tinyConfig.keystoreId);
		}else{
			netClient=new NetClient(context,config);
			if(tinyConfig.keystoreId!=null) netClient.setKeystore(tinyConfig.keystoreId);
		}

		netClient.start();
		
		// Without a rootView no TinyContext is created, and load and turboLoad then skip
		// navigation.
		if(rootView!=null) tinyContext=new TinyContext(rootView, netClient,context,this);

		// The shake detector is built on the application context rather than the activity context.
		shakeListener=new ShakeDetector(context.getApplicationContext());
	}
	
	public static void initV8(){
		// Each call replaces the static pool with a new one.
		V8Pool=new TinyV8RuntimePool();
	}
	
	/**
	 * 初始化语言包
	 */
	@Deprecated
	public static void initLanguage(Context context, String[] urls, TinyLanguageManger.InitLanguageListener languageListener) {
		// Stores the language URLs before reading, so readLanguage sees them.
		TinyLanguageManger.getInstance().setLangUrls(urls);
		TinyLanguageManger.getInstance().readLanguage(languageListener);
	}
	
	/**
	 * 初始化语言包
	 */
	public static void initLanguage(TinyLanguageManger.InitLanguageListener languageListener) {
		TinyLanguageManger.getInstance().readLanguage(languageListener);
	}
	
	/**
	 * Re-encodes the uncropped image at path in place, optionally downscaling it; nothing is done
	 * when params is null.
	 */
	private void uncropImage(Object params,String path){
		if(params!=null){
			V8Object v8Object=(V8Object) params;
			//图片如果缩小，是否需要自动缩入
			boolean scale=false;
			int quality=100;
			if(v8Object.contains("scale")){
				scale=v8Object.getBoolean("scale");
			}
			if(v8Object.contains("quality")){
				quality=v8Object.getInteger("quality");
			}
			
			BitmapFactory.Options opts=new BitmapFactory.Options(); 
			// The first decode only fills outWidth and outHeight, without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path,opts);
			Bitmap bmp=null;
			int owidth=opts.outWidth;
			int oheight=opts.outHeight;
			TinyLog.i(TAG, "owidth:"+owidth+""+oheight);
			
			int width=-1;
			if(v8Object.contains("width")){
				width=v8Object.getInteger("width");
			}
			
			int height=-1;
			if(v8Object.contains("height")){
				height=v8Object.getInteger("height");
			}
	
			if(scale){
				int size=width>height?width:height;
				int max=owidth>oheight?owidth:oheight;
				opts.inJustDecodeBounds = false;
				// Example: a 4000x3000 photo with width 800 and height 600 gives size 800 and ival
				// 5; the decoder may round the sample down to a power of two, e.g. 4, producing
				// 1000x750.
				int ival=max/size;
				// The sample size never drops below 1, so a target larger than the photo decodes
				// it at full size.
				int rval = ival<1?1:ival;
				opts.inSampleSize = rval;
				bmp=BitmapFactory.decodeFile(path,opts); 
				int bwidth=bmp.getWidth();
				int bheight=bmp.getHeight();
				TinyLog.i(TAG, ""+bwidth+""+bheight+" inSampleSize:"+opts.inSampleSize);
				if(bwidth>=bheight){
					if(bwidth>size){
						// Continuing the example, 1000 wide is above 800, so both axes scale by
						// 0.8 to 800x600, keeping the aspect ratio.
						float scale_width=((float)size/bwidth);
						float scale_height=scale_width;
						Matrix mtx=new Matrix();
						mtx.postScale(scale_width, scale_height);
						Bitmap resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, bwidth, bheight, mtx, true);
						// createBitmap can hand back the source bitmap, so the original is
						// recycled only when a distinct bitmap was produced.
						if (resizeBitmap != null && !resizeBitmap.sameAs(bmp)) {
							bmp.recycle();
							bmp = resizeBitmap;
						}
					}
				}else{
					if(bheight>size){
						float scale_height=((float)size/bheight);
						float scale_width=scale_height;
						Matrix mtx=new Matrix();
						mtx.postScale(scale_width, scale_height);
						Bitmap resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, bwidth, bheight, mtx, true);
						if (resizeBitmap != null && !resizeBitmap.sameAs(bmp)) {
							bmp.recycle();
							bmp = resizeBitmap;
						}
					}
				}
				TinyLog.i(TAG, ""+bmp.getWidth()+""+bmp.getHeight()+" inSampleSize:"+opts.inSampleSize);
			}else{
				opts.inJustDecodeBounds = false;
				bmp=BitmapFactory.decodeFile(path,opts); 
			}
			
			// The file is rewritten only when quality is below 100 or scaling was requested.
			if(quality<100 || scale){
				try {
					String filePath=path;
					FileOutputStream fos=new FileOutputStream(filePath);
					Bitmap.CompressFormat format=Bitmap.CompressFormat.JPEG;
					if(v8Object.contains("format")){
						String format_str=(String) v8Object.get("format");
						if(format_str.toLowerCase().equals("jpeg") || format_str.toLowerCase().equals("jpg")) format=Bitmap.CompressFormat.JPEG;
						if(format_str.toLowerCase().equals("png")) format=Bitmap.CompressFormat.PNG;
					}
					bmp.compress(format, quality, fos);
					bmp.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void back(String message){
		// Does nothing when no back listener was set.
		if(backListener!=null){
			backListener.onBack(message);
		}
	}
	
	/**
	 * Converts args for the current document's V8 runtime: null becomes undefined, non-V8 values
	 * become their toString text, and released V8 objects are dropped, shifting later arguments
	 * left.
	 */
	public void callFunction(V8Function function,Object[] args){
		try {
			TinyLog.i(TAG, "callFunction thread:"+Thread.currentThread().getName());
			if(function==null || function.isReleased() || function.isUndefined()){
				return;
			}
			// Nothing is called when no document is loaded; all exceptions are printed and
			// swallowed.
			if(tinyContext.getCurDocument()==null) return;
			V8 v8=tinyContext.getCurDocument().getV8();
			if(v8!=null && !v8.isReleased() && !v8.isUndefined()){
				V8Array v8Array=new V8Array(v8);
				for(Object object:args){
					if(object==null){
						v8Array.push(V8.getUndefined());
					}else{
						if(!(object instanceof V8Object)) {
							v8Array.push(object.toString());
							continue;
						}
						if(((V8Object) object).isReleased()){
							continue;
						}
						v8Array.push((V8Object) object);
					}
				}
				ScriptExecutor executor=tinyContext.getCurDocument().getScriptExecutor();
				if(executor!=null) executor.call(function, v8Array);
				// The argument array is released after the call so its native handle does not
				// outlive the call.
				v8Array.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void camera(Object params){
		cameraOption=null;
		if(params!=null){
			// twin keeps the options usable after the script side releases its own handle.
			cameraOption=((V8Object) params).twin();
		}
		TinyLog.i(TAG, "cameraOption:"+cameraOption);
		Intent intent=new Intent(context, CameraActivity.class);
		File tinyPath=new File(context.getExternalCacheDir(),"tiny");
		if(!tinyPath.exists()) tinyPath.mkdirs();
		String timesuff=""+System.currentTimeMillis();
		String fname="camera"+timesuff+".jpg";
		String tfile=tinyPath.getAbsolutePath();
		if(cameraOption!=null && cameraOption.contains("format")){
			String format=(String) cameraOption.get("format");
			if(format.toLowerCase().equals("jpeg") || format.toLowerCase().equals("jpg")) fname="camera"+timesuff+".jpg";
			if(format.toLowerCase().equals("png")) fname="camera"+timesuff+".png";
		}
		// Stored so onActivityResult knows where the photo was written; the name is also passed to
		// CameraActivity split into fileName and filePath.
		cameraFile=tfile+"/"+fname;
		File camera = new File(cameraFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,AndPermission.getFileUri(context, camera));
		intent.putExtra("fileName", fname);
		intent.putExtra("filePath", tfile);
		if(cameraOption!=null && cameraOption.contains("logoType"))
			intent.putExtra("logoType", cameraOption.getString("logoType"));
		if(context!=null)
			((Activity) context).startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}
	
	public void close(){
		// Dismisses the owner dialog once and forgets it, so repeated calls are no-ops.
		if(ownerDialog!=null){
			ownerDialog.dismiss();
			ownerDialog=null;
		}
	}
	
	public void closeKeyBoard(){
		// Hides the soft keyboard for the root view's window, then calls requestFocus on every
		// input element of the current document.
		InputMethodManager imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    	TmlElement rootElement=(TmlElement) tinyContext.getCurDocument().getDocumentElement();
    	if(rootElement!=null){
    		List<TmlElement> elements=(List<TmlElement>) rootElement.getElementsByTagName("input");
    		Iterator<TmlElement> iterator=elements.iterator();
    		while(iterator.hasNext()){
    			TmlElement element=iterator.next();
    			if(element instanceof InputElement){
    				((InputElement) element).requestFocus();
    			}
    		}
    	}
	}
	
	public void copyToPasteboard(String str){
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(str);
	}
	
	/**
	 * Stops the TinyContext and shake detector but, unlike onDestroy, keeps the context and
	 * listeners.
	 */
	public void destory(){
		TinyLog.i(TAG, "tiny destory thread:"+Thread.currentThread().getName());
		if(tinyContext!=null){
			tinyContext.destory();
		}
		if(shakeListener!=null){
			try {
				shakeListener.stop();
				shakeListener=null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when a current document exists and its root was notified; an exception
	 * yields false.
	 */
	public boolean didAppear(){
		try {
			TinyLog.i(TAG, this+" didAppear:"+tinyContext.getCurDocument());
			if(tinyContext.getCurDocument()!=null){
				((TmlElement)tinyContext.getCurDocument().getDocumentElement()).onDidAppear();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Only closes the owner dialog; exceptions are printed.
	 */
	public void disAppear(){
		try {
			TinyLog.i(TAG, this+" disAppear:"+tinyContext.getCurDocument());
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs text in the current document's script executor; returns null when there is no context,
	 * document or executor, or when execution throws.
	 */
	public Object executeScript(String text){
		try {
			TinyLog.i(TAG, "executeScript thread:"+Thread.currentThread().getName());
			if(tinyContext==null) return null;
			if(tinyContext.getCurDocument()==null) return null; 
			if(tinyContext.getCurDocument().getScriptExecutor()==null) return null; 
			return tinyContext.getCurDocument().getScriptExecutor().execute(null, text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Context getContext() {
		return context;
	}

	public Handler getHandler() {
		return handler;
	}

	public LocalStorage getLocalStorage() {
		return localStorage;
	}

	public Dialog getOwnerDialog() {
		return ownerDialog;
	}

	public ShakeDetector getShakeListener() {
		return shakeListener;
	}

	public TinyConfig getTinyConfig() {
		return tinyConfig;
	}

	public TinyContext getTinyContext() {
		return tinyContext;
	}

	public void load(URL url){
		// Navigation happens only if verification passed and a root view exists, loading the URL
		// into the same window via "self".
		TinyLog.w(Tiny.class, url.toString(), "load:"+url);
		if(pass){
			if(rootView!=null){
				 tinyContext.navigate(null, url,"self");
			}
		}else{
			System.err.println("");
		}
	}

	//Activity回调
	public void onActivityResult(int requestCode,int resultCode,Intent intent){
		// File chooser results go to the listener even with a null intent; for every other code a
		// null intent stops here and the listener hears nothing.
		Object params=intent;
		TinyLog.i(TAG, "onActivityResult:"+requestCode+" "+resultCode+" "+params);
		if(requestCode==REQUEST_CODE_FILECHOOSER_RESULTCODE || requestCode==REQUEST_CODE_INPUT_FILE_REQUEST_CODE){
			if(resultListener!=null) resultListener.onResult(requestCode, resultCode, params);
			return;
		}
		if(params==null){
			return;
		}
		boolean isCrop=false;
		// Non-OK results skip all cropping and are forwarded as-is, to the top pop window's Tiny
		// when one is open.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				// A crop flag in the camera options decides between opening the crop screen and
				// returning the photo directly.
				if(cameraOption!=null && cameraOption.contains("crop")){
					isCrop=(Boolean) cameraOption.get("crop");
				}
				if(isCrop){
					Uri uri=AndPermission.getFileUri(context, new File(cameraFile));
					cropImage(cameraOption,uri,REQUEST_CODE_CAMERA_CROP);
				}else{
					if(resultListener!=null){
						params="local://"+cameraFile;
						uncropImage(cameraOption, cameraFile);
						resultListener.onResult(requestCode, resultCode, params);
					}
				}
				break;
			case REQUEST_CODE_PHOTO:
				if(photoOption!=null && photoOption.contains("crop")){
					isCrop=(Boolean) photoOption.get("crop");
				}
				Intent data=(Intent) params;
				// The selector returns a list of file paths; the first one is used for single
				// selection.
				params=data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
				List<String> paths=(List<String>) params;
				String path=paths.get(0);

				if(isCrop){
					// Multi-select crop: all paths are pushed and popped, so for [a, b, c] c is
					// cropped first, then b, then a, each round returning with
					// REQUEST_CODE_PHOTO_CROP_NOT_FINISH.
					if(paths.size()>1){
						pathStack.clear();
						cropFileList.clear();
						for(int i=0;i<paths.size();i++){
							pathStack.push(paths.get(i));
						}
						path=pathStack.pop();
						cropImage(photoOption,AndPermission.getFileUri(context, new File(path)),REQUEST_CODE_PHOTO_CROP_NOT_FINISH);
					}else{
						cropImage(photoOption,AndPermission.getFileUri(context, new File(path)),REQUEST_CODE_PHOTO_CROP);
					}
				}else{
					if(resultListener!=null){
						path="local://"+path;
						if(paths.size()>1) resultListener.onResult(requestCode, resultCode, params);
						else resultListener.onResult(requestCode, resultCode, path);
					}
				}
				break;
			case REQUEST_CODE_CAMERA_CROP:
				if(resultListener!=null){
					params="local://"+cropFile;
					compreesImage(cameraOption, cropFile);
					resultListener.onResult(requestCode, resultCode, params);
				}
				break;
			case REQUEST_CODE_PHOTO_CROP:
				if(resultListener!=null){
					params="local://"+cropFile;
					compreesImage(photoOption, cropFile);
					resultListener.onResult(requestCode, resultCode, params);
				}
				break;
			case REQUEST_CODE_PHOTO_CROP_NOT_FINISH:
				if(resultListener!=null){
					// The crop just finished is re-encoded before either the next crop starts or
					// the list is returned.
					compreesImage(photoOption, cropFile);
					if(pathStack.isEmpty()){
						List<String> paths2=new ArrayList<String>();
						for(int i=0;i<cropFileList.size();i++){
							paths2.add(cropFileList.get(i));
						}
						// The collected list is reported under REQUEST_CODE_PHOTO_CROP, so the
						// listener sees the same code as for a single crop.
						resultListener.onResult(REQUEST_CODE_PHOTO_CROP, resultCode, paths2);
					}else{
						String path2=pathStack.pop();
						cropImage(photoOption,AndPermission.getFileUri(context, new File(path2)),REQUEST_CODE_PHOTO_CROP_NOT_FINISH);	
					}
				}
				break;
			case REQUEST_CODE_RECORD_AUDIO:
				// The path comes from the _data column of the returned Uri and stays empty if the
				// query fails.
				String audioPath="";
				try {
					Cursor cursor=null;
					Uri uri=((Intent) params).getData();
					cursor = context.getContentResolver().query(uri, null, null, null, null);
					if(cursor.moveToNext()){
						audioPath = cursor.getString(cursor.getColumnIndex("_data"));//获取音频文件的路径
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(resultListener!=null){
					resultListener.onResult(requestCode, resultCode, audioPath);
				}
				break;
			case REQUEST_CODE_RECORD_VIDEO:
				String videoPath="";
				try {
					Cursor cursor=null;
					Uri uri=((Intent) params).getData();
					cursor = context.getContentResolver().query(uri, null, null, null, null);
					if(cursor.moveToNext()) {
						videoPath = cursor.getString(cursor.getColumnIndex("_data"));//获取视频文件的路径
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				if(resultListener!=null){
					resultListener.onResult(requestCode, resultCode, videoPath);
				}
				break;
			default:
				// While a pop window is open, the result goes only to its Tiny's listener; this
				// instance's own listener is not called.
				if(getTinyContext().popWindowStack.size()>0){
					if(getTinyContext().popWindowStack.peek().tiny!=null && getTinyContext().popWindowStack.peek().tiny.resultListener!=null) 
						getTinyContext().popWindowStack.peek().tiny.resultListener.onResult(requestCode, resultCode, params);
				}else{
					if(resultListener!=null){
						resultListener.onResult(requestCode, resultCode, params);
					}
				}
				break;
			}
		}else{
			if(getTinyContext().popWindowStack.size()>0){
				if(getTinyContext().popWindowStack.peek().tiny!=null && getTinyContext().popWindowStack.peek().tiny.resultListener!=null) 
					getTinyContext().popWindowStack.peek().tiny.resultListener.onResult(requestCode, resultCode, params);
			}else{
				if(resultListener!=null){
					resultListener.onResult(requestCode, resultCode, params);
				}
			}
		}
	}
	
	/**
	 * Embedded objects are notified first, then the TinyContext; context and listeners are nulled
	 * and pending handler messages removed, so the instance must not be reused.
	 */
	public void onDestroy(){
		for(ScriptEmbedObject obj:scriptEmbedObjects){
			obj.onDestory();
		}
		scriptEmbedObjects.clear();
		if(tinyContext!=null){
			tinyContext.onDestroy();
		}
		if(shakeListener!=null){
			try {
				shakeListener.stop();
				shakeListener=null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		context=null;
		resultListener=null;
		backListener=null;
		cameraOption=null;
		photoOption=null;
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Each size is either "NN%" of the visible display frame or an absolute number; with a 1080 px
	 * wide frame, "50%" gives 540 and isAbsoluteWidth false.
	 */
	public void open(String url,String w,String h){
		 if(tinyContext!=null){
			try {
				Rect rect=new Rect();
				tinyContext.getRootPanel().getWindowVisibleDisplayFrame(rect);
				//px
				float width=-1;
				float height=-1;
				boolean isAbsoluteWidth = false;
				boolean isAbsoluteHeight = false;
				if(w.indexOf("%")!=-1){
					width = Float.parseFloat(w.substring(0, w.length()-1))/100.0f * rect.width();
					isAbsoluteWidth = false;
				}else{
					width = Float.parseFloat(w);
					isAbsoluteWidth = true;
				}
				if(h.indexOf("%")!=-1){
					height = Float.parseFloat(h.substring(0, h.length()-1))/100.0f * rect.height();
					isAbsoluteHeight = false;
				}else{
					height = Float.parseFloat(h);
					isAbsoluteHeight = true;
				}
				tinyContext.open(new URI(url), (int)width, (int)height,isAbsoluteWidth,isAbsoluteHeight);
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
	}
	
	public void openKeyBoard(){
		InputMethodManager imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown only when some view under the root holds focus.
		if(rootView.findFocus()!=null){
			imm.showSoftInput(rootView.findFocus(), InputMethodManager.SHOW_FORCED);
		}
	}
	
	public void phone(String pnumber){
		// ACTION_DIAL only fills the dialer with the number; it does not place the call.
		Intent phoneIntent=new Intent("android.intent.action.DIAL",Uri.parse(""+pnumber));
    	if(context!=null) context.startActivity(phoneIntent);
	}
	
	public void photo(Object params){
		photoOption=null;
		if(params!=null){
			photoOption=((V8Object) params).twin();
		}
		if(context!=null){
			Intent photoIntent=new Intent(context, MultiImageSelectorActivity.class);
			// Multi mode needs the option key spelled mutiSelect set true; maxSelect defaults to 1
			// and the selector's camera tile is hidden.
			if(photoOption!=null && photoOption.contains("mutiSelect") && photoOption.getBoolean("mutiSelect")){
				photoIntent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
			}else{
				photoIntent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
			}
			int count=1;
			if(photoOption!=null && photoOption.contains("maxSelect")){
				count=photoOption.getInteger("maxSelect");
			}
			photoIntent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
			photoIntent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
			startActivityForResult(photoIntent, REQUEST_CODE_PHOTO);
		}
	}
	
	public void pickContact(){
		Intent pickIntent=new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(pickIntent, REQUEST_CODE_PICK_CONTACT);
	}
	
	public void recordAudio(V8Object params){
		// Opens a content picker for audio/amr; the result is resolved to a path under
		// REQUEST_CODE_RECORD_AUDIO.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
		intent.setType("audio/amr"); 
		startActivityForResult(intent, REQUEST_CODE_RECORD_AUDIO);
	}
	
	public void recordVideo(V8Object params){
		 
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		int quality=0;
		// quality "high" maps to 1 and anything else to 0; params must be non-null.
		if(params.contains("quality") && "high".equals(params.getString("quality"))){
				quality=1;
		}
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);
		startActivityForResult(intent, REQUEST_CODE_RECORD_VIDEO);
	}
	
	public void setBackListener(BackListener listener){
		this.backListener=listener;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public void setOwnerDialog(Dialog dialog) {
		this.ownerDialog = dialog;
	}
	
	public void setRequestInterceptor(RequestInterceptor requestInterceptor){
		if(tinyContext!=null){
			tinyContext.setRequestInterceptor(requestInterceptor);
		}
	}
	
	public void setResultListener(ResultListener listener){
		// A null listener is ignored, so an existing listener cannot be cleared through this
		// setter.
		if(listener!=null){
			this.resultListener=listener;
		}
	}
	
	public void setStateListener(StateListener listener){
		if(tinyContext!=null){
			tinyContext.setStateListener(listener);
		}
	}
	
	public void startActivity(Intent intent){
		try {
			// A missing target activity shows a toast instead of throwing.
			context.startActivity(intent);
		}  catch (ActivityNotFoundException e) {
			e.printStackTrace();
			UIUtils.showToast(context, TinyConfig.ActivityNotFound_MSG);
		}
	}
	
	public void startActivityForResult(Intent intent,int requestCode){
		((Activity) context).startActivityForResult(intent,requestCode);
	}
	
	public void turboLoad(URL url){
		if(rootView!=null){
			// Builds the page through turboCreateNavigate instead of navigate, loading into the
			// same window.
			tinyContext.turboCreateNavigate(null, url,"self");
		}
	}
	
	/**
	 * 通知当前页面的webview后退，成功后退时返回true
	 */
	public boolean webViewGoBack(){
		// Uses only the first element of the looked-up list; goes back only when its canGoBack
		// attribute is "true" and the HtmlView can go back.
		boolean result = false;
		try {
			List<TmlElement> list = tinyContext.getCurDocument().getElementsByTagName("");
			if(list != null && list.size() > 0){
				WebViewElement tmlElement = (WebViewElement) list.get(0);
				String canGoBack = tmlElement.getAttribute("canGoBack");
				if(canGoBack != null && "true".equals(canGoBack)){
					HtmlView htmlView = (HtmlView)tmlElement.getRenderable();
					if(htmlView.canGoBack()){
						htmlView.goBack();
						result = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Pauses the first web view of the current document; the return value is false in every case.
	 */
	public boolean webViewPause(){
		try {
			if(tinyContext != null && tinyContext.getCurDocument() != null){
				List<TmlElement> list = tinyContext.getCurDocument().getElementsByTagName("");
				if(list != null && list.size() > 0){
					WebViewElement tmlElement = (WebViewElement) list.get(0);
					HtmlView htmlView = (HtmlView)tmlElement.getRenderable();
					htmlView.pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;		
	}
	/**
	 * Resumes the first web view of the current document; like webViewPause it returns false in
	 * every case.
	 */
	public boolean webViewResume(){
		try {
			if(tinyContext != null && tinyContext.getCurDocument() != null){
				List<TmlElement> list = tinyContext.getCurDocument().getElementsByTagName("");
				if(list != null && list.size() > 0){
					WebViewElement tmlElement = (WebViewElement) list.get(0);
					HtmlView htmlView = (HtmlView)tmlElement.getRenderable();
					htmlView.resume();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
