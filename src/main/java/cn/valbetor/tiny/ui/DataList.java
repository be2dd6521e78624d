/*
 * Builds a pull-to-refresh list from a TML list element and connects it to script. Data arrays
 * from V8 go to a list adapter, and pulls, scrolls and swipe-menu clicks go back to the element.
 * Nearly all setup runs in one runnable posted to the inherited handler, so pullRefreshListView,
 * adapter and gestureDetector stay null until it runs. Methods that use them directly, such as
 * finishRefresh, removeItem, selectItem or setRightBtn, must come after setup. The data methods
 * post their work to the same handler, so data calls made before setup wait behind it in the
 * queue.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.core.view.ViewGroupCompat;

import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.Node;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.swipemenu.bean.ItemHolder;
import cn.valbetor.tiny.ui.swipemenu.bean.SwipeMenuItem;
import cn.valbetor.tiny.ui.swipemenu.interfaces.OnSwipeMenuItemClickListener;
import cn.valbetor.tiny.ui.swipemenu.interfaces.SwipeMenuCreator;
import cn.valbetor.tiny.util.DensityUtil;
import cn.valbetor.tiny.util.DrawUtils;
import cn.valbetor.tiny.util.UIUtils;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 所有数据列表的原始模型，可支持列表的上拉下拉刷新和section解析，各个模板拼装模型等。
 */
public class DataList extends CBox {

    /**
     * Null until the setup runnable posted by the constructor has run.
     */
    public PullToRefreshListView pullRefreshListView;
    /**
     * Set during setup to SectionListAdapter or TmlListAdapter, chosen by tag name and the newtest
     * attribute. It receives every data, remove and menu-click call.
     */
    private BaseTmlAdapter adapter;
    /**
     * Stays null unless the element has a loading child (CUSTOM) or a refreshTop child
     * (CUSTOM_MIX). refreshFromStart does nothing in CUSTOM_MIX.
     */
    private PullToRefreshBase.a refreshMode;
    /**
     * When false, onInterceptTouchEvent gives every event to the no-op gesture detector instead of
     * the normal path. Set from the slideable attribute during setup.
     */
    private boolean slideable = true;
    /**
     * Set to true during setup when any section element exists under the list element.
     */
    public boolean hasSection = false;
    /**
     * Set by setRightBtn once the swipe menu buttons are installed.
     */
    public boolean swipeMenuEnabled = false;
    protected GestureDetector gestureDetector;
    /**
     * From the splitMotion attribute. It turns on the filter for quickly repeated taps in
     * onInterceptTouchEvent.
     */
    private boolean splitMotion = false;
    /**
     * The last offset, in ratio-scaled units, sent to element.onscroll. It starts at -1 so the
     * first scroll is always reported, even at offset 0.
     */
    private int lastScrollOffset = -1;
    /**
     * Time in milliseconds of the previous ACTION_UP seen while splitMotion is on.
     */
    private long lastClickTime = 0;
    private Context context;
    private TmlElement element;

