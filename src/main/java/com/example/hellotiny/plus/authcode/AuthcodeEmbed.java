/*
 * A fixed-length digit input element: a row of maxLength cells each shows a dot, and tapping the
 * row opens a bottom dialog with a digit keypad in place of the system keyboard. Keys go through
 * addValue, which edits the value string, and then changeText, which recolours the cells and fires
 * "textChange". Once the value reaches maxLength the dialog closes unless unAutoClose is set.
 * dispatchDraw underlines each cell, setParam reads style and behaviour settings from the page,
 * and getValue returns the value plain or MD5-hashed then RSA-encoded with the script window's
 * public key. relayoutRootView scrolls the content root so the row stays above the 192dp keypad,
 * and scrolls it back on close.
 */
package com.example.hellotiny.plus.authcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.script.Encrypt;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;
import cn.valbetor.tiny.util.DensityUtil;
import cn.valbetor.tool.tool;

import java.util.ArrayList;
import java.util.List;

import vn.cimbbank.octo.R;

/**
 * Password组件
 */
public class AuthcodeEmbed extends Embed {

    private Context context;
    /**
     * Inset in pixels applied at both ends of every underline. It is 0 until the "space" param
     * sets it.
     */
    private float space;

    private static final String TAG = "Password";
    private String title;

    /**
     * One TextView per position, created in the posted runnable. Cell i stands for character i of
     * value.
     */
    private List<TextView> textViewList = new ArrayList<TextView>();
    private String borderColor = "#EB1E20";
    private String pointColor = "#EB1E20";
    /**
     * Colour of cells not yet filled. changeText and deletion reset cells to it.
     */
    private String defaultCloor = "#D5D5D5";
    private String fontColor = "#000000";
    private Dialog dialog;
    /**
     * Text size in dip for every cell.
     */
    private float fontSize = 12;
    private boolean unAutoClose = false;
    private int maxLength = 6;           // 默认最大长度6位
    private boolean encrypted = true;    // 默认加密（md5 + rsa）
    /**
     * The entered digits in plain form. addValue keeps its length between 0 and maxLength.
     */
    private String value = "";

    /**
     * Character shown in every empty cell, and in filled cells while encryption is on.
     */
    private static final String star = "\u25CF";
    private boolean isFirstInit = true;

