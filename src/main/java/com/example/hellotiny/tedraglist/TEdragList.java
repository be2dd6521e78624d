package com.example.hellotiny.tedraglist;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.example.hellotiny.tedraglist.adapter.MainAdapter;
import com.example.hellotiny.tedraglist.entity.UserInfo;
import com.example.hellotiny.tedraglist.itemtouch.DefaultItemTouchHelpCallback;
import com.example.hellotiny.tedraglist.itemtouch.DefaultItemTouchHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.cimbbank.octo.R;

/**
 * Embeds a vertical RecyclerView whose rows a script fills and reorders by dragging. setParam
 * takes "data" (rows built from imgAdd, name and imgAddress) and style values for the adapter. A
 * DefaultItemTouchHelper, with drag on and swipe off, swaps rows in userInfoList as they move.
 * When a touch on the list ends, the whole list goes to the script as a "moveDone" event. The
 * adapter's checked-change callback sends a row index as "deleteDone".
 */
public class TEdragList extends Embed implements View.OnTouchListener {

    private Context context;
    private View layout_2;
    private RecyclerView recyclerView;
    private MainAdapter mainAdapter;
    private boolean isMoveDown=false;
    /**
     * Shared by setParam, the touch callbacks and outputList. It is created in intview after the
     * adapter, and setParam("data") hands it to the adapter through notifyDataSetChanged.
     */
    private List<UserInfo> userInfoList=null;
    private DefaultItemTouchHelper itemTouchHelper;

    private View.OnClickListener onClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    /**
     * Both callbacks change userInfoList first and then notify the adapter, which keeps the data
     * order and the displayed rows in step.
     */
    private DefaultItemTouchHelpCallback.OnItemTouchCallbackListener onItemTouchCallbackListener= new DefaultItemTouchHelpCallback.OnItemTouchCallbackListener() {
        @Override
        public void onSwiped(int adapterPosition) {
            //滑动删除条目
            if(userInfoList!=null)
            {
                // Only reachable if swiping is enabled, and intview turns swiping off.
                userInfoList.remove(adapterPosition);
                mainAdapter.notifyItemRemoved(adapterPosition);
            }

        }

        @Override
        public boolean onMove(int srcPosition, int targetPosition) {
            if(userInfoList!=null)
            {
                //更换数据源中的数据Item位置
                Collections.swap(userInfoList,srcPosition,targetPosition);

                //更新UI中的Item位置
                mainAdapter.notifyItemMoved(srcPosition,targetPosition);
                // Returning true tells the helper the move was applied; false is returned only
                // when there is no list.
                return true;
            }
            return false;
        }
    };
    private MainAdapter.OnCheckedChangeListener onCheckedChangeListener=new MainAdapter.OnCheckedChangeListener() {
        @Override
        public void onItemCheckedChange(ImageView imageView, int pos, boolean isResource) {
            //娶删的时候调用
            outputOnclickList(pos);
        }

    };



    public TEdragList(Context context,TmlElement element) {
        super(context,element);
        this.context = context;

        intview();


    }

    private void intview() {

        LayoutInflater inflater = (LayoutInflater) context           //获取 LayoutInflater 对象
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout has no parent here; addView at the end of intview attaches it to
        // this Embed.
        layout_2 = inflater.inflate(R.layout.mainactivity, null);
        recyclerView=(RecyclerView)layout_2.findViewById(R.id.rv_main);
        //设置动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mainAdapter=new MainAdapter(userInfoList,context);
        mainAdapter.setOnCheckedChangeListener(onCheckedChangeListener);
        recyclerView.setAdapter(mainAdapter);
        //数据初始化
        userInfoList=new ArrayList<>();
        //实例化条目拖拽管理类
        itemTouchHelper=new DefaultItemTouchHelper(onItemTouchCallbackListener);

       //实现监听
        ((Activity)context).runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Attaching and configuring the helper is posted to the UI thread, which needs the
                // context to be an Activity for the cast above to succeed.
                itemTouchHelper.attachToRecyclerView(recyclerView);
                mainAdapter.setItemTouchHelper(itemTouchHelper);
                itemTouchHelper.setDragEnable(true);
                itemTouchHelper.setSwipeEnable(false);

            }});

        // Listens to raw touches only to detect the end of a gesture; onTouch returns false, so
        // the RecyclerView and the drag helper still get every event.
        recyclerView.setOnTouchListener(this);

        addView(layout_2 );


    }

    /** 娶删的时候调用 */
    private void outputOnclickList(int i) {
        // Sends the adapter position as the event's only argument.
        element.onEmbedEvent("deleteDone",new Object[]{i});
    }

    /** 返回用户排序后的新数组 */
    private void outputList(){
        //构建一个新的v8数组
        V8Array v8list= new V8Array(((TmlDocument) element.getOwnerDocument()).getV8());
        if(userInfoList!=null&&userInfoList.size()>0){
            for(int i=0;i<userInfoList.size();i++){
                V8Object v8Object = new V8Object(((TmlDocument) element.getOwnerDocument()).getV8());
                try {
                    v8Object.add("imgAdd",userInfoList.get(i).getImgAdress()); //本地img图像
                    v8Object.add("imgAddress",userInfoList.get(i).getUrlAddress());  //远程的img图像
                    v8Object.add("name",userInfoList.get(i).getName());

                    v8list.push(v8Object);
                }catch (Exception e){
                    Log.d("error", "outputOnclickList: "+e);
                }finally {
                    // The array keeps the pushed value, so the local handle is released in
                    // finally, including when an add fails.
                    v8Object.release();
                }     }        }
        element.onEmbedEvent("moveDone",new Object[]{v8list});

        // The array is released as soon as the event call returns, so it is only valid during that
        // call.
        v8list.release();
    }
    @Override
    public void setParam(String name, Object value) {
        super.setParam(name,value);
        if(name.equals("options"))
        {           //取到的是options-----样式

            V8Object v8options=(V8Object)value;
            // textFont arrives as a string and must parse as a float. For example, "14.5" gives
            // 14.5f, while a non-numeric value throws NumberFormatException.
            mainAdapter.textFont=Float.parseFloat(v8options.getString("textFont"));
            mainAdapter.textColor=v8options.getString("textColor");

        }
        if(name.equals("data"))
        {
            //取到的是data
            userInfoList.clear();
            //Object value 是 v8array的实例
            if(value instanceof V8Array ){
                    // The list is cleared first, so any value that is not a V8Array leaves the
                    // list empty. Each element's three strings become one UserInfo with the flag
                    // false, and each element handle is released after copying.
                    V8Array v8list=(V8Array)value;
                    for(int i=0;i<v8list.length();i++){
                        V8Object v8Object=v8list.getObject(i);
                        userInfoList.add(new UserInfo(v8Object.getString("imgAdd"),v8Object.getString("name"),v8Object.getString("imgAddress"), false));
                        v8Object.release();
                    }
            }
            //更新数据
            mainAdapter.notifyDataSetChanged(userInfoList);
        }
    }

    @Override
    public void setParam(String name, String value) {
        super.setParam(name, value);


            // Sets the same adapter fields as the options object, but one attribute at a time and
            // as strings.
            if(name.equals("textFont") ){
               mainAdapter.textFont=Float.parseFloat(value);
            }

            if(name.equals("textColor"))
            {
                mainAdapter.textColor=value;
            }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case  MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // Any touch that ends on the list sends the full list as moveDone, even a tap with no
            // drag.
            case MotionEvent.ACTION_UP :

                outputList();
                break;
            default:
                break;
        }
        // Not consuming the event keeps scrolling and dragging working.
        return false;
    }

}
