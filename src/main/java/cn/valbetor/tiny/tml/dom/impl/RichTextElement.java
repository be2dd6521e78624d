/*
 * A TextElement subtype with no additions, so collectLines recurses into it like any TextElement.
 */
package cn.valbetor.tiny.tml.dom.impl;

public class RichTextElement extends TextElement {
}
