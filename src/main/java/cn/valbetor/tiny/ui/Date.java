/*
 * An Input that edits a date through the platform DatePickerDialog instead of typing. It
 * intercepts every touch, and a click or focus() opens a dialog seeded from the element's value
 * attribute. minDate and maxDate, parsed by format or a language-based default, bound the picker.
 * The picked date is formatted with the format attribute (default yyyy-MM-dd), written back to
 * value and reported through onTextChange. year, month and day carry the last seeded or picked
 * date between openings.
 */
package cn.valbetor.tiny.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.tml.dom.impl.ContainerElement;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Date extends Input {

    /**
     * Replaced each time the picker opens, and dismissed and cleared in onDestroy.
     */
    private DatePickerDialog dialog2;
    protected boolean enabled = false;
    private TmlElement element;

    public Date(Context context, final TmlElement element) {
        super(context, element);
        this.element = element;
        // Runs later on the handler. The text field is enabled only when disable is exactly
        // "false", so a missing attribute leaves it disabled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                editText.clearFocus();
                editText.setEnabled(element.getAttribute("disable") != null && element.getAttribute("disable").equals("false"));

            }
        });
        // Seeds year, month and day with today, with month 0-based as Calendar reports it.
        // Locale.setDefault changes the process-wide default locale, which SimpleDateFormat uses
        // when given no locale. isThrottled sets it back to the configuration locale when the
        // picker opens.
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTime(new java.util.Date());
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        Locale.setDefault(Locale.CHINA);

        // Because onInterceptTouchEvent returns true, touches never reach the inner text field; a
        // tap lands on this view and opens the picker here.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                isThrottled();
            }
        };
        setOnClickListener(listener);
    }

    /**
     * Builds and shows a new picker unless disable is exactly "true". Called on click and from
     * focus().
     */
    private void isThrottled() {

        //字段控制是否可以设置日期控件
        if(!(element.getAttribute("disable") != null && element.getAttribute("disable").equals("true"))){

            Locale.setDefault(getResources().getConfiguration().locale);

            String content = ((ContainerElement) element).getAttribute("value");
            if (!TextUtils.isEmpty(content)) {
                // With a format attribute the value is parsed in that format. Otherwise it must be
                // y-M-d with three parts; month is stored 0-based, so "2020-03-05"
                // gives month 2. A bad number stops the parse partway and keeps earlier fields.
                String valueFormat = element.getAttribute("format");
                String[] parts = content.split("-");
                if (!TextUtils.isEmpty(valueFormat)) {
                    try {
                        Calendar vc = Calendar.getInstance();
                        vc.setTime(new SimpleDateFormat(valueFormat).parse(content));
                        year = vc.get(Calendar.YEAR);
                        month = vc.get(Calendar.MONTH);
                        day = vc.get(Calendar.DAY_OF_MONTH);
                    } catch (ParseException e) {
                        //ignore
                    }
                } else if (parts.length == 3) {//解析日期
                    String yearStr = parts[0];
                    String monthStr = parts[1];
                    String dayStr = parts[2];
                    try {
                        year = Integer.valueOf(yearStr);
                        month = Integer.valueOf(monthStr) - 1;//月份需要减1
                        day = Integer.valueOf(dayStr);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }

            // showStyle "mouth" selects the light device-default theme. Any other value uses the
            // context's default dialog theme.
            if (element.getAttribute("showStyle") != null && element.getAttribute("showStyle").equals("mouth")) {
                dialog2 = new DatePickerDialog(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, dateSetListener, year, month, day);
            } else {
                dialog2 = new DatePickerDialog(getContext(), dateSetListener, year, month, day);
            }
            // Range limits are applied to the picker before show().
            final DatePicker body = dialog2.getDatePicker();
            setDateRange(body);

            //取消焦点
            body.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            dialog2.show();
            // Sets the second child of the picker's first child to WRAP_CONTENT. This relies on
            // the platform DatePicker's own view tree and is done after show().
            ViewGroup bodyView=(ViewGroup)body.getChildAt(0);
            bodyView.getChildAt(1).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Chooses a default date pattern from the language, then parses minDate and maxDate with the
     * format attribute or that default. The language is the stored sys_lang when isSetLang is
     * "true". Otherwise it is the configuration locale's language, with zh given its country (for
     * example zh-CN) and th turned into th-HK. Only the exact values zh-Hans and zh-Hant select
     * yyyy-MM-dd, so a built value like zh-CN keeps dd-MM-yyyy.
     */
    private void setDateRange(DatePicker body) {
        String isSetLang = LocalStorage.getInstance(getContext()).loadString("isSetLang", true);

        String lang = null;
        if(isSetLang != null && "true".equals(isSetLang)){
            lang = LocalStorage.getInstance(getContext()).loadString("sys_lang", true);
        }else{
            Locale locale = getResources().getConfiguration().locale;
            lang = locale.getLanguage();
            String country = locale.getCountry();
            if(lang.equals("zh")){
                lang += "-" + country;
            }else if(lang.equals("th")){
                lang += "-HK";
            }
        }

        //如果是中文yyyy-MM-dd 否则就dd-MM-yyyy
        String formatDefault = "dd-MM-yyyy";
        if (lang.equals("zh-Hans") || lang.equals("zh-Hant")) {
            formatDefault = "yyyy-MM-dd";
        }
        String format = element.getAttribute("format");
        String startS = element.getAttribute("minDate");
        String endS = element.getAttribute("maxDate");
        // A stamp stays 0 when its attribute is empty or fails to parse, and 0 means unset in the
        // checks below.
        long startStamp = 0, endStamp = 0;

        if (TextUtils.isEmpty(format)) {
            format = formatDefault;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format);

        if (!TextUtils.isEmpty(startS)) {
            try {
                startStamp = formatter.parse(startS).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(endS)) {
            try {
                endStamp = formatter.parse(endS).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A minimum is applied only when positive, so a date at or before the epoch is never used
        // as a minimum.
        if (startStamp > 0) {
            body.setMinDate(startStamp);
        }

        // A maximum is applied only when it is later than the minimum stamp. With no minimum, any
        // positive maximum applies; a maximum not after a given minimum is ignored.
        if (endStamp > startStamp) {
            body.setMaxDate(endStamp);
        }

    }


    /**
     * Walks the tree below parent recursively and makes every EditText unfocusable, by touch and
     * otherwise.
     */
    private void setDisabledTextViews(ViewGroup parent) {
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof EditText) {
                child.setFocusable(false);
                child.setFocusableInTouchMode(false);
            } else if (child instanceof ViewGroup) {
                setDisabledTextViews((ViewGroup) child);
            }
        }
    }


    /**
     * The last seeded or picked date, with month 0-based as in Calendar, so March is 2.
     */
    private int year, month, day;
    /**
     * Formats the picked date with the format attribute, or yyyy-MM-dd when it is empty, then
     * writes it to value and reports it through onTextChange. Picking year 2020, month 2, day 5
     * with no format gives "2020-03-05". Only the date fields are set, so the calendar keeps the
     * current time of day, which shows up if the format includes time fields.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int tyear, int tmonth, int tday) {

            String format = element.getAttribute("format");
            if (TextUtils.isEmpty(format)) {
                format = "yyyy-MM-dd";
            }
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            Calendar c = Calendar.getInstance(Locale.CHINA);

            year = tyear;
            month = tmonth;
            day = tday;
            c.set(Calendar.YEAR, tyear);
            c.set(Calendar.MONTH, tmonth);
            c.set(Calendar.DAY_OF_MONTH, tday);
            String date = formatter.format(c.getTime());


            ((ContainerElement) element).setAttribute("value", date);
            element.onTextChange(date, 0, 0);

        }

    };

    /**
     * Focusing also opens the picker, just as a click does.
     */
    @Override
    public void focus() {
        super.focus();
        isThrottled();
    }

    /**
     * Dismisses any open picker when the view is destroyed and drops the reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog2 != null) {
            dialog2.dismiss();
            dialog2 = null;
        }
    }

    /**
     * Intercepts every touch, so children such as the text field receive none and taps go to this
     * view's click listener.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

}
