/*
 * A distinct TmlElement subtype that adds no fields or methods of its own.
 */
package cn.valbetor.tiny.tml.dom.impl;

public class BasicElement extends TmlElement {

}
