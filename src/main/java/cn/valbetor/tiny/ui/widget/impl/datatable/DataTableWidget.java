/*
 * Builds a scrollable table widget whose columns, colours, sizes and alignment come from the
 * element's "column" and "style" parameters, and whose rows come from a J2V8 array of JavaScript
 * objects. The constructor posts all view setup to the handler, so the header, list and adapter
 * exist only after that runnable has run, and setData must run before appendData or any row is
 * drawn. ItemAdapter binds each row's cells from the shared data array and columns list. Touches
 * on the header and on the list are both forwarded to the header's horizontal scroll view, and
 * each row's scroll view follows it through ItemScrollListener. A tap on a header cell toggles its
 * sort order, redraws the order icon and raises a "sort" event carrying the column key.
 */
package cn.valbetor.tiny.ui.widget.impl.datatable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.WidgetElement;
import cn.valbetor.tiny.ui.widget.Widget;
import cn.valbetor.tiny.ui.widget.impl.calendar.vertical.VerticalCalendarWidget;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 表格控件
 */
public class DataTableWidget extends Widget {
    /**
     * Assigned inside the runnable posted by the constructor, so it stays null until that runnable
     * has run on the handler's thread.
     */
    public PullToRefreshListView listView;
    /**
     * Created at the end of the posted setup runnable; setData and appendData call
     * notifyDataSetChanged on it, so they need that runnable to have run first.
     */
    ItemAdapter adapter;
    private final Context context;
    protected GestureDetector gestureDetector;
    /**
     * Overwritten with the parent layout of every newly inflated row, so after binding it points
     * at the most recently created row only.
     */
    RelativeLayout itemParentLayout;
    RelativeLayout headLayout;
    /**
     * Header text views in column order; the tap hit test indexes this array with the column
     * position, so the header layout can offer at most ten columns.
     */
    private int[] titleTextViewIds = { R.id.titleTextView1, R.id.titleTextView2,
            R.id.titleTextView3, R.id.titleTextView4, R.id.titleTextView5,
            R.id.titleTextView6, R.id.titleTextView7, R.id.titleTextView8,
            R.id.titleTextView9, R.id.titleTextView10, };
    /**
     * Raw string values keyed by style name, filled from the "style" parameter and converted into
     * the typed fields by parseStyle.
     */
    private HashMap<String, String> styleMap = new HashMap<String, String>();
    /**
     * Pixel widths after scaling by TinyContext.ratio: the first column uses columnWidth and every
     * later column uses column2Width.
     */
    private int columnWidth;
    private int column2Width;
    private int columnBackgroundColor;
    private int column2BackgroundColor;
    private int headerColor;
    private int headerFontSize;
    private int titleSize;
    private int detailSize;
    private int title2Size;
    private int headerHeight;
    private int rowHeight;
    /**
     * The widget's own J2V8 handle on the row array; getCount treats null as zero rows, and it is
     * released only when replaced by setData.
     */
    private V8Array data;
    private int columnLeftIndent;
    private int positiveColor;
    private int negativeColor;
    private int titleColor;
    private int detailColor;
    private String columnAlign;
    private String column2Align;
    /**
     * Compared with the literal "false" when a header is tapped; any other value, including null,
     * lets the order icon be drawn.
     */
    private String showOrderIcon;

    /**
     * Splits on ";" into columns and then on ":" into key/label pairs, appending to the given
     * list, e.g. "code:Name;price:Price" adds {"code","Name"} and {"price","Price"}. Index 0 is
     * the key read from each row object and index 1 is the header label, so the code reading [1]
     * needs a colon in every segment. A trailing ";" adds no entry because String.split drops
     * trailing empty strings.
     */
    public static void parseColumns(List<String[] > columns,String column){
    	String[] split = column.split(";");
    	for (String string : split) {
    		columns.add(string.split(":"));
		}
    }

