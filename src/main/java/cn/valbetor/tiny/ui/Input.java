/*
 * Wraps a single-line EditText in a box view that is driven by a markup element, and keeps the
 * element's value, focus and keyboard state in step with what the user types. The constructor
 * posts all widget setup to the handler, so editText stays null until that runnable runs, and the
 * public setters post their own work behind it. Focus changes, touches, editor actions and the
 * ID-card dialog's keys all go through showKeyboard, hideKeyboard and closeKeyboard. Those three
 * methods share the keyboardOpen and dialogShowing flags, so the script's openKeyBoard and
 * closeKeyBoard events fire once per open or close. Text edits pass through TextChangeWatcher,
 * which rewrites the text for the number, digital and bankCard types before reporting it to the
 * element.
 */
package cn.valbetor.tiny.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.css.render.Font;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.message.Message;
import cn.valbetor.tiny.message.MessageManager;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.InputElement;
import cn.valbetor.tiny.util.DensityUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Input field view: the inherited handler, element and document are read throughout, and element
 * is cast to InputElement wherever focus, blur or value updates are reported.
 */
public class Input extends Box {

    /**
     * Reused by onMeasure to hold the pixel bounds of the value attribute's text, so no new Rect
     * is allocated on each measure.
     */
    protected Rect textBounds = new Rect();
    protected EditTextField editText;
    /**
     * Holds the raw type attribute. Later branches compare it by string, so an unknown type falls
     * back to the plain soft-keyboard path.
     */
    private String inputType;
    private Dialog dialog;
    private boolean dialogShowing;
    /**
     * Cursor index kept between programmatic setText calls, and shifted by the change in text
     * length on each one.
     */
    private int cursorPosition = 0;
    /**
     * -1 means no length limit was set. setText clamps the cursor only when this is not -1.
     */
    private int maxLength = -1;
    /**
     * Number of decimals allowed for the digital type; 0 turns off all decimal rewriting in
     * onTextChanged.
     */
    private int fixedDecimals = 0;
    /**
     * Snapshot of the text taken before each change. It is compared after the change to decide
     * whether to report it, and restored when an emoji is rejected.
     */
    private String lastText = "";
    /**
     * When true, setText goes through the watcher so the element sees the change; when false, the
     * watcher is detached during the update.
     */
    private boolean canExecuteTextChange;
    /**
     * Tracks whether the script has been told the keyboard is open, so the open and close events
     * are not sent twice in a row.
     */
    private boolean keyboardOpen = false;
    private boolean hasFocus;
    /**
     * Timestamp of the last accepted focus change, used for the 300 ms throttle.
     */
    private long lastClickTime;
    /**
     * Character inserted by the ID-card dialog's extra key, which is also shown as that key's
     * label; it defaults to X unless the xChar attribute overrides it.
     */
    private String xChar = "X";
    /**
     * Set once onblur has been sent, so repeated blur paths report it only once; gaining focus or
     * touching an ID-card field clears it.
     */
    private AtomicBoolean blurPending = new AtomicBoolean(false);
    /**
     * Editor action id chosen from the imeOptions attribute. It stays 0 when the attribute is
     * absent, so only an action with id 0 counts as keyboardDone then.
     */
    private int imeOptions;
    /**
     * Refreshed from the render state on every measure; it makes afterTextChanged revert text that
     * contains an emoji.
     */
    private boolean noEmoji;

    private TextChangeWatcher textWatcher;

