/*
 * Java side of one script element: it holds a FrameElement and the runtime, and turns script calls
 * into attribute, style, selection, listener and navigation changes on that element. Style changes
 * are applied and the view refreshed at once, while push hands its work to the context's handler
 * to run later. selectedIndex lives only in this object and is set by selectIndex whether or not
 * the switch happens. getElementsByTagName wraps each matching FrameElement in a new Element.
 */
package cn.valbetor.tiny.frame.script;

import cn.valbetor.tiny.frame.dom.view.FrameElement;
import cn.valbetor.tiny.frame.dom.view.NavigatorItemElement;
import cn.valbetor.tiny.frame.dom.view.PassthroughElement;
import cn.valbetor.tiny.frame.selector.Declaration2;
import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.List;

/**
 * js层Element对象的java实现，操作对应的tml元素
 */

public class Element extends V8Value {
    private V8 v8;
    private FrameElement tmlElement;
    /**
     * Last index given to selectIndex, 0 until then; read back by getSelectedIndex.
     */
    private int selectedIndex;
    public static final String TAG = "jsElement";

    /**
     * 构造函数，保存v8运行环境以及给定的tml_element
     */
    public Element(FrameElement tmlElement, V8 v8) {
        this.v8 = v8;
        this.tmlElement = tmlElement;
    }

    @Override
    protected V8Value createTwin() {
        return null;
    }

    public void init(final V8Object thisObj, String... args) {
    }

    /**
     * The value becomes text through toString, so a null value throws NullPointerException; class
     * goes through resetAttribute, every other name through setAttribute.
     */
    public void setAttribute(String name, Object value) {
        if (name.equals("class")) {
            this.tmlElement.resetAttribute(name, value.toString());
        } else {
            this.tmlElement.setAttribute(name, value.toString());
        }
    }

    public void setStyle(String name, String value) {
        // Each call builds a one-value declaration, e.g. setStyle("visibility", "hidden") adds
        // visibility: hidden, then reapplies visibility and refreshes.
        Declaration2 declaration = new Declaration2(null);
        declaration.setName(name);
        declaration.addValue(value);
        this.tmlElement.addStyle(declaration);
        if (name.equals("visibility")) {
            tmlElement.applyVisibility();
        }
        // A background-image change clears the cached backgroundBitmap except on
        // PassthroughElement; background9-image always clears pseudoBitmap.
        if (name.equals("background-image")) {
            if (tmlElement instanceof PassthroughElement) {
                // NOOP
            } else {
                this.tmlElement.backgroundBitmap = null;
            }
        }
        if (name.equals("background9-image")) {
            this.tmlElement.pseudoBitmap = null;
        }
        TinyLog.i(TAG, "setStyle:" + name + " " + value + " " + this.tmlElement);
        // Runs for every style name, after the bitmap caches above are cleared.
        this.tmlElement.refreshView();
    }


    public int getX() {
        return tmlElement.getLeft();
    }

    public int getY() {
        return tmlElement.getTop();
    }

    public int getWidth() {
        return tmlElement.getWidth();
    }

    public int getHeight() {
        return tmlElement.getHeight();
    }


    public V8Array getElementsByTagName(String name) {
        TinyLog.i("element", "array:" + name);
        List<FrameElement> list = tmlElement.getElementsByTagName(name);
        // Created even when list is null, so the caller always gets an array, possibly empty.
        V8Array array = new V8Array(v8);
        if (list != null) {
            for (FrameElement tml_element : list) {
                array.push(new Element(tml_element, v8));
            }
            TinyLog.i("element", "array:" + array.length());
        }
        return array;
    }


    public void selectIndex(Object object) {
        // The index is parsed from text, e.g. setSelectedIndex(2) boxes 2 and parses "2" back to
        // 2; it is stored before the switch test, so getSelectedIndex reports it even if trySwitch
        // refuses.
        this.selectedIndex = Integer.parseInt((object.toString()));
        if (tmlElement instanceof NavigatorItemElement
                && ((NavigatorItemElement) tmlElement).trySwitch(selectedIndex)) {
            // After a successful switch the child at that index is notified; the child must be a
            // PassthroughElement and the index within the children.
            PassthroughElement element =
                    (PassthroughElement) tmlElement.getChildren().get(selectedIndex);
            element.notifySelect(selectedIndex);
        }
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectIndex(index);
    }

    public String attributeForName(String name) {
        return tmlElement.getAttribute(name);
    }

    public void addEventListener(String eventName, V8Function function) {
        tmlElement.addHandler(eventName, function.twin());
    }


    public void push(final V8Object option) {

        // The twin is a separate handle owned by the posted task, which releases it after use.
        final V8Object optObject = option.twin();
        // The navigator index is read now, at call time, not when the task runs.
        final int seletedIndex = tmlElement.getContext().getNavigator().seletedIndex;
        TinyLog.i(TAG, "tiny navigator push..." + ",navigatorIndex:" + seletedIndex);
        tmlElement.getContext().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The task checks the context and navigator again when it runs and skips the push
                // if any is null, yet still releases the twin.
                if (tmlElement != null && tmlElement.getContext() != null
                        && tmlElement.getContext().getNavigator() != null) {
                    tmlElement.getContext().getNavigator().push(optObject, seletedIndex);
                }

                if (optObject != null && !optObject.isReleased()) {
                    optObject.release();
                }
            }
        });

    }

}
