/*
 * Backs the script-side document object: each lookup asks the FrameDocument for FrameElements and
 * wraps each hit in a new Element plus a V8Object whose methods call that Element, with the
 * script's Element.prototype as its prototype. Lookups that find nothing give V8 undefined, or an
 * empty array for tag names. getDocumentElement builds its wrapper inline, while getElementById
 * and getElementsByTagName go through toScriptElement. The runtime given at construction is used
 * for every object, prototype lookup and registration.
 */
package cn.valbetor.tiny.frame.script;

import cn.valbetor.tiny.frame.dom.view.FrameDocument;
import cn.valbetor.tiny.frame.dom.view.FrameElement;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import java.util.List;

/**
 * document的java层实现，供js调用
 */
public class Document {
    /**
     * Queried by every lookup below; set only in the constructor.
     */
    private FrameDocument tmlDocument;
    /**
     * Runtime in which every wrapper, array and method registration is created.
     */
    private V8 v8;

    /**
     * 构造函数，保存tml文档及v8运行环境
     */
    public Document(FrameDocument tmlDocument, V8 v8) {
        this.v8 = v8;
        this.tmlDocument = tmlDocument;
    }

    /**
     * 给html元素添加事件监听
     */
    public void addEventListener(String eventType, V8Function function) {
        ((FrameElement) tmlDocument.getHtmlElement()).addHandler(eventType, function.twin());
    }

    /**
     * 得到其documentElement并组装，变成一个js中的绑定类
     */
    public Object getDocumentElement() {
        FrameElement tml_element = (FrameElement) tmlDocument.getHtmlElement();
        // A null html element yields script undefined instead of an empty wrapper.
        if (tml_element == null) {
            return V8.getUndefined();
        }

        // A new Element is built for each call, and its methods are registered on the script
        // element itself, so each script element reaches its own Java element.
        Element element = new Element(tml_element, v8);
        v8.registerJavaMethod(element, "init", "Element", new Class<?>[] { V8Object.class, String[].class });
        V8Object scriptElement = new V8Object(v8);
        // Reading Element.prototype works because the line above has just registered Element as a
        // global function, so this order must be kept.
        V8Object prototype = v8.executeObjectScript("Element.prototype");
        scriptElement.registerJavaMethod(element, "setAttribute", "setAttribute", new Class<?>[] { String.class, Object.class });
        scriptElement.registerJavaMethod(element, "setStyle", "setStyle", new Class<?>[] { String.class, String.class });
        scriptElement.registerJavaMethod(element, "attributeForName", "attributeForName", new Class<?>[] { String.class });
        scriptElement.registerJavaMethod(element, "getSelectedIndex", "getSelectedIndex", new Class<?>[] {});
        scriptElement.registerJavaMethod(element, "setSelectedIndex", "setSelectedIndex", new Class<?>[] { int.class });
        scriptElement.setPrototype(prototype);
        // Only this Java handle is released; the script element keeps its link to the prototype.
        prototype.release();
        return scriptElement;
    }

    /**
     * 根据id获取元素，同样组装并返回
     */
    public Object getElementById(String name) {
        FrameElement tml_element = (FrameElement) tmlDocument.getElementById(name);
        // An unknown id yields script undefined, not null.
        if (tml_element == null) {
            return V8.getUndefined();
        }

        return toScriptElement(tml_element);
    }

    /**
     * Wraps tml_element in a script element whose methods are registered on the script element
     * itself.
     */
    private V8Object toScriptElement(FrameElement tml_element) {
        Element element = new Element(tml_element, v8);
        v8.registerJavaMethod(element, "init", "Element", new Class<?>[] { V8Object.class, String[].class });
        V8Object scriptElement = new V8Object(v8);
        // Same prototype handling as in getDocumentElement: Element exists as a function once the
        // line above has run.
        V8Object prototype = v8.executeObjectScript("Element.prototype");
        scriptElement.registerJavaMethod(element, "setAttribute", "setAttribute", new Class<?>[] { String.class, Object.class });
        scriptElement.registerJavaMethod(element, "setStyle", "setStyle", new Class<?>[] { String.class, String.class });
        scriptElement.registerJavaMethod(element, "getSelectedIndex", "getSelectedIndex", new Class<?>[] {});
        // These methods include selectIndex, addEventListener and push, which getDocumentElement
        // does not register, but leave out setSelectedIndex and attributeForName.
        scriptElement.registerJavaMethod(element, "selectIndex", "selectIndex", new Class<?>[] { Object.class });
        scriptElement.registerJavaMethod(element, "addEventListener", "addEventListener", new Class<?>[] {
                String.class, V8Function.class });
        scriptElement.registerJavaMethod(element, "push", "push", new Class<?>[] { V8Object.class });

        scriptElement.setPrototype(prototype);
        prototype.release();
        return scriptElement;

    }

    /**
     * 根据标签名获取一组元素
     */
    public V8Array getElementsByTagName(String name) {
        // Null and empty lists both end in an empty V8Array.
        List<FrameElement> list = tmlDocument.getElementsByTagName(name);
        if (list != null) {
            V8Array array = new V8Array(v8);
            for (FrameElement tml_element : list) {
                V8Object scriptElement = toScriptElement(tml_element);
                array.push(scriptElement);
                // The array keeps its own reference to the pushed object, so each Java handle is
                // released right after its push.
                scriptElement.release();
            }
            return array;
        } else {
            V8Array array = new V8Array(v8);
            return array;
        }
    }
}