    /**
     * Shared by the header builder, the adapter and the sort handler; its size decides how many
     * header and row cells are shown and bound.
     */
    private List<String[]> columns = new ArrayList<String[]>();
    /**
     * Converts styleMap into typed fields; every key read here must be present and well formed,
     * otherwise Color.parseColor or Integer.parseInt throws and the rest of the view setup in the
     * posted runnable does not run. Colours accept whatever Color.parseColor does, such as
     * "#RRGGBB".
     */
    private void parseStyle(){
        positiveColor = Color.parseColor(styleMap.get("positiveColor"));
        negativeColor = Color.parseColor(styleMap.get("negativeColor"));
        headerColor = Color.parseColor(styleMap.get("headerColor"));
        titleColor = Color.parseColor(styleMap.get("titleColor"));
        detailColor = Color.parseColor(styleMap.get("detailColor"));
        columnBackgroundColor = Color.parseColor(styleMap.get("columnBackgroundColor"));
        column2BackgroundColor = Color.parseColor(styleMap.get("column2BackgroundColor"));
        headerFontSize = Integer.parseInt(styleMap.get("headerFontSize"));
        titleSize = Integer.parseInt(styleMap.get("titleSize"));
        detailSize = Integer.parseInt(styleMap.get("detailSize"));
        title2Size = Integer.parseInt(styleMap.get("title2Size"));
        // Dimension values are scaled by TinyContext.ratio and truncated, e.g. headerHeight "40"
        // with ratio 1.5 gives 60 pixels; font sizes above are used unscaled.
        headerHeight = (int) (Integer.parseInt(styleMap.get("headerHeight")) * TinyContext.ratio);
        rowHeight = (int) (Integer.parseInt(styleMap.get("rowHeight")) * TinyContext.ratio);
        columnWidth = (int) (Integer.parseInt(styleMap.get("columnWidth")) * TinyContext.ratio);
        column2Width = (int) (Integer.parseInt(styleMap.get("column2Width")) * TinyContext.ratio);

        columnLeftIndent = (int) (Integer.parseInt(styleMap.get("columnLeftIndent")) * TinyContext.ratio);

        // Only "left" and "right" change gravity; any other value leaves the gravity set by the
        // layout resource.
        columnAlign = styleMap.get("columnAlign");
        column2Align = styleMap.get("column2Align");
        showOrderIcon = styleMap.get("showOrderIcon");

    }

