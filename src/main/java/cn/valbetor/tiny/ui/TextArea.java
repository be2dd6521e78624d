/*
 * Shows a text-area element through an EditText child that fills this box, keeping the element's
 * value, focus events and height in step with typing. The EditText is built in a runnable posted
 * to handler; setMaxLength, setText, setType and setInputEnabled post their work the same way and
 * so run after it in posting order, while blur, focus, hideKeyboard and onMeasure call editText
 * directly and rely on that runnable having run. Edits reach TextChangeWatcher, which copies the
 * text into the element, fires its change event and may call updateHeight to write a new inline
 * height.
 */
package cn.valbetor.tiny.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.Declaration;
import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.css.render.Font;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.css.render.RenderState;
import cn.valbetor.tiny.tml.dom.impl.TextAreaElement;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.util.DensityUtil;

/**
 * 文本域
 */
public class TextArea extends Box {
	private EditText editText;  // 输入域，使用系统自带的控件
	protected Rect textBounds = new Rect();  // 文本矩形
	/**
	 * Last selection start seen by the watcher; setText shifts it by the change in length.
	 */
	private int cursorPosition = 0;          // 光标所在位置
	private TextChangeWatcher textWatcher;   // 文本改变监听器
	/**
	 * -1 means no limit.
	 */
	private int maxTextLength = -1;          // 文本域的文本最大长度
	/**
	 * Height captured once by updateHeight from realHeight; -1 until then.
	 */
	private int baseHeight = -1;
	/**
	 * Max height captured once by updateHeight, only from a value whose unit is 1; -1 until then.
	 */
	private int maxHeightLimit = -1;

