/*
 * Process-wide wrapper over the default EventBus, created lazily through the Holder class idiom.
 * Receivers are registered or unregistered only when their current state differs, so repeated
 * calls don't reach EventBus twice. sendMessage posts a normal event, while removeMessage clears a
 * sticky copy of an equal event. start and stop do nothing.
 */
package cn.valbetor.tiny.message;

import org.greenrobot.eventbus.EventBus;

public class MessageManager {

	private MessageManager() {

	}

	/**
	 * 获取实例
	 */
	public static final MessageManager getInstance() {
		return Holder.INSTANCE;
	}

	public void addReceiver(MessageReceiver receiver) {
		if (!EventBus.getDefault().isRegistered((Object) receiver))
		{
			EventBus.getDefault().register((Object) receiver);
		}
	}

	public void removeMessage(Message data)
	{
		EventBus.getDefault().removeStickyEvent(data);
	}
	
	public void removeReceiver(MessageReceiver receiver) {
		if (EventBus.getDefault().isRegistered((Object) receiver))
		{
			EventBus.getDefault().unregister((Object) receiver);
		}
	}

	public void sendMessage(Message msg) {
		EventBus.getDefault().post(msg);
	}

	public void start() {

	}

	public void stop() {

	}

	private static class Holder {
		private static final MessageManager INSTANCE = new MessageManager();
	}

}
