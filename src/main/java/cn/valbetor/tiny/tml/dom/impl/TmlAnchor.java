/*
 * Element for the a tag, with all behaviour inherited from TextElement.
 */
package cn.valbetor.tiny.tml.dom.impl;

public class TmlAnchor  extends TextElement {

}
