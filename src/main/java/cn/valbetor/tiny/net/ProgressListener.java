/*
 * Callback for integer progress updates, one variant also carrying a response object.
 */
package cn.valbetor.tiny.net;

public interface ProgressListener {

	public void onProgress(int progress);

	public void onProgress(int progress, Object response);
}
