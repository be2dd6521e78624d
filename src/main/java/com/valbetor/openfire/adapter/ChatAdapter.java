/*
 * Turns a list of ChatItem messages into chat rows, using one row layout for incoming items and
 * another for outgoing ones, and reuses rows through a ViewHolder. getView first resets a reused
 * row, then sets the avatar, the time header and the message body. The body can be a local image
 * or voice file, a gif expression, text with expressions, a red-package card, or text that carries
 * links. Taps on red packages and links go to the Callback passed to setCallback, so that callback
 * must be set before such rows can be tapped. Decoded pictures are cached by file path in an
 * LruCacheUtil that all rows share.
 */
package com.valbetor.openfire.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbetor.openfire.R;
import com.valbetor.openfire.app.ShowPicAct;
import com.valbetor.openfire.model.ChatItem;
import com.valbetor.openfire.sys.SessionManager;
import com.valbetor.openfire.utils.DateUtil;
import com.valbetor.openfire.utils.FileUtil;
import com.valbetor.openfire.utils.ImageUtil;
import com.valbetor.openfire.utils.ImgConfig;
import com.valbetor.openfire.utils.LruCacheUtil;
import com.valbetor.openfire.utils.StringUtil;
import com.valbetor.openfire.utils.voice.ExtAudioRecorder;
import com.valbetor.openfire.utils.voice.ExtAudioRecorder.OnMediaPlayerStopedListener;
import com.valbetor.openfire.view.expression.ExpressionUtil;
import com.valbetor.openfire.view.gifView.GifView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;

public class ChatAdapter extends ArrayAdapter<ChatItem> {

    private Context cxt;
    /**
     * Maps an image file path to its decoded 140dp bitmap, so a row that scrolls back into view is
     * not decoded again.
     */
    private LruCacheUtil mLruCache;
    /**
     * View-type values returned by getItemViewType; they must stay within 0..getViewTypeCount()-1.
     */
    private static int MSG_IN = 0;
    private static int MSG_OUT = 1;
    private String userName = null;
    /**
     * Holds the path of the voice clip tapped most recently; this class writes it but never clears
     * it.
     */
    public String playingVoicePath;
    /**
     * Stays null until setCallback is called, and both the red-package click and the link clicks
     * call it.
     */
    private Callback mCallback;

    public void setCallback(Callback cb) {
        this.mCallback = cb;
    }

    public ChatAdapter(Context context, String userName) {
        // The resource id is 0 because getView inflates its own layouts and never uses the one
        // built into ArrayAdapter.
        super(context, 0);
        cxt = context;
        this.userName = userName;
        mLruCache = new LruCacheUtil();
    }

