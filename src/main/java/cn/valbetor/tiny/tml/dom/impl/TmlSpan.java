/*
 * Element for the span tag, with no behaviour beyond TmlElement.
 */
package cn.valbetor.tiny.tml.dom.impl;

public class TmlSpan  extends TmlElement {

}
