/*
 * Sends POST requests, either as a plain call or as a server-sent event stream. Both methods sign
 * only when the request has a credential. They sign a map that holds just the Host header, then
 * merge the produced headers into the request's own header map, which is changed in place.
 * sendRequest sends a form-encoded body when Content-Type is exactly
 * application/x-www-form-urlencoded and the JSON body otherwise. sendRequestStream always sends
 * JSON and passes the response to the listener through okhttp's event source.
 */
package com.drarorel.maas.http;

import com.drarorel.maas.model.ApiRequest;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.sse.RealEventSource;
import okhttp3.sse.EventSourceListener;
import org.springframework.web.util.UriUtils;

public class ApiClient {

    public Response sendRequest(ApiRequest request) throws NoSuchAlgorithmException, KeyManagementException, IOException {
        ApiSigner apiSigner = new ApiSigner(request.getCredential());

        String apiUrl = request.getPath();

        URI uri = URI.create(apiUrl);

        Map<String, String> headers = request.getHeaders();

        if (request.getCredential() != null) {
            // A separate map means the signer sees only Host. Its output, including the signature
            // header, is copied into the outgoing headers afterwards.
            Map<String, String> signHeaders = new HashMap<>();

            signHeaders.put("Host", uri.getHost());

            apiSigner.sign("POST", uri, signHeaders);

            headers.putAll(signHeaders);
        }

        if (headers.containsKey("Content-Type")) {
            String contentType = headers.get("Content-Type");
            // This is an exact string match, so a value with a charset suffix falls through to the
            // JSON body below.
            if ("application/x-www-form-urlencoded".equals(contentType)) {
                StringBuilder builder = new StringBuilder();
                Map<String, Object> params = request.getParams();
                params.forEach((name, value) -> {
                    // Pairs are joined with '&', and a null value writes only the encoded name.
                    // For example, {a=1, b=null} becomes a=1&b, in the map's iteration order.
                    if (builder.length() != 0)
                        builder.append('&');
                    builder.append(UriUtils.encode(name, StandardCharsets.UTF_8));
                    if (value != null) {
                        builder.append('=');
                        builder.append(UriUtils.encode(String.valueOf(value), StandardCharsets.UTF_8));
                    }
                });
                return HttpClient.sendRequest(apiUrl, headers, builder.toString());
            }
        }

        return HttpClient.sendRequest(apiUrl, headers, request.getJsonBody());
    }

    public void sendRequestStream(ApiRequest request, EventSourceListener eventListener) throws NoSuchAlgorithmException, KeyManagementException {
        ApiSigner apiSigner = new ApiSigner(request.getCredential());

        String apiUrl = request.getPath();

        URI uri = URI.create(apiUrl);

        Map<String, String> headers = request.getHeaders();

        if (request.getCredential() != null) {
            Map<String, String> signHeaders = new HashMap<>();

            signHeaders.put("Host", uri.getHost());

            apiSigner.sign("POST", uri, signHeaders);

            headers.putAll(signHeaders);
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, request.getJsonBody());

        Request.Builder post = new Request.Builder().url(apiUrl).post(requestBody);
        headers.forEach(post::addHeader);

        // addHeader appends rather than replaces, so any Accept header the caller already set
        // stays next to text/event-stream.
        Request streamRequest = post.addHeader("Accept", "text/event-stream").build();

        OkHttpClient okHttpClient = HttpClient.okHttpClient();
        // connect starts the call on the client from HttpClient. Events reach the listener instead
        // of being returned, so this method returns nothing.
        RealEventSource realEventSource = new RealEventSource(streamRequest,eventListener);
        realEventSource.connect(okHttpClient);
    }

}
