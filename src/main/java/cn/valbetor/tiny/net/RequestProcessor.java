/*
 * Runs network, file and asset requests on a shared background thread pool and reports each result
 * to the request's own listeners. execute wraps a Request in a RequestTask, and the task picks a
 * path by protocol. http and https build a fresh Apache HttpClient per call and hand the response
 * to handleResponse. handleResponse buffers the body, reports progress, and then either unpacks a
 * zip, saves a download, or passes the bytes on, and it may cache image bodies. Cookies captured
 * from one response are kept in cookieStore and reused by later requests on the same processor.
 */
package cn.valbetor.tiny.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.log.TinyLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

@SuppressWarnings("deprecation")
public class RequestProcessor {
	/**
	 * Refreshed from netClient on every execute call; RequestTask reads it only to look up
	 * localized error strings, and tasks are created only by execute, so it is always set before a
	 * task can report an error.
	 */
	private Context context;
	/**
	 * A 2xx body is cached only when its bare media type (parameters stripped) equals one of these
	 * entries exactly.
	 */
	public static final String[] acceptedContentTypes = new String[] {
			"image/gif", "image/x-png", "image/pjpeg", "image/jpeg",
			"image/bmp", "image/png",
			"application/octet-stream" };

	/**
	 * Supplies the Android context, timeouts and gzip flag, the keystore map keyed by request.ssl,
	 * and the response cache.
	 */
	private NetClient netClient;

	public RequestProcessor(NetClient client) {
		netClient = client;
	}

	/**
	 * Holds cookies captured after a successful response whose request set replaceCookies; later
	 * http and https requests that also set replaceCookies start from this store. It is one field
	 * shared by every task this processor runs.
	 */
	private CookieStore cookieStore;

