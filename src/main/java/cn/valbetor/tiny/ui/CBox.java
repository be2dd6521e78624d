/*
 * A Box whose add and remove overrides only delegate to Box, so it lays out children exactly like
 * Box.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class CBox extends Box {

	public CBox(Context context, TmlElement element) {
		super(context, element);
	}

	@Override
	public void addBox(Box node) {
		super.addBox(node);
	}
	
	@Override
	public void addBox(Box box, int position) {
		super.addBox(box, position);
	}

	@Override
	public void removeBox(Box node) {
		super.removeBox(node);
	}
}