    public Input(final Context context, final TmlElement tmlElement) {
        super(context, tmlElement);
        // Setup runs later on the handler rather than inline, so fields and methods that touch
        // editText must handle it still being null.
        handler.post(new Runnable() {
            @Override
            public void run() {

                editText = new EditTextField(context);
                editText.setTypeface(Typeface.DEFAULT);

                // A password transformation is applied to every field at first; the type handling
                // below may replace it through setInputType.
                editText.setTransformationMethod(new PasswordTransformationMethod());
                editText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                editText.setBackgroundDrawable(null);
                editText.setPadding(0, 0, 0, 0);
                editText.setFocusable(true);
                editText.setSingleLine();
                editText.setFocusableInTouchMode(true);
                // Default hint colour; onMeasure overrides it when the render state gives a tip
                // colour.
                editText.setHintTextColor(Color.parseColor("#CCCCCC"));

                Input.this.addView(editText);

                textWatcher = new TextChangeWatcher();
                editText.addTextChangedListener(textWatcher);
                editText.setOnFocusChangeListener(new FocusListener());
                editText.setOnEditorActionListener(new EditorActionListener());
                editText.setOnTouchListener(new TouchListener());
                editText.setOnFinishComposingListener(new ComposingFinishHandler());

                if (element != null) {

                    if (element.getAttribute("tip") != null) {
                        editText.setHint(element.getAttribute("tip"));
                    }

                    if (element.getAttribute("showClearButton") != null) {
                        if (element.getAttribute("showClearButton").equals("false")) {
                            editText.setClearButtonMode(EditTextField.ClearButtonMode.NEVER);
                        }
                    }

                    if (element.getAttribute("allowLongClick") != null) {
                        if (element.getAttribute("allowLongClick").equals("false")) {
                            // This sets imeOptions to the no-extract flag, but a later imeOptions
                            // attribute replaces the value with an action id.
                            editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                            // Each callback returns false, so no text selection action mode can
                            // start and no copy or paste menu appears.
                            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                                @Override
                                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                    return false;
                                }

                                @Override
                                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                    return false;
                                }

                                @Override
                                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                    return false;
                                }

                                @Override
                                public void onDestroyActionMode(ActionMode mode) {
                                }
                            });
                            editText.setLongClickable(false);
                            editText.setOnLongClickListener(longClickBlocker);
                        }
                    }

                    // Read before the type branches because the ID-card dialog's extra key uses it
                    // as both label and inserted text.
                    xChar = element.getAttribute("xChar") != null ? element.getAttribute("xChar") : "X";

