/*
 * Receives page load state codes: navigate reports 0 once a page is shown and 1 when fetching it
 * fails.
 */
package cn.valbetor.tiny.frame;

/**
 * 页面加载状态监听器
 */
public interface StateListener2 {

	public void onStateChanged(int state);

}
