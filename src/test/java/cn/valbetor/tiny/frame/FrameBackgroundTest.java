/*
 * Starts a TinyActivity on a frame file whose tabs and tab bar name background images, a
 * nine-patch image and a zipped frame animation. It then draws the tabs and waits until the images
 * have loaded. The test then checks the sizes the bitmaps get, that a missing image leaves its
 * layer empty, and the tab bar's animation. The second test draws a tab with two-coloured borders
 * and reads single pixels to check which colour lands on which side. cleanUp runs after each test.
 */
package cn.valbetor.tiny.frame;

import static cn.valbetor.tiny.frame.FrameTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.valbetor.tiny.frame.dom.view.FrameDocument;
import cn.valbetor.tiny.frame.dom.view.FrameElement;
import cn.valbetor.tinyframe.R;

/** Background images, nine-patch images and frame animations of frame elements. */
@RunWith(RobolectricTestRunner.class)
public class FrameBackgroundTest {

    /**
     * Encodes a size-by-size RGB PNG; its pixels are left at zero, so it is black.
     */
    static byte[] png(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @After
    public void cleanUpFrames() {
        cleanUp();
    }

    @Test
    public void framesLoadTheirBackgroundImages() throws Exception {
        // Starts the frame state over before files are written.
        reset();
        writeBytes("img/tab@2x.png", png(40));   // png/jpg names get NetClientConfig.resStuff
        writeBytes("img/btn@2x.png", png(30));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A zip of two 10-pixel PNGs, f0 and f1, to serve as the frames of the animation.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < 2; i++) {
                out.putNextEntry(new ZipEntry("f" + i + ".png"));
                out.write(png(10));
            }
        }
        writeBytes("img/spin.zip", zip.toByteArray());
        write("app/home.tml", "<tml><body><text>Home</text></body></tml>");
        String page = "<navigator><page url=\"app/home.tml\"/></navigator>";
        // The tab bar gets the zip with 100 ms per frame. t1 gets a nine-patch image with an inset
        // of 4, and t2 names an image that was never written.
        write("main.xml", "<frame><tabBar id=\"bar\" style=\"background-am: url(img/spin.zip) 100\">"
                + "<tab id=\"t0\" selected=\"true\" style=\"background-image: url(img/tab.png)\">" + page + "</tab>"
                + "<tab id=\"t1\" style=\"background9-image: url(img/btn.png) 4\">" + page + "</tab>"
                + "<tab id=\"t2\" style=\"background-image: url(img/gone.png)\">" + page + "</tab></tabBar></frame>");
        TinyActivity activity = start(TinyActivity.class, "url", "file:///main.xml").get();
        waitFor(FrameTestSupport::loaded);
        // Lets the frame lay out before the tabs are drawn.
        pass(700);
        ViewGroup tabs = activity.findViewById(R.id.rg_tab);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).draw(canvas);   // the renderer's part: drawing asks for the images
        }
        FrameDocument doc = top().getCurDocument();
        FrameElement t0 = (FrameElement) doc.getElementById("t0");
        FrameElement t1 = (FrameElement) doc.getElementById("t1");
        FrameElement t2 = (FrameElement) doc.getElementById("t2");
        // The images load asynchronously after the draw asks for them.
        waitFor(() -> t0.backgroundBitmap.bitmap != null && t1.pseudoBitmap.bitmap != null);
        // The 40-pixel @2x file is scaled by 160/320 to 20 pixels.
        assertEquals("rescaled from 320 to 160 dpi", 20, t0.backgroundBitmap.bitmap.getWidth());
        // The nine-patch bitmap keeps its 30 pixels.
        assertEquals(30, t1.pseudoBitmap.bitmap.getWidth());
        // The 4 after the URL is the nine-patch inset.
        assertEquals(4, t1.pseudoBitmap.getSize());
        assertNull("a missing image leaves the layer empty", t2.backgroundBitmap.bitmap);
        View bar = ((FrameElement) doc.getElementById("bar")).getView();
        // The animation drawable can be set before all its frames are added, so the test waits for
        // both.
        waitFor(() -> bar.getBackground() instanceof AnimationDrawable && ((AnimationDrawable) bar.getBackground()).getNumberOfFrames() == 2);
        AnimationDrawable frames = (AnimationDrawable) bar.getBackground();
        assertEquals(2, frames.getNumberOfFrames());
        assertEquals(100, frames.getDuration(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabBordersTakeTheSidesTheCssGivesThem() throws Exception {
        reset();
        write("app/home.tml", "<tml><body><text>Home</text></body></tml>");
        // top and bottom red, left and right blue
        write("main.xml", "<frame><tabBar><tab id=\"t0\" selected=\"true\" style=\"border-width: 4; border-color: #ff0000 #0000ff\">"
                + "<navigator><page url=\"app/home.tml\"/></navigator></tab></tabBar></frame>");
        TinyActivity activity = start(TinyActivity.class, "url", "file:///main.xml").get();
        waitFor(FrameTestSupport::loaded);
        pass(700);
        View tab = ((ViewGroup) activity.findViewById(R.id.rg_tab)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(tab.getWidth(), tab.getHeight(), Bitmap.Config.ARGB_8888);
        tab.draw(new Canvas(bitmap));
        // One pixel in from the left edge, inside the 4-pixel border, must be blue. drawBorders
        // maps the spec's crosswise fields back, so a swap here would show red.
        assertEquals(Color.BLUE, bitmap.getPixel(1, tab.getHeight() / 2));
        // One pixel down from the top, in the middle, must be red.
        assertEquals(Color.RED, bitmap.getPixel(tab.getWidth() / 2, 1));
    }
}
