/*
 * On attach, runs the superclass attach step first and then reads the name and src attributes.
 */
package cn.valbetor.tiny.tml.dom.impl;

public class FrameElement extends TmlElement {
    /*
     * 挂载时读取 name 和 src 属性
     */
    @Override
    protected void attacted() {
        super.attacted();

        String name = getAttribute("name");
        String src = getAttribute("src");
    }
}
