/*
 * Backs an Android list or spinner with TML elements, building one row per element and styling it
 * from that element's computed CSS render state. Elements are appended with addItem and kept in a
 * list that starts empty. Both getView and getDropDownView go through buildItemView, which reuses
 * or inflates a LinearLayout row and applies text alignment, padding, font size, colours, caption
 * text, row height and a border-dependent background drawable. The adapter's own style fields are
 * overwritten on every row build, so they only ever hold the last row's style.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.css.render.Background;
import cn.valbetor.tiny.css.render.Border;
import cn.valbetor.tiny.css.render.Font;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.css.render.Insets;
import cn.valbetor.tiny.css.render.CssLength;
import cn.valbetor.tiny.css.render.RenderState;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class TmlListAdapter2  extends BaseAdapter {
	private LayoutInflater inflater;
	private int dropDownLayoutRes;
	private int itemLayoutRes;
	/**
	 * Raw list that holds only TmlElement items; buildItemView casts each entry, so anything else
	 * added here fails when its row is drawn.
	 */
	private List items;
	private int textViewId = 0;
	private TmlElement element;
	private Context context;
	/**
	 * When true, addItem refreshes attached views immediately; notifyDataSetChanged always sets it
	 * back to true.
	 */
	private boolean autoNotify = true;
	
	protected Background background = null;
	protected Font font = null;
	protected HexColor textColor = null;
	/**
	 * Encoded as 0 left, 1 center, 2 right; any other value, including the initial -1, leaves the
	 * row's layout gravity unchanged.
	 */
	private int textAlign = -1;
	
	/**
	 * Row and dropdown share one layout resource, and that layout must contain a TextView with id
	 * R.id.itemText inside a LinearLayout root.
	 */
	public TmlListAdapter2(Context context, TmlElement element, int initialLayoutid) {

        this.element = element;
        this.context = context;
		initAdapter(context, initialLayoutid,R.id.itemText, new ArrayList());
	}

	/**
	 * isDropDown is accepted but not read, so dropdown and normal rows differ only by the layout
	 * resource passed in.
	 */
	private View buildItemView(final int position, View convertView,
			ViewGroup parent, int layoutid, boolean isDropDown) {
		final TmlElement item = (TmlElement) getItem(position);

		LinearLayout holder;
		if (convertView == null) {
			// Only inflated when the list view has no recycled row; a recycled row keeps whatever
			// padding and background a previous item gave it unless this item overrides them.
			holder = (LinearLayout) inflater.inflate(layoutid, parent, false);
		} else {
			holder = (LinearLayout) convertView;
		}
	    	
		TextView textView = (TextView) holder.findViewById(textViewId);
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setVisibility(View.VISIBLE);
		
	        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) textView.getLayoutParams();
		
		// These assignments replace adapter-wide fields, so after drawing row 5 the fields
		// describe item 5, not the first item.
		RenderState rs = item.getRenderState();
		this.font = rs.getFont();
		this.textColor = rs.getColor();
		this.background = rs.getBackground();
	    textAlign = rs.getTextAlign();
	    
	    float gravity = textView.getGravity();

	        // text-align: 0 left, 1 center, 2 right
	        if(textAlign == 0){
	        	// Gravity goes on the TextView's LinearLayout params, which positions the view
	        	// inside the row rather than the text inside the view.
	        	params2.gravity = Gravity.LEFT;
	        	textView.setLayoutParams(params2);
	        }
	        if(textAlign == 1){
	        	params2.gravity = Gravity.CENTER;
	        	textView.setLayoutParams(params2);
	        }
	        if(textAlign == 2){
	        	params2.gravity = Gravity.RIGHT;

	        	textView.setLayoutParams(params2);
	        }

	        Insets margin = item.getRenderState().getMarginInsets();
		Insets inset = item.getRenderState().getPaddingInsets();
		Border border = item.getRenderState().getBorder();
		
		CssLength height = item.getRenderState().getHeight();
		
		if (inset != null) {
			
			// Border widths are added to the padding so text clears the border: padding left 10.7
			// and border left 2.6 truncate separately to 10 + 2 = 12 px.
			if(border!=null && border.insets!=null){
				Insets b1 = border.insets;
				int paddingLeft = (int)inset.getLeft()+(int)b1.getLeft();
				int paddingTop = (int)inset.getTop()+(int)b1.getTop();
				int paddingRight = (int)inset.getRight()+(int)b1.getRight();
				int paddingBottom = (int)inset.getBottom()+(int)b1.getBottom();
				holder.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
			}else{
				holder.setPadding((int)inset.getLeft(), (int)inset.getTop(), (int)inset.getRight(), (int)inset.getBottom());
			}
		} 

		if (font != null) {
			float fontsize = font.getFontSize();			
			// The CSS size is converted with px2dip and passed to setTextSize(float), which
			// Android reads as scaled pixels.
			textView.setTextSize(
					DensityUtil.px2dip(this.context,fontsize));
		}

		if (textColor != null) {
			textView.setTextColor(textColor.getRGB());
		}else{
			// Black and white defaults are written explicitly because a recycled row could
			// otherwise keep a previous item's colours.
			textView.setTextColor(HexColor.BLACK.getRGB());
		}
		
		if (background != null && background.color != null) {
			holder.setBackgroundColor(background.color.getRGB());
		} else {
			holder.setBackgroundColor(HexColor.WHITE.getRGB());
		}

		if (item.getAttribute("caption") != null) {
			textView.setText(item.getAttribute("caption"));
		}
		
        TmlElement parentNode = (TmlElement) item.getParentNode();
        // Row height is taken from the parent element's rendered view, so every row of one list
        // gets the same height.
        params2.height = parentNode.getRenderable().getMeasuredHeight();
        
        // When the border has insets, the drawable set here replaces the background colour applied
        // above.
        if(border!=null && border.insets!=null){
        		float top = border.insets.getTop();
        		float right = border.insets.getRight();
        		float bottom = border.insets.getBottom();
        		float left = border.insets.getLeft();
        		
        		// The drawable is picked from which sides are non-zero: top, right and left
        		// without bottom gives select_bg_1; right and left only gives select_bg_2; right,
        		// bottom and left gives select_bg_3; any other mix gives select_bg.
        		if(top!=0 && right!=0 && bottom==0 && left!=0){
        			holder.setBackgroundResource(R.drawable.select_bg_1);
        		}else if(top==0 && right!=0 && bottom==0 && left!=0){
        			holder.setBackgroundResource(R.drawable.select_bg_2);
        		}else if(top==0 && right!=0 && bottom!=0 && left!=0){
        			holder.setBackgroundResource(R.drawable.select_bg_3);
        		}else{
        			holder.setBackgroundResource(R.drawable.select_bg);
        		}
        }

		return holder;	}

	/**
	 * Caches the inflater once so buildItemView does not look up the system service on every row.
	 */
	private void initAdapter(Context context, int initialLayoutId,
			int textviewResourceId, List list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dropDownLayoutRes = initialLayoutId;
		itemLayoutRes = initialLayoutId;
		this.items = list;
		this.textViewId = textviewResourceId;
	}

	public void addItem(TmlElement item){
		items.add(item);
		if(autoNotify)
			notifyDataSetChanged();
	}



	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return buildItemView(position, convertView, parent, dropDownLayoutRes,
				true);
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever items are inserted before a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buildItemView(position, convertView, parent, itemLayoutRes,
				false);

	}

	/**
	 * Re-enables automatic refresh after any explicit refresh, whatever the caller set before.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		autoNotify = true;
	}

	
}
