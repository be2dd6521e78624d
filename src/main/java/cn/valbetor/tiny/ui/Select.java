/*
 * A tap-to-choose view for a TML element: its child elements of node type 2 become options, and it
 * draws the caption of the option whose "value" matches the element's own "value". A click opens
 * the options, unless "disable" is "true". When "flat" is "true" they show in a dropdown
 * PopupWindow, otherwise in a single-choice AlertDialog. Picking an option copies its value onto
 * the element, redraws, then fires the option's onclick and the element's onblur. onMeasure and
 * dispatchDraw rely on the text size, typeface, colour and shadow that preLayout puts on
 * textPaint.
 */
package cn.valbetor.tiny.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.render.Border;
import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.css.render.Font;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.css.render.TextShadow;
import cn.valbetor.tiny.tml.dom.Node;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class Select extends Box implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * One adapter backs both the dropdown list and the dialog, so a position from either maps to
     * the same option element.
     */
    private TmlListAdapter2 adapter;
    protected TextPaint textPaint = new TextPaint();
    protected Rect textBounds = new Rect();
    private AlertDialog dialog;
    private PopupWindow popup;
    private boolean flat;
    /**
     * -1 leaves no row checked in the dialog. Only the dialog's onClick updates it, so a choice
     * made in the dropdown does not move the checked row.
     */
    private int selectedIndex = -1;
    /**
     * Set from the "showArrow" attribute in onMeasure; arrowSize is then recomputed on every draw
     * from the current font.
     */
    private boolean showArrow = false;
    private int arrowSize;

    public Select(Context context, final TmlElement tmlElement) {
        super(context, tmlElement);

        adapter = new TmlListAdapter2(getContext(), element, R.layout.select_item);
        // Options keep document order. Text nodes and elements of other node types are skipped, so
        // adapter positions count only the qualifying children.
        for (Node node : element.getChildNodes()) {
            if (node instanceof TmlElement) {
                TmlElement item = (TmlElement) node;
                if (item.getNodeType() == 2) {
                    adapter.addItem(item);
                }
            }
        }

        // Only the exact string "true" disables. A missing attribute or any other value leaves the
        // view clickable and focusable.
        if (element.getAttribute("disable") != null && element.getAttribute("disable").equals("true")) {
            setClickable(false);
            setFocusable(false);
        } else {
            setClickable(true);
            setFocusable(true);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attribute is read again on each click, so a later change to "disable" is
                // honoured here even though clickable was set only once.
                if (!"true".equals(element.getAttribute("disable"))) {
                    showOptions();
                    tmlElement.onfocus();
                }
            }
        });
        // true only when "flat" is exactly "true".
        flat = tmlElement.getAttribute("flat") == null || !tmlElement.getAttribute("flat").equals("true") ? false : true;
    }

    public void showOptions() {
        if (flat) {
            int count;
            ListView listView = new ListView(getContext());
            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            listView.setDivider(null);
            listView.setAdapter(adapter);
            // A new PopupWindow is built on every call and replaces the field; onDestroy dismisses
            // whichever one the field holds.
            popup = new PopupWindow(getContext());
            // Matching the view's measured width makes the dropdown line up under the select.
            popup.setWidth(getMeasuredWidth());
            count = adapter.getCount();

            // With no options no height is set, so the PopupWindow keeps its default height.
            if (count > 0) {

                // Heights are raw pixels at 54 per row: 3 options give 162; anything above 4 is
                // capped at 216 (4 rows) and the list scrolls.
                if (count > 4) {
                    popup.setHeight(216);//4个高度
                    if (Build.VERSION.SDK_INT >= 16) {
                        listView.setScrollBarFadeDuration(0);
                        listView.setFastScrollEnabled(false);
                    }
                } else {
                    popup.setHeight(54 * count);
                }
            }

            popup.setContentView(listView);
            // A background drawable is what lets setOutsideTouchable dismiss the popup on taps
            // outside it; white also hides whatever lies below.
            ColorDrawable dw = new ColorDrawable(0xffffffff);
            popup.setBackgroundDrawable(dw);
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);
            if (!popup.isShowing()) {
                popup.showAsDropDown(this);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The popup is dismissed before the value changes, and the option's onclick
                    // runs before the element's onblur, the same order the dialog path uses.
                    TmlElement item = (TmlElement) adapter.getItem(position);
                    popup.dismiss();

                    if (element != null) {
                        element.setAttribute("value", item.getAttribute("value"));
                        invalidate();
                    }

                    item.onclick(null);
                    element.onblur();
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            if (element.getAttribute("tip") != null) {
                builder.setTitle(element.getAttribute("tip"));
            }

            // The checked row is the last dialog choice. The dialog is kept in a field so blur and
            // onDestroy can dismiss it.
            dialog = builder.setSingleChoiceItems(adapter, selectedIndex, this).show();
        }
    }

    @Override
    public void blur() {
        // Only the dialog is dismissed here; a dropdown popup stays open.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the caption and arrow land on top of them.
        super.dispatchDraw(canvas);
        String text = "";

        if (this.element.getAttribute("value") != null) {
            HexColor color = this.element.getRenderState().getColor();
            // The colour is reset on each draw because the tip fallback below switches textPaint
            // to light grey.
            textPaint.setColor(color != null ? color.getRGB() : HexColor.BLACK.getRGB());
            String value = this.element.getAttribute("value");

            // The loop never breaks, so when several options share the value the last one with a
            // caption wins.
            for (Node node : element.getChildNodes()) {
                if (node instanceof TmlElement) {
                    TmlElement item = (TmlElement) node;
                    if (item.getNodeType() == 2) {
                        if (item.getAttribute("value") != null
                                && item.getAttribute("value").equals(value)
                                && item.getAttribute("caption") != null) {
                            text = item.getAttribute("caption");
                        }
                    }
                }
            }
        }
        // The tip is shown in light grey only when no caption matched.
        if (TextUtils.isEmpty(text) && this.element.getAttribute("tip") != null) {
            textPaint.setColor(Color.parseColor("#cccccc"));
            text = this.element.getAttribute("tip");
        }
        // Last fallback: the first child's caption, drawn in whatever colour textPaint currently
        // holds.
        if (TextUtils.isEmpty(text) && element.getFirstChild() != null && !TextUtils.isEmpty(element.getFirstChild().getAttribute("caption"))) {
            text = element.getFirstChild().getAttribute("caption");
        }
        int textWidth = Label.measureText(textPaint, text);

        int x = getPaddingLeft();
        int align = this.element.getRenderState().getTextAlign();

        // 0 aligns left at the padding, 1 centres over the full width ignoring padding, 2 aligns
        // right inside the padding; other values stay left. Example: width 200, text 80, align 1
        // gives x = 60.
        if (align == 0) {
            x = getPaddingLeft();
        }

        if (align == 1) {
            x = (getMeasuredWidth() - textWidth) / 2;
        }

        if (align == 2) {
            x = getMeasuredWidth() - textWidth - getPaddingRight();
        }

        int border = 0;
        Border rb = this.element.getRenderState().getBorder();

        if (rb != null) {
            // The bottom border inset is taken off the vertical centre so the text sits within the
            // area above the border.
            border = (int) rb.insets.getBottom();
        }

        float y = getMeasuredHeight() / 2 - border;
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Moves the baseline so the glyph box from top to bottom is centred on y. Example: top
        // -20, bottom 5 adds 25/2 - 5 = 7.5.
        y = y + ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);

        if (showArrow) {
            Font font = element.getRenderState().getFont();
            // The arrow is 60% of the font size, e.g. 20 gives 12. Without a font size, 10 is
            // scaled by TinyContext.ratio.
            if (font.getFontSize() > 0) {
                arrowSize = (int) (font.getFontSize() * 0.6);
            } else {
                arrowSize = (int) (10 * TinyContext.ratio);
            }
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        try {
            int textLength = text.length();
            // With an arrow, three arrow widths on the right are kept free of text.
            int showWidth = showArrow ? width - (arrowSize * 3) : width;
            // Each pass keeps one character fewer of the original text and appends "...". If even
            // an empty prefix is too wide, textLength goes negative, substring throws, and the
            // catch leaves the last text tried.
            while (textWidth > showWidth) {
                textLength--;
                text = text.substring(0, textLength) + "...";
                textWidth = Label.measureText(textPaint, text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.drawText(text, x, y, textPaint);

        if (showArrow) {
            Path path = new Path();
            // A filled downward triangle. Example: height 60, arrowSize 12 puts the tip at
            // (width-24, 36) and the top corners at (width-12, 24) and (width-36, 24).
            path.moveTo( width - arrowSize - arrowSize, (arrowSize + height) / 2);// 此点为多边形的起点
            path.lineTo(width - arrowSize , (height - arrowSize) / 2);
            path.lineTo(width - arrowSize - arrowSize*2, (height - arrowSize) / 2);
            Paint arrowPaint = new Paint();
            arrowPaint.setAntiAlias(true);
            arrowPaint.setColor(Color.parseColor("#CCCCCC"));
            arrowPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, arrowPaint);
        }
    }

    @Override
    public void focus() {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        selectedIndex = which;
        TmlElement item = (TmlElement) adapter.getItem(which);
        dialog.dismiss();

        if (element != null) {
            element.setAttribute("value", item.getAttribute("value"));
            invalidate();
        }

        item.onclick(null);
        element.onblur();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TmlElement item = (TmlElement) adapter.getItem(position);
        popup.dismiss();

        if (element != null) {
            element.setAttribute("value", item.getAttribute("value"));
            invalidate();
        }

        item.onclick(null);
        element.onblur();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super's measurement is kept whenever a CSS size is set or the spec mode is EXACTLY.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        String value = element.getAttribute("value");
        String tip = element.getAttribute("tip");

        // An empty or missing attribute keeps the previous showArrow value.
        if (!TextUtils.isEmpty(element.getAttribute("showArrow"))) {
            showArrow = Boolean.parseBoolean(element.getAttribute("showArrow"));
        }

        // Width comes from the raw value text, not the option caption. When there is no value, the
        // tip is used, or else a fixed placeholder string.
        if (TextUtils.isEmpty(value)) {
            if (!TextUtils.isEmpty(tip)) {
                value = tip;
            } else {
                value = "请选择";
            }
        }
        CssLength w = element.getRenderState().getWidth();
        CssLength h = element.getRenderState().getHeight();
        textPaint.getTextBounds(value, 0, value.length(), textBounds);
        if (w == null) {
            if (wmode == MeasureSpec.AT_MOST || wmode == MeasureSpec.UNSPECIFIED) {
                // Example: font spacing 20, text width 80, padding 10 + 10 gives width 120.
                width = (int) textPaint.getFontSpacing() + textBounds.width() + getPaddingLeft() + getPaddingRight();
            }
        }
        if (h == null) {
            if (hmode == MeasureSpec.AT_MOST || hmode == MeasureSpec.UNSPECIFIED) {
                // The descent is added so letters that drop below the baseline are not clipped.
                height = textBounds.height() + (int) textPaint.descent() + getPaddingTop() + getPaddingBottom();
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void preLayout() {
        super.preLayout();
        if (element != null) {
            TextShadow shadow = element.getRenderState().getTextShadow();
            Font font = element.getRenderState().getFont();
            HexColor color = element.getRenderState().getColor();
            textPaint.setTextSize(font.getFontSize());
            textPaint.setAntiAlias(true);

            if (color != null) {
                textPaint.setColor(color.getRGB());
            }

            if (font.fontStyle == 1) {
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            }
            if (font.fontStyle == 2) {
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
            }

            if (shadow != null) {
                textPaint.setShadowLayer(shadow.getRadius(), shadow.getDx(), shadow.getDy(), shadow.getColor());
            }
        }
    }
}
