/*
 * Callback contract for objects passed to MessageManager.addReceiver.
 */
package cn.valbetor.tiny.message;

public interface MessageReceiver{
	public void onMessage(Message msg);
}
