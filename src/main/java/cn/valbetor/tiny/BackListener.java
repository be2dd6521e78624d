/*
 * Single-method callback that receives a String value through onBack.
 */
package cn.valbetor.tiny;

public interface BackListener {
    void onBack(String value);
}