    /**
     * The attributes are read and the cells are built inside a runnable posted to handler, so all
     * of this happens after the constructor returns. Until then textViewList is empty.
     */
    public AuthcodeEmbed(final Context context, final TmlElement element) {
        super(context, element);
        this.context = context;

        // The "length" attribute goes through Integer.parseInt, so a non-numeric value throws
        // inside this runnable and no cells are built.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 初始化Attribute属性

                maxLength = element.getAttribute("length") == null ? 6 : Integer.parseInt(element.getAttribute("length"));
                // Boolean.parseBoolean gives true only for "true" (any case), so a value such as
                // "yes" turns encryption off.
                encrypted = element.getAttribute("encrypted") == null ? true : Boolean.parseBoolean(element.getAttribute("encrypted"));

                LinearLayout linear = new LinearLayout(context);
                linear.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                linear.setOrientation(LinearLayout.HORIZONTAL);

                for (int i=0;i<maxLength;i++) {
                    TextView text = new TextView(context);
                    // Zero width with weight 1 splits the row evenly, e.g. six cells each get a
                    // sixth of the width.
                    LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    text.setLayoutParams(params);
                    text.setGravity(Gravity.CENTER);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                    text.setVisibility(VISIBLE);
                    // Cells start as dots. With encryption on, the dot is never replaced; only its
                    // colour changes as digits are entered.
                    text.setText(star);
                    text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    text.setTextColor(Color.parseColor(defaultCloor));
                    textViewList.add(text);
                    linear.addView(text);
                }

                addView(linear);

                // 绑定点击事件
                setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // 关闭系统的输入框
                        element.getContext().getTiny().closeKeyBoard();

                        // 展示本组件的输入框
                        showKeyBoard();
                        // 拿到焦点事件
                        element.onEmbedEvent("focus", new Object[0]);


                        // caseType 1 with delay 0 lifts the page right away if the keypad would
                        // cover the row.
                        relayoutRootView(AuthcodeEmbed.this, 1, 0);
                    }
                });
            }
        });
    }

    /**
     * 显示自定义键盘Dialog
     */
    private void showKeyBoard() {

        // The keypad dialog is built once and reused. Auto-close and blur set dialog to null, so
        // the next show builds a fresh one.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.PasswordDialog);
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout keyboard = (LinearLayout) layoutInflater.inflate(R.layout.password_cimb, null);

            Window window = dialog.getWindow();
            android.view.WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0; // 新位置X坐标
            lp.gravity = Gravity.BOTTOM;
            // The same 192dp height is used in relayoutRootView, so the scroll amount matches the
            // space the keypad takes.
            lp.height = (int)DensityUtil.dip2px(context,192); // 高度
            dialog.onWindowAttributesChanged(lp);
            dialog.setCanceledOnTouchOutside(false);// 点击Dialog外部不消失
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the page behind while the
            // keypad stays open.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

            dialog.setContentView(keyboard);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 当有Dialog关闭的时候,这里要让控件失去焦点
                    blur();
                }
            });

            FrameLayout titleLine = (FrameLayout)keyboard.findViewById(R.id.password_title_line);

            // title is read only while the dialog is built, so a title set later shows only after
            // the dialog is rebuilt.
            if(TextUtils.isEmpty(title)){
                TextView textTemp = (TextView)keyboard.findViewById(R.id.password_title);
                titleLine.setVisibility(View.GONE);                                 //整条都一起消失
            }else{
                TextView textTemp = (TextView)keyboard.findViewById(R.id.password_title);
                textTemp.setTextColor(Color.parseColor("#F2A76E"));
                textTemp.setText(title);
                titleLine.setVisibility(View.VISIBLE);
            }

            TextView text0 = (TextView)keyboard.findViewById(R.id.password_0);
            text0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each digit key appends its digit. addValue ignores the digit once value is
                    // already full.
                    addValue("0", true);
                }
            });

            TextView text1 = (TextView)keyboard.findViewById(R.id.password_1);
            text1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addValue("1", true);
                }
            });

            TextView text2 = (TextView)keyboard.findViewById(R.id.password_2);
            text2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addValue("2", true);
                }
            });

            TextView text3 = (TextView)keyboard.findViewById(R.id.password_3);
            text3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addValue("3", true);
                }
            });

            TextView text4 = (TextView)keyboard.findViewById(R.id.password_4);
            text4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addValue("4", true);
                }
            });

            TextView text5 = (TextView)keyboard.findViewById(R.id.password_5);
            text5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addValue("5", true);
                }
            });

            TextView text6 = (TextView)keyboard.findViewById(R.id.password_6);
            text6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addValue("6", true);
                }
            });

            TextView text7 = (TextView)keyboard.findViewById(R.id.password_7);
            text7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addValue("7", true);
                }
            });

            TextView text8 = (TextView)keyboard.findViewById(R.id.password_8);
            text8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addValue("8", true);
                }
            });

            TextView text9 = (TextView)keyboard.findViewById(R.id.password_9);
            text9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addValue("9", true);
                }
            });

            TextView done = (TextView)keyboard.findViewById(R.id.password_done);
            // The done key is shown blank and has no click listener.
            done.setText("");

            FrameLayout clear = (FrameLayout)keyboard.findViewById(R.id.password_clear);
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null value with append false removes the last entered character.
                    addValue(null, false);
                }
            });

        }

        // A Dialog keeps only one dismiss listener. This one replaces the listener set above on
        // every show, so dismissing calls blur() and also fires "blur".
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                TinyLog.d(TAG, "On dismiss");
                // 当有Dialog关闭的时候,这里要让控件失去焦点
                blur();
                element.onEmbedEvent("blur", new Object[0]);
            }
        });

        dialog.show();
    }

    /**
     * 添加密码
     * @param value 输入的值
     * @param append 是否是追加
     */
    private void addValue(String value, boolean append) {
        if(append) {
            // A press when value is already full changes nothing here, but changeText below still
            // refires "textChange".
            if(this.value.length() < maxLength) {
                this.value += value;

                if(!encrypted) {
                    // The new character belongs in cell length-1, e.g. pressing 2 after "1" gives
                    // "12" and fills cell 1.
                    TextView text = textViewList.get(this.value.length() - 1);
                    try
                    {
                        // 这里得再一次安全保护一下
                        text.setTextColor(Color.parseColor(fontColor));    // 点击的字符颜色设为字体颜色
                    }
                    catch (Exception e)
                    {
                    }
                    // Only in plain mode does the cell show the digit itself.
                    text.setText(value);    // 字体
                }
            }
        }
        else {
            // Deleting from an empty value does nothing apart from changeText.
            if(this.value.length() > 0) {
                this.value = this.value.substring(0, this.value.length() - 1);

                // After the removal the new length is the index of the freed cell, e.g. "123"
                // becomes "12" and cell 2 goes back to the dot.
                int text = this.value.length();
                textViewList.get(text).setText(star);
                textViewList.get(text).setTextColor(Color.parseColor(defaultCloor));    // 点击的字符颜色设为默认颜色
            }
        }
        changeText();
    }

    private void changeText() {
        int count = this.value.length();

        // Colours are rebuilt from scratch on every change: the first count cells get fontColor
        // and the rest get the default colour.
        for(TextView text:textViewList) {
            text.setTextColor(Color.parseColor(defaultCloor));      // 把所有的圆点重置颜色
        }

        for(int i=0;i<count;i++) {
            // 把输入的字符输出为字体颜色
            textViewList.get(i).setTextColor(Color.parseColor(fontColor));
        }

        if(count == maxLength) {

            try {
                // "textChange" fires before the dialog closes, so listeners receive the complete
                // value and its length.
                element.onEmbedEvent("textChange", new Object[]{this.value, this.value.length()});

                if(!unAutoClose) {
                    // Dismissing runs the dismiss listener, which calls blur and fires the "blur"
                    // event.
                    dialog.dismiss();
                    dialog = null;
                    relayoutRootView(AuthcodeEmbed.this, 0, 0);

                }


            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else{
            element.onEmbedEvent("textChange", new Object[]{this.value, this.value.length()});
        }
    }

    /**
     * Follows the same steps as tapping the row, except that it does not close the system keyboard
     * first.
     */
    @Override
    public void focus() {
        showKeyBoard();
        // 拿到焦点事件
        element.onEmbedEvent("focus", new Object[0]);
        relayoutRootView(AuthcodeEmbed.this, 1, 0);
    }

    /**
     * 失去焦点，关闭键盘
     */
    @Override
    public void blur() {
        // Does nothing when no keypad is open. Clearing dialog makes the next showKeyBoard build a
        // new one.
        if(dialog != null) {
            try {
                dialog.dismiss();
                dialog = null;
                relayoutRootView(AuthcodeEmbed.this, 0, 0);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The lines are drawn after the children, so they sit on top of the cells. Each line runs
        // along the bottom edge of its cell, inset by space at both ends. For example, a cell at
        // x=0 with width 100 and space 10 gets a line from 10 to 90 at y+height.
        super.dispatchDraw(canvas);

        //循环画出各个下划线
        for(int i=0;i<textViewList.size();i++) {

            float x = textViewList.get(i).getX();
            float y = textViewList.get(i).getY();
            int width = textViewList.get(i).getMeasuredWidth();
            int height = textViewList.get(i).getMeasuredHeight();

            Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mRectPaint.setStrokeWidth(tool.getNativeSize(2));
            mRectPaint.setStyle(Paint.Style.STROKE);
            mRectPaint.setColor(Color.parseColor(borderColor));

            // isFirstInit is cleared during the first pass of the loop, so this block touches only
            // cell 0 on the first draw. If defaultCloor cannot be parsed, it is replaced with a
            // fixed fallback so later parses succeed.
            if (isFirstInit) {
                try {
                    // 这里得再一次安全保护一下
                    textViewList.get(i).setTextColor(Color.parseColor(defaultCloor));    // 字符颜色设为默认颜色
                } catch (IllegalArgumentException e) {
                    // 这里还得再一次安全保护一下
                    defaultCloor = "#d5d5d5";
                    textViewList.get(i).setTextColor(Color.parseColor(defaultCloor));    // 点击的字符颜色设为默认颜色
                }

                isFirstInit = false;
            }


            //画线
            canvas.drawLine(x +space, y +height, x + width - space, y +height, mRectPaint);
        }
    }


    // 对密码的加密处理
    private Object encode(String password)
    {
        // With no public key yet, the result is an empty string rather than the password. It also
        // stays "" if hashing or encoding throws.
        if(encrypted) {

            // 公钥还不存在
            if (TextUtils.isEmpty(cn.valbetor.tiny.script.Window.publicKey))
            {
                Object obj = "";
                return obj;
            }

            // 先md5再rsa
            Object rsa = "";
            try {
                Encrypt encrypt = new Encrypt();

                // md5
                Object md5 = encrypt.md5(password);

                // rsa
                rsa = encrypt.rsaEncode(md5.toString(), cn.valbetor.tiny.script.Window.publicKey).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rsa;
        }else{
            return password;
        }
    }

    // 获取输入的值
    public Object getValue() {
        // Returns the encoded form of the digits entered so far, which may be fewer than
        // maxLength.
        return encode(value);
    }

    @Override
    public void setParam(String key, String val) {
        // Each key is checked separately. Any exception, such as a non-numeric fontSize or space,
        // is swallowed and that setting keeps its old value.
        super.setParam(key, val);
        try
        {
            // 设置颜色
            if(key.equals("borderColor")) {
                // borderColor为空，就用默认的颜色
                borderColor = val.equals("") ? borderColor : val;
                invalidate();
            }
            if(key.equals("pointColor")) {
                // pointColor为空，就用默认的颜色
                pointColor = val.equals("") ? pointColor : val;
            }
            if(key.equals("fontColor")) {
                // fontColor为空，就用默认的颜色
                if(!val.equals("")) Color.parseColor(val);
                fontColor = val.equals("") ? fontColor : val;
            }
            if(key.equals("unAutoClose")) {
                // 设置是否输入完成后自动关闭输入框
                unAutoClose = (val.equals("")||!Boolean.parseBoolean(val)) ? false : true;
            }
            if(key.equals("defaultPointColor")) {
                // 输入框默认的颜色
                if(!val.equals("")) Color.parseColor(val);
                defaultCloor = val.equals("") ? defaultCloor : val;
            }
            if(key.equals("fontSize")) {
                // 设置字体大小
                fontSize = val.equals("") ? fontSize : Float.parseFloat(val);
                for(int i=0; i < textViewList.size(); i++)
                {
                    textViewList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize); }
            }
            if(key.equals("title")) {
                title = val;
            }
            if(key.equals("space")){
                // The value is scaled by the screen ratio, e.g. "5" with a ratio of 2 gives 10
                // pixels.
                space = getNativeSize(Float.parseFloat(val));
            }

            // Any codeValue clears the input, whatever its value, and resets every cell to its dot.
            if(key.equals("codeValue")){
                for(int i=0;i<textViewList.size();i++) {
                    textViewList.get(i).setText(star);
                    textViewList.get(i).setTextColor(Color.parseColor(defaultCloor));
                }
                value = "";
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * 按当前机器分辨率换算尺寸
     * @param sizeValue
     * @return
     */
    public float getNativeSize(float sizeValue) {
        // Multiplies a design-size value by the global ratio, e.g. 12 with a ratio of 1.5 gives
        // 18.
        float size = TinyContext.ratio * sizeValue;
        return size;
    }

    /**
     * 按照结果调整根view的位置以露出输入框
     * @param view
     * @param caseType
     * @param delay
     */
    private void relayoutRootView(View view, final int caseType, int delay) {
        // The Context must be an Activity, because its content root is the view being scrolled.
        final ViewGroup rootView = (ViewGroup) ((Activity)getContext()).findViewById(android.R.id.content);
        if (caseType == 1){
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

            // 屏幕高度
            int mScreenHeight = dm.heightPixels;

            // 获取当前View的控件高度
            int location[] = new int[2];
            view.getLocationOnScreen(location);
            int viewHeight = view.getHeight();

            // 弹出键盘的高度
            int mKeyboardHeight = (int) DensityUtil.dip2px(getContext(),192);

            // Scrolls only when the view's bottom lies below the keypad's top. For example, with a
            // screen of 1920, keypad of 576, view top 1500 and height 100, the bottom 1600 is past
            // 1344, so scrollHeight = 576 - (1920 - 1500 - 100) = 256.
            if (location[1]+viewHeight > mScreenHeight - mKeyboardHeight) {

                int scrollHeight = mKeyboardHeight - (mScreenHeight - location[1] - viewHeight);
                final int toScroll = scrollHeight;

                // A delay of 0 scrolls at once, and any other delay posts the scroll to handler.
                // Every call here passes 0.
                if (delay != 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootView.scrollBy(0, toScroll);
                        }
                    }, delay);
                } else {
                    rootView.scrollBy(0, toScroll);
                }
            }
        }else{
                // Any caseType other than 1 resets the root to the origin, which undoes an earlier
                // scrollBy in full.
                rootView.scrollTo(0, 0);
        }

    }
}
