/*
 * Its only behaviour is toString, which returns a fixed JSON object naming the keepAlive command.
 */
package cn.valbetor.tiny.frame.debug;

/**
 * The keep-alive that TinyDebug sends over the IDE socket; sendObject writes its text form.
 */
public class KeepAliveMessage {

	@Override
	public String toString() {
		return "{\"command\":\"keepAlive\"}";
	}
}
