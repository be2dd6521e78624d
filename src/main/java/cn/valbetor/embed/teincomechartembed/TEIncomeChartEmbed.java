/*
 * Draws a bar chart of signed values inside an embed element, with a rounded Y scale, X labels, an
 * optional grow-in animation and a tooltip for the selected bar. Data and options arrive through
 * setParam, either as V8 objects or as strings. A "data" call rebuilds barList, and initMeasure
 * then runs initCoordinateY and standard to pick the Y labels and derives pixel geometry from the
 * size captured in onLayout. dispatchDraw paints the grid, X labels, bars and Y labels, and
 * drawBars writes each bar's pixel bounds back into its Bar so onTouchEvent can hit-test them. A
 * selection, from a touch or from the "selected" key, is reported through throwEmbedEvent as a
 * "select" event carrying the index, time label and formatted value.
 */
package cn.valbetor.embed.teincomechartembed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;
import cn.valbetor.tool.tool;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.util.ArrayList;
import java.util.List;

public class TEIncomeChartEmbed extends Embed {

    public TEIncomeChartEmbed(Context context, TmlElement element) {
        super(context, element);
        // barPaint already exists here because field initializers run right after the super call
        // and before the rest of this body; textPaint has no initializer, so it must be created
        // here before any draw.
        barPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
    }

    /**
     * Target number of tick intervals handed to standard as n; reset to 5 on every "data" call.
     */
    private int gap=5;
    private float[] standard;//返回值 最大值，最小值，分割值，分割单元
    private boolean animation;
    private float padding = tool.getNativeSize(5);
    private float axisWidth= tool.getNativeSize(1);
    private String axisColor= "#b6b2b2";
    private float axisTestSize = tool.getNativeSize(12);
    private float yAxisTop;
    private float yAxisBottom;
    private float xAxisLeft;
    private float xAxisRight;
    private float width;
    private float height;
    /**
     * Fraction of full height applied to every bar; animation() runs it from 0 to 1, and it is
     * forced to 1 when animation is off.
     */
    private float currentXY = 1f;
    private boolean hasY1 = false;//是否有左Y轴
    /**
     * When true, drawScale draws only a 10-pixel tick at each Y label instead of a line across the
     * whole plot.
     */
    private boolean noFullScaleY = true;
    private long duration =2000;
    private Bar touchBar;
    /**
     * Index of the selected bar in barList, or -1 for none; it is kept in step with touchBar,
     * which holds that bar.
     */
    private int touchIndex;
    /**
     * Number of decimals in the tooltip value and in the "select" event value; reset to 2 on every
     * "data" call.
     */
    private int accuracy;
    /**
     * One entry per barData item, in the same order as coordinateX, so one index picks both a bar
     * and its label.
     */
    List<Bar> barList = new ArrayList<>();
    //time
    String[] coordinateX = {"2016-09", "2016-10", "2016-11", "2016-12", "2017-01", "2017-02",
            "2017-03", "2017-04", "2017-05", "2017-06", "2017-07", "2017-08"};
    /**
     * Y labels are kept as strings and parsed back to numbers when drawing; drawBars needs at
     * least two of them to get the value step.
     */
    String[] coordinateY ={"-100","0","100","200","300"};
    /**
     * Horizontal slot per bar: plot width divided by the number of X labels.
     */
    private float eachXWidth;
    /**
     * Vertical distance between neighbouring Y labels: plot height divided by the label count, so
     * the top label sits one step below yAxisTop.
     */
    private float eachYWidth;
    /**
     * Blank width cut from the right side of each bar's slot; it also sets minTouchSize.
     */
    private float space;//间隔距离
    private float xOriginLeft;
    private float yOriginBottom;
    private String barColor1 = "#D0455A";
    private String barColor2 = "#46AF77";
    private String barColorH = "#F8AA6C";
    /**
     * Cleared while the grow animation runs, so taps and "selected" redraws wait until the
     * animator ends.
     */
    private boolean canTouch  =true;
    /**
     * Slack added to each side of a bar when hit-testing; it is negative, narrowing the area, when
     * space/2 is below padding.
     */
    private float minTouchSize=0;
    private Paint axisPaint = new Paint();
    private Paint barPaint = new Paint();
    private android.text.TextPaint textPaint ;


