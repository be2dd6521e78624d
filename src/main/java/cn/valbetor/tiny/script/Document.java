/*
 * Bridges a TML document to V8 script: lookup and factory methods wrap TmlElement nodes in Element
 * objects that script can call into. Each element wrapper gets a random id, stored on itself and
 * as a key in tmlDocument.usedByJS that maps back to its node. Each wrapper also gets a prototype
 * read from Element.prototype, onto which register binds the element's Java methods. Events get a
 * prototype but no id, text nodes are plain objects, and the document element gets a reduced
 * prototype with no id.
 */
package cn.valbetor.tiny.script;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import java.util.List;
import java.util.UUID;

public class Document {

    private TmlDocument tmlDocument;
    private V8 v8;
    /**
     * Property name under which each element wrapper carries its random id; the same id is the key
     * for that node in tmlDocument.usedByJS.
     */
    public static final String UUID_STRING = "tiny_js_uuid";
    /**
     * Property name under which createTextNode stores the node's text.
     */
    public static final String TEXT_STRING = "tiny_js_test";
    private static final String TAG = "scriptv8"+Document.class.getSimpleName();

    public Document(TmlDocument tmlDocument, V8 v8) {
        this.v8 = v8;
        this.tmlDocument = tmlDocument;
    }

    /**
     * Binds each listed Java method of element onto the given object under the same JS name. The
     * class array selects which Java overload is bound, so it must match a method signature on
     * Element. Script can only call an element method that is registered here.
     */
    public static void register(V8Object v8Object, Element element) {
        v8Object.registerJavaMethod(element, "setAttribute", "setAttribute", new Class<?>[]{String.class, Object.class});
        v8Object.registerJavaMethod(element, "removeChild", "removeChild", new Class<?>[]{Object.class});
        v8Object.registerJavaMethod(element, "removeChildren", "removeChildren", new Class<?>[]{});
        v8Object.registerJavaMethod(element, "setStyle", "setStyle", new Class<?>[]{String.class, Object.class});
        v8Object.registerJavaMethod(element, "getStyle", "getStyle", new Class<?>[]{String.class});
        v8Object.registerJavaMethod(element, "attributeForName", "attributeForName", new Class<?>[]{String.class});
        v8Object.registerJavaMethod(element, "insertInnerTML", "insertInnerTML", new Class<?>[]{String.class, String.class});
        v8Object.registerJavaMethod(element, "insertInnerTMLByIndex", "insertInnerTMLByIndex", new Class<?>[]{Object.class , String.class });
        v8Object.registerJavaMethod(element, "getWidth", "getWidth", new Class<?>[]{});
        v8Object.registerJavaMethod(element, "getHeight", "getHeight", new Class<?>[]{});
        v8Object.registerJavaMethod(element, "focus", "focus", new Class<?>[]{});
        v8Object.registerJavaMethod(element, "scrollTop", "scrollTop", new Class<?>[]{int.class ,boolean.class });
        v8Object.registerJavaMethod(element, "play", "play", new Class<?>[]{});
        v8Object.registerJavaMethod(element, "pause", "pause", new Class<?>[]{});
        v8Object.registerJavaMethod(element, "blur", "blur", new Class<?>[]{});
        v8Object.registerJavaMethod(element, "addEventListener", "addEventListener", new Class<?>[]{String.class, V8Function.class});
        v8Object.registerJavaMethod(element, "addAnimation", "addAnimation", new Class<?>[]{String.class, Object.class, Object.class, Object.class, Object[].class});
        v8Object.registerJavaMethod(element, "startAnimations", "startAnimations", new Class<?>[]{});
        v8Object.registerJavaMethod(element, "startAnimationsCallback", "startAnimationsCallback", new Class<?>[]{V8Function.class});
        v8Object.registerJavaMethod(element, "stopAnimations", "stopAnimations", new Class<?>[]{});
        v8Object.registerJavaMethod(element, "scrollToElement", "scrollToElement", new Class<?>[]{String.class});
        v8Object.registerJavaMethod(element, "setData", "setData", new Class<?>[]{Object[].class});
        v8Object.registerJavaMethod(element, "postUrl", "postUrl", new Class<?>[]{Object.class, Object.class});
        v8Object.registerJavaMethod(element, "appendData", "appendData", new Class<?>[]{Object.class});
        v8Object.registerJavaMethod(element, "insertData", "insertData", new Class<?>[]{Object.class, Object.class});
        v8Object.registerJavaMethod(element, "deleteByIndex", "deleteByIndex", new Class<?>[]{Object.class});
        v8Object.registerJavaMethod(element, "endRefreshTop", "endRefreshTop", new Class<?>[]{});
        v8Object.registerJavaMethod(element, "endRefreshBottom", "endRefreshBottom", new Class<?>[]{});
        v8Object.registerJavaMethod(element, "startRefreshTop", "startRefreshTop", new Class<?>[]{});
        v8Object.registerJavaMethod(element, "setRefreshTop", "setRefreshTop", new Class<?>[]{V8Object.class});
        v8Object.registerJavaMethod(element, "setRefreshBottom", "setRefreshBottom", new Class<?>[]{V8Object.class});
        v8Object.registerJavaMethod(element, "setRightBtn", "setRightBtn", new Class<?>[]{V8Array.class});
        v8Object.registerJavaMethod(element, "getData", "getData", new Class<?>[]{});
        v8Object.registerJavaMethod(element, "setParam", "setParam", new Class<?>[]{String.class,Object.class});
        v8Object.registerJavaMethod(element, "executeScript", "executeScript", new Class<?>[]{String.class});

        //日历
        v8Object.registerJavaMethod(element, "setEnabledDay", "setEnabledDay", new Class<?>[]{V8Object.class});
        v8Object.registerJavaMethod(element, "setUnEnabledDay", "setUnEnabledDay", new Class<?>[]{V8Object.class});
        v8Object.registerJavaMethod(element, "setDayInfo", "setDayInfo", new Class<?>[]{String.class, V8Object.class});
        v8Object.registerJavaMethod(element, "removeDayInfo", "removeDayInfo", new Class<?>[]{String.class});

        //地图
        v8Object.registerJavaMethod(element, "addMarkers", "addMarkers", new Class<?>[]{V8Array.class});
        v8Object.registerJavaMethod(element, "clearMarkers", "clearMarkers", new Class<?>[]{});
        v8Object.registerJavaMethod(element, "setCurrentPage", "setCurrentPage", new Class<?>[]{Object.class, Object.class});
        v8Object.registerJavaMethod(element, "search", "search", new Class<?>[]{Object.class, V8Function[].class});
        v8Object.registerJavaMethod(element, "routePlan", "routePlan", new Class<?>[]{Object.class, V8Function.class});
        v8Object.registerJavaMethod(element, "getBounds", "getBounds", new Class<?>[]{});

        ///选择文本
        v8Object.registerJavaMethod(element,"setSelection","setSelection",new Class<?>[]{int.class,int.class});

        v8Object.registerJavaMethod(element,"scrollToY","scrollToY",new Class<?>[]{Object.class,Object.class});
        v8Object.registerJavaMethod(element,"getX","getX",new Class<?>[]{});
        v8Object.registerJavaMethod(element,"getY","getY",new Class<?>[]{});
        v8Object.registerJavaMethod(element,"getXonScreen","getXonScreen",new Class<?>[]{});
        v8Object.registerJavaMethod(element,"getYonScreen","getYonScreen",new Class<?>[]{});
        v8Object.registerJavaMethod(element,"appendChild","appendChild",new Class<?>[]{Object.class});
        v8Object.registerJavaMethod(element,"getElementsByTagName","getElementsByTagName",new Class<?>[]{String.class});
        v8Object.registerJavaMethod(element,"insertBefore","insertBefore",new Class<?>[]{V8Object.class,V8Object[].class});
        v8Object.registerJavaMethod(element,"childNodes","childNodes",new Class<?>[]{});
        v8Object.registerJavaMethod(element,"innerTML","innerTML",new Class<?>[]{});
        v8Object.registerJavaMethod(element,"tagName","tagName",new Class<?>[]{});
        v8Object.registerJavaMethod(element,"toTML","toTML",new Class<?>[]{});
        v8Object.registerJavaMethod(element,"parentNode","parentNode",new Class<?>[]{});
        v8Object.registerJavaMethod(element,"firstChild","firstChild",new Class<?>[]{});
        v8Object.registerJavaMethod(element,"lastChild","lastChild",new Class<?>[]{});
        v8Object.registerJavaMethod(element,"scrollTo","scrollTo",new Class<?>[]{Object.class});
        v8Object.registerJavaMethod(element,"nodeName","nodeName",new Class<?>[]{});
        v8Object.registerJavaMethod(element,"saveImage","saveImage",new Class<?>[]{V8Object.class,V8Function.class});
        v8Object.registerJavaMethod(element,"offsetX","offsetX",new Class<?>[]{Object.class});
        v8Object.registerJavaMethod(element,"offsetY","offsetY",new Class<?>[]{Object.class});
        v8Object.registerJavaMethod(element,"setX","setX",new Class<?>[]{Object.class});
        v8Object.registerJavaMethod(element,"setY","setY",new Class<?>[]{Object.class});
        v8Object.registerJavaMethod(element,"setOverScroll","setOverScroll",new Class<?>[]{Object.class});
        v8Object.registerJavaMethod(element,"dispatchEvent","dispatchEvent",new Class<?>[]{Object.class});
        v8Object.registerJavaMethod(element,"goBack","goBack",new Class<?>[]{});
    }


