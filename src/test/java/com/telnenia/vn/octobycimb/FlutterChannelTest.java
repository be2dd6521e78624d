/*
 * Builds OctoFlutterMainActivity with Robolectric and uses the Dart end of its FlutterView as a
 * BinaryMessenger. Through it the tests call each channel and collect answers in a Reply. call()
 * idles the main looper so replies posted there arrive before the test reads them, and a Reply
 * whose kind stays null was never answered. ProcessLifecycleOwner is one object per JVM, so
 * startHost resets it before building the activity and closeHost leaves it stopped; this is what
 * lets awayFor drive background and foreground. PdfEngine replaces PdfDocument's natives so
 * compressPdf's pages can be read back as text.
 */
package com.telnenia.vn.octobycimb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.media.ExifInterface;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import cn.valbetor.tiny.LocalStorage;

import com.example.hellotiny.TinyMainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * The Flutter host: the test plays the Dart side of the stand-in FlutterView, calls the
 * app's channel methods and reads the replies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = FlutterChannelTest.PdfEngine.class)
public class FlutterChannelTest {

    /**
     * The platform's PDF engine (native; Robolectric has none): pages are kept as their size and
     * content box followed by what was drawn on them (Robolectric's description of the canvas),
     * and writing the document writes these page records, one a line, instead of PDF bytes.
     */
    @Implements(PdfDocument.class)
    public static class PdfEngine {
        /**
         * Static and shared by every document. It is cleared when a document is created, so it
         * holds only the latest document's pages.
         */
        static final List<String> pages = new ArrayList<>();
        /**
         * The PdfDocument this shadow stands behind, used to reach its real finishPage.
         */
        @RealObject PdfDocument real;

