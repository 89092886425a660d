/*
 * Posts a string body through one shared OkHttpClient, taking the media type from an exact
 * "Content-Type" key or else defaulting to UTF-8 JSON, and copying every header onto the request;
 * the caller must close the returned Response.
 */
package com.drarorel.maas.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient();

    public static OkHttpClient okHttpClient() {
        return OK_HTTP_CLIENT;
    }

    public static Response sendRequest(String url, Map<String, String> headers, String body) throws IOException {
        MediaType mediaType = MediaType.parse(headers.getOrDefault("Content-Type", "application/json; charset=utf-8"));
        Request.Builder post = new Request.Builder().url(url).post(RequestBody.create(mediaType, body));
        headers.forEach(post::addHeader);
        return OK_HTTP_CLIENT.newCall(post.build()).execute();
    }
}
