/*
 * Exercises the TEChatEmbed chat view inside a page loaded through TinyTestSupport, with a real
 * login to the local chat server. Where messages have to travel, a second account acts as the
 * peer. openChat writes a script that sets up the more panel and records every event the page
 * receives, loads a page that embeds the chat, and waits until the message list and the more grid
 * exist. Some tests fill the message store before opening the chat and check how each row renders;
 * others drive the input controls and read what the peer receives. The Microphone shadow makes
 * every stopped recording leave known bytes in its output file.
 */
package com.valbetor.openfire.embed;

import static com.valbetor.openfire.ChatTestSupport.app;
import static com.valbetor.openfire.ChatTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.valbetor.tiny.TinyTestSupport;

import com.valbetor.openfire.ChatTestSupport;
import com.valbetor.openfire.ChatTestSupport.Peer;
import com.valbetor.openfire.R;
import com.valbetor.openfire.dao.MsgDbHelper;
import com.valbetor.openfire.model.ChatItem;
import com.valbetor.openfire.xmpp.XMPPHelper;

/**
 * The chat screen: a page with the chat embed, its message rows and voice messages,
 * logged in as alice on the local server and chatting with bob.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TEChatEmbedTest.Microphone.class)
public class TEChatEmbedTest {

    /** The device's microphone: a recording that is stopped has recorded the clip into its file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * The bytes that every stopped recording leaves in its file; the voice tests compare what
         * was sent and stored against them.
         */
        static final byte[] CLIP = "#!AMR\nclip".getBytes();
        /**
         * Static because Robolectric makes one shadow per recorder; it keeps the last output path
         * set on any recorder, so stop() and the tests can find that file.
         */
        static String path;

        @Implementation
        @Override
        protected void setOutputFile(String file) {
            super.setOutputFile(file);
            // Stored after the base call, so stop() writes to the same file the app asked for.
            path = file;
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // Runs after the base stop, so the file holds exactly CLIP when the app reads it to
            // send. An IOException is rethrown unchecked because stop() cannot declare it.
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(CLIP);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private TinyTestSupport t;
    private Peer bob;
    private View embed;

    @Before
    public void setUp() throws Exception {
        ChatTestSupport.reset();
        t = new TinyTestSupport();
        // Both permissions are granted up front so that recording and saving clips are not blocked
        // by a runtime permission check.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A real login through the helper, done before any page loads, gives the embed a session
        // to work against.
        XMPPHelper.GetInstance(app()).login("alice", "alice123");
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
        ChatTestSupport.reset();
    }

    private void openChat() throws Exception {
        // more.png only has to exist for the panel items to point at; its content is empty.
        t.write("chat/more.png", "");
        // Gives the more panel three items, the third without an image. Every morePanelClick and
        // callEvent is pushed into clicked, which the tests read back with t.script.
        t.write("chat/chat.js", "var chat = document.getElementById('chat'); var clicked = [];"
                + "chat.setParam('morePanel', [{title: 'Photo', image: 'more.png'}, {title: 'Transfer', image: 'more.png'}, {title: 'no image'}]);"
                + "chat.addEventListener('morePanelClick', function (i) { clicked.push('more ' + i); });"
                + "chat.addEventListener('callEvent', function (id) { clicked.push('call ' + id); });");
        // chatName bob with chatType 0 makes this a one-to-one chat; the embed is given a fixed
        // size of 360 by 600.
        t.load("chat/index.tml", "<tml><head><script src=\"chat.js\"/></head><body>"
                + "<embed id=\"chat\" classid=\"TEChatEmbed\" style=\"width: 360; height: 600;\">"
                + "<param name=\"chatName\" value=\"bob\"/><param name=\"chatType\" value=\"0\"/></embed></body></tml>");
        embed = find(t.root, TEChatEmbed.class);
        assertNotNull(embed);
        // The list and the grid's adapter appear some time after the page loads, so tests wait for
        // both before using them.
        await(() -> embed.findViewById(R.id.listView) != null && ((GridView) embed.findViewById(R.id.moreGv)).getAdapter() != null);
    }

    private static View find(View view, Class<?> type) {
        // Depth-first search that checks each view before its children; it returns the first view
        // of the given class, or null if there is none.
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private <T extends View> T view(int id) {
        return embed.findViewById(id);
    }

    /** The rows the message list shows (the list's own adapter, below its pull-to-refresh header). */
    private View row(int index) {
        ListAdapter adapter = ((android.widget.ListView) view(R.id.listView)).getAdapter();
        int headers = ((android.widget.ListView) view(R.id.listView)).getHeaderViewsCount();
        // Header views come first in the adapter, so row index 0 is at position headers + 0. A
        // fresh view is built on each call.
        return adapter.getView(headers + index, null, view(R.id.listView));
    }

    private int rows() {
        android.widget.ListView list = view(R.id.listView);
        // Leaves out the pull-to-refresh header. A list with no adapter yet counts as zero rows,
        // so await can poll before the list is ready.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private void tap(View v) {
        v.performClick();
        // idle lets the work posted by the click, including script callbacks, finish before the
        // next assertion.
        TinyTestSupport.idle();
    }

    /** Text, an emoji and a GIF go from the chat screen to bob; his answer shows up; the more panel reports its items. */
    @Test
    public void chatScreenSendsAndShows() throws Exception {
        bob = new Peer("bob", "bob123");
        openChat();
        android.widget.EditText text = view(R.id.msgText);
        text.requestFocus();
        shadowOf(t.activity).setCurrentFocus(text); // Robolectric's activity reports focus only as told
        // Any text in the field makes the send button visible, as the next line checks.
        text.setText("Lunch at ");
        assertEquals(View.VISIBLE, view(R.id.sendBtn).getVisibility());
        // the expression panel: an emoji goes into the text, a GIF is sent at once
        tap(view(R.id.expBtn));
        assertEquals(View.VISIBLE, view(R.id.expView).getVisibility());
        GridView expressions = embed.findViewById(R.id.gvAllExpression);
        // Moves the cursor to the end so the emoji is appended after the typed text.
        text.setSelection(text.length());
        // Grid item 1 inserts the code [/f001] and renders it as a single ImageSpan.
        expressions.performItemClick(null, 1, 1);
        assertEquals("Lunch at [/f001]", text.getText().toString());
        assertEquals(1, text.getText().getSpans(0, text.length(), ImageSpan.class).length);
        // This position is in the GIF part of the grid, which sends [/g002] at once instead of
        // inserting it into the field.
        expressions.performItemClick(null, 127 + 2, 129);
        Message gif = bob.next();
        assertEquals("[/g002]", gif.getBody());
        // Every message carries its kind in the extend property: gif here, text for typed
        // messages.
        assertEquals("gif", JivePropertiesManager.getProperty(gif, "extend"));
        tap(view(R.id.sendBtn));
        Message sent = bob.next();
        // Typed text is sent as written, with the emoji kept as its code.
        assertEquals("Lunch at [/f001]", sent.getBody());
        assertEquals("text", JivePropertiesManager.getProperty(sent, "extend"));
        // After a send the field is cleared and the send button hidden, so the extra tap below has
        // nothing to send.
        assertEquals("", text.getText().toString());
        assertEquals(View.GONE, view(R.id.sendBtn).getVisibility());
        tap(view(R.id.sendBtn)); // an empty field sends nothing

        // The fourth argument is null for text; voice messages pass the clip's file name there.
        bob.send("alice", "See you there", "text", null);
        // Three rows: the GIF, the typed text and the reply. The send with an empty field added
        // none.
        await(() -> rows() == 3);
        // Nothing further reached the peer, so the send with an empty field did nothing.
        assertTrue(bob.received.isEmpty());
        assertEquals("See you there", ((TextView) row(2).findViewById(R.id.msgView)).getText().toString());

        // the more panel replaces the expressions and lists the items that have an image
        tap(view(R.id.moreBtn));
        assertEquals(View.VISIBLE, view(R.id.moreLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.expView).getVisibility());
        GridView more = view(R.id.moreGv);
        // Only two of the three configured items have an image, so the grid shows two, and
        // Transfer, the second one, sits at position 1.
        assertEquals(2, more.getAdapter().getCount());
        assertEquals("Transfer", ((TextView) more.getAdapter().getView(1, null, more).findViewById(R.id.menuTxtV)).getText().toString());
        more.performItemClick(null, 1, 1);
        TinyTestSupport.idle();
        // The index given to the page's morePanelClick listener is the grid position, 1 for
        // Transfer.
        assertEquals("more 1", t.script("clicked.join()"));
    }

    private static void store(String msg, int inOrOut, int chatType, String time) {
        // inOrOut 1 stores the message as sent by alice and 0 as received from bob; the chat name
        // is always bob.
        MsgDbHelper.getInstance(app()).saveChatMsg(new ChatItem(chatType, "bob", inOrOut == 1 ? "alice" : "bob", "", msg, time, inOrOut));
    }

    private File photo() throws Exception {
        // A real PNG file, so an image row has something to decode and show.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
        File file = new File(app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static int resourceOf(ImageView view) {
        // Reads the drawable resource that Robolectric recorded the view's drawable as created
        // from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Each kind of message gets its row: text, emoji, image, voice, red packet and GIF; taps reach the page or open the picture. */
    @Test
    public void messageRows() throws Exception {
        File photo = photo();
        // Puts the clip in the app's xmpp_sounds folder, where received voice clips are kept, and
        // fills it with CLIP.
        File clip = new File(app().getExternalFilesDir("xmpp_sounds"), "voice9.amr");
        Files.write(clip.toPath(), Microphone.CLIP);
        // Tells the shadow media player that this file lasts 3000 ms; the row shows this as 3s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // No type is stored apart from chatType, so each row's kind comes from the content: plain
        // text, text with an emoji code, a picture path, a clip path, the red packet code and a
        // GIF code.
        store("Hello", 0, 0, "2024-05-01 10:00:00");
        store("Good [/f003]", 1, 0, "2024-05-01 10:01:00");
        store(photo.getPath(), 0, 0, "2024-05-01 10:20:00");
        store(clip.getPath(), 0, 0, "2024-05-01 10:21:00");
        store("[/redpackage]", 1, 0, "2024-05-01 10:22:00");
        store("[/g001]", 1, 0, "2024-05-01 10:23:00");
        openChat();
        // All six stored messages appear as rows, in the order they were stored.
        assertEquals(6, rows());

        View text = row(0);
        assertEquals("Hello", ((TextView) text.findViewById(R.id.msgView)).getText().toString());
        // No avatar is set for the sender, so the row shows the default icon.
        assertEquals(R.drawable.default_icon, resourceOf(text.findViewById(R.id.headImg)));
        assertEquals(View.VISIBLE, text.findViewById(R.id.timeView).getVisibility());

        View emoji = row(1);
        CharSequence shown = ((TextView) emoji.findViewById(R.id.msgView)).getText();
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
        assertEquals(View.GONE, emoji.findViewById(R.id.timeView).getVisibility()); // a minute after the one before

        View image = row(2);
        assertEquals(View.GONE, image.findViewById(R.id.msgView).getVisibility());
        assertEquals(View.VISIBLE, image.findViewById(R.id.imgView).getVisibility());
        assertNotNull(((ImageView) image.findViewById(R.id.imgView)).getDrawable());
        // Tapping the picture starts ShowPicAct with the file's path as picPath.
        image.findViewById(R.id.imgView).performClick();
        Intent opened = shadowOf(t.activity).getNextStartedActivity();
        assertEquals(com.valbetor.openfire.app.ShowPicAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(photo.getPath(), opened.getStringExtra("picPath"));

        View voice = row(3);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.voiceView).getVisibility());
        // The 3000 ms recorded for this file shows as 3s.
        assertEquals("3s", ((TextView) voice.findViewById(R.id.soundView)).getText().toString());

        View packet = row(4);
        assertEquals(View.VISIBLE, packet.findViewById(R.id.redPacketLL).getVisibility());
        assertEquals(View.GONE, packet.findViewById(R.id.msgView).getVisibility());
        // The blessing text comes from the row itself; it is not stored in the message, whose body
        // is only the red packet code.
        assertEquals("恭喜发财,大吉大利", ((TextView) packet.findViewById(R.id.redPackageBless)).getText().toString());
        tap(packet.findViewById(R.id.redPacketLL));
        // A tap on the red packet reaches the page as a callEvent with the id redpackage.
        assertEquals("call redpackage", t.script("clicked.join()"));

        View gif = row(5);
        assertEquals(View.VISIBLE, gif.findViewById(R.id.gifView).getVisibility());
        assertEquals(View.GONE, gif.findViewById(R.id.msgView).getVisibility());
    }

    /** Row rules: group messages show the sender's name; a file that is missing shows as loading; an unknown GIF stays text. */
    @Test
    public void rowRules() throws Exception {
        // chatType 1 marks a group message, whose row shows the sender's name.
        store("Hi team", 0, 1, "2024-05-01 10:00:00");
        // A path to a file that was never written: the row shows a loading text instead of a
        // picture.
        store(new File(app().getCacheDir(), "gone.jpg").getPath(), 0, 0, "2024-05-01 10:00:10");
        // [/g099] names no known GIF, so the row keeps it as plain text.
        store("[/g099]", 1, 0, "2024-05-01 10:00:20");
        openChat();
        View group = row(0);
        assertEquals(View.VISIBLE, group.findViewById(R.id.nameView).getVisibility());
        assertEquals("bob", ((TextView) group.findViewById(R.id.nameView)).getText().toString());
        assertEquals("Loading...", ((TextView) row(1).findViewById(R.id.msgView)).getText().toString());
        View unknown = row(2);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.msgView).getVisibility());
        assertEquals("[/g099]", ((TextView) unknown.findViewById(R.id.msgView)).getText().toString());
    }

    private void press(View button, int action) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at 10, 10, with its down time and event time both now.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        button.dispatchTouchEvent(event);
        // obtain() hands out pooled events, so the event goes back to the pool once it is
        // dispatched.
        event.recycle();
        // Lets the work posted by the press, such as starting or stopping the recorder, run before
        // returning.
        TinyTestSupport.idle();
    }

    /** A voice message is recorded with the record button, reaches bob as a file, and plays from its row. */
    @Test
    public void voiceRecordAndPlay() throws Exception {
        bob = new Peer("bob", "bob123");
        openChat();
        tap(view(R.id.voiceBtn));
        assertEquals(View.VISIBLE, view(R.id.recordBtn).getVisibility());
        assertEquals(View.GONE, view(R.id.msgText).getVisibility());
        // the clips the device plays last three seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Pressing starts a recording and shows the recording overlay; releasing stops it, hides
        // the overlay and sends the clip.
        press(view(R.id.recordBtn), MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, view(R.id.recordView).getVisibility());
        press(view(R.id.recordBtn), MotionEvent.ACTION_UP);
        assertEquals(View.GONE, view(R.id.recordView).getVisibility());

        Message got = bob.next();
        // The body is the clip's bytes in Base64, and they match what the Microphone shadow wrote
        // on stop.
        assertArrayEquals(Microphone.CLIP, Base64.decode(got.getBody(), Base64.DEFAULT));
        assertEquals("voice", JivePropertiesManager.getProperty(got, "extend"));
        // The fileName property is the name of the file the recorder wrote to.
        assertEquals(new File(Microphone.path).getName(), JivePropertiesManager.getProperty(got, "fileName"));

        // The sent clip also appears as the chat's only row.
        await(() -> rows() == 1);
        View row = row(0);
        assertEquals("3s", ((TextView) row.findViewById(R.id.soundView)).getText().toString());
        ImageView voice = row.findViewById(R.id.voiceView);
        // Playback switches the icon to the send-side voice animation, which runs while the clip
        // plays.
        voice.performClick();
        assertEquals(R.drawable.msg_voice_send_anim, resourceOf(voice));
        assertTrue(((android.graphics.drawable.AnimationDrawable) voice.getDrawable()).isRunning());
        // Four seconds outlasts the three-second clip, after which the icon returns to voiceto3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(R.drawable.voiceto3, resourceOf(voice));
    }

    /** Voice rules: a clip under a second is not sent and the user is told; a cancelled press sends nothing. */
    @Test
    public void voiceTooShortOrCancelled() throws Exception {
        bob = new Peer("bob", "bob123");
        openChat();
        tap(view(R.id.voiceBtn));
        // 600 ms is under the one-second minimum, so the clip is not sent and the speech_duration
        // text is shown as a toast.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        press(view(R.id.recordBtn), MotionEvent.ACTION_DOWN);
        press(view(R.id.recordBtn), MotionEvent.ACTION_UP);
        assertEquals(app().getString(R.string.speech_duration), ShadowToast.getTextOfLatestToast());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        press(view(R.id.recordBtn), MotionEvent.ACTION_DOWN);
        // ACTION_CANCEL ends the press without sending anything and hides the overlay.
        press(view(R.id.recordBtn), MotionEvent.ACTION_CANCEL);
        assertEquals(View.GONE, view(R.id.recordView).getVisibility());
        // A message would arrive asynchronously, so the test waits half a second before checking
        // that none came.
        Thread.sleep(500);
        assertTrue(bob.received.isEmpty());
        assertEquals(0, rows());
        // from voice mode no view has focus: the more and expression panels still open
        tap(view(R.id.moreBtn));
        assertEquals(View.VISIBLE, view(R.id.moreLayout).getVisibility());
        // The expression panel also opens while the more panel is showing.
        tap(view(R.id.expBtn));
        assertEquals(View.VISIBLE, view(R.id.expView).getVisibility());
    }
}
