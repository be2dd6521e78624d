/*
 * Checks how page resources are found and loaded. put() places binary files in the hot-update
 * folder getExternalFilesDir("Documents")/assets and write() places text; images are stored under
 * @2x names and asked for by their plain names. The first test loads a page whose style sheet
 * variant sets a background image, a nine-patch and a frame zip. It waits for the background
 * loads, then draws the box once, since background and nine-patch load on first draw. The other
 * tests call getResourceUrl directly and check that a missing script or image does not stop the
 * page.
 */
package cn.valbetor.tiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.tml.dom.impl.ImageElement;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Resource URLs resolve to the hot-update folder first, and a page's scripts, styles, images, nine-patches and frame zips load. */
@RunWith(RobolectricTestRunner.class)
public class TinyResourceTest {

    /**
     * An empty transparent PNG of the given size is enough for the size checks made after
     * decoding.
     */
    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Same folder as TinyTestSupport.write, but for raw bytes.
     */
    private static void put(TinyTestSupport t, String path, byte[] data) throws Exception {
        File file = new File(t.activity.getExternalFilesDir("Documents"), "assets/" + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    @Test
    public void loadsThePageResources() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("page/index.css", "#box { width: 10; }");
        t.write("page/index_ad.css", "#box { width: 100; height: 60; background-image: url(bg.png);"
                + " background9-image: url(nine.png) 4; background-am: url(frames.zip) 100000; }");
        t.write("page/index.js", "var loaded = 'yes';");
        put(t, "page/logo@2x.png", png(8, 6));
        put(t, "page/bg@2x.png", png(10, 10));
        put(t, "page/nine@2x.png", png(12, 12));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Two entries, frame0.png and frame1.png, so the animation should report two images.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < 2; i++) {
                out.putNextEntry(new ZipEntry("frame" + i + ".png"));
                out.write(png(4, 4));
                out.closeEntry();
            }
        }
        put(t, "page/frames.zip", zip.toByteArray());
        t.load("page/index.tml", "<tml><head><style href=\"index.css\"/><script src=\"index.js\"/></head>"
                + "<body><div id=\"box\"/><img id=\"logo\" src=\"logo.png\"/></body></tml>");
        TmlDocument doc = t.tiny.getTinyContext().getCurDocument();
        ImageElement logo = (ImageElement) doc.getElementById("logo");
        TmlElement box = (TmlElement) doc.getElementById("box");
        TinyTestSupport.Condition fetched = () -> logo.getBitmap() != null && box.amBackground != null && box.amBackground.images != null;
        // waitFor returns after its own limit even when the condition fails, so the loop allows up
        // to six such waits.
        for (int i = 0; i < 6 && !fetched.holds(); i++) TinyTestSupport.waitFor(fetched); // six loads on a busy machine
        // the background and the nine-patch are fetched when the box is first drawn
        box.getRenderable().draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        TinyTestSupport.Condition drawn = () -> box.background.image != null && box.background9.image != null;
        for (int i = 0; i < 6 && !drawn.holds(); i++) TinyTestSupport.waitFor(drawn);

        assertEquals("yes", t.script("loaded"));
        // the device's variant of the style sheet (index_ad.css) is the one applied
        assertEquals(100, ((Number) t.script("document.getElementById('box').getStyle('width')")).intValue());
        // images from files are scaled from the 320 dpi they are drawn for to the screen's density
        float scale = (float) NetClientConfig.densityDpi / NetClientConfig.resDensityDpi;
        // The cast truncates: at 480 dpi the 8-pixel logo becomes 12 pixels, at 400 dpi 8 * 1.25
        // gives 10.
        assertEquals((int) (8 * scale), logo.getBitmap().getWidth());
        assertEquals((int) (10 * scale), box.background.image.getWidth());
        assertEquals(2, box.amBackground.images.size());
        // The nine-patch keeps its stored 12-pixel width, unlike the logo and background.
        assertEquals(12, box.background9.image.getWidth());
    }

    @Test
    public void resolvesToTheHotUpdateFolderBeforeTheAssets() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        TinyContext context = t.tiny.getTinyContext();
        URI base = new URI("file:///page/index.tml");
        // nothing in the hot-update folder: the asset URL stays
        assertEquals("file:///progress.tml", context.getResourceUrl(null, new URI("file:///progress.tml")).toString());
        // A relative URL is resolved against the base; the result prints with a single slash after
        // file:.
        assertEquals("file:/page/img/icon.png", context.getResourceUrl(base, new URI("img/icon.png")).toString());

        t.write("progress.tml", "<tml/>");
        put(t, "page/img/icon@2x.png", png(1, 1));
        File documents = new File(t.activity.getExternalFilesDir("Documents"), "assets");
        // Once the file exists in the hot-update folder, the returned URI points at it instead.
        assertEquals(new File(documents, "progress.tml").toURI(), context.getResourceUrl(null, new URI("file:///progress.tml")));
        // images are looked up under their @2x name
        assertEquals(new File(documents, "page/img/icon@2x.png").toURI(), context.getResourceUrl(base, new URI("img/icon.png")));
    }

    @Test
    public void aMissingScriptOrImageLeavesThePageLoading() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("page/index.js", "var loaded = 'yes';");
        t.load("page/index.tml", "<tml><head><script src=\"gone.js\"/><script src=\"index.js\"/></head>"
                + "<body><img id=\"logo\" src=\"gone.png\"/></body></tml>");
        assertTrue(t.states.contains(StateListener.TML_SCRIPTS_LOADED));
        assertEquals("yes", t.script("loaded"));
        // gone.js never loaded, yet index.js after it ran and the page still reached the
        // scripts-loaded state.
        assertEquals(true, t.script("typeof missing == 'undefined'"));
        ImageElement logo = (ImageElement) t.tiny.getTinyContext().getCurDocument().getElementById("logo");
        // The image still gets a renderable, so layout goes on; only the bitmap stays null.
        assertNotNull(logo.getRenderable());
        assertEquals(null, logo.getBitmap());
    }
}
