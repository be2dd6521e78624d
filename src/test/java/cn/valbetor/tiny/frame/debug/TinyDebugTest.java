/*
 * Tests TinyDebug's link to the IDE. Each test writes a one-tab frame whose only page has the id
 * home, starts a TinyActivity and builds a TinyDebug over the top frame's Tiny. The first test
 * calls the private starttml by reflection and then plays both sides of a server socket. The
 * second feeds reload a partial command and then a resource command whose zip is served by a
 * loopback HTTP server. stop() closes the debug link and clears DEBUG_WITH_IDE, because both would
 * outlive the test.
 */
package cn.valbetor.tiny.frame.debug;

import static cn.valbetor.tiny.frame.FrameTestSupport.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.FrameTestSupport;
import cn.valbetor.tiny.frame.TinyActivity;
import cn.valbetor.tiny.frame.TinyFrame;

/**
 * IDE debug mode. The UDP discovery (broadcast) is never run here: the test starts where the
 * IDE's choice lands (starttml with the IDE's url, ip and port) and plays the IDE on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class TinyDebugTest {

    /**
     * Held in a field so stop() can close it even when a test fails midway.
     */
    TinyDebug debug;

    @Before
    public void frame() throws Exception {
        reset();
        write("main.xml", "<frame><tabBar><tab selected=\"true\"><navigator><page url=\"app/home.tml\"/></navigator></tab></tabBar></frame>");
        write("app/home.tml", "<tml id=\"home\"><body><text>Home</text></body></tml>");
    }

    @After
    public void stop() {
        cleanUp();
        if (debug != null) {
            debug.stop();
        }
        TinyConfig.DEBUG_WITH_IDE = false;
    }

    TinyDebug ide() {
        TinyActivity activity = start(TinyActivity.class).get();
        // Assigning debug inside the return means every TinyDebug made by a test is stopped in
        // teardown.
        return debug = new TinyDebug(activity, top().getTiny());
    }

    @Test
    public void starttmlLoadsTheIdePageAndServesItsSocket() throws Exception {
        // Port 0 picks a free port, and binding to loopback with a backlog of 1 admits only the
        // device's single connection.
        try (ServerSocket ide = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            HashMap<String, String> choice = new HashMap<>();
            choice.put("url", "file:///main.xml");
            choice.put("ip", "127.0.0.1");
            choice.put("port", String.valueOf(ide.getLocalPort()));
            // starttml is private, so reflection calls it with the url, ip and port map that the
            // IDE's choice would carry.
            Method starttml = TinyDebug.class.getDeclaredMethod("starttml", HashMap.class);
            starttml.setAccessible(true);
            starttml.invoke(ide(), choice);
            waitFor(FrameTestSupport::loaded);
            pass(3000);   // the socket opens 3 s after the page
            // After the 3 s pass, accept waits at most 10 s and throws SocketTimeoutException if
            // the device never connects.
            ide.setSoTimeout(10000);
            try (Socket device = ide.accept()) {
                // The short read timeout lets read() alternate between the socket and running the
                // main looper, where the device's sends are posted.
                device.setSoTimeout(200);
                StringBuilder heard = new StringBuilder();
                // heard keeps everything received, so later searches also find text that arrived
                // with an earlier read.
                read(device, heard, "keepAlive");
                TinyFrame.executeScriptToTop("console.print('hello ide')");
                read(device, heard, "aGVsbG8gaWRl");   // the page's console line, Base64
                OutputStream out = device.getOutputStream();
                // The po command asks the device to evaluate the script; its reply carries the
                // root element's id attribute, home here.
                out.write("{\"command\":\"po\",\"content\":\"document.getDocumentElement().attributeForName('id')\"}".getBytes(StandardCharsets.UTF_8));
                out.flush();
                read(device, heard, "{\"command\":\"debug\",\"msg\":\"home\",\"base64\":\"false\"}");
            }
        }
    }

    /** Reads what the device sends (running the main looper meanwhile) until it contains the text. */
    static void read(Socket device, StringBuilder heard, String text) throws Exception {
        InputStream in = device.getInputStream();
        byte[] buffer = new byte[4096];
        long end = System.currentTimeMillis() + 10000;
        // The whole buffer is searched each time, because the expected text can be split across
        // two reads.
        while (heard.indexOf(text) < 0 && System.currentTimeMillis() < end) {
            try {
                int n = in.read(buffer);
                if (n > 0) heard.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
            } catch (SocketTimeoutException e) {
                pass(20);
            }
        }
        // The failure message includes everything heard, to show what the device did send.
        assertTrue(text + " in " + heard, heard.indexOf(text) >= 0);
    }

    @Test
    public void zipResourceCommandUpdatesTheTopPage() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("app/home.tml"));
            out.write("<tml id=\"updated\"><body><text>New</text></body></tml>".getBytes(StandardCharsets.UTF_8));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/u.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            exchange.getResponseBody().write(zip.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            TinyDebug ide = ide();
            top().getTiny().load(new URL("file:///main.xml"));
            waitFor(FrameTestSupport::loaded);
            // Truncated JSON; the assertion on the next line shows the page is left as it was.
            ide.reload("{\"command\":\"zip\"");   // not a whole command: nothing happens
            assertEquals("home", top().getNavigator().topFragment.tmlId);
            String command = "{\"command\":\"resource\",\"type\":\"zip\",\"path\":\"u.zip\",\"url\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/u.zip\"}";
            // The join waits at most 10 s; after it, waitFor polls until the reloaded page reports
            // the id updated.
            Thread receiver = new Thread(() -> ide.reload(command));   // as the socket's receiver thread does
            receiver.start();
            receiver.join(10000);
            waitFor(() -> "updated".equals(top().getNavigator().topFragment.tmlId));
            assertEquals("updated", top().getNavigator().topFragment.tmlId);
            // The downloaded archive is kept under assets/ with the command's path as its name.
            assertTrue(new File(top().context.getExternalFilesDir("Documents"), "assets/u.zip").exists());
        } finally {
            server.stop(0);
        }
    }
}
