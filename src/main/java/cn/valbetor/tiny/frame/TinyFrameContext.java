/*
 * Loads one framed page and its resources. navigate fetches the markup through the NetClient,
 * decrypts it, substitutes includes and language keys, and builds a FrameDocument. It then waits
 * for stylesheets and scripts, builds a DocumentView and posts attach and script execution to the
 * UI handler. The load methods fetch sub-resources; each resolves its address through
 * getResourceUrl, so a copy under the external Documents/assets folder is used before the network.
 * Stylesheets and scripts report completion by setting an index on their element, which navigate
 * polls. onDestroy releases everything and nulls context.
 */
package cn.valbetor.tiny.frame;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import cn.valbetor.tiny.CrashHandler;
import cn.valbetor.tiny.JNICall;
import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.TinyDialog;
import cn.valbetor.tiny.TinyLanguage;
import cn.valbetor.tiny.frame.dom.Element2;
import cn.valbetor.tiny.frame.dom.view.DomBuilder;
import cn.valbetor.tiny.frame.dom.view.FrameDocument;
import cn.valbetor.tiny.frame.dom.view.FrameElement;
import cn.valbetor.tiny.frame.dom.view.PageElement;
import cn.valbetor.tiny.frame.dom.view.ScriptElement;
import cn.valbetor.tiny.frame.dom.view.StyleLinkElement;
import cn.valbetor.tiny.frame.selector.Stylesheet;
import cn.valbetor.tiny.frame.selector.parse.DefaultParserHandler;
import cn.valbetor.tiny.frame.selector.parse.SelectorTreeBuilder;
import cn.valbetor.tiny.frame.css.CssTokenizer;
import cn.valbetor.tiny.frame.c.Tokenizer;
import cn.valbetor.tiny.frame.d.TokenDispatcher;
import cn.valbetor.tiny.frame.script.ScriptExecutor;
import cn.valbetor.tiny.frame.ui.Navigator;
import cn.valbetor.tiny.frame.ui.DocumentView;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClient;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.net.RequestListener;
import cn.valbetor.tiny.tml.parser.IncludeReplacer;
import cn.valbetor.tiny.util.DensityUtil;
import cn.valbetor.tiny.util.ThreeDes;
import cn.valbetor.tiny.util.TinyLanguageManger;
import cn.valbetor.tiny.util.UIUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;

/**
 * 封装了页面加载、资源下载、布局排列的相关各种常用方法及响应
 */
public  class TinyFrameContext {

	public static final String TAG = "TinyFrameContext";

	/**
	 * Static, so it is shared by every instance; each constructor call overwrites it with the
	 * pixel count for 1dip on its own context.
	 */
	public static float ratio = 1f; // 像素比例：指1dip对应的px像素数量
	private DocumentView rootPanel = null;
	public Context context;
	private TinyFrame tiny;
	private FrameDocument curDocument = null;
	private Navigator navigator = null;
	NetClient netClient = null;
	private StateListener2 stateListener;
	private TinyDialog lockDialog;
	private ViewGroup rootView;
	private boolean locking = false;
	/**
	 * Set by navigate before its request is sent, and read by replaceInclude when the page text
	 * arrives.
	 */
	private URL baseURL;

	private TinyConfig tinyConfig;
	public CrashHandler crashHandler;

	public TinyFrameContext(ViewGroup rootView, NetClient netClient, final Context context, TinyFrame tiny) {
		this.rootView = rootView;
		this.netClient = netClient;
		this.context = context;
		this.tiny = tiny;
		this.tinyConfig = this.tiny.getTinyConfig();
		ratio = DensityUtil.dip2px(context, 1f);
		// The constructor pushes this context onto Tiny.frameThreadLocal.
		Tiny.frameThreadLocal.push(this);
		initDialog();

		crashHandler = CrashHandler.getInstance();
		// The crash handler is a shared singleton, so it is initialised with the application
		// context only the first time any frame context is built.
		if (!crashHandler.initialized) {
			crashHandler.init(context.getApplicationContext());
		}
	}


	/**
	 * lockDialog is created only when dialogs are enabled and the config is lockable; otherwise it
	 * stays null and lockProgress and unlockProgress do nothing visible.
	 */
	private void initDialog() {

		if(tinyConfig.disableDialog) {
			return;
		}
		if(tinyConfig != null && tinyConfig.lockable && lockDialog == null)
		{
			lockDialog = new TinyDialog(context, false);
		}
	}

