/*
 * Declares a single method, setEmptyViewInternal, through which an implementer receives a View.
 */
package com.handmark.pulltorefresh.library.a;

import android.view.View;

public interface d {
	void setEmptyViewInternal(View view);    
}
