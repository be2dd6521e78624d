/*
 * Callback told the running total of bytes written so far.
 */
package cn.valbetor.tiny.net;

public interface ByteListener {
	public void onBytesWritten(long bytesWritten);
}
