/*
 * Shows a list of text items as a popup menu next to a page element, driven by a V8 options object
 * from script. showMenu reads the item labels from "data", and reads the anchor element, row
 * height and normal/selected style maps from "options". It builds one centered TextView per item,
 * and each row reports its data index to the ClickListener. It then places a PopupWindow below the
 * anchor, or above it when the rows would run past the screen bottom, reversing the rows in that
 * case. selectedIndex and popupWindow are static and shared by all instances, so dismiss closes
 * whichever popup the latest showMenu call opened.
 */
package cn.valbetor.tiny;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.Box;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

public class MenuPopup {

    /**
     * Static, so each new MenuPopup replaces the Dialog that earlier instances returned from
     * showMenu.
     */
    private static Dialog dialog = null;
    private TinyContext tinyContext = null;
    /**
     * Position in the data array of the row that gets the selected style and check mark; -1
     * matches no row.
     */
    public static int selectedIndex = -1;
    /**
     * Assigned by every showMenu call; dismiss acts on this one, so showMenu must have run first.
     */
    private static PopupWindow popupWindow;

    public MenuPopup(TinyContext tinyContext) {
        this.tinyContext = tinyContext;

        //初始化
        dialog = new Dialog(tinyContext.context, R.style.ActionSheet);
    }

