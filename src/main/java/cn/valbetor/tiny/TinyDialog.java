/*
 * A loading dialog that renders a fixed tml page through its own Tiny instance in a FrameLayout
 * that fills the window. Shows and dismissals are counted in scnt. Only the first show really
 * displays the window, and only a dismiss that finds the count at one or below really closes it.
 * Every show also restarts a timeout on a main-looper Handler. If the dialog is still showing when
 * it fires, TimeoutTask forces the count to one and sends MSG_DISMISS, which handleMessage turns
 * into a real dismiss.
 */
package cn.valbetor.tiny;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.util.DensityUtil;

import java.net.URL;
import java.util.TimerTask;

/**
 * 加载中Dialog，使用progress.tml显示tml内容
 */
public class TinyDialog extends Dialog  implements Handler.Callback{
    private static final String TAG = "TinyDialog";
    private Tiny tiny;
    private Context context;
    private FrameLayout contentView;
    public int width = 200;

    /**
     * handleMessage accepts this message but does nothing with it.
     */
    private static final int MSG_INTERVAl = 1;


    private static final int MSG_DISMISS = 2;
    public int height = 100;
    private String url = "file:///progress.tml";
    private TimeoutTask mTask;
    private Handler mHandler;
    /**
     * Milliseconds before a showing dialog is force-dismissed, here 40 seconds.
     */
    private int mTimeout = 40000;
    //stack counter
    private int scnt = 0;

    private boolean onTiny;

    public TinyDialog(Context context, boolean onTiny){
        super(context);
        this.context=context;
        this.onTiny = onTiny;
        // This must run before any content is set, and show sets it later.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        contentView = new FrameLayout(context);
        contentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TinyConfig config=new TinyConfig();
        config.disableDialog = true;
        config.singleNetClient = true;
        TinyConfig.externalFonts = true;
        // Uses the last index of Tiny.frameThreadLocal, or 0 when it is empty.
        config.frameIndex = Tiny.frameThreadLocal.size() > 0 ? Tiny.frameThreadLocal.size() - 1 : 0;

        tiny = new Tiny(getContext(), contentView, config);
        mHandler = new Handler(Looper.getMainLooper(), this);
        try {

            // A load failure is only printed, and construction still completes.
            tiny.load(new URL(url));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void addInterval(){
        // Clearing first leaves only one timeout pending, so each show restarts the full 40-second
        // wait.
        cancelTask();
        mTask = new TimeoutTask(this);
        mHandler.postDelayed(mTask, mTimeout);
    }

    private void cancelTask(){
        if (mHandler != null) {
            // A null token removes every pending callback and message on this handler, including a
            // queued MSG_DISMISS.
            mHandler.removeCallbacksAndMessages(null);
        }
        mTask = null;
    }


    private static TinyDialog instance;
    /**
     * One dialog is shared by the callers of the same context, so its stacked show counter
     * applies to all of them; another context gets a new one.
     */
    public static TinyDialog getInstance(Context context,boolean onTiny) {
        if(instance==null || instance.context!=context)
        {
            instance = new TinyDialog(context,onTiny);
            return  instance;
        }
        else {
            return  instance;
        }
    }

    @Override
    public void dismiss() {
        // Trace for show, show, dismiss, dismiss: scnt goes 0 to 1 (window shown), then 2, then 1,
        // and the last call closes the window and resets it to 0.
        if(scnt<=1){
            super.dismiss();
            scnt=0;
            cancelTask();
        }else{
            scnt--;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INTERVAl:
                break;
            case MSG_DISMISS:
                dismiss();
                break;
        }
        return true;
    }

    public void onDestroy() {
        if (tiny != null) {
            tiny.destory();
            tiny.onDestroy();
        }
        contentView = null;
    }

    /**
     * Overwrites the stack count directly, so setting 1 makes the next dismiss close the window.
     */
    public void setScnt(int scnt) {
        this.scnt = scnt;
    }

    @Override
    public void show() {
        try
        {
            addInterval();
            // A nested show only bumps the count because the window is already up.
            if(scnt>=1)
            {
                scnt++;
            }
            else {
                show(360, 640);
                scnt = 1;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    public void show(int width,int height) {
        super.show();
        final Window window = getWindow();
        window.setBackgroundDrawable(getContext().getResources().getDrawable(android.R.color.transparent));
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置dialog宽高充满整个屏幕
        Rect appSize  = DensityUtil.getAppSize(context);
        // The window size comes from DensityUtil.getAppSize, so the dialog covers the app area.
        lp.width = appSize.width();
        lp.height =appSize.height();

        TinyLog.i(TAG,"show width:"+lp.width+",height:"+lp.height);
        window.setAttributes(lp);
        // Whether the dialog can be cancelled follows the shared TinyConfig.windowLockCancelable
        // flag.
        setCancelable(TinyConfig.windowLockCancelable);
        setContentView(contentView);
    }

    /**
     * It is posted to the main-looper handler as a Runnable, so run executes on the main thread.
     */
    static class TimeoutTask extends TimerTask {
        private TinyDialog dialog;
        TimeoutTask(TinyDialog dialog){
            this.dialog = dialog;
        }
        @Override
        public void run() {
            if(dialog != null && dialog.isShowing()){
                // Forcing the count to one makes the resulting dismiss close the window however
                // many shows are stacked.
                dialog.scnt = 1;
                dialog.mHandler.sendEmptyMessage(MSG_DISMISS);
            }
        }
    }
}
