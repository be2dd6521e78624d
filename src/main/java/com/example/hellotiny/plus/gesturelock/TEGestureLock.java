/*
 * Draws a pattern-lock grid of cells, follows a finger across them and, when the finger lifts,
 * reports the number of visited cells and an MD5 hex digest of their index sequence through
 * element.onEmbedEvent("touchesEnd"). onMeasure derives cell size and gaps, onLayout builds the
 * cell rectangles from them and scales the bitmaps, and dispatchDraw paints every cell plus the
 * visited trace. A "value" parameter presets the visited cells from a digit string; if it arrives
 * before layout it is held and replayed in onLayout. Cell images can be replaced from URLs, and a
 * finished load triggers a new layout that rescales them.
 */
package com.example.hellotiny.plus.gesturelock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.net.NetClient;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.net.RequestListener;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;

import com.eclipsesource.v8.V8Object;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

import vn.cimbbank.octo.R;

/**
 * 显示手势图标轨迹组件
 */
public final class TEGestureLock extends Embed {
    /**
     * Index 0 tints unchosen cells, 2 chosen cells and 3 the dots and lines; "lineColor" overrides
     * index 3.
     */
    private int[] colors = new int[4];
    private int rowCount = 3,
            columnCount = 3;
    /**
     * Both scale with TinyContext.ratio, so gaps and margins grow with screen density.
     */
    private int minSpace = (int) (TinyContext.ratio * 30);
    private int padding = (int) (TinyContext.ratio * 15);
    /**
     * Cells in row-major order; a cell's index in this list is the digit used both by "value" and
     * in the hashed string.
     */
    private List<Rect> rects = new ArrayList<Rect>();
    /**
     * Visited cells in visiting order; add calls are guarded by contains, so a cell appears at
     * most once.
     */
    private LinkedList<Rect> hits = new LinkedList<Rect>();

    /**
     * Recomputed on every onMeasure and read by onLayout to place the cells.
     */
    private int xspace = 0;
    private int yspace = 0;
    private int maxSize = 0;
    private int cellSize = 0;

    private URI mDocumentURI;

    /**
     * Latest finger position, used as the loose end of the line from the last visited cell.
     */
    private float cx;
    private float cy;
    private boolean isTouched = false;

    private Bitmap unchoosed, choosed;
    /**
     * Default "1" shows the trace; any other stored value hides chosen bitmaps, dots and lines
     * while touches are still recorded.
     */
    private String openGestureTrace = "1";
    private String value;
    /**
     * True when "value" arrived while rects was still empty.
     */
    private boolean pendingValue = false;

    private String tag = "TEGestureLock";

    /**
     * Counts completed image loads across all doLoadImg calls and is never reset.
     */
    private int mIndex = 0;
    private List<String> mImages = new ArrayList<String>();

    /**
     * 初始化
     *
     * @param context 上下文
     * @param tml     tml元素
     */
    public TEGestureLock(Context context, TmlElement tml) {
        super(context, tml);
        // A null or empty stored value keeps the default "1".
        String value = LocalStorage.getInstance(context).loadString("openGestureTraceEmbed", true);

        colors[0] = Color.parseColor("#FFAAAAAA");
        colors[1] = Color.parseColor("#FFF8F8F8");
        colors[2] = Color.parseColor("#FF9344BA");
        colors[3] = Color.parseColor("#FF9344BA");

        if (value != null && !value.equals("")) {
            openGestureTrace = value;
        }
        // Base URI used by loadImage to resolve relative image URLs.
        mDocumentURI = tml.getOwnerDocument().getBaseURI();

        // Built-in bitmaps, used until URL loads replace them.
        unchoosed = BitmapFactory.decodeResource(getResources(), R.drawable.ph_unchoosed);
        choosed = BitmapFactory.decodeResource(getResources(), R.drawable.ph_choosed);
    }


