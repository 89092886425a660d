/*
 * A request result that also carries the response body as a raw JSON string.
 */
package com.drarorel.maas.model;

public class ApiResponse extends ApiRequestResult {

    private String jsonResult;

    public String getJsonResult() {
        return jsonResult;
    }

    public void setJsonResult(String jsonResult) {
        this.jsonResult = jsonResult;
    }
}
