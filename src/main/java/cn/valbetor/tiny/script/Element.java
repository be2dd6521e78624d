/*
 * Exposes one markup-document element to JavaScript as a V8 object, forwarding each call to the
 * wrapped TmlElement or to its rendered Box. Many methods first check the element kind (data list,
 * widget, web view, image, input and so on) and do nothing when the kind does not match. Elements
 * returned to scripts are new wrappers whose random UUID, stored under "tiny_js_uuid", is also put
 * in the owner document's usedByJS map. appendChild, insertBefore and removeChild use that map to
 * turn a script object back into its real node. Tree changes are applied to the model at once,
 * while the matching view work is posted to the renderable's Handler.
 */
package cn.valbetor.tiny.script;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.Declaration;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.Node;
import cn.valbetor.tiny.tml.dom.TextNode;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.TmlPaging;
import cn.valbetor.tiny.tml.dom.impl.TmlPassword;
import cn.valbetor.tiny.tml.dom.impl.TmlSpan;
import cn.valbetor.tiny.tml.dom.impl.TmlTemplate;
import cn.valbetor.tiny.tml.dom.impl.TextElement;
import cn.valbetor.tiny.tml.dom.impl.FullSizeElement;
import cn.valbetor.tiny.tml.dom.impl.WidgetElement;
import cn.valbetor.tiny.tml.dom.impl.FullWidthElement;
import cn.valbetor.tiny.tml.dom.impl.EmbedElement;
import cn.valbetor.tiny.tml.dom.impl.WebViewElement;
import cn.valbetor.tiny.tml.dom.impl.ImageElement;
import cn.valbetor.tiny.tml.dom.impl.InputElement;
import cn.valbetor.tiny.tml.dom.impl.DataListElement;
import cn.valbetor.tiny.ui.Box;
import cn.valbetor.tiny.ui.DataList;
import cn.valbetor.tiny.ui.HtmlView;
import cn.valbetor.tiny.ui.VSBox;
import cn.valbetor.tiny.ui.embed.Embed;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Suppresses the warning for the raw List returned by getElementsByTagName.
 */
@SuppressWarnings("rawtypes")
public class Element extends V8Object {
    public static final String TAG = "jsElement";
    /**
     * The node every method reads or changes; set once in the constructor.
     */
    private TmlElement tmlElement;
    private List<V8Function> eventListener;

    /**
     * Runtime used to build result arrays and child wrappers, and checked with isReleased before
     * an asynchronous callback.
     */
    private V8 v8;

    /**
     * super(v8) creates the JS object in that runtime. No prototype is set here, so callers that
     * hand a wrapper to scripts give it Element.prototype themselves.
     */
    public Element(final TmlElement tmlElement, V8 v8) {
        super(v8);
        this.v8 = v8;
        this.tmlElement = tmlElement;
    }

