/*
 * Holds what ApiClient needs for one call: the credential, the target URL (the tests and the
 * example store a full URL in path), the headers, and either form params or a JSON body.
 */
package com.drarorel.maas.model;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {

    private Credential credential;
    private String path;
    /**
     * Starts empty and has no setter, so callers add entries through getHeaders().
     */
    private Map<String, String> headers = new HashMap<>();
    private Map<String, Object> params;
    private String jsonBody;

    public Credential getCredential() {
        return credential;
    }

    public void setCredential(Credential credential) {
        this.credential = credential;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
    }
}
