/*
 * Tests NetClient's resource cache and RequestProcessor's readers. setUp resets the client
 * singleton, draws a small red PNG and serves it from a loopback HTTP server under two paths, one
 * labelled image/png and one text/plain, counting the hits on each. The cache test loads the same
 * page twice and compares those counts. send pushes one request through the client and turns its
 * listener callback into a string, so the test can compare bodies and error messages directly.
 */
package cn.valbetor.tiny.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.TinyTestSupport;
import cn.valbetor.tiny.util.DigestUtil;

/** NetClient's resource cache and RequestProcessor's file:, local: and http readers. */
@RunWith(RobolectricTestRunner.class)
public class NetClientTest {

    private TinyTestSupport t;
    private HttpServer server;
    private String base;
    private final AtomicInteger logoHits = new AtomicInteger();
    private final AtomicInteger plainHits = new AtomicInteger();
    private byte[] logo;

    @Before
    public void setUp() throws Exception {
        // the client is a process singleton; each test starts with the one its own Tiny makes
        java.lang.reflect.Field instance = NetClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        t = new TinyTestSupport();
        logo = png(8, 8);
        // Port 0 picks a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", exchange -> {
            // The hit counters tell a fetch over the network apart from a read from the cache.
            logoHits.incrementAndGet();
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, logo.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(logo);
            }
        });
        // The same bytes as the logo, but labelled text/plain.
        server.createContext("/plain.png", exchange -> {
            plainHits.incrementAndGet();
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, logo.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(logo);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Compressing a solid red bitmap yields a valid PNG of the given size to serve or store.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void servesImagesAgainFromTheFileCache() throws Exception {
        String page = "<tml><body><img src=\"" + base + "/logo.png\"/><img src=\"" + base + "/plain.png\"/></body></tml>";
        // The file cache names an entry by the MD5 of its full URL.
        File cached = new File(t.activity.getCacheDir(), DigestUtil.MD5(base + "/logo.png"));
        t.load("page/one.tml", page);
        // Waiting on both conditions ensures the first page has finished both of its requests
        // before the cached bytes are compared.
        TinyTestSupport.waitFor(() -> cached.exists() && plainHits.get() == 1);
        assertArrayEquals(logo, Files.readAllBytes(cached.toPath()));

        t.load("page/two.tml", page);
        // By the time plain.png is hit a second time, the second page has also asked for the logo,
        // so a logo count still at 1 means the cache served it.
        TinyTestSupport.waitFor(() -> plainHits.get() == 2);
        // the image came from the cache; the reply that was no image type was fetched again
        assertEquals(1, logoHits.get());
        assertEquals(2, plainHits.get());
    }

    /** Sends one request through the client and waits for its answer: the body, or "error:" and the message. */
    private String send(String uri) throws InterruptedException {
        NetClient client = NetClient.getInstance(t.activity, null);
        Request request = new Request(uri, client);
        AtomicReference<Object> answer = new AtomicReference<>();
        request.addListener(new RequestListener() {
            public void onData(Object serializeObject) { }
            public void onData(byte[] body, Header[] headers) { answer.set(body); }
            // The error text is the message, then a bar, then the first extra info value.
            public void onError(Object message, Object... info) { answer.set("error:" + message + "|" + info[0]); }
            public void onProgress(long progress) { }
            public void onTransferred(long total, long current) { }
        });
        client.sendPacket(request);
        TinyTestSupport.waitFor(() -> answer.get() != null);
        Object value = answer.get();
        // ISO-8859-1 maps each byte to one char, so a binary body survives the round trip back to
        // bytes with getBytes.
        return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.ISO_8859_1) : (String) value;
    }

    @Test
    public void readsAssetsStorageAndLocalFiles() throws Exception {
        // file: names an asset of the app ...
        InputStream asset = t.activity.getAssets().open("progress.tml");
        assertEquals(new String(asset.readAllBytes(), StandardCharsets.ISO_8859_1), send("file:///progress.tml"));
        // ... whose pictures carry the @2x mark, so "logo.png" is looked for as "logo@2x.png"
        assertEquals("error:" + t.activity.getString(R.string.request_fileNotFound) + "|2", send("file:///icons/logo.png"));
        // ... or a file on the device's storage
        t.write("notes/today.txt", "shopping list");
        File stored = new File(t.activity.getExternalFilesDir("Documents"), "assets/notes/today.txt");
        assertEquals("shopping list", send("file://" + stored.getAbsolutePath()));

        // local: names a file; pictures come back re-encoded at a quarter of their size
        File photo = new File(t.activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png(400, 200));
        }
        byte[] reduced = send("local://" + photo.getAbsolutePath()).getBytes(StandardCharsets.ISO_8859_1);
        Bitmap bitmap = BitmapFactory.decodeByteArray(reduced, 0, reduced.length);
        // 400 by 200 pixels comes back as 400 / 4 = 100 by 200 / 4 = 50.
        assertEquals(100, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());
        assertEquals("shopping list", send("local://" + stored.getAbsolutePath()));
        // A missing local file is reported through onError with the not-found message.
        assertTrue(send("local:///no/such/file.txt").startsWith("error:" + t.activity.getString(R.string.request_fileNotFound)));
    }
}
