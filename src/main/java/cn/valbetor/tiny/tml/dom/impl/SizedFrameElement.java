/*
 * Adds nothing to FullWidthElement, so it inherits that class's default 100% width.
 */
package cn.valbetor.tiny.tml.dom.impl;

public class SizedFrameElement extends FullWidthElement {

}
