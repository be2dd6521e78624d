/*
 * Runs a full-screen camera screen that shows a live preview, lets the user turn the torch on or
 * off and switch between cameras, and captures one JPEG picture. The picture is rotated to match
 * how the device was held, written to the directory and file name passed in the starting intent,
 * registered in the media store, and its path is handed back as the activity result before the
 * screen finishes. The single camera field is opened in onStart or surfaceCreated, sized and
 * started in surfaceChanged or after a switch, and released on capture, when the surface is
 * destroyed, or in onDestroy. An orientation listener keeps orientationDegrees current, which both
 * turns the on-screen buttons and picks the rotation used when saving. A handler task asks for
 * autofocus every three seconds while the screen is visible.
 */
package cn.valbetor.tiny;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.valbetor.tiny.log.TinyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Created in onCreate and enabled in onStart, disabled in onStop, so orientation tracking only
     * runs while the activity is started.
     */
    private OrientationEventListener orientationListener;
    private ImageView backButton;
    private ImageView takePicButton;
    private ImageView lightOnButton;
    private ImageView lightOffButton;
    private FrameLayout lightLayout;
    private ImageView switchButton;
    private Camera.ShutterCallback shutterCallback;
    private Camera camera;
    /**
     * Only found and shown when the logoType extra is "card"; otherwise it stays null.
     */
    private ImageView logoCard;
    /**
     * Value of the "logoType" intent extra; "card" both shows the card overlay and adds an extra
     * -90 degree turn to the saved picture in some orientations.
     */
    private String logoType;
    private List<float[]> sensorHistory;
    private List<String> focusModes;
    private long lastSensorTime;
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * JPEG bytes from the last capture, kept so savePicture can pass them to saveImage.
     */
    private byte[] pictureData;
    private Bitmap bitmap;
    /**
     * Last device orientation band picked by the orientation listener: 0, 90, 180, 270 or 360 (360
     * is used for the 30 to 60 degree band, not 0). Starts at 0.
     */
    private int orientationDegrees;
    public static final Uri imageUri;
    private String filePath;
    /**
     * Screen size in pixels read once in onCreate; chooseSize compares size ratios to screenWidth
     * / screenHeight and the preview layout is scaled to screenWidth.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Counts accelerometer samples since the last capture, capped at 5 by the sensor listener and
     * reset to 0 in onPictureTaken.
     */
    private int stableCount;
    private int captureCount;
    private Boolean pendingFlag;
    private int cameraCount;
    /**
     * 1 while the camera opened for a back-facing id is in use, 0 after switching to a
     * front-facing camera; it picks the rotation table in saveImage and the direction of the next
     * switch.
     */
    private int facingBack;
    /**
     * Remembered torch choice, so onStart can put the flash mode back after the camera is
     * reopened.
     */
    private boolean torchOn;
    private ObjectAnimator rotateAnimBack;
    private ObjectAnimator rotateAnimTakePic;
    private ObjectAnimator rotateAnimLight;
    private ObjectAnimator rotateAnimSwitch;
    /**
     * Default preview size set in the constructor; the sizes actually used come from chooseSize.
     */
    public int previewWidth;
    public int previewHeight;
    private String fileName;
    private String imagePath;
    /**
     * Set to 0 in the constructor.
     */
    public long lastCaptureTime;
    /**
     * Latest accelerometer readings on the three axes, updated at most once per 200 ms by the
     * sensor listener.
     */
    private float tiltX;
    private float tiltY;
    private float tiltZ;
    private ToneGenerator toneGenerator;
    /**
     * Created in the constructor, so it is bound to the thread that builds the activity;
     * autoFocusTask runs on it.
     */
    Handler handler;
    private final int sampleIntervalMs = 200;
    private final float tiltEpsilon = 0.001F;
    private final int maxAttempts = 3;

    public CameraActivity() {
        filePath = "";
        previewWidth = 320;
        previewHeight = 240;
        imagePath = "";
        fileName = "";
        lastCaptureTime = 0L;
        sensorManager = null;
        sensorListener = null;
        stableCount = 0;
        captureCount = 0;
        tiltThreshold = 0.08F;
        pendingFlag = false;
        cameraCount = 0;
        facingBack = 1;
        torchOn = false;
        orientationDegrees = 0;
        // The autofocus task reposts itself each time it runs, giving one request every 3000 ms
        // until removeCallbacks stops it.
        handler = new Handler();
        autoFocusTask = new Runnable() {
            public void run() {
                autoFocus();
                handler.postDelayed(this, 3000L);
            }
        };
        // Called by the camera at the moment of capture; plays a tone, creating the ToneGenerator
        // on first use and reusing it afterwards.
        shutterCallback = new Camera.ShutterCallback() {
            public void onShutter() {
                if (toneGenerator == null) {
                    toneGenerator = new ToneGenerator(1, 0);
                }

                toneGenerator.startTone(24);
            }
        };
        // JPEG callback passed to takePicture: saves the bytes, stops the autofocus loop, releases
        // the camera and finishes with the result.
        pictureCallback = new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                // Both counters go back to zero so a later capture starts from a fresh count.
                stableCount = 0;
                captureCount = 0;
                TinyLog.i("CameraActivity", "onPictureTaken");
                pictureData = data;

                try {
                    int length = data.length;
                    // savePicture writes the file and sets imagePath, which is null when saving
                    // failed.
                    savePicture();
                    length = pictureData.length;
                    // The focus loop is removed before the camera is released so autoFocus does
                    // not run against a released camera.
                    handler.removeCallbacks(autoFocusTask);
                    releaseCamera();
                    Intent intent = new Intent();
                    intent.putExtra("imagePath", imagePath);
                    // -1 is RESULT_OK, 0 (RESULT_CANCELED) when saving failed. The caller reads
                    // the saved location from the "imagePath" extra.
                    setResult(imagePath != null ? -1 : 0, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private final float tiltThreshold;
    Runnable autoFocusTask;
    private Camera.PictureCallback pictureCallback;

    /**
     * Returns a new bitmap turned by alpha degrees about its origin, with filtering on; the origin
     * bitmap is left as it is.
     */
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRotate(alpha);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        return newBM;
    }

    // Returns the first size whose ratio fits the screen, or the last size examined if none fits
    private Camera.Size chooseSize(List<Camera.Size> sizes, Camera camera, boolean isPreview) {
        Camera mCamera = camera;
        Camera.Parameters parameters = mCamera.getParameters();
        int sizeIndex = -1;
        // An ascending list, or a one-entry list where first and last are equal, goes to the
        // downward walk.
        if (sizes.size() > 0 && ((Camera.Size) sizes.get(0)).width <= ((Camera.Size) sizes.get(sizes.size() - 1)).width) {
            sizeIndex = sizes.size() - 1;
        } else {
            sizeIndex = 0;
        }

        boolean flag = true;
        Camera.Size currentSize;
        if (sizeIndex == sizes.size() - 1) {
            currentSize = null;

            while (flag && sizeIndex > 0) {
                currentSize = sizes.get(sizeIndex);

                try {
                    float ratios = currentSize.height * 1.0F / currentSize.width;
                    // Example: screenWidth 1080 and screenHeight 1920 need a ratio of at least
                    // 0.5625; 1920 x 1080 gives 0.5625 and is taken.
                    if (ratios >= screenWidth * 1.0F / screenHeight) {
                        if (isPreview) {
                            // This sets the size on the Parameters object local to this method;
                            // the caller sets the returned size on its own Parameters.
                            parameters.setPreviewSize(currentSize.width, currentSize.height);
                        } else {
                            parameters.setPictureSize(currentSize.width, currentSize.height);
                        }
                        parameters = null;
                        flag = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (flag) {
                    // Stepping down stops at index 1, so index 0 is never examined in this
                    // direction.
                    --sizeIndex;
                }
            }
        } else {
            currentSize = null;

            // In this direction the last index is never examined.
            while (flag && sizeIndex < sizes.size() - 1) {
                currentSize = sizes.get(sizeIndex);

                try {
                    float ratios = currentSize.height * 1.0F / currentSize.width;
                    if (ratios >= screenWidth * 1.0F / screenHeight) {
                        if (isPreview) {
                            parameters.setPreviewSize(currentSize.width, currentSize.height);
                        } else {
                            parameters.setPictureSize(currentSize.width, currentSize.height);
                        }
                        parameters = null;
                        flag = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (flag) {
                    ++sizeIndex;
                }
            }
        }

        return currentSize;
    }

    /**
     * Decodes the JPEG bytes, rotates them for the camera facing and device orientation, writes
     * them at the given quality to directory/filename, then inserts a media-store row pointing at
     * that path. Returns the inserted row's Uri, or null if any step before the insert throws.
     */
    private Uri saveImage(ContentResolver resolver, String fileNameNoEx, long dateTaken, String directory, String filename, byte[] source, int quality) {
        FileOutputStream fileOutStream = null;
        String filePath = directory + "/" + filename;

        try {
            File dir = new File(directory);
            if (!dir.exists()) {
                // Missing parent directories are created so the file can be made inside them.
                dir.mkdirs();
            }

            File file = new File(directory, filename);
            // An already existing file is written over with the new picture
            if (file.exists() || file.createNewFile()) {
                fileOutStream = new FileOutputStream(file);

                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeByteArray(source, 0, source.length, opt);
                    // When the bytes cannot be decoded the raw bytes are written unchanged, with
                    // no rotation.
                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.reset();
                        // Back camera: orientation 0 or -90 turns by 90, 90 leaves it as is, 180
                        // by -90, 270 by 180, 360 by 90. Example: phone held in the 30 to 60
                        // degree band gives orientationDegrees 360, so the picture is turned 90
                        // degrees.
                        if (facingBack == 1) {
                            if (orientationDegrees != -90 && orientationDegrees != 0) {
                                if (orientationDegrees == 90) {
                                    ;
                                } else if (orientationDegrees == 180) {
                                    matrix.setRotate(-90.0F);
                                } else if (orientationDegrees == 270) {
                                    matrix.setRotate(180.0F);
                                } else if (orientationDegrees == 360) {
                                    matrix.setRotate(90.0F);
                                }
                            } else {
                                matrix.setRotate(90.0F);
                            }
                        } else if (orientationDegrees != -90 && orientationDegrees != 0) {
                            if (orientationDegrees == 90) {
                                ;
                            } else if (orientationDegrees == 180) {
                                matrix.setRotate(90.0F);
                            } else if (orientationDegrees == 270) {
                                matrix.setRotate(180.0F);
                            } else if (orientationDegrees == 360) {
                                matrix.setRotate(270.0F);
                            }
                        } else {
                            matrix.setRotate(270.0F);
                        }

                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // Card pictures taken in orientations other than 90 and 270 get a further
                        // -90 degree turn. Example: back camera at 0 is turned 90, then -90,
                        // ending unrotated.
                        if (logoType != null && logoType.equals("card") && orientationDegrees != 90 && orientationDegrees != 270) {
                            bitmap = rotateBitmap(bitmap, -90.0F);
                        }

                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutStream);
                        if (bitmap != null) {
                            // The decoded bitmap is recycled right after compressing to free its
                            // pixel memory; the field is cleared so it is not used again.
                            bitmap.recycle();
                            bitmap = null;
                        }
                    } else {
                        fileOutStream.write(source);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including the early null returns; errors from
            // close are ignored.
            if (fileOutStream != null) {
                try {
                    fileOutStream.close();
                } catch (Throwable closeError) {
                }
            }

        }

        // The row records title, display name, capture time, JPEG mime type and the absolute file
        // path under the external images Uri.
        ContentValues values = new ContentValues(7);
        values.put("title", fileNameNoEx);
        values.put("_display_name", filename);
        values.put("datetaken", dateTaken);
        values.put("mime_type", "image/jpeg");
        values.put("_data", filePath);
        return resolver.insert(imageUri, values);
    }

    /**
     * Binds the layout's views and their click handlers; must run before onCreate reads
     * surfaceView, which it assigns.
     */
    private void initViews() {
        if (logoType != null && !logoType.equals("")) {
            if (logoType.equals("card")) {
                logoCard = this.findViewById(R.id.logo_card);
            }

            if (logoCard != null) {
                logoCard.setVisibility(View.VISIBLE);
            }
        }

        lightLayout = findViewById(R.id.lightFL);
        backButton = findViewById(R.id.backbtn);
        // The back button behaves like the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CameraActivity.this.onBackPressed();
            }
        });
        takePicButton = findViewById(R.id.takepic_btn);
        takePicButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is disabled until a capture fails or a new surface is created, so
                // repeated taps do not start overlapping captures.
                takePicButton.setEnabled(false);
                takePicture();
            }
        });
        lightOnButton = findViewById(R.id.lighton);
        lightOnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Torch state is stored first so onStart can restore it; the camera field must be
                // non-null here.
                torchOn = true;
                lightOffButton.setVisibility(View.VISIBLE);
                lightOnButton.setVisibility(View.INVISIBLE);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode("torch");
                camera.setParameters(parameters);
            }
        });
        lightOffButton = findViewById(R.id.lightoff);
        lightOffButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                torchOn = false;
                lightOnButton.setVisibility(View.VISIBLE);
                lightOffButton.setVisibility(View.INVISIBLE);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode("off");
                camera.setParameters(parameters);
            }
        });
        // Read once here; the switch handler loops over this many camera ids.
        cameraCount = Camera.getNumberOfCameras();
        switchButton = findViewById(R.id.switch_camera);
        switchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Looks for the first camera whose facing is opposite to the current one, closes
                // the current camera, opens that id and restarts the preview on the same surface
                // holder.
                for (int camIdx = 0; camIdx < cameraCount; ++camIdx) {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(camIdx, cameraInfo);
                    if (facingBack == 1) {
                        // The light controls are hidden while switching toward a front-facing
                        // camera and shown while switching back.
                        lightLayout.setVisibility(View.GONE);
                        if (cameraInfo.facing == 1) {
                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                            }

                            try {
                                camera = Camera.open(camIdx);
                                setCameraDisplayOrientation(Camera.CameraInfo.CAMERA_FACING_FRONT, camera);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If the other camera cannot be opened the activity finishes with
                                // a permission message.
                                finish();
                                Toast.makeText(getBaseContext(), R.string.no_camera_permission, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // facingBack is flipped only once the other camera is open.
                            facingBack = 0;

                            try {
                                setupCameraParameters();
                                // setupCameraParameters already starts the preview once;
                                // startPreview here follows attaching the holder.
                                camera.setPreviewDisplay(surfaceHolder);
                                camera.startPreview();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                // If attaching the holder throws IOException the preview is still
                                // started, without a display.
                                camera.startPreview();
                            }
                            // break stops after the first matching camera, so only one camera is
                            // opened per tap.
                            break;
                        }
                    } else {
                        lightLayout.setVisibility(View.VISIBLE);
                        if (cameraInfo.facing == 0) {
                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                            }

                            try {
                                camera = Camera.open(camIdx);
                                setCameraDisplayOrientation(Camera.CameraInfo.CAMERA_FACING_BACK, camera);
                            } catch (Exception e) {
                                e.printStackTrace();
                                finish();
                                Toast.makeText(getBaseContext(), R.string.no_camera_permission, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            facingBack = 1;

                            try {
                                setupCameraParameters();
                                camera.setPreviewDisplay(surfaceHolder);
                                camera.startPreview();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                camera.startPreview();
                            }
                            break;
                        }
                    }
                }

            }
        });
        surfaceView = findViewById(R.id.surfaceViwe);
        // The light buttons start matching torchOn: only the one that changes the state is shown.
        if (torchOn) {
            lightOffButton.setVisibility(View.VISIBLE);
            lightOnButton.setVisibility(View.INVISIBLE);
        } else {
            lightOffButton.setVisibility(View.INVISIBLE);
            lightOnButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the target from the filePath and fileName extras and saves at quality 100. Example:
     * filePath "/x" and fileName "a.jpg" give imagePath "/x/a.jpg", or null if saveImage returned
     * null.
     */
    private void savePicture() {
        long dateTaken = System.currentTimeMillis();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
        String cameraPath = filePath;
        String filename = fileName;
        String title = filename;
        Uri saved = saveImage(getContentResolver(), title, dateTaken, cameraPath, filename, pictureData, 100);
        imagePath = saved != null ? cameraPath + "/" + filename : null;
    }

    /**
     * Chooses preview and picture sizes, fits the preview view to the screen width, applies the
     * parameters and starts the preview; does nothing when no camera is open.
     */
    private void setupCameraParameters() {
        Camera.Size largest;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> mSupportedPreviewSize = parameters.getSupportedPreviewSizes();
            if (mSupportedPreviewSize != null && !mSupportedPreviewSize.isEmpty()) {
                largest = chooseSize(mSupportedPreviewSize, camera, true);
                if (largest != null) {
                    parameters.setPreviewSize(largest.width, largest.height);
                    // The short side of the preview size is taken as width and the long side as
                    // height, for a portrait layout.
                    int width = largest.width > largest.height ? largest.height : largest.width;
                    int height = largest.width > largest.height ? largest.width : largest.height;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                    // View height keeps the preview's aspect at full screen width. Example:
                    // preview 1280 x 720 on a 1080 wide screen gives 1280 * 1080 / 720 = 1920.
                    layoutParams.height = (int) (height * screenWidth * 1.0F / width);
                    layoutParams.width = screenWidth;
                    layoutParams.addRule(13);
                    surfaceView.setLayoutParams(layoutParams);
                }
            }

            List<Camera.Size> mSupportedPictureSize = parameters.getSupportedPictureSizes();
            if (mSupportedPictureSize != null && !mSupportedPictureSize.isEmpty()) {
                largest = chooseSize(mSupportedPictureSize, camera, false);
                if (largest != null) {
                    parameters.setPictureSize(largest.width, largest.height);
                }
            }

            parameters.setPictureFormat(256);

            try {
                // A rejected parameter set is only logged; the preview still starts with whatever
                // the camera accepted.
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }

            camera.startPreview();
        }

    }

    /**
     * Stops and releases the camera and clears the field so later calls see no camera.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

    }

    public void takePicture() {
        TinyLog.i("CameraActivity:time---->1.0", System.currentTimeMillis() + "");
        if (camera != null) {
            try {
                // The raw-data callback is null; only the shutter tone and the JPEG callback are
                // used.
                camera.takePicture(shutterCallback, (Camera.PictureCallback) null, pictureCallback);
            } catch (Exception e) {
                e.printStackTrace();
                if (camera != null) {
                    camera.stopPreview();
                    camera.startPreview();
                    // After a failure the camera is released and the field cleared, so later
                    // calls see no camera.
                    camera.release();
                    camera = null;
                    takePicButton.setEnabled(true);
                }

                TinyLog.i("CameraActivity", "exception:" + e.getMessage());
            }
        }

    }

    /**
     * Computes the preview rotation from the display rotation and the camera's mounting
     * orientation. Front: (orientation + degrees) % 360, then (360 - result) % 360 to undo
     * mirroring; back: (orientation - degrees + 360) % 360. Example: back camera at 90 with
     * rotation 1 (90 degrees) gives 0; front camera at 270 with rotation 0 gives (360 - 270) % 360
     * = 90.
     */
    public void setCameraDisplayOrientation(int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The id passed here is used as a camera index for getCameraInfo.
        Camera.getCameraInfo(cameraId, info);
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case 0:
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
        }

        int result;
        if (info.facing == 1) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(result);
    }

    /**
     * Requests one autofocus pass without a callback, only when the camera lists the "auto" focus
     * mode; a failure releases the camera and re-enables the capture button.
     */
    public void autoFocus() {
        if (camera != null) {
            try {
                if (camera.getParameters().getSupportedFocusModes() != null && camera.getParameters().getSupportedFocusModes().contains("auto")) {
                    camera.autoFocus((Camera.AutoFocusCallback) null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (camera != null) {
                    camera.stopPreview();
                    camera.startPreview();
                    camera.release();
                    camera = null;
                    takePicButton.setEnabled(true);
                }

            }
        }

    }

    /**
     * Synchronized on the activity; clears the preview callback before release so no frame is
     * delivered to a released camera.
     */
    public void closeCamera() {
        synchronized (this) {
            try {
                if (camera != null) {
                    camera.stopPreview();
                    camera.setPreviewCallback((Camera.PreviewCallback) null);
                    camera.release();
                    camera = null;
                }
            } catch (Exception e) {
                TinyLog.i("TAG", e.getMessage());
            }

        }
    }

    /**
     * Sets up a full-screen window, records the screen size, reads the logoType, fileName and
     * filePath extras, builds the views, then attaches the surface callback, the accelerometer and
     * orientation listeners and the first autofocus post.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(1);
        this.getWindow().setFlags(1024, 1024);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        System.out.println("屏幕的宽和高:" + screenWidth + "--" + screenHeight);
        setContentView(R.layout.tiny_camera);
        Intent intent = this.getIntent();
        logoType = intent.getStringExtra("logoType");
        fileName = intent.getStringExtra("fileName");
        filePath = intent.getStringExtra("filePath");
        // initViews runs before getHolder because it is what assigns surfaceView.
        initViews();
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(3);
        sensorHistory = new ArrayList();
        sensorManager = (SensorManager) this.getSystemService("sensor");
        sensorListener = new SensorEventListener() {
            // Readings are taken at most once every 200 ms; each kept reading raises stableCount
            // until it reaches 5.
            public void onSensorChanged(SensorEvent event) {
                long now = System.currentTimeMillis();
                if (now - lastSensorTime >= 200L) {
                    lastSensorTime = now;
                    tiltX = event.values[0];
                    tiltY = event.values[1];
                    tiltZ = event.values[2];
                    if (stableCount < 5) {
                        ++stableCount;
                    }
                }

            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // The listener is registered once here and unregistered in onStop.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(1), 3);
        orientationListener = new OrientationEventListener(this, 2) {
            // Maps the raw angle into bands: 30-60 gives 360, 70-110 gives 270, 160-200 gives 180,
            // 240-300 gives 90, 320-340 gives 0. Angles between bands, such as 20 or 65, return
            // early and keep the previous value.
            public void onOrientationChanged(int orientation) {
                if (orientation != -1) {
                    int frontDegrees = 0;
                    if (orientation < 60 && orientation > 30) {
                        frontDegrees = 360;
                    } else if (orientation > 70 && orientation < 110) {
                        frontDegrees = 270;
                    } else if (orientation > 160 && orientation < 200) {
                        frontDegrees = 180;
                    } else if (orientation > 240 && orientation < 300) {
                        frontDegrees = 90;
                    } else if (orientation > 320 && orientation < 340) {
                        frontDegrees = 0;
                    } else {
                        return;
                    }

                    // Each button animates from the old band to the new one over 700 ms; new
                    // animators replace the old references so onDestroy can cancel the latest
                    // ones.
                    if (orientationDegrees != frontDegrees) {
                        rotateAnimBack = ObjectAnimator.ofFloat(backButton, "Rotation", new float[]{(float) orientationDegrees, (float) frontDegrees});
                        rotateAnimTakePic = ObjectAnimator.ofFloat(takePicButton, "Rotation", new float[]{(float) orientationDegrees, (float) frontDegrees});
                        rotateAnimLight = ObjectAnimator.ofFloat(lightLayout, "Rotation", new float[]{(float) orientationDegrees, (float) frontDegrees});
                        rotateAnimSwitch = ObjectAnimator.ofFloat(switchButton, "Rotation", new float[]{(float) orientationDegrees, (float) frontDegrees});
                        rotateAnimBack.setDuration(700L).start();
                        rotateAnimTakePic.setDuration(700L).start();
                        rotateAnimLight.setDuration(700L).start();
                        rotateAnimSwitch.setDuration(700L).start();
                        orientationDegrees = frontDegrees;
                    }
                }

            }
        };
        // onStart removes and reposts this task, so only one focus chain is pending.
        handler.postDelayed(autoFocusTask, 3000L);
    }

    /**
     * Releases the camera and cancels any running button rotations before the activity is torn
     * down.
     */
    protected void onDestroy() {
        closeCamera();
        if (rotateAnimBack != null) {
            rotateAnimBack.cancel();
            rotateAnimBack = null;
        }

        if (rotateAnimTakePic != null) {
            rotateAnimTakePic.cancel();
            rotateAnimTakePic = null;
        }

        if (rotateAnimLight != null) {
            rotateAnimLight.cancel();
            rotateAnimLight = null;
        }

        if (rotateAnimSwitch != null) {
            rotateAnimSwitch.cancel();
            rotateAnimSwitch = null;
        }

        this.setRequestedOrientation(1);
        super.onDestroy();
    }

    /**
     * Re-arms orientation tracking and the focus loop, opens the default camera if none is open,
     * and reapplies the remembered torch mode.
     */
    protected void onStart() {
        super.onStart();
        if (orientationListener != null) {
            orientationListener.enable();
        }

        pendingFlag = false;
        // Removing first keeps a single pending focus chain even when onStart runs more than once.
        handler.removeCallbacks(autoFocusTask);
        handler.postDelayed(autoFocusTask, 3000L);
        if (camera == null) {
            try {
                camera = Camera.open();
                setCameraDisplayOrientation(Camera.CameraInfo.CAMERA_FACING_BACK, camera);
                // Camera.open() is treated as the back camera, so the switch logic and light
                // controls reset to that state.
                facingBack = 1;
                lightLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                Toast.makeText(getBaseContext(), R.string.no_camera_permission, Toast.LENGTH_SHORT).show();
            }
        }

        // Also covers the case where the open above threw, so a missing camera always ends the
        // activity.
        if (camera == null) {
            finish();
            Toast.makeText(getBaseContext(), R.string.no_camera_permission, Toast.LENGTH_SHORT).show();
        } else {
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(torchOn ? "torch" : "off");
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Stops orientation tracking, the accelerometer listener and the focus loop while the activity
     * is not visible.
     */
    protected void onStop() {
        super.onStop();
        if (orientationListener != null) {
            orientationListener.disable();
        }

        if (sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }

        // Both references are cleared after unregistering, so the sensor listener is not reused.
        sensorManager = null;
        sensorListener = null;
        handler.removeCallbacks(autoFocusTask);
    }

    /**
     * Called when the surface gets its size: picks sizes, scales the view, attaches the holder and
     * starts the preview. Any exception here releases the camera and clears the field.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> mSupportedPreviewSize = parameters.getSupportedPreviewSizes();
                Camera.Size largest;
                if (mSupportedPreviewSize != null && !mSupportedPreviewSize.isEmpty()) {
                    largest = chooseSize(mSupportedPreviewSize, camera, true);
                    if (largest != null) {
                        parameters.setPreviewSize(largest.width, largest.height);
                        int picwidth = largest.width > largest.height ? largest.height : largest.width;
                        int picheight = largest.width > largest.height ? largest.width : largest.height;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                        // Same scaling as setupCameraParameters: the long side of the preview over
                        // its short side, times screenWidth.
                        params.height = (int) (screenWidth * picheight * 1.0F / picwidth);
                        params.width = screenWidth;
                        params.addRule(13);
                        surfaceView.setLayoutParams(params);
                    }
                }

                List<Camera.Size> mSupportedPictureSize = parameters.getSupportedPictureSizes();
                if (mSupportedPictureSize != null && mSupportedPictureSize.size() > 0) {
                    largest = chooseSize(mSupportedPictureSize, camera, false);
                    if (largest != null) {
                        parameters.setPictureSize(largest.width, largest.height);
                    }
                }

                parameters.setPictureFormat(256);

                try {
                    camera.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                camera.setPreviewDisplay(holder);
                camera.startPreview();
                // The supported focus modes are kept from the parameters read above.
                focusModes = parameters.getSupportedFocusModes();
            } catch (Exception exception) {
                camera.release();
                camera = null;
                exception.printStackTrace();
            }
        }

    }

    /**
     * Re-enables the capture button for a fresh surface and opens the default camera if none is
     * open; sizing and preview start wait for surfaceChanged.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        TinyLog.i("CameraActivity", "surfaceCreated");
        takePicButton.setEnabled(true);
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                Toast.makeText(getBaseContext(), R.string.no_camera_permission, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * The camera is released with the surface, so a later surfaceCreated reopens it.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        TinyLog.i("CameraActivity", "surfaceDestroyed");
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

    }

    static {
        // Pictures are registered under the external images collection of the media store.
        imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
}