    @Override
    public void setParam(String key, Object value) {
        super.setParam(key, value);
        // Clears the selection and the scale, then rebuilds barList from barData; colors sent
        // under barColor stay in the fields and apply to later calls too.
        if (key.equals("data")){
            standard = null;
            touchBar = null;
            touchIndex = -1;
            gap = 5;
            barList.clear();
            accuracy =2;
            V8Object data = (V8Object) value;
            if (data.contains("barColor")){
                V8Object colorObj = data.getObject("barColor");
                if (colorObj.contains("barColor1")) {
                    barColor1 = colorObj.get("barColor1").toString();
                }
                if (colorObj.contains("barColor2")) {
                    barColor2 = colorObj.get("barColor2").toString();
                }
                if (colorObj.contains("barColorH")) {
                    barColorH = colorObj.get("barColorH").toString();
                }
            }
            if (data.contains("barData")) {
                V8Array seriesArray = data.getArray("barData");
                // The label array is sized to the item count; an item without "time" gets the
                // literal label "time".
                coordinateX = new String[seriesArray.length()];
                for (int j = 0; j < seriesArray.length(); j++) {
                    if (seriesArray.getObject(j).contains("time")){
                        coordinateX[j] = seriesArray.getObject(j).getString("time");
                    } else {
                        coordinateX[j] = "time";
                    }
                    Bar bar= new Bar();
                    // "value" is parsed with Float.parseFloat, so it must hold a numeric string or
                    // the call throws.
                    bar.data = Float.parseFloat(seriesArray.getObject(j).getString("value"));
                    // Zero goes with the negatives: only values above zero take barColor1.
                    if (bar.data>0){
                        bar.barColor = barColor1;
                    } else {
                        bar.barColor = barColor2;
                    }
                    bar.barColorH = barColorH;
                    barList.add(bar);
                }
                // Scale and geometry are rebuilt only when barData is present; otherwise the
                // earlier labels stay.
                initMeasure();
            }
            // With animation on, touch stays blocked until the animator's end callback sets
            // canTouch again.
            if (animation){
                canTouch = false;
                animation();
            } else {
                currentXY =1;
                invalidate();
            }
        } else if(key.equals("options")){
            V8Object data = (V8Object) value;
            animation =data.contains("animation") ? Boolean.parseBoolean(data.getString("animation")) : animation;
            duration =data.contains("duration") ? Long.parseLong(data.getString("duration")) : duration;
            axisColor = data.contains("axisColor") ? data.getString("axisColor") : axisColor;
            axisTestSize =data.contains("axisTestSize") ? tool.getNativeSize(Integer.parseInt(data.getString("axisTestSize"))) : axisTestSize;
            space =data.contains("spacing") ? tool.getNativeSize(Float.parseFloat((data.getString("spacing")))) : space;
            hasY1 =data.contains("yLeft") ? Boolean.parseBoolean(data.getString("yLeft")) : hasY1;
            noFullScaleY = data.contains("noBackgroundScale") ? Boolean.parseBoolean(data.getString("noBackgroundScale")) :noFullScaleY;
        } else if(key.equals("selected")){
            // A valid index selects that bar and reports it at once; any out-of-range index clears
            // the selection.
            touchIndex= Integer.parseInt(value.toString());
            if (barList.size()>0 && touchIndex >= 0 && touchIndex < barList.size()){
                touchBar = barList.get(touchIndex);
                throwEmbedEvent();
            } else {
                touchBar = null;
                touchIndex =-1;
            }
            // While the grow animation runs this redraw is skipped; the animator's own frames
            // repaint the view.
            if (canTouch){
                invalidate();
            }
        }
    }