    /**
     * For "value", each character is parsed as one digit indexing rects; with a 3×3 grid, "0258"
     * marks the top-left, top-right, middle-right and bottom-right cells in that order. A
     * non-digit throws NumberFormatException, and a digit beyond the cell count throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void setParam(String key, String val) {
        super.setParam(key, val);
        if (key.equals("value")) {
            value = val;
            // rects is empty until onLayout, which then calls this method again with the same
            // value.
            pendingValue = rects.isEmpty();
            if (value.length() > 0 && !pendingValue) {
                if (hits.size() > 0) {
                    hits.clear();
                }
                int[] chars = new int[val.length()];
                for (int i = 0; i < chars.length; i++) {
                    chars[i] = Integer.parseInt(val.charAt(i) + "");
                    hits.add(rects.get(chars[i]));
                    this.invalidate();
                }
            }
        }
        // Both image keys take a URL that is loaded asynchronously.
        if (key.equals("unchoosed")) {
            doLoadImg(key, val);
        }
        if (key.equals("choosed")) {
            doLoadImg(key, val);
        }
        // Color.parseColor throws IllegalArgumentException for an unrecognised colour string.
        if (key.equals("lineColor")) {
            colors[3] = Color.parseColor(val);
        }
    }

    /**
     * Only "data" is handled, and only when it is a V8Object carrying both image URLs; super is
     * not called here.
     */
    @Override
    public void setParam(String key, Object val) {
        if (key.equals("data")) {
            if (val instanceof V8Object) {
                V8Object j = (V8Object) val;
                doLoadImg("unchoosed", j.get("unchoosed").toString());
                doLoadImg("choosed", j.get("choosed").toString());
            }
        }
    }

