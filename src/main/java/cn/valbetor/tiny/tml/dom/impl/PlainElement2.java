/*
 * Plain element that adds nothing to TmlElement beyond its constructor.
 */
package cn.valbetor.tiny.tml.dom.impl;

/**
 * 无状态的元素
 */
public class PlainElement2 extends TmlElement{
    
    public PlainElement2(){
        super();
    }

}
