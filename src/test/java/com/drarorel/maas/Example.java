/*
 * Runs a local reactive HTTP server acting as the gateway. It strips the /maas-gateway path
 * prefix, checks the signature with ApiSignature and answers 401 with the status message on
 * failure. Otherwise it echoes the body, wrapped as one server-sent event when the Accept header
 * lists text/event-stream. main then calls it once per access key and once as a stream, and
 * finally disposes the server and shuts down the shared OkHttp executor.
 */
package com.drarorel.maas;

import com.drarorel.maas.auth.ApiSignature;
import com.drarorel.maas.enums.SignStatus;
import com.drarorel.maas.http.ApiClient;
import com.drarorel.maas.http.HttpClient;
import com.drarorel.maas.model.ApiRequest;
import com.drarorel.maas.model.Credential;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.HttpHandler;
import org.springframework.http.server.reactive.ReactorHttpHandlerAdapter;
import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.netty.DisposableServer;
import reactor.netty.http.server.HttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Example {

    public static void main(String[] args) throws Exception {
        ApiSignature signature = new ApiSignature() {
            @Override
            protected String getSecretKey(String accessKey) {
                return "example-ak".equals(accessKey) ? "example-sk" : null;
            }
        };
        HttpHandler gateway = (request, response) -> {
            // Auth sees the path without the prefix, so /maas-gateway/v1/chat is checked as
            // /v1/chat.
            SignStatus status = signature.auth(request.mutate().path(request.getPath().value().replaceFirst("^/maas-gateway", "")).build());
            if (status != SignStatus.Success) {
                response.setStatusCode(HttpStatus.UNAUTHORIZED);
                return response.writeWith(Mono.just(response.bufferFactory().wrap(status.getMessage().getBytes(UTF_8))));
            }
            // The echo stands in for the model service behind a real gateway.
            if (!request.getHeaders().getAccept().contains(MediaType.TEXT_EVENT_STREAM)) {
                return response.writeWith(request.getBody());
            }
            response.getHeaders().setContentType(MediaType.TEXT_EVENT_STREAM);
            // Framing the body between "data: " and a blank line yields one event whose data is
            // the JSON body, as long as the body has no line breaks.
            return response.writeWith(Flux.concat(Mono.just(response.bufferFactory().wrap("data: ".getBytes(UTF_8))),
                    request.getBody(), Mono.just(response.bufferFactory().wrap("\n\n".getBytes(UTF_8)))));
        };
        // Port 0 binds a free port, which server.port() reads back.
        DisposableServer server = HttpServer.create().host("localhost").port(0)
                .handle(new ReactorHttpHandlerAdapter(gateway)).bindNow();
        try {
            String url = "http://localhost:" + server.port() + "/maas-gateway/v1/chat";
            // Both calls use the same secret, so unknown-ak fails because the gateway has no
            // secret for that key.
            for (String accessKey : new String[] {"example-ak", "unknown-ak"}) {
                try (Response response = new ApiClient().sendRequest(request(url, accessKey))) {
                    System.out.println(accessKey + ": " + response.code() + " " + response.body().string());
                }
            }
            CountDownLatch done = new CountDownLatch(1);
            new ApiClient().sendRequestStream(request(url, "example-ak"), new EventSourceListener() {
                @Override
                public void onEvent(EventSource source, String id, String type, String data) {
                    System.out.println("event: " + data);
                }

                @Override
                public void onClosed(EventSource source) {
                    done.countDown();
                }
            });
            // The await result is ignored, so after ten seconds cleanup runs whether or not the
            // stream closed.
            done.await(10, TimeUnit.SECONDS);
        } finally {
            server.disposeNow();
            // After shutdown the shared client can no longer dispatch asynchronous calls, so this
            // must stay the last step.
            HttpClient.okHttpClient().dispatcher().executorService().shutdown();
        }
    }

    private static ApiRequest request(String url, String accessKey) {
        ApiRequest request = new ApiRequest();
        request.setCredential(new Credential(accessKey, "example-sk"));
        request.setPath(url);
        request.setJsonBody("{\"text\":\"hello\"}");
        return request;
    }
}