    @Override
    public int getViewTypeCount() {
        // With two types, the list only hands an outgoing row back for an outgoing item, so a
        // recycled row always has the right layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only inOrOut == 1 counts as outgoing; every other value falls back to MSG_IN.
        int tm = MSG_IN;
        ChatItem item = getItem(position);
        if (item.inOrOut == 1)
            tm = MSG_OUT;
        return tm;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ChatItem item = getItem(position);
        ChatItem lastItem = null;
        int type = getItemViewType(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            if (type == MSG_OUT) {
                convertView = LayoutInflater.from(cxt).inflate(R.layout.row_chat_mine, null);
            } else {
                convertView = LayoutInflater.from(cxt).inflate(R.layout.row_chat, null);
            }
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A reused row may still show the content of its last item, so every optional part is
            // hidden again and the default parts are shown before rebinding.
            viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.msgView.setVisibility(View.VISIBLE);
            viewHolder.head.setVisibility(View.VISIBLE);
            viewHolder.img.setVisibility(View.GONE);
            viewHolder.voice.setVisibility(View.GONE);
            viewHolder.soundDuration.setVisibility(View.GONE);
            viewHolder.gif.setVisibility(View.GONE);
            viewHolder.nameView.setVisibility(View.GONE);

            viewHolder.redPackageLL.setVisibility(View.GONE);
        }
        // For incoming items with chatType 0 the avatar comes from the local head file, scaled to
        // 100x100. If that gives no bitmap, a fixed drawable is used instead, and
        // "customer-service" gets its own. Other incoming items and all outgoing ones load the
        // avatar by user name through ImgConfig. The Smack exceptions are only printed, and the
        // row keeps whatever image it had before.
        try {
            if (item.inOrOut == 0) {
                if (item.chatType == 0) {
                    Bitmap bitmap = null;
                    if (item.head != null && !item.head.equals("")) {
                        bitmap = ImageUtil.compressImageFile(item.head, 100, 100);
                    }
                    if (bitmap == null) {
                        if (item.username.equals("customer-service")){
                           viewHolder.head.setImageResource(R.drawable.kefu);
                        }else{
                            viewHolder.head.setImageResource(R.drawable.default_icon);
                        }
                    } else {
                        viewHolder.head.setImageBitmap(bitmap);
                    }

                } else {
                    ImgConfig.showHeadImg(cxt, item.username, viewHolder.head);
                }
            } else {
                ImgConfig.showHeadImg(cxt, SessionManager.getInstance().getUser().getUserJid().getUserName(),
                        viewHolder.head);
            }
        } catch (NotConnectedException e) {
            e.printStackTrace();
        } catch (XMPPErrorException e) {
            e.printStackTrace();
        } catch (NoResponseException e) {
            e.printStackTrace();
        }
        // The first row has no item before it, so lastItem stays null and that row always shows
        // its time.
        if (position != 0)
            lastItem = getItem(position - 1);

        // The time is hidden only when both dates are non-empty and DateUtil.compareTime says the
        // previous and current dates match. Otherwise the formatted time is shown.
        if (lastItem != null && lastItem.sendDate.length() > 0 && item.sendDate.length() > 0
                && DateUtil.compareTime(lastItem.sendDate, item.sendDate)) {
            viewHolder.timeView.setVisibility(View.GONE);
        } else {
            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setText(DateUtil.getRecentTime_forCIMB(cxt, item.sendDate));
        }

        if (item.msg != null) {
            // Type 0 is treated as an image file path and type 1 as a voice file path. Any other
            // type is treated as text.
            int msgtype = FileUtil.getType(item.msg);

            if (msgtype == 0 || msgtype == 1) {
                final File file = new File(item.msg);
                // A file that is missing or empty is not rendered yet, and the text view shows a
                // "Loading..." placeholder instead.
                if (file.exists() && file.length() != 0) {
                    viewHolder.msgView.setVisibility(View.GONE);
                    if (msgtype == 0) {
                        showImg(viewHolder.img, file.getPath());
                        // The tap opens ShowPicAct with the path and the thumbnail's position and
                        // size on screen. It casts cxt to Activity to turn off the transition
                        // animation, so the adapter has to be built with an Activity context.
                        viewHolder.img.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("picPath", file.getPath());
                                int[] location = new int[2];
                                viewHolder.img.getLocationOnScreen(location);
                                intent.putExtra("locationX", location[0]);
                                intent.putExtra("locationY", location[1]);
                                intent.putExtra("width", viewHolder.img.getWidth());
                                intent.putExtra("height", viewHolder.img.getHeight());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setClass(cxt, ShowPicAct.class);
                                cxt.startActivity(intent);
                                ((Activity) cxt).overridePendingTransition(0, 0);
                            }
                        });
                    } else if (msgtype == 1) {
                        viewHolder.soundDuration.setVisibility(View.VISIBLE);
                        // The duration label is the value from ExtAudioRecorder.getVideoPlayTime
                        // followed by "s".
                        String playtime = ExtAudioRecorder.getVideoPlayTime(file.getPath()) + "s";
                        viewHolder.soundDuration.setText(playtime);
                        viewHolder.voice.setVisibility(View.VISIBLE);
                        viewHolder.voice.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The tap starts the send or receive animation to match the item's
                                // direction and then plays the clip. The listener stops that
                                // animation when playback ends.
                                playingVoicePath = file.getPath();
                                AnimationDrawable voiceAnimation;
                                if (item.inOrOut == 1) {
                                    viewHolder.voice.setImageResource(R.drawable.msg_voice_send_anim);
                                    voiceAnimation = (AnimationDrawable) viewHolder.voice.getDrawable();
                                } else {
                                    viewHolder.voice.setImageResource(R.drawable.msg_voice_receive_anim);
                                    voiceAnimation = (AnimationDrawable) viewHolder.voice.getDrawable();
                                }
                                voiceAnimation.start();
                                ExtAudioRecorder.play(file.getPath(), new MyMediaplayerStopedLsr(cxt, viewHolder.voice,
                                        voiceAnimation, item.inOrOut == 1));
                            }
                        });
                    }

                } else {
                    viewHolder.msgView.setText("Loading...");
                }
            } else {
                // The markers are checked in this order, so a message holding both "[/g0" and
                // "[/f" is handled as a gif.
                if (item.msg.contains("[/g0")) {
                    playGif(viewHolder.gif, viewHolder.msgView, viewHolder.gif, item.msg, position);
                } else if (item.msg.contains("[/f")) {
                    viewHolder.msgView.setText(ExpressionUtil.getText(cxt, StringUtil.Unicode2GBK(item.msg)));
                } else if(item.msg.contains("[/redpackage]")){
                    viewHolder.msgView.setVisibility(View.GONE);
                    // The blessing text is always the same fixed string, whatever the message
                    // says.
                    showRedPackage(viewHolder.redPackageLL, viewHolder.redPackageBless, "恭喜发财,大吉大利");

                } else {
                    if (StringUtil.macthHrefStr(item.msg))
                        showResponse1(viewHolder.msgView, item.msg);
                    else
                        viewHolder.msgView.setText(item.msg);
                }
            }
        }

        // The sender's name is shown only for incoming items with chatType 1.
        if (item.chatType == 1 && item.inOrOut == 0) {
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(item.username);
        } else
            viewHolder.nameView.setVisibility(View.GONE);

        // A long press copies the text to the clipboard, vibrates for 100 ms and shows a toast. It
        // returns false, so the event is not consumed.
        viewHolder.msgView.setOnLongClickListener(new OnLongClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onLongClick(View v) {
                TextView tv = (TextView) v;
                ClipboardManager clip = (ClipboardManager) cxt.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(tv.getText()); // 复制
                Vibrator vibrator = (Vibrator) cxt.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
                Toast.makeText(cxt, cxt.getResources().getString(R.string.save_text), 1).show();
                return false;
            }
        });

        return convertView;
    }

    /**
     * On a cache miss the file is decoded to fit 140dp on each side and stored under its path. On
     * a hit the cache is read again to set the bitmap.
     */
    private void showImg(ImageView imageView, String path) {
        imageView.setVisibility(View.VISIBLE);
        if (mLruCache.getBitmapFromMemCache(path) != null) {
            imageView.setImageBitmap(mLruCache.getBitmapFromMemCache(path));
        } else {
            Bitmap bitmap = ImageUtil.compressImageFile(path, ImageUtil.dip2px(cxt, 140), ImageUtil.dip2px(cxt, 140));
            mLruCache.addBitmapToMemoryCache(path, bitmap);
            imageView.setImageBitmap(bitmap);
        }

    }

    /**
     * The card's click goes to the callback with the label "redpackage".
     */
    private void showRedPackage(LinearLayout llRedPackage, TextView tvBless, String bless) {
        llRedPackage.setVisibility(View.VISIBLE);
        tvBless.setText(bless);

        llRedPackage.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View view) {
                mCallback.click(view, "redpackage");
            }
        });
    }

    /**
     * The drawable name is the text from index 2 up to the first "]". For example "[/g01]" gives
     * "g01", so the marker has to sit at the start of the message.
     */
    private void playGif(GifView gifView, TextView msgView, ImageView imgGif, String gifName, int position) {

        msgView.setVisibility(View.GONE);

        try {
            // resolve the drawable id by its field name in R.drawable
            Field field = R.drawable.class.getDeclaredField(gifName.substring(2, gifName.indexOf("]")));
            // The field is static, so it is read with a null receiver, and its value is turned
            // into an int id through toString.
            Object object = field.get(null);
            int id = Integer.parseInt(object.toString());
            // Only rows among the last three of the list get an animated GifView. For example,
            // with 10 items, positions 7, 8 and 9 animate, and position 6 and earlier get a still
            // background. getView passes the same GifView as both gifView and imgGif, so both
            // branches draw on one view.
            if ((getCount() - 1 - position) < 3) {
                gifView.setVisibility(View.VISIBLE);
                gifView.setGifImageType(GifView.GifImageType.COVER);
                gifView.setGifImage(id);
            } else {
                imgGif.setVisibility(View.VISIBLE);
                imgGif.setBackgroundResource(id);
            }

        } catch (NoSuchFieldException e) {
            msgView.setVisibility(View.VISIBLE);
            msgView.setText(ExpressionUtil.getText(cxt, StringUtil.Unicode2GBK(gifName)));
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The custom markup is rewritten into HTML that Html.fromHtml understands. The underline style
     * is dropped, the inline color style becomes a font color, and onclick goto(...) becomes an
     * href. The link spans are then rebuilt so that taps go to the callback.
     */
    private void showResponse1(TextView response, String reply) {

        // The colors are taken from the raw reply: index 0 is the color for the whole text and
        // index 1 the color for the links.
        ArrayList<String> macthStrings = StringUtil.getMacthStrings(reply);
        response
                .setText(Html.fromHtml(reply.replace(";text-decoration:underline\"", "\"").replace("style=\"color:", "><font color=\"")
                        .replace("onclick=\"goto(", "href=").replace(")\"", "")));
        // Without LinkMovementMethod, the ClickableSpans added below would never get taps.
        response.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = response.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) response.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            // Each link comes back as a goto("url") string, so the callback gets the same form as
            // the original onclick.
            for (URLSpan url : urls) {
                final String str = url.getURL();
                final String prefStr = "goto(\"" + str + "\")";
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mCallback.click(widget, prefStr);
                    }
                }, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The color for the whole text defaults to #000000. The link color, #ff0000 by
                // default, is set afterwards on the link's range so it covers the base color
                // there.
                style.setSpan(new ForegroundColorSpan(Color.parseColor(macthStrings.get(0) == null ? "#000000" : macthStrings.get(0))), 0,
                        sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(Color.parseColor(macthStrings.get(1) == null ? "#ff0000" : macthStrings.get(1))),
                        sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // If fromHtml did not produce a Spannable, the text stays as fromHtml set it and no
            // callback spans are added.
            response.setText(style);
        }

    }

    private void showResponse(ViewGroup group, TextView response, String reply) {
    }

    /**
     * getView passes item.inOrOut == 1 as isComMsg, so outgoing clips end on voiceto3 and incoming
     * ones on voicefrom3.
     */
    class MyMediaplayerStopedLsr implements OnMediaPlayerStopedListener {
        private AnimationDrawable mVoiceAnimation;
        private ImageView mVoicetip;
        private boolean isComMsg;
        private Context mContext;

        public MyMediaplayerStopedLsr(Context context, ImageView imageview, AnimationDrawable voiceAnimation, boolean isComMsg) {
            mContext = context;
            mVoicetip = imageview;
            mVoiceAnimation = voiceAnimation;
            this.isComMsg = isComMsg;
        }

        @Override
        public void onMediaPlayerStoped() {
            mVoiceAnimation.stop();
            if (isComMsg)
                mVoicetip.setImageResource(R.drawable.voiceto3);
            else
                mVoicetip.setImageResource(R.drawable.voicefrom3);
        }
    }

    /**
     * getView uses every field without a null check when it resets a reused row, so both row
     * layouts need all these ids.
     */
    class ViewHolder {
        TextView timeView, msgView, nameView;
        ImageView head, img, voice;
        TextView soundDuration;
        GifView gif;
        LinearLayout redPackageLL;
        TextView redPackageBless;

        public ViewHolder(View view) {
            this.timeView = (TextView) view.findViewById(R.id.timeView);
            this.msgView = (TextView) view.findViewById(R.id.msgView);
            this.head = (ImageView) view.findViewById(R.id.headImg);
            this.img = (ImageView) view.findViewById(R.id.imgView);
            this.voice = (ImageView) view.findViewById(R.id.voiceView);
            this.soundDuration = (TextView) view.findViewById(R.id.soundView);
            this.gif = (GifView) view.findViewById(R.id.gifView);
            this.nameView = (TextView) view.findViewById(R.id.nameView);
            this.redPackageLL = (LinearLayout) view.findViewById(R.id.redPacketLL);
            this.redPackageBless = (TextView) view.findViewById(R.id.redPackageBless);
        }
    }
    
    /**
     * The string is either "redpackage" or a goto("url") string from a tapped link.
     */
    public interface Callback {
        void click(View view, String s);
    }
}