    public DataList(final Context context, final TmlElement element) {
        super(context, element);
        this.context = context;
        this.element = element;
        // Parsed here in the constructor, unlike the other attributes, which are read inside the
        // posted setup runnable.
        if (element.hasAttribute("splitMotion")) {
            splitMotion = Boolean.parseBoolean(element.getAttribute("splitMotion"));
        }

        // All view construction is deferred to the handler. Until this runs, every field it sets
        // keeps its default value.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // In IDE debug mode, shows a toast when the template (the element's first child)
                // holds more than one child. Any exception here, such as a list element with no
                // children, is printed and setup continues.
                try {
                    if (TinyConfig.DEBUG_WITH_IDE && ((Node) element.getChildNodes().get(0)).getChildNodes().size() > 1) {
                        UIUtils.showToast(element.getContext().context, "list的template中有多个子元素错乱,你需要一个容器标签包裹他们");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                List loading = element.getElementsByTagName("loading");
                List refreshTop = element.getElementsByTagName("refreshTop");
                // A loading child selects CUSTOM mode. Otherwise a refreshTop child selects
                // CUSTOM_MIX with scrolling allowed while refreshing. With neither child, the list
                // is built with the two-argument constructor.
                if (loading.size() > 0) {
                    refreshMode = PullToRefreshBase.a.CUSTOM;
                    pullRefreshListView = new PullToRefreshListView(context, PullToRefreshBase.Mode.BOTH, refreshMode, element);
                } else if (refreshTop.size() > 0) {//混合方式
                    refreshMode = PullToRefreshBase.a.CUSTOM_MIX;
                    pullRefreshListView = new PullToRefreshListView(context, PullToRefreshBase.Mode.BOTH, refreshMode, element);
                    pullRefreshListView.setScrollingWhileRefreshingEnabled(true);
                } else {
                    pullRefreshListView = new PullToRefreshListView(context, element);
                }

                if (element.getElementsByTagName("section").size() > 0) {
                    hasSection = true;
                }

                pullRefreshListView.setPullToRefreshOverScrollEnabled(false);
                pullRefreshListView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Overrides the Mode.BOTH passed to the constructors above.
                pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                // If script has bound the matching top or bottom event, that event fires after 500
                // ms. Otherwise the call that finishRefresh makes is posted at once, so an unbound
                // pull does not wait on script.
                pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        System.out.println("downdowndowndowndowndowndown");
                        // Do work to refresh the list here.
                        boolean isBindedEvent = element.isBindedEvent("top");
                        System.out.println("isBindedEvent top " + isBindedEvent);
                        if (isBindedEvent) {
                            element.getContext().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    element.onTop();
                                }
                            }, 500L);
                        } else {
                            element.getContext().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    pullRefreshListView.j();
                                }
                            });
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        System.out.println("upupupupupupupupupupupup");
                        boolean isBindedEvent = element.isBindedEvent("bottom");
                        System.out.println("isBindedEvent bottom " + isBindedEvent);
                        if (isBindedEvent) {
                            element.getContext().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    element.onBottom();
                                }
                            }, 500L);
                        } else {
                            element.getContext().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    pullRefreshListView.j();
                                }
                            });
                        }
                    }
                });


                // The vertical scroll bar is hidden unless scrollBar is exactly "true".
                if (!"true".equals(element.getAttribute("scrollBar"))) {
                    pullRefreshListView.getRefreshableView().setVerticalScrollBarEnabled(false);
                }

                // Boolean.valueOf is true only for "true", ignoring case, so any other non-empty
                // text such as "yes" turns sliding off. An empty or missing attribute keeps the
                // default of true.
                String slideableStr = element.getAttribute("slideable");
                if (!TextUtils.isEmpty(slideableStr)) {
                    slideable = Boolean.valueOf(slideableStr);
                }


                // The datalist tag, or newtest="true" on any other tag, selects
                // SectionListAdapter. Everything else gets TmlListAdapter.
                if ("datalist".equals(element.getNodeName())) {
                    adapter = new SectionListAdapter(context, element, DataList.this);
                } else {
                    String newtest = element.getAttribute("newtest");
                    if (newtest != null && newtest.equals("true")) {
                        adapter = new SectionListAdapter(context, element, DataList.this);
                    } else {
                        adapter = new TmlListAdapter(context, element, DataList.this);
                    }

                }


                pullRefreshListView.setAdapter(adapter);

                ListView listView = pullRefreshListView.getRefreshableView();
                // No dividers, and a fully transparent selector (color 0), so pressed rows get no
                // list highlight.
                listView.setDivider(null);
                listView.setSelector(new ColorDrawable(0));
                // Motion splitting is turned off on the inner list whatever the splitMotion
                // attribute says, so a second finger's events go to the same child as the first.
                ViewGroupCompat.setMotionEventSplittingEnabled(pullRefreshListView.getRefreshableView(), false);
                addView(pullRefreshListView);
                if (adapter.getCount() >= 0) {
                    adapter.notifyDataSetChanged();
                }
                pullRefreshListView.setFocusable(false);
                pullRefreshListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


                        // Only views of type PullToRefreshListView.a are reported. The offset and
                        // the view height are divided by TinyContext.ratio before they are sent,
                        // and a report goes out only when the scaled offset changes. With ratio 2,
                        // a raw offset of 300 sends 150, and a later raw offset of 301 also
                        // truncates to 150 and is dropped.
                        if (view instanceof PullToRefreshListView.a) {

                            int offset = (int) (getScrollOffset(view) / TinyContext.ratio);
                            if (offset != lastScrollOffset) {
                                lastScrollOffset = offset;
                                element.onscroll((int) (view.getHeight() / TinyContext.ratio), offset, 0, 0, 0);
                            }
                        }
                    }
                });
                setFocusable(false);
                // slideable can only be set false earlier in this same runnable, before this
                // assignment.
                gestureDetector = new GestureDetector(context, new NoOpGestureListener());
            }
        });


    }

    /**
     * Estimates the pixels scrolled from the first visible child's top and height, taking every
     * row to be that child's height. Example: first visible position 3, child top -20 and child
     * height 100 give 20 + (3 - 1) * 100 = 220. With no children the result is 0; the initial -1
     * is always overwritten.
     */
    public int getScrollOffset(AbsListView absListView) {
        int top = -1;
        View child = absListView.getChildAt(0);
        if (child != null) {
            int firstVisiblePosition = absListView.getFirstVisiblePosition() - 1;
            top = -child.getTop() + firstVisiblePosition * child.getHeight();
        } else {
            top = 0;
        }
        return top;
    }

    /**
     * Makes the same call as finishRefresh, one second later, on the inherited handler.
     */
    public void finishRefreshDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshListView.j();
            }
        }, 1000);
    }

    /**
     * Goes straight to the adapter with no posting, so it must be called after setup.
     */
    public void removeItem(int position) {
        adapter.removeItem(position);
    }


    /**
     * Brings the data row at position to the top of the list, sliding there when select is true.
     */
    public void selectItem(int position, Boolean select) {
        ListView listView = pullRefreshListView.getRefreshableView();
        int row = position + listView.getHeaderViewsCount();
        if (Boolean.TRUE.equals(select)) {
            listView.smoothScrollToPositionFromTop(row, 0);
        } else {
            listView.setSelection(row);
        }
    }

    public void scrollToItem(int itemIndex, boolean smooth) {
        // The index is a data row; header rows are skipped as in selectItem. smooth slides there.
        int position = itemIndex + pullRefreshListView.getRefreshableView().getHeaderViewsCount();
        if (smooth) {
            pullRefreshListView.getRefreshableView().smoothScrollToPositionFromTop(position, 0);
        } else {
            pullRefreshListView.getRefreshableView().setSelection(position);
        }
    }

    /**
     * twin() gives a separate V8 handle to the same array, so the caller may release its own
     * handle before the posted runnable runs. The adapter receives the twin.
     */
    public void addData(final V8Array v8Array) {
        final V8Array data = v8Array.twin();
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.addData(data);
            }
        });
    }

    /**
     * Uses the same twin-and-post pattern as addData. Exceptions from the adapter are printed and
     * dropped inside the runnable.
     */
    public void insertData(final V8Array v8Array, final int position) {
        final V8Array data = v8Array.twin();

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    adapter.insertData(data, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Direct adapter call like removeItem, so it needs setup to have run.
     */
    public void removeItemByName(final String name) {
        adapter.removeItemByName(name);
    }

    /**
     * Unlike finishRefreshDelayed, this acts at once on the calling thread.
     */
    public void finishRefresh() {
        pullRefreshListView.j();
    }

    /**
     * Does nothing in CUSTOM_MIX mode. In any other mode, including the null default, the posted
     * steps run after 500 ms.
     */
    public void refreshFromStart() {
        if (refreshMode != PullToRefreshBase.a.CUSTOM_MIX) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pullRefreshListView.scrollTo(0, 0);
                    pullRefreshListView.a_3 = PullToRefreshBase.Mode.PULL_FROM_START;
                    pullRefreshListView.k();
                }
            }, 500L);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With sliding off, the detector decides. Its listener returns true once a scroll or fling
        // is recognised, so from then on the gesture is taken from the list. A plain tap still
        // reaches the rows, because SimpleOnGestureListener's onDown and onSingleTapUp return
        // false.
        if (!slideable)
            return gestureDetector.onTouchEvent(ev);
        // With splitMotion on, an ACTION_UP within TinyConfig.clickInterval ms of the previous one
        // is intercepted, so the rows never see it. The time is updated either way. With an
        // interval of 500, ups at 1000, 1300 and 1600 let the first through and swallow the other
        // two.
        if (ev.getAction() == MotionEvent.ACTION_UP && splitMotion) {
            long timestamp = System.currentTimeMillis();
            if (timestamp - lastClickTime > TinyConfig.clickInterval) {
                lastClickTime = timestamp;
                return super.onInterceptTouchEvent(ev);
            } else {
                lastClickTime = timestamp;
                return true;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // When the config's DO_NOT_LAYOUT flag is set, the superclass layout is skipped, so this
        // pass does not position the children. The call is logged in both cases.
        boolean DO_NOT_LAYOUT = element.getContext().getTinyConfig().DO_NOT_LAYOUT;
        if (!DO_NOT_LAYOUT) {
            super.onLayout(changed, left, top, right, bottom);
        }
        TinyLog.i("DataList", DO_NOT_LAYOUT + " onLayout:" + changed + " " + left + " " + top + " " + right + " " + bottom);

    }

    @Override
    public void release() {
        // adapter is still null if release comes before setup has run.
        if (adapter != null) {
            adapter.release();
        }
        super.release();
    }

    /**
     * Overrides View.scrollTo. x is ignored and y is taken as a list row, with no header offset
     * added, unlike selectItem. A smooth scroll starts now, and 300 ms later setSelection jumps to
     * the same row, so the list ends on it even if the animation did not.
     */
    @Override
    public void scrollTo(int x, final int y) {
        pullRefreshListView.getRefreshableView().smoothScrollToPositionFromTop(y, 0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshListView.getRefreshableView().setSelection(y);
            }
        }, 300L);
    }

    /**
     * The isReleased check makes a twin that was released in the meantime get skipped instead of
     * being passed to the adapter.
     */
    public void setData(V8Array v8Data) {
        final V8Array data = v8Data.twin();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!data.isReleased())
                    adapter.setData(data);
            }
        });
    }

    /**
     * The labels are read from the V8 object on the calling thread, so the posted runnable holds
     * only Java strings. getLoadingLayoutProxy(false, true) targets the end (bottom) loading
     * layout. textDown is the pull label, textUp the release label and textLoading the refreshing
     * label.
     */
    public void setRefreshBottom(V8Object o) {
        final String textDown = o.getString("textDown");
        final String textUp = o.getString("textUp");
        final String textLoading = o.getString("textLoading");
        handler.post(new Runnable() {

            @Override

            public void run() {
                pullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(textDown);

                pullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(textLoading);

                pullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(textUp);
            }
        });

    }

    /**
     * Same as setRefreshBottom, but for the start (top) loading layout, selected by
     * getLoadingLayoutProxy(true, false).
     */
    public void setRefreshTop(V8Object o) {
        final String textDown = o.getString("textDown");
        final String textUp = o.getString("textUp");
        final String textLoading = o.getString("textLoading");
        handler.post(new Runnable() {

            @Override

            public void run() {
                pullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(textDown);

                pullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(textLoading);

                pullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(textUp);
            }
        });
    }

    /**
     * Installs swipe buttons described by script objects with bgColor, focusBgColor, width in dp,
     * title, titleSize and titleColor. Color.parseColor throws IllegalArgumentException for any
     * color string it cannot parse. Button clicks reach the adapter 300 ms later through the
     * handler. This must run after setup, because it uses pullRefreshListView at once.
     */
    public void setRightBtn(final V8Array v8Array) {

        final V8Array menuItems = v8Array.twin();
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(ItemHolder slideMenu) {
                for (int i = 0; i < menuItems.length(); i++) {
                    V8Object menuItem = (V8Object) menuItems.get(i);
                    SwipeMenuItem item = new SwipeMenuItem(context);
                    ColorDrawable normal = new ColorDrawable(Color.parseColor(menuItem.getString("bgColor")));
                    ColorDrawable focus = new ColorDrawable(Color.parseColor(menuItem.getString("focusBgColor")));

                    item.setBackground(DrawUtils.addStateDrawable(context, normal, focus, focus));
                    item.setWidth((int) DensityUtil.dip2px(context, menuItem.getInteger("width")));
                    item.setTitle(menuItem.getString("title"));
                    item.setTitleSize(menuItem.getInteger("titleSize"));
                    item.setTitleColor(Color.parseColor(menuItem.getString("titleColor")));

                    slideMenu.addMenuItem(item);
                }
                menuItems.release();
            }
        };
        pullRefreshListView.setMenuCreator(creator);
        pullRefreshListView.setOnMenuItemClickListener(new OnSwipeMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, final ItemHolder menu, final int index) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.onMenuItemClick(position, menu, index);
                    }
                }, 300L);

            }
        });
        ((PullToRefreshListView.a) pullRefreshListView.getRefreshableView()).setSwipeAdapter(adapter);
        swipeMenuEnabled = true;
    }


    /**
     * Claims every scroll and fling by returning true, which makes GestureDetector.onTouchEvent
     * return true for those gestures. Other callbacks keep the SimpleOnGestureListener default of
     * false.
     */
    class NoOpGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                float velocityX, float velocityY) {
            return true;
        }
    }

}
