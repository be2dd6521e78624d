/*
 * Loads serialized Java objects from the app's "turbo" asset folder into a shared static map,
 * keyed by "/" plus the asset name. accelerate starts a background thread that first loads the
 * names queued in prior, then scans and loads every asset in the folder. Assets loaded early are
 * loaded again by the scan, which replaces their map entries. Readers use turboMap while the
 * loader fills it gradually.
 */
package cn.valbetor.tiny.turbo;

import android.content.Context;

import cn.valbetor.tiny.log.TinyLog;

import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Stack;

public class Turbo {

	public static final String TAG = "Turbo";

	/**
	 * Asset names to load before the full scan; popped last-pushed first and emptied by
	 * accelerate.
	 */
	public static Stack prior = new Stack();

	/**
	 * The overridden map operations are synchronized on the map, so the loader thread and readers
	 * don't interleave inside them.
	 */
	public static HashMap turboMap = new HashMap() {
		@Override
		public synchronized Object get(Object key) {
			return super.get(key);
		}

		@Override
		public synchronized Object put(Object key, Object value) {
			return super.put(key, value);
		}

		@Override
		public synchronized boolean containsKey(Object key) {
			return super.containsKey(key);
		}

		@Override
		public synchronized Object remove(Object key) {
			return super.remove(key);
		}

		@Override
		public synchronized int size() {
			return super.size();
		}

		@Override
		public synchronized boolean isEmpty() {
			return super.isEmpty();
		}
	};

	private Context context;

	private static Turbo turbo;

	private Turbo(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates the single instance; later calls return it and ignore their context argument.
	 */
	public static Turbo getInstance(Context context) {
		if (turbo == null) {
			turbo = new Turbo(context);
		}
		return turbo;
	}

	/**
	 * Returns at once; a failure on one asset is caught per entry and loading moves on to the
	 * next.
	 */
	public void accelerate() {
		new Thread() {
			@Override
			public void run() {
				try {

					// load the prioritized entries first
					while (!prior.isEmpty()) {
						try {
							String key = (String) prior.pop();
							ObjectInputStream is = new ObjectInputStream(
									context.getAssets().open("turbo/" + key));
							Object obj = is.readObject();
							turboMap.put("/" + key, obj);

						} catch (Exception e) {
							System.out.println(e.getLocalizedMessage());
							continue;
						}
					}
					// Full scan of the folder, including names already loaded from prior, whose
					// map values get replaced by freshly read objects.
					String resources[] = context.getAssets().list("turbo");
					for (int i = 0; i < resources.length; i++) {
						try {
							String key = resources[i];
							ObjectInputStream is = new ObjectInputStream(
									context.getAssets().open("turbo/" + key));
							Object obj = is.readObject();
							turboMap.put("/" + key, obj);
							TinyLog.i(TAG, "Turbo load:" + key);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
