/*
 * Callbacks a Request uses to report transfer counts, progress, errors, and either a deserialized
 * object or raw bytes with headers.
 */
package cn.valbetor.tiny.net;

import org.apache.http.Header;

public interface RequestListener {
	public void onTransferred(long value, long valueMax);

	public void onProgress(long value);

	public void onError(Object result, Object... key);

	public void onData(Object result);

	public void onData(byte[] body, Header[] headers);

}
