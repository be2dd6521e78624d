/*
 * Feeds a list of MorePanelItem entries to a grid, filling each chatmore_gridview_item cell with
 * the item's title and image. getView first checks a per-adapter LruCacheUtil memory cache keyed
 * by the item's image string. On a miss, loadImage fetches that string through NetClient, decodes
 * the bytes, stores the bitmap in the cache, and then calls back through LoadImageListener. The
 * callback posts the bitmap to the cell's ImageView. The adapter keeps the caller's list rather
 * than a copy, so later changes to that list show on the next rebind.
 */
package com.valbetor.openfire.embed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valbetor.tiny.net.NetClient;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.net.RequestListener;

import com.valbetor.openfire.R;
import com.valbetor.openfire.utils.LruCacheUtil;

import java.util.List;

import org.apache.http.Header;

public class GridAdapter extends BaseAdapter{

	private Context mCxt;
	/**
	 * Positions from getItem and getView index straight into this list, so they must stay below
	 * its size at call time.
	 */
	private List<MorePanelItem> mList;
	/**
	 * Each adapter creates its own cache, so bitmaps loaded by one GridAdapter are not visible to
	 * another instance.
	 */
	private LruCacheUtil mLruCache;
	
	public GridAdapter(Context context,List<MorePanelItem> mList){
		this.mCxt = context;
		this.mList = mList;
		
		this.mLruCache = new LruCacheUtil();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MorePanelItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id matches the same item only while the list order
		// stays unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder ;
		
		// A cell is inflated only when no recycled view is offered, and its ViewHolder rides in
		// the tag so rebinding skips the findViewById lookups.
		if(convertView == null){
			convertView = LayoutInflater.from(mCxt).inflate(R.layout.chatmore_gridview_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MorePanelItem item = mList.get(position);
		
		holder.mItemTxt.setText(item.getTitle());
		
		String fileUri = item.getImage();
		
		Bitmap bitmap = mLruCache.getBitmapFromMemCache(fileUri);

		// On a cache miss the image loads asynchronously. A recycled cell keeps its previous
		// bitmap until the callback arrives; a callback for an image the cell no longer shows is
		// dropped.
		holder.mItemImgV.setTag(fileUri);
		if(bitmap == null){
			
			final ViewHolder viewHolder = holder;
			
			loadImage(fileUri, new LoadImageListener() {
				
				@Override
				public void requsetEndCallBack(final Bitmap bitmap) {
					
					// The callback runs on whatever thread NetClient delivers on, so the bitmap
					// change goes through post to run on the view's UI thread.
					viewHolder.mItemImgV.post(new Runnable() {
						
						@Override
						public void run() {
							if (fileUri.equals(viewHolder.mItemImgV.getTag()))
								viewHolder.mItemImgV.setImageBitmap(bitmap);
						}
					});
				}
			}, mLruCache);
		} else{
			// A cache hit is drawn at once, with no request.
			holder.mItemImgV.setImageBitmap(mLruCache.getBitmapFromMemCache(fileUri));
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		
		ImageView mItemImgV;
		TextView mItemTxt;
		
		public ViewHolder(View view) {
			mItemImgV = (ImageView) view.findViewById(R.id.menuImgV);
			mItemTxt = (TextView) view.findViewById(R.id.menuTxtV);
		}
	}
	
	/**
	 * Each call builds a new NetClientConfig and request for fileUri. Of the listener's methods,
	 * only the byte-array onData acts.
	 */
	private void loadImage(final String fileUri,final LoadImageListener loadImageListener,final LruCacheUtil lruCache){
		
		NetClientConfig clientConfig = new NetClientConfig();
		NetClient netClient	= NetClient.getInstance(mCxt, clientConfig);
		Request request = new Request(fileUri,netClient);
		request.method = 0;
		request.priority = 98;
		request.addListener(new RequestListener() {
			
			@Override
			public void onError(Object tag, Object... errorType) {
			}
			
			@Override
			public void onData(byte[] data, Header[] headers) {

				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				
				// The bitmap is cached before the listener runs, so a rebind of the same URI after
				// this point is served from memory in getView.
				lruCache.addBitmapToMemoryCache(fileUri, bitmap);
				
				if(loadImageListener != null) loadImageListener.requsetEndCallBack(bitmap);
			}
			
			@Override
			public void onData(Object data) {
			}
			
			@Override
			public void onProgress(long progress) {
			}
			
			@Override
			public void onTransferred(long count, long total) {
			}
		});
		netClient.sendPacket(request);
	}
	
	/**
	 * Called once per successful byte download with the decoded bitmap.
	 */
	interface LoadImageListener{
		void requsetEndCallBack(Bitmap bitmap);
	}
}
