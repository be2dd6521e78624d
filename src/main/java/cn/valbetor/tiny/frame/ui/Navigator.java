/*
 * Keeps one stack of page fragments per tab index and shows them in a single content container of
 * a FragmentActivity, driven by script calls (push, pop, popToPage, popToTop, load) and by tab
 * switches. fragmentStackList holds the stacks, seletedIndex picks the active one, and topFragment
 * tracks the page treated as visible. The constructor builds stack 0 from the first "page" child,
 * and addFragment appends later stacks whose roots are added hidden after a staggered delay. Every
 * fragment change goes through a support FragmentManager transaction committed with
 * commitAllowingStateLoss, often posted to the inherited handler. After navigating, toggleTabbar
 * shows or hides the enclosing tab group according to the new top page's hide-tab-bar flag.
 */
package cn.valbetor.tiny.frame.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.valbetor.tiny.StateListener;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.TinyFrame;
import cn.valbetor.tiny.frame.dom.Node2;
import cn.valbetor.tiny.frame.dom.view.FrameElement;
import cn.valbetor.tiny.frame.dom.view.NavigatorItemElement;
import cn.valbetor.tiny.frame.dom.view.PlainElement;
import cn.valbetor.tiny.frame.dom.view.TabBarElement;
import cn.valbetor.tiny.frame.script.Page;
import cn.valbetor.tiny.frame.script.Tabbar;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tinyframe.R;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The base Box2 receives the same context and element, and supplies the handler used for posted
 * and delayed work.
 */
public class Navigator extends Box2 {

	//导航器中的fragment 主体容器布局文件
	public static final int FRAGMENT_CONTENT_ID = R.id.content;
	private static final String TAG = "Navigator UI";
	// Fragment动画效果
	public static final int card_flip_horizontal_right_in = R.anim.card_flip_horizontal_right_in;
	public static final int card_flip_horizontal_left_out = R.anim.card_flip_horizontal_left_out;
	public static final int card_flip_horizontal_left_in = R.anim.card_flip_horizontal_left_in;
	public static final int card_flip_horizontal_right_out = R.anim.card_flip_horizontal_right_out;
	public static final int card_flip_vertical_right_in = R.anim.card_flip_vertical_right_in;
	public static final int card_flip_vertical_left_out = R.anim.card_flip_vertical_left_out;
	public static final int card_flip_vertical_left_in = R.anim.card_flip_vertical_left_in;
	public static final int card_flip_vertical_right_out = R.anim.card_flip_vertical_right_out;
	public static final int slide_fragment_right_in = R.anim.push_right_in;
	public static final int slide_fragment_left_out = R.anim.push_left_out;
	public static final int slide_fragment_left_in = R.anim.push_left_in;
	public static final int slide_fragment_right_out = R.anim.push_right_out;
	public static final int slide_fragment_bottom_in = R.anim.push_bottom_in;
	public static final int slide_fragment_bottom_out = R.anim.push_bottom_out;
	public static final int slide_fragment_top_in = R.anim.push_up_in;
	public static final int slide_fragment_top_out = R.anim.push_up_out;

	/**
	 * Index i holds the page stack of tab i, with the tab's root page at the bottom. Index 0 comes
	 * from the constructor and later indices from addFragment, in call order.
	 */
	public List<Stack<Fragment>> fragmentStackList = new ArrayList<>();
	private Context context;
	private FrameElement element;

	/**
	 * Index into fragmentStackList for the active tab; getSize, hide, pop, popToPage and load all
	 * act on this stack.
	 */
	public int seletedIndex = 0;
	/**
	 * Set as soon as a page is pushed or shown, which can be before that page is stored in its
	 * stack (see push).
	 */
	public PlaceholderFragment topFragment;

	/**
	 * Passed to every PlaceholderFragment this navigator creates.
	 */
	private int frameIndex = 0;

