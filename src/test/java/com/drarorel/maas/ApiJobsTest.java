/*
 * Exercises the client and gateway sides together. An in-test ApiSignature checks the headers
 * ApiSigner produces, ApiClient posts JSON and form bodies to a MockWebServer whose recorded
 * requests are checked, and a streamed response is read as server-sent events. The server serves
 * its enqueued responses in order, one per call, and the gateway resolves only the key "ak".
 */
package com.drarorel.maas;

import com.drarorel.maas.auth.ApiSignature;
import com.drarorel.maas.constants.SignConstants;
import com.drarorel.maas.enums.SignStatus;
import com.drarorel.maas.http.ApiClient;
import com.drarorel.maas.http.ApiSigner;
import com.drarorel.maas.model.ApiRequest;
import com.drarorel.maas.model.Credential;
import com.drarorel.maas.model.SignOptions;

import java.net.URI;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import org.junit.jupiter.api.Test;
import org.springframework.mock.http.server.reactive.MockServerHttpRequest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ApiJobsTest {

    final MockWebServer server = new MockWebServer();

    /**
     * Any key other than "ak" yields null, which the fault test expects to surface as
     * AccessKeyInvalid.
     */
    final ApiSignature gateway = new ApiSignature() {
        @Override
        protected String getSecretKey(String accessKey) {
            return "ak".equals(accessKey) ? "sk" : null;
        }
    };

    /**
     * The checked request targets /v1/chat?n=1 without the /maas-gateway prefix the signer saw,
     * the same shape Example makes by stripping that prefix before auth; a null signature leaves
     * the header off entirely.
     */
    SignStatus auth(String signature) {
        MockServerHttpRequest.BodyBuilder request = MockServerHttpRequest.post("http://localhost/v1/chat?n=1");
        return gateway.auth(signature == null ? request.build() : request.header(SignConstants.SIGNATURE_HEADER_NAME, signature).build());
    }

    String sign(String accessKey, String secretKey, SignOptions options) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Host", "localhost");
        new ApiSigner(new Credential(accessKey, secretKey)).sign("POST", URI.create("http://localhost/maas-gateway/v1/chat?n=1"), headers, options);
        return headers.get(SignConstants.SIGNATURE_HEADER_NAME);
    }

    ApiRequest request(Credential credential) {
        ApiRequest request = new ApiRequest();
        request.setCredential(credential);
        request.setPath(server.url("/maas-gateway/v1/chat?n=1").toString());
        request.setJsonBody("{\"text\":\"hi\"}");
        return request;
    }

    @Test
    void authAcceptsSignedCallAndRejectsEachFault() {
        assertEquals(SignStatus.Success, auth(sign("ak", "sk", new SignOptions())));
        assertEquals(SignStatus.SignatureEmpty, auth(null));
        // Drops the timestamp field, leaving five slash-separated fields where a signature has
        // six.
        assertEquals(SignStatus.SignatureFormatiInvalid, auth("cnki-auth-v1/ak/1800/host/abc"));
        // Has six fields, but the timestamp slot holds text the date formatter cannot parse.
        assertEquals(SignStatus.TimestampInvalid, auth("cnki-auth-v1/ak/yesterday/1800/host/abc"));
        assertEquals(SignStatus.AccessKeyInvalid, auth(sign("other", "sk", new SignOptions())));
        // The key is known but the secret is wrong: the header parses and the key resolves, so
        // only the digest differs.
        assertEquals(SignStatus.SignatureMismatched, auth(sign("ak", "wrong", new SignOptions())));
        SignOptions old = new SignOptions();
        old.setTimestamp(SignConstants.DATE_TIME_FORMATTER.format(Instant.now().minusSeconds(60)));
        // Signed 60 seconds ago with a 30-second expiry, so it lapsed 30 seconds before the check.
        old.setExpirationInSeconds(30);
        assertEquals(SignStatus.TimestampExpired, auth(sign("ak", "sk", old)));
    }

    @Test
    void sendRequestPostsSignedJsonAndFormBodies() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        // The empty second response is the one the form call receives.
        server.enqueue(new MockResponse());
        assertEquals("ok", new ApiClient().sendRequest(request(new Credential("ak", "sk"))).body().string());
        RecordedRequest json = server.takeRequest();
        assertEquals("{\"text\":\"hi\"}", json.getBody().readUtf8());
        assertEquals(SignStatus.Success, auth(json.getHeader(SignConstants.SIGNATURE_HEADER_NAME)));

        // A null credential is enough here because only the encoded body is checked.
        ApiRequest form = request(null);
        form.getHeaders().put("Content-Type", "application/x-www-form-urlencoded");
        // TreeMap fixes the order a then b, which keeps the expected body string stable.
        form.setParams(new TreeMap<>());
        form.getParams().put("a", 1);
        form.getParams().put("b", "x y&z");
        new ApiClient().sendRequest(form).close();
        // The space becomes %20 and the ampersand %26, so the value cannot be mistaken for a pair
        // separator.
        assertEquals("a=1&b=x%20y%26z", server.takeRequest().getBody().readUtf8());
    }

    @Test
    void sendRequestStreamHandsOnEachEvent() throws Exception {
        // Two events, each ended by a blank line.
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/event-stream").setBody("data: one\n\ndata: two\n\n"));
        // Listener callbacks arrive on an OkHttp thread, hence the copy-on-write list and the
        // latch.
        List<String> events = new CopyOnWriteArrayList<>();
        CountDownLatch closed = new CountDownLatch(1);
        new ApiClient().sendRequestStream(request(new Credential("ak", "sk")), new EventSourceListener() {
            @Override
            public void onEvent(EventSource source, String id, String type, String data) {
                events.add(data);
            }

            @Override
            public void onClosed(EventSource source) {
                closed.countDown();
            }
        });
        assertTrue(closed.await(10, TimeUnit.SECONDS));
        assertEquals("[one, two]", events.toString());
    }
}
