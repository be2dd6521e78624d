/*
 * Builds and shows a bottom-anchored Dialog from the string array "buttons" in a V8Object, with
 * one TextView per entry. Tapping a button passes its index to the ButtonClickListener and
 * dismisses the dialog; the cancel listener is attached only when non-null.
 */
package cn.valbetor.tiny;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valbetor.tiny.util.DensityUtil;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

public class TinyActionSheet {
	
	public static Dialog showSheet(Context context, final ButtonClickListener buttonListener, DialogInterface.OnCancelListener cancelListener, V8Object options) {
		final Dialog dialog = new Dialog(context, R.style.ActionSheet);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.actionsheet, null);
		// A minimum width larger than any screen makes the layout as wide as the dialog window
		// allows.
		layout.setMinimumWidth(10000);
		
		V8Array buttons = options.getArray("buttons");
		int buttonsLen = buttons.length();
		for(int i=0; i<buttonsLen; i++) {
			// Each element is cast to String, so a non-string element throws ClassCastException.
			String btnString = (String) buttons.get(i);
			
			TextView textView = new TextView(context);
			textView.setText(btnString);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.parseColor("#195FCB"));
			textView.setTextSize(18);
			// With 4 buttons, index 0 gets the top style and index 1 the middle one (4 > 3 and 1
			// <= 1). Index 2 gets the bottom style, and index 3 gets the single style with a 10dp
			// top margin. With 3 buttons there is no middle; with 1 button only the top style is
			// used.
			if (i == 0) {
				textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
			} else {
				if (buttonsLen > 3 && i <= buttonsLen-3) {
					textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
				} else if(i == (buttonsLen-2)) {
					textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
				} else if(i == (buttonsLen-1)){
					layoutParam.topMargin = (int) DensityUtil.dip2px(context, 10);
					textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
				}
			}
			textView.setLayoutParams(layoutParam);
			
			final Integer index = new Integer(i);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonListener.onClick(index);
					dialog.dismiss();
				}
			});
			layout.addView(textView);
		}
		// Releases only the array handle taken above; options itself is left for the caller to
		// release.
		buttons.release();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.x = 0; // 新位置X坐标
		params.y = -1000; // 新位置Y坐标
		params.gravity = Gravity.BOTTOM;
		params.alpha = 1.0f;
		// The window attributes are applied before the content is set and the dialog shown.
		dialog.onWindowAttributesChanged(params);
		dialog.setCanceledOnTouchOutside(true);// 设置点击屏幕外Dialog消失
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		dialog.setContentView(layout);
		dialog.show();

		return dialog;
	}
	
	public interface ButtonClickListener {
		public void onClick(int index);
	}
}
