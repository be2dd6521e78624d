/*
 * Connects the app to a desktop IDE on the local network for live debugging. broadcast shows a
 * progress dialog and starts IdeDiscoveryThread, which sends a UDP startTiny broadcast to port
 * 9000 and collects replies until one receive times out, then shows a picker of found IDEs plus
 * manual entry and QR scan. Any choice becomes a url/ip/port map for starttml, which loads the URL
 * into the TinyFrame and, 3 s later, opens a TCP socket and starts three watchdog loops. The
 * watchdogs share the static socket and the running flag: one sends keep-alives, one forwards
 * Tiny.debugLogs, and one passes received commands to reload. stop clears running so the loops
 * end.
 */
package cn.valbetor.tiny.frame.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.EditText;

import cn.valbetor.plus.activity.CaptureActivity;
import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.ResultListener;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.TinyFrame;
import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.util.Base64;
import cn.valbetor.tiny.util.TinyLanguageManger;
import cn.valbetor.tiny.util.UIUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TinyDebug {

	/**
	 * Both broadcasts target this port; IDE replies come back to the ephemeral port of the socket
	 * that sent the broadcast.
	 */
	public static final int DEFAULT_PORT = 9000;//获取数据的端口（9000）
	/**
	 * Milliseconds. The first receive that waits this long with no packet ends discovery.
	 */
	public static final int UDP_WAIT = 2000;//超时时间（2秒）
	public static final String TAG = "tinydev";
	private static final int MAX_DATA_PACKET_LENGTH = 1024;//表示数据包长度
	/**
	 * Shared by the send template and the receive packet in IdeDiscoveryThread; a reply longer
	 * than 1024 bytes is cut to this length by DatagramPacket.
	 */
	private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];//接收数据包的缓冲区
	private Context mContext;
	private ProgressDialog progressDialog;
	/**
	 * Acquired by the discovery thread before broadcasting and released only when its receive loop
	 * ends.
	 */
	private WifiManager.MulticastLock lock;
	private WifiManager manager;
	/**
	 * Static, so every instance shares one connection. It is written by starttml's delayed task
	 * and startServerSocket, and read by the watchdogs and sendObject.
	 */
	private static Socket socket;
	private static String socket_ip = "";
	private static int socket_port;
	/**
	 * Volatile so the watchdog loops on pool threads see the change made by stop.
	 */
	private volatile  boolean running = false;
	private TinyFrame tinyFrame;


	public TinyDebug(Context context, TinyFrame tinyFrame) {
		this.mContext = context;
		this.tinyFrame = tinyFrame;
		TinyConfig.DEBUG_WITH_IDE = true;
	}

	/**
	 * 启动socket服务
	 */
	private void startServerSocket() {
		// Fallback connect path, used when the first connect or a keep-alive send fails. It
		// broadcasts startSocket, closes any old socket, waits 2 s, then makes up to five 5 s
		// connect attempts 1 s apart to the last socket_ip/socket_port. running becomes true only
		// on success; after five failures, socket holds the last unconnected Socket.
		TinyLog.i(LOG_TAG, "要求启动server socket");
		try{
			DatagramSocket socket = new DatagramSocket();
			String command = "{\"command\":\"startSocket\"}";
			byte[] data = command.getBytes("UTF-8");
			// One-shot broadcast; no reply is read, and the connect loop below relies only on the
			// 2 s wait.
			DatagramPacket dataPacket = new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"), DEFAULT_PORT);
			socket.send(dataPacket);
			socket.close();

			if (TinyDebug.socket != null) {
				try {
					TinyDebug.socket.close();
				} catch (Exception e) {
				}
			}

			Thread.sleep(2000);
			for(int i=0; i<5; i++) {
				try {
					TinyLog.i(LOG_TAG, "连接socket服务器");
					TinyDebug.socket = new Socket();
					TinyDebug.socket.connect(new InetSocketAddress(socket_ip, socket_port), 5000);
					running = true;
					return;
				} catch (Exception e) {
					Thread.sleep(1000);
				}
			}


		}catch(Exception e){
			e.printStackTrace();
			try {
				// The pause keeps a caller loop such as KeepAliveWatchDog from calling this again
				// immediately after a failure.
				Thread.sleep(2000);

			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 发送udp广播
	 */
	public void broadcast(){
		// Needs an Activity context on the UI thread; the discovery thread dismisses this dialog
		// when it finishes.
		progressDialog = ProgressDialog.show(mContext, "请稍后", "正在连接IDE...");
		manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		lock = manager.createMulticastLock("test wifi");

		String command = "{\"command\":\"startTiny\"}";
		new IdeDiscoveryThread(command).start();
	}

	/**
	 * Expects "url" and optionally "ip" and "port". With no port the page only loads, and no
	 * socket or watchdog is started.
	 */
	private void starttml(HashMap<String, String> params) {
		if (params == null) {
			return;
		}
		if (TinyConfig.multiLanguage) {
			String[] urlstrArray = null;
			if (params.get("url") != null) {
				String urlstr = params.get("url");
				urlstrArray = urlstr.split("\\/");
			}
			if (urlstrArray != null && urlstrArray.length > 2) {
				TinyLanguageManger.getInstance().setIDELangUrls(urlstrArray[2]);
			}
			// With multi-language on, the page load waits until the language data has been read.
			TinyLanguageManger.getInstance().readLanguage(new TinyLanguageManger.InitLanguageListener() {
				@Override
				public void readEndCallBack() {
					try {
						tinyFrame.load(new URL(params.get("url")));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			try {
				tinyFrame.load(new URL(params.get("url")));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		socket_ip = params.get("ip");
		String port = params.get("port");
		if (!TextUtils.isEmpty(port)) {
			socket_port = Integer.parseInt(port);
			// Runs on the thread that owns the frame's Handler, 3 s after the page load starts.
			tinyFrame.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					socket = new Socket();
					try {
						socket.connect(new InetSocketAddress(socket_ip, socket_port), 5000);
					} catch (Exception e) {
						// Clears the failed socket before startServerSocket retries through the
						// IDE's startSocket request.
						socket = null;
						startServerSocket();
						e.printStackTrace();
					}
					// Set even when both connect paths failed, so the loops still start and keep
					// retrying through their own catch branches.
					running = true;
					// contains only sees tasks still waiting in the queue, not a task already
					// running on a worker.
					if (!mLinkedBlockingQueue.contains(KeepAliveWatchDog)) {
						mThreadPoolExecutor.submit(KeepAliveWatchDog);
					}
					if (!mLinkedBlockingQueue.contains(DebugLogWatchDog)) {
						mThreadPoolExecutor.submit(DebugLogWatchDog);
					}
					if (!mLinkedBlockingQueue.contains(ReceiveWatchDog)) {
						mThreadPoolExecutor.submit(ReceiveWatchDog);
					}
				}
			}, 3000);

		}
	}

	private static final String LOG_TAG = "TinyDebug";

	static final String destAddressStr = "255.255.255.255";

	String homeURL = "file:///tabBar.xml";

	private static LinkedBlockingQueue< Runnable > mLinkedBlockingQueue=new LinkedBlockingQueue<>();

	/**
	 * Three core threads with an unbounded queue, so the pool never grows past three. The three
	 * watchdogs take all of them while running.
	 */
	private static ThreadPoolExecutor mThreadPoolExecutor=new ThreadPoolExecutor(3,5,10,TimeUnit.SECONDS,mLinkedBlockingQueue);

	long checkDelay = 10;
	long keepAliveDelay = 2000;
	private long lastSendTime;

	/**
	 * Sends the oldest debug log first and removes it only after a successful send, so a failed
	 * entry is retried on the next pass.
	 */
	Runnable DebugLogWatchDog = new Runnable() {
		@Override
		public void run() {
			while (running) {
				if (Tiny.debugLogs.isEmpty()){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String s = Tiny.debugLogs.get(0).toString();
						sendObject(s);
						Tiny.debugLogs.remove(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Sends a KeepAliveMessage once more than keepAliveDelay ms have passed since lastSendTime;
	 * only this loop updates that time. A failed send triggers startServerSocket. The time is
	 * reset after either outcome, so the next try waits another 2 s. With lastSendTime still 0,
	 * the first pass sends at once.
	 */
	Runnable KeepAliveWatchDog = new Runnable() {
		@Override
		public void run() {
			while (running) {
				if (System.currentTimeMillis() - lastSendTime > keepAliveDelay) {
					try {
						sendObject(new KeepAliveMessage());
					} catch (IOException e) {
						e.printStackTrace();
						TinyLog.i(LOG_TAG, "要求启动socketserver");
						startServerSocket();
					}
					lastSendTime = System.currentTimeMillis();
				} else {
					try {
						Thread.sleep(checkDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Polls available() every 10 ms and treats whatever bytes are there at that moment as one
	 * UTF-8 command string.
	 */
	Runnable ReceiveWatchDog = new Runnable() {
		@Override
		public void run() {
			while (running) {
				try {
					InputStream inputStream = socket.getInputStream();
					if (inputStream.available() > 0) {
						TinyLog.i(LOG_TAG, "接收开始了");
						byte[] bytes = new byte[inputStream.available()];
						inputStream.read(bytes);
						String cmd = new String(bytes, "utf-8");
						TinyLog.i(LOG_TAG, "接收3：\t" + cmd);
						reload(cmd);
					} else {
						Thread.sleep(10);
					}
				} catch (Exception e) {
					// Also catches the NullPointerException from a null socket, then waits 1 s and
					// polls again.
					e.printStackTrace();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Runs an IDE command. "resource" downloads and unpacks a zip when type is "zip", then reloads
	 * the top frame whatever the type. "po" runs a script on the UI thread and sends its result
	 * back.
	 */
	public void reload(String receive) {
		JSONObject object;
		try {
			TinyLog.d(LOG_TAG, "receive.trim():" + receive.trim());
			object = new JSONObject(receive);
			String command = object.getString("command");
			TinyLog.i(LOG_TAG, "command:" + command);
			if ("resource".equals(command)) {
				String type1 = object.getString("type");
				String url = object.getString("url");
				// The added leading "/" makes lastIndexOf always find a separator: "a/b.zip" gives
				// "/a/b.zip" and zipname "/b.zip"; "b.zip" gives "/b.zip".
				String path = "/" + object.getString("path");
				TinyLog.i(LOG_TAG, "type1:" + type1 + ", url:" + url + ", path:" + path);
				if ("zip".equals(type1)) {
					URL url1 = new URL(url);
					HttpURLConnection httpURLConnection = (HttpURLConnection) url1.openConnection();
					// The trailing slash lets zip entry names be appended directly to build output
					// paths.
					String exoternalPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/assets/";
					File dir = new File(exoternalPath);
					//判断压缩文件所在目录是否存在。
					if (!dir.exists()) {
						//创建该目录。
						dir.mkdirs();
						url = object.getString("url");
					}
					InputStream inputStream = httpURLConnection.getInputStream();
					byte[] bytes = new byte[1024];
					String zipname = path.substring(path.lastIndexOf("/"));

					File zipfile = new File(exoternalPath, zipname);
					if (!zipfile.exists()) {
						zipfile.createNewFile();
					}
					// Replaces any earlier copy of the archive with the new download.
					FileOutputStream fileOutputStream = new FileOutputStream(zipfile);
					// 读取字节。
					int len;
					while ((len = inputStream.read(bytes)) != -1) {
						//拼接。
						fileOutputStream.write(bytes, 0, len);
					}
					//写入文件。
					fileOutputStream.flush();
					fileOutputStream.close();
					//解压。
					//输入流
					try {
						BufferedInputStream bin = new BufferedInputStream(new FileInputStream(zipfile));
						ZipInputStream zin = new ZipInputStream(bin);
						ZipEntry ze;
						while ((ze = zin.getNextEntry()) != null) {
							String outPath = (exoternalPath + ze.getName());
							// 跳过会写到目标目录之外的条目
							if (!new File(outPath).getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
								continue;
							}
							//输出流
							File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
							if (!file.exists()) {
								file.mkdirs();
							}
							if (new File(outPath).isDirectory()) {
								continue;
							}
							TinyLog.i(LOG_TAG, "outPath:" + outPath);
							BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(outPath));
							int readByte = 0;
							// Copies one byte at a time; the buffered stream groups the writes.
							while ((readByte = zin.read()) != -1) {
								bout.write(readByte);
							}
							bout.flush();
							bout.close();
						}
						zin.close();
						bin.close();
					} catch (IOException e) {
						// An unpack error is only logged; the frame reload below still runs.
						e.printStackTrace();
					}

				}

				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The top frame is peeked, not removed, and is reloaded on the UI thread.
						TinyFrameContext frame = (TinyFrameContext) Tiny.frameThreadLocal.peek();
						if (frame!=null) {
							frame.reload();
						}
					}
				});

			}
			else if ("po".equals(command)) {
				final String content = object.getString("content");
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The result's string form goes into the msg field as is, with base64
						// marked false; a null result becomes "null".
						Object o = TinyFrame.executeScriptToTop(content);
						try {
							sendObject("{\"command\":\"debug\",\"msg\":\"" + o + "\",\"base64\":\"false\"}");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			// Bad JSON or a missing key drops the command after logging it.
			e.printStackTrace();
		}
	}

	/**
	 * 监听设备IP，启动socket
	 *
	 */
	public class IdeDiscoveryThread extends Thread {

		/**
		 * Bound to an ephemeral port and used both to send the broadcast and to receive the
		 * replies.
		 */
		private DatagramSocket udpSocket;
		private String payload;


		public IdeDiscoveryThread(String payload) {
			this.payload = payload;
		}

		@Override
		public void run() {
			// Held until the receive loop below ends; that failure branch is the loop's only exit.
			lock.acquire();
			DatagramPacket dataPacket = null;
			DatagramPacket recivedataPacket = null;
			try {
				udpSocket = new DatagramSocket();
				dataPacket = new DatagramPacket(buffer, MAX_DATA_PACKET_LENGTH);
				byte[] datatemp = payload.getBytes();
				// setData replaces the shared buffer for sending, while recivedataPacket below
				// keeps buffer, so received bytes are read from buffer.
				dataPacket.setData(datatemp);
				dataPacket.setLength(datatemp.length);
				dataPacket.setPort(DEFAULT_PORT);
				dataPacket.setAddress(InetAddress.getByName(destAddressStr));
				recivedataPacket = new DatagramPacket(buffer, MAX_DATA_PACKET_LENGTH);
			} catch (Exception e) {
				TinyLog.e(LOG_TAG, e.toString());
			}

			//广播发送udp包
			try {
				udpSocket.send(dataPacket);
				TinyLog.i(LOG_TAG, "dataPacket地址为：" + dataPacket.getAddress().toString());
				TinyLog.i(LOG_TAG, "dataPacketsock地址为：" + dataPacket.getSocketAddress().toString());
				sleep(100);
			} catch (Exception e) {
				TinyLog.e(LOG_TAG, e.toString());
			}

			final List<Map<String, String>> devices = new ArrayList<Map<String, String>>();

			// Each reply restarts the 2 s wait. Replies at 0.3 s and 1.1 s end discovery at about
			// 3.1 s.
			while (true) {
				try {
					//设置超时时间为2秒
					udpSocket.setSoTimeout(UDP_WAIT);

					//接收
					udpSocket.receive(recivedataPacket);
				} catch (Exception e) {
					lock.release();
					udpSocket.close();
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only dismisses the dialog while the activity is alive.
							if (mContext != null && !((Activity) mContext).isFinishing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}

							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("选择您IDE的IP");
							// Found IDEs fill indexes 0 to size-1, manual entry is at size, and QR
							// scan at size+1; onClick tests which against these.
							final String[] b = new String[devices.size() + 2];
							for (int j = 0; j < devices.size(); j++) {
								HashMap<String, String> hashMap = (HashMap<String, String>) devices.get(j);
								b[j] = hashMap.get("ip");
								String name = hashMap.get("name");
								if (!TextUtils.isEmpty(name) && !"null".equals(name)) {
									b[j] = b[j] + " - " + name;
								}
							}
							b[devices.size()] = "手动输入ip";
							b[devices.size() + 1] = "扫码链接";
							builder.setItems(b, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface di, final int which) {
									if (which == devices.size()) {
										AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
										alert.setTitle("请输入");
										alert.setIcon(android.R.drawable.ic_dialog_info);
										final EditText text = new EditText(mContext);
										String ide_url = LocalStorage.getInstance(mContext).loadString("ide_url", true);
										text.setHint("http://10.25.0.119:9002/nav.tml");
										if (!"".equals(ide_url) || ide_url != null) {
											text.setText(ide_url);
										}
										alert.setView(text);
										// Stays true unless OK is pressed, so cancelling or
										// dismissing reopens the IDE picker.
										final boolean[] flag = new boolean[] {true};
										alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												LocalStorage.getInstance(mContext).saveString("ide_url", text.getText().toString(), true);
												UIUtils.showToast(mContext, text.getText().toString());
												String[] urlstrArray = null;
												String urlstr = text.getText().toString();
												urlstrArray = urlstr.split("\\/");
												if (urlstrArray != null && urlstrArray.length > 2) {
													urlstrArray = urlstrArray[2].split("\\:");
												} else {
													urlstrArray = null;
												}
												HashMap<String, String> hashMap = new HashMap<>();
												hashMap.put("url", text.getText().toString());
												if (urlstrArray != null) {
													if (urlstrArray.length > 1) {
														hashMap.put("port", urlstrArray[1]);
													}
													if (urlstrArray.length > 0) {
														hashMap.put("ip", urlstrArray[0]);
													}
												}
												flag[0] = false;
												starttml(hashMap);
											}
										});

										alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												UIUtils.showToast(mContext, "已取消");
											}
										});
										AlertDialog dialog = alert.create();
										dialog.show();
										dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												if (flag[0]) {
													builder.show();
												}
											}
										});
									} else if (which == devices.size() + 1) {
										// Request code 123. The scan result comes back through the
										// ResultListener set just below, as an Intent with a
										// "result" extra.
										try {
											((Activity) mContext).startActivityForResult(new Intent(mContext, CaptureActivity.class), 123);
										} catch (Exception e) {
											e.printStackTrace();
										}
										tinyFrame.setResultListener(new ResultListener() {
											@Override
											public void onResult(int requestCode, int resultCode, Object data) {
												if (data != null) {
													String result = ((Intent) data).getStringExtra("result");
													String[] urlstrArray = null;
													String urlstr = result;
													urlstrArray = urlstr.split("\\/");
													if (urlstrArray != null && urlstrArray.length > 2) {
														urlstrArray = urlstrArray[2].split("\\:");
													} else {
														urlstrArray = null;
													}
													HashMap<String, String> hashMap = new HashMap<>();
													hashMap.put("url", result);
													if (urlstrArray != null) {
														if (urlstrArray.length > 1) {
															hashMap.put("port", urlstrArray[1]);
														}
														if (urlstrArray.length > 0) {
															hashMap.put("ip", urlstrArray[0]);
														}
													}
													starttml(hashMap);
												} else {
													// No data means the scan gave no result; the picker
													// is shown again.
													UIUtils.showToast(mContext, "识别出错");
													builder.show();
												}
											}
										});
									} else {
										UIUtils.showToast(mContext, "选择的IP为：" + b[which]);
										// Discovered maps carry ip, port, url and name, the keys
										// starttml reads.
										HashMap<String, String> hashMap = (HashMap<String, String>) devices.get(which);
										String url = hashMap.get("url");
										starttml(hashMap);
									}
								}
							});
							builder.show();
						}
					});
					return;
				}
				// Empty packets are ignored and the loop waits again.
				if (recivedataPacket.getLength() != 0) {
					String recivedata = new String(buffer, 0, recivedataPacket.getLength());//接收数据
					TinyLog.i(LOG_TAG, "recivedata接收到数据为：" + recivedata);
					String recivedataIP = recivedataPacket.getAddress().toString();//接收数据来源ip地址
					TinyLog.i(LOG_TAG, "recivedataIP地址为：" + recivedataIP);
					TinyLog.i(LOG_TAG, "recivedata_sock地址为：" + recivedataPacket.getSocketAddress().toString());
					try {
						JSONObject jsonObject = new JSONObject(recivedata);
						if ("startTiny".equals(jsonObject.getString("command"))) {
							String port = jsonObject.getString("port");
							String url = jsonObject.getString("url");
							if (recivedataIP.startsWith("/")) {
								recivedataIP = recivedataIP.substring(1);
							}
							// A reply is kept only if its advertised url contains the sender's
							// address.
							if (url.contains(recivedataIP)) {
								HashMap<String, String> hashMap = new HashMap<>();
								hashMap.put("ip", recivedataIP);
								hashMap.put("port", port);
								hashMap.put("url", url);
								String name = null;
								try {
									// name is optional. When it is missing, null is stored, and
									// the picker skips null or "null" names.
									name = jsonObject.getString("name");
								} catch (JSONException e) {
								}
								hashMap.put("name", name);
								devices.add(hashMap);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Throws when there is no connected socket; KeepAliveWatchDog relies on that to start a
	 * reconnect. An Exception is sent as a debug JSON with its stack trace in Base64 and priority
	 * 3. Anything else is sent as its toString in UTF-8, with no delimiter between messages.
	 */
	public void sendObject(Object o) throws IOException {
		if (socket == null || socket.isClosed() || !socket.isConnected()) {
			throw new IOException("io失败");
		}
		OutputStream outputStream = socket.getOutputStream();
		if (o instanceof Exception) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter writer = new PrintWriter(stringWriter);
			((Exception) o).printStackTrace(writer);
			writer.flush();
			stringWriter.flush();
			String result = "{\"command\":\"debug\", \"msg\":\"" + Base64.encode(stringWriter.toString().getBytes("utf-8")) + "\", \"priority\":\"3\", \"base64\":\"true\"}";
			outputStream.write(result.getBytes("utf-8"));
			TinyLog.i(LOG_TAG, "发送：\t" + result);

		} else {
			outputStream.write(o.toString().getBytes("utf-8"));
			TinyLog.i(LOG_TAG, "发送：\t" + o);
		}
		outputStream.flush();
	}


	/**
	 * Only clears running. Each loop ends after its current pass; the socket stays open and the
	 * pool threads are not shut down.
	 */
	public void stop() {
		TinyLog.e(LOG_TAG, "stop");
		if (running) {
			running = false;
		}
	}


}
