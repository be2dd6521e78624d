/*
 * Maps an embed classid to a Box subclass and builds it by reflection. The constructor loads the
 * classid list once into a Properties table. create looks up the trimmed classid, falls back to
 * the classid itself as a class name, checks the type, calls the (Context, TmlElement) constructor
 * and records the view. onDestroy tears down every recorded view and empties the record.
 */
package cn.valbetor.tiny.ui.embed;

import android.content.Context;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.Box;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Creates the view of an embed tag from its classid. The raw resource given to the constructor
 * lists the embeds, one "classid=fully.qualified.ClassName" a line ('#' starts a comment); the
 * classid is the simple name of the embed class. A classid that is not listed but names a class
 * is used as the class name. The class must be a Box with a (Context, TmlElement) constructor.
 * The manager keeps the embeds it made and destroys them with onDestroy.
 */
public class EmbedManager {

	private static final String TAG = "EmbedManager";

	private final Context context;

	private final Properties embeds = new Properties();

	private final List<Box> created = new ArrayList<Box>();

	public EmbedManager(Context context, int rawId) {
		this.context = context;
		// -1 and 0 mean no list, so every classid is tried as a class name.
		if (rawId == -1 || rawId == 0)
			return;
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(rawId);
			embeds.load(in);
		} catch (Exception e) {
			// An unreadable list is only logged, and the table stays empty.
			TinyLog.w(TAG, "embed list not read: " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// nothing left to read
				}
			}
		}
	}

	/**
	 * The embed view for the classid, or null when no class fits.
	 */
	public Box create(String classid, TmlElement element) {
		if (classid == null)
			return null;
		String className = embeds.getProperty(classid.trim());
		if (className == null)
			className = classid.trim();
		try {
			Class<?> clazz = Class.forName(className.trim());
			// The type is checked before the constructor is looked up, so a class that is not a
			// view is never instantiated.
			if (!Box.class.isAssignableFrom(clazz)) {
				TinyLog.w(TAG, classid + " is not a view: " + className);
				return null;
			}
			Constructor<?> constructor = clazz.getConstructor(Context.class, TmlElement.class);
			Box box = (Box) constructor.newInstance(context, element);
			created.add(box);
			return box;
		} catch (Exception e) {
			// Any reflection failure, such as an unknown class, no matching constructor or a
			// constructor that throws, is logged and yields null.
			TinyLog.w(TAG, "embed " + classid + " not created: " + e);
			return null;
		}
	}

	public void onDestroy() {
		for (Box box : created) {
			// Each view is torn down in its own try, so one failure does not stop the rest. Embeds
			// get destroy, which also stops animations; other boxes are only released.
			try {
				if (box instanceof Embed) {
					((Embed) box).destroy();
				} else {
					box.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		created.clear();
	}
}