    /**
     * The element must be a WidgetElement whose params hold "column" and "style"; they are read
     * inside the posted runnable, so a missing key fails there rather than in the constructor.
     */
    public DataTableWidget(final Context context,final TmlElement element) {
        super(context,element);
        this.context = context;
        // All parsing and view building is deferred to the widget's handler, so the widget is
        // empty right after construction and the listener setup below happens only when the
        // runnable runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String column = ((WidgetElement)element).params.get("column").toString();
                final String style = ((WidgetElement)element).params.get("style").toString();
                // A fresh list is made before parsing because parseColumns appends, so the columns
                // are never added twice to one list.
                columns = new ArrayList<String[]>();
                parseColumns(columns, column);
                VerticalCalendarWidget.parseStyle(styleMap, style);
                parseStyle();
                // Inflates the table layout with this widget as its parent, which findViewById
                // relies on for the header and list lookups below.
                LayoutInflater.from(context).inflate(R.layout.datatable, DataTableWidget.this);
                headLayout = (RelativeLayout) findViewById(R.id.head);

                headLayout.setFocusable(true);
                headLayout.setClickable(true);
                // Header touches go to HeaderTouchListener, which drives horizontal scrolling and
                // sort taps; its gestureDetector is only created at the end of this runnable.
                headLayout.setOnTouchListener(new HeaderTouchListener());

                headLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        headerHeight));
                TextView headt1 = (TextView) headLayout.findViewById(titleTextViewIds[0]);
                headt1.setTextColor(headerColor);
                headt1.setTextSize(headerFontSize);
                // The first header cell is fixed outside the scrolling title strip and gets the
                // first-column width, background and left indent.
                headt1.setText(prefix + columns.get(0)[1]);
                headt1.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth,
                        RelativeLayout.LayoutParams.FILL_PARENT));
                LinearLayout titleLinearLayout = (LinearLayout) headLayout.findViewById(R.id. titleLinearLayout1);
                headt1.setBackgroundColor(columnBackgroundColor);
                headt1.setPadding(columnLeftIndent, 0, 0, 0);
                if("left".equals(columnAlign)){
                    headt1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }else if("right".equals(columnAlign)){
                    headt1.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                }

                // Shows and styles one title strip child per remaining column; child i - 1 holds
                // column i because the first column lives outside the strip, so with three columns
                // children 0 and 1 are shown.
                for (int i = 1; i < columns.size(); i++) {
                    TextView headt = (TextView) titleLinearLayout.getChildAt(i - 1);
                    headt.setText(columns.get(i)[1]);
                    headt.setTextColor(headerColor);
                    headt.setTextSize(headerFontSize);
                    headt.setLayoutParams(new LinearLayout.LayoutParams(column2Width,
                            LinearLayout.LayoutParams.FILL_PARENT));
                    headt.setVisibility(View.VISIBLE);
                    // Alternates backgrounds: odd column indexes get column2BackgroundColor and
                    // even ones columnBackgroundColor, matching the colours ItemAdapter gives the
                    // row cells.
                    headt.setBackgroundColor(i % 2 == 1 ? column2BackgroundColor : columnBackgroundColor);

                    if("left".equals(column2Align)){
                        headt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    }else if("right".equals(column2Align)){
                        headt.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    }
                }
                // The list is marked as being inside a data table, forwards its touches to the
                // header scroll view, and starts with pull mode disabled and over-scroll off.
                listView = (PullToRefreshListView) findViewById(R.id.listView1);
                listView.setInDataTable(true);
                listView.setOnTouchListener(new ListTouchListener());
                listView.setPullToRefreshOverScrollEnabled(false);
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                // Both refresh callbacks either hand the event to the element's script after 500
                // ms or, if no handler is bound, post listView.j() straight away.
                listView.setOnRefreshListener(new PullToRefreshBase.f<ListView>() {
                    @Override
                    public void a(PullToRefreshBase<ListView> refreshView) {
                        // Checks for a script handler bound to "top"; callback b does the same for
                        // "bottom".
                        boolean bindedEvent = element.isBindedEvent("top");
                        System.out.println("isBindedEvent top " + bindedEvent);
                        if (bindedEvent) {
                            element.getContext().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    element.onTop();
                                }
                            }, 500);
                        } else {
                            element.getContext().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.j();
                                }
                            });
                        }
                    }

                    @Override
                    public void b(PullToRefreshBase<ListView> refreshView) {
                        boolean bindedEvent = element.isBindedEvent("bottom");
                        System.out.println("isBindedEvent bottom " + bindedEvent);
                        if (bindedEvent) {
                            element.getContext().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    element.onBottom();
                                }
                            }, 500);
                        } else {
                            element.getContext().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.j();
                                }
                            });
                        }

                    }
                });
                // Row taps reach the element's select handler as a one-item V8 array created in
                // the document's V8 runtime.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        V8Array jsarg = new V8Array(((TmlDocument)(element.getOwnerDocument())).getV8());
                        // Reports the list position minus one, so list position 1 is sent as row
                        // 0.
                        jsarg.push(position - 1);
                        element.onSelect(jsarg);
                        // Released right after onSelect returns, so the handler must not keep this
                        // array.
                        jsarg.release();
                    }
                });

                adapter = new ItemAdapter(context, R.layout.datatable_item);
                listView.setAdapter(adapter);
                // Built last; HeaderTouchListener reads gestureDetector on every header touch, so
                // header touches need this runnable to have finished.
                gestureDetector = new GestureDetector(context, new HeaderGestureListener());
            }
        });


    }
    /**
     * Prepended to the first header label and to both lines of a two-line first-column cell, and
     * its length enters the span offsets in getView.
     */
    String prefix = "";
    /**
     * Adapts the shared data array to rows: each row is inflated once with ten cells, styled from
     * the parsed style fields, and rebound on every getView call.
     */
    public class ItemAdapter extends BaseAdapter {
        /**
         * Collects every holder created, one per inflated row, in creation order; recycled rows
         * add nothing.
         */
        public List<ItemViewHolder> holders = new ArrayList<ItemViewHolder>();
        LayoutInflater inflater;
        int layoutId;

        public ItemAdapter(Context context, int resource) {
            super();
            this.layoutId = resource;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Row count is the length of the shared V8 array, so a null array shows an empty
            // table.
            return data == null ? 0 : data.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the row object is read from data inside getView
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates and styles a row only when no view is recycled, then binds the cells for
         * position from data on every call, releasing each V8 value it reads.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                // Row creation, including the holder setup and the header scroll listener
                // registration, runs while holding the context's monitor.
                synchronized (context) {
                    convertView = inflater.inflate(layoutId, null);
                    holder = new ItemViewHolder();
                    MyHScrollView scrollView1 = (MyHScrollView) convertView
                            .findViewById(R.id.itemHorizontalScrollView1);
                    itemParentLayout = (RelativeLayout) convertView
                            .findViewById(R.id.itemParentRelativeLayout);
                    // Gives each row the scaled rowHeight and full list width.
                    itemParentLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,rowHeight));
                    LinearLayout itemLinearLayout = (LinearLayout) convertView.findViewById(R.id.itemLinearLayout1);
                    // Reveals one strip child per column after the first, e.g. four columns show
                    // children 0 to 2.
                    for (int i = 0; i < columns.size() - 1; i++) {
                        View columnI = itemLinearLayout.getChildAt(i);
                        columnI.setVisibility(View.VISIBLE);
                    }
                    holder.scrollView = scrollView1;

                    holder.column1Text = (TextView) convertView.findViewById(R.id.itemTextView1);
                    // Cells alternate columnBackgroundColor and column2BackgroundColor like the
                    // header, and every cell after the first uses column2Width.
                    holder.column1Text.setBackgroundColor(columnBackgroundColor);
                    holder.column1Text.setTextColor(titleColor);
                    holder.column1Text.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, RelativeLayout.LayoutParams.FILL_PARENT));

                    holder.column2Text = (TextView) convertView.findViewById(R.id.itemTextView2);
                    holder.column2Text.setBackgroundColor(column2BackgroundColor);
                    holder.column2Text.setTextColor(titleColor);
                    holder.column2Text.setLayoutParams(new LinearLayout.LayoutParams(column2Width, RelativeLayout.LayoutParams.FILL_PARENT));
                    holder.column3Text = (TextView) convertView.findViewById(R.id.itemTextView3);
                    holder.column3Text.setBackgroundColor(columnBackgroundColor);
                    holder.column3Text.setTextColor(titleColor);
                    holder.column3Text.setLayoutParams(new LinearLayout.LayoutParams(column2Width, RelativeLayout.LayoutParams.FILL_PARENT));
                    holder.column4Text = (TextView) convertView.findViewById(R.id.itemTextView4);
                    holder.column4Text.setBackgroundColor(column2BackgroundColor);
                    holder.column4Text.setTextColor(titleColor);
                    holder.column4Text.setLayoutParams(new LinearLayout.LayoutParams(column2Width, RelativeLayout.LayoutParams.FILL_PARENT));
                    holder.column5Text = (TextView) convertView.findViewById(R.id.itemTextView5);
                    holder.column5Text.setBackgroundColor(columnBackgroundColor);
                    holder.column5Text.setTextColor(titleColor);
                    holder.column5Text.setLayoutParams(new LinearLayout.LayoutParams(column2Width, RelativeLayout.LayoutParams.FILL_PARENT));
                    holder.column6Text = (TextView) convertView.findViewById(R.id.itemTextView6);
                    holder.column6Text.setBackgroundColor(column2BackgroundColor);
                    holder.column6Text.setTextColor(titleColor);
                    holder.column6Text.setLayoutParams(new LinearLayout.LayoutParams(column2Width, RelativeLayout.LayoutParams.FILL_PARENT));
                    holder.column7Text = (TextView) convertView.findViewById(R.id.itemTextView7);
                    holder.column7Text.setBackgroundColor(columnBackgroundColor);
                    holder.column7Text.setTextColor(titleColor);
                    holder.column7Text.setLayoutParams(new LinearLayout.LayoutParams(column2Width, RelativeLayout.LayoutParams.FILL_PARENT));
                    holder.column8Text = (TextView) convertView.findViewById(R.id.itemTextView8);
                    holder.column8Text.setBackgroundColor(column2BackgroundColor);
                    holder.column8Text.setTextColor(titleColor);
                    holder.column8Text.setLayoutParams(new LinearLayout.LayoutParams(column2Width, RelativeLayout.LayoutParams.FILL_PARENT));
                    holder.column9Text = (TextView) convertView.findViewById(R.id.itemTextView9);
                    holder.column9Text.setBackgroundColor(columnBackgroundColor);
                    holder.column9Text.setTextColor(titleColor);
                    holder.column9Text.setLayoutParams(new LinearLayout.LayoutParams(column2Width, RelativeLayout.LayoutParams.FILL_PARENT));
                    holder.column10Text = (TextView) convertView.findViewById(R.id.itemTextView10);
                    holder.column10Text.setBackgroundColor(column2BackgroundColor);
                    holder.column10Text.setTextColor(titleColor);
                    holder.column10Text.setLayoutParams(new LinearLayout.LayoutParams(column2Width, RelativeLayout.LayoutParams.FILL_PARENT));

                    // Same rule as the header: only "left" or "right" overrides the layout's
                    // gravity, first column by columnAlign and the rest by column2Align.
                    if("left".equals(columnAlign)){
                        holder.column1Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    }else if("right".equals(columnAlign)){
                        holder.column1Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    }
                    if("left".equals(column2Align)){
                        holder.column2Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        holder.column3Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        holder.column4Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        holder.column5Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        holder.column6Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        holder.column7Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        holder.column8Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        holder.column9Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        holder.column10Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    }else if("right".equals(column2Align)){
                        holder.column2Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        holder.column3Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        holder.column4Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        holder.column5Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        holder.column6Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        holder.column7Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        holder.column8Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        holder.column9Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        holder.column10Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    }
                    // 数据横向滚动监听
                    MyHScrollView title = (MyHScrollView) headLayout.findViewById(R.id.titleHorizontalScrollView1);
                    // Each new row registers a listener on the header scroll view, so scrolling
                    // the header moves this row's scroll view to the same offset.
                    title.addOnScrollChangedListener(new ItemScrollListener(scrollView1));

                    // 数据单元行Tag
                    convertView.setTag(holder);
                    holders.add(holder);
                }
            } else {
                // A recycled view carries the holder set as its tag when it was first inflated.
                holder = (ItemViewHolder) convertView.getTag();
            }
            // Assumes every entry at a bound position is a V8Object keyed by the column keys; it
            // is released at the end of binding.
            V8Object item = (V8Object) data.get(position);
            for (int i = 0; i < columns.size(); i++) {
            	// Reads the cell by the column key at index 0, e.g. key "price" reads item.price.
            	Object obj = item.get(columns.get(i)[0]);
                String textValue = obj.toString();
                if (i == 0) {
                    if(obj instanceof V8Object){
                        V8Object result = (V8Object) obj;
                        String title = result.getString("title");
                        String detail = result.getString("detail");
                        // An object in the first column shows its "title" and "detail" on two
                        // lines in title2Size.
                        SpannableString value = new SpannableString(prefix+title + "\n"+prefix+detail);
                        // Colours from the end of the title to the end of the string with
                        // detailColor, e.g. prefix "", title "AB", detail "xyz" gives "AB\nxyz"
                        // and span 2 to 6, covering the newline and "xyz".
                        value.setSpan(new ForegroundColorSpan(detailColor), title.length()+prefix.length(), title.length()+prefix.length()+detail.length()+prefix.length()+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        holder.column1Text.setPadding(columnLeftIndent, 0, 0, 0);
                        holder.column1Text.setText(value);
                        holder.column1Text.setTextSize(title2Size);
                    }else{
                        holder.column1Text.setText(textValue);
                        holder.column1Text.setTextSize(titleSize);
                    }
                } else if (i == 1) {
                    holder.column2Text.setText(textValue);
                    holder.column2Text.setTextColor(titleColor);
                    // Values starting with "+" or "-" get the positive or negative color. Other
                    // values use the normal title color.
                    if(textValue.startsWith("+")){
                        holder.column2Text.setTextColor(positiveColor);
                    }
                    if(textValue.startsWith("-")){
                        holder.column2Text.setTextColor(negativeColor);
                    }
                    holder.column2Text.setTextSize(titleSize);
                } else if (i == 2) {
                    holder.column3Text.setText(textValue);
                    holder.column3Text.setTextColor(titleColor);
                    if(textValue.startsWith("+")){
                        holder.column3Text.setTextColor(positiveColor);
                    }
                    if(textValue.startsWith("-")){
                        holder.column3Text.setTextColor(negativeColor);
                    }
                    holder.column3Text.setTextSize(titleSize);
                } else if (i == 3) {
                    holder.column4Text.setText(textValue);
                    holder.column4Text.setTextColor(titleColor);
                    if(textValue.startsWith("+")){
                        holder.column4Text.setTextColor(positiveColor);
                    }
                    if(textValue.startsWith("-")){
                        holder.column4Text.setTextColor(negativeColor);
                    }
                    holder.column4Text.setTextSize(titleSize);
                } else if (i == 4) {
                    holder.column5Text.setText(textValue);
                    holder.column5Text.setTextColor(titleColor);
                    if(textValue.startsWith("+")){
                        holder.column5Text.setTextColor(positiveColor);
                    }
                    if(textValue.startsWith("-")){
                        holder.column5Text.setTextColor(negativeColor);
                    }
                    holder.column5Text.setTextSize(titleSize);
                } else if (i == 5) {
                    holder.column6Text.setText(textValue);
                    holder.column6Text.setTextColor(titleColor);
                    if(textValue.startsWith("+")){
                        holder.column6Text.setTextColor(positiveColor);
                    }
                    if(textValue.startsWith("-")){
                        holder.column6Text.setTextColor(negativeColor);
                    }
                    holder.column6Text.setTextSize(titleSize);
                } else if (i == 6) {
                    holder.column7Text.setText(textValue);
                    holder.column7Text.setTextColor(titleColor);
                    if(textValue.startsWith("+")){
                        holder.column7Text.setTextColor(positiveColor);
                    }
                    if(textValue.startsWith("-")){
                        holder.column7Text.setTextColor(negativeColor);
                    }
                    holder.column7Text.setTextSize(titleSize);
                } else if (i == 7) {
                    holder.column8Text.setText(textValue);
                    holder.column8Text.setTextColor(titleColor);
                    if(textValue.startsWith("+")){
                        holder.column8Text.setTextColor(positiveColor);
                    }
                    if(textValue.startsWith("-")){
                        holder.column8Text.setTextColor(negativeColor);
                    }
                    holder.column8Text.setTextSize(titleSize);
                } else if (i == 8) {
                    holder.column9Text.setText(textValue);
                    holder.column9Text.setTextColor(titleColor);
                    if(textValue.startsWith("+")){
                        holder.column9Text.setTextColor(positiveColor);
                    }
                    if(textValue.startsWith("-")){
                        holder.column9Text.setTextColor(negativeColor);
                    }
                    holder.column9Text.setTextSize(titleSize);
                } else if (i == 9) {
                    holder.column10Text.setText(textValue);
                    holder.column10Text.setTextColor(titleColor);
                    if(textValue.startsWith("+")){
                        holder.column10Text.setTextColor(positiveColor);
                    }
                    if(textValue.startsWith("-")){
                        holder.column10Text.setTextColor(negativeColor);
                    }
                    holder.column10Text.setTextSize(titleSize);
                }
                // Cell values that are V8 handles are released after their text has been taken, so
                // the holders keep only plain strings.
                if (obj instanceof V8Value) {
                    ((V8Value) obj).release();
                }
            }
            // Releases the row handle taken from data.get, leaving the shared array itself alive.
            item.release();

            return convertView;
        }

        /**
         * Caches one row's scroll view and its ten cell views so rebinding skips findViewById.
         */
        class ItemViewHolder {
            HorizontalScrollView scrollView;
            TextView column1Text;
            TextView column2Text;
            TextView column3Text;
            TextView column4Text;
            TextView column5Text;
            TextView column6Text;
            TextView column7Text;
            TextView column8Text;
            TextView column9Text;
            TextView column10Text;
        }


        /**
         * Keeps one row's scroll view in step with the header: each header scroll change is
         * replayed on that row.
         */
        class ItemScrollListener implements MyHScrollView.OnScrollChangedListener {
            MyHScrollView scrollView;

            public ItemScrollListener(MyHScrollView scrollView) {
                super();
                this.scrollView = scrollView;
            }

            @Override
            public void onScrollChanged2(int l, int t, int oldl, int oldt) {

                // Smooth-scrolls the row to the header's new left and top offsets.
                scrollView.smoothScrollTo(l, t);
            }
        }

    }

    /**
     * Returning true on tap-up makes gestureDetector.onTouchEvent report true for that event,
     * which HeaderTouchListener treats as a header tap.
     */
    class HeaderGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    /**
     * Feeds header touches to the title scroll view and gesture detector, and on a tap toggles the
     * tapped column's sort order and raises a "sort" event.
     */
    class HeaderTouchListener implements View.OnTouchListener {
        /**
         * True between gestures; cleared by the first move so only that move is rewritten, and set
         * again on ACTION_UP.
         */
        boolean gestureActive = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The first move of a gesture is rewritten to ACTION_DOWN, so the scroll view and
            // detector receive it as the start of a gesture.
            if (event.getAction() == MotionEvent.ACTION_MOVE && gestureActive) {
                event.setAction(MotionEvent.ACTION_DOWN);
                gestureActive = false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                gestureActive = true;
            }
            HorizontalScrollView title = (HorizontalScrollView) headLayout.findViewById(R.id.titleHorizontalScrollView1);
            // Passes every header touch straight to the horizontal title scroll view, which then
            // scrolls the rows through their ItemScrollListener.
            title.onTouchEvent(event);
            // True only on the tap-up event, because HeaderGestureListener returns true from
            // onSingleTapUp.
            boolean singleTapUp = gestureDetector.onTouchEvent(event);
            TinyLog.i("DataTableWidget", "onSingleTapUp:" + singleTapUp);
            if (singleTapUp) {
                TextView textView = null;
                int i = 0;
                Rect outRect = new Rect();
                // the first column is not sortable, so a hit on it keeps searching
                for (i = 0; i < columns.size(); i++) {
                    textView = (TextView) headLayout.findViewById(titleTextViewIds[i]);
                    textView.getGlobalVisibleRect(outRect);
                    if (outRect.contains((int) event.getX(), (int) event.getY()) && i != 0) {
                        break;
                    }

                }
                
                // Entered only when a header cell after the first was hit, with i as its column
                // index.
                if (textView != null && i < columns.size()) {
                    LinearLayout titleLayout = (LinearLayout) headLayout.findViewById(R.id.titleLinearLayout1);
                    // Resets the labels of columns 1 onward from columns, which removes any order
                    // icon appended by an earlier tap.
                    for (int j = 1; j < columns.size(); j++) {
                        TextView title1 = (TextView) titleLayout.getChildAt(j - 1);
                        title1.setText(columns.get(j)[1]);
                    }
                    Object tag = textView.getTag();
                    TinyLog.i("DataTableWidget", "click:" + textView.getText() + ",tag:" + tag);
                    String orderType = "desc";
                    BitmapDrawable icon = null;
                    // The order toggles through the view's tag: an unset or non-"desc" tag gives
                    // "desc" with the down arrow, and "desc" gives "asc" with the up arrow, so
                    // taps go desc, asc, desc.
                    if (tag == null || !"desc".equals(tag.toString())) {
                        icon = (BitmapDrawable) getResources().getDrawable(R.drawable.arrow_down);
                        // Fixed bounds are set because ImageSpan-style spans draw with the
                        // drawable's bounds.
                        icon.setBounds(0, 0, 28, 17);
                    } else {
                        icon = (BitmapDrawable) getResources().getDrawable(R.drawable.arrow_up);
                        icon.setBounds(0, 0, 28, 17);
                        orderType = "asc";
                    }
                    textView.setTag(orderType);
                    // Appends two spaces whose second character is replaced by the centred icon,
                    // leaving a space between label and icon.
                    if (!"false".equals(showOrderIcon)) {
                        SpannableString spanned = new SpannableString("  ");
                        CenteredDrawableSpan imageSpan = new CenteredDrawableSpan(icon);
                        spanned.setSpan(imageSpan, 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        textView.append(spanned);
                    }
                    // Sends {name: column key, order: "asc" or "desc"} to the element's "sort"
                    // handler, then releases the object, so the handler must not keep it.
                    V8Object object = new V8Object(((TmlDocument)(element.getOwnerDocument())).getV8());
                    object.add("name", columns.get(i)[0]);
                    object.add("order", orderType);
                    element.onEmbedEvent("sort", new Object[] { object });
                    object.release();
                }
            }
            // Returns false so the header's own click and touch handling still receive the event.
            return false;
        }
    }

    /**
     * Forwards list touches to the header scroll view with the same first-move rewrite, so
     * horizontal swipes over rows scroll the header and, through it, every row.
     */
    class ListTouchListener implements View.OnTouchListener {
        boolean gestureActive = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE && gestureActive) {
                event.setAction(MotionEvent.ACTION_DOWN);
                gestureActive = false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                gestureActive = true;
            }
            HorizontalScrollView title = (HorizontalScrollView) headLayout.findViewById(R.id.titleHorizontalScrollView1);
            title.onTouchEvent(event);
            // Returns false so the list still scrolls vertically and handles item clicks.
            return false;
        }
    }

	/**
	 * Posts listView.j() on the widget's handler after 1000 ms; listView must already be set when
	 * the runnable runs.
	 */
	public void completeRefreshDelayed() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.j();
			}
		}, 1000);
	}

	/**
	 * Appends rows to the existing array, so setData must have run; objects are pushed as objects
	 * and any other value as its string form.
	 */
	public void appendData(V8Array data) {
		// Works on a twin handle of the caller's array, so the caller's own handle is left as it
		// was.
		V8Array jsArray = data.twin();
		final int len = jsArray.length();
		for (int i = 0; i < len; i++) {
			Object object = jsArray.get(i);
			if(object instanceof V8Object){
				this.data.push((V8Object)object);
			}
			else{
				this.data.push(object.toString());
			}
		}
		// Redraws the list so getCount picks up the new length.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the rows: the previous handle is released and a twin of the argument is kept, so
	 * the caller may release its own handle afterwards.
	 */
	public void setData(V8Array data) {
        if (this.data != null) {
            this.data.release();
        }
        this.data = data.twin();
        adapter.notifyDataSetChanged();
    }
}
