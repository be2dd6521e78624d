/*
 * Embeds a second Tiny instance in one of four side frames of the host view, chosen by the
 * element's gravity attribute. A runnable posted on the handler sizes that frame, reads a URL from
 * the element's first child, and resolves it against the base URL. It then creates the Tiny with a
 * TinyConfig and loads that URL. destroy and onDestroy pass on to the nested Tiny once it exists.
 */
package cn.valbetor.tiny.frame.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.dom.Node2;
import cn.valbetor.tiny.frame.dom.view.FrameElement;
import cn.valbetor.tiny.frame.style.Length;
import cn.valbetor.tinyframe.R;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public class TinyPanelView extends Box2 {
	private Tiny tiny;

	public TinyPanelView(final Context context, final FrameElement element) {
		super(context, element);
		// Runs after construction, so tiny stays null until then, and also stays null when the
		// runnable returns early.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Length l = element.getCascade().getLeft();
				Length t = element.getCascade().getTop();
				View decorView = element.getContext().getTiny().getView();
				LinearLayout.LayoutParams p = null;
				FrameLayout view = null;
				String gra = element.getAttribute("gravity");
				// Only "left", "right", "top" and "bottom" are handled; any other gravity returns
				// below without creating a Tiny.
				if ("left".equals(gra)) {
					view = (FrameLayout) decorView.findViewById(R.id.pad_frame_side);
					// The value of the getLeft Length sets the side width in pixels, so that
					// Length must be present.
					p = new LinearLayout.LayoutParams((int) l.value, LinearLayout.LayoutParams.MATCH_PARENT);
				} else if ("right".equals(gra)) {
					view = (FrameLayout) decorView.findViewById(R.id.pad_frame_sideRight);
					p = new LinearLayout.LayoutParams((int) l.value, LinearLayout.LayoutParams.MATCH_PARENT);
				} else if ("top".equals(gra)) {
					view = (FrameLayout) decorView.findViewById(R.id.pad_frame_top);
					// The value of the getTop Length sets the panel height in pixels.
					p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) t.value);
				} else if ("bottom".equals(gra)) {
					view = (FrameLayout) decorView.findViewById(R.id.pad_frame_bottom);
					p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) t.value);
				}
				if (view != null) {
					if (p != null)
						view.setLayoutParams(p);
				} else
					return;
				// The first child must exist and carry the url attribute.
				Node2 url2 = (Node2) element.getChildren().get(0);
				String url = url2.getAttribute("url");
				String clq = element.getAttribute("clipChildren");
				TinyConfig config = new TinyConfig();
				// The frame index is the last index of Tiny.frameThreadLocal, or 0 when it is
				// empty, e.g. size 3 gives 2.
				config.frameIndex = Tiny.frameThreadLocal.size() > 0 ? Tiny.frameThreadLocal.size() - 1 : 0;
				// Only the exact string "false" turns clipping off.
				if ("false".equals(clq)) {
					config.clipChildren = false;
				}
				tiny = new Tiny(context, view, config);
				try {
					// A relative url is resolved against the element context's base URL.
					URI uri = element.getContext().getBaseURL().toURI().resolve(url);
					tiny.load(uri.toURL());
				} catch (MalformedURLException e) {
					// Errors are only printed, leaving the panel frame empty.
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void destroy() {
		super.destroy();
		// The check covers the case where the posted runnable has not created a Tiny.
		if (tiny != null)
			tiny.destory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tiny != null)
			tiny.onDestroy();

	}
}
