/*
 * Stores the pattern text and the loop text exactly as passed, with no parsing or checks, null
 * included.
 */
package cn.valbetor.tiny.css.render;

/**
 * Vibration settings of a node, kept as raw text: the pattern and the loop flag.
 */
public class Vibration {

	private final String vibration;
	private final String loop;

	public Vibration(String vibration, String loop) {
		this.vibration = vibration;
		this.loop = loop;
	}
}
