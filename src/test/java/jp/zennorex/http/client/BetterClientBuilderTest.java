/*
 * Runs a JDK HttpServer on a free loopback port before each test and records the method, raw
 * query, Content-Type and body of the last request. The tests build requests with
 * BetterClientBuilder and compare those records with what should have been sent. The handler
 * answers /empty with 204 and no body, /missing with 404 and a Japanese text, and any other path
 * with 200 and a small JSON text, all in UTF-8. This also lets the tests check how Response
 * exposes status and body.
 */
package jp.zennorex.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import jp.zennorex.http.client.agency.RequestParam;
import jp.zennorex.http.client.core.Response;

/** The news tasks' HTTP client: what reaches a server for form, multipart and GET requests, and what comes back. */
public class BetterClientBuilderTest {

    private HttpServer server;
    private String base;
    /**
     * The handler writes these on a server thread and the assertions read them on the test thread;
     * volatile makes the writes visible there once get() has returned.
     */
    private volatile String method, query, type;
    private volatile byte[] body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            method = ex.getRequestMethod();
            query = ex.getRequestURI().getRawQuery();
            type = ex.getRequestHeaders().getFirst("Content-Type");
            // The body is read for every path, so a GET records an empty array rather than null.
            body = ex.getRequestBody().readAllBytes();
            if (ex.getRequestURI().getPath().equals("/empty")) {
                // A length of -1 sends no body at all, as a 204 requires.
                ex.sendResponseHeaders(204, -1);   // no body
                ex.close();
                return;
            }
            boolean missing = ex.getRequestURI().getPath().equals("/missing");
            byte[] answer = (missing ? "見つかりません" : "{\"status\":1,\"text\":\"晴れ\"}").getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, which is larger than the character count for the
            // Japanese text.
            ex.sendResponseHeaders(missing ? 404 : 200, answer.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void formPostSendsUrlEncodedUtf8AndReadsTheAnswer() throws Exception {
        Response response = BetterClientBuilder.getInstance()
                .to(base + "/api/get_tts")
                .param("text", "今日の天気は、晴れ。A&B=C 100%")
                .param("cache_type", "2")
                .method(RequestParam.HttpMethod.POST)
                .setUp().get();

        assertEquals("POST", method);
        assertTrue(type, type.startsWith("application/x-www-form-urlencoded"));
        // US-ASCII decoding is enough because URL encoding leaves only ASCII. The split yields two
        // pairs only if the literal & and = in the text were percent-encoded.
        String sent = new String(body, StandardCharsets.US_ASCII);
        String[] pairs = sent.split("&");
        assertEquals(sent, 2, pairs.length);
        String[] text = pairs[0].split("=", 2);
        assertEquals("text", text[0]);
        assertEquals("今日の天気は、晴れ。A&B=C 100%", URLDecoder.decode(text[1], "UTF-8"));
        // Params must arrive in the order they were added.
        assertEquals("cache_type=2", pairs[1]);

        assertEquals(200, response.getStatusCode());
        assertEquals("{\"status\":1,\"text\":\"晴れ\"}", response.getBody());
        assertEquals(response.getBody(), new String(response.getByteBody(), StandardCharsets.UTF_8));
    }

    @Test
    public void multipartPostSendsEachParamAsAPart() throws Exception {
        BetterClientBuilder.getInstance()
                .to(base + "/api/get_article")
                .param("num_article", "4")
                .param("title", "歯みがきニュース")
                .method(RequestParam.HttpMethod.POST)
                .multipart(true)
                .setUp().get();

        assertEquals("POST", method);
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        // "boundary=" is 9 characters, so the substring starts just after it.
        String boundary = type.substring(type.indexOf("boundary=") + 9);
        String sent = new String(body, StandardCharsets.UTF_8);
        assertEquals("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"num_article\"\r\n\r\n4\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"title\"\r\n\r\n歯みがきニュース\r\n"
                + "--" + boundary + "--\r\n", sent);
    }

    @Test
    public void getPutsParamsInTheQueryAndReadsAnErrorAnswer() throws Exception {
        Response response = BetterClientBuilder.getInstance()
                .to(base + "/missing?date=1")
                .param("area", "13")
                .param("name", "東京 都")
                .setUp().get();

        assertEquals("GET", method);
        assertEquals(0, body.length);
        // A GET without a body carries no Content-Type header.
        assertNull(type);
        // New params follow the query already in the URL after an &. A space becomes + and 東京
        // becomes its UTF-8 percent escapes.
        assertEquals("date=1&area=13&name=" + "%E6%9D%B1%E4%BA%AC+%E9%83%BD", query);
        assertEquals(404, response.getStatusCode());
        assertEquals("見つかりません", response.getBody());

        Response empty = BetterClientBuilder.getInstance().to(base + "/empty").setUp().get();
        assertEquals(204, empty.getStatusCode());
        // An empty 204 answer reads as an empty string, not null.
        assertEquals("", empty.getBody());
    }
}
