/*
 * Event object posted through MessageManager; equality compares only messageName, so same-named
 * messages with different payloads are equal, and release drops the payload.
 */
package cn.valbetor.tiny.message;

public class Message {
	public static final int BROADCAST = 0;
	public static final int PEER = 1;
	
	public int messageType = BROADCAST;
	public String messageName;
	public Object message;
	public Object sender;
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Message)
			return messageName.equals(((Message)o).messageName);
		else
			return false;
	}
	
	public void release(){
		message = null;
	}
}
