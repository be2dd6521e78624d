/*
 * Maps expression names to drawable ids by reflection and turns emoji codes in text into image
 * spans, leaving unknown codes as plain text.
 */
package com.valbetor.openfire.view.expression;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.valbetor.openfire.R;
import com.valbetor.openfire.utils.ImageUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expressions in message text: "[/fNNN]" stands for the emoji drawable R.drawable.fNNN and
 * "[/gNNN]" for the GIF drawable R.drawable.gNNN.
 */
public class ExpressionUtil {

	private static final Pattern EMOJI = Pattern.compile("\\[/(f\\d{3})\\]");

	/** The id of the drawable of that name in R.drawable, 0 when there is none. */
	public static int drawableId(String name) {
		try {
			// Reads the static field named like the drawable, so a name with no such resource
			// yields 0 rather than an error.
			return R.drawable.class.getField(name).getInt(null);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			return 0;
		}
	}

	/** The text with each "[/fNNN]" of a known emoji shown as its image. */
	public static CharSequence getText(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = EMOJI.matcher(text);
		// Every emoji image is a 20 dp square, converted to pixels once per call.
		int size = ImageUtil.dip2px(context, 20);
		while (matcher.find()) {
			int id = drawableId(matcher.group(1));
			if (id == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(id, null);
			drawable.setBounds(0, 0, size, size);
			// The span covers the whole code, so the text still holds "[/fNNN]" and only its
			// display changes.
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
