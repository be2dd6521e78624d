/*
 * Java object behind the script window global, covering timers, key/value storage, alerts and a
 * bus of named notifications. postNotification wraps a payload in a Message and sends it through
 * MessageManager. The constructor registers this instance on the default EventBus, and onMessage
 * then runs on the main thread, copies the payload into fresh V8 values and invokes the callback
 * stored by addNotification through the current document's ScriptExecutor. Timer ticks are posted
 * to the document's handler before any script runs. deleteNotification is the only place that
 * unregisters from EventBus.
 */
package cn.valbetor.tiny.frame.script;

import android.app.Activity;

import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.frame.dom.view.FrameDocument;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.message.Message;
import cn.valbetor.tiny.message.MessageManager;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Window {
	private TinyFrameContext context;
	private V8 v8;

	/**
	 * Keyed by the Timer's hashCode, which setInterval returns to the script as its interval id.
	 */
	private HashMap<Integer, Timer> intervalTimers = new HashMap<Integer, Timer>();
	/**
	 * One callback per notification name; a later addNotification with the same name replaces the
	 * earlier entry.
	 */
	private HashMap<String, V8Function> notificationCallbacks = new HashMap<String, V8Function>();

	LocalStorage localStorage;

	public Window(TinyFrameContext context, V8 v8) {
		this.context = context;
		this.v8 = v8;
		localStorage = LocalStorage.getInstance(context.context);
		EventBus.getDefault().register(this);
	}

	public static final String TAG = "window";

	public void addNotification(String notification, V8Function function) {
		TinyLog.i(TAG, "addNotification:" + notification + " " + function);
		// twin makes a second handle to the same function, one that stays valid after J2V8
		// releases the argument handle once this method returns.
		notificationCallbacks.put(notification, function.twin());
	}

	/**
	 * Forwards to the top fragment's context; a failure anywhere in that chain, such as a missing
	 * top fragment, is caught and printed.
	 */
	public void alert(Object msg, V8Function... buttons) {

		try {
			context.getNavigator().topFragment.tiny.getTinyContext().alert(msg, buttons);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An unknown key is ignored. cancel stops future runs, and purge drops the cancelled tasks
	 * from the timer's queue.
	 */
	public void clearInterval(int key) {
		TinyLog.i(TAG, "clearInterval:" + key + " " + intervalTimers.containsKey(key));
		if (intervalTimers.containsKey(key)) {
			Timer timer = intervalTimers.get(key);
			timer.cancel();
			timer.purge();
			intervalTimers.remove(key);
		}
	}

	/**
	 * Called from ScriptExecutor.destory to stop every interval started through setInterval.
	 */
	public void clearIntervals() {
		// 遍历键的副本，以便在循环中删除
		for (int key : new ArrayList<Integer>(intervalTimers.keySet())) {
			Timer timer = intervalTimers.get(key);
			timer.cancel();
			timer.purge();
			intervalTimers.remove(key);
		}
	}

	/**
	 * Only unregisters from EventBus; the stored callbacks stay in notificationCallbacks.
	 */
	public void deleteNotification() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * This overload matches the registered signature; String.valueOf turns a null message into the
	 * text "null".
	 */
	public void info(Object msg) {
		context.info(String.valueOf(msg));
	}

	public void info(String msg) {
		context.info(msg);
	}

	/**
	 * isEncrypted goes through toString and Boolean.valueOf, so a script true gives true, while 1
	 * becomes "1" and gives false.
	 */
	public Object loadValue(String key, Object isEncrypted) {
		return localStorage.loadString(key, Boolean.valueOf(isEncrypted.toString()));
	}

	// 使用Java直接接收
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessage(Message message) {
		// Messages whose name has no registered callback are ignored. For a finishing Activity the
		// message is released before returning; when there is no document or runtime, the method
		// returns without releasing it.
		if (notificationCallbacks.containsKey(message.messageName)) {
			if (this.context.context instanceof Activity && ((Activity) this.context.context).isFinishing()) {
				message.release();
				return;
			}
			if (this.context.getCurDocument() == null || this.v8 == null || this.v8.isReleased())
				return;
			TinyLog.i(TAG, "onMessage thread:" + Thread.currentThread().getName());
			// Arguments are built in this runtime and released at the end, after the callback has
			// run.
			V8Array args = new V8Array(v8);
			if (message.message instanceof V8Object) {
				V8Object internal = (V8Object) message.message;
				if (!internal.isReleased()) {
					// 如果传过来的对象是一个数组
					if (message.message instanceof V8Array) {
						V8Array arrays = (V8Array) message.message;
						V8Array argobj = new V8Array(v8);
						for (int i = 0; i < arrays.length(); i++) {
							Object a = arrays.get(i);
							if (a instanceof V8Array) {
								V8Object array = cn.valbetor.tiny.script.Window.getArrayChildren(v8, (V8Array) a);
								argobj.push(array);
								array.release();
							} else if (a instanceof V8Object) {
								V8Object array = cn.valbetor.tiny.script.Window.getObjectChildren(v8, (V8Object) a);
								argobj.push(array);
								array.release();
							} else if (a != null) {
								argobj.push(a.toString());
							}
						}
						args.push(argobj);
						argobj.release();
					} else if (message.message instanceof V8Object) {
						V8Object argobj = new V8Object(v8);
						if (!internal.isReleased()) {
							String[] keys = internal.getKeys();
							for (String key : keys) {
								Object b = internal.get(key);
								if (b instanceof V8Array) {
									V8Object array = cn.valbetor.tiny.script.Window.getArrayChildren(v8, (V8Array) b);
									argobj.add(key,array);
									array.release();
								} else if (b instanceof V8Object) {
									V8Object aa = cn.valbetor.tiny.script.Window.getObjectChildren(v8, (V8Object) b);
									argobj.add(key, aa);
									aa.release();
								} else if (b != null) {
									argobj.add(key, b.toString());
								}
							}
							args.push(argobj);
							argobj.release();
						}
					}
				}
			} else if (message.message != null) {
				args.push(message.message.toString());
			}
			if (context != null && context.getCurDocument() != null) {
				ScriptExecutor executor = this.context.getCurDocument().getScriptExecutor();
				if (executor != null) {
					executor.call(notificationCallbacks.get(message.messageName), args);
				}
			}
			args.release();
		}
	}

	/**
	 * A V8Object is twinned because the argument handle is released when this method returns,
	 * while delivery happens later through MessageManager; other values are stored as they are.
	 */
	public void postNotification(String notification, Object message) {
		TinyLog.i(TAG, "postNotification:" + notification + " " + message);
		MessageManager manager = MessageManager.getInstance();
		manager.start();
		Message msg = new Message();
		msg.messageType = 0;
		msg.messageName = notification;
		if (message instanceof V8Object) {
			msg.message = ((V8Object) message).twin();
		} else {
			msg.message = message;
		}
		manager.sendMessage(msg);
	}

	public void saveValue(String key, Object value, Object isEncrypted) {
		// The value is stored as its toString form, so a number 3 passed as Integer is saved as
		// "3".
		localStorage.saveString(key, value.toString(), Boolean.valueOf(isEncrypted.toString()));
	}

	/**
	 * Each interval gets its own Timer thread. The first run happens immediately, with delay 0,
	 * and then every period milliseconds; Timer.schedule throws IllegalArgumentException when
	 * period is not positive.
	 */
	public int setInterval(V8Function function, long period) {
		FunctionTask task = new FunctionTask(function.twin());
		Timer timer = new Timer();
		timer.schedule(task, 0, period);
		int key = timer.hashCode();
		intervalTimers.put(key, timer);
		return key;
	}

	/**
	 * Not tracked in intervalTimers, so clearIntervals cannot cancel it. The Timer is cancelled
	 * after firing.
	 */
	public void setTimeout(V8Function function, long delay) {
		// once makes FunctionTask release the twinned function after its single call.
		final FunctionTask task = new FunctionTask(function.twin());
		task.once = true;
		final Timer timer = new Timer();
		// Runs the task on the Timer thread and then cancels the timer so that its thread ends; a
		// negative delay makes schedule throw IllegalArgumentException.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				task.run();
				timer.cancel();
			}
		}, delay);
	}

	/**
	 * V8 runtimes are bound to one thread, so run, called on a Timer thread, only posts the actual
	 * script call to the document's handler.
	 */
	class FunctionTask extends TimerTask {

		private V8Function function;
		boolean once;

		public FunctionTask(V8Function function) {
			this.function = function;
		}

		@Override
		public void run() {
			FrameDocument document = context.getCurDocument();
			// With no current document this tick is skipped and nothing is posted.
			if (document == null) {
				return;
			}
			document.getContext().getHandler().post(new Runnable() {
				@Override
				public void run() {
					// Checked again because the current document can change between posting and
					// running.
					if (context == null || context.getCurDocument() == null) {
						return;
					}
					ScriptExecutor executor = context.getCurDocument().getScriptExecutor();
					if (executor != null) {
						executor.call(function, null);
					}
					// Only one-shot tasks release their handle, since intervals need it again on
					// the next tick; the release is skipped when the runtime is already released.
					if (once && !v8.isReleased()) {
						function.release();
					}
				}
			});
		}
	}

}
