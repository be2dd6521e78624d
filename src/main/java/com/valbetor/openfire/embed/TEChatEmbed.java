/*
 * Embeds a chat panel for one conversation: it lists stored messages, sends text, GIF names and
 * recorded voice through the XMPP helper, and shows an extra-actions grid and an emoji panel. The
 * constructor posts layout inflation and view binding to the handler. Setting the "chatName"
 * parameter posts initView and initData, which depend on those bound views, while "chatType" and
 * "morePanel" supply the send type and the grid entries. A local "NEW_MESSAGE" broadcast makes the
 * panel reload its list from the database, and destroy sends the same broadcast after deleting the
 * unread record. Failed sends are retried once a second on a Timer, and the keyboard height is
 * measured once, stored in shared preferences and reused to size both panels.
 */
package com.valbetor.openfire.embed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.valbetor.openfire.R;
import com.valbetor.openfire.adapter.ChatAdapter;
import com.valbetor.openfire.dao.MsgDbHelper;
import com.valbetor.openfire.dao.NewMsgDbHelper;
import com.valbetor.openfire.model.ChatItem;
import com.valbetor.openfire.utils.FileUtil;
import com.valbetor.openfire.utils.ImgConfig;
import com.valbetor.openfire.utils.voice.ExtAudioRecorder;
import com.valbetor.openfire.utils.voice.VoiceCallback;
import com.valbetor.openfire.view.MyListView;
import com.valbetor.openfire.view.expression.ExpressionListener;
import com.valbetor.openfire.view.expression.ExpressionView;
import com.valbetor.openfire.xmpp.XMPPHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TEChatEmbed extends Embed implements View.OnClickListener {
    private static final String TAG = "TEChatEmbed";
    private ImageView moreBtn, voiceBtn, expBtn;
    private Button sendBtn, recordBtn;
    private EditText msgText;
    private LinearLayout moreLayout;
    private MyListView listView;
    private GridView moreGv;
    private ExpressionView expView;
    private ImageView recordView;
    private AnimationDrawable mRecordAnim;
    private ChatAdapter adapter;
    /**
     * Backing list for the message view; initData replaces it with a fresh database result, and
     * pull-to-refresh inserts older messages at its front.
     */
    private List<ChatItem> chatItems = new ArrayList<>();
    private InputMethodManager inputMethodManager;

    /**
     * Conversation type passed unchanged to every send call; it stays 0 unless the "chatType"
     * parameter is set.
     */
    private int chatType = 0;

    /**
     * Registered in initView and unregistered in destroy.
     */
    private UpMessageReceiver mUpMessageReceiver;

    private String chatName;

    /**
     * Keyboard height in pixels, or -1 when none is stored yet; once a positive value is known,
     * the global layout listener stops remeasuring.
     */
    private int inputMethodHeight;

    /**
     * Set by a permission denial or by the recorder's noPermission callback, and cleared when the
     * permission is granted; checkAndUp checks it before sending a recording.
     */
    private boolean noPermission = false;

    /**
     * Adapter for the extra-actions grid, built over mGridVList, which the "morePanel" parameter
     * fills.
     */
    private GridAdapter mGridAdpt;
    private List<MorePanelItem> mGridVList = new ArrayList<>();


    /**
     * All view work is posted to the handler, while the grid adapter is created at once so
     * initView can attach it later.
     */
    public TEChatEmbed(final Context context, TmlElement element) {
        super(context, element);

        handler.post(new Runnable() {
            @Override
            public void run() {
                ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                inputMethodManager = (InputMethodManager) getContext().getSystemService(context.INPUT_METHOD_SERVICE);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Passing this embed as the parent attaches the inflated views to it, so
                // findViewById in bindView can find them.
                inflater.inflate(R.layout.chat_embed_layout, TEChatEmbed.this);

                bindView();
                // Must follow bindView, because a stored keyboard height is applied to moreLayout
                // and expView straight away.
                controlKeyboardLayout(TEChatEmbed.this, (Activity) context);
            }
        });
        mGridAdpt = new GridAdapter(getContext(), mGridVList);
    }

    @Override
    public void setParam(String name, String value) {
        super.setParam(name, value);
        // Each time chatName is set, listeners and the adapter are rebuilt and the list is
        // reloaded. The work is posted so it runs on the handler after views are bound.
        if (name.equals("chatName")) {
            this.chatName = value;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    initView();
                    initData();
                }
            });
        }
        if (name.equals("chatType")) {
            // A non-numeric value throws NumberFormatException, which this method does not catch.
            this.chatType = Integer.parseInt(value);
        }
    }

    @Override
    public void setParam(String name, Object obj) {
        super.setParam(name, obj);
        try {
            // The object must be a V8Array of V8Objects. Entries without both "title" and "image"
            // are skipped. A malformed image URI stops the loop at that entry, and entries added
            // before it stay in the list.
            if (name.equals("morePanel")) {
                V8Array gridv = (V8Array) obj;
                for (int i = 0; i < gridv.length(); i++) {

                    V8Object item = (V8Object) gridv.get(i);
                    if (item.contains("title") && item.contains("image")) {
                        MorePanelItem morePanelItem = new MorePanelItem();
                        morePanelItem.setTitle(item.getString("title"));

                        URI baseUri = this.element.getOwnerDocument().getBaseURI();
                        String img = item.getString("image");

                        // The image path is resolved against the owning document's base URI, so
                        // relative paths become full resource URLs.
                        morePanelItem.setImage(this.element.getContext().getResourceUrl(baseUri, new URI(img)).toString());
                        mGridVList.add(morePanelItem);
                    }
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the inflated views. The record view's drawable must be an AnimationDrawable, or the
     * cast fails.
     */
    private void bindView() {
        sendBtn = (Button) findViewById(R.id.sendBtn);
        voiceBtn = (ImageView) findViewById(R.id.voiceBtn);
        recordView = (ImageView) findViewById(R.id.recordView);
        mRecordAnim = (AnimationDrawable) recordView.getDrawable();
        // Not one-shot, so the recording animation loops until mRecordAnim.stop is called.
        mRecordAnim.setOneShot(false);
        moreBtn = (ImageView) findViewById(R.id.moreBtn);
        moreLayout = (LinearLayout) findViewById(R.id.moreLayout);
        recordBtn = (Button) findViewById(R.id.recordBtn);
        expBtn = (ImageView) findViewById(R.id.expBtn);
        expView = (ExpressionView) findViewById(R.id.expView);

        msgText = (EditText) findViewById(R.id.msgText);
        listView = (MyListView) findViewById(R.id.listView);
        moreGv = (GridView) findViewById(R.id.moreGv);
    }

    /**
     * Wires every listener and the chat adapter; it needs chatName, because the adapter and all
     * sends use it.
     */
    private void initView() {
        // 更多功能按钮事件
        moreGv.setAdapter(this.mGridAdpt);
        moreGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The script side receives only the tapped grid position, which is the index into
                // mGridVList.
                TEChatEmbed.this.element.onEmbedEvent("morePanelClick", new Object[]{position});
            }
        });
        sendBtn.setOnClickListener(this);
        voiceBtn.setOnClickListener(this);
        msgText.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        expBtn.setOnClickListener(this);
        adapter = new ChatAdapter(getContext(), chatName);
        adapter.setCallback(new ChatAdapter.Callback() {
            @Override
            public void click(View view, String id) {
                // A tap on the red-packet view and a tap on the message view both raise the same
                // "callEvent" with the item id; taps on other views are ignored.
                if (view.getId() == R.id.redPacketLL) {
                    TEChatEmbed.this.element.onEmbedEvent("callEvent", new Object[]{id});
                } else if (view.getId() == R.id.msgView) {
                    TEChatEmbed.this.element.onEmbedEvent("callEvent", new Object[]{id});
                }
            }
        });
        listView.setAdapter(adapter);

        // Pull-to-refresh loads older messages on a background thread after a one-second pause,
        // then rebuilds the adapter on the handler.
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The list's current row count minus one is passed as the offset for the
                        // older-message query.
                        List<ChatItem> items = MsgDbHelper.getInstance(TEChatEmbed.this.getContext()).getChatMsgMore(listView.getCount() - 1, chatName);

                        // Inserting at index i keeps the loaded order. For example, older items
                        // [a, b] placed before [c] give [a, b, c].
                        for (int i = 0; i < items.size(); i++) {
                            chatItems.add(i, items.get(i));
                        }
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                                adapter.clear();
                                adapter.addAll(chatItems);
                                adapter.notifyDataSetChanged();
                                // Jumps to the top so the newly loaded older messages are in view.
                                listView.setSelection(0);
                            }
                        });

                    }
                }).start();
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press on the list closes both panels and the keyboard.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    expView.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                    // The window token comes from msgText, which stays attached even while hidden.
                    inputMethodManager.hideSoftInputFromWindow(
                            msgText.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the event to the list, so scrolling and row clicks still
                // work.
                return false;
            }
        });

        msgText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus, so any focus change closes the emoji
                // panel.
                expView.setVisibility(View.GONE);
            }
        });

        msgText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The send button is shown only while the field holds text.
                if ("".equals(msgText.getText().toString())) {
                    sendBtn.setVisibility(View.GONE);
                } else {
                    sendBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recordBtn.setOnTouchListener(new View.OnTouchListener() {
            // Recorder from the latest press; a new press stops it before starting another.
            private ExtAudioRecorder recorder;
            // Start time of the press that is recording now, used as a token; 0 means no recording
            // is pending.
            private long time = 0L;
            private VoiceCallback callback = new VoiceCallback() {

                @Override
                public void noPermission() {
                    noPermission = true;

                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.check_permission), Toast.LENGTH_SHORT).show();

                }
            };

            // Finishes the recording only when ptime is nonzero and equals the current token, so
            // exactly one of release or the 60-second timeout takes effect. For example, a press
            // at 5000 sets time to 5000, release calls checkAndUp(5000), which sends and resets
            // time to 0, and the timer's later checkAndUp(5000) only logs a miss.
            public synchronized void checkAndUp(long ptime) {
                if (recorder != null && ptime != 0 && ptime == time) {
                    recorder.stopRecord();
                }

                if (ptime == 0 || ptime != time) {
                    TinyLog.i(TAG, "checkAndUp miss, invalid duration: targetTime=" + ptime + ", time=" + time);
                } else {
                    if (time == 0) {
                        TinyLog.i(TAG, "checkAndUp miss, invalid time:" + time);
                        return;
                    }
                    // Clearing the token here blocks a second finish for the same press.
                    time = 0L;
                    recordView.setVisibility(View.GONE);
                    mRecordAnim.stop();

                    // The recording is stopped and the animation hidden, but nothing is sent
                    // without permission.
                    if (noPermission) {
                        TinyLog.i(TAG, "no record permission");
                        return;
                    }

                    // A play time below 1 counts as too short; a toast is shown and nothing is
                    // sent.
                    if (ExtAudioRecorder.getVideoPlayTime(recorder.getFilePath()) < 1) {
                        TinyLog.i(TAG, "voice is too short");
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.speech_duration), Toast.LENGTH_SHORT).show();
                    } else {
                        String base64 = FileUtil.getBase64StringFromFile(recorder.getFilePath());
                        // A result of 1 means sent; any other value starts the timed retry with
                        // the same file path and Base64 data.
                        int result = XMPPHelper.GetInstance(TEChatEmbed.this.element.getContext().context).sendMsgWithBase64(chatName, recorder.getFilePath(), base64, "voice", chatType);
                        if (result != 1) {
                            autoSendIfFail(recorder.getFilePath(), base64, "voice");
                        }
                    }
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops a recorder left running from an earlier press before starting a
                        // new one.
                        if (recorder != null) {
                            recorder.stopRecord();
                        }
                        // now is captured as final so the timer below finishes only this press. A
                        // later press changes time, and this timer then misses.
                        final long now = System.currentTimeMillis();
                        time = now;
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    // The 60-second wait caps a recording; if the button is still
                                    // held, onPostExecute finishes and sends it.
                                    Thread.sleep(60 * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                TinyLog.d(TAG, "onPostExecute, time=" + now);
                                checkAndUp(now);
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        mRecordAnim.start();
                        recordView.setVisibility(View.VISIBLE);
                        TinyLog.d(TAG, "going to start record, time=" + System.currentTimeMillis());
                        recorder = ExtAudioRecorder.getInstanse(false, callback);
                        long curTime = System.currentTimeMillis();
                        String filename = curTime + "";
                        // The file is named voice<millis>.amr in the app's "xmpp_sounds" external
                        // files directory, so each press gets its own file.
                        recorder.recordChat(getContext().getExternalFilesDir("xmpp_sounds").toString(), "/voice" + filename + ".amr");
                        break;
                    case MotionEvent.ACTION_UP:
                        TinyLog.d(TAG, "MotionEvent.ACTION_UP, time=" + time);
                        // Uses the current token; if the timeout already finished this press, time
                        // is 0 and the call only logs.
                        checkAndUp(time);
                        break;
                    // A cancelled gesture stops recording and clears the token, so neither the
                    // pending timer nor a later release sends it.
                    case MotionEvent.ACTION_CANCEL:
                        TinyLog.d(TAG, "record cancel");
                        if (recorder != null) {
                            recorder.stopRecord();
                        }
                        time = 0L;
                        mRecordAnim.stop();
                        recordView.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        break;
                }
                // Returning false keeps the button's own touch handling, such as its pressed
                // state.
                return false;
            }
        });

        expView.setEditText(msgText);
        expView.setGifListener(new ExpressionListener() {
            @Override
            public void clickGif(String gifName) {
                // Tapping a GIF sends its name right away as a "gif" message, and retries if the
                // result is not 1.
                int result = XMPPHelper.GetInstance(getContext()).sendMsg(chatName, gifName, "gif", chatType);
                if (result != 1) {
                    autoSendIfFail(gifName, "gif");
                }
            }
        });
        // The receiver holds this embed only weakly; destroy unregisters it.
        mUpMessageReceiver = new UpMessageReceiver(this);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mUpMessageReceiver,
                new IntentFilter("NEW_MESSAGE"));
    }

    /**
     * Dispatches clicks from the send, voice, text, more and emoji controls by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sendBtn) {
            String content = msgText.getText().toString();
            // Empty text is ignored. Otherwise the field is cleared whether or not the send
            // succeeded, because retries keep their own copy of the text.
            if (!content.isEmpty()) {
                int result = XMPPHelper.GetInstance(getContext()).sendMsg(chatName, content, "text", chatType);
                if (result != 1) {
                    autoSendIfFail(content, "text");
                }
                msgText.setText("");
                sendBtn.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.voiceBtn) {
            // The record button being hidden means text mode, so this branch switches to voice
            // mode; the else branch switches back to the keyboard.
            if (recordBtn.getVisibility() == View.GONE) {
                ((Activity) getContext()).getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                // 运行时权限
                AndPermission.with(getContext())
                        .permission("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .onDenied(new Action() {
                            @Override
                            public void onAction(Object permissions) {
                                noPermission = true;

                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.check_permission), Toast.LENGTH_SHORT).show();

                            }
                        }).onGranted(new Action() {
                    @Override
                    public void onAction(Object permissions) {
                        noPermission = false;
                    }
                }).start();


                // Voice mode hides the text field and keyboard and shows the hold-to-talk button;
                // the voice icon becomes a keyboard icon.
                msgText.setVisibility(View.GONE);
                recordBtn.setVisibility(View.VISIBLE);
                inputMethodManager.hideSoftInputFromWindow(msgText.getWindowToken(), 0);

                voiceBtn.setImageResource(R.drawable.icon_keyboard);
                moreLayout.setVisibility(View.GONE);
                expView.setVisibility(View.GONE);
            } else {
                if (msgText.getVisibility() == View.GONE) {
                    ((Activity) getContext()).getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    // Toggling brings the keyboard back when returning to text input; resize mode
                    // was restored first so the input bar moves above it.
                    inputMethodManager.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    msgText.setVisibility(View.VISIBLE);
                    recordBtn.setVisibility(View.GONE);
                    voiceBtn.setImageResource(R.drawable.icon_voice);
                }
            }
        } else if (v.getId() == R.id.msgText) {
            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            expView.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            // Scrolls to the newest message when the field is tapped.
            listView.setSelection(adapter.getCount());
        } else if (v.getId() == R.id.moreBtn) {
            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            // Toggles the extra-actions panel. Opening it hides the keyboard and the emoji panel,
            // and no-resize mode stops the layout from jumping as the keyboard closes.
            if (moreLayout.getVisibility() == View.GONE) {
                inputMethodManager.hideSoftInputFromWindow(msgText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                moreLayout.setVisibility(View.VISIBLE);
                expView.setVisibility(View.GONE);
            } else {
                moreLayout.setVisibility(View.GONE);
            }

            // Leaving voice mode restores the text field. The send button is shown from the
            // current text because the TextWatcher fires only on edits.
            if (msgText.getVisibility() == View.GONE) {
                msgText.setVisibility(View.VISIBLE);
                recordBtn.setVisibility(View.GONE);
                voiceBtn.setImageResource(R.drawable.icon_voice);
                if (!"".equals(msgText.getText().toString())) {
                    sendBtn.setVisibility(View.VISIBLE);
                } else {
                    sendBtn.setVisibility(View.GONE);
                }
            }
        } else if (v.getId() == R.id.expBtn) {
            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            // Works like the more button but toggles the emoji panel, so at most one panel is
            // open.
            if (expView.getVisibility() == View.GONE) {
                inputMethodManager.hideSoftInputFromWindow(msgText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                expView.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
            } else {
                expView.setVisibility(View.GONE);
            }

            if (msgText.getVisibility() == View.GONE) {
                msgText.setVisibility(View.VISIBLE);
                recordBtn.setVisibility(View.GONE);
                voiceBtn.setImageResource(R.drawable.icon_voice);
                if (!"".equals(msgText.getText().toString())) {
                    sendBtn.setVisibility(View.VISIBLE);
                } else {
                    sendBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Restores pan mode for the host activity, releases the receiver and voice playback, and
     * recycles every cached bitmap in the shared ImgConfig map before clearing it.
     */
    @Override
    public void destroy() {
        ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
                    mUpMessageReceiver);
            ExtAudioRecorder.stopPlayingVoice(adapter.playingVoicePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ImgConfig.bMap != null && ImgConfig.bMap.size() > 0) {
            for (Map.Entry<String, Bitmap> entry : ImgConfig.bMap.entrySet()) {
                Bitmap val = entry.getValue();
                val.recycle();
            }
            ImgConfig.bMap.clear();
        }

        // Runs after this embed's receiver is unregistered, so the broadcast reaches other
        // listeners without reloading this list.
        clearMsgCount();
        super.destroy();
    }

    /**
     * Retries a plain message every second, starting one second after the call. The first run that
     * finds XMPPHelper.isLeaving false sends once and cancels, whatever the send returns.
     */
    public void autoSendIfFail(final String msg, final String extend) {
        Toast.makeText(this.getContext(), this.getContext().getResources().getString(R.string.be_sending), Toast.LENGTH_LONG).show();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            int count = 0;

            public void run() {
                try {
                    count = count + 1;
                    // While isLeaving stays true, nothing is sent and count keeps rising.
                    if (!XMPPHelper.isLeaving) {
                        XMPPHelper.GetInstance(getContext()).sendMsg(chatName, msg, extend, chatType);
                        timer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    TinyLog.i("muc", "autosend      " + count);
                    // After the ninth run (count 9 > 8), about nine seconds in, a failure toast is
                    // posted to the handler because TimerTask runs off the UI thread, and the
                    // timer stops.
                    if (count > 8) {
                        handler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.sending_failure), Toast.LENGTH_LONG).show();
                            }
                        });
                        timer.cancel();
                    }
                }

            }

        }, 1000, 1000);

    }

    /**
     * Same retry schedule as the text overload, but it resends file-based content with its path
     * and Base64 data through sendMsgWithBase64.
     */
    public void autoSendIfFail(final String fileName, final String base64, final String extend) {
        Toast.makeText(this.getContext(), this.getContext().getResources().getString(R.string.be_sending), Toast.LENGTH_LONG).show();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            int count = 0;

            public void run() {
                try {
                    count = count + 1;
                    if (!XMPPHelper.isLeaving) {
                        XMPPHelper.GetInstance(getContext()).sendMsgWithBase64(chatName, fileName, base64, extend, chatType);
                        timer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    TinyLog.i("muc", "autosend      " + count);
                    if (count > 8) {
                        handler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.sending_failure), Toast.LENGTH_LONG).show();
                            }
                        });
                        timer.cancel();
                    }
                }

            }

        }, 1000, 1000);

    }

    /**
     * Deletes the unread-count record for this conversation and broadcasts "NEW_MESSAGE" so
     * registered receivers refresh.
     */
    private void clearMsgCount() {
        NewMsgDbHelper.getInstance(getContext()).delNewMsg(chatName);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                new Intent("NEW_MESSAGE"));
    }

    /**
     * Replaces chatItems with every stored message for chatName and rebuilds the adapter.
     * Selecting past the last row scrolls to the newest message.
     */
    private void initData() {
        chatItems = MsgDbHelper.getInstance(getContext())
                .getChatMsg(chatName);

        adapter.clear();
        adapter.addAll(chatItems);
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() + 1);
    }

    /**
     * Sizes the panels from a stored keyboard height if one exists (mode 0 is private storage).
     * Otherwise it measures the keyboard on the first layout where it appears open.
     */
    private void controlKeyboardLayout(final View root, final Activity activity) {
        final SharedPreferences sharedPreferences = getContext().getSharedPreferences("LocalStorage", 0);
        inputMethodHeight = sharedPreferences.getInt("PREF_KEY_INPUT_METHOD_HEIGHT", -1);

        if (inputMethodHeight != -1) {
            setHeight(inputMethodHeight);
        }

        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // 获取当前根视图在屏幕上显示的大小
                        Rect r = new Rect();
                        root.getWindowVisibleDisplayFrame(r);
                        int visibleHeight = r.bottom;
                        int rootHeight = root.getRootView().getHeight();
                        // Keyboard height is the root view height minus the visible frame's
                        // bottom. For example, root 1920 and bottom 1100 give 820, which is above
                        // 1920 / 3 = 640, so the keyboard counts as open.
                        int heightDiff = rootHeight - visibleHeight;
                        boolean isInputMethodExist = heightDiff > rootHeight / 3;
                        if (isInputMethodExist
                                && inputMethodManager.isActive(msgText)) {
                            // Only the first measurement is kept, saved synchronously with commit
                            // and applied. Later keyboard size changes are ignored.
                            if (inputMethodHeight <= 0) {
                                inputMethodHeight = heightDiff;

                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("PREF_KEY_INPUT_METHOD_HEIGHT", inputMethodHeight);
                                editor.commit();

                                setHeight(inputMethodHeight);
                            }
                        }
                    }
                });
    }

    /**
     * Gives the more panel and the emoji panel the keyboard's height, so switching between them
     * and the keyboard keeps the input bar in place.
     */
    private void setHeight(int h) {
        ViewGroup.LayoutParams moreLayoutParams = moreLayout.getLayoutParams();
        moreLayoutParams.height = h;
        moreLayout.setLayoutParams(moreLayoutParams);
        ViewGroup.LayoutParams expViewLayoutParams = expView.getLayoutParams();
        expViewLayoutParams.height = h;
        expView.setLayoutParams(expViewLayoutParams);
    }

    /**
     * Static, with a weak reference, so the broadcast registration does not by itself keep the
     * embed alive.
     */
    private static class UpMessageReceiver extends BroadcastReceiver {
        private WeakReference<TEChatEmbed> embed = null;

        public UpMessageReceiver(TEChatEmbed b) {
            embed = new WeakReference<TEChatEmbed>(b);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored; a "NEW_MESSAGE" action reloads the list if the embed has
            // not been collected.
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals(
                    "NEW_MESSAGE")) {
                if (embed.get() != null)
                    embed.get().initData();
            }
        }
    }
}
