/*
 * Drives ShowPicAct under Robolectric by building it from an intent that carries the picture's
 * path and the bounds of the thumbnail it grows from. Simulated time on the main looper is then
 * advanced so the zoom animations can run. Both tests check that closing is deferred: a tap or a
 * back press starts the zoom-out, and the activity reports finishing only after more simulated
 * time has passed.
 */
package com.valbetor.openfire.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.valbetor.openfire.R;
import com.valbetor.openfire.view.SmoothTouchImgV;

/** A chat picture opens full screen from its thumbnail and zooms back out before closing. */
@RunWith(RobolectricTestRunner.class)
public class ShowPicActTest {

    /**
     * setup() creates, starts and resumes the activity, so its layout and picture view exist when
     * this returns. The extras are fixed, so every test zooms from the same 140 by 105 rectangle
     * at 20, 300.
     */
    private ShowPicAct open(String picPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPicAct.class)
                .putExtra("picPath", picPath).putExtra("locationX", 20).putExtra("locationY", 300)
                .putExtra("width", 140).putExtra("height", 105);
        return Robolectric.buildActivity(ShowPicAct.class, intent).setup().get();
    }

    private static SmoothTouchImgV picture(ShowPicAct activity) {
        // Relies on the picture view being the first child of the view-area layout; the cast fails
        // if anything else sits there.
        return (SmoothTouchImgV) ((LinearLayout) activity.findViewById(R.id.ll_viewArea)).getChildAt(0);
    }

    private static void pass(long ms) {
        // Robolectric's paused main looper runs only what is posted within the given span, so
        // animations and delayed posts advance here without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsThePictureThenZoomsOutOnTap() throws Exception {
        // A 400 by 300 bitmap saved as PNG gives the activity a real file to decode; its width of
        // 400 is checked below to show that this file is what the view displays.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShowPicAct activity = open(file.getPath());
        SmoothTouchImgV picture = picture(activity);
        assertEquals(400, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        pass(400); // zoomed in: the picture on black
        assertEquals(Color.BLACK, ((ColorDrawable) picture.getBackground()).getColor());
        picture.performClick();
        // The background turns transparent at once on the tap, before any time passes, while the
        // activity stays open until the zoom-out has run.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) picture.getBackground()).getColor());
        assertFalse("closes only when zoomed out", activity.isFinishing());
        // After another 400 ms the zoom-out has finished and the activity has finished itself.
        pass(400);
        assertTrue(activity.isFinishing());
    }

    /** Back zooms out the same way before closing, also while the zoom-in still runs. */
    @Test
    public void backZoomsOutBeforeClosing() {
        // No file exists at this path; the test only needs the activity to open and close, not to
        // show a picture.
        ShowPicAct activity = open("/no/such/picture.png");
        // 100 ms is shorter than the 400 ms given to the zoom-in in the other test, so back
        // arrives while the zoom-in is still running.
        pass(100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        pass(400);
        assertTrue(activity.isFinishing());
    }
}