	/**
	 * 替换include标签
	 */
	private String replaceInclude(String html) {

		try {
			// Includes are replaced only when the base URL has an authority. For http or https
			// bases the prefix is protocol plus "://" plus authority; for other protocols it is
			// the bare authority. Any exception returns the markup unchanged.
			if((baseURL != null && baseURL.getAuthority() != null))
			{
				return new IncludeReplacer(html, context, (baseURL.getProtocol().startsWith("http") ? baseURL.getProtocol() + "://" : "") + baseURL.getAuthority()).replace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return html;
	}

	/**
	 * Only pauses the current document and keeps every reference; onDestroy does the full
	 * teardown.
	 */
	public void destory() {
		
		if (curDocument != null) {
			curDocument.pause();
		}
	}


	public void enableDrawer(boolean enableDrawer){
		try {
			// Assumes rootView's parent is a DrawerLayout; any other parent throws, and the catch
			// below turns that into a no-op.
			DrawerLayout drawerLayout = (DrawerLayout) rootView.getParent();
			// Only drawers tagged "yes" are touched. Unlocking applies to the left edge only,
			// while locking closed applies to all edges.
			if("yes".equals(drawerLayout.getTag())){
					if (enableDrawer) {
						drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
					}else{
						drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}


	public URL getBaseURL() {
		return baseURL;
	}

	public FrameDocument getCurDocument() {
		return curDocument;
	}

	public Handler getHandler() {
		return tiny.getHandler();
	}

	public Navigator getNavigator() {
		return navigator;
	}

	public NetClient getNetClient() {
		return netClient;
	}

	public URI getResourceUrl(URI base, URI uri) {
		String tml_path = context.getExternalFilesDir("Documents") + "/assets/";
		String suffix = "";
		String otherSuffix = "";
		String fileUri = (base == null ? uri : base.resolve(uri)).toString();
		otherSuffix = fileUri.substring(0, fileUri.lastIndexOf("."));
		suffix = fileUri.substring(fileUri.lastIndexOf(".") + 1);
		// Only png and jpg names get resStuff inserted before the extension; every other type
		// keeps its name.
		if (suffix.equals("png") || suffix.equals("jpg")) {			
			fileUri = otherSuffix + NetClientConfig.resStuff + "." + suffix;
		}
		// The longer prefix is stripped first; removing "file:/" first would leave "//" in front
		// of a triple-slash path.
		fileUri = fileUri.replace("file:///", "");
		fileUri = fileUri.replace("file:/", "");
		// Splits the path so its directories extend the assets folder and the last segment becomes
		// the file name.
		if (fileUri.indexOf("/") > -1) {
			tml_path = tml_path + fileUri.substring(0, fileUri.lastIndexOf("/"));
			fileUri = fileUri.substring(fileUri.lastIndexOf("/") + 1);
		}
		File file = new File(tml_path, fileUri);
		if (file.exists()) {//本地有资源文件，则加载本地资源文件
			return file.toURI();
		}
		// With no base (navigate passes null) the caller's URI is returned as is when no local
		// copy exists.
		if (base == null) { //只作本地资源的处理
			return uri;
		}
		try {
			return base.resolve(uri);  //往后面执行网络资源的处理
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public DocumentView getRootPanel() {
		return rootPanel;
	}

	public ViewGroup getRootView() {
		return rootView;
	}

	public StateListener2 getStateListener() {
		return stateListener;
	}

	public TinyFrame getTiny() {
		return this.tiny;
	}

	public TinyConfig getTinyConfig() {
		return tinyConfig;
	}

	/**
	 * Posts the toast to the handler. It checks context because onDestroy may null it before the
	 * runnable runs.
	 */
	public void info(final String msg) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if(context != null) {
					UIUtils.showToast(context, msg);
				}
			}
		});
	}

	// 加载背景动画
	public void loadAmBackground(URI uri, final FrameElement element) {
		// Downloads a zip whose entries are decoded in order into bitmaps, and hands the whole
		// list to the element as its ambient background.
		try {
			URI url = getResourceUrl(element.getOwnerDocument().getBaseUri(), uri);
			Request request = new Request(url.toURL().toString(), netClient);
			request.method = 0;
			request.priority = 98;
			request.addListener(new RequestListener() {

				@Override
				public void onData(Object data) {

				}

				@Override
				public void onData(byte[] data, Header[] headers) {
					try {
						ArrayList<Bitmap> zipList = new ArrayList<>();
						ByteArrayInputStream inStream = new ByteArrayInputStream(data, 0, data.length);
						ZipInputStream zin = new ZipInputStream(inStream);
						ZipEntry entry;
						Bitmap bitmap;
						// Each getNextEntry positions zin at that entry's data, so decodeStream
						// reads just that entry.
						while ((entry = zin.getNextEntry()) != null) {
							bitmap = BitmapFactory.decodeStream(zin);
							if (NetClientConfig.densityDpi != NetClientConfig.resDensityDpi) {
								int width = bitmap.getWidth();
								int height = bitmap.getHeight();
								float scale = (float) NetClientConfig.densityDpi / NetClientConfig.resDensityDpi;
								Matrix matrix = new Matrix();
								matrix.postScale(scale, scale);
							}
							zipList.add(bitmap);
						}
						// The list is passed on only when there is an element; otherwise the
						// decoded bitmaps are dropped.
						if (element != null) {
							TinyLog.i(TAG, "zip:" + zipList);
							element.setAmbientBackground(zipList);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Object error, Object... params) {
					TinyLog.e(TAG, "loadBakcgroundImage error:" + error);
				}

				@Override
				public void onProgress(long total) {

				}
				//zip下载进度
				@Override
				public void onTransferred(long sum, long total) {
				}
			});
			netClient.sendPacket(request);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 加载背景图片
	public void loadBackground9Image(URI uri, final FrameElement element) {
		// Decodes the whole response as a single bitmap for the element's pseudo bitmap.
		// BitmapFactory returns null for undecodable data, and that null is passed on as well.
		try {
			URI url = getResourceUrl(element.getOwnerDocument().getBaseUri(), uri);
			Request request = new Request(url.toURL().toString(), netClient);
			request.method = 0;
			request.priority = 98;
			request.addListener(new RequestListener() {

				@Override
				public void onData(Object data) {

				}

				@Override
				public void onData(byte[] data, Header[] headers) {
					TinyLog.i(TAG, "TIME background");
					try {
						Bitmap bitmap = BitmapFactory
								.decodeByteArray(data, 0, data.length);
						if (element != null) {
							element.setPseudoBitmap(bitmap);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Object error, Object... params) {
					TinyLog.e(TAG, "loadBakcground9Image error:" + error);
				}

				@Override
				public void onProgress(long total) {

				}

				@Override
				public void onTransferred(long sum, long total) {
				}
			});
			netClient.sendPacket(request);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加载背景图片
	public void loadBackgroundImage(URI uri, final FrameElement element) {
		// request is final because the listener reads its URI to decide on scaling.
		try {
			URI url = getResourceUrl(element.getOwnerDocument().getBaseUri(), uri);
			final Request request = new Request(url.toURL().toString(), netClient);
			request.method = 0;
			request.priority = 98;
			request.addListener(new RequestListener() {

				@Override
				public void onData(Object data) {

				}

				@Override
				public void onData(byte[] data, Header[] headers) {

					try {
						Bitmap bitmap = BitmapFactory
								.decodeByteArray(data, 0, data.length);
						// Rescaling happens only in IDE debug mode or for file URLs, and only when
						// the device and resource densities differ. For example, densityDpi 480
						// against resDensityDpi 320 gives scale 1.5, so a 100x200 bitmap becomes
						// 150x300.
						if ((TinyConfig.DEBUG_WITH_IDE || (request.getURI().toString().startsWith("file")))
								&& NetClientConfig.densityDpi != NetClientConfig.resDensityDpi) {
							int width = bitmap.getWidth();
							int height = bitmap.getHeight();
							float scale = (float) NetClientConfig.densityDpi / NetClientConfig.resDensityDpi;
							Matrix matrix = new Matrix();
							matrix.postScale(scale, scale);
							Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
							// The original is recycled only when a distinct bitmap was produced,
							// so the bitmap kept is never one that has been recycled.
							if (bitmap2 != null && !bitmap2.sameAs(bitmap)) {
								bitmap.recycle();
								bitmap = bitmap2;
							}
						}

						if (element != null) {
							element.setBackgroundBitmap(bitmap);
						}else {
							// With no element to own it, the decoded bitmap is recycled at once to
							// free its pixels.
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
								bitmap = null;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Object error, Object... params) {
					TinyLog.e(TAG, "loadBakcgroundImage error:" + error);
				}

				@Override
				public void onProgress(long total) {

				}

				@Override
				public void onTransferred(long sum, long total) {
				}
			});
			netClient.sendPacket(request);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加载脚本
	public void loadScript(final URI uri, final ScriptElement element) {
		// Reports the result through the element's script index: 0 after the text is set, 1 on any
		// failure. navigate's script wait has no timeout, so every path must set one of them.
		try {
			TinyLog.w("VN LOG", String.format("JS>>>>> start to add js:%s ", uri.toString()));
			URI url = getResourceUrl(element.getOwnerDocument().getBaseUri(), uri);
			Request request = new Request(url.toURL().toString(), netClient);
			request.method = 0;
			request.priority = 98;
			request.addListener(new RequestListener() {

				@Override
				public void onData(Object data) {

				}

				@Override
				public void onData(byte[] bytes, Header[] headers) {
					String js = new String(bytes);
					// Encrypted resources are decrypted with the key from JNICall. If that fails,
					// the script is marked failed and its text is never set.
					if (TinyConfig.ResourceEncrypted) {
						try {

							String key = JNICall.get3DES();
							js = new String(ThreeDes.decryptMode(key.getBytes(), bytes));
						} catch (Exception e) {
							e.printStackTrace();
							element.setScriptIndex(1);
							return;
						}
					}
					// The text is stored before the index, so a thread that sees the index also
					// finds the script text in place.
					element.setScriptText(js);
					element.setScriptIndex(0);
					TinyLog.w("VN LOG", String.format("JS<<<<< end to add js:%s ", uri.toString()));
				}

				@Override
				public void onError(Object error, Object... params) {
					element.setScriptIndex(1);
				}

				@Override
				public void onProgress(long total) {

				}

				@Override
				public void onTransferred(long sum, long total) {
				}
			});
			netClient.sendPacket(request);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure before the request is even sent still marks the script failed; otherwise
			// navigate would wait on it forever.
			element.setScriptIndex(1);
		}
	}

	// 加载CSS资源
	public void loadStyleSheet(final URI uri, final Element2 element) {

		// Runs on its own thread, so building the request never blocks the caller.
		new Thread() {
			public void run() {
				try {
					TinyLog.w("log", String.format("CSS>>>>> start to add css:%s ", uri.toString()));
					URI base = element.getOwnerDocument().getBaseUri();
					URI url = getResourceUrl(base, uri);
					Request request = new Request(url.toURL().toString(), netClient);
					request.method = 0;
					request.priority = 98;
					// With serialize set, a cached parse can come back through onData(Object) as a
					// ready Stylesheet. The byte path below parses the text and saves the result
					// to that cache.
					request.serialize = true;
					request.addListener(new RequestListener() {
						long startTime = System.currentTimeMillis();

						@Override
						public void onData(Object data) {
							((FrameDocument) element.getOwnerDocument()).addRuleSet((Stylesheet) data);
							((StyleLinkElement) element).setStyleIndex(0);
							TinyLog.w("log", String.format("CSS<<<<< end to add css:%s ", uri.toString()));
						}

						// Decrypts if needed, tokenizes the CSS, builds the selector tree, adds
						// the rule set to the owning document, then marks the link as done with
						// index 0.
						@Override
						public void onData(byte[] data, Header[] headers) {
							try {
								startTime = System
										.currentTimeMillis();
								String text = new String(data);
								if (TinyConfig.ResourceEncrypted) {
									byte[] out;
									String key = JNICall.get3DES();
									out = ThreeDes.decryptMode(key.getBytes(),
											data);
									text = new String(out);
								}
								CssTokenizer tokenizer = new CssTokenizer(text);
								tokenizer.tokenize();
								startTime = System.currentTimeMillis();
								
								DefaultParserHandler parserHandler = new DefaultParserHandler();
								SelectorTreeBuilder parser = new SelectorTreeBuilder(
										tokenizer.getTokens(), parserHandler);
								parser.parse();
								Stylesheet stylesheet = parserHandler.getStylesheet();
								((FrameDocument) element.getOwnerDocument()).addRuleSet(stylesheet);
								((StyleLinkElement) element).setStyleIndex(0);
								if (request.serialize) {
									netClient.saveSerializeCache(request,stylesheet);
								}
								TinyLog.w("log", String.format("CSS<<<<< end to add css:%s ", uri.toString()));
							} catch (Exception e) {
								// A parse failure leaves the style index unset, so navigate waits
								// on this link until its shared timeout runs out.
								e.printStackTrace();
							}
						}

						// Network failure marks the link with index 1 so navigate's wait can end.
						@Override
						public void onError(Object error, Object... params) {
							((StyleLinkElement) element).setStyleIndex(1);
						}

						@Override
						public void onProgress(long total) {

						}

						@Override
						public void onTransferred(long sum, long total) {
						}
					});
					netClient.sendPacket(request);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
		;
	}

	/**
	 * Shows the lock dialog at once, while unlockProgress dismisses it only after
	 * TinyConfig.LOCK_DELAY.
	 */
	public void lockProgress() {
		TinyLog.i(TAG, "lock:" + lockDialog);
		if (lockDialog != null) {
			lockDialog.show();
		}

	}

	public void navigate(Element2 element, final URL url, String data) {
		// baseURL is updated before the request so that replaceInclude resolves includes against
		// the new page.
		baseURL = url;
		String tml_path = url.toString();
		try {
			// Checks for a local copy with a null base. If that lookup throws, the original URL
			// string is requested.
			tml_path = getResourceUrl(null, url.toURI()).toURL().toString();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Request request = new Request(tml_path, netClient);
		request.method = 0;
		// The page request uses priority 1000, where every sub-resource request here uses 98.
		request.priority = 1000;
		TinyLog.w("log", String.format("TML>>>>> page start:%s ", url.toString()));
		request.addListener(new RequestListener() {

			@Override
			public void onData(Object data) {

			}

			@Override
			public void onData(byte[] data, Header[] headers) {
				try {
					// 自动销毁前一页面
					if (curDocument != null) {
						// The previous document is paused and dropped before the new one is built,
						// so the UI runnable of an older load finds curDocument changed.
						curDocument.pause();
						curDocument = null;
					}
					// 获取数据
					String text = new String(data);
					if (TinyConfig.ResourceEncrypted) {
						byte[] out;
						String key = JNICall.get3DES();
						out = ThreeDes.decryptMode(key.getBytes(), data);
						text = new String(out);

					}
					// 替换include
					text = replaceInclude(text);
					// Replaces every ${word} token, for example ${title} with the key "title". All
					// occurrences are replaced with the value for the stored sys_lang.
					// quoteReplacement keeps any $ or \ in the value literal.
					if(TinyConfig.multiLanguage)
					{ //多语言替换
					    String sysLangKey=null;
						Pattern pattern = Pattern.compile("\\$\\{\\w+\\}");
						Matcher matcher = pattern.matcher(text);
						while (matcher.find()) {
							String param = matcher.group();
							String paramKey = param.substring(2, param.length() - 1);
							if(TinyLanguage.langs != null) {
								try {
									// When the language table is still empty, this network
									// callback thread blocks until readLanguage's callback opens
									// the condition variable.
									if (TinyLanguage.langs.size() == 0) {
										final ConditionVariable cv = new ConditionVariable();
										TinyLanguageManger.getInstance().readLanguage(new TinyLanguageManger.InitLanguageListener() {
											@Override
											public void readEndCallBack() {
												cv.open();
											}
										});
										cv.block();
									}
									sysLangKey = LocalStorage.getInstance(context).loadString("sys_lang", true);
									// If the stored language has no table, this throws and is
									// logged, and the token stays in the text.
									String value = TinyLanguage.langs.get(sysLangKey).get(paramKey);
									if (value != null) {
										text = text.replaceAll("\\$\\{" + paramKey + "\\}", java.util.regex.Matcher.quoteReplacement(value));
									}
								} catch (Exception e) {
									e.printStackTrace();
									TinyLog.i(TAG, "lang----tinyframeERR-----:" + e.getMessage());
								}
							}
						}
					}
					// 加载到Html Tree
					Tokenizer tokenizer = new Tokenizer(text);
					tokenizer.tokenize();
					DomBuilder domBuiler = new DomBuilder(TinyFrameContext.this);
					TokenDispatcher parser = new TokenDispatcher(
							tokenizer.getTokens(), domBuiler);
					parser.dispatch();
					FrameDocument doc = (FrameDocument) domBuiler
							.getDocument();
					// The base URI is set only after the DOM is built; sub-resource loads resolve
					// against the owner document's base URI.
					doc.setBaseUri(url.toURI());
					curDocument = doc;

					// The counter is shared across all links and counts 1 ms sleeps. Together the
					// stylesheets get about 3000 sleeps; after that, each remaining unfinished
					// link costs one more sleep before its loop breaks.
					int timeout = 0;
					Collection<Element2> links = doc.getStyleLinks();
					for (Element2 ele : links) {
						StyleLinkElement linkElement = (StyleLinkElement) ele;
						while (!linkElement.hasStyleIndex()) {
							try {
								Thread.sleep(1);
								timeout++;
								if (timeout > 3000) { // css加载超时
									break;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					// Rules are applied only once every link has an index or the timeout has
					// expired, so late stylesheets are left out.
					doc.applyAllRules();
					
					// 等待js加载完成
                    Collection<Element2> scripts = doc.getScripts();
					// Unlike the stylesheet wait, this loop has no timeout; it ends only when
					// every script has index 0 or 1.
					for (Element2 ele : scripts) {
						ScriptElement scriptElement = (ScriptElement) ele;
						while (!scriptElement.hasScriptIndex()) {
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					PageElement html = (PageElement) doc.getHtmlElement();
					// The layout pre-pass runs on this network thread, before the view is created
					// and posted to the UI thread.
					html.getLayoutBox().preLayoutChildren();
					final DocumentView documentView = new DocumentView(
							context, (FrameElement) doc.getHtmlElement());

					rootPanel = documentView;

					getHandler().post(new Runnable() {
						public void run() {
							// curDocument is null when onDestroy ran before this runnable, or when
							// another load is clearing the old page.
							if(curDocument == null) return; //页面已经被卸载了
							documentView.attachDocument(doc, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
							if(stateListener != null) {
								// State 0 means the page is attached; onError below reports 1.
								stateListener.onStateChanged(0);
								TinyLog.e("VN LOG", String.format("TML<<<<< page end:%s ", url.toString()));
							}
							try {
								doc.runScripts();
							} catch(Exception ex) {
								// addSuppressed exists only from API 19 (KITKAT). On older devices
								// the extra page info is not attached and nothing is reported.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && crashHandler != null) {
									String tinyInfo = CrashHandler.getTinyInfo(context, url.toString());
									ex.addSuppressed(new Exception("TinyContext.loadScripts: " + tinyInfo));
									MobclickAgent.reportError(context, ex);
								}
								ex.printStackTrace();
							}
						}
					});

				} catch (final Exception e) {
					// Any failure while decrypting, parsing, building or waiting shows the error
					// on the UI thread and writes the exception to the crash handler's dump.
					e.printStackTrace();

					getHandler().post(new Runnable() {
						public void run() {
							ScriptExecutor.showError(e, context);
						}
					});
					try {
						if(crashHandler != null)
							crashHandler.dumpExceptionToSDCard(e);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Object error, Object... params) {
				// A failed page fetch reports state 1. The "not found" error is then posted to the
				// UI thread.
				if(stateListener != null)
					stateListener.onStateChanged(1);
					getHandler().post(new Runnable() {

						@Override
						public void run() {
							ScriptExecutor.showError(new Exception("frame:"
									+ url.toString() + ",not found"), context);
						}
					});
			}

			@Override
			public void onProgress(long total) {

			}

			@Override
			public void onTransferred(long sum, long total) {
			}
		});
		netClient.sendPacket(request);

	}
	/**
	 * The document is destroyed first, then the navigator and the lock dialog are released, the
	 * views removed and the references nulled. Posted runnables check context against the null set
	 * last here.
	 */
	public void onDestroy() { //清理对象的全部引用
		
		if (curDocument != null) {
			curDocument.destroy();
			curDocument = null;
		}
		if (navigator != null) {
			navigator.onDestroy();
			navigator = null;
		}
		if (lockDialog != null) {
			lockDialog.setScnt(1);
			lockDialog.dismiss();
			lockDialog.onDestroy();
			lockDialog = null;
		}
		if (rootView != null) {
			rootView.removeAllViews();
		}
		stateListener = null;
		crashHandler = null;
		context = null;
	}

	// 重新加载top中的页面
	public void reload() {
		// Reloads the navigator's top fragment; it does nothing when there is no navigator or
		// fragment.
		if (navigator != null && navigator.topFragment != null) {
            navigator.topFragment.reload();
		}

	}

	public void setNavigator(Navigator navigator) {
		this.navigator = navigator;
	}

	/**
	 * The dialog passed in is ignored.
	 */
	public void setProgressDialog(Dialog dlg) {

	}

	public void setStateListener(StateListener2 stateListener) {
		this.stateListener = stateListener;
	}

	/**
	 * The dismiss is delayed by LOCK_DELAY. context is checked because the context may be
	 * destroyed before the delay ends.
	 */
	public void unlockProgress() {
		TinyLog.i(TAG, "unlock:" + lockDialog);
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(lockDialog != null && context != null) {
					lockDialog.dismiss();
				}

			}
		}, TinyConfig.LOCK_DELAY);

	}

	public void warn(String msg) {

	}
}