    @Override
    public void setParam(String key, String value) {
        // String form of the same settings, one key per call; "selected" behaves exactly as in the
        // object form.
        super.setParam(key, value);
        if (key.equals("animation")) {
            animation = Boolean.parseBoolean(value);
        } else if (key.equals("duration")) {
            duration = Long.parseLong(value);
        } else if (key.equals("axisColor")) {
            axisColor = value;
        } else if (key.equals("axisTestSize")) {
            axisTestSize = tool.getNativeSize(Integer.parseInt(value));
        } else if (key.equals("spacing")) {
            space = tool.getNativeSize(Float.parseFloat((value)));
        } else if (key.equals("yLeft")) {
            hasY1 = Boolean.parseBoolean(value);
        } else if (key.equals("noBackgroundScale")) {
            noFullScaleY = Boolean.parseBoolean(value);
        } else if (key.equals("selected")){
            touchIndex= Integer.parseInt(value);
            if (barList.size()>0 && touchIndex >= 0 && touchIndex < barList.size()){
                touchBar = barList.get(touchIndex);
                throwEmbedEvent();
            } else {
                touchBar = null;
                touchIndex =-1;
            }
            if (canTouch){
                invalidate();
            }
        }
    }

    @Override
    protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
        super.onLayout(arg0, arg1, arg2, arg3, arg4);
        // initMeasure uses the size stored here; before the first layout, width and height are
        // zero.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        initMeasure();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Order matters: grid and X labels first, bars over them, and Y labels last so they stay
        // readable on top of bars.
        super.dispatchDraw(canvas);
        drawScale(canvas);

        drawBottomAxis(canvas);

        drawBars(canvas);


