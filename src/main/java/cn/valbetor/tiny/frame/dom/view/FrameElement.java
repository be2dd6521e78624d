/*
 * A DOM element that owns the Android view for its tag and keeps its styling, event handlers and
 * bitmaps. When an element is appended to a parent, buildChildView picks a Box2 or TabButton from
 * the child's tag and registers script and style children with the document; attachViewAt later
 * walks the tree and adds those views to their parents' boxes. Styles come from the style
 * attribute, from prioritised rules and from per-pseudo-state rules, and computeStyle merges them
 * on each call. Event handlers come from on* attributes or addHandler and run through the
 * document's script executor. Work that touches views is posted to the context handler.
 */
package cn.valbetor.tiny.frame.dom.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RadioButton;

import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.frame.dom.Document2;
import cn.valbetor.tiny.frame.dom.Element2;
import cn.valbetor.tiny.frame.dom.Node2;
import cn.valbetor.tiny.frame.selector.Declaration2;
import cn.valbetor.tiny.frame.selector.Rule2;
import cn.valbetor.tiny.frame.selector.parse.css.CssTokenizer;
import cn.valbetor.tiny.frame.selector.parse.css.QuickParserHandler;
import cn.valbetor.tiny.frame.style.BackgroundLayer;
import cn.valbetor.tiny.frame.style.ComputedStyle;
import cn.valbetor.tiny.frame.style.CssStyle;
import cn.valbetor.tiny.frame.style.ImageResource;
import cn.valbetor.tiny.frame.style.ImageSource;
import cn.valbetor.tiny.frame.style.LayoutStyle;
import cn.valbetor.tiny.frame.style.StyledSheetRenderState;
import cn.valbetor.tiny.frame.ui.Box2;
import cn.valbetor.tiny.frame.ui.DefaultBox;
import cn.valbetor.tiny.frame.ui.DelegatingBox;
import cn.valbetor.tiny.frame.ui.DrawerBox;
import cn.valbetor.tiny.frame.ui.Navigator;
import cn.valbetor.tiny.frame.ui.TabButton;
import cn.valbetor.tiny.frame.ui.TabGroupView;
import cn.valbetor.tiny.frame.ui.TinyPanelView;
import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrameElement extends Element2 implements Cloneable{
    /**
     * Built by the parent's buildChildView, and null for tags that get no view.
     */
    protected transient Box2 view;
    
    /**
     * Set only for tab elements; attachViewAt then adds it to a TabGroupView instead of adding a
     * view.
     */
    protected transient RadioButton radioButton;
    
    /**
     * A String handler runs as script with this element as its target, and a V8Function is called
     * with the given parameters. The call is skipped quietly when there is no document or
     * executor, or when the function or a non-null parameter array is released or undefined.
     */
    private void fireEvent(Object handler, V8Array parameters) {
        FrameDocument doc = (FrameDocument) this.getOwnerDocument();
        if (handler == null)
            return;
        if (doc == null) {
            return;
        }
        if (doc.getScriptExecutor() == null) {
            return;
        }
        if (handler instanceof String) {
            doc.getScriptExecutor().execute(this, (String) handler);
        } else if (handler instanceof V8Function) {
            V8Function fun = (V8Function) handler;
            if (fun.isReleased() || fun.isUndefined()) {
                return;
            }
            if (parameters != null) {
                if (parameters.isReleased() || parameters.isUndefined()) {
                    return;
                }
            }
            doc.getScriptExecutor().call((V8Function) handler, parameters);
        }
    }

    /**
     * Runs for every child passed to this element's appendChild and decides the child's view from
     * its tag name. Script and style children are registered with this element's owner document by
     * tag name before the element check, whatever their node type.
     */
    private void buildChildView(Node2 c) {
        if (c.getTagName() != null && c.getTagName().equals("script")) {
            ownerDocument.addScript((Element2) c);
        }
        if (c.getTagName() != null && c.getTagName().equals("style")) {
            ownerDocument.addStyle((Element2) c);
        }

        // Only element nodes (type 2) get views, and tags not listed below keep a null view.
        if (c.getNodeType() == 2) {
            FrameElement e = (FrameElement) c;
            Box2 d = null;
            if ("frame".equals(e.getTagName())) {
                d = new DelegatingBox(((FrameDocument) e.getOwnerDocument()).getContext().context, e);
            }
            else if ("page".equals(e.getTagName())) {
                d = new DefaultBox(((FrameDocument) e.getOwnerDocument()).getContext().context, e);
            }
            else if ("navigator".equals(e.getTagName())) {
            	Navigator n;
            	
            	// A navigator takes its parent's selected attribute into account.
            	String parentSelected = e.getParent().getAttribute("selected");
            	// The fragment route applies only when the context already holds a navigator;
            	// otherwise this element becomes the context's navigator even though its parent is
            	// not selected.
            	if (!"true".equals(parentSelected)) { // an unselected navigator becomes a fragment of the existing one
            		if (this.getContext().getNavigator() != null) {
            		    this.getContext().getNavigator().addFragment(e);
            		    return;
            		}
            	}
            	
                n = new Navigator(((FrameDocument) e.getOwnerDocument()).getContext().context, e);
                e.view = n;
                getContext().setNavigator(n);
                return;
            } 
            else if("tabBar".equals(e.getTagName()) ){
            	TabGroupView t = new TabGroupView(((FrameDocument) e.getOwnerDocument()).getContext().context, e);
            	d = t;
            }
            else if("tab".equals(e.getTagName())) {
            	// A tab keeps its TabButton in radioButton and leaves view null, so attachViewAt
            	// adds it as a tab and does not recurse into its children.
            	TabButton radioButton = new TabButton(((FrameDocument) e.getOwnerDocument()).getContext().context, e); 
            	e.radioButton = radioButton;
            	return;
	        }
            else if("drawer".equals(e.getTagName())) {//是否为抽屉view
            	DrawerBox box = new DrawerBox(((FrameDocument) e.getOwnerDocument()).getContext().context, e); 
	        	d = box;
            }
            else if("sideBar".equals(e.getTagName())) {//侧边栏
            	TinyPanelView box = new TinyPanelView(((FrameDocument) e.getOwnerDocument()).getContext().context, e); 
	        	d = box;
            }
            else {
            	
            	return;
            }
            e.view = d;
        }
    }
    
    
    
    protected transient boolean pendingRedraw = false;
    /**
     * Created lazily by addStyleWithPriority, or in a subclass constructor; it is also the lock
     * that computeStyle and addStyleWithPriority share.
     */
    protected CssStyle inlineStyle;
    /**
     * Filled from the style attribute and from addStyle, with no priority check.
     */
    protected CssStyle styleRules = new CssStyle();
    /**
     * Maps each property name in inlineStyle to the specificity of the declaration stored for it.
     */
    protected HashMap<String, Integer> rulePriorities = new HashMap<String, Integer>();
    
    /**
     * Keyed by pseudo name; computeStyle reads only hover, focus, error and disable.
     */
    protected transient HashMap<String, CssStyle> pseudoStyles = new HashMap<String, CssStyle>();
    protected transient boolean needsLayout = false;
    
    protected transient boolean hovered = false;
    protected transient boolean focused = false;
    protected transient boolean disabled = false;
    protected transient boolean errored = false;
    
    /**
     * Maps an event name such as click or load to its handlers, each either a script String or a
     * V8Function.
     */
    protected HashMap<String, List<Object>> eventHandlers = new HashMap<String, List<Object>>();
    
    public transient BackgroundLayer backgroundBitmap;
    public transient ImageSource pseudoBitmap;
    public transient ImageResource ambientBackground;
    
    /**
     * Starts at -1.
     */
    public int index = -1;

    public int depth2 = -1;
    
    /**
     * Converts the view's Y position in pixels to layout units by dividing by the context ratio;
     * with Y 300 and a ratio of 2 it returns 150, and 0 when there is no view.
     */
    public int getTop() {
    	return view!=null?(int)((int) view.getY()/TinyFrameContext.ratio):0;
    }
    
    public void stopAnimations() {
        if (getView() != null) {
            // The stop runs later on the handler's thread, not inside this call.
            getContext().getHandler().post(new Runnable() {
                public void run() {
                    view.stopAnimations();
                }
            });
        }
    }
    
    /**
     * Has an effect only when a BackgroundLayer already exists; otherwise the bitmap is dropped
     * and nothing is redrawn.
     */
    public void setBackgroundBitmap(Bitmap b) {
        if (backgroundBitmap != null) {
            backgroundBitmap.bitmap = b;
            if (getView() != null) {
                view.postInvalidate();
            }

            if (radioButton != null) {
                radioButton.postInvalidate();
            }
        }
    }
    
    public void addStyle(Declaration2 d) {
        styleRules.put(d);
    }
    
    /**
     * A declaration replaces the stored one only when its specificity is not greater, so lower
     * numbers win and an equal one replaces. With 10 stored for color, a value at 20 is ignored
     * and one at 5 is kept, after which 5 is stored.
     */
    public void addStyleWithPriority(Declaration2 d, int specificity) {
        if (inlineStyle == null) {
            inlineStyle = new CssStyle();
        }
        synchronized (inlineStyle) {
            if (this.rulePriorities.containsKey(d.getName())) {
                if (specificity > this.rulePriorities.get(d.getName())) {
                    return;
                }
                inlineStyle.put(d);
                rulePriorities.put(d.getName(), specificity);
            } else {
                inlineStyle.put(d);
                rulePriorities.put(d.getName(), specificity);
            }
        }
    }
    
    /**
     * The child is linked before its view is built, because buildChildView reads the child's
     * parent and owner document.
     */
    public void appendChild(Node2 c) {
        super.appendChild(c);
        this.buildChildView(c);
    }
    
    public void attachView(Box2 root) {
        attachViewAt(root, 1);
    }
    
    /**
     * With display mode 1 the view goes to the document's frameView and root is ignored. Otherwise
     * an index of 0 puts it first in root and 1 appends it, while any other index adds nothing.
     * Elements whose tags have no view do not recurse, so their children are never attached.
     */
    public void attachViewAt(Box2 root, int index) {
        if (view != null) {
        	if(getCascade().getDisplayMode()==1){
        		((FrameDocument) getOwnerDocument()).frameView.addBox(view);
	        }
        	else{
	        	if (index == 0) {
	        		//保证放在首位。
	        		 root.addBox(view, 0);
	        	}
	
	            if (index == 1) {
	                root.addBox(view);
	            }
        	}
            markLayoutDirty();
            // Tab and drawer subtrees stop here, so their child elements are not added under this
            // view.
            if(this instanceof TabElement){
            	return;
            }
            if(this instanceof DrawerElement){
            	return;
            }
            for (Node2 n : getChildren()) {
                if (n.getNodeType() == 2) {
                    ((FrameElement) n).attachView(view);
                }
            }
        }
        // root must be a TabGroupView whenever this element has a radioButton, or the cast fails.
        if (radioButton != null) {
            ((TabGroupView) root).addTab(radioButton);
            markLayoutDirty();
        }
    }
    
    /**
     * Declarations pile into one CssStyle per pseudo name, created on first use.
     */
    public void addPseudoStyle(String pseudo, Declaration2 d, int specificity) {
        if (pseudoStyles.containsKey(pseudo)) {
            pseudoStyles.get(pseudo).put(d);
        }
        else {
            CssStyle newRule = new CssStyle();
            newRule.put(d);
            pseudoStyles.put(pseudo, newRule);
        }
    }
    
    /**
     * Each call puts a new list, so only the latest handler stays stored for that event name.
     */
    public void addHandler(String eventName, Object obj) {
        List<Object> handlerList = new ArrayList<Object>();
        this.eventHandlers.put(eventName, handlerList);
        handlerList.add(obj);
    }
    
    /**
     * Besides storing the attribute, some names have side effects: disable sets the disabled state
     * whatever its value, and the on* names register their value as a script handler. onclick maps
     * to click, onscroll to scroll and onload to load, while onpaged and onPress keep their own
     * names.
     */
    public void setAttribute(String name, String value) {
        super.setAttribute(name, value);
        if (name.equals("disable")) {
            disabled = true;
        }
        if (name.equals("onclick")) {
            addHandler("click", value);
        }
        if (name.equals("onscroll")) {
            addHandler("scroll", value);
        }
        if (name.equals("onload")) {
            addHandler("load", value);
        }
        if (name.equals("onpaged")) {
            addHandler("onpaged", value);
        }
        if (name.equals("onPress")) {
            addHandler("onPress", value);
        }
        if (name.equals("style")) {
            try {
                // The inline text is wrapped in braces so the CSS tokenizer reads it as a single
                // rule block, and all declarations of the resulting rules go into styleRules. A
                // parse failure is printed, and whatever was added before it stays.
                String styleData = "{" + value + "}";
                QuickParserHandler h = new QuickParserHandler();
                CssTokenizer tokenizer = new CssTokenizer(styleData, h);
                tokenizer.tokenize();
                for (Rule2 r : h.getStylesheet().getRules()) {
                    for (Declaration2 declaration : r.getDeclarations()) {
                        this.styleRules.put(declaration);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Replaces the frames only when an ambient background holder exists, and then posts a
     * preLayout so the view picks them up.
     */
    public void setAmbientBackground(final List<Bitmap> bitmaps) {
        TinyLog.i("FrameElement", "setAmBackgroundImage:" + bitmaps);
        if (ambientBackground != null) {
        	ambientBackground.frames = bitmaps;
        	if(getView() != null){
	        	getContext().getHandler().post(new Runnable(){

	        		public void run() {
	        			view.preLayout();
	        		}
	        	});
        	}
        }
    }
    
    /**
     * Frees this element's bitmaps, destroys and releases its view, and then does the same for
     * each child element down the tree. Bitmaps that are already recycled are skipped, and the
     * holders' references are cleared so they are not freed twice.
     */
    public void recycleBitmaps() {
    	if (backgroundBitmap != null && backgroundBitmap.bitmap != null &&  !backgroundBitmap.bitmap.isRecycled()) {
    		backgroundBitmap.bitmap.recycle();
    		backgroundBitmap.bitmap = null;
    	}
    	if (pseudoBitmap != null && pseudoBitmap.bitmap != null &&  !pseudoBitmap.bitmap.isRecycled()) {
    		pseudoBitmap.bitmap.recycle();
    		pseudoBitmap.bitmap = null;
    	}
    	
    	if (ambientBackground != null && ambientBackground.frames != null) {
    		for(Bitmap bitmap : ambientBackground.frames) {
    			bitmap.recycle();
    		}
    		ambientBackground.frames.clear();
    		ambientBackground.frames = null;
    	}
    	
        if (this.view != null) {
        	this.view.destroy();
        }
        
        this.stopAnimations();
        
        if (this.view != null) {
            this.view.release();
        }
        
        for (Node2 n : getChildren()) {
            if (n.getNodeType() == 2) {
                ((FrameElement)n).recycleBitmaps();
            }
        }
    }
	
    /**
     * Like setBackgroundBitmap, this has an effect only when the holder already exists.
     */
    public void setPseudoBitmap(Bitmap bitmap) {
        if (pseudoBitmap != null) {
        	pseudoBitmap.bitmap = bitmap;
        	if(getView() != null){
        		view.postInvalidate();
        	}
        }
    }
    
    /**
     * Runs the view's onDestroy depth first without freeing bitmaps; recycleBitmaps does both.
     */
    public void destroyViews() {
        if (this.view != null) {
        	this.view.onDestroy();
        }
        for (Node2 n : getChildren()) {
            if (n.getNodeType() == 2) {
                ((FrameElement)n).destroyViews();
            }
        }
    }
    
    /**
     * Links the child without running buildChildView, so no view is built and script or style tags
     * are not registered.
     */
    public void addChildDirect(Node2 c) {
        super.appendChild(c);
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * Requires the owner document to be a FrameDocument.
     */
    public TinyFrameContext getContext() {
        return ((FrameDocument) this.getOwnerDocument()).getContext();
    }
    
    /**
     * Goes straight to Element2.setAttribute, so the handler and style side effects of this
     * class's setAttribute do not run. Prioritised styles are cleared and rebuilt by reapplying
     * every rule in the document before the view is refreshed.
     */
    public void resetAttribute(String name, String value) {
        super.setAttribute(name, value);
        this.inlineStyle = new CssStyle();
        this.rulePriorities = new HashMap<String, Integer>();
        ((FrameDocument) getOwnerDocument()).applyAllRules();
        this.refreshView();
    }
    
    /**
     * Select handlers run later on the handler thread. Each V8Function handler gets a new
     * one-element V8Array holding the index, which is released once the call returns. Handlers
     * that are null, released or undefined are skipped, and so are functions when the document's
     * V8 runtime is missing or released.
     */
    public void notifySelect(final int index) {
        this.getContext().getHandler().post(new Runnable() {
            public void run() {
                FrameElement e = FrameElement.this;
                FrameDocument doc = (FrameDocument) e.getOwnerDocument();
                List<Object> handlerList = e.eventHandlers.get("select");
                if (handlerList != null) {
                    if (!handlerList.isEmpty()) {
                        if (doc == null)
                            return;
                        if (doc.getScriptExecutor() == null)
                            return;
                        for (Object handler : handlerList) {
                            if (handler == null)
                                continue;
                            if (handler instanceof String) {
                                doc.getScriptExecutor().execute(e, (String) handler);
                            }
                            else if (handler instanceof V8Function) {
                                V8Function fun = (V8Function) handler;
                                if (fun.isReleased() || fun.isUndefined())
                                    continue;
                                V8 v = doc.getV8();
                                if (v == null || v.isReleased() || v.isUndefined()) {
                                    continue;
                                }
                                V8Array parameters = new V8Array(v);
                                parameters.push(index);
                                doc.getScriptExecutor().call((V8Function) handler, parameters);
                                parameters.release();
                            }
                        }
                    }
                }
            }
        });
        
    }
    
    /**
     * Builds a new style on every call by merging inlineStyle, then styleRules, then the hover,
     * focus, error and disable rules for the states that are set.
     */
    public ComputedStyle computeStyle() {
    	ComputedStyle newStyle = new ComputedStyle();
        if (this.inlineStyle != null) {
            synchronized (inlineStyle) {
                newStyle.merge(this.inlineStyle);
            }
        }
        
        newStyle.merge(this.styleRules);
        
        if (this.hovered) {
            if (this.pseudoStyles.get("hover") != null) {
                newStyle.merge(this.pseudoStyles.get("hover"));
            }
        }
        if (this.focused) {
            if (this.pseudoStyles.get("focus") != null) {
                newStyle.merge(this.pseudoStyles.get("focus"));
            }
        }
        if (this.errored) {
            if (this.pseudoStyles.get("error") != null) {
                newStyle.merge(this.pseudoStyles.get("error"));
            }
        }
        if (this.disabled) {
            if (this.pseudoStyles.get("disable") != null) {
                newStyle.merge(this.pseudoStyles.get("disable"));
            }
        }
        
        return newStyle;
    }
    
    /**
     * Builds a fresh chain of render states on each call by recursing up to the child of the
     * document, so its cost grows with the element's depth.
     */
    public LayoutStyle getCascade() {
        StyledSheetRenderState f = new StyledSheetRenderState(null, this);
        
        if (this.getParent() != null) {
            if (this.getParent() instanceof Document2) {
                f = new StyledSheetRenderState(null, this);
            } else {
                FrameElement x = (FrameElement) this.getParent();
                StyledSheetRenderState s = (StyledSheetRenderState) (x.getCascade());
                if(s != null){
                	f = new StyledSheetRenderState(s, this);
                }
                else{
                	f = new StyledSheetRenderState(null, this);
                }
            }
        } else {
            f = new StyledSheetRenderState(null, this);
        }
        return f;
    }
    
    public Box2 getView() {
        return this.view;
    }

    public Box2 getLayoutBox() {
        return getView();
    }

    public CssStyle getStyle() {
        return computeStyle();
    }
    
    
    /**
     * The view is re-laid out and redrawn on the handler thread, but the radio button is
     * invalidated right away on the calling thread.
     */
    public void refreshView() {
        if (view != null) {
            getContext().getHandler().post(new Runnable() {

                public void run() {
                	view.forcePreLayout();
                	view.requestLayout();
                	view.postInvalidate();
                }
            });
        }
        if (radioButton != null) {
            radioButton.invalidate();
        }
    }
    
    protected void markLayoutDirty() {
        needsLayout = true;
    }
    
    /**
     * Runs the load handlers synchronously on the calling thread and always returns false.
     */
    public boolean fireLoad() {
        List<Object> handlerList = this.eventHandlers.get("load");
        if (handlerList != null) {
            if (!handlerList.isEmpty()) {
                for (Object handler : handlerList) {
                    fireEvent(handler, null);
                }
            }
        }
        return false;
    }
    
    /**
     * Unlike fireLoad, the press handlers run later on the handler thread.
     */
    public void firePress() {
        getContext().getHandler().post(new Runnable() {

            public void run() {
                List<Object> handlerList = eventHandlers.get("onPress");
                if (handlerList != null) {
                    if (!handlerList.isEmpty()) {
                        for (Object handler : handlerList) {
                            fireEvent(handler, null);
                        }
                    }
                }
            }
        });
    }
    
    public void applyVisibility() {
        if (getView() != null) {
            getContext().getHandler().post(new Runnable() {

                public void run() {
                    // The cascade's overflow value sets visibility: 1 hides the view with GONE, 0
                    // shows it, and -1 or any other value leaves it as it is.
                    int visibility = getCascade().getOverflow();
                    if (visibility == -1) {

                    } else {
                        if (visibility == 1)
                            getView().setVisibility(View.GONE);
                        if (visibility == 0)
                            getView().setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    
    /**
     * Divides the measured width in pixels by the context ratio, and returns 0 when there is no
     * view.
     */
    public int getWidth() {
        return view!=null?(int)(view.getMeasuredWidth()/ TinyFrameContext.ratio):0;
    }
    
    public int getHeight() {
        return view!=null?(int)(view.getMeasuredHeight()/TinyFrameContext.ratio):0;
    }
    
    public int getLeft() {
    	return view!=null?(int)((int) view.getX()/ TinyFrameContext.ratio):0;
    }
    
    private long lastEventTime = 0L;
    
    public HashMap<Integer, FrameElement> childrenByIndex = new HashMap<Integer, FrameElement>();
}
