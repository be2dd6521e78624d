/*
 * Shows a modal picker dialog for a script caller and hands the choice back by calling the script
 * function options.select. show picks one of three modes from options.type. "datetime" inflates a
 * date and time layout driven by a format string. "link" builds a cascading row of NumberPicker
 * columns from a tree of objects with name and children (and optionally value) properties, and
 * changing a column refreshes the columns to its right through updatePicker. Any other type builds
 * independent columns from data[i].data. The fields select, data, format, pickers and linkHasValue
 * are written by show and read later by the dialog listeners.
 */
package cn.valbetor.tiny.script;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.V8ObjectUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MutiPicker {


    private TinyContext tinyContext;
    private V8 v8;
    /**
     * Script callback for the confirmed choice; it is kept in a field because the confirm listener
     * runs after show has returned.
     */
    private V8Function select;
    /**
     * The options data array: the root level of the tree in link mode, or one entry per column
     * otherwise.
     */
    private V8Array data;
    private String format;
    final String nameKey = "name";
    final String valueKey = "value";
    final String childrenKey = "children";
    /**
     * Set in link mode from the first root entry; when true, confirm returns the chosen objects
     * instead of their names.
     */
    private boolean linkHasValue = false;

    private static final String TAG = "MutiPicker";

    public MutiPicker(TinyContext tinyContext, V8 v8) {
        this.v8 = v8;
        this.tinyContext = tinyContext;
    }

    /**
     * Builds the labels for one column: object items give their name property and other items give
     * toString. For example, [{name:"A"}, 3] gives ["A", "3"].
     */
    private String[] getArr(V8Array v8Array){
        String[] arr = new String[v8Array.length()];
        for (int i = 0; i < v8Array.length(); i++) {
            Object obj = v8Array.get(i);
            if (obj instanceof V8Object) {
                arr[i] = ((V8Object) obj).getString(nameKey);
            } else {
                arr[i] = obj.toString();
            }
        }
        return arr;
    }

    /**
     * Link-mode columns from left to right; a column's position here equals the integer tag set on
     * it in show, which updatePicker uses to find it.
     */
    List<NumberPicker> pickers = new ArrayList<>();

    /**
     * Recomputes the entries of every column to the right of the one that changed. For each column
     * i it starts from data[v0].children, then steps down once for each column 1..i-1 using that
     * column's current value. For example, for i = 2 it reads data[v0].children[v1].children.
     */
    private void updatePicker(NumberPicker clickPicker){
        try {
            int pickIndex = (Integer) clickPicker.getTag();
            int count = pickers.size();
            TinyLog.i(MutiPicker.class.getName(), pickIndex + " changed");
            int v = pickers.get(0).getValue();
            for (int i = pickIndex + 1; i < count; i++) {
                NumberPicker previousPicker = pickers.get(i - 1);
                NumberPicker currentPicker = pickers.get(i);
                // The root is always indexed by column 0's value, whichever column triggered the
                // update, so the path is rebuilt from the top each time.
                V8Array menuArray = ((V8Object) data.get(v)).getArray(childrenKey);
                int p = 1;
                // The walk reads each ancestor column's own value at its level.
                while (p < i) {
                    int m = pickers.get(p).getValue();
                    menuArray = ((V8Object) menuArray.get(m)).getArray(childrenKey);
                    p++;
                }
                String[] arr = getArr(menuArray);

                // The max is dropped to 0 before the entries are swapped, because NumberPicker
                // rejects a displayed-values array shorter than max - min + 1. This matters when
                // the new list is shorter than the old one.
                currentPicker.setMaxValue(0);
                currentPicker.setDisplayedValues(arr);
                currentPicker.setMaxValue(menuArray.length() - 1);
            }
        } catch (Exception e) {
            TinyLog.e(TAG, e.getClass().getName() + ":" + e.getMessage());
        }
    }

    /**
     * Empties the pickers list. Link mode appends one column per level to it, and updatePicker
     * reads it by position.
     */
    public void init(V8Object options, String... arguments) {
        pickers = new ArrayList<>();
    }

    /**
     * Reads select, data and type from options, builds the content for the chosen mode, shows the
     * dialog and releases options.
     */
    public void show(V8Object options) {

        AlertDialog.Builder builder = new AlertDialog.Builder(tinyContext.context);

        select = (V8Function) options.getObject("select");

        data = options.getArray("data");
        String type = options.getString("type");
        if ("datetime".equals(type)) {
            V8Object o = options.getObject("options");
            // Used both to decide which widgets to show and as the SimpleDateFormat pattern on
            // confirm.
            format = o.getString("format");
            View contentView = View.inflate(tinyContext.context, R.layout.dialog_datetime, null);
            final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.datePicker);
            final TimePicker timePicker = (TimePicker) contentView.findViewById(R.id.timePicker);

            // The date picker is hidden only when the format is exactly an hour-minute pattern,
            // and the time picker is hidden unless the format contains one. For example,
            // "yyyy-MM-dd" shows only the date, "HH:mm" only the time, and "yyyy-MM-dd HH:mm"
            // both.
            if ("HH:mm".equalsIgnoreCase(format) || "HH-mm".equalsIgnoreCase(format) || "HH/mm".equalsIgnoreCase(format)) {
                datePicker.setVisibility(View.GONE);
            }
            if (!(format.contains("HH:mm") || format.contains("HH-mm") || format.contains("HH/mm"))) {
                timePicker.setVisibility(View.GONE);
            }

            builder.setView(contentView);
            // Both pickers start at the current date and time, and the time picker uses a 24-hour
            // view.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String formatter = format;
                    // An empty format falls back to date plus hours and minutes.
                    if (TextUtils.isEmpty(formatter)) {
                        formatter = "yyyy-MM-dd HH:mm";
                    }
                    SimpleDateFormat dateFormat = new SimpleDateFormat(formatter);
                    Calendar calendar = Calendar.getInstance(Locale.getDefault());
                    int year = datePicker.getYear();
                    int month = datePicker.getMonth();
                    int day = datePicker.getDayOfMonth();
                    int hour = timePicker.getCurrentHour();
                    int minute = timePicker.getCurrentMinute();
                    // DatePicker and Calendar both use zero-based months, so month passes through
                    // unchanged. Seconds and milliseconds keep the values from getInstance, so a
                    // format with "ss" shows the moment of confirming.
                    calendar.set(year, month, day, hour, minute);
                    String dateTime = dateFormat.format(calendar.getTime());
                    dialog.cancel();
                    // The script receives a single formatted string argument; the wrapper array is
                    // released after the call.
                    V8Array arguments = new V8Array(v8).push(dateTime);
                    try {
                        select.call(v8, arguments);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    arguments.release();
                }
            });
        } else if ("link".equals(type)) {
            final LinearLayout linearLayout = new LinearLayout(tinyContext.context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearParams.gravity = Gravity.CENTER_VERTICAL;
            linearLayout.setLayoutParams(linearParams);

            // The depth is found by following the first element of each children array. For
            // example, if data[0].children[0] has children but data[0].children[0].children[0] has
            // none, level is 3. A failure during the walk keeps the depth reached so far.
            int level = 1;
            V8Object obj = (V8Object) data.get(0);

            // Only the first root entry is checked; the result decides the shape of the value
            // returned on confirm.
            linkHasValue = obj.contains(valueKey);

            if (obj.contains(childrenKey)) {
                level = 2;
                try {
                    V8Array menuArray = obj.getArray(childrenKey);
                    while (((V8Object)menuArray.get(0)).contains(childrenKey)) {
                        level++;
                        menuArray = ((V8Object) menuArray.get(0)).getArray(childrenKey);
                    }
                } catch (Exception e) {
                }
            }
            TinyLog.i(MutiPicker.class.getName(), "级数:" + level);
            for (int i = 0; i < level; i++) {
                NumberPicker picker = new NumberPicker(tinyContext.context);
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                pickerParams.weight = 1;
                picker.setLayoutParams(pickerParams);
                picker.setMinValue(0);
                int maxValue = 0;
                // Column 0 lists the roots, and column i lists the first-branch descendants at
                // depth i. So all columns start in line with value 0 in every earlier column.
                if (i == 0) {
                    String[] arr = getArr(data);
                    picker.setDisplayedValues(arr);
                    // maxValue holds the item count here and becomes count - 1 at the setMaxValue
                    // call below.
                    maxValue = data.length();
                } else {
                    V8Array menuArray = obj.getArray(childrenKey);
                    int p = 1;
                    while (p < i) {
                        menuArray = ((V8Object) menuArray.get(0)).getArray(childrenKey);
                        p++;
                    }
                    String[] arr = getArr(menuArray);
                    picker.setDisplayedValues(arr);
                    maxValue = menuArray.length();

                }
                picker.setMaxValue(maxValue - 1);
                // Index 0 holds the last scroll state and index 1 the last value already handled.
                // The pair is shared by this column's two listeners so that a change is processed
                // once.
                final int[] currentValue = new int[]{0, 0};
                picker.setTag(i);
                picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // Changes during a fling or touch scroll are ignored; the scroll listener
                        // checks the settled value once scrolling goes idle.
                        if (currentValue[0] != NumberPicker.OnScrollListener.SCROLL_STATE_FLING && currentValue[0] != NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                            if (currentValue[1] != picker.getValue()) {
                                currentValue[1] = picker.getValue();
                                String selectedNames = picker.getDisplayedValues()[picker.getValue()];
                                TinyLog.i(MutiPicker.class.getName(), "OnValueChangedListener---->" + selectedNames);
                                updatePicker(picker);
                            }
                        }

                    }
                });

                picker.setOnScrollListener(new NumberPicker.OnScrollListener() {
                    @Override
                    public void onScrollStateChange(final NumberPicker numberPicker, int scrollState) {
                        currentValue[0] = scrollState;
                        //停止滚动后延迟检查选中值，有变化时刷新后面的级联选择器
                        if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                            numberPicker.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (numberPicker.getValue() != currentValue[1]) {
                                        String selectedNames = numberPicker.getDisplayedValues()[numberPicker.getValue()];
                                        TinyLog.i(MutiPicker.class.getName(), "OnScrollListener---->" + selectedNames);
                                        currentValue[1] = numberPicker.getValue();
                                        updatePicker(numberPicker);
                                    }

                                }
                            }, 400);

                        }
                    }
                });
                linearLayout.addView(picker);
                TextView textView = new TextView(tinyContext.context);
                // A 10x10 empty view with weight 0 acts as a spacer after each column.
                linearParams = new LinearLayout.LayoutParams(10, 10);
                linearParams.weight = 0;
                textView.setLayoutParams(linearParams);
                linearLayout.addView(textView);
                // Added in loop order, so the position in pickers matches tag i.
                pickers.add(picker);
            }
            builder.setView(linearLayout);
            builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        List<String> list = new ArrayList<>();
                        V8Array vs = new V8Array(v8);
                        // Child views alternate between picker and spacer, so only NumberPicker
                        // children are read. With values, each level pushes the chosen object and
                        // then moves data into that object's children. For example, picks 1 then 0
                        // push data[1] and then data[1].children[0].
                        for (int i = 0; i < linearLayout.getChildCount(); i++) {
                            View view = linearLayout.getChildAt(i);
                            if (view instanceof NumberPicker) {
                                NumberPicker picker = (NumberPicker) view;
                                if (linkHasValue) {
                                    int m = picker.getValue();
                                    vs.push((V8Object) data.get(m));
                                    data = ((V8Object) data.get(m)).getArray(childrenKey);
                                } else {
                                    list.add(picker.getDisplayedValues()[picker.getValue()]);
                                }
                            }
                        }
                        dialog.cancel();
                        if (!linkHasValue) {
                            // Without values, the script receives an array of the chosen names,
                            // one per column.
                            vs = V8ObjectUtils.toV8Array(v8, list);
                        }
                        V8Array arguments = new V8Array(v8).push(vs);
                        select.call(v8, arguments);
                        vs.release();
                        arguments.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
        } else {
            final LinearLayout linearLayout = new LinearLayout(tinyContext.context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearParams.gravity = Gravity.CENTER_VERTICAL;
            linearLayout.setLayoutParams(linearParams);
            // One column per data entry, labelled from that entry's own data array. A label
            // property adds text after the column; otherwise a 10x10 spacer is used.
            for (int i = 0; i < data.length(); i++) {
                V8Object obj = (V8Object) data.get(i);
                V8Array arr = (V8Array) obj.get("data");

                String[] labels = new String[arr.length()];
                for (int j = 0; j < arr.length(); j++) {
                    labels[j] = arr.get(j).toString();
                }
                NumberPicker picker = new NumberPicker(tinyContext.context);
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                pickerParams.weight = 1;
                picker.setLayoutParams(pickerParams);
                picker.setDisplayedValues(labels);
                picker.setMinValue(0);
                picker.setMaxValue(arr.length() - 1);
                linearLayout.addView(picker);
                TextView textView = new TextView(tinyContext.context);
                // A missing property reads back as the V8 undefined singleton, which is compared
                // here by reference.
                if (obj.get("label") != V8.getUndefined()) {
                    textView.setText(obj.get("label").toString());
                    linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    linearParams = new LinearLayout.LayoutParams(10, 10);
                }
                linearParams.weight = 0;
                textView.setLayoutParams(linearParams);

                linearLayout.addView(textView);
            }
            builder.setView(linearLayout);
            builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<String> list = new ArrayList<>();
                    int count = 0;
                    // count is the column index, kept separately from the child index because
                    // label or spacer views sit between the pickers. For example, selecting index
                    // 2 in column 0 adds data[0].data[2] as a string.
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        View view = linearLayout.getChildAt(i);
                        if (view instanceof NumberPicker) {
                            NumberPicker picker = (NumberPicker) view;
                            V8Object obj = (V8Object) data.get(count);
                            V8Array arr = (V8Array) obj.get("data");
                            TinyLog.i(MutiPicker.class.getName(), count + "----" + arr.get(picker.getValue()).toString());
                            list.add(arr.get(picker.getValue()).toString());
                            count++;
                        }
                    }
                    V8Array vs = V8ObjectUtils.toV8Array(v8, list);
                    dialog.cancel();
                    V8Array arguments = new V8Array(v8).push(vs);
                    try {
                        select.call(v8, arguments);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    vs.release();
                    arguments.release();
                }
            });
        }
        // options is released once the dialog is up; the listeners use the fields read from it
        // earlier.
        builder.create().show();
        options.release();
    }
}