        drawLeftYAxis(canvas);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Stops the parent from intercepting the gesture, so a scrolling container does not take
        // touches that land on the chart.
        if(getParent() != null){
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        float x = 0;
        float y = 0;
        if (canTouch && event.getAction() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
            // Hit test on x only, against the bounds drawBars stored on the last draw; the first
            // bar whose widened span contains x wins, and a miss keeps the earlier selection.
            for (int i = 0; i< barList.size(); i++) {
                Bar bar = barList.get(i);
                if (x >= bar.left-minTouchSize && x<= bar.right+minTouchSize) {
                    touchBar = barList.get(i);
                    touchIndex = i;
                    break;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            x = event.getX();
            y = event.getY();
            if (touchBar!=null && touchIndex != -1 ){
                throwEmbedEvent();
            }
        }
        invalidate();
        // Returning true consumes every event, so this view keeps receiving the moves and the lift
        // of the gesture.
        return true;
    }

    private void throwEmbedEvent() {
        TmlDocument doc = (TmlDocument) element.getOwnerDocument();
        final V8 v8 = doc.getV8();
        // Without a script engine, or with a released one, no event is sent.
        if (v8 == null){
            return;
        }
        if (!v8.isReleased()) {
            V8Object obj = new V8Object(v8);
            obj.add("time", coordinateX[touchIndex]);
            // The format string is built from accuracy, e.g. "%.2f", which turns 12.5 into
            // "12.50".
            obj.add("value", String.format("%."+accuracy+"f", touchBar.data));
            // Event arguments: the bar index, then an object with its time label and formatted
            // value.
            element.onEmbedEvent("select", new Object[]{touchIndex, obj});
        }
    }

    private void drawLeftYAxis(Canvas canvas) {
        textPaint.setColor(Color.parseColor(axisColor));
        textPaint.setTextSize(axisTestSize);
        // Labels walk upward from the X axis, one eachYWidth per entry, each drawn padding above
        // and to the right of its grid line.
        float lastY = yAxisBottom;
        for (int i=0;i<coordinateY.length;i++) {
            // Y labels always use two decimals, whatever accuracy holds.
            String y = String.format("%.2f",Float.parseFloat(coordinateY[i]));
            canvas.drawText(y, xAxisLeft+padding, lastY-padding, textPaint);
            lastY -= eachYWidth;
        }
    }

    private void drawBars(Canvas canvas) {

        //Y轴每单位数值对应的高度
        float singleY = eachYWidth/ (Float.parseFloat(coordinateY[1])-Float.parseFloat(coordinateY[0]));

        for(int i =0;i<barList.size();i++){
            Bar bar = barList.get(i);
            // Bar i starts padding right of the axis inside its slot and stops space short of the
            // next slot.
            float barLeft = xAxisLeft + padding + i*eachXWidth;
            float barRight = xAxisLeft + padding + (i+1)*eachXWidth - space ;
            // Height is data × singleY × currentXY; with labels "0","100" 80 pixels apart, singleY
            // is 0.8, so 250 at full scale rises 200 pixels above yOriginBottom and -50 drops 40
            // below it.
            float barTop = yOriginBottom  - bar.data *singleY*currentXY;
            float barBottom = yOriginBottom ;
            // A negative value puts barTop below the zero line; swapping keeps top above bottom
            // for drawRect.
            if (barTop > barBottom){
                float temp = barTop;
                barTop = barBottom;
                barBottom = temp;
            }

            barPaint.setColor(Color.parseColor(bar.barColor));
            // For the selected bar the guide line, pointer, tooltip box and text are drawn before
            // the bar, all in the highlight color.
            if (touchBar != null && touchIndex !=-1 && touchIndex ==i){
                float x =(barLeft+barRight)/2;
                barPaint.setColor(Color.parseColor(bar.barColorH));

                String value = String.format("%."+accuracy+"f", touchBar.data);
                Rect rect = getTextRect("月度收益(" + coordinateX[i] + "):" + (bar.data>0?"+"+value:value), textPaint);
                RectF rectF;
                // A 2-pixel vertical guide through the bar's centre, from the top padding down to
                // the X axis.
                canvas.drawRect(x -1, padding, x+1, yAxisBottom, barPaint);
                //画小三角形
                Path path = new Path();
                path.reset();
                // The triangle is 30 pixels wide and hangs from the tooltip's lower edge at
                // rect.height()+padding*3, pointing 20 pixels further down.
                path.moveTo(x-15,padding*3+rect.height()-2);
                path.lineTo(x, padding*3+rect.height()+20);
                path.lineTo(x+15,padding*3+rect.height()-2);
                canvas.drawPath(path, barPaint);

                //画矩形框
                //超出左边框   超出右边框    default
                float left,right,top,bottom;
                // The box is centred on the bar unless that would cross the left axis, where it
                // starts at the bar's left edge, or the right axis, where it ends at the bar's
                // right edge; each case adds padding on both sides.
                if (x-rect.width()/2 < xAxisLeft){
                    left = barLeft-padding;
                    right = barLeft+rect.width()+padding;
                } else if(x+rect.width()/2 >xAxisRight) {
                    left = barRight-rect.width() - padding;
                    right = barRight + padding;
                } else {
                    left = x - rect.width()/2 - padding;
                    right = x+rect.width()/2+padding;
                }
                top = padding;
                bottom = rect.height()+padding*3;
                rectF = new RectF(left, top, right, bottom);
                canvas.drawRoundRect(rectF, padding, padding, barPaint);

                // 写日期
                textPaint.setColor(Color.parseColor("#ffffff"));
                // The label is drawn in white on the highlight box; the value that follows
                // switches to the bar's normal color, except zero, which stays white.
                String date = "月度收益(" + coordinateX[i] + "):";
                // Baseline at rect.height()+1.5×padding, inside a box that spans from padding to
                // rect.height()+3×padding.
                canvas.drawText(date, left+padding, rect.height()+padding+padding/2, textPaint);

                //写数据
                if (bar.data != 0){
                    textPaint.setColor(Color.parseColor(bar.barColor));
                }
                // The value starts right after the measured width of the label, a third of padding
                // further on, on the same baseline.
                Rect rect1 = getTextRect(date, textPaint);
                value = bar.data>0?"+"+value:value;
                canvas.drawText(value, left+padding+rect1.width()+padding/3, rect.height()+padding+padding/2, textPaint );


            }
            // barPaint still holds the highlight color here when this is the selected bar.
            canvas.drawRect(barLeft, barTop, barRight, barBottom, barPaint);

            //赋值坐标，点击判断
            barList.get(i).right=barRight;
            barList.get(i).top=barTop;
            barList.get(i).left=barLeft;
            barList.get(i).bottom=barBottom;

        }
    }

    /**
     * 底部横坐标
     */
    private void drawBottomAxis(Canvas canvas) {

        textPaint.setColor(Color.parseColor(axisColor));
        textPaint.setTextSize(axisTestSize);
        // Labels share the bar slots: each is centred in the slot width minus space.
        float start = xAxisLeft;

        for(int i=0;i< coordinateX.length;i++) {
            String str;
            // A label with a dash shows only the part after the first dash, e.g. "2016-09" shows
            // "09"; others show whole.
            if (coordinateX[i].contains("-")){
                str = coordinateX[i].split("-")[1];
            } else {
                str = coordinateX[i];
            }
            Rect rect = getTextRect(str, textPaint);
            // Baseline sits one text height plus padding below the axis.
            canvas.drawText(str, start+(eachXWidth-space-rect.width())/2, yAxisBottom+rect.height()+padding, textPaint);
            start += eachXWidth;
        }
    }


    private void drawScale(Canvas canvas){
        axisPaint.setColor(Color.parseColor(axisColor));
        axisPaint.setTextSize(axisTestSize);
        float lastY = yAxisBottom;

        // One line per Y label from the axis upward; count and spacing match drawLeftYAxis, so
        // lines and labels line up.
        for(int i =0;i<coordinateY.length;i++) {
            if (!noFullScaleY){
                canvas.drawLine(xAxisLeft, lastY, xAxisRight, lastY, axisPaint);
            } else {
                canvas.drawLine(xAxisLeft, lastY, xAxisLeft+10, lastY, axisPaint);
            }
            lastY -= eachYWidth;
        }
    }


    /**
     * 返回text的矩形框，包含了宽高的信息
     */
    public Rect getTextRect(String text, Paint textPaint) {
        // Bounds depend on the paint's current text size, so callers set the size first.
        Rect maxRectTemp = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), maxRectTemp);
        return maxRectTemp;
    }


