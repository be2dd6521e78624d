/*
 * Puts a ViewPager inside the box and gives it, as pages, the boxes added to this box, through
 * PageAdapter reading the shared pages list. addBox and removeBox change that list and notify the
 * adapter. restorePage then applies a "currentpage" from the markup once enough pages exist.
 * settingPage is set around page changes made in code, so the page listener does not write them
 * back to the attribute. onMeasure grows the box to its tallest page when the height is not fixed.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of the pager tag: its children are the pages of a ViewPager that fills the box. A page
 * the user turns to is stored in the "currentpage" attribute and reported with onpaged; setPage
 * turns to a page from script.
 */
public class Pager extends Box {

	private final ViewPager viewPager;

	private final List<Box> pages = new ArrayList<Box>();

	private final PageAdapter adapter = new PageAdapter();

	/**
	 * True only while setCurrentItem runs for setPage or restorePage, which covers the
	 * onPageSelected call that setCurrentItem makes when the page changes.
	 */
	private boolean settingPage = false;

	public Pager(Context context, TmlElement element) {
		super(context, element);
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		viewPager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (settingPage || Pager.this.element == null)
					return;
				// TmlPager.setAttribute reports the page through onpaged.
				Pager.this.element.setAttribute("currentpage", String.valueOf(position));
			}
		});
		// The ViewPager is this box's only own child; pages are added to the ViewPager by the
		// adapter, not here.
		addView(viewPager);
	}

	public void setPage(int page) {
		// Out-of-range and current pages are ignored. The page scrolls smoothly, and neither the
		// attribute nor onpaged is touched.
		if (page < 0 || page >= pages.size() || page == viewPager.getCurrentItem())
			return;
		settingPage = true;
		viewPager.setCurrentItem(page, true);
		settingPage = false;
	}

	@Override
	public void addBox(Box b) {
		pages.add(b);
		adapter.notifyDataSetChanged();
		restorePage();
	}

	@Override
	public void addBox(Box b, int index) {
		// The index is clamped: -3 becomes 0, and 10 with two pages becomes 2, so the page is
		// appended.
		pages.add(Math.max(0, Math.min(index, pages.size())), b);
		adapter.notifyDataSetChanged();
		restorePage();
	}

	@Override
	public void removeBox(Box b) {
		if (pages.remove(b)) {
			// Only a page that was really removed notifies; getItemPosition then returns
			// POSITION_NONE for it, so the ViewPager drops its view.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A "currentpage" given in the markup is shown once its page exists.
	 */
	private void restorePage() {
		if (element == null)
			return;
		String page = element.getAttribute("currentpage");
		if (page == null)
			return;
		try {
			int index = Integer.parseInt(page.trim());
			// Runs after every add, so currentpage = 2 takes effect only when the third page
			// arrives. The page is shown without animation.
			if (index < pages.size() && index != viewPager.getCurrentItem()) {
				settingPage = true;
				viewPager.setCurrentItem(index, false);
				settingPage = false;
			}
		} catch (NumberFormatException e) {
			// not a page number: stay on the current page
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default measure runs first; the code below only replaces the height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without a CSS height the pager is as tall as its tallest page.
		if (element != null && element.getRenderState().getHeight() == null
				&& MeasureSpec.getMode(this.heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
			int height = 0;
			for (Box page : pages) {
				// Each page is measured at the content width with an open height, which gives its
				// natural height.
				page.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, page.getMeasuredHeight());
			}
			// Example: pages 120 and 200 tall with padding 8 + 8 give a box of 216 and a ViewPager
			// exactly 200 tall.
			height += getPaddingTop() + getPaddingBottom();
			viewPager.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
			realHeight = height;
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	private class PageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are their own keys: instantiateItem returns the view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Box page = pages.get(position);
			// A view can have only one parent, so a page held elsewhere is detached first; one
			// already in the container is not added again.
			if (page.getParent() instanceof ViewGroup && page.getParent() != container) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			if (page.getParent() == null) {
				container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			int index = pages.indexOf(object);
			// Otherwise the current index, so pages inserted before it make the ViewPager move it.
			return index < 0 ? POSITION_NONE : index;
		}
	}
}
