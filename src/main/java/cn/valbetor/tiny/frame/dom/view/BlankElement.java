/*
 * An element subclass that adds nothing to the behaviour it inherits from FrameElement.
 */
package cn.valbetor.tiny.frame.dom.view;

public class BlankElement extends FrameElement{
}