                    if (element.getAttribute("type") != null) {
                        inputType = element.getAttribute("type");
                        if ("email".equals(inputType)) {
                            // Email, password and the other branches are separate ifs on the same
                            // string, so at most one of them matches.
                            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        }
                        if ("password".equals(inputType)) {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        if ("number".equals(inputType)) {
                            editText.setInputType(InputType.TYPE_CLASS_PHONE);
                            // Phone keypad, but the key listener accepts only digits and space;
                            // the space lets bankCard keep its group separators.
                            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
                        }
                        if ("digital".equals(inputType)) {
                            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                            editText.setTypeface(Typeface.DEFAULT);
                            String fixed = element.getAttribute("fixed");
                            if (!TextUtils.isEmpty(fixed)) {
                                // A non-numeric fixed attribute throws NumberFormatException here,
                                // and nothing in this runnable catches it.
                                fixedDecimals = Integer.parseInt(fixed);
                                TinyLog.d("Input", "fixed:" + fixed);
                            }
                        }
                        if ("bankCard".equals(inputType)) {
                            editText.setInputType(InputType.TYPE_CLASS_PHONE);
                            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
                        }
                        if ("idCard".equals(inputType)) {
                            // ID-card input uses its own bottom dialog as a keypad instead of the
                            // system keyboard; showKeyboard and hideKeyboard open and close it.
                            dialog = new Dialog(context, R.style.PasswordDialog);
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            LinearLayout root = (LinearLayout) inflater.inflate(R.layout.input_idcard, null);
                            Window dialogWindow = dialog.getWindow();
                            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                            layoutParams.x = 0;
                            layoutParams.gravity = Gravity.BOTTOM;
                            // The 280 dp height matches the keyboard height scrollToVisible
                            // assumes when it works out how far to scroll the content.
                            layoutParams.height = (int) (DensityUtil.dip2px(context, 280f));
                            dialog.onWindowAttributesChanged(layoutParams);
                            dialog.setCanceledOnTouchOutside(false);
                            // Not-touch-modal lets touches outside the dialog reach the window
                            // below, so the page stays usable while the keypad is open.
                            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                            dialog.setContentView(root);
                            // However the dialog closes, focus is dropped and the page scroll is
                            // reset to the top. The flag is cleared here too, in case the dismiss
                            // did not come from hideKeyboard or closeKeyboard.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    editText.clearFocus();
                                    scrollToVisible(editText, 0, 0);
                                    dialogShowing = false;
                                }
                            });
                            // Digit keys 1 to 9 and 0 each insert their digit at the cursor
                            // through insertOrDeleteChar.
                            TextView one = (TextView) root.findViewById(R.id.input_idcard_1);
                            one.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    insertOrDeleteChar("1", true);
                                }
                            });
                            TextView two = (TextView) root.findViewById(R.id.input_idcard_2);
                            two.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    insertOrDeleteChar("2", true);
                                }
                            });
                            TextView three = (TextView) root.findViewById(R.id.input_idcard_3);
                            three.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    insertOrDeleteChar("3", true);
                                }
                            });
                            TextView four = (TextView) root.findViewById(R.id.input_idcard_4);
                            four.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    insertOrDeleteChar("4", true);
                                }
                            });
                            TextView five = (TextView) root.findViewById(R.id.input_idcard_5);
                            five.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    insertOrDeleteChar("5", true);
                                }
                            });
                            TextView six = (TextView) root.findViewById(R.id.input_idcard_6);
                            six.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    insertOrDeleteChar("6", true);
                                }
                            });
                            TextView seven = (TextView) root.findViewById(R.id.input_idcard_7);
                            seven.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    insertOrDeleteChar("7", true);
                                }
                            });
                            TextView eight = (TextView) root.findViewById(R.id.input_idcard_8);
                            eight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    insertOrDeleteChar("8", true);
                                }
                            });
                            TextView night = (TextView) root.findViewById(R.id.input_idcard_9);
                            night.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    insertOrDeleteChar("9", true);
                                }
                            });
                            TextView zero = (TextView) root.findViewById(R.id.input_idcard_0);
                            zero.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    insertOrDeleteChar("0", true);
                                }
                            });
                            TextView x = (TextView) root.findViewById(R.id.input_idcard_x);
                            x.setText(xChar);
                            x.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    insertOrDeleteChar(xChar, true);
                                }
                            });
                            TextView done = (TextView) root.findViewById(R.id.input_idcard_done);
                            done.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Guarded by dialogShowing so a late tap after the dialog has
                                    // started closing does not send the completion events twice.
                                    if (dialogShowing) {
                                        // The completion is sent both as a global INPUT_COMPLETE
                                        // message and as a keyboardDone embed event on the
                                        // element, each carrying the element's id.
                                        sendMessage("INPUT_COMPLETE", tmlElement.getAttribute("id"));
                                        tmlElement.onEmbedEvent("keyboardDone", new Object[]{tmlElement.getAttribute("id")});
                                        notifyBlur();
                                        hideKeyboard();
                                    }
                                }
                            });
                            FrameLayout clear = (FrameLayout) root.findViewById(R.id.input_idcard_clear);
                            clear.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A null preset is fine here because the delete branch never
                                    // reads it.
                                    insertOrDeleteChar(null, false);
                                }
                            });

                        }
                        // Every typed field ends on the default typeface, whichever branch matched
                        // above.
                        editText.setTypeface(Typeface.DEFAULT);
                    }
                    if (element.getAttribute("value") != null) {
                        editText.setText(element.getAttribute("value"));
                        // Taken as the baseline so the first real edit is compared with the
                        // initial value and not with an empty string.
                        lastText = editText.getText().toString();
                    }
                    if (element.getAttribute("disable") != null) {
                        if (element.getAttribute("disable").equals("true")) {
                            editText.setEnabled(false);
                        }

                    }
                    if (element.getAttribute("maxLength") != null) {
                        try {
                            // If parsing fails, valueOf throws before the assignment, so maxLength
                            // stays -1 and no filter is added.
                            maxLength = Integer.valueOf(element.getAttribute("maxLength"));
                            InputFilter.LengthFilter filter = new InputFilter.LengthFilter(maxLength);
                            addFilter(filter);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    canExecuteTextChange = element.getAttribute("canExecuteTextChange") != null && element.getAttribute("canExecuteTextChange").equals("true");
                }

                // Any value other than go, search, send or next maps to done; the chosen id is
                // also stored for EditorActionListener to compare.
                String imeOptions = element.getAttribute("imeOptions");
                if (imeOptions != null) {
                    if (imeOptions.equals("go")) {
                        editText.setImeOptions(Input.this.imeOptions = EditorInfo.IME_ACTION_GO);
                    } else if (imeOptions.equals("search")) {
                        editText.setImeOptions(Input.this.imeOptions = EditorInfo.IME_ACTION_SEARCH);
                    } else if (imeOptions.equals("send")) {
                        editText.setImeOptions(Input.this.imeOptions = EditorInfo.IME_ACTION_SEND);
                    } else if (imeOptions.equals("next")) {
                        editText.setImeOptions(Input.this.imeOptions = EditorInfo.IME_ACTION_NEXT);
                    } else {
                        editText.setImeOptions(Input.this.imeOptions = EditorInfo.IME_ACTION_DONE);
                    }
                }
            }
        });
    }

    /**
     * Returning true consumes the long click, so no default long-press behaviour runs when long
     * click is disabled.
     */
    View.OnLongClickListener longClickBlocker = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    };

    /**
     * With i == 1, scrolls the activity content up just enough that the field clears a 280 dp
     * keypad at the bottom of the screen. Any other i scrolls the content back to the top.
     */
    private void scrollToVisible(final View editText, int i, int delay) {

        final ViewGroup content = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);

        if (i == 1) {

            DisplayMetrics metric = new DisplayMetrics();

            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);

            int screenHeight = metric.heightPixels;

            int[] location = new int[2];
            int maxY = 0;

            editText.getLocationOnScreen(location);

            maxY = location[1] + editText.getHeight();

            int keyboardHeights = (int) DensityUtil.dip2px(getContext(), 280f);

            // Example: on a 1920 px screen where 280 dp is 840 px, a field at y 1500 and 100 px
            // tall ends at 1600, which is past 1080. It scrolls by 840 - (1920 - 1500 - 100) =
            // 520.
            if (maxY > (screenHeight - keyboardHeights)) {
                final int scrollY = keyboardHeights - (screenHeight - location[1] - editText.getHeight());

                InputMethodManager imm = (InputMethodManager) this.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The system keyboard is hidden so that it and the custom keypad are not both
                // shown while the content scrolls.
                imm.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);

                // The delay lets the dialog finish opening before the scroll; showKeyboard passes
                // 200 ms.
                if (delay != 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            content.scrollBy(0, scrollY);
                        }
                    }, delay);
                } else {
                    content.scrollBy(0, scrollY);
                }
            }
        } else {
            content.scrollTo(0, 0);
        }
    }

    /**
     * Tints the cursor by reading TextView's private mCursorDrawableRes and mEditor fields, then
     * replacing the editor's mCursorDrawable with two tinted copies of that drawable. If any field
     * is missing or not accessible, the Throwable is swallowed and the cursor keeps its colour.
     */
    public static void setCursorColor(EditText editText, int color) {

        try {
            int mCursorDrawableRes;

            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes = fCursorDrawableRes.getInt(editText);

            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);

            Field fCursorDrawable = editor.getClass().getDeclaredField(
                    "mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources()
                    .getDrawable(mCursorDrawableRes);
            drawables[1] = editText.getContext().getResources()
                    .getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {}
    }

    /**
     * Starts the shared message manager before each send, then posts a type-0 message whose
     * payload is the given object.
     */
    private void sendMessage(String messageName, Object message) {
        MessageManager manager = MessageManager.getInstance();
        manager.start();
        Message msg = new Message();
        msg.messageType = 0;
        msg.messageName = messageName;
        msg.message = message;
        manager.sendMessage(msg);
    }

    /**
     * Edits at the selection start: an insert puts the text there, and a delete removes the one
     * character before the cursor. A delete at position 0 or on empty text does nothing.
     */
    private void insertOrDeleteChar(String preset, boolean isInsert) {
        int cursorPosition = editText.getSelectionStart();
        Editable editable = editText.getText();
        if (isInsert) {
            editable.insert(cursorPosition, preset);
        } else {
            if (editable != null && editable.length() > 0) {
                if (cursorPosition > 0) {
                    editable.delete(cursorPosition - 1, cursorPosition);
                }
            }
        }
    }

    /**
     * Calls the named event on the script window, passing the element id or an empty string, and
     * skips it when no script executor or window exists.
     */
    private void callScriptEvent(String eventName) {
        if (document != null && document.getScriptExecutor() != null) {
            cn.valbetor.tiny.script.Window window = document.getScriptExecutor().getWindow();
            if (window != null) {
                window.EventCall(eventName, element != null && element.hasAttribute("id") ? element.getAttribute("id") : "");
            }
        }
    }

    /**
     * Returns true when called within 300 ms of the last accepted call. A throttled call does not
     * move the timestamp, so a burst counts from its first event.
     */
    private synchronized boolean isThrottled() {
        long lastClickTime = System.currentTimeMillis();
        long timeInterval = 300L;
        if ((lastClickTime - this.lastClickTime) < timeInterval) {
            return true;
        }
        this.lastClickTime = lastClickTime;
        return false;
    }

    private void notifyBlur() {
        // compareAndSet makes onblur fire only on the first call after blurPending was cleared;
        // later calls return without effect.
        if (blurPending.compareAndSet(false, true)) {
            if (element != null) {
                ((InputElement) element).onblur();
            }
        }
    }

    /**
     * ID-card fields open the custom dialog, register it as the owner dialog and scroll the field
     * into view; other types ask the system to show the soft keyboard. In both cases the script
     * hears openKeyBoard only if it was not already marked open.
     */
    private void showKeyboard() {
        if (editText != null) {
            if ("idCard".equals(inputType)) {
                if (!dialogShowing) {
                    dialogShowing = true;
                    if (document.getContext() != null && document.getContext().getTiny() != null) {
                        document.getContext().getTiny().setOwnerDialog(dialog);
                    }
                    dialog.show();
                    scrollToVisible(editText, 1, 200);
                }
            } else {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }
        if (!keyboardOpen) {
            keyboardOpen = true;
            callScriptEvent("openKeyBoard");
        }
    }

    /**
     * The ID-card dialog is dismissed 200 ms later on the handler while the scroll resets at once.
     * Unlike closeKeyboard, this does not clear the owner dialog.
     */
    private void hideKeyboard() {
        if (editText != null) {
            if ("idCard".equals(inputType)) {
                if (dialogShowing) {
                    dialogShowing = false;
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }, 200);
                    scrollToVisible(editText, 0, 0);
                }
            } else {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
        if (keyboardOpen) {
            keyboardOpen = false;
            callScriptEvent("closeKeyBoard");
        }
    }

    /**
     * Tries both method names by reflection. Each attempt that fails is only logged, so a missing
     * method does not stop the other attempt.
     */
    private void setShowSoftInputOnFocus(boolean show) {
        // 通过反射调用，两种方法名都尝试
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(editText, show);
        } catch (Exception e) {
            TinyLog.w("Input", e.getMessage());
        }
        try {
            Method method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(editText, show);
        } catch (Exception e) {
            TinyLog.w("Input", e.getMessage());
        }
    }

    @Override
    public void blur() {
        // The base blur runs first. Then focus is cleared and the keyboard closed at once through
        // closeKeyboard, not the delayed hideKeyboard path.
        super.blur();
        if (editText != null) {
            editText.clearFocus();
            closeKeyboard();
        }
    }

    @Override
    public void focus() {
        super.focus();
        if (editText != null) {
            editText.requestFocus();
        }
    }

    public EditTextField getEditText() {
        return editText;
    }

    /**
     * Watcher for editText. onTextChanged rewrites the text for number and digital fields and
     * reports the result to the element; afterTextChanged rejects emoji and regroups bank card
     * digits.
     */
    class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Recorded before every change so onTextChanged can skip reporting when the text ends
            // up the same.
            lastText = editText.getText().toString();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            TinyLog.i("Input", "onTextChanged:" + charSequence + ",start:" + start + ",before:" + before + ",count:" + count);
            String c = charSequence.toString();
            if ("number".equals(inputType)) {
                // Leading or trailing spaces are stripped. setText re-enters this watcher with the
                // trimmed text, and that nested call reports the value, so the outer call returns.
                if (!c.trim().equals(c)) {
                    editText.setText(c.trim());
                    editText.setSelection(c.trim().length());
                    return;
                }
            }
            if (fixedDecimals > 0) {
                if (c.contains(".")) {
                    // Example with fixedDecimals 2: for 3.145 the dot is at 1, so 5 - 1 - 1 = 3
                    // decimals, which is more than 2. The text is cut to its first 1 + 2 + 1 = 4
                    // characters, giving 3.14.
                    if (charSequence.length() - 1 - c.indexOf(".") > fixedDecimals) {
                        //截断
                        charSequence = c.subSequence(0,
                                c.indexOf(".") + fixedDecimals + 1);
                        editText.setText(charSequence);
                        editText.setSelection(charSequence.length());
                    }
                    // Reads the current text again because the truncation above may have replaced
                    // it. If a second dot follows the first, the last character is dropped, so
                    // 1.2. becomes 1.2.
                    int index = editText.getText().toString().indexOf(".");
                    if (editText.getText().toString()
                            .indexOf(".", index + 1) > 0) {
                        editText.setText(editText.getText().toString()
                                .substring(0,
                                        editText.getText().toString().length() - 1));
                        editText.setSelection(editText.getText().toString()
                                .length());
                    }
                }
                // A lone dot becomes 0. and the cursor goes after the dot.
                if (c.trim().equals(".")) {
                    charSequence = "0" + charSequence;
                    editText.setText(charSequence);
                    editText.setSelection(2);
                }

                // A leading zero may be followed only by a dot: 05 becomes 0, while 0.5 is kept.
                if (c.startsWith("0")
                        && c.trim().length() > 1) {
                    if (!c.substring(1, 2).equals(".")) {
                        editText.setText(charSequence.subSequence(0, 1));
                        editText.setSelection(1);
                        return;
                    }
                }
            }
            ((InputElement) element).setValue(editText.getText().toString());
            cursorPosition = editText.getSelectionStart();
            if (!editText.getText().toString().equals(lastText)) {
                element.onTextChange(editText.getText().toString(), start, count - before);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            // An emoji check here reverts the whole edit to the text saved in beforeTextChanged
            // and moves the cursor to the end.
            if (noEmoji && containsEmoji(s)) {
                TinyLog.w("Input", String.format("hasEmoji"));
                editText.setText(lastText);
                if (!TextUtils.isEmpty(editText.getEditableText())) {
                    editText.setSelection(editText.getEditableText().length());
                }
            }
            // 只有输入银行卡才需要修改文本
            if ("bankCard".equals(inputType)) {
                // Spaces are removed and the digits regrouped in fours. The watcher is detached
                // meanwhile so the setText below does not re-enter this method. Example: 12345678
                // builds 1234 5678 with a trailing space, which is then cut off.
                String s1 = s.toString().trim().replace(" ", "");
                // Shorter input is left as typed, since no group is complete yet.
                if (s1.length() >= 4) {
                    editText.removeTextChangedListener(textWatcher);
                    String ss = "";
                    for (int i = 0; i < s1.length(); i++) {
                        ss += s1.charAt(i);
                        if ((i + 1) % 4 == 0) {
                            ss += " ";
                        }
                    }
                    if (ss.endsWith(" ")) {
                        ss = ss.substring(0, ss.length() - 1);
                    }
                    editText.setText(ss);
                    editText.addTextChangedListener(textWatcher);
                    // The cursor always goes to the end after regrouping, even if the edit was
                    // made in the middle.
                    editText.setSelection(editText.getText().toString().length());
                }
            }
        }
    }

    class FocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Cursor visibility is switched off and back on at every focus change.
            editText.setCursorVisible(false);
            editText.setCursorVisible(true);
            hasFocus = b;
            if (hasFocus) {
                // Gaining focus re-arms blur so the next loss of focus sends onblur again.
                blurPending.set(false);
            }
            TinyLog.i("Input", Input.this + "onFocusChange:" + hasFocus);
            // A focus change inside the 300 ms window has already updated hasFocus but fires no
            // focus or blur events and changes no keyboard.
            if (isThrottled()) {
                TinyLog.w("Input", Input.this + "onFocusChange:" + hasFocus);
                return;
            }

            // Runs after 50 ms and reads hasFocus at that moment, so if focus flips again before
            // then, the latest state decides what happens.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!hasFocus) {
                        notifyBlur();
                        hideKeyboard();
                    }
                    if (hasFocus) {
                        ((InputElement) element).onfocus();
                        showKeyboard();
                    }
                }
            }, 50);
        }
    }

    class TouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false so the EditText still handles the touch itself. ID-card fields reopen
            // the keypad on release, and other focused fields only get their openKeyBoard event
            // re-sent if it was marked closed.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if ("idCard".equals(inputType)) {
                    blurPending.set(false);
                    if (!dialogShowing) {
                        showKeyboard();
                    }
                } else if (hasFocus && !keyboardOpen) {
                    keyboardOpen = true;
                    callScriptEvent("openKeyBoard");
                }
            }
            return false;
        }
    }

    class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // keyboardDone fires only when the action matches the configured imeOptions. Any
            // action still hides the keyboard, clears focus and is consumed by returning true.
            if (actionId == imeOptions) {
                TinyLog.i("Input", "onEditorAction");
                element.onEmbedEvent("keyboardDone", new Object[0]);
            }
            InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            editText.clearFocus();
            return true;
        }
    }

    class ComposingFinishHandler implements EditTextField.OnFinishComposingListener {
        @Override
        public void onFinishComposing() {
            // When composing ends within 300 ms of the last accepted focus change, it is ignored.
            // Otherwise a focused field with the keyboard marked open sends closeKeyBoard. Unlike
            // isThrottled, this check never updates the timestamp.
            if (hasFocus) {
                long lastClickTime = System.currentTimeMillis();
                long timeInterval = 300L;
                if ((lastClickTime - Input.this.lastClickTime) < timeInterval) {
                    return;
                }
                if (keyboardOpen) {
                    keyboardOpen = false;
                    callScriptEvent("closeKeyBoard");
                }
            }
        }
    }

    /**
     * The second argument is used as a length: setSelectionRange(2, 3) selects from 2 to 5.
     * Out-of-range values are dropped silently.
     */
    public void setSelectionRange(final int start, final int end) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    editText.setSelection(
                            start,
                            start + end);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Appends to the current filter array rather than replacing it, so earlier filters such as a
     * length limit stay in force.
     */
    public void addFilter(InputFilter filter) {
        try {
            if (editText != null) {
                InputFilter[] filters = Arrays.copyOf(editText.getFilters(), editText.getFilters().length + 1);
                filters[filters.length - 1] = filter; // last is now new filter
                editText.setFilters(filters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an empty or none mode does anything: it calls resetTextSize on the field. Other modes
     * are ignored.
     */
    public void setClearButtonMode(final String mode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mode) || "none".equals(mode)) {
                    editText.resetTextSize();
                }
            }
        });
    }

    public void setEditEnabled(boolean enable) {
        if (editText != null) {
            editText.setEnabled(enable);
        }
    }

    /**
     * The pattern is compiled on each call, and the method returns true as soon as any character
     * of the text matches one of its ranges.
     */
    public boolean containsEmoji(CharSequence source) {
        Pattern emoji = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]|[\u24C2]|[\u1F17-\u1F25]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher emojiMatcher = emoji.matcher(source);
        if (emojiMatcher.find()) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Listeners are removed so events arriving after destroy do not reach this view. The
        // dialog is dismissed and dropped, and the activity's soft input mode is set to pan.
        super.onDestroy();
        if (editText != null) {
            editText.removeTextChangedListener(textWatcher);
            editText.setOnFocusChangeListener(null);
            editText.setOnEditorActionListener(null);
            editText.setOnTouchListener(null);
            editText.setOnFinishComposingListener(null);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Styling is pushed from the render state into editText before the base measure, so the
        // text size and typeface used to measure are current.
        Font font = element.getRenderState().getFont();
        HexColor color = element.getRenderState().getColor();
        HexColor tipColor = element.getRenderState().getTipColor();
        noEmoji = element.getRenderState().getNoEmoji();

        TinyLog.w("Input", String.format("noEmoji : %s", noEmoji));

        String fontFam = font.fontFamily;
        float size = font.getFontSize();
        boolean adjustWidth = false;
        // A fontFit other than -1 enables width adjustment, and a change in that flag alone also
        // triggers setBaseTextSize.
        if (font.fontFit != -1) {
            adjustWidth = true;
        }

        Typeface face = Typeface.DEFAULT;

        if (editText != null) {
            if (!editText.matchesTextSize(size, adjustWidth)) {
                editText.setBaseTextSize(DensityUtil.px2dip(getContext(), size), adjustWidth);
            }
            if (color != null) {
                editText.setTextColor(color.getRGB());
            }

            if (tipColor != null) {
                editText.setHintTextColor(tipColor.getRGB());
            }

            if (Tiny.fontFaces.get(fontFam) != null) {
                face = Tiny.fontFaces.get(fontFam);
            }

            // Styles 0, 1 and 2 map to normal, bold and italic; any other value leaves the
            // typeface as it was.
            if (font.fontStyle == 0) {
                editText.setTypeface(Typeface.create(face, Typeface.NORMAL));
            }

            if (font.fontStyle == 1) {
                editText.setTypeface(Typeface.create(face, Typeface.BOLD));
            }

            if (font.fontStyle == 2) {
                editText.setTypeface(Typeface.create(face, Typeface.ITALIC));
            }
            int gravity = editText.getGravity();
            // 0 左对齐, 1 居中, 2 右对齐
            int textAlign = element.getRenderState().getTextAlign();
            // Any textAlign value other than 0, 1 or 2 leaves the gravity unchanged.
            if (textAlign == 0) {
                gravity &= Gravity.HORIZONTAL_GRAVITY_MASK;
                gravity |= Gravity.CENTER_VERTICAL;
                gravity &= Gravity.VERTICAL_GRAVITY_MASK;
                gravity |= Gravity.LEFT;
                editText.setGravity(gravity);
            }
            if (textAlign == 1) {
                editText.setGravity(Gravity.CENTER);
            }
            if (textAlign == 2) {
                gravity &= Gravity.HORIZONTAL_GRAVITY_MASK;
                gravity |= Gravity.CENTER_VERTICAL;
                gravity &= Gravity.VERTICAL_GRAVITY_MASK;
                gravity |= Gravity.RIGHT;
                editText.setGravity(gravity);
            }

            // Adds another EmojiFilter on every measure in which noEmoji is set, through
            // addFilter's append.
            if (noEmoji) {
                addFilter(new EmojiFilter());
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int ww = getMeasuredWidth();
        int xh = getMeasuredHeight();
        if (element != null && editText != null) {
            String text = element.getAttribute("value");
            // Only fields with a value attribute are resized. Without a CSS width the width is the
            // text's pixel width plus horizontal padding, so a 120 px text with 10 px padding on
            // each side gives 140. Without a CSS height the height is the EditText's measured
            // height plus vertical padding.
            if (text != null) {
                editText.getPaint().getFontMetrics();
                CssLength width = ((TmlElement) element).getRenderState().getWidth();
                CssLength height = ((TmlElement) element).getRenderState().getHeight();

                editText.getPaint().getTextBounds(text, 0, text.length(), textBounds);
                ww = width == null ? textBounds.width() + getPaddingLeft() + getPaddingRight() : ww;
                xh = height == null ? (editText.getMeasuredHeight() + getPaddingTop() + getPaddingBottom()) : xh;
                setMeasuredDimension(ww, xh);
            }
        }

        try {
            // A cursor colour that Color.parseColor cannot read throws here, and the exception is
            // caught and printed.
            String cursorColor = ((TmlElement) element).getCSSProperties().getCursorColor();
            if (!TextUtils.isEmpty(cursorColor) && editText != null) {
                setCursorColor(editText, Color.parseColor(cursorColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setCanExecuteTextChange(boolean executeTextChange) {
        this.canExecuteTextChange = executeTextChange;
    }

    /**
     * The new limit is added as another filter, and earlier length filters stay in place.
     */
    public void setMaxLength(final int maxLength) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Input.this.maxLength = maxLength;
                addFilter(new InputFilter.LengthFilter(maxLength));
            }
        });
    }

    public void setText(final String value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Shifts the remembered cursor by the change in length, so going from 5 to 8
                // characters moves it from 3 to 6. It is then clamped to at least 0 and to at most
                // maxLength when a limit is set.
                cursorPosition += (value.length() - editText.getText().length());
                if (cursorPosition < 0) {
                    cursorPosition = 0;
                }

                if (maxLength != -1 && cursorPosition > maxLength) {
                    cursorPosition = maxLength;
                }

                if (canExecuteTextChange) {
                    editText.getText().clear();
                    editText.getText().insert(0, value);
                } else {
                    // With the watcher detached, the element gets no value update or onTextChange
                    // for this programmatic change.
                    editText.removeTextChangedListener(textWatcher);
                    editText.getText().clear();
                    editText.getText().insert(0, value);
                    try {
                        editText.addTextChangedListener(textWatcher);
                    } catch (Exception e) {
                    }

                }
                try {
                    // Setting the selection past the new text's end throws; that is caught and the
                    // cursor stays where the insert left it.
                    editText.setSelection(cursorPosition);
                } catch (Exception e) {
                }
            }
        });
    }

    public void setTip(String tip) {
        if (editText != null) {
            editText.setHint(tip);
        }
    }

    /**
     * Changes only the keyboard type. Unlike the type attribute, this installs no digit key
     * listener, changes no dialog and leaves inputType unchanged. ID-card is skipped so its field
     * keeps its input type, and any unknown type becomes plain text.
     */
    public void setType(String type) {
        if (editText != null) {
            if ("password".equals(type)) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else if ("digital".equals(type)) {
                editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            } else if ("number".equals(type) || "bankCard".equals(type)) {
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if ("idCard".equals(type)) {
                // 身份证使用自带的键盘对话框，不修改输入类型
            } else if ("email".equals(type)) {
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            editText.setTypeface(Typeface.DEFAULT);
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Closes at once, unlike hideKeyboard: the dialog is dismissed immediately, the owner dialog
     * is cleared and the scroll reset. Other types hide the soft keyboard, and closeKeyBoard is
     * sent only if the keyboard was marked open.
     */
    public void closeKeyboard() {
        if (editText != null) {
            if ("idCard".equals(inputType)) {
                if (dialogShowing) {
                    dialogShowing = false;
                    dialog.dismiss();
                    if (document.getContext() != null && document.getContext().getTiny() != null) {
                        document.getContext().getTiny().setOwnerDialog(null);
                    }
                    scrollToVisible(editText, 0, 0);
                }
            } else {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
        if (keyboardOpen) {
            keyboardOpen = false;
            callScriptEvent("closeKeyBoard");
        }
    }
}
