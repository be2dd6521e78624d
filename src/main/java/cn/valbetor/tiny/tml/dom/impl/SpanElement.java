/*
 * Span element that adds nothing to TmlElement beyond its constructor.
 */
package cn.valbetor.tiny.tml.dom.impl;

/**
 * Span容器
 */
public class SpanElement extends TmlElement {


    public SpanElement() {
        super();
    }

}
