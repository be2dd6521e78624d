/*
 * Callback that ExpressionView calls with a picked GIF's code.
 */
package com.valbetor.openfire.view.expression;

/**
 * Told which GIF expression was picked, by its message text "[/gNNN]".
 */
public interface ExpressionListener {
	void clickGif(String gifName);
}
