/*
 * Draws a radar chart on an Android View: concentric polygon rings, spokes from the centre to each
 * vertex, a label beyond each spoke, and one closed shape per data row whose vertices sit along
 * the spokes in proportion to value / maxValue. init sets up the paints and caps the vertex count
 * at the shorter of the first data row and the titles. onSizeChanged derives the centre and outer
 * radius from the view size and the first title's width. onDraw then runs four drawing steps that
 * all read those shared fields. The setters store values without redrawing, so their effect shows
 * at the next draw.
 */
package cn.valbetor.embed.tecobwebchartembed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class RadarView extends View{
    private int count = 6;//顶点个数
    private Paint mainPaint;//网线画笔
    private float radius;//网格最大半径
    private int centerX;//中心X
    private int centerY;//中心Y
    /**
     * Radians between neighbouring spokes; recomputed in onSizeChanged and setCount because count
     * can change after this initializer runs.
     */
    private float angle = (float) (Math.PI*2/count);//内角
    private String[] titles = {"a","b","c","d","e","f"};
    /**
     * Each row is one series and needs at least count values; with these defaults count becomes 6,
     * so the seventh value of each row is never drawn.
     */
    private double[][] data = {{100,50,100,50,100,50,100},
            {50,25,50,25,50,25,50}};//数值教据
    private float maxValue = 100;//最大值
    private Paint valuePaint;//数值画笔
    private Paint textPaint;//文本画笔
    private Paint valueTxtPaint;//数值文字画笔
    private String valueColor;//数值字体颜色
    private float valueFont;//数值字体大小
    /**
     * 区域颜色
     */
    private ArrayList coveredcolor = new ArrayList();
    /**
     * When true, each series shape is also filled at half opacity after its outline is drawn.
     */
    private boolean iscovered;

    public RadarView(Context context) {
        super(context);
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Runs only at construction, so with the defaults this gives min(7, 6) = 6; later setData
        // or setTitles calls leave count alone unless setCount is also called.
        count = data[0].length<titles.length?data[0].length:titles.length;

        mainPaint = new Paint();//实例化主体画笔
        mainPaint.setAntiAlias(true);//抗锯齿
        mainPaint.setColor(Color.GRAY);
        mainPaint.setStyle(Paint.Style.STROKE);
        mainPaint.setStrokeWidth(2f);

        valuePaint = new Paint();//数值画笔
        valuePaint.setAntiAlias(true);//抗锯齿
        valuePaint.setColor(Color.BLUE);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setStrokeWidth(3f);

        textPaint = new Paint();
        textPaint.setTextSize(45);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(3f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first title is measured (its first line if it has several), and that width is
        // taken off the radius to leave room for labels outside the outer ring.
        float textWidth = textPaint.measureText(titles[0]);
        if(titles[0].contains("\n")){
            String[] title = titles[0].split("\\n");
            textWidth=textPaint.measureText(title[0]);
        }
        angle = (float) (Math.PI*2/count);//每个顶点的角
        // Math.min(h, w)/2 is integer division before the float subtraction; e.g. w=1080, h=800
        // and textWidth=30 give 400-30-40 = 330.
        radius = Math.min(h, w)/2-textWidth-40;//网格区域半径
        centerX = w/2;
        centerY = h/2;
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPolygon(canvas);//绘制网格区域
        drawLines(canvas);//绘制顶点直线
        drawText(canvas);//绘制标题文字
        drawRegion(canvas);//绘制显示值区域
    }

    //绘制网格区域
    private void drawPolygon(Canvas canvas){
        Path path = new Path();
        // count-1 rings are spaced evenly out to radius; count=6 and radius=330 give rings at 66,
        // 132, 198, 264 and 330. With count 1 the loop draws no ring.
        float r = radius/(count-1); //每级网格的 半径
        for(int i=1;i<count;i++){
            float curR = r*i;//当前半径
            path.reset();
            for(int j=0;j<count;j++){
                if(j==0){
                    // Vertex 0 lies straight below the centre (sin 0 = 0, cos 0 = 1, and screen y
                    // grows downward); later vertices step by angle counter-clockwise as seen on
                    // screen, the same placement drawLines, drawText and drawRegion use.
                    path.moveTo(centerX,centerY+curR);
                    Log.e(j + "**" + centerY, "drawPolygon: "+centerX+"===="+(centerY-curR) );
                }else{
                    float x = (float) (centerX+curR*Math.sin(angle*j));
                    float y = (float) (centerY+curR*Math.cos(angle*j));
                    Log.e(j + "**" + centerY, "drawPolygon: "+x+"===="+y );
                    path.lineTo(x,y);
                }
            }
            // Joins the last vertex back to vertex 0 so each ring is a full polygon.
            path.close();//闭合路径
            canvas.drawPath(path,mainPaint);
            Log.e("TAG", "drawPolygon: ======================================");
        }
    }

    //绘制周接直线
    private void drawLines(Canvas canvas){
        Path path = new Path();
        for(int i=0;i<count;i++){
            path.reset();
            path.moveTo(centerX,centerY);//移动到画布中心
            // Spoke i ends on vertex i of the outer ring, using the same sin/cos placement as
            // drawPolygon.
            float x = (float) (centerX+radius*Math.sin(angle*i));
            float y = (float) (centerY+radius*Math.cos(angle*i));
            path.lineTo(x,y);
            canvas.drawPath(path,mainPaint);
        }
    }

    //绘制标题内容
    private void drawText(Canvas canvas){
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Labels are anchored half a text height past the outer ring along each spoke.
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        for(int i=0;i<count;i++){
            float x = (float) (centerX+(radius+textHeight/2)*Math.sin(angle*i));
            float y = (float) (centerY+(radius+textHeight/2)*Math.cos(angle*i));
            // Alignment depends on where the spoke points: from bottom (0) to right (π/2) labels
            // are centred on the anchor, with extra lines stacked 60 px lower each.
            if (angle*i>=0&&angle*i<=Math.PI/2){
                if(titles[i].contains("\n")){
                    String[] s = titles[i].split("\\n");
                    for(int i1=0;i1<s.length;i1++){
                        canvas.drawText(s[i1],x-textPaint.measureText(s[i1])/2,y+10+i1*60,textPaint);
                    }
                }else {
                    float v = x - textPaint.measureText(titles[i])/2;
                    canvas.drawText(titles[i],v,y+10,textPaint);
                }
            }
            else if (angle*i>=3*Math.PI/2&&angle*i<=2*Math.PI){
                if(titles[i].contains("\n")){
                    String[] s = titles[i].split("\\n");
                    for(int i1=0;i1<s.length;i1++){
                        canvas.drawText(s[i1],x-textPaint.measureText(s[i1]),y+10+i1*60,textPaint);
                    }
                }else {
                    float textWidth = textPaint.measureText(titles[i]);
                    canvas.drawText(titles[i],x-textWidth,y,textPaint);
                }
            }
            else if (angle*i>Math.PI/2&&angle*i<=Math.PI){
                if(titles[i].contains("\n")){
                    String[] s = titles[i].split("\\n");
                    for(int i1=0;i1<s.length;i1++){
                        canvas.drawText(s[i1],x,y+10+i1*60,textPaint);
                    }
                }else {
                    float textWidth = textPaint.measureText(titles[i]);
                    canvas.drawText(titles[i],x,y,textPaint);
                }
            }
            else if (angle*i>=Math.PI&&angle*i<3*Math.PI/2){
                if(titles[i].contains("\n")){
                    String[] s = titles[i].split("\\n");
                    for(int i1=0;i1<s.length;i1++){
                        canvas.drawText(s[i1],x-textPaint.measureText(s[i1])/2,y-(s.length-1-i1)*60,textPaint);
                    }
                }
                else {
                    float textWidth = textPaint.measureText(titles[i]);
                    canvas.drawText(titles[i],x-textWidth/2,y,textPaint);
                }
            }
        }
    }


    //绘制区域
    private void drawRegion(Canvas canvas){
        float x,y;
        // valueTxtPaint is built only when a value colour or font size is set; the same test
        // guards its use below, so it is never read while null.
        if((valueColor!=null&&!valueColor.equals(""))||valueFont>0) {
            valueTxtPaint = new Paint();
            if(valueColor!=null&&!valueColor.equals("")) {
                valueTxtPaint.setColor(Color.parseColor(valueColor));
            }
            if(valueFont>0) {
                valueTxtPaint.setTextSize(valueFont);
            }
            valueTxtPaint.setAntiAlias(true);
            valueTxtPaint.setStyle(Paint.Style.FILL);
            valueTxtPaint.setStrokeWidth(3f);
        }
        float[] xy = new float[2];
        for(int i1=0;i1<data.length;i1++) {
            Path path = new Path();
            // A row with no colour entry keeps whatever colour valuePaint had from the previous
            // row, starting from blue.
            if (coveredcolor.size() > i1 && coveredcolor.get(i1) != null) {
                valuePaint.setColor(Color.parseColor(coveredcolor.get(i1).toString()));
            }
            // Resets the 127 left by the previous row so dots and outline are opaque.
            valuePaint.setAlpha(255);
            for (int i = 0; i < count; i++) {
                // The point sits value / maxValue of the way out along the spoke; e.g. 50 with
                // maxValue 100 and radius 330 lands 165 px from the centre. Values above maxValue
                // fall outside the outer ring.
                double percent = data[i1][i] / maxValue;
                x = (float) (centerX + radius * Math.sin(angle * i) * percent);
                y = (float) (centerY + radius * Math.cos(angle * i) * percent);
                if (i == 0) {
                    // For i = 0 sin is 0, so x equals centerX anyway; the first point is kept in
                    // xy so the outline can return to it after the loop.
                    path.moveTo(centerX, y);
                    xy[0] = x;
                    xy[1] = y;
                } else {
                    path.lineTo(x, y);
                }
                valuePaint.setStyle(Paint.Style.FILL);
//                画多边形各个顶点
                canvas.drawCircle(x, y, 5, valuePaint);
                if((valueColor!=null&&!valueColor.equals(""))||valueFont>0) {
                    // The value is truncated to an int, centred horizontally on the dot and raised
                    // by half its text height.
                    String str = String.valueOf((int)data[i1][i]);
                    Rect rect = new Rect();
                    valueTxtPaint.getTextBounds(str,0,str.length(),rect);
                    canvas.drawText(String.valueOf((int)data[i1][i]),x-rect.width()/2,y-rect.height()/2,valueTxtPaint);
                }
            }
            path.lineTo(xy[0],xy[1]);
            valuePaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, valuePaint);
            // Half opacity applies only to the optional fill; the outline above was drawn opaque.
            valuePaint.setAlpha(127);
            if(iscovered) {
                valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawPath(path, valuePaint);
            }
        }
    }

    /**
     * count is not changed here, so call setCount as well when the number of titles changes.
     */
    public void setTitles(String[] title){
        this.titles = title;
    }

    /**
     * Each row must hold at least count values, since drawRegion reads data[row][0..count-1].
     */
    public void setData(double[][] value) {
        this.data = value;
    }

    public float getMaxValue() {
        return maxValue;
    }

    /**
     * Used as the divisor for every vertex in drawRegion.
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMainPaintColor(int color){
        mainPaint.setColor(color);
    }

    /**
     * The angle between vertices follows at once (data usually comes after the first layout); the
     * radius follows at the next onSizeChanged.
     */
    public void setCount(int count){
        this.count=count;
        angle = (float) (Math.PI*2/count);
    }

    public void setTextPaintColor(int color) {
        this.textPaint.setColor(color);
    }

    public void setValueFont(float f) {
        this.valueFont=f;
    }

    public void setValueColor(String color) {
     this.valueColor=color;
    }

    /**
     * Copies the entries into the view's own list, so later edits to the caller's list have no
     * effect; null just clears the colours.
     */
    public void setValuePaintColor(ArrayList list){
        this.coveredcolor.clear();
        if (list != null) {
            this.coveredcolor.addAll(list);
        }
    }

    public void setiscovered(boolean b){
        this.iscovered = b;
    }

    /**
     * Same effect as setMaxValue.
     */
    public void setmaxValue(float f){
        maxValue=f;
    }
}
