/*
 * Supplies rows for a RecyclerView from a list of UserInfo, each showing a styled name and two
 * images downloaded over the network. onBindViewHolder applies the shared font size and color,
 * then the holder's setData reads the item at its adapter position and starts two asynchronous
 * loads through loadImage. Each decoded bitmap is posted back to its ImageView only if the holder
 * still shows the same address. Clicks on the check image go to OnCheckedChangeListener, and
 * touching the handle image starts a drag through the ItemTouchHelper given to setItemTouchHelper.
 */
package com.example.hellotiny.tedraglist.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClient;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.net.RequestListener;

import com.example.hellotiny.tedraglist.entity.UserInfo;
import com.valbetor.openfire.utils.LruCacheUtil;

import java.util.List;

import org.apache.http.Header;

import vn.cimbbank.octo.R;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.MainContentViewHolder> {
    private List<UserInfo> userInfos = null;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private ItemTouchHelper itemTouchHelper;
    private Context context;
    private LruCacheUtil mLruCache;
    /**
     * Size in dip, applied to every name on each bind; a new value shows only on rows bound
     * afterwards, for example after notifyDataSetChanged.
     */
    public float textFont = 13;
    /**
     * Parsed with Color.parseColor on every bind, so a string it cannot parse throws
     * IllegalArgumentException there.
     */
    public String textColor = "#2F4554";
    private LoadImageListener loadImageListener;
    /**
     * Binding needs the two-argument constructor: this one leaves context and mLruCache null, and
     * setData dereferences both.
     */
    public MainAdapter(){

    }
    public MainAdapter(List<UserInfo> userInfos,Context context){
        super();
        this.userInfos = userInfos;
        this.context = context;
        mLruCache = new LruCacheUtil();
    }

    /**
     * Stores the list reference itself, not a copy, then refreshes every row; passing null gives
     * zero rows through getItemCount.
     */
    public void notifyDataSetChanged(List<UserInfo> infos){
        this.userInfos = infos;
        notifyDataSetChanged();
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper){
        this.itemTouchHelper = itemTouchHelper;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener){
        mOnCheckedChangeListener = listener;
    }

    @Override
    public MainContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.each_iteam,parent,false);
        return new MainContentViewHolder(view);
    }

    /**
     * Style is set again on every bind because a recycled holder keeps the size and color from its
     * previous item.
     */
    @Override
    public void onBindViewHolder(MainContentViewHolder holder, int position) {
        TinyLog.i(MainAdapter.class.getName(), "This is front size " + textFont);
        holder.mTvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textFont);
        holder.mTvName.setTextColor(Color.parseColor(textColor));
        holder.setData();
    }

    @Override
    public int getItemCount() {
        return userInfos ==null ? 0: userInfos.size();
    }

    /**
     * Throws if the list is null or the position is out of range; the holder passes its current
     * adapter position.
     */
    public UserInfo getData(int position){
        return userInfos.get(position);
    }

    /**
     * Holds the views of one row and remembers the addresses it was last bound to, so that late
     * image results for an earlier item can be told apart.
     */
    class MainContentViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnTouchListener{
        private TextView mTvName;
        private ImageView imageViewPerson;
        private ImageView iv_persontitle;
        private ImageView mIvTouch;
        /**
         * Overwritten on every bind; the image callbacks compare against these to detect stale
         * downloads.
         */
        private String boundImgUrl;
        private String boundTitleUrl;

        public MainContentViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mIvTouch = (ImageView) itemView.findViewById(R.id.iv_touch);
            imageViewPerson = (ImageView)itemView.findViewById(R.id.cb_item_check);
            iv_persontitle = (ImageView)itemView.findViewById(R.id.iv_persontitle);
            imageViewPerson.setOnClickListener(this);
            mIvTouch.setOnTouchListener(this);


        }

        /**
         * Looks the item up by getAdapterPosition, so it must run while the holder is bound, as it
         * does from onBindViewHolder.
         */
        public void setData(){
            UserInfo info = getData(getAdapterPosition());
            final String imgUrl = info.getImgAdress();
            final String titleUrl = info.getUrlAddress();
            boundImgUrl = imgUrl;
            boundTitleUrl = titleUrl;

            // A new Typeface is created from assets on each bind.
            Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "system/fonts/OpenSans-SemiBold.ttf");
            mTvName.setTypeface(iconfont);
            mTvName.setText(info.getName());

            // load bitmap
            loadImage(info.getImgAdress(), new LoadImageListener() {
                @Override
                public void requsetEndCallBack(final Bitmap bitmap) {
                    // post runs the update on the view's UI thread, whatever thread delivers the
                    // request callback.
                    imageViewPerson.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reference comparison: if the holder was rebound to another item
                            // meanwhile, boundImgUrl holds a different String and this bitmap is
                            // dropped instead of covering the new row.
                            if (boundImgUrl == imgUrl) {
                                imageViewPerson.setImageBitmap(bitmap);
                            }

                        }
                    });


                }
            },mLruCache);

        // load bitmap
        loadImage(info.getUrlAddress(), new LoadImageListener() {
            @Override
            public void requsetEndCallBack(final Bitmap bitmap) {
                iv_persontitle.post(new Runnable() {
                    @Override
                    public void run() {
                        // The same staleness check for the title image, against boundTitleUrl.
                        if (boundTitleUrl == titleUrl) {
                            iv_persontitle.setImageBitmap(bitmap);
                        }

                    }
                });


            }
        },mLruCache);

        }

        /**
         * Only the check image reports; isChecked is always passed as true, with the holder's
         * current adapter position.
         */
        @Override
        public void onClick(View v) {
            if((v==imageViewPerson)&&(mOnCheckedChangeListener!=null) ){
                mOnCheckedChangeListener.onItemCheckedChange(imageViewPerson,getAdapterPosition(),true);
            }
        }

        /**
         * Needs setItemTouchHelper to have been called first; returning false leaves the touch
         * unconsumed, so other handlers still receive it.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(v == mIvTouch){
                itemTouchHelper.startDrag(this);

            }
            return false;
        }
    }


    /**
     * Builds a new config and request on each call and sends it. Only the byte-array onData
     * reaches the listener, after the decoded bitmap is stored in lruCache under fileUri.
     */
    private void loadImage(final String fileUri, final LoadImageListener loadImageListener,final LruCacheUtil lruCache) {
        NetClientConfig config = new NetClientConfig();
        NetClient httpClient = NetClient.getInstance(context, config);

        Request request = new Request(fileUri, httpClient);
        request.method = 0;

        request.priority = 98;

        request.addListener(new RequestListener() {

            @Override
            public void onTransferred(long num, long total) {

            }

            @Override
            public void onProgress(long progress) {

            }

            @Override
            public void onError(Object code, Object... msg) {

            }

            @Override
            public void onData(byte[] data, Header[] responseHeaders) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data,
                        0, data.length);
                lruCache.addBitmapToMemoryCache(fileUri, bitmap);
                if(loadImageListener != null) {
                    loadImageListener.requsetEndCallBack(bitmap);
                }

            }

            @Override
            public void onData(Object data) {

            }
        });

        httpClient.sendPacket(request);
    }


    /**
     * Called with the decoded bitmap once it has been added to the cache.
     */
    interface LoadImageListener{
        void requsetEndCallBack(Bitmap bitmap);
    }
    /**
     * Rows from MainAdapter always report isChecked as true.
     */
    public interface OnCheckedChangeListener{
        void onItemCheckedChange(ImageView cb,int position,boolean isChecked);
    }
}
