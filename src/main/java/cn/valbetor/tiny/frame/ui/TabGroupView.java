/*
 * Ties a FrameElement to a radio group found by id in the hosting Activity's layout, instead of
 * drawing tabs inside itself. After 100 ms on the Box2 handler, the constructor finds that group,
 * shows it, clears its children and styles it from the cascade: radius insets as padding, the
 * getTop value as a fixed height and the border colour as background. show, hide and addTab post
 * their single change with the same delay, so they act on the group found by that lookup.
 */
package cn.valbetor.tiny.frame.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.valbetor.tiny.frame.dom.view.FrameElement;
import cn.valbetor.tiny.frame.style.BorderSpec;
import cn.valbetor.tiny.frame.style.Insets2;
import cn.valbetor.tiny.frame.style.LayoutStyle;
import cn.valbetor.tiny.frame.style.TinyColor;
import cn.valbetor.tinyframe.R;

/**
 * TabGroups 的显示类
 */
public class TabGroupView extends Box2 {
	/**
	 * Null until the delayed lookup in the constructor runs.
	 */
	private MyRG tabGroup;

	private FrameElement document;

	public TabGroupView(final Context context, FrameElement document) {
		super(context, document);
		this.document = document;

		// The lookup waits 100 ms. show and hide use the same delay, so they run after this
		// and find tabGroup set.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The context must be an Activity whose layout has rg_tab as a MyRG.
				tabGroup = (MyRG) ((Activity) context).findViewById(R.id.rg_tab);
				tabGroup.setVisibility(View.VISIBLE);
				// Drops any tabs already in the group before new ones are added.
				tabGroup.removeAllViews();
				LayoutStyle renderState = TabGroupView.this.document.getCascade();
				BorderSpec spec = renderState.getBorderSpec();
				tabGroup.setRenderState(renderState);
				if (spec != null && spec.radius != null) {
					Insets2 ins = spec.radius;
					tabGroup.setPadding((int) ins.getBottomValue(), (int) ins.getLeftValue(), (int) ins.getRightValue(), (int) ins.getTopValue());
				}
				if(renderState.getTop() != null){
					// The getTop value is used as a pixel height whatever its unit.
					int height = (int) renderState.getTop().value;
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
					tabGroup.setLayoutParams(param);
				}
				// The colour from getBorderColor becomes the group background.
				TinyColor color = renderState.getBorderColor();
				if(color != null)
					tabGroup.setBackgroundColor(color.getArgb());
			}
		}, 100);

	}

	public void show() {
		this.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tabGroup.setVisibility(View.VISIBLE);
			}
		}, 100);
	}

	public void addTab(final RadioButton rb) {
		this.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tabGroup.addView(rb);
			}
		}, 100);
	}

	public void hide() {
		this.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tabGroup.setVisibility(View.GONE);
			}
		}, 100);
	}
}
