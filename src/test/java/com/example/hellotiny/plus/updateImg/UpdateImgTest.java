/*
 * Runs script's UpdateImIcon updateImg() against an HttpServer bound to loopback. Each test starts
 * the server with a fixed status and reply and runs the upload on a fresh blank EmbedPage. It then
 * compares the log and the recorded request line. The server records every request as "METHOD path
 * body", so the form encoding script's fields get is checked exactly.
 */
package com.example.hellotiny.plus.updateImg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.valbetor.embed.EmbedPage;
import cn.valbetor.tiny.TinyTestSupport;

/**
 * Script's {@code new UpdateImIcon()} posts the avatar form (username, flow, photo) to the url
 * script gave, here a server on loopback, and script's success gets the server's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateImgTest {

    /**
     * Made by serve() per test and stopped in stop(). It stays null in a test that never calls
     * serve().
     */
    private HttpServer server;
    /**
     * One entry per request the server handles, in arrival order.
     */
    private final List<String> received = new ArrayList<>();

    @After
    public void stop() {
        // stop(0) closes at once and frees the port for the next test.
        if (server != null) server.stop(0);
    }

    private String serve(final int status, final String reply) throws Exception {
        // Port 0 asks the system for a free port, and backlog 0 takes the system's default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path is handled here. The handler records the request and then answers with the
        // same status and reply.
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The base URL carries the port the system picked.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Runs the upload on a blank page and polls until the log is non-empty, then returns it. The
     * base64 text 'aGk+' contains a '+' so its form encoding shows in the body.
     */
    static Object upload(EmbedPage page, String url) throws Exception {
        page.blank();
        page.js("var u = new UpdateImIcon(); u.mobile = '0900'; u.flow = 'avatar'; u.base64 = 'aGk+'; u.url = '" + url + "';"
                + " u.success = function (r) { log.push('ok:' + r); }; u.error = function (m) { log.push('err:' + m); };"
                + " u.updateImg();");
        TinyTestSupport.waitFor(() -> !"".equals(page.t.tiny.executeScript("log.join(',')")));
        return page.js("log.join(',')");
    }

    @Test
    public void theAvatarFormReachesTheServerAndItsReplyReachesSuccess() throws Exception {
        String url = serve(200, "{\"saved\":true}") + "/avatar";
        assertEquals("ok:{\"saved\":true}", upload(new EmbedPage(), url));
        assertEquals(1, received.size());
        // mobile goes out as username and base64 as photo. The '+' is encoded as %2B, as form
        // encoding requires.
        assertEquals("POST /avatar username=0900&flow=avatar&photo=aGk%2B", received.get(0));
    }

    @Test
    public void anyHttpStatusIsSuccessAndAnUnreachableUrlIsError() throws Exception {
        // A 500 status still goes to success with the reply body, since only the body is passed
        // on.
        String url = serve(500, "busy");
        assertEquals("ok:busy", upload(new EmbedPage(), url));
        // The server is stopped but the same URL is reused, so the connection is refused and
        // script hears error.
        server.stop(0);
        String log = (String) upload(new EmbedPage(), url);
        assertTrue(log, log.startsWith("err:"));
    }
}
