/*
 * Runs a one-result scan screen: onCreate builds the preview surface with an optional title, hint
 * and button taken from the intent extras, and onResume starts a decode thread and opens the
 * camera once the surface exists. Preview frames are taken one at a time through a one-shot
 * callback and decoded on the background thread. The outcome is posted back to the UI thread,
 * which either finishes with the text or re-arms the callback for the next frame. The done flag
 * makes finishWith act only once and keeps openCamera from reopening afterwards; onPause releases
 * the camera and stops the decode thread.
 */
package cn.valbetor.plus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.List;

/**
 * Camera scan screen: shows the preview, decodes QR and bar codes from the preview frames and
 * returns the text under the extra "result"; the extra "code" is empty on success, otherwise it
 * says why the screen closed.
 * Extras in: "text" (title), "description" (hint under the preview), "customButton" (label of an
 * extra button; a tap returns result "0").
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Code of the custom button; its result is "0". */
    public static final String CODE_BUTTON = "button";
    /** Code of a scan left with the back key. */
    public static final String CODE_CANCEL = "cancel";
    /** Code of a camera that could not be opened. */
    public static final String CODE_CAMERA = "camera";

    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume opens the camera directly only
     * when it is set, because a surface that already exists gets no new surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Set by the first finishWith; later results and any camera reopen are then ignored.
     */
    private boolean done;
    /**
     * Made anew in each onResume and quit in onPause; decodeHandler posts to its looper.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Used only from the decode thread through decode, which resets it after every frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Intent intent = getIntent();
        String text = intent.getStringExtra("text");
        if (!TextUtils.isEmpty(text)) {
            TextView title = label(text, 18);
            root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setGravity(Gravity.CENTER_HORIZONTAL);
        String description = intent.getStringExtra("description");
        if (!TextUtils.isEmpty(description)) {
            bottom.addView(label(description, 14));
        }
        String customButton = intent.getStringExtra("customButton");
        if (!TextUtils.isEmpty(customButton)) {
            Button button = new Button(this);
            button.setText(customButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The custom button ends the scan with result "0" and code button. Because
                    // that code is not empty, the caller receives RESULT_CANCELED.
                    finishWith("0", CODE_BUTTON);
                }
            });
            bottom.addView(button);
        }
        root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    private TextView label(String text, int size) {
        TextView view = new TextView(this);
        view.setText(text);
        // One-argument setTextSize takes scaled pixels, so sizes 18 and 14 follow the user's font
        // scale.
        view.setTextSize(size);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        // 16 dp in pixels: with density 2.0 this gives 32 px of padding on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        SurfaceHolder holder = surfaceView.getHolder();
        // A surface kept from before the pause gets no new surfaceCreated, so the camera is opened
        // here; otherwise surfaceCreated opens it.
        if (hasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released first and its one-shot callback cleared, so no new frame is
        // handed to the decode thread after it quits.
        closeCamera();
        decodeThread.quit();
        // Only the callback added in onResume's no-surface branch is removed here; while a surface
        // is up, the callback stays registered.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stops a repeated surfaceCreated from opening the camera twice; openCamera also returns
        // early if a camera is open.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        // Does nothing when a camera is already open or the screen has already finished.
        if (camera != null || done) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(displayOrientation());
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-picture focus is set only when the device lists it; otherwise the default
            // focus mode is kept.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Preview must run on the holder before frames arrive. The one-shot callback then
            // hands over a single frame, and onPreviewFrame re-arms it after each failed decode.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            closeCamera();
            finishWith("", CODE_CAMERA);
        }
    }

    /** Turns the back camera's image upright for the current screen rotation. */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // Subtracts the display rotation from the sensor's mounting angle, wrapped into 0..359: a
        // sensor at 90 with the display at 270 gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before release so no frame is delivered for a released
            // camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // A frame that arrives after closeCamera, when camera is null, is ignored.
        if (data == null || camera == null) {
            return;
        }
        // The preview size is read here on the UI thread while the camera is open, then passed to
        // the decode thread with the buffer.
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // Decoding runs off the UI thread. The result is handled back on the UI thread,
                // where camera and done are read and changed.
                final String text = decode(data, width, height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            finishWith(text, "");
                        } else if (camera != null) {
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    /** Decodes one NV21 preview frame; null when it holds no readable code. */
    String decode(byte[] data, int width, int height) {
        // The whole frame is the luminance area, with no crop and no horizontal flip; in NV21 the
        // first width*height bytes are the Y plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reader's state is reset after every frame, on success and on failure alike, so
            // each frame starts fresh.
            reader.reset();
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the scan as a cancel: empty result, code cancel, RESULT_CANCELED.
        finishWith("", CODE_CANCEL);
    }

    private void finishWith(String result, String code) {
        if (done) {
            return;
        }
        done = true;
        Intent data = new Intent();
        data.putExtra("result", result);
        data.putExtra("code", code);
        // An empty code means a scanned result and RESULT_OK. Every other code, the custom button
        // included, gives RESULT_CANCELED.
        setResult(TextUtils.isEmpty(code) ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