	public Navigator(final Context ctx, final FrameElement element) {
		super(ctx, element);
		context = ctx;
		this.element = element;
		// Takes the last slot of Tiny.frameThreadLocal, or 0 when it is empty; with three entries
		// this gives 2.
		frameIndex = Tiny.frameThreadLocal.size() > 0 ? (Tiny.frameThreadLocal.size() - 1):0;
		TinyLog.d(TAG, ctx + " frameIndex:" + frameIndex);
		Node2 child = null;
		// Only the first child tagged "page" is used; later page children are ignored here.
		for (Node2 node : element.getChildren()) {
			if (node.getTagName().equals("page")) {
				child = node;
				break;
			}
		}
		String pageUrl = child.getAttribute("url");
		// Registers the script Navigator, Page and Tabbar classes before any page fragment is
		// created below.
		Tiny.defineWindowEmbedClass(cn.valbetor.tiny.frame.script.Navigator.class);
		Tiny.defineWindowEmbedClass(Page.class);
		Tiny.defineWindowEmbedClass(Tabbar.class);
		if (child instanceof TabBarElement) {
			try {
				URL url = this.element.getContext().getBaseURL().toURI().resolve(pageUrl).toURL();
				final PlaceholderFragment page = new PlaceholderFragment(ctx, url, this.element.getContext(), null, false,null,false,0,frameIndex);
				page.needDidAppear = true;
				// topFragment is set now, although the fragment only reaches the container when
				// the posted runnable runs.
				topFragment = page;
				// The transaction is posted, but the stack below is filled at once, so stack state
				// is ahead of the fragment manager until the runnable runs.
				handler.post(new Runnable() {
					@Override
					public void run() {
						FragmentTransaction transaction = ((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction();
						// 如果Fragment还不可用的话，则加载汇总容器
						if (!page.isAdded()) {
							// replace drops whatever is already in the container, so this root
							// page becomes its only content.
							transaction.replace(FRAGMENT_CONTENT_ID, page);
						}
						if (page.isHidden()) {
							transaction.show(page);
						}
						// Commits even after the activity has saved its state; such a change may
						// then be missing after a restore.
						transaction.commitAllowingStateLoss();
					}
				});
				Stack<Fragment> fragmentStack = new Stack<>();
				fragmentStack.add(page);
				fragmentStackList.add(fragmentStack);

			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		// The fragment comes from getConversationFragment on a helper class loaded by name through
		// reflection; any failure is printed and no stack is added.
		if (child instanceof PlainElement) {
			try {
				Class mClass = Class.forName("com.example.hellotiny.im.LoginSampleHelper");
				Method mMethod = mClass.getDeclaredMethod("getConversationFragment");
				final Fragment fragment = (Fragment) mMethod.invoke(mClass);
				handler.post(new Runnable() {
					@Override
					public void run() {
						FragmentTransaction transaction = ((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction();
						// 如果Fragment还不可用的话，则加载汇总容器
						if (!fragment.isAdded()) {
							transaction.replace(FRAGMENT_CONTENT_ID, fragment);
						}
						if (fragment.isHidden()) {
							transaction.show(fragment);
						}
						transaction.commitAllowingStateLoss();
					}
				});
				Stack<Fragment> fragmentStack = new Stack<>();
				fragmentStack.add(fragment);
				fragmentStackList.add(fragmentStack);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void checkDrawer(){
		if(getSize() == 1){
			element.getContext().enableDrawer(true);
		}
	}

	/**
	 * Names match case-insensitively; an unknown or null name returns without setting animations,
	 * so the transaction uses none. Only enter and exit animations are set.
	 */
	private void setAnimation(FragmentTransaction transaction, String animate) {
		int in = 0;
		int out = 0;
		if ("slideFromTop".equalsIgnoreCase(animate)) {
			in = slide_fragment_top_in;
			out = slide_fragment_top_out;
		} else if ("slideFromBottom".equalsIgnoreCase(animate)) {
			in = slide_fragment_bottom_in;
			out = slide_fragment_bottom_out;
		} else if ("slideFromRight".equalsIgnoreCase(animate)) {
			in = slide_fragment_left_in;
			out = slide_fragment_right_out;
		} else if ("slideFromLeft".equalsIgnoreCase(animate)) {
			in = slide_fragment_right_in;
			out = slide_fragment_left_out;
		} else if ("flipHorizontal".equalsIgnoreCase(animate)) {
			in = card_flip_horizontal_left_in;
			out = card_flip_horizontal_right_out;
		} else if ("flipVertical".equalsIgnoreCase(animate)) {
			in = card_flip_vertical_left_in;
			out = card_flip_vertical_right_out;
		} else {
			return;
		}
		transaction.setCustomAnimations(in, out);
	}

	/**
	 * Appends one stack per call; its index is the current list size, so the second tab gets index
	 * 1 and a 500 ms delay, the third 1000 ms, spreading the fragment additions out over time.
	 */
	public void addFragment(FrameElement frameElement) {
		Node2 child = null;
		for (Node2 node : frameElement.getChildren()) {
			if (node.getTagName().equals("page")) {
				child = node;
				break;
			}
		}
		String url = child.getAttribute("url");
		final int index = fragmentStackList.size();
		if (child instanceof TabBarElement) {
			try {
				// The URL resolves against this navigator's base URL, while the page itself
				// receives frameElement's context.
				URL pageurl = element.getContext().getBaseURL().toURI().resolve(url).toURL();
				final PlaceholderFragment page = new PlaceholderFragment(context, pageurl, frameElement.getContext(), null, false,null,false,index,frameIndex);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						TinyLog.i(TAG, "addFragment:" + (index * 500));
						if (!page.isAdded()) {
							FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
							transaction.add(FRAGMENT_CONTENT_ID, page);
							// Added hidden and marked not visible, so the page only appears when
							// switchNavigator selects this tab.
							page.setUserVisibleHint(false);
							transaction.hide(page);
							transaction.commitAllowingStateLoss();
						}
					}
				}, index * 500);
				// The stack is registered synchronously, before the delayed add runs.
				Stack<Fragment> fragmentStack = new Stack<>();
				fragmentStack.add(page);
				fragmentStackList.add(fragmentStack);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The stack registered now is empty; the delayed task pushes the fragment onto the stack
		// at TinyConfig.IM_PAGE_INDEX. Until then switchNavigator returns false for an empty
		// stack.
		if (child instanceof PlainElement) {
			try {
				Class mClass = Class.forName("com.example.hellotiny.im.LoginSampleHelper");
				Method mMethod = mClass.getDeclaredMethod("getConversationFragment");
				final Fragment fragment = (Fragment) mMethod.invoke(mClass);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						TinyLog.i(TAG, "addFragment:" + (index * 500));
						if (!fragment.isAdded()) {
							FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
							transaction.add(FRAGMENT_CONTENT_ID, fragment);
							transaction.hide(fragment);
							transaction.commitAllowingStateLoss();
						}
						fragmentStackList.get(TinyConfig.IM_PAGE_INDEX).add(fragment);
					}
				}, index * 500);
				Stack<Fragment> fragmentStack = new Stack<>();
				fragmentStackList.add(fragmentStack);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * retain true pops every page (count 0); retain false keeps the root (count 1). With four
	 * pages and retain false, three are popped, removed in one transaction and destroyed.
	 */
	public void clear(boolean retain,int index) {
		try {
			int count = retain ? 0 : 1;
			FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
			Stack<Fragment> frameStack = fragmentStackList.get(index);
			while (frameStack.size() > count) {
				PlaceholderFragment fragment = (PlaceholderFragment) frameStack.pop();
				transaction.remove(fragment);
				try {
					fragment.tiny.closeKeyBoard();
				} catch (Exception e) {
					e.printStackTrace();
				}
				fragment.destroy();
			}
			transaction.commitAllowingStateLoss();
			// topFragment follows only when the cleared stack is the selected one; it becomes null
			// if the stack was emptied.
			if(index == seletedIndex) topFragment = frameStack.isEmpty() ? null :(PlaceholderFragment) frameStack.peek();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every fragment of every stack in one transaction. PlaceholderFragments are marked
	 * destroyed and destroyed first; other fragments are only removed.
	 */
	public void destory() {
		try {
			if (context != null && fragmentStackList.size() > 0) {
				FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
				for (int i = 0; i < fragmentStackList.size(); i++) {
					Stack<Fragment> frameStack = fragmentStackList.get(i);
					while (frameStack.size() > 0) {
						Fragment fragment = frameStack.pop();
						if (fragment instanceof PlaceholderFragment) {
							// This assignment is temporary, since topFragment is set to null at
							// the end.
							topFragment = (PlaceholderFragment) fragment;
							((PlaceholderFragment) fragment).setDestroy(true);
							((PlaceholderFragment) fragment).destroy();
						}
						transaction.remove(fragment);
					}
					frameStack.clear();
				}
				transaction.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The list is emptied even when the transaction failed, so getSize afterwards returns 0
		// through its caught exception.
		fragmentStackList.clear();
		topFragment = null;
	}

	public void didAppear() {
		if(topFragment != null)topFragment.didAppear();
	}

	/**
	 * Depth of the selected stack; 1 means only the root is there. Returns 0 when no stack exists
	 * at seletedIndex.
	 */
	public int getSize() {
		try {
			return fragmentStackList.get(seletedIndex).size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Hides pages of the selected stack from the bottom up. retain true hides all of them; false
	 * leaves the top visible, so a stack of 3 has indices 0 and 1 hidden.
	 */
	public void hide(boolean retain) {
		try {
			FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
			int size = fragmentStackList.get(seletedIndex).size();
			if (!retain) {
				size--;
			}
			for (int i = 0; i < size; i++) {
				transaction.hide(fragmentStackList.get(seletedIndex).get(i));
			}
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Trims the selected stack to its root, then points that root at the new URL, resolved against
	 * its current URL, and reloads it.
	 */
	public void load(V8Object args, int... isTabbarView) {
		try {
			clear(false,seletedIndex);
			V8Object pageArgs = args.getObject("page");
			String linkUrl = pageArgs.getString("url");
			// The nested V8Object is released as soon as its URL has been read.
			pageArgs.release();

			TinyLog.i(TAG, "load " + linkUrl + " ");
			PlaceholderFragment fragment = (PlaceholderFragment) fragmentStackList.get(seletedIndex).peek();
			URL url = fragment.getURL().toURI().resolve(linkUrl).toURL();
			Stack<Fragment> frameStack = fragmentStackList.get(seletedIndex);
			if (!frameStack.empty()) {
				// 设置容器页为当前选中的页
				fragment = (PlaceholderFragment) frameStack.peek();
				topFragment = fragment;
				topFragment.setUrl(url);
				topFragment.reload();
				// 添加到布局文件
				FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
				TinyLog.i(TAG, "tmlid:" + fragment.tmlId);
				if (!fragment.isAdded()) {
					transaction.add(FRAGMENT_CONTENT_ID, fragment);
				}
				transaction.show(fragment);
				// Clears the flag that push sets on a page covered by a page that hides the tab
				// bar.
				fragment.tiny.getTinyConfig().DO_NOT_LAYOUT = false;
				transaction.commitAllowingStateLoss();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tears down all stacks, then drops the context; destory itself skips the transaction when
	 * context is null.
	 */
	@Override
	public void onDestroy() {
		destory();
		context = null;
	}

	/**
	 * With more than the root, removes the top page and shows the one below. At the root, hands
	 * the back action to TinyFrame.onBackListener instead.
	 */
	public void pop(V8Object args, int... isTabbarView) {
		TinyLog.i(TAG, "pop");
		if (fragmentStackList.get(seletedIndex).size() > 1) {
			FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
			String animate = "slideFromRight";
			try {
				if (args != null && !args.isReleased()) {
					// animate defaults to slideFromRight; any exception while reading the argument
					// keeps that default.
					animate = args.getString("animate");
				}
				TinyLog.i(TAG, "pop animate:" + animate);
			} catch (Exception e) {
			}
			setAnimation(transaction, animate);

			// The removal is committed in its own transaction, before a second transaction shows
			// the new top.
			final Fragment remove = fragmentStackList.get(seletedIndex).pop();
			transaction.remove(remove);
			transaction.commitAllowingStateLoss();
			try {
				((PlaceholderFragment) remove).tiny.closeKeyBoard();
			} catch (Exception e) {
				e.printStackTrace();
			}
			transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
			if (!fragmentStackList.get(seletedIndex).empty()) {
				Fragment f = fragmentStackList.get(seletedIndex).peek();

				if (!f.isAdded())
					transaction.add(FRAGMENT_CONTENT_ID, f);
				transaction.show(f);

				PlaceholderFragment ph;
				if(f instanceof PlaceholderFragment) {
					ph = ((PlaceholderFragment)f);
					ph.tiny.getTinyConfig().DO_NOT_LAYOUT = false;
				}else{
					// When the new top is not a PlaceholderFragment, topFragment becomes a new
					// PlaceholderFragment built from the previous top's URL, so later calls still
					// get a PlaceholderFragment.
					ph = new PlaceholderFragment(null,topFragment.getURL(), null,null, true,null,false,TinyConfig.IM_PAGE_INDEX,frameIndex);
				}
				topFragment =ph;
			}
			transaction.commitAllowingStateLoss();
			// The removed page is destroyed 1000 ms later rather than at once.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					((PlaceholderFragment) remove).destroy();
				}
			}, 1000);
			toggleTabbar(topFragment, false);
		}else{
			// Root case: the listener receives the root page URL, or null when the root is not a
			// PlaceholderFragment.
			try {
				Fragment f = fragmentStackList.get(seletedIndex).peek();
				if(TinyFrame.onBackListener !=null){
					URL url = null;
					if(f != null && f instanceof PlaceholderFragment )url = ((PlaceholderFragment)f).getURL();
					TinyFrame.onBackListener.onBack(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Pops from the top until the top's tmlId equals the given id or only the root is left; the
	 * root is never popped. With [A,B,C,D] and id B, D and C are removed and B is shown.
	 */
	public void popToPage(V8Object args, int... isTabbarView) {
		String pageId = (String) args.get("id");
		TinyLog.i(TAG, "popToPage " + pageId);
		try {
			FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
			while (fragmentStackList.get(seletedIndex).size() > 1) {
				PlaceholderFragment fragment = (PlaceholderFragment) fragmentStackList.get(seletedIndex).peek();
				if (pageId.equals(fragment.tmlId)) {
					break;
				}
				fragmentStackList.get(seletedIndex).pop();
				transaction.remove(fragment);
				try {
					fragment.tiny.closeKeyBoard();
				} catch (Exception e) {
					e.printStackTrace();
				}
				fragment.destroy();
			}
			transaction.commitAllowingStateLoss();

			transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
			// 添加 fragment
			if (!fragmentStackList.get(seletedIndex).empty()) {
				PlaceholderFragment fragment = (PlaceholderFragment) fragmentStackList.get(seletedIndex).peek();
				TinyLog.i(TAG, "tmlid:" + fragment.tmlId);
				if (!fragment.isAdded()) {
					transaction.add(FRAGMENT_CONTENT_ID, fragment);
				}
				transaction.show(fragment);
				fragment.tiny.getTinyConfig().DO_NOT_LAYOUT = false;
				topFragment = fragment;
			}
			transaction.commitAllowingStateLoss();
			toggleTabbar(topFragment, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * If a tab index other than the selected one is passed, that tab's stack is trimmed to its
	 * root without touching the display; otherwise the selected stack is trimmed and its root
	 * shown.
	 */
	public void popToTop(V8Object args, int... isTabbarView) {
		TinyLog.i(TAG, "popToTop");
		if(isTabbarView!=null && isTabbarView.length > 0 && isTabbarView[0] != seletedIndex) {
			clear(false, isTabbarView[0]);
		}else{
			clear(false, seletedIndex);
			// 添加到布局文件
			Stack<Fragment> fragmentStack = fragmentStackList.get(seletedIndex);
			if (!fragmentStack.empty()) {
				// 设置容器页为当前选中的页
				PlaceholderFragment fragment = (PlaceholderFragment) fragmentStack.peek();
				topFragment = fragment;
				FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
				TinyLog.i(TAG, "tmlid:" + fragment.tmlId);
				if (!fragment.isAdded()) {
					transaction.add(FRAGMENT_CONTENT_ID, fragment);
				}
				transaction.show(fragment);
				fragment.tiny.getTinyConfig().DO_NOT_LAYOUT = false;
				transaction.commitAllowingStateLoss();
			}
			toggleTabbar(topFragment, false);
		}
	}

	/**
	 * index names the tab stack to push onto. For another tab, the page is added hidden and stored
	 * at once; for the selected tab it is shown now but stored only when its state listener first
	 * fires.
	 */
	public void push(V8Object pageArgs, int index) {
		try {
			topFragment.tiny.closeKeyBoard();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			V8Object page = pageArgs.getObject("page");
			String linkUrl = page.getString("url");
			TinyLog.i(TAG, "push" + linkUrl + " " + pageArgs.get("animate"));
			if (index != seletedIndex) {
				// The URL resolves against the top page of the target tab's stack, not against
				// topFragment.
				URL url = ((PlaceholderFragment) fragmentStackList.get(index).peek()).getURL().toURI().resolve(linkUrl).toURL();
				boolean hideTabbar = false;
				// hidesTabBar is read only when present and not undefined; otherwise the tab bar
				// stays shown.
				if (page.contains("hidesTabBar") && page.get("hidesTabBar") != V8.getUndefined())
					hideTabbar = page.getBoolean("hidesTabBar");
				String errorPage = null;
				if(pageArgs.contains("errorPage"))errorPage = pageArgs.getString("errorPage");
				final PlaceholderFragment pageFragment = new PlaceholderFragment(context, url, element.getContext(), pageArgs, true,errorPage,hideTabbar,index,frameIndex);
				if (page.contains("disableGestureBack"))
					pageFragment.setDisableGestureBack(Boolean.parseBoolean(page.get("disableGestureBack").toString()));
				pageFragment.needDidAppear = true;
				page.release();

				if (!pageFragment.isAdded()) {
					FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
					transaction.add(FRAGMENT_CONTENT_ID, pageFragment);
					transaction.hide(pageFragment);
					transaction.commitAllowingStateLoss();
				}
				fragmentStackList.get(index).add(pageFragment);
			} else {
				URL url = topFragment.getURL().toURI().resolve(linkUrl).toURL();
				boolean hideTabbar = false;
				if (page.contains("hidesTabBar") && page.get("hidesTabBar") != V8.getUndefined())
					hideTabbar = page.getBoolean("hidesTabBar");
				String errorPage = null;
				if(pageArgs.contains("errorPage"))errorPage = pageArgs.getString("errorPage");
				final PlaceholderFragment pageFragment = new PlaceholderFragment(context, url, element.getContext(), pageArgs, true,errorPage,hideTabbar,seletedIndex,frameIndex);
				if (page.contains("disableGestureBack"))
					pageFragment.setDisableGestureBack(Boolean.parseBoolean(page.get("disableGestureBack").toString()));
				pageFragment.needDidAppear = true;
				page.release();
				// One-shot listener: it removes itself, then stores the page and, after the page's
				// delay plus 300 ms, hides every page below it.
				pageFragment.setStateListener(new StateListener() {
					@Override
					public void stateChanged(int state) {
						pageFragment.setStateListener(null);
						// The listener fires later; by then destory may have emptied the list, so
						// the index is checked first.
						if(seletedIndex >= 0 && seletedIndex < fragmentStackList.size() && fragmentStackList.get(seletedIndex) != null) {
							fragmentStackList.get(seletedIndex).add(pageFragment);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									hide(false);
								}
							},pageFragment.getDelay() + 300);
						}
					}
				});
				if (!pageFragment.isAdded()) {
					FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
					transaction.add(FRAGMENT_CONTENT_ID, pageFragment);
					transaction.commitAllowingStateLoss();
				}
				try {
					boolean pageHidden = topFragment.isHideTabBar();
					boolean pushPageHidden = pageFragment.isHideTabBar();
					// When the old top shows the tab bar and the new page hides it, the old top is
					// flagged DO_NOT_LAYOUT; pop, popToPage, popToTop and load clear it when that
					// page is shown again.
					if(pageHidden == false && pushPageHidden == true ){
						topFragment.tiny.getTinyConfig().DO_NOT_LAYOUT = true;
					}
				} catch (Exception e) {
				}
				// topFragment moves to the new page before the stack holds it, so getSize still
				// returns the old depth until the listener fires.
				topFragment = pageFragment;
				toggleTabbar(topFragment, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same teardown as onDestroy, but the context is kept.
	 */
	@Override
	public void release() {
		destory();
	}

	/**
	 * Returns false without changing the selection when the target stack is empty or its top page
	 * is not yet ready. Otherwise hides every page of the current tab, switches the index and
	 * shows the target tab's top page.
	 */
	public boolean switchNavigator(FrameElement frameElement, int index) {
		TinyLog.i(TAG, "setSelectedIndex:" + index);
		if (fragmentStackList.get(index).empty()) return false;
		Fragment fragment = fragmentStackList.get(index).peek();
		if(fragment instanceof PlaceholderFragment && ((PlaceholderFragment)fragment).isTinyReady() == false){
			TinyLog.i(TAG, "switchNavigator，tml未加载完全");
			return false;
		}
		hide(true);
		seletedIndex = index;
		List<? extends Node2> elements = element.getElementsByTagName("page");
		FrameElement child = (FrameElement) elements.get(0);
		try {
			FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
			// 设置容器页为当前选中的页
			String url = child.getAttribute("url");
			fragment.setUserVisibleHint(true);
			if (!fragment.isAdded()) {
				transaction.add(FRAGMENT_CONTENT_ID, fragment);
				// Only a newly added fragment is put on the fragment manager back stack.
				transaction.addToBackStack(null);
			}
			if (fragment.isHidden()) {
				transaction.show(fragment);
			}
			transaction.commitAllowingStateLoss();
			PlaceholderFragment ph;
			if (fragment instanceof PlaceholderFragment)
				ph = ((PlaceholderFragment) fragment);
			else {
				// A non-PlaceholderFragment top is replaced in topFragment by a new
				// PlaceholderFragment carrying the previous top's URL.
				ph = new PlaceholderFragment(null, topFragment.getURL(), null, null, true,null,false,TinyConfig.IM_PAGE_INDEX,frameIndex);
			}
			topFragment = ph;
			// Receives the real fragment, so a non-PlaceholderFragment top leaves the tab bar
			// unchanged.
			toggleTabbar(fragment, false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return  false;
		}
	}

	/**
	 * Acts only when this navigator's grandparent node is a NavigatorItemElement. forece true
	 * always hides the tab group; otherwise a non-PlaceholderFragment changes nothing, and a
	 * PlaceholderFragment shows the group unless it hides the tab bar.
	 */
	public void toggleTabbar(Fragment f, boolean forece) {
		Node2 tabbarItem = element.getParent().getParent();
		if (tabbarItem instanceof NavigatorItemElement) {
			if (!forece) {
				if (!(f instanceof PlaceholderFragment))
					return;
				if (!((PlaceholderFragment) f).isHideTabBar()) {
					((TabGroupView) ((NavigatorItemElement) tabbarItem).getView()).show();
					return;
				}
			}
			((TabGroupView) ((NavigatorItemElement) tabbarItem).getView()).hide();
		}
	}
}