	public TextArea(final Context context, TmlElement element) {
		super(context, element);
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				editText = new EditText(context);
					editText.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
					// No background and zero padding, so the box's own background and padding
					// frame the text.
					editText.setBackgroundDrawable(null);
					editText.setPadding(0, 0, 0, 0);
					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					// 浅色字体
					editText.setHintTextColor(Color.parseColor("#CCCCCC"));
					addView(editText);
					textWatcher = new TextChangeWatcher();
					// 添加文本改变监听器
					editText.addTextChangedListener(textWatcher);
					editText.setOnFocusChangeListener(new FocusChangeHandler());
					// Asks the box's parent not to intercept this gesture, so an enclosing
					// scrolling container does not take drags inside the field; returning false
					// lets the EditText handle the touch as usual.
					editText.setOnTouchListener(new View.OnTouchListener() {
				        @Override
				        public boolean onTouch(View view, MotionEvent motionEvent) {
				            if(view.getParent().getParent() != null){
				        	view.getParent().getParent().requestDisallowInterceptTouchEvent(true);
				        }
				            return false;
				        }
				    });
					if (TextArea.this.element != null) {
					// 文本域提示
					if (TextArea.this.element.getAttribute("tip") != null) {
						editText.setHint(TextArea.this.element.getAttribute("tip"));
					}

					// 文本域的类型
					if (TextArea.this.element.getAttribute("type") != null){
						TextArea.this.element.getAttribute("type");
					}

					if (TextArea.this.element.getAttribute("value") != null) {
						editText.setText(TextArea.this.element.getAttribute("value"));
					}
					// 最大输入字符
					if (TextArea.this.element.getAttribute("maxLength") != null) {
						// A maxLength that is not a whole number makes parseInt throw inside this
						// runnable; the filter is posted again, so it is installed after the value
						// above is set.
						setMaxLength(Integer.parseInt(TextArea.this.element.getAttribute("maxLength")));
					}
					if (TextArea.this.element.getAttribute("disable")!=null&&TextArea.this.element.getAttribute("disable").equals("true")) {
						editText.setEnabled(false);
					}
				}
			}
		});
	}
	
	class FocusChangeHandler implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus fires the element's onblur and hides the keyboard; gaining it fires
			// onfocus.
			if(!hasFocus){
				((TextAreaElement)element).onblur();
				hideKeyboard();
			}else{
				((TextAreaElement)element).onfocus();
			}
		}
	}
	// 输入框文本改变监听器
	class TextChangeWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			((TextAreaElement)element).setValue(s.toString());
			cursorPosition = editText.getSelectionStart();
			// The last argument is the net length change, e.g. replacing 2 characters with 5 gives
			// 3.
			element.onTextChange(s.toString(), start, count-before);//实时监听事件
			// Skipped only for an edit at position 0 that replaced nothing, such as the first
			// character typed into an empty field.
			if (start > 0 || before >0) {
				updateHeight();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
	/*
	 * 更新HEIGHT高度
	 */
	private void updateHeight(){
		if(this.element==null){
			return;
		}
		RenderState renderedState = this.element.getRenderState();
		CssLength height_ = renderedState.getHeight();
		CssLength maxh = renderedState.getMaxHeight();
		// Growing needs both a CSS height and a max height.
		if(height_==null||maxh ==null){
			return;
		}
		//解析基础高度
		if(baseHeight == -1){
			//记录基础高度
			baseHeight = this.realHeight;
		}
		if(maxHeightLimit == -1 && maxh.unit == 1){
			maxHeightLimit = (int)maxh.value;
		}
		
		final String text = this.element.getAttribute("value");
		// Without a value attribute or both captured limits the height is left alone.
		if (text == null || baseHeight == -1 || maxHeightLimit == -1) {
		    return;// 必须具备maxHeight，和默认高度
		}
		
	
		editText.setMinHeight(baseHeight);
		editText.setMaxHeight(maxHeightLimit);
		// The EditText now wraps its content between baseHeight and maxHeightLimit.
		editText.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		TextPaint tp = editText.getPaint();
		tp.getTextBounds(text, 0, text.length(), textBounds);
		int realHeight = 0;
		int currentLine = editText.getLineCount();
		Paint.FontMetrics fm = tp.getFontMetrics();
		// One line is descent minus ascent of the EditText's paint; the total is that times its
		// current line count plus vertical padding.
		int heightPer = Math.abs((int) (fm.descent - fm.ascent));
		realHeight = realHeight + heightPer * currentLine
				+ getPaddingTop()
				+ getPaddingBottom();

		// Clamped to baseHeight..maxHeightLimit and divided by TinyContext.ratio. E.g. 3 lines of
		// 40 plus padding 10 and 10 give 140; with base 80, limit 200 and ratio 2 the height
		// written is 70, while 5 lines (220) give 200 / 2 = 100.
		int currentHeight = 0;
		if (realHeight > baseHeight && realHeight < maxHeightLimit) {
		    // 进行调整高度
		    currentHeight = (int) (realHeight / TinyContext.ratio);
		}
		if (realHeight <= baseHeight) {
		    currentHeight = (int) (baseHeight / TinyContext.ratio);
		}
		if (realHeight >= maxHeightLimit) {
		    currentHeight = (int) (maxHeightLimit / TinyContext.ratio);
		}
		// 更新元素属性
		Declaration declaration = new Declaration(null);
		declaration.setPropertyName("height");
		declaration.addValue(String.valueOf(currentHeight));
		// The height goes in as an inline style on the element rather than being set on this view.
		this.element.addInlineStyle(declaration);
	}
	
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) editText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		// If the field had focus, clearFocus also reaches FocusChangeHandler, which fires the
		// element's onblur.
		editText.clearFocus();
	}

	public void setInputEnabled(final boolean enabled) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				editText.setEnabled(enabled);
				
			}
		});
	}

	@Override
	public void blur() {
		super.blur();
		editText.clearFocus();
	}

	@Override
	public void focus() {
		super.focus();
		editText.requestFocus();
	}
	
	public EditText getEditText(){
		return editText;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(editText!=null){
			editText.removeTextChangedListener(textWatcher);
			editText.setOnFocusChangeListener(null);
			editText.setOnEditorActionListener(null);
		}
		((Activity)getContext()).getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		Font font = element.getRenderState().getFont();
		HexColor color = element.getRenderState().getColor();
		// setTextSize(float) reads its argument as scaled pixels, so the CSS pixel size is
		// converted first.
		editText.setTextSize(DensityUtil.px2dip(getContext(), font.getFontSize()));
		if(color != null){
			editText.setTextColor(color.getRGB());
		}
		// 设置字体
		String fontFamily = font.fontFamily;
		Typeface face = Typeface.DEFAULT;
		if(Tiny.fontFaces.get(fontFamily)!=null){
			face = Tiny.fontFaces.get(fontFamily);
		}
		
		// 设置样式
		if (font.fontStyle==0) {
			editText.setTypeface(Typeface.create(face, Typeface.NORMAL));
		}
		if (font.fontStyle==1) {
			editText.setTypeface(Typeface.create(face, Typeface.BOLD));
		}
		if (font.fontStyle==2) {
			editText.setTypeface(Typeface.create(face, Typeface.ITALIC));
		}
		//文字对齐
		int oldgravity = editText.getGravity();
		int textAlign = element.getRenderState().getTextAlign();
		// textAlign 0, 1 and 2 give left, centered and right; other values keep the current
		// gravity.
		if(textAlign == 0){
			// Java precedence makes this ((oldgravity & 7) | 7) & 0x70, which is 0 for any
			// oldgravity, so the result is Gravity.LEFT alone; the right-align case works the same
			// way.
			int newgravity = (oldgravity & 7 | 7) & 0x70 | Gravity.LEFT;
			editText.setGravity(newgravity);
		}
		if(textAlign == 1){
			editText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		}
		if(textAlign == 2){
			int newgravity = (oldgravity & 7 | 7) & 0x70 | Gravity.RIGHT;
			editText.setGravity(newgravity);
		}
		// With a value attribute, an axis without a CSS size shrinks to the text's bounds plus
		// padding; otherwise the superclass measurement stands.
		if (element != null) {
			String text = element.getAttribute("value");
			if (text != null) {
				CssLength width = element.getRenderState().getWidth();
				CssLength height = element.getRenderState().getHeight();
				editText.getPaint().getTextBounds(text, 0, text.length(), textBounds);
				int realWidth = w;
				if (width == null) {
					realWidth = textBounds.width() + getPaddingLeft()+ getPaddingRight();
				}
				int realHeight = h;
				if (height == null) {
					realHeight = textBounds.height() + getPaddingTop()+ getPaddingBottom();
				}
				setMeasuredDimension(realWidth, realHeight);
			}
		}
		
		String cursor = null;
		// A cursor color that Color.parseColor rejects, or any other failure here, is printed and
		// ignored so measuring goes on.
		try {
			cursor = element.getCSSProperties().getCursorColor();
			if(!TextUtils.isEmpty(cursor)){
				Input.setCursorColor(editText, Color.parseColor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <p>设置文本域的文本最大输入长度 </p>
	 * @param maxLength
	 */
	public void setMaxLength(final int maxLength){
		// Stored at once so setText can clamp the cursor even before the posted filter is
		// installed.
		maxTextLength = maxLength;
		handler.post(new Runnable() {
			@Override
			public void run() {
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			}
		});
	}
	
	/**
	 * 动态修改元素内容
	 * 
	 * @param value
	 */
	public void setText(final String value) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// 计算光标位置
				cursorPosition += value.length() - editText.getText().length();
				// 恢复之前的光标位置
				if (cursorPosition < 0) {
					cursorPosition = 0;
				}
				if(maxTextLength != -1
						&& cursorPosition > maxTextLength){
					cursorPosition = maxTextLength;
				}
				// 去除监听器，进行重新赋值
				editText.removeTextChangedListener(textWatcher);
				editText.getText().clear();
				editText.getText().insert(0, value);

				// 重新添加监听器
				editText.addTextChangedListener(textWatcher);
				editText.setSelection(cursorPosition);
				
			}
		});
	}
	
	public void setType(final String type){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Any type other than the two named here gives plain text.
				if ("password".equals(type)) {
					editText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else if("digital".equals(type)){
					editText.setInputType(3);
				} else {
					editText.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				// The cursor is put at the end of the text after the type changes.
				editText.setSelection(editText.getText().length());  // 光标到末尾
			}
		});
	}

}
