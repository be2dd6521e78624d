/*
 * Drives the script's Request object against a real HTTP server on a random loopback port, and
 * checks both what the server received and what reached the page's callbacks. The page's send
 * helper copies the options onto a new Request and wires success, error and transferred to fill
 * the global out object. The handle method logs every incoming request in seen by path, then
 * answers from replies or with a default body. Each test runs script through await and then reads
 * seen, so the logging always happens before the client sees any reply. The server is created in
 * setUp and stopped in tearDown, so each test gets a fresh port.
 */
package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.security.KeyStore;
import java.security.Security;
import java.util.zip.ZipEntry;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.TinyTestSupport;
import cn.valbetor.tiny.net.NetClient;
import cn.valbetor.tiny.net.NetClientConfig;

/** The script's Request object against an HTTP server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * Harness that loads the page and evaluates script in it. It is rebuilt for every test in
     * setUp.
     */
    private TinyTestSupport t;
    private HttpServer server;
    private String base;
    /** what the server saw last, by path */
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    /**
     * Canned reply bodies by path. A path with no entry gets 'reply to ' plus the method. Both
     * maps are concurrent because the server's handler thread writes to them while the test thread
     * reads.
     */
    private final Map<String, byte[]> replies = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. A backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single root context sends every path to handle, which tells the endpoints apart by
        // itself.
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        t = new TinyTestSupport();
        // send copies every option (url, method, data, timeout, options, ssl, replaceCookies) onto
        // the Request as properties and returns it unsent, so a test can add headers before
        // calling send(). On success out gets body and headers, on error it gets 'message|type',
        // and on progress it keeps the latest percent.
        t.write("page/index.js", "var out = {};"
                + "function send(options) {"
                + "  var r = new Request();"
                + "  for (var k in options) { r[k] = options[k]; }"
                + "  r.success = function(body, headers) { out.body = body; out.headers = headers; };"
                + "  r.error = function(message, type) { out.error = message + '|' + type; };"
                + "  r.transferred = function(percent) { out.percent = percent; };"
                + "  return r;"
                + "}");
        // Loading the page runs index.js, which defines out and send in the page's global scope.
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head><body/></tml>");
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, so the port is released before the next test.
        server.stop(0);
    }

    /**
     * Runs on the server's thread for every request, on both the plain and the HTTPS server. It
     * records the request before doing anything else, so seen holds even a /slow request that the
     * client has already given up on. /slow is held back 1.5 s, /login sets a session cookie,
     * /missing answers 404 and every other path answers 200.
     */
    private void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is read in full before the reply is sent. For a GET it is empty, which leaves
        // nothing after the newline in the log entry.
        in.transferTo(body);
        // Log format: 'METHOD URI type=… token=… cookie=…', then a newline and the body. The URI
        // includes the query, for example 'GET /items?page=2'. A missing header prints as null,
        // which the tests check, as in type=null.
        seen.put(path, exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " type=" + exchange.getRequestHeaders().getFirst("Content-Type")
                + " token=" + exchange.getRequestHeaders().getFirst("X-Token")
                + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie")
                + "\n" + body.toString(StandardCharsets.UTF_8));
        if (path.equals("/slow")) {
            try {
                // This delay is longer than the 300 ms timeout that reportsFailuresWithTheirKind
                // sets, so the client gives up first.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (path.equals("/login")) {
            exchange.getResponseHeaders().add("Set-Cookie", "session=s42; Path=/");
        }
        // Fallback body: for example a DELETE with no canned reply gets 'reply to DELETE'.
        byte[] reply = replies.getOrDefault(path, ("reply to " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8));
        int status = path.equals("/missing") ? 404 : 200;
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        // The exact byte length is sent as a fixed-length body. A length of 0 would make this
        // server switch to chunked encoding, but every reply here has at least one byte.
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * Resets out, runs the script, then polls until either callback has written, and returns the
     * body or 'error:' plus the error text. Clearing out first means a result left over from an
     * earlier request cannot end the wait early. Only body and error end the wait; a transferred
     * call on its own does not.
     */
    private Object await(String js) throws InterruptedException {
        t.script("out = {};");
        t.script(js);
        TinyTestSupport.waitFor(() -> Boolean.TRUE.equals(t.script("out.body !== undefined || out.error !== undefined")));
        // For example, a 404 whose type is undefined comes back as 'error:404|undefined'.
        return t.script("out.body !== undefined ? out.body : 'error:' + out.error");
    }

    @Test
    public void sendsEachMethodWithItsParametersAndHeaders() throws Exception {
        // For a GET the data string becomes the query, so the server sees /items?page=2 with no
        // body and no Content-Type. The header added after send() created the request still
        // travels, as token=t1.
        assertEquals("reply to GET", await("var r = send({url: '" + base + "/items', method: 'get', data: 'page=2'});"
                + "r.addHeader('X-Token', 't1'); r.send();"));
        assertTrue(seen.get("/items"), seen.get("/items").startsWith("GET /items?page=2 type=null token=t1"));
        // Either spelling of the header name is accepted. Each header value is an array, hence the
        // [0].
        assertEquals("text/plain; charset=utf-8", t.script("out.headers['Content-type'] ? out.headers['Content-type'][0] : out.headers['Content-Type'][0]"));

        // A POST with string data goes as a form body. The log shows the urlencoded type with a
        // UTF-8 charset, and the raw pairs follow the newline.
        assertEquals("reply to POST", await("send({url: '" + base + "/form', method: 'post', data: 'name=An'}).send();"));
        assertTrue(seen.get("/form"), seen.get("/form").startsWith("POST /form type=application/x-www-form-urlencoded; charset=UTF-8 token=null"));
        assertTrue(seen.get("/form"), seen.get("/form").endsWith("\nname=An"));

        // Object data together with a JSON Content-Type header is serialised, so {id: 7} arrives
        // as {"id":7}.
        assertEquals("reply to PUT", await("var r = send({url: '" + base + "/json', method: 'put', data: {id: 7}});"
                + "r.addHeader('Content-Type', 'application/json'); r.send();"));
        assertTrue(seen.get("/json"), seen.get("/json").startsWith("PUT /json type=application/json token=null"));
        assertTrue(seen.get("/json"), seen.get("/json").endsWith("\n{\"id\":7}"));

        // A DELETE with no data still reaches the server with its full path.
        assertEquals("reply to DELETE", await("send({url: '" + base + "/items/7', method: 'delete'}).send();"));
        assertTrue(seen.get("/items/7").startsWith("DELETE /items/7 "));
    }

    @Test
    public void uploadsFilesAsMultipartWithProgress() throws Exception {
        File photo = new File(t.activity.getCacheDir(), "avatar.txt");
        Files.write(photo.toPath(), "picture bytes".getBytes(StandardCharsets.UTF_8));
        // With a file option the POST becomes multipart. The file part goes out with the name
        // avatar and the file's own filename. user=7 becomes a plain field, whose value follows
        // the blank line after its part headers.
        assertEquals("reply to POST", await("send({url: '" + base + "/upload', method: 'post', data: 'name=avatar&user=7',"
                + " file: 'file://" + photo.getAbsolutePath() + "'}).send();"));
        String request = seen.get("/upload");
        assertTrue(request, request.contains("type=multipart/form-data"));
        assertTrue(request, request.contains("name=\"avatar\"; filename=\"avatar.txt\""));
        assertTrue(request, request.contains("picture bytes"));
        assertTrue(request, request.contains("name=\"user\"") && request.contains("\r\n\r\n7\r\n"));
        // The progress callback's last value is 100 once the whole upload has been sent.
        assertEquals(100, t.script("out.percent"));
    }

    @Test
    public void downloadsToAFileAndUpdatesResourcesFromAZip() throws Exception {
        replies.put("/report", "the report".getBytes(StandardCharsets.UTF_8));
        Object body = await("send({url: '" + base + "/report', method: 'get', options: {download: 'true', savePath: 'docs/report.txt'}}).send();");
        File saved = new File(t.activity.getExternalCacheDir(), "download/docs/report.txt");
        assertEquals("local://" + saved.getPath(), body);
        assertEquals("the report", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        replies.put("/update.zip", zip("page/new.js", "var fresh = true;"));
        // A zip reply with content-type zip is unpacked into the assets folder under the external
        // Documents dir, and success gets 'ok'.
        assertEquals("ok", await("send({url: '" + base + "/update.zip', method: 'get', options: {'content-type': 'zip'}}).send();"));
        File assets = new File(t.activity.getExternalFilesDir("Documents"), "assets");
        assertEquals("var fresh = true;", new String(Files.readAllBytes(new File(assets, "page/new.js").toPath()), StandardCharsets.UTF_8));

        // an entry that climbs out of the asset folder is refused
        replies.put("/evil.zip", zip("../outside.js", "bad"));
        // The refusal arrives through success as the body text, not through error: await would
        // otherwise have put 'error:' in front of it.
        assertEquals("解压出错", await("send({url: '" + base + "/evil.zip', method: 'get', options: {'content-type': 'zip'}}).send();"));
        // Nothing has been written next to the assets folder.
        assertTrue(!new File(assets.getParentFile(), "outside.js").exists());
    }

    /**
     * Builds a one-entry zip in memory. The entry name is stored exactly as given, so
     * '../outside.js' keeps its parent step.
     */
    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Test
    public void keepsTheServersCookiesForLaterRequests() throws Exception {
        // The client stores the Set-Cookie from /login and sends it again with /account.
        await("send({url: '" + base + "/login', method: 'post', data: 'user=an'}).send();");
        await("send({url: '" + base + "/account', method: 'get'}).send();");
        assertTrue(seen.get("/account"), seen.get("/account").contains("cookie=session=s42"));
        // a request that does not take part in the cookies sends none
        await("send({url: '" + base + "/public', method: 'get', replaceCookies: false}).send();");
        // replaceCookies: false keeps the stored session off this request, so the server logs
        // cookie=null.
        assertTrue(seen.get("/public"), seen.get("/public").contains("cookie=null"));
    }

    @Test
    public void reportsFailuresWithTheirKind() throws Exception {
        assertEquals("error:404|undefined", await("send({url: '" + base + "/missing', method: 'get'}).send();"));
        // The 300 ms timeout is shorter than /slow's 1.5 s delay. A timeout gives the
        // socket-timeout text with type 1.
        assertEquals("error:" + t.activity.getString(R.string.request_socketTimeout) + "|1",
                await("send({url: '" + base + "/slow', method: 'get', timeout: 300}).send();"));
        int closed;
        // Binding port 0 and closing the socket straight away leaves a port that nothing listens
        // on, so the connection is refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Object refused = await("send({url: 'http://127.0.0.1:" + closed + "/x', method: 'get'}).send();");
        // A refused connection gives the generic request-exception text, possibly with detail
        // after it, and type 0. That is why only the start and the end are checked.
        assertTrue(String.valueOf(refused), String.valueOf(refused).startsWith("error:" + t.activity.getString(R.string.request_exception)));
        assertTrue(String.valueOf(refused), String.valueOf(refused).endsWith("|0"));
    }

    @Test
    public void trustsHttpsServersOnlyThroughTheKeystores() throws Exception {
        // a server on loopback with a certificate of its own
        File dir = java.nio.file.Files.createTempDirectory("tls").toFile();
        File serverStore = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(new File(java.lang.System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", serverStore.getPath(), "-storepass", "secret1", "-keypass", "secret1").inheritIO().start();
        // Exit code 0 means the keystore file was written.
        assertEquals(0, keytool.waitFor());
        KeyStore serverKeys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new java.io.FileInputStream(serverStore)) {
            serverKeys.load(in, "secret1".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(serverKeys, "secret1".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // There are no trust managers: the server only presents its own key and asks nothing of
        // the client.
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.start();
        String secure = "https://127.0.0.1:" + https.getAddress().getPort();
        // These JVM-wide settings are saved so the finally block can put them back for later
        // tests.
        String keystoreType = Security.getProperty("keystore.type");
        String trustAlgorithm = Security.getProperty("ssl.TrustManagerFactory.algorithm");
        // Everything inside this block changes process-wide security properties or the shared
        // NetClient, and the finally block undoes each change.
        try {
            // the app's keystore (raw/octo, the default "ssl") holds no certificate of this server: refused,
            // BKS being the device's keystore type
            Security.setProperty("keystore.type", "BKS");
            // The handshake fails before any HTTP request is made, so handle never logs /balance.
            Object refused = await("send({url: '" + secure + "/balance', method: 'get'}).send();");
            assertTrue(String.valueOf(refused), String.valueOf(refused).startsWith("error:" + t.activity.getString(R.string.request_exception)));
            assertTrue(String.valueOf(refused), String.valueOf(refused).endsWith("|0"));
            assertEquals(null, seen.get("/balance"));
            // a keystore name the app did not configure
            Object unknown = await("send({url: '" + secure + "/balance', method: 'get', ssl: 'nope'}).send();");
            // For an unknown ssl name only the error prefix is checked.
            assertTrue(String.valueOf(unknown), String.valueOf(unknown).startsWith("error:"));

            // without certificate pinning the device's own trusted certificates count as well; the
            // host has this server's certificate among them
            KeyStore trusted = KeyStore.getInstance("PKCS12", "SUN");
            // load(null, null) creates an empty store to fill.
            trusted.load(null, null);
            trusted.setCertificateEntry("server", serverKeys.getCertificate("server"));
            File trustFile = new File(dir, "trusted.p12");
            try (OutputStream out = new FileOutputStream(trustFile)) {
                trusted.store(out, "secret2".toCharArray());
            }
            // The JVM's default trust store now holds just this server's certificate.
            java.lang.System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
            java.lang.System.setProperty("javax.net.ssl.trustStorePassword", "secret2");
            java.lang.System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            Security.setProperty("ssl.TrustManagerFactory.algorithm", "SunX509");
            // This static is shared across tests, which is why the finally block sets it back to
            // true.
            NetClientConfig.httpsVerifyCertificate = false;
            assertEquals("reply to GET", await("send({url: '" + secure + "/balance', method: 'get', data: 'account=1'}).send();"));
            // 43 characters cover exactly 'GET /balance?account=1 type=null token=null' and stop
            // before the cookie part.
            assertEquals("GET /balance?account=1 type=null token=null", seen.get("/balance").substring(0, 43));

            // no keystores configured at all
            NetClient.getInstance(t.activity, null).setKeystore(null);
            // With the keystore unset the request fails without connecting. The message is
            // 'keystore is not set' and there is no type.
            assertEquals("error:keystore is not set|undefined", await("send({url: '" + secure + "/balance', method: 'get'}).send();"));
        } finally {
            NetClientConfig.httpsVerifyCertificate = true;
            // Restores the keystore id from TinyConfig on the shared client, so later HTTPS tests
            // see the usual setting.
            NetClient.getInstance(t.activity, null).setKeystore(cn.valbetor.tiny.TinyConfig.keystoreId);
            Security.setProperty("keystore.type", keystoreType);
            Security.setProperty("ssl.TrustManagerFactory.algorithm", trustAlgorithm);
            java.lang.System.clearProperty("javax.net.ssl.trustStore");
            java.lang.System.clearProperty("javax.net.ssl.trustStorePassword");
            java.lang.System.clearProperty("javax.net.ssl.trustStoreType");
            https.stop(0);
        }
    }
}
