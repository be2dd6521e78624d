/*
 * Pairs a keystore id with its password characters; NetClient keeps these in a string-keyed map
 * via setKeystore. The array is stored by reference, not copied.
 */
package cn.valbetor.tiny.net;

public class KeyStoreModul {
	private int keystoreId;
	private char[] password;
	
	public KeyStoreModul() {
		super();
	}

	public KeyStoreModul(int keystoreid,char[] password){
		super();
		this.password = password;
		this.keystoreId = keystoreid;
	}
	
	public int getKeystoreId() {
		return keystoreId;
	}

	public char[] getPassword() {
		return password;
	}

	public void setKeystoreId(int keystoreId) {
		this.keystoreId = keystoreId;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}
}
