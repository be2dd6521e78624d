/*
 * Tests run the page's script calls window.camera, window.photo, window.video and window.audio,
 * then check the activity request Tiny starts for each one. The test then acts as the host: it
 * writes whatever file the capture or crop screen would have left and passes a result code and
 * intent to t.tiny.onActivityResult. The outcome is read back from the page's `out` object, which
 * the ok/cancelled callbacks fill under one key per call. Content URIs that come back are resolved
 * through MediaProvider, which is registered under the "media" authority and records every row
 * inserted into it in a static list shared by all tests.
 */
package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.valbetor.tiny.CameraActivity;
import cn.valbetor.tiny.R;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyTestSupport;

/** Camera, photo, video and audio capture; the test plays the host that hands results to Tiny.onActivityResult. */
@RunWith(RobolectricTestRunner.class)
public class MediaCaptureTest {

    /**
     * Harness built fresh for each test; it supplies the activity, the Tiny instance and the
     * write/load/script helpers every test here uses.
     */
    private TinyTestSupport t;

    @Before
    public void setUp() throws Exception {
        TinyTestSupport.forgetFileProviderRoots();
        t = new TinyTestSupport();
        // Grants camera, audio and both storage permissions on the shadow application up front, so
        // the capture calls find them already granted.
        shadowOf(t.activity.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // ok(kind) returns a success callback that stores its argument in out[kind];
        // cancelled(kind) returns one that stores the string 'cancelled', so a test can tell the
        // two outcomes apart through a single key.
        t.write("page/index.js", "var out = {};"
                + "function ok(kind) { return function(p) { out[kind] = p; }; }"
                + "function cancelled(kind) { return function() { out[kind] = 'cancelled'; }; }");
        // The page pulls in index.js, which makes out, ok and cancelled globals for every later
        // t.script call.
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head><body/></tml>");
    }

    /**
     * Takes the next activity started for a result from the shadow's queue and removes it, so each
     * call sees the following request; it gives null if nothing is queued.
     */
    private ShadowActivity.IntentForResult asked() {
        return shadowOf(t.activity).getNextStartedActivityForResult();
    }

    /**
     * Makes a solid blue bitmap of the given size, creates any missing parent folders and writes
     * the bitmap as a quality-100 JPEG at that path, in place of what a capture or crop screen
     * would have saved.
     */
    private static void writeJpeg(String path, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /**
     * Goes through the whole round trip with the real CameraActivity: Tiny's request, the shutter
     * tap, the saved file, the media store row and the result delivered to the script.
     */
    @Test
    public void takesAPictureOnTheCameraScreen() throws Exception {
        t.script("window.camera({format: 'jpg'}, ok('camera'), cancelled('camera'))");
        ShadowActivity.IntentForResult request = asked();
        assertEquals(Tiny.REQUEST_CODE_CAMERA, request.requestCode);
        assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());
        String fileName = request.intent.getStringExtra("fileName");
        String filePath = request.intent.getStringExtra("filePath");
        // The name Tiny picks must be "camera", digits and ".jpg"; the path is sent separately in
        // the "filePath" extra, and both are needed to rebuild the full file location.
        assertTrue(fileName, fileName.matches("camera\\d+\\.jpg"));

        // the camera screen, started with the intent Tiny made; the shutter button takes the picture
        MediaProvider.added.clear();
        // The static row list is cleared just before this, because it lives for the whole test
        // run; that makes the row checked below the first one this picture added.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The screen is built with the very intent Tiny sent, so it writes to the name and folder
        // Tiny chose; setup() takes it through create, start and resume so the shutter button
        // exists.
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, request.intent).setup();
        screen.get().findViewById(R.id.takepic_btn).performClick();
        // Lets the picture-taking work queued on the main looper finish before the test checks the
        // result.
        TinyTestSupport.idle();
        assertTrue(screen.get().isFinishing());
        ShadowActivity shadowScreen = shadowOf(screen.get());
        assertEquals(Activity.RESULT_OK, shadowScreen.getResultCode());
        assertEquals(filePath + "/" + fileName, shadowScreen.getResultIntent().getStringExtra("imagePath"));
        assertTrue(new File(filePath, fileName).exists());
        // Taking the picture also adds one media store row whose "_data" column holds the saved
        // file's full path.
        assertEquals(filePath + "/" + fileName, MediaProvider.added.get(0).getAsString("_data"));
        // a name that is already taken gets the new picture
        java.nio.file.Files.write(new File(filePath, fileName).toPath(), "old".getBytes());
        // The file now holds only the 3 bytes "old"; a second screen with the same intent must
        // write over it, so anything longer than 3 bytes proves the new picture replaced the old
        // content.
        ActivityController<CameraActivity> again = Robolectric.buildActivity(CameraActivity.class, request.intent).setup();
        again.get().findViewById(R.id.takepic_btn).performClick();
        TinyTestSupport.idle();
        assertTrue(new File(filePath, fileName).length() > 3);

        // the host hands the result on
        t.tiny.onActivityResult(request.requestCode, shadowScreen.getResultCode(), shadowScreen.getResultIntent());
        TinyTestSupport.idle();
        assertEquals("local://" + filePath + "/" + fileName, t.script("out.camera"));
    }

