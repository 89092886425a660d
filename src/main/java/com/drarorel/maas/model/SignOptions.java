/*
 * Per-call signing settings: a null timestamp makes ApiSigner use the current time, and the expiry
 * defaults to 1800 seconds and is written into the signature as text.
 */
package com.drarorel.maas.model;

public class SignOptions {

    private String timestamp;
    private Integer expirationInSeconds = 1800;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getExpirationInSeconds() {
        return expirationInSeconds;
    }

    public void setExpirationInSeconds(Integer expirationInSeconds) {
        this.expirationInSeconds = expirationInSeconds;
    }
}
