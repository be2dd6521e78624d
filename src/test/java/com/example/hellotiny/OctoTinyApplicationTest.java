/*
 * Robolectric tests that open a home page through MainPageSupport whose listeners push what they
 * hear into the script array heard, then play a system or push-service event and compare
 * heard.join() with the expected text. Listener code is built as script text by listen, so the
 * pushed value can be a literal, the payload m, or a stored value. Each event is followed by
 * MainPageSupport.idle(2) so the posted work reaches the page before heard is read. Network tests
 * set the fake ConnectivityManager state before sending the connectivity broadcast; push tests
 * call PushAgent directly.
 */
package com.example.hellotiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.util.TinyLanguageManger;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

/**
 * The application's jobs that reach the pages through the app-level script object app (assets/app.js,
 * ScriptExecutor.getV8App), which hands each call on to the top page as a notification:
 * Foreground/background, network change, push token and opened notification.
 */
@RunWith(RobolectricTestRunner.class)
public class OctoTinyApplicationTest {

    /**
     * The page script starts with an empty heard array, placed before the listener code so the
     * listeners can push into it.
     */
    private static MainPageSupport open(String listen) throws Exception {
        MainPageSupport s = new MainPageSupport();
        s.page("home", "home", "var heard = [];" + listen);
        s.open("home");
        return s;
    }

    /**
     * value is spliced into the script as an expression: "'background'" pushes a fixed string, "m"
     * pushes the notification payload.
     */
    private static String listen(String name, String value) {
        return "window.addNotification('" + name + "', function (m) { heard.push(" + value + "); });";
    }


    @Test
    public void appObjectHearsOfBackgroundAndForeground() throws Exception {
        MainPageSupport s = open(listen("background", "'background'") + listen("foreground", "'foreground'"));
        assertEquals("", s.script("heard.join()")); // the first start is no return to the foreground
        // Pausing and then stopping the only activity is a real trip to the background; the
        // restart and resume below bring it back.
        s.controller.pause().stop();
        MainPageSupport.idle(2);
        s.controller.restart().resume();
        MainPageSupport.idle(2);
        assertEquals("background,foreground", s.script("heard.join()"));
        // Coming back also leaves sys_lang in LocalStorage equal to the current language.
        assertEquals(TinyLanguageManger.getInstance().lang(), LocalStorage.getInstance(s.app).loadString("sys_lang", true));
    }

    @Test
    public void movingBetweenTheAppsActivitiesIsNoTripToTheBackground() throws Exception {
        MainPageSupport s = open(listen("background", "'background'") + listen("foreground", "'foreground'"));
        s.controller.pause();
        // The second activity is started before the first stops, and the first resumes before the
        // second stops, so one of the app's activities is always started and heard must stay
        // empty.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        s.controller.stop();
        other.pause(); // back to the first
        s.controller.restart().resume();
        other.stop().destroy();
        MainPageSupport.idle(2);
        assertEquals("", s.script("heard.join()"));
    }


    /**
     * All three values are set before the broadcast, so whatever reads the network on receiving it
     * sees the new state.
     */
    private static void network(MainPageSupport s, NetworkInfo active, boolean wifi, boolean mobile) {
        ConnectivityManager manager = s.app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
        shadowOf(manager).setActiveNetworkInfo(active);
        // the system's part: it tells the app the network changed
        s.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Detailed and coarse state are set to match, so connected gives CONNECTED for both and not
     * connected gives DISCONNECTED for both.
     */
    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void networkChangeReachesTheAppObject() throws Exception {
        MainPageSupport s = open(listen("onConnectivityChange", "m"));
        network(s, info(ConnectivityManager.TYPE_WIFI, true), true, false);
        MainPageSupport.idle(2);
        assertEquals("wifi", s.script("heard.join()"));
    }

    @Test
    public void networkTypeIsMobileOrNullWithoutWifi() throws Exception {
        MainPageSupport s = open(listen("onConnectivityChange", "m"));
        network(s, info(ConnectivityManager.TYPE_MOBILE, true), false, true);
        MainPageSupport.idle(2);
        // With no active network and both types disconnected the page hears null, so the joined
        // result reads "mobile,null".
        network(s, null, false, false);
        MainPageSupport.idle(2);
        assertEquals("mobile,null", s.script("heard.join()"));
    }


    private static UMessage message() {
        UMessage msg = new UMessage();
        msg.title = "Salary";
        msg.text = "Your salary has arrived";
        return msg;
    }

    @Test
    public void pushTokenIsSavedAndAnOpenedNotificationReachesThePage() throws Exception {
        // The listener ignores the payload and pushes the message stored under Umeng_Msg, so these
        // tests check what was saved.
        MainPageSupport s = open(listen("receiveRemoteNotification", "window.loadValue('Umeng_Msg', false)"));
        PushAgent agent = PushAgent.getInstance(s.app);
        // the push service's part: it registers the device, then the user opens a notification
        agent.deliverToken("device-token-1");
        // The token is saved after deliverToken rather than at once, so this polls LocalStorage
        // until it appears.
        MainPageSupport.waitFor(() -> "device-token-1".equals(LocalStorage.getInstance(s.app).loadString("device_token", true)));
        assertEquals("device-token-1", LocalStorage.getInstance(s.app).loadString("device_token", true));
        agent.openNotification(message());
        MainPageSupport.idle(2);
        assertEquals("{\"title\":\"Salary\", \"content\":\"Your salary has arrived\"}", s.script("heard.join()"));
        // quotes, backslashes and line breaks stay inside their fields
        UMessage quoted = message();
        quoted.title = "Say \"hi\"";
        quoted.text = "line 1\nline 2 \\";
        agent.openNotification(quoted);
        MainPageSupport.idle(2);
        // Parsing heard[1] as JSON shows the quotes, backslash and line break were escaped inside
        // their fields.
        assertEquals("Say \"hi\"|line 1\nline 2 \\", s.script("var m = JSON.parse(heard[1]); m.title + '|' + m.content"));
    }

    @Test
    public void aCustomActionOpensTheLauncherAndReachesThePage() throws Exception {
        MainPageSupport s = open(listen("receiveRemoteNotification", "window.loadValue('Umeng_Msg', false)"));
        UMessage msg = message();
        msg.custom = "open";
        PushAgent.getInstance(s.app).openCustomAction(msg);
        MainPageSupport.idle(2);
        // The launch is recorded on the application, where starting an activity needs
        // FLAG_ACTIVITY_NEW_TASK, as checked below.
        Intent launch = shadowOf(s.app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("{\"title\":\"Salary\", \"content\":\"Your salary has arrived\"}", s.script("heard.join()"));
    }
}
