package cn.valbetor.tiny.tml.dom.impl;

/**
 * 默认的 Element 节点。
 * 
 */
public class DefaultElement extends ValueElement2 {

}
