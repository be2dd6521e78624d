/*
 * Callback with a single method taking an int message, an int lockId and an untyped parameter.
 */
package cn.valbetor.tiny;

public interface ResultListener
{

	public void onResult(int message, int lockId, Object param);

}