    /**
     * Closes the most recently shown menu, whichever instance opened it.
     */
    public static void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * KITKAT is required because isLaidOut on the anchor view exists only from API 19. Returns the
     * Dialog built in the constructor; the menu itself appears as the PopupWindow.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public Dialog showMenu(Context context, final ClickListener clickListener, DialogInterface.OnCancelListener cancelListener, V8Object options) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.mutimenu, null);
        //获取data属性
        V8Array data = options.getArray("data");

        // width is the anchor's measured width applied to every row, offsetYDefault is the
        // anchor's measured height used to drop the popup below it, and height is the unscaled row
        // height, where 0 leaves rows sized to their text.
        int width = 0, offsetYDefault = 0, height = 0;

        V8Object param = options.getObject("options");
        String normal_background_color = null;
        String normal_color = null;
        String normal_font_size = null;
        String selected_background_color = null;
        String selected_color = null;
        String selected_font_size = null;

        TmlElement tmlElement_ = null;
        for (String key : param.getKeys()) {
            if (key.equals("element")) {
                V8Object v8obj = param.getObject("element");
                // The script passes the element as an object carrying its tiny_js_uuid, which is
                // looked up in the current document's usedByJS map; if nothing matches, width and
                // offsetYDefault stay 0.
                String uuid = v8obj.getString("tiny_js_uuid");
                v8obj.release();
                TmlElement element1 = tinyContext.getCurDocument().usedByJS.get(uuid);
                if (element1 != null) {
                    width = element1.getRenderable().getMeasuredWidth();
                    offsetYDefault = element1.getRenderable().getMeasuredHeight();
                    tmlElement_ = element1;
                    int[] location2 = new int[2];
                    element1.getRenderable().getLocationOnScreen(location2);
                }
            } else if (key.equals("height")) {
                // Parsed from the value's string form, so it must read as a whole number or
                // Integer.parseInt throws NumberFormatException.
                int h = Integer.parseInt(param.get("height").toString());
                height = h;
            } else if (key.equals("normal")) {
                V8Object resourceMap = param.getObject("normal");

                // Only background-color, color and font-size are read from the style map, and each
                // value is cast to String; other keys are ignored.
                for (String res : resourceMap.getKeys()) {
                    if (res.equals("background-color")) {
                        normal_background_color = (String) resourceMap.get("background-color");
                    } else if (res.equals("color")) {
                        normal_color = (String) resourceMap.get("color");
                    } else if (res.equals("font-size")) {
                        normal_font_size = (String) resourceMap.get("font-size");
                    }
                }
                // Releases the native V8 handle once the values have been copied into Java
                // strings.
                resourceMap.release();

            } else if (key.equals("selected")) {
                V8Object resourceMap = param.getObject("selected");

                for (String res : resourceMap.getKeys()) {
                    if (res.equals("background-color")) {
                        selected_background_color = (String) resourceMap.get("background-color");
                    } else if (res.equals("color")) {
                        selected_color = (String) resourceMap.get("color");
                    } else if (res.equals("font-size")) {
                        selected_font_size = (String) resourceMap.get("font-size");
                    } else if (res.equals("image") || res.equals("image-edge-left")) {
                        String selected_image = (String) resourceMap.get(res);
                    }
                }
                resourceMap.release();
            }
        }
        // Every V8 handle obtained here is released before the views are built; the Java strings
        // read from them stay usable.
        param.release();

        int len = data.length();

        // Sum of the scaled row heights, used as the popup height; for example, height 40 at ratio
        // 1.5 with 3 items gives rows of 60 px and offsetY 180. With no height option it stays 0.
        float offsetY = 0;
        //动态创建TextView并设置点击事件
        int index = 0;
        for (; index < len; index++) {
            final String item = (String) data.get(index);
            TextView tv = new TextView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv.setGravity(Gravity.CENTER);
            if (width > 0) {
                tv.setWidth(width);
            }
            if (height > 0) {
                // The option is in unscaled units and is multiplied by TinyContext.ratio, with the
                // cast truncating any fraction.
                tv.setHeight((int) (height * TinyContext.ratio));
                offsetY += height * TinyContext.ratio;
            }

            // The selected row gets the selected colors and size, plus two spaces and a "√" mark
            // after its label; every other row uses the normal style.
            if (index == selectedIndex) {
                if (selected_color != null) {
                    tv.setTextColor(Color.parseColor(selected_color));
                }
                if (selected_font_size != null) {
                    // font-size must be an integer string; the single-argument setTextSize takes
                    // scaled-pixel (sp) units.
                    int size = Integer.parseInt(selected_font_size);
                    tv.setTextSize(size);
                }
                if (selected_background_color != null) {
                    tv.setBackgroundColor(Color.parseColor(selected_background_color));
                }
                ImageButton imageButton = new ImageButton(context);
                tv.setText(item + "  \u221A");
            } else {
                if (normal_color != null) {
                    tv.setTextColor(Color.parseColor(normal_color));
                }
                if (normal_font_size != null) {
                    int size = Integer.parseInt(normal_font_size);
                    tv.setTextSize(size);
                }
                if (normal_background_color != null) {
                    tv.setBackgroundColor(Color.parseColor(normal_background_color));
                }
                tv.setText(item);
            }
            tv.setLayoutParams(lp);
            // The index is captured per row so each listener reports its own item's position in
            // data.
            final Integer ix = new Integer(index);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(ix);
                }
            });
            linearLayout.addView(tv);
        }
        // data is released only after every label has been copied into a TextView.
        data.release();
        int popWinHeight = (int) offsetY;

        // Screen size in pixels comes from the default display; height_ decides whether the menu
        // must open upward.
        WindowManager wm = (WindowManager) tinyContext.getTiny().getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width_ = outMetrics.widthPixels;
        int height_ = outMetrics.heightPixels;
        TinyLog.i("===== tmlElement", "popWinHeight:" + popWinHeight + " , WindowManager[width:" + width_ + ",height:" + height_ + "]");

        // location is the anchor's top-left on screen, and rect is its visible area; rect.bottom
        // plus the popup height is compared with the screen height.
        int[] location = new int[2];
        tmlElement_.getRenderable().getLocationOnScreen(location);
        Rect rect = new Rect();
        tmlElement_.getRenderable().getGlobalVisibleRect(rect);

        popupWindow = new PopupWindow(linearLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Transparent background; a non-null background drawable lets outside touches close the
        // popup on older Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));//透明背景
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        TinyLog.i("===== tmlElement", "renderable坐标: " + tmlElement_.getRenderable().getX() + " , " + tmlElement_.getRenderable().getY() + " , position(" + location[0] + "," + location[1] + ") , position2(" + rect.left + "," + rect.bottom + ")");

        //画布坐标
        TmlElement pager = (TmlElement) tinyContext.getCurDocument().getElementById("paging");
        int[] pagerLocation = new int[2];
        if (pager != null) {
            pager.getRenderable().getLocationOnScreen(pagerLocation);
        }
        TinyLog.i("===== tmlElement", "renderable坐标:  pager.position(" + pagerLocation[0] + "," + pagerLocation[1] + ")");

        // The menu would pass the screen bottom; for example, rect.bottom 1700 plus popWinHeight
        // 180 gives 1880, which is more than height_ 1800, so the rows are reversed and the menu
        // opens upward.
        if ((int) (rect.bottom + popWinHeight) > height_) {
            TinyLog.i("===== tmlElement", "超出底部展示...");
            //超出去了，倒转下

            for (int i = 0; i < len / 2; i++) {

                TextView view1 = (TextView) linearLayout.getChildAt(i);
                TextView view2 = (TextView) linearLayout.getChildAt(len - 1 - i);

                final String text = view1.getText().toString();
                view1.setText(view2.getText().toString());
                view2.setText(text);
                final int index2 = len - 1 - i;
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onClick(index2);
                    }
                });
                final int index3 = i;
                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onClick(index3);
                    }
                });
            }

            // Swapping moved only the text, with any check mark, so styles are reapplied by
            // position; with len 4 and selectedIndex 1 the selected style lands on row 2, and with
            // -1 the target is len, so every row gets the normal style.
            styleItems(linearLayout, len - 1 - selectedIndex, len, selected_color, selected_font_size, selected_background_color, normal_color, normal_font_size, normal_background_color);
        } else {
            TinyLog.i("===== tmlElement", "不超出...");
        }

        // An anchor not yet laid out gets no popup.
        if (!tmlElement_.getRenderable().isLaidOut()) {
            TinyLog.i("===== tmlElement", "页面没有刷新完全...");
        } else {
            // If the anchor lies above the pager's top, the popup is placed at the pager's top
            // plus the anchor height, at the anchor's visible left edge.
            if (location[1] < pagerLocation[1]) {
                if ((int) (rect.bottom + popWinHeight) > height_) {
                    popupWindow.setAnimationStyle(R.style.PopupAnimation2);
                } else {
                    popupWindow.setAnimationStyle(R.style.PopupAnimation);
                }

                TinyLog.i("===== tmlElement", "showAtLocation : (" + rect.left + "," + (pagerLocation[1] + offsetYDefault) + ")");
                popupWindow.showAtLocation(tmlElement_.getRenderable(), Gravity.LEFT | Gravity.TOP, rect.left, pagerLocation[1] + offsetYDefault);
            } else {
                if ((int) (rect.bottom + popWinHeight) > height_) {
                    popupWindow.setAnimationStyle(R.style.PopupAnimation2);
                    // When opening upward, the popup's top is set to the anchor's top minus the
                    // popup height, so its bottom meets the anchor.
                    popupWindow.showAtLocation(tmlElement_.getRenderable(), Gravity.LEFT | Gravity.TOP, rect.left, location[1] - popWinHeight);
                } else {
                    popupWindow.setAnimationStyle(R.style.PopupAnimation);
                    // When opening downward, the popup starts one anchor height below the anchor's
                    // top, which is just under it.
                    popupWindow.showAtLocation(tmlElement_.getRenderable(), Gravity.LEFT | Gravity.TOP, rect.left, location[1] + offsetYDefault);
                }
                TinyLog.i("===== tmlElement", "showAsDropDown...");
            }
            // Applies the focus, touch and animation settings to the window that is now showing.
            popupWindow.update();
        }
        return dialog;
    }

    /**
     * Re-applies normal or selected colors and font size by child position, leaving the texts
     * unchanged. It expects at least len TextView children, and any null style string leaves that
     * property as it was.
     */
    void styleItems(LinearLayout linearLayout, int selectedIndex, int len, String selected_color, String selected_font_size, String selected_background_color, String normal_color, String normal_font_size, String normal_background_color) {
        //重新设置各项的样式
        int index2 = 0;
        for (; index2 < len; index2++) {

            TextView view1 = (TextView) linearLayout.getChildAt(index2);
            if (index2 == selectedIndex) {
                if (selected_color != null) {
                    view1.setTextColor(Color.parseColor(selected_color));
                }
                if (selected_font_size != null) {
                    int size2 = Integer.parseInt(selected_font_size);
                    view1.setTextSize(size2);
                }
                if (selected_background_color != null) {
                    view1.setBackgroundColor(Color.parseColor(selected_background_color));
                }
            } else {
                if (normal_color != null) {
                    view1.setTextColor(Color.parseColor(normal_color));
                }
                if (normal_font_size != null) {
                    int size2 = Integer.parseInt(normal_font_size);
                    view1.setTextSize(size2);
                }
                if (normal_background_color != null) {
                    view1.setBackgroundColor(Color.parseColor(normal_background_color));
                }
            }
        }
    }

    /**
     * Receives the item's index in the original data array, also after the rows have been
     * reversed.
     */
    public interface ClickListener {
        void onClick(int index);
    }
}