    /**
     * Binds the listener on the root element, so document-level listeners share the root's event
     * bindings. The root must be a TmlElement or the cast throws.
     */
    public void addEventListener(String name, V8Function function) {
        TmlElement element = (TmlElement) tmlDocument.getDocumentElement();
        element.bindEventCall(name, function);
    }

    public Object createElement(String name) {
        TmlElement node = (TmlElement) tmlDocument.createElement(name);
        node.setNodeType(2);
        node.setNodeName(name);

        Element element = new Element(node, v8);
        // The global Element function is registered for this wrapper before Element.prototype is
        // read below. The methods then bound on that prototype dispatch to this element.
        v8.registerJavaMethod(element, "init", "Element", new Class<?>[]{V8Object.class, String[].class});

        String s = UUID.randomUUID().toString();
        // The random id links the script object back to its node: it is stored on the wrapper and
        // used as the key in usedByJS. Here usedByJS is assumed non-null.
        element.add(UUID_STRING, s);
        tmlDocument.usedByJS.put(s, node);

        // executeObjectScript returns a new handle that Java must release. It is released only
        // after setPrototype, which keeps the link on the script side.
        V8Object protoElement = v8.executeObjectScript("Element.prototype");

        register(protoElement, element);

        element.setPrototype(protoElement);
        protoElement.release();

        return element;
    }