    /**
     * Destroys the old drawing cache first so the rebuilt bitmap shows the view as it looks now.
     * The returned bitmap is the view's own cache, not a copy.
     */
    private Bitmap convertViewToBitmap(View view) {
        view.destroyDrawingCache();
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    private String saveImageToGallery(Context context, Bitmap bmp, Boolean isSaveToGallary) {
        // 首先保存图片
        String path = "";
        if (isSaveToGallary) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        } else {
            path = context.getExternalCacheDir().getPath();
        }

        File appDir = new File(path);
        if (!appDir.exists()) {
            // mkdir creates only the last directory level, which is enough because both base paths
            // come from the system.
            appDir.mkdir();
        }
        String fileName = java.lang.System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            // The URI form is used both for the scanner broadcast and as the result handed back to
            // saveImage.
            path = "file://" + file.getPath();
            // 其次把文件插入到系统图库
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(path)));
        } catch (IOException e) {
            // Null tells saveImage to pass undefined to the script callback.
            path = null;
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Shorter form of the next overload, with repeat type 0.
     */
    public void addAnimation(String key, float fromValue, float toValue, int duration, int beginTime, String interpolatorType, int repeatCount) {
        tmlElement.addAnimation(key, fromValue, toValue, duration, beginTime, interpolatorType, repeatCount, 0);
    }

    public void addAnimation(String key, float fromValue, float toValue, int duration, int beginTime, String interpolatorType, int repeatCount, int repeatType) {
        tmlElement.addAnimation(key, fromValue, toValue, duration, beginTime, interpolatorType, repeatCount, repeatType);
    }

    /**
     * Loose overload for raw script values, which may be numbers or strings. The optional
     * arguments are read only when exactly two are given: the first is parsed as an integer repeat
     * count (it stays 0 if parsing fails) and the second is the interpolator name. An empty
     * fromValue is passed on as a null Float. toValue and duration are parsed as floats, and
     * duration is truncated, so "300.7" becomes 300.
     */
    public void addAnimation(String key, Object fromValue, Object toValue, Object duration, Object... args) {
        int repeatCount = 0;
        String interpolatorType = "";
        int repeatType = 0;
        if (args != null && args.length == 2) {
            try {
                repeatCount = Integer.parseInt(args[0].toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                interpolatorType = args[1].toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Float fromValue1 = null;
        if (!TextUtils.isEmpty(fromValue.toString())) {
            fromValue1 = Float.parseFloat(fromValue.toString());
        }
        tmlElement.addAnimation(key, fromValue1, Float.parseFloat(toValue.toString()), (int) Float.parseFloat(duration.toString()), repeatCount, interpolatorType, 0, repeatType);
    }

    /**
     * twin() gives the element its own handle to the same JS function, so the listener stays
     * usable after this call returns and V8 releases the argument handle.
     */
    public void addEventListener(String eventName, final V8Function handler) {
        TinyLog.i(TAG, "addEventListener:" + tmlElement + " " + eventName + " " + handler);
        tmlElement.bindEventCall(eventName, handler.twin());
    }

    /**
     * Casts without a kind check, so any element that is not a WidgetElement throws
     * ClassCastException.
     */
    public void addMarkers(V8Array markers) {
        ((WidgetElement) tmlElement).setArrayData(markers);
    }

    /**
     * Accepts two kinds of script object. One carrying "tiny_js_test" becomes a new text node
     * (node type 3, name "#text") holding that string. Any other object is resolved through its
     * "tiny_js_uuid" key in usedByJS. Arguments that are not V8 objects are ignored. In both cases
     * the stylesheet is reapplied to this element's subtree before the view is touched.
     */
    public void appendChild(Object arg0) {
        if (arg0 instanceof V8Object) {
            V8Object v8Object = (V8Object) arg0;
            TmlDocument document = (TmlDocument) tmlElement.getOwnerDocument();
            if (v8Object.contains("tiny_js_test")) {
                TextNode text = document.createTextElement(v8Object.getString("tiny_js_test"));
                text.setNodeName("#text");
                text.setNodeType(3);
                this.tmlElement.appendChild(text);
                document.applyStyleSheet(tmlElement);
                if (tmlElement.getRenderable() != null) {
                    Handler handler = tmlElement.getRenderable().getHandler();
                    if (handler != null) {
                        // Zero delay still queues the work on the handler's thread, so the redraw
                        // runs after the current script call has finished.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    tmlElement.invalidate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 0);
                    }
                }
            } else {
                String key = v8Object.getString("tiny_js_uuid");

                // A key that is not in the map yields null, and that null is what gets appended.
                final TmlElement child = document.usedByJS.get(key);
                this.tmlElement.appendChild(child);
                document.applyStyleSheet(tmlElement);
                if (tmlElement.getRenderable() != null) {
                    Handler handler = tmlElement.getRenderable().getHandler();
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Builds the child's view inside this element's renderable;
                                    // this only works after the model append above.
                                    child.attachTo(tmlElement.getRenderable());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 0);
                    }
                }

            }
        }

    }

    /**
     * The data-list and widget branches are checked separately. A data list adds rows to its
     * rendered DataList; a widget replaces its table data. Both need a renderable to exist,
     * otherwise the call does nothing.
     */
    public void appendData(Object arg0) {
        if (tmlElement instanceof DataListElement) {
            Box box = ((DataListElement) tmlElement).getRenderable();
            if (box != null) {
                ((DataList) box).addData((V8Array) arg0);
            }
        }
        if (tmlElement instanceof WidgetElement) {
            if (tmlElement.getRenderable() != null) {
                ((WidgetElement) tmlElement).setTableData((V8Array) arg0);
            }

        }

    }

    /**
     * implement attributeForName(name)
     */
    public Object attributeForName(String name) {
        // Delegates to getAttribute, so the special handling of "value" applies here too.
        return getAttribute(name);
    }

    public void blur() {
        tmlElement.blur();
    }

    /**
     * Wraps only element children, so text nodes are skipped. Every call creates new wrappers and
     * new UUIDs, which means the same node wrapped twice ends up under two keys in usedByJS. A
     * null child list gives an empty array.
     */
    public V8Array childNodes() {
        List<Node> list = tmlElement.getChildNodes();
        V8Array array = new V8Array(this.v8);
        if (list != null) {
            for (Node item : list) {
                // use script to mark(attach javascript element to real document element)
                if (item instanceof TmlElement) {
                    TmlElement node = (TmlElement) item;
                    Element handler = new Element(node, this.v8);
                    // Binds the global JS function Element to this wrapper's init, so
                    // Element.prototype can be read a few lines below.
                    this.v8.registerJavaMethod(handler, "init", "Element", new Class[]{V8Object.class, String[].class});

                    String str = UUID.randomUUID().toString();
                    handler.add("tiny_js_uuid", str);

                    TmlDocument document = (TmlDocument) tmlElement.getOwnerDocument();
                    document.usedByJS.put(str, node);

                    V8Object v8Object = this.v8.executeObjectScript("Element.prototype");
                    Document.register(v8Object, handler);
                    handler.setPrototype(v8Object);
                    // Releases only the Java-side handle; the wrapper keeps the prototype on the
                    // JS side.
                    v8Object.release();
                    array.push(handler);
                }
            }
            // Logs the array length, counting element children only.
            TinyLog.i("element", "array:" + array.length());
        }
        return array;
    }

    public void clearMarkers() {
        ((WidgetElement) tmlElement).reset();
    }

    public void deleteByIndex(Object arg0) {
        if (tmlElement instanceof DataListElement) {
            Box box = tmlElement.getRenderable();
            if (box != null) {
                ((DataList) box).removeItem(Integer.parseInt(arg0.toString()));
            }
        }
    }

    public void dispatchEvent(Object arg0) {
        if (arg0 != null) {
            tmlElement.dispatchEvent(arg0);
        }
    }

    public void endRefreshBottom() {
        if (tmlElement instanceof DataListElement) {
            DataList box = (DataList) ((DataListElement) tmlElement).getRenderable();
            if (box != null) {
                box.finishRefresh();
            }
        }
        if (tmlElement instanceof WidgetElement) {
            ((WidgetElement) tmlElement).reloadData();
        }
    }

    public void endRefreshTop() {
        if (tmlElement instanceof DataListElement) {
            DataList box = (DataList) ((DataListElement) tmlElement).getRenderable();
            if (box != null) {
                box.finishRefreshDelayed();
            }
        }
        if (tmlElement instanceof WidgetElement) {
            ((WidgetElement) tmlElement).refreshData();
        }
    }

    public void executeScript(String arg0) {
        if (tmlElement instanceof WebViewElement) {
            Box renderable = tmlElement.getRenderable();
            if (renderable != null) {
                ((HtmlView) renderable).evaluateScript(arg0);
            }
        }
    }

    /**
     * Returns undefined when there is no first child or when the first child is not an element,
     * for example a text node. Otherwise the node is wrapped in the same way as in childNodes.
     */
    public Object firstChild() {
        if (!(tmlElement.getFirstChild() instanceof TmlElement)) {
            return V8.getUndefined();
        }
        TmlElement node = (TmlElement) tmlElement.getFirstChild();
        // use script to mark(attach javascript element to real document element)
        Element handler = new Element(node, this.v8);
        this.v8.registerJavaMethod(handler, "init", "Element", new Class[]{V8Object.class, String[].class});

        String key = UUID.randomUUID().toString();
        handler.add("tiny_js_uuid", key);

        TmlDocument document = (TmlDocument) tmlElement.getOwnerDocument();
        document.usedByJS.put(key, node);

        V8Object v8Object = this.v8.executeObjectScript("Element.prototype");
        Document.register(v8Object, handler);
        handler.setPrototype(v8Object);
        v8Object.release();
        return handler;
    }

    public void focus() {
        tmlElement.focus();
    }

    /**
     * implement getAttribute(name)
     */
    public Object getAttribute(String name) {
        // For "value", a password field gives its real value and an embed renderable gives its
        // non-null value. A missing or empty attribute becomes "" instead of null. Every other
        // name returns whatever the element stores.
        if (name.equals("value")) {
            if (tmlElement instanceof TmlPassword) {
                return ((TmlPassword) tmlElement).getPasswordValue();
            }
            // An embed that holds a value (the PIN field) gives it instead of the attribute.
            Object embedValue = tmlElement.getRenderable() instanceof Embed ? ((Embed) tmlElement.getRenderable()).getValue() : null;
            if (embedValue != null) {
                return embedValue;
            }
            if (tmlElement.getAttribute(name) == null || tmlElement.getAttribute(name).equals("")) {
                return "";
            }
        }
        return tmlElement.getAttribute(name);
    }

    /**
     * Only widgets have bounds; other kinds give null to the script.
     */
    public Object getBounds() {
        if (tmlElement instanceof WidgetElement) {
            return ((WidgetElement) tmlElement).getBounds();
        }
        return null;
    }

    /**
     * Gives the image's encoded data, or undefined for other element kinds or when the image has
     * none.
     */
    public Object getData() {
        if (tmlElement instanceof ImageElement) {
            Object data = ((ImageElement) tmlElement).getEncodedImage();
            if (data == null) {
                return V8.getUndefined();
            }
            return data;
        } else {
            return V8.getUndefined();
        }
    }

    /**
     * Searches the subtree by tag name and wraps each match exactly as childNodes does. A null
     * list gives an empty array.
     */
    public V8Array getElementsByTagName(String arg0) {
        TinyLog.i("element", "array:" + arg0);
        List list = tmlElement.getElementsByTagName(arg0);
        V8Array array = new V8Array(this.v8);
        if (list != null) {
            // The raw list is treated as TmlElement items; any other item type would fail the
            // cast.
            for (TmlElement str : (List<TmlElement>) list) {
                // use script to mark(attach javascript element to real document element)
                Element handler = new Element(str, this.v8);
                this.v8.registerJavaMethod(handler, "init", "Element", new Class[]{V8Object.class, String[].class});
                String uuid = UUID.randomUUID().toString();
                handler.add("tiny_js_uuid", uuid);

                TmlDocument doc = (TmlDocument) tmlElement.getOwnerDocument();
                doc.usedByJS.put(uuid, str);

                V8Object v8Object = this.v8.executeObjectScript("Element.prototype");
                Document.register(v8Object, handler);
                handler.setPrototype(v8Object);
                v8Object.release();
                array.push(handler);
            }
            TinyLog.i("element", "array:" + array.length());
        }

        return array;
    }

    public int getHeight() {
        return tmlElement.getHeight();
    }

    public Object getStyle(String arg0) {
        return tmlElement.getStyle(arg0);
    }

    public int getWidth() {
        return tmlElement.getWidth();
    }

    public int getX() {
        return tmlElement.getX();
    }

    public int getXonScreen() {
        return tmlElement.getXonScreen();
    }

    public int getY() {
        return tmlElement.getY();
    }

    public int getYonScreen() {
        return tmlElement.getYonScreen();
    }

    public boolean goBack() {
        if (tmlElement instanceof WebViewElement) {
            return ((WebViewElement) tmlElement).goBack();
        }
        return false;
    }

    public void init(V8Object arg1, String... arg2) {
        // bound as the JS "Element" function; does nothing
    }

    /**
     * Builds markup from the direct children: text nodes add their raw text and all other nodes
     * add their serialized markup, kept in document order.
     */
    public String innerTML() {
        String str = "";
        List<Node> list = tmlElement.getChildNodes();
        for (Node node : list) {
            if (node instanceof TextNode) {
                String s1 = ((TextNode) node).getRawText();
                str = str + s1;
            } else {
                String s2 = node.toTMLString();
                str = str + s2;
            }
        }
        return str;
    }

    /**
     * Both arguments are resolved through their "tiny_js_uuid" keys. Only the first extra argument
     * is used as the reference node. With no reference, the call becomes appendChild.
     */
    public void insertBefore(V8Object newElement, V8Object... refElement) {
        if (refElement != null && refElement.length > 0) {
            V8Object refEle = refElement[0];
            String key = refEle.getString("tiny_js_uuid");
            TmlDocument document = (TmlDocument) tmlElement.getOwnerDocument();
            final TmlElement refChild = document.usedByJS.get(key);

            String key1 = newElement.getString("tiny_js_uuid");
            final TmlElement newChild = document.usedByJS.get(key1);

            this.tmlElement.insertBefore(newChild, refChild);
            document.applyStyleSheet(tmlElement);
            if (tmlElement.getRenderable() != null) {
                Handler handler = tmlElement.getRenderable().getHandler();
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Uses the index the new child received from the model insert, so
                                // its view lands at the same position.
                                newChild.attachTo(tmlElement.getRenderable(), newChild.getIndex());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 0);
                }
            }
        } else {
            appendChild(newElement);
        }
    }

    /**
     * The position is parsed as a double and truncated, so "2.0" from a script becomes 2.
     */
    public void insertData(Object arg0, Object arg1) {
        if (tmlElement instanceof DataListElement) {
            Box box = ((DataListElement) tmlElement).getRenderable();
            if (box != null) {
                ((DataList) box).insertData((V8Array) arg0, (int) Double.parseDouble(arg1.toString()));
            }
        }
    }

    /**
     * "up" inserts the markup at index 0 and "down" at -1. Any other direction inserts nothing.
     * The trim only affects the log line.
     */
    public void insertInnerTML(String arg0, String arg1) {
        TinyLog.i(TAG, "insertInnerTML:" + arg0 + " " + arg1.trim());
        if (arg0.equals("up")) {
            this.tmlElement.insertTML(arg1, 0);
        }
        if (arg0.equals("down")) {
            this.tmlElement.insertTML(arg1, -1);
        }
    }

    /**
     * Integer.parseInt is used here, so "2.0" throws NumberFormatException while "2" works.
     */
    public void insertInnerTMLByIndex(Object arg0, String arg1) {
        TinyLog.i(TAG, "insertInnerTMLByIndex:" + arg0 + " " + arg1.trim());
        int index = Integer.parseInt(arg0.toString());
        this.tmlElement.insertTML(arg1, index);
    }

    /**
     * Works like firstChild: undefined for a missing or non-element last child, otherwise a new
     * registered wrapper.
     */
    public Object lastChild() {
        if (!(tmlElement.getLastChild() instanceof TmlElement)) {
            return V8.getUndefined();
        }
        TmlElement node = (TmlElement) tmlElement.getLastChild();
        // use script to mark(attach javascript element to real document element)
        Element handler = new Element(node, this.v8);
        this.v8.registerJavaMethod(handler, "init", "Element", new Class[]{V8Object.class, String[].class});
        String str = UUID.randomUUID().toString();
        handler.add("tiny_js_uuid", str);

        TmlDocument document = (TmlDocument) tmlElement.getOwnerDocument();
        document.usedByJS.put(str, node);

        V8Object prototype = this.v8.executeObjectScript("Element.prototype");
        Document.register(prototype, handler);
        handler.setPrototype(prototype);
        prototype.release();
        return handler;
    }

    public String nodeName() {

        return tmlElement.getNodeName();
    }

    public void offsetX(Object arg0) {
    }

    /**
     * Parses a float and truncates it, so "12.9" moves the element by 12.
     */
    public void offsetY(Object arg0) {
        float f1 = Float.parseFloat(arg0.toString());
        tmlElement.offsetY((int) f1);
    }

    /**
     * Passes the four values on to a widget unchanged; other kinds ignore the call.
     */
    public void openWindow(String arg0, Object arg1, Object arg2, Object arg3) {
        if (tmlElement instanceof WidgetElement) {
            ((WidgetElement) tmlElement).setDisplayParams(arg0, arg1, arg2, arg3);
        }
    }

    /**
     * Unlike firstChild, there is no undefined result. The parent is cast to TmlElement and
     * wrapped in the same way.
     */
    public Object parentNode() {
        TmlElement node = (TmlElement) tmlElement.getParentNode();
        Element handler = new Element(node, this.v8);
        this.v8.registerJavaMethod(handler, "init", "Element", new Class[]{V8Object.class, String[].class});
        String str = UUID.randomUUID().toString();
        handler.add("tiny_js_uuid", str);
        TmlDocument doc = (TmlDocument) tmlElement.getOwnerDocument();
        doc.usedByJS.put(str, node);

        V8Object v8Object = this.v8.executeObjectScript("Element.prototype");
        Document.register(v8Object, handler);
        handler.setPrototype(v8Object);
        v8Object.release();
        return handler;
    }

    public void pause() {
        tmlElement.pause();
    }

    public void play() {
        tmlElement.play();
    }

    public void postUrl(Object arg0, Object arg2) {
        if (tmlElement instanceof WebViewElement) {
            ((WebViewElement) tmlElement).getRenderable();
        }
    }

    /**
     * A script object is resolved through its UUID and removed from the model first; its view is
     * then removed on the handler thread. Any other argument is passed as a string to the
     * element's own removeChild(String).
     */
    public void removeChild(Object arg0) {
        if (arg0 instanceof V8Object) {
            V8Object v8Object = (V8Object) arg0;
            String key = v8Object.getString("tiny_js_uuid");

            TmlDocument document = (TmlDocument) tmlElement.getOwnerDocument();
            final TmlElement child = document.usedByJS.get(key);
            this.tmlElement.removeChildByNode(child);
            if (tmlElement.getRenderable() != null) {
                Handler handler = tmlElement.getRenderable().getHandler();
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                tmlElement.removeChild(child);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 0);
                }
            }

        } else {
            // For a non-object argument, its string form is used, for example an id or a name.
            tmlElement.removeChild(arg0.toString());
        }

    }

    /**
     * clear all children of an element
     */
    public void removeChildren() {
        tmlElement.removeChildren();
    }

    public void removeDayInfo(String arg1) {
        if (tmlElement instanceof WidgetElement) {
            ((WidgetElement) tmlElement).setSelectedDay(arg1);
        }
    }

    public void routePlan(Object arg1, V8Function arg2) {
        if (tmlElement instanceof WidgetElement) {
            ((WidgetElement) tmlElement).planRoute(arg1, arg2);
        }
    }

    /**
     * Both arguments are twinned because they are used later in the permission callback, after
     * this call has returned. The storage permission is requested first. The callback then
     * captures the rendered view, saves it, and calls the success function with the file URI, or
     * undefined if saving failed.
     */
    public void saveImage(V8Object arg1, final V8Function arg4) {
        final V8Object twinOptions = arg1.twin();
        final V8Function twinSuccess = arg4.twin();
        tmlElement.getContext()
                .requestPermission(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Boolean isSaveToGallary = false;
                        // The option key is read as spelled. Boolean.parseBoolean accepts "true"
                        // in any case, and every other value counts as false.
                        if (twinOptions.contains("saveToGallary")) {
                            if (Boolean.parseBoolean(twinOptions.get("saveToGallary").toString())) {
                                isSaveToGallary = true;
                            }
                        }
                        Bitmap bitmap = convertViewToBitmap(tmlElement.getRenderable());
                        String path = saveImageToGallery(tmlElement.getContext().context, bitmap, isSaveToGallary);
                        // Skips the callback if the runtime was released while waiting for the
                        // permission.
                        if (!v8.isReleased()) {
                            V8Array array = new V8Array(v8);
                            if (path != null) {
                                array.push(path);
                            } else {
                                array.push(V8.getUndefined());
                            }
                            twinSuccess.call(v8, array);
                            array.release();
                        }

                    }
                }, null, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Converts script units to pixels with TinyContext.ratio, so 100 with a ratio of 3 scrolls
     * vertically by 300. Vertical scrollers get y1; their branches are separate checks, so an
     * element matching several kinds scrolls once for each.
     */
    public void scrollTo(Object distance) {
        int y1 = (int) (Double.parseDouble(distance + "") * TinyContext.ratio);

        if (tmlElement instanceof FullWidthElement) {
            tmlElement.scrollTo(0, y1);
        }
        // Spans scroll horizontally, so the value goes into x, which TmlElement.scrollTo scales
        // itself. The other element kinds listed here scroll vertically. Any other kind ignores
        // the call.
        if (tmlElement instanceof TmlSpan) {
            tmlElement.scrollTo((int) Double.parseDouble(distance + ""), 0);
        }
        if (tmlElement instanceof FullSizeElement) {
            tmlElement.scrollTo(0, y1);
        }
        if (tmlElement instanceof DataListElement) {
            tmlElement.scrollTo(0, y1);
        }

    }

    /**
     * scroll to a element specified by id
     *
     * @param elementId element's id
     */
    public void scrollToElement(String elementId) {
        // The local tmlElement hides the field: it is the target found by id in the same document,
        // and the field is still the element that scrolls. Templates use their index minus one,
        // clamped at 0. Other targets use their rendered y divided by ratio, so scrollTo
        // multiplies it back; for example, y 600 with ratio 3 gives 200, which becomes 600 again.
        // A missing or unrendered target does nothing.
        TmlElement tmlElement = (TmlElement) this.tmlElement.getOwnerDocument().getElementById(elementId);
        if (tmlElement != null && tmlElement.getRenderable() != null) {
            int mY;
            if (tmlElement instanceof TmlTemplate) {
                mY = tmlElement.getIndex() - 1;
                if (mY < 0) {
                    mY = 0;
                }
            } else {
                mY = (int) (tmlElement.getRenderable().getY() / TinyContext.ratio);
            }
            scrollTo(mY);
        }
    }

    /**
     * Selects the data-list item at the given integer index, passing the flag parsed from its
     * string. Parse errors and selection errors are caught and logged.
     */
    public void scrollToY(Object arg1, Object arg5) {
        if (tmlElement instanceof DataListElement) {
            DataList box = (DataList) tmlElement.getRenderable();
            if (box != null) {
                try {
                    box.selectItem(Integer.parseInt(arg1.toString()), Boolean.valueOf(arg5.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the item index and flag to the data-list model directly, without going through the
     * renderable.
     */
    public void scrollTop(int arg1, boolean arg2) {
        if (tmlElement instanceof DataListElement) {
            ((DataListElement) tmlElement).setItemSelected(arg1, arg2);
        }
    }

    public void search(Object arg1, V8Function... arg2) {
        if (tmlElement instanceof WidgetElement) {
            ((WidgetElement) tmlElement).search(arg1, arg2);
        }
    }

    /**
     * "class" is routed through setClass. All values are turned into strings, so the number 3 is
     * stored as "3".
     */
    public void setAttribute(String argName, Object argValue) {
        if (argName.equals("class")) {
            tmlElement.setClass(argName, argValue.toString());
        } else {
            tmlElement.setAttribute(argName, argValue.toString());
        }
    }

    /**
     * A paging element gets the page and a parsed boolean flag; a widget gets only the page, as
     * text.
     */
    public void setCurrentPage(Object arg1, Object arg2) {
        if (tmlElement instanceof TmlPaging) {
            ((TmlPaging) tmlElement).setCurrentPage(arg1.toString(), Boolean.valueOf(arg2.toString()));
        }
        if (tmlElement instanceof WidgetElement) {
            ((WidgetElement) tmlElement).setPageNumber(arg1.toString());
        }
    }

    /**
     * Checks the kinds one after another. A web view receives the whole argument array, while the
     * data-list, widget and image branches use only the first argument: as an array for lists and
     * widgets, and as base64 text for an image.
     */
    public void setData(Object... arg1) {
        if (tmlElement instanceof WebViewElement) {
            ((WebViewElement) tmlElement).loadContent(arg1);
        }
        if (tmlElement instanceof DataListElement) {
            Box box = ((DataListElement) tmlElement).getRenderable();
            if (box != null) {
                ((DataList) box).setData((V8Array) arg1[0]);
            }
        }
        if (tmlElement instanceof WidgetElement) {
            ((WidgetElement) tmlElement).setWidgetData((V8Array) arg1[0]);
        }
        if (tmlElement instanceof ImageElement) {
            ((ImageElement) tmlElement).setBase64Image(arg1[0].toString());
        }
    }

    public void setDayInfo(String arg1, V8Object arg2) {
        if (tmlElement instanceof WidgetElement) {
            ((WidgetElement) tmlElement).setDayAttributes(arg1, arg2.twin());
        }
    }

    public void setEnabledDay(V8Object arg1) {
        if (tmlElement instanceof WidgetElement) {
            ((WidgetElement) tmlElement).setEnabledDays(arg1);
        }
    }

    /**
     * Only full-width elements with a renderable take the setting; their renderable is treated as
     * a VSBox.
     */
    public void setOverScroll(Object arg1) {
        if (tmlElement instanceof FullWidthElement) {
            if (tmlElement.getRenderable() != null) {
                ((VSBox) tmlElement.getRenderable()).setOverScroll(arg1);
            }
        }
    }

    /**
     * Embeds and widgets each receive the name and value; both checks run independently.
     */
    public void setParam(String arg1, Object arg2) {
        if (tmlElement instanceof EmbedElement) {
            ((EmbedElement) tmlElement).setEmbedParam(arg1, arg2);
        }
        if (tmlElement instanceof WidgetElement) {
            ((WidgetElement) tmlElement).setWidgetParam(arg1, arg2);
        }
    }

    /**
     * Takes effect only after the data list has been rendered, because it configures the DataList
     * view.
     */
    public void setRefreshBottom(V8Object arg1) {
        if (tmlElement instanceof DataListElement) {
            DataList box = (DataList) ((DataListElement) tmlElement).getRenderable();
            if (box != null) {
                box.setRefreshBottom(arg1);
            }
        }
    }

    public void setRefreshTop(V8Object arg1) {
        if (tmlElement instanceof DataListElement) {
            DataList box = (DataList) ((DataListElement) tmlElement).getRenderable();
            if (box != null) {
                box.setRefreshTop(arg1);
            }
        }
    }

    public void setRightBtn(V8Array arg1) {
        if (tmlElement instanceof DataListElement) {
            DataList box = (DataList) ((DataListElement) tmlElement).getRenderable();
            if (box != null) {
                box.setRightBtn(arg1);
            }
        }
    }

    /**
     * The two integers are passed unchanged to an input element's selection.
     */
    public void setSelection(int arg1, int arg5) {
        if (tmlElement instanceof InputElement) {
            ((InputElement) tmlElement).setSelection(arg1, arg5);
        }
    }

    /**
     * Stores the value as a single inline declaration on the element, then runs extra steps for
     * some keys. Text elements always recompute their lines. Finally, "transform" and "opacity"
     * redraw without a new layout, while other keys trigger a full invalidate.
     */
    public void setStyle(String key, Object value) {
        Declaration declaration = new Declaration(null);
        declaration.setPropertyName(key);
        declaration.addValue(value.toString());
        tmlElement.addInlineStyle(declaration);
        if (key.equals("visibility")) {
            // Visibility changes need the element's visibility state reset to follow the new
            // inline value.
            tmlElement.resetVisibility();
        }
        if (key.equals("background-image")) {
        }
        if (key.equals("background9-image")) {
            tmlElement.background9 = null;
        }

        if (key.equals("font-fit")) {
            // For "font-fit", an input element also receives the value through insertText.
            if (tmlElement instanceof InputElement) {
                ((InputElement) tmlElement).insertText(value.toString());
            }
        }
        if (tmlElement instanceof TextElement) {
            ((TextElement) tmlElement).recalculateLines();
        }
        TinyLog.i(TAG, "setStyle:" + key + " " + value + " " + tmlElement);

        // These two properties do not change the element's size, so the layout step can be
        // skipped.
        if ("transform".equals(key) || "opacity".equals(key)) {
            tmlElement.invalidateWithoutLayout();
        } else if ("xx".equals(key)) {
            tmlElement.getRenderable().layout(0, 0, 1080, 1900);
        } else {
            tmlElement.invalidate();
        }
    }

    public void setUnEnabledDay(V8Object arg1) {
        if (tmlElement instanceof WidgetElement) {
            ((WidgetElement) tmlElement).setUnEnabledDays(arg1);
        }
    }

    /**
     * Parses a float and truncates it, so "10.6" sets x to 10.
     */
    public void setX(Object x1) {
        int x2 = (int) Float.parseFloat(x1.toString());
        tmlElement.setX(x2);
    }

    public void setY(Object y1) {
        int y2 = (int) Float.parseFloat(y1.toString());
        tmlElement.setY(y2);
    }

    public void startAnimations() {
        tmlElement.startAnimations();
    }

    /**
     * Twinned so the callback stays usable after this call returns, until the animations finish.
     */
    public void startAnimationsCallback(V8Function arg1) {
        tmlElement.startAnimationsCallback(arg1.twin());
    }

    /**
     * Starts a refresh from the top of a rendered data list; does nothing before rendering or for
     * other kinds.
     */
    public void startRefreshTop() {
        if (tmlElement instanceof DataListElement) {
            DataList box = (DataList) ((DataListElement) tmlElement).getRenderable();
            if (box != null) {
                box.refreshFromStart();
            }
        }
    }

    public void stopAnimations() {
        tmlElement.stopAnimations();
    }

    public void submit() {

    }

    public String tagName() {
        return tmlElement.getTagName();
    }

    /**
     * Serializes this element with its subtree, unlike innerTML, which returns only the children.
     */
    public String toTML() {
        return tmlElement.toTMLString();
    }
}