	/**
	 * Builds a KeyStoreSocketFactory from a BKS trust store read from the raw resource registered
	 * for the given ssl key. res starts at -1 and is replaced only when both ssl and the keystore
	 * map are present. Any failure is rethrown as a RuntimeException, which RequestTask reports
	 * through its general handler with code 0.
	 */
	private SSLSocketFactory createSocketFactory(String ssl) {
		try {
			KeyStore localTrustStore = KeyStore.getInstance("BKS");
			int res = -1;
			if (ssl != null && netClient.getKeystore() != null) {
				res = netClient.getKeystore().get(ssl).getKeystoreId();
			}
			InputStream in = netClient.context.getResources().openRawResource(
					res);
			try {
				// With a null password, KeyStore.load reads the store without checking its
				// integrity.
				localTrustStore.load(in, null);
			} finally {
				// Closing in finally releases the resource stream even when load throws.
				in.close();
			}
			return new KeyStoreSocketFactory(localTrustStore);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Turns an executed response into listener calls. A 2xx status optionally saves cookies, reads
	 * the whole body into memory while reporting progress, and then chooses one output: unpack the
	 * body as a zip, write it to a download file, or pass the raw bytes on. Image and octet-stream
	 * bodies are then cached. Any other status goes to the error listeners with the numeric code.
	 */
	private void handleResponse(final Request request, DefaultHttpClient client,
			HttpResponse response) throws Exception {
		if (response != null && response.getStatusLine().getStatusCode() >= 200
				&& response.getStatusLine().getStatusCode() < 300) {
			// The client's cookie store is kept both in this processor and in CookieStorage under
			// the request's host, so later requests can reuse the session.
			if (request.replaceCookies) {
				cookieStore = client.getCookieStore();
				if (cookieStore != null) {
					CookieStorage.getInstance().setCookieStore(
							request.getURI().getHost(),
							cookieStore);
				}
			}
			HttpEntity entity = response.getEntity();
			Header[] headers = response.getHeaders("Set-Cookie");
			if (headers != null) {
				String cookie = "";
				for (int j = 0; j < headers.length; j++) {
					cookie += headers[j].getValue() + ", ";
				}
				if (cookie.endsWith(", ")) {
					cookie = cookie.substring(0, cookie.length() - 2);
				}
			}
			// getContentLength is negative when the server sends no length, and the missing-entity
			// case uses 0, so listeners can receive a total of -1 or 0 alongside the growing byte
			// count.
			long fileSize = entity != null ? entity.getContentLength() : 0;
			// A missing entity becomes an empty stream, so the read loop ends at once and
			// listeners receive an empty array instead of null.
			InputStream is = entity != null ? entity.getContent()
					: new ByteArrayInputStream(new byte[0]);
			Header contentEncoding = response
					.getFirstHeader("Content-Encoding");
			// The gzip wrapper is needed because requests may send Accept-Encoding gzip when the
			// config enables it. Without it, compressed bytes would reach listeners and the cache.
			if (contentEncoding != null
					&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				is = new GZIPInputStream(is);
			}
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] temp = new byte[1024];
			int size = 0;
			long total = 0;
			// Progress fires after every chunk. For example, a 3000-byte body read in full
			// 1024-byte chunks reports totals 1024, 2048 and then 3000.
			while ((size = bis.read(temp, 0, temp.length)) != -1) {
				baos.write(temp, 0, size);
				total += size;
				request.notifyTransferredListeners(fileSize, total);
			}
			byte[] content = baos.toByteArray();
			bis.close();
			baos.close();
			// Resource updates write the body as a zip under the app's external Documents/assets
			// directory and unpack it in place. Listeners then get a short status text rather than
			// the zip bytes.
			if (request.isUpdateResource) {
				String assetPath = netClient.getContext()
						.getExternalFilesDir("Documents") + "/assets/";
				File assetDir = new File(assetPath);
				if (!assetDir.exists()) {
					assetDir.mkdir();
				}
				// The substring keeps the leading slash. For example, a requri ending in
				// "/pack.zip" gives "/pack.zip", which File resolves as a child of assetPath.
				File zipFile=new File(assetPath, request.requri.substring(request.requri
						.lastIndexOf("/")));
				FileOutputStream fos = new FileOutputStream(zipFile);
				fos.write(content);
				fos.close();
				try {
					BufferedInputStream bi = new BufferedInputStream(
							new FileInputStream(zipFile));
					ZipInputStream zin = new ZipInputStream(bi);
					ZipEntry ze = null;
					// The root is canonicalized once so each entry's resolved path can be compared
					// against it by prefix.
					String assetRoot = assetDir.getCanonicalPath();
					while ((ze = zin.getNextEntry()) != null) {
						String fileName = assetPath + ze.getName();
						File file = new File(fileName);
						String target = file.getCanonicalPath();
						// An entry must resolve to the root itself or to a path below root plus
						// separator. A name such as "../x" resolves outside and aborts the whole
						// extraction with an IOException, which the catch below turns into the
						// error text.
						if (!target.equals(assetRoot)
								&& !target.startsWith(assetRoot + File.separator)) {
							zin.close();
							bi.close();
							throw new IOException("zip entry outside asset directory: "
									+ ze.getName());
						}
						// The parent is everything before the last '/'. For a top-level entry
						// "a.txt" it is assetPath without its trailing slash, which already
						// exists.
						File pf = new File(fileName.substring(0,
								fileName.lastIndexOf('/')));
						if (!pf.exists()) {
							pf.mkdirs();
						}
						// A directory entry such as "sub/" yields the parent "assets/sub", which
						// mkdirs just created, so isDirectory is true and nothing is written for
						// it.
						if (file.isDirectory()) {
							continue;
						} else {
							BufferedOutputStream fos1 = new BufferedOutputStream(
									new FileOutputStream(assetPath
											+ ze.getName()));
							byte[] new1 = new byte[1024];
							int size1;
							// Reads until the current entry is exhausted. ZipInputStream signals
							// the end of each entry separately from the end of the archive.
							while ((size1 = zin.read(new1)) > 0) {
								fos1.write(new1, 0, size1);
							}
							fos1.flush();
							fos1.close();
						}

					}
					zin.close();
					bi.close();
					// Success is signalled with the bytes of "ok", not the zip content.
					request.notifyListeners("ok".getBytes(),response.getAllHeaders());
				} catch (IOException e) {
					e.printStackTrace();
					// Extraction failures, including an entry outside the directory, are reported
					// through the normal listeners with a fixed error text, not through the error
					// listeners.
					request.notifyListeners("解压出错".getBytes(),response.getAllHeaders());
				}

			} else {

				if (request.isDownload) {
					String path = netClient.getContext().getExternalCacheDir()
							+ "/download/";
					// Without downloadPath, the current millisecond time becomes the file name.
					String filename = System.currentTimeMillis() + "";
					if (request.downloadPath != null) {
						filename = request.downloadPath;
						// A downloadPath with slashes splits into a subdirectory and a name. For
						// example, "img/a.png" gives index 3, path ".../download/img", and
						// filename "/a.png", which File resolves inside that directory.
						if (request.downloadPath.contains("/")) {
							int index = filename.lastIndexOf("/");
							path += filename.substring(0, index);
							filename = filename.substring(index, filename.length());
						}
					}
					File dir = new File(path);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File local = new File(path, filename);
					FileOutputStream fos = new FileOutputStream(local);
					fos.write(content);
					fos.close();
					request.notifyListeners(("local://" + local).getBytes(),response.getAllHeaders());
				} else {
					request.notifyListeners(content,response.getAllHeaders());
				}
			}

			// Caching runs after listeners are notified and applies to every 2xx branch, including
			// downloads and resource updates.
			Header header = response.getFirstHeader("Content-Type");
			if (header != null) {
				String contentType = header.getValue();
				boolean ok = false;
				try {
					// The last header element's name is the bare media type. For example,
					// "image/png; charset=x" gives "image/png". If parsing throws, the raw header
					// value stays and must match exactly.
					HeaderElement values[] = header.getElements();
					for (HeaderElement value : values) {
						contentType = value.getName();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				for (String type : acceptedContentTypes) {
					if (type.equals(contentType)) {
						ok = true;
						break;
					}
				}
				// The cache key is the full request URI string, without the query added for GET
				// parameters.
				if (ok) {
					netClient.saveCache(request,
							request.getURI().toString(),
							content);
				}
			}
		} else {
			// Only the status code is reported for a non-2xx response; the body is not read.
			request.notifyErrorListeners(response
					.getStatusLine().getStatusCode());
		}
	}

	/**
	 * Sends a plain-HTTP request with a new client per call. The numeric method code picks how the
	 * request is built: GET puts params in the query, POST and PUT build a multipart, form or raw
	 * body, and DELETE sends headers only. The response always goes to handleResponse on the
	 * calling thread.
	 */
	private void executeHttp(final Request request) throws Exception {
		URL url = request.getURI().toURL() ;
		BasicHttpParams httpParameters = new BasicHttpParams();
		// A request timeout of -1 means the config's connection and read timeouts are used. Any
		// other value is applied to both.
		if (request.timeout != -1) {
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					request.timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, request.timeout);
		} else {
			HttpConnectionParams
					.setConnectionTimeout(
							httpParameters,
							(int) netClient.getNetClientConfig().connectionTimeout);
			HttpConnectionParams
					.setSoTimeout(httpParameters,
							(int) netClient.getNetClientConfig().readTimeout);
		}
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		HttpUriRequest methodRequest = null;
		// Reuses cookies captured by an earlier response, but only when this request also opts in
		// with replaceCookies.
		if (cookieStore != null && request.replaceCookies) {
			client.setCookieStore(cookieStore);
		}
		// methods: 0 GET, 1 POST, 2 PUT, 3 DELETE
		if (request.method == 0) {
			// Params are appended in the map's iteration order. For example, {a:"1", b:"x y"}
			// gives "&a=1&b=x+y"; only values are URL-encoded, keys are used as given.
			String queryParams = "";
			for (Entry<String, String> entry : request.params.entrySet()) {
				queryParams += "&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
			}
			methodRequest = new HttpGet(url.toString() + (queryParams.isEmpty() || url.toString().contains("?") ? queryParams : "?" + queryParams.substring(1)));
			// Asks for gzip only when the config allows it; handleResponse unwraps gzip-encoded
			// bodies.
			if (netClient.getNetClientConfig().gzip) {
				methodRequest.addHeader("Accept-Encoding", "gzip");
			}
			HashMap<String, String> headers = request.headers;
			Iterator<String> it = headers.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				methodRequest.addHeader(key, headers.get(key));
			}
			HttpResponse response = client.execute(methodRequest);
			handleResponse(request, client, response);
		} else if (request.method == 1) {
			HttpPost methodRequest2 = new HttpPost(url.toString());
			if (netClient.getNetClientConfig().gzip) {
				methodRequest2.addHeader("Accept-Encoding", "gzip");
			}
			HashMap<String, String> headers = request.headers;
			Iterator<String> it = headers.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				methodRequest2.addHeader(key, headers.get(key));
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Every attached file uses one part name, "picfile" by default or the value of a
			// "name" param when present. That param is also still sent as an ordinary field.
			String name = "picfile";
			for (Entry<String, String> entry : request.params.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
				if ("name".equals(entry.getKey())) {
					name = ((String) entry.getValue());
				}
				TinyLog.i("RequestProcessor",
						"request post:" + entry.getKey());
			}
			// With files attached the body is multipart: file parts first, then each param as a
			// UTF-8 text part.
			if (request.file != null) {
				// The caller's Content-Type is removed so the multipart entity can supply its own
				// type with the boundary.
				methodRequest2.removeHeaders("Content-Type");
				ProgressMultipartEntity entity = new ProgressMultipartEntity();
				long totalLength = 0;
				for (int i = 0; i < request.file.size(); i++) {
					URI ur = request.file.get(i);
					String path = null;
					if (ur.getAuthority() != null) {
						path = ur.getAuthority() + ur.getRawPath();
					} else {
						path = ur.getRawPath();
					}
					if (path.startsWith("/")) {
						path = path.substring(1);
					}
					ContentBody cbFile = new FileBody(new File(path));
					// Summed file sizes become the total passed to upload progress; text parts are
					// not counted.
					totalLength += cbFile.getContentLength();
					entity.addPart(name, cbFile);
				}
				final long t = totalLength;
				// Upload progress pairs the fixed file total with the byte count the entity
				// reports.
				entity.setListener(new ByteListener() {

					@Override
					public void onBytesWritten(long n) {
						request.notifyTransferredListeners(t, n);
					}
				});
				for (int i = 0; i < params.size(); i++) {
					BasicNameValuePair parameter = (BasicNameValuePair) params
							.get(i);
					entity.addPart(parameter.getName(),
							new StringBody(parameter.getValue(), Charset
									.forName("UTF-8")));
				}
				methodRequest2.setEntity(entity);
			} else {
				// Without files, the caller's Content-Type chooses the body: url-encoded form, no
				// body for multipart, the raw paramsString for any other type, and a url-encoded
				// form when no type is given.
				String contentType = request.headers.get("Content-Type");
				if (contentType != null) {
					if (contentType.toLowerCase()
							.contains("application/x-www-form-urlencoded")) {
						UrlEncodedFormEntity entity = null;
						entity = new UrlEncodedFormEntity(params, "UTF-8");
						methodRequest2.setEntity(entity);
					} else if (contentType.toLowerCase().contains(
							"multipart/form-data")) {
						// no entity is set without attached files
					} else {
						// paramsString is sent verbatim as UTF-8, which suits pre-serialized
						// bodies under a non-form Content-Type.
						StringEntity paramsEntity = new StringEntity(
								request.paramsString, "UTF-8");
						methodRequest2.setEntity(paramsEntity);
					}
				} else {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "UTF-8");
					methodRequest2.setEntity(entity);
				}
			}

			methodRequest = methodRequest2;
			HttpResponse response = client.execute(methodRequest);
			handleResponse(request, client, response);
		} else if (request.method == 2) {
			// PUT builds its headers and body by exactly the same rules as POST.
			HttpPut methodRequest2 = new HttpPut(url.toString());
			if (netClient.getNetClientConfig().gzip) {
				methodRequest2.addHeader("Accept-Encoding", "gzip");
			}
			HashMap<String, String> headers = request.headers;
			Iterator<String> it = headers.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				methodRequest2.addHeader(key, headers.get(key));
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String name = "picfile";
			for (Entry<String, String> entry : request.params.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
				if ("name".equals(entry.getKey())) {
					name = ((String) entry.getValue());
				}
				TinyLog.i("RequestProcessor",
						"request post:" + entry.getKey());
			}
			if (request.file != null) {
				methodRequest2.removeHeaders("Content-Type");
				ProgressMultipartEntity entity = new ProgressMultipartEntity();
				long totalLength = 0;
				for (int i = 0; i < request.file.size(); i++) {
					URI ur = request.file.get(i);
					String path = null;
					if (ur.getAuthority() != null) {
						path = ur.getAuthority() + ur.getRawPath();
					} else {
						path = ur.getRawPath();
					}
					if (path.startsWith("/")) {
						path = path.substring(1);
					}
					ContentBody cbFile = new FileBody(new File(path));
					totalLength += cbFile.getContentLength();
					entity.addPart(name, cbFile);
				}
				final long t = totalLength;
				entity.setListener(new ByteListener() {

					@Override
					public void onBytesWritten(long n) {
						request.notifyTransferredListeners(t, n);
					}
				});
				for (int i = 0; i < params.size(); i++) {
					BasicNameValuePair parameter = (BasicNameValuePair) params
							.get(i);
					entity.addPart(parameter.getName(),
							new StringBody(parameter.getValue(), Charset
									.forName("UTF-8")));
				}
				methodRequest2.setEntity(entity);
			} else {
				String contentType = request.headers.get("Content-Type");
				if (contentType != null) {
					if (contentType.toLowerCase()
							.contains("application/x-www-form-urlencoded")) {
						UrlEncodedFormEntity entity = null;
						entity = new UrlEncodedFormEntity(params, "UTF-8");
						methodRequest2.setEntity(entity);
					} else if (contentType.toLowerCase().contains(
							"multipart/form-data")) {
						// no entity is set without attached files
					} else {
						StringEntity paramsEntity = new StringEntity(
								request.paramsString, "UTF-8");
						methodRequest2.setEntity(paramsEntity);
					}
				} else {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "UTF-8");
					methodRequest2.setEntity(entity);
				}
			}
			methodRequest = methodRequest2;
			HttpResponse response = client.execute(methodRequest);
			handleResponse(request, client, response);
		} else if (request.method == 3) {
			// DELETE never stores the response's cookies, so it cannot replace the saved session.
			request.replaceCookies = false;
			HttpDelete methodRequest2 = new HttpDelete(url.toString());
			HashMap<String, String> headers = request.headers;
			Iterator<String> it = headers.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				methodRequest2.addHeader(key, headers.get(key));
			}
			methodRequest = methodRequest2;
			// A fresh client with the same timeouts replaces the first one, so the cookie store
			// attached above is not used for DELETE.
			client = new DefaultHttpClient(httpParameters);
			HttpResponse response = client.execute(methodRequest);
			handleResponse(request, client, response);
		} else {
			// An unknown method code is reported as an error message and nothing is sent.
			request.notifyErrorListeners("the method is unsupported");
		}
	}

	/**
	 * Sends an HTTPS request. It follows the same method and body rules as executeHttp but
	 * registers an https scheme on port 443 whose socket factory comes from a keystore resource.
	 * GET, POST and PUT are built first and sent together at the end, while DELETE sends and
	 * returns early.
	 */
	private void executeHttps(final Request request) throws Exception {
		URL url = request.getURI().toURL();
		KeyStore keyStore;
		// Both trust-store paths read their resource id from the keystore map, so a missing map is
		// reported before any client is built.
		if(netClient.getKeystore()==null){
			request.notifyErrorListeners("keystore is not set");
			return;
		}
		
		BasicHttpParams httpParameters = new BasicHttpParams();
		if (request.timeout != -1) {
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					request.timeout);
		} else {
			HttpConnectionParams
					.setConnectionTimeout(
							httpParameters,
							(int) netClient.getNetClientConfig().connectionTimeout);
		}
		if (request.timeout != -1) {
			HttpConnectionParams.setSoTimeout(httpParameters,
					request.timeout);
		} else {
			HttpConnectionParams
					.setSoTimeout(httpParameters,
							(int) netClient.getNetClientConfig().readTimeout);
		}
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		SSLSocketFactory sf;
		Scheme sch;
		// When the static verify flag is set, the keystore uses the platform default type and the
		// password from the ssl entry. Otherwise createSocketFactory loads a BKS store with no
		// password.
		if (NetClientConfig.httpsVerifyCertificate) {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			int keyId=-1;
			char[] password=null;
			if (request.ssl != null && netClient.getKeystore() != null) {
				 keyId=netClient.getKeystore().get(request.ssl).getKeystoreId();
				 password=netClient.getKeystore().get(request.ssl).getPassword();
			}
			InputStream is = netClient.context.getResources()
					.openRawResource(keyId);
			// 加载keyStore 输入流密码
			keyStore.load(is, password);
			is.close();
			sf = new SSLSocketFactory(keyStore);
			// Port 443 is the default for this scheme, used when the URL names no port.
			sch = new Scheme("https", sf, 443);

		} else {

			sch = new Scheme("https", createSocketFactory(request.ssl), 443);
		}
		// Registering under "https" replaces the client's default https scheme, so connections use
		// the keystore-backed factory.
		client.getConnectionManager().getSchemeRegistry().register(sch);
		HttpUriRequest methodRequest = null;
		if (cookieStore != null && request.replaceCookies) {
			client.setCookieStore(cookieStore);
		}
		// methods: 0 GET, 1 POST, 2 PUT, 3 DELETE
		if (request.method == 0) {
			// The query string is built by the same rule as in executeHttp. The request is sent
			// only after the method branches.
			String queryParams = "";
			for (Entry<String, String> entry : request.params.entrySet()) {
				queryParams += "&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
			}
			methodRequest = new HttpGet(url.toString() + (queryParams.isEmpty() || url.toString().contains("?") ? queryParams : "?" + queryParams.substring(1)));
			if (netClient.getNetClientConfig().gzip) {
				methodRequest.addHeader("Accept-Encoding", "gzip");
			}
			HashMap<String, String> headers = request.headers;
			Iterator<String> it = headers.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				methodRequest.addHeader(key, headers.get(key));
			}
		} else if (request.method == 1) {
			// POST builds its headers and body by the same rules as in executeHttp.
			HttpPost methodRequest2 = new HttpPost(url.toString());

			if (netClient.getNetClientConfig().gzip) {
				methodRequest2.addHeader("Accept-Encoding", "gzip");
			}
			HashMap<String, String> headers = request.headers;
			Iterator<String> it = headers.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				methodRequest2.addHeader(key, headers.get(key));
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String name = "picfile";
			for (Entry<String, String> entry : request.params.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
				if ("name".equals(entry.getKey())) {
					name = ((String) entry.getValue());
				}
				TinyLog.i("RequestProcessor",
						"request post:" + entry.getKey());
			}
			if (request.file != null) {
				methodRequest2.removeHeaders("Content-Type");
				ProgressMultipartEntity entity = new ProgressMultipartEntity();
				long totalLength = 0;
				for (int i = 0; i < request.file.size(); i++) {
					URI ur = request.file.get(i);
					String path = null;
					if (ur.getAuthority() != null) {
						path = ur.getAuthority() + ur.getRawPath();
					} else {
						path = ur.getRawPath();
					}
					if (path.startsWith("/")) {
						path = path.substring(1);
					}
					ContentBody cbFile = new FileBody(new File(path));
					totalLength += cbFile.getContentLength();
					entity.addPart(name, cbFile);
				}
				final long t = totalLength;
				entity.setListener(new ByteListener() {

					@Override
					public void onBytesWritten(long n) {
						request.notifyTransferredListeners(t, n);
					}
				});
				for (int i = 0; i < params.size(); i++) {
					BasicNameValuePair parameter = (BasicNameValuePair) params
							.get(i);
					entity.addPart(parameter.getName(),
							new StringBody(parameter.getValue(), Charset
									.forName("UTF-8")));
				}
				methodRequest2.setEntity(entity);
			} else {
				String contentType = request.headers.get("Content-Type");
				if (contentType != null) {
					if (contentType.toLowerCase()
							.contains("application/x-www-form-urlencoded")) {
						UrlEncodedFormEntity entity = null;
						entity = new UrlEncodedFormEntity(params, "UTF-8");
						methodRequest2.setEntity(entity);
					} else if (contentType.toLowerCase().contains(
							"multipart/form-data")) {
						// no entity is set without attached files
					} else {
						StringEntity paramsEntity = new StringEntity(
								request.paramsString, "UTF-8");
						methodRequest2.setEntity(paramsEntity);
					}
				} else {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "UTF-8");
					methodRequest2.setEntity(entity);
				}
			}
			methodRequest = methodRequest2;
		} else if (request.method == 2) {
			// PUT uses the same body rules as POST.
			HttpPut methodRequest2 = new HttpPut(url.toString());

			if (netClient.getNetClientConfig().gzip) {
				methodRequest2.addHeader("Accept-Encoding", "gzip");
			}
			HashMap<String, String> headers = request.headers;
			Iterator<String> it = headers.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				methodRequest2.addHeader(key, headers.get(key));
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String name = "picfile";
			for (Entry<String, String> entry : request.params.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
				if ("name".equals(entry.getKey())) {
					name = ((String) entry.getValue());
				}
				TinyLog.i("RequestProcessor",
						"request post:" + entry.getKey());
			}
			if (request.file != null) {
				methodRequest2.removeHeaders("Content-Type");
				ProgressMultipartEntity entity = new ProgressMultipartEntity();
				long totalLength = 0;
				for (int i = 0; i < request.file.size(); i++) {
					URI ur = request.file.get(i);
					String path = null;
					if (ur.getAuthority() != null) {
						path = ur.getAuthority() + ur.getRawPath();
					} else {
						path = ur.getRawPath();
					}
					if (path.startsWith("/")) {
						path = path.substring(1);
					}
					ContentBody cbFile = new FileBody(new File(path));
					totalLength += cbFile.getContentLength();
					entity.addPart(name, cbFile);
				}
				final long t = totalLength;
				entity.setListener(new ByteListener() {

					@Override
					public void onBytesWritten(long n) {
						request.notifyTransferredListeners(t, n);
					}
				});
				for (int i = 0; i < params.size(); i++) {
					BasicNameValuePair parameter = (BasicNameValuePair) params
							.get(i);
					entity.addPart(parameter.getName(),
							new StringBody(parameter.getValue(), Charset
									.forName("UTF-8")));
				}
				methodRequest2.setEntity(entity);
			} else {
				String contentType = request.headers.get("Content-Type");
				if (contentType != null) {
					if (contentType.toLowerCase()
							.contains("application/x-www-form-urlencoded")) {
						UrlEncodedFormEntity entity = null;
						entity = new UrlEncodedFormEntity(params, "UTF-8");
						methodRequest2.setEntity(entity);
					} else if (contentType.toLowerCase().contains(
							"multipart/form-data")) {
						// no entity is set without attached files
					} else {
						StringEntity paramsEntity = new StringEntity(
								request.paramsString, "UTF-8");
						methodRequest2.setEntity(paramsEntity);
					}
				} else {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "UTF-8");
					methodRequest2.setEntity(entity);
				}
			}
			methodRequest = methodRequest2;
		} else if (request.method == 3) {
			// DELETE builds a fresh client, so the https scheme must be registered again. Without
			// that, the new client would use its default https scheme instead of the keystore
			// factory.
			request.replaceCookies = false;
			HttpDelete methodRequest2 = new HttpDelete(url.toString());
			HashMap<String, String> headers = request.headers;
			Iterator<String> it = headers.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				methodRequest2.addHeader(key, headers.get(key));
			}
			methodRequest = methodRequest2;
			client = new DefaultHttpClient(httpParameters);
			client.getConnectionManager().getSchemeRegistry().register(sch);
			HttpResponse response = client.execute(methodRequest);
			handleResponse(request, client, response);
			return;
		} else {
			// Returning here skips the shared send below, since no request was built.
			request.notifyErrorListeners("the method is unsupported");
			return;
		}
		// A single send serves GET, POST and PUT.
		HttpResponse response = client.execute(methodRequest);
		handleResponse(request, client, response);
	}

	/**
	 * Handles any protocol other than http, https and file. It reads the file named by the URI
	 * path and delivers its bytes with null headers. Image files are downsampled and re-encoded
	 * first.
	 */
	private void readLocalFile(final Request request) throws Exception {
		String path = null;
		if (request.getURI().getAuthority() != null) {
			path = request.getURI().getAuthority() + request.getURI().getRawPath();
		} else {
			path = request.getURI().getRawPath();
		}
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		// Only the "jpg" check ignores case. "A.JPG" takes the image branch, while "A.PNG" or
		// "A.JPEG" are delivered as raw bytes.
		if (path.toLowerCase().endsWith("jpg") || path.endsWith("png")
				|| path.endsWith("jpeg")) {
			BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(path));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] temp = new byte[1024];
			int size = 0;
			while ((size = bis.read(temp, 0, temp.length)) != -1) {
				baos.write(temp, 0, size);
			}
			byte[] content = baos.toByteArray();
			bis.close();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inSampleSize 4 decodes at a quarter of each dimension. For example, a 4000x3000
			// photo becomes 1000x750, about one sixteenth of the pixels.
			opts.inSampleSize = 4;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap btm = BitmapFactory.decodeByteArray(content, 0,
					content.length, opts);
			ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
			// Every image here, PNG included, is re-encoded as JPEG at quality 100, so listeners
			// always receive JPEG bytes.
			btm.compress(Bitmap.CompressFormat.JPEG, 100, baos1);
			content = baos1.toByteArray();
			baos1.close();
			request.notifyListeners(content,null);
		} else {
			BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(path));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] temp = new byte[1024];
			int size = 0;
			while ((size = bis.read(temp, 0, temp.length)) != -1) {
				baos.write(temp, 0, size);
			}
			byte[] content = baos.toByteArray();
			bis.close();

			request.notifyListeners(content,null);
		}
	}

	/**
	 * Handles the "file" protocol by reading either a path on external storage or an app asset.
	 * The whole stream is buffered and delivered with null headers.
	 */
	private void readFileOrAsset(final Request request) throws Exception {
		String path = null;
		if (request.getURI().getAuthority() != null) {
			path = request.getURI().getAuthority() + request.getURI().getRawPath();
		} else {
			path = request.getURI().getRawPath();
		}
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		BufferedInputStream bis;
		// Paths under "storage" or containing "mnt/sdcard" are read from the file system;
		// everything else is treated as an asset name.
		if (path.startsWith("storage") || path.contains("mnt/sdcard")) {
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
		} else {
			// For png and jpg assets, NetClientConfig.resStuff is inserted before the extension.
			// For example, "icons/a.png" opens "icons/a" + resStuff + ".png". Other types open the
			// path unchanged.
			String assetName = path.substring(0, path.lastIndexOf("."));
			String type = path.substring(path.lastIndexOf(".") + 1);
			if (type.equals("png") || type.equals("jpg")) {
				assetName = assetName + NetClientConfig.resStuff + "." + type;
			} else {
				assetName = path;
			}
			bis = new BufferedInputStream(netClient.context.getAssets().open(
					assetName));
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] temp = new byte[1024];
		int size = 0;
		while ((size = bis.read(temp, 0, temp.length)) != -1) {
			baos.write(temp, 0, size);
		}
		byte[] content = baos.toByteArray();
		bis.close();
		request.notifyListeners(content,null);
	}

	/**
	 * Queues the request on the shared pool and returns at once; all listener calls happen later
	 * on a pool thread. A null request is ignored.
	 */
	public void execute(final Request request) {
		if (request == null) {
			return;
		}
		context = netClient.getContext();
		TinyLog.d("RequestProcessor", "execute:" + request.getURI());
		try {
			RequestTask task = new RequestTask(request);
			if (!taskQueue.contains(task)) {
				threadPool
						.submit(task);
			}
		} catch (Exception e) {
			// A failure while creating or submitting the task is reported at once with code -1,
			// separate from the codes used by RequestTask.
			request.notifyErrorListeners(e.getMessage(),-1);
		}
	}

	/**
	 * Static, so every RequestProcessor shares one queue and one pool.
	 */
	private static LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * With an unbounded queue, ThreadPoolExecutor never grows past its 4 core threads. Further
	 * tasks wait in taskQueue, and the maximum of 10 threads and 10-second keep-alive never take
	 * effect.
	 */
	private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(4, 10,
			10, TimeUnit.SECONDS, taskQueue);

	/**
	 * Runs one request on a pool thread and turns thrown exceptions into error-listener calls with
	 * a localized message and a numeric code.
	 */
	private class RequestTask implements Runnable {
		Request request;

		public RequestTask(Request request) {
			this.request = request;
		}

		@Override
		public void run() {

			try {
				// http and https go to the network; "file" reads storage or assets; any other
				// protocol falls through to readLocalFile.
				if (request.protocol.equals("http")) {
					executeHttp(request);
				} else if (request.protocol.equals("https")) {
					executeHttps(request);
				} else if (request.protocol.equals("file")) {
					readFileOrAsset(request);
				} else {
					readLocalFile(request);
				}
			} catch (FileNotFoundException e) {
				request.notifyErrorListeners(
						context.getString(R.string.request_fileNotFound),2);
			} catch (SocketTimeoutException e) {
				request.notifyErrorListeners(
						context.getString(R.string.request_socketTimeout),1);
			} catch (ConnectTimeoutException e) {
				request.notifyErrorListeners(context.getString(R.string.request_connectTimeout),1);
			} catch (UnknownHostException e) {

				request.notifyErrorListeners(context.getString(R.string.request_UnknownHost),2);
			} catch (Exception e) {
				// The general handler appends the exception's localized message when there is one,
				// for example the RuntimeException thrown by createSocketFactory.
				TinyLog.i("RequestProcessor",
						"exxxxxx:" + e.getClass().getName());
				e.printStackTrace();
				if (e.getLocalizedMessage() != null) {
					request.notifyErrorListeners(context.getString(R.string.request_exception)
							+ e.getLocalizedMessage(),0);
				} else {
					request.notifyErrorListeners(context.getString(R.string.request_exception),0);
				}
			}

		}

	}
}
