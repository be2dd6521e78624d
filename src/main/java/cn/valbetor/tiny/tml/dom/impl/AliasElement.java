/*
 * A distinct TmlSpan subtype that adds no fields or methods of its own.
 */
package cn.valbetor.tiny.tml.dom.impl;

public class AliasElement extends TmlSpan {

}
