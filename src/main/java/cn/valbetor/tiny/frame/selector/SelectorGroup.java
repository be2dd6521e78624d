package cn.valbetor.tiny.frame.selector;

/**
 * Selector group for comma-separated selectors
 * 
 */
public class SelectorGroup extends CompositeSelector {

}