        /**
         * Any non-zero handle does, as long as the other natives ignore it.
         */
        @Implementation protected long nativeCreateDocument() { pages.clear(); return 1; }
        /**
         * Records "WxH [left,top,right,bottom]" for each page. It returns a new Canvas's native
         * wrapper, so the page draws on a Robolectric canvas whose description can be read
         * afterwards.
         */
        @Implementation protected static long nativeStartPage(long doc, int w, int h, int left, int top, int right, int bottom) {
            pages.add(w + "x" + h + " [" + left + "," + top + "," + right + "," + bottom + "]");
            return new Canvas().getNativeCanvasWrapper();
        }
        @Implementation protected void nativeFinishPage(long doc) { }
        /**
         * The document's bytes are the page records joined by newlines, so a test can read the
         * written file and compare it with pages.
         */
        @Implementation protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
            out.write(String.join("\n", pages).getBytes(StandardCharsets.UTF_8));
        }
        @Implementation protected void nativeClose(long doc) { }
        /**
         * The canvas description is appended to the latest record before the real finishPage runs.
         * Calling page finishing the normal way here would re-enter this shadow.
         */
        @Implementation protected void finishPage(PdfDocument.Page page) {
            int last = pages.size() - 1;
            pages.set(last, pages.get(last) + " " + shadowOf(page.getCanvas()).getDescription());
            reflector(Direct.class, real).finishPage(page);
        }
        @ForType(PdfDocument.class)
        interface Direct { @org.robolectric.util.reflector.Direct void finishPage(PdfDocument.Page page); }
    }

    /** What came back for one call: "success", "error", "notImplemented", or null while none. */
    static class Reply implements MethodChannel.Result {
        /**
         * Stays null until one of the three callbacks runs.
         */
        String kind;
        /**
         * The result on success, or the message on error.
         */
        Object value;
        String code;

        public void success(Object result) { kind = "success"; value = result; }
        /**
         * Details are dropped, and only the code and the message are kept.
         */
        public void error(String errorCode, String message, Object details) { kind = "error"; code = errorCode; value = message; }
        public void notImplemented() { kind = "notImplemented"; }
    }

    /**
     * Kept so closeHost can pause, stop and destroy the same activity awayFor moves.
     */
    private ActivityController<OctoFlutterMainActivity> controller;
    private OctoFlutterMainActivity activity;
    /**
     * The Dart end of the FlutterView's messenger. Channels opened on it act as the Dart side of
     * every call.
     */
    private BinaryMessenger dart;

    @Before
    public void startHost() throws Exception {
        // the process lifecycle is one object for all tests in this JVM: begin as a new process
        // does, with no activity started (a test before may have left one)
        Object process = androidx.lifecycle.ProcessLifecycleOwner.get();
        // The fields are set by name: counters to 0 and the pause and stop flags to true, which is
        // the state of a process with no activity started. A renamed field makes this throw.
        for (String name : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
            java.lang.reflect.Field field = process.getClass().getDeclaredField(name);
            field.setAccessible(true);
            if (field.getType() == int.class) field.setInt(process, 0);
            else field.setBoolean(process, true);
        }
        // the system creates the app's declared providers before its activities
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class);
        // setup() takes the activity through create, start and resume, so every channel is
        // registered before a test calls it.
        controller = Robolectric.buildActivity(OctoFlutterMainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterView().dartSide();
    }

    @After
    public void closeHost() {
        // the process lifecycle is one for all tests: leave it stopped
        controller.pause().stop();
        // The process stop is posted with a delay, so the looper runs a second ahead before
        // destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.destroy();
    }

    /**
     * Opens a new MethodChannel per call and idles the main looper so a reply posted there
     * arrives. A method answered later returns with kind still null.
     */
    private Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        new MethodChannel(dart, channel).invokeMethod(method, arguments, reply);
        ShadowLooper.idleMainLooper();
        return reply;
    }

    /**
     * Reads alternate key and value. An odd count runs past the end of the array, and a repeated
     * key keeps the last value.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private LocalStorage storage() {
        return LocalStorage.getInstance(activity);
    }

    /** The host activity shows the FlutterView and serves each channel of the app. */
    @Test
    public void hostRegistersEveryChannel() {
        // The content view's first child must be the FlutterView itself.
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) == activity.getFlutterView());
        assertNotNull(activity.nativeEventChannel);
        String[] channels = {"CIMB.octo.appsflyer", "CIMB.octo.encryption", "CIMB.octo.imagesToPdf",
                "CIMB.octo.octo_image", "CIMB.octo.permission", "CIMB.octo.tiny.navigator",
                "CIMB.octo.tiny.session", "CIMB.octo.tiny.storage", "CIMB.octo.3des", "device_id",
                "com.telnenia.octo.eventchannel/tiny"};
        for (String channel : channels) {
            // a channel nobody serves answers at once with null
            final Object[] answer = {"none"};
            // "none" is replaced by whatever reply arrives after the looper runs.
            dart.send(channel, new io.flutter.plugin.common.MethodCall("noSuchMethod", null), reply -> answer[0] = reply);
            ShadowLooper.idleMainLooper();
            assertTrue(channel, answer[0] != null);
        }
        final Object[] stray = {"none"};
        dart.send("CIMB.octo.nothing", new io.flutter.plugin.common.MethodCall("x", null), reply -> stray[0] = reply);
        // Read without idling: a channel with no handler answers at once with null.
        assertNull(stray[0]);
    }

    /** Moves the app to the background, lets minutes pass, and brings the host back. */
    private void awayFor(int minutes) throws Exception {
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the process stop comes after a delay
        // The application records when the app went to the background in this private field, which
        // stays 0 until then.
        java.lang.reflect.Field paused = application.OctoApplication.class.getDeclaredField("appPausedTime");
        paused.setAccessible(true);
        long at = paused.getLong(RuntimeEnvironment.getApplication());
        assertTrue("the app noticed it went to the background", at != 0);
        // the wall clock can't be moved under Robolectric: the stop is moved back instead
        paused.setLong(RuntimeEnvironment.getApplication(), at - minutes * 60_000L);
        // Coming back to the foreground is when the app compares the time away and may send an
        // event.
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    private List<Object> listen() {
        List<Object> events = new ArrayList<>();
        // Listens with null arguments and appends every event. Events sent before this call are
        // not in the list.
        new EventChannel(dart, "com.telnenia.octo.eventchannel/tiny").listen(null, events::add);
        ShadowLooper.idleMainLooper();
        return events;
    }

    /** Back after 25 minutes away, the app tells Dart to sign in again on the event channel. */
    @Test
    public void eventChannelDeliversForceSignIn() throws Exception {
        List<Object> events = listen();
        awayFor(25);
        // 25 minutes away gives one FORCE_SIGN_IN.
        assertEquals(Arrays.asList("FORCE_SIGN_IN"), events);
    }

    /** A short stay away asks nothing, a middle one keeps the user name; no listener, no event; a Tiny page's result goes on to Dart. */
    @Test
    public void eventChannelRules() throws Exception {
        awayFor(25); // nobody listens yet: the event is dropped
        List<Object> events = listen();
        // A 3 minute stay leaves the list empty, and the 25 minute stay before listen left nothing
        // either.
        awayFor(3);
        assertEquals(new ArrayList<>(), events);
        // 12 minutes gives the variant that keeps the user name.
        awayFor(12);
        assertEquals(Arrays.asList("FORCE_SIGN_IN_WITHOUT_USER_NAME"), events);
        events.clear();
        // pushPage starts the Tiny activity, and receiveResult plays its RESULT_CANCELED answer
        // back. The EVENT_KEY extra is forwarded to Dart unchanged.
        TinyMainActivity.pushPage(activity, "transfer");
        Intent result = new Intent().putExtra("EVENT_KEY", "GO_TO_HOME_PAGE");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, result);
        assertEquals(Arrays.asList("GO_TO_HOME_PAGE"), events);
    }

    /** Dart reads the install's AppsFlyer id and tracks an event with its data. */
    @Test
    public void appsFlyerIdAndEvents() {
        Reply id = call("CIMB.octo.appsflyer", "getAppsFlyerId", null);
        assertEquals("success", id.kind);
        // A second read gives the same id.
        assertEquals(id.value, call("CIMB.octo.appsflyer", "getAppsFlyerId", null).value);
        Map<String, Object> data = new HashMap<>();
        data.put("amount", 250);
        Reply track = call("CIMB.octo.appsflyer", "trackActionName", args("actionName", "transfer", "data", data));
        assertEquals("success", track.kind);
        // Without actionName the call is never answered, and nothing is tracked.
        Reply nameless = call("CIMB.octo.appsflyer", "trackActionName", args("data", data));
        assertNull(nameless.kind);
        List<String> tracked = new ArrayList<>();
        // Tracked events are read from the log tag. Only the named one appears, its data printed
        // as a map.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib")) tracked.add(item.msg);
        assertEquals(Arrays.asList("event transfer {amount=250}"), tracked);
    }

    /** The password is encrypted by the bundled script, RSA with the given public key. */
    @Test
    public void encryptionRunsTheScript() {
        SecureRandom rnd = new SecureRandom();
        // A fresh 512-bit modulus from two 256-bit primes, with e = 65537, both sent as hex.
        BigInteger n = BigInteger.probablePrime(256, rnd).multiply(BigInteger.probablePrime(256, rnd));
        BigInteger e = BigInteger.valueOf(65537);
        String password = "Mật khẩu 1", random = "5e2c9a";
        Reply r = call("CIMB.octo.encryption", "encryptPassword",
                args("password", password, "random", random, "modulus", n.toString(16), "pe", e.toString(16)));
        assertEquals("success", r.kind);
        List<?> out = (List<?>) r.value;
        // The first output is unpadded RSA of the random text followed by the password's UTF-8
        // bytes, and the second of the password alone. Both are lowercase hex without leading
        // zeros, as BigInteger.toString(16) gives.
        assertEquals(new BigInteger(1, (random + password).getBytes(StandardCharsets.UTF_8)).modPow(e, n).toString(16), out.get(0));
        assertEquals(new BigInteger(1, password.getBytes(StandardCharsets.UTF_8)).modPow(e, n).toString(16), out.get(1));
        // a missing argument is an error, not an answer
        assertEquals("error", call("CIMB.octo.encryption", "encryptPassword",
                args("password", password, "random", random, "modulus", n.toString(16))).kind);
    }

    /**
     * Saves a solid-colour bitmap in the cache folder, as PNG when the name ends in ".png" and as
     * JPEG at quality 95 otherwise.
     */
    private File image(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Photos become a PDF, one A4 page each, a wide photo turned upright and fitted in height. */
    @Test
    public void imagesBecomeAPdf() throws Exception {
        // A 1200 by 800 wide photo and a 300 by 500 tall one give one page each.
        File wide = image("wide.png", 1200, 800, Color.RED), tall = image("tall.png", 300, 500, Color.BLUE);
        File pdf = new File(activity.getCacheDir(), "out.pdf");
        Reply r = call("CIMB.octo.imagesToPdf", "compressPdf",
                args("images", Arrays.asList(wide.getPath(), tall.getPath()), "filePath", pdf.getPath()));
        assertEquals(pdf.getPath(), r.value);
        assertEquals(2, PdfEngine.pages.size());
        assertEquals(String.join("\n", PdfEngine.pages), new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.UTF_8));
        String first = PdfEngine.pages.get(0), second = PdfEngine.pages.get(1);
        // Every page is 595 by 841 with the content box inset 3 on each side, and the photo is
        // drawn from its file.
        assertTrue(first, first.startsWith("595x841 [3,3,592,838] Bitmap for file:" + wide.getPath()));
        // Turned upright the wide photo is 800 by 1200, a 2:3 ratio. Fitted to height 741 its
        // width is 741*800/1200 = 494, drawn at (25,25).
        assertTrue(first, first.contains("rotate 90.0") && first.endsWith("scaled to 494 x 741 with filter true at (25,25)"));
        // The tall photo fits already, so it is drawn at its own size with no rotation and is not
        // scaled up.
        assertTrue(second, second.startsWith("595x841 ") && !second.contains("rotate") && second.endsWith("scaled to 300 x 500 with filter true at (25,25)"));
        // without a path nothing is written
        assertEquals("", call("CIMB.octo.imagesToPdf", "compressPdf", args("images", Arrays.asList(wide.getPath()))).value);
    }

    /** Dart reads a photo's size and EXIF orientation, then has it scaled down and turned. */
    @Test
    public void octoImagePropertiesAndProcessing() throws Exception {
        File photo = image("photo.jpg", 3000, 2000, Color.GREEN);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Orientation 6 is written into the JPEG's EXIF so the properties call has something other
        // than the default to report.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        Reply props = call("CIMB.octo.octo_image", "getImageProperties", args("file", photo.getPath()));
        // Width, height and orientation come back as integers in one map.
        assertEquals(args("width", 3000, "height", 2000, "orientation", 6), props.value);
        File out = new File(activity.getCacheDir(), "small.jpg");
        Reply done = call("CIMB.octo.octo_image", "processingImage",
                args("file", photo.getPath(), "destination", out.getPath(), "rotation", 90));
        assertEquals(Boolean.TRUE, done.value);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), o);
        assertEquals(1000, o.outWidth); // sampled by 2, then turned
        // 3000 by 2000 sampled by 2 is 1500 by 1000, and the 90 degree turn swaps it to 1000 wide
        // and 1500 high.
        assertEquals(1500, o.outHeight);
        Reply missing = call("CIMB.octo.octo_image", "getImageProperties", args("file", "/no/such.jpg"));
        assertEquals("error", missing.kind);
        // A missing file is an error whose code is the text "file does not exist".
        assertEquals("file does not exist", missing.code);
    }

    /** Dart reads permission states and asks for permissions; the system's answer is the reply. */
    @Test
    public void permissionStatusAndRequest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Reply status = call("CIMB.octo.permission", "getPermissionStatus", args("permissions", Arrays.asList("Camera", "Microphone")));
        // Camera, granted, maps to 1, and Microphone, never granted, to -1.
        assertEquals(Arrays.asList(1, -1), status.value);
        Reply request = call("CIMB.octo.permission", "requestPermissions", args("permissions", Arrays.asList("Microphone", "Location")));
        assertNull(request.kind); // answered when the user has chosen
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        // Microphone becomes RECORD_AUDIO and Location becomes ACCESS_FINE_LOCATION, asked with
        // request code 0.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked.requestedPermissions));
        // the system: granted the microphone, the location denied (for now: a reason may still be shown)
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        activity.onRequestPermissionsResult(0, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The microphone grant becomes 1, and the location denial with a reason still to show
        // becomes 0.
        assertEquals(Arrays.asList(1, 0), request.value);
        // the activity still counts the first request as open, so it cancels a second one (empty arrays): answered with an empty list
        Reply cancelled = call("CIMB.octo.permission", "requestPermissions", args("permissions", Arrays.asList("Location")));
        assertEquals("success", cancelled.kind);
        assertEquals(new ArrayList<Integer>(), cancelled.value);
    }

    /** Settings open the app's details screen; unknown methods are not implemented. */
    @Test
    public void permissionSettingsAndUnknownMethod() {
        // openSettings replies true at once and starts the app details screen for a "package:" URI
        // of this app.
        assertEquals(Boolean.TRUE, call("CIMB.octo.permission", "openSettings", null).value);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // An unknown method answers notImplemented.
        assertEquals("notImplemented", call("CIMB.octo.permission", "shouldAsk", null).kind);
    }

    /**
     * Session values every navigator call copies. relose is stored as mobile_jesessionId, and
     * tinyPath names the page push opens.
     */
    private Map<String, Object> session() {
        return args("baseURL", "https://api.test/", "imURL", "im.test", "imAppURL", "imapp.test", "imAppPort", "5222",
                "relose", "JSESSION-1", "cookie", "c=1", "language", "vi", "sys_lang", "en", "sa_open_progress", "2",
                "tinyPath", "accountHome", "magicFlow", "flowA");
    }

    /**
     * The sign-in response as a JSON string. Only the account type varies, so a test can check
     * which fields depend on it.
     */
    private static String signIn(int acctType) {
        return "{\"mobile\":\"0912345678\",\"userPic\":\"pic.png\",\"fullname\":\"Nguyen Van A\",\"shortName\":\"A\","
                + "\"acct_type\":" + acctType + ",\"acct_status\":1,\"maskFlag\":\"0\",\"passcode_time\":3,\"touchId_open\":true,"
                + "\"cardList\":[],\"email\":\"a@test\",\"token\":\"TOKEN-9\",\"certify_type\":2,\"hasUnActiveCard\":true,"
                + "\"resident_status\":\"R\",\"certify_nationality\":\"VN\"}";
    }

    /** Push copies the session into Tiny's storage and opens the Tiny page for a result. */
    @Test
    public void navigatorPushOpensTinyPage() throws Exception {
        Map<String, Object> a = session();
        a.put("signInResponse", signIn(1));
        a.put("customerSetting", "{\"theme\":\"dark\"}");
        a.put("passcodeStatus", "on");
        a.put("gender", 1);
        a.put("certify_type", 2);
        a.put("birthday", "1990-02-03");
        a.put("on_boarding_error", "none");
        a.put("appointment_date", "2024-05-01");
        // push copies the session, the sign-in response and the customer fields into storage, then
        // opens the Tiny page.
        Reply r = call("CIMB.octo.tiny.navigator", "push", a);
        assertEquals("success", r.kind);
        assertEquals("https://api.test/", storage().loadString("baseURL", false));
        assertEquals("JSESSION-1", storage().loadString("mobile_jesessionId", false));
        // language and mobile are read from storage with the flag true and the other keys with
        // false, matching how they were saved.
        assertEquals("vi", storage().loadString("language", true));
        assertEquals("flowA", storage().loadString("magicFlow", false));
        assertEquals("TOKEN-9", storage().loadString("token", false));
        assertEquals("0912345678", storage().loadString("mobile", true));
        // accInfo is built from the sign-in response, where fullname is stored as fullName.
        // SpendAccount takes the same name as real_name.
        org.json.JSONObject accInfo = new org.json.JSONObject(storage().loadString("accInfo", false));
        assertEquals("Nguyen Van A", accInfo.getString("fullName"));
        assertTrue(accInfo.getBoolean("hasUnActiveCard"));
        assertEquals("Nguyen Van A", new org.json.JSONObject(storage().loadString("SpendAccount", false)).getString("real_name"));
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TinyMainActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("accountHome", opened.intent.getStringExtra("tinyXmlPage"));
        // The Tiny activity is opened for a result with request code 5034, and tinyPath is passed
        // as tinyXmlPage.
        assertEquals(5034, opened.requestCode);
    }

    /** Without a sign-in response no account is stored; account type 0 has no card fields; a missing changeinfo keeps the old one; other missing values are stored as null. */
    @Test
    public void navigatorAccountRules() throws Exception {
        Map<String, Object> a = session();
        a.put("signInResponse", "");
        // sync with an empty sign-in response stores no accInfo but still copies the session
        // values.
        call("CIMB.octo.tiny.navigator", "sync", a);
        assertNull(storage().loadString("accInfo", false));
        assertEquals("imapp.test", storage().loadString("imAppURL", false));
        assertNull(shadowOf(activity).getNextStartedActivity()); // only push opens a page
        storage().saveString("changeinfo", "old", false);
        a.put("signInResponse", signIn(0));
        a.put("customerSetting", "{}");
        a.put("passcodeStatus", "off");
        a.put("gender", 0);
        a.put("certify_type", 1);
        a.put("on_boarding_error", "");
        a.put("appointment_date", "");
        call("CIMB.octo.tiny.navigator", "sync", a);
        // Account type 0 leaves hasUnActiveCard out of accInfo even though the sign-in response
        // has it.
        assertFalse(new org.json.JSONObject(storage().loadString("accInfo", false)).has("hasUnActiveCard"));
        // The args carry no changeinfo, so the value saved before the call stays.
        assertEquals("old", storage().loadString("changeinfo", false));
        // a push without cookie and magicFlow overwrites them with null and still opens the page
        a.remove("cookie");
        a.remove("magicFlow");
        assertEquals("success", call("CIMB.octo.tiny.navigator", "push", a).kind);
        assertNull(storage().loadString("cookie", false));
        assertNull(storage().loadString("magicFlow", false));
        assertEquals("accountHome", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("tinyXmlPage"));
    }

    /** Signing out clears the account and the keys listed in allKeys, keeping prefill_data. */
    @Test
    public void sessionClearsAccountInfo() {
        // Five keys are saved, and allKeys lists two of them.
        for (String key : new String[]{"accInfo", "guestFlag", "Img_Tag", "draft", "prefill_data"}) storage().saveString(key, "v", false);
        storage().saveString("allKeys", "draft,prefill_data", false);
        Reply r = call("CIMB.octo.tiny.session", "clearAccInfo", null);
        assertEquals("success", r.kind);
        for (String key : new String[]{"accInfo", "guestFlag", "Img_Tag", "draft"}) assertNull(key, storage().loadString(key, false));
        // draft is listed in allKeys and goes. prefill_data is listed too but is kept.
        assertEquals("v", storage().loadString("prefill_data", false));
        // without allKeys only the account keys go
        storage().removeString("allKeys", false);
        storage().saveString("accInfo", "v", false);
        storage().saveString("draft", "v", false);
        // With allKeys removed, only the account keys are cleared and draft survives.
        call("CIMB.octo.tiny.session", "clearAccInfo", null);
        assertNull(storage().loadString("accInfo", false));
        assertEquals("v", storage().loadString("draft", false));
    }

    /** Dart reads the push token the push service gave the app, and the Tiny device id. */
    @Test
    public void storageTokenAndDeviceId() throws Exception {
        com.umeng.message.PushAgent.getInstance(activity).deliverToken("TOKEN-abc");
        // The token reaches storage asynchronously. The loop polls up to 200 times 10 ms, about
        // two seconds.
        for (int i = 0; i < 200 && !"TOKEN-abc".equals(storage().loadString("device_token", true)); i++) Thread.sleep(10);
        assertEquals("TOKEN-abc", call("CIMB.octo.tiny.storage", "loadDeviceToken", null).value);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((android.telephony.TelephonyManager) activity.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // The id is a UUID whose high half comes from the Android id's hashCode and whose low half
        // comes from the phone device id's hashCode.
        assertEquals(new UUID("9774d56d682e549c".hashCode(), "356938035643809".hashCode()).toString(),
                call("CIMB.octo.tiny.storage", "loadTinyDeviceId", null).value);
        // a phone without a device id: that part is empty
        shadowOf((android.telephony.TelephonyManager) activity.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId(null);
        // With no phone device id, the low half is the empty string's hash.
        assertEquals(new UUID("9774d56d682e549c".hashCode(), "".hashCode()).toString(),
                call("CIMB.octo.tiny.storage", "loadTinyDeviceId", null).value);
    }

    /** A 3DES message from the server is decrypted with the key Dart gives. */
    @Test
    public void tripleDesDecrypts() throws Exception {
        // A 24-character ASCII key gives the 24 bytes DESede needs.
        String key = "0123456789abcdefFEDCBA98";
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"));
        // The message is ECB with PKCS5 padding, Base64 with line breaks as Base64.DEFAULT writes
        // it.
        String message = Base64.encodeToString(cipher.doFinal("OTP 482913 – hết hạn".getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        assertEquals("OTP 482913 – hết hạn", call("CIMB.octo.3des", "decrypt", args("key", key, "message", message)).value);
        // Input that is not Base64 gives an error reply, not an exception.
        assertEquals("error", call("CIMB.octo.3des", "decrypt", args("key", key, "message", "not base64!")).kind);
    }

    /** The device_id plugin answers with the Android id. */
    @Test
    public void deviceIdPlugin() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // getID returns the Android id as set, and any other method is notImplemented.
        assertEquals("a1b2c3d4e5f60718", call("device_id", "getID", null).value);
        assertEquals("notImplemented", call("device_id", "getName", null).kind);
    }
}
