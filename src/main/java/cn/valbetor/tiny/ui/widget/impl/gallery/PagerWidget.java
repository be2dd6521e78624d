/*
 * Shows one page per entry of a V8 data array in an auto-scrolling ViewPager. The constructor
 * posts the setup to the handler. That setup takes the first template child, builds the pager and
 * fragment adapter, reads the "time" attribute and registers page listeners. Those listeners
 * report selection and a "noNext" event back to the element. setData fills the template string
 * once per data entry, turns each result into an element and rebinds the adapter. It relies on the
 * posted setup having already run, because it uses viewPager, adapter and templateString.
 */
package cn.valbetor.tiny.ui.widget.impl.gallery;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.TmlTemplate;
import cn.valbetor.tiny.ui.adapter.SmartFragmentStatePagerAdapter;
import cn.valbetor.tiny.ui.widget.Widget;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PagerWidget extends Widget {


    AutoScrollViewPager viewPager;

	private V8Array data;
	PageAdapter adapter;
	private TmlElement template;
	private int pageId = 998;
	private int currentPosition = 0;
	private List<TmlElement> elements = null;
	private String templateString = null;
	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);

	private int lastPosition = -1;
	private boolean dragging = false;
	private int scrollDirection = 0;//拖动时偏移量的变化方向 1减小 0不变 -1增大
	public PagerWidget(final Context context, final TmlElement element) {
		super(context, element);
		this.element = element;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			setClipChildren(false);
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		elements = new ArrayList<TmlElement>();
		// Setup is deferred, so viewPager, adapter and template stay null until this runnable has
		// run.
		handler.post(new Runnable() {
			@Override
			public void run() {
				List list = element.getElementsByTagName("template");
				if (list.size() > 0) {
					template = (TmlElement) list.get(0);
					templateString = template.toTMLString();
				}

				viewPager = new AutoScrollViewPager(context, element);
				FragmentManager fragmentManager = null;
				// If the activity holds a fragment at the configured id, the page fragments are
				// nested under it. On API 17 and later its child manager is used for this.
				Fragment fragment = ((Activity) context).getFragmentManager().findFragmentById(
						TinyConfig.FRAGMENT_ID);
				if (fragment == null) {
					fragmentManager = ((Activity) context).getFragmentManager();
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {//[17,+∞)
						fragmentManager = fragment.getChildFragmentManager();
					} else {
						fragmentManager = fragment.getFragmentManager();
					}
				}
				TinyLog.i("Pager", "Pager FragmentManager:" + fragmentManager);
				adapter = new PageAdapter(fragmentManager);
				// The id is a random value from 0 to 999.
				viewPager.setId((int) (Math.random() * 1000));
				// A limit of 999 keeps practically every page alive off screen, so pages are not
				// destroyed and rebuilt while swiping.
				viewPager.setOffscreenPageLimit(999);
				viewPager.setClipChildren(false);
				viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
				viewPager.setLayoutParams(layoutParams);

				// The attribute is in seconds, so "5" gives 5000 ms. A non-numeric value falls
				// back to 3000 ms. An empty value leaves the interval unchanged, but auto-scroll
				// still starts.
				if(element.getAttribute("time")!=null) {
					try {
						String time = element.getAttribute("time");
						if (!TextUtils.isEmpty(time)) {
							int t = Integer.parseInt(time);
							viewPager.setInterval(t * 1000);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						viewPager.setInterval(3000);
					}
					//有自动滑动的属性 不能同时使用
					viewPager.startAutoScroll();
				}

				Log.d("PagerWidget", "run: "+elements.size());
				viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
						if (state == ViewPager.SCROLL_STATE_DRAGGING) {
							dragging = true;
						} else {
							dragging = false;
						}

						if(data!=null&&data.length()>0){
							// This fires "noNext" when the pager settles on the last page and the
							// last drag step showed no offset change, meaning a swipe past the end
							// went nowhere.
							if(((data.length()-1) == currentPosition)&&scrollDirection==0 && state == ViewPager.SCROLL_STATE_IDLE ){
								element.onEmbedEvent("noNext", new Object[]{});
							}
						}

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

						TinyLog.i("PagerWidget","size,position="+elements.size());

						if (dragging) {
							// scrollDirection is only updated while a drag is in progress.
							// lastPosition holds the pixel offset from the previous callback.
							if (lastPosition > positionOffsetPixels) {
								scrollDirection = 1;
							} else if (lastPosition < positionOffsetPixels) {
								scrollDirection = -1;
							} else if (lastPosition == positionOffsetPixels) {
								scrollDirection = 0;
							}
						}
						lastPosition = positionOffsetPixels;

					}

					@Override
					public void onPageSelected(int position) {
						element.onpaged(position);
						currentPosition = position;
					}
				});

				addView(viewPager);
				// Touches on the widget itself are forwarded to the pager so that it can be swiped
				// from anywhere in the widget.
				setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						return viewPager.dispatchTouchEvent(arg1);
					}
				});
			}
		});
	}

	/**
	 * Replaces "#key" occurrences in the template with the value's text. A Double such as 3.0
	 * becomes "3".
	 */
	private String replaceVariable(String template, Object key, Object value) {
		String valueStr = value.toString();
		V8Object object;
		if (value instanceof Double){
			if(valueStr.endsWith(".0")){
				valueStr = valueStr.replace(".0","");
			}
			template = template.replaceAll("#" + key, valueStr);
		} else if (value instanceof V8Array || value instanceof V8Object) {
			// 增加对数组以及数组元素的支持
			String keyStr = key.toString();
			// For arrays and objects, location starts just past "#key". A following '.' or '['
			// extends it to the next double quote. For #item.name" this gives allid "#item.name"
			// and replaceExp ".name". The object is bound in V8 as "foo", so "foo.name" is
			// evaluated. The method recurses while more "#key" references remain.
			int location = template.indexOf("#" + keyStr) +  keyStr.length() + 1;
			char ch = template.charAt(location);
			if (ch == '.' || ch == '[') {
				while (ch != '"') {
					ch = template.charAt(++location);
				}
			}
			String allid = template.substring(template.indexOf("#" + keyStr), location);
			object = (V8Object) value;
			String replaceExp = allid.replaceAll("#" + key, "");
			((TmlDocument) element.getOwnerDocument()).getV8().add("foo", object);

			try {

				template = template.replace(allid, ((TmlDocument) element.getOwnerDocument()).getV8()
						.executeStringScript("foo" + replaceExp));

				if(template.indexOf("#"+keyStr)>-1){

					template =replaceVariable(template,key,value);
				}

			} catch (Exception e) {
				TinyLog.w("PagerWidget", e.getMessage());
			}
		} else {
			// quoteReplacement makes '$' and '\' in the value literal text instead of group
			// references.
			template = template.replaceAll("#" + key, java.util.regex.Matcher.quoteReplacement(valueStr));
		}

		return template;
	}

	/**
	 * Keeps its own handle to the array via twin() and releases the one held before. It also
	 * removes the template elements built last time from the template and releases them.
	 */
	public void setData(final V8Array data) {

		if (this.data != null) {
			this.data.release();
		}
		this.data = data.twin();

		final int size = elements.size();
		for (int i = 0; i < size; i++) {
			TmlElement element = elements.get(i);
			if (element instanceof TmlTemplate) {
				template.removeChild(element);
				element.release();
			}
		}
		elements = new ArrayList<TmlElement>();

		TmlElement templateUI;
		for (int i = 0; i < this.data.length(); i++) {
			// 复制一份template的字符串来替换
			String template = this.templateString;
			String[] allids = null;
			V8Object dataEl = (V8Object) this.data.get(i);
			allids = dataEl.getKeys();
			if (allids.length > 1) {
				// Longest keys are handled first. With keys "id" and "idx", replacing "#id" first
				// would turn "#idx" into the id's value followed by "x".
				Arrays.sort(allids, new LengthComparator());
			}
			for (int j = 0; j < allids.length; j++) { // 遍历该data的所有ID
				TinyLog.d("PagerWidget", "allid:" + allids[j] + ",value:" + dataEl.get(allids[j]));
				if (template.indexOf("#" + allids[j]) > -1) {
					template = replaceVariable(template, allids[j].toString(), dataEl.get(allids[j]));
				}

			}
			templateUI = this.template.getTemplateUI(template, 0);// 生成模板UI
			elements.add(templateUI);
		}

		// The adapter's count comes from elements, so elements must be rebuilt before this
		// notification.
		adapter.notifyDataSetChanged();
		viewPager.setAdapter(adapter);
		viewPager.setPageTransformer(false, new ScalePageTransformer());

	}

	/**
	 * Each position wraps the element at the same index of elements.
	 */
	public class PageAdapter extends SmartFragmentStatePagerAdapter {
		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {

			if (elements != null) {
				return elements.size();
			}
			return 0;
		}

		@Override
		public Fragment getItem(int position) {

			return PagerFragment.newInstance(position, elements.get(position));

		}

		@Override
		public int getItemPosition(Object object) {

			// Returning POSITION_NONE makes every notifyDataSetChanged discard and recreate all
			// pages.
			return PagerAdapter.POSITION_NONE;
		}
	}
	public void setPage(final int position) {

		// Running at the front of the queue means the call can run before the constructor's setup.
		// In that case viewPager is still null and the request is ignored.
		handler.postAtFrontOfQueue(new Runnable() {

			@Override
			public void run() {
				if (viewPager != null) {
					viewPager.setCurrentItem(position);
				}

			}

		});
	}

	/**
	 * Orders longer strings first. A null on either side counts as equal.
	 */
	class LengthComparator implements Comparator<Object> {  // 定义排序接口Comparator ，用来比较两个字符串的长度

		@Override
		public int compare(Object o1, Object o2) {  // 重写 compare 方法
			if (o1 == null || o2 == null) {
				return 0;
			}
			return (o2.toString().length() - o1.toString().length());  // 比较字符串的长度
		}
	}
}