    /**
     * A zero height falls back to a square. Example with ratio 1 (minSpace 30, padding 15) and
     * 300×300: maxSize = 300 - 30 - 60 = 210, xspace = (300 - 210 - 30) / 2 = 30, cellSize = 70,
     * so the cells span 15–85, 115–185 and 215–285 on each axis.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (height == 0) {
            height = width;
        }
        setMeasuredDimension(width, height);
        // Reset here so the following onLayout rebuilds the cells; between measure and layout the
        // list is empty.
        rects = new ArrayList<Rect>();
        if (width >= height) {
            // Three cells and two minimum gaps fill the shorter side; the gap along the longer
            // side absorbs the rest.
            this.maxSize = height - padding * 2 - (rowCount - 1) * minSpace;
            this.xspace = (width - this.maxSize - padding * 2) / (rowCount - 1);
            this.yspace = minSpace;
            this.cellSize = this.maxSize / rowCount;
            int suitheight = cellSize * columnCount + (columnCount - 1) * minSpace;
            int realheight = height - padding * 2;
            // Space lost to the integer division in cellSize is spread over the gaps; e.g. height
            // 302 gives suitheight 270, realheight 272 and yspace 31.
            if (realheight > suitheight) {
                this.yspace = yspace + (realheight - suitheight) / (columnCount - 1);
            }
        } else {
            this.maxSize = width - padding * 2 - (columnCount - 1) * minSpace;
            this.yspace = (height - this.maxSize - padding * 2) / (columnCount - 1);
            this.xspace = minSpace;
            this.cellSize = this.maxSize / columnCount;
            int suitwidth = cellSize * rowCount + (rowCount - 1) * minSpace;
            int realwidth = width - padding * 2;
            if (realwidth > suitwidth) {
                this.xspace = xspace + (realwidth - suitwidth) / (rowCount - 1);
            }
        }

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Scaled to cellSize on every layout pass, starting from whatever bitmaps are current.
        if (unchoosed != null && choosed != null) {
            unchoosed = cutterBitmap(unchoosed, cellSize);
            choosed = cutterBitmap(choosed, cellSize);
        }

        Rect rect;
        // Outer loop over rows (y), inner over columns (x), giving row-major indices 0 to 8.
        for (int i = 0; i < columnCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                rect = new Rect();
                rect.set(j * cellSize + j * xspace, i * cellSize + i * yspace,
                        (j + 1) * cellSize + j * xspace, (i + 1) * cellSize + i * yspace);
                rect.offset(padding, padding);
                rects.add(rect);
            }
        }
        // The flag is cleared before replaying, and rects is now filled, so the nested setParam
        // applies the hits instead of deferring again.
        if (pendingValue) {
            pendingValue = false;
            setParam("value", value);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Nothing is drawn until both bitmaps exist, so a failed decode or destroy hides the grid.
        super.dispatchDraw(canvas);
        Paint mPaint;

        if (unchoosed != null && choosed != null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            //画圈
            for (Rect rcect : rects) {
                mPaint.setColor(colors[0]);
                mPaint.getStyle();
                mPaint.setStyle(Paint.Style.STROKE);
                // rect.centerX() - width / 2 equals the left edge, so bitmaps are placed at the
                // cell's top-left corner.
                canvas.drawBitmap(unchoosed, rcect.centerX() - rcect.width() / 2, rcect.centerY() - rcect.height() / 2, mPaint);
            }
            for (Rect rcect : hits) {
                //画空心圈
                mPaint.setColor(colors[2]);
                mPaint.getStyle();
                mPaint.setStyle(Paint.Style.STROKE);
                if (openGestureTrace.equals("1")) {
                    canvas.drawBitmap(choosed, rcect.centerX() - rcect.width() / 2, rcect.centerY() - rcect.width() / 2, mPaint);
                }
                //画实心圆
                mPaint.setColor(colors[3]);
                mPaint.getStyle();
                mPaint.setStyle(Paint.Style.FILL);
                if (openGestureTrace.equals("1")) {
                    // Dot radius is a twelfth of the cell width, e.g. 70 / 12 = 5 px.
                    canvas.drawCircle(rcect.centerX(), rcect.centerY(), rcect.width() / 12, mPaint);
                }
            }
            //画线
            mPaint.setStrokeWidth(2 * TinyContext.ratio);
            if (hits.size() > 1) {
                for (int i = 0; i < hits.size(); i++) {
                    if (i != hits.size() - 1) {
                        Rect r1 = hits.get(i);
                        Rect r2 = hits.get(i + 1);
                        if (openGestureTrace.equals("1")) {
                            canvas.drawLine(r1.centerX(), r1.centerY(), r2.centerX(), r2.centerY(), mPaint);
                        }
                    }
                }
            }
            // Rubber-band line from the last visited cell to the finger, shown only during an
            // active drag.
            if ((hits.size() > 0) && isTouched) {
                Rect r = hits.get(hits.size() - 1);
                if (openGestureTrace.equals("1")) {
                    canvas.drawLine(r.centerX(), r.centerY(), cx, cy, mPaint);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops scrolling parents from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A drag is tracked only if it starts on a cell; later cells are added only while isTouched is
     * set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Rect rect = isHit(event);
                if (rect != null && !hits.contains(rect)) {
                    hits.add(rect);
                    isTouched = true;
                    cx = event.getX();
                    cy = event.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Rect rect2 = isHit(event);
                if (isTouched) {
                    cx = event.getX();
                    cy = event.getY();
                }
                if (rect2 != null && !hits.contains(rect2)) {
                    if (isTouched) hits.add(rect2);
                }
                break;
            // On lift the event fires even when no cell was hit, then with a count of 0 and the
            // digest of an empty string.
            case MotionEvent.ACTION_UP:
                Rect rect3 = isHit(event);
                if (rect3 != null && !hits.contains(rect3)) {
                    if (isTouched) hits.add(rect3);
                }
                // Visiting cells 0, 4 and 8 builds the string "048", which is what gets hashed.
                StringBuilder re = new StringBuilder();
                for (Rect rect4 : hits) {
                    re.append(rects.indexOf(rect4) + "");
                }
                StringBuilder hashString = null;
                try {
                    MessageDigest digester = MessageDigest.getInstance("MD5");
                    byte[] hash = digester.digest(re.toString().getBytes("UTF-8"));
                    hashString = new StringBuilder(hash.length * 2);
                    for (byte b : hash) {
                        // The mask makes the byte unsigned, and values below 16 get a leading zero
                        // so every byte gives exactly two hex digits.
                        int v = b & 0xFF;
                        if (v < 16) {
                            hashString.append("0");
                        }
                        hashString.append(Integer.toHexString(v));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                element.onEmbedEvent("touchesEnd", new Object[]{hits.size(), hashString.toString()});
                hits.clear();
                isTouched = false;
                break;
            default:
                break;
        }

        // Returning true keeps move and up events coming after the down.
        invalidate();
        return true;
    }

    /**
     * 加载图片
     */
    private void loadImage(String _url, final LoadImageListener loadImageListener) {
        // The URL is resolved against the document base URI; only onData(byte[]) acts, so an error
        // or URI syntax failure leaves the current bitmaps as they are.
        try {
            URI uri = new URI(_url);
            URI ruri = element.getContext().getResourceUrl(mDocumentURI, uri);
            NetClientConfig netClientConfig = new NetClientConfig();
            NetClient netClient = NetClient.getInstance(element.getContext().context, netClientConfig);
            Request request = new Request(ruri.toString(), netClient);
            request.method = 0;
            request.priority = 98;
            request.addListener(new RequestListener() {

                @Override
                public void onTransferred(long transferred, long total) {

                }

                @Override
                public void onData(Object obj) {

                }

                @Override
                public void onProgress(long transferred) {

                }

                @Override
                public void onError(Object err, Object... headers) {

                }

                @Override
                public void onData(byte[] data, Header[] array) {
                    // decodeByteArray yields null for undecodable data, and that null is handed on
                    // to replace the bitmap.
                    Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (loadImageListener != null) {
                        loadImageListener.requsetEndCallBack(bm);
                        // Incremented after the callback, so the callback sees the number of
                        // earlier completions.
                        mIndex++;
                    }
                }
            });
            netClient.sendPacket(request);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    interface LoadImageListener {
        void requsetEndCallBack(Bitmap bm);
    }

    private void doLoadImg(final String name, final String val) {
        // The requestLayout is posted through handler, and only when one load had finished before
        // this one, i.e. on the second completion overall, so after an "unchoosed"/"choosed" pair
        // arrives onLayout rescales both. Later completions update the bitmaps without requesting
        // a layout.
        loadImage(val, new LoadImageListener() {
            @Override
            public void requsetEndCallBack(Bitmap bm) {
                if (name.equals("choosed")) {
                    choosed = bm;
                } else if (name.equals("unchoosed")) {
                    unchoosed = bm;
                }
                if (mIndex == 1) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestLayout();
                        }
                    });
                }
            }
        });
    }

    /**
     * 图片缩放
     */
    private Bitmap cutterBitmap(Bitmap lockbm, int size) {

        // Uniform scale by size / width: a 210 px wide bitmap and size 70 give a factor of 1/3,
        // keeping the aspect ratio.
        int bmwidth = lockbm.getWidth();//获取位图的宽
        int bmheight = lockbm.getHeight();//获取位图的高

        float clipratio = (float) size / bmwidth;
        Matrix matrix = new Matrix();
        matrix.postScale(clipratio, clipratio);
        return Bitmap.createBitmap(lockbm, 0, 0, bmwidth, bmheight, matrix, true);
    }

    /**
     * 点击检测
     */
    private Rect isHit(MotionEvent event) {
        // Returns the first cell containing the truncated touch point; touches in gaps or padding
        // return null.
        for (Rect rect : rects) {
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                invalidate();
                return rect;
            }
        }
        return null;
    }

    @Override
    public void destroy() {
        // Bitmaps are recycled and nulled, which also makes dispatchDraw skip drawing.
        super.destroy();
        if (unchoosed != null) {
            unchoosed.recycle();
            unchoosed = null;
        }
        if (choosed != null) {
            choosed.recycle();
            choosed = null;
        }
    }
}
