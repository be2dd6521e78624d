/*
 * Backs the script Tabbar constructor. selectIndex records the index and posts to the context's
 * handler a switch of the current document's first tabBar element, notifying the chosen child when
 * the switch succeeds.
 */
package cn.valbetor.tiny.frame.script;

import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.frame.dom.view.NavigatorItemElement;
import cn.valbetor.tiny.frame.dom.view.PassthroughElement;
import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8Object;

//底栏类
public class Tabbar {

	private static final String TAG = "FrameTabbar";

	private TinyFrameContext context;

	public Tabbar(Object context) {
		this.context = (TinyFrameContext) context;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	private int selectedIndex;

	public void init(V8Object object,String... args){

	}

	public void selectIndex(final int selectedIndex) {
		this.selectedIndex = selectedIndex;
		TinyLog.i(TAG, "selectedIndex:" + selectedIndex);
		// The lookup happens on the calling thread, before anything is posted.
		final NavigatorItemElement element = (NavigatorItemElement) context.getCurDocument().getElementsByTagName("tabBar").get(0);
		context.getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					// The child at the same index is cast to PassthroughElement; a failed cast or
					// an index out of range is caught and printed.
					if (element.trySwitch(selectedIndex)) {
						((PassthroughElement) element.getChildren().get(selectedIndex)).notifySelect(selectedIndex);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
