/*
 * Robolectric test that starts a local JDK HttpServer answering /ping with pong. It checks that
 * HttpClientFactory.createClient gives a 30000 ms connect timeout and an https scheme with a
 * socket factory. It then checks that the client's GET returns 200 and the body, with the
 * android-all and httpclient org.apache.http classes loaded together.
 */
package com.baidu.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * android-all carries a few org.apache.http classes (HttpParams, HttpConnectionParams, the ssl
 * socket factory); httpclient 4.5 carries the rest. A client built by the app must work with both
 * on the class path.
 */
@RunWith(RobolectricTestRunner.class)
public class ApacheHttpTogetherTest {

    @Test
    public void clientOfTheAppFetchesWithAndroidAndHttpclientClassesLoaded() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ping", exchange -> {
            byte[] body = "pong".getBytes(StandardCharsets.UTF_8);
            // The length is sent before the body, so exactly these four bytes must follow.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            HttpClient client = HttpClientFactory.createClient();
            assertEquals(30000, HttpConnectionParams.getConnectionTimeout(client.getParams()));
            // Fetching the https socket factory makes the client's classes resolve without any TLS
            // connection being made.
            assertNotNull(client.getConnectionManager().getSchemeRegistry().getScheme("https").getSchemeSocketFactory());

            HttpResponse response = client.execute(
                    new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/ping"));
            assertEquals(200, response.getStatusLine().getStatusCode());
            assertEquals("pong", EntityUtils.toString(response.getEntity()));
        } finally {
            // Delay 0 closes the server at once, even when the assertions fail.
            server.stop(0);
        }
    }
}
