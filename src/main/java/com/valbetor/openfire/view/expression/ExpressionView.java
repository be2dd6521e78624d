/*
 * Builds the expression grid from whatever consecutively numbered f- and g-named drawables exist
 * and routes a tap by the name's prefix. An emoji tap replaces the edit text's selection with a
 * spanned code from ExpressionUtil, and a GIF tap goes to the listener. setEditText and
 * setGifListener must be called before taps have any effect.
 */
package com.valbetor.openfire.view.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valbetor.openfire.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's expression panel: a grid of the emoji (R.drawable.f000, f001, ...) followed by the
 * GIFs (R.drawable.g000, ...). An emoji is typed into the edit text as "[/fNNN]", shown as its
 * image; a GIF goes to the listener as "[/gNNN]".
 */
public class ExpressionView extends LinearLayout {

	private final List<String> names = new ArrayList<String>();
	private EditText editText;
	private ExpressionListener gifListener;

	public ExpressionView(Context context) {
		super(context);
		init(context);
	}

	public ExpressionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.expression_view, this, true);
		for (String prefix : new String[]{"f", "g"}) {
			// Counting stops at the first missing number, so with f000 to f019 present and f020
			// absent only 20 emoji are listed even if f021 exists. All emoji come before the GIFs.
			for (int i = 0; ExpressionUtil.drawableId(String.format("%s%03d", prefix, i)) != 0; i++) {
				names.add(String.format("%s%03d", prefix, i));
			}
		}
		GridView grid = (GridView) findViewById(R.id.gvAllExpression);
		grid.setAdapter(new ExpressionAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String code = "[/" + names.get(position) + "]";
				if (isGif(position)) {
					if (gifListener != null) {
						gifListener.clickGif(code);
					}
				} else if (editText != null) {
					// A selection of -1 (no cursor) is clamped to 0, and start and end are ordered
					// because a backwards selection has its start past its end.
					int start = Math.max(editText.getSelectionStart(), 0);
					int end = Math.max(editText.getSelectionEnd(), 0);
					editText.getText().replace(Math.min(start, end), Math.max(start, end),
							ExpressionUtil.getText(getContext(), code));
				}
			}
		});
	}

	private boolean isGif(int position) {
		return names.get(position).startsWith("g");
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public void setGifListener(ExpressionListener listener) {
		this.gifListener = listener;
	}

	private class ExpressionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep the grid from handing a GIF cell to an emoji or the reverse,
			// since getView inflates only when convertView is null.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isGif(position) ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						isGif(position) ? R.layout.singleexpression_gif : R.layout.singleexpression, parent, false);
			}
			((ImageView) convertView).setImageResource(ExpressionUtil.drawableId(names.get(position)));
			return convertView;
		}
	}
}