    public Object createEvent(String name) {

        // An event wraps the document's context rather than a node, and gets no id or usedByJS
        // entry.
        Event event = new Event(tmlDocument.getContext(), v8);
        // carries Event.prototype (initEvent), as createElement's elements carry Element.prototype
        V8Object protoEvent = v8.executeObjectScript("Event.prototype");
        event.setPrototype(protoEvent);
        protoEvent.release();
        return event;
    }

    /**
     * Returns a plain object, not an Element, holding only text.toString() under TEXT_STRING; text
     * must be non-null or toString throws.
     */
    public Object createTextNode(Object text) {
        V8Object v8Object = new V8Object(v8);
        v8Object.add(TEXT_STRING, text.toString());
        return v8Object;
    }

    /**
     * Returns a plain V8Object rather than the Element wrapper, and records no id in usedByJS. Its
     * prototype exposes only setAttribute, setStyle and attributeForName, all bound to the root's
     * Element. Returns undefined when the document has no root.
     */
    public Object getDocumentElement() {
        TmlElement node = (TmlElement) tmlDocument.getDocumentElement();
        if (node == null) {
            return V8.getUndefined();
        }
        Element element = new Element(node, v8);
        v8.registerJavaMethod(element, "init", "Element", new Class<?>[]{V8Object.class, String[].class});

        // Script calls on this object reach the root's Element only through the three methods
        // bound on its prototype below.
        V8Object v8Object = new V8Object(v8);
        V8Object v8Object2 = v8.executeObjectScript("Element.prototype");

        v8Object2.registerJavaMethod(element, "setAttribute", "setAttribute", new Class<?>[]{String.class, Object.class});
        v8Object2.registerJavaMethod(element, "setStyle", "setStyle", new Class<?>[]{String.class, Object.class});
        v8Object2.registerJavaMethod(element, "attributeForName", "attributeForName", new Class<?>[]{String.class});

        v8Object.setPrototype(v8Object2);
        v8Object2.release();

        return v8Object;
    }

    /**
     * Returns undefined when no node has the id. Returns null when any exception is thrown, after
     * printing and logging it, so script should treat both results as not found.
     */
    public Object getElementById(Object text) {
        try {
            String id = text.toString();
            TinyLog.d(TAG, "getElementById " + id);
            TmlElement node = (TmlElement) tmlDocument.getElementById(id);

            if (node == null) {

                // The warning includes the document's base URI so that a missing id can be traced
                // to its page.
                TinyLog.w(TAG, tmlDocument.getBaseURI() + " getElementById " + id);
                return V8.getUndefined();
            }

            Element element = new Element(node, v8);
            v8.registerJavaMethod(element, "init", "Element", new Class<?>[]{V8Object.class, String[].class});

            String s = UUID.randomUUID().toString();
            element.add(UUID_STRING, s);
            // Here the id is recorded only when usedByJS exists; the wrapper is returned either
            // way, but its id then maps to no node.
            if(tmlDocument.usedByJS!=null)
            tmlDocument.usedByJS.put(s, node);

            V8Object protoElement = v8.executeObjectScript("Element.prototype");

            register(protoElement, element);

            element.setPrototype(protoElement);
            protoElement.release();

            return element;
        } catch (Exception e) {
            e.printStackTrace();
            TinyLog.i(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Builds a fresh wrapper, id and prototype for every match, so repeated calls give distinct
     * script objects for the same node and add new usedByJS entries each time. A null list yields
     * an empty array.
     */
    public V8Array getElementsByTagName(String tagName) {
        List<TmlElement> list = tmlDocument.getElementsByTagName(tagName);
        if (list != null) {
            // The returned array is a new native handle that the caller owns.
            V8Array v8Array = new V8Array(v8);
            for (TmlElement node :
                    list) {
                Element element = new Element(node, v8);
                v8.registerJavaMethod(element, "init", "Element", new Class<?>[]{V8Object.class, String[].class});

                String s = UUID.randomUUID().toString();
                element.add(UUID_STRING, s);
                tmlDocument.usedByJS.put(s, node);

                V8Object protoElement = v8.executeObjectScript("Element.prototype");

                register(protoElement, element);

                element.setPrototype(protoElement);
                protoElement.release();

                v8Array.push(element);
            }

            return v8Array;
        }
        return new V8Array(v8);
    }

}
