/*
 * Models one element of a TML page and keeps it in step with the Box view that displays it. Styles
 * come in layers: stylesheet declarations filtered by a per-property priority, inline
 * declarations, and per-state sets for hover, focus, error and disable. getCSSProperties merges
 * these layers into a cached set that a dirty flag invalidates. Appending or inserting a node
 * builds its view from the tag name, and attachTo later hangs that view into the parent view and
 * recurses into children in z-index order. Scripts bound per event name run as script text or as
 * V8 functions with event-specific arguments.
 */
package cn.valbetor.tiny.tml.dom.impl;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.Declaration;
import cn.valbetor.tiny.css.render.Background;
import cn.valbetor.tiny.css.render.BackgroundFrames;
import cn.valbetor.tiny.css.render.CSSProperties;
import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.css.render.NinePatchBackground;
import cn.valbetor.tiny.css.render.RenderState;
import cn.valbetor.tiny.css.render.StyleSheetRenderState;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.script.Event;
import cn.valbetor.tiny.tml.dom.Document;
import cn.valbetor.tiny.tml.dom.Element;
import cn.valbetor.tiny.tml.dom.Node;
import cn.valbetor.tiny.tml.dom.TextNode;
import cn.valbetor.tiny.tml.lexer.Tokenizer;
import cn.valbetor.tiny.tml.parser.TmlParser;
import cn.valbetor.tiny.ui.Box;
import cn.valbetor.tiny.ui.Button;
import cn.valbetor.tiny.ui.CBox;
import cn.valbetor.tiny.ui.CheckBox;
import cn.valbetor.tiny.ui.DataList;
import cn.valbetor.tiny.ui.DataListHeaderTemplate;
import cn.valbetor.tiny.ui.DataListLoading;
import cn.valbetor.tiny.ui.DataListLoadingStart;
import cn.valbetor.tiny.ui.DataListSection;
import cn.valbetor.tiny.ui.DataListTemplate;
import cn.valbetor.tiny.ui.DataListTop;
import cn.valbetor.tiny.ui.Date;
import cn.valbetor.tiny.ui.GroupBox;
import cn.valbetor.tiny.ui.HDivideBox;
import cn.valbetor.tiny.ui.HPanelBox;
import cn.valbetor.tiny.ui.HSBox;
import cn.valbetor.tiny.ui.HtmlView;
import cn.valbetor.tiny.ui.Image;
import cn.valbetor.tiny.ui.Input;
import cn.valbetor.tiny.ui.Label;
import cn.valbetor.tiny.ui.LinearBox;
import cn.valbetor.tiny.ui.Pager;
import cn.valbetor.tiny.ui.Paging;
import cn.valbetor.tiny.ui.Password;
import cn.valbetor.tiny.ui.Radio;
import cn.valbetor.tiny.ui.RcText;
import cn.valbetor.tiny.ui.Select;
import cn.valbetor.tiny.ui.Switch;
import cn.valbetor.tiny.ui.TextArea;
import cn.valbetor.tiny.ui.TmlPanel;
import cn.valbetor.tiny.ui.VDivideBox;
import cn.valbetor.tiny.ui.VPanelBox;
import cn.valbetor.tiny.ui.VSBox;
import cn.valbetor.tiny.ui.Video;
import cn.valbetor.tiny.ui.widget.impl.calendar.plus.CalendarPlusWidget;
import cn.valbetor.tiny.ui.widget.impl.calendar.vertical.VerticalCalendarWidget;
import cn.valbetor.tiny.ui.widget.impl.datalist.DatalistWidget;
import cn.valbetor.tiny.ui.widget.impl.datatable.DataTableWidget;
import cn.valbetor.tiny.ui.widget.impl.map.GoogleMapWidget;
import cn.valbetor.tiny.ui.widget.impl.paging.PagerWidget;
import cn.valbetor.tiny.util.DensityUtil;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TmlElement extends Element implements Cloneable {

	public static final int INSET_INNERTML_AFTER = -1;
	public static final int INSET_INNERTML_BEFORE = 0;
	public static final int SRC_READY_FAIL = 1;
	public static final int SRC_READY_NONE = -1;
	public static final int SRC_READY_SUCCESS = 0;
	public static final String TAG = "TmlElement";



	/**
	 * Declarations from the stylesheet that won the priority check, plus those set by setStyle. It
	 * stays null until addStyle, setStyle or setCSSProperties gives it a value, so readers here
	 * check for null first.
	 */
	protected CSSProperties cssProperties;
	/**
	 * Holders for a plain, frame-list and nine-patch background image. The image setters do
	 * nothing while the matching holder is null, and release() recycles whatever bitmaps they
	 * still hold.
	 */
	public transient Background background;
	public transient BackgroundFrames amBackground;
	public transient NinePatchBackground background9;

	/**
	 * 表示组件是否处于显示状态
	 */
	protected transient boolean visiable = false;
	/**
	 * 内联样式
	 */
	protected CSSProperties inlineCssProperties = new CSSProperties();
	/**
	 * 各样式属性当前生效的优先级
	 */
	protected HashMap<String, Integer> cssPriority = new HashMap<String, Integer>();
	/**
	 * 记录各状态对应的样式
	 */
	protected transient HashMap<String, CSSProperties> statusCssProperties = new HashMap<String, CSSProperties>();
	/**
	 * The view built by createView for this element's tag. It stays null for tag names createView
	 * does not map and for widget types it does not match, and onDestroy sets it back to null, so
	 * most view-facing methods here do nothing without it.
	 */
	protected transient Box renderable;
	/**
	 * 是否已挂到父视图
	 */
	protected transient boolean attached = false;
	/**
	 * 是否处于按下状态
	 */
	protected transient boolean hover = false;
	/**
	 * focus is switched by onfocus and onblur, and disable is set by setAttribute("disable", ...).
	 * Each flag, when set, lets the matching status style layer into the merged style.
	 */
	protected transient boolean focus = false;
	protected transient boolean disable = false;
	protected transient boolean error = false;

	/**
	 * 存放事件,key为事件名，value为执行的脚本列表
	 */
	protected HashMap<String, List<Object>> eventListeners = new HashMap<String, List<Object>>();
	public int width = -1;
	public int height = -1;
	/**
	 * Times in milliseconds used by onclick to drop clicks that come too soon after the last click
	 * that ran its handlers.
	 */
	private long lastClickTime = 0;
	private long thisClickTime = 0;
	/**
	 * Set to true once release() has freed this element's bitmaps and those of its element
	 * children.
	 */
	public boolean release = false;
	/**
	 * Maps the structure hash of a parsed TML fragment to the document element of the first
	 * fragment with that shape whose stylesheet was applied. Later fragments with the same hash
	 * copy styles from it instead of running the stylesheet again.
	 */
	public HashMap<Integer, TmlElement> insertCache = new HashMap<Integer, TmlElement>();
	/**
	 * Cached result of getCSSProperties. It is rebuilt only when it is null or
	 * cssPropertiesChanged is true.
	 */
	CSSProperties fcssProperties = null ;
	/**
	 * Dirty flag for fcssProperties. Every method that changes a style layer or a hover, focus or
	 * disable flag sets it, and getCSSProperties clears it after rebuilding.
	 */
	private boolean cssPropertiesChanged = false ;
	/**
	 * Built lazily by getRenderState and chained to the parent element's state. Nothing in this
	 * class clears it once built.
	 */
	StyleSheetRenderState renderState = null ;
	

	public TmlElement() {
		super();
	}

	/**
	 * Object.clone gives a shallow copy, so the clone shares this element's maps, listener lists,
	 * cache and view with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return (TmlElement) super.clone();
	}

	/**
	 * 
	 * 将样式递归复制到目标元素及其子元素中
	 * 
	 */
	public void copyStyle(TmlElement tmp, TmlElement e) {
		// Both trees are walked by child index, so each child of e is paired with the child of tmp
		// at the same position. This only lines up when the two trees share a shape, which the
		// structure-hash cache key is meant to ensure. Text nodes in tmp are skipped, and indexes
		// past the end of e's children are ignored. Any exception, such as a child that cannot be
		// cast to TmlElement, is printed and stops the rest of the copy.
		try {
			e.statusCssProperties.putAll(tmp.statusCssProperties);
			// Replaces e's base style with a fresh copy of tmp's base plus tmp's active status
			// layers. tmp's inline layer is left out.
			e.setCSSProperties(tmp.getCSSPropertiesWithoutInline());
			int size = tmp.getChildNodes().size();
			for (int i = 0; i < size; i++) {
				if (tmp.getChildNodes().get(i) instanceof TextNode) {
					continue;
				} else if (!e.getChildNodes().isEmpty()) {
					if (i < e.getChildNodes().size()) {
						copyStyle((TmlElement) tmp.getChildNodes().get(i),
								(TmlElement) e.getChildNodes().get(i));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void blur() {
		if (renderable != null)
			renderable.blur();
	}

	/**
	 * Resets all style layers and the priority map, so the next addStyle accepts any priority for
	 * every property. setClass calls this before re-applying the stylesheet.
	 */
	public void clearAllStyle() {
		cssProperties = new CSSProperties();
		cssPriority = new HashMap<String, Integer>();
		statusCssProperties = new HashMap<String, CSSProperties>();
		inlineCssProperties = new CSSProperties();
		cssPropertiesChanged = true;
	}

	/**
	 * Builds a new set on every call, with no caching: the base layer first, then the active
	 * status layers in the order hover, focus, error, disable, which is the same order
	 * getCSSProperties uses. The base set is copied under its own lock because setStyle writes to
	 * it under the same lock.
	 */
	public CSSProperties getCSSPropertiesWithoutInline() {
		CSSProperties cp = new CSSProperties();
		
		if (cssProperties != null) {
			synchronized (cssProperties) {
				cp.addProperties(cssProperties);
			}
		}
		if (hover && statusCssProperties.get("hover") != null) {
			cp.addProperties(statusCssProperties.get("hover"));
		}
		if (focus && statusCssProperties.get("focus") != null) {
			cp.addProperties(statusCssProperties.get("focus"));
		}
		if (error && statusCssProperties.get("error") != null) {
			cp.addProperties(statusCssProperties.get("error"));
		}
		if (disable && statusCssProperties.get("disable") != null) {
			cp.addProperties(statusCssProperties.get("disable"));
		}
		return cp;
	}
	/**
	 * Layers are added as base, inline, then active status layers, so a state style is added after
	 * the inline value for the same property. The returned object is the shared cache, so a caller
	 * that changes it changes what every later reader sees until the next rebuild.
	 */
	public CSSProperties getCSSProperties() {
		// The flags hover, focus, error and disable are read only when the cache is rebuilt.
		// onTouchDown and onTouchUp set cssPropertiesChanged when they change hover.
		if (fcssProperties==null||cssPropertiesChanged) {
			 fcssProperties = new CSSProperties();
			if (cssProperties != null) {
				fcssProperties.addProperties(cssProperties);
			}
			fcssProperties.addProperties(inlineCssProperties);
			if (hover && statusCssProperties.get("hover") != null) {
				fcssProperties.addProperties(statusCssProperties.get("hover"));
			}
			if (focus && statusCssProperties.get("focus") != null) {
				fcssProperties.addProperties(statusCssProperties.get("focus"));
			}
			if (error && statusCssProperties.get("error") != null) {
				fcssProperties.addProperties(statusCssProperties.get("error"));
			}
			if (disable && statusCssProperties.get("disable") != null) {
				fcssProperties.addProperties(statusCssProperties.get("disable"));
			}
			cssPropertiesChanged =false;
		}
		return fcssProperties;
	}
	/**
	 * Returns the live base set, not a copy. A base set must already exist, because the lock is
	 * taken on it.
	 */
	public CSSProperties getCSSPropertiesReal() {

		synchronized (cssProperties) {
			return cssProperties;
		}
	}

	public void setCSSProperties(CSSProperties cssProperties) {
		this.cssProperties = cssProperties;
	}

	/**
	 * Precondition: the element belongs to a TmlDocument, because the owner document is cast to
	 * one.
	 */
	public TinyContext getContext() {
		return ((TmlDocument) getOwnerDocument()).getContext();
	}

	public HashMap<String, List<Object>> getEventListeners() {
		return eventListeners;
	}

	/**
	 * Converts the measured pixel height to page units by dividing by TinyContext.ratio and
	 * truncating. For example, 301 px at ratio 1.5 gives 200. It returns 0 when there is no view.
	 */
	public int getHeight() {
		if (renderable != null) {
			return (int) ((renderable.getMeasuredHeight()) / TinyContext.ratio);
		} else {
			return 0;
		}
	}

	/**
	 * Passing false as the first argument asks only for an existing state: null comes back if none
	 * has been built, and nothing is created. With no argument or true, the state is built once
	 * and cached.
	 */
	public RenderState getRenderState(boolean... params) {
		if (params != null && params.length > 0) {
			if (!params[0]) {
				if (renderState==null) {
					return null;
				}
			}
		}
		if (renderState == null) {

			// A parentless state is stored first so that the Document-parent branch below can
			// return it at once. For an element parent, it is replaced by a state chained to the
			// parent's, and the parent builds its own state on demand, so asking a deep node
			// builds every ancestor's state.
			renderState = new StyleSheetRenderState(null, this);
			
			if (getParentNode() != null ) {
				if (getParentNode() instanceof Document) {
					return renderState;
				}
				StyleSheetRenderState prn = (StyleSheetRenderState) ((TmlElement) getParentNode())
						.getRenderState();
				if (prn != null) {
					renderState = new StyleSheetRenderState(prn,this);
				} else {
					renderState = new StyleSheetRenderState(null, this);
				}
			}else{
				renderState = new StyleSheetRenderState(null, this);
			}
			
		}
		return renderState;
	}

	public Box getRenderable() {
		return renderable;
	}

	/**
	 * Reads only the inline layer, which also receives every stylesheet declaration addStyle
	 * accepted. A numeric string comes back as a Float, for example "12" gives 12.0. A value such
	 * as "12px" fails to parse and is returned as the original String, and a null value is passed
	 * through.
	 */
	public Object getStyle(String name) {
		if (inlineCssProperties == null) {
			return V8.getUndefined();
		} else {
			Object tmp = inlineCssProperties.getPropertyValue(name);
			try {
				if (tmp != null)
					tmp = Float.parseFloat((String) tmp);
			} catch (NumberFormatException e) {
			}
			return tmp;
		}
	}

	/**
	 * Parses tml, appends every top-level node to this element, and returns the child at idx of
	 * the parsed root. If parsing throws before the builder exists, builder stays null and null
	 * is returned.
	 */
	public TmlElement getTemplateUI(String tml, int idx) {
		long t1 = System.currentTimeMillis();
		TmlDocumentBuilder2 builder = null;
		try {
			Tokenizer t = new Tokenizer(tml);
			t.tokenize();

			builder = new TmlDocumentBuilder2(getOwnerDocument());

			new TmlParser(t.getTokens(), builder).parse();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (builder != null && builder.getDocument() != null) {
			long t2 = System.currentTimeMillis();
			TmlDocument tempdoc = builder.getDocument();
			tempdoc.addStyleSheets(((TmlDocument) getOwnerDocument())
					.getStyleSheets());
			// A fragment with no top-level nodes returns null before any style work is done.
			if (tempdoc.getDocumentElement().getChildNodes().size() > 0) {
				for (Node n : tempdoc.getDocumentElement().getChildNodes()) {
					appendChild(n);
				}
			} else {
				return null;
			}

			// idx counts every child of the parsed root, text nodes included, so it must match the
			// fragment's node order.
			final TmlElement templateRoot = (TmlElement) tempdoc
					.getDocumentElement().getChildNodes().get(idx);

			long t3 = System.currentTimeMillis();

			// Fragments with the same structure hash share styles: the first one runs the
			// stylesheet and is cached, and later ones copy from it.
			int syncode = tempdoc.getStructureHashCode();
			if (insertCache.containsKey(syncode)) {
				copyStyle(insertCache.get(syncode),
						(TmlElement) tempdoc.getDocumentElement());
			} else {
				tempdoc.applyStyleSheet((TmlElement) tempdoc
						.getDocumentElement());
				insertCache.put(syncode,
						(TmlElement) tempdoc.getDocumentElement());
			}
			// The children's views are attached later on the handler's thread, so the caller gets
			// templateRoot back before those views are in place. templateRoot's own view is not
			// attached here.
			getContext().getHandler().post(new Runnable() {

				@Override
				public void run() {
					long ts = System.currentTimeMillis();
					for (Node n : templateRoot.getChildNodes()) {
						// Only nodes of type 2 are cast to TmlElement and attached; other nodes
						// are skipped.
						if (n.getNodeType() == 2)
							((TmlElement) n).attachTo(templateRoot
									.getRenderable());
					}

				}
			});

			return templateRoot;
		}

		return null;
	}

	public int getWidth() {
		if (renderable != null) {
			return (int) ((renderable.getMeasuredWidth()) / TinyContext.ratio);
		} else {
			return 0;
		}
	}

	/**
	 * View.getX includes any translation, so the value follows animations and setX. It is divided
	 * by the ratio and truncated.
	 */
	public int getX() {
		if (renderable != null) {
			int x = (int) renderable.getX();
			return (int) (x / TinyContext.ratio);
		} else {
			return 0;
		}
	}

	/**
	 * Uses the view's visible rectangle in window coordinates and converts its left edge to page
	 * units.
	 */
	public int getXonScreen() {
		if (renderable != null) {
			Rect frame = new Rect();
			renderable.getGlobalVisibleRect(frame);
			TinyLog.d("TmlElement", frame.toString());
			return (int) (frame.left / TinyContext.ratio);
		} else {
			return 0;
		}
	}
	public int getY() {
		if (renderable != null) {
			int y = (int) renderable.getY();
			return (int) (y / TinyContext.ratio);
		} else {
			return 0;
		}
	}

	/**
	 * The status bar height is subtracted unless TinyConfig hides the bar. For example, top 300
	 * px, status bar 75 px and ratio 1.5 give (300 - 75) / 1.5 = 150.
	 */
	public int getYonScreen() {
		if (renderable != null) {
			Rect frame = new Rect();
			renderable.getGlobalVisibleRect(frame);
			int statusBarHeight = 0;
			if (!TinyConfig.hidesStatusBar) {
				statusBarHeight = DensityUtil.getStatusHeight(getContext().context);
			}
			TinyLog.i("TmlElement", frame.toString());
			return (int) ((frame.top - statusBarHeight) / TinyContext.ratio);
		} else {
			return 0;
		}
	}

	/**
	 * Same parse, append and cached-style steps as getTemplateUI, but each top-level element is
	 * attached to this element's view starting at idx, each one after the one before, so their
	 * order is kept. Attachment runs on the calling thread.
	 */
	public void insertTML(String tml, int idx) {
		TinyLog.logToSD("TmlElement", "TIME inserTML attach start:" + tml);
		long t1 = System.currentTimeMillis();
		TmlDocumentBuilder2 builder = null;
		try {
			Tokenizer t = new Tokenizer(tml);
			t.tokenize();

			builder = new TmlDocumentBuilder2(getOwnerDocument());
			new TmlParser(t.getTokens(), builder).parse();
		} catch (Exception e) {
			e.printStackTrace();
		}
		TinyLog.i("TmlElement", "TIME inserTML parser:" + (System.currentTimeMillis() - t1));
		// If the tokenizer or parser throws before the builder is made, builder is null here and
		// nothing is inserted.
		if (builder != null && builder.getDocument() != null) {
			long t2 = System.currentTimeMillis();
			TmlDocument tempdoc = builder.getDocument();
			tempdoc.addStyleSheets(((TmlDocument) getOwnerDocument())
					.getStyleSheets());
			for (Node n : tempdoc.getDocumentElement().getChildNodes()) {
				appendChild(n);
			}

			t2 = System.currentTimeMillis();
			int syncode = tempdoc.getStructureHashCode();
			TinyLog.i("TmlElement", "TIME inserTML apply:" + insertCache.containsKey(syncode));
			if (insertCache.containsKey(syncode)) {
				copyStyle(insertCache.get(syncode),
						(TmlElement) tempdoc.getDocumentElement());
			} else {
				tempdoc.applyStyleSheet((TmlElement) tempdoc
						.getDocumentElement());
				insertCache.put(syncode,
						(TmlElement) tempdoc.getDocumentElement());
			}
			TinyLog.i("TmlElement", "TIME inserTML apply:" + (System.currentTimeMillis() - t2));
			long ss = System.currentTimeMillis();
			// With idx -1 every element is appended at the end. Otherwise the insert index goes up
			// only when the element's view really landed in this view. For example, idx 2 with
			// three elements gives indexes 2, 3 and 4. A position-1 element goes to the root panel
			// instead, so it does not take a slot here.
			int at = idx;
			for (Node n : tempdoc.getDocumentElement().getChildNodes()) {
				if (n.getNodeType() == 2) {
					((TmlElement) n).attachTo(getRenderable(), at);
					if (at != -1 && ((TmlElement) n).getRenderable() != null
							&& ((TmlElement) n).getRenderable().getParent() == getRenderable())
						at++;
				}
			}
			TinyLog.i("TmlElement", "TIME inserTML attach:" + (System.currentTimeMillis() - ss));
		}
	}

	public void offsetX(int offset){
		
	}
	
	private int renderableTop,renderableLeft,renderableRight,renderableBottom,renderableY;
	private boolean initRect = false;
	
	/**
	 * The first call records the view's Y as a base. Every call then places the view at that base
	 * plus offset times ratio, so offsets are not added together: offsetY(10) then offsetY(20) at
	 * ratio 2 leaves the view at base + 40. Only the recorded Y is used by the code shown.
	 */
	public void offsetY(int offset){
		if(renderable != null){
			if(!initRect){
				initRect = true;
				renderableTop = renderable.getTop();
				renderableLeft = renderable.getLeft();
				renderableRight = renderable.getRight();
				renderableBottom = renderable.getBottom();
				renderableY = (int)renderable.getY();
			}
			renderable.setY(renderableY+offset*TinyContext.ratio);
		}
	}
	/**
	 * 刷新视图，并重新布局。
	 */
	public void invalidate() {
		invalidate(true);
	}
	
	public void invalidateWithoutLayout() {
		invalidate(false);
	}

	/**
	 * The work is posted to the front of the handler queue so it runs before other queued
	 * messages. renderable is checked again inside because onDestroy may have cleared it before
	 * the post runs. The view is always made VISIBLE here, so a GONE or INVISIBLE view shows again
	 * on any invalidate.
	 */
	private void invalidate(final boolean needLayout) {
		if (renderable != null)
			getContext().getHandler().postAtFrontOfQueue(new Runnable() {

				@Override
				public void run() {
					if(renderable!=null){
						renderable.setVisibility(View.VISIBLE);
						renderable.forcePreLayout();
						if (needLayout)
							renderable.requestLayout();
						renderable.invalidate();
					}
				}
			});

	}

	/**
	 * True once any binding was made for the name, because bindEventCall always adds at least one
	 * entry.
	 */
	public boolean isBindedEvent(String eventname) {
		return eventListeners != null && eventListeners.containsKey(eventname);
	}

	public void pause() {
		if (renderable != null)
			renderable.pause();
	}

	/**
	 * Builds ObjectAnimators on the view and hands them to the Box, which keeps them. translation
	 * properties only run for absolute or relative positioning and work in pixels. A null from
	 * reads the view's current translation X or Y. Other properties use from and to unscaled,
	 * and from is 0 unless it is a Float.
	 * repeat -1 repeats forever. animateType 0 to 6 picks the interpolator, and any other value
	 * falls back to linear.
	 */
	public void addAnimation(final String prop, final Object from,
			final float to, final int dur, final int repeat,
			final String reverse, final int animateType, final int delay) {
		// Precondition for translation properties: cssProperties must exist to read the position.
		// When from is null, the view must exist to read its current translation.
		Box b = getRenderable();
		float vfrom = 0;
		float vto = to;
		
		if (prop.startsWith("translation")) {
			String positionProperty = cssProperties.getPosition();
			if (!"absolute".equals(positionProperty)
					&& !"relative".equals(positionProperty)) {
				return;
			}
			if (from == null) {
				if ("translationX".equals(prop)) {
					vfrom = (float) renderable.getTranslationX();
				} else if ("translationY".equals(prop))
					vfrom = (float) renderable.getTranslationY();
			} else if (from instanceof Float)
				vfrom = (Float) from * TinyContext.ratio;
			vto = (int) (vto * TinyContext.ratio);
		} else {
			if (from instanceof Float)
				vfrom = (Float) from;
		}

		if (b != null) {
			ObjectAnimator objectAnimator ;
			// Defaults to linear, so animateType values outside 0 to 6 keep the linear
			// interpolator. For scale, the same interpolator instance drives both animators.
			BaseInterpolator vInterpolator = new LinearInterpolator();
			switch (animateType) {
				case 0:
					vInterpolator = new LinearInterpolator();
					break;
				case 1:
					vInterpolator = new AccelerateInterpolator();
					break;
				case 2:
					vInterpolator = new DecelerateInterpolator();
					break;
				case 3:
					vInterpolator = new BounceInterpolator();
					break;
				case 4:
					vInterpolator = new AnticipateInterpolator();
					break;
				case 5:
					vInterpolator = new AnticipateOvershootInterpolator();
					break;
				case 6:
					vInterpolator = new OvershootInterpolator();
					break;
			}
			// scale is split into scaleX and scaleY animators with identical settings so the view
			// grows evenly. Animators are only handed to the Box here; startAnimations or
			// startAnimationsCallback runs them.
			if (prop.equals("scale")) {
				ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(b, "scaleX",
						vfrom, vto);
				objectAnimator = ObjectAnimator.ofFloat(b, "scaleY", vfrom,
						vto);
				objectAnimatorX.setDuration(dur);
				objectAnimatorX.setStartDelay(delay);
				objectAnimatorX.setInterpolator(vInterpolator);
				objectAnimator.setDuration(dur);
				objectAnimator.setStartDelay(delay);
				objectAnimator.setInterpolator(vInterpolator);
				if (repeat == -1) {
					objectAnimatorX
							.setRepeatCount(android.animation.ValueAnimator.INFINITE);
					objectAnimator
							.setRepeatCount(android.animation.ValueAnimator.INFINITE);
				} else {
					objectAnimatorX.setRepeatCount(repeat);
					objectAnimator.setRepeatCount(repeat);
				}
				// Any other reverse value, including null, leaves the repeat mode at the
				// ObjectAnimator default.
				if (reverse != null && reverse.equals("restart")) {
					objectAnimatorX
							.setRepeatMode(android.animation.ValueAnimator.RESTART);
					objectAnimator
							.setRepeatMode(android.animation.ValueAnimator.RESTART);
				} else if (reverse != null && reverse.equals("reverse")) {
					objectAnimatorX
							.setRepeatMode(android.animation.ValueAnimator.REVERSE);
					objectAnimator
							.setRepeatMode(android.animation.ValueAnimator.REVERSE);
				}
				b.addAnimation(objectAnimatorX);
				b.addAnimation(objectAnimator);
			} else {
				objectAnimator = ObjectAnimator.ofFloat(b, prop, vfrom, vto);
				objectAnimator.setDuration(dur);
				objectAnimator.setInterpolator(vInterpolator);
				objectAnimator.setStartDelay(delay);

				if (repeat == -1) {
					objectAnimator
							.setRepeatCount(android.animation.ValueAnimator.INFINITE);
				} else {
					objectAnimator.setRepeatCount(repeat);
				}
				if (reverse != null && reverse.equals("restart")) {
					objectAnimator
							.setRepeatMode(android.animation.ValueAnimator.RESTART);
				} else if (reverse != null && reverse.equals("reverse")) {
					objectAnimator
							.setRepeatMode(android.animation.ValueAnimator.REVERSE);
				}
				b.addAnimation(objectAnimator);
				// The camera distance is density times 16000, so it scales with screen density. It
				// is set only in this single-property branch.
				b.setCameraDistance(getContext().context
						.getResources().getDisplayMetrics().density * 16000);
			}
		}

	}

	/**
	 * Inline declarations record priority -1. addStyle then replaces them only with a priority of
	 * -1 or lower: an inline width followed by a stylesheet width at priority 3 keeps the inline
	 * value, since 3 <= -1 is false.
	 */
	public void addInlineStyle(Declaration d) {
		inlineCssProperties.addStyleDeclaration(d);
		cssPriority.put(d.getPropertyName(), -1);
		cssPropertiesChanged = true ;
	}
	
	
	
	/**
	 * The priority argument is not used, so a later declaration for the same state always wins.
	 */
	public void addStatusStyle(String key, Declaration d, int priority) {
		if (statusCssProperties.containsKey(key)) {
			statusCssProperties.get(key).addStyleDeclaration(d);
		} else {
			CSSProperties prop = new CSSProperties();
			prop.addStyleDeclaration(d);
			statusCssProperties.put(key, prop);
		}
		cssPropertiesChanged = true ;
	}

	/**
	 * Accepted declarations go into both the base set and the inline set, so getStyle and
	 * getCSSProperties both see them. Example: a stored priority of 5 lets a new declaration at 3
	 * or 5 through and rejects one at 7.
	 */
	public void addStyle(Declaration d, int priority) {
		if (cssProperties == null) {
			cssProperties = new CSSProperties();
		}
		// A lower number wins, and a tie is overwritten by the later declaration. The cached
		// merged style is marked changed when a declaration is taken.
		if (!cssPriority.containsKey(d.getPropertyName())
				|| priority <= cssPriority.get(d.getPropertyName())) {
			cssProperties.addStyleDeclaration(d);
			inlineCssProperties.addStyleDeclaration(d);
			cssPriority.put(d.getPropertyName(), priority);
			cssPropertiesChanged = true ;
		}
	}

	@Override
	public void appendChild(Node node) {
		super.appendChild(node);
		createView(node);
	}

	/**
	 * Adds the node to the DOM with no view. createChildrenView can build the views for such
	 * children later.
	 */
	public void appendChildWithoutUI(Node node) {
		super.appendChild(node);
	}

	/**
	 * 在节点加入dom树后,创建节点对应的视图
	 * 
	 * @param node
	 */
	private void createView(final Node node) {
		if (node.getNodeName() != null && node.getNodeName().equals("script")) {
			((TmlDocument) ownerDocument).addScriptElement((Element) node);

		}
		if (node.getNodeName() != null && node.getNodeName().equals("style")) {
			((TmlDocument) ownerDocument).addStyleElement((Element) node);
		}
		if (node.getNodeType() == 2) {
			final TmlElement tmlElement = (TmlElement) node;
			Box b = null;
			if ("input".equals(tmlElement.getNodeName())) {
				b = new Input(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("textarea".equals(tmlElement.getNodeName())) {
				b = new TextArea(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("button".equals(tmlElement.getNodeName())) {
				b = new Button(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("label".equals(tmlElement.getNodeName())) {
				b = new Label(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("text".equals(tmlElement.getNodeName())) {

				b = new RcText(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);

			} else if ("div".equals(tmlElement.getNodeName())) {

				b = new VSBox(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);

			} else if ("span".equals(tmlElement.getNodeName())) {

				b = new HSBox(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);

			} else if ("vpanel".equals(tmlElement.getNodeName())) {

				b = new VPanelBox(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);

			} else if ("hpanel".equals(tmlElement.getNodeName())) {

				b = new HPanelBox(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);

			} else if ("group".equals(tmlElement.getNodeName())) {

				b = new GroupBox(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);

			} else if ("img".equals(tmlElement.getNodeName())) {
				b = new Image(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("body".equals(tmlElement.getNodeName())) {
				b = new LinearBox(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("tml".equals(tmlElement.getNodeName())) {
				b = new CBox(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("paging".equals(tmlElement.getNodeName())
					|| "flipper".equals(tmlElement.getNodeName())) {
				b = new Paging(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("pager".equals(tmlElement.getNodeName())) {
				b = new Pager(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("vbox".equals(tmlElement.getNodeName())) {

				b = new VDivideBox(
						((TmlDocument) tmlElement.getOwnerDocument())
								.getContext().context, tmlElement);
			} else if ("hbox".equals(tmlElement.getNodeName())) {
				// The HDivideBox is built right away, so it can be attached as soon as it is
				// appended.
				new Runnable() {

					@Override
					public void run() {
						tmlElement.renderable = new HDivideBox(
								((TmlDocument) tmlElement
										.getOwnerDocument()).getContext().context,
								tmlElement);
						tmlElement.renderable
								.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
										android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
										android.widget.FrameLayout.LayoutParams.WRAP_CONTENT));

					}
				}.run();
				return;

			} else if ("embed".equals(tmlElement.getNodeName())) {
				tmlElement.renderable = tmlElement.getContext().getEmbedManager().create(tmlElement.getAttribute("classid"), tmlElement);
				TinyLog.i(TAG, "create embed view:" + tmlElement.getAttribute("classid") + " " + tmlElement.renderable);
				return;

			} else if ("widget".equals(tmlElement.getNodeName())) {
				// The type checks are separate ifs rather than else-ifs, but the names are
				// distinct, so at most one matches. mapview builds a view only when
				// TinyConfig.USE_GOOGLE_MAP is on. An unmatched type leaves the current view,
				// which is null for a fresh element.
				String type = tmlElement.getAttribute("type");
				if ("calendar".equals(type)) {
					tmlElement.renderable = new VerticalCalendarWidget(
							((TmlDocument) tmlElement.getOwnerDocument())
									.getContext().context,
							tmlElement);
				}
				if ("calendarPlus".equalsIgnoreCase(type)) {
					tmlElement.renderable = new CalendarPlusWidget(
							((TmlDocument) tmlElement.getOwnerDocument())
									.getContext().context,
							tmlElement);
				}
				if ("mapview".equals(type)&&TinyConfig.USE_GOOGLE_MAP) {
					tmlElement.renderable = new GoogleMapWidget(
							((TmlDocument) tmlElement.getOwnerDocument())
									.getContext().context,
							tmlElement);
				}
				if ("datalist".equals(type)) {
					tmlElement.renderable = new DatalistWidget(
							((TmlDocument) tmlElement.getOwnerDocument())
									.getContext().context, tmlElement);
				}
				if ("datatable".equals(type)) {
					tmlElement.renderable = new DataTableWidget(
							((TmlDocument) tmlElement.getOwnerDocument())
									.getContext().context, tmlElement);
				}
				if ("paging".equals(type)) {
					tmlElement.renderable = new PagerWidget(
							((TmlDocument) tmlElement.getOwnerDocument())
									.getContext().context, tmlElement);
				}
				if ("gallery".equals(type)) {
					tmlElement.renderable = new cn.valbetor.tiny.ui.widget.impl.gallery.PagerWidget(
							((TmlDocument) tmlElement.getOwnerDocument())
									.getContext().context, tmlElement);
				}
				TinyLog.i(TAG, "create widget view:" + type + " " + tmlElement.renderable);
				return;

			} else if ("iframe".equals(tmlElement.getNodeName())) {
				b = new TmlPanel(
						((TmlDocument) tmlElement.getOwnerDocument())
								.getContext().context, tmlElement);
			} else if ("form".equals(tmlElement.getNodeName())) {
				b = new VSBox(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("switch".equals(tmlElement.getNodeName())) {
				b = new Switch(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("select".equals(tmlElement.getNodeName())) {
				b = new Select(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("webview".equals(tmlElement.getNodeName())) {
				b = new HtmlView(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("list".equals(tmlElement.getNodeName())) {
				b = new DataList(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("datalist".equals(tmlElement.getNodeName())) {
				b = new DataList(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("template".equals(tmlElement.getNodeName())) {
				b = new DataListTemplate(
						((TmlDocument) tmlElement.getOwnerDocument())
								.getContext().context, tmlElement);
			} else if ("section".equals(tmlElement.getNodeName())) {
				b = new DataListSection(
						((TmlDocument) tmlElement.getOwnerDocument())
								.getContext().context, tmlElement);
			} else if ("listHead".equals(tmlElement.getNodeName())) {
				b = new DataListHeaderTemplate(
						((TmlDocument) tmlElement.getOwnerDocument())
								.getContext().context, tmlElement);
			} else if ("refreshTop".equals(tmlElement.getNodeName())) {
				b = new DataListTop(
						((TmlDocument) tmlElement.getOwnerDocument())
								.getContext().context, tmlElement);
			} else if ("refreshBottom".equals(tmlElement.getNodeName())) {
				b = new DataListTop(
						((TmlDocument) tmlElement.getOwnerDocument())
								.getContext().context, tmlElement);
			} else if ("start".equals(tmlElement.getNodeName())) {
				b = new DataListLoadingStart(
						((TmlDocument) tmlElement.getOwnerDocument())
								.getContext().context, tmlElement);
			} else if ("loading".equals(tmlElement.getNodeName())) {
				b = new DataListLoading(
						((TmlDocument) tmlElement.getOwnerDocument())
								.getContext().context, tmlElement);
			} else if ("date".equals(tmlElement.getNodeName())) {
				b = new Date(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("radio".equals(tmlElement.getNodeName())) {
				b = new Radio(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("checkbox".equals(tmlElement.getNodeName())) {
				b = new CheckBox(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("video".equals(tmlElement.getNodeName())) {
				b = new Video(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else if ("password".equals(tmlElement.getNodeName())) {
				b = new Password(((TmlDocument) tmlElement.getOwnerDocument())
						.getContext().context, tmlElement);
			} else {
				// Tag names with no branch here get no view, and attachTo then does nothing for
				// them.
				return;
			}
			final Box q = b;
			tmlElement.renderable = q;
		}
	}

	public void attachToList(final Box parent) {

	}

	/**
	 * Appends this view to the end of the parent's children.
	 */
	public void attachTo(final Box parent) {
		attachTo(parent, -1);
	}

	/**
	 * 将视图挂到父容器中，再按 z-index 排序后挂载子元素的视图
	 * 
	 * @param parent
	 * @param index
	 *            插入位置，-1 表示追加到末尾
	 */
	public void attachTo(Box parent, int index) {
		// Without a view, nothing happens and the children are not visited either.
		if (renderable != null) {
			// position 为 1 时挂到文档的根面板
			if (getRenderState().getPosition() == 1) {
				parent = ((TmlDocument) getOwnerDocument()).rootPanel;
				parent.addBox(renderable);
			} else if (index == 0) {
				parent.addBox(renderable, 0);
			} else if (index != -1) {
				parent.addBox(renderable, index);
			} else {
				parent.addBox(renderable);
			}
			attacted();
			// Embed, text and data-list elements stop after their own view is attached; their
			// children are not attached through this recursion.
			if (this instanceof EmbedElement) {
				((EmbedElement) this).attachEmbed();
				return;
			}
			if (this instanceof TextElement) {
				return;
			}
			if (this instanceof DataListElement) {
				return;
			}
			List<Node> nodes = getChildNodes();
			// Collections.sort is stable, so children with equal z-index keep their DOM order, and
			// lower z-index children are attached first. The sort reorders the list returned by
			// getChildNodes.
			Collections.sort(nodes, new ZIndexComparator());
			for (Node node : nodes) {
				if (node.getNodeType() == 2)
					((TmlElement) node).attachTo(renderable);
			}
		}
	}

	protected void attacted() {
		attached = true;
	}

	/**
	 * didAppear, load and unload accumulate handlers. Any other event name gets a new single-entry
	 * list that replaces the old one, so binding "click" twice keeps only the second handler. A
	 * V8Function is stored as a twin, a separate handle to the same function, so the stored handle
	 * does not depend on the caller's handle.
	 */
	public void bindEventCall(String name, Object method) {
		List<Object> cl = null;
		if ("didAppear".equals(name) || "load".equals(name) || "unload".equals(name)) {
			cl = eventListeners.get(name);
			if (cl == null) {
				cl = new ArrayList<Object>();
				eventListeners.put(name, cl);
			}
			if (method instanceof V8Function) {
				method = ((V8Function) method).twin();
			}
		} else {
			cl = new ArrayList<Object>();
			eventListeners.put(name, cl);
			if (method instanceof V8Function) {
				method = ((V8Function) method).twin();
			}
		}
		cl.add(method);

		// Binding top or bottom sets the pull-to-refresh mode from both bindings: top alone gives
		// PULL_FROM_START, bottom alone gives PULL_FROM_END, and both give BOTH. A data-list
		// element needs its DataList view already built for this cast.
		if (this instanceof DataListElement)
			if ("top".equals(name)) {
				((DataList) renderable).pullRefreshListView
						.setMode(isBindedEvent("bottom") ? PullToRefreshBase.Mode.BOTH
								: PullToRefreshBase.Mode.PULL_FROM_START);
			}

		if (this instanceof DataListElement)
			if ("bottom".equals(name)) {
				((DataList) renderable).pullRefreshListView
						.setMode(isBindedEvent("top") ? PullToRefreshBase.Mode.BOTH
								: PullToRefreshBase.Mode.PULL_FROM_END);
			}

		if (this instanceof WidgetElement)
			if ("top".equals(name)) {
				((WidgetElement) this)
						.setRefreshMode(isBindedEvent("bottom") ? PullToRefreshBase.Mode.BOTH
								: PullToRefreshBase.Mode.PULL_FROM_START);
			}

		if (this instanceof WidgetElement)
			if ("bottom".equals(name)) {
				((WidgetElement) this)
						.setRefreshMode(isBindedEvent("top") ? PullToRefreshBase.Mode.BOTH
								: PullToRefreshBase.Mode.PULL_FROM_END);
			}

	}

	/**
	 * Builds views for direct children only, and does not recurse.
	 */
	public void createChildrenView() {
		for (Node node : getChildNodes()) {
			if (node.getNodeType() == 2)
				createView(node);
		}
	}

	/**
	 * 触发事件，执行脚本
	 * 
	 * @param event
	 */
	public void dispatchEvent(Object event) {
		if (event == null)
			return;
		// An event made by document.createEvent comes back from the script as a plain object
		// whose "type" initEvent set.
		String name = event instanceof Event ? ((Event) event).getEventName()
				: event instanceof V8Object && ((V8Object) event).contains("type") ? ((V8Object) event).getString("type") : null;
		// String scripts run with this element as context. A V8Function gets the event as its only
		// argument when the event is a V8Object, and otherwise an empty argument array. Function
		// handlers are skipped when the runtime is missing or released, and each argument array is
		// released right after its call.
		List<Object> scripts = eventListeners.get(name);
		if (scripts == null || scripts.isEmpty() || getOwnerDocument() == null
				|| ((TmlDocument) getOwnerDocument()).getScriptExecutor() == null)
			return;
		TmlDocument doc = (TmlDocument) getOwnerDocument();
		for (Object script : scripts) {
			if (script instanceof String) {
				doc.getScriptExecutor().execute(this, (String) script);
			} else if (script instanceof V8Function && doc.getV8() != null && !doc.getV8().isReleased()) {
				V8Array parameter = new V8Array(doc.getV8());
				if (event instanceof V8Object)
					parameter.push((V8Object) event);
				doc.getScriptExecutor().call((V8Function) script, parameter);
				parameter.release();
			}
		}
	}

	public void focus() {
		if (renderable != null)
			renderable.focus();
	}

	@Override
	public void insertBefore(Node node, Node refChild) {
		super.insertBefore(node, refChild);
		createView(node);

	}

	/**
	 * Handlers run later on the handler thread, not during this call, and get no arguments.
	 */
	public void onBottom() {
		getContext().getHandler().post(new Runnable() {

			@Override
			public void run() {
				List<Object> scripts = eventListeners.get("bottom");
				if (scripts == null || scripts.isEmpty())
					return;
				for (Object script : scripts) {
					EventCall(script, null);
				}
			}
		});
	}

	/**
	 * Handlers get no arguments, and the result is always false.
	 */
	public boolean onChange() {

		List<Object> scripts = eventListeners.get("change");
		if (scripts == null || scripts.isEmpty())
			return false;
		for (Object script : scripts) {
			EventCall(script, null);
		}

		return false;
	}

	/**
	 * Each function handler gets the selected index as its only argument. Released or undefined
	 * functions and a missing or released runtime skip that handler.
	 */
	public void onChange(final int index) {
		List<Object> scripts = eventListeners.get("change");
		if (scripts == null || scripts.isEmpty() || getOwnerDocument() == null
				|| ((TmlDocument) getOwnerDocument()).getScriptExecutor() == null)
			return;
		for (Object script : scripts) {
			if (script == null)
				continue;
			if (script instanceof String) {
				((TmlDocument) getOwnerDocument()).getScriptExecutor().execute(
						this, (String) script);
				continue;
			}
			if (script instanceof V8Function) {
				V8Function fc = ((V8Function) script);
				if (fc == null || fc.isReleased() || fc.isUndefined())
					continue;
				V8 v8 = ((TmlDocument) getOwnerDocument()).getV8();
				if (v8 == null || v8.isReleased() || v8.isUndefined())
					continue;
				V8Array parameter = new V8Array(v8);
				parameter.push(index);
				((TmlDocument) getOwnerDocument()).getScriptExecutor().call(fc,
						parameter);
				parameter.release();
			}

		}
	}
	/**
	 * Animations are stopped before the view is cleared, because stopAnimations goes through the
	 * view and would do nothing afterwards. The element's subtree is then destroyed depth-first,
	 * including embedded content for embed elements.
	 */
	public void onDestroy() {
		this.stopAnimations();
		if (renderable != null) {

			renderable.onDestroy();
			renderable = null;
		}
		
		if(this instanceof EmbedElement){
			((EmbedElement)this).releaseEmbed();
		}
		for (Node node : getChildNodes()) {
			if (node.getNodeType() == 2)
				((TmlElement) node).onDestroy();
		}

	}

	public void onDidAppear() {
		// Handlers run 200 ms later on the handler thread. Each one is wrapped in its own try, so
		// an exception in one handler is printed and the others still run. Function handlers are
		// called with no argument array.
		getContext().getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				List<Object> scripts = eventListeners.get("didAppear");
				if (scripts == null || scripts.isEmpty())
					return;
				TinyLog.i(TAG, "didAppear: " + getContext().getBaseURL());
				for (Object script : scripts) {
					if (script == null)
						continue;
					try {
						TmlDocument doc = ((TmlDocument) getOwnerDocument());
						if (doc == null || doc.getScriptExecutor() == null
								|| doc.getV8() == null
								|| doc.getV8().isReleased())
							continue;

						if (script instanceof String) {
							doc.getScriptExecutor().execute(TmlElement.this,
									(String) script);
							continue;
						}

						if (script instanceof V8Function) {
							if (((V8Function) script).isReleased())
								continue;
							if (((V8Function) script).isUndefined())
								continue;
							doc.getScriptExecutor().call(
									(V8Function) script, null);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}, 200);

	}

	/**
	 * The same arguments are handed to onDrawItem2 500 ms later on the handler thread, so data
	 * must still be usable then.
	 */
	public void onDrawItem(final String name, final int layer, final V8Object data,
			final int position) {
		getContext().getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				onDrawItem2(name, layer, data, position);

			}
		}, 500);

	}

	/**
	 * Function handlers get (layer, data) plus position when it is 0 or more. For example,
	 * position 3 adds a third argument, while -1 leaves only two.
	 */
	public void onDrawItem2(String name, int layer, V8Object data,
			int position) {
		if (eventListeners == null)
			return;
		List<Object> scripts = eventListeners.get(name);
		if (scripts == null || scripts.isEmpty() || getOwnerDocument() == null
				|| ((TmlDocument) getOwnerDocument()).getScriptExecutor() == null)
			return;
		for (Object script : scripts) {
			if (script == null)
				continue;
			if (script instanceof String) {
				((TmlDocument) getOwnerDocument()).getScriptExecutor().execute(
						this, (String) script);
				continue;
			}
			if (script instanceof V8Function) {
				TinyLog.i(TAG, "onDraw:" + layer);
				V8Function fc = ((V8Function) script);
				if (fc == null || fc.isReleased() || fc.isUndefined())
					continue;
				V8 v8 = ((TmlDocument) getOwnerDocument()).getV8();
				if (v8 == null || v8.isReleased() || v8.isUndefined())
					continue;
				V8Array parameter = new V8Array(v8);
				parameter.push(layer);
				parameter.push(data);
				if (position > -1)
					parameter.push(position);
				((TmlDocument) getOwnerDocument()).getScriptExecutor().call(fc,
						parameter);
				parameter.release();
			}

		}
	}

	/**
	 * The handler list is looked up by cmdid itself. V8 objects and arrays are passed through as
	 * they are, and every other parameter is passed as its toString text.
	 */
	public void onEmbedEvent(String cmdid, Object[] params) {
		List<Object> scripts = eventListeners.get(cmdid);
		if (scripts == null || scripts.isEmpty() || getOwnerDocument() == null
				|| ((TmlDocument) getOwnerDocument()).getScriptExecutor() == null)
			return;
		for (Object script : scripts) {
			if (script == null)
				continue;
			if (script instanceof String) {
				((TmlDocument) getOwnerDocument()).getScriptExecutor().execute(
						this, (String) script);
				continue;
			}

			if (script instanceof V8Function) {
				V8Function fc = ((V8Function) script);
				if (fc == null || fc.isReleased() || fc.isUndefined())
					continue;
				V8 v8 = ((TmlDocument) getOwnerDocument()).getV8();
				if (v8 == null || v8.isReleased())
					continue;

				V8Array parameter = new V8Array(v8);
				for (int i = 0, len = params.length; i < len; i++) {
						if (params[i] instanceof V8Object) {
							parameter.push((V8Object) params[i]);
						} else if (params[i] instanceof V8Array) {
							parameter.push((V8Array) params[i]);
						} else {
							parameter.push(params[i].toString());
						}
				}
				((TmlDocument) getOwnerDocument()).getScriptExecutor().call(fc,
						parameter);
				parameter.release();
			}

		}

	}

	/**
	 * Handlers get no arguments.
	 */
	public void onLongPress() {
		List<Object> scripts = eventListeners.get("longPress");
		if (scripts == null || scripts.isEmpty())
			return;
		for (Object script : scripts) {
			EventCall (script, null);
		}
	}

	/**
	 * Runs on the handler thread and gives each function handler the current page index as its
	 * only argument. It returns early if the document, executor or runtime is missing or released.
	 */
	public void onpaged(final int current) {
		getContext().getHandler().post(new Runnable() {

			@Override
			public void run() {

				TmlDocument doc = ((TmlDocument) getOwnerDocument());
				List<Object> scripts = eventListeners.get("paged");
				if (doc == null || doc.getScriptExecutor() == null
						|| doc.getV8() == null || doc.getV8().isReleased())
					return;

				if (scripts == null || scripts.isEmpty()
						|| ((TmlDocument) getOwnerDocument())
								.getScriptExecutor() == null)
					return;
				for (Object script : scripts) {
					if (script == null)
						continue;

					if (script instanceof String) {
						doc.getScriptExecutor().execute(TmlElement.this,
								(String) script);
						continue;
					}
					if (script instanceof V8Function) {
						V8Function fc = ((V8Function) script);
						if (fc == null || fc.isReleased() || fc.isUndefined())
							continue;
						V8 v8 = ((TmlDocument) getOwnerDocument()).getV8();
						if (v8 == null || v8.isReleased() || v8.isUndefined())
							continue;
						V8Array parameter = new V8Array(v8);
						parameter.push(current);
						doc.getScriptExecutor().call(fc, parameter);
						parameter.release();
					}
				}

			}
		});

	}

	/**
	 * The caller's argument array is passed to every function as it is and is not released here,
	 * so the caller keeps ownership of it. Unlike the other dispatchers, the runtime itself is not
	 * checked.
	 */
	public void onSelect(V8Array parameter) {
		List<Object> scripts = eventListeners.get("select");
		if (scripts == null || scripts.isEmpty() || getOwnerDocument() == null
				|| ((TmlDocument) getOwnerDocument()).getScriptExecutor() == null)
			return;
		for (Object script : scripts) {
			if (script == null)
				continue;
			if (script instanceof String) {
				((TmlDocument) getOwnerDocument()).getScriptExecutor().execute(
						this, (String) script);
				continue;
			}
			if (script instanceof V8Function) {
				V8Function fc = ((V8Function) script);
				if (fc == null || fc.isReleased() || fc.isUndefined())
					continue;
				((TmlDocument) getOwnerDocument()).getScriptExecutor().call(fc,
						parameter);
			}

		}

	}

	/**
	 * Function handlers get (text, cursor, count), and the result is always false.
	 */
	public boolean onTextChange(String text, int cursor, int count) {
		List<Object> scripts = eventListeners.get("textChange");
		if (scripts == null || scripts.isEmpty() || getOwnerDocument() == null
				|| ((TmlDocument) getOwnerDocument()).getScriptExecutor() == null)
			return false;
		for (Object script : scripts) {
			if (script == null)
				continue;
			if (script instanceof String) {
				((TmlDocument) getOwnerDocument()).getScriptExecutor().execute(
						this, (String) script);
				continue;
			}
			if (script instanceof V8Function) {
				V8Function fc = ((V8Function) script);
				if (fc == null || fc.isReleased() || fc.isUndefined())
					continue;
				V8 v8 = ((TmlDocument) getOwnerDocument()).getV8();
				if (v8 == null || v8.isReleased() || v8.isUndefined())
					continue;
				V8Array parameter = new V8Array(v8);
				parameter.push(text);
				parameter.push(cursor);
				parameter.push(count);
				((TmlDocument) getOwnerDocument()).getScriptExecutor().call(fc,
						parameter);
				parameter.release();
			}

		}

		return false;
	}

	public void onTop() {
		getContext().getHandler().post(new Runnable() {

			@Override
			public void run() {
				List<Object> scripts = eventListeners.get("top");
				if (scripts == null || scripts.isEmpty())
					return;
				for (Object script : scripts) {
					EventCall(script, null);
				}
			}
		});
	}

	/**
	 * Shared runner for handlers that take no or fixed arguments. Script text runs with this
	 * element as context. A function is skipped if it is released or undefined, or if a non-null
	 * argument array is released or undefined. A null argument array is passed through to the
	 * call.
	 */
	public void EventCall(Object func, V8Array parameter) {
		if (func == null)
			return;
		TmlDocument doc = ((TmlDocument) getOwnerDocument());
		if(doc==null||doc.getScriptExecutor()==null){
			return;
		}
		if (func instanceof String) {
			doc.getScriptExecutor().execute(this, (String) func);
			return;
		}

		if (func instanceof V8Function) {
			V8Function fc = ((V8Function) func);

			if (fc == null || fc.isReleased() || fc.isUndefined())
				return;
			if (parameter != null
					&& (parameter.isReleased() || parameter.isUndefined()))
				return;
			doc.getScriptExecutor().call(fc, parameter);
		}
	}

	public void onTouchDown() {
		TinyLog.d(TAG, this + " onTouchDown");
		// hover is set together with cssPropertiesChanged, so the cached merged style picks up
		// hover styles on the next read.
		hover = true;
		cssPropertiesChanged = true ;
		invalidateWithoutLayout();
		List<Object> scripts = eventListeners.get("touchDown");
		if (scripts == null || scripts.isEmpty())
			return;
		for (Object script : scripts) {
			EventCall(script, null);
		}
	}

	public void onTouchesBegan(V8Object touchObj) {

		List<Object> scripts = eventListeners.get("touchesBegan");
		if (scripts == null
				|| scripts.isEmpty()
				|| getOwnerDocument() == null
				|| ((TmlDocument) getOwnerDocument()).getScriptExecutor() == null)
			return;
		for (Object script : scripts) {
			if (script == null)
				continue;
			if (script instanceof String) {
				((TmlDocument) getOwnerDocument()).getScriptExecutor().execute(
						this, (String) script);
				continue;
			}
			if (script instanceof V8Function) {
				V8Function fc = ((V8Function) script);
				if (fc == null || fc.isReleased() || fc.isUndefined())
					continue;
				V8 v8 = ((TmlDocument) getOwnerDocument()).getV8();
				if (v8 == null || v8.isReleased() || v8.isUndefined())
					continue;
				V8Array parameter = new V8Array(v8);
				parameter.push(touchObj);
				((TmlDocument) getOwnerDocument()).getScriptExecutor().call(fc,
						parameter);
				parameter.release();
			}

		}

	}

	public void onTouchesMove(V8Object touchObj) {
		List<Object> scripts = eventListeners.get("touchesMove");
		if (scripts == null
				|| scripts.isEmpty()
				|| getOwnerDocument() == null
				|| ((TmlDocument) getOwnerDocument()).getScriptExecutor() == null)
			return;
		for (Object script : scripts) {
			if (script == null)
				continue;
			if (script instanceof String) {
				((TmlDocument) getOwnerDocument()).getScriptExecutor().execute(
						this, (String) script);
				continue;
			}
			if (script instanceof V8Function) {
				V8Function fc = ((V8Function) script);
				if (fc == null || fc.isReleased() || fc.isUndefined())
					continue;
				V8 v8 = ((TmlDocument) getOwnerDocument()).getV8();
				if (v8 == null || v8.isReleased() || v8.isUndefined())
					continue;
				V8Array parameter = new V8Array(v8);
				parameter.push(touchObj);
				((TmlDocument) getOwnerDocument()).getScriptExecutor().call(fc,
						parameter);
				parameter.release();
			}

		}

	}

	public void onTouchesEnd(V8Object touchObj) {
		List<Object> scripts = eventListeners.get("touchesEnd");
		if (scripts == null
				|| scripts.isEmpty()
				|| getOwnerDocument() == null
				|| ((TmlDocument) getOwnerDocument()).getScriptExecutor() == null)
			return;
		for (Object script : scripts) {
			if (script == null)
				continue;
			if (script instanceof String) {
				((TmlDocument) getOwnerDocument()).getScriptExecutor().execute(
						this, (String) script);
				continue;
			}
			if (script instanceof V8Function) {
				V8Function fc = ((V8Function) script);
				if (fc == null || fc.isReleased() || fc.isUndefined())
					continue;
				V8 v8 = ((TmlDocument) getOwnerDocument()).getV8();
				if (v8 == null || v8.isReleased() || v8.isUndefined())
					continue;
				V8Array parameter = new V8Array(v8);
				parameter.push(touchObj);
				((TmlDocument) getOwnerDocument()).getScriptExecutor().call(fc,
						parameter);
				parameter.release();
			}

		}

	}

	/**
	 * Clearing hover and marking the style dirty drops the hover layer from the next merged style,
	 * and the redraw skips layout.
	 */
	public void onTouchUp() {
		TinyLog.d(TAG, this + " onTouchUp");
		hover = false;
		cssPropertiesChanged = true ;
		invalidateWithoutLayout();
		List<Object> scripts = eventListeners.get("touchUp");
		if (scripts == null || scripts.isEmpty())
			return;
		for (Object script : scripts) {
			EventCall(script, null);
		}
	}

	/**
	 * Clears focus, which drops the focus layer on the next merge, and always returns false.
	 */
	public boolean onblur() {
		TinyLog.d(TAG, this + " onblur");
		focus = false;
		cssPropertiesChanged = true ;
		invalidateWithoutLayout();
		if (eventListeners != null) {
			List<Object> scripts = eventListeners.get("blur");
			if (scripts == null || scripts.isEmpty())
				return false;
			for (Object script : scripts) {
				EventCall(script, null);
			}
		}
		return false;
	}

	/**
	 * A clickInterval attribute overrides the config value and must parse as a long. lastClickTime
	 * moves only when a click gets through, so dropped clicks do not extend the wait. With a 500
	 * ms interval and a last accepted click at 1000, a click at 1400 is dropped (400 is not more
	 * than 500), and one at 1600 gets through (600). The time is updated even when no click
	 * handlers are bound.
	 */
	public boolean onclick(MotionEvent event) {
		long clickInterval = TinyConfig.clickInterval;
		thisClickTime = System.currentTimeMillis();
		String clickInterval_str = getAttribute("clickInterval");
		if (!TextUtils.isEmpty(clickInterval_str)) {
			clickInterval = Long.parseLong(clickInterval_str);
		}
		TinyLog.i(TAG, clickInterval +",thisClickTime:"
				+ thisClickTime + "-lastClickTime:" + lastClickTime + "="
				+ (thisClickTime - lastClickTime));
		if (thisClickTime - lastClickTime > clickInterval) {
			List<Object> scripts = eventListeners.get("click");
			if (scripts != null && !scripts.isEmpty()) {
				for (Object script : scripts) {

					EventCall(script, null);

				}
			}
			lastClickTime = System.currentTimeMillis();
		}

		return false;
	}

	/**
	 * Function handlers get (velocityX, velocityY).
	 */
	public void onfling(int velocityX, int velocityY) {
		List<Object> scripts = eventListeners.get("fling");
		if (scripts == null
				|| scripts.isEmpty()
				|| getOwnerDocument() == null
				|| ((TmlDocument) getOwnerDocument()).getScriptExecutor() == null)
			return;
		for (Object script : scripts) {
			if (script == null)
				continue;
			if (script instanceof String) {
				((TmlDocument) getOwnerDocument()).getScriptExecutor().execute(
						this, (String) script);
				continue;
			}
			if (script instanceof V8Function) {
				V8Function fc = ((V8Function) script);
				if (fc == null || fc.isReleased() || fc.isUndefined())
					continue;
				V8 v8 = ((TmlDocument) getOwnerDocument()).getV8();
				if (v8 == null || v8.isReleased() || v8.isUndefined())
					continue;
				V8Array parameter = new V8Array(v8);
				parameter.push(velocityX);
				parameter.push(velocityY);
				((TmlDocument) getOwnerDocument()).getScriptExecutor().call(fc,
						parameter);
				parameter.release();
			}

		}

	}

	/**
	 * Sets focus so the focus layer joins the next merge, and always returns false.
	 */
	public boolean onfocus() {
		TinyLog.d(TAG, this + " onfocus");
		focus = true;
		cssPropertiesChanged = true ;
		invalidateWithoutLayout();
		List<Object> scripts = eventListeners.get("focus");
		if (scripts == null || scripts.isEmpty())
			return false;
		for (Object script : scripts) {
			EventCall(script, null);
		}
		return false;
	}

	/**
	 * Both only trigger a redraw without layout and return false.
	 */
	public boolean onkeypress() {
		invalidateWithoutLayout();
		return false;
	}

	public boolean onload() {
		List<Object> scripts = eventListeners.get("load");
		if (scripts == null || scripts.isEmpty())
			return false;
		for (Object script : scripts) {
			EventCall(script, null);
		}
		return false;
	}

	/**
	 * Function handlers get (scrollX, scrollY, oldX, oldY, scrollable), and the result is always
	 * false.
	 */
	public boolean onscroll(final int scrollX, final int scrollY, final int oldX,
			final int oldY, int scrollable) {
		List<Object> scripts = eventListeners.get("scroll");
		if (scripts == null || scripts.isEmpty() || getOwnerDocument() == null
				|| ((TmlDocument) getOwnerDocument()).getScriptExecutor() == null)
			return false;
		for (Object script : scripts) {
			if (script == null)
				continue;
			if (script instanceof String) {
				((TmlDocument) getOwnerDocument()).getScriptExecutor().execute(
						this, (String) script);
				continue;
			}
			if (script instanceof V8Function) {

				V8Function fc = ((V8Function) script);
				if (fc == null || fc.isReleased() || fc.isUndefined())
					continue;
				V8 v8 = ((TmlDocument) getOwnerDocument()).getV8();
				if (v8 == null || v8.isReleased())
					continue;
				V8Array parameter = new V8Array(v8);
				parameter.push(scrollX);
				parameter.push(scrollY);
				parameter.push(oldX);
				parameter.push(oldY);
				parameter.push(scrollable);
				((TmlDocument) getOwnerDocument()).getScriptExecutor().call(fc,
						parameter);
				parameter.release();
			}
		}
		return false;
	}

	public boolean onsubmit() {
		invalidateWithoutLayout();
		return false;
	}

	public boolean onunload() {
		List<Object> scripts = eventListeners.get("unload");
		if (scripts == null || scripts.isEmpty())
			return false;
		for (Object script : scripts) {
				EventCall(script, null);
		}
		return false;
	}

	public void play() {
		if (renderable != null)
			renderable.play();
	}

	/**
	 * Frees bitmaps: each single image is recycled only if it is not already recycled and is then
	 * set to null, and the frame list is recycled and dropped. The view and every element child
	 * are released too. Views are not destroyed here; onDestroy does that.
	 */
	public void release() {
		if (background != null && background.image != null
				&& !background.image.isRecycled()) {
			background.image.recycle();
			background.image = null;
		}
		if (background9 != null && background9.image != null
				&& !background9.image.isRecycled()) {
			background9.image.recycle();
			background9.image = null;
		}
		if (amBackground != null && amBackground.images != null) {
			for (Bitmap b : amBackground.images) {
				b.recycle();
			}
			amBackground.images.clear();
			amBackground.images = null;
		}
		if (renderable != null) {
			renderable.release();
		}
		for (Node node : getChildNodes()) {
			if (node.getNodeType() == 2)
				((TmlElement) node).release();
		}
		this.release = true;
	}

	@Override
	public Node removeChild(Node node) {
		Box parent = getRenderable();
		if (node instanceof TmlElement) {
			TmlElement te = (TmlElement) node;

			te.release();
			Box current = te.getRenderable();
			if (parent != null && current != null) {
				parent.removeBox(current);
			}
		}
		return super.removeChild(node);
	}

	/**
	 * The id is looked up through getElementById, and the element found is passed to removeChild.
	 * The view is re-laid out afterwards.
	 */
	public void removeChild(String id) {

		Element ele = getElementById(id);
		if (ele != null) {
			if (ele instanceof TmlElement) {
				((TmlElement) ele).release();
			}
			removeChild(ele);
			invalidate();
		}
	}

	/**
	 * Removes only from the DOM: no release, and the child's view stays in this view.
	 */
	public void removeChildByNode(TmlElement tmlElement) {
		super.removeChild(tmlElement);
	}

	public void removeChildren() {
		List<Node> nodes = getChildNodes();
		// Walking from the end means each removal only shifts entries that were already visited.
		// There is a single invalidate after the loop.
		for (int i = nodes.size() - 1; i > -1; i--) {
			Node node = nodes.get(i);
			if (node != null) {
				if (node instanceof TmlElement) {
					((TmlElement) node).release();
				}
				removeChild(node);
			}

		}
		invalidate();
	}

	public void resetVisibility() {
		if (getRenderable() != null) {

			// Visibility codes map as 1 to GONE, 0 to VISIBLE and 2 to INVISIBLE, and -1 leaves
			// the view as it is. A later invalidate() sets the view VISIBLE again.
			int vis = getRenderState().getVisibility();
			if (vis != -1) {
				if (vis == 1) {
					getRenderable().setVisibility(View.GONE);
				}
				if (vis == 0) {
					getRenderable().setVisibility(View.VISIBLE);
				}
				if (vis == 2) {
					getRenderable().setVisibility(View.INVISIBLE);
				}

			}
		}
	}

	public void scrollTo(int scrollX, int scrollY) {
		// Only scrollX is converted to pixels, and scrollY is passed as given. scrollTo(10, 10) at
		// ratio 2 scrolls to (20, 10).
		scrollX = (int) (scrollX * TinyContext.ratio);
		if (renderable != null) {
			renderable.scrollTo(scrollX, scrollY);
		}
	}


	/**
	 * The frame list is replaced, and a preLayout is posted to the handler when the view exists.
	 * Nothing happens while amBackground is null.
	 */
	public void setAmBackgroundImage(final List<Bitmap> image) {
		TinyLog.i(TAG, "setAmBackgroundImage:" + image);
		if (amBackground != null) {
			amBackground.images = image;
			if (getRenderable() != null)
				getContext().getHandler().post(new Runnable() {

					@Override
					public void run() {
						renderable.preLayout();

					}
				});

		}
	}

	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
		if (name.equals("disable")) {
			this.disable = true;
			cssPropertiesChanged = true ;
		}
		if (name.equals("onclick")) {
			bindEventCall("click", value);
		}
		if (name.equals("onscroll")) {
			bindEventCall("scroll", value);
		}
		if (name.equals("onload")) {
			bindEventCall("load", value);
		}
		if (name.equals("onunload")) {
			bindEventCall("unload", value);
		}
		if (name.equals("onpaged")) {
			bindEventCall("paged", value);
		}
		if (name.equals("style")) {
		}
	}

	/**
	 * View.postInvalidate may be called from any thread, so no handler post is needed. Nothing
	 * happens while background9 is null.
	 */
	public void setBackground9Image(final Bitmap image) {
		if (background9 != null) {
			background9.image = image;
			if (getRenderable() != null)
				renderable.postInvalidate();

		}
	}

	/**
	 * 
	 * @param image
	 */
	public void setBackgroundImage(final Bitmap image) {
		// A layout pass is asked for only when the image size changes and CSS does not fix both
		// width and height. For example, old 100x50 and new 100x50 gives no layout. New 200x50
		// with only the height set in CSS does give one. A pre-layout and redraw are posted
		// whenever the view exists.
		if (background != null) {
			boolean postLayout = true;
			if (background.image != null && image != null
					&& background.image.getWidth() == image.getWidth()
					&& background.image.getHeight() == image.getHeight()) {
				postLayout = false;
			}
			RenderState  rs = getRenderState();
			CssLength hCss = rs.getHeight();
			CssLength wCss  = rs.getWidth();
			if(hCss!=null&&wCss!=null){
				postLayout = false;
			}
			background.image = image;
			if (getRenderable() != null) {
				final boolean requestLayout = postLayout;
				getContext().getHandler().post(new Runnable() {

					@Override
					public void run() {
						
							renderable.forcePreLayout();
							if(requestLayout){
								TinyLog.i(TAG,"renderable requestLayout:"+renderable);
								renderable.requestLayout();
							}
		
							renderable.invalidate();

					}
				});
			}

		}

	}

	/**
	 * Changing the class reruns the owner document's stylesheet application after this element's
	 * style layers are cleared. Text elements recompute their lines because sizes may change, and
	 * then the view is laid out again.
	 */
	public void setClass(String name, String value) {
		super.setAttribute(name, value);
		clearAllStyle();
		((TmlDocument) getOwnerDocument()).applyStyleSheet();
		if (this instanceof TextElement) {
			((TextElement) this).recalculateLines();
		}
		invalidate();
	}

	/**
	 * Writes straight into the base set under its lock, with no priority check and no update to
	 * cssPriority. A later addStyle for the same property at any priority no higher than the
	 * stored one can still replace the value.
	 */
	public void setStyle(Declaration style) {
		if (cssProperties == null) {
			cssProperties = new CSSProperties();
		}
		synchronized (cssProperties) {
			this.cssProperties.addStyleDeclaration(style);
		}
		cssPropertiesChanged = true ;
	}

	/**
	 * Stored through the base setAttribute, so none of this class's attribute side effects, such
	 * as event binding or disable, apply.
	 */
	public void setValue(String text) {
		if (this.getNodeType() == 2) {
			super.setAttribute("value", text);
		}
	}

	/**
	 * Page units are converted to pixels, so setX(10) at ratio 1.5 places the view at 15.0.
	 */
	public void setX(int x) {
		if (renderable != null) {
			renderable.setX(x * TinyContext.ratio);
		}
	}

	public void setY(int y) {
		if (renderable != null) {
			renderable.setY(y * TinyContext.ratio);
		}
	}

	public void startAnimations() {
		if (getRenderable() != null)
			renderable.startAnimations();
	}
	public void startAnimationsCallback(V8Function callback) {
		if (getRenderable() != null)
			renderable.startAnimationsCallback(callback);
	}
	public void stopAnimations() {
		if (getRenderable() != null)
			renderable.stopAnimations();
	}

	/**
	 * Elements whose position is -1 count as z-index 0 whatever their z-index says, and the result
	 * is the plain difference. For example, z 3 against z 1 gives 2, so the first element sorts
	 * after the second. Nulls and non-elements compare equal to everything. Comparing builds
	 * render states on demand.
	 */
	class ZIndexComparator implements Comparator<Object> {

		@Override
		public int compare(Object object1, Object object2) {
			int result = 0;
			if (object1 == null || object2 == null)
				return result;
			if (!(object1 instanceof TmlElement)
					|| !(object2 instanceof TmlElement))
				return result;
			TmlElement e1 = (TmlElement) object1;
			TmlElement e2 = (TmlElement) object2;
			RenderState rs1 = e1.getRenderState();
			int zIndex1 = rs1.getZIndex();
			if (rs1.getPosition() == -1) {
				zIndex1 = 0;
			}
			RenderState rs2 = e2.getRenderState();
			int zIndex2 = rs2.getZIndex();
			if (rs2.getPosition() == -1) {
				zIndex2 = 0;
			}
			result = zIndex1 - zIndex2;
			return result;
		}

	}

	/**
	 * Uses the same scroll handler list as onscroll but passes (distanceX, speed, position), so a
	 * scroll handler gets either argument shape depending on which method the view calls.
	 */
	public void onScroll(int distanceX, float speed, int position) {
		if (eventListeners == null)
			return;
		List<Object> scripts = eventListeners.get("scroll");
		if (scripts == null || scripts.isEmpty() || getOwnerDocument() == null
				|| ((TmlDocument) getOwnerDocument()).getScriptExecutor() == null)
			return;
		for (Object script : scripts) {
			if (script == null)
				continue;
			if (script instanceof String) {
				((TmlDocument) getOwnerDocument()).getScriptExecutor().execute(
						this, (String) script);
				continue;
			}
			if (script instanceof V8Function) {
				V8Function fc = ((V8Function) script);
				if (fc == null || fc.isReleased() || fc.isUndefined())
					continue;
				V8 v8 = ((TmlDocument) getOwnerDocument()).getV8();
				if (v8 == null || v8.isReleased())
					continue;
				V8Array parameter = new V8Array(v8);
				parameter.push(distanceX);
				parameter.push(speed);
				parameter.push(position);
				((TmlDocument) getOwnerDocument()).getScriptExecutor().call(fc,
						parameter);
				parameter.release();
			}

		}

	}
}
