/*
 * Supplies the rows of a list grouped into sections by the first character of each item's sort
 * letter, and drives the floating section header of PinnedHeaderListView. getView picks one of
 * four row layouts by cellType and styles the row's catalog header from styleMap once, when the
 * row is inflated. A row shows its header only when it is the first row with that initial, so
 * items must arrive sorted with equal initials next to each other. Rows with an image URL start a
 * NetClient request; the decoded bitmap is posted to the main thread and applied only if the
 * ImageView's tag still holds that URL, so a recycled row never shows an image meant for an
 * earlier row. Section lookups scan the whole list, so their cost grows with its length.
 */
package cn.valbetor.tiny.ui.widget.impl.datalist;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClient;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.net.RequestListener;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class DatalistAdapter extends BaseAdapter implements SectionIndexer,PinnedHeaderListView.PinnedHeaderAdapter {
	private Context context = null;
	private List<DatalistItem> items = null;
	private int cachedPosition = -1;
	private AssetManager assetManager = null;
	/**
	 * Set by the widget that owns this adapter. Recycled rows carry the holder type of the layout
	 * they were built with, so this must not change while a list holds rows.
	 */
	public int cellType = 1;
	
	/**
	 * Keys read here are headerFontSize, headerFontStyle, headerBackgroundColor and
	 * headerFontColor; values go through Integer.parseInt and Color.parseColor when a row is
	 * inflated, so a malformed value throws while the row is built, and later changes reach only
	 * newly inflated rows.
	 */
	HashMap<String,String> styleMap;
	
	/**
	 * The list is kept by reference; setItems swaps it for another and notifies the list view.
	 */
	public DatalistAdapter(Context context, List<DatalistItem> items,HashMap<String,String> styleMap) {
		this.context = context;
		this.items = items;
		this.styleMap = styleMap;
	}
	
	private URI resolveUri(URI baseURI, URI appUri) {
		String path = appUri.toString();
		path = path.replace("file:///", "");
		// Map URI with the assets directory
		path = context.getExternalFilesDir("Documents") + "/assets/" + path;
		
		// Splits the mapped path at its last slash into a parent directory and a file name for
		// File(parent, child).
		String tempStr = path;
		tempStr = tempStr.substring(0,tempStr.lastIndexOf("/"));
		path = path.substring(path.lastIndexOf("/")+1);
		
		File f = new File(tempStr,path);
		if(f.exists()){
			return f.toURI();
		}
		if (baseURI == null) {
			return appUri;
		} else {
			try {
				appUri = baseURI.resolve(appUri);
			} catch (Exception exc) {
				exc.printStackTrace();
				TinyLog.e("SortAdapter", exc.getMessage());
				appUri = null;
			}
		}
		return appUri;
	}
	
	/**
	 * The tag is set before the request, so only the most recent URI asked for this view can fill
	 * it. Only the byte-array callback acts; on error nothing is drawn, and the row stays as
	 * getView cleared it.
	 */
	private void loadImage(final String imgUri, final ImageView imageView) {
		URI u = null;
		try {
			imageView.setTag(imgUri);
			u = resolveUri(null, new URI(imgUri));
		
			String url = u.toString();
			NetClientConfig clientConfig = new NetClientConfig();
			NetClient client = NetClient.getInstance(context, clientConfig);
			Request request = new Request(url, client);
			request.method = 0;
			request.priority = 98;
			
			request.addListener(new RequestListener() {
				@Override
				public void onData(Object response) {
				}
				
				@Override
				public void onData(byte[] data, Header[] headers) {


					// decodeByteArray returns null for data it cannot decode, and a null bitmap
					// then clears the image.
					final Bitmap  bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Views may only be changed on the main thread, so the result is posted to the
					// main looper.
					Handler hand = new Handler(context.getMainLooper());
    				hand.post(new Runnable() {
						
						@Override
						public void run() {
							// Drops stale responses: the row was recycled for another URI, or
							// getView reset the tag to null.
							if (!imgUri.equals(imageView.getTag())) {
								return;
							}
							// cellType is read when the image arrives, not when it was requested.
							if(cellType ==4 && bitmap != null){
								Bitmap headPortrati = roundBitmap(bitmap);
								imageView.setImageBitmap(headPortrati);
							}else{
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
				
				@Override
				public void onError(Object response, Object... params) {
				}
				
				@Override
				public void onProgress(long bytesRead) {
				}
				
				@Override
				public void onTransferred(long bytesWritten, long total) {
				}
			});
			
			client.sendPacket(request);
			
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

	}
	
	/** 
     * 图片变圆角 
     */  
    protected  Bitmap roundBitmap(Bitmap bitmap) {  
        // Crops to a circle: the centred square whose side is the shorter dimension is drawn as a
        // rounded rectangle with radius half its side, then SRC_IN keeps the source pixels only
        // inside that shape. Example: for 200x100 the side is 100, left is 50, the rect is
        // (50,0,150,100) and the radius is 50. The output keeps the full width and height, and
        // everything outside the circle stays transparent.
        int width = bitmap.getWidth();  
        int height = bitmap.getHeight();  
        float roundRadius = 0;
        int left, right, top, bottom;
          
        int rectWidth = 0, rectHeight = 0;  
        if(width > height){  
            rectWidth = height;  
            rectHeight = height;  
            roundRadius = rectWidth / 2;  
            left = (width - rectWidth) / 2;  
            top = 0;  
            right = left + rectWidth;  
            bottom = rectHeight;  
        }else if(height > width){  
            rectWidth = width;  
            rectHeight = width;  
            roundRadius = rectWidth / 2;  
            left = 0;  
            top = (height - rectHeight) / 2;  
            right = rectWidth;  
            bottom = top + rectHeight;  
        }else{  
            rectWidth = width;  
            rectHeight = height;  
            roundRadius = rectWidth / 2;  
            left = 0;  
            top = 0;  
            right = width;  
            bottom = height;  
        }  
          
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(output);  
  
   
        final Paint paint = new Paint();  
        final Rect rect = new Rect(left, top, right, bottom);  
        final RectF rectF = new RectF(rect);  
  
        paint.setAntiAlias(true);  
        canvas.drawARGB(0, 0, 0, 0);  
  
        // Any opaque colour works here: with SRC_IN the later bitmap draw keeps its own colours
        // and uses only this shape's alpha as a mask.
        paint.setColor(0xff424242);  
   
        canvas.drawRoundRect(rectF, roundRadius, roundRadius, paint);  
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
  
        // Source and destination are the same rect, so the square is copied in place without
        // scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);  
   
   
        return output;  
    }  
    
    /**
     * Sets the header text to the sort letter of the given row; only the text changes, and the
     * alpha value passed in is not applied to the view.
     */
    @Override
	public void configurePinnedHeader(View header, int position, int alpha) {
        if(this.items.size()>0)
        {
        	DatalistItem data = items.get(position);
        	String sectionName = data.getSortLetter();
	
        	TextView headerTextView = (TextView) header.findViewById(R.id.catalog);    
        	headerTextView.setText(sectionName);
        }        
	}
	
	/**
	 * Replaces the list and calls notifyDataSetChanged so the list view asks again for the count
	 * and the rows.
	 */
	public void setItems(List<DatalistItem> items) {
		this.items = items;
		
		notifyDataSetChanged();
	}
	
	/**
	 * Finds the start of the next section by trying the section codes section+1 to section+27 and
	 * taking the first one present. If position is the row just before it, the result is PUSHED_UP
	 * so the header slides off; otherwise it is VISIBLE. Example: for rows A, A, B, position 0 has
	 * section 65, code 66 is found at index 2, and position 1 equals 2-1, so row 1 gives
	 * PUSHED_UP. A section more than 27 codes later is never found.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
            if (this.items == null || position < 0) {  
                return PINNED_HEADER_GONE;  
            }  
  
            if (this.cachedPosition != -1 && this.cachedPosition == position) {  
                return PINNED_HEADER_GONE;  
            }  
  
            this.cachedPosition = -1;  
            
            int section = getSectionForPosition(position);  
            int nextSectionPosition = getPositionForSection(section + 1);  
            for (int i = 1; i <= 27; i++) {  
            	nextSectionPosition = getPositionForSection(section + i);  
            	if (nextSectionPosition != -1) {  
                break;  
            }  
          }  
  
            if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {  
                return PINNED_HEADER_PUSHED_UP;  
            }  
  
           return PINNED_HEADER_VISIBLE;  
    }

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (null == this.items) ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the first index whose uppercased sort-letter initial equals section, as a char code,
	 * or -1. An empty sort letter throws at charAt(0).
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = items.get(i).getSortLetter();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		if(this.items != null && this.items.size() > 0){
			String sortStr = items.get(position).getSortLetter();
			Log.d("000000", items.toString());
			return sortStr.toUpperCase().charAt(0);
		}else{
			return 0;
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * There is one holder type per cellType value, kept in the row's tag so a recycled row skips
	 * findViewById; the cast on reuse relies on cellType not having changed.
	 */
	static final class TitleViewHolder {
		TextView catalogView;
		TextView titleView;
	}

	static final class ContactViewHolder {
		TextView catalogView;
		ImageView iconView;
		TextView nameView;
		TextView nameTypeView;
		TextView phoneView;
		TextView phoneTypeView;
	}
	
	static final class ContactLiteViewHolder {
		TextView catalogView;
		ImageView iconView;
		TextView nameView;
		TextView nameTypeView;
		TextView phoneView;
	}
	
	static final class GroupViewHolder {
		TextView catalogView;
		ImageView iconView;
		TextView nameView;
	}

	/**
	 * Each branch inflates its layout and styles the header only for a new row, then rebinds the
	 * header and the text on every call. A cellType outside 1 to 4 returns convertView as it was
	 * passed in.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		if (cellType == 1) {
			final TitleViewHolder viewHolder;
			final DatalistItem mContent = items.get(position);
			
			if (convertView == null) {
				viewHolder = new TitleViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.datalist_item, null);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
				viewHolder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
				//header字体大小
				//header字体类型
				//header背景颜色
				//header字体颜色
				
				if(this.styleMap != null){
					if(this.styleMap.containsKey("headerFontSize")){
						String headerFontSize = this.styleMap.get("headerFontSize");
						viewHolder.catalogView.setTextSize(Integer.parseInt(headerFontSize));
					}
					
					if(this.styleMap.containsKey("headerFontStyle")){
						if("bold".equalsIgnoreCase(this.styleMap.get("headerFontStyle"))){
							viewHolder.catalogView.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
						}
					}
					
					if(this.styleMap.containsKey("headerBackgroundColor")){
						String headerBackgroundColor = this.styleMap.get("headerBackgroundColor");
						viewHolder.catalogView.setBackgroundColor(Color.parseColor(headerBackgroundColor));
					}
					
					if(this.styleMap.containsKey("headerFontColor")){
						String headerFontColor = this.styleMap.get("headerFontColor");
						viewHolder.catalogView.setTextColor(Color.parseColor(headerFontColor));
					}
				}				
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TitleViewHolder) convertView.getTag();
			}
			
			// The header shows only on the first row of its section; for rows A, A, B it shows at
			// positions 0 and 2.
			int catalog = getSectionForPosition(position);
			if (position == getPositionForSection(catalog)) {
				viewHolder.catalogView.setVisibility(View.VISIBLE);
				viewHolder.catalogView.setText(mContent.getSortLetter());
			} else {
				viewHolder.catalogView.setVisibility(View.GONE);
			}			
			
			viewHolder.titleView.setText(this.items.get(position).getName());
		}
		else if (cellType == 2) {
			// Contact layout with icon, name, name type, phone and phone type.
			final ContactViewHolder viewHolder;
			final DatalistItem mContent = items.get(position);
			
			if (convertView == null) {
				viewHolder = new ContactViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.datalist_item2, null);
				viewHolder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
				viewHolder.iconView =(ImageView)convertView.findViewById(R.id.iv_userIcon);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_custName);
				viewHolder.nameTypeView = (TextView) convertView.findViewById(R.id.tv_custNameType);
				viewHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_custPhone);
				viewHolder.phoneTypeView = (TextView) convertView.findViewById(R.id.tv_custPhoneType);
				
				if(this.styleMap != null){
					if(this.styleMap.containsKey("headerBackgroundColor")){
						String headerBackgroundColor = this.styleMap.get("headerBackgroundColor");
						viewHolder.catalogView.setBackgroundColor(Color.parseColor(headerBackgroundColor));
					}
					
					if(this.styleMap.containsKey("headerFontColor")){
						String headerFontColor = this.styleMap.get("headerFontColor");
						viewHolder.catalogView.setTextColor(Color.parseColor(headerFontColor));
					}
					
					if(this.styleMap.containsKey("headerFontSize")){
						String headerFontSize = this.styleMap.get("headerFontSize");
						viewHolder.catalogView.setTextSize(Integer.parseInt(headerFontSize));
					}
					
					if(this.styleMap.containsKey("headerFontStyle")){
						if("bold".equalsIgnoreCase(this.styleMap.get("headerFontStyle"))){
							viewHolder.catalogView.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
						}
					}
				}
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ContactViewHolder) convertView.getTag();
				// Clearing the tag makes any pending load for the old URI drop its result, and
				// clearing the drawable keeps the old image off a row that has no URL.
				viewHolder.iconView.setTag(null);
				viewHolder.iconView.setImageDrawable(null);
			}
			
			int catalog = getSectionForPosition(position);
			if (position == getPositionForSection(catalog)) {
				viewHolder.catalogView.setVisibility(View.VISIBLE);
				viewHolder.catalogView.setText(mContent.getSortLetter());
			} else {
				viewHolder.catalogView.setVisibility(View.GONE);
			}
			
			String imgUri = this.items.get(position).getImageUrl();
			
			// A null or empty URL starts no request, so the icon stays blank.
			if (imgUri != null && !imgUri.equals("")) {
				loadImage(imgUri, viewHolder.iconView);
			}
			
			viewHolder.nameView.setText(this.items.get(position).getCustName());
			viewHolder.nameTypeView.setText(this.items.get(position).getCustNameType());
			viewHolder.phoneView.setText(this.items.get(position).getCustPhone());
			viewHolder.phoneTypeView.setText(this.items.get(position).getCustPhoneType());
		}
		else if (cellType == 3) {
			// Same as cellType 2 but without the phone-type field.
			final ContactLiteViewHolder viewHolder;
			final DatalistItem mContent = items.get(position);
			
			if (convertView == null) {
				viewHolder = new ContactLiteViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.datalist_item3, null);
				viewHolder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
				viewHolder.iconView =(ImageView)convertView.findViewById(R.id.iv_userIcon);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_custName);
				viewHolder.nameTypeView = (TextView) convertView.findViewById(R.id.tv_custNameType);
				viewHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_custPhone);
				
				if(this.styleMap != null){
					if(this.styleMap.containsKey("headerBackgroundColor")){
						String headerBackgroundColor = this.styleMap.get("headerBackgroundColor");
						viewHolder.catalogView.setBackgroundColor(Color.parseColor(headerBackgroundColor));
					}
					
					if(this.styleMap.containsKey("headerFontColor")){
						String headerFontColor = this.styleMap.get("headerFontColor");
						viewHolder.catalogView.setTextColor(Color.parseColor(headerFontColor));
					}
					
					if(this.styleMap.containsKey("headerFontSize")){
						String headerFontSize = this.styleMap.get("headerFontSize");
						viewHolder.catalogView.setTextSize(Integer.parseInt(headerFontSize));
					}
					
					if(this.styleMap.containsKey("headerFontStyle")){
						if("bold".equalsIgnoreCase(this.styleMap.get("headerFontStyle"))){
							viewHolder.catalogView.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
						}
					}
				}
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ContactLiteViewHolder) convertView.getTag();
				viewHolder.iconView.setTag(null);
				viewHolder.iconView.setImageDrawable(null);
			}
			
			int catalog = getSectionForPosition(position);
			if (position == getPositionForSection(catalog)) {
				viewHolder.catalogView.setVisibility(View.VISIBLE);
				viewHolder.catalogView.setText(mContent.getSortLetter());
			} else {
				viewHolder.catalogView.setVisibility(View.GONE);
			}
			
			String imgUri = this.items.get(position).getImageUrl();
			
			if (imgUri != null && !imgUri.equals("")) {
				loadImage(imgUri, viewHolder.iconView);
			}
			
			viewHolder.nameView.setText(this.items.get(position).getCustName());
			viewHolder.nameTypeView.setText(this.items.get(position).getCustNameType());
			viewHolder.phoneView.setText(this.items.get(position).getCustPhone());
		}else if (cellType == 4) {
			// Name and icon only; loadImage crops this layout's icon to a circle.
			final GroupViewHolder viewHolder;
			final DatalistItem mContent = items.get(position);
			
			if (convertView == null) {
				viewHolder = new GroupViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.datalist_item4, null);
				viewHolder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
				viewHolder.iconView =(ImageView)convertView.findViewById(R.id.iv_userIcon);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_custName);
				if(this.styleMap != null){
					if(this.styleMap.containsKey("headerBackgroundColor")){
						String headerBackgroundColor = this.styleMap.get("headerBackgroundColor");
						viewHolder.catalogView.setBackgroundColor(Color.parseColor(headerBackgroundColor));
					}
					
					if(this.styleMap.containsKey("headerFontColor")){
						String headerFontColor = this.styleMap.get("headerFontColor");
						viewHolder.catalogView.setTextColor(Color.parseColor(headerFontColor));
					}
					
					if(this.styleMap.containsKey("headerFontSize")){
						String headerFontSize = this.styleMap.get("headerFontSize");
						viewHolder.catalogView.setTextSize(Integer.parseInt(headerFontSize));
					}
					
					if(this.styleMap.containsKey("headerFontStyle")){
						if("bold".equalsIgnoreCase(this.styleMap.get("headerFontStyle"))){
							viewHolder.catalogView.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
						}
					}
				}
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GroupViewHolder) convertView.getTag();
				viewHolder.iconView.setTag(null);
				viewHolder.iconView.setImageDrawable(null);
			}
			
			int catalog = getSectionForPosition(position);
			if (position == getPositionForSection(catalog)) {
				viewHolder.catalogView.setVisibility(View.VISIBLE);
				// Rows whose sort letter is exactly "GROUP" show their groupName in the header
				// instead of the letter.
				if (mContent.getSortLetter().equals("GROUP")) {
					viewHolder.catalogView.setText(mContent.groupName);
				}
				else {
					viewHolder.catalogView.setText(mContent.getSortLetter());
				}
			} else {
				viewHolder.catalogView.setVisibility(View.GONE);
			}
			
			String imgUri = this.items.get(position).getImageUrl();
			
			if (imgUri != null && !imgUri.equals("")) {
				loadImage(imgUri, viewHolder.iconView);
			}
			
			viewHolder.nameView.setText(this.items.get(position).getCustName());
		}	
		
		return convertView;
	}
}
