/*
 * Runs several script objects in a page that defines only a global out and an element with id box.
 * Each test evaluates script through TinyTestSupport, then inspects either what the script wrote
 * into out or what Robolectric's shadows recorded: started intents, sensor listeners, permission
 * requests and package queries. Callbacks that go through the main looper are flushed with idle
 * calls before out is read.
 */
package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.RecognizerIntent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.TinyTestSupport;
import com.yanzhenjie.permission.PermissionActivity;

/** QuickLook, SMS, Shake, SpeechRecognition, JSONParser, Event and dispatchEvent. */
@RunWith(RobolectricTestRunner.class)
public class ScriptObjectsTest {

    private TinyTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new TinyTestSupport();
        t.write("page/index.js", "var out = {};");
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head><body><div id=\"box\"/></body></tml>");
    }

    @Test
    public void parsesJsonText() {
        // parseFromString returns an ordinary script object, so nested arrays and objects can be
        // indexed straight away.
        assertEquals(2, t.script("new JSONParser().parseFromString('{\"a\": [1, 2], \"b\": {\"c\": \"d\"}}').a[1]"));
        assertEquals("d", t.script("new JSONParser().parseFromString('{\"b\": {\"c\": \"d\"}}').b.c"));
        // text that is not JSON gives undefined
        assertEquals("undefined", t.script("typeof new JSONParser().parseFromString('{not json')"));
    }

    /**
     * One listener registration, three dispatches: an Event of type other, an object with no type,
     * and {type: 'refresh'}. The joined list must be exactly 'refresh', so a wrong type or a
     * missing type neither reaches the listener nor throws.
     */
    @Test
    public void dispatchesEventsByTheirType() {
        // (createEvent with initEvent reaching a listener: DocumentApiTest)
        t.script("var box = document.getElementById('box'); out.got = [];"
                + "box.addEventListener('refresh', function(e) { out.got.push(e.type); });"
                + "var other = new Event(); other.initEvent('other'); box.dispatchEvent(other);"
                + "box.dispatchEvent({});"
                + "box.dispatchEvent({type: 'refresh'});");
        // only the plain object whose type has a listener got through
        assertEquals("refresh", t.script("out.got.join()"));
    }

    @Test
    public void opensTheSmsComposer() {
        // the first send asks for the permission; the message reaches the composer once it is granted
        t.script("var asked = new SMS(); asked.to = '10010'; asked.message = 'first'; asked.send();");
        // The first send starts the permission library's activity. The test builds that activity
        // from the captured intent so it can answer the request by hand.
        Activity ask = Robolectric.buildActivity(PermissionActivity.class, shadowOf(t.activity).getNextStartedActivity()).setup().get();
        shadowOf(ask).getNextStartedActivity(); // the system's permission dialog
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        // The permissions are granted in the shadow application before the result callback runs,
        // so any later permission check also passes.
        shadowOf(t.activity.getApplication()).grantPermissions(request.requestedPermissions);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the grant is answered after 100 ms
        // The composer intent is started from the page's activity, not from the permission
        // activity.
        Intent first = shadowOf(t.activity).getNextStartedActivity();
        assertEquals("smsto:10010", first.getDataString());
        assertEquals("first", first.getStringExtra("sms_body"));

        // With the permission already granted, the second send starts the composer at once, with
        // no permission activity in between.
        shadowOf(t.activity.getApplication()).grantPermissions("android.permission.SEND_SMS");
        t.script("var sms = new SMS(); sms.to = '10086'; sms.message = 'balance'; sms.send();");
        Intent intent = shadowOf(t.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:10086", intent.getDataString());
        assertEquals("balance", intent.getStringExtra("sms_body"));
    }

    @Test
    public void opensAFileInAViewerByItsType() throws Exception {
        TinyTestSupport.forgetFileProviderRoots();
        // The page refers to '/docs/terms.pdf', which resolves under external storage, so the file
        // is created there.
        File doc = new File(Environment.getExternalStorageDirectory(), "docs/terms.pdf");
        doc.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("%PDF-1.4".getBytes("UTF-8"));
        }
        // open reports back before the next script runs, since out.ok is read straight afterwards.
        t.script("var look = new QuickLook();"
                + "look.success = function(m) { out.ok = m; }; look.error = function(m) { out.error = m; };"
                + "look.open({path: '/docs/terms.pdf', type: 'pdf'});");
        assertEquals("文件打开成功", t.script("out.ok"));
        Intent intent = shadowOf(t.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The short type pdf maps to the MIME type application/pdf on an ACTION_VIEW intent.
        assertEquals("application/pdf", intent.getType());

        // Each failure below comes through error with its own fixed text: no type field, a type
        // outside the supported list (zip), and a path with no file behind it.
        t.script("look.open({path: '/docs/terms.pdf'})");
        assertEquals("缺少文件类型字段type", t.script("out.error"));
        t.script("look.open({path: '/docs/terms.pdf', type: 'zip'})");
        assertEquals("不支持该文件类型", t.script("out.error"));
        t.script("look.open({path: '/docs/none.pdf', type: 'pdf'})");
        assertEquals("该路径下不存在待打开文件", t.script("out.error"));
    }

    @Test
    public void reportsTheStartAndEndOfAShake() throws Exception {
        // the detector listens through the application's sensor manager
        SensorManager sensors = (SensorManager) t.activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        // A shadow accelerometer is added to the application's SensorManager so that Shake has a
        // sensor to register with when start() runs.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // end receives an error argument. An 'end:' with nothing after it means end was called
        // with an empty string.
        t.script("var shake = new Shake(); shake.begin = function() { out.begin = true; };"
                + "shake.end = function(error) { out.end = 'end:' + error; }; shake.start();");

        // A still sample at 0, then a jump to 20 on all axes 150 ms later, is read as the start of
        // a shake.
        shake(sensors, accelerometer, 0);
        Thread.sleep(150); // the detector times samples by the wall clock
        shake(sensors, accelerometer, 20);
        TinyTestSupport.idle();
        assertEquals(true, t.script("out.begin"));
        Thread.sleep(600);
        // An unchanged reading after 600 ms of quiet reports the end.
        shake(sensors, accelerometer, 20);
        TinyTestSupport.idle();
        assertEquals("end:", t.script("out.end"));

        // once stopped, shakes reach the page no more
        t.script("out = {}; shake.stop();");
        // After stop, even a large change to -20 sets nothing in out.
        Thread.sleep(150);
        shake(sensors, accelerometer, -20);
        TinyTestSupport.idle();
        assertEquals("undefined", t.script("typeof out.begin"));
    }

    /**
     * Sends one accelerometer event to every registered listener. It has the same value on x, y
     * and z and is stamped with the current elapsed time.
     */
    private static void shake(SensorManager sensors, Sensor accelerometer, float value) {
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {value, value, value}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }

    @Test
    public void recognisesSpeechThroughTheSystemRecognizer() {
        // no recognizer on the device
        assertEquals(false, t.script("new SpeechRecognition().isSupport()"));
        // With no recognizer installed, start() goes straight to error with the nonsupport text.
        t.script("var speech = new SpeechRecognition(); speech.title = 'Say it';"
                + "speech.success = function(text) { out.text = text; }; speech.error = function(m) { out.error = m; };"
                + "speech.start();");
        assertEquals(t.activity.getString(R.string.nonsupport_identification), t.script("out.error"));

        // the host installs a recognizer
        ResolveInfo recognizer = new ResolveInfo();
        // Registering a ResolveInfo for the recognize-speech intent is enough to turn isSupport to
        // true.
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        recognizer.activityInfo.name = "com.example.voice.Recognize";
        shadowOf(t.activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        assertEquals(true, t.script("speech.isSupport()"));
        t.script("speech.start()");
        Intent asked = shadowOf(t.activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // The title set before start() travels as EXTRA_PROMPT.
        assertEquals("Say it", asked.getStringExtra(RecognizerIntent.EXTRA_PROMPT));

        Intent answer = new Intent();
        // The result carries two candidates, and only the first reaches success.
        answer.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("xin chao", "xin chào")));
        // Request code 1234 is passed directly and the text still arrives, so the result reaches
        // the page without the code that start() used.
        t.tiny.onActivityResult(1234, Activity.RESULT_OK, answer);
        TinyTestSupport.idle();
        assertEquals("xin chao", t.script("out.text"));
    }
}