    /**
     * animation 进行
     */
    public void animation() {
        // Drives currentXY from 0 to 1 with deceleration so bars grow out of the zero line; every
        // frame except one at exactly 1 triggers a redraw.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentXY = (Float) animation.getAnimatedValue();
                if (currentXY != 1f) {
                    invalidate();
                }
            }
        });
        animator.setDuration(duration).start();
        // The end listener is attached after start(), but the end comes on a later frame, so it
        // still runs and restores touch.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                canTouch = true;
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

    }

    private void initMeasure(){
        // Must run first, because eachYWidth depends on the new label count.
        initCoordinateY();
        // A 20-unit margin is kept on every side of the plot.
        yAxisBottom=height-  tool.getNativeSize(20);
        yAxisTop=tool.getNativeSize(20);
        eachYWidth = (yAxisBottom-yAxisTop)/coordinateY.length;
        xAxisLeft = tool.getNativeSize(20);
        xAxisRight = width -  tool.getNativeSize(20);
        eachXWidth = (xAxisRight-xAxisLeft)/coordinateX.length;
        xOriginLeft = xAxisLeft ;
        // Zero sits at the bottom unless the scale dips below zero; then it rises by -min/step
        // label steps, e.g. min -50 with step 50 lifts it one eachYWidth.
        yOriginBottom = (standard == null || standard[1] >= 0  ) ?yAxisBottom :  yAxisBottom - eachYWidth*(-standard[1]/standard[3]);//有负值是，零坐标图片的位置，不管则 yAxisBottom
        //误差可接受范围 space/2
        minTouchSize = space/2 -padding;
    }

    private void initCoordinateY(){
        // With no bars, the previous labels and standard are kept.
        if (barList.size()==0){
            return;
        }

        // The names are crossed: "min" ends as the index of the largest value and "max" as the
        // index of the smallest. The call below passes them in that order, so standard() still
        // gets (largest, smallest), with a positive smallest replaced by zero.
        int max,min;
        max=0;
        min = 0;
        for (int i=0;i<barList.size();i++){
            Bar minBar=barList.get(min);
            Bar maxBar=barList.get(max);
            Bar bar=barList.get(i);
            if(minBar.data<bar.data){
                min=i;
            }
            if(maxBar.data>bar.data){
                max=i;
            }
        }

        // For values 350, 120 and 40 the call is standard(350, 0, 5), which returns 400, 0, 5, 100
        // and gives labels 0, 100, 200, 300, 400.
        standard=standard(barList.get(min).data,Math.min(barList.get(max).data, 0f),gap);
        // The label count is standard[2], the number of tick values including both ends.
        coordinateY = new String[(int) standard[2]];

        // The minimum passed in is never above zero and standard only lowers it, so the else
        // branch covers a zero minimum, where labels are plain multiples of the step.
        if (standard[1]<0){
            for(int i=0;i<coordinateY.length;i++){
                coordinateY[i]=""+(standard[1]+standard[3]*i);
            }
        } else{
            for(int i=0;i<coordinateY.length;i++){
                coordinateY[i]=""+(standard[3]*i);
            }
        }
    }
    /**
     * 数轴刻度计算
     * @return 最大值,最小值,分割值,分割单元
     */
    public float[] standard(double max,double min,double n){
        double ans[] = new double[4];//返回值 最大值，最小值，分割值，分割单元
        // Equal ends would give a zero step and a log of zero below; widening by one avoids that.
        if(max<=min){
            max = min+1;
        }

        double h = (max-min)/n;
        double a = 0;
        // For h = 70, log10 is 1.85, the cast gives 1, and 10 is not 70, so a becomes 2 and the
        // divisor 100; an exact power such as 100 keeps its own exponent.
        if(Math.pow(10, (int)(Math.log(h)/Math.log(10)))==h){
            a = (int)(Math.log(h)/Math.log(10)) ; //无进位
        } else {
            a = (int)(Math.log(h)/Math.log(10))+1; //有进位
        }

        a = Math.pow(10, a);//分割单元不会超过这么多
        h /= a;

        // The scaled step is rounded up to 0.1, 0.2, 0.25, 0.5 or 1 of that power, e.g. 0.7
        // becomes 1, so the step is 100.
        if(h>=0&&h<=0.1){
            h = 0.1;
        }else if(h>=0.100001 &&h<=0.2){
            h = 0.2;
        }else if(h>=0.200001 &&h<=0.25){
            h = 0.25;
        }else if(h>=0.250001 &&h<=0.5){
            h = 0.5;
        }else{
            h = 1;
        }
        h *= a;

        // min is pushed down to a multiple of the step when it is not one: -30 with step 50 gives
        // -50.
        double _min = min/h;
        if((int)_min != _min){
            min =( (min<0?(Math.ceil(Math.abs(_min))*-1):(int)((Math.abs(_min)))) * h);
        }


        // max is pushed up the same way: 350/100 is 3.5, so max becomes 400.
        double _max = max/h;
        if((int)_max != _max){
            max = (int)(_max+1)*h;
        }

        // inter counts tick values from min to max inclusive: (400 - 0)/100 + 1 = 5.
        double inter = (max-min)/h + 1;
        // With too few ticks, the extra steps go to max first (half rounded up) and the rest below
        // min; standard(1, 0, 5) has step 1 and inter 2, so dans 3 moves max to 3 and min to -1,
        // giving five ticks.
        if(inter<n){
            double dans = (n-inter);
            max += (dans%2==0? (int)(dans/2):(int)(dans/2+1))*h;
            min -= (int)(dans/2) *h;
            inter = n;
        }
        ans[0] = max;
        ans[1] = min;
        ans[2] = inter;
        ans[3] = h;

        // Results are narrowed to float for the caller.
        float[] f = new float[ans.length];
        for(int k=0;k<ans.length;k++){
            f[k] =(float)ans[k];
        }
        return f;
    }

    /**
     * Holds each bar's value and colors; the four bounds are rewritten by drawBars on every draw.
     */
    class Bar {

        float right;
        float left;
        float top;
        float bottom;
        String barColor = "#ff0000";
        String barColorH = "#ffff00";
        float data = 0f;

    }
}