    /**
     * Covers the camera options: scaling with and without a quality value, crop with a format,
     * crop without one, and the user cancelling.
     */
    @Test
    public void scalesRecompressesAndCropsCameraPictures() throws Exception {
        t.script("window.camera({format: 'jpg', scale: true, width: 100, height: 50, quality: 80}, ok('camera'), cancelled('camera'))");
        ShadowActivity.IntentForResult request = asked();
        String picture = request.intent.getStringExtra("filePath") + "/" + request.intent.getStringExtra("fileName");
        // The result intent is empty, so Tiny can only find the 400x200 picture at the path it
        // chose itself; the file is then rewritten in place at the asked 100x50.
        writeJpeg(picture, 400, 200);
        t.tiny.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent());
        TinyTestSupport.idle();
        assertEquals("local://" + picture, t.script("out.camera"));
        Bitmap scaled = BitmapFactory.decodeFile(picture);
        assertEquals(100, scaled.getWidth());
        assertEquals(50, scaled.getHeight());
        // without a quality the scaled picture is written all the same
        t.script("window.camera({format: 'jpg', scale: true, width: 100, height: 50}, ok('camera'), cancelled('camera'))");
        // Same request without quality: the width check shows the 400x200 file was still rewritten
        // to 100 wide.
        request = asked();
        picture = request.intent.getStringExtra("filePath") + "/" + request.intent.getStringExtra("fileName");
        writeJpeg(picture, 400, 200);
        t.tiny.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent());
        TinyTestSupport.idle();
        assertEquals(100, BitmapFactory.decodeFile(picture).getWidth());

        // with crop the picture goes to the system crop screen first (cropping reads every one of these options)
        t.script("window.camera({format: 'png', crop: true, scale: false, width: 64, height: 64, quality: 90}, ok('cropped'), cancelled('cropped'))");
        // With crop, the camera result is not passed to the script; it starts a second request,
        // the CROP action under REQUEST_CODE_CAMERA_CROP, with outputX taken from width and an
        // output file named for the png format.
        request = asked();
        writeJpeg(request.intent.getStringExtra("filePath") + "/" + request.intent.getStringExtra("fileName"), 300, 300);
        t.tiny.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = asked();
        assertEquals(Tiny.REQUEST_CODE_CAMERA_CROP, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(64, crop.intent.getIntExtra("outputX", 0));
        String cropFile = ((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        assertTrue(cropFile, cropFile.endsWith(".png"));
        // JPEG data is written into the .png crop file, so the header check further down only
        // passes if Tiny rewrites the file in the asked format.
        writeJpeg(cropFile, 64, 64);
        t.tiny.onActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
        TinyTestSupport.idle();
        assertEquals("local://" + cropFile, t.script("out.cropped"));
        // recompressed in the format asked for
        byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(new File(cropFile).toPath()), 4);
        assertEquals("\u0089PNG", new String(head, java.nio.charset.StandardCharsets.ISO_8859_1));

        // options may leave keys out: a crop without a format goes to a new JPEG file, not to the last crop's
        t.script("window.camera({crop: true}, ok('plain'), cancelled('plain'))");
        // Only crop is given: the crop output still gets a .jpg name, so a missing format falls
        // back to JPEG rather than the png used by the crop before.
        request = asked();
        writeJpeg(request.intent.getStringExtra("filePath") + "/" + request.intent.getStringExtra("fileName"), 300, 300);
        t.tiny.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent());
        // This asked() returns the crop request that follows the camera result, not the camera
        // request itself.
        String plain = ((Uri) asked().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        assertTrue(plain, plain.endsWith(".jpg"));

        // the user backs out of the camera
        t.script("window.camera({format: 'jpg'}, ok('late'), cancelled('late'))");
        // A RESULT_CANCELED camera result calls the cancel callback, which stores 'cancelled'.
        request = asked();
        t.tiny.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, new Intent());
        TinyTestSupport.idle();
        assertEquals("cancelled", t.script("out.late"));
    }

    /**
     * Tests the image selector request options and the two ways picked paths are returned.
     */
    @Test
    public void picksPhotosFromTheImageSelector() throws Exception {
        // The script keys are spelled "mutiSelect" and "maxSelect"; they become MODE_MULTI and a
        // select count of 3 on the selector intent.
        t.script("window.photo({mutiSelect: true, maxSelect: 3}, ok('photos'), cancelled('photos'))");
        ShadowActivity.IntentForResult request = asked();
        assertEquals(Tiny.REQUEST_CODE_PHOTO, request.requestCode);
        assertEquals(MultiImageSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(MultiImageSelectorActivity.MODE_MULTI, request.intent.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, -1));
        assertEquals(3, request.intent.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, -1));

        Intent picked = new Intent();
        picked.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")));
        t.tiny.onActivityResult(request.requestCode, Activity.RESULT_OK, picked);
        TinyTestSupport.idle();
        assertEquals("/sdcard/a.jpg,/sdcard/b.jpg", t.script("out.photos.join(',')"));

        // one picture comes back as a local: path
        t.script("window.photo({}, ok('photo'), cancelled('photo'))");
        request = asked();
        assertEquals(MultiImageSelectorActivity.MODE_SINGLE, request.intent.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, -1));
        picked.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList("/sdcard/c.jpg")));
        t.tiny.onActivityResult(request.requestCode, Activity.RESULT_OK, picked);
        TinyTestSupport.idle();
        assertEquals("local:///sdcard/c.jpg", t.script("out.photo"));
    }

    /**
     * Each of several picked photos goes through its own crop screen before one callback receives
     * all the cropped files.
     */
    @Test
    public void cropsEachPickedPhotoInTurn() throws Exception {
        // The picked files are real JPEGs under external storage, so the crop step has actual
        // files to work from.
        String a = android.os.Environment.getExternalStorageDirectory() + "/DCIM/a.jpg";
        String b = android.os.Environment.getExternalStorageDirectory() + "/DCIM/b.jpg";
        writeJpeg(a, 200, 200);
        writeJpeg(b, 200, 200);
        t.script("window.photo({mutiSelect: true, maxSelect: 2, crop: true, scale: false, width: 80, height: 80, format: 'jpg', quality: 70},"
                + " ok('photos'), cancelled('photos'))");
        ShadowActivity.IntentForResult request = asked();
        Intent picked = new Intent();
        picked.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(a, b)));
        t.tiny.onActivityResult(request.requestCode, Activity.RESULT_OK, picked);
        // one crop screen after the other, the last picked first
        java.util.List<String> crops = new ArrayList<>();
        // Each pass takes the crop request queued by the previous result: every one uses
        // REQUEST_CODE_PHOTO_CROP_NOT_FINISH, and the crop file is written before the result so
        // Tiny finds it when the next screen is queued.
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult crop = asked();
            assertEquals(Tiny.REQUEST_CODE_PHOTO_CROP_NOT_FINISH, crop.requestCode);
            String cropFile = ((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
            crops.add(cropFile);
            writeJpeg(cropFile, 80, 80);
            Thread.sleep(2); // crop files are named by the millisecond
            t.tiny.onActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
        }
        TinyTestSupport.idle();
        // The callback array lists the crop files in the same order their screens were requested.
        assertEquals(String.join(",", crops), t.script("out.photos.join(',')"));
    }

    /** The media store of the device: one row for each recording; it keeps the rows apps add. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Every ContentValues passed to insert, in call order; the list is static and so survives
         * across tests.
         */
        static final java.util.List<ContentValues> added = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data"});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), "/sdcard/DCIM/" + uri.getPathSegments().get(0) + uri.getLastPathSegment()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Returns the insert URI with the list size after adding appended, so the first insert
         * gives ".../1", the second ".../2".
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            added.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(added.size()));
        }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Video and audio go to the system recorders; the content URI each returns is resolved through
     * MediaProvider.
     */
    @Test
    public void recordsVideoAndAudioWithTheSystemApps() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A quality of 'high' becomes EXTRA_VIDEO_QUALITY 1 on the capture intent.
        t.script("window.video({quality: 'high'}, ok('video'), cancelled('video'))");
        ShadowActivity.IntentForResult request = asked();
        assertEquals(Tiny.REQUEST_CODE_RECORD_VIDEO, request.requestCode);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, request.intent.getAction());
        assertEquals(1, request.intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
        t.tiny.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/video/12")));
        TinyTestSupport.idle();
        assertEquals("/sdcard/DCIM/video12", t.script("out.video"));

        t.script("window.audio({}, ok('audio'), cancelled('audio'))");
        request = asked();
        assertEquals(Tiny.REQUEST_CODE_RECORD_AUDIO, request.requestCode);
        // The audio request asks for the "audio/amr" type; its URI resolves through the same
        // query, giving "/sdcard/DCIM/audio5".
        assertEquals("audio/amr", request.intent.getType());
        t.tiny.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/audio/5")));
        TinyTestSupport.idle();
        assertEquals("/sdcard/DCIM/audio5", t.script("out.audio"));
    }
}
