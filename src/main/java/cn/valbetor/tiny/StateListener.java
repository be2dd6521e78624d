/*
 * Callback whose stateChanged receives one of the codes below: 0 loaded, 1 load error, 2 scripts
 * loaded.
 */
package cn.valbetor.tiny;

public interface StateListener {

	public static final int TML_LOADED = 0;
	
	public static final int TML_LOADED_ERROR = 1;
	
	public static final int TML_SCRIPTS_LOADED = 2;
	
	public void stateChanged(int which);
	
}
